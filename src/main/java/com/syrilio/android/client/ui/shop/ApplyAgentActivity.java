/*
 * Shows the privileges of the shopkeeper tier the user can switch to, and posts an upgrade or
 * downgrade request once the agreement box is ticked. onCreate calls initViews, which binds every
 * view and then calls initData. initData reads the account type into agentLevel, and that one
 * value picks the text and images shown here, the endpoint submitApply posts to, and the agent
 * type written back into the saved shop on success. A click on the apply button reaches
 * submitApply only while agreeChecked is true, and onCheckedChanged keeps that flag in step with
 * the checkbox.
 */
package com.syrilio.android.client.ui.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

/**
 * 申请成为初级掌柜/高级掌柜
 */
public class ApplyAgentActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Log tag used by both network callbacks in submitApply.
     */
    private static final String TAG = ApplyAgentActivity.class.getSimpleName();

    //标题栏
    private RelativeLayout titleLayout;
    private ImageView titleBack;
    private TextView titleName;
    private View titleLine;

    private TextView agentTitleText;
    private ImageView firstPrivilegeImage;
    private TextView firstPrivilegeTitle;
    private TextView firstPrivilegeIntro;
    private ImageView secondPrivilegeImage;
    private TextView secondPrivilegeTitle;
    private TextView secondPrivilegeIntro;
    private ImageView thirdPrivilegeImage;
    private TextView thirdPrivilegeTitle;
    private TextView thirdPrivilegeIntroText;

    private CheckBox agreeCheckBox;
    private Button applyButton;

    /**
     * Starts false, so clicks on the apply button are ignored until the agreement box has been
     * ticked.
     */
    private boolean agreeChecked;//是否点击的同意

    /**
     * The default of 1 is overwritten by initData; 1 means upgrade and any other value means
     * downgrade, both for the text shown and for the request sent.
     */
    private int agentLevel = 1;//当前是哪个级别的掌柜

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs from here, because initViews itself ends by calling initData.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_apply_senior_agent);
        titleLayout = (RelativeLayout) findViewById(R.id.title_relative);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        titleLine = findViewById(R.id.title_line);

        agentTitleText = (TextView) findViewById(R.id.agent_title_text);
        firstPrivilegeImage = (ImageView) findViewById(R.id.first_privilege_image);
        firstPrivilegeTitle = (TextView) findViewById(R.id.first_privilege_title_text);
        firstPrivilegeIntro = (TextView) findViewById(R.id.first_privilege_intro_text);
        secondPrivilegeImage = (ImageView) findViewById(R.id.second_privilege_image);
        secondPrivilegeTitle = (TextView) findViewById(R.id.second_privilege_title_text);
        secondPrivilegeIntro = (TextView) findViewById(R.id.second_privilege_intro_text);
        thirdPrivilegeImage = (ImageView) findViewById(R.id.third_privilege_image);
        thirdPrivilegeTitle = (TextView) findViewById(R.id.third_privilege_title_text);
        thirdPrivilegeIntroText = (TextView) findViewById(R.id.third_privilege_intro_text);

        applyButton = (Button) findViewById(R.id.apply_btn);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_cb);
        // Called last because initData uses every view bound above.
        initData();
    }

    @Override
    protected void initData() {

        // Restyles the shared title bar to orange with a white arrow and title, and hides its
        // divider line.
        titleLayout.setBackgroundResource(R.color.light_orange1);
        titleBack.setImageResource(R.drawable.common_arrow_white_left);
        titleBack.setOnClickListener(this);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleLine.setVisibility(View.GONE);

        applyButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);

        // Example: account type 1 shows the senior-tier copy with the "申请成为高级掌柜" button and later
        // posts to the upgrade URL; a type of 2 (or any value other than 1) shows the junior-tier
        // copy and posts to the downgrade URL.
        agentLevel = UserSession.getAccountType(this);
        if (agentLevel == 1) {
            agentTitleText.setText("掌灯人高级掌柜");
            applyButton.setText("申请成为高级掌柜");
            firstPrivilegeImage.setImageResource(R.drawable.identity_primary_one);
            secondPrivilegeImage.setImageResource(R.drawable.identity_primary_two);
            thirdPrivilegeImage.setImageResource(R.drawable.identity_primary_three);

            firstPrivilegeTitle.setText("自行上传商品和服务");
            firstPrivilegeIntro.setText("拥有独立店铺，能自行设计装修");
            secondPrivilegeTitle.setText("自由代理商品和服务");
            secondPrivilegeIntro.setText("代理和取消代理，不受任何制约");
            thirdPrivilegeTitle.setText("拥有自己的媒体号");
            thirdPrivilegeIntroText.setText("上传内容、引用内容，简单便捷");
        } else {
            agentTitleText.setText("掌灯人初级掌柜");
            applyButton.setText("申请成为初级掌柜");
            firstPrivilegeImage.setImageResource(R.drawable.identity_senior_one);
            secondPrivilegeImage.setImageResource(R.drawable.identity_senior_two);
            thirdPrivilegeImage.setImageResource(R.drawable.identity_senior_three);

            firstPrivilegeTitle.setText("一键代理商品和服务 省心");
            firstPrivilegeIntro.setText("拥有独立店铺，统一装修模板和商品");
            secondPrivilegeTitle.setText("一键引用优质内容 省力");
            secondPrivilegeIntro.setText("拥有独立媒体号、统一媒体版面和内容");
            thirdPrivilegeTitle.setText("平台托管店铺和媒体 省时间");
            thirdPrivilegeIntroText.setText("与平台官方店铺、媒体号同步更新");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Button enabled state, background and agreeChecked are set together, so unticking the box
        // disables the button again and restores the unclicked background.
        if (isChecked) {
            applyButton.setEnabled(true);
            applyButton.setBackgroundResource(R.drawable.apply_senior_agent_click);
            agreeChecked = true;
        } else {
            applyButton.setEnabled(false);
            applyButton.setBackgroundResource(R.drawable.apply_senior_agent_unclick);
            agreeChecked = false;
        }
    }


    /**
     * 提交升级或降级掌柜的申请
     *
     */
    private void submitApply() {
        // With no network the user only gets a toast; no progress indicator is shown and no
        // request is sent.
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String shopUrl = "";
            // Uses the same agentLevel test as initData, so the endpoint always matches the button
            // text the user saw.
            if (agentLevel == 1) {
                shopUrl = "https://api.shop.example/shop/manager/basic/upgrade";
            } else {
                shopUrl = "https://api.shop.example/shop/manager/basic/downgrade";
            }
            // The POST is built from the URL alone; the server works out the account from the
            // session.
            OkHttpClientManager.postBuilder()
                    .url(shopUrl)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onFailure(Call call, Exception e) {
                            // The progress indicator is dismissed first on both the failure and
                            // response paths so it never stays on screen.
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(TAG, "onError", e.toString());

                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                            // A response without a statusCode reads as -1 and falls to the default
                            // branch, which shows the server's msg or an empty string.
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            LogUtils.logError(TAG, "code", statusCode + "");
                            switch (statusCode) {
                                case 0:
                                    // On success the cached shop is updated locally, agent type 3
                                    // after an upgrade and 2 after a downgrade, and saved under
                                    // the "shopInfo" preference key before returning to the home
                                    // page.
                                    Shop shop = UserSession.getShopInfo(ApplyAgentActivity.this);
                                    if (agentLevel == 1) {
                                        shop.setAgentType(3);
                                    } else {
                                        shop.setAgentType(2);
                                    }
                                    PreferenceUtils.putObject(ApplyAgentActivity.this, "shopInfo", shop);
                                    showToast(getString(R.string.success_apply));
                                    AppManager.getInstance().toHomePage(ApplyAgentActivity.this, "home");
                                    break;
                                case 1:
                                    // Status 1 sends the user to the login screen along with the
                                    // request_overdue message.
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:

                                    String msg = JsonUtils.getString(object, "msg", "");
                                    showToast(msg);

                                    break;
                            }
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen; the apply button submits only while the agreement is
        // ticked.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.apply_btn:
                if (agreeChecked)
                    submitApply();
                break;
        }
    }
}
