/*
 * Shows a paged two-column grid of used books for sale, filtered by area, category and sort order
 * that the user picks from drop-down popups. Each filter change resets to page 1 and calls
 * loadUsedBooks, which builds a GET request from the current selections. Its callbacks parse the
 * JSON, append to the shared books list the adapter displays, and post 1003 or 1004 to
 * messageHandler to switch between list, empty and error views. currentPage, totalPages and
 * loadGeneration are shared by the scroll listener, the filter callbacks and the request
 * callbacks. Categories are fetched once at start, while sort options are built locally.
 */
package com.syrilio.android.client.ui.book.used;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.UsedMarketAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.model.City;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.UsedBook;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.popup.AreaPopup;
import com.syrilio.android.client.ui.book.popup.CategoryPopup;
import com.syrilio.android.client.ui.book.popup.SortPopup;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手书市场
 */
public class BookUsedMarketActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AreaPopup.OnAreaSelectListener,
        CategoryPopup.OnCategorySelectListener, SortPopup.OnSortSelectListener, PullMoreRecyclerView.OnPullLoadMoreListener {
    private TextView titleView;
    private ImageView backView;

    /**
     * Anchor view below which every filter popup is dropped down.
     */
    private View topLine;
    private LinearLayout areaLayout;
    private TextView areaText;
    /**
     * These check boxes serve only as open/closed indicators: initData disables them, and the
     * popup code checks them while a popup is showing and unchecks them on dismiss.
     */
    private CheckBox areaCheck;
    private LinearLayout categoryLayout;
    private TextView categoryText;
    private CheckBox categoryCheck;
    private LinearLayout sortLayout;
    private TextView sortText;
    private CheckBox sortCheck;

    private UsedMarketAdapter bookAdapter;
    /**
     * Same list instance the adapter was built with; loads clear and append to it in place and
     * then notify the adapter, so it must not be reassigned.
     */
    private ArrayList<UsedBook> books;
    /**
     * Stays null until loadCategories gets a status-0 reply; the category popup receives whatever
     * value is current when it is opened.
     */
    private ArrayList<BookCategory> categories;
    private ArrayList<SortInfo> sortOptions;
    private City selectedArea;
    private BookCategory selectedCategory;
    private SortInfo selectedSort;

    /**
     * 1-based page of the latest request; onLoadMore increments it before loading, and failure
     * paths decrement it to undo that step.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful reply, or 0 when the reply has no "pages" field; with 0,
     * onLoadMore keeps requesting pages.
     */
    private int totalPages = 1;
    /**
     * Incremented by every page-1 load and captured by its callbacks, which drop replies whose
     * value no longer matches; e.g. picking category A then B quickly gives A's request 1 and B's
     * 2, so A's late reply is ignored.
     */
    private int loadGeneration;
    /**
     * A Handler built without a Looper binds to the creating thread's looper; as a field
     * initialiser of the activity that is the main thread, so handleMessage runs on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1004:      //请求失败
                    // A failed first page has nothing to show, so the error view appears; a later
                    // page rolls currentPage back so the next scroll retries it, e.g. page 3
                    // fails, currentPage returns to 2 and the next onLoadMore asks for 3 again.
                    if (currentPage == 1) {     //第一页显示错误
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                case 1003:      //请求成功，无异常
                    // A successful reply that leaves the list empty switches to the empty state
                    // instead of redrawing the grid.
                    if (books != null && books.size() == 0) {       //显示无数据
                        setListState(true);
                    } else {
                        setListState(false);
                        bookAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_used_market);

        // initViews must run first because initData wires the views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        backView = (ImageView) findViewById(R.id.title_back);
        topLine = findViewById(R.id.top_line);
        areaLayout = (LinearLayout) findViewById(R.id.linear_area);
        areaText = (TextView) findViewById(R.id.linear_area_text);
        areaCheck = (CheckBox) findViewById(R.id.linear_area_check);
        categoryLayout = (LinearLayout) findViewById(R.id.linear_category);
        categoryText = (TextView) findViewById(R.id.linear_category_text);
        categoryCheck = (CheckBox) findViewById(R.id.linear_category_check);
        sortLayout = (LinearLayout) findViewById(R.id.linear_sort);
        sortText = (TextView) findViewById(R.id.linear_sort_text);
        sortCheck = (CheckBox) findViewById(R.id.linear_sort_check);

        // These four fields are inherited from BaseActivity rather than declared here.
        pullMoreRecyclerView = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        ((TextView)findViewById(R.id.common_no_message_tip)).setText("暂无二手书");
    }

    @Override
    protected void initData() {
        titleView.setText("二手书市场");
        backView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);

        // Disabled so user taps can't toggle the indicators; their state changes only through
        // setChecked in onClick and the dismiss listeners.
        areaCheck.setEnabled(false);
        categoryCheck.setEnabled(false);
        sortCheck.setEnabled(false);

        // Created before the adapter so the adapter and the load callbacks share this one list.
        books = new ArrayList<UsedBook>();
        pullMoreRecyclerView.getRecyclerView().setVerticalScrollBarEnabled(true);
        // Pull-to-refresh is off; new pages arrive through the load-more callback at the bottom of
        // the grid.
        pullMoreRecyclerView.setPullRefreshEnable(false);
        pullMoreRecyclerView.setRefreshing(false);
        pullMoreRecyclerView.setFooterViewText("loading");
        pullMoreRecyclerView.setFooterViewTextColor(R.color.common_text33);
        pullMoreRecyclerView.setGridLayout(2);
        pullMoreRecyclerView.setOnPullLoadMoreListener(this);
        bookAdapter = new UsedMarketAdapter(this, books);
        pullMoreRecyclerView.setAdapter(bookAdapter);

        // The category request and the first book request run concurrently, and their replies can
        // arrive in either order.
        loadCategories();
        // Must precede loadUsedBooks so that selectedSort is set and the first request carries the
        // default orderBy.
        initSortOptions();

        currentPage = 1;
        loadUsedBooks(currentPage);

    }

    /**
     * 加载二手书分类
     */
    private void loadCategories() {
        // The filter parameters are fixed values. A failure only logs and toasts, leaving
        // categories unchanged, which is null on the first run.
        OkHttpClientManager.get()
            .addParams("typeId", String.valueOf(2))
            .addParams("level", String.valueOf(2))
            .addParams("isAll", String.valueOf(0))
            .url("http://api.bookstore.example/book/manager/category")
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call request, Exception e) {
                    LogUtils.info(TAG, "onError", e.toString());
                    showToast(getString(R.string.request_check_net));
                }

                @Override
                public void onResponse(String response) {
                    // An unparsable body becomes an empty object, so statusCode falls back to -1
                    // and the default branch shows the "msg" value, defaulting to an empty string.
                    JSONObject json = JsonUtils.parseObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                    switch (statusCode) {
                        case 0:     //请求成功
                            JSONArray dataJson = JsonUtils.getJSONArray(json, "data", new JSONArray());
                            categories = JsonParser2.parseBookCategories(dataJson);
                            break;
                        case 1:     //登录过期
                            openActivity(LoginActivity.class);
                            showToastRes(R.string.request_overdue);
                            break;
                        default:    //其他统一code
                            String message = JsonUtils.getString(json, "msg", "");
                            showToast(message);
                            break;
                    }
                }
            });
    }

    /**
     * 初始化排序方式
     */
    private void initSortOptions() {
        // The list is rebuilt on every call. The string ids "0" to "3" are sent as the orderBy
        // parameter.
        sortOptions = new ArrayList<SortInfo>();
        SortInfo sort0 = new SortInfo();
        sort0.setId("0");
        sort0.setName("综合排序");

        SortInfo sort1 = new SortInfo();
        sort1.setId("1");
        sort1.setName("最新发布");

        SortInfo sort2 = new SortInfo();
        sort2.setId("2");
        sort2.setName("价格最低");

        SortInfo sort3 = new SortInfo();
        sort3.setId("3");
        sort3.setName("价格最高");

        sortOptions.add(sort0);
        sortOptions.add(sort1);
        sortOptions.add(sort2);
        sortOptions.add(sort3);

        // The first option is preselected so that a request made before any sort choice still
        // sends orderBy "0".
        selectedSort = sort0;
    }

    /**
     * 加载二手书列表
     */
    private void loadUsedBooks(final int page) {
        // Without a network, a first page goes to the no-network state, while a later page toasts
        // and undoes onLoadMore's increment; both paths stop the load-more footer.
        if (!NetworkUtils.isNetworkAvailable(this)) {      //没有网络
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            pullMoreRecyclerView.setPullLoadMoreCompleted();
        } else {
            // An empty list means there is nothing on screen yet, so totalPages is reset and the
            // loading view replaces the list. After a filter change the old books stay visible
            // until page 1's reply clears them.
            if (books.size() == 0) {
                totalPages = 1;
                setListState(false);
                showLoading();
            }
    
            GetBuilder builder = OkHttpClientManager.get();
            // With no area chosen, a fixed default code is sent; category and sort are omitted
            // when unset.
            if (selectedArea != null) {
                builder.addParams("areaCode", String.valueOf(selectedArea.getCode()));
            } else {
                builder.addParams("areaCode", "0001");
            }

            if (selectedCategory != null) {
                builder.addParams("categoryId", String.valueOf(selectedCategory.getId()));
            }
            if (selectedSort != null) {
                builder.addParams("orderBy", String.valueOf(selectedSort.getId()));
            }

            builder.addParams("page", String.valueOf(page));
            builder.addParams("perPage", String.valueOf(10));
        
            builder.url("http://api.bookstore.example/used/select");
            // Only page-1 loads start a new generation, and later pages reuse the current one. A
            // load-more that is still pending when a filter change starts page 1 is therefore
            // dropped, e.g. page 2 captured 3, then the reload made the field 4.
            final int generation = page == 1 ? ++loadGeneration : loadGeneration;
            builder.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        // Stale callbacks return before touching views, handler or counters, so
                        // they can't roll back the newer query's currentPage.
                        if (generation != loadGeneration) return;
                        pullMoreRecyclerView.setPullLoadMoreCompleted();
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.info(TAG, "onError", e.toString());
                        messageHandler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (generation != loadGeneration) return;
                        LogUtils.info(TAG, "onSuccess", response);
                        pullMoreRecyclerView.setPullLoadMoreCompleted();
                        dismissProgress();
                        // The list is cleared only when page 1's reply arrives, so the old results
                        // are replaced in one step whatever the status code.
                        if (page == 1) {
                            books.clear();
                        }
                        JSONObject json = JsonUtils.parseObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:     //请求成功
                                JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                JSONArray sourceJson = JsonUtils.getJSONArray(dataJson, "source", new JSONArray());
                                // A missing "pages" field gives 0, which onLoadMore treats as no
                                // known limit.
                                totalPages = JsonUtils.getInt(dataJson, "pages", 0);
                                ArrayList<UsedBook> books1 = JsonParser2.parseUsedMerchandises(sourceJson);
                                books.addAll(books1);
                                //通知更新界面
                                messageHandler.sendEmptyMessage(1003);
                                break;
                            case 1:     //登录过期
                                // Page 1 may already have been cleared above, so the adapter is
                                // notified before the login screen opens.
                                bookAdapter.notifyDataSetChanged();
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:    //其他统一code
                                String message = JsonUtils.getString(json, "msg", "");
                                showToast(message);
                                // Any other status shows the server's message and is then handled
                                // like a network failure, including the page rollback.
                                messageHandler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_network :   //网络异常
                if (NetworkUtils.isNetworkAvailable(this)) {    //有网络再请求
                    // The view found by R.id.error_network retries the current page only when a
                    // network is now available; otherwise it just toasts.
                    setLoadingState(false);
                    loadUsedBooks(currentPage);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.error_error:  //错误
                // Hides the error view and retries the same page that failed.
                showErrorView(false);
                loadUsedBooks(currentPage);
                break;
            case R.id.title_back :  //后退
                finish();
                break;
            case R.id.linear_area :
                // Each tap builds a fresh popup seeded with the current selection. The listener is
                // attached after showing, and the indicator stays checked until the popup is
                // dismissed.
                AreaPopup areaPopup = new AreaPopup(this, selectedArea);
                areaPopup.showAsDropDown(topLine);
                areaPopup.setListener(this);
                areaCheck.setChecked(true);
                areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        areaCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_category :
                // categories is still null here if the category request has not yet succeeded.
                CategoryPopup categoryPopup = new CategoryPopup(this, categories, selectedCategory);
                categoryPopup.showAsDropDown(topLine);
                categoryPopup.setListener(this);
                categoryCheck.setChecked(true);
                categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        categoryCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_sort :
                SortPopup sortPopup = new SortPopup(this, sortOptions, selectedSort);
                sortPopup.showAsDropDown(topLine);
                sortPopup.setListener(this);
                sortCheck.setChecked(true);
                sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sortCheck.setChecked(false);
                    }
                });
                break;
        }
    }

    @Override
    public void onAreaSelected(City city) {
        // Each selection callback stores the choice, updates the label and restarts at page 1; the
        // new generation discards any reply to the previous filters.
        selectedArea = city;
        areaText.setText(city.getName());
        currentPage = 1;
        loadUsedBooks(currentPage);
    }

    @Override
    public void onCategorySelected(BookCategory category) {
        selectedCategory = category;
        categoryText.setText(category.getName());
        currentPage = 1;
        loadUsedBooks(currentPage);
    }

    @Override
    public void onSortSelected(SortInfo sortInfo) {
        selectedSort = sortInfo;
        sortText.setText(sortInfo.getName());
        currentPage = 1;
        loadUsedBooks(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The index is checked against the list, and books with an empty url open nothing.
        if (i < books.size()) {
            UsedBook book = books.get(i);
            Intent intent = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(book.getUrl())) {
                intent.putExtra("url", book.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then reloads page 1 if a network is available; the spinner is cleared in
        // both cases.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(BookUsedMarketActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    currentPage = 1;
                    loadUsedBooks(currentPage);
                }
                pullMoreRecyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Increments first, then stops only when past a known page count; e.g. with totalPages 3,
        // the scroll after page 3 makes currentPage 4 and just completes the footer, while with
        // totalPages 0 it keeps requesting.
        currentPage++;
        if (currentPage > totalPages && totalPages != 0) {
            pullMoreRecyclerView.setPullLoadMoreCompleted();
        } else {
            loadUsedBooks(currentPage);
        }
    }
}
