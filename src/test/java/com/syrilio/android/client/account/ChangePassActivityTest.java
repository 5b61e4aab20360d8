/*
 * Tests the password-change screen with a session and shop stored directly in preferences, so the
 * login screen is skipped. fill builds a fresh screen, types the old password and the new one
 * twice, submits, and lets the replies arrive. The tests then read what the server received and
 * the session state. A matching pair sends both passwords, logs out, finishes the screen and
 * starts login; a mismatched pair sends nothing, shows the mismatch toast and leaves the session
 * in place.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.account.ChangePassActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the password ends the session and asks for a new login; the two new ones must match. */
@RunWith(RobolectricTestRunner.class)
public class ChangePassActivityTest {
    private TestServer server;
    private Context context;

    @Before
    public void start() throws Exception {
        // Both the password edit and the sign-out are scripted, since a successful change is
        // followed by a sign-out.
        server = new TestServer().reply("/sign/edit-password", "{\"statusCode\":0}").reply("/sign/out", "{\"statusCode\":0}");
        context = RuntimeEnvironment.getApplication();
        // Storing a session and a shop with id 7 lets the screen open as for a logged-in user
        // without going through the login screen.
        UserSession.saveLogin(context, "s-42", "t-1");
        Shop shop = new Shop();
        shop.setShopId("7");
        PreferenceUtils.putObject(context, "shopInfo", shop);
    }

    @After
    public void stop() {
        server.stop();
    }

    private ChangePassActivity fill(String old, String fresh, String again) {
        ChangePassActivity screen = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_old_pass)).setText(old);
        ((EditText) screen.findViewById(R.id.edit_new_pass)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edit_new_pass_two)).setText(again);
        screen.findViewById(R.id.submit_btn).performClick();
        AccountScreens.settle(1500);
        return screen;
    }

    @Test
    public void theNewPasswordEndsTheSession() {
        ChangePassActivity screen = fill("abc123", "xyz789", "xyz789");
        String edit = server.request("/sign/edit-password");
        // The request is passed as the failure message, so a failure shows what was actually sent.
        // The checks look for each form field by name and value.
        assertTrue(edit, edit.contains("originPassword=abc123") && edit.contains("newPassword=xyz789"));
        assertFalse(UserSession.isLoggedIn(context));
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoDifferentNewPasswordsAreNotSent() {
        // The second new password differs only in its last character: xyz789 against xyz780.
        ChangePassActivity screen = fill("abc123", "xyz789", "xyz780");
        assertNull(server.request("/sign/edit-password"));
        assertEquals(screen.getString(R.string.again_password_difference), AccountScreens.toast());
        // The session survives because nothing was sent to the server.
        assertTrue(UserSession.isLoggedIn(context));
    }
}
