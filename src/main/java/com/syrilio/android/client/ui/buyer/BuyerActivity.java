/*
 * Hosts three customer tabs, chat history, evaluations and the buyer list, swapping a newly
 * created fragment into R.id.fragment on each tab tap. onCreate sets the layout, initView finds
 * the views, and initListener wires clicks and commits the chat fragment as the starting page.
 * selectTab keeps currentTab, the orange underline and the evaluate tab's drawable state in step,
 * and resets selectedFilter. While the evaluate tab is current, tapping it again opens a dropdown
 * of reply filters instead of reloading. The static isForeground flag follows onResume and
 * onPause.
 */
package com.syrilio.android.client.ui.buyer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FilterAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.Collections;

public class BuyerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 是否处于前台,默认是false
     */
    public static boolean isForeground = false;
    private ImageView backView;
    private CheckButton chatTab, evaluateTab, listTab;
    private View evaluateLinear;

    private View chatLine, evaluateLine, listLine;

    private ChatHistoryFragment chatFragment;
    EvaluateFragment evaluateFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    /**
     * 0 is chat, 1 evaluate and 2 the buyer list; it starts at 0 to match the chat fragment
     * committed in initListener.
     */
    private int currentTab;

    private String[] filterLabels = {"未回复", "已回复"};
    /**
     * Index into filterLabels of the row to highlight, or -1 for none; every selectTab call resets
     * it to -1.
     */
    int selectedFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because each findViewById in initView depends on it, and
        // initListener runs after initView because it uses those views.
        setContentView(R.layout.activity_buyer);
        initView();
        initListener();
        LogUtils.log(TAG, "onCreate", true);
    }

    @Override
    protected void initView() {
        TextView titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        titleView.setText("我的客户");
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        chatTab = (CheckButton) findViewById(R.id.buyer_chat);
        evaluateTab = (CheckButton) findViewById(R.id.buyer_evaluate);
        listTab = (CheckButton) findViewById(R.id.buyer_list);
        evaluateLinear = findViewById(R.id.buyer_evaluate_linear);
        chatLine = findViewById(R.id.line_chat);
        evaluateLine = findViewById(R.id.line_evaluate);
        listLine = findViewById(R.id.line_list);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        evaluateTab.setOnClickListener(this);
        evaluateLinear.setOnClickListener(this);
        listTab.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        chatFragment = new ChatHistoryFragment();
        // The first chat fragment is committed without selectTab, so currentTab keeps its default
        // 0.
        transaction.replace(R.id.fragment, chatFragment);
        transaction.commit();

        // An empty stored token only triggers a warning toast; the chat fragment is still shown.
        if (StringUtils.isEmpty(SpUtils.getString(this, "rong_token"))) {
            showToastRes(R.string.again_communication_exception);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.buyer_chat:
                // Each tab tap builds a new fragment and replaces the current one, so tapping chat
                // while on chat recreates it.
                transaction = fragmentManager.beginTransaction();
                chatFragment = new ChatHistoryFragment();
                transaction.replace(R.id.fragment, chatFragment);
                transaction.commit();
                selectTab(0);
                break;
            case R.id.buyer_evaluate:
                // a second tap on the selected evaluate tab opens the reply filter
                if (currentTab == 1) {
                    showFilterDropdown(evaluateLinear);
                } else {
                    // From another tab a fresh EvaluateFragment replaces the current one, and
                    // selectTab(1) makes the next tap open the filter.
                    transaction = fragmentManager.beginTransaction();
                    evaluateFragment = new EvaluateFragment();
                    transaction.replace(R.id.fragment, evaluateFragment);
                    transaction.commit();
                    selectTab(1);
                }
                break;
            case R.id.buyer_evaluate_linear:
                // The evaluate tab's surrounding layout forwards to the tab, so both share one
                // click path.
                evaluateTab.performClick();
                break;
            case R.id.buyer_list:
                transaction = fragmentManager.beginTransaction();
                BuyerFragment buyerFragment = new BuyerFragment();
                transaction.replace(R.id.fragment, buyerFragment);
                transaction.commit();
                selectTab(2);
                break;
        }
    }

    private void selectTab(int tab) {
        currentTab = tab;
        selectedFilter = -1;
        switch (tab) {
            case 0:
                chatLine.setBackgroundResource(R.color.common_orange);
                evaluateLine.setBackgroundResource(R.color.transparent);
                listLine.setBackgroundResource(R.color.transparent);
                evaluateTab.setmIsNormal(true);
                break;
            case 1:
                chatLine.setBackgroundResource(R.color.transparent);
                evaluateLine.setBackgroundResource(R.color.common_orange);
                listLine.setBackgroundResource(R.color.transparent);
                evaluateTab.setmIsDown(true);
                break;
            case 2:
                chatLine.setBackgroundResource(R.color.transparent);
                evaluateLine.setBackgroundResource(R.color.transparent);
                listLine.setBackgroundResource(R.color.common_orange);
                evaluateTab.setmIsNormal(true);
                break;
            default:
                // Any other value draws the same state as tab 0.
                chatLine.setBackgroundResource(R.color.common_orange);
                evaluateLine.setBackgroundResource(R.color.transparent);
                listLine.setBackgroundResource(R.color.transparent);
                evaluateTab.setmIsNormal(true);
                break;
        }
        // Redraws the evaluate tab after its normal or down flag changed.
        evaluateTab.refreshDrawableState();
    }

    private void showFilterDropdown(View layout) {
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_drop_pop, null);
        // The dropdown is a third of the screen width less 20 px, e.g. (1080 - 20) / 3 = 353 px by
        // integer division, and shows below the anchor shifted 8 px left.
        PopupWindow popWindow = new PopupWindow(popView, (ScreenUtils.getScreenWidth(this) - 20) / 3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popWindow.setBackgroundDrawable(dw);
        ListView dropList = (ListView) popView.findViewById(R.id.listview);

        FilterAdapter adapter = new FilterAdapter(this, toArrayList(filterLabels));
        // A negative selectedFilter leaves the adapter with no highlighted row.
        if (selectedFilter >= 0) {
            adapter.setSelectedPosition(selectedFilter);
        }
        dropList.setAdapter(adapter);
        // The item listener receives the popup window along with the activity.
        dropList.setOnItemClickListener(new FilterItemClickListener(this, popWindow));
        popWindow.showAsDropDown(layout, -8, 0);
    }

    private ArrayList<String> toArrayList(String[] strs) {
        // Copies the array into a new mutable ArrayList for the adapter.
        ArrayList<String> strings = new ArrayList<>();
        Collections.addAll(strings, strs);
        return strings;
    }
}
