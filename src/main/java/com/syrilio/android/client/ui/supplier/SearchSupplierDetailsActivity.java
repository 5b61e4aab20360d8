/*
 * Searches one supplier shop's merchandise by name and shows paged results, with a swipeable list
 * of earlier search terms above them. The shop id comes from the launching intent's "data" extra
 * and goes into every search URL. SearchTextWatcher decides whether the button searches or closes
 * the screen. The search button, the keyboard's search action and both retry views all lead into
 * search, which records the term, checks paging and connectivity, then posts the request to
 * SearchCallback. Load-more raises page and searches again; tapping a result opens its URL in
 * WebViewActivity, and an agent tap fetches that item's agent details.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GoodsAgentAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.Merchandise;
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
 * Registers itself for clicks, list taps, keyboard actions, agent taps and load-more, so each of
 * those events arrives in a method below.
 */
public class SearchSupplierDetailsActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        GoodsAgentAdapter.OnAgentClickListener, LoadMoreListView.OnLoadMoreListener {

    static final String TAG = SearchSupplierDetailsActivity.class
            .getSimpleName();
    private Intent intent;
    private Button searchButton;
    EditText searchEdit;
    GoodsAgentAdapter adapter;
    SearchHistoryAdapter historyAdapter;
    LinearLayout swipeMenuLayout;
    private SwipeMenuListView swipeMenuListView;
    private Button clearButton;
    ArrayList<Merchandise> dataList;
    ArrayList<String> historyList;
    /**
     * True only while the trimmed text is non-empty and passed the input check; when false, the
     * search button finishes the activity instead of searching.
     */
    private boolean searchEnabled;
    /**
     * Holds the one-second delayed task scheduled in initData; onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Stays -1 when the intent lacks the "data" extra, and is appended to the search URL as it is.
     */
    private int shopId;
    /**
     * Current page, starting at 1; onLoadMore raises it and a fresh search or retry resets it to
     * 1.
     */
    int page = 1;
    /**
     * search refuses pages above this value and treats 0 as no limit; it is reset to 1 whenever a
     * search starts with an empty result list.
     */
    int maxPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeMenuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
        swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
        clearButton = (Button) findViewById(R.id.clear_search);
        // listView and the three state views are inherited from BaseActivity, so they must be
        // bound here before initData attaches listeners to them.
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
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
        networkView.setOnClickListener(this);
        intent = getIntent();
        if (intent != null) {
            shopId = intent.getIntExtra("data", -1);
        }

