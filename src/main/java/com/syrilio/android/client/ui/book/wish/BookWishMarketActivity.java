/*
 * Shows a two-column, paged grid of wishes fetched from the wish/select endpoint, narrowed by
 * area, book category and sort order chosen through dropdown popups. initData wires the views,
 * starts a one-time category fetch, builds the fixed sort list and requests page 1. Each filter
 * callback resets currentPage to 1 and calls loadWishes, while onLoadMore advances currentPage and
 * requests the next page. Replies report back through the handler's 1003 and 1004 messages, which
 * switch between the list, empty and error states. loadGeneration lets a fresh page-1 load discard
 * replies from earlier requests.
 */
package com.syrilio.android.client.ui.book.wish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.WishMarketAdapter;
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.model.City;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.model.Wish;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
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
 * Description:求购市场页面
 */
public class BookWishMarketActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AreaPopup.OnAreaSelectListener, CategoryPopup.OnCategorySelectListener,
        SortPopup.OnSortSelectListener,PullMoreRecyclerView.OnPullLoadMoreListener {

    private TextView titleView;
    private ImageView backButton;
    private View topLine;
    /**
     * Open/closed indicators for the three filter popups: each is checked when its popup is shown
     * and cleared by that popup's dismiss listener.
     */
    private CheckBox areaCheck,categoryCheck,sortCheck;
    private LinearLayout areaLayout, categoryLayout, sortLayout;
    private TextView areaText,categoryText,sortText;
    private ArrayList<BookCategory> categories;
    /**
     * Fixed four-entry list built by initSortOptions; the id of the chosen entry is sent as the
     * orderBy parameter.
     */
    private ArrayList<SortInfo> sortOptions;
    /**
     * Backing list shared with the adapter; loadWishes changes it in place (clearing it first for
     * page 1), so the adapter only needs notifyDataSetChanged, never a new list.
     */
    private ArrayList<Wish> wishes;
    private WishMarketAdapter adapter;


    /**
     * Current filter choices. A null area sends a fixed default areaCode, a null category leaves
     * categoryId out, and selectedSort starts at the first sort option.
     */
    private BookCategory selectedCategory;
    private City selectedArea;
    private SortInfo selectedSort;
    /**
     * currentPage moves ahead of the data: onLoadMore increments it before the request, and a
     * failed later page steps it back. totalPages comes from the reply's "pages" field; 0 is
     * treated as unknown, so paging is not capped.
     */
    private int totalPages = 1, currentPage = 1;
    /**
     * Incremented for every page-1 request, while later pages reuse the current value; a callback
     * whose captured value no longer matches returns at once, so rows from an older filter never
     * mix into the new list.
     */
    private int loadGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_used_market);

        // initViews must run first because initData attaches listeners to the views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);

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

        // These four are inherited fields, assigned here before initData attaches click listeners
        // to them.
        pullMoreRecyclerView = (PullMoreRecyclerView) findViewById(R.id.load_more_recycle);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        ((TextView)findViewById(R.id.common_no_message_tip)).setText("暂无求购");
    }

    @Override
    protected void initData() {
        titleView.setText("求购市场");

        backButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);

        areaLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        // Disabling stops the boxes from toggling on their own taps, so the tap reaches the
        // surrounding layout's click handler, which opens the popup.
        areaCheck.setEnabled(false);
        categoryCheck.setEnabled(false);
        sortCheck.setEnabled(false);

        wishes = new ArrayList<>();
        pullMoreRecyclerView.getRecyclerView().setVerticalScrollBarEnabled(true);
        pullMoreRecyclerView.setPullRefreshEnable(false);
        pullMoreRecyclerView.setRefreshing(false);
        pullMoreRecyclerView.setFooterViewText("loading");
        pullMoreRecyclerView.setFooterViewTextColor(R.color.common_text33);
        // Two columns; with a perPage of 10, a full page fills five rows.
        pullMoreRecyclerView.setGridLayout(2);
        pullMoreRecyclerView.setOnPullLoadMoreListener(this);
        adapter = new WishMarketAdapter(this, wishes);
        pullMoreRecyclerView.setAdapter(adapter);

        // Categories load independently; the first wish request does not wait for them and sends
        // no categoryId.
        loadCategories();
        initSortOptions();

        // Page 1 increments loadGeneration, so this first request runs with generation 1.
        currentPage = 1;
        loadWishes(currentPage);
    }

    private void loadCategories(){
        // typeId, level and isAll are fixed query values; the reply is parsed into categories only
        // when statusCode is 0.
        OkHttpClientManager.getBuilder().addParam("typeId", String.valueOf(2))
                .addParam("level", String.valueOf(2)).addParam("isAll", String.valueOf(0))
                .url("http://api.bookshop.example/book/manager/category").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError(tag, "loadCategories", e.toString());
                showToast(getString(R.string.request_check_net));
            }

            @Override
            public void onSuccess(String result) {
                // parse json data
                JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                // Status 1 opens LoginActivity. Any other code, including the -1 used when
                // statusCode is absent, shows the server's msg text.
                switch (JsonUtils.getInt(json, "statusCode", -1)) {
                    case 0:
                        JSONArray array = JsonUtils.getJSONArray(json, "data", new JSONArray());

                        // categories stays null until this succeeds; onError only tells the user.
                        // Opening the category popup before then passes it a null list.
                        categories = JsonParser2.parseBookCategories(array);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToastById(R.string.request_overdue);
                        break;
                    default:
                        String msg = JsonUtils.getString(json, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    private void initSortOptions(){
        // Ids "0" to "3" are sent unchanged as orderBy. The first entry is the default, so even
        // the first request carries orderBy=0.
        sortOptions = new ArrayList<>();
        SortInfo info1 = new SortInfo();
        info1.setId("0");
        info1.setName("综合排序");

        SortInfo info2 = new SortInfo();
        info2.setId("1");
        info2.setName("最新发布");

        SortInfo info3 = new SortInfo();
        info3.setId("2");
        info3.setName("价格最低");

        SortInfo info4 = new SortInfo();
        info4.setId("3");
        info4.setName("价格最高");

        sortOptions.add(info1);
        sortOptions.add(info2);
        sortOptions.add(info3);
        sortOptions.add(info4);
        selectedSort = info1;
    }

    /**
     * Messages are handled on the looper of the thread that created the activity, the main thread,
     * so overlay changes and adapter notifications happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004: // load failed
                    // This reads currentPage at handling time, not the page of the failed request.
                    // A failure on page 1 shows the error overlay; on later pages the counter goes
                    // back one, so the next scroll retries that page. For example, a failed page 3
                    // leaves currentPage at 2, and onLoadMore requests 3 again.
                    if (currentPage == 1) setErrorState(true);
                    else currentPage--;
                    break;
                case 1003: // data loaded
                    // An empty list after a successful load shows the empty state, whose tip text
                    // initViews sets; otherwise the list is shown and redrawn.
                    if (wishes != null && wishes.size() == 0)
                        setListState(true);
                    else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void loadWishes(int page) {
        // Offline on the first page shows the network overlay. On later pages it shows only a
        // toast, keeps the loaded rows and steps currentPage back. stopLoadMore ends the footer
        // spinner in both cases.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1)
                setLoadingState(true);
            else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            pullMoreRecyclerView.stopLoadMore();
            return;
        }
        // The progress indicator and the totalPages reset happen only when nothing is shown yet; a
        // filter change with rows on screen keeps them visible until the page-1 reply clears them.
        if (wishes.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        // Example: page 2 is in flight with generation 1 when the user picks a sort. The new
        // page-1 call raises the counter to 2, so the page-2 reply sees 1 != 2 and is ignored.
        final int generation = page == 1 ? ++loadGeneration : loadGeneration;
        GetBuilder builder = OkHttpClientManager.getBuilder();
        if (this.selectedArea != null) builder.addParam("areaCode", String.valueOf(selectedArea.getId()));
        else builder.addParam("areaCode", "0001");
        if (this.selectedCategory != null) builder.addParam("categoryId", String.valueOf(selectedCategory.getId()));
        if (this.selectedSort != null) builder.addParam("orderBy", String.valueOf(selectedSort.getId()));
        // Ten rows per page; the totalPages value from the reply decides when onLoadMore stops.
        builder.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10));
        builder.url("http://api.bookshop.example/wish/select").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A stale reply returns before stopLoadMore and dismissProgress; the newer
                // request's callback runs those instead.
                if (generation != loadGeneration) return;
                pullMoreRecyclerView.stopLoadMore();
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(String result) {
                if (generation != loadGeneration) return;
                LogUtils.logError(tag, "onSuccess", result);
                pullMoreRecyclerView.stopLoadMore();
                dismissProgress();
                // The list is cleared only once the reply arrives, so old rows stay visible until
                // then. The clear also runs before the status check, so a page-1 reply carrying an
                // error status leaves the list empty.
                if (page == 1) wishes.clear();
                // parse json data
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                    case 0:
                        JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        JSONArray array = JsonUtils.getJSONArray(json, "source", new JSONArray());
                        // A missing "pages" field yields 0, which onLoadMore treats as no limit.
                        totalPages = JsonUtils.getInt(json, "pages", 0);
                        ArrayList<Wish> newWishes = JsonParser2.parseWishList(array);
                        wishes.addAll(newWishes);
                        handler.sendEmptyMessage(1003);
                        break;
                    case 1:
                        // This branch sends no handler message, so currentPage is not stepped back
                        // and the overlays stay as they are.
                        adapter.notifyDataSetChanged();
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(jsonObject, "msg", "");
                        showToast(msg);
                        // Server-reported errors go through the same 1004 path as network
                        // failures.
                        handler.sendEmptyMessage(1004);
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.error_error:
                setErrorState(false);
                // Retries currentPage, which is still 1 after a page-1 failure.
                loadWishes(currentPage);
                break;
            case R.id.error_network:
                // Connectivity is checked again before the offline overlay is left, so a tap while
                // still offline only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    break;
                }
                setLoadingState(false);
                loadWishes(currentPage);
                break;
            case R.id.linear_area:
                // A new popup is built on every tap and seeded with the current selection;
                // choosing an entry calls back into onAreaSelected, onCategorySelected or
                // onSortSelected below.
                AreaPopup areaPopup = new AreaPopup(this, selectedArea);
                areaPopup.showAsDropDown(topLine);
                areaPopup.setListener(this);
                areaCheck.setChecked(true);
                areaPopup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        areaCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_category:
                CategoryPopup categoryPopup = new CategoryPopup(this, categories, selectedCategory);
                categoryPopup.showAsDropDown(topLine);
                categoryPopup.setListener(this);
                categoryCheck.setChecked(true);
                categoryPopup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        categoryCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_sort:
                SortPopup sortPopup = new SortPopup(this, sortOptions, selectedSort);
                sortPopup.showAsDropDown(topLine);
                sortPopup.setListener(this);
                sortCheck.setChecked(true);
                sortPopup.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sortCheck.setChecked(false);
                    }
                });
                break;
        }
    }

    @Override
    public void onAreaSelected(City area) {
        // Each selection restarts from page 1; loadWishes raises loadGeneration, so replies for
        // the previous filter are ignored.
        selectedArea = area;
        areaText.setText(area.getCityName());
        currentPage = 1;
        loadWishes(currentPage);
    }

    @Override
    public void onCategorySelected(BookCategory category) {
        selectedCategory = category;
        categoryText.setText(category.getName());
        currentPage = 1;
        loadWishes(currentPage);
    }

    @Override
    public void onSortSelected(SortInfo sortInfo) {
        selectedSort = sortInfo;
        sortText.setText(sortInfo.getName());
        currentPage = 1;
        loadWishes(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list are ignored, and a wish without a url opens nothing.
        if (position < wishes.size()) {
            Wish wish = wishes.get(position);
            Intent intent = new Intent(this, WebViewActivity.class);
            if (!StringUtils.isEmpty(wish.getUrl())) {
                intent.putExtra("url", wish.getUrl());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the call, and the refresh indicator is cleared at that
        // moment whether or not a request was sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(BookWishMarketActivity.this)) {
                    BookWishMarketActivity.this.showToast(BookWishMarketActivity.this.getString(R.string.request_check_net));
                }else {
                    currentPage = 1;
                    loadWishes(currentPage);
                }
                pullMoreRecyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Increment first, then check. With totalPages 3 and currentPage 3, currentPage becomes 4
        // and loading stops. The counter stays past the end, so every later call also stops until
        // a filter change resets it to 1.
        currentPage++;
        if (currentPage > totalPages && totalPages != 0)
            pullMoreRecyclerView.stopLoadMore();
        else loadWishes(currentPage);
    }
}
