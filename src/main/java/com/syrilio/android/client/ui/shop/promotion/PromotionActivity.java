/*
 * Promotion menu for the logged-in shop: rows open the group-buy, limited-purchase and coupon
 * screens, and the free-shipping row loads the current free-shipping setting first.
 * requestFreeShipping fetches that setting, stores it in preferences under "free_ship_info", then
 * opens the setup screen when no threshold is configured or the modify screen when one is. Which
 * rows are shown depends on the shop cached in UserSession.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.FreeShip;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = PromotionActivity.class.getSimpleName();

    private ImageView titleBack;
    private TextView titleName;
    private LinearLayout freeShippingLinear;
    private LinearLayout limitedPurchaseLinear;
    private LinearLayout fightGroupsLinear;
    private LinearLayout couponLinear;

    private Shop shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_promotion);

        titleName = (TextView) findViewById(R.id.title_name);
        titleBack = (ImageView) findViewById(R.id.title_back);
        freeShippingLinear = (LinearLayout) findViewById(R.id.free_shipping_linear);
        limitedPurchaseLinear = (LinearLayout) findViewById(R.id.limited_purchase_linear);
        fightGroupsLinear = (LinearLayout) findViewById(R.id.fight_groups_linear);
        couponLinear = (LinearLayout) findViewById(R.id.coupon_linear);

        initData();
    }

    @Override
    protected void initData() {
        // The free-shipping row is not wired here; that depends on the shop info below.
        titleName.setText("我的促销");
        titleBack.setOnClickListener(this);
        limitedPurchaseLinear.setOnClickListener(this);
        fightGroupsLinear.setOnClickListener(this);
        couponLinear.setOnClickListener(this);

        // When no shop is cached, the free-shipping row keeps its layout visibility and gets no
        // click listener, so tapping it does nothing.
        shopInfo = UserSession.getShopInfo(PromotionActivity.this);
        if (shopInfo != null) {
            // Agent shops with agent type 2 have the free-shipping row hidden and never get a
            // listener for it.
            if (shopInfo.isAgent() && shopInfo.getAgentType() == 2) {
                freeShippingLinear.setVisibility(View.GONE);
            } else {
                freeShippingLinear.setVisibility(View.VISIBLE);
                freeShippingLinear.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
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
     * 请求免运费信息
     */
    private void requestFreeShipping() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Both callbacks dismiss this dialog.
            showLoadingDialog();
            OkHttpClientManager
                    .getBuilder()
                    .url("https://api.shop.example/marketing/promotion/get-full-free-shipping")
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.debug(TAG, "onError", e.toString());
                    showToastRes(R.string.request_fail);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response,
                            new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode",
                            -1);
                    LogUtils.debug(TAG, "response", jsonObject.toString());
                    switch (statusCode) {
                        case 0:
                            FreeShip freeShip = JsonParser2
                                    .parseFreeShippingConfig(jsonObject);
                            // Stored before branching, even when parsing gives null, so the next
                            // screen can read the config from preferences under "free_ship_info".
                            PreferenceUtils.putObject(PromotionActivity.this,
                                    "free_ship_info", freeShip);
                            // No config or an empty full price means no free-shipping threshold
                            // exists yet, so the create screen opens; otherwise the modify screen
                            // opens.
                            if (null == freeShip
                                    || StringUtils.isEmpty(freeShip.getFullPrice())) {
                                openActivity(FreeShippingActivity.class);
                            } else {
                                openActivity(FreeShipModifyActivity.class);
                            }
                            break;
                        case 1:
                            // Status 1 opens the login screen with the overdue toast; any other
                            // status does nothing beyond dismissing the dialog.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                    }
                }
            });
        }
    }

}
