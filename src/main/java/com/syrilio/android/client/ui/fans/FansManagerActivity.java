/*
 * Hosts the fan management screen: a title bar, two action rows, three tab buttons and a ViewPager
 * holding one FansManagerFragment inside an outer ScrollView. Clicks drive the fragment: the right
 * row toggles batch selection mode, the bottom bar offers select all, grouping and cancel, and the
 * left row opens FansGroupActivity. The static isEditMode flag records whether selection mode is
 * on. Every handler that leaves selection mode clears the flag, turns off the fragment's selection
 * mode and hides the bottom bar together. The tab buttons switch the fragment between its list and
 * conversation views.
 */
package com.syrilio.android.client.ui.fans;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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

public class FansManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static, so its value outlives this activity instance and can be read without a reference to
	 * it; onCreate sets it back to false.
	 */
	public static boolean isEditMode = false; // 是编辑模式
	/**
	 * Flips on each press of the select-all row and decides whether the next press selects or
	 * deselects.
	 */
	private boolean allSelected; // 全选
	private ImageView backImage; // 返回图片
	private TextView titleText; // 标题
    private CheckButton fansCheckButton;
    private CheckButton messageCheckButton;
    private CheckButton commentCheckButton;
	ScrollView scrollView;
	View header;
	ViewPager viewPager;
	private LinearLayout leftLayout; // 左侧
	private ImageView leftImage;
	private TextView leftText;
	private LinearLayout rightLayout; // 右侧
	private ImageView rightImage;
	private TextView rightText;
	// 批量管理
	private LinearLayout bottomLayout; // 类别编辑管理底部栏
	private LinearLayout selectAllLayout; // 全选
	private ImageView selectAllImage; // 全选图片
	private TextView selectAllText; // 全选文字
	private Button groupButton; // 类别分组
	private Button cancelButton; // 取消

	private FansManagerFragment fansFragment;
	/**
	 * Passed to the fragment as the list type: 0 for the fans tab and 2 for the comment tab. The
	 * message tab leaves it unchanged.
	 */
	private int currentTab;
	/**
	 * Holds only the fans fragment, and this list is handed to the pager adapter.
	 */
	private List<Fragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because the flag is static, it is cleared before the views are built, so a new screen
		// always starts outside selection mode.
		isEditMode = false;
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_fans_manager);
		backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		scrollView = (ScrollView) findViewById(R.id.outer);
		header = findViewById(R.id.header);
		// fragment容器
		viewPager = (ViewPager) findViewById(R.id.pager);
		leftLayout = (LinearLayout) findViewById(R.id.common_left_linear);
		leftImage = (ImageView) findViewById(R.id.common_left_image);
		leftText = (TextView) findViewById(R.id.common_left_text);
		rightLayout = (LinearLayout) findViewById(R.id.common_right_linear);
		rightImage = (ImageView) findViewById(R.id.common_right_image);
		rightText = (TextView) findViewById(R.id.common_right_text);
		// 管理
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_linear);
		selectAllImage = (ImageView) findViewById(R.id.select_all_image);
		selectAllText = (TextView) findViewById(R.id.select_all_text);
		groupButton = (Button) findViewById(R.id.group_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
        fansCheckButton = (CheckButton) findViewById(R.id.fans_checkBtn);
		messageCheckButton = (CheckButton) findViewById(R.id.message_checkBtn);
		commentCheckButton = (CheckButton) findViewById(R.id.comment_checkBtn);
		initListeners();
	}

	@Override
	protected void initListeners() {
		backImage.setOnClickListener(this);
		titleText.setText("粉丝管理");
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);

        fansCheckButton.setOnClickListener(this);
		messageCheckButton.setOnClickListener(this);
		commentCheckButton.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// 类别管理按钮布局
		leftImage.setBackgroundResource(R.drawable.good_type_manager_icon1);
		leftText.setText(getString(R.string.classification_manage));
		rightImage.setBackgroundResource(R.drawable.good_batch_manager_icon);
		rightText.setText("批量管理");

        // The fans tab starts pressed and checked, and all three tab buttons have their compound
        // drawables removed.
        fansCheckButton.setmIsDown(true);
        fansCheckButton.setChecked(true);
        fansCheckButton.setCompoundDrawables(null, null, null, null);
        fansCheckButton.refreshDrawableState();
        messageCheckButton.setCompoundDrawables(null, null, null, null);
        commentCheckButton.setCompoundDrawables(null, null, null, null);

		// post queues the task on the view's message queue, so it runs after this setup method
		// returns.
		scrollView.post(new ScrollPostTask(this));

		// scrollview嵌入fragment
		fansFragment = new FansManagerFragment();
		// The fragment is given the outer scroll view before it is added to the pager.
		fansFragment.scrollView = scrollView;
		fragments.add(fansFragment);
		viewPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(),
				fragments));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			// 分组
			case R.id.group_btn:
				// The fragment's group picker is requested first; selection mode is switched off
				// afterwards.
				fansFragment.showGroupPicker();
				isEditMode = false;
				fansFragment.setSelectionMode(false);
				bottomLayout.setVisibility(View.GONE);
				break;
			// 全选
			case R.id.select_all_linear:
				// Alternates between deselectAll and selectAll on the fragment, and swaps the
				// radio icon and the label to offer the opposite action next.
				if (allSelected) {
					fansFragment.deselectAll();
					selectAllImage
                            .setImageResource(R.drawable.coupon_radio_unselect);
					selectAllText.setText("全选");
					allSelected = false;
				} else {
					fansFragment.selectAll();
					selectAllImage
							.setImageResource(R.drawable.coupon_radio_select);
					selectAllText.setText("取消全选");
					allSelected = true;
				}
				break;
			case R.id.cancel_btn:
				// Cancel acts only in selection mode; otherwise the press does nothing.
				if (isEditMode) {
					isEditMode = false;
					fansFragment.setSelectionMode(false);
					bottomLayout.setVisibility(View.GONE);
				}
				break;
			// 类别管理
			case R.id.common_left_linear:
				// Selection mode is left before the group screen opens.
				if (isEditMode) {
					isEditMode = false;
					fansFragment.setSelectionMode(false);
					bottomLayout.setVisibility(View.GONE);
				}
				openActivity(FansGroupActivity.class);
				break;
			// 批量管理
			case R.id.common_right_linear:
				// The batch row is the only control that turns selection mode on, and pressing it
				// again turns it off.
				if (isEditMode) {
					isEditMode = false;
					fansFragment.setSelectionMode(false);
					bottomLayout.setVisibility(View.GONE);
				} else {
					isEditMode = true;
					fansFragment.setSelectionMode(true);
					bottomLayout.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.fans_checkBtn:
                fansFragment.showList();
                if (isEditMode) {
                    isEditMode = false;
                    fansFragment.setSelectionMode(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                // A tab already in the down state is set to up when pressed again, otherwise to
                // down, and the other two tabs are reset to normal.
                if (fansCheckButton.isDown()) {
                    fansCheckButton.setmIsUp(true);
                } else {
                    fansCheckButton.setmIsDown(true);
                }
                fansCheckButton.setChecked(true);
                fansCheckButton.refreshDrawableState();
                messageCheckButton.setmIsNormal(true);
                messageCheckButton.refreshDrawableState();
                commentCheckButton.setmIsNormal(true);
                commentCheckButton.refreshDrawableState();
                currentTab = 0;
                // This tab sets list type 0 and group type 0 on the fragment.
                fansFragment.setListType(currentTab);
                fansFragment.setGroupType(0);
				break;
			case R.id.message_checkBtn:
                // Switches the fragment to its conversation view without changing currentTab, the
                // list type or the group type.
                fansFragment.showConversationList();
                if (isEditMode) {
                    isEditMode = false;
                    fansFragment.setSelectionMode(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                if (messageCheckButton.isDown()) {
                    messageCheckButton.setmIsUp(true);
                } else {
                    messageCheckButton.setmIsDown(true);
                }
                messageCheckButton.setChecked(true);
                messageCheckButton.refreshDrawableState();

                fansCheckButton.setmIsNormal(true);
                fansCheckButton.refreshDrawableState();
                commentCheckButton.setmIsNormal(true);
                commentCheckButton.refreshDrawableState();
				break;
			case R.id.comment_checkBtn:
                fansFragment.showList();
                if (isEditMode) {
                    isEditMode = false;
                    fansFragment.setSelectionMode(false);
                    bottomLayout.setVisibility(View.GONE);
                }
                if (commentCheckButton.isDown()) {
                    commentCheckButton.setmIsUp(true);
                } else {
                    commentCheckButton.setmIsDown(true);
                }
                commentCheckButton.setChecked(true);
                commentCheckButton.refreshDrawableState();
                fansCheckButton.setmIsNormal(true);
                fansCheckButton.refreshDrawableState();
                messageCheckButton.setmIsNormal(true);
                messageCheckButton.refreshDrawableState();

				// The comment tab uses list type 2 together with group type 0; no tab here sets
				// list type 1.
				currentTab = 2;
				fansFragment.setListType(currentTab);
				fansFragment.setGroupType(0);
				break;
			default:
				break;
		}
	}
}
