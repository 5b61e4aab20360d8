/*
 * Lets the user type a column name and send it to the server, either as a new column or as a
 * rename of an existing one. initData reads the launch mode and, when editing, the column passed
 * in the intent, whose name fills the text box. The save button calls submit, which checks the
 * input and the network, picks the add or update request and posts it. Depending on the reply, the
 * screen closes with a toast, the login screen opens, or the server's message is shown.
 */
package com.syrilio.android.client.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONObject;

/**
 * 添加栏目
 */
public class ColumnSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ColumnSettingActivity.class.getSimpleName();
    // 导航栏
    private ImageView backButton;
    private TextView titleView;
    // 栏目内容
    private EditText columnEdit;
    private Button saveButton;
    // 启动编辑页面来源  1 为新增栏目   -1为编辑栏目
    private int launchMode;
    /**
     * Set only in edit mode, from the "data" extra. Its id goes with the update request and its
     * name fills the box.
     */
    private SortInfo currentColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_column_set);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        columnEdit = (EditText) findViewById(R.id.column_edit);
        saveButton = (Button) findViewById(R.id.save_btn);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "from" extra reads as -1, so the screen opens in edit mode unless the
            // caller passes exactly 1.
            launchMode = intent.getIntExtra("from", -1);
            if (launchMode == 1) {
                //新增栏目
                titleView.setText("添加栏目");
            } else {
                titleView.setText("编辑栏目");
                // 编辑栏目
                if (intent.getExtras().get("data") != null) {
                    currentColumn = (SortInfo) intent.getExtras().get("data");
                    if (currentColumn != null && !StringUtils.isEmpty(currentColumn.getName())) {
                        columnEdit.setText(currentColumn.getName());
                        Editable editable = columnEdit.getText();
                        // Moves the cursor to the end of the filled-in name, so typing continues
                        // after it.
                        columnEdit.setSelection(editable.length());
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                //跳转到上一页
                finish();
                break;
            case R.id.save_btn:
                //点击保存
                submit();
                break;
        }

    }

    /**
     * 保存
     */
    private void submit() {
        // Leading and trailing spaces are trimmed, so a name made only of spaces is rejected as
        // empty below.
        String column_contnt = columnEdit.getText().toString().trim();
        if (StringUtils.isEmpty(column_contnt)) {
            showToast("您还没有输入内容");
            return;
        }
        // Both checks run before showProgress, so a rejected save never shows the progress dialog.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        PostBuilder builder = OkHttpClientManager.postBuilder();
        String url;
        // Only edit mode adds the id parameter. Both modes then add the trimmed name and post to
        // their own address.
        if (launchMode == 1) {
            //新增
            url = "http://api.mediahub.example/wemedia/topic/add";
        } else {
            //编辑
            builder.addParam("id", currentColumn.getId());
            url = "http://api.mediahub.example/wemedia/topic/update";
        }
        builder.addParam("name", column_contnt)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                // The success text depends on the mode; in either case the screen
                                // then closes.
                                if (launchMode == 1) {
                                    showToast(getString(R.string.success_save));
                                } else {
                                    showToast(getString(R.string.success_modify));
                                }
                                finish();
                                break;
                            // Status 1 opens the login screen without finishing this one.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            // Any other status, including -1 from a reply that does not parse,
                            // shows the server's msg field and leaves the screen open for another
                            // try.
                            default:
                                String msg = JsonUtils.getString(result, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }
}
