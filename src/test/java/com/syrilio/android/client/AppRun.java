package com.syrilio.android.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import server.StubServer;

/**
 * Runs the app under Robolectric as Android would: it starts the stand-in server of stubs/server
 * (or another folder of JSON files), points the HTTP layer at it, opens the launcher activity
 * that the manifest names, and then follows what the program does: each activity it starts is
 * created and shown on top (the one below paused and stopped), each one it finishes is
 * destroyed and the one below resumed. As Android does, it keeps the launch modes that the
 * manifest gives and the flags CLEAR_TOP and SINGLE_TOP (an existing activity gets the intent in
 * onNewIntent and those above it close), hands a finished activity's result to the one that
 * started it for a result (onActivityResult), and opens the app's activity whose intent-filter
 * matches an implicit intent. As Android does, the activity it opens (or hands onNewIntent) and
 * the caller that gets a result each get a copy of the intent made through a Parcel, not the
 * sender's own objects. Server replies and delayed messages reach the main looper while it runs.
 */
public class AppRun {

    /** Activities as Android keeps them, the top last. */
    private final List<Entry> stack = new ArrayList<Entry>();
    private final Application app = RuntimeEnvironment.getApplication();
    final StubServer server;
    private final IntSupplier requestCount;
    /** Any activity opened: through it the starts are read with their request codes. */
    private Activity lastOpened;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        boolean resumed = true;
        boolean stopped;
        /** The activity that started this one for a result, and the intent it started it with. */
        Entry resultTo;
        Intent requestIntent;

