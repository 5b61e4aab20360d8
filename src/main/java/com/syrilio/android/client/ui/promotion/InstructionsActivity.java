/*
 * Shows one help text chosen by the int extra "from": 1 gives the group-buy instructions and 2
 * gives the coupon instructions, each with its own title. The back icon closes the screen.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

public class InstructionsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleText;
    private TextView instructionsText;

    /**
     * Stays empty, leaving the text blank and the title unset, when "from" is missing or is
     * neither 1 nor 2.
     */
    private String instructions = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_instruction);
        backIcon = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        instructionsText = (TextView) findViewById(R.id.instructions_text);
        initData();
    }

    @Override
    protected void initData() {
        backIcon.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            int action = intent.getIntExtra("from", -1);

            if (action == 1) {
                titleText.setText("拼团使用说明");
                instructions = getString(R.string.fight_group_instructions);
            } else if (action == 2) {
                titleText.setText("优惠券使用说明");
                instructions = getString(R.string.coupon_instructions);
            }

            // Runs for any value, so an unknown mode still clears the text view to the empty
            // default.
            instructionsText.setText(instructions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
        }
    }
}
