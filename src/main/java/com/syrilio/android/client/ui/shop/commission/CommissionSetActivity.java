/*
 * Shows a screen for setting commissions on shop goods. It has one pager page, a
 * CommissionSetFragment, and a row of four sort buttons that pass a numeric sort type to that
 * fragment. The left header action fetches the shop's default commission and shows it in a centred
 * popup with three integer fields. Confirming the popup checks the values and posts them back.
 * Server replies are handled one way in both requests: status 0 is success, status 1 opens
 * LoginActivity, and any other status shows the reply's "msg" text. The popup reference and the
 * three EditText fields are shared between the dialog, submit and dismiss code.
 */
package com.syrilio.android.client.ui.shop.commission;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the header and the sort buttons, and dispatches on view id in
 * onClick.
 */
public class CommissionSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null only while the commission popup exists; DismissListener resets it to null, so every
     * use checks it first.
     */
    private PopupWindow popupWindow;

    /**
     * The only page in the pager and the target of every setSortType call in onClick.
     */
    private CommissionSetFragment commissionFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView titleBackImage;
    private LinearLayout searchLinear;
    private TextView searchTitle;
    private ScrollView outerScrollView;
    private View header;
    private ViewPager pager;
    private LinearLayout commonLeftLinear;
    private ImageView commonLeftImage;
    private TextView commonLeftText;
    private LinearLayout commonRightLinear;
    private ImageView commonRightImage;
    private TextView commonRightText;
    private CheckButton allGoodsCheckBtn;
    private CheckButton agentNumCheckBtn;
    private CheckButton salesVolumeCheckBtn;
    private CheckButton commissionRateCheckBtn;

    /**
     * These three fields are assigned only when showSetCommissionDialog inflates the popup;
     * submitCommissionSetting reads them afterwards.
     */
    private EditText fullShopCommissionEdit;
    private EditText directRewardEdit;
    private EditText indirectRewardEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews looks up the views and then calls initData, so listeners and texts are set
        // only after every field is assigned.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_commission_set);

        titleBackImage = (ImageView) findViewById(R.id.title_back);
        searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScrollView = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        commonLeftLinear = (LinearLayout) findViewById(R.id.common_left_linear);
        commonLeftImage = (ImageView) findViewById(R.id.common_left_image);
        commonLeftText = (TextView) findViewById(R.id.common_left_text);
        commonRightLinear = (LinearLayout) findViewById(R.id.common_right_linear);
        commonRightImage = (ImageView) findViewById(R.id.common_right_image);
        commonRightText = (TextView) findViewById(R.id.common_right_text);
        allGoodsCheckBtn = (CheckButton) findViewById(R.id.all_goods_checkBtn);
        agentNumCheckBtn = (CheckButton) findViewById(R.id.agent_num_checkBtn);
        salesVolumeCheckBtn = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
        commissionRateCheckBtn = (CheckButton) findViewById(R.id.commission_rate_checkBtn);

        // Must run after all findViewById calls above, because initData dereferences each of these
        // fields.
        initData();
    }

    @Override
    protected void initData() {
        titleBackImage.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        searchTitle.setText("商品名称");

        commonLeftLinear.setOnClickListener(this);
        commonRightLinear.setOnClickListener(this);
        allGoodsCheckBtn.setOnClickListener(this);
        agentNumCheckBtn.setOnClickListener(this);
        salesVolumeCheckBtn.setOnClickListener(this);
        commissionRateCheckBtn.setOnClickListener(this);

        commonLeftImage.setBackgroundResource(R.drawable.commission_default);
        commonLeftText.setText("默认佣金");
        commonRightImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        commonRightText.setText("批量设置");

        // Starts with "all goods" as the pressed sort button in its down state with no compound
        // drawables; the other three keep their layout state until a click resets them.
        allGoodsCheckBtn.setmIsDown(true);
        allGoodsCheckBtn.setChecked(true);
        allGoodsCheckBtn.setCompoundDrawables(null, null, null, null);
        allGoodsCheckBtn.refreshDrawableState();

        // size the pager to fill the scroll view below the header
        outerScrollView.post(new Runnable() {
            @Override
            public void run() {
                // post defers this until after layout, when both heights have been measured; for
                // example, a 1800-pixel scroll view with a 400-pixel header gives the pager 1400.
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = outerScrollView.getHeight() - header.getHeight();
                pager.setLayoutParams(params);
            }
        });

        commissionFragment = new CommissionSetFragment();
        // Set before the adapter is attached, so the fragment already holds the scroll view when
        // the pager creates it.
        commissionFragment.scrollView = outerScrollView;
        fragments.add(commissionFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    private void loadDefaultCommission() {
        // With no network only a toast is shown, and no progress indicator or request is started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String url = "https://api.commerce.example/agent/manager/default-commission";
            OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception exception) {
                    dismissProgress();
                    exception.printStackTrace();
                    LogUtils.logError(tag, "onError", exception.toString());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    // An unparseable body becomes an empty object, so the status below falls back
                    // to -1 and the default branch shows an empty message.
                    JSONObject resultJO = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(resultJO, "statusCode", -1);

                    switch (statusCode) {
                        case 0:
                            JSONObject dataJO = JsonUtils.getJSONObject(resultJO, "data", new JSONObject());
                            Commission shopCommission = JsonParser2.parseShopCommission(dataJO);
                            // If parsing yields null, nothing is shown; the progress indicator was
                            // already dismissed above.
                            if (shopCommission != null) {
                                showSetCommissionDialog(shopCommission);
                            }
                            break;
                        case 1: //未登录或登录过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            // Any status other than 0 or 1, including the -1 fallback, shows the
                            // server's "msg", or an empty string if that key is absent.
                            String msg = JsonUtils.getString(resultJO, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    private void showSetCommissionDialog(Commission shopCommission) {
        View resultView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_set_commission, null);
        // Width is 80 less than the screen width from DisplayUtils2, height wraps the content, and
        // focusable is true so the EditTexts can take typing.
        popupWindow = new PopupWindow(resultView, DisplayUtils2.getScreenWidth(this) - 80, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // ColorDrawable(0) gives the popup a fully transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Dims the activity window while the popup shows; DismissListener sets it back to 1.0.
        ViewUtils.setWindowAlpha(this, 0.8f);
        fullShopCommissionEdit = (EditText) resultView.findViewById(R.id.full_shop_commission);
        directRewardEdit = (EditText) resultView.findViewById(R.id.direct_reward);
        indirectRewardEdit = (EditText) resultView.findViewById(R.id.indirect_reward);
        Button okButton = (Button) resultView.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) resultView.findViewById(R.id.dialog_cancel);

        // Pre-fills the fields before the popup is shown and before any button can read them.
        fillDialogFields(shopCommission);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCommissionSetting();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Every dismissal, from Cancel, from a successful check in submit, or by other means, goes
        // through this listener.
        popupWindow.setOnDismissListener(new DismissListener());
        popupWindow.showAtLocation(resultView, Gravity.CENTER, 0, 0);
    }

    /**
     * Copies each non-empty value from the commission into its field and puts the cursor at the
     * end of the text. Empty values and a null commission leave the fields as the layout defines
     * them.
     */
    private void fillDialogFields(Commission shopCommission) {
        if (shopCommission != null) {
            String fullShopCommission = shopCommission.getCommission();
            if (!StringUtils.isEmpty(fullShopCommission)) {
                fullShopCommissionEdit.setText(fullShopCommission);
                Editable edit = fullShopCommissionEdit.getText();
                fullShopCommissionEdit.setSelection(edit.length());
            }
            if (!StringUtils.isEmpty(shopCommission.getDirectReward())) {
                directRewardEdit.setText(shopCommission.getDirectReward());
                Editable edit = directRewardEdit.getText();
                directRewardEdit.setSelection(edit.length());
            }
            if (!StringUtils.isEmpty(shopCommission.getIndirectReward())) {
                indirectRewardEdit.setText(shopCommission.getIndirectReward());
                Editable edit = indirectRewardEdit.getText();
                indirectRewardEdit.setSelection(edit.length());
            }
        }
    }

    private void submitCommissionSetting() {
        // Values are trimmed, so a field holding only spaces counts as empty and becomes "0"
        // below.
        String fullShopCommission = fullShopCommissionEdit.getText().toString().trim();
        String directReward = directRewardEdit.getText().toString().trim();
        String indirectReward = indirectRewardEdit.getText().toString().trim();

        if (StringUtils.isEmpty(fullShopCommission)) {
            fullShopCommission = "0";
        }
        // Integer.parseInt throws for decimals such as "12.5", for letters, and for values beyond
        // int range. Every such case shows one toast and leaves the popup open.
        try {
        // The value 100 itself is rejected here, as is anything higher.
        if (Integer.parseInt(fullShopCommission) >= 100) {
            showToast("设置佣金比例不能大于100");
            return;
        }
        if (StringUtils.isEmpty(directReward)) {
            directReward = "0";
        }
        if (Integer.parseInt(directReward) >= 100) {
            showToast("直接伙伴奖励比例不能大于100");
            return;
        }
        if (StringUtils.isEmpty(indirectReward)) {
            indirectReward = "0";
        }
        if (Integer.parseInt(indirectReward) >= 100) {
            showToast("间接伙伴奖励比例不能大于100");
            return;
        }

        // All three values can pass alone yet fail together. For example, 50 + 30 + 25 = 105 is
        // rejected, while 40 + 30 + 20 = 90 goes on.
        if (Integer.parseInt(fullShopCommission) + Integer.parseInt(directReward) + Integer.parseInt(indirectReward) > 100) {
            showToast("佣金之和不能大于100");
            return;
        }
        } catch (NumberFormatException e) {
            showToast("请输入有效的整数");
            return;
        }
        // The popup closes once every check passes, before the network check, so a missing
        // connection leaves only the toast.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            // Sends the checked strings, with empty inputs already replaced by "0", plus an
            // "extensionReward" parameter that is always "1".
            OkHttpClientManager.postBuilder().addParams("commission", fullShopCommission)
                    .addParams("directMerchandiseCommission", directReward)
                    .addParams("secondMerchandiseCommission", indirectReward)
                    .addParams("extensionReward", String.valueOf(1))
                    .url("https://api.commerce.example/agent/manager/commission-setting-default").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception exception) {
                    dismissProgress();
                    exception.printStackTrace();
                    LogUtils.logError(tag, "onError", exception.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onResponse(String response) {
                    // The progress indicator shown before the request is dismissed first on both
                    // the error path and the response path.
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject resultJO = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(resultJO, "statusCode", -1);
                    switch (statusCode) {
                        // Success only shows a toast. The dialog was already dismissed once the
                        // values passed the checks.
                        case 0:
                            showToast(getString(R.string.success_set_default_commission));
                            break;
                        case 1: //未登录或登录过期
                            // Status 1 sends the user to LoginActivity and shows the
                            // overdue-request text, as in loadDefaultCommission.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(resultJO, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Restores full window opacity and clears the popup reference, so a later dialog always builds
     * a new PopupWindow.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(CommissionSetActivity.this, 1.0f);
            popupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each sort button flips its own direction, passes the matching sort type to the fragment,
        // marks itself checked and resets the other three to normal.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchCommissionActivity.class);
                break;
            case R.id.common_left_linear:
                loadDefaultCommission();
                break;
            case R.id.common_right_linear:
                openActivity(BatchSettingActivity.class);
                break;
            case R.id.all_goods_checkBtn:
                // Unlike the other columns, both directions here pass sort type 1; only the
                // button's arrow state changes.
                if (allGoodsCheckBtn.getIsDown()) {
                    allGoodsCheckBtn.setmIsUp(true);
                    commissionFragment.setSortType(1);
                } else {
                    allGoodsCheckBtn.setmIsDown(true);
                    commissionFragment.setSortType(1);
                }
                allGoodsCheckBtn.setChecked(true);
                allGoodsCheckBtn.refreshDrawableState();

                // Resetting the other three buttons keeps a single sort button highlighted at a
                // time.
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();

                commissionRateCheckBtn.setmIsNormal(true);
                commissionRateCheckBtn.refreshDrawableState();
                break;
            case R.id.agent_num_checkBtn:
                // toggles between the two sort directions of this column
                if (agentNumCheckBtn.getIsDown()) {
                    agentNumCheckBtn.setmIsUp(true);
                    commissionFragment.setSortType(10);
                } else {
                    agentNumCheckBtn.setmIsDown(true);
                    commissionFragment.setSortType(9);
                }
                agentNumCheckBtn.setChecked(true);
                agentNumCheckBtn.refreshDrawableState();

                allGoodsCheckBtn.setmIsNormal(true);
                allGoodsCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();

                commissionRateCheckBtn.setmIsNormal(true);
                commissionRateCheckBtn.refreshDrawableState();
                break;
            case R.id.sales_volume_checkBtn:
                // Going from down to up sends 4, and any other state switches to down and sends 3.
                // A button first clicked in normal state therefore starts in the down direction.
                if (salesVolumeCheckBtn.getIsDown()) {
                    salesVolumeCheckBtn.setmIsUp(true);
                    commissionFragment.setSortType(4);
                } else {
                    salesVolumeCheckBtn.setmIsDown(true);
                    commissionFragment.setSortType(3);
                }
                salesVolumeCheckBtn.setChecked(true);
                salesVolumeCheckBtn.refreshDrawableState();

                allGoodsCheckBtn.setmIsNormal(true);
                allGoodsCheckBtn.refreshDrawableState();

                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();

                commissionRateCheckBtn.setmIsNormal(true);
                commissionRateCheckBtn.refreshDrawableState();
                break;
            case R.id.commission_rate_checkBtn:
                // Same toggle for commission rate: from down, up sends 12; otherwise down sends
                // 11.
                if (commissionRateCheckBtn.getIsDown()) {
                    commissionRateCheckBtn.setmIsUp(true);
                    commissionFragment.setSortType(12);
                } else {
                    commissionRateCheckBtn.setmIsDown(true);
                    commissionFragment.setSortType(11);
                }
                commissionRateCheckBtn.setChecked(true);
                commissionRateCheckBtn.refreshDrawableState();

                allGoodsCheckBtn.setmIsNormal(true);
                allGoodsCheckBtn.refreshDrawableState();

                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();

                salesVolumeCheckBtn.setmIsNormal(true);
                salesVolumeCheckBtn.refreshDrawableState();
                break;
        }
    }
}
