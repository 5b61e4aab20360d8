/*
 * Collects free-text feedback and posts it to the server. After each edit a text watcher updates
 * an n/1000 counter and cuts any text beyond 1000 characters. Submitting rejects empty input,
 * emoji and a missing network, then posts the trimmed content. Status 0 shows a success toast and
 * closes the screen, status 1 opens login, and any other code shows the server's msg.
 */
package com.syrilio.android.client.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.syrilio.android.client.utils.ToastUtils;

import org.json.JSONObject;

/**
 *意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private ImageView titleBack;        //返回按钮

    private TextView titleName;         //标题

    private EditText contentEdit;       //反馈内容

    /**
     * Shows the current length as, for example, 42/1000.
     */
    private TextView contentCount;      //字数统计

    /**
     * A LinearLayout serves as the submit button through its click listener.
     */
    private LinearLayout submitLayout;  //提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_feedback);

        titleBack = (ImageView)findViewById(R.id.title_back);
        titleName = (TextView)findViewById(R.id.title_name);
        contentEdit = (EditText)findViewById(R.id.activity_feedback_content);
        contentCount = (TextView)findViewById(R.id.activity_feedback_content_nums);
        submitLayout = (LinearLayout)findViewById(R.id.activity_feedback_submit);

        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);

        titleName.setText("意见反馈");

        // Length limiting and the counter are both driven by this watcher on every edit.
        contentEdit.addTextChangedListener(new ContentWatcher());

        submitLayout.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An inner class, so it can reach contentEdit and contentCount of the activity; only
     * afterTextChanged does any work.
     */
    class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The trimmed text is used only for the emoji test; the length checks below use the
            // untrimmed field length.
            String content = contentEdit.getText().toString().trim();

            // When emoji are present, neither the counter nor the limit is updated here;
            // submitFeedback rejects such text later.
            if(!StringUtils.containsEmoji(FeedbackActivity.this,content)){

                //最多1000字符

                if(contentEdit.length()>1000){
                    //反馈内容太多

                    ToastUtils.showToast(FeedbackActivity.this,getString(R.string.shop_out_nums));

                    // Deletes everything from index 1000 onward, so 1003 characters lose the last
                    // 3; the edit and the setText below re-enter this watcher, and once the length
                    // is 1000 the else branch sets the counter to 1000/1000.
                    s.replace(1000,contentEdit.length(),"");

                    contentEdit.setText(s);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start.
                    contentEdit.setSelection(contentEdit.length());

                }else{
                    //设置字数显示颜色
                    contentCount.setTextColor(getResources().getColor(R.color.common_text72));

                    //字数显示
                    contentCount.setText(String.valueOf(contentEdit.length() + "/1000"));

                }
            }
        }
    };

    /**
     * 提交反馈
     */
    private void submitFeedback(){

        // Trimming means input made only of spaces counts as empty.
        String content = contentEdit.getText().toString().trim();

        // The checks run in the order empty, emoji, network, and only the first failure is
        // reported.
        if(StringUtils.isEmpty(content)){

            showToast("您还没有输入任何内容");

        }else if(StringUtils.containsEmoji(this,content)){

            showToast("暂不支持输入表情");

        }else if(!NetworkUtils.isNetworkAvailable(this)){

            showToast(getString(R.string.request_check_net));

        }else{
            // Both callbacks dismiss this indicator, so it goes away whether the post succeeds or
            // fails.
            showProgress();

            OkHttpClientManager.postBuilder()
                    .addParam("content",content)
                    .url("http://api.shop-app.example/system/user/feedback")
                    .build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();

                    showToast(getString(R.string.request_fail));

                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();

                    LogUtils.logError(tag,"onSuccess",response);

                    //解析

                    JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());

                    // A missing or unreadable statusCode gives -1 and lands in the default branch.
                    int code = JsonUtils.getInt(obj, "statusCode", -1);

                    switch (code){

                        case 0:      //成功

                            showToast(getString(R.string.success_submit));

                            // Only success closes the screen; every other outcome keeps the typed
                            // text in place.
                            FeedbackActivity.this.finish();

                            break;

                        case 1:        //登录过期

                            openActivity(LoginActivity.class);

                            showToast(getString(R.string.request_overdue));

                            break;

                        default:   //失败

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
        // The back arrow and the submit layout share this listener and are told apart by view id.
        switch (v.getId()){
            case R.id.title_back:

                FeedbackActivity.this.finish();

                break;

            case R.id.activity_feedback_submit:

                submitFeedback();

                break;
        }
    }
}
