/*
 * Shows the service's contact details and turns them into actions. initData attaches the click
 * handlers and immediately calls loadContactInfo, which, when a network is available, fetches the
 * details and fills each text view whose value is not blank. Tapping the phone number opens the
 * dialer and the email opens a mail app, while the WeChat and QQ entries copy their text to the
 * clipboard. Each action reads whatever its view currently shows, so before the request fills a
 * view it acts on the layout's own text.
 */
package com.syrilio.android.client.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONObject;

/**
 * 联系我们
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener{

    private ImageView titleBack;            //返回

    private TextView titleName;             //标题

    private TextView telView;               //电话

    private TextView emailView;             //邮箱

    private TextView wechatView;             //微信

    private TextView qqView;                   //QQ

    /**
     * The website view is filled from the response but gets no click listener, so it only displays
     * text.
     */
    private TextView websiteView;             //官网

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the lookups below, or each one returns null.
        setContentView(R.layout.activity_contact_us);

        titleBack = (ImageView)findViewById(R.id.title_back);
        titleName = (TextView)findViewById(R.id.title_name);
        telView = (TextView)findViewById(R.id.contact_tel);
        emailView = (TextView)findViewById(R.id.contact_email);
        wechatView = (TextView)findViewById(R.id.wechatMp_text);
        qqView = (TextView)findViewById(R.id.qq_text);
        websiteView = (TextView)findViewById(R.id.weburl_text);

        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText("联系我们");

        telView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);

        // The request starts during onCreate, so the views its callback fills already exist when
        // it runs.
        loadContactInfo();
    }

    /**
     * 请求联系我们的信息
     */
    private void loadContactInfo(){
        // Offline, only a toast is shown and the views keep their layout text; nothing retries
        // later.
        if (!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.request_check_net));
        }else{
            // Both callbacks dismiss this indicator, so it goes away on success and on failure.
            showProgress();

            OkHttpClientManager.getBuilder().url("http://api.shop-app.example/system/contact-us")
                    .build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {

                    // A failed request shows a toast, hides progress, and logs the exception in
                    // two ways.
                    showToastById(R.string.fail_server);

                    dismissProgress();

                    e.printStackTrace();

                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {

                    dismissProgress();

                    LogUtils.logError(tag, "onSuccess", response);

                    //解析

                    JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());

                    // A missing or unreadable statusCode gives -1 and so falls to the default
                    // branch.
                    int code = JsonUtils.getInt(obj, "statusCode", -1);

                    switch (code) {

                        //成功
                        case 0:
                            //相关响应
                            JSONObject contactInfo = JsonUtils.getJSONObject(obj, "data", new JSONObject());

                            String telPhone = JsonUtils.getString(contactInfo, "customerTelephone", "");

                            String mobile = JsonUtils.getString(contactInfo, "enterpriseMobile", "");

                            String email = JsonUtils.getString(contactInfo, "mail", "");

                            String wechat = JsonUtils.getString(contactInfo, "publicNumber", "");

                            String website = JsonUtils.getString(contactInfo, "officialWebsite", "");
                            String qq = JsonUtils.getString(contactInfo, "qq", "");

                            // The blank checks keep the layout's default text when a field is
                            // empty or only whitespace; for example, a qq value of "" leaves
                            // qqView as it was.
                            if(!StringUtils.isBlank(telPhone)){
                                telView.setText(telPhone);
                                StringUtils.isBlank(mobile);
                            }

                            if(!StringUtils.isBlank(email)){
                                emailView.setText(email);
                            }

                            if(!StringUtils.isBlank(wechat)){
                                wechatView.setText(wechat);
                            }
                            if(!StringUtils.isBlank(qq)){
                                qqView.setText(qq);
                            }

                            if(!StringUtils.isBlank(website)){
                                websiteView.setText(website);
                            }

                            break;

                        // Status 1 opens the login screen but leaves this activity open behind it.
                        case 1:        //登录过期

                            openActivity(LoginActivity.class);

                            showToast(getString(R.string.request_overdue));

                            break;

                        default:     //失败

                            // An absent msg yields an empty string, which is still shown as a
                            // toast.
                            String msg = JsonUtils.getString(obj, "msg", "");

                            showToast(msg);

                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The website view is not handled here because it has no listener.
        switch (v.getId()){
            case R.id.title_back:
                ContactActivity.this.finish();
                break;

            case R.id.qq_text:

                // Copies the view's current text, which is the layout default if loading has not
                // finished.
                StringUtils.copyToClipboard(qqView.getText().toString(), ContactActivity.this);

                showToast(getString(R.string.success_copy));

                break;

            case R.id.contact_tel:        //联系电话

                Intent phone_intent = new Intent();

                // ACTION_DIAL only puts the number into the dialer and places no call, so no call
                // permission is involved.
                phone_intent.setAction("android.intent.action.DIAL");

                // A view showing 400-123 produces the URI tel:400-123.
                phone_intent.setData(Uri.parse("tel:"+telView.getText().toString()));

                startActivity(phone_intent);

                break;

            case R.id.contact_email:         //电子邮件

                Intent email_intent = new Intent();

                // ACTION_SENDTO with a mailto URI limits the choice to apps that send mail.
                email_intent.setAction("android.intent.action.SENDTO");

                email_intent.setData(Uri.parse("mailto:"+emailView.getText().toString()));

                // The launch is caught because the device may have no mail app; the failure is
                // only logged and the user sees nothing.
                try {
                    startActivity(email_intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logError(tag, "onClick", e.toString());
                }

                break;

            case R.id.wechatMp_text:

                StringUtils.copyToClipboard(wechatView.getText().toString(), ContactActivity.this);

                showToast(getString(R.string.success_copy));

                break;
        }
    }
}
