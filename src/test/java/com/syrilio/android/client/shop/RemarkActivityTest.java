/*
 * Opens RemarkActivity for a buyer passed as the "buyer" extra and checks that the remark is
 * shown, saved to the comment path by buyer id, and returned. A successful save sets result code 1
 * with the new text under "value", toasts and finishes. A failed save toasts and keeps the screen
 * open.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.ui.shop.buyer.RemarkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buyers: the shop's remark on a buyer is edited and handed back to the buyer screen. */
@RunWith(RobolectricTestRunner.class)
public class RemarkActivityTest {

    private static final String PATH = "/customer/manager/shop-to-buyer-comment";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * This opens the screen for buyer b7 with an existing remark, and the screen fills its text
     * box from that remark.
     */
    private RemarkActivity open() {
        Buyer buyer = new Buyer();
        buyer.setBuyerId("b7");
        buyer.setBuyerRemark("likes comics");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemarkActivity.class).putExtra("buyer", buyer);
        return Robolectric.buildActivity(RemarkActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheRemark() throws Exception {
        server.reply(PATH, "{\"statusCode\":0}");
        final RemarkActivity activity = open();
        EditText content = (EditText) activity.findViewById(R.id.remark_content);
        assertEquals("likes comics", content.getText().toString());

        content.setText("prefers audio books");
        activity.findViewById(R.id.title_save).performClick();
        // Finishing is the sign that the save answer was handled.
        TestServer.await(activity::isFinishing);

        // The buyer is sent as buyerUserId, taken from the buyer's id.
        assertTrue(server.request(PATH).contains("buyerUserId=b7"));
        // Result code 1 with the "value" extra carries the new remark back to the caller.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("prefers audio books", shadowOf(activity).getResultIntent().getStringExtra("value"));
        assertEquals("备注成功", ShopToast.last());
    }

    @Test
    public void aFailedSaveKeepsTheScreen() throws Exception {
        // A 500 for the comment path makes the save fail.
        server.fail(PATH, 500);
        final RemarkActivity activity = open();
        activity.findViewById(R.id.title_save).performClick();
        TestServer.await(() -> ShopToast.last() != null);

        assertEquals("请求失败", ShopToast.last());
        // Not finishing keeps the typed remark on screen.
        assertFalse(activity.isFinishing());
    }
}
