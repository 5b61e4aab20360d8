/*
 * Thin entry points that pass straight through to AppUtils, one to check whether a package is
 * installed and one to open it or its download page.
 */
package com.syrilio.android.client.utils;

import android.content.Context;

public class AppLauncher {

    public static boolean isInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    public static void launch(Context context, String packageName, String downloadUrl) {
        AppUtils.openOrDownloadApp(context, packageName, downloadUrl);
    }
}
