/*
 * Reaches RegisterActivity from the first page's register button and drives sign-up against a
 * TestServer. The check-code request sends the phone number and enables the code field. A
 * six-digit code is exchanged for an auth code that is handed to SetPassWordActivity. A five-digit
 * code is stopped before any request.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.account.IndexActivity;
import com.syrilio.android.client.ui.account.RegisterActivity;
import com.syrilio.android.client.ui.account.SetPassWordActivity;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering: the code is asked for, checked, and the password is set on the next page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private TestServer server;
    private RegisterActivity register;

    @Before
    public void start() throws Exception {
        // check-code only has to succeed. auth-code replies with the value AUTH-1 that the
        // password page must receive.
        server = new TestServer()
                .reply("/sign/check-code", "{\"statusCode\":0}")
                .reply("/sign/auth-code", "{\"statusCode\":0,\"data\":\"AUTH-1\"}");
        // Opened from the first page's 注册, with the extras that page sends.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Uses the intent IndexActivity itself starts, so RegisterActivity gets the same extras as
        // in the app.
        index.findViewById(R.id.activity_index_register).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Types an 11-digit phone number, asks for the code and settles so the check-code request has
     * time to be sent.
     */
    private void askForTheCode() {
        ((EditText) register.findViewById(R.id.phone_num_edit)).setText("13800138000");
        register.findViewById(R.id.get_verification_code_btn).performClick();
        AccountScreens.settle(1500);
    }

    @Test
    public void theCheckedCodeLeadsToSettingThePassword() {
        EditText code = (EditText) register.findViewById(R.id.verification_code_edit);
        // The code field starts disabled and is only enabled once the code has been asked for.
        assertFalse(code.isEnabled());
        askForTheCode();
        String ask = server.request("/sign/check-code");
        // The request must carry both the mobile number and type=signUp; the raw request is shown
        // if the check fails.
        assertTrue(ask, ask.contains("mobile=13800138000") && ask.contains("type=signUp"));
        assertTrue(code.isEnabled());

        code.setText("123456");
        register.findViewById(R.id.submit_btn).performClick();
        AccountScreens.settle(1500);
        assertTrue(server.request("/sign/auth-code").contains("checkCode=123456"));
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(SetPassWordActivity.class.getName(), next.getComponent().getClassName());
        // AUTH-1 comes from the auth-code reply's data field, and the "set_pass" type tells the
        // next page which form to show.
        assertEquals("AUTH-1", next.getStringExtra("auth_code"));
        assertEquals("set_pass", next.getStringExtra("type"));
    }

    @Test
    public void aShortCodeIsNotSent() {
        askForTheCode();
        ((EditText) register.findViewById(R.id.verification_code_edit)).setText("12345");
        register.findViewById(R.id.submit_btn).performClick();
        AccountScreens.settle(300);
        assertNull(server.request("/sign/auth-code"));
        assertEquals(register.getString(R.string.please_correct_check_code), AccountScreens.toast());
    }
}
