/*
 * Shows a three-tab buyer screen: chat history, evaluations and the buyer list. The content area
 * R.id.fragment is swapped by replacing it with a new fragment on each tab click. onCreate sets
 * the layout, looks up views in initViews, then wires listeners in initData and shows
 * ChatHistoryFragment by default. It also warns when the stored "rong_token" preference is empty.
 * selectTab keeps currentTab and the tab underlines in step with the shown fragment, and a second
 * click on the evaluate tab opens a drop-down that filters the current EvaluateFragment by reply
 * status.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 我的客户
 */
public class BuyerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Public and static, so every instance shares it and other classes can read it. It is true
     * only between onResume and onPause, and it keeps its last value after the activity is
     * destroyed.
     */
    public static boolean isResumed = false;

    /**
     * Drop-down item chosen last. selectTab sets it to -1, meaning no item is highlighted. The
     * drop-down can only open after selectTab(1), so it is always -1 or a real position by then.
     */
    private int selectedPopupIndex;
    /**
     * 0 means chat, 1 evaluate and 2 buyer list. It starts at the default 0, which matches the
     * chat fragment initData shows without calling selectTab.
     */
    private int currentTab;
    /**
     * The position of each label is passed straight to filterByReplyStatus, so the order of these
     * labels is the order of the filter values: position 0 is the first label, position 1 the
     * second.
     */
    private String[] popupItems = {"未回复", "已回复"};
    private ImageView backImage;
    private CheckButton listTab;
    private CheckButton chatTab;
    private CheckButton evaluateTab;
    private View evaluateLinear;
    private View listLine;
    private View chatLine;
    private View evaluateLine;
    private FragmentManager fragmentManager;
    /**
     * Holds only the latest transaction. A committed transaction cannot be committed again, so
     * each tab switch begins a new one.
     */
    private FragmentTransaction fragmentTransaction;
    private ChatHistoryFragment chatFragment;
    /**
     * Assigned only when the evaluate tab is opened. The drop-down callback uses it, and the
     * drop-down is shown only while currentTab is 1, after this field has been set to the fragment
     * on screen.
     */
    private EvaluateFragment evaluateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // initData attaches listeners to them.
        setContentView(R.layout.activity_buyer);
        initViews();
        initData();

        LogUtils.logBooleanError(tag, "onCreate", true);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.title_name);
        title.setText("我的客户");
        backImage = (ImageView) findViewById(R.id.title_back);
        chatTab = (CheckButton) findViewById(R.id.buyer_chat);
        evaluateTab = (CheckButton) findViewById(R.id.buyer_evaluate);
        listTab = (CheckButton) findViewById(R.id.buyer_list);
        evaluateLinear = findViewById(R.id.buyer_evaluate_linear);
        chatLine = findViewById(R.id.line_chat);
        evaluateLine = findViewById(R.id.line_evaluate);
        listLine = findViewById(R.id.line_list);
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        evaluateTab.setOnClickListener(this);
        evaluateLinear.setOnClickListener(this);
        listTab.setOnClickListener(this);
        //默认填充一个fragment
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        chatFragment = new ChatHistoryFragment();
        // Replace, rather than add, so the container only ever holds one fragment.
        fragmentTransaction.replace(R.id.fragment, chatFragment);
        fragmentTransaction.commit();

        //检查通讯是否有问题
        String token = PreferenceUtils.getString(this, "rong_token");
        //如果token无效
        if (StringUtils.isEmpty(token)) {
            // Only shows a warning; the screen still loads normally when the token is empty.
            showToastById(R.string.again_communication_exception);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.buyer_chat:
                // The chat tab builds a new ChatHistoryFragment on every click, even when chat is
                // already showing.
                fragmentTransaction = fragmentManager.beginTransaction();
                chatFragment = new ChatHistoryFragment();
                fragmentTransaction.replace(R.id.fragment, chatFragment);
                fragmentTransaction.commit();
                selectTab(0);
                break;
            case R.id.buyer_evaluate_linear:
                // The container around the evaluate tab forwards its click, so both reach the
                // buyer_evaluate branch below.
                evaluateTab.performClick();
                break;
            case R.id.buyer_evaluate:
                // The first click switches to evaluations. A click while evaluations are already
                // current opens the reply-status drop-down below the container instead.
                if (currentTab != 1) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    evaluateFragment = new EvaluateFragment();
                    fragmentTransaction.replace(R.id.fragment, evaluateFragment);
                    fragmentTransaction.commit();
                    selectTab(1);
                } else {
                    showDropDown(evaluateLinear);
                }
                break;
            case R.id.buyer_list:
                fragmentTransaction = fragmentManager.beginTransaction();
                BuyerFragment buyerFragment = new BuyerFragment();
                fragmentTransaction.replace(R.id.fragment, buyerFragment);
                fragmentTransaction.commit();
                selectTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the orange underline to the chosen tab and sets the evaluate tab's arrow flag: down
     * when evaluations are selected, normal otherwise. Any position other than 0 to 2 falls back
     * to the chat styling.
     */
    private void selectTab(int position) {
        currentTab = position;
        selectedPopupIndex = -1;
        switch (position) {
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
                chatLine.setBackgroundResource(R.color.common_orange);
                evaluateLine.setBackgroundResource(R.color.transparent);
                listLine.setBackgroundResource(R.color.transparent);
                evaluateTab.setmIsNormal(true);
                break;
        }
        // Makes the button recompute its drawable state from the flag just set.
        evaluateTab.refreshDrawableState();
    }


    /**
     * Builds a new focusable PopupWindow on every call, listing popupItems. It highlights the last
     * choice, if any, and passes the picked position to the current EvaluateFragment.
     */
    private void showDropDown(View anchor) {
        View popup = LayoutInflater.from(this).inflate(R.layout.layout_drop_pop, null);
        //宽度为屏幕宽度减20后的三分之一
        final PopupWindow popupWindow = new PopupWindow(popup, (DisplayUtils2.getScreenWidth(this)-20)/3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background must be set, even a fully transparent one, for PopupWindow to dismiss on
        // outside touches on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView listView = (ListView) popup.findViewById(R.id.listview);
        DropDownAdapter adapter = new DropDownAdapter(this, toStringList(popupItems));
        if (selectedPopupIndex >= 0) {
            adapter.setSelectedPosition(selectedPopupIndex);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 处理各种结果
                popupWindow.dismiss();
                // Stored before filtering so the next opening highlights this item.
                selectedPopupIndex = position;
                evaluateFragment.filterByReplyStatus(position);
            }
        });
        // Shifted 8 px left of the anchor's left edge, directly below it.
        popupWindow.showAsDropDown(anchor, -8, 0);
    }

    /**
     * Copies each array element, in order, into a new mutable list; an empty array gives an empty
     * list.
     */
    private ArrayList<String> toStringList(String[] strings) {
        ArrayList<String> list = new ArrayList<String>();
        Collections.addAll(list, strings);
        return list;
    }
}
