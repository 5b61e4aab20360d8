/*
 * Tests the shop kind and shop name screens against a scripted server. setUp scripts a two-entry
 * kind list and stores an empty Shop in the session. openAndPickSecond opens the kind screen,
 * waits for the list, picks the second kind and presses save. Each test scripts the save endpoint
 * before calling it. The tests cover a successful save, which finishes the screen, sends the
 * kind's code, shows a toast and updates the session shop. They also cover a refused save, which
 * keeps the screen open with the server's message, and a refused list load, whose error view
 * reloads the kinds on tap. The name screen is checked to save a name and update the session shop.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.ShopKindActivity;
import com.syrilio.android.client.ui.shop.ShopNameActivity;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shop settings: the shop kind is picked from the server's list and saved; the shop name is saved. */
@RunWith(RobolectricTestRunner.class)
public class ShopKindActivityTest {

    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.reply("/reference/shop-kind",
                "{\"statusCode\":0,\"data\":[{\"code\":\"K1\",\"name\":\"书店\"},{\"code\":\"K2\",\"name\":\"文具店\"}]}");
        app = RuntimeEnvironment.getApplication();
        // The session shop starts empty, so the success test can only find the kind name there if
        // the screen wrote it.
        UserSession.setShopInfo(app, new Shop());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks save before returning, so the caller must already have scripted
     * /shop/manager/basic/kind.
     */
    private ShopKindActivity openAndPickSecond() throws Exception {
        ShopKindActivity activity = Robolectric.buildActivity(ShopKindActivity.class,
                new Intent(app, ShopKindActivity.class).putExtra("shopInfo", "书店")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.shopkind_listview);
        TestServer.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second kind in the reply, with code K2 and name 文具店.
        shadowOf(list).performItemClick(1);
        activity.findViewById(R.id.save_btn).performClick();
        return activity;
    }

    @Test
    public void savesTheChosenKind() throws Exception {
        server.reply("/shop/manager/basic/kind", "{\"statusCode\":0}");
        final ShopKindActivity activity = openAndPickSecond();
        TestServer.await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The save sends the picked kind's code, not its name.
        assertTrue(server.request("/shop/manager/basic/kind").endsWith("content=K2"));
        assertEquals("修改成功", ShopToast.last());
        // After success the session shop's kind holds the picked entry's name.
        assertEquals("文具店", UserSession.getShopInfo(app).getKind().getName());
    }

    @Test
    public void aRefusedSaveShowsTheServersMessage() throws Exception {
        server.reply("/shop/manager/basic/kind", "{\"statusCode\":2,\"msg\":\"类型不可用\"}");
        final ShopKindActivity activity = openAndPickSecond();
        // A refused save leaves the screen open, so the test waits on the toast rather than on
        // isFinishing.
        TestServer.await(() -> "类型不可用".equals(ShopToast.last()));

        assertEquals("类型不可用", ShopToast.last());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappingTheErrorAfterARefusedLoadShowsTheKinds() throws Exception {
        // Replaces the list reply scripted in setUp with a refusal (statusCode 2), so the first
        // load fails.
        server.reply("/reference/shop-kind", "{\"statusCode\":2,\"msg\":\"稍后再试\"}");
        ShopKindActivity activity = Robolectric.buildActivity(ShopKindActivity.class,
                new Intent(app, ShopKindActivity.class)).setup().get();
        final View error = activity.findViewById(R.id.common_error);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);

        // Rescripted before the tap so that the retry triggered by the error view gets the real
        // list.
        server.reply("/reference/shop-kind",
                "{\"statusCode\":0,\"data\":[{\"code\":\"K1\",\"name\":\"书店\"},{\"code\":\"K2\",\"name\":\"文具店\"}]}");
        error.performClick();
        final ListView list = (ListView) activity.findViewById(R.id.shopkind_listview);
        TestServer.await(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        // A successful reload hides the error view again.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void savesTheNameOfAShopThatHasNoNameYet() throws Exception {
        server.reply("/shop/manager/basic/name", "{\"statusCode\":0}");
        // No shopInfo extra, so the screen opens for a shop without a name.
        final ShopNameActivity activity = Robolectric.buildActivity(ShopNameActivity.class,
                new Intent(app, ShopNameActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.content)).setText("Moonlight");
        activity.findViewById(R.id.save_btn).performClick();
        TestServer.await(activity::isFinishing);

        assertTrue(server.request("/shop/manager/basic/name").endsWith("content=Moonlight"));
        // The entered name is written to the session shop as well as being sent.
        assertEquals("Moonlight", UserSession.getShopInfo(app).getName());
    }
}
