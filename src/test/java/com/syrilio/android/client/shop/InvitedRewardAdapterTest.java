/*
 * Builds InvitedRewardAdapter rows for an order reward and a partner referral and checks their
 * text. The subsidy type chooses the row's label and its time prefix. A referral's level chooses
 * its partner label. The reward amount is printed with two decimals and without a sign.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.InvitedRewardAdapter;
import com.syrilio.android.client.model.IncomeReward;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The invite rewards' rows: an order reward, and a partner referral by its level. */
@RunWith(RobolectricTestRunner.class)
public class InvitedRewardAdapterTest {

    /**
     * Fills the fields a row reads; the time is a fixed string shown after a prefix.
     */
    private static IncomeReward reward(String type, String name, String level, String amount) {
        IncomeReward reward = new IncomeReward();
        reward.setSubsidyType(type);
        reward.setName(name);
        reward.setLevel(level);
        reward.setReward(amount);
        reward.setTime("2026-01-02");
        return reward;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void orderRewardAndReferralRows() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<IncomeReward> rewards = new ArrayList<>();
        // Type first_order_income, with empty name and level and a negative amount of -12.5.
        rewards.add(reward("first_order_income", "", "", "-12.5"));
        rewards.add(reward("partner", "Dee", "1", "3"));
        InvitedRewardAdapter adapter = new InvitedRewardAdapter(context, rewards);
        FrameLayout parent = new FrameLayout(context);

        View order = adapter.getView(0, null, parent);
        assertEquals("订单奖励", text(order, R.id.invited_level));
        assertEquals("下单时间:2026-01-02", text(order, R.id.invited_time));
        // -12.5 is shown as 12.50: the minus sign is dropped and two decimals are printed.
        assertEquals("12.50", text(order, R.id.invited_reward));

        View referral = adapter.getView(1, null, parent);
        assertEquals("Dee", text(referral, R.id.invited_name));
        // Level "1" produces the label "一级伙伴".
        assertEquals("一级伙伴", text(referral, R.id.invited_level));
        assertEquals("入驻时间:2026-01-02", text(referral, R.id.invited_time));
        // The whole amount 3 is printed as 3.00.
        assertEquals("3.00", text(referral, R.id.invited_reward));
    }
}
