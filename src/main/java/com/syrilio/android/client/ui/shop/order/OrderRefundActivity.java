/*
 * Lets a shop user type a reason of up to 100 characters for rejecting a refund request on one
 * order, then posts it to the server. onCreate inflates the layout and then calls initViews, which
 * binds the views, before initData. initData wires the click listeners, attaches the length
 * watcher and reads the order number from the launching Intent. Tapping submit checks the trimmed
 * text and hands it to submitRejectRemark, whose callback closes the screen when the server
 * reports success.
 */
package com.syrilio.android.client.ui.shop.order;

import android.content.Intent;
import android.graphics.Color;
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
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ToastUtils;

import org.json.JSONObject;

public class OrderRefundActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleName, remarkCount;
    private ImageView titleBack;
    private EditText remarkEdit;
    private LinearLayout submitLayout;

    /**
     * Read once from the "orderNo" Intent extra in initData and sent unchanged with the rejection.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
      titleName = (TextView)findViewById(R.id.title_name);
      titleBack = (ImageView)findViewById(R.id.title_back);
      remarkEdit = (EditText)findViewById(R.id.activity_order_reject_remark_content);
      remarkCount = (TextView)findViewById(R.id.activity_order_reject_remark_content_nums);
      submitLayout = (LinearLayout)findViewById(R.id.activity_order_reject_remark_submit);
    }

    @Override
    protected void initData() {
        titleName.setText("驳回原因");
        titleBack.setOnClickListener(this);
        submitLayout.setOnClickListener(this);

        remarkEdit.addTextChangedListener(new RemarkLengthWatcher());

        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
              finish();
              break;
            case R.id.activity_order_reject_remark_submit:
              /**
               * 提交驳回理由
               */
              String remark = remarkEdit.getText().toString().trim();
              // Only leading and trailing whitespace is stripped; spaces inside the text are kept.
              // A remark of only whitespace is rejected as empty.
              if (remark.equals("") || remark.length() <= 0) {
                  showToastById(R.string.please_input_reason_rejection);
                  return;
              }
              submitRejectRemark(orderNo, remark);
              break;
            default:
              break;
        }
    }

    /**
     * 提交驳回理由
     */
    private void submitRejectRemark(String orderNo, String reply) {
        // Posts orderNo and the trimmed remark as reply.
        OkHttpClientManager.postBuilder().url("https://api.shop.example/shop/order/disapprove-refund-apply").addParam("orderNo", orderNo).addParam
                ("reply", reply).build().execute(new StringCallback() {
            // A transport failure is logged and the generic server-failure toast is shown; the
            // screen stays open so the user can tap submit again.
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());

                LogUtils.logBooleanError(tag, jsonObject.toString(), true);

                try {
                    // A missing or non-numeric statusCode throws here. The catch prints it and
                    // shows the server failure toast.
                    int statusCode = Integer.valueOf(jsonObject.getString("statusCode"));
                    // Code 0 means the rejection was accepted, so a toast is shown and the screen
                    // closes. Code 1 opens LoginActivity and leaves this screen on the back stack.
                    // Any other code shows the server-failure toast.
                    if (statusCode == 0) {
                        dismissProgress();
                        showToast(getString(R.string.success_cancel_refund));
                        finish();
                    } else if (statusCode == 1) {
                        openActivity(LoginActivity.class);
                    } else {
                        showToastById(R.string.fail_server);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastById(R.string.fail_server);
                }
            }
        });
    }

    /**
     * 内部类，用于控制驳回理由输入位数
     */
    class RemarkLengthWatcher implements TextWatcher {
        /**
         * Only afterTextChanged does any work; the other two callbacks are empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // For example, pasting text that brings the length to 120 cuts it back to the first
            // 100 characters and puts the cursor at the end. Both replace and setText call this
            // watcher again; those nested calls see length 100 and write "100/100" in black. The
            // red colour is set after they return, so at the limit the counter ends up red.
            if (remarkEdit.length() > 100) {
                ToastUtils.showToast(OrderRefundActivity.this, getString(R.string.shop_out_nums));
                editable.replace(100, remarkEdit.length(), "");
                remarkEdit.setText(editable);
                remarkEdit.setSelection(remarkEdit.length());
                remarkCount.setTextColor(Color.RED);
            } else {
                remarkCount.setTextColor(Color.BLACK);
                // The counter shows the current length against the limit, so 37 characters gives
                // "37/100".
                remarkCount.setText(String.valueOf(remarkEdit.length() + "/100"));
            }
        }
    }
}
