/*
 * Shows a paged list of drift items under an optional top banner, with three sort tabs. The
 * recommended tab (sortTab 0) pages through loadPage against the social list endpoint, and the
 * other two tabs page through loadDriftPage against the drift list endpoint, using a sortOrder
 * picked from the tab's check button. Both loaders share currentPage, totalPages and items. Each
 * appends a page's parsed beans to items and posts 1003 or 1004 to the handler, which switches
 * between the list, empty and error layouts. selectSortTab steps requestSerial before reloading
 * page 1, and loadBanner fills socialInfo, which share and the banner click both read.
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
 * 掌灯漂流页面
 */
public class GamDriftListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener{

	/**
	 * Null until the banner request returns statusCode 0; share and the banner click check it for
	 * null before reading links or banners.
	 */
	private GamBanner socialInfo;//轮播信息

	private ImageView backButton;//标题后退
	private ImageView shareButton;//标题分享
	private TextView titleView;//标题栏

	private LinearLayout topLayout;
	private ImageView topBanner;
	private LinearLayout recommendLayout;//推荐排序布局
	private CheckButton recommendCheck;//推荐排序
	private LinearLayout hotLayout;//人气排序布局
	private CheckButton hotCheck;//人气热度
	private LinearLayout timeLayout;//最新排序布局
	private CheckButton timeCheck;//最新排序

	private View recommendLine;//推荐顶部竖线
	private View hotLine;//人气顶部竖线
	private View timeLine;//最新顶部竖线

	private GamBean.GamType listType;//列表类型
	/**
	 * 0 routes loading to loadPage, while 1 and 2 route it to loadDriftPage; onClick retries and
	 * onLoadMore branch on this value.
	 */
	private int sortTab;//排序标签项
	/**
	 * Sent as the "sort" parameter by loadDriftPage; selectSortTab sets 3 or 4 for tab 1 and 1 or
	 * 2 for tab 2, depending on the check button's direction.
	 */
	private int sortOrder;//排序方式

