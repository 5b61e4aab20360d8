/*
 * Runs a keyword search over materials with paged results, a short stored search history and a
 * follow toggle on each result. A search from the button, the keyboard's search action or a
 * history row sets searchKeyword and pageNo, then calls loadPage, which records the keyword in the
 * history, sends the page request and appends parsed rows to results. Outcomes reach mainHandler
 * as message 1003 (show the rows or the empty view) or 1004 (error screen on page 1, otherwise
 * step pageNo back). Scrolling to the end calls onLoadMore for the next page, and follow clicks
 * call toggleFollow, which updates one row in place.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.media.MaterialLibrarySelfMediaAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Material;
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
 * The activity is its own listener for clicks, result-row taps, editor actions, follow buttons and
 * load-more, so each handler below is reached through the views wired in initData.
 */
public class SearchMaterialSelfMediaActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        MaterialLibrarySelfMediaAdapter.OnFollowClickListener, LoadMoreListView.OnLoadMoreListener {

    private View titleBackView;
    private EditText searchEdit;
    private Button searchButton;

    private LinearLayout historyLayout;
    private SwipeMenuListView historyList;
    private Button clearHistoryButton;

    private MaterialLibrarySelfMediaAdapter resultAdapter;
    private SwipeMenuAdapter historyAdapter;

    // 搜索的结果列表
    private ArrayList<Material> results;

    // 搜索记录列表
    private ArrayList<String> historyKeywords;

    /**
     * True when the edit box holds any characters, spaces included; the search button then
     * searches instead of closing the screen. It starts false, so a tap before any typing finishes
     * the activity.
     */
    private boolean searchEnabled;

    // The keyword of the current results, taken when a search starts. Later pages and retries ask
    // for it, not for text edited since.
    private String searchKeyword = "";

