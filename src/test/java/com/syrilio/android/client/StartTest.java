/*
 * Checks the start flow end to end against a stub server built per test from JSON files in a
 * temporary folder. The test writes the replies, starts AppRun on that folder, drives a first
 * launch through the guide to Home, then ends the process and launches again to see the ad screen
 * lead to Home.
 */
package com.syrilio.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.syrilio.android.client.ui.GuideActivity;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.ui.SplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The job "start": from the launcher to Home, on a first run through the guide, later with the ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceEdgeEffect.class)
public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppRun run;

    /**
     * Runs even when the test fails; run stays null if the server never started, so nothing is
     * stopped then.
     */
    @After
    public void stop() {
        if (run != null) {
            run.stop();
        }
    }

    /**
     * Each path becomes path + ".json" under the folder, with parent folders made first.
     */
    private void serve(String path, String json) throws IOException {
        File file = new File(folder.getRoot(), path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void firstRunGoesThroughTheGuideAndALaterRunShowsTheAd() throws Exception {
        serve("today/loading", "{\"statusCode\":0,\"data\":{\"img\":\"http://img.example/ad.jpg\",\"delay\":3}}");
        serve("today/view", "{\"statusCode\":0,\"data\":{\"goodBooks\":{\"title\":\"测试推荐\","
                + "\"books\":[{\"id\":1,\"bookName\":\"测试图书\"}]}}}");
        run = new AppRun(folder.getRoot());

        run.launch();
        run.settle();
        assertTrue(run.top() instanceof GuideActivity);
        // Bounded at five swipes so a guide that never opens Home ends at the assertion below
        // instead of looping.
        for (int i = 0; i < 5 && run.top() instanceof GuideActivity; i++) {
            run.swipeLeft();
            run.settle();
        }
        assertTrue(run.top() instanceof HomesActivity);
        assertTrue(run.texts().contains("测试图书"));

        run.closeAll();
        run.launch();
        // Stops as soon as the skip button shows, rather than waiting for the app to go quiet.
        run.settleUntil(() -> {
            View skip = run.top().findViewById(R.id.skip_ad);
            return skip != null && skip.getVisibility() == View.VISIBLE;
        });
        Activity splash = run.top();
        assertTrue(splash instanceof SplashActivity);
        Button skip = (Button) splash.findViewById(R.id.skip_ad);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().startsWith("跳过 "));
        // Frames of 16 ms while t < 3000: 188 frames, then a settle.
        run.passTime(3000);
        assertTrue(run.top() instanceof HomesActivity);
    }
}
