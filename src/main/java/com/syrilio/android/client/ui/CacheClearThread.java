package com.syrilio.android.client.ui;

import com.syrilio.android.client.config.AppConfig;

import java.io.File;

/**
 * Leaving the web page by its own back button: the scripts and styles kept for the page are
 * deleted off the main thread, then the page closes.
 */
class CacheClearThread extends Thread {

    private final WebViewActivity activity;

    CacheClearThread(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File[] files = new File(AppConfig.WEB_CACHE_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
