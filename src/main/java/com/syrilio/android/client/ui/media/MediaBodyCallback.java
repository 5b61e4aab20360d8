package com.syrilio.android.client.ui.media;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * A request of the article screens. The server answers {"status": "200", "body": {…}}: "200"
 * hands the body to {@link #onBody}; any other status shows the server's msg; a failed request
 * or an unreadable reply shows "fail_load_data". The progress dialog of the screen is closed
 * first either way.
 */
public abstract class MediaBodyCallback extends StringCallback {

    protected final BaseActivity host;

    protected MediaBodyCallback(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void onError(Call call, Exception e) {
        host.dismissProgress();
        host.showToastById(R.string.fail_load_data);
    }

    @Override
    public void onSuccess(String response) {
        host.dismissProgress();
        JSONObject json = JsonUtils.parseJSONObject(response, null);
        if (json == null) {
            host.showToastById(R.string.fail_load_data);
        } else if ("200".equals(JsonUtils.getString(json, "status", ""))) {
            onBody(JsonUtils.getJSONObject(json, "body", new JSONObject()));
        } else {
            host.showToast(JsonUtils.getString(json, "msg", ""));
        }
    }

    /** The body of a reply with status "200". */
    protected abstract void onBody(JSONObject body);
}
