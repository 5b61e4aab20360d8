/*
 * Shows one conversation opened from the message center, as a paged list loaded ten at a time. The
 * IMessage passed in the "data" extra sets the title, the shop id sent with each request, and
 * whether this is the system notice stream. That choice also picks the endpoint, the response
 * shape and whether the reply button and option bar are shown. Each load also records the open
 * time in the "message_time" preference, which MessageCenterActivity sends as lastTime. Responses
 * are appended to the adapter's list, and the handler then picks the list, empty or error state.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MessageListAdapter;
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
 * 消息发送接收列表
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {
	private ImageView backButton;
	private Button replyButton; // 发送消息
	private LinearLayout systemOptionLayout;
	// 底部常用问题
	private TextView askOption;
	private TextView contactOption;
	private TextView reportOption;

	/**
	 * Set from the intent in initViews; loadPage and the reply click read it, so the activity
	 * expects the "data" extra that MessageCenterActivity supplies.
	 */
	private IMessage shopMessage;// 店铺消息

	// 列表相关
	private ArrayList<IMessage> messages;
	private MessageListAdapter adapter;
	private int totalPages = 1; // 总页数
	/**
	 * onLoadMore increments this before loadPage; the offline branch and the 1004 handler
	 * decrement it so a failed page is retried.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);

		initViews();
		initData();

		LogUtils.logBooleanError(tag, "onCreate", true);
	}

	@Override
	protected void initViews() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		backButton = (ImageView) findViewById(R.id.title_back);
		replyButton = (Button) findViewById(R.id.title_save);
		replyButton.setText("回复");
		replyButton.setVisibility(View.VISIBLE);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.message_list);

		errorView = findViewById(R.id.error_error);
		loadingView = findViewById(R.id.error_message);
		emptyView = findViewById(R.id.error_network);
		TextView tipView = (TextView) findViewById(R.id.common_no_message_tip);
		tipView.setText("暂无消息");

		systemOptionLayout = (LinearLayout) findViewById(R.id.system_option);
		askOption = (TextView) findViewById(R.id.option_ask);
		contactOption = (TextView) findViewById(R.id.option_contact);
		reportOption = (TextView) findViewById(R.id.option_report);

		Intent intent = getIntent();
		if (intent != null && intent.getSerializableExtra("data") != null) {
			shopMessage = (IMessage) intent.getSerializableExtra("data");
			titleName.setText(shopMessage.getFromShopName());
			// The system stream has no shop to reply to, so the reply button and the option bar
			// are hidden.
			if (shopMessage.isSystem()) {
				systemOptionLayout.setVisibility(View.GONE);
				replyButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);

		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		loadingView.setOnClickListener(this);

		askOption.setOnClickListener(this);
		contactOption.setOnClickListener(this);
		reportOption.setOnClickListener(this);

		initList();
	}

	/*
	 * (非 Javadoc) <p>Description: 初始化列表</p>
	 */
	private void initList() {
		// Starts at page 1 with an assumed single page; for the system stream this value is never
		// updated from the response.
		currentPage = 1;
		totalPages = 1;

		messages = new ArrayList<>();
		adapter = new MessageListAdapter(this, messages);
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
			// For the system stream totalPages stays 1, so the first load-more asks for page 2 and
			// stops here with no request.
			loadMoreListView.showNoMore();
			return;
		}

		// 网络是否可用
		if (!NetworkUtils.isNetworkAvailable(this)) {
			// An offline first load goes to the state set by setLoadingState(true), retried from
			// the error_network click; a later page shows a toast and undoes the increment.
			if (page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				currentPage--;
			}
			loadMoreListView.stopLoadMore();
			return;
		}
		// The blocking progress appears only while nothing has been loaded; later pages use the
		// list footer.
		if (messages.size() == 0) {
			setListState(false);
			showProgress();
		}
		String url = "http://api.shopapp.example/shop/message/show-from-user";
		// System notices use their own endpoint; every request still sends the shop id from the
		// passed message.
		if (shopMessage.isSystem()) {
			url = "http://api.shopapp.example/system/notices";
		}

		// 1、更新消息
		long lastTime = PreferenceUtils.getLongOrDefault(MessageListActivity.this, "message_time", System.currentTimeMillis());
		// The new time is saved before the request is made, so it is stored even if the request
		// fails.
		PreferenceUtils.putLong(MessageListActivity.this, "message_time", System.currentTimeMillis());
		LogUtils.logError(tag, "url", url + "  " + shopMessage.getFromShopId());

		OkHttpClientManager.getBuilder().url(url).addParams("shopId", shopMessage.getFromShopId())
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
				// An unparsable body or missing statusCode becomes -1 and is handled as an error
				// by the default branch.
				int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
				switch (status) {
					case 0: // 成功
						ArrayList<IMessage> newMessages;
						if (shopMessage.isSystem()) {
							// System notices arrive as a bare array under "data" with no page
							// count, and are parsed with parseMessages.
							JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
							newMessages = JsonParser2.parseMessages(array);
						} else {
							JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
							JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
							// Shop conversations nest items under data.source and the page count
							// under data.pages, falling back to 1.
							totalPages = JsonUtils.getInt(data, "pages", 1);
							newMessages = JsonParser2.parseShopMessages(array);
						}
						messages.addAll(newMessages);
						adapter.notifyDataSetChanged();

						handler.sendEmptyMessage(1003);
						break;
					// An expired session opens login and posts no handler code, so the list state
					// is not changed.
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
				// Runs for every status so the progress and load-more footer are always cleared.
				dismissProgress();
				loadMoreListView.stopLoadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_network: // 网络异常

				if (!NetworkUtils.isNetworkAvailable(MessageListActivity.this)) {
					showToast(getString(R.string.request_check_net));
					return;
				}
				setLoadingState(false);
				loadPage(currentPage);
				break;
			case R.id.error_error: // 加载失败
				// Clears the error state and retries currentPage, which the 1004 handler has
				// already rolled back for later pages.
				setErrorState(false);
				loadPage(currentPage);
				break;
			case R.id.title_back:
				finish();
				break;
			case R.id.title_save:
				Intent intent = new Intent(this, CreateMessageActivity.class);
				// CreateMessageActivity gets type 2, the shop id and name of this conversation,
				// and "friend" as its "from" value.
				intent.putExtra("type", 2);
				intent.putExtra("shop_id", shopMessage.getFromShopId());
				intent.putExtra("shop_name", shopMessage.getFromShopName());
				intent.putExtra("from", "friend");
				startActivity(intent);
				break;
			case R.id.option_ask:
				// 跳转H5页面
				Intent intent2 = new Intent(this, WebViewActivity.class);
				intent2.putExtra("url", "https://m.shopapp.example/askarticle/index.html");
				startActivity(intent2);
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
		currentPage++;
		loadPage(currentPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * (非 Javadoc) <p>Description: 列表点击处理</p>
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the footer or past the data rows are ignored; a row opens its detail URL in
		// WebViewActivity with "title" set to false.
		if (position < messages.size()) {
			// 跳转消息详情
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", messages.get(position).getDetailUrl());
			intent.putExtra("title", false);
			startActivity(intent);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// After a successful load the empty state is shown only when the whole list is
				// still empty.
				case 1003:
					// 数据更新结束，显示列表
					if (messages != null && messages.size() == 0) {
						setListState(true);
					} else {
						setListState(false);
					}
					break;
				case 1004:
					// A failed first page shows the error view; a failed later page steps
					// currentPage back so the next load-more asks for it again.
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
