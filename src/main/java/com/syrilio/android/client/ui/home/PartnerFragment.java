/*
 * Hosts four partner lists (fans, follows, friends and my partners) as child fragments swapped in
 * one frame under a row of tabs, plus buttons that open friend search and the message center.
 * onCreate inflates the layout and initViews finds the views; then setListeners takes the child
 * fragment manager and opens the tab stored in currentTab. switchTab keeps the tab highlight and
 * the child fragments in step: each child is built on first use and afterwards only shown or
 * hidden. Coming back into view while logged out sends the user to the home page.
 */
package com.syrilio.android.client.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.message.MessageCenterActivity;
import com.syrilio.android.client.ui.partner.FansFragment;
import com.syrilio.android.client.ui.partner.FollowFragment;
import com.syrilio.android.client.ui.partner.FriendsFragment;
import com.syrilio.android.client.ui.partner.MyPartnerFragment;
import com.syrilio.android.client.ui.partner.SearchFriendsActivity;
import com.syrilio.android.client.utils.UserSession;

public class PartnerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so every instance shares the last chosen tab, and a new PartnerFragment in the same
     * process reopens it; 0 is the fans tab.
     */
    private static int currentTab = 0;

    private View rootView;
    private ImageView addFriendButton;
    private ImageView messageButton;

    /**
     * Each tab has a clickable layout, a label and two underline views, an orange one shown when
     * the tab is selected and a transparent one otherwise; follow, friends and partner repeat the
     * pattern.
     */
    private LinearLayout fansLayout;
    private TextView fansText;
    private View fansOrangeLine;
    private View fansTransparentLine;

    private LinearLayout followLayout;
    private TextView followText;
    private View followOrangeLine;
    private View followTransparentLine;

    private LinearLayout friendsLayout;
    private TextView friendsText;
    private View friendsOrangeLine;
    private View friendsTransparentLine;

    private LinearLayout partnerLayout;
    private TextView partnerText;
    private View partnerOrangeLine;
    private View partnerTransparentLine;
    /**
     * Child fragment manager, so the tab fragments live inside this fragment; setListeners assigns
     * it just before the first switchTab, which needs it.
     */
    private FragmentManager fragmentManager;

    /**
     * Each tab fragment stays null until its tab first opens; after that the same instance is
     * shown again, so its state survives while hidden.
     */
    private MyPartnerFragment partnerFragment;
    private FansFragment fansFragment;
    private FollowFragment followFragment;
    private FriendsFragment friendsFragment;
    private Intent intent;

    private String[] tabTitles = new String[]{"查找好友","二维码","扫一扫"};
    private int[] tabIcons = new int[]{R.drawable.partner_find_friends,R.drawable.partner_qrcode,R.drawable.partner_scan_code};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once with no parent and returned unchanged from onCreateView for this instance.
        rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_partner, null);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    private void initViews() {
        addFriendButton = (ImageView) rootView.findViewById(R.id.friend_add);
        messageButton = (ImageView) rootView.findViewById(R.id.title_message);

        fansLayout = (LinearLayout) rootView.findViewById(R.id.fans_linear);
        fansText = (TextView) rootView.findViewById(R.id.fans_text);
        fansOrangeLine = rootView.findViewById(R.id.fans_orange_line);
        fansTransparentLine = rootView.findViewById(R.id.fans_transparent_line);

        followLayout = (LinearLayout) rootView.findViewById(R.id.follow_linear);
        followText = (TextView) rootView.findViewById(R.id.follow_text);
        followOrangeLine = rootView.findViewById(R.id.follow_orange_line);
        followTransparentLine = rootView.findViewById(R.id.follow_transparent_line);


        friendsLayout = (LinearLayout) rootView.findViewById(R.id.friends_linear);
        friendsText = (TextView) rootView.findViewById(R.id.friends_text);
        friendsOrangeLine = rootView.findViewById(R.id.friends_orange_line);
        friendsTransparentLine = rootView.findViewById(R.id.friends_transparent_line);


        partnerLayout = (LinearLayout) rootView.findViewById(R.id.my_partner_linear);
        partnerText = (TextView) rootView.findViewById(R.id.my_partner_text);
        partnerOrangeLine = rootView.findViewById(R.id.my_partner_orange_line);
        partnerTransparentLine = rootView.findViewById(R.id.my_partner_transparent_line);
        setListeners();
    }

    private void setListeners() {
        messageButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        friendsLayout.setOnClickListener(this);
        partnerLayout.setOnClickListener(this);
        fragmentManager = this.getChildFragmentManager();
        // Restores the tab from currentTab, so the first screen matches the last tab chosen in any
        // instance.
        switchTab(currentTab);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The login check runs only when the fragment becomes visible again, not when it is
        // hidden.
        if (!hidden) {
            if (!UserSession.isLoggedIn(getBaseActivity())) {
                AppManager.getInstance().toHomePage(getBaseActivity(), "home");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two buttons each build a new intent in the shared field; the four tab layouts
            // map in order to indices 0 to 3.
            case R.id.friend_add:
                intent = new Intent(getBaseActivity(), SearchFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.title_message:
                intent = new Intent(getBaseActivity(), MessageCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.fans_linear:
                switchTab(0);
                break;
            case R.id.follow_linear:
                switchTab(1);
                break;
            case R.id.friends_linear:
                switchTab(2);
                break;
            case R.id.my_partner_linear:
                switchTab(3);
                break;
        }
    }

    /**
     * Order matters: currentTab and the colors update first, then one transaction hides every
     * existing child and adds or shows the chosen one, so for 0 to 3 exactly one child ends up
     * visible. For example, the first switchTab(2) adds a new FriendsFragment, and a second call
     * hides and re-shows it in the same transaction. An index outside 0 to 3 greys every label,
     * leaves the underlines as they were and hides every child.
     */
    public void switchTab(int index) {
        currentTab = index;
        updateTabColors(index);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 0:
                if (fansFragment == null) {
                    fansFragment = new FansFragment();
                    // A new child is set up through attach before being added to frameLayout; the
                    // other three tabs follow the same steps.
                    fansFragment.attach(getBaseActivity(), getBaseActivity());
                    ft.add(R.id.frameLayout, fansFragment);
                } else {
                    ft.show(fansFragment);
                }
                break;
            case 1:
                if (followFragment == null) {
                    followFragment = new FollowFragment();
                    followFragment.attach(getBaseActivity(), getBaseActivity());
                    ft.add(R.id.frameLayout, followFragment);
                } else {
                    ft.show(followFragment);
                }
                break;
            case 2:
                if (friendsFragment == null) {
                    friendsFragment = new FriendsFragment();
                    friendsFragment.attach(getBaseActivity(), getBaseActivity());
                    ft.add(R.id.frameLayout, friendsFragment);
                } else {
                    ft.show(friendsFragment);
                }
                break;
            case 3:
                if (partnerFragment == null) {
                    partnerFragment = new MyPartnerFragment();
                    partnerFragment.attach(getBaseActivity(), getBaseActivity());
                    ft.add(R.id.frameLayout, partnerFragment);
                } else {
                    ft.show(partnerFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the switch run even after the state has been saved, at the
        // cost of this change being missing from that saved state.
        ft.commitAllowingStateLoss();
    }

    public void updateTabColors(int index) {
        // Labels are colored by comparison, so only the label at index is common_orange and the
        // rest use common_text44.
        fansText.setTextColor(index == 0 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text44));
        followText.setTextColor(index == 1 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text44));
        friendsText.setTextColor(index == 2 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text44));
        partnerText.setTextColor(index == 3 ? getResources().getColor(R.color.common_orange) : getResources().getColor(R.color.common_text44));

        // Underlines are set case by case; for example, index 1 shows the orange line of follow
        // and the transparent lines of the other three tabs.
        switch (index) {
            case 0:
                fansOrangeLine.setVisibility(View.VISIBLE);
                fansTransparentLine.setVisibility(View.GONE);
                followOrangeLine.setVisibility(View.GONE);
                followTransparentLine.setVisibility(View.VISIBLE);
                friendsOrangeLine.setVisibility(View.GONE);
                friendsTransparentLine.setVisibility(View.VISIBLE);
                partnerOrangeLine.setVisibility(View.GONE);
                partnerTransparentLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                fansOrangeLine.setVisibility(View.GONE);
                fansTransparentLine.setVisibility(View.VISIBLE);
                followOrangeLine.setVisibility(View.VISIBLE);
                followTransparentLine.setVisibility(View.GONE);
                friendsOrangeLine.setVisibility(View.GONE);
                friendsTransparentLine.setVisibility(View.VISIBLE);
                partnerOrangeLine.setVisibility(View.GONE);
                partnerTransparentLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                fansOrangeLine.setVisibility(View.GONE);
                fansTransparentLine.setVisibility(View.VISIBLE);
                followOrangeLine.setVisibility(View.GONE);
                followTransparentLine.setVisibility(View.VISIBLE);
                friendsOrangeLine.setVisibility(View.VISIBLE);
                friendsTransparentLine.setVisibility(View.GONE);
                partnerOrangeLine.setVisibility(View.GONE);
                partnerTransparentLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                fansOrangeLine.setVisibility(View.GONE);
                fansTransparentLine.setVisibility(View.VISIBLE);
                followOrangeLine.setVisibility(View.GONE);
                followTransparentLine.setVisibility(View.VISIBLE);
                friendsOrangeLine.setVisibility(View.GONE);
                friendsTransparentLine.setVisibility(View.VISIBLE);
                partnerOrangeLine.setVisibility(View.VISIBLE);
                partnerTransparentLine.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hides only the children already created; a tab that was never opened has no fragment to
     * hide.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (fansFragment != null) {
            ft.hide(fansFragment);
        }
        if (followFragment != null) {
            ft.hide(followFragment);
        }
        if (friendsFragment != null) {
            ft.hide(friendsFragment);
        }
        if (partnerFragment != null) {
            ft.hide(partnerFragment);
        }
    }
}
