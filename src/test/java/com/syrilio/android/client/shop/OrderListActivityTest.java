/*
 * Runs the shop's order screens against a TestServer. OrderListActivity loads the orders waiting
 * to be sent, asks for further pages as the list is scrolled to its end, and shows an error view
 * when the load fails. OrderDetailActivity is opened with an order number and a status extra, and
 * the tests wait on its real-pay price text as the sign that the detail answer was bound before
 * checking what it shows. setUp registers the statistic reply and an empty session shop for every
 * screen.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.order.OrderDetailActivity;
import com.syrilio.android.client.ui.shop.order.OrderListActivity;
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

/** Orders: the shop's orders waiting to be sent are listed; an order's detail shows only its own actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private static final String NOT_SENT = "/shop/order/not-send";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton and is initialised here, before any screen is
        // built.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
        UserSession.setShopInfo(app, new Shop());
        // These are counts per order state for the statistic path; notSend is 2, matching the two
        // orders each list reply below returns.
        server.reply("/shop/order/statistic", "{\"statusCode\":0,\"data\":{\"notSend\":2,\"notPaid\":0,\"deliverGoods\":0,"
                + "\"complete\":0,\"close\":0,\"waitRefund\":0,\"refundApply\":0}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheOrdersToSend() throws Exception {
        server.reply(NOT_SENT, "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":["
                + "{\"no\":\"N1001\",\"title\":\"Moon Atlas\",\"totalPrice\":\"1990\",\"consignee\":\"Ann\",\"status\":\"1\",\"createTime\":\"1700000000000\"},"
                + "{\"no\":\"N1002\",\"title\":\"Sea Songs\",\"totalPrice\":\"990\",\"consignee\":\"Bo\",\"status\":\"1\",\"createTime\":\"1700000000000\"}]}}");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).create().start().resume().get();
        final ListView list = (ListView) activity.findViewById(R.id.order_list);
        // The list's adapter also counts footer views, so subtracting them leaves the number of
        // order rows; the wait ends once both orders are listed.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        // Row 0 is the first order in the reply, N1001.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("N1001", ((TextView) first.findViewById(R.id.order_id)).getText().toString());
    }

    /** Lays the list out 100 px high with the row at the position at its top, as a scroll leaves it. */
    private static void scrollTo(ListView list, int position) {
        // setSelection alone leaves the rows unplaced; the explicit measure and layout at 480 by
        // 100 px make the list place its rows at the new position, as a scroll would.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
    }

    @Test
    public void aLoadMoreTriedOfflineIsAskedForAgainOnceOnline() throws Exception {
        // pages 3 tells the list that more pages follow, so reaching the end of the first page
        // asks for page 2.
        server.reply(NOT_SENT, "{\"statusCode\":\"0\",\"data\":{\"pages\":3,\"source\":["
                + "{\"no\":\"N1001\",\"title\":\"Moon Atlas\",\"totalPrice\":\"1990\",\"consignee\":\"Ann\",\"status\":\"1\",\"createTime\":\"1700000000000\"},"
                + "{\"no\":\"N1002\",\"title\":\"Sea Songs\",\"totalPrice\":\"990\",\"consignee\":\"Bo\",\"status\":\"1\",\"createTime\":\"1700000000000\"}]}}");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).create().start().resume().get();
        final ListView list = (ListView) activity.findViewById(R.id.order_list);
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Moving to the top first makes the following move to the last row a real change of
        // position, and that move reaches the end of the list.
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        // Offline, the load-more attempt ends in the 请求失败 toast.
        assertEquals("请求失败", ShopToast.last());

        shadowOf(cm).setActiveNetworkInfo(online);
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        // The failed attempt must not count as loaded: once online, reaching the end again has to
        // request page 2.
        TestServer.await(() -> server.request("page=2") != null);
    }

    @Test
    public void aFailedListShowsTheErrorView() throws Exception {
        // A 500 answer for the list path makes the first load fail.
        server.fail(NOT_SENT, 500);
        final OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).create().start().resume().get();
        TestServer.await(() -> activity.findViewById(R.id.error_error).getVisibility() == View.VISIBLE);

        assertEquals("服务器异常，请稍后再试", ShopToast.last());
    }

    @Test
    public void aRefundWithoutItsRefundedFlagStillShowsTheOrder() throws Exception {
        // This is a refund-apply order whose answer has a refundTimeline but no refunded flag, and
        // every fee and discount is 0.
        server.reply("/shop/order/detail/N1002", "{\"statusCode\":\"0\",\"data\":{\"no\":\"N1002\",\"price\":\"990\","
                + "\"discountFee\":\"0\",\"couponDiscountFee\":\"0\",\"commissionPrice\":\"0\",\"chainSubsidyFee\":\"0\","
                + "\"orderSource\":\"self\",\"haveOptFunc\":false,\"client\":{\"deliverPrice\":\"0\"},"
                + "\"refundTimeline\":{\"applyTime\":\"1700000000000\",\"reson\":\"Torn cover\"},\"goods\":["
                + "{\"name\":\"Sea Songs\",\"unitPrice\":\"990\",\"count\":\"1\",\"commissionPrice\":\"0\"},"
                + "{\"name\":\"Moon Atlas\",\"unitPrice\":\"0\",\"count\":\"1\",\"commissionPrice\":\"0\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderNo", "N1002").putExtra("status", "refund-apply");
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // price 990 with nothing taken off shows as 9.90, the value divided by 100 with two
        // decimals, so this text marks the detail as bound.
        TestServer.await(() -> "9.90".equals(((TextView) activity.findViewById(R.id.order_realpay_price)).getText().toString()));

        // The reason comes from the refundTimeline's reson field.
        assertEquals("Torn cover", ((TextView) activity.findViewById(R.id.refund_reason)).getText().toString());
    }

    @Test
    public void copyingAnOrderWhoseDetailFailedDoesNothing() throws Exception {
        // The detail read fails, so the screen holds no order to copy.
        server.fail("/shop/order/detail/N1001", 500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderNo", "N1001").putExtra("status", "complete");
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TestServer.await(() -> "请求失败".equals(ShopToast.last()));

        // The copy press leaves 请求失败 as the last toast, so it raises no toast of its own and does
        // not throw.
        activity.findViewById(R.id.linear_copy_btn).performClick();
        assertEquals("请求失败", ShopToast.last());
    }

    @Test
    public void aCompletedOrderShowsNoActions() throws Exception {
        // haveOptFunc is true here, so the hidden actions must follow from the complete status.
        server.reply("/shop/order/detail/N1001", "{\"statusCode\":\"0\",\"data\":{\"no\":\"N1001\",\"price\":\"2980\","
                + "\"discountFee\":\"0\",\"couponDiscountFee\":\"0\",\"commissionPrice\":\"0\",\"chainSubsidyFee\":\"0\","
                + "\"orderSource\":\"self\",\"shopComment\":\"gift\",\"haveOptFunc\":true,\"client\":{\"deliverPrice\":\"0\"},\"goods\":["
                + "{\"name\":\"Moon Atlas\",\"unitPrice\":\"1990\",\"count\":\"1\",\"commissionPrice\":\"0\"},"
                + "{\"name\":\"Sea Songs\",\"unitPrice\":\"990\",\"count\":\"1\",\"commissionPrice\":\"0\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderNo", "N1001").putExtra("status", "complete");
        final OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The goods add up to 1990 plus 990, a price of 2980, which shows as 29.80.
        TestServer.await(() -> "29.80".equals(((TextView) activity.findViewById(R.id.order_realpay_price)).getText().toString()));

        // isShown is false when the view or any of its ancestors is not visible.
        assertFalse(activity.findViewById(R.id.linear_send_btn).isShown());
        assertFalse(activity.findViewById(R.id.linear_refund_btn).isShown());
        assertFalse(activity.findViewById(R.id.linear_remark_btn).isShown());
    }
}
