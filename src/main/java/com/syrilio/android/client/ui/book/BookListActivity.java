/*
 * Lists books from a paged search request, with the query chosen by the intent's type: all books,
 * one category, or an ISBN lookup. initData reads the intent, wires the load-more list and
 * requests page 1. Each later onLoadMore increments page and calls loadPage, which appends results
 * to books and signals the UI through uiHandler with message 1003 when data arrives and 1004 on
 * failure. A failed page other than the first is rolled back by decrementing page, so the next
 * load-more asks for it again. Tapping a book either opens its detail screen or, when a from code
 * was passed, forwards the book to another screen and closes this one.
 */
package com.syrilio.android.client.ui.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.book.BookItemAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.BookCategory;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.day21.BookDay21SignActivity;
import com.syrilio.android.client.ui.book.day21.BookRecommendActivity;
import com.syrilio.android.client.ui.book.drift.BookDriftActivity;
import com.syrilio.android.client.ui.book.read.BookReadActivity;
import com.syrilio.android.client.ui.book.subject.BookSubjectActivity;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioEditActivity;
import com.syrilio.android.client.ui.media.video.MyVideoReprintActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图书列表
 */
public class BookListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView titleBack;
    private TextView titleName;

    // type: 1全部图书 2分类图书 3按isbn查询
    private int type;
    private BookCategory category; // 图书分类
    private BookItemAdapter bookAdapter;
    private ArrayList<Book> books;
    /**
     * 1-based page last requested; onLoadMore moves it forward and failures move it back.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. It stays 1 until the server answers, and 0
     * disables the end-of-data check in loadPage.
     */
    private int totalPages = 1;
    private String searchText = "";
    private String isbn = "";
    /**
     * Read only for type 3; every other type leaves it 0, so taps open the detail screen.
     */
    private int from; // 0打开图书详情，其他值为选书后跳转的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.common_loadmore_activity);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = (View) findViewById(R.id.common_network);
        errorView = (View) findViewById(R.id.common_error);
        loadingView = (View) findViewById(R.id.common_message);
        // initData runs from here, after the views it touches are bound.
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        Intent data = getIntent();
        if (data != null) {
            // Defaults to 1 (all books) when the extra is missing.
            type = data.getIntExtra("type", 1);
            switch (type) {
                case 1:
                    titleName.setText("全部图书");
                    break;
                case 2:
                    // loadPage reads this category's id and parent id for type 2, so the caller
                    // must pass a BookCategory under "data".
                    if (data.getSerializableExtra("data") != null) {
                        category = (BookCategory) data.getSerializableExtra("data");
                        if (!StringUtils.isEmpty(category.getName())) {
                            String name = category.getName();
                            titleName.setText(name);
                        }
                    }
                    break;
                case 3:
                    // from is read only together with a non-empty ISBN.
                    if (!StringUtils.isEmpty(data.getStringExtra("data"))) {
                        isbn = data.getStringExtra("data");
                        from = data.getIntExtra("from", 0);
                        titleName.setText(isbn);
                    }
                    break;
            }
        }
        ViewUtils.setViewMargins(loadMoreListView, -1, -2, 0, DisplayUtils.dpToPx(this, 5), 0, 0);
        books = new ArrayList<>();
        bookAdapter = new BookItemAdapter(this, books);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(bookAdapter);
        loadMoreListView.setOnItemClickListener(this);
        loadPage(page);
    }

    /**
     * Requests one page and appends it to books without clearing the list, so any caller that
     * restarts from page 1 clears books first.
     */
    private void loadPage(int currentPage) {
        // Stops once the requested page is past the last known page, for example totalPages 3 and
        // currentPage 4; page itself is not rolled back here. A totalPages of 0 skips this check.
        if (currentPage > totalPages && totalPages != 0) {
            loadMoreListView.setNoMoreData();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline: a first-page request calls setLoadingState(true), while a later page shows
            // a toast and undoes the increment from onLoadMore.
            if (currentPage == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                page--;
            }
            loadMoreListView.onLoadComplete();
            return;
        }

        // The spinner shows and the list is hidden only while nothing has loaded yet; a load-more
        // keeps the current items visible.
        if (books == null || books.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        GetBuilder builder = OkHttpClientManager.getBuilder();
        // The query parameter depends on type; any other type sends only the page number.
        if (type == 1) {
            builder.addParam("searchText", searchText);
        } else if (type == 2) {
            builder.addParam("categoryId", String.valueOf(category.getId()));
            builder.addParam("parentCategoryId", String.valueOf(category.getParentId()));
        } else if (type == 3) {
            builder.addParam("isbn", isbn);
        }
        builder.addParam("page", String.valueOf(currentPage)) // 当前页
                .url("http://api.app.example/book/manager/search").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call request, Exception e) {
                dismissProgress();
                e.printStackTrace();
                loadMoreListView.onLoadComplete();
                LogUtils.logError(tag, "onError", e.toString());
                uiHandler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                loadMoreListView.onLoadComplete();
                LogUtils.logError(tag, "onSuccess", response);
                // An unparseable body yields an empty object, so statusCode falls back to -1 and
                // takes the default branch.
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(json, "statusCode", -1);
                switch (code) {
                    case 0: // 请求成功
                        JSONObject array = JsonUtils.getJSONObject(json, "data", new JSONObject());
                        // pages falls back to 0 when absent, which turns off the end-of-data
                        // check.
                        totalPages = JsonUtils.getInt(array, "pages", 0);
                        ArrayList<Book> list = JsonParser2.parseBooks2(JsonUtils.getJSONArray(array, "source", new JSONArray()));
                        books.addAll(list);
                        LogUtils.logError(tag, "mList", books.toString());
                        uiHandler.sendEmptyMessage(1003);
                        break;
                    case 1: // 请求过期，重新登录
                        // No UI message is sent here, so the list keeps its current state and page
                        // is not rolled back.
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default: // 错误返回状态
                        String msg = JsonUtils.getString(json, "msg", "");
                        showToast(msg);
                        uiHandler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    /**
     * Applies the result of a request: 1003 follows a successful parse, and 1004 follows a network
     * or status failure.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A successful request that leaves the list empty shows loadingView in place
                    // of the list.
                    if (books != null && books.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        bookAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Only a failed first page switches to the error view; later failures undo the
                    // page increment so the next load-more asks for the same page.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Retries from the no-network view only once a connection is back; the list is cleared
            // and paging reset so page 1 replaces the list rather than appending to it.
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!ListUtils.isEmpty(books)) {
                        books.clear();
                        bookAdapter.notifyDataSetChanged();
                    }
                    page = 1;
                    totalPages = 1;
                    loadPage(page);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            // Retries from the error view without checking the network first, because loadPage
            // does that check itself.
            case R.id.common_error:
                if (!ListUtils.isEmpty(books)) {
                    books.clear();
                    bookAdapter.notifyDataSetChanged();
                }
                page = 1;
                totalPages = 1;
                loadPage(page);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions at or beyond the loaded books.
        if (books != null && position < books.size()) {
            Book book = books.get(position);
            // from 0 opens the detail screen by id and keeps this list on the back stack.
            if (from == 0) {
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("id", book.getId());
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                // Each listed from code picks the screen that receives the chosen book under
                // "book"; this list then finishes.
                switch (from) {
                    case 10001: // 图书漂流
                        intent.setClass(this, BookDriftActivity.class);
                        break;
                    case 10002: // 阅读
                        intent.setClass(this, BookReadActivity.class);
                        break;
                    case 10003: // 话题
                        intent.setClass(this, BookSubjectActivity.class);
                        break;
                    case 10004: // 图文
                        intent.setClass(this, MyArticleEditActivity.class);
                        break;
                    case 10005: // 音频
                        intent.setClass(this, MyAudioEditActivity.class);
                        break;
                    case 10006: // 视频
                        intent.setClass(this, MyVideoReprintActivity.class);
                        break;
                    case 10007: // 21天签到
                        intent.setClass(this, BookDay21SignActivity.class);
                        break;
                    case 10008: // 图书推荐
                        intent.setClass(this, BookRecommendActivity.class);
                        break;
                }
                intent.putExtra("book", book);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; loadPage and the 1004 handler roll it back when the request
        // cannot complete.
        page++;
        loadPage(page);
    }
}