        dataList = new ArrayList<Merchandise>();
        adapter = new GoodsAgentAdapter(this, dataList, 1);
        adapter.setOnAgentClickListener(this);
        listView.setLoadMoreListen(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadHistory();
        // java.util.Timer runs DelayedLoadTask on its own background thread one second after
        // setup; the task is given this activity.
        timer = new Timer();
        timer.schedule(new DelayedLoadTask(this), 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer discards the pending delayed task, so it cannot run after the
        // activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Hides the history panel when no terms are stored; otherwise binds the stored terms to the
     * swipe list and gives its menu and row taps to helper classes built with this activity.
     */
    private void loadHistory() {
        historyList = SearchHistoryStore.getHistory(this);
        if (ListUtils.isEmpty(historyList)) {
            swipeMenuLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SearchHistoryAdapter(this, historyList);
            swipeMenuListView.setAdapter(historyAdapter);
            SwipeMenuCreator2 creator = new SwipeMenuCreator2(this);
            swipeMenuListView.setMenuCreator(creator);
            swipeMenuListView.setOnMenuItemClickListener(new MenuItemClickListener(this));
            swipeMenuListView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    Handler handler = new SearchHandler(this);

    /**
     * The request uses the page argument; this.page is changed only to roll back a failed
     * load-more.
     */
    private void search(final int page) {
        final String searchEditString = searchEdit.getText().toString().trim();
        // Remember the search term; new terms are only added while the history has fewer than five
        ArrayList<String> list = SearchHistoryStore.getHistory(this);
        // An empty store starts a new one-term list. A blank term is never saved, and a term
        // already present is not added twice.
        if (ListUtils.isEmpty(list)) {
            if (!StringUtils.isEmpty(searchEditString)) {
                ArrayList<String> history = new ArrayList<String>();
                history.add(searchEditString);
                SearchHistoryStore.saveHistory(this, history);
            }
        } else {
            if (list.size() < 5) {
                if (!StringUtils.isEmpty(searchEditString)) {
                    if (!list.contains(searchEditString)) {
                        list.add(searchEditString);
                        SearchHistoryStore.saveHistory(this, list);
                    }
                }
            }
        }
        // Example: with maxPage 3 and page 4, search shows the last-page toast and sends no
        // request; with maxPage 0 this check never blocks.
        if (page > maxPage && maxPage != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline, the first page swaps in the network-error view. A later page is rolled
            // back: after onLoadMore raised page from 2 to 3, it returns to 2, so the next
            // load-more asks for 3 again.
            if (page == 1) {
                setNetworkErrorVisible(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            // Ends the list's pending load-more on both refusal paths.
            listView.loadComplete();
        } else {
            // The loading screen is shown only for a first load; a load-more with rows already
            // shown keeps the list visible.
            if (dataList == null || dataList.size() == 0) {
                this.maxPage = 1;
                setListVisible(false);
                showLoading();
            }
            String baseUrl = "https://api.shop.example/supplier/manager/shop/" + shopId;
            // Posts the trimmed term, the page and a fixed page size of 10 to the shop's URL.
            HttpClient.post()
                    .addParam("searchText", searchEditString)
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url(baseUrl).build()
                    .enqueue(new SearchCallback(this));
        }
    }

    /**
     * Sends the row's supplier shop id and merchandise id; that row's Merchandise goes to
     * AgentShopCallback along with the activity. position must index dataList.
     */
    public void loadShopDetail(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            Merchandise agent = dataList.get(position);
            String supplierShopId = agent.getSupplierShopId();
            String shopMerchandiseId = agent.getMerchandiseId();
            showLoading();
            HttpClient.get().addParam("supplierShopId", supplierShopId)
                    .addParam("shopMerchandiseId", shopMerchandiseId).url("https://api.shop.example/merchandise/manager/agent-single")
                    .build().enqueue(new AgentShopCallback(this, agent));
        }
    }

    @Override
    public void onLoadMore() {
        // Advanced before the call; search steps it back if the device is offline.
        page++;
        search(page);
    }

    @Override
    public void onAgentClick(int position) {
        loadShopDetail(position);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // When the text is blank the button acts as cancel and closes the screen.
                if (searchEnabled) {
                    swipeMenuLayout.setVisibility(View.GONE);
                    // Clearing the results makes search treat this as a first load, so it resets
                    // maxPage and shows the loading view.
                    if (!ListUtils.isEmpty(dataList))
                        dataList.clear();
                    page = 1;
                    search(page);
                    // Hides the soft keyboard so the results are not covered.
                    InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (manager != null)
                        manager.hideSoftInputFromWindow(getWindow()
                                .getDecorView().getWindowToken(), 0);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // Saves an empty list over the stored history, then refreshes the history adapter
                // and hides the panel.
                ArrayList<String> historyList = SearchHistoryStore
                        .getHistory(this);
                historyList.clear();
                SearchHistoryStore.saveHistory(this, historyList);
                historyAdapter.notifyDataSetChanged();
                swipeMenuLayout.setVisibility(View.GONE);
                break;
            // Both retry views restart from page 1 with cleared results; the network view first
            // rechecks connectivity and stays up, with a toast, if the device is still offline.
            case R.id.common_error:
                setErrorVisible(false);
                if (!ListUtils.isEmpty(dataList)) {
                    dataList.clear();
                }
                page = 1;
                this.maxPage = 1;
                search(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setNetworkErrorVisible(false);
                    if (!ListUtils.isEmpty(dataList)) {
                        dataList.clear();
                    }
                    page = 1;
                    this.maxPage = 1;
                    search(page);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter sends both a down and an up event, so acting only on down (or on an
            // IME action, which has no event) gives one search per press. True is returned for
            // both events to consume them.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Only afterTextChanged does anything.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // When StringUtils.isInvalidInput reports the text as invalid, the button label and
            // searchEnabled keep their previous values.
            String editString = searchEdit.getText().toString().trim();
            if (!StringUtils
                    .isInvalidInput(SearchSupplierDetailsActivity.this, editString)) {
                // This uses the trimmed length, so whitespace-only text does not enable search.
                if (editString.length() > 0) {
                    searchButton.setText("搜索");
                    searchEnabled = true;
                } else {
                    searchButton.setText("取消");
                    searchEnabled = false;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // Positions at or past the end of dataList are ignored.
        if (position < dataList.size()) {
            intent = new Intent(this, WebViewActivity.class);
            String url = dataList.get(position).getUrl();
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
