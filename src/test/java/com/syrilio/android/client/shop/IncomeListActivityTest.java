/*
 * Opens IncomeListActivity with no extras and checks that only the income radio group is shown.
 * Yesterday's income-log endpoint is stubbed to return an empty page, and an empty Shop is saved
 * under "shopInfo". The server is stopped in finally, so a failing assertion still releases it.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.income.IncomeListActivity;
import com.syrilio.android.client.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Income: the income list (我的收入 → 收入明细) opens on yesterday's income. */
@RunWith(RobolectricTestRunner.class)
public class IncomeListActivityTest {

    @Test
    public void opensShowingOnlyTheIncomeRadios() throws Exception {
        // reply returns the server, so it can be created and stubbed in one expression.
        TestServer server = new TestServer().reply("/shop/account/income/log/yesterday", "{\"statusCode\":0,\"data\":{\"source\":[],\"totalPages\":1}}");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The Shop is written with PreferenceUtils under the key "shopInfo", not through
            // UserSession, before the activity is built.
            PreferenceUtils.putObject(app, "shopInfo", new Shop());
            // My income opens it with no extras.
            View screen = Robolectric.buildActivity(IncomeListActivity.class).setup().get().getWindow().getDecorView();
            // Both radio groups are looked up from the window's decor view after setup().
            assertEquals(View.VISIBLE, screen.findViewById(R.id.income_radiogroup).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.cost_radiogroup).getVisibility());
        } finally {
            server.stop();
        }
    }
}
