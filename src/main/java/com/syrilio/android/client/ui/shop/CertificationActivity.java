/*
 * Offers a choice between personal and enterprise real-name certification. Each tap reads the shop
 * from UserSession at that moment and opens CertificationSuccessActivity if the matching
 * certification flag is set, or the matching form otherwise.
 */
package com.syrilio.android.client.ui.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.UserSession;

/**
 * 实名认证
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;

    private LinearLayout personalLayout;//个人实名认证
    private LinearLayout enterpriseLayout;//企业实名认证

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_certification);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        personalLayout = (LinearLayout) findViewById(R.id.personal_linear);
        enterpriseLayout = (LinearLayout) findViewById(R.id.enterprise_linear);
        initData();
    }

    @Override
    protected void initData() {
        // The title is set in code, so this layout's title text is always "实名认证".
        titleName.setText("实名认证");
        titleBack.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        enterpriseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.personal_linear:
                // The shop is fetched fresh on each tap rather than cached in a field, so the
                // choice follows whatever UserSession currently holds.
                if (UserSession.getShopInfo(this).isHaveUserAuthentication()) {
                    openActivity(CertificationSuccessActivity.class);
                } else {
                    openActivity(CertificationPersonalActivity.class);
                }
                break;
            case R.id.enterprise_linear:
                if (UserSession.getShopInfo(this).isHaveEnterpriseAuthentication()) {
                    // Both branches open the same success screen with no extras, so it is not told
                    // which certification type succeeded.
                    openActivity(CertificationSuccessActivity.class);
                } else {
                    openActivity(CertificationCompanyActivity.class);
                }

                break;
        }
    }
}
