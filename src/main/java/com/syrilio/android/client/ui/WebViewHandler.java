package com.syrilio.android.client.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrilio.android.client.R;
import com.syrilio.android.client.pay.PayResult;

/**
 * The web page's handler: an Alipay result (message 1, the result string as obj) is shown and told
 * to the page through payRecall. "9000" is paid, "8000" waits for confirmation (told as paid, as
 * the server has the last word), anything else is unpaid.
 */
class WebViewHandler extends Handler {

    static final int ALIPAY_RESULT = 1;

    private final WebViewActivity activity;

    WebViewHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ALIPAY_RESULT:
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.parse();
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    activity.showToastById(R.string.success_pay);
                    WebViewActivity.callPayRecall(true);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    activity.showToast("支付结果待确认");
                    WebViewActivity.callPayRecall(true);
                } else {
                    activity.showToastById(R.string.fail_pay);
                    WebViewActivity.callPayRecall(false);
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
