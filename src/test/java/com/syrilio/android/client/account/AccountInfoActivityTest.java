/*
 * Drives the account-info screen against a local test server after a real login through the login
 * screen, so each test starts with a stored session and shop. The setup scripts the sign-in and
 * shop replies, fills in and submits the login form, then runs the main looper so the replies
 * land. Each test then scripts the authentication reply, opens the info screen, settles again and
 * reads the result. Three outcomes are checked: a successful reply that fills in the name, masked
 * card number and phone; a non-zero status code that sends the user back to login with a toast;
 * and an unreachable server that shows the error view.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.account.AccountInfoActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account's real-name details, with the card number masked; an expired session logs in. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        // The sign-in reply hands back a session and token. The shop reply carries the mobile
        // number that the info screen later shows as the phone.
        server = new TestServer()
                .reply("/sign/in", "{\"statusCode\":0,\"data\":{\"sessionId\":\"s-42\",\"token\":\"t-1\"}}")
                .reply("/shop/manager", "{\"statusCode\":0,\"data\":{\"shopId\":\"7\",\"name\":\"小熊书店\","
                        + "\"mobile\":\"13800138000\",\"isSupplier\":false,\"isAgent\":false,\"isLockAgent\":false,"
                        + "\"isHaveUserAuthentication\":true}}");
        // The shop is the one the login keeps.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_edit)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        // Three seconds gives the login's requests time to round-trip before any test opens the
        // info screen.
        AccountScreens.settle(3000);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(AccountInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNameAndTheMaskedCardNumber() {
        // Each test scripts this reply itself, so one test can answer with a status code of 1 and
        // another with nothing at all.
        server.reply("/shop/account/authentication", "{\"statusCode\":0,\"data\":"
                + "{\"realName\":\"王小明\",\"idCardNo\":\"110101199001011234\"}}");
        AccountInfoActivity screen = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        AccountScreens.settle(1500);

        assertEquals("真实姓名", text(screen, R.id.real_name_text));
        assertEquals("王小明", text(screen, R.id.real_name_text_value));
        // The 18-character number keeps only its first and last characters, and the 16 in between
        // are starred.
        assertEquals("1****************4", text(screen, R.id.real_card_num_text_value));
        assertEquals("13800138000", text(screen, R.id.phone_num));
    }

    @Test
    public void anExpiredSessionLeadsToTheLogin() {
        // A status code of 1 with no data is the answer the test expects the screen to treat as an
        // expired session.
        server.reply("/shop/account/authentication", "{\"statusCode\":1}");
        AccountInfoActivity screen = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        AccountScreens.settle(1500);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(screen.getString(R.string.request_overdue), AccountScreens.toast());
    }

    @Test
    public void aFailedRequestShowsTheErrorView() {
        // Stopping the server before the screen is built makes the authentication request fail
        // instead of getting an answer.
        server.stop();
        AccountInfoActivity screen = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        AccountScreens.settle(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_account_info_error).getVisibility());
    }
}
