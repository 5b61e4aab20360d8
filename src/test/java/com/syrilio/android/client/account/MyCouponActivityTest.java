/*
 * Checks the coupon screen: opened with type 1 it asks /order/ for coupons and fills rows, and the
 * expired tab moves the orange underline and asks again with type 2. Rows are read with the row
 * helper, which joins the face value, the spending condition and the supplier into one string.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.personal.MyCouponActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My coupons: each row shows its coupon, and the expired tab reloads the list. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Joins the three text fields with spaces so one assert covers a whole row.
     */
    private static String row(ListView list, int position) {
        View row = AccountScreens.rows(list).getView(position, null, list);
        return ((TextView) row.findViewById(R.id.face_value_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.satisfy_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.supplier_text)).getText();
    }

    @Test
    public void showsTheCouponsAndSwitchesToTheExpiredTab() {
        server.reply("/order/", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"couponId\":1,\"discountValue\":1000,\"effectiveValue\":5000,\"supplierShopName\":\"小熊书店\"},"
                + "{\"couponId\":2,\"discountValue\":500,\"effectiveValue\":2000,\"supplierShopName\":\"月亮绘本\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("type", 1);
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, intent).setup().get();
        AccountScreens.settle(1500);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(2, AccountScreens.rows(list).getCount());
        // discountValue 1000 shows as 10元 and effectiveValue 5000 as 50.00元, so both amounts are
        // shown divided by 100.
        assertEquals("10元 订单满50.00元可用 供货商：小熊书店", row(list, 0));
        assertEquals("5元 订单满20.00元可用 供货商：月亮绘本", row(list, 1));

        screen.findViewById(R.id.expired_linear).performClick();
        AccountScreens.settle(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.expired_orange_line).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.can_use_orange_line).getVisibility());
        // The tab click sends a second GET rather than filtering the first list.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("GET /order/")).count());
        // The same reply answers both requests, so the expired tab shows the same two rows.
        assertEquals(2, AccountScreens.rows(list).getCount());
    }

    @Test
    public void eachTabAsksForItsOwnCoupons() {
        // An empty source is enough, since only the requests are checked.
        server.reply("/order/", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCouponActivity.class).putExtra("type", 1);
        MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, intent).setup().get();
        AccountScreens.settle(1500);
        screen.findViewById(R.id.expired_linear).performClick();
        AccountScreens.settle(1500);

        // The first request, from the intent's type 1, carries type=1; the one from the expired
        // tab carries type=2.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("type=1"));
        assertTrue(server.requests.get(1), server.requests.get(1).contains("type=2"));
    }
}
