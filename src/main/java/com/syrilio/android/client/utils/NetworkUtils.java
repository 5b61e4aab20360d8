/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network; isConnected, isNetworkConnected and isAvailable are further names for the same check.
 * initNetwork does nothing.
 */
package com.syrilio.android.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 应用启动时调用。okhttp 层在第一次请求时建好自己的客户端，这里无事可做。
     */
    public static void initNetwork(Context context) {
    }

    /**
     * 有已连接的网络时为 true
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, which counts as offline;
        // a network that is still connecting also gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }
}
