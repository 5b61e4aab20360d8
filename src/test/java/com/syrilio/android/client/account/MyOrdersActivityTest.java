/*
 * Checks the unpaid orders screen, MyOrdersActivity opened with type 1, which lists
 * /order/not-paid. Each row counts the goods of its order. A row's third action posts
 * /order/payment and starts WebViewActivity with the pay url. A row click starts
 * MyOrderDetailsActivity, which the test builds from the recorded intent to check what it shows.
 * A-1 carries a consignee and A-2 does not, so both detail paths are covered.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.personal.MyOrderDetailsActivity;
import com.syrilio.android.client.ui.personal.MyOrdersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The buyer's orders to pay: each row counts its goods, and 去支付 opens the order's pay page. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        // A-1 has goods counts 2 and 1 and a consignee; A-2 has one good and no consignee key at
        // all.
        server = new TestServer()
                .reply("/order/not-paid", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"no\":\"A-1\",\"title\":\"绘本两册\",\"totalPrice\":\"3000\",\"status\":\"not-paid\","
                        + "\"consignee\":{\"realName\":\"王芳\",\"address\":\"花园路1号\"},"
                        + "\"payUrl\":\"http://pay.test/a\",\"orderGoods\":["
                        + "{\"name\":\"小熊\",\"price\":\"1000\",\"count\":\"2\"},{\"name\":\"月亮\",\"price\":\"1000\",\"count\":\"1\"}]},"
                        + "{\"no\":\"A-2\",\"title\":\"点读笔\",\"totalPrice\":\"9900\",\"status\":\"not-paid\","
                        + "\"payUrl\":\"http://pay.test/b\",\"orderGoods\":[{\"name\":\"点读笔\",\"price\":\"9900\",\"count\":\"1\"}]}]}}")
                .reply("/order/payment", "{\"statusCode\":0,\"data\":{\"paymentNo\":\"P-1\",\"price\":\"3000\"}}");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void rowsCountTheGoodsAndPayOpensThePayPage() {
        // type 1 is the value these tests open the screen with; only /order/not-paid and
        // /order/payment have replies.
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        // Polls until both orders are rows.
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);

        View first = AccountScreens.rows(list).getView(0, null, list);
        // Counts are summed, not listed: 2 + 1 gives 共3件商品 for A-1.
        assertEquals("共3件商品", ((TextView) first.findViewById(R.id.good_count_text)).getText().toString());
        View second = AccountScreens.rows(list).getView(1, null, list);
        // A-2 has a single good with count 1.
        assertEquals("共1件商品", ((TextView) second.findViewById(R.id.good_count_text)).getText().toString());

        // three_linear on A-1's row is the pay action.
        first.findViewById(R.id.three_linear).performClick();
        TestServer.await(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertNotNull(server.request("POST /order/payment"));
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").startsWith("http://pay.test/a?paymentNo=P-1&"));
    }

    @Test
    public void anOrderOpensItsDetailsWithItsConsignee() {
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);

        list.performItemClick(null, 0, 0);
        // The row click is recorded, not run, so the intent is read back and built into the
        // screen.
        Intent details = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        MyOrderDetailsActivity screen = Robolectric.buildActivity(MyOrderDetailsActivity.class, details).setup().get();
        // The consignee's realName and address reach the details screen.
        assertEquals("王芳", ((TextView) screen.findViewById(R.id.consignee_text)).getText().toString());
        assertEquals("花园路1号", ((TextView) screen.findViewById(R.id.receipt_address_text)).getText().toString());
    }

    @Test
    public void anOrderWithoutAConsigneeOpensItsDetails() {
        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.listView);
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);

        // Row 1 is A-2, whose order has no consignee.
        list.performItemClick(null, 1, 1);
        MyOrderDetailsActivity screen = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        // The screen still builds and shows A-2's number without a consignee.
        assertEquals("A-2", ((TextView) screen.findViewById(R.id.order_number_text)).getText().toString());
    }
}
