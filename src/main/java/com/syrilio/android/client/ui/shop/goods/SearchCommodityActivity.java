/*
 * Runs the goods search screen. Text in the field switches the button between searching and
 * closing, and a search starts from the button, the keyboard's search key or a history row. search
 * first records the keyword in a history of at most five entries, newest first. It then requests
 * one page of ten results and appends them to goodsList. The network callback posts message 1003
 * or 1004 to the handler, which changes the views and steps pageNo back on failure. pageNo and
 * totalPages are shared by onLoadMore, the retry clicks and the callbacks, so that paging resumes
 * at the right page.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.goods.CommodityManagementAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.MenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：商品搜索界面 <br>
 */

public class SearchCommodityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		LoadMoreListView.OnLoadMoreListener {

	private View backView;
	private EditText searchEdit;
	private Button searchButton;

	private Button clearButton; // 清空搜索历史

	private LinearLayout swipeLinear; // 显示搜索历史
	private SwipeMenuListView historyListView;

	private ArrayList<String> historyList;
	private ArrayList<Good> goodsList;
	private SwipeMenuAdapter historyAdapter;
	private CommodityManagementAdapter goodsAdapter;
	/**
	 * Set only by SearchTextWatcher. It decides whether the button searches or closes the screen.
	 */
	private boolean hasKeyword; // 是否有搜索内容

