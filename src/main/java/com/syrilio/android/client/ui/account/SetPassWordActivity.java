/*
 * Collects a new password for a phone number already verified with an auth code, and posts it to
 * register a new account or to reset a password, depending on the "type" extra. onCreate calls
 * initViews, which binds the views and then calls initData to read the extras, label the screen
 * and attach listeners. A tap on submit validates the input and then calls submitPassword. When
 * registration succeeds, saveSession stores the login and sends two independent requests: one
 * saves the shop info and closes this screen along with the register and login screens, and the
 * other saves the user's profile. When a reset succeeds, the login screen opens instead. The type
 * field is read by initData, submitPassword and its callback, so it must be set before any submit.
 */
package com.syrilio.android.client.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

public class SetPassWordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;
    private EditText passwordEdit;
    private CheckBox visibleCheckBox;
    private Button submitButton;

    private Intent intent;

    /**
     * Selects the flow: "set_pass" registers and "reset_pass" resets. Any other value keeps the
     * layout's default labels, and at submit it posts to the reset endpoint, because the URL
     * choice tests only for "set_pass".
     */
    private String type;
    /**
     * Both phoneNum and authCode come from the intent and are sent unchanged as "mobile" and
     * "authCode"; this screen never edits them.
     */
    private String phoneNum;
    private String authCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData after it binds the views, so every view field is set before
        // initData uses it.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_set_password);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        visibleCheckBox = (CheckBox) findViewById(R.id.visible_cb);
        submitButton = (Button) findViewById(R.id.submit_btn);
        initData();
    }

    @Override
    protected void initData() {
        intent = getIntent();
        if (null != intent) {
            type = intent.getStringExtra("type");
            phoneNum = intent.getStringExtra("phone_num");
            authCode = intent.getStringExtra("auth_code");
            // Calling equals on type means the "type" extra has to be present whenever an intent
            // is delivered.
            if (type.equals("set_pass")) {
                titleName.setText(getString(R.string.passport_set_password));
                submitButton.setText(getString(R.string.passport_register_next_text));
            } else if (type.equals("reset_pass")) {
                titleName.setText(getString(R.string.passport_reset_password));
                submitButton.setText(getString(R.string.complete));
            }
        }

        titleBack.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The checkbox decides only how the text is shown; the text that is sent is the same
        // either way.
        visibleCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener());
        // inputMethodManager is inherited from BaseActivity. Here it asks for the keyboard on the
        // password field as soon as the screen opens.
        inputMethodManager.showSoftInput(passwordEdit, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.submit_btn:
                submit();
                break;
        }
    }

    private void submit() {
        // The trimmed text is both validated and sent, so " abc123 " is checked and posted as
        // "abc123".
        String password = passwordEdit.getText().toString().trim();

        // The checks run in order (empty, then format, then network), and only the first one that
        // fails shows a toast.
        if (StringUtils.isEmpty(password)) {
            showToastById(R.string.please_set_password);
        } else if (!StringUtils.isValidPassword(password)) {
            showToastById(R.string.please_password_error_format);
        } else if (!NetworkUtils.isNetworkAvailable(SetPassWordActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            submitPassword(authCode, phoneNum, password);
        }
    }

    class PasswordVisibilityListener implements CheckBox.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checked means the plain text is shown; unchecked restores masking.
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordEdit.setSelection(passwordEdit.length());
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit.setSelection(passwordEdit.length());
            }
        }
    }

    private void submitPassword(String authCode, String phoneNum, String password) {
        if (!NetworkUtils.isNetworkAvailable(SetPassWordActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Registration and reset send the same three parameters and differ only in this
            // endpoint.
            String url = type.equals("set_pass") ? "https://api.shop.example/sign/register"
                    : "https://api.shop.example/sign/reset-password";

            OkHttpClientManager.postBuilder()
                    .addParam("authCode", authCode)
                    .addParam("mobile", phoneNum)
                    .addParam("password", password)
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String result) {
                            // The response carries the session id, so its body is not logged
                            LogUtils.logError(tag, "onSuccess", "response received");

                            // If the body will not parse, the empty fallback object gives
                            // statusCode -1, which falls to the default branch and shows whatever
                            // "msg" holds, or "" when it is missing.
                            JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                            int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // A successful registration does not navigate from here. The
                                    // screen stays open until the shop-info request succeeds and
                                    // finishes it.
                                    if (type.equals("set_pass")) {
                                        saveSession(json);
                                    } else {
                                        // A reset does not log the user in; it opens the login
                                        // screen so the new password can be used.
                                        ToastUtils.showToast(SetPassWordActivity.this, "密码修改成功");
                                        openActivity(LoginActivity.class);
                                        finish();
                                    }
                                    break;

                                case 1:
                                    showToastById(R.string.fail_server);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    private void saveSession(JSONObject json) {
        // The default is null when "data" is missing, so the session id and token then come from
        // whatever JsonUtils and JsonParser2 return for a null object.
        JSONObject data = JsonUtils.getJSONObject(json, "data", null);
        String sessionId = JsonUtils.getString(data, "sessionId", "");
        String rongYunToken = JsonParser2.parseRongCloudToken(data).getToken();
        // The session id and rongYunToken are stored before the two follow-up requests are sent.
        UserSession.saveLogin(SetPassWordActivity.this, sessionId, rongYunToken);

        //获得店铺信息和用户基本信息
        loadShopInfo();
        // Neither request waits for the other, and only the shop-info request closes the screen,
        // so the user-info save may finish after the screen has gone.
        loadUserInfo();
    }

    private void loadShopInfo() {
        OkHttpClientManager.getBuilder()
                .url("http://api.shop.example/shop/manager")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String result) {
                        LogUtils.logError(tag, "shopInfo", result);
                        dismissProgress();

                        JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        // Status 0 saves the shop. Status 1 shows a shop-specific failure toast.
                        // Any other code shows the server's "msg". For any code other than 0, the
                        // screen stays open even though the login is already saved.
                        switch (statusCode) {
                            case 0:
                                if (null != json) {
                                    Shop shop = JsonParser2.parseShopInfo(json);
                                    // The shop id becomes the push alias, so notifications can be
                                    // addressed to this shop.
                                    UserSession.setJpushAlias(SetPassWordActivity.this, shop.getShopId());
                                    LogUtils.logError(tag, "ShopInfo", shop.toString());
                                    PreferenceUtils.putObject(SetPassWordActivity.this, "shopInfo", shop);

                                    // The register screen, the login screen and this screen all
                                    // close, so the user lands on whatever screen lies beneath
                                    // them.
                                    AppManager.getInstance().finishActivity(RegisterActivity.class);
                                    AppManager.getInstance().finishActivity(LoginActivity.class);
                                    finish();
                                }
                                break;
                            case 1:
                                showToastById(R.string.fail_shop_info);
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    private void loadUserInfo() {
        OkHttpClientManager.getBuilder()
                .url("http://api.shop.example/buyer/user/base")
                .build()
                .enqueue(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String result) {
                        LogUtils.logError(tag, "onResponse", result);
                        JSONObject obj = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(obj, "statusCode", -1);
                        // Only status 0 is handled. Other codes, like network errors, are only
                        // logged and leave any stored "user_info" as it was.
                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(obj, "data", new JSONObject());
                                // Missing fields fall back to defaults: userId 0, sex 0 and "" for
                                // each string.
                                Long userId = JsonUtils.getLong(data, "userId", 0L);
                                String nickName = JsonUtils.getString(data, "nickName", "");
                                String realName = JsonUtils.getString(data, "realName", "");
                                String mobile = JsonUtils.getString(data, "phone", "");
                                String userHead = JsonUtils.getString(data, "userHead", "");
                                String userMembers = JsonUtils.getString(data, "userMembers", "");
                                int sex = JsonUtils.getInt(data, "sex", 0);

                                UserInfo2 userInfo = new UserInfo2();
                                userInfo.setUserId(userId);
                                userInfo.setNickName(nickName);
                                userInfo.setRealName(realName);
                                userInfo.setPhone(mobile);
                                userInfo.setUserHead(userHead);
                                userInfo.setUserMembers(userMembers);
                                userInfo.setSex(sex);

                                // The profile is stored as a whole object under "user_info" and
                                // replaces any earlier value.
                                PreferenceUtils.putObject(SetPassWordActivity.this, "user_info", userInfo);
                                break;
                        }
                    }
                });
    }
}
