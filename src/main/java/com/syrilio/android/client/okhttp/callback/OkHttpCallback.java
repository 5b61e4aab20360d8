package com.syrilio.android.client.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Gets the body as a JSON object; a body that is no JSON object counts as a failure.
 */
public abstract class OkHttpCallback extends com.syrilio.android.client.okhttp.Callback<JSONObject> {

    @Override
    protected JSONObject parseResponse(Call call, Response response) throws Exception {
        return new JSONObject(response.body().string());
    }

    @Override
    protected void deliverResult(Call call, JSONObject result) {
        onSuccess(result);
    }

    @Override
    protected void deliverFailure(Call call, Exception e) {
        onFailure(e);
    }

    public abstract void onFailure(Exception e);

    public abstract void onSuccess(JSONObject response);
}
