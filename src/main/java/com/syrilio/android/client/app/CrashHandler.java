/*
 * Replaces the default uncaught-exception handler so that a crash shows a toast and relaunches the
 * app instead of just ending it. init saves the previous handler and installs this singleton. On
 * an uncaught exception, handleException shows the message; about a second later a timer task
 * schedules the launch activity through AlarmManager and exits the process.
 */
package com.syrilio.android.client.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.syrilio.android.client.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序异常捕捉
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept because it lives as long as the process, unlike an
        // activity.
        this.context = context.getApplicationContext();
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // handleException returns false only for a null throwable, so only then does the saved
        // handler run.
        if (!handleException(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        System.out.println(ex.toString());
        if (Looper.myLooper() == null) {
            // A thread needs a Looper to show a Toast, and the crashing thread may not have one.
            Looper.prepare();
        }
        ToastUtils.showToast(context, "系统异常,应用重启中...");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    Intent intent = packageManager.getLaunchIntentForPackage(
                            context.getPackageName());
                    if (intent != null) {
                        // The launch intent gets FLAG_ACTIVITY_CLEAR_TASK, and AlarmManager is
                        // asked to start it 1000 ms from now by the wall clock;
                        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                        // request code.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent restartIntent = PendingIntent.getActivity(context, 223344, intent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
                        System.exit(0);
                    } else {
                        System.out.println("Cant restart app activity is null");
                    }
                } else {
                    System.out.println("Cant restart app manager is null");
                }
            }
        },1000);
        // Runs this thread's message loop so the toast can display; the loop does not return until
        // the looper quits, so the process normally ends through System.exit in the timer task.
        Looper.loop();
        return true;
    }


}
