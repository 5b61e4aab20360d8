/*
 * Lets a shop apply to become a supplier and shows where that application stands. initData reads
 * the cached shop once into shopInfo; an existing supplier just gets a disabled "已是供货商" button,
 * while anyone else triggers checkSupplierStatus, which GETs the supplier-apply endpoint and sets
 * the button to either a pending or an apply state. Tapping the button when not a supplier opens
 * showConfirmDialog, whose OK button runs submitSupplierApply, a POST to the same URL. On success
 * that POST switches the button to the pending state. shopInfo is shared by initData and onClick,
 * and a null value counts as not a supplier in both.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

/**
 * 申请供应商
 */
public class ApplySupplierActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in initData and not refreshed, so onClick decides from the state the screen opened
     * with.
     */
    private Shop shopInfo;

    private ImageView titleBack;
    private TextView titleName;
    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_apply_supplier);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        applyButton = (Button) findViewById(R.id.apply_btn);
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        shopInfo = UserSession.getShopInfo(this);

        // An existing supplier skips the network status check entirely.
        if (shopInfo != null && shopInfo.isSupplier()){
            titleName.setText("供货商");
            applyButton.setFocusable(false);
            applyButton.setClickable(false);
            applyButton.setText("已是供货商");
        } else {
            titleName.setText(getString(R.string.please_application_supplier));
            checkSupplierStatus();
        }

        // Attached in both branches, and Android's setOnClickListener turns clickability back on.
        // This makes the supplier test in onClick what actually keeps an existing supplier from
        // opening the dialog.
        applyButton.setOnClickListener(this);
    }

    /**
     * 判断供应商申请状态
     */
    private void checkSupplierStatus() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // The same URL serves both purposes: GET reads the application state here and POST
            // submits in submitSupplierApply.
            String url = "https://api.shop.example/shop/account/supplier-apply";
            OkHttpClientManager.getBuilder()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());

                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());

                            LogUtils.logError(tag, "response", object.toString());
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // A true data flag means an application is already pending, so
                                    // the button shows the in-progress text in grey and stops
                                    // taking clicks. A false or missing flag makes it a blue,
                                    // clickable apply button.
                                    boolean isShow = JsonUtils.getBoolean(object, "data", false);
                                    if (isShow) {
                                        applyButton.setText(getString(R.string.please_application_in));
                                        applyButton.setTextColor(getResources().getColor(R.color.common_textaa));
                                        applyButton.setFocusable(false);
                                        applyButton.setClickable(false);
                                    } else {
                                        applyButton.setText(getString(R.string.please_application_supplier));
                                        applyButton.setTextColor(getResources().getColor(R.color.common_blue));
                                        applyButton.setFocusable(true);
                                        applyButton.setClickable(true);
                                    }

                                    break;
                                // Status 1 opens the login screen with the request_overdue
                                // message; any other non-zero code shows the server's msg.
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:

                                    String msg = JsonUtils.getString(object, "msg", "");
                                    showToast(msg);

                                    break;
                            }
                            dismissProgress();
                        }
                    });
        }

    }

    /**
     * 申请供应商
     */
    private void submitSupplierApply() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // No body fields are added; the application is tied to the logged-in account by the
            // server.
            String url = "https://api.shop.example/shop/account/supplier-apply";
            OkHttpClientManager.postBuilder()
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgress();
                            JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());

                            LogUtils.logError(tag, "onSuccess", object.toString());
                            int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // Success puts the button into the same pending, non-clickable
                                    // state that checkSupplierStatus shows for a pending
                                    // application, so a second submission can't be started from
                                    // this screen.
                                    applyButton.setText(getString(R.string.please_application_in));
                                    applyButton.setFocusable(false);
                                    applyButton.setClickable(false);
                                    break;

                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;

                                default:
                                    String msg = JsonUtils.getString(object, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    private void showConfirmDialog() {
        // Builds a confirmation dialog from common_dialog_new. OK closes it and then submits the
        // application; cancel only closes it.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        // The side padding is in raw pixels; together with the MATCH_PARENT width it leaves a gap
        // on each side of the dialog.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();

        // The child views are looked up on the inflated view v, so doing this after show() still
        // finds them.
        TextView titleTv = (TextView) v.findViewById(R.id.tips);
        titleTv.setText(getString(R.string.please_is_sure_application_supplier));

        View cancle = v.findViewById(R.id.cancel);

        View ok = v.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitSupplierApply();
            }
        });

        cancle.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.apply_btn:
                // The dialog opens only for a shop that is null or not yet a supplier.
                if(shopInfo == null || !shopInfo.isSupplier()){
                    showConfirmDialog();
                }
                break;
        }
    }
}
