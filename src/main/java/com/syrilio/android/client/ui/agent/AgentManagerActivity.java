/*
 * Runs the agent management screen: a header with search, share, grouping and notice shortcuts,
 * two cooperation-status tabs and three sort buttons, above a ViewPager holding a single
 * AgentManagerFragment. onCreate calls initView, which binds the views and then calls initData to
 * attach listeners and build the fragment. Tab and sort clicks first update the button states
 * here, then pass the chosen status and sort code to the fragment, which reloads from page one.
 * The status and sortType fields hold what was last sent to the fragment, which keeps its own
 * copies.
 */
package com.syrilio.android.client.ui.agent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.app.AppSession;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.ShareActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

public class AgentManagerActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout cooperatingLinear, cooperatingTabLinear;
    private LinearLayout canceledLinear, canceledTabLinear;
    private TextView cooperatingText, cooperatingTabText;
    private TextView canceledText, canceledTabText;
    private TextView searchTitle;
    private CheckButton commissionCheckBtn, salesNumCheckBtn, agentNumCheckBtn;
    private LinearLayout searchLayout;
    private LinearLayout agentRecom, agentSort, agentNotice;
    private ImageView backImage;
    ScrollView outerScroll;
    View header;
    ViewPager pager;
    private List<Fragment> fragments = new ArrayList<>();
    private AgentManagerFragment fragment;
    /**
     * 0 for the cooperating tab and 1 for the canceled tab, the same values the fragment's
     * setStatus takes.
     */
    private int status;
    /**
     * Uses the fragment's sort codes: 1, 2 or 3 when the agent-time, sales-amount or order-count
     * button goes to its down state, and 4, 5 or 6 when it goes up. It starts at 1 because the
     * agent-time button is drawn down at start.
     */
    private int sortType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView calls initData at its end, so every view is bound before any listener or the
        // fragment is set up.
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_agent_manager);
        backImage = (ImageView) findViewById(R.id.back_image);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        outerScroll = (ScrollView) findViewById(R.id.outer);
        header = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        agentRecom = (LinearLayout) findViewById(R.id.agent_recom);
        agentSort = (LinearLayout) findViewById(R.id.agent_sort);
        agentNotice = (LinearLayout) findViewById(R.id.agent_notice);
        // cooperatingLinear and cooperatingTabLinear use the same id, as do the two canceled
        // layouts and the two pairs of tab texts, so each pair refers to one view and the paired
        // setSelected calls in onClick act on that view twice.
        cooperatingLinear = (LinearLayout) findViewById(R.id.cooperationing_linear);
        cooperatingText = (TextView) findViewById(R.id.cooperationing_text);
        canceledTabLinear = (LinearLayout) findViewById(R.id.canceled_linear);
        canceledTabText = (TextView) findViewById(R.id.canceled_text);
        cooperatingTabLinear = (LinearLayout) findViewById(R.id.cooperationing_linear);
        cooperatingTabText = (TextView) findViewById(R.id.cooperationing_text);
        canceledLinear = (LinearLayout) findViewById(R.id.canceled_linear);
        canceledText = (TextView) findViewById(R.id.canceled_text);
        commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);
        salesNumCheckBtn = (CheckButton) findViewById(R.id.sales_num_checkBtn);
        agentNumCheckBtn = (CheckButton) findViewById(R.id.agent_num_checkBtn);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchTitle.setText("店铺名称");
        agentRecom.setOnClickListener(this);
        agentSort.setOnClickListener(this);
        agentNotice.setOnClickListener(this);
        cooperatingLinear.setOnClickListener(this);
        canceledTabLinear.setOnClickListener(this);
        cooperatingTabLinear.setOnClickListener(this);

        canceledLinear.setOnClickListener(this);
        // The cooperating tab starts selected, which agrees with the fragment's initial status of
        // 0.
        cooperatingText.setSelected(true);
        cooperatingTabText.setSelected(true);

        commissionCheckBtn.setOnClickListener(this);
        salesNumCheckBtn.setOnClickListener(this);
        agentNumCheckBtn.setOnClickListener(this);
        commissionCheckBtn.setText("代理时间");
        salesNumCheckBtn.setText("销售金额");
        agentNumCheckBtn.setText("订单数量");
        // The agent-time button starts down to agree with the default sort code 1. Each state
        // setter is followed by refreshDrawableState so the button redraws in its new state.
        commissionCheckBtn.setmIsDown(true);
        commissionCheckBtn.refreshDrawableState();
        outerScroll.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // outerScroll is assigned before the adapter is attached because the fragment's
        // onCreateView passes it to its list. The fragment reference is kept so the click handlers
        // can call setStatus and resetAndLoad on the same instance that was added to the pager's
        // list.
        fragment = new AgentManagerFragment();
        fragment.outerScroll = outerScroll;
        fragments.add(fragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new shop info load through AppSession starts only when nothing is stored under the
        // "shopInfo" key; otherwise nothing is requested.
        ShopInfo shopInfo = (ShopInfo) SpUtils.get(this, "shopInfo", null);
        if (shopInfo == null) {
            AppSession.getInstance().loadShopInfo(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Header shortcuts open other screens. The tab and sort branches leave exactly one of the
        // three CheckButtons out of the normal state and then ask the fragment to reload.
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.search_linear:
                openActivity(SearchMyAgentActivity.class);
                break;
            case R.id.agent_recom:
                shareShop();
                break;
            case R.id.agent_sort:
                openActivity(AgentGroupActivity.class);
                break;
            case R.id.agent_notice:
                Intent intent = new Intent(AgentManagerActivity.this, CreateMessageActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            // Both tab branches restore the default sort (agent-time down, code 1) before
            // reloading. setStatus must come before resetAndLoad because resetAndLoad reads the
            // status to pick the request URL and the adapter's display status. These calls also
            // need the fragment's view to exist, since resetAndLoad uses its adapter and list.
            case R.id.cooperationing_linear:
                cooperatingText.setSelected(true);
                canceledTabText.setSelected(false);
                cooperatingTabText.setSelected(true);
                canceledText.setSelected(false);
                commissionCheckBtn.setmIsDown(true);
                commissionCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                status = 0;
                sortType = 1;
                fragment.setStatus(status);
                fragment.resetAndLoad(sortType);
                break;
            case R.id.canceled_linear:
                cooperatingText.setSelected(false);
                canceledTabText.setSelected(true);
                cooperatingTabText.setSelected(false);
                canceledText.setSelected(true);
                commissionCheckBtn.setmIsDown(true);
                commissionCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                status = 1;
                sortType = 1;
                fragment.setStatus(status);
                fragment.resetAndLoad(sortType);
                break;
            // Each sort button toggles. If it is already down it flips up and takes the high code;
            // otherwise it goes down and takes the low code. Example: after a tab switch this
            // button is normal, so the first tap gives 3 and a tap while it is down gives 6. The
            // other two buttons go back to normal on every tap.
            case R.id.agent_num_checkBtn:
                if (agentNumCheckBtn.isDown()) {
                    agentNumCheckBtn.setmIsUp(true);
                    sortType = 6;
                } else {
                    agentNumCheckBtn.setmIsDown(true);
                    sortType = 3;
                }
                agentNumCheckBtn.setChecked(true);
                agentNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();

                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                fragment.resetAndLoad(sortType);
                break;
            // Same toggle for the sales-amount button, with code 2 for down and 5 for up.
            case R.id.sales_num_checkBtn:
                if (salesNumCheckBtn.isDown()) {
                    salesNumCheckBtn.setmIsUp(true);
                    sortType = 5;
                } else {
                    salesNumCheckBtn.setmIsDown(true);
                    sortType = 2;
                }
                salesNumCheckBtn.setChecked(true);
                salesNumCheckBtn.refreshDrawableState();
                commissionCheckBtn.setmIsNormal(true);
                commissionCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                fragment.resetAndLoad(sortType);
                break;
            // Same toggle for the agent-time button, with code 1 for down and 4 for up. Because
            // this button starts down, its first tap gives 4.
            case R.id.commission_checkBtn:
                if (commissionCheckBtn.isDown()) {
                    commissionCheckBtn.setmIsUp(true);
                    sortType = 4;
                } else {
                    commissionCheckBtn.setmIsDown(true);
                    sortType = 1;
                }
                commissionCheckBtn.setChecked(true);
                commissionCheckBtn.refreshDrawableState();
                salesNumCheckBtn.setmIsNormal(true);
                salesNumCheckBtn.refreshDrawableState();
                agentNumCheckBtn.setmIsNormal(true);
                agentNumCheckBtn.refreshDrawableState();
                fragment.resetAndLoad(sortType);

                break;
        }
    }

    /**
     * Reads the shop info from SearchHistoryStore, not from the SpUtils entry that onResume
     * checks. When nothing is returned the tap does nothing, and an empty intro is replaced by the
     * share_notice_default string.
     */
    public void shareShop() {
        ShopInfo shopInfo = SearchHistoryStore.getShopInfo(this);
        if (shopInfo != null) {
            Intent intent = new Intent(AgentManagerActivity.this, ShareActivity.class);
            intent.putExtra("shareTitle", shopInfo.getName());
            if (!StringUtils.isEmpty(shopInfo.getIntro())) {
                intent.putExtra("shareContent", shopInfo.getIntro());
            } else {
                intent.putExtra("shareContent", getResources().getString(R.string.share_notice_default));
            }
            intent.putExtra("shareUrl", shopInfo.getUrl());
            intent.putExtra("shareImage", shopInfo.getLogo());
            startActivity(intent);
        }
    }
}