	/**
	 * onLoadMore pre-increments this before loading, and failures step it back so the next
	 * load-more asks for the same page again.
	 */
	private int currentPage = 1;//当前页码
	/**
	 * Stepped on every sort tab change; responses to requests sent before the change are ignored.
	 */
	private int requestSerial;
	/**
	 * Taken from "pages" in each list response; a value of 0 switches off the end-of-list check in
	 * both loaders.
	 */
	private int totalPages = 1;//总页码
	private ArrayList<GamBean> items;//列表对象
	private GamTypeListAdapter adapter;//列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews binds the views and then calls initData, so listeners and the first requests
		// only start once every view exists.
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_gam_list);
		backButton = (ImageView) findViewById(R.id.title_back);
		shareButton = (ImageView) findViewById(R.id.title_share);
		titleView = (TextView) findViewById(R.id.title_name);
		topLayout = (LinearLayout) findViewById(R.id.linear_top);
		topBanner = (ImageView) findViewById(R.id.top_banner);
		recommendLayout = (LinearLayout) findViewById(R.id.top_recommend_linear);
		recommendCheck = (CheckButton) findViewById(R.id.top_recommend);
		hotLayout = (LinearLayout) findViewById(R.id.top_hot_linear);
		hotCheck = (CheckButton) findViewById(R.id.top_hot);
		timeLayout = (LinearLayout) findViewById(R.id.top_time_linear);
		timeCheck = (CheckButton) findViewById(R.id.top_time);
		recommendLine = findViewById(R.id.top_recommend_line);
		hotLine = findViewById(R.id.top_hot_line);
		timeLine = findViewById(R.id.top_time_line);
		// These four fields are not declared in this class, so they come from BaseActivity, whose
		// state helpers are used by the loaders below.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);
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
		topBanner.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		recommendCheck.setOnClickListener(this);
		hotLayout.setOnClickListener(this);
		hotCheck.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		timeCheck.setOnClickListener(this);
		// The banner stays hidden until loadBanner finds at least one drift banner.
		topBanner.setVisibility(View.GONE);
		titleView.setText("掌灯漂流");
		listType = GamBean.GamType.DRIFT;
		items = new ArrayList<GamBean>();
		adapter = new GamTypeListAdapter(GamDriftListActivity.this, items);
		adapter.setType(listType);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);
		// Starts on the recommended tab without calling selectSortTab, so the first list request
		// carries serial 0 and sortOrder is still unset.
		sortTab = 0;
		// The banner and first-page requests run independently; neither waits for the other.
		loadBanner();
		loadPage(currentPage);
	}

	/**
	 * 加载掌灯漂流顶部图
	 */
	private void loadBanner(){
		// On statusCode 0 the data is parsed into socialInfo and only the first drift banner is
		// shown; an error or any other status leaves the banner hidden and socialInfo as it was.
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.url("http://api.service.example/today/social-list").build()
				.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();
						LogUtils.logDebug(tag, "onError initBanner", e.toString());
					}

					@Override
					public void onSuccess(String response){
						LogUtils.logDebug(tag, "initBanner", response);
						JSONObject jsonResponse = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonResponse, "statusCode", -1);
						switch(statusCode){
							case 0://请求成功
								JSONObject jsonData = JsonUtils.getJSONObject(jsonResponse, "data", new JSONObject());
								socialInfo = JsonParser2.parseReadPartyHome(jsonData);
								if (socialInfo.getDriftBanners().size() > 0) {
									topBanner.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(socialInfo.getDriftBanners().get(0).getImage(), topBanner);
								}
								break;
							default:
								break;
						}
					}
				});
	}

	/**
	 * 加载更多数据
	 * @param page 当前分页
	 */
	private void loadPage(final int page){
		// Example: with totalPages 3, a load-more for page 4 only shows the no-more footer and
		// sends nothing.
		if (page > totalPages && totalPages != 0) {//根据页码判断数据是否已经加载完
			loadMoreListView.showNoMore();
			return;
		}
		if(!NetworkUtils.isNetworkAvailable(this)){
			// A failure on the first page shows the full network layout. Later pages keep the list,
			// show a toast and step currentPage back.
			if(page == 1){
				setLoadingState(true);
			}else{
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			// The load-more footer is stopped even though no request is sent, so its spinner does
			// not stay up.
			loadMoreListView.stopLoadMore();
			return;
		}
		// Only an empty list gets the full-screen progress and a totalPages reset; appended pages
		// keep the list on screen.
		if(items == null || items.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}
		// Captures the serial at send time; if a tab switch steps requestSerial before the reply
		// arrives, both callbacks drop the result.
		final int serial = requestSerial;
		GetBuilder builder = OkHttpClientManager.getBuilder();
		// The type parameter is fixed here, while GamListActivity takes it from its intent.
		builder.addParam("type", String.valueOf(17));
		builder.addParam("perPage", String.valueOf(10));
		builder.addParam("page", String.valueOf(page));
		builder.url("http://api.service.example/today/social/more").build()
				.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (serial != requestSerial) {
							return;
						}
						dismissProgress();
						e.printStackTrace();
						loadMoreListView.stopLoadMore();
						LogUtils.logDebug(tag, "onError", e.toString());
						// The handler's 1004 case shows the error layout for page 1, or steps
						// currentPage back for later pages.
						handler.sendEmptyMessage(1004);
					}

					@Override
					public void onSuccess(String response) {
						if (serial != requestSerial) {
							return;
						}
						LogUtils.logDebug(tag, "onSuccess", response);
						loadMoreListView.stopLoadMore();
						dismissProgress();
						// Page 1 replaces the list; later pages append to it.
						if(page == 1){
							items.clear();
						}
						JSONObject jsonResponse = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonResponse, "statusCode", -1);
						String msg;
						switch(statusCode){
							case 0://请求成功
								JSONObject jsonData = JsonUtils.getJSONObject(jsonResponse, "data", new JSONObject());
								// Defaults to 0 when "pages" is missing, which disables the end
								// check until a later response sets it.
								totalPages = JsonUtils.getInt(jsonData, "pages", 0);
								JSONArray jsonSrc = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
								//解析列表数据
								ArrayList<GamBean> gamList = JsonParser2.parseActivityItems(jsonSrc, GamBean.GamType.DRIFT);
								items.addAll(gamList);
								LogUtils.logDebug(tag, "gamList", items.toString());
								handler.sendEmptyMessage(1003);
								break;
							// Opens login and sends no handler message, so the layouts stay as
							// they were.
							case 1://请求过期
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							// A missing or unparsable statusCode reads as -1 and lands here,
							// showing the server's msg and taking the failure path.
							default:
								msg = JsonUtils.getString(jsonResponse, "msg", "");
								showToast(msg);
								handler.sendEmptyMessage(1004);
								break;
						}
					}
				});


	}

	/**
	 * 加载掌灯漂流列表
	 * @param page 当前分页
	 */
	private void loadDriftPage(final int page){
		// Same flow as loadPage, but it calls the drift list endpoint with sortOrder and no type,
		// and parses the rows with parseDriftList.
		if (page > totalPages && totalPages != 0) {//根据页码判断数据是否已经加载完
			loadMoreListView.showNoMore();
			return;
		}
		if(!NetworkUtils.isNetworkAvailable(this)){
			if(page == 1){
				setLoadingState(true);
			}else{
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			loadMoreListView.stopLoadMore();
			return;
		}
		if(items == null || items.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}
		final int serial = requestSerial;
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.addParam("perPage", String.valueOf(10));
		builder.addParam("page", String.valueOf(page));
		// sortOrder is whatever the last selectSortTab call set for tab 1 or 2.
		builder.addParam("sort", String.valueOf(sortOrder));
		builder.url("http://api.service.example/book/manager/drift/list").build()
				.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						if (serial != requestSerial) {
							return;
						}
						dismissProgress();
						e.printStackTrace();
						loadMoreListView.stopLoadMore();
						LogUtils.logDebug(tag, "onError", e.toString());
						handler.sendEmptyMessage(1004);
					}

					@Override
					public void onSuccess(String response) {
						if (serial != requestSerial) {
							return;
						}
						LogUtils.logDebug(tag, "onSuccess", response);
						loadMoreListView.stopLoadMore();
						dismissProgress();
						if(page == 1){
							items.clear();
						}
						JSONObject jsonResponse = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonResponse, "statusCode", -1);
						String msg;
						switch(statusCode){
							case 0://请求成功
								JSONObject jsonData = JsonUtils.getJSONObject(jsonResponse, "data", new JSONObject());
								totalPages = JsonUtils.getInt(jsonData, "pages", 0);
								JSONArray jsonSrc = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
								//解析列表数据
								ArrayList<GamBean> gamList = JsonParser2.parseDriftList(jsonSrc);
								items.addAll(gamList);
								LogUtils.logDebug(tag, "gamList", items.toString());
								handler.sendEmptyMessage(1003);
								break;
							case 1://请求过期
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								msg = JsonUtils.getString(jsonResponse, "msg", "");
								showToast(msg);
								handler.sendEmptyMessage(1004);
								break;
						}
					}
				});
	}

	/**
	 * 列表状态
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only 1003 and 1004 are posted by the loaders; any other code is ignored.
			switch (msg.what){
				case 1003://加载完成
					// An empty result shows the common_message layout in place of the list;
					// otherwise the adapter is told that items changed.
					if (items!= null && items.size() ==0){
						loadMoreListView.setVisibility(View.GONE);
						loadingView.setVisibility(View.VISIBLE);
					}else{
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					break;
				case 1004://加载失败
					if (currentPage == 1){//进入页面的时候出现错误
						setErrorState(true);
					} else {
						// Example: a failed request for page 3 brings currentPage back to 2, so
						// the next load-more requests page 3 again.
						currentPage--;
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 分享掌灯漂流
	 */
	private void share(){
		// The share link comes from the banner response, so before it arrives, or if it is empty,
		// only a toast is shown.
		if(socialInfo!=null && !StringUtils.isEmpty(socialInfo.getDriftLink())){
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("share_title", "【掌灯漂流】一本书，到底能走多远？我们来告诉你！");
			intent.putExtra("share_content", "来掌灯人，将闲置图书贴上二维码，以书会友，惊喜连连！");
			intent.putExtra("share_url", socialInfo.getDriftLink());
			intent.putExtra("share_image", "http://img1.service.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
			intent.putExtra("share_from", 3);
			startActivity(intent);
		}else{
			showToast("分享链接获取失败");
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Retry clears the list and reloads page 1 with the loader that matches the current
			// sort tab.
			case R.id.common_error://加载出错
				if(!ListUtils.isEmpty(items)){
					items.clear();
				}
				currentPage = 1;
				totalPages = 1;
				if (sortTab != 0){
					loadDriftPage(currentPage);
				} else {
					loadPage(currentPage);
				}
				break;
			case R.id.common_network://网络异常布局
				// The network layout retries only when a connection is present; otherwise it just
				// repeats the toast.
				if(NetworkUtils.isNetworkAvailable(this)){
					if(!ListUtils.isEmpty(items)){
						items.clear();
					}
					currentPage = 1;
					totalPages = 1;
					if (sortTab != 0){
						loadDriftPage(currentPage);
					} else {
						loadPage(currentPage);
					}
				}else{
					showToast(getString(R.string.request_check_net));
				}
				break;
			case R.id.title_back://标题后退
				finish();
				break;
			case R.id.title_share://标题分享
				share();
				break;
			case R.id.top_banner://掌灯漂流顶部图
				// Opens the first drift banner's URL, the same banner whose image loadBanner
				// displayed.
				if (socialInfo!= null && socialInfo.getDriftBanners().size() > 0){
					BannerItem bannerItem = socialInfo.getDriftBanners().get(0);
					Intent intent = new Intent(GamDriftListActivity.this, WebViewActivity.class);
					intent.putExtra("url", bannerItem.getUrl());
					startActivity(intent);
				}
				break;
			case R.id.top_recommend_linear://推荐排序布局
				// Tapping a tab's layout forwards to its check button, so both routes reach the
				// same case below.
				recommendCheck.performClick();
				break;
			case R.id.top_recommend://推荐排序
				sortTab = 0;
				selectSortTab(sortTab);
				break;
			case R.id.top_hot_linear://人气热度布局
				hotCheck.performClick();
				break;
			case R.id.top_hot://人气热度
				sortTab = 1;
				selectSortTab(sortTab);
				break;
			case R.id.top_time_linear://最新排序布局
				timeCheck.performClick();
				break;
			case R.id.top_time://最新排序
				sortTab = 2;
				selectSortTab(sortTab);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positions inside items open a page; any other position is ignored.
		if(position < items.size() && !ListUtils.isEmpty(items)){
			GamBean model = items.get(position);
			Intent intent = new Intent(GamDriftListActivity.this, WebViewActivity.class);
			intent.putExtra("url", model.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increments currentPage, so with currentPage 1 the request is for page 2.
		if (sortTab != 0){
			loadDriftPage(++currentPage);
		} else {
			loadPage(++ currentPage);
		}

	}

	/**
	 * 选择排序标签
	 * @param sortTab 顶部排序标签索引
	 */
	private void selectSortTab(int sortTab){
		// Stepped first, so replies still in flight for the previous tab no longer match and are
		// dropped.
		requestSerial++;
		recommendLine.setVisibility(View.INVISIBLE);
		hotLine.setVisibility(View.INVISIBLE);
		timeLine.setVisibility(View.INVISIBLE);
		switch (sortTab){
			case 0://推荐排序
				recommendLine.setVisibility(View.VISIBLE);
				// The recommended tab has no direction of its own, so the other two buttons are
				// just reset to normal.
				hotCheck.setmIsNormal(true);
				hotCheck.refreshDrawableState();
				timeCheck.setmIsNormal(true);
				timeCheck.refreshDrawableState();
				// Clearing and refreshing first removes the old rows at once; the loader then sees
				// an empty list and shows the full-screen progress.
				if(!ListUtils.isEmpty(items)){
					items.clear();
					adapter.notifyDataSetChanged();
				}
				currentPage = 1;
				totalPages = 1;
				loadPage(currentPage);
				break;
			case 1://人气热度
				hotLine.setVisibility(View.VISIBLE);
				// Repeated taps toggle the order: a button that is down goes up with sortOrder 4,
				// and any other state goes down with 3, so a first tap gives 3, the second 4 and
				// the third 3.
				if(hotCheck.getIsDown()) {
					hotCheck.setmIsUp(true);
					sortOrder = 4;
				}else{
					hotCheck.setmIsDown(true);
					sortOrder = 3;
				}
				hotCheck.refreshDrawableState();
				timeCheck.setmIsNormal(true);
				timeCheck.refreshDrawableState();
				if(!ListUtils.isEmpty(items)){
					items.clear();
					adapter.notifyDataSetChanged();
				}
				currentPage = 1;
				totalPages = 1;
				loadDriftPage(currentPage);
				break;
			case 2://最新排序
				timeLine.setVisibility(View.VISIBLE);
				// Same toggle as the hot tab, but with sortOrder 2 for up and 1 for down.
				if(timeCheck.getIsDown()){
					timeCheck.setmIsUp(true);
					sortOrder = 2;
				}else{
					timeCheck.setmIsDown(true);
					sortOrder = 1;
				}
				timeCheck.refreshDrawableState();
				hotCheck.setmIsNormal(true);
				hotCheck.refreshDrawableState();
				if(!ListUtils.isEmpty(items)){
					items.clear();
					adapter.notifyDataSetChanged();
				}
				currentPage = 1;
				totalPages = 1;
				loadDriftPage(currentPage);
				break;
			default:
				break;
		}
	}

}
