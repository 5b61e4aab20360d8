package com.syrilio.android.client.ui;

import com.syrilio.android.client.okhttp.FileCallback;
import com.syrilio.android.client.utils.LogUtils;

import java.io.File;

import okhttp3.Call;

/**
 * Saves a file of the web page into its cache folder. A download that fails leaves no partial file
 * behind, so the page's cache never serves a broken script or style.
 */
class DownloadCallback extends FileCallback {

    private final WebViewActivity activity;
    private final String destFileDir;
    private final String fileName;
    private final String destFileName;

    DownloadCallback(WebViewActivity activity, String destFileDir, String destFileName, String fileName) {
        super(destFileDir, destFileName);
        this.activity = activity;
        this.destFileDir = destFileDir;
        this.fileName = fileName;
        this.destFileName = destFileName;
    }

    @Override
    public void inProgress(float progress, long total) {
        LogUtils.logIntError(activity.tag, "inProgress " + fileName, (int) (progress * 100));
    }

    @Override
    public void onError(Call call, Exception e) {
        LogUtils.logError(activity.tag, "download " + fileName, e.toString());
        File file = new File(destFileDir, destFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onResponse(File response) {
        LogUtils.logError(activity.tag, "downloaded", response.getAbsolutePath());
    }
}
