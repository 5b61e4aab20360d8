/*
 * The SDK returns its callback to this activity. onCreate hands the intent to the shared wxApi,
 * which reports back through onReq or onResp, and then the activity finishes without showing
 * anything.
 */
package com.syrilio.android.client.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * @Description: 接收微信的回调,授权成功时把code交给登录页,在其onResume中登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 means success. Only a successful auth response stores its code in
        // LoginActivity's static field. Other responses and failures are dropped.
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            LoginActivity.wechatCode = ((SendAuth.Resp) resp).code;
        }
    }
}
