/*
 * Checks that the buyers screen survives a buyer-list request that fails after the user has
 * already left that tab. The server fails the path with 500, and the test opens the list tab and
 * then the chat tab. Once the request has gone out, it waits and drains the main looper, expecting
 * only the request-failed toast.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.buyer.BuyerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My buyers: the chat, evaluation and buyer-list tabs. */
@RunWith(RobolectricTestRunner.class)
public class BuyerActivityTest {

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
    public void aBuyerListFailingAfterItsTabWasLeftIsOnlyToldInAToast() throws Exception {
        // Answers the buyer-list path with status 500, so the request fails.
        server.fail("/customer/manager/buyers", 500);
        BuyerActivity activity = Robolectric.buildActivity(BuyerActivity.class).setup().get();
        activity.findViewById(R.id.buyer_list).performClick();
        // Runs the pending transaction now, so the list fragment is in place and sends its
        // request.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The chat tab replaces the buyer list before its request answers.
        activity.findViewById(R.id.buyer_chat).performClick();
        // The chat fragment replaces the list before the failed response arrives.
        activity.getSupportFragmentManager().executePendingTransactions();

        TestServer.await(() -> server.request("/customer/manager/buyers") != null);
        // Seeing the request does not mean its failure callback has been posted yet, so the test
        // gives it time.
        Thread.sleep(500);
        // Runs what the response posted to the main thread, so the toast is shown before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.request_fail), ShopToast.last());
    }
}
