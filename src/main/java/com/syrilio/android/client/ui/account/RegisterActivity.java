/*
 * Runs one phone-and-SMS-code screen whose behaviour is chosen by the "type" intent extra:
 * registration, password reset, changing the shop's mobile, or binding a phone after a WeChat, QQ
 * or Sina login. The user first asks for a code, which starts a shared 60-second button countdown
 * and enables the code field once the server accepts. Some servers answer with an image security
 * question, shown in a dialog before a code is sent. Submitting checks the code, then either saves
 * the new mobile, opens the password screen, or binds the third-party account, saves the session
 * and loads the shop before opening the home screen.
 */
package com.syrilio.android.client.ui.account;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RongCloudToken;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.ThreePlatformInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to every LogUtils call in this screen.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Holds the launching intent after initData, and is later reused for the intents that open the
     * password and home screens.
     */
    private Intent intent;
    private ImageView titleBackButton;       // 标题-returnBtn
    private TextView titleNameView;          // 标题-名字

    private EditText phoneEdit;              // 用户设置-手机号码
    private EditText codeEdit;               // 用户设置-验证码
    private Button codeButton;              // 获取验证码button
    private Button submitButton;            // 提交

    /**
     * Set once from the "type" extra; initData, requestVerificationCode, onClick, submitAuthCode
     * and bindThirdParty all branch on it.
     */
    private String type;                       // 判断是否注册、重置密码或者是第三方登录
    /**
     * Only assigned in requestVerificationCode, so submitAuthCode receives whatever value the last
     * code request chose for the current type.
     */
    private String authType;                   // 验证码类型，注册signUp,重置密码resetPassword,绑定bind


    /***验证码倒计时60s**/
    private int countdown = 60;
    /**
     * Created with the activity, so it runs the countdown runnable on the looper of the thread
     * that constructs the activity.
     */
    private Handler handler = new Handler();

    /**
     * Mirrors whether codeEdit accepts input; initData applies it once, and the success paths set
     * it to true alongside enabling the field.
     */
    private boolean codeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending countdown tick so the runnable does not touch codeButton after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below, and initData runs last
        // because it writes into these views.
        setContentView(R.layout.activity_register);

        titleBackButton = (ImageView) this.findViewById(R.id.title_back);
        titleNameView = (TextView) this.findViewById(R.id.title_name);

        phoneEdit = (EditText) this.findViewById(R.id.phone_num_edit);
        codeEdit = (EditText) this.findViewById(R.id.verification_code_edit);
        codeButton = (Button) this.findViewById(R.id.get_verification_code_btn);

        submitButton = (Button) this.findViewById(R.id.submit_btn);

        initData();
    }

    @Override
    protected void initData() {
        String titleName;
        String buttonText;

        // The title, button text, code type and later branches all derive from the "type" extra
        // read here.
        intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");

            // Picks the title and submit text; for example "reset_pass" shows the
            // forgotten-password title with the same "next" text as registration, while the three
            // login types show the bind-mobile title with "complete".
            switch (type) {
                case "register":
                    titleName = getString(R.string.passport_register_text);
                    buttonText = getString(R.string.passport_register_next_text);
                    break;
                case "reset_pass":
                    titleName = getString(R.string.passport_login_forget_pass);
                    buttonText = getString(R.string.passport_register_next_text);
                    break;
                case "change_mobile": {
                    titleName = getString(R.string.passport_change_mobile);
                    buttonText = getString(R.string.ok);
                    // For a mobile change the current number can arrive in the "data" extra and is
                    // pre-filled so the user can edit it.
                    String data = intent.getStringExtra("data");
                    if (!StringUtils.isEmpty(data)) {
                        phoneEdit.setText(data);
                    }
                }
                break;
                // The three third-party login types share one branch here and again in
                // requestVerificationCode and submitAuthCode.
                case "login_wechat":
                case "login_qq":
                case "login_sina":
                    titleName = getString(R.string.passport_bind_mobile);
                    buttonText = getString(R.string.complete);
                    break;
                default:
                    titleName = getString(R.string.passport_register_text);
                    buttonText = getString(R.string.passport_register_next_text);
                    break;
            }
            titleNameView.setText(titleName);
            submitButton.setText(buttonText);
        }

        titleBackButton.setOnClickListener(this);

        // codeEnabled is still false at this point, so the code field starts disabled until a code
        // request succeeds.
        codeEdit.setEnabled(codeEnabled);
        // The hint tells the user to request a code first; the success paths later clear it with
        // setHint(null).
        codeEdit.setHint(getResources().getString(R.string.obtain_verification_code_before));

        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 默认弹出软键盘
        inputMethodManager.showSoftInput(phoneEdit, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:// 返回按钮
                finish();
                break;
            case R.id.get_verification_code_btn:
                // Disabled at once so a second tap cannot send another request;
                // requestVerificationCode re-enables it only on its early-return validation
                // failures, otherwise the countdown runnable takes it over.
                codeButton.setEnabled(false);
                // 点击获取验证码
                requestVerificationCode();
                break;
            case R.id.submit_btn:
                // Mobile changes submit to the contact-information endpoint; every other type
                // verifies the SMS code through submitAuthCode with the type chosen when the code
                // was requested.
                if (type.equals("change_mobile")) {
                    submitChangeMobile();
                } else {
                    submitAuthCode(authType);
                }
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        // Trimmed so that stray spaces around the number neither fail the format check nor get
        // sent to the server.
        final String phoneNum = phoneEdit.getText().toString().trim();
        // Each of the three checks below re-enables codeButton before returning because onClick
        // disabled it and no countdown will restore it.
        if (StringUtils.isNull(phoneNum)) {
            showToastById(R.string.passport_login_text_edit_phone);
            codeButton.setEnabled(true);
            return;
        }
        if (!StringUtils.isMobileNumber(phoneNum)) {
            showToastById(R.string.please_correct_phone);
            codeButton.setEnabled(true);
            return;
        }

        // The network check comes after local validation, so an empty or malformed number is
        // reported even while offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            codeButton.setEnabled(true);
            return;
        }

        // The countdown starts before the request is sent; callbacks that fail set countdown to 0
        // so the button is restored on the next tick.
        startCountdown();

        // Maps the screen type to the server's code type: "register" to "signUp", "reset_pass" to
        // "resetPassword", and the three login types to "bind".
        switch (type) {
            case "register":
                authType = "signUp";
                requestCheckCode(phoneNum, authType);
                break;
            case "reset_pass":
                authType = "resetPassword";
                requestCheckCode(phoneNum, authType);
                break;
            case "login_wechat":
            case "login_qq":
            case "login_sina":
                authType = "bind";
                requestCheckCode(phoneNum, authType);
                break;
            // A mobile change enables code entry straight away instead of waiting for a success
            // response, then asks the server whether the new number may be used.
            case "change_mobile": {
                codeEnabled = true;
                codeEdit.setEnabled(true);
                codeEdit.setHint(null);
                codeEdit.requestFocus();
                checkChangeMobile(phoneNum);
                break;
            }
        }
    }

    /**
     * 显示 安全检测 弹出框
     */
    private void showSafeCheckDialog(final String mobile, final String type, final String question) {
        // Parameter type here is the server code type such as "signUp" or "bind", not the screen
        // type held in the field of the same name.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_dialog_safe_check, null);

        Window window = dialog.getWindow();
        // The 50-pixel side padding on the decor view, with a MATCH_PARENT width, leaves a margin
        // on both sides of an otherwise full-width dialog.
        window.getDecorView().setPadding(50, 0, 50, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialog.setContentView(view);
        dialog.show();

        final ImageView safeImage = (ImageView) view.findViewById(R.id.safe_image);
        final EditText codeInput = (EditText) view.findViewById(R.id.safe_code_input);

        View safeImageChange = view.findViewById(R.id.safe_image_change);
        View ok = view.findViewById(R.id.ok);

        // The question arrives as a string from the server and is turned into a bitmap by
        // ImageUtils.decodeImage for display.
        safeImage.setImageBitmap(ImageUtils.decodeImage(question));

        safeImageChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh link repeats the plain code request without an answer, so the server
                // can send a new question image or accept the number outright.
                OkHttpClientManager.postBuilder()
                        .addParams("mobile", mobile)
                        .addParams("type", type)
                        .url("https://api.shop.example/sign/check-code")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                // Setting countdown to 0 makes the next tick decrement it to -1
                                // and restore the code button, ending the wait early.
                                countdown = 0;
                                showToastById(R.string.fail_server);
                                e.printStackTrace();
                                LogUtils.logError(TAG, "onError", e.toString());
                            }

                            @Override
                            public void onResponse(String response) {

                                LogUtils.logBooleanError(TAG, response, true);
                                JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                                // Status 0 means the code was sent, so the dialog closes and the
                                // code field on the main screen is enabled and focused.
                                switch (statusCode) {
                                    case 0:
                                        dialog.dismiss();
                                        codeEnabled = true;
                                        codeEdit.setEnabled(true);
                                        codeEdit.setHint(null);
                                        codeEdit.requestFocus();
                                        break;
                                    // A non-zero status either carries a new question, which
                                    // replaces the image and skips the toast via the break, or
                                    // falls through to show the server's "msg".
                                    default: {
                                        countdown = 0;
                                        JSONObject data = JsonUtils.getJSONObject(json_all, "data", new JSONObject());
                                        if (!StringUtils.isEmpty(data.toString())) {
                                            // 是否需要回答安全问题
                                            boolean needCheck = JsonUtils.getBoolean(data, "hasCheckQuestion", false);
                                            // The break inside this if leaves the switch, so the
                                            // toast below runs only when no new question was
                                            // returned.
                                            if (needCheck) {
                                                String question = JsonUtils.getString(data, "question", "");
                                                Bitmap image = ImageUtils.decodeImage(question);
                                                safeImage.setImageBitmap(image);
                                                break;
                                            }
                                        }
                                        String msg = JsonUtils.getString(json_all, "msg", "");
                                        showToast(msg);
                                    }
                                    break;
                                }
                            }
                        });
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is sent untrimmed as the "_check_answer" parameter alongside the
                // same mobile and code type.
                String code = codeInput.getText().toString();
                // Restarts the 60-second countdown for the answered request; unlike the refresh
                // path, a wrong answer here does not reset countdown to 0.
                startCountdown();
                OkHttpClientManager.postBuilder()
                        .addParams("mobile", mobile)
                        .addParams("type", type)
                        .addParams("_check_answer", code)
                        .url("https://api.shop.example/sign/check-code")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                countdown = 0;
                                showToastById(R.string.fail_server);
                                e.printStackTrace();
                                LogUtils.logError(TAG, "onError", e.toString());
                            }

                            @Override
                            public void onResponse(String response) {
                                LogUtils.logBooleanError(TAG, response, true);
                                JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                                switch (statusCode) {
                                    case 0:
                                        dialog.dismiss();
                                        codeEnabled = true;
                                        codeEdit.setEnabled(true);
                                        codeEdit.setHint(null);
                                        codeEdit.requestFocus();
                                        break;
                                    default: {
                                        JSONObject data = JsonUtils.getJSONObject(json_all, "data", new JSONObject());
                                        if (!StringUtils.isEmpty(data.toString())) {
                                            // 是否需要回答安全问题
                                            boolean needCheck = JsonUtils.getBoolean(data, "hasCheckQuestion", false);
                                            if (needCheck) {
                                                String question = JsonUtils.getString(data, "question", "");
                                                Bitmap image = ImageUtils.decodeImage(question);
                                                safeImage.setImageBitmap(image);
                                                break;
                                            }
                                        }
                                        String msg = JsonUtils.getString(json_all, "msg", "");
                                        showToast(msg);
                                    }
                                    break;
                                }
                            }
                        });
            }
        });

    }

    /**
     * Sends the SMS code request for a mobile and server code type, and is the only caller of
     * showSafeCheckDialog, which it opens when the server demands a security answer.
     */
    private void requestCheckCode(final String phoneNum, final String type) {
        // Resets countdown to 60 and reschedules the first tick, so the call already made in
        // requestVerificationCode is simply restarted rather than doubled.
        startCountdown();
        OkHttpClientManager.postBuilder()
                .addParams("mobile", phoneNum)
                .addParams("type", type)
                .url("https://api.shop.example/sign/check-code")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        countdown = 0;
                        showToastById(R.string.fail_server);
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logBooleanError(TAG, response, true);
                        JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                        // Status 0 enables the code field; the field stays disabled for every
                        // other status.
                        switch (statusCode) {
                            case 0:
                                codeEnabled = true;
                                codeEdit.setEnabled(true);
                                codeEdit.setHint(null);
                                codeEdit.requestFocus();
                                break;
                            // Status 1 ends the countdown and disables code entry; the server
                            // message is shown only for "signUp", so reset and bind requests fail
                            // silently here.
                            case 1:
                                countdown = 0;
                                if (type.equals("signUp")) {
                                    String msg = JsonUtils.getString(json_all, "msg", "");
                                    showToast(msg);
                                }
                                // Keeps codeEnabled in step with the field so both record that no
                                // code is expected.
                                codeEnabled = false;
                                codeEdit.setEnabled(false);
                                break;
                            // Other statuses end the countdown, then open the security-question
                            // dialog if "data.hasCheckQuestion" is true, otherwise toast the
                            // server's "msg".
                            default: {
                                countdown = 0;
                                JSONObject data = JsonUtils.getJSONObject(json_all, "data", new JSONObject());
                                if (!StringUtils.isEmpty(data.toString())) {
                                    // 是否需要回答安全问题
                                    boolean needCheck = JsonUtils.getBoolean(data, "hasCheckQuestion", false);
                                    if (needCheck) {
                                        String question = JsonUtils.getString(data, "question", "");
                                        // The phone number and server code type are passed on so
                                        // the dialog's requests target the same number and type.
                                        showSafeCheckDialog(phoneNum, type, question);
                                        break;
                                    }
                                }
                                String msg = JsonUtils.getString(json_all, "msg", "");
                                showToast(msg);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * 验证是否可以修改手机
     *
     * @param mobile
     */
    private void checkChangeMobile(String mobile) {
        // The countdown runs during this check too; only status 0 lets it keep running, as the
        // other branches reset countdown to 0.
        startCountdown();
        // Sends only "content" with no SMS code, which the server answers as a check on whether
        // the new mobile may be set.
        OkHttpClientManager.postBuilder()
                .addParams("content", mobile)
                .url("https://api.shop.example/shop/manager/contact-information/mobile")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        countdown = 0;
                        showToastById(R.string.fail_server);
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logBooleanError(TAG, response, true);
                        JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                        switch (statusCode) {
                            // Success leaves the already enabled code field and the running
                            // countdown as they are.
                            case 0:
                                break;
                            // Status 1 is treated as an expired login: the login screen is opened
                            // and the overdue message shown.
                            case 1:
                                countdown = 0;
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                countdown = 0;
                                String msg = JsonUtils.getString(json_all, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 提交修改手机号码
     */
    private void submitChangeMobile() {
        // Both values are trimmed, so "123456 " with a trailing space still passes the six-digit
        // check.
        final String phoneNum = phoneEdit.getText().toString().trim();
        String checkCode = codeEdit.getText().toString().trim();

        if (StringUtils.isEmpty(phoneNum)) {
            showToastById(R.string.passport_login_text_edit_phone);
            return;
        }

        if (!StringUtils.isMobileNumber(phoneNum)) {
            showToastById(R.string.please_correct_phone);
            return;
        }

        if (StringUtils.isEmpty(checkCode)) {
            showToastById(R.string.passport_login_text_edit_checkpass);
            return;
        }

        // The code must be all digits and exactly six long; "12345" fails on length and "12a456"
        // fails on isNumeric.
        if ((!StringUtils.isNumeric(checkCode)) || (checkCode.length() != 6)) {
            showToastById(R.string.please_correct_check_code);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // Posts to the same endpoint as checkChangeMobile, this time with "smsCheckCode", which
        // performs the actual change.
        OkHttpClientManager.postBuilder()
                .addParams("content", phoneNum)
                .addParams("smsCheckCode", checkCode)
                .url("https://api.shop.example/shop/manager/contact-information/mobile")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                        switch (statusCode) {
                            // On success the cached shop is updated locally with the new number
                            // and written back under "shopInfo", so later screens read it without
                            // another request.
                            case 0:
                                showToast(getString(R.string.success_change_phone));
                                // Reads the stored shop through UserSession, while the write below
                                // goes directly to PreferenceUtils under the "shopInfo" key.
                                Shop shopInfo = UserSession.getShopInfo(RegisterActivity.this);
                                shopInfo.setMobile(phoneNum);
                                PreferenceUtils.putObject(RegisterActivity.this, "shopInfo", shopInfo);
                                finish();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json_all, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 提交验证码号码
     *
     * @param codeType 验证码类型  注册signUp 重置密码resetPassword
     */
    private void submitAuthCode(final String codeType) {
        // The same four input checks as submitChangeMobile run in the same order before any
        // request is made.
        final String phoneNum = phoneEdit.getText().toString().trim();
        String checkCode = codeEdit.getText().toString().trim();

        if (StringUtils.isEmpty(phoneNum)) {
            showToastById(R.string.passport_login_text_edit_phone);
            return;
        }

        if (!StringUtils.isMobileNumber(phoneNum)) {
            showToastById(R.string.please_correct_phone);
            return;
        }

        if (StringUtils.isEmpty(checkCode)) {
            showToastById(R.string.passport_login_text_edit_checkpass);
            return;
        }

        // For example "654321" passes both checks, while "6543210" fails because its length is
        // seven.
        if ((!StringUtils.isNumeric(checkCode)) || (checkCode.length() != 6)) {
            showToastById(R.string.please_correct_check_code);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // Sent as a GET with the mobile, code and code type; a success returns a single-use
        // authorisation string in "data" rather than an object.
        OkHttpClientManager.getBuilder()
                .addParams("mobile", phoneNum)
                .addParams("checkCode", checkCode)
                .addParams("type", codeType)
                .url("https://api.shop.example/sign/auth-code")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                // The authorisation string stands in for the SMS code in the
                                // following steps: bindThirdParty or the password screen.
                                String authCode = JsonUtils.getString(json_all, "data", "");

                                // Third-party logins finish here by binding; the other types
                                // continue to SetPassWordActivity.
                                if (type.equals("login_wechat") || type.equals("login_qq") || type
                                        .equals("login_sina")) {
                                    bindThirdParty(phoneNum, authCode);
                                } else {
                                    intent = new Intent(RegisterActivity.this, SetPassWordActivity.class);
                                    intent.putExtra("phone_num", phoneNum);
                                    intent.putExtra("auth_code", authCode);

                                    // A "register" screen opens the password screen in "set_pass"
                                    // mode, while "reset_pass" keeps its own type; other types
                                    // send no type extra.
                                    if (type.equals("register")) {
                                        intent.putExtra("type", "set_pass");
                                    } else if (type.equals("reset_pass")) {
                                        intent.putExtra("type", "reset_pass");
                                    }
                                    startActivity(intent);
                                }
                                break;
                            case 1:
                                showToastById(R.string.fail_server);
                                break;
                            default:
                                String msg = JsonUtils.getString(json_all, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 绑定信息
     *
     * @param phoneNum 手机号
     * @param authCode 验证码
     */
    private void bindThirdParty(final String phoneNum, final String authCode) {
        // For the three login types the preference key equals the screen type, so "login_qq" reads
        // the ThreePlatformInfo stored under "login_qq"; any other type leaves the key empty.
        String type_platform = "";
        switch (type) {
            case "login_wechat":
                type_platform = "login_wechat";
                break;
            case "login_qq":
                type_platform = "login_qq";
                break;
            case "login_sina":
                type_platform = "login_sina";
                break;
        }

        // A fresh ThreePlatformInfo is the fallback when nothing is stored under the key.
        ThreePlatformInfo platformInfo = PreferenceUtils
                .getObject(RegisterActivity.this, type_platform, new ThreePlatformInfo());
        LogUtils.logError(TAG, "ThreePlatformInfo", platformInfo.toString());

        // 第三方登录 token，用于绑定
        String bindPlatformToken = platformInfo.getBindPlatformToken();

        // uri: /sign/auth/{bindPlatform}/up
        String url = "https://api.shop.example/sign/auth/" + platformInfo.getBindPlatform() + "/up";

        // Progress stays visible across this request and loadShopInfo; it is dismissed on this
        // request's failure or error status, or by loadShopInfo once the shop is loaded.
        showProgress();

        // The path segment comes from the stored platform, and the stored platform token
        // identifies the third-party account being bound to this mobile.
        OkHttpClientManager.postBuilder()
                .addParams("mobile", phoneNum)
                .addParams("authCode", authCode)
                .addParams("bindPlatformToken", bindPlatformToken)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        e.getStackTrace();
                        LogUtils.logError(TAG, "onError", "绑定失败");
                        showToastById(R.string.fail_bind);
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // Success returns a session id and the RongCloud token in "data",
                                // which are saved as the logged-in session.
                                JSONObject data = JsonUtils.getJSONObject(json_all, "data", null);

                                String sessionId = JsonUtils.getString(data, "sessionId", "");
                                RongCloudToken rongCloudToken = JsonParser2.parseRongCloudToken(data);

                                // The session must be saved before loadShopInfo, whose request
                                // follows on the saved login.
                                UserSession.saveLogin(RegisterActivity.this, sessionId, rongCloudToken.getToken());

                                // The progress dialog is deliberately not dismissed here because
                                // loadShopInfo dismisses it when its own request finishes.
                                loadShopInfo();
                                break;
                            default:
                                // Error statuses end the progress shown before the request and
                                // display the server's message.
                                dismissProgress();
                                String msg = JsonUtils.getString(json_all, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 获取商户信息并保存
     */
    private void loadShopInfo() {
        // Fetches the current shop for the session saved in bindThirdParty and finishes the bind
        // flow by opening the home screen.
        OkHttpClientManager.getBuilder()
                .url("https://api.shop.example/shop/manager")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(TAG, "shopInfo", response);
                        dismissProgress();
                        JSONObject json_all = JsonUtils.parseJSONObject(response, new JSONObject());

                        int statusCode = JsonUtils.getInt(json_all, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // When successful, parses the whole response into a Shop, then
                                // registers the shop id as the push alias before saving it.
                                if (json_all != null) {
                                    Shop shop = JsonParser2.parseShopInfo(json_all);
                                    UserSession.setJpushAlias(RegisterActivity.this, shop.getShopId());
                                    LogUtils.logError(TAG, "ShopInfo", shop.toString());

                                    PreferenceUtils.putObject(RegisterActivity.this, "shopInfo", shop);
                                    intent = new Intent(RegisterActivity.this, HomesActivity.class);
                                    // HomesActivity receives the integer 2 under "type", and this
                                    // screen finishes so Back does not return to the bind form.
                                    intent.putExtra("type", 2);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                            case 1:
                                showToastById(R.string.fail_shop_info);
                                break;
                            default:
                                String msg = JsonUtils.getString(json_all, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Resetting to 60 and removing any queued tick ensures only one chain of ticks runs, even
        // when startCountdown is called twice in a row.
        countdown = 60;
        handler.removeCallbacks(runnable);
        // The first tick comes one second later, so the button shows "59S" first and "1S" last
        // before being restored.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * 设置验证码定时器
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Decrements before testing, so 60 becomes 59 on the first tick, and a callback's
            // reset to 0 becomes -1 and ends the countdown on the next tick.
            --countdown;
            // While time remains the button shows the seconds left, stays disabled with the grey
            // shape, and schedules the next tick one second later.
            if (countdown > 0) {
                codeButton.setText(countdown + "S");
                codeButton.setClickable(false);
                codeButton.setEnabled(false);
                codeButton.setBackgroundResource(R.drawable.activity_checkpass_unclick_shape);
                handler.postDelayed(this, 1000);
            } else {
                // 剩余0秒后恢复
                codeButton.setText(getResources().getString(R.string.obtain_verification_code_repeat));
                // Removes any tick still queued so the countdown stops, then re-enables the button
                // with the blue shape and the "get again" text.
                handler.removeCallbacks(this);

                codeButton.setClickable(true);
                codeButton.setEnabled(true);
                codeButton.setBackgroundResource(R.drawable.common_round_blue_shape);
            }
        }
    };

}
