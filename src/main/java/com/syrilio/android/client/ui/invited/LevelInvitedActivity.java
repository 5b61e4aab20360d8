/*
 * Shows a partner's details and a paged list of that partner's own partners, with three toggleable
 * sort headers and a contact popup. initData stores the partner Shop from the "bundle" extra in
 * the static partnerInfo, which LevelInvitedFragment reads when it builds its request, so initData
 * must run before the fragment loads. A single LevelInvitedFragment is hosted in the ViewPager and
 * given the outer ScrollView so its list can work inside it. Tapping a sort header reaches sortBy,
 * which flips that header between down and up, resets the other two to normal, and asks the
 * fragment to reload with the matching sort key.
 */
package com.syrilio.android.client.ui.invited;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FilterAdapter;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 二级伙伴界面
 */
public class LevelInvitedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    private TextView titleText;

    /**
     * Static so LevelInvitedFragment can read the shop id without a reference to this activity;
     * each launch overwrites it with the partner just opened.
     */
    public static Shop partnerInfo;

    private TextView shopButton, mediaButton, contactButton;

    View headerView;

    private LinearLayout timeLayout, friendsLayout, statusLayout;

    private CheckButton timeCheck, friendsCheck, statusCheck;

    ScrollView scrollView;

    ViewPager pager;

    /**
     * Pages for the ViewPager; only listFragment is ever added.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private LevelInvitedFragment listFragment;

    /**
     * Row labels for the contact popup, shown in this order.
     */
    private String[] sortLabels = new String[]{"站内信", "发消息", "QQ", "微信"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_level);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        this.titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        this.backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        this.scrollView = (ScrollView) findViewById(R.id.outer);
        this.headerView = (View) findViewById(R.id.header);

        this.pager = (ViewPager) findViewById(R.id.pager);

        this.shopButton = (TextView) findViewById(R.id.goto_shop);
        this.mediaButton = (TextView) findViewById(R.id.goto_media);
        this.contactButton = (TextView) findViewById(R.id.contact_him);

        this.timeLayout = (LinearLayout) findViewById(R.id.orderby_time_linear);
        this.timeCheck = (CheckButton) findViewById(R.id.orderby_time);

        this.friendsLayout = (LinearLayout) findViewById(R.id.orderby_friends_linear);
        this.friendsCheck = (CheckButton) findViewById(R.id.orderby_friends);

        this.statusLayout = (LinearLayout) findViewById(R.id.orderby_status_linear);
        this.statusCheck = (CheckButton) findViewById(R.id.orderby_status);
    }

    @Override
    protected void initData() {
        // Default title, replaced below whenever an intent is present.
        this.titleText.setText(getString(R.string.please_his_small_partner));
        Intent intent = getIntent();
        if (intent != null) {
            // The partner stored here feeds the fragment's request and the shop and media buttons;
            // the title then becomes the partner's name followed by a fixed suffix.
            partnerInfo = (Shop) intent.getSerializableExtra("bundle");
            titleText.setText(partnerInfo.getName() + "的伙伴");
        }

        this.backButton.setOnClickListener(this);

        this.shopButton.setOnClickListener(this);
        this.mediaButton.setOnClickListener(this);
        this.contactButton.setOnClickListener(this);

        this.timeLayout.setOnClickListener(this);
        this.timeCheck.setOnClickListener(this);

        this.friendsLayout.setOnClickListener(this);
        this.friendsCheck.setOnClickListener(this);

        this.statusLayout.setOnClickListener(this);
        this.statusCheck.setOnClickListener(this);

        // Time sort starts in the down state, matching the empty sort key the fragment loads with
        // first.
        timeCheck.setmIsDown(true);
        timeCheck.refreshDrawableState();
        // Posted so the task runs on the UI thread after the scroll view's pending layout.
        scrollView.post(new ScrollPostTask(this));

        listFragment = new LevelInvitedFragment();
        // Assigned before the pager creates the fragment's view, because onCreateView copies it
        // into the list.
        listFragment.outerScrollView = scrollView;
        fragments.add(listFragment);

        // The adapter is attached last, so the fragment already holds its scroll view when the
        // pager creates it.
        pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.orderby_time_linear:
                // A tap on the row area is forwarded to its check button, so both paths end in the
                // same sortBy call.
                timeCheck.performClick();
                break;
            case R.id.orderby_time:
                sortBy(0);
                break;
            case R.id.goto_shop:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", partnerInfo.getShopUrl());
                startActivity(intent);
                break;
            case R.id.goto_media:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", partnerInfo.getMediaUrl());
                startActivity(intent);
                break;
            case R.id.contact_him:
                // Opens the contact options popup anchored to this button.
                showSortPopup(v);
                break;
            case R.id.orderby_friends_linear:
                friendsCheck.performClick();
                break;
            case R.id.orderby_friends:
                sortBy(1);
                break;
            case R.id.orderby_status_linear:
                statusCheck.performClick();
                break;
            case R.id.orderby_status:
                sortBy(2);
                break;
        }
    }

    /**
     * Each case toggles its own CheckButton (down becomes up, any other state becomes down), sets
     * the other two to normal and sends a key to the fragment. Example: time is down, a tap makes
     * it up and sends "asc"; the next tap makes it down and sends "".
     */
    private void sortBy(int sortBy) {
        switch (sortBy) {
            case 0:
                if (timeCheck.isDown()) {
                    timeCheck.setmIsUp(true);
                } else {
                    timeCheck.setmIsDown(true);
                }

                timeCheck.refreshDrawableState();

                friendsCheck.setmIsNormal(true);
                friendsCheck.refreshDrawableState();

                statusCheck.setmIsNormal(true);
                statusCheck.refreshDrawableState();

                if (timeCheck.isDown()) {
                    // Down is the default order and is sent as an empty key, which loadShops
                    // leaves out of the request.
                    listFragment.applySort("");
                } else if (timeCheck.isUp()) {
                    listFragment.applySort("asc");
                }
                break;
            case 1:
                if (friendsCheck.isDown()) {
                    friendsCheck.setmIsUp(true);
                } else {
                    friendsCheck.setmIsDown(true);
                }

                friendsCheck.refreshDrawableState();

                timeCheck.setmIsNormal(true);
                timeCheck.refreshDrawableState();

                statusCheck.setmIsNormal(true);
                statusCheck.refreshDrawableState();

                if (friendsCheck.isDown()) {
                    // Down sends "childCount", up sends "childCountAsc".
                    listFragment.applySort("childCount");
                } else if (friendsCheck.isUp()) {
                    listFragment.applySort("childCountAsc");
                }
                break;
            case 2:
                if (statusCheck.isDown()) {
                    statusCheck.setmIsUp(true);
                } else {
                    statusCheck.setmIsDown(true);
                }

                statusCheck.refreshDrawableState();

                timeCheck.setmIsNormal(true);
                timeCheck.refreshDrawableState();

                friendsCheck.setmIsNormal(true);
                friendsCheck.refreshDrawableState();

                if (statusCheck.isDown()) {
                    // Down sends "active", up sends "activeAsc".
                    listFragment.applySort("active");
                } else if (statusCheck.isUp()) {
                    listFragment.applySort("activeAsc");
                }
                break;
        }
    }

    /**
     * The popup is a quarter of the screen width less 20 pixels, e.g. (1080 - 20) / 4 = 265; the
     * true flag makes it focusable.
     */
    private void showSortPopup(View parent) {
        View popupView = LayoutInflater.from(this)
                .inflate(R.layout.layout_drop_pop, null);

        final PopupWindow pop = new PopupWindow(
                popupView,
                (ScreenUtils.getScreenWidth(this) - 20) / 4,
                LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the popup has one, which PopupWindow relies on to
        // dismiss on outside touches.
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ListView listSort = (ListView) popupView.findViewById(R.id.listview);
        FilterAdapter adapter = new FilterAdapter(this, toArrayList(sortLabels));
        listSort.setAdapter(adapter);
        // The listener gets the popup so it can act on it once a row is chosen.
        listSort.setOnItemClickListener(new SortItemClickListener(this, pop));
        // Shown 30 pixels right of and 70 pixels above the anchor's bottom-left corner.
        pop.showAsDropDown(parent, 30, -70);
    }

    /**
     * Copies the array into a new mutable list in the same order, the type FilterAdapter takes.
     */
    private ArrayList<String> toArrayList(String[] array) {
        ArrayList<String> list = new ArrayList<String>();

        Collections.addAll(list, array);
        return list;
    }
}
