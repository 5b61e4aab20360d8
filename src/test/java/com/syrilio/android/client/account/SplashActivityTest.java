/*
 * Checks the splash screen's daily limit on ad fetches. With the count for today already at five,
 * the start goes to HomesActivity and never asks the server for the loading ad.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.ui.SplashActivity;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The start's rule of at most five ad fetches a day (StartTest follows the rest of the start). */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Stays without replies; the test only asserts that the ad path was never requested.
     */
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void afterFiveAdsADayHomeOpensWithoutAnAd() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the current version code as already installed, so the start runs the ad-count path
        // rather than a first run.
        context.getSharedPreferences("tonglifang", Context.MODE_PRIVATE).edit()
                .putBoolean("first_install" + AppUtils.getVersionCode(context), false).commit();
        // The stored value is today's date in DateUtils.DATE_FORMAT followed by ":5", meaning five
        // fetches counted for today.
        String today = DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT);
        PreferenceUtils.putString(context, "ad_time", today + ":5");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by three seconds so any delayed navigation from the splash has
        // run before the next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomesActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.request("/today/loading"));
    }
}
