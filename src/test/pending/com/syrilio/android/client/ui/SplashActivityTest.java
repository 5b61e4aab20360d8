package com.syrilio.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.app.BaseApplication;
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
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The start: a version's first run opens the guide, later runs show the day's ad. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SplashActivityTest {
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
    public void firstRunOfAVersionOpensTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheAdWithItsCountdownAndSkipOpensHome() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("tonglifang", Context.MODE_PRIVATE).edit()
                .putBoolean("first_install" + AppUtils.getVersionCode(context), false).commit();
        server.answer("/today/loading", "{\"statusCode\":0,\"data\":{\"id\":\"1\","
                + "\"img\":\"http://127.0.0.1/ad.png\",\"url\":\"http://127.0.0.1/ad\",\"delay\":2}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.settle(1500);

        Button skip = (Button) splash.findViewById(R.id.skip_ad);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过 [12]"));
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedAdRequestOpensHome() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("tonglifang", Context.MODE_PRIVATE).edit()
                .putBoolean("first_install" + AppUtils.getVersionCode(context), false).commit();
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.settle(1500);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterFiveAdsADayHomeOpensWithoutAnAd() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("tonglifang", Context.MODE_PRIVATE).edit()
                .putBoolean("first_install" + AppUtils.getVersionCode(context), false).commit();
        String today = DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_FORMAT);
        PreferenceUtils.putString(context, "ad_time", today + ":5");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomesActivity.class.getName(), next.getComponent().getClassName());
        assertNull(server.request("/today/loading"));
    }
}
