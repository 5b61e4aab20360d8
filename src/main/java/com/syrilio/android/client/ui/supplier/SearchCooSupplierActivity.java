/*
 * Lets the user search cooperating suppliers by shop name, page through the results and send a
 * cancel-cooperation request for one of them. Setup runs onCreate, then initViews, then initData,
 * which wires the listeners, binds the adapter to the shared suppliers list, shows the stored
 * keyword history and schedules a task one second later. A search starts from the button, the IME
 * search action or the Enter key; it clears the list, resets paging and calls loadPage. loadPage
 * records the keyword in the history, checks the page bounds and the network, then sends a GET
 * request whose callback holds this activity. page and totalPages carry the paging state between
 * these calls, and the list's load-more event asks loadPage for the next page.
 */
package com.syrilio.android.client.ui.supplier;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.adapter.SupplierAdapter;
import com.syrilio.android.client.model.CooperateSupplier;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Acts as its own click, editor-action, cancel-click and load-more listener, so each of those
 * events arrives at a method of this class.
 */
public class SearchCooSupplierActivity extends BaseActivity implements
		OnClickListener, OnEditorActionListener, SupplierAdapter.OnCancelClickListener,
		OnLoadMoreListener {
	private View backView;
	EditText searchEdit;
	private Button searchButton;
	LinearLayout swipeMenuLayout;
	private SwipeMenuListView swipeMenuListView;
	private Button clearButton;
	SupplierAdapter supplierAdapter;
	SearchHistoryAdapter historyAdapter;

	/**
	 * Backing list shared with supplierAdapter. A new search clears it in place rather than
	 * replacing it, so the adapter keeps the same object. It is package-private, like the other
	 * non-private fields, so other classes in this package can reach it.
	 */
	ArrayList<CooperateSupplier> suppliers;
	ArrayList<String> searchHistory;

	/**
	 * page is the last page requested and totalPages is the bound the loader checks against. Both
	 * start at 1, so the first request passes the bound check.
	 */
	int page = 1;
	int totalPages = 1;

	/**
	 * Starts false, so until text is typed the search button finishes the activity.
	 */
	private boolean hasKeyword;
	private Timer timer;
	Handler handler = new CooSupplierHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Must run before initData, which uses every view looked up here. loadMoreListView,
	 * networkView, messageView and errorView are fields inherited from BaseActivity.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search);

		backView = findViewById(R.id.titlebar_tonglif_back);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		swipeMenuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
		swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
		clearButton = (Button) findViewById(R.id.clear_search);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);

		networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		initData();
	}

	@Override
	protected void initData() {
		backView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("店铺名称");

		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		ListViewUtils.setupListView(loadMoreListView, -1, -1, 10, 10, 10, 0);

		suppliers = new ArrayList<CooperateSupplier>();
		supplierAdapter = new SupplierAdapter(this, suppliers);
		supplierAdapter.setType(0);
		supplierAdapter.setOnCancelClickListener(this);
		loadMoreListView.setAdapter(supplierAdapter);
		loadMoreListView.setLoadMoreListen(this);

		loadSearchHistory();

		// java.util.Timer runs the task on its own background thread after 1000 ms. onDestroy
		// cancels the timer, so the task is dropped if the screen closes first.
		timer = new Timer();
		timer.schedule(new InitialLoadTask2(this), 1000);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * With no stored history the panel is hidden. Otherwise the swipe list gets an adapter over
	 * the stored list, a menu creator and the item and menu click listeners.
	 */
	private void loadSearchHistory() {
		searchHistory = SearchHistoryStore.getCooHistory(this);
		if (ListUtils.isEmpty(searchHistory)) {
			swipeMenuLayout.setVisibility(View.GONE);
		} else {
			historyAdapter = new SearchHistoryAdapter(this, searchHistory);
			swipeMenuListView.setAdapter(historyAdapter);
			SwipeMenuCreator3 creator = new SwipeMenuCreator3(this);
			swipeMenuListView.setMenuCreator(creator);
			swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuItemClickListener2(this));
			swipeMenuListView.setOnItemClickListener(new SwipeItemClickListener(this));
		}
	}

	/**
	 * The parameter shadows the page field, so this.page is used where the field itself must
	 * change. The keyword is written to the history first, even when the request is later skipped
	 * for paging or network reasons.
	 */
	private void loadPage(int page) {
		// Not trimmed, so surrounding spaces become part of both the stored keyword and the query.
		String shopName = searchEdit.getText().toString();
		// Remember the keyword in the search history (at most 5 entries)
		ArrayList<String> history = SearchHistoryStore.getCooHistory(this);
		if (ListUtils.isEmpty(history)) {
			if (!StringUtils.isEmpty(shopName)) {
				ArrayList<String> searchHistory = new ArrayList<String>();
				searchHistory.add(shopName);
				SearchHistoryStore.saveCooHistory(this, searchHistory);
			}
		} else {
			// The keyword is added only when fewer than 5 entries exist and it is not already
			// stored. With 4 stored, a new keyword makes 5; once 5 are stored, further keywords
			// are not recorded.
			if (history.size() < 5
					&& !StringUtils.isEmpty(shopName)
					&& !history.contains(shopName)) {
				history.add(shopName);
				SearchHistoryStore.saveCooHistory(this, history);
			}
		}
		// With totalPages 3, a load-more asking for page 4 shows the last-page toast and ends the
		// list's loading state. A totalPages of 0 skips this bound check.
		if (page > totalPages && totalPages != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				// Offline on the first page shows the network screen. On a later page a toast is
				// shown and the field rolls back: failing page 3 leaves page at 2, so the next
				// load-more asks for 3 again.
				if (page == 1) {
					setNetworkVisible(true);
				} else {
					showToast(getString(R.string.request_check_net));
					this.page = page - 1;
				}
				loadMoreListView.loadComplete();
			} else {
				// An empty list marks a fresh search. Only then are totalPages reset and the full
				// loading view shown, so load-more requests keep the existing rows on screen.
				if (ListUtils.isEmpty(suppliers)) {
					totalPages = 1;
					setLoadingVisible(false);
					showLoading();
				}
				// Asks for 10 rows per page. The response goes to SuppliersCallback, which is
				// given this activity.
				HttpClient.get()
						.addParam("shopName", shopName)
						.addParam("page", String.valueOf(page))
						.addParam("perPage", String.valueOf(10))
						.url("https://api.storefront.example/supplier/manager/suppliers-by-name").build()
						.enqueue(new SuppliersCallback(this));
			}
		}
	}

	/**
	 * position indexes suppliers in the order the adapter shows them, and it must be in range for
	 * get. Only the supplier's id is sent.
	 */
	private void cancelCooperation (int position) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showLoading();
			String id = suppliers.get(position).getId();
			HttpClient.post()
					.url("https://api.storefront.example/supplier/manager/cooperate-cancel")
					.addParam("supplierShopId", id)
					.build().enqueue(new CancelCooperationCallback(this));
		}
	}

	/**
	 * Pre-increments the field, so it already holds the requested page when loadPage runs.
	 */
	@Override
	public void onLoadMore() {
		loadPage(++page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			// A new search empties the shared list and resets both paging fields before loading
			// page 1. It then hides the soft keyboard using the decor view's window token.
			case R.id.search_btn:
				if(hasKeyword) {
					swipeMenuLayout.setVisibility(View.GONE);
					if (!ListUtils.isEmpty(suppliers)) {
						suppliers.clear();
					}
					page = 1;
					totalPages = 1;
					loadPage(page);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}
				} else {
					// 返回
					finish();
				}
				break;
			case R.id.common_network:
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(getString(R.string.request_check_net));
				} else {
					setNetworkVisible(false);
					loadPage(page);
				}
				break;
			case R.id.common_error:
				setErrorVisible(false);
				loadPage(page);
				break;
			// Saves an emptied history list, refreshes the history adapter and hides the panel.
			case R.id.clear_search:
				ArrayList<String> clearHistory = SearchHistoryStore.getCooHistory(this);
				clearHistory.clear();
				SearchHistoryStore.saveCooHistory(this, clearHistory);
				historyAdapter.notifyDataSetChanged();
				swipeMenuLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}

	/**
	 * Forwards only when results exist; the position range is not checked here.
	 */
	@Override
	public void onCancelClick(int position) {
		if (!ListUtils.isEmpty(suppliers)) {
			cancelCooperation(position);
		}
	}

	/**
	 * Handles both the IME search action and a hardware Enter key. The click fires only on
	 * ACTION_DOWN, or when no key event is given, so one Enter press does not search on both down
	 * and up. The event is consumed in every matching case.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
			}
			return true;
		}
		return false;
	}

	/**
	 * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and are left
	 * empty.
	 */
	class SearchTextWatcher implements  TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the trimmed text from the field itself rather than from the Editable passed
			// in.
			String text = searchEdit.getText().toString().trim();
			if (!StringUtils.isEmpty(SearchCooSupplierActivity.this, text)) {
				// length() counts the trimmed text. hasKeyword decides whether the search button
				// searches or finishes the activity.
				int length = text.length();
				if (length > 0) {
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
