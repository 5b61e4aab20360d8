/*
 * Searches the shop's orders by a typed keyword and lists the results page by page, with a panel
 * of past keywords shown until a search runs. Typing toggles hasKeyword through SearchTextWatcher,
 * which decides whether the search button runs a search or closes the screen, and the keyboard's
 * search action goes through the same button. Each search goes through searchOrders, which records
 * the keyword in the stored history, checks the page bound and the network, then posts the request
 * with OrderListCallback2. The fields page, lastPage and orders are shared between searchOrders,
 * the load-more path and the retry clicks.
 */
package com.syrilio.android.client.ui.order;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.OrderListAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Listens to its own views: clicks, result-row taps, editor actions and the list's load-more
 * requests all arrive at this activity.
 */
public class SearchOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {

    EditText searchEdit;
    LinearLayout historyLayout;
    ArrayList<Order> orders;
    OrderListAdapter orderAdapter;
    ArrayList<String> searchHistory;
    SearchHistoryAdapter historyAdapter;

    private ImageView backButton;
    private Button searchButton;
    private Button clearButton;
    private SwipeMenuListView historyListView;

    /**
     * Page the next request asks for, starting at 1; onLoadMore raises it, and searchOrders resets
     * it to 1 when the result list is empty.
     */
    int page = 1;
    /**
     * Highest page searchOrders will request; a page above it is refused with a toast, and a value
     * of 0 turns that check off.
     */
    int lastPage = 1;
    private boolean hasKeyword; // 是否有关键字 false:取消 true:搜索

    Handler handler = new OrderMessageHandler(this);

