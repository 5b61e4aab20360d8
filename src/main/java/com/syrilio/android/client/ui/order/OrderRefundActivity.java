/*
 * Collects a rejection reason of at most 100 characters and posts it, together with the order
 * number from the launching intent, to reject that order's refund request. initData reads orderNo
 * and attaches RemarkTextWatcher, which cuts input beyond 100 characters and keeps the counter
 * current. Submitting checks that the trimmed reason is not blank before disapproveRefund sends
 * the POST, which RefundCallback handles.
 */
package com.syrilio.android.client.ui.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;

/**
 * 订单退款驳回页面
 */
public class OrderRefundActivity extends BaseActivity implements View.OnClickListener {

    /** 标题部件 */
    private TextView titleView;
    /** 返回部件 */
    private ImageView backView;

    /** 备注输入部件 */
    private EditText remarkEdit;
    /** 备注数量部件 */
    private TextView remarkCount;
    /** 提交部件 */
    private LinearLayout submitLayout;
    /** 超出字数提示 */
    private Toast toast;

    /** 订单号 */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund);
        // initViews has to run before initData, which uses the views it finds.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        remarkEdit = (EditText) findViewById(R.id.activity_order_reject_remark_content);
        remarkCount = (TextView) findViewById(R.id.activity_order_reject_remark_content_nums);
        submitLayout = (LinearLayout) findViewById(R.id.activity_order_reject_remark_submit);
    }

    @Override
    protected void initData() {
        titleView.setText("驳回原因");
        // 注册部件的点击事件
        backView.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        // 为备注输入框，添加监听
        remarkEdit.addTextChangedListener(new RemarkTextWatcher());
        // The order number is read once from the "orderNo" extra and reused for every submit.
        orderNo = getIntent().getStringExtra("orderNo");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            // 提交驳回
            case R.id.activity_order_reject_remark_submit:
                // Leading and trailing whitespace is removed; spaces inside the text are kept.
                // Input made only of whitespace counts as empty.
                String reply = remarkEdit.getText().toString().trim();
                // Example: an input of "   " trims to "" and shows the prompt instead of posting.
                if (reply.equals("") || !(reply.length() > 0)) {
                    showToastById(R.string.please_input_reason_rejection);
                } else {
                    disapproveRefund(orderNo, reply);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 驳回退款
     */
    private void disapproveRefund(String orderNo, String reply) {
        // Sends orderNo and the trimmed reply as POST parameters; RefundCallback receives this
        // activity.
        HttpClient
                .post()
                .url("http://api.store.example/shop/order/disapprove-refund-apply")
                .addParams("orderNo", orderNo)
                .addParams("reply", reply)
                .build()
                .execute(new RefundCallback(this));
    }

    /**
     * 驳回原因输入框的 TextWatcher 实现
     */
    class RemarkTextWatcher implements TextWatcher {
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
            // 更新字数显示
            if (remarkEdit.length() > 100) {
                // Any earlier warning toast is cancelled first, so repeated overflows show one
                // toast rather than a queue of them.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(OrderRefundActivity.this, R.string.shop_out_nums, Toast.LENGTH_SHORT);
                toast.show();
                // 当输入字符个数超过限制的大小时，进行截断操作
                editable.replace(100, remarkEdit.length(), "");
                remarkEdit.setText(editable);
                remarkEdit.setSelection(remarkEdit.length());
                remarkCount.setTextColor(Color.RED);
            } else {
                remarkCount.setTextColor(Color.BLACK);
                // Example: a 42-character reason shows "42/100" in black.
                remarkCount.setText(String.valueOf(remarkEdit.length() + "/100"));
            }
        }
    }

}
