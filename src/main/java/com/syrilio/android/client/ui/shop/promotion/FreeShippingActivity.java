/*
 * Sets up a shop's free-shipping threshold for the first time. The set button opens an amount
 * dialog, and its ok button calls submitFreeShip. That method checks the amount, posts it to the
 * server in hundredths and, on status 0, marks the cached shop as having full free shipping and
 * closes the screen. Unlike the modify screen, it writes no threshold record to preferences.
 * PriceTextWatcher limits the amount field to two decimals and strips extra leading zeros, and the
 * back key simply finishes the activity.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.SpecificAreaActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

public class FreeShippingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FreeShippingActivity.class.getSimpleName();

    private TextView titleView;

    private ImageView backButton;

    /**
     * Assigned only in showPriceDialog, so submitFreeShip reads the field of the dialog shown most
     * recently.
     */
    private EditText priceEdit;

    private Button setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews inflates the layout and then calls initData, so the title and listeners are
        // set on views that already exist.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_freeship);
        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);

        setButton = (Button) findViewById(R.id.set_freeship);

        initData();
    }

    @Override
    protected void initData() {
        titleView.setText("满包邮");

        backButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
    }

    /**
     * Shows a full-width dialog with 50-pixel side padding. Ok and cancel both close it first, and
     * ok then submits. The area button opens SpecificAreaActivity with "from" set to 1 without
     * submitting.
     */
    private void showPriceDialog() {
        final Dialog dialog = new Dialog(FreeShippingActivity.this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewDialog = inflater.inflate(R.layout.layout_dialog_free_ship, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(viewDialog);
        dialog.show();

        priceEdit = (EditText) viewDialog.findViewById(R.id.price_edit);
        Button goSet = (Button) viewDialog.findViewById(R.id.goset_button);
        Button cancel = (Button) viewDialog.findViewById(R.id.cancel);
        Button ok = (Button) viewDialog.findViewById(R.id.ok);

        priceEdit.addTextChangedListener(new PriceTextWatcher());

        goSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                Intent intent = new Intent(FreeShippingActivity.this, SpecificAreaActivity.class);
                intent.putExtra("from", 1);
                FreeShippingActivity.this.startActivity(intent);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                submitFreeShip();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.set_freeship:
                showPriceDialog();
                break;
        }
    }

    private void submitFreeShip() {
        String price = priceEdit.getText().toString().trim();

        // Uses the same checks as the modify screen: blank input and amounts over 999 only show a
        // toast, before any network check.
        if (StringUtils.isBlank(price)) {
            showToast("您还没有输入金额");
        } else if (Double.parseDouble(price) > 999.00) {
            showToast("满包邮运费不能大于999元");
        } else {
            if (!NetworkUtils.isNetworkAvailable(FreeShippingActivity.this)) {
                showToast(getString(R.string.request_check_net));
                return;
            }
            showProgress();
            // Yuan to hundredths as a whole number, e.g. 12.5 becomes 1250. The product is rounded
            // to the nearest whole number.
            double fullPrice = Double.parseDouble(price) * 100;
            // The int cast has room here because the cap keeps the value at or below 99900. The
            // remote-area flag is always sent as "1".
            OkHttpClientManager.postBuilder().addParams("fullPrice", String.valueOf((int) Math.round(fullPrice))).addParams("remoteAreasNoFreeShipping", String.valueOf(1)).url("https://api.shop.example/marketing/promotion/full-free-shipping").build().execute(new StringCallback() {
                @Override
                public void onFailure(Call request, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(TAG, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    // The raw reply is written to the error log on every response, before it is
                    // parsed.
                    LogUtils.logError(TAG, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A missing or unparseable status gives -1, which leads to a toast with the
                    // server's msg or an empty string.
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0://成功
                            Shop shopInfo = UserSession.getShopInfo(FreeShippingActivity.this);
                            // Only the cached shop's flag is updated, and the screen then closes
                            // with no success toast.
                            shopInfo.setFullFreeShipping(true);
                            PreferenceUtils.putObject(FreeShippingActivity.this, "shopInfo", shopInfo);
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the key is not handed to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * EditText只允许输入两位小数，并去掉多余的前导0
     */
    class PriceTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    priceEdit.setText(s);
                    priceEdit.setSelection(s.length());
                }
            }
            if (s.toString().trim().startsWith(".")) {
                s = "0" + s;
                priceEdit.setText(s);
                priceEdit.setSelection(2);
            }

            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    priceEdit.setText(s.subSequence(0, 1));
                    priceEdit.setSelection(1);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
