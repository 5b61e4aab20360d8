/*
 * Shows a paged list of shop activities that can be filtered by category and by age, and opens a
 * tapped activity's URL in WebViewActivity. initViews binds the views, then initData wires
 * listeners and starts three requests at once: the category list, the age list and page 1 of
 * activities. Scrolling to the end asks for the next page, and picking a filter in a
 * SortPopupWindow reloads from page 1. The shared fields page, totalPages and loadSeq tie the
 * callbacks together, so that stale replies are dropped and a failed page can be asked for again.
 * Results reach the list through messageHandler: message 1003 means data arrived and 1004 means a
 * failure.
 */
package com.syrilio.android.client.ui.home.gam;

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
import com.syrilio.android.client.adapter.home.GamTypeListAdapter;
import com.syrilio.android.client.model.GamBean;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.set.SortPopupWindow;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamActiveListTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SortPopupWindow.OnSortSelectListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Adapter built over the activities list itself, so changes to that list show up after
     * notifyDataSetChanged.
     */
    private GamTypeListAdapter adapter;
    /**
     * Rows shown in the list. Page-1 replies replace its contents and later pages append to it.
     */
    private ArrayList<GamBean> activities;
    /**
     * Filter options, null until their requests answer. Index 0 is always the added "all" entry
     * with id 0.
     */
    private ArrayList<Category> categories;
    private ArrayList<Category> ages;

    /**
     * Last page asked for. onLoadMore raises it before the request, and failure paths lower it
     * again so the next scroll retries the same page.
     */
    private int page = 1;
    /**
     * Page count from the last successful reply. A value of 0 turns off the end-of-list check in
     * loadActivities.
     */
    private int totalPages = 1;
    /**
     * Raised on every page-1 load. Each request keeps its own copy, and replies whose copy no
     * longer matches are ignored.
     */
    private int loadSeq;

    private ImageView titleBack;
    private TextView titleName;
    private ImageView topBanner;
    private LinearLayout categoryLayout;
    private TextView categoryText;
    private CheckBox categoryCheck;
    private LinearLayout ageLayout;
    private TextView ageText;
    private CheckBox ageCheck;
    private View topLine;
    private View topLineCategory;
    private View topLineAge;
    private GamBean.GamType activeType;
    /**
     * Null until the filter lists load. Both null and id 0 mean "no filter" when the request is
     * built.
     */
    private Category selectedCategory;
    private Category selectedAge;
    /**
     * Which popup is open: 1 for category, 2 for age. onSortSelected uses it to decide which
     * filter a pick belongs to.
     */
    private int filterTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_gam_list_active);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        topBanner = (ImageView) findViewById(R.id.top_banner);

        categoryLayout = (LinearLayout) findViewById(R.id.linear_category);
        categoryText = (TextView) findViewById(R.id.linear_category_text);
        categoryCheck = (CheckBox) findViewById(R.id.linear_category_check);
        ageLayout = (LinearLayout) findViewById(R.id.linear_age);
        ageText = (TextView) findViewById(R.id.linear_age_text);
        ageCheck = (CheckBox) findViewById(R.id.linear_age_check);
        topLine = (View) findViewById(R.id.top_line);

        topLineCategory = (View) findViewById(R.id.top_line_category);
        topLineAge = (View) findViewById(R.id.top_line_age);

        // list and state views are fields of BaseActivity
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        initData();
    }

    @Override
    protected void initData() {
        titleName.setText("掌灯活动");
        titleBack.setOnClickListener(this);
        topBanner.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        // The check boxes only show whether a popup is open. Disabling them leaves that state
        // under the control of onClick and the dismiss listeners.
        categoryCheck.setEnabled(false);
        ageCheck.setEnabled(false);

        activeType = GamBean.GamType.ACTIVE;

        activities = new ArrayList<>();

        adapter = new GamTypeListAdapter(this, activities);
        adapter.setType(activeType);

        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        // These three requests run in parallel, so page 1 may be fetched before any filter has
        // been chosen. It then goes out with no filter params.
        loadCategories();
        loadAges();
        loadActivities(page);
    }

    private void loadCategories() {
        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        getBuilder.url("https://api.shop.example/book-list/manager/category").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "Type onResponse", response);
                // A reply without "data" gives an empty array, so the list ends up holding only
                // the "all" entry added below.
                JSONArray jsonData = JsonUtils.getJSONArray(response, "data", new JSONArray());
                categories = JsonParser2.parseCategoryList(jsonData);
                // Prepends an entry with id 0 and selects it. Id 0 is the value loadActivities
                // skips, so choosing this entry removes the filter.
                Category type = new Category();
                type.setName("全部分类");
                type.setCategoryId(0);
                categories.add(0, type);
                selectedCategory = type;
            }
        });
    }

    private void loadAges() {
        GetBuilder getBuilder = OkHttpClientManager.getBuilder();
        getBuilder.url("https://api.shop.example/book-list/manager/fit-age").build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError(tag, "Age onResponse", response);
                JSONArray jsonData = JsonUtils.getJSONArray(response, "data", new JSONArray());
                ages = JsonParser2.parseCategoryNameList(jsonData);
                Category type = new Category();
                type.setCategoryId(0);
                type.setName("全部年龄");
                ages.add(0, type);
                selectedAge = type;
            }
        });
    }

    private void loadActivities(final int pageNumber) {
        // For example, with totalPages 3, asking for page 4 marks the list as complete and sends
        // no request. With totalPages 0, any page is requested.
        if (pageNumber > totalPages && totalPages != 0) {//当总页数有值，并且小于当前总页数
            loadMoreListView.setNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(GamActiveListTypeActivity.this)) {//当网络不可用时
            // With no network, the first page shows the reload screen, while a later page shows a
            // toast and steps page back. Both paths end the list's loading state.
            if (pageNumber == 1) {//第一页则显示重新加载的界面，并不显示Toast
                setLoadingState(true);
            } else {  //加载更多的时候显示Toast
                showToast(getString(R.string.request_check_net));
                // Undoes the increment from onLoadMore so the next scroll asks for the same page
                // again.
                page--;
            }
            // Both no-network paths end the list's loading state here, since no callback will do
            // it.
            loadMoreListView.onLoadComplete();
        } else {//能正常请求数据时
            // The full progress view is shown only when nothing is displayed yet. Load-more
            // requests keep the current rows visible.
            if (activities == null || activities.size() == 0) {//没有数据
                totalPages = 1;
                setListState(false);
                showProgress();
            }

            // A first page starts a new load; replies to loads of an earlier filter are ignored.
            if (pageNumber == 1) {
                loadSeq++;
            }
            // Captured per request. A page-2 request made before a filter change keeps the old
            // value, so its reply is dropped as well.
            final int seq = loadSeq;
            GetBuilder getBuilder = OkHttpClientManager.getBuilder();
            // Each filter is sent only when a real one is chosen. Null or id 0 leaves the param
            // out.
            if (selectedCategory != null && selectedCategory.getCategoryId() != 0) {
                getBuilder.addParam("categoryId", String.valueOf(selectedCategory.getCategoryId()));
            }
            if (selectedAge != null && selectedAge.getCategoryId() != 0) {
                getBuilder.addParam("fitAge", String.valueOf(selectedAge.getCategoryId()));
            }
            // Ten rows per page. The server's "pages" value is counted in these units.
            getBuilder.addParam("perPage", String.valueOf(10));
            getBuilder.addParam("page", String.valueOf(pageNumber));
            getBuilder.url("https://api.shop.example/shop-activity/list-all").build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // A stale failure does not touch the views or the page counter, because a
                    // newer load owns them.
                    if (seq != loadSeq) {
                        return;
                    }
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onError", e.toString());
                    // messageHandler then shows the error screen for page 1, or steps page back
                    // for a later page.
                    messageHandler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    if (seq != loadSeq) {
                        return;
                    }
                    LogUtils.logError(tag, "onSuccess", response);
                    loadMoreListView.onLoadComplete();
                    dismissProgress();
                    // The list is cleared before the status code is read. A page-1 reply with an
                    // error code therefore still empties the list.
                    if (pageNumber == 1) {
                        activities.clear();
                        adapter.notifyDataSetChanged();
                    }
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A reply that cannot be parsed, or that lacks statusCode, gives -1 and falls
                    // to the default branch.
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0://请求成功
                            JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // A missing "pages" gives 0, which disables the no-more-data check on
                            // later loads.
                            totalPages = JsonUtils.getInt(json, "pages", 0);
                            JSONArray data = JsonUtils.getJSONArray(json, "source", new JSONArray());
                            ArrayList<GamBean> gams = JsonParser2.parseActiveList(data);
                            activities.addAll(gams);
                            LogUtils.logError(tag, "mList", activities.toString());
                            messageHandler.sendEmptyMessage(1003);
                            break;
                        case 1://请求无效
                            // Status 1 opens the login screen without sending a handler message,
                            // so page is not rolled back on this path.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default://请求失败
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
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
            case R.id.common_error://点击加载错误
                // Clearing first means loadActivities finds the list empty and shows the full
                // progress view again.
                if (!ListUtils.isEmpty(activities)) {
                    activities.clear();
                }
                page = 1;
                // Resetting totalPages to 1 lets page 1 pass the end-of-list check even when a
                // past reply set it to 0.
                totalPages = 1;
                loadActivities(page);//重新加载
                break;
            case R.id.common_network://点击网络异常
                if (NetworkUtils.isNetworkAvailable(GamActiveListTypeActivity.this)) {//网络可用
                    if (!ListUtils.isEmpty(activities)) {
                        activities.clear();
                    }
                    page = 1;
                    totalPages = 1;
                    loadActivities(page);//重新请求
                } else {//网络仍不可用
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.linear_category:
                highlightFilter(1);
                filterTab = 1;
                // The popup gets the current option list and selection. Picks come back through
                // onSortSelected, and dismissing it unchecks the arrow box.
                SortPopupWindow categoryPop = new SortPopupWindow(GamActiveListTypeActivity.this, categories, selectedCategory);
                categoryPop.showAsDropDown(topLine);
                categoryPop.setOnSortSelectListener(this);
                categoryCheck.setChecked(true);
                categoryPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        categoryCheck.setChecked(false);
                    }
                });
                break;
            case R.id.linear_age:
                highlightFilter(2);
                filterTab = 2;
                SortPopupWindow agePop = new SortPopupWindow(GamActiveListTypeActivity.this, ages, selectedAge);
                agePop.showAsDropDown(topLine);
                agePop.setOnSortSelectListener(this);
                ageCheck.setChecked(true);
                agePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ageCheck.setChecked(false);
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of the data, such as a footer row, start nothing.
        if (position < activities.size() && !ListUtils.isEmpty(activities)) {
            GamBean gam = activities.get(position);
            Intent mIntent = new Intent(GamActiveListTypeActivity.this, WebViewActivity.class);
            mIntent.putExtra("url", gam.getUrl());
            startActivity(mIntent);
        }
    }


    @Override
    public void onLoadMore() {
        // Increments page before loading so the request asks for the next page. Failure paths
        // decrement it back.
        ++page;
        loadActivities(page);
    }

    @Override
    public void onSortSelected(Category category) {
        if (filterTab == 1) {
            selectedCategory = category;
            categoryText.setText(category.getName());
        } else if (filterTab == 2) {
            selectedAge = category;
            ageText.setText(category.getName());
        }
        // Any pick reloads from page 1. This raises loadSeq, so replies still pending for the old
        // filter are discarded and the new page-1 reply replaces the list.
        page = 1;
        loadActivities(page);
    }

    /**
     * Resets both filter labels to the plain colour and hides both underlines, then marks only the
     * chosen tab in orange. A position other than 1 or 2 leaves both tabs plain.
     */
    private void highlightFilter(int position) {
        categoryText.setHintTextColor(getResources().getColor(R.color.common_text44));
        ageText.setHintTextColor(getResources().getColor(R.color.common_text44));
        categoryText.setTextColor(getResources().getColor(R.color.common_text44));
        ageText.setTextColor(getResources().getColor(R.color.common_text44));

        topLineCategory.setVisibility(View.INVISIBLE);
        topLineAge.setVisibility(View.INVISIBLE);

        switch (position) {
            case 1:
                categoryText.setTextColor(getResources().getColor(R.color.common_orange));
                categoryText.setHintTextColor(getResources().getColor(R.color.common_orange));
                topLineCategory.setVisibility(View.VISIBLE);
                break;
            case 2:
                ageText.setTextColor(getResources().getColor(R.color.common_orange));
                ageText.setHintTextColor(getResources().getColor(R.color.common_orange));
                topLineAge.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * are handled on that thread's looper. That is where the views are updated.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:
                    // When a successful reply leaves the list empty, the list is hidden and
                    // loadingView (common_message) is shown in its place.
                    if (activities != null && activities.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Reads the page field, not the failed request's number. For example, after
                    // onLoadMore raised page to 3 and that load failed, page drops back to 2.
                    if (page == 1) {
                        setErrorState(true);//显示错误界面
                    } else {
                        page--;//减少页码
                    }
                    break;
            }
        }
    };

}
