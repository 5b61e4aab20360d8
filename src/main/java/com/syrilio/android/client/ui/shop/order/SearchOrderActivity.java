/*
 * Searches the shop's orders by a typed keyword and shows the results as a paged list that loads
 * more rows on scroll. The search button, the keyboard's search key and a tap on a history row all
 * clear the orders list, reset currentPage to 1 and call loadOrders. loadOrders records the
 * keyword in a saved history of at most five entries, then requests one page. Its callbacks append
 * results to the list the adapter shares and post message codes to handler, which switches views
 * on the main thread or steps currentPage back after a failure. History rows can be deleted one at
 * a time by swiping, or all at once with the clear button.
 */
package com.syrilio.android.client.ui.shop.order;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.goods.OrderListAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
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

import org.json.JSONObject;

public class SearchOrderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView titleBack;
    private Button searchButton;
    private EditText searchEdit;
    /**
     * True when the trimmed search text is non-empty. Only SearchTextWatcher sets it, and it
     * decides whether the search button searches or closes the screen.
     */
    private boolean hasSearchText;

    private LinearLayout historyLayout;
    private Button clearHistoryButton;
    private SwipeMenuAdapter historyAdapter;
    private SwipeMenuListView historyListView;
    /**
     * Keywords newest first, loaded from UserSession and written back after every change. The
     * history adapter is built on this list, so each removal is followed by notifyDataSetChanged.
     */
    private ArrayList<String> searchHistory;

    /**
     * One-based page of the last request. onLoadMore increments it before requesting, and handler
     * message 1004 steps it back when a later page fails.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful response. A value of 0 turns off the past-the-end check
     * in loadOrders.
     */
    private int totalPages = 1;

    /**
     * Results from every loaded page, shared with orderAdapter. Each new search clears it first,
     * so page 1 starts from an empty list.
     */
    private ArrayList<Order> orders;
    private OrderListAdapter orderAdapter;

    /**
     * Shows the keyboard after a one-second delay; onDestroy cancels it so the pending task is
     * dropped when the screen goes away.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout is set here rather than in onCreate, so initViews has to be the first setup
        // call; it calls initData itself at the end.
        setContentView(R.layout.activity_search_shop);
        titleBack = (ImageView) findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearHistoryButton = (Button) findViewById(R.id.clear_search);
        // loadMoreListView, emptyView, loadingView and errorView are not declared in this class,
        // so they come from BaseActivity; they are assigned here before initData uses them.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        ((TextView) findViewById(R.id.common_no_message_tip)).setText("未找到这方面的订单");
        initData();
    }

    @Override
    protected void initData() {
        // If no shop is saved, a toast is shown and LoginActivity is opened, but the rest of the
        // setup below still runs.
        Shop shop = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (shop == null) {
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        searchEdit.setHint("订单号/收货人/手机号");

        orders = new ArrayList<>();
        orderAdapter = new OrderListAdapter(this, orders);

        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(orderAdapter);
        loadMoreListView.setOnItemClickListener(this);

        titleBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        initSearchHistory();

        timer = new Timer();
        // The TimerTask runs after one second and asks DisplayUtils to show the keyboard for the
        // search box.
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

    /**
     * 初始化搜索的历史记录
     */
    private void initSearchHistory() {
        searchHistory = UserSession.getOrderHistory(this);
        // With no saved history, the panel is hidden and no adapter, swipe menu or listeners are
        // set up.
        if (ListUtils.isEmpty(searchHistory)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, searchHistory);
            historyListView.setAdapter(historyAdapter);

            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem itemDelete = new SwipeMenuItem(SearchOrderActivity.this);
                    itemDelete.setBackgroundColor(SearchOrderActivity.this.getResources().getColor(R.color
                            .swipe_back));
                    itemDelete.setWidth(132);
                    itemDelete.setTitle("删除");
                    itemDelete.setTitleSize(15);
                    itemDelete.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(itemDelete);
                }
            };
            historyListView.setMenuCreator(creator);

            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                    // loadOrders removes an existing copy of a keyword before inserting it, so
                    // each keyword appears once and removing by value drops the swiped row.
                    String history = searchHistory.get(position);
                    searchHistory.remove(history);
                    historyAdapter.notifyDataSetChanged();
                    if (searchHistory.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }
                    UserSession.setOrderHistory(SearchOrderActivity.this, searchHistory);
                }
            });

            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The keyword is put in the box fully selected. Setting the text also fires
                    // SearchTextWatcher, which turns the button into a search button before the
                    // page-1 search starts.
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);
                    String keyword = searchHistory.get(position);
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(0, keyword.length());

                    orders.clear();
                    currentPage = 1;
                    loadOrders(currentPage);
                }
            });
        }
    }

    /**
     * 搜索订单
     */
    private void loadOrders(final int page) {
        // Every call records the box text in the history, including load-more calls and retries,
        // and then fetches the given page filtered by that text.
        String keyword = searchEdit.getText().toString().trim();

        if (!StringUtils.isEmpty(keyword)) {
            if (ListUtils.isEmpty(searchHistory)) {
                ArrayList<String> keywords = new ArrayList<>();
                keywords.add(keyword);
                searchHistory = UserSession.setOrderHistory(this, keywords);
            } else {
                if (searchHistory.contains(keyword)) {
                    int index = searchHistory.indexOf(keyword);
                    searchHistory.remove(index);
                }
                // 最多保留5条搜索记录
                if (searchHistory.size() == 5) {
                    searchHistory.remove(4);
                    searchHistory.add(0, keyword);
                } else {
                    searchHistory.add(0, keyword);
                }
                UserSession.setOrderHistory(this, searchHistory);
            }
        }

        // With totalPages at 3, a load-more call for page 4 only shows the no-more footer and
        // sends no request.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.showNoMore();
            return;
        }
        // Offline on page 1, the network view is shown; on later pages currentPage steps back and
        // a toast appears. loadComplete ends the load-more state either way.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                currentPage--;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.loadComplete();
            return;
        }

        // An empty list means this is the first page of a search, so currentPage is forced to 1
        // and the list and progress states are set before the request.
        if (orders.size() == 0) {
            currentPage = 1;
            setListState(false);
            showProgress();
        }

        OkHttpClientManager.getBuilder().url("https://api.shop.example/shop/order/all").addParam("page", String.valueOf(page)).addParam("keyword",
                keyword).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                loadMoreListView.loadComplete();
                LogUtils.logError(tag, "onError", e.toString());
                // Message 1004 lets the handler choose between showing the error view on page 1
                // and stepping currentPage back on a later page.
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());

                LogUtils.logError(tag, "onSuccess", jsonObject.toString());

                try {
                    int statusCode = Integer.valueOf(jsonObject.getString("statusCode"));

                    if (statusCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // totalPages is refreshed on every successful response, so the
                        // past-the-end check uses the latest count.
                        totalPages = data.getInt("pages");

                        ArrayList<Order> newOrders = JsonParser2.parseOrders(data.getJSONArray
                                ("source"));

                        orders.addAll(newOrders);
                        // Results are appended, not replaced, so a fresh search depends on its
                        // caller clearing orders first. Message 1003 makes the handler refresh the
                        // views.
                        handler.sendEmptyMessage(1003);
                    } else if (statusCode == 1) {
                        // Code 1 opens LoginActivity with an expiry toast. No handler message is
                        // sent, so neither the views nor currentPage change in this branch.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(jsonObject.getString("msg"));
                        handler.sendEmptyMessage(1004);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1004);
                }
                // Runs for every response outcome, after any handler message has been queued.
                dismissProgress();
                loadMoreListView.loadComplete();
            }
        });
    }

    /**
     * The no-argument Handler is bound to the thread that creates the activity. View changes
     * requested by the HTTP callbacks through it therefore run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Results show the list and refresh the adapter. An empty result, such as no
                    // order matching on page 1, shows loadingView in place of the list.
                    if (orders == null || orders.size() != 0) {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    }
                    break;
                case 1004:
                    // A failure on page 1 shows the error view, and tapping it retries the same
                    // page. On a later page, a failed load of page 3 leaves currentPage at 2, so
                    // the next load-more asks for page 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onLoadMore() {
        // currentPage is advanced before the request. On failure, handler rolls it back.
        loadOrders(++currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                setErrorState(false);
                loadOrders(currentPage);
                break;
            case R.id.common_network:
                // While still offline, the tap only shows a toast; otherwise the network view is
                // cleared and the current page is requested again.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadOrders(currentPage);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // With text in the box, the button starts a fresh search from page 1; with an
                // empty box, it closes the screen.
                if (hasSearchText) {
                    DisplayUtils.hideKeyboard(v);
                    historyLayout.setVisibility(View.GONE);
                    orders.clear();
                    currentPage = 1;
                    loadOrders(currentPage);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // The stored history and the in-memory list are both emptied, then the empty list
                // is saved and the panel hidden.
                ArrayList<String> history = UserSession.getOrderHistory(this);
                history.clear();
                searchHistory.clear();
                UserSession.setOrderHistory(this, history);

                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on positions past the end of the orders list are ignored.
        if (position < orders.size()) {
            String orderNo = orders.get(position).getOrderNo();
            String status = orders.get(position).getStatus();

            Intent toOrderDetail = new Intent(this, OrderDetailActivity.class);
            toOrderDetail.putExtra("orderNo", orderNo);
            toOrderDetail.putExtra("status", status);
            startActivity(toOrderDetail);
        }
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keywords = searchEdit.getText().toString().trim();
            // The button only toggles when isInvalidInput returns false. The check uses the
            // trimmed length, so spaces alone do not count as search text.
            if (!StringUtils.isInvalidInput(SearchOrderActivity.this, keywords)) {
                if (keywords.length() > 0) {
                    searchButton.setText("搜索");
                    hasSearchText = true;
                } else {
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires for the keyboard's search action or an Enter key. For key events, only the
        // press-down triggers a search, so one keystroke does not search twice. Returning true
        // marks the event as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode()
                == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }
}
