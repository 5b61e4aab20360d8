/*
 * Runs a built Request on the shared OkHttp client, always in the background, and brings the
 * outcome back to the main looper. run() reads and parses the body on OkHttp's thread through the
 * callback's parseResponse. It then posts either deliverResult or deliverFailure to the main
 * handler, so callbacks reach the UI only from the main thread.
 */
package com.syrilio.android.client.okhttp;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request, ready to run. The screens start it from the main thread, so both
 * {@link #execute} and {@link #enqueue} run it in the background; the callback gets its result or
 * error on the main looper.
 */
public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Does not block and returns nothing: it queues the request exactly as enqueue does, and the
     * result arrives later on the main looper.
     */
    public void execute(Callback<?> callback) {
        enqueue(callback);
    }

    public void enqueue(Callback<?> callback) {
        run(request, callback);
    }

    private static <T> void run(Request request, final Callback<T> callback) {
        final Handler handler = OkHttpClientManager.mainHandler();
        OkHttpClientManager.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.deliverFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A status outside 200 to 299 becomes an HttpException with no cause, for
                    // example "HTTP 404 Not Found", and takes the same failure path as a network
                    // error.
                    if (!response.isSuccessful()) {
                        throw new HttpException("HTTP " + response.code() + " " + response.message(), null);
                    }
                    // Parsing happens here, on the background thread, before the response is
                    // closed; an exception thrown while parsing also ends in deliverFailure.
                    final T result = callback.parseResponse(call, response);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.deliverResult(call, result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.deliverFailure(call, e);
                        }
                    });
                } finally {
                    // Runs in every case, after parsing or after a throw, so the response is
                    // released whether the status check, the parse or the post fails.
                    response.close();
                }
            }
        });
    }
}
