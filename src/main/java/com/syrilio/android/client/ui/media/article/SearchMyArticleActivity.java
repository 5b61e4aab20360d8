/*
 * Searches the signed-in user's own media articles by keyword, shows the results page by page in a
 * load-more list, and lets each row be deleted, moved to a category or opened in a web view. A
 * search starts from the search button, the keyboard's search key or a tapped history entry: each
 * sets searchKeyword and page to 1, then calls searchArticles, which records the keyword in the
 * recent-search history and requests one page. That response is appended to articles, and the
 * handler's message 1003 or 1004 then updates the views. The shared paging state (page,
 * totalPages, articles, searchKeyword) is read and changed by the load-more callback, the retry
 * views and the handler. The category list is fetched once at start-up and is later offered by the
 * grouping dialog.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.media.ArticleAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.MenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询我的图文
 */
public class SearchMyArticleActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ArticleAdapter.OnDeleteListener,
        ArticleAdapter.OnGroupListener, LoadMoreListView.OnLoadMoreListener {

    private View backView;
    private EditText searchEdit;
    private Button searchButton;

    private LinearLayout historyLayout;
    private SwipeMenuListView historyListView;
    private Button clearSearchButton;

    /**
     * Reports delete and group taps on a row by its position, which onDelete and onGroup pass on
     * to the matching dialog.
     */
    private ArticleAdapter articleAdapter;

    /**
     * 搜索历史
     */
    private SwipeMenuAdapter historyAdapter;
    /**
     * Recent keywords, newest first; searchArticles caps it at five, and every change is written
     * back through UserSession.
     */
    private ArrayList<String> history;
    /**
     * 标记搜索框有没有文字
     */
    private boolean hasSearchText;
    /**
     * 当前结果的关键字，搜索开始时取得；后续页与重试都用它
     */
    private String searchKeyword = "";

    /**
     * 图文列表
     */
    private ArrayList<MediaArticle> articles;
    /**
     * 图文分类列表
     */
    private ArrayList<SortInfo> categories;
    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * Page count taken from the last successful response's data.pages, or 0 when that is missing.
     * searchArticles stops paging once page exceeds it, and a new search with an empty list resets
     * it to 1.
     */
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews binds the views and then calls initData, so listeners and adapters are only
        // attached once the views exist.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        backView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);

        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearSearchButton = (Button) findViewById(R.id.clear_search);

        // These four views are inherited fields. Here emptyView is the offline hint toggled by
        // setLoadingState, and loadingView is the no-results view shown by message 1003.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // The watcher keeps hasSearchText and the button label in step with the text, which
        // decides whether the button searches or closes the screen.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("标题/作者");
        clearSearchButton.setOnClickListener(this);

        categories = new ArrayList<>();
        // Categories are fetched up front so the grouping dialog has something to list; if this
        // request fails or the device is offline, the list stays empty.
        requestCategories();

        articles = new ArrayList<>();
        // The adapter holds this same list, so later appends or removals on articles only show
        // after notifyDataSetChanged.
        articleAdapter = new ArticleAdapter(this, articles);
        articleAdapter.setDeleteListener(this);
        articleAdapter.setGroupListener(this);
        loadMoreListView.setAdapter(articleAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        loadHistory();

        // The keyboard is shown after a 1000 ms delay. Cancelling the timer inside its only task
        // lets the timer's background thread end after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Reads the saved keywords. With none, it hides the history panel and sets no adapter or
     * listeners. Otherwise it binds the list with a one-item swipe menu for deletion and a tap
     * that reruns that search.
     */
    private void loadHistory() {
        history = UserSession.getManageArticleHistory(this);
        if (ListUtils.isEmpty(history)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, history);
            historyListView.setAdapter(historyAdapter);

            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchMyArticleActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
                    deleteItem.setWidth(132);
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // keyword is a String, so remove takes it as an object and drops the first
                    // equal entry rather than the one at an index.
                    String keyword = history.get(position);
                    history.remove(keyword);
                    historyAdapter.notifyDataSetChanged();

                    if (history.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }

                    // Saves the shortened list so the deleted keyword does not come back on the
                    // next visit.
                    UserSession.setManageArticleHistory(SearchMyArticleActivity.this, history);
                }
            });
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);

                    // setText also fires SearchTextWatcher, so the button switches to its search
                    // label. Selecting the whole text lets the next keystroke replace it.
                    String key = history.get(position);
                    searchEdit.setText(key);
                    searchEdit.setSelection(0, key.length());

                    // Starts a fresh first page for the tapped keyword. articles is cleared first
                    // because searchArticles only appends to it.
                    articles.clear();
                    searchKeyword = key;
                    page = 1;
                    searchArticles(page);
                }
            });
        }
    }

    /**
     * Loads the category choices. Status 0 replaces categories, status 1 means the session has
     * expired and opens login, and any other status shows the server's msg.
     */
    private void requestCategories() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            String url = "http://api.app.example/wemedia/list-category";
            OkHttpClientManager.get()
                    .url(url)
                    .addParams("wemediaType", String.valueOf(1))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.logError(tag, "onSuccess", result);

                    // A body that fails to parse falls back to an empty object, so statusCode
                    // reads as -1 and the default branch runs.
                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                            categories = JsonParser2.parseSortedNames(jsonArray);
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Records the keyword in the history, then requests the given page. The result reaches the
     * views through handler messages: 1003 on success and 1004 on failure. It runs again for every
     * load-more page and every retry, so the keyword is moved to the front of the history each
     * time.
     */
    private void searchArticles(int page) {
        //存储搜索历史
        String key = searchKeyword;
        // An empty keyword is left out of the history, but the request below still runs with an
        // empty title.
        if (!StringUtils.isEmpty(key)) {
            if (ListUtils.isEmpty(history)) {
                ArrayList<String> keys = new ArrayList<>();
                keys.add(key);
                // With no saved list yet, history becomes the list that UserSession returns after
                // saving the single keyword.
                history = UserSession.setManageArticleHistory(this, keys);
            } else {
                // Removing an existing copy first keeps the keyword only once. For example,
                // searching c in [a,b,c] gives [c,a,b].
                if (history.contains(key)) {
                    int index = history.indexOf(key);
                    history.remove(index);
                }

                // At five entries the oldest is dropped before the new one is added at the front.
                // For example, [a,b,c,d,e] plus f becomes [f,a,b,c,d].
                if (history.size() == 5) {
                    history.remove(4);
                    history.add(0, key);
                } else {
                    history.add(0, key);
                }

                UserSession.setManageArticleHistory(this, history);
            }
        }

        // For example, with totalPages 3, a load-more that asks for page 4 only tells the list
        // there is no more data. When totalPages is 0 this check is skipped and the request is
        // sent.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            // Offline on the first page, the network hint replaces the list. On a later page, the
            // increment from onLoadMore is undone so the same page is asked for next time.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                // The parameter page shadows the field, so this.page is needed to roll back the
                // shared counter.
                this.page--;
            }
            loadMoreListView.loadComplete();
        } else {
            // Progress and the reset of totalPages happen only when nothing is listed yet, so
            // later pages load without the blocking progress view.
            if (articles == null || articles.size() == 0) {
                totalPages = 1;
                setErrorState(false);
                showProgress();
            }

            String url = "http://api.app.example/wemedia/list";
            // Asks for 10 items per page. The keyword goes in as title, so it is matched against
            // whatever the server searches for that parameter.
            OkHttpClientManager.get()
                    .addParams("title", key)
                    .addParams("type", String.valueOf(1))
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    loadMoreListView.loadComplete();
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());

                    // Failure handling goes through message 1004, which either shows the error
                    // view or rolls the page back.
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onSuccess", result);

                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject jsonObj = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // totalPages is refreshed from every successful page, so the stop
                            // check above uses the latest count.
                            totalPages = JsonUtils.getInt(jsonObj, "pages", 0);

                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObj, "source", new JSONArray());
                            ArrayList<MediaArticle> pageArticles = JsonParser2.parseWemediaArticles(jsonArray);
                            // New items are appended, never replacing earlier ones. Each new
                            // search clears articles before calling this method.
                            articles.addAll(pageArticles);

                            //数据填充列表
                            handler.sendEmptyMessage(1003);
                            break;
                        // Status 1 is the expired-session reply, as in the other requests. The
                        // page counter is left unchanged here.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);

                            // Any other status both shows the server's msg and goes through the
                            // same failure path as a network error.
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Created without an explicit Looper, so messages run on the thread that built the activity.
     * Only codes 1003 and 1004 are handled; others are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 请求失败
                case 1004:
                    // The error view only replaces the list for a failed first page. A failed
                    // later page just rolls page back so the next load-more retries it.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                // 数据加载成功
                case 1003:
                    // An empty result after a successful search shows the no-results view in place
                    // of the list.
                    if (articles != null && articles.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        articleAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };


    @Override
    protected void setErrorState(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // The field is advanced before the request; the failure paths in searchArticles and the
        // handler step it back.
        page = page + 1;
        searchArticles(page);

    }

    /*=========================== 删除图文 ===========================*/
    private void showDeleteDialog(final int position) {
        // Builds a confirmation dialog that fills the width less 50 padding on each side and only
        // deletes the article after the OK button is pressed.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.setContentView(contentView);
        dialog.show();

        TextView tipsText = (TextView) contentView.findViewById(R.id.tips);
        Button cancelButton = (Button) contentView.findViewById(R.id.cancel);
        Button okButton = (Button) contentView.findViewById(R.id.ok);

        tipsText.setText("确定删除该文章吗？");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so the progress view from
                // deleteArticle is not hidden behind it.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                deleteArticle(position);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private void deleteArticle(int position) {
        // The article object is captured now, so the success callback removes that same object
        // even if positions shift while the request runs.
        final MediaArticle article = articles.get(position);
        String id = article.getId();

        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String url = "http://api.app.example/wemedia/delete-wemedia";
            OkHttpClientManager.get()
                    .addParams("wemediaId", id)
                    .url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_delete);
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            // Removing the item by object only changes the local list. No reload
                            // is made, so the page counter and totalPages stay as they are.
                            articles.remove(article);
                            articleAdapter.notifyDataSetChanged();
                            showToast(getString(R.string.success_delete));
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }
    /*=========================== 删除图文 ===========================*/


    /*=========================== 图文分组 ===========================*/
    private void showSortDialog(final int position) {
        // Lists the categories fetched at start-up as single choices; checking one closes the
        // dialog and sends the move at once.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.setContentView(contentView);
        dialog.show();

        SortSingleAdapter adapter = new SortSingleAdapter(categories, this, false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int positionCheckedCurrent) {
                dialog.dismiss();
                // positionCheckedCurrent indexes into the same categories list that was given to
                // the adapter, so the id matches the checked row.
                SortInfo info = categories.get(positionCheckedCurrent);
                String categoryId = info.getId();
                groupArticle(position, categoryId);
            }
        });
        ListView listView = (ListView) contentView.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);

        TextView titleText = (TextView) contentView.findViewById(R.id.list_title);
        View okView = contentView.findViewById(R.id.ok);
        View cancelView = contentView.findViewById(R.id.cancel);

        titleText.setText(getString(R.string.classification_choose_please));
        // The OK button is hidden because checking a row already confirms the choice.
        okView.setVisibility(View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Moves the article at position into categoryId. The server request uses getMediaId, unlike
     * deletion, which uses getId.
     */
    private void groupArticle(int position, String categoryId) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            MediaArticle article = articles.get(position);
            String articleId = article.getMediaId();

            String url = "http://api.app.example/wemedia/update-cateogry";
            OkHttpClientManager.post()
                    .addParams("wemediaId", articleId)
                    .addParams("categoryId", categoryId)
                    .url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    showToastById(R.string.fail_grouping);
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", result);

                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            // Success only shows a toast; the listed article is not changed
                            // locally.
                            showToast(getString(R.string.success_class));
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }
    /*=========================== 图文分组 ===========================*/


    @Override
    public void onDelete(int position) {
        // Called by ArticleAdapter with the row position; nothing is sent until the dialog is
        // confirmed.
        showDeleteDialog(position);
    }

    @Override
    public void onGroup(int position) {
        showSortDialog(position);
    }

    /*=========================== 查看图文 ===========================*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the article's preview page in WebViewActivity under the "url" extra. A row with an
        // empty preview URL does nothing.
        MediaArticle article = articles.get(position);
        String url = article.getPreviewUrl();
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
    /*=========================== 查看图文 ===========================*/

    @Override
    public void onClick(View v) {
        // Handles back, the search or cancel button, clearing the history and the two retry views.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                //作用：判断搜索框有没有文字，true：有文字且点击文本为“搜索”;false：没文字但点击文本为“取消”
                if (hasSearchText) {
                    DisplayUtils.hideKeyboard(v);
                    historyLayout.setVisibility(View.GONE);

                    // Old results are cleared before searchKeyword changes, so a new keyword never
                    // appends to the previous results.
                    if (!ListUtils.isEmpty(articles)) {
                        articles.clear();
                        articleAdapter.notifyDataSetChanged();
                    }
                    // The keyword is trimmed once here and kept, so later pages and retries reuse
                    // it even if the box is edited afterwards.
                    searchKeyword = searchEdit.getText().toString().trim();
                    page = 1;
                    searchArticles(page);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                //清除搜索历史
                if (history != null) {
                    history.clear();
                }
                // An empty list is saved whether or not history was ever loaded, so the cleared
                // state is saved across visits.
                UserSession.setManageArticleHistory(this, new ArrayList<String>());
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.common_error:
                // The error view is only shown for a failed first page, so page is still 1 when
                // this retries.
                setErrorState(false);
                searchArticles(page);
                break;
            case R.id.common_network:
                // While still offline, the hint stays visible and only a toast is shown.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                setLoadingState(false);
                searchArticles(page);
                break;
        }
    }

    /*============================== 搜索框 ==============================*/
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the keyboard's search action or an Enter key event triggers the search button's
        // own click logic.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Enter arrives as a down and an up event; clicking only on the down event, or when
            // there is no event, keeps one press from searching twice.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // Returning true consumes both events, so the editor does not also apply its default
            // action.
            return true;
        }
        return false;
    }

    /**
     * Keeps the search button's label and hasSearchText in step with the box.
     */
    class SearchTextWatcher implements TextWatcher {
        public SearchTextWatcher() {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable etext) {
            String key = searchEdit.getText().toString().trim();
            // The label and flag change only when isInvalid returns false for the trimmed text;
            // otherwise they keep their previous state.
            if (!StringUtils.isInvalid(SearchMyArticleActivity.this, key)) {
                // This checks the untrimmed length. So if isInvalid lets through a box holding
                // only spaces, the button reads as search, while the trimmed keyword is empty.
                if (searchEdit.length() > 0) {
                    searchButton.setText("搜索");
                    hasSearchText = true;
                } else {
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }
        }
    }
    /*============================== 搜索框 ==============================*/

}
