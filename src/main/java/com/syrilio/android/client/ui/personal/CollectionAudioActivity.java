/*
 * Shows the user's favourited audio items in a paged load-more list and opens an item's url in
 * WebViewActivity when tapped. page is the page being requested and pages the total the server
 * last reported; onLoadMore raises page before loadPage, and failure paths lower it again so the
 * next scroll asks for the same page. Each response appends to audioList, which the adapter
 * shares, then posts 1003 or 1004 to handler to set which view is visible. Retrying from the error
 * or network view clears the list and resets both counters to 1 before loading page 1.
 */
package com.syrilio.android.client.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.card.CollectionAudioAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: CollectionAudioActivity
 * @Description:音频
 * 
 */
public class CollectionAudioActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {

	private ImageView backButton;
	private TextView titleView;
	
	private CollectionAudioAdapter adapter;

	private ArrayList<AudioItem> audioList;
	/**
	 * pages starts at 1 and is replaced by the server's "pages" value, which is 0 when that key is
	 * missing.
	 */
	private int page = 1, pages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.common_loadmore_activity);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);
		
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		titleView.setText("收藏音频");
		
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		
		audioList = new ArrayList<AudioItem>();
		adapter = new CollectionAudioAdapter(this, audioList);

		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);
		
		loadPage(page);
		
	}

	private void loadPage(final int index) {
		// Stops at the end without a request. For example, with pages 3, a scroll that raises page
		// to 4 calls noMoreData. A pages value of 0 never stops loading.
		if (index > pages && pages != 0) {
			loadMoreListView.noMoreData();
		} else {
			if (!NetworkUtils.isNetworkAvailable(CollectionAudioActivity.this)) {
				// Offline on the first page shows the network view; on a later page it toasts and
				// lowers page so the same page is tried next time.
				if (index == 1) {
					setLoadingState(true);
				} else {
					showToastById(R.string.request_check_net);
					page--;
				}
				// Ends the list's load-more state even though no request was sent.
				loadMoreListView.loadComplete();
			} else {
				// An empty list means a first load or a reset, so the counter is reset, the list
				// is shown and the progress indicator is used only then.
				if (audioList == null || audioList.size() == 0) {
					pages = 1;
					setListState(false);
					showProgress();
				}
				OkHttpClientManager.getBuilder().addParams("item", "audio")
						.addParams("page", String.valueOf(index)).url("https://api.shop.example/favorite/audio/list")
						.build().execute(new StringCallback() {

							@Override
							public void onError(Call request, Exception error) {
								dismissProgress();
								error.printStackTrace();
								loadMoreListView.loadComplete();
								LogUtils.logError(tag, "onError", error.toString());
								handler.sendEmptyMessage(1004);
							}

							@Override
							public void onResponse(String response) {
								dismissProgress();
								loadMoreListView.loadComplete();
								LogUtils.logError(tag, "onSuccess", response);
								JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
								switch (JsonUtils.getInt(json, "statusCode", -1)) {
								case 0:
									// 返回结果为0时的处理
									JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
									// 获取分页页码
									pages = JsonUtils.getInt(data, "pages", 0);
									// 获取对象列表
									JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
									ArrayList<AudioItem> list = JsonParser2.parseArticleList(array);

									audioList.addAll(list);

									LogUtils.logError(tag, "mList", audioList.toString());

									handler.sendEmptyMessage(1003);
									break;
								case 1:
									//登录过期
									openActivity(LoginActivity.class);
									showToast(getString(R.string.request_overdue));
									break;
								default:
									String msg = JsonUtils.getString(json, "msg", "");
									showToast(msg);
									handler.sendEmptyMessage(1004);
									break;
								}
							}
						});
			}
		}

	}
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				// audioList is created in initData, so the size decides: an empty first page shows
				// loadingView, which is the common_message view, in place of the list.
				if (audioList == null||audioList.size()!=0) {
					loadingView.setVisibility(View.GONE);
					loadMoreListView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					loadMoreListView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
				break;
			case 1004:
				// Both onError and a non-zero, non-1 status post 1004; page 1 shows the error
				// view, and later pages lower page so the next load-more retries it.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.common_error:
			// Clearing before loading page 1 makes the list empty, so loadPage takes its
			// first-load path with the progress indicator.
			if (!ListUtils.isEmpty(audioList)) {
				audioList.clear();
			}
			page = 1;
			pages = 1;
			loadPage(page);
			break;
		case R.id.common_network:
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (!ListUtils.isEmpty(audioList)) {
					audioList.clear();
				}
				page = 1;
				pages = 1;
				loadPage(page);
			} else {
				showToastById(R.string.request_check_net);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores positions at or beyond the end of audioList.
		if (position < audioList.size()) {
			AudioItem item = audioList.get(position);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", item.getUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increment: with page 1, this requests page 2 and leaves page at 2.
		loadPage(++page);
	}

}
