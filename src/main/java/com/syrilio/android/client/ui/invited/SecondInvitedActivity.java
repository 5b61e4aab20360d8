/*
 * Lists the second-level partners of one shop, paging ten at a time; the shop's Shop object
 * arrives in the intent extra "bundle". onCreate calls initViews, which ends by calling initData;
 * initData reads the shop id, wires the listeners and loads the first page. Each of the two sort
 * tabs, time and active, flips its check box to choose a direction and reloads from page 1 with
 * mode 101. Scrolling to the end calls onLoadMore, which uses mode 102 while pages remain. Each
 * reply goes to SecondShopListCallback along with the mode.
 */
package com.syrilio.android.client.ui.invited;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.InvitedAdapter;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.request.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class SecondInvitedActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
	InvitedAdapter adapter;
	// 标题栏
	private TextView titleText;
	private ImageView backButton;
	// 排序
	private LinearLayout timeLayout;
	private TextView timeText;
	private CheckBox timeCheck;
	private LinearLayout activeLayout;
	private TextView activeText;
	private CheckBox activeCheck;
	//排序下划线
	private View timeLine;
	private View activeLine;
	private TextView emptyTipText;
	// 排序类型
	private String sortType;
	// 加载更多列表相关变量
	private int page = 1;             // 当前的分页
	/**
	 * onLoadMore requests a page only while page is at or below this value; the restart in
	 * loadData resets page but leaves this untouched.
	 */
	int maxPage = 1;                  // 最大的分页
	// 数据
	ArrayList<Shop> shops = new ArrayList<Shop>();
	// 合伙人ID
	private String shopId;
	Handler handler = new InvitedHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_second);
		initViews();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		// 排序
		timeLayout = (LinearLayout) findViewById(R.id.invited_time);
		timeText = (TextView) findViewById(R.id.invited_time_text);
		timeCheck = (CheckBox) findViewById(R.id.invited_time_image);
		activeLayout = (LinearLayout) findViewById(R.id.invited_active);
		activeText = (TextView) findViewById(R.id.invited_active_text);
		activeCheck = (CheckBox) findViewById(R.id.invited_active_image);
		timeLine = findViewById(R.id.invited_time_line);
		activeLine = findViewById(R.id.invited_active_line);
		// 数据为空/网络异常/数据异常控件
		dataNullView = (View) findViewById(R.id.data_null);
		netErrorView = (View) findViewById(R.id.net_error);
		dataErrorView = (View) findViewById(R.id.data_error);
		emptyTipText = (TextView) findViewById(R.id.common_no_message_tip);
		// listView
		listView = (LoadMoreListView) findViewById(R.id.invited_list);
		// initData runs from here rather than from onCreate, so it always follows the view lookups
		// it depends on.
		initData();
	}

	@Override
	protected void initData() {
		titleText.setText(getString(R.string.please_his_small_partner));
		emptyTipText.setText(getString(R.string.please_do_not_invitation_partner));
		//默认展示最新加入的小伙伴
		sortType = "";
		Intent i = getIntent();
		// The "bundle" Shop extra is required: its id and name are read without a null check, and
		// the name-based title replaces the resource title set above.
		if (null != i) {
			Shop shop = (Shop) i.getSerializableExtra("bundle");
			shopId = shop.getId();
			titleText.setText(String.valueOf(shop.getName()+"的伙伴"));
		}
		backButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		timeText.setSelected(true);
		activeLayout.setOnClickListener(this);
		dataNullView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		dataErrorView.setOnClickListener(this);
		listView.setLoadMoreListen(this);
		adapter = new InvitedAdapter(this, shops);
		listView.setAdapter(adapter);
		// Only this first load checks the network; when offline, the network-error view is shown,
		// and clicking it retries once the network is available.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadData(sortType, shopId, 101);
		} else {
			showNetError(true);
		}
	}

	// mode: 101 首次加载或刷新，102 加载更多
	private void loadData(final String sortType, final String shopId, final int mode) {
		// Mode 101 always restarts at page 1, and a 102 call also restarts when page is 1. shops
		// is not cleared here; the mode is passed on to SecondShopListCallback.
		if (mode == 101 || page == 1) {
			page = 1;
			showEmpty(false);
			showProgressDialog();
		}
		LogUtils.logKeyValue(TAG, "SortType", sortType);
		// 二级合伙人
		final String reqUrl = "http://api.shop.example/chain/level-two/shops";
		RequestBuilder builder = HttpClient.newRequest();
		builder.url(reqUrl);
		builder.addParam("shopId", shopId);
		builder.addParam("page", String.valueOf(page));
		builder.addParam("size", String.valueOf(10));
		if (!StringUtils.isEmpty(sortType)) {
			builder.addParam("sort", sortType);
		}
		builder.build().execute(new SecondShopListCallback(this, mode));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			case R.id.net_error:
				if (NetworkUtils.isNetworkAvailable(this)) {
					loadData(sortType, shopId, 101);
				}
				break;
			case R.id.data_error:
				loadData(sortType, shopId, 101);
				break;
			case R.id.invited_time:
				sortByTime();
				break;
			case R.id.invited_active:
				sortByActive();
				break;
		}
	}

	//按时间排序 展示下划线
	private void sortByTime() {
		// check holds the state before the tap. Unchecked becomes checked and sends no sort
		// parameter; checked becomes unchecked and sends "asc". The active tab is reset to
		// unchecked and hidden with INVISIBLE, which keeps its space, so its next tap starts from
		// "active".
		boolean check = timeCheck.isChecked();
		timeText.setSelected(true);
		timeCheck.setChecked(!check);
		timeCheck.setVisibility(View.VISIBLE);
		timeLine.setVisibility(View.VISIBLE);
		activeText.setSelected(false);
		activeCheck.setChecked(false);
		activeCheck.setVisibility(View.INVISIBLE);
		activeLine.setVisibility(View.INVISIBLE);
		sortType = !check ? "" : "asc";
		loadData(sortType, shopId, 101);
	}

	private void sortByActive() {
		boolean check = activeCheck.isChecked();
		timeText.setSelected(false);
		timeCheck.setChecked(false);
		timeCheck.setVisibility(View.INVISIBLE);
		timeLine.setVisibility(View.INVISIBLE);
		activeText.setSelected(true);
		activeCheck.setChecked(!check);
		activeCheck.setVisibility(View.VISIBLE);
		activeLine.setVisibility(View.VISIBLE);
		// Same toggle as time: the first tap from unchecked gives "active", and the next gives
		// "activeAsc".
		sortType = !check ? "active" : "activeAsc";
		loadData(sortType, shopId, 101);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the check, so past the last page each further call raises it again
		// and shows the toast again.
		page++;
		if (page <= maxPage) {
			loadData(sortType, shopId, 102);
		} else {
			showToast(getString(R.string.request_last));
		}
		// Runs right after dispatch, whether or not a request was sent, so the list's load-more
		// state is cleared before any reply arrives.
		listView.onLoadMoreComplete();
	}
}
