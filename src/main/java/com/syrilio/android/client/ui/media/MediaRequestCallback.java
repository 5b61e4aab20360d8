package com.syrilio.android.client.ui.media;

import android.content.Intent;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * A request of the media screens. The server answers {"statusCode": 0, "msg": …, "data": …}:
 * 0 hands the reply to {@link #onData}, 1 (the login has run out) opens the login screen, any
 * other code shows the server's msg. A failed request shows {@link #failureMessage()}. The
 * progress dialog of the screen is closed first either way.
 */
public abstract class MediaRequestCallback extends StringCallback {

    protected final BaseActivity host;

    protected MediaRequestCallback(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void onError(Call call, Exception e) {
        host.dismissProgress();
        LogUtils.logError(getClass().getSimpleName(), "onError", e.toString());
        onFailed();
        host.showToastById(failureMessage());
    }

    @Override
    public void onSuccess(String response) {
        host.dismissProgress();
        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
        switch (JsonUtils.getInt(json, "statusCode", -1)) {
            case 0:
                onData(json);
                break;
            case 1:
                host.startActivity(new Intent(host, LoginActivity.class));
                host.showToast(host.getString(R.string.request_overdue));
                onRefused();
                break;
            default:
                host.showToast(JsonUtils.getString(json, "msg", ""));
                onRefused();
                break;
        }
    }

    /** The reply of a request that went through (statusCode 0). */
    protected abstract void onData(JSONObject json);

    /** The request went through but the server refused it. */
    protected void onRefused() {
    }

    /** The request failed (no connection, a bad status, an unreadable reply). */
    protected void onFailed() {
    }

    protected int failureMessage() {
        return R.string.fail_server;
    }
}
