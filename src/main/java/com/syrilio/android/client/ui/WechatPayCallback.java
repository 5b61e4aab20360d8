/*
 * Handles the server's answer to a WeChat Pay order request. A failed request, or an answer whose
 * "data" object is missing or carries "retcode", shows a toast and reports unpaid through
 * callPayRecall. Otherwise the seven fields of "data" are copied into a PayReq and sent through
 * the app's WeChat API object. Only whether sendReq started is logged here.
 */
package com.syrilio.android.client.ui;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * Answer to a page's wechatPay call: the server's prepay order ("data") is handed to WeChat as a
 * pay request; an answer without one (or with a "retcode") is a failed payment.
 */
class WechatPayCallback extends StringCallback {

    private final JavaScriptInterface javaScriptInterface;

    WechatPayCallback(JavaScriptInterface javaScriptInterface) {
        this.javaScriptInterface = javaScriptInterface;
    }

    @Override
    public void onError(Call call, Exception e) {
        LogUtils.logError("wechatPay", "onError", e.toString());
        WebViewActivity activity = javaScriptInterface.activity;
        ToastUtils.showToast(activity, activity.getString(R.string.fail_server));
        WebViewActivity.callPayRecall(false);
    }

    @Override
    public void onResponse(String response) {
        LogUtils.logError("wechatPay", "onResponse", response);
        WebViewActivity activity = javaScriptInterface.activity;
        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
        JSONObject data = JsonUtils.getJSONObject(json, "data", null);
        // A retcode key in data marks an error answer; its presence alone, whatever its value,
        // sends the code down the failure branch.
        if (data != null && !data.has("retcode")) {
            PayReq request = new PayReq();
            // optString gives an empty string for a missing key, so a data object with missing
            // fields still builds a request instead of throwing.
            request.appId = data.optString("appid");
            request.partnerId = data.optString("partnerid");
            request.prepayId = data.optString("prepayid");
            request.packageValue = data.optString("package");
            request.nonceStr = data.optString("noncestr");
            request.timeStamp = data.optString("timestamp");
            request.sign = data.optString("sign");
            // The boolean from sendReq tells only whether the request was handed to WeChat, not
            // whether it was paid; it is logged and not passed to the page.
            boolean isStart = BaseApplication.wxApi.sendReq(request);
            LogUtils.logBooleanError("wechatPay", "sendReq", isStart);
        } else {
            // This branch covers both a missing data object and a retcode answer, and each one
            // reports unpaid to the page.
            ToastUtils.showToast(activity, activity.getString(R.string.fail_pay));
            WebViewActivity.callPayRecall(false);
        }
    }
}
