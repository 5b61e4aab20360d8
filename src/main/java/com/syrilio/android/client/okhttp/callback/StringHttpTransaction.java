/*
 * Reads the body as a string and sends it to onSuccess, routing every failure, including one
 * thrown by onSuccess itself, to onFailure as an HttpException.
 */
package com.syrilio.android.client.okhttp.callback;

import com.syrilio.android.client.okhttp.HttpException;
import com.syrilio.android.client.okhttp.HttpInfo;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Gets the body as a string; a failed request, or a throw from {@link #onSuccess}, ends in
 * {@link #onFailure(HttpException)}.
 */
public abstract class StringHttpTransaction extends com.syrilio.android.client.okhttp.Callback<String> {

    @Override
    protected String parseResponse(Call call, Response response) throws Exception {
        return response.body().string();
    }

    @Override
    protected void deliverResult(Call call, String result) {
        try {
            onSuccess(result, new HttpInfo());
        } catch (Throwable t) {
            // Throwable is caught, errors included, so a throw from onSuccess reaches onFailure on
            // the same main-thread turn, with its toString as the message.
            onFailure(new HttpException(String.valueOf(t), t));
        }
    }

    @Override
    protected void deliverFailure(Call call, Exception e) {
        // An HttpException, such as the one RequestCall makes for a bad status, passes through
        // unchanged; any other exception is wrapped with its toString as the message.
        onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(String.valueOf(e), e));
    }

    public abstract void onSuccess(String content, HttpInfo info) throws Throwable;

    protected abstract void onFailure(HttpException exception);
}
