/*
 * Searches the shop's activities by name through a paged GET and appends each page to activeList.
 * From the list the user can open an activity's detail URL, or delete it after a confirmation
 * dialog. A search starts from the search button, the keyboard search action or a history row,
 * each of which sets searchKeyword first; searchActivities then moves that keyword to the front of
 * a persisted history and requests the page. currentPage and totalPages drive load-more, and
 * request outcomes reach the views through messageHandler codes 1003 (refresh) and 1004 (failure).
 * The error and network views retry currentPage with the stored keyword.
 */
package com.syrilio.android.client.ui.media.active;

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
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ActiveListAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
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
 * 搜索我的活动
 */

public class SearchMyActiveActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ActiveListAdapter.OnItemDeleteListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private View titleBackView;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout historyLayout;
    private SwipeMenuListView historyListView;
    private Button clearButton;

    private ActiveListAdapter activeAdapter;
    private SwipeMenuAdapter historyAdapter;

    private ArrayList<MediaActive> activeList;
    private ArrayList<String> historyKeywords;

    /**
     * Set by SearchTextWatcher from the current input. It decides whether the search button
     * searches or closes the activity.
     */
    private boolean hasKeyword;
    /**
     * The keyword of the current result list, taken when a search starts. Later pages and retries
     * ask for it, not for text edited since.
     */
    private String searchKeyword = "";
    /**
     * currentPage is the last page requested. totalPages comes from the pages field of the last
     * successful response (0 when missing) and starts at 1, so a request for page 1 is never cut
     * off.
     */
    private int currentPage = 1;
    private int totalPages = 1;

    /**
     * Used only for the delayed keyboard request. Cancelling it in onDestroy drops the task if it
     * has not run yet.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        titleBackView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearButton = (Button) findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        // A missing cached shop sends the user to login with a toast, but the setup below
        // continues either way.
        Shop shop = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (shop == null) {
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        activeList = new ArrayList<>();

        searchEdit.setHint("活动名称");
        // The adapter is built on activeList itself, so searches and deletes change that list and
        // then notify the adapter.
        activeAdapter = new ActiveListAdapter(this, activeList);
        activeAdapter.setOnDeleteListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setAdapter(activeAdapter);

        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        loadHistory();

        // 延迟弹出输入法
        timer = new Timer();
        // Opens the soft keyboard on the search box after 1000 ms. The task runs on the Timer's
        // own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        }, 1000);
    }

    // 读取历史纪录
    private void loadHistory() {
        historyKeywords = UserSession.getActiveHistory(this);
        // An empty history only hides the panel: no history adapter, swipe menu or listeners are
        // set up.
        if (ListUtils.isEmpty(historyKeywords)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(SearchMyActiveActivity.this, historyKeywords);
            historyListView.setAdapter(historyAdapter);

            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // Each history row gets one swipe action, a delete button 132 wide.
                    SwipeMenuItem item = new SwipeMenuItem(SearchMyActiveActivity.this);
                    item.setBackground(getResources().getColor(R.color.swipe_back));
                    item.setWidth(132);
                    item.setTitle("删除");
                    item.setTitleSize(15);
                    item.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(item);
                }
            };
            historyListView.setMenuCreator(creator);

            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removes the swiped keyword by value, refreshes the panel, hides it once the
                    // list is empty, and writes the shortened list back to storage.
                    String keyword = historyKeywords.get(position);
                    historyKeywords.remove(keyword);
                    historyAdapter.notifyDataSetChanged();
                    if (historyKeywords.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }
                    UserSession.setActiveHistory(SearchMyActiveActivity.this, historyKeywords);
                }
            });

            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 隐藏输入法，并关闭历史记录栏
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);
                    // 刷新搜索输入框、列表
                    String keyword = historyKeywords.get(position);
                    // A history tap runs a new search. The keyword fills the box fully selected,
                    // previous results are cleared, and the request restarts from page 1.
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(0, keyword.length());
                    activeList.clear();
                    // 发送网络请求
                    searchKeyword = keyword;
                    currentPage = 1;
                    searchActivities(currentPage);
                }
            });
        }
    }

    @Override
    public void onMediaSelected(int position) {
    }

    @Override
    public void onMediaDeleted(int position) {
        // This callback and onItemDelete both go through the same confirmation dialog.
        showDeleteDialog(position);
    }

    @Override
    public void onMediaMoved(int position) {
    }

    // 显示删除活动对话框
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        // 50-pixel side padding on the decor view keeps the match-parent dialog off the screen
        // edges.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        TextView tipText = (TextView) view.findViewById(R.id.tips);
        tipText.setText("确定删除该活动吗?");
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        View okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the dialog opened; deleteActivity resolves it to an
                // item.
                deleteActivity(position);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 删除活动
    private void deleteActivity(int position) {
        // The item is captured before the request, and the success branch removes that object
        // rather than an index. A list that shifted meanwhile therefore still loses the right
        // entry.
        final MediaActive mediaActive = activeList.get(position);
        showProgress("正在删除活动");
        OkHttpClientManager.postBuilder().addParam("activityId", mediaActive.getId()).url("http://api.service.example/shop-activity/delete")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e) {
                e.printStackTrace();
                dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject data = JsonUtils.parseJSONObject(result, new JSONObject());
                // A missing or unparsable statusCode reads as -1 and falls to the default branch,
                // which toasts the server msg (possibly empty). Code 0 removes the item and code 1
                // opens login.
                int code = JsonUtils.getInt(data, "statusCode", -1);
                switch (code) {
                    case 0: // 删除成功
                        activeList.remove(mediaActive);
                        activeAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete));
                        break;
                    case 1: // 未登录或过期
                        Intent intent = new Intent(SearchMyActiveActivity.this, LoginActivity.class);
                        startActivity(intent);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default: // 返回提示语
                        String err = JsonUtils.getString(data, "msg", "");
                        showToast(err);
                        break;
                }
            }
        });
    }

    // 根据关键字搜索活动列表
    private void searchActivities(final int page) {
        // Every call records the searched keyword in history, including load-more pages. An empty
        // keyword skips the history step but is still sent as name="".
        String keyword = searchKeyword;

        // 更新历史搜索栏
        if (!StringUtils.isEmpty(keyword)) {
            // The history is kept most recent first. A repeated keyword is moved to the front, and
            // when the list holds exactly five entries the last one is dropped before inserting.
            // For example, [a,b,c,d,e] plus a search for f gives [f,a,b,c,d], while a search for c
            // gives [c,a,b,d,e]. An empty history is replaced by the one-element list that
            // setActiveHistory returns.
            if (ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> keywords = new ArrayList<>();
                keywords.add(keyword);
                historyKeywords = UserSession.setActiveHistory(this, keywords);
            } else {
                if (historyKeywords.contains(keyword)) {
                    int pos = historyKeywords.indexOf(keyword);
                    historyKeywords.remove(pos);
                }
                if (historyKeywords.size() == 5) {
                    historyKeywords.remove(4);
                    historyKeywords.add(0, keyword);
                } else {
                    historyKeywords.add(0, keyword);
                }
                UserSession.setActiveHistory(this, historyKeywords);
            }
        }

        // 发起网络请求
        if (page > totalPages && totalPages != 0) {
            // Past the last known page, for example totalPages 3 and page 4, no request is made
            // and the list is told there is no more. currentPage is not stepped back here, and
            // totalPages 0 disables this check.
            loadMoreListView.onNoMore();
        } else if (!NetworkUtils.isNetworkAvailable(SearchMyActiveActivity.this)) {
            // Offline on the first page, the network view replaces the list. On later pages the
            // loaded items stay, a toast is shown and the page is stepped back.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // An empty list is treated as a fresh search, so currentPage is reset to 1 and a
            // progress indicator covers the request.
            if (activeList.size() == 0) {
                currentPage = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            builder.addParam("name", keyword);
            builder.addParam("page", String.valueOf(page));
            // Each page holds 10 items, and the page argument is what gets sent.
            builder.addParam("perPage", String.valueOf(10));
            builder.url("http://api.service.example/shop-activity/list");
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call request, Exception e) {
                    // A transport failure also sends 1004, so page 1 shows the error view and
                    // later pages step currentPage back.
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onError", e.toString());
                    // 通知后台，本次请求失败
                    messageHandler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String result) {
                    dismissProgress();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject data = JsonUtils.parseJSONObject(result, new JSONObject());
                    int code = JsonUtils.getInt(data, "statusCode", -1);
                    switch (code) {
                        case 0:
                            JSONObject json = JsonUtils.getJSONObject(data, "data", new JSONObject());
                            // pages is read on every success, so each response updates the limit
                            // used by the next load-more.
                            totalPages = JsonUtils.getInt(json, "pages", 0);
                            JSONArray array = JsonUtils.getJSONArray(json, "source", new JSONArray());
                            ArrayList<MediaActive> list = JsonParser2.parseActivities(array);
                            // Results are only appended. Callers clear activeList before starting
                            // a new search.
                            activeList.addAll(list);
                            // 更新界面
                            messageHandler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            // An expired session opens login without sending 1004, so currentPage
                            // keeps its increment.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String err = JsonUtils.getString(data, "msg", "");
                            showToast(err);
                            // 通知后台，本次请求失败
                            messageHandler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * The error view and the network view each replace the list view while shown; hiding either
     * one shows the list again.
     */
    @Override
    protected void setErrorState(boolean flag) {
        if (flag) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean flag) {
        if (flag) {
            emptyView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 后台处理结果
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Created with no Looper argument, this Handler belongs to the thread that builds the
            // activity, so these view updates run there whichever thread sent the message. Code
            // 1003 shows loadingView as the empty-result hint when nothing was found, and
            // otherwise refreshes the list.
            switch (msg.what) {
                case 1003:
                    // 列表为空时显示提示界面
                    if (activeList != null && activeList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        activeAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // On page 1 the error view replaces the list. On later pages currentPage steps
                    // back so the next load-more retries the failed page: if loading page 3 fails,
                    // currentPage returns to 2 and the next scroll asks for 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onLoadMore() {
        // The page advances before the request, and the failure paths undo the increment.
        currentPage++;
        searchActivities(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // The retry re-requests currentPage with searchKeyword, so it repeats the failed
                // page for the keyword of the current results.
                setErrorState(false);
                searchActivities(currentPage);
                break;
            case R.id.common_network: // 网络异常界面
                // The network view stays until a connection is available.
                if (!NetworkUtils.isNetworkAvailable(SearchMyActiveActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchActivities(currentPage);
                }
                break;
            case R.id.title_back: // 返回键
                finish();
                break;
            case R.id.search_btn: // 取消或搜索
                // hasKeyword reflects the text at its last accepted edit. Without it the button
                // acts as cancel and closes the screen.
                if (hasKeyword) {
                    DisplayUtils.hideKeyboard(v);
                    historyLayout.setVisibility(View.GONE);
                    if (!ListUtils.isEmpty(activeList)) {
                        activeList.clear();
                        activeAdapter.notifyDataSetChanged();
                    }
                    // 新的搜索从第一页开始
                    searchKeyword = searchEdit.getText().toString().trim();
                    currentPage = 1;
                    searchActivities(currentPage);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:// 清除历史搜索记录
                // Empties the shared history list in place, persists it and hides the panel.
                historyKeywords.clear();
                UserSession.setActiveHistory(this, historyKeywords);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the IME search action and a hardware Enter key trigger the search button. The click
        // fires only for a null event or ACTION_DOWN, so Enter's key-up does not search twice, yet
        // both events are consumed by returning true.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a detail URL ignore the tap.
        String url = activeList.get(position).getDetailUrl();
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void onItemDelete(int position) {
        showDeleteDialog(position);
    }

    // 搜索框数据变化
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. Input flagged by StringUtils.isInvalidInput leaves hasKeyword
            // and the button label unchanged. Otherwise a non-empty box labels the button as
            // search and an empty one as cancel. Length is checked on the untrimmed text, so "   "
            // still sets hasKeyword, and the search then sends an empty name and skips history.
            String keyword = searchEdit.getText().toString().trim();
            if (!StringUtils.isInvalidInput(SearchMyActiveActivity.this, keyword)) {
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
}
