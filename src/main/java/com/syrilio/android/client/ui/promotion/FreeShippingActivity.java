/*
 * Lets the merchant set the order amount above which shipping is free. The title-bar button opens
 * a dialog with a price field. A text watcher keeps that field in a money format while the user
 * types. Either confirm button closes the dialog and calls submitFreeShipping, which checks the
 * amount, converts yuan to whole cents and posts it, handing the response to FreeShippingCallback
 * with this activity. priceEdit is only assigned when the dialog is built, so submitting depends
 * on the dialog having been shown first.
 */
package com.syrilio.android.client.ui.promotion;

import android.app.Dialog;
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

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;

/**
 * @Description: 满包邮
 */

public class FreeShippingActivity extends BaseActivity implements View.OnClickListener {
    final static String TAG = FreeShippingActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private Button freeShipButton;
    /**
     * Price field of the most recently opened dialog; it is null until showFreeShipDialog runs and
     * is replaced each time the dialog opens.
     */
    private EditText priceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_freeship);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        freeShipButton = (Button) findViewById(R.id.set_freeship);
        initEvents();
    }

    @Override
    protected void initEvents() {
        titleView.setText("满包邮");
        backButton.setOnClickListener(this);
        freeShipButton.setOnClickListener(this);
    }

    private void showFreeShipDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View mLoadView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_free_ship, null);
        Window window = dialog.getWindow();
        // Side padding on the decor view keeps the full-width dialog off the screen edges.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(mLoadView);
        dialog.show();


        priceEdit = (EditText) mLoadView.findViewById(R.id.price_edit);
        final Button goSetBt = (Button) mLoadView.findViewById(R.id.goset_button);
        Button cancelBt = (Button) mLoadView.findViewById(R.id.cancel);
        Button commitBt = (Button) mLoadView.findViewById(R.id.ok);

        priceEdit.addTextChangedListener(new PriceTextWatcher());
        // The go-set and OK buttons take the same path: dismiss first, then submit.
        goSetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitFreeShipping();
            }
        });

        commitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitFreeShipping();
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 取消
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
            case R.id.set_freeship:
                showFreeShipDialog();
                break;
        }
    }

    /**
     * 设置满包邮金额
     */
    final void submitFreeShipping() {
        // Checks run in order: empty text, then the 999 yuan limit, then network. Any failure
        // shows a toast and sends nothing. The limit test is strict, so exactly 999 is accepted.
        String priceStr = priceEdit.getText().toString().trim();
        if (StringUtils.isEmpty(priceStr)) {
            showToast("您还没有输入金额");
            return;
        }
        double price = Double.parseDouble(priceStr);
        if (price > 999) {
            showToast("满包邮运费不能大于999元");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgressDialog();

        // Example: 0.29 yuan times 100 gives a double just under 29, so a plain int cast would
        // yield 28 cents while rounding yields 29.
        double intMoney = price * 100;
        // 元转分，四舍五入避免浮点误差
        int finalNumber = (int) Math.round(intMoney);

        // Sends the cent amount as fullPrice, with remoteAreasNoFreeShipping fixed to 1.
        HttpClient.post().addParams("fullPrice", String.valueOf(finalNumber)).
                addParams("remoteAreasNoFreeShipping", String.valueOf(1)).
                url("https://api.shop.example/marketing/promotion/full-free-shipping").
                build().execute(new FreeShippingCallback(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Rewrites the price text as it changes: at most two decimal places, a leading point gains a
     * zero, and a leading zero may only be followed by a point. Each setText re-enters this
     * watcher with text that already passes these checks.
     */
    class PriceTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int count1) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int count1) {
            if (s.toString().contains(".")) {
                // Example: "3.456" has 5 - 1 - 1 = 3 digits after the point, which is more than 2,
                // so it is cut at index 1 + 3 to "3.45" with the cursor at the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    priceEdit.setText(s);
                    priceEdit.setSelection(s.length());
                }
            }
            // s was reassigned above, so this check sees the already-shortened text: ".123" is
            // first cut to ".12" and then becomes "0.12", with the cursor placed right after the
            // point.
            if (s.toString().trim().startsWith(".")) {
                s = "0" + s;
                priceEdit.setText(s);
                priceEdit.setSelection(2);
            }

            // Example: "05" is cut to its first character "0", while "0.5" stays because its
            // second character is the point.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    priceEdit.setText(s.subSequence(0, 1));
                    priceEdit.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
