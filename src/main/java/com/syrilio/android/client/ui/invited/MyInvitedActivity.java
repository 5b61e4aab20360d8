/*
 * Hosts the partner screen: a ViewPager holding one MyInvitedFragment, three sort buttons above
 * it, a statistics request on every resume, and a popup for contacting the referee. onCreate binds
 * the views in initViews and then wires listeners and the pager in initData. Each sort tap flips
 * its own button between down and up and returns the other two to normal. It then hands the
 * fragment a sort key, and the fragment reloads from page 1. Network replies go to callback
 * objects that are constructed with this activity.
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
import android.widget.Button;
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
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.request.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.view.CheckButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyInvitedActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Gets exactly one fragment in initData and is handed, with the fragment manager, to
	 * NavViewAdapter for the pager.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	// 标题栏
	private TextView titleText;
	private ImageView backButton;
	// 页卡内容
	ScrollView scrollView;
	/**
	 * Fields here with no access modifier are package-private, so classes in this package that are
	 * given this activity, such as ScrollPostTask and the callbacks, can reach them.
	 */
	View headerView;
	// 选项一 我的小伙伴
	ViewPager pager;
	private TextView inviteFriendText;
	private TextView sendMessageText;
	LinearLayout friendLinear;
	private Button contactButton;
	TextView refereeText;
	View refereeLine;
	TextView level1Text;
	TextView level2Text;
	// 排序按钮
	private LinearLayout timeSortLayout;
	private CheckButton timeSortButton;
	private LinearLayout timeSortLayoutFriends;
	private CheckButton friendsSortButton;
	private LinearLayout statusSortLayout;
	private CheckButton statusSortButton;

	/**
	 * Created empty in initData, so code that reads it sees a non-null Shop before any statistics
	 * request completes.
	 */
	Shop shopStats;
	private MyInvitedFragment fragment;
	/**
	 * Popup labels in display order; showSortPopup copies them into an ArrayList for
	 * FilterAdapter.
	 */
	private String[] menuItems = {"站内信", "发消息", "QQ", "微信"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invited);

		// initViews must run first, because initData dereferences every view it looked up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		// 标题栏
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		// 头部tab切换
		scrollView = (ScrollView) findViewById(R.id.outer);
		headerView = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);
		// 我的小伙伴
		inviteFriendText = (TextView) findViewById(R.id.invited_friend);
		sendMessageText = (TextView) findViewById(R.id.send_message);
		refereeText = (TextView) findViewById(R.id.friend_referee);
		friendLinear = (LinearLayout) findViewById(R.id.friend_linear);
		contactButton = (Button) findViewById(R.id.friend_contact);
		refereeLine = findViewById(R.id.friend_referee_line);
		level1Text = (TextView) findViewById(R.id.friend_level1);
		level2Text = (TextView) findViewById(R.id.friend_level2);
		// 排序页签
		timeSortLayout = (LinearLayout) findViewById(R.id.orderby_time_linear);
		timeSortButton = (CheckButton) findViewById(R.id.orderby_time);
		timeSortLayoutFriends = (LinearLayout) findViewById(R.id.orderby_friends_linear);
		friendsSortButton = (CheckButton) findViewById(R.id.orderby_friends);
		statusSortLayout = (LinearLayout) findViewById(R.id.orderby_status_linear);
		statusSortButton = (CheckButton) findViewById(R.id.orderby_status);
	}

	@Override
	protected void initData() {
		titleText.setText("我的伙伴");

		shopStats = new Shop();

		backButton.setOnClickListener(this);
		inviteFriendText.setOnClickListener(this);
		sendMessageText.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		timeSortLayout.setOnClickListener(this);
		timeSortButton.setOnClickListener(this);
		timeSortLayoutFriends.setOnClickListener(this);
		friendsSortButton.setOnClickListener(this);
		statusSortLayout.setOnClickListener(this);
		statusSortButton.setOnClickListener(this);
		// Time sort starts in the down state, matching the fragment's initial empty sortType,
		// which sends no sort parameter.
		timeSortButton.setmIsDown(true);
		timeSortButton.refreshDrawableState();
		// Posting queues the task to run later on the UI thread, after onCreate has returned,
		// rather than during setup.
		scrollView.post(new ScrollPostTask(this));

		fragment = new MyInvitedFragment();
		// Must be assigned before the pager creates the fragment's view, because onCreateView
		// copies this reference into its list view.
		fragment.scrollView = scrollView;
		fragments.add(fragment);
		NavViewAdapter adapter = new NavViewAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not just once, so statistics are requested again
		// after coming back from any screen this activity starts.
		loadStatistics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			case R.id.invited_friend:
				Intent i = new Intent(this, InvitedShareActivity.class);
				i.putExtra("bundle", true);
				startActivity(i);
				break;
			case R.id.orderby_time_linear:
				// Tapping the row container calls its button's performClick, which re-enters this
				// listener with the button's id, so each sort's logic lives in a single case.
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
				showSortPopup(v);
				break;
		}
	}

	/**
	 * 分类排序
	 *
	 * @param type 0-时间；1-小伙伴数量；2-状态；
	 */
	private void sortBy(int type) {
		// Each case toggles its own button: down becomes up, and any other state becomes down, so
		// the first tap on a normal button picks its down key. Example: time starts down; one tap
		// makes it up and sends "asc", and a second tap makes it down and sends "". The other two
		// buttons return to normal.
		switch (type) {
			case 0:
				if (timeSortButton.isDown()) {
					timeSortButton.setmIsUp(true);
				} else {
					timeSortButton.setmIsDown(true);
				}
				timeSortButton.refreshDrawableState();
				friendsSortButton.setmIsNormal(true);
				friendsSortButton.refreshDrawableState();
				statusSortButton.setmIsNormal(true);
				statusSortButton.refreshDrawableState();

				// The key is read back from the button's new state; the empty key for time-down
				// makes the fragment leave out the sort parameter.
				if (timeSortButton.isDown()) {
					fragment.setSort("");
				} else if (timeSortButton.isUp()) {
					fragment.setSort("asc");
				}
				break;
			case 1:
				if (friendsSortButton.isDown()) {
					friendsSortButton.setmIsUp(true);
				} else {
					friendsSortButton.setmIsDown(true);
				}
				friendsSortButton.refreshDrawableState();
				timeSortButton.setmIsNormal(true);
				timeSortButton.refreshDrawableState();
				statusSortButton.setmIsNormal(true);
				statusSortButton.refreshDrawableState();

				if (friendsSortButton.isDown()) {
					fragment.setSort("childCount");
				} else if (friendsSortButton.isUp()) {
					fragment.setSort("childCountAsc");
				}
				break;
			case 2:
				if (statusSortButton.isDown()) {
					statusSortButton.setmIsUp(true);
				} else {
					statusSortButton.setmIsDown(true);
				}
				statusSortButton.refreshDrawableState();
				timeSortButton.setmIsNormal(true);
				timeSortButton.refreshDrawableState();
				friendsSortButton.setmIsNormal(true);
				friendsSortButton.refreshDrawableState();

				if (statusSortButton.isDown()) {
					fragment.setSort("active");
				} else if (statusSortButton.isUp()) {
					fragment.setSort("activeAsc");
				}
				break;
		}
	}

	private void loadStatistics() {
		// The request carries no parameters; the reply is handled by StatisticsCallback, which is
		// given this activity.
		final String reqUrl = "http://api.shop.example/chain/statistics";
		RequestBuilder builder = HttpClient.newRequest();
		builder.url(reqUrl);
		builder.build().execute(new StatisticsCallback(this));
	}

	/**
	 * Package-private, so other classes in this package can start the parent-shop request; the
	 * reply goes to ParentShopCallback.
	 */
	final void loadParentShop() {
		final String reqUrl = "http://api.shop.example/chain/parent-shop";
		RequestBuilder builder = HttpClient.newRequest();
		builder.url(reqUrl);
		builder.build().execute(new ParentShopCallback(this));
	}

	/**
	 * 联系推荐人popup菜单
	 *
	 * @param v 显示popup位置属性对象
	 */
	private void showSortPopup(final View v) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popView = inflater.inflate(R.layout.layout_drop_pop, null);

		// Width is a fifth of the screen after taking off 20 px, using integer division: on a 1080
		// px screen, (1080 - 20) / 5 = 212 px. The last argument makes the popup focusable.
		final PopupWindow mPopupWindow = new PopupWindow(popView,
				(ScreenUtils.getScreenWidth(this) - 20) / 5, LayoutParams.WRAP_CONTENT,
				true);
		// Older platform versions dismiss a PopupWindow on an outside touch only when it has a
		// background drawable; a transparent one meets that without drawing anything.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ListView listView = (ListView) popView.findViewById(R.id.listview);
		FilterAdapter adapter = new FilterAdapter(this,
				toArrayList(menuItems));
		listView.setAdapter(adapter);
		// Item clicks go to SortItemClickListener, which is given both this activity and the popup
		// window.
		listView.setOnItemClickListener(new SortItemClickListener(this, mPopupWindow));
		// Anchors the popup below the tapped contact button, shifted 8 px left and 8 px down.
		mPopupWindow.showAsDropDown(v, -8, 8);
	}

	private ArrayList<String> toArrayList(String[] strings) {
		ArrayList<String> list = new ArrayList<String>();
		// Collections.addAll keeps array order, so the list follows menuItems.
		Collections.addAll(list, strings);
		return list;
	}
}
