package com.syrilio.android.client.ui;

import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * Answer to a page's doAgent call: tells the page through agentRecall whether the goods were
 * taken on as an agent (statusCode 0) or not.
 */
class AgentCallback extends StringCallback {

    private final JavaScriptInterface javaScriptInterface;

    AgentCallback(JavaScriptInterface javaScriptInterface) {
        this.javaScriptInterface = javaScriptInterface;
    }

    @Override
    public void onError(Call call, Exception e) {
        LogUtils.logError("doAgent", "onError", e.toString());
        WebViewActivity.callAgentRecall(false);
    }

    @Override
    public void onResponse(String response) {
        LogUtils.logError("doAgent", "onResponse", response);
        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
        WebViewActivity.callAgentRecall(JsonUtils.getInt(json, "statusCode", -1) == 0);
    }
}
