/*
 * Shows a shop's current free-shipping threshold and lets the seller change, delete or share it.
 * The threshold is cached in preferences under "free_ship_info" as a whole-number string in
 * hundredths, and initData reads it once into freeShipInfo. The modify dialog passes a typed yuan
 * amount to saveFreeShip, and the delete dialog leads to deleteFreeShip. Both post to the server
 * and, on status 0, rewrite the cached shop's full-free-shipping flag and the cached threshold.
 * The onClick switch routes the four tappable views to these paths, and PriceTextWatcher trims
 * what can be typed into the amount field.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.FreeShip;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.shop.SpecificAreaActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

public class FreeShipModifyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FreeShipModifyActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;

    private TextView amountText;
    private LinearLayout modifyLayout;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;

    /**
     * Amount field of the modify dialog. It is assigned only when showModifyDialog runs, so
     * saveFreeShip reads the field of the dialog shown most recently.
     */
    private EditText priceEdit;

    /**
     * Cached threshold record. When it is null, deleteFreeShip does nothing and saveFreeShip
     * creates a new one on success.
     */
    private FreeShip freeShipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finds the views and then calls initData, so listeners and the amount label are
        // set only after the layout is inflated.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_update_freeship);

        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);

        amountText = (TextView) findViewById(R.id.full_amount_text);
        modifyLayout = (LinearLayout) findViewById(R.id.modify_linear);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_linear);
        shareLayout= (LinearLayout) findViewById(R.id.share_linear);

        initData();
    }

    @Override
    protected void initData() {
        titleView.setText("满包邮");

        backButton.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // The stored record is read only here; saveFreeShip later updates this field directly
        // instead of reading preferences again.
        freeShipInfo = (FreeShip) PreferenceUtils.getObject(FreeShipModifyActivity.this, "free_ship_info", null);

        if (freeShipInfo != null && !StringUtils.isEmpty(freeShipInfo.getFullPrice())) {
            // The stored price is hundredths as a long: "1250" gives 1250 / 100.0 = 12.5 before
            // formatting. When no price is stored, the label keeps its layout text.
            long priceLong = Long.valueOf(freeShipInfo.getFullPrice());
            double priceDouble = priceLong / 100.0;
            amountText.setText(String.valueOf("消费满" + StringUtils.formatPrice(priceDouble) + "元包邮"));
        }
    }

    private void saveFreeShip() {
        String price = priceEdit.getText().toString().trim();

        // Blank input only shows a toast. Amounts are capped at 999, so 999 passes and 999.01 is
        // refused before the network check.
        if (StringUtils.isBlank(price)) {
            showToast("您还没有输入金额");
        } else if (Double.parseDouble(price) > 999.00) {
            showToast("满包邮运费不能大于999元");
        } else {
            if (!NetworkUtils.isNetworkAvailable(FreeShipModifyActivity.this)) {
                showToast(getString(R.string.request_check_net));
                return;
            }
            // Both callbacks dismiss the progress indicator as their first step, so every path out
            // of the request hides it.
            showProgress();

            // The typed amount is converted by MoneyUtils.yuanToFen before sending, and the
            // remote-area flag is always sent as "1". The same converted string is cached on
            // success so that initData can divide it by 100 on a later visit.
            OkHttpClientManager.postBuilder().url("https://api.shop.example/marketing/promotion/full-free-shipping").addParams("fullPrice", MoneyUtils.yuanToFen(price)).addParams("remoteAreasNoFreeShipping", String.valueOf(1)).build().execute(new StringCallback() {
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
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A reply that does not parse or has no statusCode yields -1 and falls to the
                    // default branch, which shows the server's msg or an empty string.
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0://成功
                            // Marks the cached shop as having full free shipping so that anything
                            // reading "shopInfo" from preferences sees the change.
                            Shop shopInfo = UserSession.getShopInfo(FreeShipModifyActivity.this);
                            shopInfo.setFullFreeShipping(true);
                            PreferenceUtils.putObject(FreeShipModifyActivity.this, "shopInfo", shopInfo);

                            // A first save has no record yet, so one is created before the new
                            // price and flag are stored.
                            if (freeShipInfo == null) {
                                freeShipInfo = new FreeShip();
                            }
                            freeShipInfo.setFullPrice(MoneyUtils.yuanToFen(price));
                            freeShipInfo.setRemoteAreasNoFreeShipping(String.valueOf(1));
                            PreferenceUtils.putObject(FreeShipModifyActivity.this, "free_ship_info", freeShipInfo);

                            FreeShipModifyActivity.this.showToast(getString(R.string.success_modify));
                            // The label is rebuilt from the typed yuan amount, not the converted
                            // value, so it matches what the user entered.
                            amountText.setText(String.valueOf("消费满" + StringUtils.formatPrice(Double.parseDouble(price)) + "元包邮"));
                            break;
                        case 1:
                            // Status 1 opens the login screen and shows the expired-session
                            // message; this activity stays open.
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

    /**
     * Builds a full-width confirmation dialog with 50-pixel side padding on the decor view. Both
     * buttons close the dialog first, and only ok goes on to deleteFreeShip.
     */
    private void showDeleteDialog() {
        final android.app.Dialog dialog = new android.app.Dialog(FreeShipModifyActivity.this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewDialog = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(viewDialog);
        dialog.show();

        TextView tipsView = (TextView) viewDialog.findViewById(R.id.tips);
        Button cancel = (Button) viewDialog.findViewById(R.id.cancel);
        Button ok = (Button) viewDialog.findViewById(R.id.ok);

        tipsView.setText("确定删除满包邮活动吗？");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // Runs after the dialog is cancelled, so the dialog is gone before the request's
                // progress indicator appears.
                deleteFreeShip();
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

    private void deleteFreeShip() {
        // Without a cached record there is no id to send, so the delete is dropped with no
        // message.
        if (freeShipInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(FreeShipModifyActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        OkHttpClientManager.postBuilder().url("https://api.shop.example/marketing/promotion/delete-full-free-shipping").addParams("fullFreeShippingId", freeShipInfo.getId()).build().execute(new StringCallback() {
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
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0://成功
                        Shop shopInfo = UserSession.getShopInfo(FreeShipModifyActivity.this);
                        shopInfo.setFullFreeShipping(false);
                        PreferenceUtils.putObject(FreeShipModifyActivity.this, "shopInfo", shopInfo);
                        // Clearing "free_ship_info" and finishing means the next visit starts with
                        // no threshold, and this screen is not reused after a delete.
                        PreferenceUtils.putObject(FreeShipModifyActivity.this, "free_ship_info", null);

                        FreeShipModifyActivity.this.showToast(getString(R.string.success_delete));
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

    /**
     * Uses the same dialog frame as the delete prompt but with the amount layout. Each call
     * replaces priceEdit and attaches a new PriceTextWatcher to the new field.
     */
    private void showModifyDialog() {
        final android.app.Dialog dialog = new android.app.Dialog(FreeShipModifyActivity.this, R.style.ScreenDialog);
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

        // The area button leaves the amount unsaved and opens SpecificAreaActivity with "from" set
        // to 1.
        goSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                Intent intent = new Intent(FreeShipModifyActivity.this, SpecificAreaActivity.class);
                intent.putExtra("from", 1);
                FreeShipModifyActivity.this.startActivity(intent);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                saveFreeShip();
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
            case R.id.modify_linear:
                showModifyDialog();
                break;
            case R.id.delete_linear:
                showDeleteDialog();
                break;
            case R.id.share_linear:
                // Share reads the stored record again into a local that hides the field, passing a
                // new FreeShip as the default. It does nothing unless both a shop and a stored
                // price exist.
                Shop shopInfo = UserSession.getShopInfo(FreeShipModifyActivity.this);
                FreeShip freeShipInfo = (FreeShip) PreferenceUtils.getObject(FreeShipModifyActivity.this, "free_ship_info", new FreeShip());

                if (shopInfo != null && freeShipInfo != null && !StringUtils.isEmpty(freeShipInfo.getFullPrice())) {
                    // Applies the same hundredths-to-yuan step as initData, so "99900" becomes
                    // 999.0. The shop's name, link and head image fill the share extras, and
                    // "share_from" is fixed at 1.
                    String freeShipAmount = StringUtils.formatPrice(Long.parseLong(freeShipInfo.getFullPrice()) / 100.00);
                    String shopName = UserSession.getShopInfo(FreeShipModifyActivity.this).getName();
                    String shareContent = "优惠多多，惊喜多多，畅销名品，满" + freeShipAmount + "元包邮";
                    Intent intent = new Intent(FreeShipModifyActivity.this, ShareActivity.class);
                    intent.putExtra("share_title", shopName);
                    intent.putExtra("share_content", shareContent);
                    intent.putExtra("share_url", shopInfo.getLink());
                    intent.putExtra("share_image", shopInfo.getHeadImg());
                    intent.putExtra("share_from", 1);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * EditText只允许输入两位小数，并去掉多余的前导0
     */
    class PriceTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Applies three rewrites in order on every change. Each setText re-enters this method with
         * the new text, and the caret moves to the end or just after the inserted part.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // Counts the characters after the dot. For "12.345" the dot is at index 2 and 6 -
                // 1 - 2 = 3 > 2, so the text is cut to "12.34".
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    priceEdit.setText(s);
                    priceEdit.setSelection(s.length());
                }
            }
            // A leading dot gets a zero in front, so ".5" becomes "0.5", and the caret is placed
            // after the dot at position 2.
            if (s.toString().trim().startsWith(".")) {
                s = "0" + s;
                priceEdit.setText(s);
                priceEdit.setSelection(2);
            }

            // A leading zero followed by anything but a dot is cut back to "0", so "05" becomes
            // "0" while "0.5" is kept.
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
