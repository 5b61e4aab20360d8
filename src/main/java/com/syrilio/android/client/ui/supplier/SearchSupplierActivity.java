/*
 * Lets the user search suppliers by shop name and page through the results. From a result row it
 * can open the supplier's details, add or remove the shop as a favorite, or request its agent
 * shops. Setup runs onCreate, then initViews, then initData, which wires the listeners, binds
 * FavoriteSupplierAdapter to the shared suppliers list, shows the stored keyword history and
 * schedules a task one second later. The search button resets the list and page and calls
 * loadPage, and the list's load-more event calls it with the next page. Row actions find their
 * supplier by position in suppliers, and each network request goes to a callback that holds this
 * activity.
 */
package com.syrilio.android.client.ui.supplier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FavoriteSupplierAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.CooperateSupplier;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Implements item click, view click, editor action, the adapter's agent and favorite clicks, and
 * load-more, so all of these events arrive at methods of this class.
 */
public class SearchSupplierActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		OnClickListener, OnEditorActionListener, FavoriteSupplierAdapter.OnAgentClickListener,
		FavoriteSupplierAdapter.OnFavoriteClickListener, OnLoadMoreListener {
	private View backView;
	EditText searchEdit;
	private Button searchButton;
	LinearLayout swipeMenuLayout;
	private SwipeMenuListView swipeMenuListView;
	private Button clearButton;
	FavoriteSupplierAdapter supplierAdapter;
	SearchHistoryAdapter historyAdapter;

	/**
	 * Backing list shared with supplierAdapter. A new search clears it in place, so the adapter
	 * keeps the same object. Row positions from every listener index into this list.
	 */
	ArrayList<CooperateSupplier> suppliers;
	ArrayList<String> searchHistory;

	/**
	 * page is the last page requested and totalPages is the bound checked in loadPage. Both start
	 * at 1.
	 */
	int page = 1;
	int totalPages = 1;

	/**
	 * Starts false, so until text is typed the search button finishes the activity.
	 */
	private boolean hasKeyword;
	private Timer timer;
	Handler handler = new SupplierHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * Must run before initData, which uses these views. loadMoreListView, networkView, messageView
	 * and errorView are fields inherited from BaseActivity.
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
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("店铺名称");
		clearButton.setOnClickListener(this);

		suppliers = new ArrayList<CooperateSupplier>();
		supplierAdapter = new FavoriteSupplierAdapter(this, suppliers);
		supplierAdapter.setType(0);
		supplierAdapter.setOnFavoriteClickListener(this);
		supplierAdapter.setOnAgentClickListener(this);
		loadMoreListView.setAdapter(supplierAdapter);
		loadMoreListView.setLoadMoreListen(this);
		// A row tap opens the supplier's details through onItemClick. setDivider(null) removes the
		// separator lines between rows.
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setDivider(null);

		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		loadSearchHistory();

		// java.util.Timer runs the task on a background thread after 1000 ms. onDestroy cancels
		// the timer, so the task is dropped if the screen closes first.
		timer = new Timer();
		timer.schedule(new InitialLoadTask(this), 1000);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Reads the history kept by SearchHistoryStore.getHistory. With none the panel is hidden.
	 * Otherwise the swipe list gets an adapter, a menu creator and the item and menu click
	 * listeners.
	 */
	private void loadSearchHistory() {
		searchHistory = SearchHistoryStore.getHistory(this);
		if (ListUtils.isEmpty(searchHistory)) {
			swipeMenuLayout.setVisibility(View.GONE);
		} else {
			historyAdapter = new SearchHistoryAdapter(this, searchHistory);
			swipeMenuListView.setAdapter(historyAdapter);
			SupplierMenuCreator creator = new SupplierMenuCreator(this);
			swipeMenuListView.setMenuCreator(creator);
			swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuItemClickListener(this));
			swipeMenuListView.setOnItemClickListener(new SwipeItemClickListener2(this));
		}
	}

	/**
	 * The parameter shadows the page field, so this.page is used where the field must change. The
	 * keyword goes into the history before the paging and network checks, so it is saved even if
	 * no request is sent.
	 */
	private void loadPage(int page) {
		// Trimmed, so the stored keyword and the query carry no surrounding spaces.
		String shopName = searchEdit.getText().toString().trim();
		// Remember the keyword in the search history (at most 5 entries)
		ArrayList<String> history = SearchHistoryStore.getHistory(this);
		if (ListUtils.isEmpty(history)) {
			if (!StringUtils.isEmpty(shopName)) {
				ArrayList<String> searchHistory = new ArrayList<String>();
				searchHistory.add(shopName);
				SearchHistoryStore.saveHistory(this, searchHistory);
			}
		} else {
			// The keyword is added only when fewer than 5 entries exist and it is not already
			// stored. With 4 stored, a new keyword makes 5; once 5 are stored, nothing more is
			// recorded.
			if (history.size() < 5
					&& !StringUtils.isEmpty(shopName)
					&& !history.contains(shopName)) {
				history.add(shopName);
				SearchHistoryStore.saveHistory(this, history);
			}
		}
		// With totalPages 3, a load-more asking for page 4 gets the last-page toast and the list's
		// loading state ends. A totalPages of 0 skips this check.
		if (page > totalPages && totalPages != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				// Offline on page 1 shows the network screen. On a later page the field rolls
				// back: failing page 3 leaves page at 2, so the next load-more asks for 3 again.
				if (page == 1) {
					setNetworkVisible(true);
				} else {
					this.page = page - 1;
					showToast(getString(R.string.request_check_net));
				}
				loadMoreListView.loadComplete();
			} else {
				// An empty list marks a new search. Because the search button resets only page,
				// totalPages returns to 1 here, after the bound check, and the full loading view
				// is shown.
				if (suppliers == null || suppliers.size() == 0) {
					totalPages = 1;
					setLoadingVisible(false);
					showLoading();
				}
				// Asks for 10 rows per page. The response goes to SearchSuppliersCallback with
				// this activity.
				HttpClient.get()
						.addParam("shopName", shopName)
						.addParam("page", String.valueOf(page))
						.addParam("perPage", String.valueOf(10))
						.url("https://api.storefront.example/supplier/manager/suppliers-by-name").build()
						.enqueue(new SearchSuppliersCallback(this));
			}
		}
	}

	/**
	 * idx must be within suppliers. Only the supplier's id is sent, and AgentShopsCallback
	 * receives the response.
	 */
	private void loadAgentShops(int idx) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			CooperateSupplier cooSup = suppliers.get(idx);
			showLoading();
			HttpClient.post()
					.url("https://api.storefront.example/merchandise/manager/agent-all-shop")
					.addParam("supplierShopId", cooSup.getId())
					.build().enqueue(new AgentShopsCallback(this));
		}
	}

	/**
	 * The supplier's current favoriteState picks the endpoint. The supplier and the state it had
	 * before the request go to FavoriteCallback; nothing in the supplier is changed here.
	 */
	private void toggleFavorite(int idx) {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			CooperateSupplier supplier = suppliers.get(idx);

			String id = supplier.getId();
			int favoriteState = supplier.getFavoriteState();

			// State 0 adds the shop to the favorites, any other state cancels it
			String url;
			if (favoriteState == 0) {
				url = "https://api.storefront.example/user/favorite/shop";
			} else {
				url = "https://api.storefront.example/user/favorite/shop/cancel";
			}

			showLoading();
			HttpClient.post()
					.addParam("shopId", id)
					.url(url).build()
					.enqueue(new FavoriteCallback(this, supplier, favoriteState));
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increments the field, so it already holds the requested page when loadPage runs.
		loadPage(++page);
	}

	@Override
	public void onFavoriteClick(int position) {
		toggleFavorite(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			// A new search empties the shared list and sets page to 1 before loading. It then
			// hides the soft keyboard using the decor view's window token.
			case R.id.search_btn:
				if(hasKeyword) {
					swipeMenuLayout.setVisibility(View.GONE);
					if (!ListUtils.isEmpty(suppliers)) {
						suppliers.clear();
					}
					page = 1;
					loadPage(page);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}
				} else {
					finish();
				}
				break;
			// Retrying from the network screen reloads the current page only once the network is
			// available again.
			case R.id.common_network:
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(getString(R.string.request_check_net));
				} else {
					setNetworkVisible(false);
					loadPage(page);
				}
				break;
			// Retrying from the error screen reloads the current page without changing page.
			case R.id.common_error:
				setErrorVisible(false);
				loadPage(page);
				break;
			// Saves an emptied history list, refreshes the history adapter and hides the panel.
			case R.id.clear_search:
				ArrayList<String> clearHistory = SearchHistoryStore.getHistory(this);
				clearHistory.clear();
				SearchHistoryStore.saveHistory(this, clearHistory);
				historyAdapter.notifyDataSetChanged();
				swipeMenuLayout.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles both the IME search action and a hardware Enter key. The click fires only on
	 * ACTION_DOWN, or when no key event is given, so one press does not search twice. Every
	 * matching event is consumed.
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
			if (!StringUtils.isEmpty(SearchSupplierActivity.this, text)) {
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

	/**
	 * Positions at or past the end of suppliers are ignored. The id is passed to
	 * SupplierDetailsActivity as an int extra under "data", so it must parse as an int; a
	 * non-numeric id throws NumberFormatException.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < suppliers.size()) {
			String result = suppliers.get(position).getId();

			Intent intent = new Intent(this, SupplierDetailsActivity.class);
			intent.putExtra("data", Integer.parseInt(result));
			startActivity(intent);
		}
	}

	/**
	 * Passes the row position unchanged to loadAgentShops, which checks the network before
	 * sending.
	 */
	@Override
	public void onAgentClick(int position) {
		loadAgentShops(position);
	}
}
