/*
 * Tests the one-field editor opened for the username. Saving must post the new value to the
 * nickName endpoint and update only the session user's nickName. The session user's name and
 * nickName are set to different values, so a save written to the wrong field would show up in the
 * last two assertions.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.ui.shop.ShopUserInfoActivity;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile's one-field editor: a saved username is kept as the username. */
@RunWith(RobolectricTestRunner.class)
public class ShopUserInfoActivityTest {

    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSavedUsernameIsKeptAsTheUsername() throws Exception {
        server.reply("/buyer/user/nickName", "{\"statusCode\":0}");
        // Name and nickName differ so the checks can tell which field the save changed.
        UserInfo2 user = new UserInfo2();
        user.setName("林小雨");
        user.setNickName("xiaoyu");
        UserSession.setUserInfo(app, user);
        // As the personal info screen opens it for the username.
        Intent intent = new Intent(app, ShopUserInfoActivity.class).putExtra("shopInfo", "xiaoyu").putExtra("from", 9);
        final ShopUserInfoActivity activity = Robolectric.buildActivity(ShopUserInfoActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.content)).setText("rainy");
        activity.findViewById(R.id.save_btn).performClick();
        // The screen finishes only after a successful reply, so waiting on it also means the
        // session update has been made.
        TestServer.await(activity::isFinishing);

        // The new value is sent as the last form parameter, content.
        assertTrue(server.request("/buyer/user/nickName").endsWith("content=rainy"));
        assertEquals("rainy", UserSession.getUserInfo(app).getNickName());
        // The real name must survive the save unchanged.
        assertEquals("林小雨", UserSession.getUserInfo(app).getName());
    }
}