    /**
     * Holds the one-shot task scheduled in initData so that onDestroy can cancel it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
        clearButton = (Button) findViewById(R.id.clear_search);
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        // listView, networkLayout, messageLayout and errorLayout are assigned here but not
        // declared in this class, so they are inherited fields used by the show*Layout calls
        // below.
        networkLayout = findViewById(R.id.common_network);
        messageLayout = findViewById(R.id.common_message);
        errorLayout = findViewById(R.id.common_error);
        TextView tip = (TextView) findViewById(R.id.common_no_message_tip);
        tip.setText("未找到这方面的订单");
        // initData runs only after every view above is found, because it attaches listeners and
        // adapters to them.
        initData();

    }

    @Override
    protected void initData() {
        ShopInfo shopInfo = (ShopInfo) SpUtils.get(this, "shopInfo", null);
        // A missing shop record opens the login screen but does not return, so the rest of the
        // setup still runs.
        if (shopInfo == null) {

            showToastRes(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        searchEdit.setHint("订单号/收货人/手机号");

        // orders is the list object the adapter displays, so clearing or filling it changes what
        // the list shows once the adapter is notified.
        orders = new ArrayList<>();
        orderAdapter = new OrderListAdapter(this, orders);
        listView.setLoadMoreListen(this);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        loadSearchHistory();

        timer = new Timer();
        // Schedules DelayedSearchTask to run once, 1000 ms after setup, on the Timer's own
        // background thread rather than the UI thread.
        timer.schedule(new DelayedSearchTask(this), 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the pending task if it has not fired yet, so it does not run after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the stored keywords once; when there are none, the panel is hidden and no adapter or
     * swipe menu is set up.
     */
    private void loadSearchHistory() {
        searchHistory = SearchHistoryStore.getOrderSearchHistory(this);
        if (ListUtils.isEmpty(searchHistory)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SearchHistoryAdapter(this, searchHistory);
            historyListView.setAdapter(historyAdapter);
            HistoryMenuCreator creator = new HistoryMenuCreator(this);
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new HistoryMenuItemClickListener(this));
            historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    private void searchOrders(int page) {
        // Trimmed, so a keyword with surrounding spaces is both saved and sent without them.
        String keyword = searchEdit.getText().toString().trim();

        ArrayList<String> history = SearchHistoryStore.getOrderSearchHistory(this);
        if (!ListUtils.isEmpty(history)) {
            // A keyword is added only while fewer than 5 are stored, and only if it is non-empty
            // and not already present; for example, with 5 stored keywords a sixth is neither
            // added nor does it replace an old one.
            if (history.size() < 5 && (!StringUtils.isEmpty(keyword) && !history.contains(keyword))) {
                history.add(keyword);
                SearchHistoryStore.saveOrderSearchHistory(this, history);
            }
        } else {
            // With no stored history, the first non-empty keyword starts a fresh list.
            if (!StringUtils.isEmpty(keyword)) {
                history = new ArrayList<>();
                history.add(keyword);
                SearchHistoryStore.saveOrderSearchHistory(this, history);
            }
        }

        // End-of-list check: with lastPage 1, a load-more request for page 2 shows the last-page
        // toast and only stops the footer loading state.
        if (page > lastPage && lastPage != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // The first page shows the full-screen network layout; later pages keep the rows
            // already loaded and only show a toast.
            if (page == 1) {
                showNetworkLayout(true);
            } else {
                showToast(getString(R.string.request_check_net));
            }
            listView.loadComplete();
        } else {
            // An empty result list means a fresh search, so both the field and the local page are
            // forced to 1; the local copy is the one sent.
            if (orders.size() == 0) {
                this.page = 1;
                page = 1;
                showMessageLayout(false);
                showLoading();
            }
            // The request carries the page and the trimmed keyword, which may be empty, and
            // OrderListCallback2 receives this activity to handle the reply.
            HttpClient.post().url("https://api.storefront.example/shop/order/all")
                    .addParams("page", String.valueOf(page))
                    .addParams("keyword", keyword)
                    .build()
                    .execute(new OrderListCallback2(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.search_btn:
                // hasKeyword is true only when the trimmed text is non-empty and the button reads
                // 搜索; otherwise the button reads 取消 and closes the screen.
                if (hasKeyword) {
                    historyLayout.setVisibility(View.GONE);
                    // Clearing the old results first makes searchOrders treat this as a new search
                    // and restart from page 1 once it reaches the request branch.
                    if (!ListUtils.isEmpty(orders)) {
                        orders.clear();
                    }
                    searchOrders(page);
                    // The soft keyboard is closed through the decor view's window token, and a
                    // null service is skipped.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // Saves an empty list to wipe the stored keywords, then hides the panel.
                ArrayList<String> history = SearchHistoryStore.getOrderSearchHistory(this);
                history.clear();
                SearchHistoryStore.saveOrderSearchHistory(this, history);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.common_error:
                // Retries with the current page after hiding the error view.
                showErrorLayout(false);
                searchOrders(page);
                break;
            case R.id.common_network:
                // The network layout stays, with a toast, until a connection is available.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkLayout(false);
                    searchOrders(page);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Positions at or past the end of orders are ignored, so only order rows open the detail
        // screen.
        if (i < orders.size()) {
            String orderNo = orders.get(i).getOrderNo();
            String status = orders.get(i).getStatus();
            Intent intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("status", status);
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Accepts both the keyboard's search action and a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // An Enter press sends a down event and an up event. Only the down event, or an IME
            // action with no event, clicks the button, so one press runs one search, and returning
            // true consumes both events.
            if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String message = searchEdit.getText().toString().trim();
            // Input judged illegal returns before the button is touched, so the button text and
            // hasKeyword keep their previous values.
            if (StringUtils.isIllegalInput(SearchOrderActivity.this, message)) return;

            // This checks the trimmed length, so whitespace-only text shows 取消 and sends no
            // empty keyword.
            if (message.length() > 0) {
                searchButton.setText("搜索");
                hasKeyword = true;
            } else {
                searchButton.setText("取消");
                hasKeyword = false;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // page advances before searchOrders checks the end bound and the network. It is stepped
        // back when the network check stops the request.
        page++;
        searchOrders(page);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            page--;
        }
    }
}
