/*
 * Runs the agent management screen: shortcut rows, two status tabs and three sort buttons sit
 * above a pager holding a single AgentManagerFragment, which shows the list itself. Clicks on tabs
 * and sort buttons update statusType and sortType and push them into that fragment. Once the first
 * layout has run, the pager is sized to fill the scroll view below the header. On each resume the
 * screen goes back to login when no shop is stored under shopInfo, and the recommend row shares
 * the stored shop's recruit link.
 */
package com.syrilio.android.client.ui.shop.agent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

public class AgentManagerActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView backButton;
    private LinearLayout searchLayout, recommendLayout, sortLayout,
            noticeLayout, cooperatingLayout, canceledLayout, cooperatingLayoutTab, canceledLayoutTab;
    private TextView searchTitle;
    private CheckButton commissionCheck, salesNumCheck, agentNumCheck;
    private ScrollView outerScrollView;
    private View header;
    private TextView cooperatingText, canceledText, cooperatingTextTab, canceledTextTab;
    private ViewPager pager;
    private AgentManagerFragment agentFragment;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    private int statusType;// 0:已合作、1:已取消
    /**
     * Sort codes: 1, 2 and 3 for the down state of the time, sales-amount and order-count buttons,
     * and 4, 5 and 6 for their up state, i.e. the down code plus 3.
     */
    private int sortType = 1;// 默认按时间降序


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_agent_manager);
        backButton = (ImageView) findViewById(R.id.title_back);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScrollView = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        recommendLayout = (LinearLayout) findViewById(R.id.agent_recom);
        sortLayout = (LinearLayout) findViewById(R.id.agent_sort);
        noticeLayout = (LinearLayout) findViewById(R.id.agent_notice);
        cooperatingLayout = (LinearLayout) findViewById(R.id.cooperationing_linear);
        cooperatingText = (TextView) findViewById(R.id.cooperationing_text);
        canceledLayout = (LinearLayout) findViewById(R.id.canceled_linear);
        canceledText = (TextView) findViewById(R.id.canceled_text);
        // The Tab fields are looked up by the same ids as the fields above, so each pair refers to
        // one view and the doubled listener and selection calls act on that one view.
        cooperatingLayoutTab = (LinearLayout) findViewById(R.id.cooperationing_linear);
        cooperatingTextTab = (TextView) findViewById(R.id.cooperationing_text);
        canceledLayoutTab = (LinearLayout) findViewById(R.id.canceled_linear);
        canceledTextTab = (TextView) findViewById(R.id.canceled_text);
        commissionCheck = (CheckButton) findViewById(R.id.commission_checkBtn);
        salesNumCheck = (CheckButton) findViewById(R.id.sales_num_checkBtn);
        agentNumCheck = (CheckButton) findViewById(R.id.agent_num_checkBtn);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchTitle.setText("店铺名称");
        recommendLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        cooperatingLayout.setOnClickListener(this);
        canceledLayout.setOnClickListener(this);
        cooperatingLayoutTab.setOnClickListener(this);
        canceledLayoutTab.setOnClickListener(this);
        cooperatingText.setSelected(true);
        cooperatingTextTab.setSelected(true);
        commissionCheck.setOnClickListener(this);
        salesNumCheck.setOnClickListener(this);
        agentNumCheck.setOnClickListener(this);
        commissionCheck.setText("代理时间");
        salesNumCheck.setText("销售金额");
        agentNumCheck.setText("订单数量");
        // Matches the sortType default of 1 so the button and the value agree before any click.
        commissionCheck.setmIsDown(true);// 默认时间降序
        commissionCheck.refreshDrawableState();
        // Posted so it runs after layout, when getHeight returns measured sizes instead of 0; the
        // pager then takes exactly the height left below the header, e.g. a 1800 tall scroll view
        // with a 600 tall header gives a 1200 tall pager.
        outerScrollView.post(new Runnable() {
            public void run() {
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                params.height = outerScrollView.getHeight() - header.getHeight();
                pager.setLayoutParams(params);
            }
        });
        agentFragment = new AgentManagerFragment();
        // The fragment gets the outer scroll view through this field before the pager adds it.
        agentFragment.scrollView = outerScrollView;
        fragments.add(agentFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(),fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a shop cleared while the user was away sends them back to
        // login.
        Shop loginShop = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (loginShop == null) {
            AppManager.getInstance().returnToLogin(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchMyAgentActivity.class);
                break;
            case R.id.agent_recom:
                shareRecommend();
                break;
            case R.id.agent_sort:
                openActivity(AgentGroupActivity.class);
                break;
            case R.id.agent_notice:
                Intent intent = new Intent(this, CreateMessageActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            // Switching tabs resets sorting to the default: time button down, the other two
            // neutral, sortType 1. The fragment gets the new status first, then the sort code.
            case R.id.cooperationing_linear:
                cooperatingText.setSelected(true);
                canceledText.setSelected(false);
                cooperatingTextTab.setSelected(true);
                canceledTextTab.setSelected(false);
                commissionCheck.setmIsDown(true);
                commissionCheck.refreshDrawableState();
                salesNumCheck.setmIsNormal(true);
                salesNumCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                statusType = 0;
                sortType = 1;
                agentFragment.setCooperateStatus(statusType);
                agentFragment.setSortType(sortType);
                break;
            case R.id.canceled_linear:
                cooperatingText.setSelected(false);
                canceledText.setSelected(true);
                cooperatingTextTab.setSelected(false);
                canceledTextTab.setSelected(true);
                commissionCheck.setmIsDown(true);
                commissionCheck.refreshDrawableState();
                salesNumCheck.setmIsNormal(true);
                salesNumCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                statusType = 1;
                sortType = 1;
                agentFragment.setCooperateStatus(statusType);
                agentFragment.setSortType(sortType);
                break;
            // Toggles between down and up; a button that isn't down becomes down. E.g. time down
            // (1) to up (4) to down (1). The other two buttons go back to neutral before the
            // fragment gets the new code.
            case R.id.commission_checkBtn:
                if (commissionCheck.getIsDown()) {
                    commissionCheck.setmIsUp(true);
                    sortType = 4;

                } else {
                    commissionCheck.setmIsDown(true);
                    sortType = 1;
                }
                commissionCheck.setChecked(true);
                commissionCheck.refreshDrawableState();
                salesNumCheck.setmIsNormal(true);
                salesNumCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                agentFragment.setSortType(sortType);
                break;
            // Same toggle as the time button with codes 2 (down) and 5 (up); from neutral the
            // first click gives 2.
            case R.id.sales_num_checkBtn:
                if (salesNumCheck.getIsDown()) {
                    salesNumCheck.setmIsUp(true);
                    sortType = 5;

                } else {
                    salesNumCheck.setmIsDown(true);
                    sortType = 2;
                }
                salesNumCheck.setChecked(true);
                salesNumCheck.refreshDrawableState();
                commissionCheck.setmIsNormal(true);
                commissionCheck.refreshDrawableState();
                agentNumCheck.setmIsNormal(true);
                agentNumCheck.refreshDrawableState();
                agentFragment.setSortType(sortType);
                break;
            // Same toggle again with codes 3 (down) and 6 (up); from neutral the first click gives
            // 3.
            case R.id.agent_num_checkBtn:
                if (agentNumCheck.getIsDown()) {
                    agentNumCheck.setmIsUp(true);
                    sortType = 6;

                } else {
                    agentNumCheck.setmIsDown(true);
                    sortType = 3;
                }
                agentNumCheck.setChecked(true);
                agentNumCheck.refreshDrawableState();
                commissionCheck.setmIsNormal(true);
                commissionCheck.refreshDrawableState();
                salesNumCheck.setmIsNormal(true);
                salesNumCheck.refreshDrawableState();
                agentFragment.setSortType(sortType);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the share screen with the stored shop's name, recruit link and head image; the shop
     * notice is the content when set, otherwise a default string. Nothing happens when no shop is
     * stored.
     */
    public void shareRecommend() {
        Shop shop = UserSession.getShopInfo(this);
        if (shop != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("share_title", shop.getName());
            if (!StringUtils.isEmpty(shop.getNotice())) {
                intent.putExtra("share_content", shop.getNotice());
            } else {
                intent.putExtra("share_content", getResources().getString(R.string.share_notice_default));
            }
            intent.putExtra("share_url", shop.getRecruitLink());
            intent.putExtra("share_image", shop.getHeadImg());
            intent.putExtra("share_from", 1);
            startActivity(intent);
        }
    }
}
