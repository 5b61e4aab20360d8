package com.syrilio.android.client.account;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrilio.android.client.ui.common.UploadFileActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The upload screen: its photo popup, shown a second after the start. */
@RunWith(RobolectricTestRunner.class)
public class UploadFileActivityTest {

    @Test
    public void noPopupShowsOnAScreenLeftWithinTheSecond() {
        ActivityController<UploadFileActivity> controller = Robolectric.buildActivity(UploadFileActivity.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
