package com.syrilio.android.client.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Gets the body as a string, with the request's id (0: no request is given another).
 */
public abstract class StringCallback extends com.syrilio.android.client.okhttp.Callback<String> {

    private static final int ID = 0;

    @Override
    protected String parseResponse(Call call, Response response) throws Exception {
        return response.body().string();
    }

    @Override
    protected void deliverResult(Call call, String result) {
        onResponse(result, ID);
    }

    @Override
    protected void deliverFailure(Call call, Exception e) {
        onError(call, e, ID);
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
