/*
 * Opens a buyer's screen with a Buyer extra while the server answers that buyer's orders with two
 * entries. It then taps the first row and checks the intent this starts: OrderDetailActivity, with
 * that order's number and status and a from code of 4.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.ui.shop.buyer.BuyerInfoActivity;
import com.syrilio.android.client.ui.shop.order.OrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buyers: a buyer's screen lists the buyer's orders, and a tapped order opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class BuyerInfoActivityTest {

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
    public void opensTheTappedOrder() throws Exception {
        server.reply("/customer/manager/buyer-detail", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"no\":\"A100\",\"title\":\"Moon Atlas\",\"totalPrice\":1990,\"status\":\"paid\"},"
                + "{\"no\":\"A200\",\"title\":\"Sea Songs\",\"totalPrice\":990,\"status\":\"sent\"}]}}");
        // Only the buyer id is set. The screen gets the Buyer from the "buyer" extra.
        Buyer buyer = new Buyer();
        buyer.setBuyerId("b7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyerInfoActivity.class).putExtra("buyer", buyer);
        BuyerInfoActivity activity = Robolectric.buildActivity(BuyerInfoActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.buyer_list);
        // The orders arrive from a background request, so the test waits for both rows.
        TestServer.await(() -> list.getAdapter().getCount() >= 2);

        // performItemClick with a null view and position 0 calls the list's item listener for the
        // first order directly, with no laid-out row needed.
        list.performItemClick(null, 0, 0);
        // Robolectric records started activities instead of launching them, so the intent can be
        // inspected here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A100", next.getStringExtra("orderNo"));
        assertEquals("paid", next.getStringExtra("status"));
        // The default of 0 would only be returned if the extra were absent, so 4 shows the screen
        // set it.
        assertEquals(4, next.getIntExtra("from", 0));
    }
}
