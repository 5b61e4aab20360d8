package com.syrilio.android.client.ui.media;

import com.syrilio.android.client.model.RequestStatus;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * A request of the media edit screens (create, update, detail, upload). The server answers
 * {"responseStatus": 200, "result": {…}}: 200 ({@link RequestStatus#NORMAL}) hands the result to
 * {@link #onResult}; any other status, an unreadable reply or a failed request goes to
 * {@link #onFailed}, which shows {@link #failureMessage()}. The progress dialog of the screen is
 * closed first either way.
 */
public abstract class MediaResultCallback extends StringCallback {

    protected final BaseActivity host;

    protected MediaResultCallback(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void onError(Call call, Exception e) {
        host.dismissProgress();
        LogUtils.logError(getClass().getSimpleName(), "onError", e.toString());
        onFailed();
    }

    @Override
    public void onSuccess(String response) {
        host.dismissProgress();
        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
        if (JsonUtils.getInt(json, "responseStatus", RequestStatus.SERVER_ERROR) == RequestStatus.NORMAL) {
            onResult(JsonUtils.getJSONObject(json, "result", new JSONObject()));
        } else {
            onFailed();
        }
    }

    /** The result object of a request that went through. */
    protected abstract void onResult(JSONObject result);

    /** The request failed or was refused: shows the failure message, if the screen has one. */
    protected void onFailed() {
        if (failureMessage() != 0) {
            host.showToastById(failureMessage());
        }
    }

    protected abstract int failureMessage();
}
