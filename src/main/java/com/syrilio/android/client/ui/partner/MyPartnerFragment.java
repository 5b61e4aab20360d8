/*
 * Shows a partner summary: counts of level-one and level-two invited friends, an optional referrer
 * row with contact actions, and a single-page pager holding a MyInvitedFragment list. onCreateView
 * inflates the layout, and initViews then setupPager look up the views, wire every click to
 * onClick and build the pager. Each onResume calls loadStatistics, which fills the counts and the
 * referrer's id and name into the shared shopInfo and, when an id is present, chains to
 * loadParentShop for the contact fields. The three sort buttons drive the child list's sort key
 * through sortBy, and the contact popup reads shopInfo only when an item is tapped.
 */
package com.syrilio.android.client.ui.partner;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.ui.shop.invited.InvitedShareActivity;
import com.syrilio.android.client.ui.shop.invited.MyInvitedFragment;
import com.syrilio.android.client.utils.ArrayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.view.CheckButton;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPartnerFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = MyPartnerFragment.class.getSimpleName();
    private View rootView;
    private List<Fragment> fragments = new ArrayList<>();
    private ScrollView scrollView;
    private TextView inviteFriendText;
    private TextView sendMessageText;
    private ViewPager viewPager;

    /**
     * Labels of the contact popup rows, in the order that onItemClick's indexes 0 to 3 handle;
     * reordering them changes which action each label triggers.
     */
    private String[] tabTitles = new String[]{"站内信", "发消息", "QQ", "微信"};
    private TextView friendRefereeText, friendLevel1Text, friendLevel2Text;
    private LinearLayout orderByTimeLinear, orderByFriendsLinear, orderByStatusLinear;
    private CheckButton orderByTimeButton, orderByFriendsButton, orderByStatusButton;
    private LinearLayout friendLinear;
    private Button friendContactButton;
    private View headerView;
    /**
     * The only page of the pager; sortBy pushes sort keys into it.
     */
    private MyInvitedFragment invitedFragment;
    private View friendRefereeLine;
    /**
     * Created empty in setupPager, given id and name by loadStatistics, then overwritten by
     * loadParentShop with all five contact fields; the popup reads it at click time, so a tap
     * before the responses arrive sees the InvitedFriend defaults.
     */
    private InvitedFriend shopInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_partner,
                container, false);
        // Views must be looked up before the root is returned, since setupPager registers
        // listeners on them.
        initViews();
        return rootView;
    }


    private void initViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.outer);
        headerView = rootView.findViewById(R.id.header);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        inviteFriendText = (TextView) rootView.findViewById(R.id.invited_friend);
        sendMessageText = (TextView) rootView.findViewById(R.id.send_message);

        friendRefereeText = (TextView) rootView.findViewById(R.id.friend_referee);
        friendLinear = (LinearLayout) rootView.findViewById(R.id.friend_linear);
        friendContactButton = (Button) rootView.findViewById(R.id.friend_contact);
        friendRefereeLine = rootView.findViewById(R.id.friend_referee_line);

        friendLevel1Text = (TextView) rootView.findViewById(R.id.friend_level1);
        friendLevel2Text = (TextView) rootView.findViewById(R.id.friend_level2);

        orderByTimeLinear = (LinearLayout) rootView.findViewById(R.id.orderby_time_linear);
        orderByTimeButton = (CheckButton) rootView.findViewById(R.id.orderby_time);
        orderByFriendsLinear = (LinearLayout) rootView.findViewById(R.id.orderby_friends_linear);
        orderByFriendsButton = (CheckButton) rootView.findViewById(R.id.orderby_friends);
        orderByStatusLinear = (LinearLayout) rootView.findViewById(R.id.orderby_status_linear);
        orderByStatusButton = (CheckButton) rootView.findViewById(R.id.orderby_status);


        // Must run after every findViewById above; earlier, the listener and pager calls would hit
        // null fields and throw a NullPointerException.
        setupPager();


    }

    private void setupPager() {

        // Created here so shopInfo is non-null before any response or popup click uses it.
        shopInfo = new InvitedFriend();


        inviteFriendText.setOnClickListener(this);
        sendMessageText.setOnClickListener(this);
        friendContactButton.setOnClickListener(this);


        // Each row layout and the button inside it share this listener; row clicks are forwarded
        // to the button with performClick, so sorting logic lives only in the button cases.
        orderByTimeLinear.setOnClickListener(this);
        orderByTimeButton.setOnClickListener(this);
        orderByFriendsLinear.setOnClickListener(this);
        orderByFriendsButton.setOnClickListener(this);
        orderByStatusLinear.setOnClickListener(this);
        orderByStatusButton.setOnClickListener(this);

        // Marks time as the initial sort in the descending state; refreshDrawableState is needed
        // for the button to redraw its new state.
        orderByTimeButton.setmIsDown(true);
        orderByTimeButton.refreshDrawableState();


        // Let the pager fill the space of the scroll view below the header
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                // Runs after layout has been posted so both heights are measured; for example a
                // 1600 px scroll view with a 400 px header gives the pager 1200 px.
                lp.height = scrollView.getHeight() - headerView.getHeight();
                viewPager.setLayoutParams(lp);
            }
        });

        invitedFragment = new MyInvitedFragment();
        invitedFragment.scrollView = scrollView;
        fragments.add(invitedFragment);

        // The child manager is used because the pages are nested inside this fragment rather than
        // the activity.
        viewPager.setAdapter(new NavViewAdapter(getChildFragmentManager(),
                fragments));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts and referrer after returning from the
        // invite or message screens.
        loadStatistics();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.invited_friend:
                Intent intent = new Intent(getBaseActivity(), InvitedShareActivity.class);
                intent.putExtra("bundle", true);
                startActivity(intent);
                break;

            case R.id.orderby_time_linear:
                // performClick re-enters onClick with the button's id, so sortBy runs exactly once
                // per row tap.
                orderByTimeButton.performClick();
                break;
            case R.id.orderby_time:
                sortBy(0);
                break;
            case R.id.orderby_friends_linear:
                orderByFriendsButton.performClick();
                break;
            case R.id.orderby_friends:
                sortBy(1);
                break;
            case R.id.orderby_status_linear:
                orderByStatusButton.performClick();
                break;
            case R.id.orderby_status:
                sortBy(2);
                break;
            case R.id.send_message:
                Intent newIntent = new Intent(getBaseActivity(), CreateMessageActivity.class);
                // The message screen is opened with type 3 here, while the popup's first item uses
                // type 2 with a target shop.
                newIntent.putExtra("type", 3);
                startActivity(newIntent);
                break;
            case R.id.friend_contact:

                // The button is passed as the popup's anchor.
                showContactPopup(view);
                break;
        }
    }

    // Toggles the chosen sort button between descending and ascending and resets the others
    private void sortBy(int index) {

        // Index 0 is time, 1 is friend count and 2 is status, matching the button ids in onClick.
        // A button in the down state flips to up; any other state, including normal after another
        // button was chosen, goes to down. Example for time: down, click gives up and key "asc",
        // click again gives down and key "". The other two buttons are reset to normal, so only
        // one shows a direction.
        switch (index) {
            case 0:
                if (orderByTimeButton.getIsDown()) {
                    orderByTimeButton.setmIsUp(true);
                } else {
                    orderByTimeButton.setmIsDown(true);
                }
                orderByTimeButton.refreshDrawableState();

                orderByFriendsButton.setmIsNormal(true);
                orderByFriendsButton.refreshDrawableState();

                orderByStatusButton.setmIsNormal(true);
                orderByStatusButton.refreshDrawableState();


                // After the toggle above the button is either down or up, so one of these branches
                // always sets a key; the descending time key is the empty string.
                if (orderByTimeButton.getIsDown()) {
                    invitedFragment.setSortType("");

                } else if (orderByTimeButton.getIsUp()) {
                    invitedFragment.setSortType("asc");

                }
                break;
            case 1:
                if (orderByFriendsButton.getIsDown()) {
                    orderByFriendsButton.setmIsUp(true);
                } else {
                    orderByFriendsButton.setmIsDown(true);
                }
                orderByFriendsButton.refreshDrawableState();

                orderByTimeButton.setmIsNormal(true);
                orderByTimeButton.refreshDrawableState();

                orderByStatusButton.setmIsNormal(true);
                orderByStatusButton.refreshDrawableState();


                // Friend-count keys: "childCount" when down, "childCountAsc" when up.
                if (orderByFriendsButton.getIsDown()) {
                    invitedFragment.setSortType("childCount");

                } else if (orderByFriendsButton.getIsUp()) {
                    invitedFragment.setSortType("childCountAsc");

                }
                break;
            case 2:
                if (orderByStatusButton.getIsDown()) {
                    orderByStatusButton.setmIsUp(true);
                } else {
                    orderByStatusButton.setmIsDown(true);
                }
                orderByStatusButton.refreshDrawableState();

                orderByTimeButton.setmIsNormal(true);
                orderByTimeButton.refreshDrawableState();

                orderByFriendsButton.setmIsNormal(true);
                orderByFriendsButton.refreshDrawableState();


                // Status keys: "active" when down, "activeAsc" when up.
                if (orderByStatusButton.getIsDown()) {
                    invitedFragment.setSortType("active");

                } else if (orderByStatusButton.getIsUp()) {
                    invitedFragment.setSortType("activeAsc");

                }
                break;
        }

    }

    /**
     * Fetches the statistics asynchronously; callbacks update views directly and touch shopInfo,
     * which the popup later reads.
     */
    private void loadStatistics() {
        OkHttpClientManager.getBuilder()
                .url("https://api.storefront.example/chain/statistics")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        // On failure the progress indicator is dismissed and a localized error
                        // toast is shown; views keep their previous values.
                        getBaseActivity().dismissProgress();

                        e.printStackTrace();
                        getBaseActivity().showToastById(R.string.fail_get_partner);

                        LogUtils.logError(TAG, "onError", e.toString());

                    }

                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());


                        LogUtils.logBooleanError(TAG, jsonObject.toString(), true);

                        // statusCode is read as a string with a "-1" default and converted, so a
                        // missing code goes to the final branch that toasts the server's "msg".
                        int statusCode = Integer.valueOf(JsonUtils.getString(
                                jsonObject, "statusCode", "-1"));
                        if (statusCode == 0) {
                            JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            int activeCount = JsonUtils.getInt(json, "activeCount", 0);
                            int notActiveCount = JsonUtils.getInt(json, "notActiveCount", 0);
                            int levelTwoActiveCount = JsonUtils.getInt(json, "levelTwoActiveCount", 0);

                            // Level one counts both active and not-active friends, level two only
                            // active ones; for example 3 active plus 2 not active shows "5"
                            // followed by the unit suffix.
                            String level1 = String.valueOf(activeCount + notActiveCount) + "人";
                            String level2 = String.valueOf(levelTwoActiveCount) + "人";
                            friendLevel1Text.setText(level1);
                            friendLevel2Text.setText(level2);


                            String name = JsonUtils.getString(json, "parentShopName", "");
                            String id = JsonUtils.getString(json, "parentShopId", "");

                            // Id and name are stored first so the referrer row can be shown from
                            // this response even if loadParentShop fails.
                            shopInfo.setShopId(id);
                            shopInfo.setName(name);


                            // The second request is made only when a referrer id came back.
                            if (!StringUtils.isEmpty(id)) {
                                loadParentShop();
                            }

                            // Row visibility and text are set only here from this response's name;
                            // loadParentShop updates shopInfo but never these views.
                            if (StringUtils.isEmpty(shopInfo.getName())) {
                                friendLinear.setVisibility(View.GONE);
                                friendRefereeLine.setVisibility(View.GONE);
                            } else {
                                friendLinear.setVisibility(View.VISIBLE);
                                friendRefereeText.setText("推荐人：" + shopInfo.getName());
                                friendRefereeLine.setVisibility(View.VISIBLE);
                            }


                        } else if (statusCode == 1) {
                            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);
                        }
                    }
                });

    }

    /**
     * Fetches the referrer's contact details into shopInfo without touching any view; it runs
     * after, and independently of, the statistics response.
     */
    private void loadParentShop() {
        OkHttpClientManager.getBuilder()
                .url("https://api.storefront.example/chain/parent-shop")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        getBaseActivity().dismissProgress();

                        e.printStackTrace();
                        getBaseActivity().showToastById(R.string.fail_get_partner);

                        LogUtils.logError(TAG, "onError", e.toString());

                    }

                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());


                        LogUtils.logBooleanError(TAG, jsonObject.toString(), true);

                        int statusCode = Integer.valueOf(JsonUtils.getString(
                                jsonObject, "statusCode", "-1"));
                        if (statusCode == 0) {
                            JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());

                            String id = JsonUtils.getString(json, "shopId", "");
                            String name = JsonUtils.getString(json, "shopName", "");
                            String rongId = JsonUtils.getString(json, "rongCloudId", "");
                            String qq = JsonUtils.getString(json, "qq", "");
                            String wechat = JsonUtils.getString(json, "wechat", "");


                            // All five fields are overwritten, replacing the id and name set by
                            // loadStatistics.
                            shopInfo.setShopId(id);
                            shopInfo.setName(name);
                            shopInfo.setRongId(rongId);
                            shopInfo.setQq(qq);
                            shopInfo.setWechat(wechat);


                        } else if (statusCode == 1) {
                            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);
                        }
                    }
                });

    }




    /**
     * Builds a drop-down list of the four tabTitles under the contact button; the chosen row
     * selects how to reach the referrer.
     */
    private void showContactPopup(View v) {
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_drop_pop, null);
        // Width is a fifth of the screen width minus 20 px, e.g. 1080 px gives 212 px; focusable
        // true lets the popup take touches and close on outside taps.
        final PopupWindow popupWindow = new PopupWindow(view, (DisplayUtils2.getScreenWidth(getBaseActivity()) - 20) / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here fully transparent, is what PopupWindow needs on older
        // platform versions to dismiss on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new DropDownAdapter(getBaseActivity(), ArrayUtils.toArrayList(tabTitles)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // shopInfo is read at click time, so whatever the latest response stored is used.
                final InvitedFriend item = shopInfo;
                popupWindow.dismiss();
                Intent intent;
                switch (i) {
                    case 0:
                        intent = new Intent(getBaseActivity(), CreateMessageActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("from", "friend");
                        intent.putExtra("shop_id", item.getShopId());
                        intent.putExtra("shop_name", item.getName());
                        startActivity(intent);
                        break;
                    case 1:
                        String rongId = item.getRongId();
                        // Private chat opens only when the RongIM instance exists and the referrer
                        // has a chat id; otherwise a toast is shown instead.
                        if (RongIM.getInstance() != null && !StringUtils.isEmpty(rongId)) {
                            RongIM.getInstance().startPrivateChat(getBaseActivity(), rongId, item.getName());
                        } else {
                            ToastUtils.showToast(getBaseActivity(), "对方处于离线状态");
                        }
                        break;
                    case 2:
                        String qq = item.getQq();
                        // A non-empty QQ value is copied to the clipboard with a confirmation
                        // toast; an empty one only shows a notice.
                        if (!StringUtils.isEmpty(qq)) {
                            StringUtils.copyToClipboard(qq, getBaseActivity());
                            ToastUtils.showToast(getBaseActivity(), getString(R.string.success_copy_qq));
                        } else {
                            ToastUtils.showToast(getBaseActivity(), getString(R.string.user_no_set_qq));
                        }
                        break;
                    case 3:
                        String wechat = item.getWechat();
                        // Same handling as the QQ case, using the WeChat value and its own
                        // messages.
                        if (!StringUtils.isEmpty(wechat)) {
                            StringUtils.copyToClipboard(wechat, getBaseActivity());
                            ToastUtils.showToast(getBaseActivity(), getString(R.string.success_copy_wechat));
                        } else {
                            ToastUtils.showToast(getBaseActivity(), getString(R.string.user_no_set_wechat));
                        }
                        break;

                }
            }
        });

        // Offsets of -8 and 8 px shift the popup left and down from the anchor's bottom-left
        // corner.
        popupWindow.showAsDropDown(v, -8, 8);
    }

}