        Entry(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }
    }

    AppRun(File serverFiles) throws IOException {
        server = StubServer.start(serverFiles);
        System.setProperty("syrilio.server", server.url());
        requestCount = () -> server.requests().size();
    }

    /** Runs the app against a test's own server, which points the HTTP layer at itself. */
    public AppRun(TestServer testServer) {
        server = null;
        requestCount = () -> testServer.requests.size();
    }

    public void stop() {
        closeAll();
        if (server != null) {
            server.stop();
            System.clearProperty("syrilio.server");
        }
    }

    /** The activity the manifest names for the launcher, as Android finds it. */
    Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Taps the app's icon: opens the launcher activity. */
    Activity launch() {
        return open(launcherIntent());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The app's process ends: every activity is closed and destroyed. */
    void closeAll() {
        while (!stack.isEmpty()) {
            close(stack.get(stack.size() - 1));
        }
    }

    /** Opens an activity as another screen of the app would start it, then lets the app settle. */
    public Activity start(Intent intent) {
        open(intent);
        settle();
        return top();
    }

    private Activity open(Intent intent) {
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Entry existing = reusable(intent);
        if (existing != null) {
            // Those above it close; it gets the intent and comes to the front.
            while (stack.get(stack.size() - 1) != existing) {
                close(stack.get(stack.size() - 1), false);
            }
            if (existing.resumed) {
                existing.controller.pause();
            }
            if (existing.stopped) {
                existing.controller.restart();
                existing.stopped = false;
            }
            existing.controller.newIntent(parcelled(intent));
            existing.controller.resume();
            existing.resumed = true;
            return existing.controller.get();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName(), true, getClass().getClassLoader())
                    .asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class for " + intent, e);
        }
        Entry entry = new Entry(Robolectric.buildActivity(type, parcelled(intent)).setup());
        stack.add(entry);
        lastOpened = entry.controller.get();
        if (below != null && stack.contains(below) && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        return entry.controller.get();
    }

    /** The intent as Android hands it over: written to a Parcel and read back. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The activity that takes the intent in onNewIntent instead of a new one, as Android finds it:
     * with launch mode singleTask or singleInstance, or the flag CLEAR_TOP, an instance anywhere
     * in the stack (CLEAR_TOP on a standard activity without SINGLE_TOP closes that instance and
     * makes a new one); with singleTop or SINGLE_TOP, an instance on top.
     */
    private Entry reusable(Intent intent) {
        ActivityInfo info;
        try {
            info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("no activity in the manifest for " + intent, e);
        }
        boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (clearTop && !singleTop && info.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
                while (stack.size() > i) {
                    close(stack.get(stack.size() - 1), false);
                }
                return null;
            }
            return clearTop || (singleTop && i == stack.size() - 1) ? entry : null;
        }
        return null;
    }

    private void close(Entry entry) {
        close(entry, true);
    }

    /** Closes an activity; its result goes to the one that asked for it; the new top resumes. */
    private void close(Entry entry, boolean resumeBelow) {
        boolean wasTop = stack.get(stack.size() - 1) == entry;
        if (entry.resumed) {
            entry.controller.pause();
            entry.resumed = false;
        }
        if (entry.resultTo != null && stack.contains(entry.resultTo)) {
            ShadowActivity finished = shadowOf(entry.controller.get());
            shadowOf(entry.resultTo.controller.get()).receiveResult(entry.requestIntent,
                    finished.getResultCode(), parcelled(finished.getResultIntent()));
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
        stack.remove(entry);
        if (resumeBelow && wasTop && !stack.isEmpty()) {
            Entry now = stack.get(stack.size() - 1);
            if (now.stopped) {
                now.controller.restart();
                now.stopped = false;
            }
            now.controller.resume();
            now.resumed = true;
        }
    }

    /**
     * Opens what the app started and closes what it finished since the last look, in the order
     * it did so. An implicit intent opens the app's activity whose intent-filter matches it.
     * Intents with no activity of this app (a browser, a share sheet) are printed and left.
     */
    private boolean follow() {
        boolean moved = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Each start is kept twice, the newest first: with its request code, and without.
            ShadowActivity.IntentForResult forResult = lastOpened == null ? null
                    : shadowOf(lastOpened).getNextStartedActivityForResult();
            started.add(forResult != null ? forResult : new ShadowActivity.IntentForResult(next, -1));
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult start : started) {
            moved = true;
            Intent intent = start.intent;
            if (intent.getComponent() == null) {
                ResolveInfo match = app.getPackageManager().resolveActivity(
                        new Intent(intent).setPackage(app.getPackageName()), 0);
                if (match != null) {
                    intent = new Intent(intent).setComponent(
                            new ComponentName(match.activityInfo.packageName, match.activityInfo.name));
                }
            }
            if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
                System.out.println("  (not followed: " + intent + ")");
                continue;
            }
            Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            open(intent);
            if (start.requestCode >= 0 && caller != null) {
                Entry opened = stack.get(stack.size() - 1);
                opened.resultTo = caller;
                opened.requestIntent = start.intent;
            }
        }
        for (Entry entry : new ArrayList<Entry>(stack)) {
            if (entry.controller.get().isFinishing()) {
                close(entry);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Lets the app run until it is quiet: the main looper runs what is due, server replies come
     * in, started and finished activities are followed; done when for 400 ms of real time no
     * request reached the server and no activity came or went (at most 15 s). The app's clock
     * moves on meanwhile as far as its animations draw frames.
     */
    public void settle() {
        settleUntil(null);
    }

    /** As settle, but done as soon as the condition holds. */
    public void settleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        int requests = requestCount.getAsInt();
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            boolean moved = follow();
            if (condition != null && condition.getAsBoolean()) {
                return;
            }
            int now = requestCount.getAsInt();
            if (moved || now != requests) {
                requests = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 400) {
                return;
            }
            sleep(20);
        }
    }

    /** Lets time pass on the app's clock, a frame (16 ms) at a time, drawing each, then settles. */
    void passTime(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            follow();
            drawFrame();
        }
        settle();
    }

    /** Drags a finger across the top activity's window from right to left, as to page forward. */
    void swipeLeft() {
        View window = top().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float y = window.getHeight() / 2f;
        float from = window.getWidth() * 0.85f;
        float to = window.getWidth() * 0.15f;
        touch(window, down, down, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 10; i++) {
            touch(window, down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y);
        }
        touch(window, down, down + 110, MotionEvent.ACTION_UP, to, y);
        passTime(600);
    }

    private static void touch(View window, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the top window once, as the display would; scrolls and animations advance in it. */
    private Bitmap drawFrame() {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        View window = activity.getWindow().getDecorView();
        if (window.getWidth() == 0 || window.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves a picture of the top window as a PNG file. */
    void savePicture(File file) throws IOException {
        Bitmap bitmap = drawFrame();
        if (bitmap == null) {
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** The texts that the top window shows, in the order of its views. */
    public List<String> texts() {
        List<String> texts = new ArrayList<String>();
        Activity activity = top();
        if (activity != null) {
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
