/*
 * Checks GoodSortManagerActivity after its category load fails with statusCode 2. Tapping edit and
 * then complete must still leave edit mode and must send no update-order request. The wait makes
 * sure the load was requested and its failure toast shown before either tap.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.goods.GoodSortManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Goods: the shop's categories, sorted and edited on the category screen. */
@RunWith(RobolectricTestRunner.class)
public class GoodSortManagerActivityTest {

    private static final String LOAD = "/shop-category/manager/my-merchandise";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void completingAnEditAfterAFailedLoadLeavesEditMode() throws Exception {
        server.reply(LOAD, "{\"statusCode\":\"2\",\"msg\":\"busy\"}");
        GoodSortManagerActivity activity = Robolectric.buildActivity(GoodSortManagerActivity.class).setup().get();
        // Both conditions must hold: the request reached the server and the failure toast
        // appeared. Only then do the taps run.
        TestServer.await(() -> server.request(LOAD) != null && "获取类型信息失败".equals(ShopToast.last()));

        activity.findViewById(R.id.sort_edit).performClick();
        activity.findViewById(R.id.sort_edit_complete).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.sort_edit_linear).getVisibility());
        // A null recorded request means that completing the edit sent no order update.
        assertNull(server.request("/shop-category/manager/update-order"));
    }
}
