/*
 * Searches one shop's goods by text against a remote service, shows the results ten per page in a
 * load-more list, and lets the user ask to agent a listed item. The search button, the keyboard
 * search key and a tap on a history entry each clear the list, set page to 1 and call
 * searchSuppliers. Scrolling to the end raises page and fetches the next page. Network callbacks
 * append results and post a message to the handler, which switches the views or rolls back page.
 * The five most recent distinct search strings persist through UserSession and appear in a
 * swipe-to-delete panel.
 */
package com.syrilio.android.client.ui.shop.supplier;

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
import com.syrilio.android.client.adapter.goods.SupplierDetailAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSupplierDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, SupplierDetailAdapter.ButtonClickListener, LoadMoreListView.OnLoadMoreListener {
	
	private Intent intent;
	private boolean hasSearchText;
	private int shopId;
	private int page = 1, totalPages = 1;
	
	private EditText searchEdit;
	private Button searchButton, clearButton;
	private LinearLayout swipeLinear;
	private SwipeMenuListView swipeList;
	private SupplierDetailAdapter supplierAdapter;
	private SwipeMenuAdapter historyAdapter;
	private ArrayList<Good> supplierList;
	private ArrayList<String> historyList;
	private Timer timer;
	
	/**
	 * Created on the main thread, so view changes arrive there whatever thread the callbacks run
	 * on. Message 1003 follows a successful page and 1004 follows any failure. For 1004, the first
	 * page shows the error view, while a later page undoes the increment from onLoadMore so the
	 * next load-more asks for the same page again.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003:
					// An empty result shows the message view in place of the list. Otherwise the
					// adapter is refreshed over the shared supplierList that the callback filled.
					if (supplierList != null && supplierList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					}else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						supplierAdapter.notifyDataSetChanged();
					}
					break;
				case 1004:
					if (page == 1) {
						setErrorState(true);
					}else {
						page--;
					}
					break;
				default:
					break;
			}
		};
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search_shop);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		swipeLinear = (LinearLayout) findViewById(R.id.swipe_linear);
		swipeList = (SwipeMenuListView) findViewById(R.id.swipe_list);
		clearButton = (Button) findViewById(R.id.clear_search);

		// These four views are fields of BaseActivity. They must be assigned before initData,
		// which attaches listeners to them.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		loadingView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		
		initData();
	}

	@Override
	protected void initData() {
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		searchEdit.setHint("商品名称");
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);
		
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		
		intent = getIntent();
		if (intent != null) {
			// Defaults to -1 when the extra is absent. It stays 0 when there is no intent at all.
			// The value goes into the request path.
			shopId = intent.getIntExtra("data", -1);
		}

		supplierList = new ArrayList<>();
		supplierAdapter = new SupplierDetailAdapter(this, supplierList, 1);
		supplierAdapter.setButtonClickListener(this);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(supplierAdapter);
		loadMoreListView.setOnItemClickListener(this);
		
		setupHistory();
		
		// Opens the keyboard about one second after the screen is built, on the timer's own
		// thread. onDestroy cancels the timer so a pending show does not run after the activity is
		// gone.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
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
	
	private void setupHistory() {
		historyList = UserSession.getSupplierDetailsHistory(this);
		// When there is no stored history, the panel is hidden and no history adapter or swipe
		// listeners are set up.
		if (ListUtils.isEmpty(historyList)) {
			swipeLinear.setVisibility(View.GONE);
		}else {
			// history
			historyAdapter = new SwipeMenuAdapter(this, historyList);
			swipeList.setAdapter(historyAdapter);
			
			// menu
			MenuCreator creator = new MenuCreator() {
				
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(SearchSupplierDetailsActivity.this);
					deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
					deleteItem.setWidth(132);
					deleteItem.setTitle("删除");
					deleteItem.setTitleSize(15);
					deleteItem.setTitleColor(getResources().getColor(R.color.white));
					menu.addMenuItem(deleteItem);
				}
			};
			swipeList.setMenuCreator(creator);
			
			// menu item click listener
			swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// Removes the entry by value. This is the same as removing by position because
					// searchSuppliers never stores a string twice. The shortened list is written
					// back at once.
					String history = historyList.get(position);
					historyList.remove(history);
					historyAdapter.notifyDataSetChanged();
					if (historyList.size() == 0) {
						swipeLinear.setVisibility(View.GONE);
					}
					UserSession.setSupplierDetailsHistory(SearchSupplierDetailsActivity.this, historyList);
				}
			});
			
			// search item click listener
	        swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        DisplayUtils.hideKeyboard(searchEdit);
			        swipeLinear.setVisibility(View.GONE);
			        // Fills the box with the chosen entry, selects all of it so typing replaces
			        // it, and starts a fresh search from page 1.
			        String searchString = historyList.get(position);
					searchEdit.setText(searchString);
					searchEdit.setSelection(0, searchString.length());
					supplierList.clear();
					page = 1;
					searchSuppliers(page);
				}
			});
		}
	}
	
	/**
	 * Every call, including each load-more page, moves the current text to the front of the
	 * history. With [a,b,c,d,e], searching c gives [c,a,b,d,e]. Searching f drops e and gives
	 * [f,a,b,c,d].
	 */
	private void searchSuppliers(int tempPage) {
		String searchString = searchEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(searchString)) {
			if (ListUtils.isEmpty(historyList)) {
				ArrayList<String> temp = new ArrayList<>();
				temp.add(searchString);
				// For an empty history, the list returned by the store becomes historyList, so
				// later edits work on that list.
				historyList = UserSession.setSupplierDetailsHistory(this, temp);
			}else {
				if (historyList.contains(searchString)) {
					int index = historyList.indexOf(searchString);
					historyList.remove(index);
				}
				if (historyList.size() == 5) {
					historyList.remove(4);
					historyList.add(0, searchString);
				}else {
					historyList.add(0, searchString);
				}
				UserSession.setSupplierDetailsHistory(this, historyList);
			}
		}
		
		// Stops before any request once the page passes the last known page. For example, with
		// pages = 3, loading page 4 only marks the list as finished. A totalPages of 0, which a
		// response without "pages" produces, skips this check.
		if (tempPage > totalPages && totalPages != 0) {
			loadMoreListView.setNoMoreData();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			// Offline on a first page shows the network view. On a later page it shows a toast and
			// rolls page back. Either way loadComplete ends the footer's loading state.
			if (tempPage == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				page--;
			}
			loadMoreListView.loadComplete();
		} else {
			// An empty list means a new search. totalPages goes back to 1 so the previous search's
			// page count cannot block it, and the list is hidden behind the progress indicator.
			if (supplierList == null || supplierList.size() == 0) {
				totalPages = 1;
				setListState(false);
				showProgress();
			}
			
			String url = "https://api.store.example/supplier/manager/shop/"+shopId;
			OkHttpClientManager.getBuilder()
					.addParams("searchText", searchString)
					.addParams("page", String.valueOf(tempPage))
					.addParams("perPage", String.valueOf(10))
					.url(url)
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							dismissProgress();
							e.printStackTrace();
							LogUtils.logError(tag, "onError", e.toString());
							loadMoreListView.loadComplete();
							handler.sendEmptyMessage(1004);
						}

						@Override
						public void onResponse(String response) {
							dismissProgress();
							loadMoreListView.loadComplete();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
							// A missing or unparsable statusCode reads as -1 and falls to the
							// default branch. Code 0 is success, and code 1 sends the user to log
							// in without sending any handler message.
							int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
							switch (status) {
							case 0:
								JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
								// Results are appended, not replaced. A new search relies on its
								// caller having cleared supplierList first.
								totalPages = JsonUtils.getInt(data, "pages", 0);
								ArrayList<Good> temp = JsonParser2.parseMerchandises(JsonUtils.getJSONArray(data, "source", new JSONArray()));
								supplierList.addAll(temp);
								handler.sendEmptyMessage(1003);
								break;
							case 1:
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
	 * Asks the service to agent the item at this position, sending its shop id and shop goods id.
	 * The item is captured up front, so a successful reply marks that same object even if the list
	 * changed meanwhile. A failed request is only logged.
	 */
	public void agentMerchandise(int position){
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			final Good merchandise = supplierList.get(position);
			showProgress();
			OkHttpClientManager.postBuilder()
					.addParams("supplierShopId", merchandise.getShopId())
					.addParams("shopMerchandiseId", merchandise.getShopGoodId())
					.url("https://api.store.example/merchandise/manager/agent-single")
					.build()
					.execute(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							dismissProgress();
							e.printStackTrace();
							LogUtils.logError(tag, "onError", e.toString());
						}

						@Override
						public void onResponse(String response) {
							dismissProgress();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
							int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
							switch (status) {
							case 0:
								merchandise.setAgent(true);
								supplierAdapter.notifyDataSetChanged();
								showToast(getString(R.string.success_good_agent));
								break;
							case 1:
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								String msg = JsonUtils.getString(jsonObject, "msg", "");
								showToast(msg);
								break;
							}
						}
					});
		}
	}


	@Override
	public void onLoadMore() {
		// Increments before fetching. The failure paths in searchSuppliers and the handler
		// decrement it again.
		page++;
		searchSuppliers(page);
		
	}

	@Override
	public void onButtonClick(int position) {
		agentMerchandise(position);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The button doubles as a cancel button: when the box is empty, it closes the screen
			// instead of searching.
			if (hasSearchText) {
				DisplayUtils.hideKeyboard(v);
		        swipeLinear.setVisibility(View.GONE);
				supplierList.clear();
				page = 1;
				searchSuppliers(page);
			}else {
				finish();
			}
			break;
		case R.id.clear_search:
			// Empties both the stored copy and the in-memory list so the two stay in step, then
			// hides the panel.
			ArrayList<String> temp = UserSession.getSupplierDetailsHistory(this);
			temp.clear();
			historyList.clear();
			UserSession.setSupplierDetailsHistory(this, temp);
			historyAdapter.notifyDataSetChanged();
			swipeLinear.setVisibility(View.GONE);
			break;
		case R.id.common_error:
			// Retrying from the error view starts over from page 1 with the page limit reset.
			setErrorState(false);
			if (!ListUtils.isEmpty(supplierList)) {
				supplierList.clear();
			}
			page = 1;
			totalPages = 1;
			searchSuppliers(page);
			break;
		case R.id.common_network:
			// The network view stays up while the device is still offline.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
			}else{
				setLoadingState(false);
				supplierList.clear();
				page = 1;
				searchSuppliers(page);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An IME search action usually carries a null event, while a hardware Enter key sends a
        // down and an up event. Only null or ACTION_DOWN triggers the click, so one press runs one
        // search, but true consumes both events.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
        	if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
        		searchButton.performClick();
        	}
            return true;
        }
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores rows past the loaded goods, such as any footer row the list adds. A tap on a
		// good opens its mark code as a page in the web view.
		if (position < supplierList.size()) {
			intent = new Intent(this, WebViewActivity.class);
			String url = supplierList.get(position).getMarkCode();
			intent.putExtra("url", url);
			startActivity(intent);
		}
		
	}
	
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Sets the button to search when the trimmed text is non-empty and to cancel when it
			// is empty. hasSearchText decides what a click does. When StringUtils.isIllegal
			// rejects the text, both keep their previous state.
			String searchString = searchEdit.getText().toString().trim();
			if (!StringUtils.isIllegal(SearchSupplierDetailsActivity.this, searchString)) {
				if (searchString.length() > 0) {
					searchButton.setText("搜索");
					hasSearchText = true;
				}else {
					searchButton.setText("取消");
					hasSearchText = false;
				}
			}
		}
	    
	}
	
}
