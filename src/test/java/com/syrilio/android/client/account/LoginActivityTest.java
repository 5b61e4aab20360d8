/*
 * Drives the login screen under Robolectric against a TestServer that answers the phone sign-in,
 * WeChat sign-in, shop and user paths, then checks what was sent and what UserSession holds. Each
 * test builds its own LoginActivity, or runs activities through AppRun, and acts through the
 * views. It calls AccountScreens.settle before asserting and reads the recorded requests back with
 * server.request. The @Before replies are shared by all tests; a test that needs a failure
 * replaces one path before building the screen.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.utils.UserSession;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in with phone and password or WeChat: the session and the shop are kept, the page closes. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Recreated before each test and stopped after it, so replies set in one test never reach
     * another.
     */
    private TestServer server;

    @Before
    public void start() throws Exception {
        // Both sign-in paths return a session id, and the shop and user lookups succeed, so a
        // login runs to the end unless a test replaces a reply.
        server = new TestServer()
                .reply("/sign/in", "{\"statusCode\":0,\"data\":{\"sessionId\":\"s-42\",\"token\":\"t-1\"}}")
                .reply("/platform/auth/wechat/in", "{\"statusCode\":0,\"data\":{\"sessionId\":\"s-43\",\"token\":\"t-2\"}}")
                .reply("/shop/manager", "{\"statusCode\":0,\"data\":{\"shopId\":\"7\",\"name\":\"小熊书店\"}}")
                .reply("/buyer/user/base", "{\"statusCode\":0,\"data\":{\"userId\":9,\"nickName\":\"小熊\",\"phone\":\"13800138000\"}}");
    }

    @After
    public void stop() {
        server.stop();
        // wechatCode is static, so a code left by the WeChat test would still be set when the next
        // test builds a LoginActivity.
        LoginActivity.wechatCode = "";
    }

    @Test
    public void phoneAndPasswordLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_edit)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        // Settling after the click lets the sign-in and the lookups that follow get their replies
        // before anything is checked.
        AccountScreens.settle(3000);

        String signIn = server.request("/sign/in");
        assertNotNull(signIn);
        assertTrue(signIn, signIn.contains("username=13800138000") && signIn.contains("password=abc123"));
        assertTrue(UserSession.isLoggedIn(login));
        // Shop id 7 comes only from the /shop/manager reply, so this shows the shop lookup ran
        // after the sign-in.
        assertEquals("7", UserSession.getShopInfo(login).getShopId());
        assertTrue(login.isFinishing());
    }

    @Test
    public void weChatsAnswerLogsInWhenTheLoginPageResumes() {
        Application app = RuntimeEnvironment.getApplication();
        // The WeChat answer reaches the app as a start of another activity, so this test goes
        // through AppRun with intents instead of one built activity.
        AppRun run = new AppRun(server);
        try {
            run.start(new Intent(app, LoginActivity.class));
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.code = "wx-code-1";
            Bundle extras = new Bundle();
            // toBundle writes the code into the extras in the SDK's own form, as a real answer
            // would carry it.
            answer.toBundle(extras);
            // WeChat opens the app's <package>.wxapi.WXEntryActivity with its answer.
            run.start(new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity").putExtras(extras));

            String signIn = server.request("/platform/auth/wechat/in");
            assertNotNull(signIn);
            assertTrue(signIn, signIn.contains("code=wx-code-1"));
            assertTrue(UserSession.isLoggedIn(app));
            // No screen left on top means the login page closed itself after the WeChat login.
            assertNull(run.top());
        } finally {
            run.stop();
        }
    }

    @Test
    public void aFailedUserRequestIsNotCountedForTheNextLogin() {
        // Replacing the reply before the screen is built makes the user lookup fail after a good
        // sign-in.
        server.reply("/buyer/user/base", "{\"statusCode\":1}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edit)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password_edit)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        AccountScreens.settle(3000);
        // A second click after the failure must start the whole login over.
        login.findViewById(R.id.login_btn).performClick();
        AccountScreens.settle(3000);

        // Two shop lookups show the second attempt was not skipped as if the first had logged in,
        // and the page stays open because neither attempt finished.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("GET /shop/manager")).count());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyPhoneIsNotSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password_edit)).setText("abc123");
        login.findViewById(R.id.login_btn).performClick();
        AccountScreens.settle(300);

        assertNull(server.request("/sign/in"));
        // Instead of a request, the user gets the phone prompt.
        assertEquals(login.getString(R.string.passport_login_text_edit_phone), AccountScreens.toast());
    }
}
