/*
 * Runs a keyword search over material items for one search type, read from the int "type" intent
 * extra, and shows the results page by page in a load-more list; tapping an item opens its URL in
 * WebViewActivity. ContentSearchWatcher flips the search button between search and cancel as text
 * is typed. Pressing the button, or the keyboard's search key, clears the old results and calls
 * requestList for page 1, which also records the keyword in the history store chosen by
 * searchType. page and maxPage carry paging state between requestList, onLoadMore and the two
 * retry views. Favorite and reference toggles post to an add or a cancel endpoint, picked by the
 * item's current status. The history list, a one-shot timer task, the handler and the HTTP
 * callbacks are helper classes from the same package, each given this activity; the timer is
 * cancelled in onDestroy.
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
import com.syrilio.android.client.adapter.MaterialAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.MaterialItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 素材搜索内容页
 */
public class SearchMaterialContentActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, MaterialAdapter.OnFavoriteClickListener,
		MaterialAdapter.OnMaterialReferenceListener, LoadMoreListView.OnLoadMoreListener {
	/**
	 * Log tag for the title and type values that requestList logs before each list request.
	 */
	static final String TAG = SearchMaterialContentActivity.class.getSimpleName();
	// 数据列表adapter
	MaterialAdapter adapter;
	// 历史记录adapter
	SearchHistoryAdapter historyAdapter;
	/**
	 * Passed to MaterialAdapter in initListeners; onClick clears it and then calls
	 * notifyDataSetChanged, and toggle and click handlers index into it by position.
	 */
	ArrayList<MaterialItem> results;
	/**
	 * Stays null when searchType is outside 0 to 4, because no branch in loadHistory assigns it
	 * then.
	 */
	ArrayList<String> historyKeywords;
	/**
	 * page is the last page requested and maxPage is the limit requestList checks against; a value
	 * of 0 in maxPage turns that check off, and a new search resets both to 1.
	 */
	int page = 1, maxPage = 1;
	/**
	 * Selects one of five history stores and is also sent as the "type" request parameter; it
	 * becomes -1 when the intent carries no "type" extra.
	 */
	int searchType = 0;
	/**
	 * Built during field initialisation with this activity, so it already exists before onCreate
	 * runs.
	 */
	Handler handler = new SearchContentHandler(this);

	private View backButton;
	EditText searchEdit;
	private Button searchButton;
	LinearLayout swipeMenuLayout;
	private SwipeMenuListView historyList;
	private Button clearButton;
	/**
	 * Set only by ContentSearchWatcher; onClick reads it to decide whether the search button
	 * starts a search or finishes the activity.
	 */
	private boolean hasInput;
	/**
	 * Holds the single delayed task scheduled at the end of initListeners.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView sets the layout and then calls initListeners, so all setup of this screen
		// happens from here.
		initView();
	}

	@Override
	protected void onDestroy() {
		// Timer.cancel discards a task that has not run yet, so the delayed task cannot fire after
		// the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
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
		// loadMoreListView, networkView, messageView and errorView are not declared in this class,
		// so these assignments fill fields inherited from BaseActivity.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
		networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		// initListeners uses every view found above, so it has to run after all of these lookups.
		initListeners();
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new ContentSearchWatcher());
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("标题/作者");
		clearButton.setOnClickListener(this);

		// 数据adapter相关设置
		results = new ArrayList<MaterialItem>();
		adapter = new MaterialAdapter(this, results);
		adapter.setType(1);
		adapter.setOnMaterialReferenceListener(this);
		adapter.setOnFavoriteClickListener(this);
		loadMoreListView.setAdapter(adapter);
		// The list calls onLoadMore, which asks requestList for the page after the one last
		// requested.
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setDivider(null);

		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		// 设置搜索类型
		Intent intent = getIntent();
		// getIntExtra returns -1 when the extra is missing; that value matches no history store
		// and no saveKeyword branch.
		if (intent != null) {
			searchType = intent.getIntExtra("type", -1);
		}

		// loadHistory depends on searchType, so it has to run after the intent extra has been
		// read.
		loadHistory();

		timer = new Timer();
		// The task runs once, 1000 ms from now, on the Timer's own background thread rather than
		// the UI thread.
		timer.schedule(new SearchContentTimerTask(this), 1000L);
	}

	/**
	 * 加载历史搜索记录
	 */
	private void loadHistory() {
		// An empty history hides the whole history panel; otherwise the history list gets an
		// adapter, a swipe-menu creator, a menu-item listener and a row-click listener.
		if (searchType == 0) {
			historyKeywords = SearchHistoryStore.getMaterialHistory0(SearchMaterialContentActivity.this);
		} else if (searchType == 1) {
			historyKeywords = SearchHistoryStore.getMaterialHistory1(SearchMaterialContentActivity.this);
		} else if (searchType == 2) {
			historyKeywords = SearchHistoryStore.getMaterialHistory2(SearchMaterialContentActivity.this);
		} else if (searchType == 3) {
			historyKeywords = SearchHistoryStore.getMaterialHistory3(SearchMaterialContentActivity.this);
		} else if (searchType == 4) {
			historyKeywords = SearchHistoryStore.getMaterialHistory4(SearchMaterialContentActivity.this);
		}
		if (ListUtils.isEmpty(historyKeywords)) {
			swipeMenuLayout.setVisibility(View.GONE);
		} else {
			historyAdapter = new SearchHistoryAdapter(this, historyKeywords);
			historyList.setAdapter(historyAdapter);
			SearchContentMenuCreator creator = new SearchContentMenuCreator(this);
			historyList.setMenuCreator(creator);
			historyList.setOnMenuItemClickListener(new SearchContentMenuItemClickListener(this));
			historyList.setOnItemClickListener(new SearchContentHistoryClickListener(this));
		}
	}

	/**
	 * 保存历史记录
	 * 
	 * @param kw
	 */
	private void saveKeyword(String kw) {
		// Keeps the history for the current searchType: a blank keyword is never stored, a
		// duplicate is skipped, and a keyword is added only while fewer than 5 are stored. For
		// example, with [a,b,c,d,e] stored, the keyword f is dropped rather than replacing an
		// older entry; with nothing stored, x produces a new list [x]. When searchType is outside
		// 0 to 4, nothing is saved.
		if (searchType == 0) {
			ArrayList<String> keywords = SearchHistoryStore.getMaterialHistory0(SearchMaterialContentActivity.this);
			if (!ListUtils.isEmpty(keywords)) {
				if (keywords.size() < 5 && !StringUtils.isEmpty(kw)) {
					if (!keywords.contains(kw)) {
						keywords.add(kw);
						SearchHistoryStore.saveMaterialHistory0(SearchMaterialContentActivity.this, keywords);
					}
				}
			} else {
				if (!StringUtils.isEmpty(kw)) {
					keywords = new ArrayList<String>();
					keywords.add(kw);
					SearchHistoryStore.saveMaterialHistory0(SearchMaterialContentActivity.this, keywords);
				}
			}
		} else if (searchType == 1) {
			ArrayList<String> keywords = SearchHistoryStore.getMaterialHistory1(SearchMaterialContentActivity.this);
			if (!ListUtils.isEmpty(keywords)) {
				if (keywords.size() < 5 && !StringUtils.isEmpty(kw)) {
					if (!keywords.contains(kw)) {
						keywords.add(kw);
						SearchHistoryStore.saveMaterialHistory1(SearchMaterialContentActivity.this, keywords);
					}
				}
			} else {
				if (!StringUtils.isEmpty(kw)) {
					keywords = new ArrayList<String>();
					keywords.add(kw);
					SearchHistoryStore.saveMaterialHistory1(SearchMaterialContentActivity.this, keywords);
				}
			}
		} else if (searchType == 2) {
			ArrayList<String> keywords = SearchHistoryStore.getMaterialHistory2(SearchMaterialContentActivity.this);
			if (!ListUtils.isEmpty(keywords)) {
				if (keywords.size() < 5 && !StringUtils.isEmpty(kw)) {
					if (!keywords.contains(kw)) {
						keywords.add(kw);
						SearchHistoryStore.saveMaterialHistory2(SearchMaterialContentActivity.this, keywords);
					}
				}
			} else {
				if (!StringUtils.isEmpty(kw)) {
					keywords = new ArrayList<String>();
					keywords.add(kw);
					SearchHistoryStore.saveMaterialHistory2(SearchMaterialContentActivity.this, keywords);
				}
			}
		} else if (searchType == 3) {
			ArrayList<String> keywords = SearchHistoryStore.getMaterialHistory3(SearchMaterialContentActivity.this);
			if (!ListUtils.isEmpty(keywords)) {
				if (keywords.size() < 5 && !StringUtils.isEmpty(kw)) {
					if (!keywords.contains(kw)) {
						keywords.add(kw);
						SearchHistoryStore.saveMaterialHistory3(SearchMaterialContentActivity.this, keywords);
					}
				}
			} else {
				if (!StringUtils.isEmpty(kw)) {
					keywords = new ArrayList<String>();
					keywords.add(kw);
					SearchHistoryStore.saveMaterialHistory3(SearchMaterialContentActivity.this, keywords);
				}
			}
		} else if (searchType == 4) {
			ArrayList<String> keywords = SearchHistoryStore.getMaterialHistory4(SearchMaterialContentActivity.this);
			if (!ListUtils.isEmpty(keywords)) {
				if (keywords.size() < 5 && !StringUtils.isEmpty(kw)) {
					if (!keywords.contains(kw)) {
						keywords.add(kw);
						SearchHistoryStore.saveMaterialHistory4(SearchMaterialContentActivity.this, keywords);
					}
				}
			} else {
				if (!StringUtils.isEmpty(kw)) {
					keywords = new ArrayList<String>();
					keywords.add(kw);
					SearchHistoryStore.saveMaterialHistory4(SearchMaterialContentActivity.this, keywords);
				}
			}
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param currentPage
	 */
	private void requestList(final int currentPage) {
		// The keyword is trimmed and saved before the page and network checks, so even a request
		// that is then blocked still records it in the history.
		String kw = searchEdit.getText().toString().trim();
		saveKeyword(kw);
		// For example, with maxPage 3 and page 3, onLoadMore calls requestList(4), so 4 > 3 shows
		// the last-page toast and the request is skipped. loadComplete ends the list's load-more
		// state so it can trigger again.
		if (currentPage > maxPage && maxPage != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
			return;
		}

		// With no network, a first-page request shows the full network error view, while a later
		// page only shows a toast so the results already listed stay visible.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (currentPage == 1) {
				showNetworkError(true);
			} else {
				showToast(getString(R.string.request_check_net));
			}
			loadMoreListView.loadComplete();
			return;
		}

		// Only a first load into an empty list resets maxPage and shows the loading view; a
		// load-more leaves the current list on screen.
		if (results == null || results.size() == 0) {
			maxPage = 1;
			showMessageView(false);
			showLoading();
		}
		// page is updated before the request goes out, so the error and network retry views
		// re-request this same page.
		page = currentPage;
		LogUtils.log(TAG, "title", kw);
		LogUtils.log(TAG, "type", String.valueOf(searchType));
		// GETs one page of 10 items with sort value 1 and the current title and type;
		// SearchContentListCallback receives the response along with this activity.
		HttpClient.get().addParams("title", kw).addParams("type", String.valueOf(searchType))
				.addParams("sort", String.valueOf(1)).addParams("page", String.valueOf(currentPage))
				.addParams("perPage", String.valueOf(10)).url("http://api.shop-service.example/material/list")
				.build().execute(new SearchContentListCallback(this));

	}

	/**
	 * 加载更多的回调
	 */
	@Override
	public void onLoadMore() {
		requestList(page + 1);
	}

	/**
	 * 引用/取消引用
	 * 
	 * @param position
	 */
	private void toggleReference(final int position) {
		// The network check comes before showLoading, so no loading view appears when no request
		// will be sent.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		showLoading();
		MaterialItem item = results.get(position);
		String id = item.getId();
		String wemedia = String.valueOf(item.getWemediaType());
		final int favoriteStatus = item.getReferenceStatus();
		// A reference status of 0 selects the reference endpoint, and any other value selects the
		// cancel endpoint. The callback is given both the status read here, before the request,
		// and the item itself.
		String reqUrl = favoriteStatus == 0 ? "http://api.shop-service.example/shop/reference"
				: "http://api.shop-service.example/shop/reference/cancel";

		HttpClient.post().addParams("relationId", id).addParams("wemediaType", wemedia).url(reqUrl).build()
				.execute(new SearchContentReferenceCallback(this, favoriteStatus, item));
	}

	/**
	 * 收藏/取消收藏
	 * 
	 * @param position
	 */
	private void toggleFavorite(final int position) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		showLoading();
		MaterialItem item = results.get(position);
		String id = item.getId();
		String shopid = item.getShopId();
		final int favoriteStatus = item.getFavoriteStatus();
		// A favorite status of 0 adds the favorite, and any other value cancels it; the item's
		// shopId and id are sent as shopId and relationId.
		String reqUrl = favoriteStatus == 0 ? "http://api.shop-service.example/user/favorite/wemedia"
				: "http://api.shop-service.example/user/favorite/wemedia/cancel";

		HttpClient.post().addParams("shopId", shopid).addParams("relationId", id).url(reqUrl).build()
				.execute(new SearchContentFavoriteCallback(this, favoriteStatus, item));
	}

	@Override
	public void onFavoriteClick(int position) {
		toggleFavorite(position);
	}

	@Override
	public void onReferenceClick(int position) {
		toggleReference(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions that fall outside results are ignored, and items whose URL is empty do nothing
		// when tapped.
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
			// hasInput true means the button reads search and starts a new search; false means it
			// reads cancel and closes the screen.
			if (hasInput) {
				swipeMenuLayout.setVisibility(View.GONE);
				if (!ListUtils.isEmpty(results)) {
					// Clearing the list before requestList runs makes requestList see an empty
					// list, so it resets maxPage and shows the loading view.
					results.clear(); // 清空原来结果
					adapter.notifyDataSetChanged();
				}
				// Resetting both values to 1 ensures page 1 passes the last-page check even after
				// an earlier search set a lower maxPage.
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
			// Hides the error view and retries the page that failed.
			showErrorView(false);
			requestList(page);
			break;
		case R.id.common_network:
			// Checks the network again first; if it is still down, only a toast appears and the
			// network error view stays on screen.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
				return;
			}
			showNetworkError(false);
			requestList(page);
			break;
		case R.id.clear_search:
			// Reads the store for the current searchType, empties it, saves the empty list back,
			// and then hides the history panel.
			if (searchType == 0) {
				ArrayList<String> keywordList = SearchHistoryStore.getMaterialHistory0(SearchMaterialContentActivity.this);
				keywordList.clear();
				SearchHistoryStore.saveMaterialHistory0(SearchMaterialContentActivity.this, keywordList);
			} else if (searchType == 1) {
				ArrayList<String> keywordList = SearchHistoryStore.getMaterialHistory1(SearchMaterialContentActivity.this);
				keywordList.clear();
				SearchHistoryStore.saveMaterialHistory1(SearchMaterialContentActivity.this, keywordList);
			} else if (searchType == 2) {
				ArrayList<String> keywordList = SearchHistoryStore.getMaterialHistory2(SearchMaterialContentActivity.this);
				keywordList.clear();
				SearchHistoryStore.saveMaterialHistory2(SearchMaterialContentActivity.this, keywordList);
			} else if (searchType == 3) {
				ArrayList<String> keywordList = SearchHistoryStore.getMaterialHistory3(SearchMaterialContentActivity.this);
				keywordList.clear();
				SearchHistoryStore.saveMaterialHistory3(SearchMaterialContentActivity.this, keywordList);
			} else if (searchType == 4) {
				ArrayList<String> keywordList = SearchHistoryStore.getMaterialHistory4(SearchMaterialContentActivity.this);
				keywordList.clear();
				SearchHistoryStore.saveMaterialHistory4(SearchMaterialContentActivity.this, keywordList);
			}
			historyAdapter.notifyDataSetChanged();
			swipeMenuLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	class ContentSearchWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The check below uses the untrimmed length, so text made only of whitespace still
			// counts as input and leads to a request with an empty title.
			String searchKey = searchEdit.getText().toString().trim();
			// When isInvalidInput returns true, both the button label and hasInput keep their
			// previous values.
			if (!StringUtils.isInvalidInput(SearchMaterialContentActivity.this, searchKey)) {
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
