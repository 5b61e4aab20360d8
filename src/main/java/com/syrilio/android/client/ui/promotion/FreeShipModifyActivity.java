/*
 * Shows the shop's current free-shipping threshold, read from the stored "free_ship_info" object,
 * and lets the user change it, delete it after confirmation, or share it. Stored amounts are cents
 * held as strings and are shown in yuan. A change goes through showEditDialog, which creates
 * priceEdit and attaches PriceTextWatcher to tidy the typed amount, and then through submit, which
 * posts the new amount with FreeShipModifyCallback. A delete goes through showDeleteDialog and
 * then deleteFreeShip, which posts the stored id with FreeShipDeleteCallback.
 */
package com.syrilio.android.client.ui.promotion;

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

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.FreeShipInfo;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.ShareActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;

/**
 * 满包邮查看、修改界面
 */
public class FreeShipModifyActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = FreeShipModifyActivity.class.getSimpleName();
    TextView fullAmountView;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout modifyLayout;
    /**
     * priceEdit is not looked up in initViews. It is assigned each time showEditDialog inflates
     * its layout, and both submit and PriceTextWatcher use it.
     */
    private EditText priceEdit;
    private LinearLayout deleteLayout;
    private LinearLayout shareLayout;
    /**
     * freeShipInfo is loaded once in initData, and deleteFreeShip takes its id from it. It is null
     * when nothing is stored.
     */
    FreeShipInfo freeShipInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_update_freeship);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        fullAmountView = (TextView) findViewById(R.id.full_amount_text);
        modifyLayout = (LinearLayout) findViewById(R.id.modify_linear);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_linear);
        shareLayout = (LinearLayout) findViewById(R.id.share_linear);

        initData();

    }

    @Override
    protected void initData() {
        titleView.setText("满包邮");
        backButton.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // The stored object is read with a null default, so a missing entry leaves the threshold
        // text unset.
        freeShipInfo = (FreeShipInfo) SpUtils.getObject(this, "free_ship_info", null);
        if (freeShipInfo != null && !StringUtils.isEmpty(freeShipInfo.getFullPrice())) {
            // fullPrice holds cents, so "9950" becomes 99.5 before formatPrice renders it in yuan.
            long price = Long.valueOf(freeShipInfo.getFullPrice());
            String msg = "消费满" + StringUtils.formatPrice(price / 100.0) + "元包邮";
            fullAmountView.setText(String.valueOf(msg));
        }

    }

    /**
     * The amount is entered in yuan and must not exceed 999. It is sent in cents, rounded to the
     * nearest cent, so 99.5 becomes 9950.
     */
    final void submit() {
        // priceEdit exists only after showEditDialog has run, and that dialog's OK button is the
        // path into this method.
        String price = priceEdit.getText().toString().trim();
        if (StringUtils.isBlank(price)) {
            showToast("您还没有输入金额");
            return;
        }

        // The limit is checked on the yuan value, so 999 passes and 999.01 is rejected.
        if (Double.parseDouble(price) > 999) {
            showToast("满包邮运费不能大于999元");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoading();
        double prices = Double.parseDouble(price) * 100;
        // This request sends remoteAreasNoFreeShipping as 1. The callback receives the typed yuan
        // text, not the cent value.
        HttpClient.post()
                .url("https://api.store.example/marketing/promotion/full-free-shipping")
                .addParams("fullPrice", String.valueOf((int) Math.round(prices)))
                .addParams("remoteAreasNoFreeShipping", String.valueOf(1))
                .build()
                .execute(new FreeShipModifyCallback(this, price));

    }

    /**
     * Uses the same full-width confirmation dialog as the discount list. OK closes the dialog
     * before it starts deleteFreeShip.
     */
    private final void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
        TextView tipsText = (TextView) layout.findViewById(R.id.tips);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel);
        Button okBtn = (Button) layout.findViewById(R.id.ok);
        tipsText.setText("确定删除满包邮活动吗？");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteFreeShip();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deleting needs the id of the stored entry, so with nothing loaded this returns silently. The
     * network check comes before showLoading, so being offline only shows a toast.
     */
    final void deleteFreeShip() {
        if (freeShipInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoading();
        HttpClient.post().url("https://api.store.example/marketing/promotion/delete-full-free-shipping")
                .addParams("fullFreeShippingId", freeShipInfo.getId()).build().execute(new FreeShipDeleteCallback(this));
    }

    /**
     * Each call inflates a fresh layout and points priceEdit at that layout's field, so the
     * watcher and submit both work on the dialog currently shown. The go-set button is handled by
     * FreeShipGoSetListener, which is given the dialog.
     */
    private final void showEditDialog() {

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog_free_ship, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
        priceEdit = (EditText) layout.findViewById(R.id.price_edit);
        Button gosetButton = (Button) layout.findViewById(R.id.goset_button);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel);
        Button okBtn = (Button) layout.findViewById(R.id.ok);
        priceEdit.addTextChangedListener(new PriceTextWatcher());
        gosetButton.setOnClickListener(new FreeShipGoSetListener(this, dialog));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submit();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.modify_linear:
                showEditDialog();
                break;
            case R.id.delete_linear:
                showDeleteDialog();
                break;
            case R.id.share_linear:
                // Sharing reads the shop and the threshold from storage again instead of using the
                // field. It shares only when a threshold is stored, and uses the shop name as the
                // title, the shop url and logo, and the amount in yuan: "5000" cents is shown as
                // 50.
                ShopInfo shopInfo = SearchHistoryStore.getShopInfo(this);
                FreeShipInfo freeShipInfo = (FreeShipInfo) SpUtils.getObject(this, "free_ship_info", new FreeShipInfo());
                if (shopInfo != null && freeShipInfo != null && !StringUtils.isEmpty(freeShipInfo.getFullPrice())) {
                    long price = Long.parseLong(freeShipInfo.getFullPrice());
                    String money_amount = StringUtils.formatPrice(price / 100.0);
                    String shareTitle = SearchHistoryStore.getShopInfo(this).getName();
                    String shareContent = "优惠多多，惊喜多多，畅销名品，满" + money_amount + "元包邮";
                    Intent shareIntent = new Intent(this, ShareActivity.class);
                    shareIntent.putExtra("shareTitle", shareTitle).putExtra("shareContent", shareContent)
                            .putExtra("shareUrl", shopInfo.getShopUrl()).putExtra("shareImage", shopInfo.getLogo());
                    startActivity(shareIntent);

                }
                break;
        }
    }

    /**
     * Keeps the typed amount in money form after each change by making three passes over the text.
     * Calling setText on priceEdit from here runs this watcher again with the new text, so each
     * rewrite is checked once more on that run.
     */
    class PriceTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // More than two digits after the point are cut off and the cursor moves to the end, so
            // "12.345" becomes "12.34".
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {//如果输入超过两位部分
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);//截取超过部分
                    priceEdit.setText(s);
                    priceEdit.setSelection(s.length());//重新定位
                }
            }

            // A leading point gets a 0 in front, so ".5" becomes "0.5" with the cursor just after
            // the point.
            if (s.toString().trim().startsWith(".")) {
                s = "0" + s;
                priceEdit.setText(s);
                priceEdit.setSelection(2);
            }


            // A leading 0 may be followed only by a point. "05" is cut back to "0", while "0.5" is
            // kept.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    priceEdit.setText(s.subSequence(0, 1));
                    priceEdit.setSelection(1);
                }
            }
        }

        /**
         * Only onTextChanged does any work, and the other two callbacks are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
