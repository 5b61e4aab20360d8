/*
 * Shows the not-yet-withdrawn balance passed in the balance extra, formatted to two decimals, and
 * forwards that same float to WithdrawActivity when the withdraw button is pressed. A result code
 * of 1002 from the started screen closes this one as well.
 */
package com.syrilio.android.client.ui.shop.income;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;

import java.text.DecimalFormat;

/**
 * 未提现
 *
 */
public class DisWithdrawActivity extends BaseActivity implements View.OnClickListener {

    //头部控件
    private TextView titleView;
    private ImageView backButton;    //返回

    private Button withdrawButton;            //提现按钮
    private TextView balanceText;                //可用金额

    /**
     * Read from the intent's balance extra, 0 when absent, and passed on unchanged as a float to
     * WithdrawActivity.
     */
    private float balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_no);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);

        withdrawButton = (Button) findViewById(R.id.withdraw_btn);
        balanceText = (TextView) findViewById(R.id.income_available_balance);
    }

    @Override
    protected void initData() {
        titleView.setText("未提现金额");
        backButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        balance = getIntent().getFloatExtra("balance", 0);
        LogUtils.logError(tag, "available", balance + "");

        // The pattern prints at least one integer digit and exactly two decimals, e.g. 3.5 becomes
        // 3.50 and 0 becomes 0.00.
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String available = decimalFormat.format(balance);
        balanceText.setText(String.valueOf(available));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.withdraw_btn:    //  申请提现
                Intent intent = new Intent(DisWithdrawActivity.this, WithdrawActivity.class);
                intent.putExtra("balance", balance);
                startActivityForResult(intent, 1001);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any started activity that returns 1002 closes this
        // screen; the request code 1001 is not compared.
        switch (resultCode) {
            case 1002:
                finish();
                break;

            default:
                break;
        }
    }
}
