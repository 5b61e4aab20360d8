package com.syrilio.android.client.okhttp;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Gets the response body as a string. The screens override one method of each pair:
 * onError, onFailure or sendFailure for errors, and onResponse, onSuccess or sendSuccess for the
 * body; each of these by default hands on to the next in its line.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    protected String parseResponse(Call call, Response response) throws Exception {
        return response.body().string();
    }

    @Override
    protected void deliverResult(Call call, String result) {
        onResponse(result);
    }

    @Override
    protected void deliverFailure(Call call, Exception e) {
        onError(call, e);
    }

    public void onError(Call call, Exception e) {
        onFailure(call, e);
    }

    public void onFailure(Call call, Exception e) {
        sendFailure(call, e);
    }

    public void sendFailure(Call call, Exception e) {
    }

    public void onResponse(String response) {
        onSuccess(response);
    }

    public void onSuccess(String response) {
        sendSuccess(response);
    }

    public void sendSuccess(String response) {
    }
}
