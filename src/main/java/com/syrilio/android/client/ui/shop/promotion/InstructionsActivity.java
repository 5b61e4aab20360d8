/*
 * Shows a fixed instructions text picked by the integer extra "from": 1 gives the group-buy
 * instructions, 2 the coupon instructions, and the back arrow closes the screen.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

public class InstructionsActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;
    private TextView instructionsText;

    /**
     * Stays empty for any other "from" value, so the text view is cleared and the title keeps its
     * layout value.
     */
    private String instructionsContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_instruction);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        instructionsText = (TextView) findViewById(R.id.instructions_text);

        initData();
    }

    @Override
    protected void initData() {

        titleBack.setOnClickListener(this);

        Intent intent = getIntent();
        if (null != intent) {
            // The default of -1 matches neither branch.
            int fromMode = intent.getIntExtra("from", -1);
            if (fromMode == 1) {
                titleName.setText("拼团使用说明");
                instructionsContent = getString(R.string.fight_group_instructions);
            } else if (fromMode == 2) {
                titleName.setText("优惠券使用说明");
                instructionsContent = getString(R.string.coupon_instructions);
            }
            instructionsText.setText(instructionsContent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
        }
    }

}
