/*
 * Searches books by name or ISBN against a paged HTTP endpoint and shows them in a list that loads
 * more on scroll. A search click resets currentPage to 1, clears books and calls loadPage.
 * onLoadMore increments currentPage first, and the failure paths move it back so the same page is
 * requested again. Responses are parsed in the network callback into books, then the handler's
 * messages 1003 and 1004 update the list and error states. An ISBN can also arrive through the
 * "data" extra at start or through onActivityResult; either one triggers the search button.
 * Tapping a result or the add button opens BookEditActivity.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.BookSearchAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.ModelParser;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,  LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView searchButton;
    private LinearLayout addBookBtn;
    private EditText searchEdit;

    private BookSearchAdapter adapter;
    /**
     * Text of the last search; onLoadMore reuses it so later pages match the first.
     */
    private String keyword;
    private ArrayList<Book> books;

    /**
     * Page count reported by the server. It is reset to 1 when a load starts with an empty list,
     * and 0 disables the end-of-list check in loadPage.
     */
    private int totalPages = 1;
    /**
     * 1-based index of the page last requested.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.book_search_back);
        addBookBtn = (LinearLayout) findViewById(R.id.book_add_btn);
        searchEdit = (EditText) findViewById(R.id.book_search_edittext);
        searchButton = (TextView) findViewById(R.id.book_search_btn);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.search_list);
        errorView = findViewById(R.id.error_error); loadingView = findViewById(R.id.error_message); emptyView = findViewById(R.id.error_network);

        TextView tips = (TextView) findViewById(R.id.common_no_message_tip);
        tips.setText("没有找到相关的书籍");
    }

    @Override
    protected void initData() {

        books = new ArrayList<>();
        adapter = new BookSearchAdapter(this, books);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addBookBtn.setOnClickListener(this);
        errorView.setOnClickListener(this);emptyView.setOnClickListener(this);loadingView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String isbn = intent.getStringExtra("data");
            // A non-empty ISBN fills the box and runs the search at once by simulating a click on
            // the search button.
            if (!StringUtils.isEmpty(isbn)) {
                searchEdit.setText(isbn);
                searchEdit.clearFocus();
                searchButton.performClick();
            }
        }
    }

    private void loadPage(String key, final int page) {

        // Example: with totalPages 3, a request for page 4 only marks the list as fully loaded and
        // sends nothing.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.loadAllComplete();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on the first page calls setLoadingState(true). Offline on a later page rolls
            // currentPage back, so the next load-more retries that same page.
            if (page == 1) {
                setLoadingState(true);
            } else  {
                showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            loadMoreListView.loadComplete();
            return;
        }

        // An empty list means a fresh search, so the page count resets and a progress indicator is
        // shown.
        if (books.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        setErrorState(false);



        // Requests one page of 10 books whose fields match the keyword.
        OkHttpClientManager.getBuilder()
                .addParams("searchField", key)
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .url("https://api.shop.example/merchandise/manager/bused-books-list")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                loadMoreListView.loadComplete();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(String result) {
                JSONObject json = JsonUtils.parseJSONObject(result, new JSONObject());
                LogUtils.logError(tag, "onSuccess", json.toString());
                try {
                    // statusCode arrives as a string and is parsed to an int. 0 is success, 1
                    // sends the user to login, and anything else shows the server's msg and counts
                    // as a failure.
                    int statusCode = Integer.valueOf(json.getString("statusCode"));
                    if (statusCode == 0) {
                        JSONObject dataJson = json.getJSONObject("data");
                        // The server's page count replaces totalPages, and the new page is
                        // appended to books before the handler refreshes the list.
                        totalPages = dataJson.getInt("pages");
                        ArrayList<Book> datas = ModelParser.parseBooks(dataJson.getJSONArray("source"));
                        books.addAll(datas);
                        handler.sendEmptyMessage(1003);
                    } else if (statusCode == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(json.getString("msg"));
                        handler.sendEmptyMessage(1004);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1004);
                }
                // Runs after each handled branch, including JSONException, so progress and the
                // load-more state are released.
                dismissProgress();
                loadMoreListView.loadComplete();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:  //加载成功
                    // A successful load that leaves books empty calls setListState(true);
                    // otherwise the list state is set to false and the appended rows are shown.
                    if (books != null && books.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A first-page failure shows the error state, while a later-page failure
                    // undoes the increment made in onLoadMore.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else  {
                        currentPage --;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 with result code 1 is handled; its "data" extra holds an ISBN
        // that is searched immediately.
        if (requestCode == 1003 && resultCode == 1) {
            String isbn = data.getStringExtra("data");
            searchEdit.setText(isbn);
            searchButton.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry views rerun the search with whatever text the box currently holds.
            case R.id.error_error:
                setErrorState(false);
                searchButton.performClick();
                break;
            case R.id.error_network:
                // The network view retries only once a connection is available; otherwise it just
                // shows a toast.
                if(!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchButton.performClick();
                }
                break;
            case R.id.book_search_back:
                finish();
                break;
            case R.id.book_search_btn:
                keyword = searchEdit.getText().toString();
                DisplayUtils.hideKeyboard(v);
                // The list is reset before the blank check, so a blank search still empties the
                // results.
                currentPage = 1;
                books.clear();
                adapter.notifyDataSetChanged();
                if (StringUtils.isBlank(keyword)) {
                    showToastById(R.string.please_name_isbn_hint);
                } else {
                    loadPage(keyword, currentPage);
                }
                break;
            case R.id.book_add_btn:
                // Opens the editor with no book extra.
                Intent intent1 = new Intent(this, BookEditActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions that have no loaded book behind them.
        if (position < books.size()) {
            Book book = books.get(position);
            Intent intent = new Intent(this, BookEditActivity.class);
            intent.putExtra("book", book);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        // The pre-increment asks for the next page; failures in loadPage or the handler step
        // currentPage back.
        loadPage(keyword, ++currentPage);
    }

}
