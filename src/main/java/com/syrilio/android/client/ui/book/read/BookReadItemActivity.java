/*
 * Shows a paged list of reading parties for one book and opens a tapped entry's link in a web
 * view; the book is chosen by the id passed in the launching intent. onCreate calls initViews,
 * which binds the views and calls initData, which wires the listeners, builds the adapter over the
 * shared books list and requests page 1. loadPage sends the request, and its callback appends
 * parsed entries to books and posts 1003 or 1004 to handler, which either refreshes the list or
 * rolls the page field back. onLoadMore raises page before each request, and pages holds the page
 * count from the server so later requests can stop early.
 */
package com.syrilio.android.client.ui.book.read;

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
import com.syrilio.android.client.adapter.book.ReadBookItemAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.ReadBook;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 掌灯共读
 */
public class BookReadItemActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleView;
    /**
     * Page most recently requested, starting at 1. onLoadMore raises it before the request, and
     * handler or the offline branch of loadPage lowers it again when that page fails.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. It starts at 1 so the first request is
     * allowed, and a reported value of 0 turns off the end-of-list check in loadPage.
     */
    private int pages = 1;

    /**
     * Book id read from the intent extra "id", or -1 when the extra is absent; it is sent as the
     * bookId query parameter.
     */
    private Integer bookId;
    /**
     * Backing list shared with adapter. Responses append to it, and the click handlers clear it
     * before reloading from page 1.
     */
    private ArrayList<ReadBook> books;
    private ReadBookItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_read_list);

        backButton = (ImageView) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.title_name);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);

        initData();
    }

    @Override
    protected void initData() {
        titleView.setText("掌灯共读");

        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        bookId = getIntent().getIntExtra("id", -1);

        ViewUtils.setViewMargins(loadMoreListView, -1, -2, 0, DisplayUtils.dpToPx(this, 5), 0, 0);

        books = new ArrayList<>();
        adapter = new ReadBookItemAdapter(BookReadItemActivity.this, books);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        loadPage(page);
    }

    /**
     * Requests one page unless it lies past the known page count or the device is offline.
     * Example: with pages 3, a call for page 4 only marks the list as having no more data and
     * sends nothing; the page field stays at 4, so every later load-more takes the same branch
     * until a reload resets it.
     */
    private void loadPage(int page) {
        if (page > pages && pages != 0) {
            loadMoreListView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(BookReadItemActivity.this)) {
            // Offline on the first page shows the network view. On a later page the field is
            // stepped back, so the next load-more asks for the same page again.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            // Ends the footer's loading state in both offline cases.
            loadMoreListView.loadComplete();
        } else {
            // An empty list marks a fresh load: the page count is reset to 1, and a progress
            // indicator is shown until the callback dismisses it.
            if (books == null || books.size() == 0) {
                pages = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            builder.addParam("bookId", String.valueOf(bookId));
            builder.addParam("page", String.valueOf(page));
            // The callback reads the page parameter captured here, not the field, so case 1 judges
            // the page this request asked for.
            builder.url("http://api.app.example/read/party/search").build().execute(new StringCallback() {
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
                    dismissProgress();
                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                        case 0:
                            JSONObject json = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // A missing pages value becomes 0, which turns off the end-of-list
                            // check in loadPage.
                            pages = JsonUtils.getInt(json, "pages", 0);
                            int total = JsonUtils.getInt(json, "total", 0);
                            JSONArray jsonArray = JsonUtils.getJSONArray(json, "source", new JSONArray());
                            ArrayList<ReadBook> list = JsonParser2.parseReadParties(jsonArray);
                            // Entries are appended, so page 2 follows page 1 in the same list;
                            // only a reload through onClick clears it first.
                            books.addAll(list);
                            LogUtils.logError(tag, "mList", books.toString());
                            handler.sendEmptyMessage(1003);
                            break;
                        // On a later page this branch sends 1004 so page is stepped back; on the
                        // first page the views are left as they are.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            if (page > 1) handler.sendEmptyMessage(1004);
                            break;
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
     * The no-argument Handler binds to the looper of the thread that constructs it, which is the
     * main thread for an activity field, so the view updates below run there even though the
     * request callbacks post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1003 is posted after entries were added. With no entries at all, the list is
                // hidden and the message view is shown in its place.
                case 1003:
                    // 成功
                    if (books != null && books.size() == 0) {
                        loadMoreListView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A failed first page shows the error view. A failed later page lowers the field
                // so the next load-more retries it; for example, page 3 fails, page becomes 2, and
                // the next onLoadMore asks for 3 again.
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
            // Tapping the error view restarts from page 1 with an empty list, so loadPage takes
            // the fresh-load path and shows progress.
            case R.id.common_error:
                if (!ListUtils.isEmpty(books)) books.clear();
                page = 1;
                pages = 1;
                loadPage(page);
                break;
            case R.id.common_network:
                // The network view reloads only once a connection is available again; otherwise it
                // just repeats the toast.
                if (NetworkUtils.isNetworkAvailable(BookReadItemActivity.this)) {
                    if (!ListUtils.isEmpty(books)) books.clear();
                    page = 1;
                    pages = 1;
                    loadPage(page);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the number of loaded entries are ignored. The tapped entry's link
        // is passed to WebViewActivity under the extra "url".
        if (position < books.size()) {
            if (!ListUtils.isEmpty(books)) {
                ReadBook party = books.get(position);
                Intent intent = new Intent(BookReadItemActivity.this, WebViewActivity.class);
                intent.putExtra("url", party.getLink());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The field is raised before the request. A failure steps it back through handler.
        page++;
        loadPage(page);
    }
}
