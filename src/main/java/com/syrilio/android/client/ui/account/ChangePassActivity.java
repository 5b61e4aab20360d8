/*
 * Lets a signed-in user change their password. onCreate calls initViews, which binds the views and
 * then calls initData to wire the back arrow and the submit button to onClick. Submitting checks
 * the three fields in order and stops at the first problem with a toast, then posts the old and
 * new passwords. Status 0 signs out on the server, clears the stored login state and the
 * remembered password, closes this screen and opens login. Status 1 also opens login, and any
 * other code shows the server's msg text.
 */
package com.syrilio.android.client.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

/**
 * 修改密码
 *
 */

public class ChangePassActivity extends BaseActivity implements View.OnClickListener{

    private ImageView titleBack;            //返回

    private TextView titleName;             //标题

    /**
     * The old, new and confirmation fields are read and trimmed only in submit, and the
     * confirmation value is never sent to the server.
     */
    private EditText oldPassEdit;           //旧密码

    private EditText newPassEdit;           //新密码

    private EditText newPassTwoEdit;        //确认密码

    private Button submitButton;            //提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData itself, so the listeners are attached only after every view has
        // been found.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call, or each lookup returns null and
        // initData fails on its first setOnClickListener.
        setContentView(R.layout.activity_change_pass);

        titleBack = (ImageView)findViewById(R.id.title_back);
        titleName = (TextView)findViewById(R.id.title_name);
        oldPassEdit = (EditText)findViewById(R.id.edit_old_pass);
        newPassEdit = (EditText)findViewById(R.id.edit_new_pass);
        newPassTwoEdit = (EditText)findViewById(R.id.edit_new_pass_two);
        submitButton = (Button)findViewById(R.id.submit_btn);

        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText(getString(R.string.system_info_change_password));

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the submit button share this one listener and are told apart by view
        // id; any other id does nothing.
        switch (v.getId()){

            case R.id.title_back:  //标题栏返回按钮

                ChangePassActivity.this.finish();

                break;

            case R.id.submit_btn:  //提交

                submit();

                break;
        }
    }

    /**
     * 密码提交
     */
    private void submit() {

        // Leading and trailing spaces are stripped, so "  abc1 " is validated and sent as "abc1".
        String originPassword = oldPassEdit.getText().toString().trim();
        String newPassword = newPassEdit.getText().toString().trim();
        String newPasswordTwo = newPassTwoEdit.getText().toString().trim();

        // Each field is checked for emptiness and then format, in the order old, new, confirm, and
        // only the first failure is shown; the match test runs after all format checks.
        if(StringUtils.isEmpty(originPassword)){

            showToastById(R.string.please_old_password_hint);

        }else if(!StringUtils.isValidPassword(originPassword)){

            showToastById(R.string.please_password_error_format);

        }else if(StringUtils.isEmpty(newPassword)){

            showToastById(R.string.please_new_password_hint);

        }else if(!StringUtils.isValidPassword(newPassword)){

            showToastById(R.string.please_password_error_format);

        }else if(StringUtils.isEmpty(newPasswordTwo)){

            showToastById(R.string.please_new_password_two_hint);

        }else if(!StringUtils.isValidPassword(newPasswordTwo)){

            showToastById(R.string.please_password_error_format);

        }else if(!newPassword.equals(newPasswordTwo)){

            showToastById(R.string.again_password_difference);

        }else if(!NetworkUtils.isNetworkAvailable(this)){

            // The network check comes last, so offline there is no request and no progress
            // indicator.
            showToast(getString(R.string.request_check_net));

        }else{

            // Both callbacks below dismiss this indicator, whether the request completes or fails.
            showProgress();

            OkHttpClientManager.postBuilder()
                    .addParam("originPassword",originPassword)
                    .addParam("newPassword",newPassword)
                    .url("https://api.shop-app.example/sign/edit-password")
                    .build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {

                    dismissProgress();

                    showToastById(R.string.fail_server);
                }

                @Override
                public void onResponse(String response) {

                    dismissProgress();

                    //解析

                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());

                    // A missing or unparsable statusCode gives -1, because parsing falls back to
                    // an empty JSONObject, and -1 lands in the default branch.
                    int code = JsonUtils.getInt(object, "statusCode", -1);

                    switch (code){

                        //修改成功
                        case 0:

                            // logout is started asynchronously and not awaited, so the local state
                            // below is cleared whatever its outcome.
                            logout();

                            UserSession.clearLoginState(ChangePassActivity.this);

                            // Blanks the stored rember_pass preference so the old password is no
                            // longer kept on the device.
                            PreferenceUtils.putString(ChangePassActivity.this, "rember_pass", "");

                            showToast(getString(R.string.success_change_password));

                            // finish only schedules the close, so openActivity on the next line
                            // still runs from this context.
                            ChangePassActivity.this.finish();

                            //跳转到登陆页面

                            openActivity(LoginActivity.class);

                            break;

                        // Unlike the success path, this opens login but leaves this activity open.
                        case 1:            //过期

                            openActivity(LoginActivity.class);

                            showToast(getString(R.string.request_overdue));

                            break;

                        //失败
                        default:

                            // An absent msg gives an empty string, which is passed to showToast as
                            // it is.
                            String msg = JsonUtils.getString(object, "msg", "");

                            showToast(msg);

                            break;
                    }
                }
            });
        }
    }

    /**
     * 注销
     */
    private void logout(){

        // Posts a sign-out request with no parameters; its result is only logged, and on failure
        // only the progress indicator is dismissed.
        OkHttpClientManager.postBuilder().url("http://api.shop-app.example/sign/out")
                .build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
            }

            @Override
            public void onResponse(String response) {

                dismissProgress();

                //解析

                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());

                // Only status 0 is acted on, and only by logging; every other code is ignored.
                int code = JsonUtils.getInt(object, "statusCode", -1);

                switch (code){

                    //成功
                    case 0:

                        LogUtils.logError(tag, "onSuccess", "logout success!");

                        break;
                }
            }
        });
    }
}
