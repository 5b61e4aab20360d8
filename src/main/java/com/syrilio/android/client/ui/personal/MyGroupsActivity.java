/*
 * Shows the user's group-buy orders as a paged list under two tabs. switchStatus recolors the
 * tabs, stores status and calls reload. reload empties the shared groups list, binds a fresh
 * adapter and asks for page 1, and onLoadMore asks for the next page. requestPage checks the page
 * bound and the network, then sends a GET with the page number and a path segment picked from
 * status. Its callback appends parsed orders to groups and posts message 1003 or 1004 to handler,
 * which shows the list, the empty message or the error view; replies that arrive after a reload
 * are dropped by comparing the adapter captured at request time with the current one.
 */
package com.syrilio.android.client.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.MyGroupsAdapter;
import com.syrilio.android.client.model.GroupOrder;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGroupsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {

	// 页面头部布局
	private ImageView titleBack;
	private TextView titleName;
	private LoadMoreListView listView;
	private View networkView, messageView;

	// 页面布局API
	private Button ongoingButton;
	private Button completedButton;

	// List列表数据
	private int page = 1;
	private int totalPages = 1;
	/**
	 * The list the adapter renders. reload clears it in place or creates it, and each successful
	 * page is appended to it.
	 */
	private ArrayList<GroupOrder> groups;

	// 页面适配器
	private MyGroupsAdapter adapter;

	// 全局变量参数
	private int status = 1; // 1：拼团中；2：已完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_my_groups);

		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);

		ongoingButton = (Button) findViewById(R.id.ongoing_btn);
		completedButton = (Button) findViewById(R.id.completed_btn);
		// loadMoreListView, emptyView and errorView are inherited fields, filled here through
		// chained assignment.
		loadMoreListView = listView = (LoadMoreListView) findViewById(R.id.listView);

		emptyView = networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		initData();
	}

	@Override
	protected void initData() {
		titleBack.setOnClickListener(this);
		titleName.setText("拼团");

		ongoingButton.setOnClickListener(this);
		completedButton.setOnClickListener(this);

		networkView.setOnClickListener(this);
		errorView.setOnClickListener(this);

		// Loads the tab held in status, which is 1 on first start.
		switchStatus(status);
	}

	/**
	 * A new adapter is made on every reload, and requestPage's callbacks use it as a token to
	 * ignore replies to requests sent before the reload. Paging is reset to page 1 of 1.
	 */
	private void reload() {
		if (!ListUtils.isEmpty(groups)) {
			groups.clear();
		} else {
			groups = new ArrayList<GroupOrder>();
		}

		page = 1;
		totalPages = 1;
		adapter = new MyGroupsAdapter(this, groups);
		listView.setAdapter(adapter);
		listView.setLoadMoreListen(this);
		listView.setOnItemClickListener(this);
		
		requestPage(page);
	}
	
	private void requestPage(int page) {
		// Example: with totalPages 3, a load-more that asks for page 4 shows the no-more footer
		// and sends nothing.
		if (page > totalPages && totalPages != 0) {
			listView.showNoMore();
			return;
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				// With no network, the first page switches to the network view. Later pages show a
				// toast, step page back and end the load-more state.
				if (page == 1) {
					setLoadingState(true);
				} else {
					showToast(getString(R.string.request_check_net));
					// The parameter page shadows the field, so this.page is needed to undo
					// onLoadMore's increment.
					this.page--;
				}

				listView.loadComplete();
				return;
			} else {
				// Only an empty list gets the progress dialog and the list-state reset; later
				// pages show no dialog.
				if (groups == null || groups.size() == 0) {
					totalPages = 1;
					setListState(false);
					showProgress();
				}
			}
		}
		
		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.addParam("page", String.valueOf(page));
		
		// status 1 maps to "grouping" and 2 to "finished"; any other value keeps "not-paid".
		String statusStr = "not-paid";
		if (status == 1) {
			statusStr = "grouping";
		} else if (status == 2) {
			statusStr = "finished";
		}
		
		// Captured so the callbacks can tell whether a reload has replaced adapter since this
		// request.
		final MyGroupsAdapter requestAdapter = adapter;
		builder.url("https://api.store.example/group-buy/list/" + statusStr).build().enqueue(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (requestAdapter != adapter) {
					return;
				}
				dismissProgress();
				listView.loadComplete();
				
				// Failure goes through handler, so page rollback and the error view share code
				// with the server-error case below.
				handler.sendEmptyMessage(1004);
				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onSuccess(String result) {
				if (requestAdapter != adapter) {
					return;
				}
				dismissProgress();
				listView.loadComplete();
				LogUtils.logError(tag, "onSuccess", result);

				JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());

				switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
				case 0:
					JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
					// A missing "pages" gives 0, which disables the page bound.
					totalPages = JsonUtils.getInt(data, "pages", 0);
					ArrayList<GroupOrder> lis = JsonParser2.parseGroupOrderList(JsonUtils.getJSONArray(data, "source",
							new JSONArray()));

					// groups here is the list the captured adapter shows, since the adapter check
					// above passed.
					groups.addAll(lis);
					LogUtils.logError(tag, "mList", groups.toString());

					handler.sendEmptyMessage(1003);
					break;
				case 1: // 登录过期
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				default:
					String msg = JsonUtils.getString(jsonObject, "msg", "");
					showToast(msg);
					handler.sendEmptyMessage(1004);
					break;
				}

			}
		});
	}

	/**
	 * Created on the thread that builds the activity, the main thread, so its messages update
	 * views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003: // 请求成功
				// A successful reply that leaves groups empty shows the message view instead of
				// the list.
				if (groups != null && groups.size() == 0) {
					messageView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					messageView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1004: // 请求失败
				// If page 1 fails, the error view is shown. A later failing page rolls back
				// onLoadMore's increment: page 3 failing returns page to 2, so the next load-more
				// asks for 3 again.
				if (page == 1) {
					setErrorState(true);
				} else {
					page--;
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.common_error:
			setErrorState(false);
			// The error view is only shown after page 1 failed, so this retries page 1.
			requestPage(page);
			break;
		case R.id.common_network:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				setLoadingState(false);
				// The network view is only shown when page 1 had no network, so this retries page
				// 1.
				requestPage(page);
			}
			break;
		case R.id.ongoing_btn:
			switchStatus(1);
			break;
		case R.id.completed_btn:
			switchStatus(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Values other than 1 and 2 keep the previous status but still turn both tabs grey and reload.
	 * Tapping the current tab also reloads it from page 1.
	 */
	public void switchStatus(int status) {
		updateTabColors(status);
		
		switch (status) {
		case 1:
			this.status = 1;
			break;
		case 2:
			this.status = 2;
			break;
		default:
			break;
		}

		reload();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= groups.size()) {
			return;
		}
	}
	
	@Override
	public void onLoadMore() {
		// Increments before requesting. The failure path in handler decrements it back.
		requestPage(++page);
	}

	/**
	 * The tab that matches status turns orange and the other grey; any other value leaves both
	 * grey.
	 */
	public void updateTabColors(int status) {
		ongoingButton.setTextColor((status == 1) ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text44));
		completedButton.setTextColor((status == 2) ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text44));
	}
}
