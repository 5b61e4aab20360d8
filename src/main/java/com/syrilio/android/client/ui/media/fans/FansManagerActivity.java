/*
 * Hosts the fan management screen: a pager holding a single FansManagerFragment, three tab buttons
 * that change what that fragment shows, and menus for group management and batch selection.
 * isBatchMode is a public static flag set and cleared here, and each path that clears it also
 * calls setAllChecked(false) on the fragment and hides the bottom bar. The bottom bar's buttons
 * forward select-all, deselect-all and grouping to the fragment.
 */
package com.syrilio.android.client.ui.media.fans;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝管理
 */
public class FansManagerActivity extends BaseActivity implements OnClickListener {

    /**
     * 批量管理.
     */
    public static boolean isBatchMode;
    /**
     * The scroll view and its header are measured after layout to size the pager.
     */
    private ScrollView outerScroll;
    private View header;

    private ImageView backButton;

    /**
     * 菜单
     */
    private TextView titleName;

    /**
     * 菜单布局(左)
     */
    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;

    /**
     * 菜单布局(右)
     */
    private LinearLayout rightLayout;
    private ImageView rightImage;
    private TextView rightText;

    private CheckButton fansCheckBtn;
    private CheckButton messageCheckBtn;
    private CheckButton commentCheckBtn;

    private ViewPager pager;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Tab index passed to the fragment as its list type: 0 for fans, 2 for comments.
     */
    private int currentTab;

    /**
     * The only fragment in the pager; every tab, batch and bottom-bar action is forwarded to it.
     */
    private FansManagerFragment fragment;