    /**
     * Page last asked for. onLoadMore raises it before loading, and an offline or failed later
     * page lowers it back.
     */
    private int pageNo = 1;
    /**
     * Page count from the last successful response. Zero, the default when "pages" is missing,
     * turns the no-more check in loadPage off; a fresh search resets it to 1.
     */
    private int totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Finds every view first, then calls initData, which wires listeners onto them; calling
     * initData earlier would leave those fields null.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);
        titleBackView = findViewById(R.id.title_back);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);

        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearHistoryButton = (Button) findViewById(R.id.clear_search);

        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("标题/作者");
        clearHistoryButton.setOnClickListener(this);

        // results is the adapter's backing list and is only ever cleared and appended in place,
        // never reassigned, so the notifyDataSetChanged calls below show its current rows.
        results = new ArrayList<Material>();
        resultAdapter = new MaterialLibrarySelfMediaAdapter(this, results);
        resultAdapter.setOnFollowClickListener(this);
        loadMoreListView.setAdapter(resultAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        loadSearchHistory();

        // 延迟1秒弹出键盘
        final Timer timer = new Timer();
        // Runs 1000 ms later on the Timer's own thread, not on the UI thread. The one task ends
        // the timer, so its thread does not outlive it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
                timer.cancel();
            }
        }, 1000);
    }

    private void loadSearchHistory() {
        // Reads the stored keywords; when ListUtils reports them empty the panel is hidden and no
        // adapter, swipe menu or row listener is set.
        historyKeywords = UserSession.getMaterialMediaHistory(this);
        if (ListUtils.isEmpty(historyKeywords)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(SearchMaterialSelfMediaActivity.this, historyKeywords);
            historyList.setAdapter(historyAdapter);

            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            SearchMaterialSelfMediaActivity.this);
                    deleteItem.setBackgroundColor(getResources().getColor(R.color.swipe_back));
                    deleteItem.setWidth(132);
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };

            historyList.setMenuCreator(creator);

            historyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removes by value, then hides the panel if that was the last keyword and
                    // saves, so storage matches what the panel shows.
                    String keyword = historyKeywords.get(position);
                    historyKeywords.remove(keyword);
                    historyAdapter.notifyDataSetChanged();
                    if (historyKeywords.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }

                    UserSession.setMaterialMediaHistory(SearchMaterialSelfMediaActivity.this, historyKeywords);
                }
            });

            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);

                    // 标题/作者
                    String keyword = historyKeywords.get(position);

                    // 将关键字也显示在搜索框中
                    searchEdit.setText(keyword);
                    // Selects the whole keyword, so typing replaces it.
                    searchEdit.setSelection(0, keyword.length());

                    // With results empty, loadPage treats this as a new search: it resets
                    // totalPages to 1, hides the list and shows the progress view.
                    results.clear();

                    searchKeyword = keyword;
                    pageNo = 1;
                    loadPage(pageNo);
                }
            });
        }
    }

    // 公共请求，避免重复代码
    private void loadPage(final int page) {
        // 保存搜索内容
        String title = searchKeyword;

        // 标题/作者
        if (!StringUtils.isEmpty(title)) {
            // This runs on every call, load-more pages included, so the searched keyword moves to
            // the front each time. When no history is stored, the field takes the list returned by
            // the save.
            if (ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(title);
                historyKeywords = UserSession.setMaterialMediaHistory(this, arrayList);
            } else {
                // Example: with history [a, b, c, d, e], searching c removes it and adds it at the
                // front, giving [c, a, b, d, e] with no duplicate.
                if (historyKeywords.contains(title)) {
                    int index = historyKeywords.indexOf(title);
                    historyKeywords.remove(index);
                }

                // Example: with history [a, b, c, d, e], searching f drops e and gives [f, a, b,
                // c, d], so a list of five stays at five.
                if (historyKeywords.size() == 5) {
                    historyKeywords.remove(4);
                    historyKeywords.add(0, title);
                } else {
                    historyKeywords.add(0, title);
                }

                UserSession.setMaterialMediaHistory(this, historyKeywords);
            }
        }

        // 已无更多页
        if (page > totalPages && totalPages != 0) {
            // Example: with totalPages 3, a load-more asking for page 4 lands here and sends no
            // request; pageNo stays at 4.
            loadMoreListView.showNoMore();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on page 1 switches the whole screen, which tapping common_network undoes.
            // Later pages only show a toast so the loaded rows stay, and pageNo steps back so the
            // next load-more asks for the same page.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                pageNo--;
            }

            // 还原加载更多
            loadMoreListView.finishLoadMore();
        } else {
            // An empty results list marks the first page of a new search, so the list is hidden
            // behind the progress view until message 1003 decides what to show.
            if (results == null || results.size() == 0) {
                // 清空参数
                totalPages = 1;

                setListState(false);
                showProgress();
            }

            // Asks for ten rows per page with sort 1, filtered by the keyword as title. The
            // keyword may be empty when the box held only spaces; the history step above is then
            // skipped, but the request still goes out.
            String url = "https://api.service.example/shop-wemedia/list";

            // 发送异步请求
            OkHttpClientManager.getBuilder().addParams("title", title).addParams("sort", String.valueOf(1))
                    .addParams("page", String.valueOf(page)).addParams("perPage", String.valueOf(10))
                    .url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    // Every failure ends the spinner and the load-more footer, then message 1004
                    // picks between the error screen and stepping pageNo back.
                    dismissProgress();

                    // 结束加载更多
                    loadMoreListView.finishLoadMore();

                    // 失败页面只在第一页显示
                    mainHandler.sendEmptyMessage(1004);

                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();

                    // 结束加载更多
                    loadMoreListView.finishLoadMore();

                    LogUtils.logError(tag, "onSuccess", response);

                    // 解析json
                    JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A missing or unparsable statusCode reads as -1 and falls to the default
                    // branch.
                    int statusCode = JsonUtils.getInt(result, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject jsonObject = JsonUtils.getJSONObject(result, "data", new JSONObject());

                            // 获取总页数
                            totalPages = JsonUtils.getInt(jsonObject, "pages", 0);

                            // 获取列表
                            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "source", new JSONArray());
                            // The rows are added to the end of results, so each page extends what
                            // earlier pages loaded.
                            ArrayList<Material> list = JsonParser2.parseShopList(jsonArray);

                            results.addAll(list);

                            // 请求获取数据正常
                            mainHandler.sendEmptyMessage(1003);
                            break;
                        // Code 1 opens login and leaves pageNo and the current views as they are.
                        case 1:
                            // 登录信息过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        // Any other code shows the server's msg text and goes through the same
                        // 1004 path as a network failure.
                        default:
                            String message = JsonUtils.getString(result, "msg", "");
                            showToast(message);
                            mainHandler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    private void toggleFollow(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();

            // position comes from the adapter's follow button and indexes results directly.
            final Material material = results.get(position);
            String shopId = material.getShopId();
            // Read before the request, so both callbacks act on the state at send time: 0 sends a
            // follow, anything else a cancel.
            final int attentionStatus = material.getIsAttention();

            String url;
            if (attentionStatus == 0) {
                // 关注
                url = "https://api.service.example/attention/attention-shop";
            } else {
                url = "https://api.service.example/attention/cancel-attention-shop";
            }

            OkHttpClientManager.getBuilder().addParams("shopId", shopId).url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                    if (attentionStatus == 0) {
                        showToastById(R.string.fail_follow);
                    } else {
                        showToastById(R.string.fail_cancel_follow);
                    }
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // Example: a fan count of "12" becomes "13" after a follow or "11"
                            // after an unfollow; the row changes locally with no reload of the
                            // list.
                            int fansCount = Integer.parseInt(material.getFansCount());
                            // 请求成功后就立即刷新吧
                            if (attentionStatus == 0) {
                                material.setIsAttention(1);
                                material.setFansCount(String.valueOf(++fansCount));
                                showToast(getString(R.string.success_good_attention));
                            } else {
                                material.setIsAttention(0);
                                material.setFansCount(String.valueOf(--fansCount));
                                showToast(getString(R.string.success_good_unattention));
                            }

                            resultAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            // 登录信息过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String message = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(message);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // Advances before loading; loadPage when offline, or message 1004 after a failure, undo
        // this so the page is asked for again.
        pageNo++;
        loadPage(pageNo);
    }

    @Override
    public void onFollowClick(int position) {
        toggleFollow(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of results open nothing, and a row without a shareUrl opens
        // nothing either.
        if (position < results.size()) {
            Material material = results.get(position);
            String shareUrl = material.getShareUrl();
            if (!StringUtils.isEmpty(shareUrl)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", shareUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Retries pageNo, which after a page-1 failure is still 1.
                setErrorState(false);
                loadPage(pageNo);
                break;
            case R.id.common_network:
                // Checks the network again before leaving the offline screen, so a tap while still
                // offline only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadPage(pageNo);
                }
                break;
            case R.id.title_back:
                // 返回主界面
                finish();
                break;
            case R.id.search_btn:
                if (searchEnabled) {
                    // 刷新数据
                    DisplayUtils.hideKeyboard(v);
                    historyLayout.setVisibility(View.GONE);

                    // Clears old rows before the new keyword is read, so loadPage sees an empty
                    // list and starts a fresh first page.
                    if (!ListUtils.isEmpty(results)) {
                        results.clear();
                        resultAdapter.notifyDataSetChanged();
                    }

                    // The keyword is trimmed here, so searches for "abc" and " abc " share one
                    // history entry.
                    searchKeyword = searchEdit.getText().toString().trim();
                    pageNo = 1;
                    loadPage(pageNo);
                } else {
                    // 返回主界面
                    finish();
                }
                break;
            case R.id.clear_search:
                // Empties the history that the panel shows and the next search adds to, saves it,
                // then hides the history panel.
                ArrayList<String> empty = historyKeywords;
                empty.clear();
                UserSession.setMaterialMediaHistory(this, empty);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        //当actionID == XX_SEARCH 或者 event.getKeyCode == ENTER 时 都触发
        //其中event.getKeyCode == ENTER 是监听物理回车键的
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            //处理事件
            // A hardware Enter arrives as key-down and key-up; only the key-down clicks.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // Returning true consumes the search action and both Enter events, so the editor does
            // not act on them again.
            handled = true;
        }

        return handled;
    }

    /**
     * Switches the search button between searching and closing the screen as the text in the box
     * changes.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String nickName = searchEdit.getText().toString().trim();
            // When isInvalidInput reports the text invalid, the label and searchEnabled keep their
            // previous values. The length test uses the untrimmed text, so spaces alone still
            // enable searching.
            if (!StringUtils.isInvalidInput(SearchMaterialSelfMediaActivity.this, nickName)) {
                if (searchEdit.length() > 0) {
                    searchButton.setText("搜索");
                    searchEnabled = true;
                } else {
                    searchButton.setText("取消");
                    searchEnabled = false;
                }
            }
        }
    }

    /**
     * Built when the activity is constructed on the main thread, so its messages run on the main
     * looper; request callbacks send 1003 or 1004 here to change the screen.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // 请求获取数据正常
                    if (results != null && results.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        resultAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Uses the pageNo field, not the page that was requested; stepping back after
                    // a later page fails makes the next load-more ask for that page again.
                    if (pageNo == 1) {
                        setErrorState(true);
                    } else {
                        pageNo--;
                    }
                    break;
            }
        }
    };
}
