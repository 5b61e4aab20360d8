/*
 * Shows one paged category list, chosen by the launching intent. initData reads the "type" and
 * "data" extras, sets the title, maps the type to the typeCode sent with each request and calls
 * finish when either extra is missing. loadPage fetches pages of ten, appends the parsed beans to
 * items and posts 1003 or 1004 to the handler, which switches between the list, empty and error
 * layouts. onLoadMore and the two retry layouts drive further loadPage calls through currentPage.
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
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类列表页面
 */
public class GamListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener{

	private ImageView backButton;//标题后退
	private TextView titleView;//标题栏

	private LinearLayout topLayout;

	/**
	 * Set from listType in initData to a value from 13 to 17; it stays 0 if listType matches none
	 * of the five types checked.
	 */
	private int typeCode;//列表搜索code
	private GamBean.GamType listType;//列表类型

	/**
	 * Pre-incremented by onLoadMore and stepped back after a failed later page, so the same page
	 * is requested on the next load-more.
	 */
	private int currentPage = 1;//当前页码
	/**
	 * Taken from "pages" in each response; 0 disables the end-of-list check in loadPage.
	 */
	private int totalPages = 1;//总页码
	private ArrayList<GamBean> items;//列表对象
	private GamTypeListAdapter adapter;//列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews binds the views and then runs initData, which starts the first request.
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_gam_list);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		topLayout = (LinearLayout) findViewById(R.id.linear_top);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);
		initData();
	}

	@Override
	protected void initData() {
		// The sort tabs are hidden, since this list has no sort options.
		topLayout.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		Intent intent = getIntent();
		// Both the type and a non-empty title must be present; otherwise a toast is shown and
		// finish is called.
		listType = (GamBean.GamType) intent.getSerializableExtra("type");
		String title = intent.getStringExtra("data");
		if(listType != null && !StringUtils.isEmpty(title)){
			titleView.setText(title);
			if(listType.equals(GamBean.GamType.READ)){
				typeCode = 13;
			}else if(listType.equals(GamBean.GamType.PLAN21)){
				typeCode = 14;
			}else if(listType.equals(GamBean.GamType.SUBJECT)){
				typeCode = 15;
			}else if(listType.equals(GamBean.GamType.ACTIVE)){
				typeCode = 16;
			}else if (listType.equals(GamBean.GamType.DRIFT)){
				typeCode = 17;
			}
		}else{
			showToast("分类不存在");
			finish();
		}
		items = new ArrayList<GamBean>();
		adapter = new GamTypeListAdapter(GamListActivity.this, items);
		// The adapter gets the same listType that is later passed to the parser.
		adapter.setType(listType);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);
		loadPage(currentPage);
	}

	/**
	 * 加载列表数据
	 * @param page 当前分页
	 */
	private void loadPage(final int page){
		// Example: with totalPages 2, a load-more for page 3 shows the no-more footer and sends
		// nothing.
		if (page > totalPages && totalPages != 0) {//根据页码判断数据是否已经加载完
			loadMoreListView.showNoMore();
			return;
		}
		if(!NetworkUtils.isNetworkAvailable(this)){
			// A failure on the first page shows the full network layout. Later pages show a toast
			// and step currentPage back.
			if(page == 1){
				setLoadingState(true);
			}else{
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			// The footer is stopped even without a request, so its spinner ends.
			loadMoreListView.stopLoadMore();
			return;
		}
		// Only an empty list gets the full-screen progress; appending pages keep the list on
		// screen.
		if(items == null || items.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}
		GetBuilder builder = OkHttpClientManager.getBuilder();
		// typeCode selects the category on the server, so it must be set before this first call in
		// initData.
		builder.addParam("type", String.valueOf(typeCode));
		builder.addParam("perPage", String.valueOf(10));
		builder.addParam("page", String.valueOf(page));
		builder.url("http://api.service.example/today/social/more").build()
				.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						loadMoreListView.stopLoadMore();
						LogUtils.logDebug(tag, "onError", e.toString());
						handler.sendEmptyMessage(1004);
					}

					@Override
					public void onSuccess(String response) {
						LogUtils.logDebug(tag, "onSuccess", response);
						loadMoreListView.stopLoadMore();
						dismissProgress();
						// Page 1 replaces the list; later pages append.
						if(page == 1){
							items.clear();
						}
						JSONObject jsonResponse = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(jsonResponse, "statusCode", -1);
						String msg;
						switch(statusCode){
							case 0://请求成功
								JSONObject jsonData = JsonUtils.getJSONObject(jsonResponse, "data", new JSONObject());
								// A missing "pages" value gives 0, which turns off the end check.
								totalPages = JsonUtils.getInt(jsonData, "pages", 0);
								JSONArray jsonSrc = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
								//解析列表数据
								ArrayList<GamBean> gamList = JsonParser2.parseActivityItems(jsonSrc, listType);
								items.addAll(gamList);
								LogUtils.logDebug(tag, "gamList", items.toString());
								handler.sendEmptyMessage(1003);
								break;
							// Opens login without a handler message, so the layouts stay as they
							// were.
							case 1://请求过期
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							// A missing statusCode reads as -1 and ends here, showing the server's
							// msg and taking the failure path.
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
			switch (msg.what){
				case 1003://加载完成
					// An empty result shows the common_message layout instead of the list;
					// otherwise the adapter refreshes.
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
						// Example: a failure on page 3 steps currentPage back to 2, so the next
						// load-more asks for page 3 again.
						currentPage--;
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.common_error://加载出错
				// Retry clears the list and restarts from page 1, resetting totalPages so the end
				// check passes.
				if(!ListUtils.isEmpty(items)){
					items.clear();
				}
				currentPage = 1;
				totalPages = 1;
				loadPage(currentPage);
				break;
			case R.id.common_network://网络异常布局
				if(NetworkUtils.isNetworkAvailable(this)){
					if(!ListUtils.isEmpty(items)){
						items.clear();
					}
					currentPage = 1;
					totalPages = 1;
					loadPage(currentPage);
				}else{
					showToast(getString(R.string.request_check_net));
				}
				break;
			case R.id.title_back://标题后退
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only positions inside items open their URL in the web view; any other position is
		// ignored.
		if(position < items.size() && !ListUtils.isEmpty(items)){
			GamBean model = items.get(position);
			Intent intent = new Intent(GamListActivity.this, WebViewActivity.class);
			intent.putExtra("url", model.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increments currentPage, so with currentPage 1 this requests page 2.
		loadPage(++ currentPage);
	}
}
