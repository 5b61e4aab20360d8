/*
 * Shows the user's partners. The header holds level-one and level-two partner counts and the
 * referrer with a contact menu; sort buttons drive a MyInvitedFragment hosted in a ViewPager
 * inside an outer ScrollView. onCreate runs initViews and then initData, which wires listeners and
 * creates the fragment. Every onResume refetches statistics. When a referrer shop id comes back, a
 * second request fills the shared shopInfo with the contact fields that the contact menu reads
 * later. Sort taps go through sortBy, which toggles one button between down and up, resets the
 * other two to normal and passes a sort key to the fragment.
 */
package com.syrilio.android.client.ui.shop.invited;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.BaseBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MyInvitedActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView backView;
    private ScrollView scrollView;
    private View headerView;
    private ViewPager pager;
    private TextView inviteFriendView, sendMessageView;
    /**
     * Each label's position is the case number handled in showContactMenu, so reordering this
     * array changes which action each row runs.
     */
    private String[] contactMenuItems = new String[]{"站内信", "发消息", "QQ", "微信"};

    private LinearLayout refereeLayout;
    //推荐人UI部件
    private TextView refereeView;
    private View refereeLine;
    private LinearLayout timeSortContainer, timeSortLayout, friendsSortLayout;
    private CheckButton friendsSortButton, statusSortButton, timeSortButton;
    /**
     * The pager's only page. sortBy calls it directly, so it must exist before any sort tap;
     * initData creates it.
     */
    private MyInvitedFragment invitedFragment;
    //联系推荐人按钮
    private Button contactButton;
    private TextView level1View, level2View;

    private List<Fragment> fragments = new ArrayList<>();
    //用于显示推荐人信息
    private InvitedFriend shopInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invited);

        // initViews must run first, because initData uses the view fields it assigns.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backView = (ImageView) findViewById(R.id.title_back);
        scrollView = (ScrollView) findViewById(R.id.outer);
        headerView = findViewById(R.id.header);
        pager = (ViewPager) findViewById(R.id.pager);
        inviteFriendView = (TextView) findViewById(R.id.invited_friend);
        sendMessageView = (TextView) findViewById(R.id.send_message);

        refereeView = (TextView) findViewById(R.id.friend_referee);
        refereeLayout = (LinearLayout) findViewById(R.id.friend_linear);
        contactButton = (Button) findViewById(R.id.friend_contact);
        refereeLine = findViewById(R.id.friend_referee_line);

        level1View = (TextView) findViewById(R.id.friend_level1);
        level2View = (TextView) findViewById(R.id.friend_level2);

        //排序按钮UI部件
        timeSortContainer = (LinearLayout) findViewById(R.id.orderby_time_linear);
        timeSortButton = (CheckButton) findViewById(R.id.orderby_time);
        // The names don't match the ids: timeSortLayout holds the friends row
        // (orderby_friends_linear) and friendsSortLayout holds the status row
        // (orderby_status_linear). The click routing in onClick goes by id, not by these names.
        timeSortLayout = (LinearLayout) findViewById(R.id.orderby_friends_linear);
        friendsSortButton = (CheckButton) findViewById(R.id.orderby_friends);
        friendsSortLayout = (LinearLayout) findViewById(R.id.orderby_status_linear);
        statusSortButton = (CheckButton) findViewById(R.id.orderby_status);
    }

    @Override
    protected void initData() {
        titleView.setText("我的伙伴");

        shopInfo = new InvitedFriend();

        backView.setOnClickListener(this);
        inviteFriendView.setOnClickListener(this);
        sendMessageView.setOnClickListener(this);

        contactButton.setOnClickListener(this);

        timeSortContainer.setOnClickListener(this);
        timeSortButton.setOnClickListener(this);
        timeSortLayout.setOnClickListener(this);
        friendsSortButton.setOnClickListener(this);
        friendsSortLayout.setOnClickListener(this);
        statusSortButton.setOnClickListener(this);

        // Time starts in the down state. Since sortBy maps time-down to an empty key, the first
        // tap on time flips it to up and sends "asc".
        timeSortButton.setmIsDown(true);
        timeSortButton.refreshDrawableState();

        // Posted so it runs after layout, when heights are known. The pager gets the viewport
        // below the header: a 1600 px scroll view with a 400 px header gives a 1200 px pager.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams ps = pager.getLayoutParams();
                ps.height = scrollView.getHeight() - headerView.getHeight();
                pager.setLayoutParams(ps);
            }
        });

        invitedFragment = new MyInvitedFragment();
        // The outer ScrollView is handed over by plain field assignment before the fragment is
        // added to the pager.
        invitedFragment.scrollView = scrollView;
        fragments.add(invitedFragment);
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示推荐人信息 及 level1,2人数
        loadStatistics();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.invited_friend:
                Intent levelIntent = new Intent(MyInvitedActivity.this, InvitedShareActivity.class);
                levelIntent.putExtra("bundle",true);
                startActivity(levelIntent);
                break;
            // Each row forwards to its button with performClick, so a tap on the row or on the
            // button reaches the same sortBy case once.
            case R.id.orderby_time_linear:
                timeSortButton.performClick();
                break;
            case R.id.orderby_time:
                sortBy(0);
                break;
            case R.id.orderby_friends_linear:
                friendsSortButton.performClick();
                break;
            case R.id.orderby_friends:
                sortBy(1);
                break;
            case R.id.orderby_status_linear:
                statusSortButton.performClick();
                break;
            case R.id.orderby_status:
                sortBy(2);
                break;
            case R.id.send_message:
                Intent intent = new Intent(this, CreateMessageActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.friend_contact:
                showContactMenu(view);
                break;
        }
    }

    private void sortBy(int type) {
        // Type 0 is time, 1 is friend count and 2 is status. A button in the down state goes to
        // up; in any other state (up or normal) it goes to down. For example, friends normal sends
        // "childCount", the next tap sends "childCountAsc", and the tap after that sends
        // "childCount" again.
        switch (type) {
            case 0:
                if (timeSortButton.getIsDown()) {
                    timeSortButton.setmIsUp(true);
                } else {
                    timeSortButton.setmIsDown(true);
                }
                // Each state change is followed by refreshDrawableState, so the button's drawables
                // show the new state.
                timeSortButton.refreshDrawableState();
                friendsSortButton.setmIsNormal(true);
                friendsSortButton.refreshDrawableState();
                statusSortButton.setmIsNormal(true);
                statusSortButton.refreshDrawableState();
                // Time-down sends the empty key and time-up sends "asc". If neither flag is set,
                // no call is made and the fragment keeps its current order.
                if(timeSortButton.getIsDown()) {
                    invitedFragment.setSortType("");
                } else if (timeSortButton.getIsUp()) {
                    invitedFragment.setSortType("asc");
                }
                break;
            case 1:
                if (friendsSortButton.getIsDown()) {
                    friendsSortButton.setmIsUp(true);
                } else {
                    friendsSortButton.setmIsDown(true);
                }
                friendsSortButton.refreshDrawableState();
                timeSortButton.setmIsNormal(true);
                timeSortButton.refreshDrawableState();
                statusSortButton.setmIsNormal(true);
                statusSortButton.refreshDrawableState();
                if(friendsSortButton.getIsDown()) {
                    invitedFragment.setSortType("childCount");
                } else if (friendsSortButton.getIsUp()) {
                    invitedFragment.setSortType("childCountAsc");
                }
                break;
            case 2:
                if (statusSortButton.getIsDown()) {
                    statusSortButton.setmIsUp(true);
                } else {
                    statusSortButton.setmIsDown(true);
                }
                statusSortButton.refreshDrawableState();
                timeSortButton.setmIsNormal(true);
                timeSortButton.refreshDrawableState();
                friendsSortButton.setmIsNormal(true);
                friendsSortButton.refreshDrawableState();
                if(statusSortButton.getIsDown()) {
                    invitedFragment.setSortType("active");
                } else if (statusSortButton.getIsUp()) {
                    invitedFragment.setSortType("activeAsc");
                }
                break;
        }
    }

    /**
     * The level-one count is active plus not active partners (3 and 2 give "5人"). The level-two
     * count uses only levelTwoActiveCount. Missing fields default to 0.
     */
    private void loadStatistics() {
        BaseBuilder builder = OkHttpClientManager.getBuilder();
        builder.url("https://api.shop.example/chain/statistics").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                showToastById(R.string.fail_get_partner);
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String result) {
                JSONObject root = JsonUtils.parseJSONObject(result, new JSONObject());
                LogUtils.logBooleanError(tag, root.toString(), true);
                // A missing statusCode defaults to "-1" and so reaches the toast branch. A
                // non-numeric value would throw from Integer.valueOf inside the callback.
                int statusCode = Integer.valueOf(JsonUtils.getString(root, "statusCode", "-1"));
                if (statusCode == 0) {
                    JSONObject objs = JsonUtils.getJSONObject(root, "data", new JSONObject());
                    int activeCount = JsonUtils.getInt(objs, "activeCount", 0);
                    int notActiveCount = JsonUtils.getInt(objs, "notActiveCount", 0);
                    int levelTwoCount = JsonUtils.getInt(objs,"levelTwoActiveCount",0);
                    String level1 = "我的一级伙伴：" + (activeCount + notActiveCount) + "人";
                    String level2 = "我的二级伙伴：" + levelTwoCount + "人";
                    level1View.setText(level1);
                    level2View.setText(level2);
                    //显示推荐人信息
                    String parentShopName = JsonUtils.getString(objs, "parentShopName", "");
                    String parentShopId = JsonUtils.getString(objs, "parentShopId", "");
                    // These statistics values are only a first fill. If loadParentShop succeeds,
                    // it overwrites id and name with the parent shop's own values and adds the
                    // contact fields.
                    shopInfo.setShopId(parentShopId);
                    shopInfo.setName(parentShopName);
                    //显示当前推荐人店铺信息 ，从网络访问
                    if(!StringUtils.isEmpty(parentShopId))
                        loadParentShop();

                    // The referrer row is decided from the name set just above, before
                    // loadParentShop returns, so it shows the statistics' parentShopName. An empty
                    // name hides the row and its divider even when an id exists.
                    if(StringUtils.isEmpty(shopInfo.getName())){
                        refereeLayout.setVisibility(View.GONE);
                        refereeLine.setVisibility(View.GONE);
                    }else{
                        refereeLayout.setVisibility(View.VISIBLE);
                        refereeView.setText("我的推荐人："+shopInfo.getName());
                        refereeLine.setVisibility(View.VISIBLE);
                    }

                } else if (statusCode == 1) {
                    // A status code of 1 sends the user to the login screen and leaves the counts
                    // unchanged.
                    openActivity(LoginActivity.class);
                } else {
                    showToast(JsonUtils.getString(root, "msg", ""));
                }
            }
        });
    }

    /**
     * Sets every contact field of shopInfo but never updates the referrer row text, so a different
     * shopName from here only affects what the menu sends.
     */
    private void loadParentShop() {
        BaseBuilder builder = OkHttpClientManager.getBuilder();
        builder.url("https://api.shop.example/chain/parent-shop").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(okhttp3.Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                showToastById(R.string.fail_get_partner);
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String result) {
                JSONObject root = JsonUtils.parseJSONObject(result, new JSONObject());
                LogUtils.logBooleanError(tag, root.toString(), true);
                int statusCode = Integer.valueOf(JsonUtils.getString(root, "statusCode", "-1"));
                if (statusCode == 0) {
                    JSONObject objs = JsonUtils.getJSONObject(root, "data", new JSONObject());
                    String shopId = JsonUtils.getString(objs, "shopId", "");
                    String shopName = JsonUtils.getString(objs, "shopName", "");
                    // Missing fields become empty strings; the contact menu treats an empty value
                    // as not set.
                    String shopRongId = JsonUtils.getString(objs, "rongCloudId", "");
                    String qq = JsonUtils.getString(objs, "qq", "");
                    String wechat = JsonUtils.getString(objs, "wechat", "");
                    shopInfo.setShopId(shopId);
                    shopInfo.setName(shopName);
                    shopInfo.setRongId(shopRongId);
                    shopInfo.setQq(qq);
                    shopInfo.setWechat(wechat);

                } else if (statusCode == 1) {
                    openActivity(LoginActivity.class);
                } else {
                    showToast(JsonUtils.getString(root, "msg", ""));
                }
            }
        });
    }

    private void showContactMenu(View v) {
        // 获取布局View
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.layout_drop_pop,null);
        // 显示PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, (DisplayUtils2.getScreenWidth(this) - 20) / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 为每个条目设置点击事件
        ListView listView = (ListView) contentView
                .findViewById(R.id.listview);
        // The adapter gets a fresh ArrayList built from the label array.
        listView.setAdapter(new DropDownAdapter(this, toList(contactMenuItems)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shopInfo is read at tap time. Before loadParentShop returns, only the id and
                // name from statistics are present, so the contact fields are still empty.
                final InvitedFriend sp = shopInfo;
                popupWindow.dismiss();
                switch (position) {
                    // Opens the message screen with type 2, marked as coming from the friend
                    // screen, and passes the referrer's id and name.
                    case 0:
                        Intent intent = new Intent(MyInvitedActivity.this, CreateMessageActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("from", "friend");
                        intent.putExtra("shop_id", sp.getShopId());
                        intent.putExtra("shop_name", sp.getName());
                        startActivity(intent);
                        break;
                    case 1:
                        // A private chat starts only when the IM instance exists and the referrer
                        // has a non-empty IM id; otherwise an offline toast is shown.
                        String rongcloudId = sp.getRongId();
                        if(RongIM.getInstance() != null && !StringUtils.isEmpty(rongcloudId)){
                            RongIM.getInstance().startPrivateChat(MyInvitedActivity.this,
                                    rongcloudId,sp.getName());
                        }else{
                            showToast("对方处于离线状态");
                        }
                        break;
                    case 2:
                        // A non-empty value is copied to the clipboard; an empty one shows a
                        // not-set toast instead.
                        String qq = sp.getQq();
                        if (StringUtils.isEmpty(qq)) {
                            showToast(getString(R.string.user_no_set_qq));
                        } else {
                            StringUtils.copyToClipboard(qq, MyInvitedActivity.this);
                            showToast(getString(R.string.success_copy_qq));
                        }
                        break;
                    case 3:
                        // Same as the previous case, but for the wechat field.
                        String wechat = sp.getWechat();
                        if (StringUtils.isEmpty(wechat)) {
                            showToast(getString(R.string.user_no_set_wechat));
                        } else {
                            StringUtils.copyToClipboard(wechat, MyInvitedActivity.this);
                            showToast(getString(R.string.success_copy_wechat));
                        }
                        break;
                }
            }
        });
        // The popup is anchored below the contact button, shifted 8 px left and 8 px down.
        popupWindow.showAsDropDown(v, -8, 8);
    }

    private ArrayList<String> toList(String[] strArray) {
        ArrayList<String> result = new ArrayList<String>();
        // Copies the array into a new ArrayList, keeping the order of the array.
        Collections.addAll(result, strArray);

        return result;
    }
}
