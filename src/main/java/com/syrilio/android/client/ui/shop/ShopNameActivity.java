/*
 * Edits the shop's name and posts it to the server, and guards against leaving with an unsaved
 * change. initData fills the input from the "shopInfo" extra, which becomes the original name.
 * Save sends a request only when the trimmed text differs from that original. On success the name
 * is written into the session's Shop, persisted through PreferenceUtils and returned to the caller
 * with result code 10005, and the activity finishes. The back arrow and the back key share one
 * rule: leave at once if the name was saved, is blank or is unchanged, otherwise show a
 * confirmation popup that dims the window until it is dismissed.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 店铺名称相关信息
 */
public class ShopNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 顶部左侧按钮
     */
    private ImageView backButton;

    /**
     * 标题栏
     */
    private TextView titleText;

    /**
     * 店铺名称输入框
     */
    private EditText nameEdit;

    /**
     * 保存
     */
    private Button saveButton;

    /**
     * Starts as the launching intent and is replaced by the result intent after a successful save.
     */
    private Intent resultIntent;

    /**
     * 退出确认框
     */
    private PopupWindow exitPopup;

    /**
     * 名程是否已保存
     */
    private boolean nameSaved;

    /**
     * 原始名字
     */
    private String originalName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finds the views and then calls initData, so the input exists before it is
        // prefilled.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_shop_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        nameEdit = (EditText) findViewById(R.id.content);
        saveButton = (Button) findViewById(R.id.save_btn);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("店铺名称");
        saveButton.setOnClickListener(this);
        resultIntent = getIntent();
        if (null != resultIntent) {
            // A null or empty "shopInfo" leaves the field empty and originalName possibly null, so
            // any non-blank entry then counts as a change.
            originalName = resultIntent.getStringExtra("shopInfo");
            if (!StringUtils.isEmpty(originalName)) {
                nameEdit.setText(originalName);
                Editable etext = nameEdit.getText();
                // The cursor is placed after the prefilled text, so typing appends to the current
                // name.
                int position = etext.length();
                nameEdit.setSelection(position);
            }
        }
    }

    private void saveShopName(final String content) {

        // A true result from isValidFormat is treated as a format error and stops the save before
        // trimming or any request.
        if (StringUtils.isValidFormat(this, content)) {
            showToast("输入内容格式错误");
            return;
        }

        // The content is trimmed again with trimContent before the blank check, so the trimmed
        // form is what gets sent and stored.
        final String shopName = StringUtils.trimContent(content);

        if (StringUtils.isBlank(shopName)) {
            showToast("您还没有输入任何内容");
            return;
        }

        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();

        String requestUrl = "http://api.shopapp.example/shop/manager/basic/name";
        OkHttpClientManager.postBuilder()
                .url(requestUrl)
                .addParam("content", shopName)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception exception) {
                        dismissProgress();
                        // nameSaved is reset on every non-success outcome, so the back rule keeps
                        // asking for confirmation.
                        nameSaved = false;
                        exception.printStackTrace();
                        LogUtils.logError(tag, "onError", exception.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        JSONObject jsonObjInfo = new JSONObject();
                        jsonObjInfo = JsonUtils.parseJSONObject(response, jsonObjInfo);
                        int code = JsonUtils.getInt(jsonObjInfo, "statusCode", -1);
                        LogUtils.logError(tag, "code", "" + code);
                        switch (code) {
                            case 0:
                                nameSaved = true;
                                // The session's Shop is given the new name here and then stored
                                // under "shopInfo" through PreferenceUtils.
                                Shop shopInfo = UserSession.getShopInfo(ShopNameActivity.this);
                                resultIntent = new Intent(ShopNameActivity.this, ShopSettingActivity.class);
                                Bundle b = new Bundle();
                                b.putString("shopInfo", shopName);
                                shopInfo.setName(shopName);
                                resultIntent.putExtras(b);
                                // The caller receives result code 10005 with the new name under
                                // "shopInfo" in the extras.
                                setResult(10005, resultIntent);
                                PreferenceUtils.putObject(ShopNameActivity.this, "shopInfo", shopInfo);
                                showToast(getString(R.string.success_modify));
                                finish();
                                break;
                            case 1:
                                // 未登录
                                nameSaved = false;
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // 其他错误
                                String message = JsonUtils.getString(jsonObjInfo, "msg", "");
                                showToast(message);
                                nameSaved = false;
                                break;
                        }
                    }
                });
    }

    private void showExitConfirm() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_stop_agent, null);
        final int screenWidth = DisplayUtils2.getScreenWidth(this);
        //设置contentView
        exitPopup = new PopupWindow(contentView, screenWidth - 80, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background drawable is set on the popup.
        exitPopup.setBackgroundDrawable(new ColorDrawable(0x0000));
        // The window is dimmed to 0.8 alpha while the popup shows; PopupDismissListener restores
        // it to 1.
        ViewUtils.setWindowAlpha(ShopNameActivity.this, 0.8f);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        Button yes = (Button) contentView.findViewById(R.id.dialog_ok);
        Button no = (Button) contentView.findViewById(R.id.dialog_cancel);
        title.setText("名称尚未保存，确认退出？");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null and isShowing checks cover a popup that has already been dismissed;
                // only the confirm button goes on to finish the activity.
                if (exitPopup != null && exitPopup.isShowing()) {
                    exitPopup.dismiss();
                }
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitPopup != null && exitPopup.isShowing()) {
                    exitPopup.dismiss();
                }
            }
        });
        exitPopup.setOnDismissListener(new PopupDismissListener());
        exitPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                String shopName = nameEdit.getText().toString().trim();
                // Leaving needs no prompt when the name was saved, the field is blank or the
                // trimmed text equals the original; e.g. with original "Tea House" and typed " Tea
                // House ", the screen closes at once.
                if (nameSaved || StringUtils.isBlank(shopName) || shopName.equals(originalName)) {
                    finish();
                } else {
                    showExitConfirm();
                }
                break;
            case R.id.save_btn:
                shopName = nameEdit.getText().toString().trim();
                // An unchanged name finishes without a request; a changed one keeps the screen
                // open until the server answers.
                if (!shopName.equals(originalName)) {
                    saveShopName(shopName);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String shopName = nameEdit.getText().toString().trim();
            // Same leave-or-confirm rule as the back arrow in onClick.
            if (nameSaved || StringUtils.isBlank(shopName) || shopName.equals(originalName)) {
                finish();
                // Both branches return false without calling super, so the back key gets no
                // default handling and this method alone decides whether to finish or prompt.
                return false;
            } else {
                showExitConfirm();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Restores full window alpha and clears the reference, so the null checks in the
            // popup's button listeners find no popup after dismissal.
            ViewUtils.setWindowAlpha(ShopNameActivity.this, 1f);
            exitPopup = null;
        }
    }
}
