/*
 * Runs the sign-in screen: phone-number and password login, plus WeChat, QQ and Weibo
 * authorization, each ending in a server call whose success path goes through onThirdPartyLogin.
 * That method saves the session and starts the shop and user info requests side by side. Each
 * successful reply posts message -1 to handler, which counts replies in finishedCount and closes
 * the screen once both have arrived. A third-party reply whose data has no sessionId instead
 * stores the binding info in preferences and opens RegisterActivity with a matching type. The
 * remember option writes the credentials encrypted and Base64-encoded into preferences, and
 * fillSavedLogin reads them back when the screen is built.
 */
package com.syrilio.android.client.ui.account;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppKeys;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RongCloudToken;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.ThreePlatformInfo;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.Base64Utils;
import com.syrilio.android.client.utils.CryptoUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.EditTextDel;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * @Description: 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 标题返回按钮
     **/
    private ImageView backButton;
    /**
     * 标题
     **/
    private TextView titleText;

    /**
     * 输入电话、用户名编辑框
     **/
    private EditTextDel usernameEdit;
    /**
     * 输入密码编辑框
     **/
    private EditText passwordEdit;

    /**
     * 显示、隐藏密码
     **/
    private CheckBox visibleCheckBox;
    /**
     * 记住密码
     **/
    private CheckBox rememberCheckBox;

    /**
     * 重置密码
     **/
    private Button forgetPasswordButton;
    /**
     * 登录按钮
     **/
    private Button loginButton;
    /**
     * 注册按钮
     **/
    private Button registerButton;
    /**
     * 微信登录
     **/
    private LinearLayout wechatLinear;
    /**
     * QQ登录
     **/
    private LinearLayout qqLinear;
    /**
     * 新浪微博登录
     **/
    private LinearLayout sinaLinear;

    /**
     * intent:为启动另一个activity所创建的
     **/
    private Intent intent;

    /**
     * 保存店铺信息
     **/
    private Shop shopInfo;

    /**
     * 新浪微博授权对象
     **/
    private com.sina.weibo.sdk.a.a.a_2 sinaSsoHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Let the base activity finish its own setup before this screen builds its views.
        super.onCreate(savedInstanceState);

        // initViews ends by calling initData, so when onCreate returns every listener is attached
        // and any remembered login is already in the fields.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below; without it they find nothing
        // and the later setters fail.
        setContentView(R.layout.activity_login);

        backButton = (ImageView) this.findViewById(R.id.title_back);
        titleText = (TextView) this.findViewById(R.id.title_name);
        usernameEdit = (EditTextDel) this.findViewById(R.id.username_edit);
        passwordEdit = (EditText) this.findViewById(R.id.password_edit);
        visibleCheckBox = (CheckBox) this.findViewById(R.id.visible_cb);
        rememberCheckBox = (CheckBox) this.findViewById(R.id.remember_password_cb);
        forgetPasswordButton = (Button) this.findViewById(R.id.forget_password_btn);
        loginButton = (Button) this.findViewById(R.id.login_btn);
        registerButton = (Button) this.findViewById(R.id.register_btn);
        wechatLinear = (LinearLayout) this.findViewById(R.id.wechat_linear);
        qqLinear = (LinearLayout) this.findViewById(R.id.qq_linear);
        sinaLinear = (LinearLayout) this.findViewById(R.id.sina_linear);

        // initData is called only after every view field above has been found, since it attaches
        // listeners to all of them.
        initData();
    }

    @Override
    protected void initData() {
        // The title and the soft-keyboard request both act on views that initViews has just found.
        titleText.setText(getString(R.string.passport_login_text));
        //默认弹出软键盘输入用户名
        inputMethodManager.showSoftInput(usernameEdit, 0);

        //添加单击事件
        backButton.setOnClickListener(this);
        // Back, forget-password and register go to this activity's own onClick, with no throttle;
        // the four login entries below each get their own ThrottledClickListener instead.
        forgetPasswordButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        //添加下划线
        registerButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 无锯齿
        registerButton.getPaint().setAntiAlias(true);

        // Each time this screen is built, the stored "session" value is blanked and "is_login" is
        // set to false, before any new login is tried.
        PreferenceUtils.putString(this, "session", "");
        PreferenceUtils.putBoolean(this, "is_login", false);

        // Each throttled listener is a separate instance with its own lastClickTime, so login,
        // WeChat, QQ and Weibo each have their own 2-second window and do not block one another.
        loginButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            void handleClick(View view) {
                // 点击登录时，立即隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // getSystemService can return null, so the keyboard is hidden only when the
                // manager is present, and login still runs either way.
                if (imm != null) {
                    // The decor view's window token is used, so the keyboard closes whichever
                    // field holds focus.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // login() does its own validation and shows a toast for bad input, so the click
                // handler passes no values to it.
                login();
            }
        });
        wechatLinear.setOnClickListener(new ThrottledClickListener() {
            @Override
            void handleClick(View view) {
                // Clears any pending WeChat code and, if WeChat is installed, sends the
                // authorization request; the login itself continues later in onResume.
                startWechatLogin();
            }
        });
        qqLinear.setOnClickListener(new ThrottledClickListener() {
            @Override
            void handleClick(View view) {
                // Starts QQ authorization or, when a QQ session is already valid, logs it out
                // instead.
                startQqLogin();
            }
        });
        sinaLinear.setOnClickListener(new ThrottledClickListener() {
            @Override
            void handleClick(View view) {
                // Starts Weibo authorization; the result comes back through SinaAuthListener.
                startSinaLogin();
            }
        });
        //手机号改变时文本框密码清空
        usernameEdit.addTextChangedListener(new ClearPasswordWatcher());
        //显示、隐藏密码
        visibleCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener());
        //填充记住的登录信息
        fillSavedLogin();
    }

    /**
     * 单击事件推迟,避免单击事件连续触发.
     */
    abstract class ThrottledClickListener implements View.OnClickListener {
        /**
         * Starts at 0, so the first click passes, because the current time in milliseconds is far
         * larger than 2000.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View view) {
            long currentClickTime = System.currentTimeMillis();
            // Example: clicks at 10000, 11500 and 12100 ms. The first runs and sets lastClickTime
            // to 10000. The second gives 1500 and is dropped without moving the window. The third
            // gives 2100 and runs. A gap of exactly 2000 is dropped, since the test is strictly
            // greater. If the wall clock moves backwards, the difference is negative and clicks
            // are dropped until it passes the stored time again.
            if ((currentClickTime - lastClickTime) > 2000) {
                // The time is stored before handleClick runs, so a click that arrives while the
                // handler is still working falls inside the window.
                lastClickTime = currentClickTime;
                handleClick(view);
            }
        }

        /**
         * Subclasses put the real action here; it is reached only through onClick's time check.
         */
        abstract void handleClick(View view);
    }

    /**
     * 显示、隐藏密码
     *
     * @Description: 监听checkbox勾选与非勾选状态 ,通过密码输入框transformationMethod设置隐藏或显示
     */
    private class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password in plain text; unchecked masks it again.
            if (isChecked) {
                /**显示密码**/
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordEdit.setSelection(passwordEdit.length());
            } else {
                /**隐藏密码**/
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Same cursor reset after masking, so typing goes on at the end of the password.
                passwordEdit.setSelection(passwordEdit.length());
            }
        }
    }

    /**
     * 监听文本框输入手机号，清空密码
     */
    private class ClearPasswordWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change to the username field, including setText calls in code, so
            // fillSavedLogin must set the username before the password or the password would be
            // wiped.
            passwordEdit.setText("");
        }
    }

    @Override
    protected void onResume() {
        // Let the base activity resume before any login request starts.
        super.onResume();
        // wechatCode is public and static. In this class it is cleared only by the start*Login
        // methods, so while it holds a code, each resume sends the WeChat login request again.
        if (!StringUtils.isEmpty(wechatCode)) {
            loginWithWechatCode(wechatCode);
        }
    }

    /**
     * 加密,解密key
     **/
    private static byte[] key = "".getBytes();
    /**
     * key and iv are used both by encrypt in login and by decrypt in fillSavedLogin. Changing
     * either one stops earlier saved records from decrypting back to the "username,password" text.
     */
    private static byte[] iv = {};

    /**
     * 记住密码
     */
    private void fillSavedLogin() {
        // If the flag has never been written, it defaults to true, so a first run still tries to
        // read a saved record.
        boolean isRemember = PreferenceUtils.getBooleanOrDefault(LoginActivity.this, "rember", true);
        if (isRemember) {
            try {
                //0,将auth字符串按base64解码,再解密
                String auth = PreferenceUtils.getStringOrDefault(LoginActivity.this, "rember_pass", "");
                // A missing or blanked record skips the decrypt step and leaves both fields empty.
                if (!StringUtils.isEmpty(auth)) {
                    byte[] decryptFrom = Base64Utils.decode(auth);
                    byte[] decrypted = CryptoUtils.decrypt(key, iv, decryptFrom);
                    // An empty result is treated as no saved login, and the fields are left
                    // untouched.
                    if (decrypted.length > 0) {
                        auth = new String(decrypted, "UTF-8");
                        // Example: "12345,secret" splits into two parts and fills both fields.
                        // "12345,se,cret" gives three parts and fills nothing. "12345," gives one
                        // part, because split drops trailing empty strings, so a blank password is
                        // never filled.
                        String[] tmp = auth.split(",");
                        if (tmp.length == 2) {
                            // The username is set first. ClearPasswordWatcher then clears the
                            // password, and the next line fills it in again.
                            usernameEdit.setText(tmp[0]);
                            passwordEdit.setText(tmp[1]);
                            //并且把光标移动到文本框内容末尾
                            Editable etext = usernameEdit.getText();
                            int position = etext.length();
                            // Puts the cursor after the last character of the filled username.
                            usernameEdit.setSelection(position);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure in decoding, decrypting or building the UTF-8 string is only printed,
                // and the screen carries on with the fields as they were.
                e.printStackTrace();
            }
        } else {
            // This is the only place the remember box is unchecked; when the flag is true, the box
            // keeps the state it has in the layout.
            rememberCheckBox.setChecked(false);
        }
    }


    //==============================================================================================
    @Override
    public void onClick(View v) {
        // Only the three views wired to this listener in initData reach here; the throttled views
        // have their own listeners, so no case is needed for them.
        switch (v.getId()) {
            case R.id.title_back:
                /**返回**/
                this.finish();
                break;
            case R.id.forget_password_btn:
                /**重置密码**/
                intent = new Intent(this, RegisterActivity.class);
                // Forget-password and register open the same RegisterActivity; the "type" extra is
                // the only difference between them.
                intent.putExtra("type", "reset_pass");
                startActivity(intent);
                break;
            case R.id.register_btn:
                /**注册**/
                intent = new Intent(this, RegisterActivity.class);
                // "register" puts RegisterActivity in sign-up mode, as opposed to "reset_pass"
                // above.
                intent.putExtra("type", "register");
                startActivity(intent);
                break;
        }
    }

    /**
     * 登陆
     */
    final void login() {
        //===============================文本校验=============================
        //获取用户输入的手机号和密码
        String username = usernameEdit.getText().toString().trim();
        // Both values are trimmed, and the trimmed forms are what get checked, sent and
        // remembered.
        String password = passwordEdit.getText().toString().trim();
        // The checks run in order and the first failure shows its toast and stops. Empty username,
        // empty password, username format, password format, then network. No request is sent
        // unless every check passes.
        if (StringUtils.isEmpty(username)) {
            showToastById(R.string.passport_login_text_edit_phone);
        } else if (StringUtils.isEmpty(password)) {
            showToastById(R.string.passport_login_text_edit_password);
        } else if (!StringUtils.isMobileNumber(username) && !StringUtils.isPhoneNumber(username)) {
            showToastById(R.string.please_correct_phone);
        } else if (!StringUtils.isPasswordValid(password)) {
            showToastById(R.string.please_password_error_format);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            //===============================记住密码=============================
            if (rememberCheckBox.isChecked()) {
                //0,由用户名、密码组成的auth字符串,再使用加密
                //1,将字符串encryptFrom按UTF-8进行编码成byte数组
                //2,使用key,iv加密byte数组（key,iv和解密时参数要相同）
                //3,将加密后的字符串按base64编码
                try {
                    // The remember choice is saved before the request is sent, so it is kept even
                    // if the server then rejects the login.
                    PreferenceUtils.putBoolean(this, "rember", true);
                    // The comma-joined form must match the split(",") in fillSavedLogin.
                    String encryptFrom = username + "," + password;
                    byte[] ef = encryptFrom.getBytes("UTF-8");
                    // Encrypts with the same key and iv that fillSavedLogin uses to decrypt; the
                    // Base64 step turns the bytes into a string preferences can hold.
                    byte[] bs = CryptoUtils.encrypt(key, iv, ef);
                    String ens = Base64Utils.encode(bs);
                    PreferenceUtils.putString(this, "rember_pass", ens);
                } catch (Exception e) {
                    // If encryption fails, the error is only printed and the login request still
                    // goes ahead.
                    e.printStackTrace();
                }
            } else {
                // Unchecking the box clears both the flag and the stored record, so the next start
                // fills nothing.
                PreferenceUtils.putBoolean(this, "rember", false);
                PreferenceUtils.putString(this, "rember_pass", "");
            }
            //===============================联网请求=============================
            showProgress();
            // The progress shown here is not dismissed on success. onThirdPartyLogin carries the
            // chain on, and handler dismisses it once both follow-up requests succeed.
            OkHttpClientManager.postBuilder()
                    .addParam("username", username)
                    .addParam("password", password)
                    .url("https://api.shop.example/sign/in")
                    .build()
                    .execute(new StringCallback() {

                @Override
                public void onError(okhttp3.Call request, Exception e) {
                    // On a network or transport failure the spinner is dismissed and a generic
                    // server error is shown; nothing else changes.
                    dismissProgress();
                    e.printStackTrace();
                    showToastById(R.string.fail_server);
                    LogUtils.debug(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    //==============================================================
                    //0,JSON字符串解析成JSONObject
                    //1,statusCode:0成功;1登录失败
                    //2,data:JSONObject对象
                    //3,msg:错误信息
                    //==============================================================
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    //获取请求成功或者失败信息
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    // A missing or unparseable status gives -1 and falls to the default branch,
                    // which shows the server's "msg" or an empty toast.
                    switch (statusCode) {
                        case 0:
                            //=============================登录成功===========================
                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", null);
                            // "phoneNum" marks the login route in the log; data defaults to null
                            // if the response has no "data" object.
                            onThirdPartyLogin(data, "phoneNum");
                            break;
                        case 1:
                            // Status 1 is the server's plain rejection and gets its own message,
                            // instead of the server text.
                            dismissProgress();
                            showToastById(R.string.fail_login);
                            break;
                        default:
                            dismissProgress();
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }

    }

    //==============================================================================================
    /**
     * 微信授权返回的code,不为空时在onResume中登录
     **/
    public static String wechatCode = "";

    final void startWechatLogin() {
        // Any earlier code is cleared first, so a stale one cannot trigger a login in onResume
        // while this new request is pending.
        wechatCode = "";
        // Without WeChat installed, only a download prompt is shown and no request is sent.
        if (!BaseApplication.wxApi.isWXAppInstalled()) {
            showToastById(R.string.please_download_wechat);
        } else {
            // Sends an authorization request with the "snsapi_userinfo" scope through the shared
            // WeChat API object.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            BaseApplication.wxApi.sendReq(req);
        }
    }

    final void startQqLogin() {
        wechatCode = "";
        // Checks for the QQ app by its package name before calling the SDK.
        if (!AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            showToastById(R.string.please_download_qq);
        } else {
            // With a valid session already held, the tap only logs out, so a second tap (after the
            // 2-second throttle) is needed to log in again.
            if (!BaseApplication.tencent.isSessionValid()) {
                // Requests the "all" scope; the result reaches qqListener through
                // onActivityResult.
                BaseApplication.tencent.login(this, "all", qqListener);// 授权
            } else {
                BaseApplication.tencent.logout(this);//注销
            }
        }
    }

    /**
     * qq授权监听
     */
    class QqLoginListener implements IUiListener {
        /**
         * A null response and an empty JSON object are both reported as a failed login; only a
         * non-empty object goes on to handleResult.
         */
        @Override
        public void onComplete(Object response) {
            //授权成功
            if (response == null) {
                showToastById(R.string.passport_login_fail);
            } else {
                // The SDK response is assumed to be a JSONObject; another type would throw a
                // ClassCastException here.
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject.length() == 0) {
                    showToastById(R.string.passport_login_fail);
                } else {
                    // The base handleResult does nothing; the qqListener field overrides it to
                    // carry on with onQqAuthSuccess.
                    handleResult((JSONObject) response);
                }
            }

        }

        //处理授权结果
        protected void handleResult(JSONObject jsonObject) {

        }

        @Override
        public void onCancel() {//授权取消

        }

        @Override
        public void onError(UiError uiError) {//授权错误

        }

    }

    final void startSinaLogin() {
        // Clears any pending WeChat code, as the other two start methods do.
        wechatCode = "";
        // When this check returns false, only the download prompt is shown and no authorization
        // starts.
        if (!BaseApplication.weiboApi.a()) {
            showToastById(R.string.please_download_sina);
        } else {
            // The auth info is built from the Weibo app key, a redirect address and a
            // comma-separated list of requested permissions.
            com.sina.weibo.sdk.a.a_2 authInfo = new com.sina.weibo.sdk.a.a_2(LoginActivity.this, AppKeys.weiboAppKey,
                    "http://sns.whalecloud.com/sina2/callback",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // Kept in a field so onActivityResult can pass the returned result to the same
            // handler.
            sinaSsoHandler = new com.sina.weibo.sdk.a.a.a_2(LoginActivity.this, authInfo);
            // Starts authorization with a new SinaAuthListener, which receives the outcome.
            sinaSsoHandler.a(new SinaAuthListener());
        }

    }

    /**
     * 新浪微博Auth操作回调
     */
    private class SinaAuthListener implements com.sina.weibo.sdk.a.c_2 {

        @Override
        public void a(Bundle values) {
            // 从 Bundle 中解析 Token
            com.sina.weibo.sdk.a.b_2 mAccessToken = com.sina.weibo.sdk.a.b_2.a(values);
            mAccessToken.b();
            // When the token check passes, the raw Bundle, not the token object, is passed on, and
            // onSinaAuthSuccess reads the fields from it by key.
            if (mAccessToken.a()) {
                onSinaAuthSuccess(values);
            } else {
                // On failure, any "code" value the Bundle holds is appended to the message, so it
                // shows in both the log and the toast.
                String code = values.getString("code");
                String message = getString(R.string.fail_authorization);
                if (!StringUtils.isBlank(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                LogUtils.debug(tag, "onAuthError", message);
                showToast(message);
            }
        }

        @Override
        public void a() {
            // This override only reports cancellation; no request is made.
            showToastById(R.string.fail_cancel_authorization);
        }

        @Override
        public void a(com.sina.weibo.sdk.b.c_2 e) {
            // This override shows the exception's message as it is.
            showToast("Auth exception : " + e.getMessage());
        }
    }

    /**
     * 微信登录
     */
    private void loginWithWechatCode(final String code) {
        // WeChat login is a GET request carrying only the authorization code.
        String url = "https://api.shop.example/platform/auth/wechat/in";
        LogUtils.debug(tag, "wx_url", url);
        // The spinner stays up on the bound path and is dismissed on every other path.
        showProgress();
        OkHttpClientManager.getBuilder()
                .addParam("code", code)
                .url(url)
                .build()
                .execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call request, Exception e) {
                e.getStackTrace();
                dismissProgress();
                LogUtils.debug(tag, "", "获取用户信息失败");
                showToast("");
            }


            @Override
            public void onResponse(String response) {
                //==============================================================
                //0,JSON字符串解析成JSONObject
                //1,statusCode:0成功
                //2,data:JSONObject对象
                //==============================================================
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                // A missing status gives -1 and is handled like any non-zero status.
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // data defaults to an empty object, so the toString check below cannot
                        // fail on a missing "data".
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        //==============================已经绑定=============================
                        if (data.toString().contains("sessionId")) {
                            onThirdPartyLogin(data, "weChat");
                        } else {
                            dismissProgress();
                            //==============================没有绑定=======================
                            ThreePlatformInfo threePlatformInfo = JsonParser2.parseBindingInfo(data);
                            // The binding info is stored under "login_wechat", the same string
                            // sent as the "type" extra below.
                            PreferenceUtils.putObject(LoginActivity.this, "login_wechat", threePlatformInfo);
                            intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            intent.putExtra("type", "login_wechat");
                            // An unbound account goes to RegisterActivity, and this screen stays
                            // open behind it.
                            startActivity(intent);
                        }
                        break;
                    default:
                        // A non-zero status only dismisses the spinner and logs; no toast is
                        // shown.
                        dismissProgress();
                        LogUtils.debug(tag, "", "获取用户信息失败");
                        break;
                }

            }
        });
    }

    private void onQqAuthSuccess(JSONObject authJson) {
        // Missing keys give empty strings.
        String accessToken = JsonUtils.getString(authJson, "access_token", "");
        String expiresIn = JsonUtils.getString(authJson, "expires_in", "");
        String openId = JsonUtils.getString(authJson, "openid", "");
        String pay_token = JsonUtils.getString(authJson, "", "");

        // The SDK session is updated only when token, expiry and openid are all non-empty; the
        // server request below is sent either way.
        if (!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(expiresIn) && !StringUtils.isEmpty(openId)) {
            BaseApplication.tencent.setAccessToken(accessToken, expiresIn);
            BaseApplication.tencent.setOpenId(openId);
        }

        String url = "https://api.shop.example/platform/auth/tencent-qq/in";
        LogUtils.debug(tag, "qq_url", url);
        showProgress();
        // GET request carrying the openid, token and expiry read above.
        OkHttpClientManager.getBuilder()
                .addParam("openid", openId)
                .addParam("access_token", accessToken)
                .addParam("expires_in", expiresIn)
                .addParam("", pay_token)
                .url(url)
                .build()
                .execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call request, Exception e) {
                e.getStackTrace();
                // On failure the spinner is dismissed and a QQ-specific message is shown.
                dismissProgress();
                LogUtils.debug(tag, "", "获取用户信息失败");
                showToast("获取QQ用户信息失败");
            }


            @Override
            public void onResponse(String response) {
                //==============================================================
                //0,JSON字符串解析成JSONObject
                //1,statusCode:0成功
                //2,data:JSONObject对象
                //==============================================================
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        // Same bound test as the WeChat path: "sessionId" anywhere in the data
                        // text.
                        if (data.toString().contains("sessionId")) {
                            onThirdPartyLogin(data, "qq");
                        } else {
                            dismissProgress();
                            ThreePlatformInfo threePlatformInfo = JsonParser2.parseBindingInfo(data);
                            // Stored under "login_qq", matching the "type" extra passed to
                            // RegisterActivity.
                            PreferenceUtils.putObject(LoginActivity.this, "login_qq", threePlatformInfo);
                            intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            intent.putExtra("type", "login_qq");
                            startActivity(intent);
                        }
                        break;
                    default:
                        dismissProgress();
                        LogUtils.debug(tag, "", "获取用户信息失败");
                        // Unlike the WeChat path, a non-zero status here also shows a toast.
                        showToast("获取QQ用户信息失败");
                        break;
                }
            }
        });
    }


    private void onSinaAuthSuccess(Bundle values) {
        // Bundle.getString returns null for absent keys, and these values are passed to the
        // request unchanged.
        String expiresIn = values.getString("expires_in");
        String accessToken = values.getString("access_token");
        String refreshToken = values.getString("refresh_token");
        String uid = values.getString("uid");
        String url = "https://api.shop.example/platform/auth/sina-weibo/in";
        LogUtils.debug(tag, "sina_url", url);
        showProgress();
        // GET request carrying the expiry, both tokens and the uid.
        OkHttpClientManager.getBuilder()
                .addParam("expires_in", expiresIn)
                .addParam("access_token", accessToken)
                .addParam("refresh_token", refreshToken)
                .addParam("uid", uid)
                .url(url)
                .build()
                .execute(new StringCallback() {

            @Override
            public void onError(okhttp3.Call request, Exception e) {
                e.getStackTrace();
                dismissProgress();
                LogUtils.debug(tag, "sina_onError", "获取用户信息失败");
                showToast("");
            }


            @Override
            public void onResponse(String response) {
                //==============================================================
                //0,JSON字符串解析成JSONObject
                //1,statusCode:0成功
                //2,data:JSONObject对象
                //==============================================================
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        //==============================已经绑定=====================
                        if (data.toString().contains("sessionId")) {
                            // A bound Weibo account joins the shared success path with the "sina"
                            // label.
                            onThirdPartyLogin(data, "sina");
                        } else {
                            dismissProgress();
                            //==============================没有绑定==========================
                            ThreePlatformInfo threePlatformInfo = JsonParser2.parseBindingInfo(data);
                            // Stored under "login_sina", matching the "type" extra passed to
                            // RegisterActivity.
                            PreferenceUtils.putObject(LoginActivity.this, "login_sina", threePlatformInfo);
                            intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            intent.putExtra("type", "login_sina");
                            startActivity(intent);
                        }
                        break;
                    default:
                        dismissProgress();
                        LogUtils.debug(tag, "sina_onError", "获取用户信息失败");
                        showToast("");
                        break;
                }
            }
        });
    }

    /** 手机号及微信、QQ、微博第三方登录成功信息统一处理
     * @param data
     * @param platform
     */
    private void onThirdPartyLogin(JSONObject data, String platform) {
        // A missing sessionId becomes an empty string, and that is what gets saved.
        String sessionId = JsonUtils.getString(data, "sessionId", "");
        // The chat token is parsed from the same data object that holds the session.
        RongCloudToken rongCloudToken = JsonParser2.parseRongCloudToken(data);
        // The label only marks which route reached this point in the debug log.
        LogUtils.debug(tag, "platform", platform);
        //==================保存sessionId,Token===========================
        UserSession.saveLogin(this, sessionId, rongCloudToken.getToken());
        // 新一次登录重新计数,上次失败留下的计数不算
        finishedCount = 0;
        //===============================店铺相关信息======================
        fetchShopInfo();
        //===============================个人相关信息=========================
        fetchUserInfo();
    }

    /**
     * 获取登录以后,店铺信息
     */
    private void fetchShopInfo() {
        // Each fetcher shows its own progress; handler dismisses it once both replies have
        // succeeded.
        showProgress();
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/shop/manager")
                .build()
                .execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call request, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.debug(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.debug(tag, "shopInfo", response);
                // Dismissed as soon as any reply arrives; handler dismisses again when the count
                // reaches 2.
                dismissProgress();
                //==============================================================
                //0,JSON字符串解析成JSONObject
                //1,statusCode:0成功；1失败
                //2,msg:错误信息
                //==============================================================
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // The shop is parsed from the whole response object, not from its "data"
                        // member.
                        shopInfo = JsonParser2.parseShopInfo(jsonObject);
                        // The push alias is set to the shop id; this must come after parsing,
                        // because shopInfo is null before this point.
                        UserSession.setJpushAlias(LoginActivity.this, shopInfo.getShopId());
                        // The shop is saved under "shopInfo" for use after this screen closes.
                        PreferenceUtils.putObject(LoginActivity.this, "shopInfo", shopInfo);
                        // One of the two success signals that handler needs before it closes the
                        // screen.
                        handler.sendEmptyMessage(-1);
                        break;

                    case 1:
                        dismissProgress();
                        showToastById(R.string.fail_shop_info);
                        break;
                    default:
                        dismissProgress();
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }


    /**
     * 获取登录后用户信息
     */
    private void fetchUserInfo() {
        // This runs right after fetchShopInfo, without waiting for it, so the two requests are in
        // flight together.
        showProgress();
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/buyer/user/base")
                .build()
                .execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call request, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.debug(tag, "onError", e.toString());
                // A failed request sends no message to handler, so the count stays short of 2 and
                // the screen stays open.
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.debug(tag, "onResponse", response);
                //==============================================================
                //0,JSON字符串解析成JSONObject
                //1,statusCode:0成功；1失败
                //2,data:用户信息JSONObject对象
                //3,msg:错误信息
                //==============================================================
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        //=============================以下是用户信息===================
                        JSONObject obj = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        Long userId = JsonUtils.getLong(obj, "userId", 0L);
                        String nickName = JsonUtils.getString(obj, "nickName", "");
                        String realName = JsonUtils.getString(obj, "realName", "");
                        String phone = JsonUtils.getString(obj, "phone", "");
                        String userHead = JsonUtils.getString(obj, "userHead", "");
                        String userMembers = JsonUtils.getString(obj, "userMembers", "");
                        int inviteCode = JsonUtils.getInt(obj, "", 0);
                        UserInfo2 userInfo = new UserInfo2();
                        userInfo.setUserId(userId);
                        userInfo.setNickName(nickName);
                        userInfo.setRealName(realName);
                        userInfo.setPhone(phone);
                        userInfo.setUserHead(userHead);
                        userInfo.setUserMembers(userMembers);
                        userInfo.setInviteCode(inviteCode);
                        // The assembled user is saved under "user_info" before the success message
                        // is sent.
                        PreferenceUtils.putObject(LoginActivity.this, "user_info", userInfo);
                        // The second success signal; the count reaches 2 only if the shop request
                        // also succeeded.
                        handler.sendEmptyMessage(-1);
                        break;

                    case 1:
                        dismissProgress();
                        showToastById(R.string.fail_shop_info);
                        break;
                    default:
                        dismissProgress();
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        //=============================清除登陆后信息=====================================
                        UserSession.logout(LoginActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * Counts successful info replies for the current login; onThirdPartyLogin resets it, so a
     * reply left over from an earlier failed attempt is not counted.
     */
    private int finishedCount = 0;  // 已成功返回的请求数
    /**
     * Created without a Looper argument, it is bound to the thread that builds the activity, so
     * the count is changed on that one thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message -1 is handled; any other value is ignored.
            switch (msg.what) {
                case -1:
                    // 每个请求成功返回后计数加1
                    finishedCount++;
                    // 店铺信息和用户信息两次请求都成功后关闭登录页,其中有一个请求失败则不执行finish();
                    if (finishedCount == 2) {
                        // Both replies have arrived, so the spinner is dismissed, the count reset
                        // and the screen closed.
                        dismissProgress();
                        finishedCount = 0;
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * qq登录授权,请求用户信息回调监听
     */
    IUiListener qqListener = new QqLoginListener() {

        @Override
        protected void handleResult(JSONObject jsonObject) {
            // Sends the QQ token fields on to the server login; this override is what gives the
            // base handleResult its effect.
            onQqAuthSuccess(jsonObject);
        }
    };

    /**
     * 接收授权result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returned result is logged with its request and result codes, whatever its source.
        LogUtils.debug(tag, "requestCode=" + requestCode, "resultCode=" + resultCode);
        // QQ授权回调
        if (requestCode == 11101 || requestCode == 10102) {
            // Results with these two request codes are handed to the QQ SDK, which reports them to
            // qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        // The base class still receives every result, QQ ones included.
        super.onActivityResult(requestCode, resultCode, data);
        //==============================================================================================
        //新浪微博 SSO 授权回调
        if (sinaSsoHandler != null) {
            // Forwarded only after a Weibo attempt has created the handler; it stays null until
            // then.
            sinaSsoHandler.a(requestCode, resultCode, data);
        }
    }

    /**
     * 退出键设置
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and is reported as handled, so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        // All other keys keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }


}
