/*
 * Tests the supplier application screen, which reads the application status from the same path it
 * later posts to. When the status data is false, the button offers to apply. Confirming the dialog
 * posts the application and turns the button into a non-clickable 申请中. A 500 on the status read
 * shows the general server-error toast.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.Button;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.SupplierApplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opening a shop: a shop that is no supplier yet applies to become one. */
@RunWith(RobolectricTestRunner.class)
public class SupplierApplyActivityTest {

    private static final String PATH = "/shop/account/supplier-apply";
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
    public void appliesAfterConfirming() throws Exception {
        server.reply(PATH, "{\"statusCode\":0,\"data\":false}");
        SupplierApplyActivity activity = Robolectric.buildActivity(SupplierApplyActivity.class).setup().get();
        final Button apply = (Button) activity.findViewById(R.id.apply_btn);
        // The label is set only after the status reply arrives, so the wait needs both the
        // recorded request and the new text.
        TestServer.await(() -> server.request(PATH) != null && "申请成为供货商".contentEquals(apply.getText()));
        assertEquals("申请成为供货商", apply.getText().toString());

        apply.performClick();
        // The click opens a confirmation dialog; nothing is posted until its ok button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        TestServer.await(() -> "申请中".contentEquals(apply.getText()));

        assertEquals("申请中", apply.getText().toString());
        // The method prefix means only a POST to this path, not the earlier status read, satisfies
        // the check.
        assertNotNull(server.request("POST " + PATH));
        assertFalse(apply.isClickable());
    }

    @Test
    public void aRefusedStatusReadShowsTheServerError() throws Exception {
        server.fail(PATH, 500);
        Robolectric.buildActivity(SupplierApplyActivity.class).setup().get();
        // The toast appears asynchronously after the failed reply, so the test waits for any toast
        // before checking its text.
        TestServer.await(() -> ShopToast.last() != null);
        assertEquals("服务器异常，请稍后再试", ShopToast.last());
    }
}
