/*
 * Shows three tabs of decoration modules (navigation, ad and recommended goods) and opens the edit
 * screen for whichever module icon is tapped. Tab buttons call switchType, which shows one tab's
 * layout and underline and hides the others. Icon taps go straight to openActivity. The three
 * recommendation icons share FitmentRecomEditActivity and differ only in the "type" int they pass.
 */
package com.syrilio.android.client.ui.shop.fitment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;

/**
 * 插入模块
 */
public class FitmentModuleActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleName;
    private ImageView titleBack;
    /**
     * Tab buttons: their clicks, not their checked state, drive switchType. Tapping the current
     * tab again simply reapplies it.
     */
    private RadioButton navRadio, adRadio, goodRadio;
    private View navLine, adLine, goodLine;
    private LinearLayout navLayout, adLayout, goodLayout;
    // nav
    private ImageView navIcon, navTextIcon;
    // ad
    private ImageView adSIcon, adRIcon;
    // good
    private ImageView recomHlIcon, recomVIcon, recomBigIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fitment_module);
        // initViews looks up views in the layout set just above, and initData needs those views,
        // so the three calls must stay in this order.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleBack = (ImageView) findViewById(R.id.title_back);
        // 切换
        navRadio = (RadioButton) findViewById(R.id.type_nav);
        adRadio = (RadioButton) findViewById(R.id.type_ad);
        goodRadio = (RadioButton) findViewById(R.id.type_good);
        navLine = findViewById(R.id.nav_line);
        adLine = findViewById(R.id.ad_line);
        goodLine = findViewById(R.id.good_line);
        // nav
        navLayout = (LinearLayout) findViewById(R.id.nav_linear);
        navIcon = (ImageView) findViewById(R.id.fitment_module_nav_i);
        navTextIcon = (ImageView) findViewById(R.id.fitment_module_nav_t);
        // ad
        adLayout = (LinearLayout) findViewById(R.id.ad_linear);
        adSIcon = (ImageView) findViewById(R.id.fitment_module_ad_s);
        adRIcon = (ImageView) findViewById(R.id.fitment_module_ad_r);
        //添加商品
        goodLayout = (LinearLayout) findViewById(R.id.good_linear);
        recomHlIcon = (ImageView) findViewById(R.id.fitment_module_recom_hl);
        recomVIcon = (ImageView) findViewById(R.id.fitment_module_recom_v);
        recomBigIcon = (ImageView) findViewById(R.id.fitment_module_recom_big);
    }

    @Override
    protected void initData() {
        titleName.setText("插入模块");
        titleBack.setOnClickListener(this);
        // tabs
        navRadio.setOnClickListener(this);
        adRadio.setOnClickListener(this);
        goodRadio.setOnClickListener(this);
        // nav
        navIcon.setOnClickListener(this);
        navTextIcon.setOnClickListener(this);
        // ad
        adSIcon.setOnClickListener(this);
        adRIcon.setOnClickListener(this);
        // good
        recomHlIcon.setOnClickListener(this);
        recomVIcon.setOnClickListener(this);
        recomBigIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The three tab ids map to switchType 1, 2 and 3. The other ids each open an edit screen.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.type_nav:
                switchType(1);
                break;
            case R.id.type_ad:
                switchType(2);
                break;
            case R.id.type_good:
                switchType(3);
                break;
            // The navigation and ad editors are opened with no extras.
            case R.id.fitment_module_nav_i:
                openActivity(FitmentNavIEditActivity.class);
                break;
            case R.id.fitment_module_nav_t:
                openActivity(FitmentNavTEditActivity.class);
                break;
            case R.id.fitment_module_ad_s:
                openActivity(FitmentAdSEditActivity.class);
                break;
            case R.id.fitment_module_ad_r:
                openActivity(FitmentAdREditActivity.class);
                break;
            case R.id.fitment_module_recom_hl:
                // Each click builds a new Bundle holding only "type". The values 51, 52 and 53 let
                // the one recommendation editor tell which icon opened it.
                Bundle hlBundle = new Bundle();
                hlBundle.putInt("type", 51);
                openActivity(FitmentRecomEditActivity.class, hlBundle);
                break;
            case R.id.fitment_module_recom_v:
                Bundle vBundle = new Bundle();
                vBundle.putInt("type", 52);
                openActivity(FitmentRecomEditActivity.class, vBundle);
                break;
            case R.id.fitment_module_recom_big:
                Bundle bigBundle = new Bundle();
                bigBundle.putInt("type", 53);
                openActivity(FitmentRecomEditActivity.class, bigBundle);
                break;
        }
    }

    /*--------------tab切换--------------------*/
    private void switchType(int type) {
        // Each case makes exactly one underline VISIBLE and the other two INVISIBLE, so they keep
        // their space. The unselected layouts go GONE. Values outside 1 to 3 change nothing.
        // Nothing calls this at startup, so the first tab state is whatever the layout file sets.
        switch (type) {
            case 1:
                navLine.setVisibility(View.VISIBLE);
                adLine.setVisibility(View.INVISIBLE);
                goodLine.setVisibility(View.INVISIBLE);
                navLayout.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.GONE);
                goodLayout.setVisibility(View.GONE);
                break;
            case 2:
                navLine.setVisibility(View.INVISIBLE);
                adLine.setVisibility(View.VISIBLE);
                goodLine.setVisibility(View.INVISIBLE);
                navLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.VISIBLE);
                goodLayout.setVisibility(View.GONE);
                break;
            case 3:
                navLine.setVisibility(View.INVISIBLE);
                adLine.setVisibility(View.INVISIBLE);
                goodLine.setVisibility(View.VISIBLE);
                navLayout.setVisibility(View.GONE);
                adLayout.setVisibility(View.GONE);
                goodLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
