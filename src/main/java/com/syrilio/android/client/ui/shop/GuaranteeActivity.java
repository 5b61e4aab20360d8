/*
 * Toggles the shop's seven-day return guarantee. The current state is read from the cached shop
 * info, and a confirmation dialog asks whether to open or close it. Confirming sends a POST with
 * opt "open" or "close". On success the cached refundAssure becomes "7" or "0" and the screen
 * closes. The assureStatus field carries the state from initData through the dialog to the request
 * and its callback.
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
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;

import org.json.JSONObject;

/**
 * 七天退货保障
 */
public class GuaranteeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBack;
    private TextView titleName;
    private Button guaranteeButton;

    /**
     * Parsed from refundAssure, and any value above 0 counts as on. It stays 0 when refundAssure
     * is empty, so the screen then offers to open the guarantee. A successful toggle does not
     * update it, because the activity then finishes.
     */
    private int assureStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_guarantee);

        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        guaranteeButton = (Button) findViewById(R.id.guarantee_btn);

        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        titleName.setText("七天退货保障");

        if (getIntent()!= null) {
            // For example, refundAssure "7" gives assureStatus 7 and the label for closing the
            // guarantee, while "0" or an empty value gives the label for opening it.
            Shop shopInfo = UserSession.getShopInfo(this);
            String status = shopInfo.getRefundAssure();
            if (!StringUtils.isNullOrEmpty(status)) {
                assureStatus  = Integer.parseInt(status);
                if (assureStatus > 0) {
                    guaranteeButton.setText("关闭七天退货保障");
                } else {
                    guaranteeButton.setText("开启七天退货保障");
                }
            } else {
                guaranteeButton.setText("开启七天退货保障");
            }

        }
        guaranteeButton.setOnClickListener(this);
    }

    private void toggleAssure (int status) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String usrl = "https://api.shop.example/shop/manager/refund-assure";
            // A status above 0 asks the server to close the guarantee; otherwise it asks to open
            // it.
            String opt = status > 0 ? "close" : "open";

            OkHttpClientManager.getPostBuilder().url(usrl).addParam("opt", opt).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            JSONObject jb = JsonUtils.parseJSONObject(response, new JSONObject());
                            // statusCode defaults to -1, so a reply without it falls into the
                            // default branch and shows its "msg". Code 1 sends the user to login
                            // as an expired session.
                            int code = JsonUtils.getInt(jb, "statusCode", -1);
                            LogUtils.logError(tag, "code", code + "");
                            switch (code) {
                                case 0:
                                    Shop shopInfo = UserSession.getShopInfo(GuaranteeActivity.this);
                                    // This branch reads the assureStatus field, which holds the
                                    // same value that the dialog passed as status. The message,
                                    // the new label and the stored value therefore match the
                                    // request that was sent: closing stores "0" and opening stores
                                    // "7".
                                    if (assureStatus > 0) {
                                        showToast("退货保障已关闭");
                                        guaranteeButton.setText("开启七天退货保障");
                                        shopInfo.setRefundAssure("0");
                                    } else {
                                        showToast("退货保障已开启");
                                        guaranteeButton.setText("关闭七天退货保障");
                                        shopInfo.setRefundAssure("7");
                                    }
                                    // The changed shop info is written back under the "shopInfo"
                                    // preference key before the screen closes.
                                    PreferenceUtils.putObject(GuaranteeActivity.this, "shopInfo", shopInfo);
                                    finish();
                                    break;

                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;

                                default:
                                    String msg = JsonUtils.getString(jb, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 弹出确认窗口
     */
    private void showToggleDialog(int status) {
        // Builds a full-width dialog with 50-pixel side padding. The status parameter only chooses
        // the prompt text, while OK passes the assureStatus field to toggleAssure after closing
        // the dialog; Cancel only closes it.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(view);
        dialog.show();

        TextView tv = (TextView) view.findViewById(R.id.tips);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        Button ok = (Button) view.findViewById(R.id.ok);
        if (status > 0) {
            tv.setText("确认关闭七天退货保障？");
        } else {
            tv.setText("确认开启七天退货保障？");
        }


        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                toggleAssure(assureStatus);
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

            // The button always goes through the confirmation dialog before any request is sent.
            case R.id.guarantee_btn:
                showToggleDialog(assureStatus);
                break;

            default:
                break;
        }
    }
}
