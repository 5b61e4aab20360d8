/*
 * Shows the balance not yet withdrawn and opens WithdrawActivity to withdraw it. The balance
 * arrives as the float extra "Balance", is shown with two decimals, and is passed on under the
 * same key. When WithdrawActivity ends with result code 1002, this screen closes too.
 */
package com.syrilio.android.client.ui.income;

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

public class DisWithdrawActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView backView;
    private Button withdrawButton;
    private TextView balanceText;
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
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        withdrawButton = (Button) findViewById(R.id.withdraw_btn);
        balanceText = (TextView) findViewById(R.id.income_available_balance);
    }

    @Override
    protected void initData() {
        titleText.setText("未提现金额");
        backView.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        // Defaults to 0 when the extra is missing, so the text reads "0.00".
        balance = getIntent().getFloatExtra("Balance",0);
        LogUtils.log(TAG,"available",""+balance);
        // The pattern always gives two decimal places and at least one integer digit, so 12.5
        // shows as "12.50" and 0.3 as "0.30".
        DecimalFormat df=new DecimalFormat("##0.00");
        balanceText.setText(String.valueOf(df.format(balance)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.withdraw_btn:
                Intent intent = new Intent(this,WithdrawActivity.class);
                intent.putExtra("Balance",balance);
                // Request code 1001 is not checked in onActivityResult, which reacts only to the
                // result code.
                startActivityForResult(intent,1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1002 closes this screen; any other result, including a cancel, leaves
        // it open with the balance still shown.
        switch (resultCode){
            // 提现页返回1002时关闭本页
            case 1002:
                finish();
                break;
        }
    }
}
