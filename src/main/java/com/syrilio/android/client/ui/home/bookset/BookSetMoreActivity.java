/*
 * Shows a paged list of book sets for one category passed in as a SortInfo "type" extra, and opens
 * a set's detail page in the web view when tapped. loadPage requests ten items per page, appends
 * the parsed sets to bookList (clearing it first for page 1) and posts message 1003 or 1004 to the
 * handler, which toggles the list, empty and error views. currentPage is advanced by onLoadMore
 * before each request and moved back on failure, while totalPages, taken from each response, stops
 * requests past the last page. Tapping the error or network view restarts from page 1.
 */
package com.syrilio.android.client.ui.home.bookset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.RecommendSetAdapter;
import com.syrilio.android.client.model.BookSet;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书单更多界面
 */

public class BookSetMoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView titleBackImage;
    private TextView titleText;

    /**
     * Category id from the SortInfo extra, sent as the request's "type" parameter.
     */
    private String categoryId;
    /**
     * 书单列表
     */
    private ArrayList<BookSet> bookList;
    private RecommendSetAdapter bookAdapter;

    /**
     * 当前页
     */
    private int currentPage = 1;
    /**
     * 总页数
     */
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews sets the content view and then calls initData, so all setup and the first
        // request happen inside onCreate.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_set_more);
        titleBackImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        // These fields come from BaseActivity. emptyView is common_network, errorView is
        // common_error and loadingView is common_message; the click and handler code rely on
        // these ids.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);

        initData();
    }

    @Override
    protected void initData() {

        titleBackImage.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // The extra must be a SortInfo under "type"; its id feeds the request and its name is the
        // title until a successful response replaces it with the set count.
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("type") != null) {
            SortInfo info = (SortInfo) intent.getSerializableExtra("type");
            categoryId = info.getId();
            titleText.setText(info.getName());
        } else {
            showToast("分类ID不存在");
            finish();
        }

        // 初始化书单列表
        bookList = new ArrayList<>();
        // The adapter is given this same bookList instance, so the list is changed in place with
        // clear and addAll, and notifyDataSetChanged in the handler publishes the change.
        bookAdapter = new RecommendSetAdapter(this, bookList);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(bookAdapter);
        loadMoreListView.setOnItemClickListener(this);
        // 初始化数据
        loadPage(currentPage);

    }

    private void loadPage(int page) {
        // A totalPages of 0 comes from a response without a page count and lets the request
        // through. E.g. with totalPages 3, a load-more to page 4 calls showNoMoreData and sends
        // nothing.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.showNoMoreData();
        } else {
            if (!NetworkUtils.isConnected(this)) {
                // Offline on the first page shows the state view; offline on a later page undoes
                // onLoadMore's increment so the same page is asked for next time.
                if (page == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    currentPage--;
                }
                loadMoreListView.loadComplete();
            } else {
                // An empty list means a first or restarted load: totalPages is reset so the guard
                // above cannot block page 1, the list is hidden and the progress indicator shown.
                if (bookList == null || bookList.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }

                GetBuilder builder = OkHttpClientManager.getBuilder();
                // perPage is fixed at 10; the page number and category id complete the query.
                builder.addParam("perPage", String.valueOf(10));
                builder.addParam("page", String.valueOf(page));
                builder.addParam("type", categoryId);
                builder.url("https://api.bookshop.example/today/view/more").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.loadComplete();
                        LogUtils.logError(tag, "onError", e.toString());
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        loadMoreListView.loadComplete();
                        dismissProgress();
                        // Page 1 replaces the list contents instead of appending to them.
                        if (page == 1) {
                            bookList.clear();
                        }

                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                                // pages defaults to 0 when absent, which turns off the page guard
                                // in loadPage. The title is overwritten with the total, e.g. total
                                // 25 shows 共25个书单.
                                totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                                int total = JsonUtils.getInt(dataObject, "total", 0);
                                titleText.setText("共" + total + "个书单");
                                JSONArray sourceArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                                ArrayList<BookSet> tempList = JsonParser2.parseBookLists(sourceArray);
                                bookList.addAll(tempList);
                                LogUtils.logError(tag, "mList", bookList.toString());
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                // Status 1 opens the login screen and posts no handler message.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // Any other status shows the server's msg and takes the failure
                                // path through message 1004.
                                String msg = JsonUtils.getString(object, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_error:
                // Retrying from the error view resets paging and reloads page 1; with bookList now
                // empty, loadPage also hides the list and shows progress.
                if (!ListUtils.isEmpty(bookList))
                    bookList.clear();
                currentPage = 1;
                totalPages = 1;
                loadPage(currentPage);
                break;
            case R.id.common_network:
                // The network view retries only once connectivity is back; otherwise it repeats
                // the check-network hint.
                if (NetworkUtils.isConnected(this)) {
                    if (!ListUtils.isEmpty(bookList))
                        bookList.clear();
                    currentPage = 1;
                    totalPages = 1;
                    loadPage(currentPage);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond bookList's size are ignored, so a row past the data cannot index
        // out of range.
        if (position < bookList.size() && !ListUtils.isEmpty(bookList)) {
            BookSet bookSet = bookList.get(position);
            Intent intent = new Intent(BookSetMoreActivity.this, WebViewActivity.class);
            intent.putExtra("url", bookSet.getDetailUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; handler rolls it back if a later page fails.
        loadPage(++currentPage);
    }


    /**
     * Created on the main thread during construction, so the no-argument Handler binds to its
     * looper and these messages update views on the UI thread; 1003 means a page was added, 1004 a
     * failed load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 加载失败
                case 1004:
                    // A failed first page switches to the error view; a failed later page undoes
                    // the increment so the next load-more asks for that page again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;// 当前页面--
                    }
                    break;
                // 加载成功
                case 1003:
                    // An empty first result hides the list and shows loadingView (common_message)
                    // instead.
                    if (bookList != null && bookList.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        bookAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

}
