package com.syrilio.android.client.okhttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body as destFileName in destFileDir (made if missing). Progress, the file
 * and errors reach the main looper. The screens override one of onProgress/inProgress and one of
 * onError/onFailure; each by default hands on to the other.
 */
public abstract class FileCallback extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    protected File parseResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                // Progress is a fraction of the length the server announced; without one, none is sent.
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    OkHttpClientManager.mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total);
                        }
                    });
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    @Override
    protected void deliverResult(Call call, File result) {
        onResponse(result);
    }

    @Override
    protected void deliverFailure(Call call, Exception e) {
        onError(call, e);
    }

    public void inProgress(float progress, long total) {
        onProgress(progress, total);
    }

    public void onProgress(float progress, long total) {
    }

    public void onError(Call call, Exception e) {
        onFailure(call, e);
    }

    public void onFailure(Call call, Exception e) {
    }

    public void onResponse(File response) {
    }
}
