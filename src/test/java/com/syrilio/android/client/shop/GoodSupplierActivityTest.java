/*
 * Drives GoodSupplierActivity through a batch category move. The server stubs three categories,
 * two shelf goods and a success reply for the batch endpoint. Once both lists are filled, the test
 * turns on batch mode, selects all goods, opens the category dialog, checks one category row and
 * confirms. The assertions read the recorded batch request: it must name both shopMerchandiseIds
 * 11 and 12, and categoryIds 22 but not 21.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.goods.GoodSupplierActivity;
import com.syrilio.android.client.utils.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Goods: a supplier moves goods on its shelf to one of its own categories in a batch. */
@RunWith(RobolectricTestRunner.class)
public class GoodSupplierActivityTest {

    /**
     * Only this endpoint's recorded request is asserted on; its stub returns a plain success.
     */
    private static final String BATCH = "/merchandise/manager/batch-update-merchandise-category";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
        UserSession.setShopInfo(app, new Shop());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGoodsGoToTheChosenCategoryOfTheSupplier() throws Exception {
        server.reply("/shop-category/manager/my-merchandise", "{\"statusCode\":\"0\",\"data\":{\"source\":["
                + "{\"categoryId\":20,\"categoryName\":\"All\"},"
                + "{\"categoryId\":21,\"categoryName\":\"Picture books\"},"
                + "{\"categoryId\":22,\"categoryName\":\"Songs\"}]}}");
        server.reply("/merchandise/manager/up-shelves", "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":["
                + "{\"merchandiseId\":1,\"shopMerchandiseId\":11,\"merchandiseName\":\"Moon Atlas\",\"price\":1990,\"store\":7,\"status\":1,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopMerchandiseId\":12,\"merchandiseName\":\"Sea Songs\",\"price\":990,\"store\":3,\"status\":1,\"merchandiseRelationMerchandiseList\":[]}]}}");
        // The batch reply is stubbed before the activity is built, so it is in place when confirm
        // is tapped.
        server.reply(BATCH, "{\"statusCode\":\"0\"}");
        GoodSupplierActivity activity = Robolectric.buildActivity(GoodSupplierActivity.class).setup().get();
        final ListView goods = (ListView) activity.findViewById(R.id.list);
        // GoodSupplierActivity.goodList is a static field read directly by the test; its size must
        // reach 3, matching the three stubbed categories. The goods adapter must also hold both
        // stubbed goods before the batch steps start.
        TestServer.await(() -> GoodSupplierActivity.goodList.size() == 3
                && goods.getAdapter() != null && goods.getAdapter().getCount() - goods.getFooterViewsCount() == 2);

        // The order of taps matters: batch mode first, then select all, then the option that opens
        // the category dialog.
        activity.findViewById(R.id.good_batch_manager).performClick();
        activity.findViewById(R.id.select_all).performClick();
        activity.findViewById(R.id.select_option1).performClick();
        // The dialog opened by the last tap is read back through ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the box in the dialog's row 1 must send categoryIds=22, the third stubbed
        // category, as the assertion below requires.
        ListView categories = (ListView) dialog.findViewById(R.id.sort_list);
        ((CheckBox) categories.getAdapter().getView(1, null, categories).findViewById(R.id.type_check)).performClick();
        dialog.findViewById(R.id.ok).performClick();
        // The request is sent asynchronously after ok, so the test waits until it is recorded.
        TestServer.await(() -> server.request(BATCH) != null);

        String sent = server.request(BATCH);
        // The sent text is used as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(sent, sent.contains("shopMerchandiseIds=11") && sent.contains("shopMerchandiseIds=12"));
        assertTrue(sent, sent.contains("categoryIds=22") && !sent.contains("categoryIds=21"));
    }
}
