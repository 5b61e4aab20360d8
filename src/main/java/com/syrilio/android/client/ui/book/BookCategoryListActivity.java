/*
 * Shows the book sub-categories of the category passed in the launching Intent as a tappable tag
 * panel, with a paged list of matching books below it. onCreate runs initViews, which runs
 * initData; that reads the category and calls loadCategories, whose success path builds both
 * adapters in showCategories and requests the first page through loadPage. Tag taps and retry
 * clicks reset paging and call loadPage again, and onLoadMore asks for the next page. Request
 * results reach the handler as message 1003, which refreshes the list, or 1004, which marks an
 * error. pageRequest is shared by reloadFirstPage and the search callbacks so that responses to an
 * older filter are dropped.
 */
package com.syrilio.android.client.ui.book;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.MyGridView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity implements every listener it registers itself, so the back button, retry views,
 * expand tip, tag panel and book list all call back into this class.
 */
public class BookCategoryListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener, TagFlowLayout.OnTagClickListener {

    private ImageView backButton;
    private TextView titleText;
    private LinearLayout labelLinear;
    private RelativeLayout labelRelative;
    private MyGridView labelGrid;
    private TagFlowLayout tagFlowLayout;
    private LinearLayout tipsLinear;
    private TextView tipsText;
    private ImageView tipsImage;
    /**
     * Built in showCategories over categories; calling notifyDataChanged re-runs getView, which
     * recolors the selected tag.
     */
    private TagAdapter<BookCategory> labelAdapter;
    private BookItemAdapter bookAdapter;
    /**
     * Stays null until showCategories gets a non-empty category list; onClick uses that null to
     * choose between retrying the category request and reloading books. The adapter shares this
     * list, so each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Book> books;
    /**
     * Index 0 is the "全部" entry carrying the parent category id, followed by the server's
     * sub-categories; tag positions index straight into this list.
     */
    private ArrayList<BookCategory> categories;
    /**
     * Starts false, so the first tap on the tip expands the panel.
     */
    private boolean labelsExpanded;

    /**
     * The last page requested; onLoadMore raises it before the request, and failure paths lower it
     * again.
     */
    private int currentPage = 1;
    /**
     * Taken from the response's "pages" value, which reads as 0 when absent; a value of 0 turns
     * off the end-of-data check in loadPage.
     */
    private int totalPages = 1;
    /**
     * Raised each time the list restarts from page 1 for a new filter. Responses to older requests
     * are dropped.
     */
    private int pageRequest;

    /**
     * The parent category from the Intent; its id goes into every category and search request.
     */
    private BookCategory category;
    private String selectedCategoryName;
    /**
     * Starts as the parent id and is sent as categoryId only when searchMode is 2.
     */
    private int selectedCategoryId;
    // 1 = all sub-categories, 2 = only the selected sub-category
    private int searchMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finds the views and then calls initData, so listeners are only attached after
        // every view is found.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_category_list);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);

