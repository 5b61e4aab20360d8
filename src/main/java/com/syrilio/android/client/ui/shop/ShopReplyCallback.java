package com.syrilio.android.client.ui.shop;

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
 * A reply of the shop server as the shop setting screens read it. The progress dialog closes
 * first. statusCode 0 is done and goes to onDone with the whole reply; 1 is an expired login, which
 * opens the login screen; any other code, and a body that is no JSON (read as -1), shows the
 * reply's "msg" and goes to onRefused. A request that fails shows the server error and goes to
 * onFailed.
 */
abstract class ShopReplyCallback extends StringCallback {

	final BaseActivity activity;

	ShopReplyCallback(BaseActivity activity) {
		this.activity = activity;
	}

	abstract void onDone(JSONObject reply);

	void onRefused() {
	}

	void onFailed() {
	}

	@Override
	public void onError(Call call, Exception e) {
		activity.dismissProgress();
		LogUtils.logError(activity.getClass().getSimpleName(), "onError", e.toString());
		activity.showToastById(R.string.fail_server);
		onFailed();
	}

	@Override
	public void onResponse(String response) {
		activity.dismissProgress();
		JSONObject reply = JsonUtils.parseJSONObject(response, new JSONObject());
		switch (JsonUtils.getInt(reply, "statusCode", -1)) {
			case 0:
				onDone(reply);
				break;
			case 1:
				activity.startActivity(new Intent(activity, LoginActivity.class));
				activity.showToast(activity.getString(R.string.request_overdue));
				break;
			default:
				activity.showToast(JsonUtils.getString(reply, "msg", ""));
				onRefused();
				break;
		}
	}
}
