/*
 * Drives the withdraw screen under Robolectric against a local TestServer. setUp serves a list of
 * two cards and opens the screen with a balance of 20. It then waits until the card number view is
 * filled, so every test starts with the card list already applied. Each test types an amount and
 * taps OK, registering the withdraw reply before the tap. It then checks the recorded request, the
 * activity result code and the last shop toast.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.income.WithdrawActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Income: an amount of the balance is withdrawn to a bound bank card. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    private TestServer server;
    private WithdrawActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The first card is marked isDefault 1 and the second 0, and the tests expect the first
        // card to be the one shown and sent.
        server.reply("/shop/account/bank", "{\"statusCode\":\"0\",\"data\":["
                + "{\"id\":\"c1\",\"no\":\"6222 0212 3456 7890\",\"bankName\":\"工商银行\",\"accountname\":\"Ann\",\"isDefault\":\"1\"},"
                + "{\"id\":\"c2\",\"no\":\"6217 0000 1111 2222\",\"bankName\":\"建设银行\",\"accountname\":\"Ann\",\"isDefault\":\"0\"}]}");
        // The balance goes in as a float extra; the first test expects 20f to be shown with two
        // decimals, as 20.00.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("balance", 20f);
        activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        final TextView bankNo = (TextView) activity.findViewById(R.id.withdraw_bank_no);
        // Waiting for a non-empty card number keeps the tests from reading the bank views before
        // the asynchronous card list reply has reached them.
        TestServer.await(() -> bankNo.getText().length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withdrawsToTheFirstCard() throws Exception {
        assertEquals("20.00", ((TextView) activity.findViewById(R.id.withdraw_text)).getText().toString());
        assertEquals("工商银行", ((TextView) activity.findViewById(R.id.withdraw_bank_name)).getText().toString());
        // Only the last four digits of the default card's number, 7890, are expected after the
        // prefix.
        assertEquals("尾号:7890", ((TextView) activity.findViewById(R.id.withdraw_bank_no)).getText().toString());

        // Registered before the click, so the request that the tap sends gets a statusCode 0
        // reply.
        server.reply("/shop/account/withdraw", "{\"statusCode\":\"0\"}");
        ((EditText) activity.findViewById(R.id.withdraw_edittext)).setText("12.5");
        activity.findViewById(R.id.withdraw_ok).performClick();
        TestServer.await(activity::isFinishing);

        String sent = server.request("/shop/account/withdraw");
        // The typed 12.5 is expected to go out as money=1250, the amount times 100, with the
        // default card's id c1 as bankBindId.
        assertTrue(sent, sent.contains("bankBindId=c1") && sent.contains("money=1250"));
        // Finishing after a successful request is expected to set result code 1002 for the caller.
        assertEquals(1002, shadowOf(activity).getResultCode());
        assertEquals("提现申请成功", ShopToast.last());
    }

    @Test
    public void aCardTappedInTheClosedBankDialogIsNotUsed() throws Exception {
        activity.findViewById(R.id.my_bank).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView banks = (ListView) dialog.findViewById(R.id.bank_list);
        // Taps the second row (position 1, card c2) and then cancels the dialog; the assertions
        // below expect that choice to be dropped and c1 to stay selected.
        banks.performItemClick(null, 1, 1);
        dialog.cancel();
        assertEquals("工商银行", ((TextView) activity.findViewById(R.id.withdraw_bank_name)).getText().toString());

        server.reply("/shop/account/withdraw", "{\"statusCode\":\"0\"}");
        ((EditText) activity.findViewById(R.id.withdraw_edittext)).setText("5");
        activity.findViewById(R.id.withdraw_ok).performClick();
        TestServer.await(activity::isFinishing);

        String sent = server.request("/shop/account/withdraw");
        assertTrue(sent, sent.contains("bankBindId=c1"));
    }

    @Test
    public void moreThanTheBalanceIsRefused() throws Exception {
        ((EditText) activity.findViewById(R.id.withdraw_edittext)).setText("25");
        activity.findViewById(R.id.withdraw_ok).performClick();

        assertEquals("超出可提现金额!", ShopToast.last());
        assertTrue(server.request("/shop/account/withdraw") == null);
    }
}
