/*
 * Searches the shop-wemedia list by keyword and shows the results page by page in a load-more
 * list; tapping an entry opens its URL in WebViewActivity. SelfMediaSearchWatcher flips the search
 * button between search and cancel. Each requestList call records the keyword in a single history
 * store and then GETs the requested page; page and maxPage carry paging state across onLoadMore
 * and the retry views. Follow and unfollow go through toggleAttention, which picks its endpoint
 * from the item's attention status. The history list, a one-shot timer task, the handler and the
 * HTTP callbacks are same-package helper classes given this activity, and the timer is cancelled
 * in onDestroy.
 */
package com.syrilio.android.client.ui.materiallibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SelfMediaListAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.MaterialItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 素材搜索自媒体页
 */
public class SearchMaterialSelfMediaActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
		SelfMediaListAdapter.OnAttentionClickListener, LoadMoreListView.OnLoadMoreListener {
	static final String TAG = SearchMaterialSelfMediaActivity.class.getSimpleName();
	// 数据列表adapter
	SelfMediaListAdapter adapter;
	// 历史记录adapter
	SearchHistoryAdapter historyAdapter;
	/**
	 * Passed to SelfMediaListAdapter in initListeners; onClick clears it before a new search, and
	 * the attention and item handlers index into it by position.
	 */
	ArrayList<MaterialItem> results;
	ArrayList<String> historyKeywords;
	/**
	 * page is the last page requested and maxPage is the limit requestList checks; a value of 0 in
	 * maxPage disables the check, and a new search resets both to 1.
	 */
	int page = 1, maxPage = 1;
	/**
	 * Built during field initialisation with this activity, before onCreate runs.
	 */
	Handler handler = new SearchSelfMediaHandler(this);

	private View backButton;
	EditText searchEdit;
	private Button searchButton;
	LinearLayout swipeMenuLayout;
	private SwipeMenuListView historyList;
	private Button clearButton;
	/**
	 * Set only by SelfMediaSearchWatcher; decides whether the search button searches or finishes
	 * the activity.
	 */
	private boolean hasInput;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		backButton = findViewById(R.id.titlebar_tonglif_back);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		swipeMenuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
		historyList = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
		clearButton = (Button) findViewById(R.id.clear_search);
		// These four view fields are inherited from BaseActivity rather than declared here.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
		networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		// initListeners uses all the views found above, so it has to come last.
		initListeners();
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new SelfMediaSearchWatcher());
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("标题/作者");
		clearButton.setOnClickListener(this);

		// 数据adapter相关设置
		results = new ArrayList<MaterialItem>();
		adapter = new SelfMediaListAdapter(this, results);
		adapter.setOnAttentionClickListener(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setDivider(null);

		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		loadHistory();

		timer = new Timer();
		// Runs once, 1000 ms later, on the Timer's background thread; onDestroy cancels it if it
		// is still pending.
		timer.schedule(new SearchSelfMediaTimerTask(this), 1000L);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 加载历史搜索记录
	 */
	private void loadHistory() {
		// One history store serves this screen; an empty history hides the panel, otherwise the
		// list gets its adapter, swipe menu and listeners.
		historyKeywords = SearchHistoryStore.getSelfMediaHistory(SearchMaterialSelfMediaActivity.this);
		if (ListUtils.isEmpty(historyKeywords)) {
			swipeMenuLayout.setVisibility(View.GONE);
		} else {
			historyAdapter = new SearchHistoryAdapter(this, historyKeywords);
			historyList.setAdapter(historyAdapter);
			SearchSelfMediaMenuCreator creator = new SearchSelfMediaMenuCreator(this);
			historyList.setMenuCreator(creator);
			historyList.setOnMenuItemClickListener(new SearchSelfMediaMenuItemClickListener(this));
			historyList.setOnItemClickListener(new SearchSelfMediaHistoryClickListener(this));
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param currentPage
	 */
	private void requestList(final int currentPage) {
		String kw = searchEdit.getText().toString().trim();
		// Stores the keyword before any check: a blank keyword is skipped, a duplicate is skipped,
		// and a new one is added only while fewer than 5 are stored. For example, with 5 entries
		// stored a new keyword is dropped; with none stored, x is saved as [x].
		ArrayList<String> keywords = SearchHistoryStore.getSelfMediaHistory(SearchMaterialSelfMediaActivity.this);
		if (!ListUtils.isEmpty(keywords)) {
			if (keywords.size() < 5 && !StringUtils.isEmpty(kw)) {
				if (!keywords.contains(kw)) {
					keywords.add(kw);
					SearchHistoryStore.saveSelfMediaHistory(SearchMaterialSelfMediaActivity.this, keywords);
				}
			}
		} else {
			if (!StringUtils.isEmpty(kw)) {
				keywords = new ArrayList<String>();
				keywords.add(kw);
				SearchHistoryStore.saveSelfMediaHistory(SearchMaterialSelfMediaActivity.this, keywords);
			}
		}

		// For example, with maxPage 2, requestList(3) only shows the last-page toast and calls
		// loadComplete so the list can trigger load-more again.
		if (currentPage > maxPage && maxPage != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
			return;
		}

		// A first-page request shows the network error view, while a later page gets a toast so
		// the results already listed stay visible.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (currentPage == 1) {
				showNetworkError(true);
			} else {
				showToast(getString(R.string.request_check_net));
			}
			loadMoreListView.loadComplete();
			return;
		}

		// Only a first load into an empty list resets maxPage and shows the loading view.
		if (results == null || results.size() == 0) {
			maxPage = 1;
			showMessageView(false);
			showLoading();
		}
		page = currentPage;
		// Requests pages of 10 with sort value 1; unlike requestList's history handling there is
		// no type here, only title, sort, page and perPage.
		HttpClient.get().addParams("title", kw).addParams("sort", String.valueOf(1))
				.addParams("page", String.valueOf(currentPage)).addParams("perPage", String.valueOf(10))
				.url("http://api.shop-service.example/shop-wemedia/list").build()
				.execute(new SearchSelfMediaListCallback(this));
	}

	/**
	 * 关注/取消关注
	 * 
	 * @param position
	 */
	private void toggleAttention(final int position) {
		// The network check comes before showLoading, so no loading view is left without a
		// request.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		showLoading();
		MaterialItem item = results.get(position);
		String shopId = item.getShopId();
		final int status = item.getAttentionStatus();
		// An attention status of 0 selects the follow endpoint, and any other value selects the
		// cancel endpoint; both are GET requests carrying only shopId.
		String reqUrl = status == 0 ? "http://api.shop-service.example/attention/attention-shop"
				: "http://api.shop-service.example/attention/cancel-attention-shop";

		HttpClient.get().addParams("shopId", shopId).url(reqUrl).build()
				.execute(new SearchSelfMediaAttentionCallback(this, status, item));
	}

	@Override
	public void onLoadMore() {
		requestList(page + 1);
	}

	@Override
	public void onAttentionClick(int position) {
		toggleAttention(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside results, and entries with an empty URL, are ignored.
		if (position < results.size()) {
			String url = results.get(position).getUrl();
			if (!StringUtils.isEmpty(url)) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		case R.id.search_btn: // 取消/搜索点击事件
			// With input present, clearing results before requestList makes it treat the search as
			// a first load; without input the button reads cancel and finishes the activity.
			if (hasInput) {
				swipeMenuLayout.setVisibility(View.GONE);
				if (!ListUtils.isEmpty(results)) {
					results.clear(); // 清空原来结果
					adapter.notifyDataSetChanged();
				}
				page = 1;
				maxPage = 1;
				requestList(page);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			} else {
				finish();
			}
			break;
		case R.id.common_error:
			showErrorView(false);
			requestList(page);
			break;
		case R.id.common_network:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
				return;
			}
			showNetworkError(false);
			requestList(page);
			break;
		case R.id.clear_search:
			// Empties the stored history, saves the empty list back, and then hides the history
			// panel.
			ArrayList<String> keywordList = SearchHistoryStore.getSelfMediaHistory(SearchMaterialSelfMediaActivity.this);
			keywordList.clear();
			SearchHistoryStore.saveSelfMediaHistory(SearchMaterialSelfMediaActivity.this, keywordList);
			historyAdapter.notifyDataSetChanged();
			swipeMenuLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	class SelfMediaSearchWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Uses the untrimmed length, so text made only of whitespace counts as input; when
			// isInvalidInput returns true, the label and hasInput stay unchanged.
			String searchKey = searchEdit.getText().toString().trim();
			if (!StringUtils.isInvalidInput(SearchMaterialSelfMediaActivity.this, searchKey)) {
				if (searchEdit.length() > 0) {
					searchButton.setText("搜索");
					hasInput = true;
				} else {
					searchButton.setText("取消");
					hasInput = false;
				}
			}

		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
			}
			handled = true;
		}
		return handled;
	}
}
