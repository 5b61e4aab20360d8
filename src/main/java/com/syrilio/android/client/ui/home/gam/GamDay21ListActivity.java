/*
 * Activity that shows a paged list of 21-day plan items under three tabs. Tab 0 loads from the
 * social/more endpoint with type 14, and tabs 1 and 2 load from the twentyone/search endpoint with
 * a sort value that flips on each repeated tap. A separate banner request runs once at start; its
 * reply fills the top image and supplies the share link. Both loaders share currentPage,
 * totalPages and gamList. onLoadMore advances currentPage before loading, and failures roll it
 * back, either through handler message 1004 or directly when offline. selectTab bumps
 * requestSerial, so replies to requests sent before a tab change are dropped.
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
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.JsonUtils;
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
 * 掌灯21天
 * 
 */
public class GamDay21ListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
		
	private ImageView titleBack;    //返回按钮
	private ImageView shareButton;  //分享按钮
	private TextView titleName;     //标题
	
	private LinearLayout topLayout;
	private ImageView topBanner;
	private LinearLayout recommendLayout;    //推荐
	private CheckButton recommendButton;
	private LinearLayout hotLayout;     //最热
	private CheckButton hotButton;
	private LinearLayout timeLayout;    //最新
	private CheckButton timeButton;
	private View recommendLine;         //推荐position line
	private View hotLine;               //最热position line
	private View timeLine;              //最新position line

	/**
	 * 1-based page last requested. It is advanced before a load-more request and stepped back when
	 * that request fails, so a retry asks for the same page again.
	 */
	private int currentPage =  1;
	/**
	 * Page count from the last successful reply's "pages" field. A reply without it yields 0,
	 * which turns off the end-of-data check in the loaders. It is reset to 1 on every tab change
	 * or retry so that page 1 always passes the check.
	 */
	private int totalPages =  1;
	// Stepped on every tab change; replies to requests sent before the change are ignored.
	private int requestSerial;
	/**
	 * 0 routes retries and load-more to loadPage; 1 and 2 route them to loadSearch.
	 */
	private int currentTab;
	/**
	 * Sent as "sort" to the search endpoint: 3 or 4 for the hot tab, 1 or 2 for the time tab.
	 */
	private int sortType;
	/**
	 * Stays null until the banner request succeeds; share and the banner click both check for
	 * that.
	 */
	private GamBanner topInfo;
	private GamBean.GamType planType;
	/**
	 * The same list instance is handed to the adapter, so it is cleared and filled in place and
	 * the adapter is then notified.
	 */
	private ArrayList<GamBean> gamList;
	private GamTypeListAdapter gamAdapter;

	// 1003: 数据加载成功, 1004: 数据加载失败
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003:
					// A successful load that leaves the list empty hides the list and shows
					// loadingView in its place.
					if (gamList != null && gamList.size() == 0) {
						loadMoreListView.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						gamAdapter.notifyDataSetChanged();
					}
					break;
				case 1004:
					// A failed first page shows the error view. A failed later page steps
					// currentPage back: load-more from page 2 asks for 3, fails, and returns to 2.
					if (currentPage == 1) {
						setErrorState(true);
					} else {
						currentPage--;
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		// initData runs at the end of this method because it uses every view looked up here.
		setContentView(R.layout.activity_gam_list);
		
		titleBack = (ImageView) findViewById(R.id.title_back);
		shareButton = (ImageView) findViewById(R.id.title_share);
		titleName = (TextView) findViewById(R.id.title_name);
		
		topLayout = (LinearLayout) findViewById(R.id.linear_top);
		topBanner = (ImageView) findViewById(R.id.top_banner);
		recommendLayout = (LinearLayout) findViewById(R.id.top_recommend_linear);
		recommendButton = (CheckButton) findViewById(R.id.top_recommend);
		hotLayout = (LinearLayout) findViewById(R.id.top_hot_linear);
		hotButton = (CheckButton) findViewById(R.id.top_hot);
		timeLayout = (LinearLayout) findViewById(R.id.top_time_linear);
		timeButton = (CheckButton) findViewById(R.id.top_time);
		recommendLine = (View) findViewById(R.id.top_recommend_line);
		hotLine = (View) findViewById(R.id.top_hot_line);
		timeLine = (View) findViewById(R.id.top_time_line);
		
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);


		emptyView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);

		initData();
	}

	@Override
	protected void initData() {

		titleBack.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shareButton.setImageResource(R.drawable.good_sort_share);
		shareButton.setVisibility(View.VISIBLE);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		topBanner.setOnClickListener(this);
		
		recommendLayout.setOnClickListener(this);
		recommendButton.setOnClickListener(this);
		hotLayout.setOnClickListener(this);
		hotButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		timeButton.setOnClickListener(this);

		// Kept hidden until loadBanner finds at least one 21-day banner.
		topBanner.setVisibility(View.GONE);

		titleName.setText("掌灯21天");
		planType = GamBean.GamType.PLAN21;
		gamList = new ArrayList<GamBean>();
		gamAdapter = new GamTypeListAdapter(this, gamList);
		gamAdapter.setType(planType);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(gamAdapter);
		loadMoreListView.setOnItemClickListener(this);

		// Tab 0 is set directly without calling selectTab, so requestSerial stays 0 for the first
		// page. The banner and page 1 are requested side by side.
		currentTab = 0;
		loadBanner();
		loadPage(currentPage);
	}
	
	private void loadBanner() {

		GetBuilder getBuilder = OkHttpClientManager.getBuilder();
		getBuilder.url("http://api.app.example/today/social-list").build().enqueue(new StringCallback() {
			@Override
			public void onFailure(Call call, Exception e) {
				// On failure the banner stays hidden and topInfo stays null, so share shows its
				// failure toast.
				e.printStackTrace();
				LogUtils.logError(tag, "onError initBanner", e.toString());
			}

			@Override
			public void onResponse(String response) {
				LogUtils.logError(tag, "initBanner", response);
				// An unparseable reply falls back to an empty object. That gives statusCode -1 and
				// the default branch, which does nothing.
				JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(root, "statusCode", -1);
				switch (statusCode) {
					case 0:
						JSONObject dataObject = JsonUtils.getJSONObject(root, "data", new JSONObject());
						topInfo = JsonParser2.parseReadPartyHome(dataObject);
						// Only the first 21-day banner is displayed; the banner click opens that
						// same entry.
						if (topInfo.getDay21Banners().size() > 0) {
							topBanner.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(topInfo.getDay21Banners().get(0).getImage(), topBanner);
						}
						break;
					default:
						break;
				}
			}
		});
	}
	
	private void loadPage(int page) {
		// Stops at the end of the data. With totalPages 3, a load-more for page 4 marks the list
		// as finished and sends no request.
		if (page > totalPages && totalPages != 0) {
			loadMoreListView.setNoMoreData();
		} else if (!NetworkUtils.isNetworkAvailable(this)){
			// Offline on page 1 shows the loading state. On a later page it shows a toast and
			// steps currentPage back.
			if(page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			loadMoreListView.stopLoadMore();
		} else {
			// The full-screen progress appears only while the list is empty, which is the
			// first-page case; load-more keeps the rows visible.
			if (gamList == null || gamList.size() == 0) {
				totalPages =  1;
				setListState(false);
				showProgress();
			}

			// Captures the serial at send time; both callbacks compare it with the current value
			// and drop stale replies.
			final int serial = requestSerial;
			GetBuilder getBuilder = OkHttpClientManager.getBuilder();
			// Fixed query: type 14 with 10 items per page.
			getBuilder.addParam("type", String.valueOf(14));
			getBuilder.addParam("perPage", String.valueOf(10));
			getBuilder.addParam("page", String.valueOf(page));
			getBuilder.url("http://api.app.example/today/social/more").build().enqueue(new StringCallback() {
				@Override
				public void onFailure(Call call, Exception e) {
					if (serial != requestSerial) {
						return;
					}
					dismissProgress();
					e.printStackTrace();
					loadMoreListView.stopLoadMore();
					LogUtils.logError(tag, "onError", e.toString());
					handler.sendEmptyMessage(1004);
				}

				@Override
				public void onResponse(String response) {
					if (serial != requestSerial) {
						return;
					}
					LogUtils.logError(tag, "onSuccess", response);
					loadMoreListView.stopLoadMore();
					dismissProgress();
					// A page-1 reply replaces the list contents and later pages append to it.
					// Clearing happens before the status check, so a failed page-1 reply also
					// leaves the list empty.
					if (page == 1) {
						gamList.clear();
					}
					JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
					int statusCode = JsonUtils.getInt(root, "statusCode", -1);
					switch (statusCode) {
						case 0:
							JSONObject dataObject = JsonUtils.getJSONObject(root, "data", new JSONObject());
							// Stored for the end-of-data check on the next load-more.
							totalPages = JsonUtils.getInt(dataObject, "pages", 0);
							JSONArray sourceArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
							ArrayList<GamBean> tempList = JsonParser2.parseActivityItems(sourceArray, GamBean.GamType.PLAN21);
							gamList.addAll(tempList);
							LogUtils.logError(tag, "gamList", gamList.toString());
							handler.sendEmptyMessage(1003);
							break;
						// Status 1 opens the login screen without posting a handler message, so
						// the list and error views are left as they were.
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						// Any other status shows the server's "msg" and is then handled as a
						// failure, including the page rollback.
						default: String msg = JsonUtils.getString(root, "msg", "");
							showToast(msg);
							handler.sendEmptyMessage(1004);
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as loadPage, but against the search endpoint with the current sortType and no type
	 * parameter, and the items are parsed as a plan list.
	 */
	private void loadSearch(int page) {
		if (page > totalPages && totalPages != 0) {
			loadMoreListView.setNoMoreData();
		} else if (!NetworkUtils.isNetworkAvailable(this)){
			if(page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			loadMoreListView.stopLoadMore();
		} else {
			if (gamList == null || gamList.size() == 0) {
				totalPages =  1;
				setListState(false);
				showProgress();
			}

			// Same stale-reply guard as in loadPage.
			final int serial = requestSerial;
			GetBuilder getBuilder = OkHttpClientManager.getBuilder();
			getBuilder.addParam("perPage", String.valueOf(10));
			getBuilder.addParam("page", String.valueOf(page));
			getBuilder.addParam("sort", String.valueOf(sortType));
			getBuilder.url("http://api.app.example/twentyone/search").build().enqueue(new StringCallback() {
				@Override
				public void onFailure(Call call, Exception e) {
					if (serial != requestSerial) {
						return;
					}
					dismissProgress();
					e.printStackTrace();
					loadMoreListView.stopLoadMore();
					LogUtils.logError(tag, "onError", e.toString());
					handler.sendEmptyMessage(1004);
				}

				@Override
				public void onResponse(String response) {
					if (serial != requestSerial) {
						return;
					}
					LogUtils.logError(tag, "onSuccess", response);
					loadMoreListView.stopLoadMore();
					dismissProgress();
					// Page 1 replaces the list and later pages append, as in loadPage.
					if (page == 1) {
						gamList.clear();
					}
					JSONObject root = JsonUtils.parseJSONObject(response, new JSONObject());
					int statusCode = JsonUtils.getInt(root, "statusCode", -1);
					switch (statusCode) {
						case 0:
							JSONObject dataObject = JsonUtils.getJSONObject(root, "data", new JSONObject());
							totalPages = JsonUtils.getInt(dataObject, "pages", 0);
							JSONArray sourceArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
							ArrayList<GamBean> tempList = JsonParser2.parsePlanList(sourceArray);
							gamList.addAll(tempList);
							LogUtils.logError(tag, "gamList", gamList.toString());
							handler.sendEmptyMessage(1003);
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default: String msg = JsonUtils.getString(root, "msg", "");
							showToast(msg);
							handler.sendEmptyMessage(1004);
							break;
					}
				}
			});
		}
	}
	
	private void share() {
		// The share link comes only from the banner reply, so sharing fails until that request has
		// succeeded. Title, text and image are fixed.
		if (topInfo == null || StringUtils.isEmpty(topInfo.getDay21Link())) {
			showToast("分享链接获取失败");
			return;
		}
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_title", "【掌灯21天】坚持21天，持之以恒，培养孩子好习惯！");
		intent.putExtra("share_content", "来掌灯人，加入阅读计划、健康计划、饮食计划，交朋友，赢奖品！");
		intent.putExtra("share_url", topInfo.getDay21Link());
		intent.putExtra("share_image", "http://img1.app.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
		intent.putExtra("share_from", 3);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
                break;
			case R.id.title_share:
				share();
				break;
			case R.id.common_network:
				// Retrying from the network view works only when online. It resets paging and
				// reloads the source of the current tab.
				if (NetworkUtils.isNetworkAvailable(this)) {
					if (!ListUtils.isEmpty(gamList)) {
						gamList.clear();
					}
					currentPage = 1;
					totalPages = 1;

                    if (currentTab != 0) {
                        loadSearch(currentPage);
                    } else {
                        loadPage(currentPage);
                    }
				} else {
					showToast(getString(R.string.request_check_net));
				}
				break;
			case R.id.common_error:
				// The error view retries without checking the network; the loader handles the
				// offline case itself.
				if (!ListUtils.isEmpty(gamList)) {
					gamList.clear();
				}
				currentPage = 1;
				totalPages = 1;

                if (currentTab != 0) {
                    loadSearch(currentPage);
                } else {
                    loadPage(currentPage);
                }
				break;
			case R.id.top_banner:
				if (topInfo != null && topInfo.getDay21Banners().size() > 0) {
					BannerItem banner = topInfo.getDay21Banners().get(0);
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("url", banner.getUrl());
					startActivity(intent);
				}
				break;
			// A tap on a tab's layout is forwarded to its button, so both paths run the same case
			// below.
			case R.id.top_recommend_linear:
				recommendButton.performClick();
				break;
			case R.id.top_recommend:
					// Selecting a tab that is already selected still reloads it. On tabs 1 and 2
					// that tap also flips the sort direction.
					currentTab = 0;
					selectTab(currentTab);
				break;
            case R.id.top_hot_linear:
                hotButton.performClick();
                break;
			case R.id.top_hot:
					currentTab = 1;
					selectTab(currentTab);
				break;
            case R.id.top_time_linear:
                timeButton.performClick();
                break;
			case R.id.top_time:
					currentTab = 2;
					selectTab(currentTab);
				break;
			default:
				break;
	}
}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside gamList, so no item is looked up past the loaded rows.
		if (position < gamList.size() && !ListUtils.isEmpty(gamList)) {
			GamBean gam = gamList.get(position);
			Intent intent = new Intent(GamDay21ListActivity.this, WebViewActivity.class);
			intent.putExtra("url", gam.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increments currentPage, and the failure paths undo it.
		if (currentTab != 0) {
			loadSearch(++currentPage);
		} else {
			loadPage(++currentPage);
		}
	}

	private void selectTab(int position) {
		// Bumped first, so replies to requests sent for the previous tab are discarded once the
		// list is cleared below.
		requestSerial++;
		recommendLine.setVisibility(View.INVISIBLE);
		hotLine.setVisibility(View.INVISIBLE);
		timeLine.setVisibility(View.INVISIBLE);
		switch (position) {
			case 0:
				recommendLine.setVisibility(View.VISIBLE);
				// Tab 0 sorts nothing, so both sort buttons are reset to normal.
				hotButton.setmIsNormal(true);
				hotButton.refreshDrawableState();
				timeButton.setmIsNormal(true);
				timeButton.refreshDrawableState();
				if (!ListUtils.isEmpty(gamList)) {
					gamList.clear();
					gamAdapter.notifyDataSetChanged();
				}
				currentPage = 1;
				totalPages = 1;
				loadPage(currentPage);
				break;
			case 1:
				hotLine.setVisibility(View.VISIBLE);
				// If the hot button is currently down it goes up with sort 4; otherwise it goes
				// down with sort 3. The first tap on the tab therefore gives 3.
				if (hotButton.getIsDown()) {
					hotButton.setmIsUp(true);	
					sortType = 4;
				} else {
					hotButton.setmIsDown(true);	
					sortType = 3;
				}
				hotButton.refreshDrawableState();
				// Only one sort button shows a direction at a time.
				timeButton.setmIsNormal(true);
				timeButton.refreshDrawableState();
				// Clears the rows at once so the old tab's items disappear before the new page
				// arrives.
				if (!ListUtils.isEmpty(gamList)) {
					gamList.clear();
					gamAdapter.notifyDataSetChanged();
				}
				currentPage = 1;
				totalPages = 1;
				loadSearch(currentPage);
				break;
			case 2:
				timeLine.setVisibility(View.VISIBLE);
				// Same toggle as the hot tab: down gives sort 1 and up gives sort 2.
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
				if (!ListUtils.isEmpty(gamList)) {
					gamList.clear();
					gamAdapter.notifyDataSetChanged();
				}
				// Reset before loading so page 1 passes the end-of-data check.
				currentPage = 1;
				totalPages = 1;
				loadSearch(currentPage);
				break;
		}
	}
	
}
