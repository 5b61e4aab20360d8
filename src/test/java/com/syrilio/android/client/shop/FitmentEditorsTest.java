/*
 * Tests the shop fitment editors with one AppRun and one test server. The default template holds
 * two modules of modelType 2: row 0 with one item and modelStyle 2, and row 1 with four items and
 * modelStyle 1. The tests treat these as a text and a picture navigation. The goods search and
 * shop categories get empty answers. editAndRename opens the fitment screen, taps edit on a row
 * and renames an item. The tests check that back then OK, or the title's save, return to the
 * fitment screen showing the new name. Others cover a banner module, a failing category load, a
 * template with nothing in use, and an ad whose upload fails.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Fitment;
import com.syrilio.android.client.model.FitmentStyle;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.shop.fitment.FitmentAdSEditActivity;
import com.syrilio.android.client.ui.shop.fitment.FitmentNavIEditActivity;
import com.syrilio.android.client.ui.shop.fitment.ShopFitmentActivity;
import com.syrilio.android.client.view.crop.CropImageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shop fitment: an edited text or picture navigation goes back to the fitment screen. */
@RunWith(RobolectricTestRunner.class)
public class FitmentEditorsTest {
    /**
     * One navigation item linking to s1, reused to build the modules of one and four items.
     */
    private static final String ITEM = "{\"name\":\"绘本\",\"image\":\"http://img.example/n.png\",\"linkType\":\"2\",\"linkId\":\"s1\"}";
    /**
     * An empty result list for the goods and category look-ups.
     */
    private static final String EMPTY = "{\"statusCode\":0,\"data\":{\"source\":[]}}";

    private final TestServer server;
    private final AppRun run;

    /**
     * JUnit builds a fresh instance per test, so each test has its own server and run. A test may
     * replace a reply before it starts a screen.
     */
    public FitmentEditorsTest() throws Exception {
        server = new TestServer()
                .reply("/shop/manager/decorator-template", "{\"statusCode\":0,\"data\":{\"use\":{\"models\":["
                        + "{\"modelType\":2,\"modelStyle\":2,\"items\":[" + ITEM + "]},"
                        + "{\"modelType\":2,\"modelStyle\":1,\"items\":[" + ITEM + "," + ITEM + "," + ITEM + "," + ITEM + "]}]}}}")
                .reply("/merchandise/manager/search", EMPTY)
                .reply("/shop-category/manager/my-merchandise", EMPTY);
        run = new AppRun(server);
    }

    @After
    public void tearDown() {
        run.stop();
        server.stop();
    }

    /** Opens the fitment screen as the shop settings do, taps 编辑 on a row and renames the first item. */
    private Activity editAndRename(int row) {
        Application app = RuntimeEnvironment.getApplication();
        // Started as the shop settings start it, and the module list is read from the fitment
        // screen.
        ListView modules = run.start(new Intent(app, ShopFitmentActivity.class)).findViewById(R.id.fitment_list);
        // Each module row has its own edit button, and the row index picks the module.
        modules.getChildAt(row).findViewById(R.id.fitment_edit_edit).performClick();
        run.settle();
        Activity editor = run.top();
        // Both navigation editors list their items under this id.
        ListView items = editor.findViewById(R.id.fitment_nav_h_list);
        ((EditText) items.getChildAt(1).findViewById(R.id.nav_name)).setText("童话");
        return editor;
    }

    @Test
    public void backOnAnEditedTextNavAsksAndItsOkSaves() {
        Activity editor = editAndRename(0);
        // A back key down on an edited navigation should ask before leaving.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("是否保存装修?", ((TextView) question.findViewById(R.id.tips)).getText().toString());
        // OK saves and closes the editor.
        question.findViewById(R.id.ok).performClick();
        run.settle();
        assertTrue(run.top() instanceof ShopFitmentActivity);
        // run.texts() is printed on failure, and the new name must be among the fitment screen's
        // texts.
        assertTrue(run.texts().toString(), run.texts().contains("童话"));
    }

