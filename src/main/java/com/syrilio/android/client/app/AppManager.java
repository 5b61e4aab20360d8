/*
 * Tracks the app's open activities in a static stack so they can be finished as a group.
 * Activities register through addActivity and leave through removeActivity. finishActivity,
 * returnToLogin and toHomePage walk the stack with an iterator, removing and finishing matching
 * entries, and the last two then launch a fresh login or home screen. exitApp and killApp finish
 * every tracked activity and kill the process.
 */
package com.syrilio.android.client.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.Stack;

public class AppManager {
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;

    }

    /**
     * 添加activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // The stack is created only here, so addActivity must run before any other method, since
        // each of them dereferences it.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 移除已销毁的activity
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束指定的activity
     */
    public void finishActivity(Class<?> cls) {
        if (cls != null) {
            for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext(); ) {
                Activity activity = iterator.next();
                // This matches the exact class, not subclasses, and finishes every instance of it;
                // removal goes through the iterator so the loop does not throw
                // ConcurrentModificationException.
                if (activity.getClass().equals(cls)) {
                    iterator.remove();
                    activity.finish();
                }
            }
        }
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void returnToLogin(Context context) {
        /* 关闭除登录页外的所有Activity */
        for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            // Existing login activities stay open, and null entries are skipped and left in the
            // stack.
            if (null != activity && !activity.getClass().equals(LoginActivity.class)) {
                iterator.remove();
                activity.finish();
            }
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", 0);
        context.startActivity(intent);
    }

    public void toHomePage(Context context, String page){
        /* 关闭除首页外的所有Activity */
        for (Iterator<Activity> iterator = activityStack.iterator(); iterator.hasNext(); ) {
            Activity activity = iterator.next();
            if (null != activity && !activity.getClass().equals(HomesActivity.class)) {
                iterator.remove();
                activity.finish();
            }
        }

        Intent intent = new Intent(context, HomesActivity.class);
        // The home screen receives the caller's page value under the "from" extra.
        intent.putExtra("from", page);
        context.startActivity(intent);
    }

    /**
     * 退出应用程序
     */
    public void killApp(Context context) {
        try {
            MobclickAgent.onKillProcess(context);//允许统计器保存缓存的「统计信息」
            exitApp();
            System.exit(0);//退出整个Android应用
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the app keeps running.
            e.printStackTrace();
        }

    }

}
