/*
 * Opens the withdrawable balance screen with a balance of 12.5 and checks that it shows "12.50".
 * It then checks that the button starts WithdrawActivity for a result with the same balance, and
 * that a result code of 1002 from there makes this screen finish too.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.shop.income.DisWithdrawActivity;
import com.syrilio.android.client.ui.shop.income.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Income: the balance not yet withdrawn leads to the withdrawal form, which closes both when done. */
@RunWith(RobolectricTestRunner.class)
public class DisWithdrawActivityTest {

    @Test
    public void showsTheBalanceAndOpensTheWithdrawal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisWithdrawActivity.class).putExtra("balance", 12.5f);
        DisWithdrawActivity activity = Robolectric.buildActivity(DisWithdrawActivity.class, intent).setup().get();
        // The float 12.5f is shown with two decimals.
        assertEquals("12.50", ((TextView) activity.findViewById(R.id.income_available_balance)).getText().toString());

        activity.findViewById(R.id.withdraw_btn).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WithdrawActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Floats are compared within a tolerance of 0.001.
        assertEquals(12.5f, opened.intent.getFloatExtra("balance", 0), 0.001f);

        // Result code 1002 with no data makes this screen finish as well, so a done withdrawal
        // closes both screens.
        shadowOf(activity).receiveResult(opened.intent, 1002, null);
        assertTrue(activity.isFinishing());
    }
}
