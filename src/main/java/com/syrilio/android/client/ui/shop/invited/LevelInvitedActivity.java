/*
 * Shows the partners of one invited shop, passed as the serializable "bundle" extra, in a single
 * LevelInvitedFragment hosted by a ViewPager below a header inside a ScrollView. Three sort
 * buttons act as a group: tapping one flips its own direction, resets the other two, and sends a
 * sort key to the fragment. Header links open the shop's web page or media page in
 * WebViewActivity, and a popup offers four ways to contact the shop. shopInfo is a static field,
 * overwritten on each initData, and read by the click and popup handlers.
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
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelInvitedActivity extends BaseActivity implements View.OnClickListener {

	/** 标题 */
	private TextView titleView;
	private ImageView backView;
	/** 顶部滚动内部 */
	private ScrollView scrollView;
	private View headerView;
	/** 内部header */
	private TextView gotoShopView, gotoMediaView, contactView;
	/** 排序 */
	private LinearLayout timeLayout, friendsLayout, statusLayout;
	private CheckButton timeCheck, friendsCheck, statusCheck;
	/** ViewPager */
	private List<Fragment> fragments = new ArrayList<>();
	private LevelInvitedFragment listFragment;
	private ViewPager viewPager;
	/**
	 * Being static, this value outlives the activity instance and always holds whichever shop was
	 * opened last.
	 */
	public static InvitedFriend shopInfo;
	/** 联系方式选项 */
	private String[] tabNames = new String[] { "站内信", "发消息", "QQ", "微信" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_level);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.title_name);
		backView = (ImageView) findViewById(R.id.title_back);
		scrollView = (ScrollView) findViewById(R.id.outer);
		headerView = findViewById(R.id.header);
		viewPager = (ViewPager) findViewById(R.id.pager);
		gotoShopView = (TextView) findViewById(R.id.goto_shop);
		gotoMediaView = (TextView) findViewById(R.id.goto_media);
		contactView = (TextView) findViewById(R.id.contact_him);
		timeLayout = (LinearLayout) findViewById(R.id.orderby_time_linear);
		timeCheck = (CheckButton) findViewById(R.id.orderby_time);
		friendsLayout = (LinearLayout) findViewById(R.id.orderby_friends_linear);
		friendsCheck = (CheckButton) findViewById(R.id.orderby_friends);
		statusLayout = (LinearLayout) findViewById(R.id.orderby_status_linear);
		statusCheck = (CheckButton) findViewById(R.id.orderby_status);
	}

	@Override
	protected void initData() {
		titleView.setText(getString(R.string.please_his_small_partner));
		Intent intent = getIntent();
		if (intent != null) {
			shopInfo = (InvitedFriend) intent.getSerializableExtra("bundle");
			// The title is set twice: first the default string, then the shop's name followed by
			// "的伙伴".
			titleView.setText(String.valueOf(shopInfo.getName() + "的伙伴"));
		}
		backView.setOnClickListener(this);
		gotoShopView.setOnClickListener(this);
		gotoMediaView.setOnClickListener(this);
		contactView.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		timeCheck.setOnClickListener(this);
		friendsLayout.setOnClickListener(this);
		friendsCheck.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		statusCheck.setOnClickListener(this);
		// The time button starts in the down state, which corresponds to the empty sort key that
		// sortByColumn(0) sends for the down direction.
		timeCheck.setmIsDown(true);
		timeCheck.refreshDrawableState();
		// Posting delays the measurement until after layout, when the heights are real; for
		// example, a 1600 px scroll view with a 400 px header gives a 1200 px pager, which fills
		// the screen once the header has scrolled away.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = viewPager.getLayoutParams();
				params.height = scrollView.getHeight()
						- headerView.getHeight();
				viewPager.setLayoutParams(params);
			}
		});
		listFragment = new LevelInvitedFragment();
		// The fragment gets the outer ScrollView before it is handed to the adapter.
		listFragment.outerScroll = scrollView;
		fragments.add(listFragment);
		viewPager.setAdapter(new NavViewAdapter(getSupportFragmentManager(),
				fragments));

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.orderby_time_linear:
			timeCheck.performClick();
			break;
		case R.id.orderby_time:
			sortByColumn(0);
			break;
		case R.id.goto_shop:
			// 进入对方店铺
			Intent shopWeb = new Intent(this, WebViewActivity.class);
			shopWeb.putExtra("url", shopInfo.getShopUrl());
			startActivity(shopWeb);
			break;
		case R.id.goto_media:
			// 进入对方自媒体
			Intent mediaWeb = new Intent(this, WebViewActivity.class);
			mediaWeb.putExtra("url", shopInfo.getMediaUrl());
			startActivity(mediaWeb);
			break;
		case R.id.contact_him:
			// 联系该店铺
			showContactPopup(v);
			break;
		case R.id.orderby_friends_linear:
			friendsCheck.performClick();
			break;
		case R.id.orderby_friends:
			sortByColumn(1);
			break;
		case R.id.orderby_status_linear:
			statusCheck.performClick();
			break;
		case R.id.orderby_status:
			sortByColumn(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据条件排序
	 * 
	 * @param type
	 *            0-时间排序，1-好友排序，2-最近活跃时间排序
	 */
	private void sortByColumn(int type) {
		// For each column, a button in the down state flips to up, and any other state (up or
		// normal) becomes down; the keys are ""/"asc" for time, "childCount"/"childCountAsc" for
		// friends and "active"/"activeAsc" for activity.
		switch (type) {
		case 0:
			if (timeCheck.getIsDown()) {
				timeCheck.setmIsUp(true);
			} else {
				timeCheck.setmIsDown(true);
			}
			timeCheck.refreshDrawableState();
			friendsCheck.setmIsNormal(true);
			friendsCheck.refreshDrawableState();
			statusCheck.setmIsNormal(true);
			statusCheck.refreshDrawableState();
			if (timeCheck.getIsDown()) {
				listFragment.setSortOrder("");
			} else if (timeCheck.getIsUp()) {
				listFragment.setSortOrder("asc");
			}
			break;
		case 1:
			if (friendsCheck.getIsDown()) {
				friendsCheck.setmIsUp(true);
			} else {
				friendsCheck.setmIsDown(true);
			}
			friendsCheck.refreshDrawableState();
			timeCheck.setmIsNormal(true);
			timeCheck.refreshDrawableState();
			statusCheck.setmIsNormal(true);
			statusCheck.refreshDrawableState();
			if (friendsCheck.getIsDown()) {
				listFragment.setSortOrder("childCount");
			} else if (friendsCheck.getIsUp()) {
				listFragment.setSortOrder("childCountAsc");
			}
			break;
		case 2:
			if (statusCheck.getIsDown()) {
				statusCheck.setmIsUp(true);
			} else {
				statusCheck.setmIsDown(true);
			}
			statusCheck.refreshDrawableState();
			timeCheck.setmIsNormal(true);
			timeCheck.refreshDrawableState();
			friendsCheck.setmIsNormal(true);
			friendsCheck.refreshDrawableState();
			if (statusCheck.getIsDown()) {
				listFragment.setSortOrder("active");
			} else if (statusCheck.getIsUp()) {
				listFragment.setSortOrder("activeAsc");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 联系好友
	 */
	private void showContactPopup(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.layout_drop_pop, null);
		// Width is a quarter of the screen width after subtracting 20 px, using integer division;
		// for a 1080 px screen this gives 1060 / 4 = 265 px. The last argument makes the popup
		// focusable.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				(DisplayUtils2.getScreenWidth(this) - 20) / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set, here fully transparent colour 0, so the popup window has a
		// background behind its list.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		ListView listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setAdapter(new DropDownAdapter(this,
				toArrayList(tabNames)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shop is read from the static field at click time, not when the popup was
				// built.
				InvitedFriend friend = shopInfo;
				popupWindow.dismiss();
				switch (position) {
				case 0:
					//发送站内信
					Intent sendMsg = new Intent(LevelInvitedActivity.this, CreateMessageActivity.class);
					sendMsg.putExtra("type", 2);
					sendMsg.putExtra("from", "friend");
					sendMsg.putExtra("shop_id",  friend.getShopId());
					sendMsg.putExtra("shop_name", friend.getName());
					startActivity(sendMsg);
					break;
				case 1:
					// 打开聊天界面
					String tagetId = friend.getRongId();
					// A missing RongIM instance or an empty Rong id is reported to the user as the
					// other side being offline.
					if (RongIM.getInstance() == null
							|| StringUtils.isEmpty(tagetId)) {
						showToast("对方处于离线状态");
					} else {
						RongIM.getInstance().startPrivateChat(
								LevelInvitedActivity.this, tagetId,
								friend.getName());
					}
					break;
				case 2:
					// 联系QQ
					String qq = friend.getQq();
					if (!StringUtils.isEmpty(qq)) {
						// QQ and WeChat IDs are not opened in any app; they are only copied to the
						// clipboard, with a toast confirming the copy or saying none is set.
						StringUtils.copyToClipboard(qq, LevelInvitedActivity.this);
						showToast(getString(R.string.success_copy_qq));
					} else {
						showToast(getString(R.string.user_no_set_qq));
					}
					break;
				case 3:
					// 联系微信
					String wechat = friend.getWechat();
					if (!StringUtils.isEmpty(wechat)) {
						StringUtils.copyToClipboard(wechat, LevelInvitedActivity.this);
						showToast(getString(R.string.success_copy_wechat));
					} else {
						showToast(getString(R.string.user_no_set_wechat));
					}
					break;
				default:
					break;
				}
			}
		});
		// 设置PopupWindow的位置
		popupWindow.showAsDropDown(v, 30, -70);
	}

	/**
	 * 将字符串数组转成集合
	 */
	private ArrayList<String> toArrayList(String[] strings) {
		ArrayList<String> mList = new ArrayList<>();
		// Copies the array into a new ArrayList, which is what DropDownAdapter is given.
		Collections.addAll(mList, strings);
		return mList;
	}
}
