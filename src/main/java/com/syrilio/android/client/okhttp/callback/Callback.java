/*
 * Adapts the generic callback to two abstract methods: the body, read as a string, goes to
 * onGetResponse, and any failure goes to onFailed as an IOException.
 */
package com.syrilio.android.client.okhttp.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Gets the body as a string ({@link #onGetResponse}) or the failure ({@link #onFailed}).
 */
public abstract class Callback extends com.syrilio.android.client.okhttp.Callback<String> {

    @Override
    protected String parseResponse(Call call, Response response) throws Exception {
        return response.body().string();
    }

    @Override
    protected void deliverResult(Call call, String result) {
        onGetResponse(result);
    }

    @Override
    protected void deliverFailure(Call call, Exception e) {
        // A failure that is not an IOException, such as an exception from parsing, is wrapped so
        // onFailed always receives an IOException with the original as its cause.
        onFailed(call, e instanceof IOException ? (IOException) e : new IOException(e));
    }

    public abstract void onFailed(Call call, IOException e);

    public abstract void onGetResponse(String response);
}
