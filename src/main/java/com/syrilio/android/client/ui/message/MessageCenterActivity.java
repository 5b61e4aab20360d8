/*
 * Shows the user's message center: a paged list of shop messages loaded from the server ten at a
 * time, with one system notice merged in by time. onCreate wires the views and listeners, then
 * initList resets paging and requests page 1. onLoadMore advances currentPage and calls loadPage
 * again. Each response is appended to the messages list shared with the adapter, then code 1003 or
 * 1004 is posted to the handler, which picks the list, empty or error state. Tapping a row opens
 * MessageListActivity for that conversation.
 */
package com.syrilio.android.client.ui.message;

import android.content.Intent;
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
import com.syrilio.android.client.adapter.MessageCenterAdapter;
import com.syrilio.android.client.model.IMessage;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.ContactActivity;
import com.syrilio.android.client.ui.account.FeedbackActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {
	private ImageView backButton;
	private Button sendHistoryButton; // 发送历史
	// 底部常用问题
	private TextView askOption;
	private TextView contactOption;
	private TextView reportOption;

	/**
	 * Built only from the page-1 response; it stays pending until insertSystemNotice finds a place
	 * for it, then is set back to null.
	 */
	private IMessage systemNotice;// 系统消息

	// 列表相关
	private ArrayList<IMessage> messages;
	private MessageCenterAdapter adapter;
	/**
	 * currentPage is advanced by onLoadMore before loadPage runs, so every failure path for a
	 * later page must decrement it again to keep retries on the same page.
	 */
	private int currentPage = 1;
	private int totalPages = 1; // 总页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		initViews();
		initData();

		LogUtils.logBooleanError(tag, "onCreate", true);
	}

	@Override
	protected void initViews() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		backButton = (ImageView) findViewById(R.id.title_back);
		sendHistoryButton = (Button) findViewById(R.id.title_save);

		askOption = (TextView) findViewById(R.id.option_ask);
		contactOption = (TextView) findViewById(R.id.option_contact);
		reportOption = (TextView) findViewById(R.id.option_report);

		titleName.setText("消息中心");
		sendHistoryButton.setText("发送历史");
		sendHistoryButton.setVisibility(View.VISIBLE);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.message_list);

		errorView = findViewById(R.id.error_error);
		loadingView = findViewById(R.id.error_message);
		emptyView = findViewById(R.id.error_network);
		TextView tipView = (TextView) findViewById(R.id.common_no_message_tip);
		tipView.setText("暂无消息");
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		sendHistoryButton.setOnClickListener(this);

		askOption.setOnClickListener(this);
		contactOption.setOnClickListener(this);
		reportOption.setOnClickListener(this);

		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		loadingView.setOnClickListener(this);

		initList();
	}

	/*
	 * (非 Javadoc) <p>Description: 初始化列表</p>
	 */
	private void initList() {
		// Paging restarts from page 1 with an assumed single page until the first response
		// supplies the real "pages" value.
		currentPage = 1;
		totalPages = 1;

		messages = new ArrayList<>();
		adapter = new MessageCenterAdapter(this, messages);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);

		loadPage(currentPage);
	}

	/*
	 * (非 Javadoc) <p>Description: 加载页面消息</p>
	 *
	 * @param page
	 */
	private void loadPage(int page) {
		// 最后一页处理
		if (page > totalPages && totalPages != 0) {
			// Reached after a load-more past the known page count, for example page 4 when
			// totalPages is 3; a totalPages of 0 disables this stop.
			loadMoreListView.showNoMore();
			return;
		}

		// 网络是否可用
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// A first load with no network goes to the state set by setLoadingState(true), whose
			// error_network view retries through onClick; a later page shows a toast and undoes
			// onLoadMore's increment instead.
			if (page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			loadMoreListView.stopLoadMore();
			return;
		}
		// The blocking progress is shown only while the list is still empty, so later pages rely
		// on the list's own load-more footer.
		if (messages.size() == 0) {
			setListState(false);
			showProgress();
		}

		// 1、更新消息
		long lastTime = PreferenceUtils.getLongOrDefault(MessageCenterActivity.this, "message_time", System.currentTimeMillis());
		LogUtils.logError(tag, "url", "http://api.shopapp.example/shop/message/list-by-user");
		OkHttpClientManager.getBuilder().url("http://api.shopapp.example/shop/message/list-by-user")
				.addParams("curPage", String.valueOf(page)).addParams("perPage", String.valueOf(10)).addParams("lastTime", String.valueOf(lastTime)).build().execute(new StringCallback() {
			@Override
			public void onFailure(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				loadMoreListView.stopLoadMore();
				LogUtils.logError(tag, "onError", exception.toString());
				handler.sendEmptyMessage(1004);
			}

			@Override
			public void onSuccess(String response) {
				LogUtils.logError(tag, "onSuccess", response);
				JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
				// A missing or unparsable body falls back to -1 and is handled by the default
				// branch as an error.
				int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
				switch (status) {
					case 0: // 成功
						JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
						JSONObject shopMessageJson = JsonUtils.getJSONObject(data, "shopMessage", new JSONObject());
						// 解析系统消息
						if (page == 1) {
							// The notice comes only with page 1; if it can't be placed yet, it
							// waits for a later page.
							parseSystemNotice(data);
						}
						totalPages = JsonUtils.getInt(shopMessageJson, "pages", 1);
						JSONArray array = JsonUtils.getJSONArray(shopMessageJson, "source", new JSONArray());
						ArrayList<IMessage> newMessages = JsonParser2.parseShopMessages(array);
						messages.addAll(newMessages);
						adapter.notifyDataSetChanged();

						handler.sendEmptyMessage(1003);
						// Passing whether this was the last page lets a notice older than every
						// loaded message be appended at the bottom once no more pages remain.
						insertSystemNotice(page == totalPages);
						break;
					// Status 1 sends the user to login and posts no handler code, so the list
					// state is left as it was.
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(jsonObject, "msg", ""); // 错误回传的消息
						showToast(msg);
						handler.sendEmptyMessage(1004);
						break;
				}
				// Runs for every status, so the progress and load-more footer are cleared even
				// after a redirect or error toast.
				dismissProgress();
				loadMoreListView.stopLoadMore();
			}
		});
	}

	/*
	 * (非 Javadoc) <p>Description: 解析系统消息</p>
	 *
	 * @param data
	 */
	private void parseSystemNotice(JSONObject data) {
		// Missing keys fall back to defaults: an absent notice gives id "0", empty texts and a
		// creation time of 0.
		int noReadNum = JsonUtils.getInt(data, "systemNoReadNum", 0);
		JSONObject noticeJson = JsonUtils.getJSONObject(data, "systemNotice", new JSONObject());
		systemNotice = new IMessage();
		systemNotice.setNoReadNum(noReadNum);
		systemNotice.setId(String.valueOf(JsonUtils.getInt(noticeJson, "id", 0)));

		String title = JsonUtils.getString(noticeJson, "title", "");
		systemNotice.setTitle(title);
		// The creation time is kept as a decimal string because insertSystemNotice parses it back
		// to a long to compare it with shop message times.
		long updateTime = JsonUtils.getLong(noticeJson, "createTime", 0L);
		systemNotice.setLastUpdateTime(String.valueOf(updateTime));
		String detailUrl = JsonUtils.getString(noticeJson, "detailUrl", "");
		systemNotice.setDetailUrl(detailUrl);
		String content = JsonUtils.getString(noticeJson, "content", "");
		systemNotice.setContent(content);
		systemNotice.setHeadImg("http://img1.shopapp.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg");
		// Any nonzero isRead counts as read; only 0 or a missing key means unread.
		systemNotice.setRead(JsonUtils.getInt(noticeJson, "isRead", 0) == 0 ? false : true);
		systemNotice.setFromShopName("小秘书");
		// The system flag makes MessageListActivity use the system notices endpoint and hide its
		// reply button and option bar.
		systemNotice.setSystem(true);
	}

	/*
	 * (非 Javadoc) <p>Description: 添加系统消息</p>
	 *
	 * @param lastPage
	 */
	private void insertSystemNotice(boolean lastPage) {
		if (systemNotice == null) {
			return;
		}
		long systemTime = Long.parseLong(systemNotice.getLastUpdateTime());

		// 找到比消息中心消息更新的全部店铺消息
		int index = -1;
		// Scans for the first message older than the notice, for example times 500, 400, 300 with
		// a notice at 350 give index 2, so the list becomes 500, 400, notice, 300.
		for (int i = 0; i < messages.size(); i++) {
			IMessage point = messages.get(i);
			long shopTime = Long.parseLong(point.getLastUpdateTime());
			if (shopTime < systemTime) {
				index = i;
				break;
			}
		}

		// 最后一页，消息放在底部显示
		if (lastPage && index == -1 && systemNotice != null) {
			// With no older message on the final page the notice goes last; a notice with creation
			// time 0 only lands here, since no time parsed is below 0 in that case.
			index = messages.size();
		}

		// 消息中心无数据，消息放在开头显示
		if (messages.size() == 0) {
			// An empty list always places the notice first, even when the scan and last-page rule
			// found nothing.
			index = 0;
		}

		if (index >= 0 && systemNotice != null) {
			// 添加系统消息
			messages.add(index, systemNotice);
			adapter.notifyDataSetChanged();
			// Clearing the field stops a later page from inserting the same notice again, since
			// each load-more calls this method.
			systemNotice = null; // 防止操作重复添加
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_network: // 网络异常

				// Checked again here so a tap while still offline only shows a toast and keeps the
				// current state.
				if (!NetworkUtils.isNetworkAvailable(MessageCenterActivity.this)) {
					showToast(getString(R.string.request_check_net));
					return;
				}
				setLoadingState(false);
				loadPage(currentPage);
				break;
			case R.id.title_back:
				finish();
				break;
			case R.id.title_save:
				openActivity(MessageHistoryActivity.class);
				break;
			case R.id.option_ask:
				// 跳转H5页面
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", "https://m.shopapp.example/askarticle/index.html");
				startActivity(intent);
				break;
			case R.id.option_contact:
				openActivity(ContactActivity.class);
				break;
			case R.id.option_report:
				openActivity(FeedbackActivity.class);
				break;
		}
	}

	/*
	 * (非 Javadoc) <p>Description: 加载更多</p>
	 */
	@Override
	public void onLoadMore() {
		// Increment first; loadPage and the handler's 1004 case decrement it if this page fails.
		currentPage++;
		loadPage(currentPage);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Redraws rows so read flags changed in onItemClick show after returning from the
		// conversation.
		adapter.notifyDataSetChanged();
	}

	/*
	 * (非 Javadoc) <p>Description: 列表点击处理</p>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks past the data rows, such as the list footer, are ignored.
		if (position >= messages.size()) {
			return;
		}
		IMessage message = messages.get(position);
		// 设置单条消息已读，并更新未读消息列表
		message.setRead(true);
		// Read state and the unread count are cleared locally only; the onResume redraw makes the
		// change visible.
		message.setNoReadNum(0);

		// 跳转消息详情
		Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
		// The message is passed as a Serializable extra; MessageListActivity reads "data" and
		// needs it to pick the endpoint and shop id.
		intent.putExtra("data", message);
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// After a successful load: an empty list shows the empty state, otherwise the
				// list.
				case 1003:
					// 数据更新结束，显示列表
					if (messages != null && messages.size() == 0) {
						setListState(true);
					} else {
						setListState(false);
					}
					break;
				case 1004:
					// A failed first page shows the error state; a failed later page steps
					// currentPage back so the next load-more asks for the same page.
					if (currentPage == 1) {
						setErrorState(true);
					} else {
						currentPage--;
					}
					break;
			}
		}
	};
}
