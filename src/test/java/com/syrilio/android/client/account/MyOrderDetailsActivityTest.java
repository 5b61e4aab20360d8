/*
 * Checks the order details screen reached from AllOrdersActivity. A list click starts the details
 * intent, and the test builds that intent into MyOrderDetailsActivity itself. For the unpaid order
 * A-1, 去支付 posts /order/payment and starts WebViewActivity with a pay url. For the not-sent order
 * A-2, the refund button in its row or on its details posts /order/refund-apply with the order
 * number. TestServer.await is used wherever the result depends on a reply.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.personal.AllOrdersActivity;
import com.syrilio.android.client.ui.personal.MyOrderDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * An unpaid order's details: 去支付 asks for the payment and opens the order's pay page; an order
 * not yet sent asks for its refund from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailsActivityTest {
    /**
     * Shared by both orders so each details screen has a consignee to show.
     */
    private static final String CONSIGNEE = "\"consignee\":{\"realName\":\"王小明\",\"address\":\"北京\"}";
    private TestServer server;

    @Before
    public void start() throws Exception {
        // A-1's payUrl already has a query, which decides how the pay page url is joined.
        server = new TestServer()
                .reply("/order/all", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"no\":\"A-1\",\"status\":\"not-paid\",\"totalPrice\":\"3000\",\"payUrl\":\"http://pay.test/a?o=A-1\","
                        + CONSIGNEE + ",\"orderGoods\":[{\"name\":\"小熊\",\"count\":\"2\"},{\"name\":\"月亮\",\"count\":\"1\"}]},"
                        + "{\"no\":\"A-2\",\"status\":\"not-send\",\"totalPrice\":\"9900\","
                        + CONSIGNEE + ",\"orderGoods\":[{\"name\":\"点读笔\",\"count\":\"1\"}]}]}}")
                .reply("/order/payment", "{\"statusCode\":0,\"data\":{\"paymentNo\":\"P-1\",\"price\":\"3000\"}}");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void payAsksForThePaymentAndOpensThePayPage() {
        AllOrdersActivity all = Robolectric.buildActivity(AllOrdersActivity.class).setup().get();
        ListView list = (ListView) all.findViewById(R.id.listView);
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);
        // Row 0 is A-1, the not-paid order; Robolectric records the started intent instead of
        // opening it.
        list.performItemClick(null, 0, 0);
        // The recorded intent, carrying the order as AllOrdersActivity passed it, is built by hand
        // into the details screen.
        MyOrderDetailsActivity details = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();

        Button pay = (Button) details.findViewById(R.id.order_pay);
        assertEquals("去支付", pay.getText().toString());
        pay.performClick();
        // Polls until the details screen has started another activity, which comes after the
        // payment reply.
        TestServer.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The payment must be requested as a POST.
        assertNotNull(server.request("POST /order/payment"));
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Since payUrl already holds ?o=A-1, the parameters follow with &; paymentNo P-1 and price
        // 3000 come from the payment reply, and amount=3 agrees with A-1's goods counts 2 + 1.
        assertEquals("http://pay.test/a?o=A-1&paymentNo=P-1&title=&description=&price=3000&amount=3",
                page.getStringExtra("url"));
    }

    @Test
    public void applyRefundOnANotSentOrderSendsTheRefund() {
        server.reply("/order/refund-apply", "{\"statusCode\":0}");
        AllOrdersActivity all = Robolectric.buildActivity(AllOrdersActivity.class).setup().get();
        ListView list = (ListView) all.findViewById(R.id.listView);
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);
        // two_linear on row 1 (A-2, not-send) is the refund action, and it opens a confirm dialog.
        AccountScreens.rows(list).getView(1, null, list).findViewById(R.id.two_linear).performClick();
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok);
        assertNotNull(ok);
        ok.performClick();
        TestServer.await(() -> server.request("/order/refund-apply") != null);
        // The order number is matched on the decoded request text.
        assertTrue(AccountScreens.decoded(server.request("/order/refund-apply")).contains("orderNo=A-2"));
    }

    @Test
    public void refundOnANotSentOrdersDetailsAsksForTheRefund() {
        server.reply("/order/refund-apply", "{\"statusCode\":0}");
        AllOrdersActivity all = Robolectric.buildActivity(AllOrdersActivity.class).setup().get();
        ListView list = (ListView) all.findViewById(R.id.listView);
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);
        list.performItemClick(null, 1, 1);
        MyOrderDetailsActivity details = Robolectric.buildActivity(MyOrderDetailsActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();

        Button refund = (Button) details.findViewById(R.id.confirm_logistic);
        // For a not-sent order the button reads 申请退款.
        assertEquals("申请退款", refund.getText().toString());
        refund.performClick();
        TestServer.await(() -> server.request("/order/refund-apply") != null);
        assertTrue(AccountScreens.decoded(server.request("/order/refund-apply")).contains("orderNo=A-2"));
        // The refund must not go out as a cancel.
        assertNull(server.request("/order/cancel"));
    }
}
