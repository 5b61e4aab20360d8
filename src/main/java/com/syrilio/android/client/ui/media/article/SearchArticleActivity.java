/*
 * Searches articles by keyword and lets the user delete a result or move it to another category. A
 * keyword comes from the edit field or a tapped history row. searchArticles records it in the
 * stored history, then pages results into the load-more list through SearchResultCallback, and
 * page and totalPages are shared between the activity and that callback. The category list is
 * fetched once at start so that the move dialog has entries. A timer task brings up the keyboard
 * about a second after start by handing the work to a main-looper handler, and onDestroy cancels
 * both.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ArticleListAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.model.ArticleInfo;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import android.os.Looper;
import android.widget.AdapterView;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.HistoryDeleteMenu;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.TimerTask;

public class SearchArticleActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, ArticleListAdapter.ArticleDeleteListener,
        ArticleListAdapter.ArticleSortListener, LoadMoreListView.OnLoadMoreListener {

    static final String TAG = SearchArticleActivity.class.getSimpleName();
    private View backButton;
    EditText searchEdit;
    private Button searchButton;
    LinearLayout historyLayout;
    private SwipeMenuListView historyListView;
    private Button clearButton;
    ArticleListAdapter articleAdapter;
    SwipeMenuAdapter historyAdapter;
    ArrayList<ArticleInfo> articles;
    ArrayList<Category> categories;
    ArrayList<String> searchHistory;
    /**
     * Set by the text watcher: true while the field has text that passes the input check, which
     * turns the search button into a search rather than a close.
     */
    private boolean hasKeyword;
    /**
     * The keyword of the shown results, taken when a search starts. Later pages and retries use it.
     */
    String searchKeyword = "";
    /**
     * Page last asked for, starting at 1; onLoadMore raises it, and refused or offline loads lower
     * it.
     */
    int page = 1;
    /**
     * Page count from the last reply; it is 0 when the reply had none, which searchArticles treats
     * as no limit.
     */
    int totalPages = 1;
    /**
     * Bound to the main looper so that the timer's work can reach the views.
     */
    Handler handler = new SearchHandler(this);
    /**
     * Runs the one delayed keyboard task; cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels a keyboard task that has not yet run and drops one already posted, so neither
        // touches the field after destroy.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);
        backButton = findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText)findViewById(R.id.search_edit);
        searchButton = (Button)findViewById(R.id.search_btn);
        historyLayout = (LinearLayout)findViewById(R.id.swipemenu_linear);
        historyListView = (SwipeMenuListView)findViewById(R.id.swipemenu_listview);
        clearButton = (Button)findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView)findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The watcher switches the search button between its two labels and sets hasKeyword.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("标题/作者");
        clearButton.setOnClickListener(this);
        categories = new ArrayList<Category>();
        // Categories load now so the move dialog has entries; offline, only a toast shows and the
        // list stays empty.
        loadCategories();
        articles = new ArrayList<ArticleInfo>();
        articleAdapter = new ArticleListAdapter(this, articles);
        articleAdapter.setDeleteListener(this);
        articleAdapter.setSortListener(this);
        loadMoreListView.setAdapter(articleAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setDivider(null);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        loadSearchHistory();
        timer = new Timer();
        // About one second after setup, the keyboard is brought up for the search field.
        timer.schedule(new ShowKeyboardTask(this), 1000);
    }

    private void loadSearchHistory() {
        // Stored keywords fill the swipe list; with none, the history section is hidden and no
        // adapter or listeners are set.
        searchHistory = SearchHistoryStore.getHistory(this);
        if (ListUtils.isEmpty(searchHistory)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, searchHistory);
            historyListView.setAdapter(historyAdapter);
            HistoryMenuCreator creator = new HistoryMenuCreator(this);
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuItemClickListener(this));
            historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    private void loadCategories() {
        boolean hasNetwork = NetworkUtils.isConnected(this);
        if (!hasNetwork) {
            showToast(getString(R.string.request_check_net));
        } else {
            HttpClient.get()
                    .url("https://api.mediahub.example/wemedia/list-category")
                    .addParam("wemediaType", String.valueOf(1))
                    .build()
                    .enqueue(new SearchCategoryCallback(this));
        }
    }

    private void searchArticles(final int page) {
        // Uses the saved keyword, not the field, so a later page matches the first even if the
        // field was edited since.
        String keyword = searchKeyword;
        ArrayList<String> history = SearchHistoryStore.getHistory(this);
        if (!ListUtils.isEmpty(history)) {
            // A new keyword is saved only while fewer than 5 are stored and it is not already
            // there; with 5 stored, a sixth keyword is searched but not saved.
            if (history.size() < 5 && !StringUtils.isEmpty(keyword) && !history.contains(keyword)) {
                history.add(keyword);
                SearchHistoryStore.saveHistory(this, history);
            }
        } else {
            if (!StringUtils.isEmpty(keyword)) {
                ArrayList<String> temp = new ArrayList<String>();
                temp.add(keyword);
                SearchHistoryStore.saveHistory(this, temp);
            }
        }
        // A totalPages of 0 means no count is known, so the request goes out. Otherwise page must
        // not pass the count: with 3 pages, page 4 only shows the last-page toast.
        if (page <= totalPages || totalPages == 0) {
            boolean hasNetwork = NetworkUtils.isConnected(this);
            if (!hasNetwork) {
                // Offline on the first page, the network view replaces the list; on later pages
                // a message is shown and the page steps back, so the next scroll asks for it again.
                if (page == 1) {
                    showNetworkView(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    this.page--;
                }
                loadMoreListView.onLoadComplete();
            } else {
                // Only when no results are shown yet does it reset the count, clear the error view
                // and show the loading indicator; appended pages load without these.
                if (articles == null || articles.size() == 0) {
                    totalPages = 1;
                    showErrorView(false);
                    showLoading();
                }
                // Sends the keyword as title, 10 results per page.
                HttpClient.get()
                        .addParam("title", keyword)
                        .addParam("type", String.valueOf(1))
                        .addParam("page", String.valueOf(page))
                        .addParam("perPage", String.valueOf(10))
                        .url("https://api.mediahub.example/wemedia/list")
                        .build()
                        .enqueue(new SearchResultCallback(this));
            }
        } else {
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadComplete();
        }
    }

    @Override
    protected void showErrorView(boolean show) {
        // The error view and the result list take each other's place.
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNetworkView(boolean show) {
        // Same swap as showErrorView, with the network view in place of the error view.
        if (show) {
            networkView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // Advanced before the call; searchArticles steps it back when offline, and the callback
        // does so when refused.
        page++;
        searchArticles(page);
    }

    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.common_dialog_new, null);
        //设置Dialog的宽全屏
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();
        TextView tipsView = (TextView)v.findViewById(R.id.tips);
        Button cancelButton = (Button)v.findViewById(R.id.cancel);
        Button deleteButton = (Button)v.findViewById(R.id.ok);
        tipsView.setText("确定删除该文章吗？");
        deleteButton.setOnClickListener(new ArticleDeleteConfirmListener(this, dialog, position));
        cancelButton.setOnClickListener(new ArticleDeleteCancelListener(this, dialog));
    }

    final void deleteArticle(int position) {
        // The item is read before the network check and passed to the callback, which removes that
        // object on success.
        ArticleInfo item = articles.get(position);
        String id = item.getId();
        boolean hasNetwork = NetworkUtils.isConnected(this);
        if (!hasNetwork) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            HttpClient.get()
                    .addParam("wemediaId", id)
                    .url("https://api.mediahub.example/wemedia/delete-wemedia")
                    .build().enqueue(new ArticleDeleteCallback(this, item));
        }
    }

    /**
     * Full-width picker over the categories loaded at start; the ok button is hidden, so tapping a
     * category is the choice.
     */
    private void showSortDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
        //设置Dialog的宽全屏
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();
        SortListAdapter adapter = new SortListAdapter(categories, this, false);
        adapter.setListener(new ArticleSortSelectCallback(this, dialog, position));
        ListView categoryListView = (ListView)v.findViewById(R.id.sort_list);
        categoryListView.setAdapter(adapter);
        TextView titleView = (TextView)v.findViewById(R.id.list_title);
        View okButton = (View)v.findViewById(R.id.ok);
        View cancelButton = (View)v.findViewById(R.id.cancel);
        titleView.setText(getString(R.string.classification_choose_please));
        okButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new ArticleSortCancelListener(this, dialog));
    }

    private void updateCategory(int position, String categoryId) {
        boolean hasNetwork = NetworkUtils.isConnected(this);
        if (!hasNetwork) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            // Sends the article's wemediaId; on success only a toast shows and the article stays
            // listed.
            String newsId = articles.get(position).getWemediaId();
            HttpClient.post()
                    .addParam("wemediaId", newsId)
                    .addParam("categoryId", categoryId)
                    .url("https://api.mediahub.example/wemedia/update-cateogry")
                    .build()
                    .enqueue(new ArticleUpdateCallback(this));
        }
    }

    @Override
    public void onArticleDeleteClicked(int position) {
        showDeleteDialog(position);
    }

    @Override
    public void onArticleSortClicked(int position) {
        showSortDialog(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retries the current page, not page 1; after a refused first page, page is still 1.
            case R.id.common_error:
                showErrorView(false);
                searchArticles(page);
                break;
            case R.id.common_network:
                // Retries only with a connection; without one the network view stays and a toast
                // shows.
                boolean hasNetwork = NetworkUtils.isConnected(this);
                if (!hasNetwork) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    showNetworkView(false);
                    searchArticles(page);
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.clear_search:
                // Empties and stores the history, then hides the section at once.
                ArrayList<String> history = SearchHistoryStore.getHistory(this);
                history.clear();
                SearchHistoryStore.saveHistory(this, history);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.search_btn:
                // With text the button searches; with an empty field it closes the screen.
                if (hasKeyword) {
                    historyLayout.setVisibility(View.GONE);
                    if (!ListUtils.isEmpty(articles)) {
                        articles.clear();
                        articleAdapter.notifyDataSetChanged();
                    }
                    // The keyword is fixed here and the page counters are reset, so the search
                    // begins at page 1 of a new count.
                    searchKeyword = searchEdit.getText().toString().trim();
                    page = 1;
                    totalPages = 1;
                    searchArticles(page);
                    // Hides the keyboard after the search starts; the manager can be null, so it
                    // is checked.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean isConsumed;
        // Either the IME search action or the Enter key triggers a search. With a key event, only
        // ACTION_DOWN clicks, so one press searches once, yet both down and up are consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            isConsumed = true;
        } else {
            isConsumed = false;
        }
        return isConsumed;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String searchKey = searchEdit.getText().toString().trim();
            // Text that fails StringUtils.isInvalidInput leaves the button label and hasKeyword as
            // they were.
            if (!StringUtils.isInvalidInput(SearchArticleActivity.this, searchKey)) {
                // Checks the untrimmed length, so spaces alone count as a keyword here, though the
                // trimmed text is what gets searched.
                if (searchEdit.length() > 0) {
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }

    /** The screen's handler: runs on the main looper what the timer task hands over. */
    static class SearchHandler extends Handler {
        SearchHandler(SearchArticleActivity activity) {
            // The activity argument is not kept; the handler only needs the main looper.
            super(Looper.getMainLooper());
        }
    }

    /** Runs on the timer's thread: has the keyboard shown for the search field on the main one. */
    static class ShowKeyboardTask extends TimerTask {
        private final SearchArticleActivity activity;

        ShowKeyboardTask(SearchArticleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Posting back is needed because views may only be touched on the main thread, and the
            // timer runs elsewhere.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showKeyboard(activity.searchEdit);
                }
            });
        }
    }

    static class HistoryMenuCreator extends HistoryDeleteMenu {
        HistoryMenuCreator(SearchArticleActivity activity) {
            super(activity);
        }
    }

    /** The delete button of a history row: the keyword leaves the stored history. */
    static class SwipeMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        private final SearchArticleActivity activity;

        SwipeMenuItemClickListener(SearchArticleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Removes the keyword from the in-memory list the adapter shows, then stores that
            // list; the section hides once the list is empty.
            activity.searchHistory.remove(position);
            activity.historyAdapter.notifyDataSetChanged();
            if (activity.searchHistory.isEmpty()) {
                activity.historyLayout.setVisibility(View.GONE);
            }
            SearchHistoryStore.saveHistory(activity, activity.searchHistory);
        }
    }

    /** A history row tapped: its keyword is searched from the first page. */
    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchArticleActivity activity;

        HistoryItemClickListener(SearchArticleActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DisplayUtils.hideKeyboard(activity.searchEdit);
            activity.historyLayout.setVisibility(View.GONE);
            String keyword = activity.searchHistory.get(position);
            // Puts the keyword in the field with the cursor at its end, which also runs the text
            // watcher.
            activity.searchEdit.setText(keyword);
            activity.searchEdit.setSelection(keyword.length());
            // Old results go before the new first page is asked for; totalPages keeps its previous
            // value.
            activity.articles.clear();
            activity.searchKeyword = keyword;
            activity.page = 1;
            activity.searchArticles(activity.page);
        }
    }

    /** The article categories, {"data": [category, …]}, for the move dialog. */
    static class SearchCategoryCallback extends MediaRequestCallback {
        private final SearchArticleActivity activity;

        SearchCategoryCallback(SearchArticleActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categories.clear();
            // Replaces the list the move dialog reads; a missing data array leaves it empty.
            activity.categories.addAll(JSON.parseArray(data.toString(), Category.class));
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_type_info;
        }
    }

    /** One page of found articles, {"data": {"pages": n, "source": [article, …]}}. */
    static class SearchResultCallback extends MediaRequestCallback {
        private final SearchArticleActivity activity;

        SearchResultCallback(SearchArticleActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.dismissLoading();
            activity.loadMoreListView.onLoadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing pages value gives 0, which searchArticles reads as no limit.
            activity.totalPages = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            // Appended after earlier pages; a new search cleared the list before asking.
            activity.articles.addAll(JSON.parseArray(source.toString(), ArticleInfo.class));
            activity.articleAdapter.notifyDataSetChanged();
            // The message view shows only when the whole result list is still empty after this
            // page.
            activity.messageView.setVisibility(activity.articles.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onRefused() {
            activity.dismissLoading();
            activity.loadMoreListView.onLoadComplete();
            // A refused first page puts the error view in place of the list; a later page steps
            // back so the next scroll retries it.
            if (activity.page == 1) {
                activity.showErrorView(true);
            } else {
                activity.page--;
            }
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** The article was deleted: it leaves the results. */
    static class ArticleDeleteCallback extends MediaRequestCallback {
        private final SearchArticleActivity activity;
        private final ArticleInfo item;

        ArticleDeleteCallback(SearchArticleActivity activity, ArticleInfo item) {
            super(activity);
            this.activity = activity;
            this.item = item;
        }

        @Override
        protected void onData(JSONObject json) {
            // Removes the captured object rather than the position, so it is the article that was
            // confirmed.
            activity.articles.remove(item);
            activity.articleAdapter.notifyDataSetChanged();
            activity.showToastById(R.string.success_delete);
        }
    }

    /** The article went to another category; it stays among the results. */
    static class ArticleUpdateCallback extends MediaRequestCallback {
        ArticleUpdateCallback(SearchArticleActivity activity) {
            super(activity);
        }

        @Override
        protected void onData(JSONObject json) {
            // Only a success toast shows; the article stays where it is in the results.
            host.showToastById(R.string.success_class);
        }
    }

    static class ArticleDeleteConfirmListener implements View.OnClickListener {
        private final SearchArticleActivity activity;
        private final Dialog dialog;
        private final int position;

        ArticleDeleteConfirmListener(SearchArticleActivity activity, Dialog dialog, int position) {
            this.activity = activity;
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Dismissed first, so the dialog closes whether or not deleteArticle finds a
            // connection.
            dialog.dismiss();
            activity.deleteArticle(position);
        }
    }

    /** A category chosen for the article at the position. */
    static class ArticleSortSelectCallback implements SortListAdapter.SortListAdapterListener {
        private final SearchArticleActivity activity;
        private final Dialog dialog;
        private final int articlePosition;

        ArticleSortSelectCallback(SearchArticleActivity activity, Dialog dialog, int articlePosition) {
            this.activity = activity;
            this.dialog = dialog;
            this.articlePosition = articlePosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // position is the category row; articlePosition is the article chosen when the dialog
            // opened.
            dialog.dismiss();
            activity.updateCategory(articlePosition, item.getId());
        }
    }

    /**
     * Cancel only dismisses the dialog; the activity argument is not kept, as in the sort cancel
     * listener below.
     */
    static class ArticleDeleteCancelListener extends DismissDialogListener {
        ArticleDeleteCancelListener(SearchArticleActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class ArticleSortCancelListener extends DismissDialogListener {
        ArticleSortCancelListener(SearchArticleActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