    private LinearLayout bottomLayout;
    private LinearLayout selectAllLayout;
    private ImageView selectAllImage;
    private TextView selectAllText;
    private Button groupButton;
    private Button cancelButton;
    /**
     * Tracks the select-all toggle and picks its icon and label.
     */
    private boolean allSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so it is reset here and each new instance starts outside batch mode.
        isBatchMode = false;
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_fans_manager);
        this.backButton = (ImageView) this.findViewById(R.id.title_back);
        this.titleName = (TextView) this.findViewById(R.id.title_name);

        this.outerScroll = (ScrollView) this.findViewById(R.id.outer);
        this.header = this.findViewById(R.id.header);

        this.pager = (ViewPager) this.findViewById(R.id.pager);

        //左边菜单布局
        this.leftLayout = (LinearLayout) this.findViewById(R.id.common_left_linear);
        this.leftImage = (ImageView) this.findViewById(R.id.common_left_image);
        this.leftText = (TextView) this.findViewById(R.id.common_left_text);

        //右边菜单布局
        this.rightLayout = (LinearLayout) this.findViewById(R.id.common_right_linear);
        this.rightImage = (ImageView) this.findViewById(R.id.common_right_image);
        this.rightText = (TextView) this.findViewById(R.id.common_right_text);

        this.bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_linear);
        this.selectAllLayout = (LinearLayout) this.findViewById(R.id.select_all_linear);
        this.selectAllImage = (ImageView) this.findViewById(R.id.select_all_image);
        this.selectAllText = (TextView) this.findViewById(R.id.select_all_text);
        this.groupButton = (Button) this.findViewById(R.id.group_btn);
        this.cancelButton = (Button) this.findViewById(R.id.cancel_btn);

        this.fansCheckBtn = (CheckButton) this.findViewById(R.id.fans_checkBtn);
        this.messageCheckBtn = (CheckButton) this.findViewById(R.id.message_checkBtn);
        this.commentCheckBtn = (CheckButton) this.findViewById(R.id.comment_checkBtn);
        initData();
    }

    @Override
    protected void initData() {
        this.backButton.setOnClickListener(this);
        this.titleName.setText("粉丝管理");

        this.leftLayout.setOnClickListener(this);
        this.rightLayout.setOnClickListener(this);
        this.fansCheckBtn.setOnClickListener(this);
        this.messageCheckBtn.setOnClickListener(this);
        this.commentCheckBtn.setOnClickListener(this);
        this.selectAllLayout.setOnClickListener(this);
        this.groupButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        this.leftImage.setBackgroundResource(R.drawable.good_type_manager_icon1);
        this.leftText.setText(getString(R.string.classification_manage));
        this.rightImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
        this.rightText.setText("批量管理");
        // The fans tab starts down and checked, matching the default currentTab of 0.
        this.fansCheckBtn.setmIsDown(true);
        this.fansCheckBtn.setChecked(true);
        this.fansCheckBtn.setCompoundDrawables(null, null, null, null);
        this.fansCheckBtn.refreshDrawableState();
        this.messageCheckBtn.setCompoundDrawables(null, null, null, null);
        this.commentCheckBtn.setCompoundDrawables(null, null, null, null);

        // 布局完成后，让ViewPager填满ScrollView中头部以下的高度
        this.outerScroll.post(new Runnable() {
            @Override
            public void run() {// 获取父容器高度
                ViewGroup.LayoutParams params = pager.getLayoutParams();
                // Runs after layout, once both heights are known. For example, a 1800-pixel scroll
                // view with a 400-pixel header gives the pager 1400 pixels.
                params.height = outerScroll.getHeight() - header.getHeight();
                pager.setLayoutParams(params);
            }
        });
        this.fragment = new FansManagerFragment();
        // The fragment receives the outer scroll view before it is handed to the pager adapter.
        this.fragment.scrollView = outerScroll;
        this.fragments.add(fragment);
        this.pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
    }

    /**
     * 页面点击响应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_left_linear: {
                // Leaves batch mode before opening the group management screen.
                if (isBatchMode) {
                    isBatchMode = false;
                    fragment.setAllChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                openActivity(FansGroupActivity.class);
            }
            break;
            case R.id.common_right_linear: {

                // Toggles batch mode: entering turns the fragment's checkboxes on with
                // setAllChecked(true) and shows the bottom bar, and leaving reverses both.
                if (isBatchMode) {
                    isBatchMode = false;
                    fragment.setAllChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    isBatchMode = true;
                    fragment.setAllChecked(true);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.fans_checkBtn: {
                fragment.showList();
                if (isBatchMode) {
                    isBatchMode = false;
                    fragment.setAllChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                // Tapping the tab that is already down sets it up; otherwise it is set down. The
                // other two tabs are set to normal.
                if (this.fansCheckBtn.getIsDown()) {
                    this.fansCheckBtn.setmIsUp(true);
                } else {
                    this.fansCheckBtn.setmIsDown(true);
                }
                this.fansCheckBtn.setChecked(true);
                this.fansCheckBtn.refreshDrawableState();
                this.messageCheckBtn.setmIsNormal(true);
                this.messageCheckBtn.refreshDrawableState();
                this.commentCheckBtn.setmIsNormal(true);
                this.commentCheckBtn.refreshDrawableState();
                this.currentTab = 0;
                fragment.setListType(currentTab);
                // Switching to fans or comments resets the fragment's sort type to 0.
                fragment.setSortType(0);
            }
            break;
            case R.id.message_checkBtn: {
                // Unlike the other two tabs, this one switches the fragment to its conversation
                // list and leaves currentTab, list type and sort type unchanged.
                fragment.showConversationList();
                if (isBatchMode) {
                    isBatchMode = false;
                    fragment.setAllChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                if (this.messageCheckBtn.getIsDown()) {
                    this.messageCheckBtn.setmIsUp(true);
                } else {
                    this.messageCheckBtn.setmIsDown(true);
                }
                this.messageCheckBtn.setChecked(true);
                this.messageCheckBtn.refreshDrawableState();
                this.fansCheckBtn.setmIsNormal(true);
                this.fansCheckBtn.refreshDrawableState();
                this.commentCheckBtn.setmIsNormal(true);
                this.commentCheckBtn.refreshDrawableState();
            }
            break;
            case R.id.comment_checkBtn: {
                fragment.showList();
                if (isBatchMode) {
                    isBatchMode = false;
                    fragment.setAllChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                if (this.commentCheckBtn.getIsDown()) {
                    this.commentCheckBtn.setmIsUp(true);
                } else {
                    this.commentCheckBtn.setmIsDown(true);
                }
                this.commentCheckBtn.setChecked(true);
                this.commentCheckBtn.refreshDrawableState();
                this.fansCheckBtn.setmIsNormal(true);
                this.fansCheckBtn.refreshDrawableState();
                this.messageCheckBtn.setmIsNormal(true);
                this.messageCheckBtn.refreshDrawableState();
                this.currentTab = 2;
                fragment.setListType(currentTab);
                fragment.setSortType(0);
            }
            break;
            case R.id.select_all_linear:
                // Each tap flips between selecting and deselecting every item in the fragment and
                // updates the icon and label to match.
                if (this.allSelected) {
                    fragment.deselectAll();
                    this.selectAllImage.setImageResource(R.drawable.coupon_radio_unselect);
                    this.selectAllText.setText("全选");
                    this.allSelected = false;
                } else {
                    fragment.selectAll();
                    this.selectAllImage.setImageResource(R.drawable.coupon_radio_select);
                    this.selectAllText.setText("取消全选");
                    this.allSelected = true;
                }
                break;
            case R.id.group_btn:
                // The group dialog is opened before the checkboxes are hidden and batch mode ends.
                fragment.showGroupDialog();
                isBatchMode = false;
                fragment.setAllChecked(false);
                bottomLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_btn:
                // Only acts while batch mode is on; otherwise the tap does nothing.
                if (isBatchMode) {
                    isBatchMode = false;
                    fragment.setAllChecked(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