	/**
	 * Page last requested. onLoadMore increments it, and the handler and the offline path
	 * decrement it when that page fails.
	 */
	private int pageNo = 1;
	/**
	 * Page count from the last successful response. Zero turns off the end-of-list check in
	 * search.
	 */
	private int totalPages = 1; // 总页数

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search_shop);

		backView = findViewById(R.id.title_back);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);

		swipeLinear = (LinearLayout) findViewById(R.id.swipe_linear);
		historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
		clearButton = (Button) findViewById(R.id.clear_search);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		loadingView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		initData();
	}

	@Override
	protected void initData() {
		searchEdit.setHint("商品名称");
		backView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);

		goodsList = new ArrayList<Good>();
		goodsAdapter = new CommodityManagementAdapter(this, goodsList);
		loadMoreListView.setAdapter(goodsAdapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);

		initHistory();
		// 延迟1秒弹出软键盘
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				DisplayUtils.showKeyboard(searchEdit);
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Loads the stored history. When it is empty the panel is hidden and no adapter or listeners
	 * are set up.
	 */
	private void initHistory() {
		historyList = UserSession.getCommodityHistory(this);
		if (ListUtils.isEmpty(historyList)) {
			swipeLinear.setVisibility(View.GONE);
		} else {
			historyAdapter = new SwipeMenuAdapter(this, historyList);
			historyListView.setAdapter(historyAdapter);

			MenuCreator menuCreator = new MenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							SearchCommodityActivity.this);
					deleteItem.setBackground(getResources().getColor(
							R.color.swipe_back));
					deleteItem.setWidth(132);
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(15);
					deleteItem.setTitleColor(getResources().getColor(
							R.color.white));
					menu.addMenuItem(deleteItem);
				}
			};
			historyListView.setMenuCreator(menuCreator); // 设置MenuCreator

			historyListView
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public void onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							// Removes the row by its text. search keeps the entries unique, so
							// this removes exactly that row, and the shortened list is saved at
							// once.
							String keyword = historyList.get(position);
							historyList.remove(keyword);

							historyAdapter.notifyDataSetChanged();
							if (historyList.size() == 0) {
								swipeLinear.setVisibility(View.GONE);
							}
							UserSession.setCommodityHistory(
									SearchCommodityActivity.this, historyList);
						}
					});

			historyListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							DisplayUtils.hideKeyboard(searchEdit);
							swipeLinear.setVisibility(View.GONE);
							String keyword = historyList.get(position);
							// setText fires SearchTextWatcher, which updates the button and
							// hasKeyword before the search runs.
							searchEdit.setText(keyword);
							searchEdit.setSelection(0, keyword.length());

							// A history tap starts a new search, so results and paging are reset
							// before page 1 is fetched.
							goodsList.clear();
							pageNo = 1;
							search(pageNo);
						}
					});
		}
	}

	/** 搜索 */
	private void search(int page) {
		String keyword = searchEdit.getText().toString().trim();
		// Each call records the keyword, including calls for later pages. An existing entry moves
		// to the front, and a full list drops its oldest entry. For example, ["a","b","c","d","e"]
		// searched with "f" becomes ["f","a","b","c","d"], and searched with "c" becomes
		// ["c","a","b","d","e"].
		if (!StringUtils.isBlank(keyword)) { // 搜索词保存到搜索历史中
			if (ListUtils.isEmpty(historyList)) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(keyword);
				historyList = UserSession.setCommodityHistory(this, list);
			} else {
				if (historyList.contains(keyword)) {
					int index = historyList.indexOf(keyword);
					historyList.remove(index);
				}
				if (historyList.size() == 5) {
					historyList.remove(4);
					historyList.add(0, keyword);
				} else {
					historyList.add(0, keyword);
				}
				UserSession.setCommodityHistory(this, historyList);
			}
		}

		// Stops once the requested page passes the server's page count. For example, with pages 3,
		// a load-more for page 4 marks the list as finished and sends no request.
		if (page > totalPages && totalPages != 0) {
			loadMoreListView.setNoMore();
			return;
		} else {
			// With no network, the first page switches to the network-error view and later pages
			// toast and step pageNo back. onLoadComplete releases the list's loading state either way.
			if (!NetworkUtils.isConnected(this)) {
				if (page == 1) {
					setLoadingState(true);
				} else {
					showToast(getString(R.string.request_check_net));
					pageNo--;
				}
				loadMoreListView.onLoadComplete();
				return;
			}

			// An empty goodsList means the first page of a new search. totalPages resets to 1 and
			// the progress view replaces the list.
			if (goodsList == null || goodsList.size() == 0) {
				totalPages = 1;
				setListState(false);
				showProgress();
			}

			OkHttpClientManager
					.getBuilder()
					.addParam("merchandiseName", keyword)
					.addParam("page", String.valueOf(page))
					.addParam("perPage", String.valueOf(10))
					.url("https://api.shop.example/merchandise/manager/agent-shop-all")
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e) {
							dismissProgress();
							loadMoreListView.onLoadComplete();
							handler.sendEmptyMessage(1004);
							LogUtils.logError(tag, "onError", e.toString());
						}

						@Override
						public void onSuccess(String result) {
							dismissProgress();
							loadMoreListView.onLoadComplete();
							LogUtils.logError(tag, "onSuccess", result);

							JSONObject jsonObject = JsonUtils.parseJSONObject(
									result, new JSONObject());
							// A missing or unreadable statusCode defaults to -1 and takes the
							// default branch.
							int code = JsonUtils.getInt(jsonObject,
									"statusCode", -1);

							switch (code) {
								case 0:
									JSONObject dataInfo = JsonUtils
											.getJSONObject(jsonObject,
													"data",
													new JSONObject());
									// A missing "pages" gives 0, which disables the end-of-list
									// check on the next call.
									totalPages = JsonUtils.getInt(dataInfo,
											"pages", 0);
									JSONArray jsonArray = JsonUtils
											.getJSONArray(dataInfo, "source",
													new JSONArray());

									ArrayList<Good> list = JsonParser2
											.parseMerchandises(jsonArray);
									// New results are appended. Callers that start a new search
									// clear goodsList first.
									goodsList.addAll(list);
									LogUtils.logError(tag, "mList",
											goodsList.toString());
									handler.sendEmptyMessage(1003);
									break;
								// This branch sends no handler message, so pageNo keeps the page
								// that was requested.
								case 1:
									// 登录凭证过期，需要登录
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
	}

	/**
	 * Created while the activity is built, so its messages are handled on the main thread. The
	 * network callbacks reach the views through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1004: // 加载出错
					if (pageNo == 1) {
						setErrorState(true);
					} else {
						// Steps back so that the next load-more asks for the same page again.
						pageNo--;
					}
					break;
				case 1003: // 加载成功
					// An empty first-page result shows loadingView in place of the list.
					if (goodsList != null && goodsList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						goodsAdapter.notifyDataSetChanged();
					}
				
					break;
			}
		}
	};

	@Override
	public void onLoadMore() {
		pageNo++;
		search(pageNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Retries the page that failed. The handler has not stepped pageNo back on the first
			// page.
			case R.id.common_error: // 出错页面点击重新加载
				setErrorState(false);
				search(pageNo);
				break;
			case R.id.common_network: // 网络异常, 点击刷新
				if (!NetworkUtils.isConnected(this)) {
					showToast(getString(R.string.request_check_net));
				} else {
					setLoadingState(false);
					search(pageNo);
				}
				break;

			case R.id.title_back:
				finish();
				break;
			case R.id.search_btn:
				// With no keyword the button reads 取消 and closes the screen.
				if (hasKeyword) {
					DisplayUtils.hideKeyboard(v);
					swipeLinear.setVisibility(View.GONE);
					if (!ListUtils.isEmpty(goodsList)) {
						goodsList.clear();
					}
					pageNo = 1;
					search(pageNo);
				} else {
					finish();
				}
				break;
			case R.id.clear_search: // 清空搜索历史
				// Clears the stored history and the one in memory, then hides the history panel.
				ArrayList<String> list = UserSession
						.getCommodityHistory(SearchCommodityActivity.this);
				list.clear();
				historyList.clear();
				UserSession.setCommodityHistory(this, list);

				historyAdapter.notifyDataSetChanged();
				swipeLinear.setVisibility(View.GONE);
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Positions at or beyond the end of goodsList open nothing. The item's mark code is passed
		// as the page URL.
		if (position < goodsList.size()) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", goodsList.get(position).getMarkCode());
			startActivity(intent);
		}
	}

	/** 软键盘搜索 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH // 搜索键
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 回车键
			// An Enter key sends both down and up events, so clicking only on ACTION_DOWN keeps
			// one press to one search. Both events are consumed.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
			}
			ret = true;
		}
		return ret;
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Toggles the button between 搜索 and 取消 and keeps hasKeyword in step. The length check
			// counts the trimmed text, so spaces alone do not count as a keyword.
			String keyword = searchEdit.getText().toString().trim();
			if (!StringUtils.isBlank(SearchCommodityActivity.this, keyword)) {
				if (keyword.length() > 0) {
					searchButton.setText("搜索");
					hasKeyword = true;
				} else {
					searchButton.setText("取消");
					hasKeyword = false;
				}
			}
		}

	}
}