    @Test
    public void theShopBannerModuleIsListedWhenTheShopHasNoRefundAssurance() {
        // Replaces the template before the screen starts, leaving one module of modelType 1 with
        // no items.
        server.reply("/shop/manager/decorator-template", "{\"statusCode\":0,\"data\":{\"use\":{\"models\":["
                + "{\"modelType\":1,\"modelStyle\":1}]}}}");
        Application app = RuntimeEnvironment.getApplication();
        ListView modules = run.start(new Intent(app, ShopFitmentActivity.class)).findViewById(R.id.fitment_list);
        assertEquals(1, modules.getChildCount());
        // With no refund assurance, the row is still listed, and its fitment_shop_reject view
        // stays gone.
        assertEquals(View.GONE, modules.getChildAt(0).findViewById(R.id.fitment_shop_reject).getVisibility());
    }

    @Test
    public void thePictureNavsTitleBarDoneSaves() {
        // The title bar's save is the picture editor's other way to save.
        editAndRename(1).findViewById(R.id.title_save).performClick();
        run.settle();
        assertTrue(run.top() instanceof ShopFitmentActivity);
        assertTrue(run.texts().toString(), run.texts().contains("童话"));
    }

    @Test
    public void backOnAnUntouchedPictureNavClosesWhenItsCategoriesFailToLoad() {
        // The shop-category load that the picture editor makes fails with 500.
        server.fail("/shop-category/manager/my-merchandise", 500);
        Application app = RuntimeEnvironment.getApplication();
        ListView modules = run.start(new Intent(app, ShopFitmentActivity.class)).findViewById(R.id.fitment_list);
        modules.getChildAt(1).findViewById(R.id.fitment_edit_edit).performClick();
        run.settle();
        Activity editor = run.top();
        assertTrue(editor instanceof FitmentNavIEditActivity);
        // Nothing was edited, so back should close the editor without asking.
        editor.findViewById(R.id.title_back).performClick();
        run.settle();
        assertTrue(run.top() instanceof ShopFitmentActivity);
    }

    @Test
    public void aShopWithNoLayoutInUseIsNotLeftBehindTheProgressDialog() {
        // data has no "use", so there are no modules. The progress dialog shown for the load must
        // still be dismissed.
        server.reply("/shop/manager/decorator-template", "{\"statusCode\":0,\"data\":{}}");
        Application app = RuntimeEnvironment.getApplication();
        run.start(new Intent(app, ShopFitmentActivity.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anAdWhosePictureFailsToUploadKeepsItsEarlierPicture() throws Exception {
        // Every upload to this path fails with 500.
        server.fail("/wemedia-image/add-image-from-upload", 500);
        Application app = RuntimeEnvironment.getApplication();
        // A one-ad module with an earlier picture, module id 40 and type id 41, passed under the
        // "extra" key.
        SortInfo sort = new SortInfo();
        sort.setId("s1");
        Fitment ad = new Fitment();
        ad.setImage("http://img.example/n.png");
        ad.setType(2);
        ad.setSort(sort);
        ArrayList<Fitment> ads = new ArrayList<Fitment>();
        ads.add(ad);
        FitmentStyle module = new FitmentStyle();
        module.setModuleId(40);
        module.setTypeId(41);
        module.setFitments(ads);
        FitmentAdSEditActivity editor = Robolectric.buildActivity(FitmentAdSEditActivity.class,
                new Intent(app, FitmentAdSEditActivity.class).putExtra("extra", module)).setup().get();

        // Only a readable file is needed, so the upload has something to send.
        File picture = File.createTempFile("cropped", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        Intent crop = new Intent(app, CropImageActivity.class);
        // receiveResult below answers this exact start, carrying the cropped file's path.
        editor.startActivityForResult(crop, 201);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        // Waits until the upload was tried and the fail_server toast shown, so the failure is
        // handled before saving.
        TestServer.await(() -> server.request("/wemedia-image/add-image-from-upload") != null
                && app.getString(R.string.fail_server).equals(ShopToast.last()));

        // Completing may start other activities as well, so the loop skips to the one for
        // ShopFitmentActivity.
        editor.findViewById(R.id.fitment_complete).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        while (next != null && !ShopFitmentActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(editor).getNextStartedActivity();
        }
        // The saved module must still hold the earlier image rather than the path of the picture
        // that failed to upload.
        FitmentStyle saved = (FitmentStyle) next.getSerializableExtra("extra");
        assertEquals("http://img.example/n.png", saved.getFitments().get(0).getImage());
    }
}
