package com.syrilio.android.client.ui.book;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.syrilio.android.client.R;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * What the reading screens' tests share: running the main looper while the app's threads and the
 * test server answer, and reading the app's toast (a custom view).
 */
public final class ReadTesting {

    private ReadTesting() {
    }

    /** Runs the main looper until done, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper for the given time. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the app's latest toast, or null before any. */
    public static String latestToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content))
                .getText().toString();
    }
}
