/*
 * Tests GoodListActivity opened on the category "绘本" with id 31. setUp stubs search-by-category
 * with two goods, builds the activity through a kept ActivityController and waits until both rows
 * are listed, so every test starts from a filled list. The tests then cover three cases. A good
 * put on sale through up-merchandise leaves the list. A failed request keeps both goods. A reload
 * answered with statusCode 1 empties both the adapter and the laid-out rows.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.shop.goods.GoodListActivity;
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
import org.robolectric.android.controller.ActivityController;

/** Goods: the goods of a category are listed and one in the store is put on sale. */
@RunWith(RobolectricTestRunner.class)
public class GoodListActivityTest {

    private static final String UP = "/merchandise/manager/up-merchandise";
    private TestServer server;
    /**
     * Kept so that a test can later drive pause and resume to reload the list.
     */
    private ActivityController<GoodListActivity> controller;
    private GoodListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
        UserSession.setShopInfo(app, new Shop());
        server.reply("/merchandise/manager/search-by-category", "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":["
                + "{\"merchandiseId\":1,\"shopMerchandiseId\":11,\"name\":\"Moon Atlas\",\"price\":1990,\"basePrice\":2990,\"status\":0,\"isAgent\":0,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopMerchandiseId\":12,\"name\":\"Sea Songs\",\"price\":990,\"basePrice\":1290,\"status\":0,\"isAgent\":0,\"merchandiseRelationMerchandiseList\":[]}]}}");
        SortInfo category = new SortInfo();
        category.setId("31");
        category.setName("绘本");
        Intent intent = new Intent(app, GoodListActivity.class).putExtra("data", category);
        // Stops at resume instead of using setup(). layOut() is called by hand where laid-out
        // children matter.
        controller = Robolectric.buildActivity(GoodListActivity.class, intent).create().start().resume();
        activity = controller.get();
        list = (ListView) activity.findViewById(R.id.sort_list);
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new row view from the adapter, not a ListView child, so clicks reach the listeners
     * that row was given.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void putsAStoredGoodOnSale() throws Exception {
        assertEquals("绘本", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // The recorded request must carry the category id taken from the SortInfo in the "data"
        // extra.
        assertTrue(server.request("/merchandise/manager/search-by-category").contains("categoryId=31"));

        server.reply(UP, "{\"statusCode\":\"0\"}");
        // Row 0 is the first stubbed good, so the request must name shopMerchandiseId 11.
        row(0).findViewById(R.id.goods_add).performClick();
        // Going from 2 rows to 1 shows that the good was removed after the success reply.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);

        assertTrue(server.request(UP).contains("shopMerchandiseId=11"));
        assertEquals("上架成功", ShopToast.last());
    }

    @Test
    public void aFailedPutOnSaleKeepsTheGood() throws Exception {
        // The server answers with 500; the toast awaited below is what the activity shows for it.
        server.fail(UP, 500);
        row(0).findViewById(R.id.goods_add).performClick();
        TestServer.await(() -> "请求失败".equals(ShopToast.last()));

        // Still 2 rows: a failed put-on-sale must not remove the good.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    /** Lays the list out as the screen's next frame does. */
    private void layOut() {
        // A fixed 480 by 640 pass with EXACTLY specs. Without measure and layout, the ListView has
        // no children for getChildAt to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 640);
    }

    @Test
    public void aReloadAnsweredWithAnExpiredLoginShowsNoneOfTheOldGoods() throws Exception {
        layOut();
        // Before the reload, the first laid-out child is a goods row.
        assertNotNull(list.getChildAt(0).findViewById(R.id.goods_name));

        server.reply("/merchandise/manager/search-by-category", "{\"statusCode\":\"1\"}");
        // The second pause and resume reloads the list, and the reload now gets statusCode 1. The
        // wait is for the request_overdue string to be the last toast.
        controller.pause().resume();
        TestServer.await(() -> activity.getString(R.string.request_overdue).equals(ShopToast.last()));
        // Laying out again rebuilds the children from the adapter, so any row left over from the
        // first load would show up here.
        layOut();

        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        // None of the remaining children, footers included, may still be a goods row.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNull(list.getChildAt(i).findViewById(R.id.goods_name));
        }
    }
}