        labelLinear = (LinearLayout) findViewById(R.id.label_linear);
        labelRelative = (RelativeLayout) findViewById(R.id.label_relative);
        labelGrid = (MyGridView) findViewById(R.id.label_grid);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow_layout);
        tipsLinear = (LinearLayout) findViewById(R.id.tips_linear);
        tipsText = (TextView) findViewById(R.id.tips_text);
        tipsImage = (ImageView) findViewById(R.id.tips_image);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);

        // errorView and emptyView must be assigned before initData registers click listeners on
        // them.
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        tipsLinear.setOnClickListener(this);

        Intent intent = getIntent();
        // Without a "data" extra the listeners are still attached but nothing is requested.
        if (intent == null || intent.getSerializableExtra("data") == null) {
            return;
        }
        category = (BookCategory) intent.getSerializableExtra("data");
        if (category != null && !StringUtils.isEmpty(category.getName())) {
            titleText.setText(category.getName());
        }
        loadCategories();
    }

    /**
     * Offline, only a toast is shown and no state changes. Online, statusCode 0 hands the parsed
     * sub-categories to showCategories, 1 sends the user to login, and any other code shows the
     * server's message and posts 1004.
     */
    private void loadCategories() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToastById(R.string.request_check_net);
        } else {
            showProgress();
            OkHttpClientManager.getBuilder()
                    .addParam("typeId", String.valueOf(2))
                    .addParam("patentCategoryId", String.valueOf(category.getId()))
                    .addParam("level", String.valueOf(3))
                    .addParam("isAll", String.valueOf(1))
                    .url("http://api.app.example/book/manager/category")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            // No book page has been requested yet, so currentPage is still 1 and
                            // the handler's 1004 branch shows the error state.
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                            switch (JsonUtils.getInt(json, "statusCode", -1)) {
                                case 0:
                                    ArrayList<BookCategory> data = JsonParser2.parseBookCategories(JsonUtils.getJSONArray(json, "data", new JSONArray()));
                                    LogUtils.logError(tag, "BookChildCategoryList", data.toString());
                                    showCategories(data);
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToastById(R.string.request_overdue);
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * An empty result hides the whole panel and leaves books null, so no book list loads.
     * Otherwise the tag list is rebuilt with "全部" first and preselected, the panel is sized, both
     * adapters are created and the current page is requested.
     */
    private void showCategories(ArrayList<BookCategory> data) {
        if (!ListUtils.isEmpty(data)) {
            labelLinear.setVisibility(View.VISIBLE);
            if (!ListUtils.isEmpty(categories)) {
                categories.clear();
            } else {
                categories = new ArrayList<>();
            }

            selectedCategoryId = category.getId();
            BookCategory bookCategory1 = new BookCategory();
            bookCategory1.setName("全部");
            bookCategory1.setId(selectedCategoryId);
            categories.add(bookCategory1);

            categories.addAll(data);
            selectedCategoryName = "全部";
            // With fewer than 18 entries, "全部" included, the panel wraps its content and the
            // expand tip is hidden; from 18 up it is fixed at 89dp and the tip shows. For example,
            // 17 sub-categories plus "全部" makes 18, so the panel starts collapsed.
            int defaultLabelHeight = DisplayUtils.dpToPx(this, 89);

            if (categories.size() < 18) {
                tipsLinear.setVisibility(View.GONE);
                ViewUtils.setViewSize(labelRelative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                tipsLinear.setVisibility(View.VISIBLE);
                ViewUtils.setViewSize(labelRelative, ViewGroup.LayoutParams.MATCH_PARENT, defaultLabelHeight);
            }

            labelAdapter = new TagAdapter<BookCategory>(categories) {
                @Override
                public View getView(FlowLayout parent, int position, BookCategory subCategory) {
                    TextView tv = (TextView) LayoutInflater.from(BookCategoryListActivity.this).inflate(R.layout.layout_book_category_label, tagFlowLayout, false);
                    tv.setText(subCategory.getName());
                    // The highlight is matched by name, so every tag that shares the selected name
                    // is drawn orange.
                    if (selectedCategoryName.equals(subCategory.getName())) {
                        tv.setTextColor(getResources().getColor(R.color.common_orange));
                    } else {
                        tv.setTextColor(getResources().getColor(R.color.common_text44));
                    }
                    return tv;
                }
            };
            tagFlowLayout.setAdapter(labelAdapter);
            tagFlowLayout.setOnTagClickListener(this);

            // A fresh list and adapter are made on each successful category load, so loadPage
            // always sees a non-null books afterwards.
            books = new ArrayList<>();
            bookAdapter = new BookItemAdapter(this, books);
            loadMoreListView.setLoadMoreListen(this);
            loadMoreListView.setAdapter(bookAdapter);
            loadMoreListView.setOnItemClickListener(this);
            loadPage(currentPage);
        } else {
            labelLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false, leaving the tap unhandled, when there are no categories. Otherwise it records
     * the tapped tag, picks the search mode, redraws the tags, collapses the panel and restarts
     * paging from page 1.
     */
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        if (ListUtils.isEmpty(categories)) {
            return false;
        }
        selectedCategoryId = categories.get(position).getId();
        selectedCategoryName = categories.get(position).getName();

        // The "全部" entry selects mode 1, so the search sends only parentCategoryId.
        if (selectedCategoryName.equals("全部")) {
            searchMode = 1;
        } else {
            searchMode = 2;
        }

        labelAdapter.notifyDataChanged();
        // Passing true always takes the collapse branch of toggleLabels, which leaves the panel
        // unchanged if it has no tip or is under 90dp tall.
        toggleLabels(true);
        reloadFirstPage();
        return true;
    }

    /**
     * Raising pageRequest before the request makes callbacks from earlier requests return early.
     * For example, a request for tag A captures 0; tapping tag B raises the counter to 1, so A's
     * late response sees 0 != 1 and does not append its books to B's list.
     */
    private void reloadFirstPage() {
        if (!ListUtils.isEmpty(books)) {
            books.clear();
            bookAdapter.notifyDataSetChanged();
        }
        currentPage = 1;
        totalPages = 1;
        pageRequest++;
        loadPage(currentPage);
    }

    /**
     * Three cases apply. Past the last page (page 4 when totalPages is 3) the list is told there
     * is no more data. Offline, page 1 shows the loading state, while a later page shows a toast
     * and undoes onLoadMore's increment. Otherwise the search request is sent.
     */
    private void loadPage(int page) {
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToastById(R.string.request_check_net);
                currentPage--;
            }
            loadMoreListView.loadComplete();
        } else {
            // Only a load into an empty list shows the blocking progress and resets totalPages;
            // later pages rely on the list's own load-more state.
            if (books.size() == 0) {
                totalPages = 1;
                showProgress();
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            // The counter value is captured at send time so that both callbacks can compare it
            // with the current one.
            final int request = pageRequest;
            builder.addParam("parentCategoryId", String.valueOf(category.getId()));
            // In mode 2 the selected sub-category narrows the search; mode 1 searches the whole
            // parent category.
            if (searchMode != 1) {
                builder.addParam("categoryId", String.valueOf(selectedCategoryId));
            }
            builder.addParam("page", String.valueOf(page))
                    .url("http://api.app.example/book/manager/search")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            if (request != pageRequest) {
                                return;
                            }
                            dismissProgress();
                            e.printStackTrace();
                            loadMoreListView.loadComplete();
                            LogUtils.logError(tag, "onError", e.toString());
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (request != pageRequest) {
                                return;
                            }
                            dismissProgress();
                            loadMoreListView.loadComplete();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                            switch (JsonUtils.getInt(json, "statusCode", -1)) {
                                case 0:
                                    JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                    // Stored before the books are appended so that the next
                                    // onLoadMore can tell whether it has passed the last page.
                                    totalPages = JsonUtils.getInt(data, "pages", 0);
                                    ArrayList<Book> result = JsonParser2.parseBooks2(JsonUtils.getJSONArray(data, "source", new JSONArray()));
                                    // Pages are appended, so the list grows with each load-more;
                                    // every reset path clears it before page 1.
                                    books.addAll(result);
                                    LogUtils.logError(tag, "mList", books.toString());
                                    // The handler then picks the list or empty state from
                                    // books.size() and refreshes the adapter.
                                    handler.sendEmptyMessage(1003);
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(json, "msg", "");
                                    showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Both retry views reload from page 1; the error view first retries the category request if
     * that request never produced a book list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(BookCategoryListActivity.this)) {
                    if (!ListUtils.isEmpty(books)) {
                        books.clear();
                        bookAdapter.notifyDataSetChanged();
                    }
                    currentPage = 1;
                    totalPages = 1;
                    loadPage(currentPage);
                } else {
                    showToastById(R.string.request_check_net);
                }
                break;
            case R.id.common_error:
                // A null books list means showCategories never got categories, so there is no
                // filter to search with yet.
                if (books == null) {
                    loadCategories();
                    break;
                }
                if (!ListUtils.isEmpty(books)) {
                    books.clear();
                    bookAdapter.notifyDataSetChanged();
                }
                currentPage = 1;
                totalPages = 1;
                loadPage(currentPage);
                break;
            case R.id.tips_linear:
                toggleLabels(false);
                break;
        }
    }

    /**
     * Called with false by the tip, which toggles the panel, and with true by a tag tap, which
     * only collapses it. Expanding sizes the panel to the tag layout's height plus 20px, or to
     * 90dp if the tags are shorter. For example, where 90dp is 270px, tags 300px tall give a 320px
     * panel.
     */
    private void toggleLabels(boolean showCount) {
        int defaultLabelHeight = DisplayUtils.dpToPx(this, 90);
        if (!labelsExpanded && !showCount) {
            int newHeight = tagFlowLayout.getHeight();
            if (newHeight > defaultLabelHeight) {
                newHeight += 20;
            } else {
                newHeight = defaultLabelHeight;
            }
            ViewUtils.setViewSize(labelRelative, ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
            tipsLinear.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 3));
            // The tip's label and arrow switch so that the next tap collapses the panel.
            tipsText.setText("折叠");
            tipsImage.setImageResource(R.drawable.common_arrow_blue_up);
            labelsExpanded = true;
        } else {
            int newHeight = labelRelative.getHeight();
            // A panel without the expand tip (the wrap-content case with fewer than 18 tags) or
            // shorter than 90dp is left alone, so tapping a tag doesn't force a fixed height on it.
            if (tipsLinear.getVisibility() != View.VISIBLE || newHeight < defaultLabelHeight) {
                return;
            }
            ViewUtils.setViewSize(labelRelative, ViewGroup.LayoutParams.MATCH_PARENT, defaultLabelHeight);
            tipsLinear.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 3));
            tipsText.setText("展开");
            tipsImage.setImageResource(R.drawable.common_arrow_blue_down);
            labelsExpanded = false;
        }
    }

    /**
     * Positions at or past the end of books are ignored; other rows open BookDetailActivity with
     * the book's id and a "from" marker.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= books.size()) {
        } else if (!ListUtils.isEmpty(books)) {
            Book book = books.get(position);
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("id", book.getId());
            intent.putExtra("from", "BookListActivity");
            startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        loadPage(++currentPage);
    }

    /**
     * Message 1003 is posted by a successful search, and 1004 by failures of either request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    if (books.size() > 0) {
                        setListState(false);
                    } else {
                        setListState(true);
                    }
                    bookAdapter.notifyDataSetChanged();
                    break;
                case 1004:
                    // A failed first page shows the error state. A failed later page steps back so
                    // that the next load-more asks for the same page: if page 3 fails, currentPage
                    // returns to 2 and the next scroll requests 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };
}
