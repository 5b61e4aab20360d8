/*
 * Shows a paged list of activity entries from a server, with an optional banner on top and a share
 * action. onCreate calls initViews, which calls initData; initData attaches listeners and then
 * starts the banner request and the first page request independently. loadPage sends the page
 * number, page size and sort parameters, and its callback fills the shared items list, then posts
 * message codes to the handler, which switches between the list, empty and error views. The fields
 * page, totalPages, sortType and loadSeq are shared by the click handlers, the load-more callback
 * and the network callbacks, and every sort switch or retry resets page and totalPages to 1 before
 * reloading.
 */
package com.syrilio.android.client.ui.home.gam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.home.GamTypeListAdapter;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.GamBanner;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, list-item and load-more listener, so every view registered in
 * initData is routed into onClick by its id.
 */
public class GamActiveListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

	private ImageView backButton;
	private ImageView shareButton;
	private TextView titleView;
	private LinearLayout topLayout;
	private ImageView bannerView;
	private LinearLayout recommendLayout;
	private CheckButton recommendButton;
	private LinearLayout hotLayout;
	private CheckButton hotButton;
	private LinearLayout timeLayout;
	private CheckButton timeButton;
	private View recommendLine;
	private View hotLine;
	private View timeLine;
	private ArrayList<GamBean> items;
	private GamTypeListAdapter adapter;
	private GamBean.GamType listType;
	private int tabIndex; // 排序选项卡：1-热度，2-时间
	private int sortType; // 排序参数：1、2-按时间，3、4-按热度
	/**
	 * Last page requested; onLoadMore raises it before the request, and failed later pages step it
	 * back down.
	 */
	private int page = 1;
	/**
	 * Page count reported by the server; 0 turns off the end-of-list check in loadPage, and it
	 * starts at 1 so page 1 is always requested.
	 */
	private int totalPages = 1;
	/**
	 * Generation counter raised on each page-1 load; callbacks compare their captured copy with it
	 * to drop responses from a superseded sort or retry.
	 */
	private int loadSeq;
	/**
	 * Null until the banner request succeeds, so share and the banner click both check it for null
	 * first.
	 */
	private GamBanner activityInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_gam_list);
		backButton = (ImageView) this.findViewById(com.syrilio.android.client.R.id.title_back);
		shareButton = (ImageView) this.findViewById(R.id.title_share);
		titleView = (TextView) this.findViewById(R.id.title_name);
		topLayout = (LinearLayout) this.findViewById(R.id.linear_top);
		bannerView = (ImageView) this.findViewById(R.id.top_banner);
		recommendLayout = (LinearLayout) this.findViewById(R.id.top_recommend_linear);
		recommendButton = (CheckButton) this.findViewById(R.id.top_recommend);
		hotLayout = (LinearLayout) this.findViewById(R.id.top_hot_linear);
		hotButton = (CheckButton) this.findViewById(R.id.top_hot);
		timeLayout = (LinearLayout) this.findViewById(R.id.top_time_linear);
		timeButton = (CheckButton) this.findViewById(R.id.top_time);
		recommendLine = (View) this.findViewById(R.id.top_recommend_line);
		hotLine = (View) this.findViewById(R.id.top_hot_line);
		timeLine = (View) this.findViewById(R.id.top_time_line);
		loadMoreListView = (LoadMoreListView) this.findViewById(R.id.listView);
		emptyView = (View) this.findViewById(R.id.common_network);
		errorView = (View) this.findViewById(R.id.common_error);
		loadingView = (View) this.findViewById(R.id.common_message);
		// initData must run after the view lookups above, because it attaches listeners to those
		// fields.
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shareButton.setImageResource(R.drawable.good_sort_share);
		shareButton.setVisibility(View.VISIBLE);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		bannerView.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		recommendButton.setOnClickListener(this);
		hotLayout.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		timeButton.setOnClickListener(this);

		bannerView.setVisibility(View.GONE); // 默认隐藏，等待请求活动时，才有配置相关数据
		// Only the hot and time tabs are offered here; no click path sets a recommend sort.
		recommendLayout.setVisibility(View.GONE);
		recommendLine.setVisibility(View.GONE);
		titleView.setText("掌灯活动");
		listType = GamBean.GamType.ACTIVE;
		items = new ArrayList<GamBean>();
		adapter = new GamTypeListAdapter(this, items);
		adapter.setType(listType);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);

		// Starts on the hot tab with sortType 3, matching the hot button's down state set below;
		// switchSort reads that state to decide the direction on the next tap.
		tabIndex = 1;
		sortType = 3;
		hotButton.setmIsDown(true);
		hotButton.refreshDrawableState();
		hotLine.setVisibility(View.VISIBLE);

		// The two requests are independent, so the list still loads if the banner request fails.
		loadBanner();

		loadPage(page);
	}

	/***
	 * 配置相关：活动
	 */
	private void loadBanner() {
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.url("http://api.store.example/today/social-list").build().enqueue(new StringCallback() {
			@Override
			public void onFailure(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.logError(tag, "onError initBanner", e.toString());
			}

			@Override
			public void onSuccess(String response) {
				LogUtils.logError(tag, "initBanner", response);
				// An unparseable response becomes an empty object, so statusCode falls to -1 and
				// the default branch leaves the banner hidden.
				JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(result, "statusCode", -1);
				switch (statusCode) {
				case 0:
					JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
					activityInfo = JsonParser2.parseReadPartyHome(data);
					// Only the first banner is displayed, and the banner click opens that same
					// first item.
					if (activityInfo.getActivityBanners().size() > 0) {
						bannerView.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								((BannerItem) activityInfo.getActivityBanners().get(0)).getImage(), bannerView);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void loadPage(final int pageNum) {
		// Example: with totalPages 3 and pageNum 4, the footer is ended and no request is sent;
		// with totalPages 0, this check is skipped and the request still goes out.
		if (pageNum > totalPages && totalPages != 0) {
			loadMoreListView.loadMoreEnd();
		} else if (!NetworkUtils.isNetworkConnected(this)) {
			// With no network, page 1 switches to the full-page state and later pages show a
			// toast and step the page counter back. loadComplete releases the load-more footer either way.
			if (pageNum == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				page--;
			}
			loadMoreListView.loadComplete();
		} else {
			// Progress is shown and the list hidden only when nothing is displayed, so a load-more
			// on a filled list keeps the rows visible.
			if (items == null || items.size() == 0) {
				totalPages = 1;
				setListState(false);
				showProgress();
			}

			// Only page 1 starts a new generation, and later pages share it, so in-flight
			// load-more responses are also dropped after a re-sort.
			if (pageNum == 1) {
				loadSeq++;
			}
			final int seq = loadSeq;
			GetBuilder builder = OkHttpClientManager.getBuilder();
			// Fixed page size of 10 rows.
			builder.addParam("perPage", String.valueOf(10));
			builder.addParam("page", String.valueOf(pageNum));
			builder.addParam("sort", String.valueOf(sortType));
			builder.url("http://api.store.example/shop-activity/list-all").build().enqueue(new StringCallback() {
				@Override
				public void onFailure(Call call, Exception e) {
					// A newer page-1 load has started since this request, so its result is
					// ignored.
					if (seq != loadSeq) {
						return;
					}
					dismissProgress();
					e.printStackTrace();
					loadMoreListView.loadComplete();
					LogUtils.logError(tag, "onError", e.toString());

					// Message 1004 lets the handler choose between the full error view and
					// stepping the page back.
					handler.sendEmptyMessage(1004);
				}

				@Override
				public void onSuccess(String response) {
					if (seq != loadSeq) {
						return;
					}
					LogUtils.logError(tag, "onSuccess", response);
					loadMoreListView.loadComplete();
					dismissProgress();
					// Rows are cleared only when a current page-1 response arrives, so the old
					// list stays visible until it is replaced.
					if (pageNum == 1) {
						items.clear();
					}
					JSONObject dataObj = JsonUtils.parseJSONObject(response, new JSONObject());
					int statusCode = JsonUtils.getInt(dataObj, "statusCode", -1);
					switch (statusCode) {
					case 0:
						JSONObject dataObj2 = JsonUtils.getJSONObject(dataObj, "data", new JSONObject());
						// Updated from every successful response; a missing value gives 0, which
						// disables the end check in loadPage.
						totalPages = JsonUtils.getInt(dataObj2, "pages", 0);
						JSONArray dataArray = JsonUtils.getJSONArray(dataObj2, "source", new JSONArray());
						ArrayList<GamBean> list = JsonParser2.parseActiveList(dataArray);
						items.addAll(list);
						LogUtils.logError(tag, "gamList", items.toString());
						handler.sendEmptyMessage(1003);
						break;
					// Status 1 opens the login screen and posts no handler message, so the views
					// stay as they are.
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(com.syrilio.android.client.R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(dataObj, "msg", "");
						showToast(msg);

						handler.sendEmptyMessage(1004);
						break;
					}

				}
			});
		}
	}
	
	/**
	 * Created during construction on the activity's thread, so its messages are handled on that
	 * thread's looper, where the views are changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				// An empty result hides the list and shows loadingView in its place.
				if (items != null && items.size() == 0) {
					loadMoreListView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
					loadMoreListView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1004:
				// Reads the page field: on page 1 the whole screen shows the error state; on later
				// pages the counter drops back so the next load-more asks for the same page again.
				if (page == 1) {
					setErrorState(true);
				} else {
					page--;
				}
				break;
			default:
				break;
			}
		}
	};

	private void share() {
		// The share link comes only from the banner response, so sharing fails with a toast until
		// that request has succeeded.
		if (null!=activityInfo && !StringUtils.isEmpty(activityInfo.getActivityLink())) {
			Intent intent = new Intent(GamActiveListActivity.this, ShareActivity.class);
			intent.putExtra("share_title", "【掌灯活动】试读、课程、论坛……这里有丰富多彩的活动！");
			intent.putExtra("share_content", "来掌灯人，发起阅读活动，参与亲子活动，与孩子共享快乐时光！");
			intent.putExtra("share_url", activityInfo.getActivityLink());
			intent.putExtra("share_image", "http://img1.store.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
			intent.putExtra("share_from", 3);
			startActivity(intent);
		} else {
			showToast("分享链接获取失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the error view resets paging and reloads from page 1.
		case R.id.common_error:
			if (!ListUtils.isEmpty(items)) {
				items.clear();
			}
			page = 1;
			totalPages = 1;
			loadPage(page);
			break;
		case R.id.common_network:
			// The network view retries only once a connection is present again.
			if (NetworkUtils.isNetworkConnected(this)) {
				if (!ListUtils.isEmpty(items)) {
					items.clear();
				}
				page = 1;
				totalPages = 1;
				loadPage(page);
			} else {
				showToast(getString(R.string.request_check_net));
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			share();
			break;
		case R.id.top_banner:
			if (null!=activityInfo && activityInfo.getActivityBanners().size() > 0) {
				BannerItem item = activityInfo.getActivityBanners().get(0);
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", item.getUrl());
				startActivity(intent);
			}
			break;
		// Tapping a tab container forwards to its button, so both paths reach the same toggle in
		// switchSort.
		case R.id.top_hot_linear:
			hotButton.performClick();
			break;
		case R.id.top_hot:
			tabIndex = 1;
			switchSort(tabIndex);
			break;
		case R.id.top_time_linear:
			timeButton.performClick();
			break;
		case R.id.top_time:
			tabIndex = 2;
			switchSort(tabIndex);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the item count are ignored.
		if (position < items.size() && !ListUtils.isEmpty(items)) {
			GamBean item = items.get(position);
			Intent intent = new Intent(GamActiveListActivity.this, WebViewActivity.class);
			intent.putExtra("url", item.getUrl());
			startActivity(intent);
		}

	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the request, and the failure paths in loadPage and the
		// handler undo it.
		page = page + 1;
		loadPage(page);
	}

	/**
	 * Tapping the active tab flips its direction: if the hot button reports down, it is set up and
	 * sortType becomes 4; otherwise it is set down with 3. The time tab does the same with 2 and
	 * 1.
	 */
	private void switchSort(int index) {
		// Both underlines become INVISIBLE rather than GONE, so the tab row keeps its layout, and
		// the chosen one is shown again below.
		hotLine.setVisibility(View.INVISIBLE);
		timeLine.setVisibility(View.INVISIBLE);
		switch (index) {
		case 1:
			hotLine.setVisibility(View.VISIBLE);
			if (hotButton.getIsDown()) {
				hotButton.setmIsUp(true);
				sortType = 4;
			} else {
				hotButton.setmIsDown(true);
				sortType = 3;
			}
			hotButton.refreshDrawableState();
			// The other button is reset to normal, so its next tap is decided from the normal
			// state.
			timeButton.setmIsNormal(true);
			timeButton.refreshDrawableState();
			// Rows are cleared and the adapter is told before the request, so results in the old
			// order are not shown during the reload.
			if (!ListUtils.isEmpty(items)) {
				items.clear();
				adapter.notifyDataSetChanged();
			}
			page = 1;
			totalPages = 1;
			loadPage(page);
			break;
		case 2:
			timeLine.setVisibility(View.VISIBLE);
			if (timeButton.getIsDown()) {
				timeButton.setmIsUp(true);
				sortType = 2;
			} else {
				timeButton.setmIsDown(true);
				sortType = 1;
			}
			timeButton.refreshDrawableState();
			hotButton.setmIsNormal(true);
			hotButton.refreshDrawableState();
			if (!ListUtils.isEmpty(items)) {
				items.clear();
				adapter.notifyDataSetChanged();
			}
			page = 1;
			totalPages = 1;
			loadPage(page);
			break;
		default:
			break;
		}

	}

}
