/*
 * Searches books by keyword with paged GET requests and lists the results. The search button
 * captures the keyword, resets paging and requests page 1; loadMore asks for the next page with
 * that same keyword. A "data" extra at start, or a result from request 200 with result code 1,
 * fills the box and runs a search. Tapping a result opens BookEditActivity with that book, and the
 * add button opens it with no book. The error and network views retry by clicking the search
 * button.
 */
package com.syrilio.android.client.ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.BookAdapter;
import com.syrilio.android.client.model.BookInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class BookSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    ArrayList<BookInfo> books;
    BookAdapter bookAdapter;
    /**
     * loadBooks refuses any page beyond this unless it is 0. For example, with totalPages 2,
     * loadMore to page 3 shows the last-page toast and rolls currentPage back to 2.
     */
    int totalPages = 1;
    int currentPage = 1;
    Handler handler = new SearchHandler(this);
    private ImageView backButton;
    private LinearLayout addBookLayout;
    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Set only when the search button is pressed and reused by loadMore, so edits to the box do
     * not affect later pages until search is pressed again.
     */
    private String keyword;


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
        addBookLayout = (LinearLayout) findViewById(R.id.book_add_btn);
        searchEdit = (EditText) findViewById(R.id.book_search_edittext);
        searchButton = (TextView) findViewById(R.id.book_search_btn);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.search_list);

        errorView = findViewById(R.id.error_error);
        messageView = findViewById(R.id.error_message);
        networkView = findViewById(R.id.error_network);
        TextView tipTextView = (TextView) findViewById(R.id.common_no_message_tip);
        tipTextView.setText("没有找到相关的书籍");
    }

    @Override
    protected void initData() {
        books = new ArrayList<>();
        bookAdapter = new BookAdapter(this, books);
        loadMoreListView.setAdapter(bookAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addBookLayout.setOnClickListener(this);

        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        messageView.setOnClickListener(this);

        Intent intent = getIntent();
        // performClick runs the search handler at once, so a passed-in keyword is searched as soon
        // as the screen opens.
        if (intent != null) {
            String data = intent.getStringExtra("data");
            if (!StringUtils.isEmpty(data)) {
                searchEdit.setText(data);
                searchEdit.clearFocus();
                searchButton.performClick();
            }
        }

    }

    /**
     * Checks run in order: past the last page, then offline, then request. In the first two cases
     * currentPage is rolled back for pages after 1 and onLoadComplete ends the footer's loading
     * state.
     */
    private void loadBooks(String name, int page) {
        if (page > totalPages && totalPages != 0) {
            showToast(getString(R.string.request_last));
            currentPage = page - 1;
            loadMoreListView.onLoadComplete();
        } else {
            if (!NetworkUtils.isConnected(this)) {
                if (page == 1) {
                    showNetworkState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    currentPage = page - 1;
                }
                loadMoreListView.onLoadComplete();
            } else {
                // Only an empty list resets totalPages to 1 and shows the blocking loader; later
                // pages load behind the footer.
                if (books.size() == 0) {
                    totalPages = 1;
                    showMessageState(false);
                    showLoading();
                }
                showErrorState(false);
                // Each request sends the keyword as searchField along with 10 results per page;
                // SearchCallback receives this activity to handle the reply.
                HttpClient.get().addParams("searchField", name)
                        .addParams("page", String.valueOf(page))
                        .addParams("perPage", String.valueOf(10))
                        .url("https://api.store.example/merchandise/manager/bused-books-list")
                        .build().execute(new SearchCallback(this));

            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with result code 1 is handled; the returned "data" replaces the
        // keyword and starts a new search.
        if (requestCode == 200 && resultCode == 1) {
            String data1 = data.getStringExtra("data");
            searchEdit.setText(data1);
            searchButton.performClick();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries with whatever text is in the box now, through the same path as a manual
            // search.
            case R.id.error_error:
                showErrorState(false);
                searchButton.performClick();
                break;
            case R.id.error_network:
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkState(false);
                    searchButton.performClick();
                }
                break;
            case R.id.book_search_back:
                finish();
                break;
            // The page and the list are reset before the keyword is checked, so a blank search
            // still empties the results.
            case R.id.book_search_btn:
                keyword = searchEdit.getText().toString();
                ViewUtils.hideSoftInput(v);
                currentPage = 1;
                books.clear();
                bookAdapter.notifyDataSetChanged();
                if (StringUtils.isBlank(keyword)) {
                    showToastRes(R.string.please_name_isbn_hint);
                } else {
                    loadBooks(keyword, currentPage);
                }
                break;
            case R.id.book_add_btn:
                startActivity(new Intent(this, BookEditActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past books.size() are ignored, so only rows backed by a book open the
        // editor.
        if (position < books.size()) {
            BookInfo bookInfo = books.get(position);
            Intent intent = new Intent(this, BookEditActivity.class);
            intent.putExtra("book", bookInfo);
            startActivity(intent);
        }
    }

    @Override
    public void loadMore() {
        currentPage++;
        loadBooks(keyword, currentPage);
    }
}
