/*
 * Logs a user in and stores a shop before each test, then opens SystemSettingActivity and presses
 * logout. Confirming sends the sign-out request, ends the session and finishes the screen.
 * Cancelling sends nothing and keeps the login.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.account.SystemSettingActivity;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logging out from the settings, after the confirmation; cancel keeps the session. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {
    private TestServer server;
    private Context context;

    @Before
    public void start() throws Exception {
        // Only sign-out gets a reply; the cancel test checks it is never requested.
        server = new TestServer().reply("/sign/out", "{\"statusCode\":0}");
        context = RuntimeEnvironment.getApplication();
        // Session and shop are stored before the screen is built, and the assertion below confirms
        // the starting state is logged in.
        UserSession.saveLogin(context, "s-42", "t-1");
        Shop shop = new Shop();
        shop.setShopId("7");
        PreferenceUtils.putObject(context, "shopInfo", shop);
        assertTrue(UserSession.isLoggedIn(context));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Clicks the logout button and returns the dialog it shows; failing here means no confirmation
     * appeared.
     */
    private Dialog askToLogOut(SystemSettingActivity settings) {
        settings.findViewById(R.id.exit_login_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        return confirm;
    }

    @Test
    public void logOutEndsTheSession() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The dialog's ok button confirms; after settling, the request, the ended session and the
        // finishing screen are all checked.
        askToLogOut(settings).findViewById(R.id.ok).performClick();
        AccountScreens.settle(1500);
        assertNotNull(server.request("/sign/out"));
        assertFalse(UserSession.isLoggedIn(context));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cancelKeepsTheSession() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // Cancel must leave no sign-out request and the session still logged in.
        askToLogOut(settings).findViewById(R.id.cancel).performClick();
        AccountScreens.settle(300);
        assertNull(server.request("/sign/out"));
        assertTrue(UserSession.isLoggedIn(context));
    }
}
