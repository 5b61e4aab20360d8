/*
 * Handles the server's answer to an Alipay order request. A failed request shows the
 * server-failure toast and reports unpaid through callPayRecall. A good answer takes the order
 * string from "data" and gives it to Alipay's PayTask on a new thread. The raw result goes to the
 * activity's handler as ALIPAY_RESULT, where WebViewHandler judges it.
 */
package com.syrilio.android.client.ui;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * Answer to a page's aliPay call: the server's order string ("data") goes to Alipay on a thread
 * of its own (the pay call blocks), and its result reaches the web page's handler as message 1.
 */
class AliPayCallback extends StringCallback {

    private final JavaScriptInterface javaScriptInterface;

    AliPayCallback(JavaScriptInterface javaScriptInterface) {
        this.javaScriptInterface = javaScriptInterface;
    }

    @Override
    public void onError(Call call, Exception e) {
        LogUtils.logError("aliPay", "onError", e.toString());
        WebViewActivity activity = javaScriptInterface.activity;
        ToastUtils.showToast(activity, activity.getString(R.string.fail_server));
        WebViewActivity.callPayRecall(false);
    }

    @Override
    public void onResponse(String response) {
        LogUtils.logError("aliPay", "onResponse", response);
        final WebViewActivity activity = javaScriptInterface.activity;
        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
        final String payParams = JsonUtils.getString(json, "data", "");
        // An answer with no usable data shows the pay-failure toast and returns before any thread
        // is started.
        if (StringUtils.isEmpty(payParams)) {
            ToastUtils.showToast(activity, activity.getString(R.string.fail_pay));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // pay blocks until Alipay returns its result string, so this call must stay off
                // the main thread.
                String result = alipay.pay(payParams, true);
                Message msg = new Message();
                msg.what = WebViewHandler.ALIPAY_RESULT;
                msg.obj = result;
                // Hands the raw result to WebViewHandler, which parses the status and calls
                // payRecall.
                activity.handler.sendMessage(msg);
            }
        }).start();
    }
}
