/*
 * Shows a three-column grid of books for shared reading, filtered by a subject category or an age
 * category picked from drop-down popups. initData starts two category requests and the first page
 * request without waiting on one another. Each category callback stores its list with a synthetic
 * "all" entry at the front and selects that entry. loadPage builds the request from whichever
 * selections are set, and its callback replaces or extends books and posts 1003 or 1004 to
 * handler, which refreshes the grid or rolls the page field back. loadGeneration ties each
 * response to the latest first-page request, so replies from an older filter or reload are
 * discarded.
 */
package com.syrilio.android.client.ui.book.read;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.ReadGridAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.popup.CategoryPopup;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 共读一本书
 */
public class BookReadMarketActivity extends BaseActivity implements View.OnClickListener,
        CategoryPopup.OnCategorySelectListener, PullMoreRecyclerView.OnPullLoadMoreListener {

    private ImageView backButton;
    private TextView titleView;
    /**
     * Page most recently requested. onLoadMore raises it first, and a failure, or being offline on
     * a later page, lowers it again.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. It starts at 1, and a value of 0 turns off the
     * end-of-list check in loadPage.
     */
    private int pages = 1;
    /**
     * Counter raised by every first-page request that reaches the network. Each request captures
     * the value current when it is sent, and callbacks whose captured value no longer matches
     * return without touching the views or the list. Example: filter A sends page 1 as generation
     * 3, then filter B sends page 1 as generation 4; A's reply carries 3 and is dropped, and so is
     * a page-2 request sent under A, which also carries 3.
     */
    private int loadGeneration;

    /**
     * Subject options from the server for typeId 2, with an "all" entry at index 0; it stays null
     * until that request succeeds.
     */
    private ArrayList<BookCategory> categories;
    /**
     * Age options from the server for typeId 1, built the same way as categories.
     */
    private ArrayList<BookCategory> ageCategories;
    /**
     * Current subject filter. While it is null the categoryId parameter is left out, and choosing
     * an age option in onCategorySelected sets it back to null.
     */
    private BookCategory selectedCategory;
    private BookCategory selectedAgeCategory;
    private ArrayList<Book> books;
    private ReadGridAdapter adapter;

    private LinearLayout categoryLayout;
    private TextView categoryText;
    private CheckBox categoryCheck;
    private LinearLayout ageLayout;
    private TextView ageText;
    private CheckBox ageCheck;
    private View topLine;
    // 2: 分类筛选, 1: 年龄筛选
    private int categoryType;
    private PullMoreRecyclerView recyclerView;
    private View networkView;
    private View emptyView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_read_market);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);

        categoryLayout = (LinearLayout) findViewById(R.id.linear_category);
        categoryText = (TextView) findViewById(R.id.linear_category_text);
        categoryCheck = (CheckBox) findViewById(R.id.linear_category_check);
        ageLayout = (LinearLayout) findViewById(R.id.linear_age);
        ageText = (TextView) findViewById(R.id.linear_age_text);
        ageCheck = (CheckBox) findViewById(R.id.linear_age_check);
        topLine = findViewById(R.id.top_line);
        recyclerView = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        networkView = findViewById(R.id.common_network);
        // The common_message view acts as the empty view here; handler shows it when a successful
        // load leaves no books.
        emptyView = findViewById(R.id.common_message);
        errorView = (View) findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        titleView.setText("共读一本书");

        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        categoryLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);

        categoryCheck.setEnabled(false);
        ageCheck.setEnabled(false);

        books = new ArrayList<>();
        //设置右侧滚动条常显
        recyclerView.getRecyclerView().setVerticalScrollBarEnabled(true);
        recyclerView.setPullRefreshEnable(false); //设置是否启用下拉刷新功能
        recyclerView.setRefreshing(false);
        recyclerView.setFooterViewText("loading");//设置加载时显示的文本
        recyclerView.setFooterViewTextColor(R.color.common_text33);//设置加载时文本的颜色
        recyclerView.setGridLayout(3);//设置显示的列数
        recyclerView.setOnPullLoadMoreListener(this);

        adapter = new ReadGridAdapter(BookReadMarketActivity.this, books);
        recyclerView.setAdapter(adapter);

        // These three calls do not wait on one another. If the page request is built before a
        // category callback has set its selection, that filter parameter is simply omitted.
        loadCategories();
        loadAgeCategories();
        loadPage(page);
    }

    /**
     * Fetches the subject categories. On success the parsed list gets a new BookCategory named for
     * all categories at index 0, and that entry becomes the selection. Status 1 opens the login
     * screen, and any other status shows the server's msg. The grid is not reloaded from here.
     */
    private void loadCategories() {
        OkHttpClientManager.getBuilder()
                .addParam("typeId", String.valueOf(2))
                .addParam("level", String.valueOf(2))
                .addParam("isAll", String.valueOf(0))
                .url("http://api.app.example/book/manager/category")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(tag, "getBookCategory", e.toString());
                showToast(getString(R.string.request_check_net));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "getBookCategory", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                        categories = JsonParser2.parseBookCategories(array);
                        BookCategory category = new BookCategory();
                        category.setName("全部分类");
                        categories.add(0, category);
                        selectedCategory = category;
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToastById(R.string.request_overdue);
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * Same request with typeId 1 for the age categories; its all-ages entry becomes
     * selectedAgeCategory.
     */
    private void loadAgeCategories() {
        OkHttpClientManager.getBuilder()
                .addParam("typeId", String.valueOf(1))
                .addParam("level", String.valueOf(2))
                .addParam("isAll", String.valueOf(0))
                .url("http://api.app.example/book/manager/category")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(tag, "getAgeCategory", e.toString());
                showToast(getString(R.string.request_check_net));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "getAgeCategory", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                        ageCategories = JsonParser2.parseBookCategories(array);
                        BookCategory category = new BookCategory();
                        category.setName("全部年龄");
                        ageCategories.add(0, category);
                        selectedAgeCategory = category;
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToastById(R.string.request_overdue);
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * The final parameter lets the callback know which page it answers. handler reads the page
     * field instead.
     */
    private void loadPage(final int page) {
        // Past the known last page nothing is sent, and the footer just stops loading. Example:
        // with pages 2, onLoadMore makes page 3, which lands here and leaves the field at 3. A
        // pages value of 0 never stops.
        if (page > pages && pages != 0) {
            recyclerView.setPullLoadMoreCompleted();
        } else if (!NetworkUtils.isNetworkAvailable(BookReadMarketActivity.this)) {
            // Offline on page 1 shows the network view. On a later page the field is lowered so
            // the next pull retries that page.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            recyclerView.setPullLoadMoreCompleted();
        } else {
            // An empty list marks a fresh load: pages resets to 1 and progress is shown. When a
            // filter change calls this with books still filled, the old grid stays visible until
            // the reply clears it.
            if (books == null || books.size() == 0) {
                pages = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            // Each filter parameter is added only when a selection exists.
            if (selectedCategory != null) {
                builder.addParam("categoryId", String.valueOf(selectedCategory.getId()));
            }
            if (selectedAgeCategory != null) {
                builder.addParam("ageCategoryId", String.valueOf(selectedAgeCategory.getId()));
            }
            builder.addParam("page", String.valueOf(page));
            builder.url("http://api.app.example/read/party/select");
            // Only a first-page request starts a new generation. Later pages reuse the current
            // one, so they stay valid for the same list.
            final int generation = page == 1 ? ++loadGeneration : loadGeneration;
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    if (generation != loadGeneration) return;
                    dismissProgress();
                    e.printStackTrace();
                    recyclerView.setPullLoadMoreCompleted();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    // A reply from a superseded generation is dropped before it can clear, extend
                    // or roll back anything.
                    if (generation != loadGeneration) return;
                    LogUtils.logError(tag, "onSuccess", response);
                    recyclerView.setPullLoadMoreCompleted();
                    dismissProgress();
                    // books is cleared only when a first-page reply arrives, so a filter change
                    // replaces the old grid in one step. The clear happens before the status is
                    // checked, so a failed first page also leaves the list empty.
                    if (page == 1) books.clear();
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                        case 0:
                            JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // A missing pages value becomes 0, which turns off the end-of-list
                            // check.
                            pages = JsonUtils.getInt(json, "pages", 0);
                            JSONArray jsonArray = JsonUtils.getJSONArray(json, "source", new JSONArray());
                            ArrayList<Book> list = JsonParser2.parseBooks(jsonArray);
                            books.addAll(list);
                            handler.sendEmptyMessage(1003);
                            break;
                        // This request has no separate case for status 1; any non-zero status
                        // shows msg and counts as a failure.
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
     * The no-argument Handler binds to the constructing thread's looper, the main thread for an
     * activity field, so the view changes below run there when the request callbacks post 1003 or
     * 1004.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A successful load that leaves books empty shows the empty view instead of the
                // grid; otherwise the adapter is told to redraw.
                case 1003:
                    // 成功
                    if (books != null && books.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A failed first page shows the error view; a later page is rolled back. Example:
                // page 4 fails, page drops to 3, and the next onLoadMore requests 4 again.
                case 1004:
                    // 失败
                    if (page == 1) {
                        setErrorState(true);
                    } else page--;
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // books is emptied before reloading, so loadPage resets pages and shows progress.
                books.clear();
                page = 1;
                loadPage(page);
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(BookReadMarketActivity.this)) {
                    books.clear();
                    page = 1;
                    loadPage(page);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.linear_category:
                // categoryType tells onCategorySelected which filter the popup's choice belongs
                // to. The check box only mirrors whether the popup is open: it was disabled in
                // initData, is set here, and is cleared on dismiss.
                categoryType = 2;
                CategoryPopup popup1 = new CategoryPopup(BookReadMarketActivity.this, categories, selectedCategory);
                popup1.showAsDropDown(topLine);
                popup1.setListener(BookReadMarketActivity.this);
                categoryCheck.setChecked(true);
                popup1.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        categoryCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_age:
                categoryType = 1;
                CategoryPopup popup = new CategoryPopup(BookReadMarketActivity.this, ageCategories, selectedAgeCategory);
                popup.showAsDropDown(topLine);
                popup.setListener(BookReadMarketActivity.this);
                ageCheck.setChecked(true);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ageCheck.setChecked(false);
                    }
                });
                break;
        }
    }

    /**
     * Pull-to-refresh is switched off in initData. If the view still calls this, it waits 2000 ms;
     * then, when online, it empties books and reloads page 1, and in either case it ends the
     * refresh indicator.
     */
    @Override
    public void onRefresh() {
        //刷新时的回调
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(BookReadMarketActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    if (!ListUtils.isEmpty(books)) books.clear();
                    page = 1;
                    loadPage(page);
                }
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        //上拉加载更多时回调
        page++;
        loadPage(page);
    }

    /**
     * Error state swaps only the error view against the grid; the other state views keep their
     * visibility.
     */
    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The offline state puts the network view in the grid's place.
     */
    @Override
    protected void setLoadingState(boolean isVisible) {
        if (isVisible) {
            networkView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * false shows only the grid and true shows only the empty view; each case hides the other
     * three views.
     */
    @Override
    protected void setListState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            networkView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the chosen option under the filter recorded in categoryType and clears the other
     * filter and its label, so a choice here never leaves both set. An option whose id is 0 clears
     * both. Example: with an age option selected, picking category 12 sets selectedCategory, nulls
     * selectedAgeCategory and resets the age label. Page 1 is then requested; books is not cleared
     * here, so the old grid stays until the reply replaces it.
     */
    @Override
    public void onCategorySelected(BookCategory category) {
        if (categoryType == 2) {
            selectedCategory = category;
            categoryText.setText(category.getName());
            ageText.setText("年龄");
            selectedAgeCategory = null;
        } else if (categoryType == 1) {
            selectedAgeCategory = category;
            ageText.setText(category.getName());
            categoryText.setText("分类");
            selectedCategory = null;
        }
        if (category.getId() == 0) {
            categoryText.setText("分类");
            ageText.setText("年龄");
            selectedAgeCategory = null;
            selectedCategory = null;
        }
        page = 1;
        loadPage(page);
    }
}
