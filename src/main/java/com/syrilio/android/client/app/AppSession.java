/*
 * Gives older screens a single object for session actions: finishing a screen is passed to
 * AppManager.finishActivity, and refreshShopInfo, loadShopInfo and handleInvalidSession each only
 * call relogin, which hands the context to AppManager.returnToLogin.
 */
package com.syrilio.android.client.app;

import android.content.Context;

/**
 * 旧页面用的会话入口：结束页面交给 AppManager，本地没有店铺信息时回到登录页
 */
public class AppSession {
    private static AppSession instance;

    private AppSession() {
    }

    public static AppSession getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public void finishActivity(Class<?> cls) {
        AppManager.getInstance().finishActivity(cls);
    }

    public void relogin(Context context) {
        AppManager.getInstance().returnToLogin(context);
    }

    public void refreshShopInfo(Context context) {
        relogin(context);
    }

    public void loadShopInfo(Context context) {
        relogin(context);
    }

    public void handleInvalidSession(Context context) {
        relogin(context);
    }
}
