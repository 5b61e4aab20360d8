package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.home.HomeFragment;
import com.syrilio.android.client.ui.home.PersonalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's tabs: today and my page open as they are, partner asks to log in first. */
@RunWith(RobolectricTestRunner.class)
public class HomesActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Whether a tab's fragment of this class is added and not hidden. */
    private boolean shown(HomesActivity home, Class<?> tab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.isAdded() && !f.isHidden();
            }
        }
        return false;
    }

    @Test
    public void tabsSwitchAndPartnerAsksToLogIn() {
        HomesActivity home = Robolectric.buildActivity(HomesActivity.class).setup().get();
        AccountScreens.settle(500);
        assertTrue(shown(home, HomeFragment.class));

        home.findViewById(R.id.tab_my_linear).performClick();
        AccountScreens.settle(500);
        assertTrue(shown(home, PersonalFragment.class));
        assertFalse(shown(home, HomeFragment.class));

        home.findViewById(R.id.tab_partner_linear).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
