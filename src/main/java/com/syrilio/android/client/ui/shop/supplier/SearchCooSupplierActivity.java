/*
 * Searches cooperating suppliers by shop name and lists the results page by page in a load-more
 * list backed by supplierList. Each search runs through loadSearchResults, which also records the
 * non-blank term in a recent-search history of at most five entries, kept through UserSession.
 * That history appears in a swipe list where a row can be deleted or tapped to search again.
 * Network callbacks post code 1003 (results appended) or 1004 (request failed) to searchHandler,
 * which switches between the list, the empty message and the error view. The adapter's
 * stop-cooperation callback posts a cancel request, and on success the search restarts from page
 * 1.
 */
package com.syrilio.android.client.ui.shop.supplier;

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
import com.syrilio.android.client.adapter.goods.SupplierAdapter;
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
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCooSupplierActivity extends BaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener, SupplierAdapter.StopCooperationListener ,LoadMoreListView.OnLoadMoreListener{
    private View titleBack;
    private LoadMoreListView listView;
    private View networkView, messageView;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout swipeLinear;
    private SwipeMenuListView swipeList;
    private Button clearSearchButton;

    private SupplierAdapter supplierAdapter;
    private ArrayList<Supplier> supplierList;

    private SwipeMenuAdapter historyAdapter;
    private ArrayList<String> historyList;

    /**
     * Set by SearchTextWatcher. Decides whether the search button searches (true) or closes the
     * screen (false).
     */
    private boolean hasSearchText;
    /**
     * The page to request, starting at 1. onLoadMore raises it before loading, and failures lower
     * it again so the same page is retried.
     */
    private int currentPage=1;
    /**
     * The page count from the last response. A value of 0 turns off the end-of-data check in
     * loadSearchResults. For example, with 3 pages, a request for page 4 calls setNoMoreData and
     * sends nothing.
     */
    private int totalPages = 1;
    /**
     * A one-shot timer that opens the keyboard 1000 ms after setup. onDestroy cancels it, so a
     * pending run does not fire after the screen closes.
     */
    private Timer timer;

    /**
     * Created during construction, so the no-argument Handler binds to the main thread's looper
     * and can touch views. The network callbacks post their outcome here by message code.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result after a successful load shows the message view instead of
                    // the list. Otherwise the adapter is refreshed to show the rows just appended.
                    if (supplierList != null && supplierList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        supplierAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failure on the first page shows the error view, whose click retries. A
                    // failure on a later page rolls the page back: if page 3 fails, currentPage
                    // becomes 2, so the next onLoadMore asks for page 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        titleBack = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLinear = (LinearLayout) findViewById(R.id.swipe_linear);
        swipeList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearSearchButton = (Button) findViewById(R.id.clear_search);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        // The watcher updates the button label and hasSearchText as the user types. The editor
        // listener maps the keyboard's search key to the button.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("店铺名称");
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        ViewUtils.setViewMargins(listView, -1, -1, 10, 10, 10, 0);


        supplierList = new ArrayList<Supplier>();
        supplierAdapter = new SupplierAdapter(this, supplierList);
        supplierAdapter.setMode(0);
        supplierAdapter.setStopCooperationListener(this);
        listView.setAdapter(supplierAdapter);
        listView.setLoadMoreListen(this);

        // The history panel must be set up before any search runs, because loadSearchResults reads
        // historyList.
        initHistory();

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

    private void initHistory() {
        // When no history is stored, the panel is hidden and historyAdapter and the swipe
        // listeners are never set up.
        historyList = UserSession.getCooinSupplierHistory(this);
        if (ListUtils.isEmpty(historyList)) {
            swipeLinear.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, historyList);
            swipeList.setAdapter(historyAdapter);
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteMenuItem = new SwipeMenuItem(SearchCooSupplierActivity.this);
                    deleteMenuItem.setBackground(getResources().getColor(R.color.swipe_back));
                    deleteMenuItem.setWidth(132);
                    deleteMenuItem.setTitle("删除");
                    deleteMenuItem.setTitleSize(15);
                    deleteMenuItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteMenuItem);
                }
            };
            swipeList.setMenuCreator(creator);
            swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The entry is removed by value. Because loadSearchResults takes a term out
                    // before inserting it at the front, terms it stores are not duplicated, so
                    // removing by value drops the swiped row. The shortened list is saved straight
                    // away.
                    String str = historyList.get(position);
                    historyList.remove(str);
                    historyAdapter.notifyDataSetChanged();
                    if (historyList.size() == 0) {
                        swipeLinear.setVisibility(View.GONE);
                    }
                    UserSession.setCooinSupplierHistory(SearchCooSupplierActivity.this, historyList);
                }
            });
            swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> viewGroup, View view,
                                        int position, long id) {
                    // Tapping a history entry fills the edit box, selects the text, clears the old
                    // results and searches from page 1. The search also moves that term to the
                    // front of the history.
                    DisplayUtils.hideKeyboard(searchEdit);
                    swipeLinear.setVisibility(View.GONE);
                    String str = historyList.get(position);
                    searchEdit.setText(str);
                    searchEdit.setSelection(0, str.length());
                    supplierList.clear();
                    currentPage = 1;
                    loadSearchResults(currentPage);
                }
            });
        }
    }

    private void loadSearchResults(int page) {
        // The term is recorded in the history on every call, including later pages requested by
        // onLoadMore. Then the end of data, the network and the first-load progress are checked
        // before the request is sent with 10 rows per page.
        String search = searchEdit.getText().toString();
        if (!StringUtils.isBlank(search)) {
            // For the first entry a new list is created, and the list returned by UserSession
            // becomes historyList. After that, an existing copy of the term is removed and the
            // term is inserted at the front, dropping the last entry when five are held. For
            // example, [a,b,c,d,e] plus f gives [f,a,b,c,d], and plus c gives [c,a,b,d,e].
            if (ListUtils.isEmpty(historyList)) {
                ArrayList<String> history = new ArrayList<String>();
                history.add(search);
                historyList = UserSession.setCooinSupplierHistory(this, history);
            } else {
                if (historyList.contains(search)) {
                    int position = historyList.indexOf(search);
                    historyList.remove(position);
                }
                if (historyList.size() == 5) {
                    historyList.remove(4);
                    historyList.add(0, search);
                } else {
                    historyList.add(0, search);
                }
                UserSession.setCooinSupplierHistory(this, historyList);
            }
        }



        if (page > totalPages && totalPages != 0) {
            listView.setNoMoreData();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // When offline, the first page calls setLoadingState(true) to show the network view,
            // whose click retries when online. A later page shows a toast and rolls currentPage
            // back. Either way the list's loading footer is completed.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            listView.onLoadComplete();
            return;
        }
        // An empty list means a fresh search. totalPages is reset so the end check cannot block
        // it, and the progress dialog is shown only here, not while paging.
        if (ListUtils.isEmpty(supplierList)) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        OkHttpClientManager.getBuilder()
                .addParam("shopName", search)
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("https://api.shop.example/supplier/manager/suppliers-by-name").build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception error) {
                        dismissProgress();
                        error.printStackTrace();
                        LogUtils.logError(tag, "onError", error.toString());
                        listView.onLoadComplete();
                        searchHandler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        listView.onLoadComplete();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(
                                response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode",
                                -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(jsonObject,
                                        "data", new JSONObject());
                                // A missing "pages" field gives 0, which turns off the end check
                                // for later pages.
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                ArrayList<Supplier> supplierList1 = JsonParser2.parseShops(
                                        JsonUtils.getJSONArray(data, "source", new JSONArray()));
                                // New rows are appended, not replaced. A fresh search depends on
                                // its caller clearing supplierList first.
                                supplierList.addAll(supplierList1);
                                LogUtils.logError(tag, "mList", supplierList.toString());
                                searchHandler.sendEmptyMessage(1003);
                                break;
                            // Status 1 opens the login screen and shows the expiry toast, without
                            // posting to the handler.
                            case 1: // token 失效，重新登录
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                // Any other status is treated like a failed request, so page
                                // rollback or the error view applies.
                                searchHandler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }


    /**
     * 停止合作
     *
     * @param position
     */
    private void cancelCooperation(int position) {

        // position must index supplierList, because the shop id is read from that row before the
        // POST. Without network, only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        } else {
            showProgress();
            String shopId = supplierList.get(position).getSupplierShopId();
            OkHttpClientManager.getPostBuilder()
                    .url("https://api.shop.example/supplier/manager/cooperate-cancel")
                    .addParam("supplierShopId", shopId).build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception error) {
                            dismissProgress();
                            error.printStackTrace();
                            LogUtils.logError(tag, "onError", error.toString());
                            showToastById(R.string.fail_server);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(
                                    response, new JSONObject());
                            int status = JsonUtils
                                    .getInt(jsonObject, "statusCode", -1);
                            switch (status) {
                                case 0:
                                    // On success, the stored shop's lockAgent flag is cleared and
                                    // saved back through UserSession.
                                    Shop shop = UserSession.getShopInfo(SearchCooSupplierActivity.this);
                                    shop.setLockAgent(false);
                                    UserSession.setShopInfo(SearchCooSupplierActivity.this, shop);
                                    // The list is cleared before reloading so old rows vanish at
                                    // once, and so loadSearchResults takes its empty-list branch
                                    // and shows progress.
                                    if (!ListUtils.isEmpty(supplierList)) {
                                        supplierList.clear();
                                        supplierAdapter.notifyDataSetChanged();
                                    }
                                    //重新加载数据
                                    currentPage=1;
                                    // Both counters are reset so the page-1 reload is not stopped
                                    // by a totalPages value from the earlier search.
                                    totalPages = 1;
                                    loadSearchResults(currentPage);
                                    showToast(getString(R.string.success_option));
                                    break;
                                case 1: // token 失效，重新登录
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject,
                                            "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the call. loadSearchResults lowers currentPage again on
        // offline or failed loads.
        loadSearchResults(++currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error view retries the current page after hiding itself.
            case R.id.common_error:
                setErrorState(false);
                loadSearchResults(currentPage);
                break;
            case R.id.common_network:
                // The network view retries only when a connection is now available; otherwise it
                // repeats the toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadSearchResults(currentPage);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // With text present this starts a new search from page 1, clearing old results and
                // hiding the history. With no text the button shows the cancel label and closes
                // the screen.
                if (hasSearchText) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    swipeLinear.setVisibility(View.GONE);
                    supplierList.clear();
                    currentPage = 1;
                    loadSearchResults(currentPage);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // Both the stored list and the in-memory historyList are emptied, and the empty
                // list is saved, so the history is gone on the next visit too.
                ArrayList<String> searchList = UserSession.getCooinSupplierHistory(this);
                searchList.clear();
                historyList.clear();
                UserSession.setCooinSupplierHistory(this, searchList);
                historyAdapter.notifyDataSetChanged();
                swipeLinear.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStopCooperation(int position) {
       // The adapter's stop request is forwarded only while results exist.
       if(!ListUtils.isEmpty(supplierList)){
           cancelCooperation(position);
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
            // The label and flag change only when the two-argument StringUtils.isBlank returns
            // false for the trimmed text; otherwise they keep their previous values.
            String search = searchEdit.getText().toString().trim();
            if (!StringUtils.isBlank(SearchCooSupplierActivity.this, search)) {
                if (search.length() > 0) {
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
        // The IME search action or the Enter key triggers the search. For a hardware key only
        // ACTION_DOWN clicks, so one press runs one search. True is returned for both key events
        // so the edit box does not handle them. performClick goes through onClick, so empty text
        // closes the screen as the button would.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }
}
