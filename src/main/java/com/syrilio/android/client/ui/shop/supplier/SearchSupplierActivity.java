/*
 * Runs a supplier search screen: the trimmed search text is sent, page by page and ten at a time,
 * to a supplier lookup endpoint, and results are appended to a shared supplier list shown in a
 * load-more list. Each search also stores its text in a persisted history list, shown in a swipe
 * list whose rows can be deleted or tapped to search again. Request callbacks update page and
 * totalPages and post message codes to a handler that switches between list, empty and error
 * views, rolling the page back on failure. Rows also let the user favorite a supplier or lock it
 * as agent, each through a POST whose success updates local state.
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
import com.syrilio.android.client.adapter.goods.BrandLookupAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.Supplier;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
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

/**
 * 搜索供货商
 *
 */
public class SearchSupplierActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        BrandLookupAdapter.CollectionListener, BrandLookupAdapter.LockAgentListener,
        LoadMoreListView.LoadMoreListen {

    private EditText searchEdit;
    private View titleBackView;
    private Button searchButton;

    /**
     * True while the trimmed search text is non-empty; the search button runs a search when it is
     * set and closes the screen when it is not.
     */
    private boolean searching;
    /**
     * page is the last page requested; totalPages comes from the server's pages value, and 0 turns
     * off the end-of-list check in searchShops.
     */
    private int page = 1, totalPages = 1;
    /**
     * Holds every supplier loaded for the current query; a search from page 1 clears it first,
     * while later pages append to it.
     */
    private ArrayList<Supplier> shops;
    private BrandLookupAdapter shopAdapter;

    private SwipeMenuListView historyListView;
    private SwipeMenuAdapter historyAdapter;
    /**
     * Search history, newest first; loadHistory, searchShops and the clear button all change it
     * and write it back through UserSession.
     */
    private ArrayList<String> history;
    private LinearLayout swipeLayout;
    private Button clearButton;
    /**
     * Delays showing the keyboard; cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling initData, so this one call both binds the views and wires
        // their listeners.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);
        titleBackView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLayout = (LinearLayout) findViewById(R.id.swipe_linear);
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
        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("店铺名称");

        clearButton.setOnClickListener(this);
        shops = new ArrayList<>();
        shopAdapter = new BrandLookupAdapter(this, shops);
        shopAdapter.setMode(0);
        shopAdapter.setLockAgentListener(this);
        shopAdapter.setCollectionListener(this);
        loadMoreListView.setAdapter(shopAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // Loads history before the keyboard task is scheduled, so the history panel is already set
        // up when the keyboard opens.
        loadHistory();

        timer = new Timer();
        // Opens the soft keyboard on the search box after a one-second delay.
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
            // Cancelling drops a pending keyboard task, so it cannot run against searchEdit after
            // the screen is gone.
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 加载搜索历史
     */
    private void loadHistory() {
        history = UserSession.getSupplierHistory(this);
        if (ListUtils.isEmpty(history)) {
            // With no history, the panel is hidden and none of the adapter or swipe listeners
            // below are set, so historyAdapter stays null.
            swipeLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, history);
            historyListView.setAdapter(historyAdapter);
            // Gives every history row a single red-backed delete item, 132 wide, that shows when
            // the row is swiped.
            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem openItem = new SwipeMenuItem(SearchSupplierActivity.this);
                    openItem.setBackground(getResources().getColor(R.color.swipe_back));
                    openItem.setWidth(132);
                    openItem.setTitle("删除");
                    openItem.setTitleSize(15);
                    openItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(openItem);
                }
            };

            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removes the entry by value; searchShops never stores the same text twice, so
                    // this matches the swiped row.
                    String remove = history.get(position);
                    history.remove(remove);
                    historyAdapter.notifyDataSetChanged();
                    if (history.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                    }
                    // The shortened list is written back right away, so the deletion survives
                    // leaving the screen.
                    UserSession.setSupplierHistory(SearchSupplierActivity.this, history);
                }
            });

            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    swipeLayout.setVisibility(View.GONE);
                    String name = history.get(position);
                    searchEdit.setText(name);
                    // Selects the whole inserted text, so typing next replaces it.
                    searchEdit.setSelection(0, name.length());
                    // A tapped history entry starts a new query: old results are dropped and
                    // paging restarts at page 1.
                    shops.clear();
                    page = 1;
                    searchShops(page);
                }
            });
        }
    }

    /**
     * 搜索供货商列表
     *
     * @param page 页码
     */
    private void searchShops(int page) {
        // Uses the same trimmed text for both the history entry and the shopName parameter.
        String searchContent = searchEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(searchContent)) { // 不为空的话保存搜索记录
            // With no history yet, a one-entry list is saved and history is replaced by the list
            // setSupplierHistory returns.
            if (ListUtils.isEmpty(history)) {
                ArrayList<String> list = new ArrayList();
                list.add(searchContent);
                history = UserSession.setSupplierHistory(this, list);
            } else {
                // An existing entry is removed first, so repeating a search moves it to the front
                // rather than adding a duplicate.
                if (history.contains(searchContent)) {
                    int i = history.indexOf(searchContent);
                    history.remove(i);
                }
                // Trims a full list before inserting: from [a,b,c,d,e], searching f drops e and
                // gives [f,a,b,c,d]; searching c instead first removes c, leaving four, then gives
                // [c,a,b,d,e].
                if (history.size() == 5) {
                    history.remove(4);
                    history.add(0, searchContent);
                } else {
                    history.add(0, searchContent);
                }
                UserSession.setSupplierHistory(this, history);
            }
        }

        // Stops paging once the requested page passes the server's page count: with totalPages 3,
        // page 4 sends no request. A count of 0 means no limit is known.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // Offline on the first page shows the network view; offline on a later page undoes
                // the increment from onLoadMore. The parameter hides the field, so this.page is
                // needed to change it.
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    this.page--;
                    showToast(getString(R.string.request_check_net));
                }
                loadMoreListView.loadComplete();
            } else {
                // Only a fresh, empty result set resets totalPages and shows the full-screen
                // progress; later pages load behind the list footer.
                if (shops == null || shops.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                // Sends the query text, the page number and a fixed page size of 10.
                OkHttpClientManager.builder()
                        .addParam("shopName", searchContent)
                        .addParam("page", String.valueOf(page))
                        .addParam("perPage", String.valueOf(10))
                        .url("https://api.mall.example/supplier/manager/suppliers-by-name").build()
                        .execute(new StringCallback() {
                    @Override
                    public void onResponse(String result) {
                        dismissProgress();
                        loadMoreListView.loadComplete();
                        LogUtils.logError(tag, "onSuccess", result);
                        // An unparsable body becomes an empty object, so statusCode falls back to
                        // -1 and takes the default branch.
                        JSONObject response = JsonUtils.parseJSONObject(result, new JSONObject());
                        int statusCode = JsonUtils.getInt(response, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(response, "data", new JSONObject());
                                // A missing pages value gives 0, which turns off the end-of-list
                                // check on the next load.
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                ArrayList<Supplier> list = JsonParser2.parseShops(array);
                                // Appends rather than replaces, so earlier pages stay in the list
                                // during load-more.
                                shops.addAll(list);
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                // Status 1 sends the user to the login screen, and the list is
                                // left as it was.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(response, "msg", "");
                                showToast(msg);
                                // Any other status shows the server's msg and posts 1004 so page 1
                                // shows the error view or a later page is rolled back.
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        loadMoreListView.loadComplete();
                        // A failed request is handled like an error status: 1004 either shows the
                        // error view or rolls back the page.
                        handler.sendEmptyMessage(1004);
                    }
                });
            }
        }
    }

    /**
     * 供货商收藏或者取消收藏
     *
     * @param position position
     */
    private void toggleFavorite(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            final Supplier shop = shops.get(position);
            String shopId = shop.getId();
            // The favorite state is captured before the request, so the callback flips the state
            // it was sent for even if the row changes meanwhile.
            final int isFavorite = shop.getFavorite();
            String url;
            // A favorite value of 0 selects the add endpoint; any other value selects the cancel
            // endpoint.
            if (isFavorite == 0) {
                url = "https://api.mall.example/user/favorite/shop";
            } else {
                url = "https://api.mall.example/user/favorite/shop/cancel";
            }
            showProgress();
            OkHttpClientManager.postBuilder().addParam("shopId", shopId).url(url).build()
                    .execute(new StringCallback() {
                @Override
                public void onResponse(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject response = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(response, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // The favorite count is kept as a string and adjusted locally by one:
                            // a count of "7" becomes "8" on add and "6" on cancel, with no reload
                            // of the list.
                            int num = Integer.parseInt(shop.getFavoriteNum());
                            if (isFavorite == 0) {
                                shop.setFavorite(1);
                                shop.setFavoriteNum(String.valueOf(num + 1));
                                showToast(getString(R.string.success_good_store));
                            } else {
                                shop.setFavoriteNum(String.valueOf(num - 1));
                                shop.setFavorite(0);
                                showToast(getString(R.string.success_good_unstore));
                            }
                            // Redraws the rows so the new favorite state and count appear.
                            shopAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(response, "msg", "");
                            showToast(msg);
                            break;
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }
            });
        }
    }

    /**
     * Runs on the thread that created the activity. Code 1003 refreshes the result views after
     * data is added, and 1004 handles a failed or rejected search.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty first result shows the message view in place of the list.
                    if (shops != null && shops.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        shopAdapter.notifyDataSetChanged();
                    }
                    break;

                case 1004:
                    // On page 1 a failure shows the error view; on later pages page is stepped
                    // back, so page 2 failing returns it to 1 and the next load-more asks for 2
                    // again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };


    @Override
    public void onLoadMore() {
        // Increments before the request; the offline branch and message 1004 undo it on failure.
        page++;
        searchShops(page);
    }

    @Override
    public void onCollectionClick(int position) {
        toggleFavorite(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry re-runs the current page after hiding the error view.
            case R.id.common_error:
                setErrorState(false);
                searchShops(page);
                break;
            case R.id.common_network:
                // The network view retries only once a connection is present; otherwise it just
                // shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchShops(page);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // The button doubles as Cancel: with search text it starts a fresh page-1 search,
                // and without it the screen closes.
                if (searching) {
                    DisplayUtils.hideKeyboard(v);
                    swipeLayout.setVisibility(View.GONE);
                    shops.clear();
                    page = 1;
                    searchShops(page);
                } else {
                    finish();
                }
                break;

            case R.id.clear_search:
                // An empty list is persisted and the history panel is hidden. The in-memory
                // history list is cleared as well.
                history.clear();
                ArrayList<String> supplierHistory = UserSession.getSupplierHistory(SearchSupplierActivity.this);
                supplierHistory.clear();
                UserSession.setSupplierHistory(SearchSupplierActivity.this, supplierHistory);
                historyAdapter.notifyDataSetChanged();
                swipeLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 锁定代理供货商
     *
     * @param position 位置
     */
    private void lockAgent(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // The supplier is read by list position before the request; only its id is sent as
            // supplierShopId.
            final Supplier shop = shops.get(position);
            showProgress();
            OkHttpClientManager.postBuilder()
                    .url("https://api.mall.example/merchandise/manager/agent-all-shop")
                    .addParam("supplierShopId", shop.getId())
                    .build()
                    .execute(new StringCallback() {
                @Override
                public void onResponse(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject response = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(response, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // On success the stored shop info of the signed-in user is marked as
                            // agent-locked and saved, then the rows are redrawn.
                            Shop userShop = UserSession.getShopInfo(SearchSupplierActivity.this);
                            userShop.setLockAgent(true);
                            UserSession.setShopInfo(SearchSupplierActivity.this, userShop);
                            shopAdapter.notifyDataSetChanged();
                            showToast(getString(R.string.success_lock_agent));
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(response, "msg", "");
                            showToast(msg);
                            break;
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    // Unlike the favorite request, a failed lock request also shows a
                    // server-failure toast.
                    showToastById(R.string.fail_server);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on positions at or past the supplier count are ignored.
        if (position < shops.size()) {
            String supplierId = shops.get(position).getId();
            Intent intent = new Intent(this, SupplierDetailsActivity.class);
            // The supplier id is parsed to an int and passed as the data extra of the details
            // screen, so a non-numeric id would throw here.
            intent.putExtra("data", Integer.parseInt(supplierId));
            startActivity(intent);
        }
    }

    @Override
    public void confirmLockAgent(int position) {
        lockAgent(position);
    }

    /**
     * Keeps the button label and the searching flag in step with the search box text.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = searchEdit.getText().toString().trim();
            // When StringUtils.isInvalid returns true for the text, the label and the flag keep
            // their previous values.
            if (!StringUtils.isInvalid(SearchSupplierActivity.this, content)) {
                // The length is checked on the trimmed text, as the search itself sends it, so
                // spaces alone do not count as search text.
                if (content.length() > 0) {
                    searchButton.setText("搜索");
                    searching = true;
                } else {
                    searchButton.setText("取消");
                    searching = false;
                }
            }
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Accepts either the keyboard's search action or an Enter key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Only the key-down event or an event-less action clicks, so one Enter press starts
            // one search; the matching key-up is still reported as handled.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            handled = true;
        }
        return handled;
    }
}
