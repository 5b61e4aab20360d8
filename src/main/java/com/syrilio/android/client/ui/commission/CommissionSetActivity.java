/*
 * Shows the commission-settings screen: a header with four sort buttons over a ViewPager that
 * holds one CommissionSetFragment, all inside an outer ScrollView. Each sort tap flips that button
 * between two states, passes the matching sort code to the fragment, and resets the other three
 * buttons to normal. Side entries lead to the batch screen, the search screen, or a
 * default-commission flow. In that flow, loadDefaultCommission sends a GET whose callback is built
 * with this activity, and submitDefaultCommission validates the dialog's three ratios and posts
 * them. submitDefaultCommission reads fields bound by showCommissionDialog, so a dialog has to be
 * shown first.
 */
package com.syrilio.android.client.ui.commission;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 佣金设置Activity
 *
 */
public class CommissionSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private LinearLayout searchLayout;
    private TextView searchTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews chains into initData, so all views are bound before any listener or adapter is
        // set.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_commission_set);
        backImage = (ImageView) findViewById(R.id.back_image);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        leftLayout = (LinearLayout) findViewById(R.id.common_left_linear);
        leftImage = (ImageView) findViewById(R.id.common_left_image);
        leftText = (TextView) findViewById(R.id.common_left_text);
        rightLayout = (LinearLayout) findViewById(R.id.common_right_linear);
        rightImage = (ImageView) findViewById(R.id.common_right_image);
        rightText = (TextView) findViewById(R.id.common_right_text);
        allGoodsCheck = (CheckButton) findViewById(R.id.all_goods_checkBtn);
        agentNumCheck = (CheckButton) findViewById(R.id.agent_num_checkBtn);
        salesVolumeCheck = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
        commissionRateCheck = (CheckButton) findViewById(R.id.commission_rate_checkBtn);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchTitle.setText("商品名称");
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        allGoodsCheck.setOnClickListener(this);
        agentNumCheck.setOnClickListener(this);
        salesVolumeCheck.setOnClickListener(this);
        commissionRateCheck.setOnClickListener(this);
        leftImage.setBackgroundResource(R.drawable.commission_default);
        leftText.setText("默认佣金");
        rightImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        rightText.setText("批量设置");
        // The "all goods" button starts in the down, checked state with its compound drawables
        // removed, so it shows no icon.
        allGoodsCheck.setmIsDown(true);
        allGoodsCheck.setChecked(true);
        allGoodsCheck.setCompoundDrawables(null,null,null,null);
        allGoodsCheck.refreshDrawableState();
        // The scroll-to-top is posted so it runs after layout, once the pager content has a size.
        outerScroll.post(new ScrollToTopRunnable(this));
        fragment = new CommissionSetFragment();
        // The fragment gets the outer scroll view before the pager adapter is attached.
        fragment.scrollView = outerScroll;
        fragments.add(fragment);
        // The pager holds exactly one page, this fragment.
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    // 默认佣金设置start ======================================================
    /**
     * 默认佣金设置网络请求
     */
    private void loadDefaultCommission() {
        // With no network, the code only shows a toast; no request is made and no dialog opens.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            HttpClient.get()
                    .url("http://api.shop.example/agent/manager/default-commission")
                    .build()
                    .execute(new DefaultCommissionCallback(this));
        }
    }

    PopupWindow dialog;

    /**
     * 显示默认设置的Dialog
     */
    final void showCommissionDialog(Commission commission) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_set_commission, null);
        dialog = new PopupWindow(view, ScreenUtils.getScreenWidth(this) - 80,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        dialog.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ListViewUtils.setBackgroundAlpha(this, 0.8f);
        fullShopEdit = (EditText) view.findViewById(R.id.full_shop_commission);
        directRewardEdit = (EditText) view.findViewById(R.id.direct_reward);
        indirectRewardEdit = (EditText) view.findViewById(R.id.indirect_reward);
        Button okButton = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancle);
        // A null commission leaves all three fields blank.
        fillDialogFields(commission);
        okButton.setOnClickListener(new DefaultDialogOkListener(this));
        cancelButton.setOnClickListener(new DefaultDialogCancelListener(this));
        dialog.setOnDismissListener(new DialogDismissListener());
        dialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Each non-empty value is written into its field with the cursor placed at the end. Empty
     * values stay blank and later count as 0.
     */
    private void fillDialogFields(Commission commission) {
        if (commission != null) {
            String commisionStr = commission.getCommission();
            if (!StringUtils.isEmpty(commisionStr)) {
                fullShopEdit.setText(commisionStr);
                Editable etext = fullShopEdit.getText();
                int position = etext.length();
                fullShopEdit.setSelection(position);
            }
            if (!StringUtils.isEmpty(commission.getDirectReward())) {
                directRewardEdit.setText(commission.getDirectReward());
                Editable etext = directRewardEdit.getText();
                int position = etext.length();
                directRewardEdit.setSelection(position);
            }
            if (!StringUtils.isEmpty(commission.getIndirectReward())) {
                indirectRewardEdit.setText(commission.getIndirectReward());
                Editable etext = indirectRewardEdit.getText();
                int position = etext.length();
                indirectRewardEdit.setSelection(position);
            }
        }
    }

    private EditText fullShopEdit;
    private EditText directRewardEdit;
    private EditText indirectRewardEdit;

    /**
     * 提交默认设置的佣金比例
     */
    final void submitDefaultCommission() {
        String commission = fullShopEdit.getText().toString().trim();
        String directReward = directRewardEdit.getText().toString().trim();
        String indirectReward = indirectRewardEdit.getText().toString().trim();
        if (StringUtils.isEmpty(commission)) {
            commission = "0";
        }
        try {
        if (Integer.parseInt(commission) >= 100) {
            showToast("设置佣金比例不能大于100");
        } else {
            if (StringUtils.isEmpty(directReward)) {
                directReward = "0";
            }
            if (Integer.parseInt(directReward) >= 100) {
                showToast("直接伙伴奖励比例不能大于100");
            } else {
                if (StringUtils.isEmpty(indirectReward)) {
                    indirectReward = "0";
                }
                if (Integer.parseInt(indirectReward) >= 100) {
                    showToast("间接伙伴奖励比例不能大于100");
                } else {
                    int sumOfCommission = Integer.parseInt(commission) + Integer.parseInt(directReward) + Integer.parseInt(indirectReward);
                    if (sumOfCommission > 100) {
                        showToast("佣金之和不能大于100");
                    } else {
                        if (!NetworkUtils.isConnected(this)) {
                            showToast(getString(R.string.request_check_net));
                        } else {
                            showLoading();
                            HttpClient.post()
                                    .addParam("commission", commission)
                                    .addParam("directMerchandiseCommission", directReward)
                                    .addParam("secondMerchandiseCommission", indirectReward)
                                    .addParam("extensionReward", String.valueOf(1))
                                    .url("http://api.shop.example/agent/manager/commission-setting-default").build()
                                    .execute(new DefaultCommissionSubmitCallback(this));
                        }
                    }
                }
            }
        }
        } catch (NumberFormatException e) {
            showToast("请输入有效的整数");
        }
    }



    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;
    private LinearLayout rightLayout;
    private ImageView rightImage;
    private TextView rightText;
    private CheckButton allGoodsCheck;
    private CheckButton agentNumCheck;
    private CheckButton salesVolumeCheck;
    private CheckButton commissionRateCheck;

    /**
     * 各按钮监听事件
     */
    @Override
    public void onClick(View v) {
        // Each sort button toggles between two states and sends a code from its pair. A button
        // already in the down state switches to up and sends the second code; otherwise it goes
        // down and sends the first. Every branch then marks the tapped button checked and resets
        // the other three to normal.
        switch (v.getId()) {
            case R.id.commission_rate_checkBtn:// 佣金比例
                if (commissionRateCheck.isDown()){
                    commissionRateCheck.setmIsUp(true);
                    // Commission rate uses the pair 11 (down) and 12 (up).
                    fragment.changeSort(12);
                }else {
                    commissionRateCheck.setmIsDown(true);
                    fragment.changeSort(11);
                }
                commissionRateCheck.setChecked(true);
                commissionRateCheck.refreshDrawableState();
                allGoodsCheck.setmIsNormal(true);
                allGoodsCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                salesVolumeCheck.setmIsNormal(true);
                salesVolumeCheck.refreshDrawableState();
                break;
            case R.id.sales_volume_checkBtn:// 销量
                if (salesVolumeCheck.isDown()){
                    salesVolumeCheck.setmIsUp(true);
                    // Sales volume uses the pair 3 (down) and 4 (up).
                    fragment.changeSort(4);
                }else {
                    salesVolumeCheck.setmIsDown(true);
                    fragment.changeSort(3);
                }
                salesVolumeCheck.setChecked(true);
                salesVolumeCheck.refreshDrawableState();
                allGoodsCheck.setmIsNormal(true);
                allGoodsCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                commissionRateCheck.setmIsNormal(true);
                commissionRateCheck.refreshDrawableState();
                break;
            case R.id.agent_num_checkBtn:// 代理人数
                if (agentNumCheck.isDown()){
                    agentNumCheck.setmIsUp(true);
                    // Agent count uses the pair 9 (down) and 10 (up).
                    fragment.changeSort(10);
                }else {
                    agentNumCheck.setmIsDown(true);
                    fragment.changeSort(9);
                }
                agentNumCheck.setChecked(true);
                agentNumCheck.refreshDrawableState();
                allGoodsCheck.setmIsNormal(true);
                allGoodsCheck.refreshDrawableState();
                salesVolumeCheck.setmIsNormal(true);
                salesVolumeCheck.refreshDrawableState();
                commissionRateCheck.setmIsNormal(true);
                commissionRateCheck.refreshDrawableState();
                break;
            case R.id.all_goods_checkBtn:// 全部商品
                if (allGoodsCheck.isDown()){
                    allGoodsCheck.setmIsUp(true);
                    // "All goods" sends code 1 in both directions; only its displayed state flips.
                    fragment.changeSort(1);
                }else {
                    allGoodsCheck.setmIsDown(true);
                    fragment.changeSort(1);
                }
                allGoodsCheck.setChecked(true);
                allGoodsCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                salesVolumeCheck.setmIsNormal(true);
                salesVolumeCheck.refreshDrawableState();
                commissionRateCheck.setmIsNormal(true);
                commissionRateCheck.refreshDrawableState();
                break;
            case R.id.back_image:// 返回
                finish();
                break;
            case R.id.common_left_linear:// 默认佣金
                // Fetches the current default commission over the network rather than opening the
                // dialog directly.
                loadDefaultCommission();
                break;
            case R.id.common_right_linear:// 批量设置
                openActivity(BatchSettingActivity.class);
                break;
            case R.id.search_linear:// 搜索
                openActivity(SearchCommissionActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Dialog消失监听
     *
     */
    class DialogDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Restores full window alpha and drops the popup reference once the dialog closes.
            ListViewUtils.setBackgroundAlpha(CommissionSetActivity.this, 1f);
            dialog = null;
        }
    }

    // 默认佣金设置end ======================================================

    ViewPager pager;
    View header;
    /**
     * Handed to the fragment in initData so it can use the outer scroll view.
     */
    ScrollView outerScroll;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The one pager page; onClick sends every sort change to it.
     */
    private CommissionSetFragment fragment;

}
