/*
 * Tests the service edit form, driven through AppRun against a scripted server. The first test
 * loads a service's detail, saves it unchanged and checks that the multipart upload carries
 * editorRecommended as the single loaded value 11. The second test starts the camera from the
 * picture grid's add cell, cancels it and checks that the grid gains no picture. Server and AppRun
 * are built in the constructor, and JUnit makes a new test instance for each test method, so each
 * test gets its own pair. tearDown stops the run before the server it talks to.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.goods.ServiceEditActivity;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The service form: an edited service is saved with what it was loaded with. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEditActivityTest {

    private final TestServer server;
    private final AppRun run;

    public ServiceEditActivityTest() throws Exception {
        server = new TestServer();
        run = new AppRun(server);
    }

    @After
    public void tearDown() {
        run.stop();
        server.stop();
    }

    @Test
    public void savingUnchangedKeepsTheSingleAddressCode() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.setShopInfo(app, new Shop());
        server.reply("/merchandise/manager/merchandise-detail", "{\"statusCode\":\"0\",\"data\":{\"book\":"
                + "{\"directory\":\"北京市\",\"editorRecommended\":\"11\",\"audienceAge\":\"1\",\"language\":1,"
                + "\"aboutAuthor\":\"到店出示\"}}}");
        // The save endpoint is scripted before the form opens, so the click on save below gets a
        // success reply.
        server.reply("/merchandise/manager/new-update-merchandise", "{\"statusCode\":\"0\"}");
        // The Good passed in carries the fields the form is opened with; the detail reply then
        // supplies the book fields, including editorRecommended "11".
        Good good = new Good();
        good.setShopGoodId("g1");
        good.setName("绘本课");
        good.setImage(new String[] {"http://img.example/a.jpg"});
        good.setMMediaList(new ArrayList<>());
        good.setStore(5);
        good.setPrice(10f);
        good.setCostPrice(12f);
        // As the goods list opens it to edit a service.
        Activity form = run.start(new Intent(app, ServiceEditActivity.class).putExtra("good", good));

        form.findViewById(R.id.title_save).performClick();
        // Lets the detail load and the save request finish before the recorded upload is read.
        run.settle();

        String saved = server.request("new-update-merchandise");
        // (?s) lets .* run across the CR/LF lines of the multipart body. The pattern needs the
        // editorRecommended part header, an optional Content-Length header, a blank line and then
        // exactly 11 followed by CRLF. A value like "11,11", or any other value, fails the match.
        assertTrue(saved, saved.matches("(?s).*name=\"editorRecommended\"\r\n(Content-Length: \\d+\r\n)?\r\n11\r\n.*"));
    }

    /** The gallery, which also answers the scan that starting the camera asks of it. */
    public static class Media extends ImageFileUtilTest.Gallery {
        /**
         * Returns an empty Bundle for every provider call, whatever the method or arguments, so a
         * call made while the camera starts never gets null back.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }
    }

    @Test
    public void aCancelledCameraAddsNoPicture() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.setShopInfo(app, new Shop());
        // "media" is the authority of the platform MediaStore, so MediaStore content URIs used by
        // the form resolve to this test provider.
        Robolectric.setupContentProvider(Media.class, "media");
        Activity form = run.start(new Intent(app, ServiceEditActivity.class));
        GridView pictures = form.findViewById(R.id.like_grid);
        // With no pictures yet, position 0 is the add cell; the final assertion expects the
        // adapter to still hold only that one cell.
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.add).performClick();
        run.settle();
        // Clicking add opens a popup window; its take-photo button starts the camera for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
        // Captures the camera intent the form started, so the same request can be answered below.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();

        // Delivers a cancelled result with no data intent, which is the case where no picture file
        // exists to add.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        assertEquals(1, pictures.getAdapter().getCount());
    }
}
