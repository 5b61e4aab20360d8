/*
 * Works as the promotion hub: each row opens its own activity, and the back icon closes the
 * screen. The free-shipping row opens no screen directly; it first checks connectivity, shows
 * loading, sends a GET for the free-shipping data and hands the reply to FreeShippingCallback. The
 * views are looked up in initView before initData attaches listeners, so that order must hold.
 */
package com.syrilio.android.client.ui.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = PromotionActivity.class.getSimpleName();
    private TextView titleText;
    private ImageView backIcon;
    private LinearLayout freeShippingLayout;
    private LinearLayout limitedPurchaseLayout;
    private LinearLayout fightGroupsLayout;
    private LinearLayout couponLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_promotion);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backIcon = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        freeShippingLayout = (LinearLayout) findViewById(R.id.free_shipping_linear);
        limitedPurchaseLayout = (LinearLayout) findViewById(R.id.limited_purchase_linear);
        fightGroupsLayout = (LinearLayout) findViewById(R.id.fight_groups_linear);
        couponLayout = (LinearLayout) findViewById(R.id.coupon_linear);

        initData();
    }

    @Override
    protected void initData() {
        // The title is fixed here rather than taken from the intent, unlike the other promotion
        // screens.
        titleText.setText("我的促销");
        backIcon.setOnClickListener(this);
        freeShippingLayout.setOnClickListener(this);
        limitedPurchaseLayout.setOnClickListener(this);
        fightGroupsLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            // Only this row goes to the network; the others just open an activity.
            case R.id.free_shipping_linear:
                requestFreeShipping();
                break;
            case R.id.fight_groups_linear:
                openActivity(GroupOnActivity.class);
                break;
            case R.id.limited_purchase_linear:
                openActivity(DiscountActivity.class);
                break;
            case R.id.coupon_linear:
                openActivity(CouponActivity.class);
                break;
        }
    }

    /**
     * 请求包邮活动数据
     */
    private void requestFreeShipping() {
        // Without a connection only a toast appears, with no loading indicator and no request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            // Sends no parameters; what happens with the response is up to FreeShippingCallback,
            // which gets this activity.
            HttpClient.get().url("https://api.mall.example/marketing/promotion/get-full-free-shipping")
                    .build().execute(new FreeShippingCallback(this));
        }
    }
}
