/*
 * Searches goods by name, pages through the results and keeps a short keyword history. onCreate
 * calls initViews, which binds the views and then calls initData to wire listeners, build the
 * goods adapter over goodsList, load the saved history and schedule the keyboard. A search can
 * start from the button, the keyboard's search/Enter key or a tapped history row. Each one clears
 * goodsList, resets page to 1 and calls loadData. loadData records the keyword, requests one page
 * and hands the outcome to the handler. onLoadMore raises page for the next request, while the
 * agent and favorite toggles post to the server and flip flags on one Good before refreshing the
 * adapter.
 */
package com.syrilio.android.client.ui.shop.looksupply;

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
import android.view.ViewGroup;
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
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.goods.GoodsListAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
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
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is the listener for view clicks, result-row taps, editor actions, the
 * adapter's agent and collect buttons and the list's load-more callback, so every user action
 * arrives at a method of this class.
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, GoodsListAdapter.OnAgentClickListener,
        GoodsListAdapter.OnCollectClickListener, LoadMoreListView.OnLoadMoreListener {

    private View titleBack;//返回

    private Button searchButton;//搜索
    private Button clearSearchButton;//清除记录

    private EditText searchEdit;//关键字

    private SwipeMenuAdapter historyAdapter;//关键字历史列表适配器
    private GoodsListAdapter goodsAdapter;//商品列表适配器

    private ArrayList<String> historyKeywords;//关键字历史列表

    private ArrayList<Good> goodsList;//商品列表

    private LinearLayout swipeLinear;
    private SwipeMenuListView historyList;//关键字历史列表
    /**
     * Set by SearchTextWatcher when the trimmed text is non-empty; onClick uses it to decide
     * whether the search button runs a search or finishes the activity.
     */
    private boolean hasKeyword;
    /**
     * One-based page index shared by loadData, onLoadMore and the handler; a failed later page
     * steps it back so the next load-more asks for the same page again.
     */
    private int page = 1;//当前页
    /**
     * Filled from the response's "pages" field; loadData treats 0 as unknown and skips its
     * end-of-data check in that case.
     */
    private int totalPages = 1;//总页数

    /**
     * Held so onDestroy can cancel the delayed keyboard task if the activity closes within the
     * first second.
     */
    private Timer keyboardTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first because initData, which it calls at its end, dereferences every
        // view it binds.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        titleBack = findViewById(R.id.title_back);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLinear = (LinearLayout) findViewById(R.id.swipe_linear);
        historyList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearSearchButton = (Button) findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);

        // emptyView is the no-network panel and errorView the retry panel, both handled in
        // onClick; loadingView is what the handler shows when a search returns no goods.
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        searchEdit.setHint("商品名称");

        titleBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // The watcher keeps hasKeyword and the button label in step with the text, so the button's
        // meaning changes as the user types.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        goodsList = new ArrayList<>();
        // The adapter holds this same list instance, so clearing or appending to goodsList
        // followed by notifyDataSetChanged is how the results are redrawn.
        goodsAdapter = new GoodsListAdapter(this, goodsList);
        goodsAdapter.setMode(0);
        goodsAdapter.setAgentListener(this);
        goodsAdapter.setCollectListener(this);

        loadMoreListView.setAdapter(goodsAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);

        // History is loaded before the keyboard is scheduled, so the saved keywords are already
        // shown when the keyboard opens.
        initSearchHistory();

        //默认打开键盘（延时1s显示）
        keyboardTimer = new Timer();
        // The task runs on the Timer's own thread 1000 ms later, and only if onDestroy has not
        // cancelled the timer by then.
        keyboardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //显示键盘
                DisplayUtils.showKeyboard(searchEdit);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the pending keyboard task, so it cannot touch searchEdit after the
        // activity is gone.
        if (keyboardTimer != null) {
            keyboardTimer.cancel();
        }
        super.onDestroy();
    }

    private void initSearchHistory() {
        // When no keywords are stored, the history panel is hidden and neither historyAdapter nor
        // the swipe and tap listeners are set up.
        historyKeywords = UserSession.getCategoryGoodsHistory(this);

        if (ListUtils.isEmpty(historyKeywords)) {
            swipeLinear.setVisibility(View.GONE);
        } else {
            // The adapter wraps historyKeywords itself, so in-place removals from that list show
            // up after notifyDataSetChanged.
            historyAdapter = new SwipeMenuAdapter(this, historyKeywords);
            historyList.setAdapter(historyAdapter);

            // Every history row gets a single swipe action, a delete item with a coloured
            // background and white title.
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchGoodsActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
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
                    // Removal is by value; loadData removes any earlier copy before inserting a
                    // keyword, so the list holds each keyword once and this removes exactly the
                    // swiped row.
                    String keyword = historyKeywords.get(position);
                    historyKeywords.remove(keyword);
                    historyAdapter.notifyDataSetChanged();

                    if (historyKeywords.size() == 0)
                        swipeLinear.setVisibility(View.GONE);

                    // The shortened list is saved after every delete, so a removed keyword stays
                    // gone the next time the screen opens.
                    UserSession.setCategoryGoodsHistory(SearchGoodsActivity.this, historyKeywords);
                }
            });

            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //隐藏键盘
                    DisplayUtils.hideKeyboard(searchEdit);
                    // A tapped keyword behaves like a fresh search: the panel hides, the keyword
                    // fills the box, the old results are cleared and page 1 is requested.
                    swipeLinear.setVisibility(View.GONE);

                    String keyword = historyKeywords.get(position);
                    // setText also fires SearchTextWatcher, which sets hasKeyword, so a later
                    // press of the search button searches instead of finishing.
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(0, keyword.length());

                    goodsList.clear();
                    page = 1;
                    loadData(page);
                }
            });
        }

    }

    /**
     * The parameter shadows the page field. The keyword is re-read from searchEdit on every call,
     * load-more pages included, so each page uses whatever text the box holds at that moment.
     */
    private void loadData(int page) {
        String merchandiseName = searchEdit.getText().toString().trim();

        // The history is most-recent-first, holds at most 5 entries and has no duplicates.
        // Example: from [a,b,c,d,e], searching "c" gives [c,a,b,d,e], and searching "f" drops e to
        // give [f,a,b,c,d]. On load-more the keyword is already first, so the order does not
        // change.
        if (!StringUtils.isEmpty(merchandiseName)) {
            if (ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> list = new ArrayList<>();
                list.add(merchandiseName);
                // With no history yet, the field is replaced by the list that
                // setCategoryGoodsHistory returns for the single new keyword.
                historyKeywords = UserSession.setCategoryGoodsHistory(this, list);
            } else {
                if (historyKeywords.contains(merchandiseName)) {
                    int index = historyKeywords.indexOf(merchandiseName);
                    historyKeywords.remove(index);
                }

                if (historyKeywords.size() == 5) {
                    historyKeywords.remove(4);
                    historyKeywords.add(0, merchandiseName);
                } else {
                    historyKeywords.add(0, merchandiseName);
                }

                UserSession.setCategoryGoodsHistory(this, historyKeywords);
            }
        }

        // Stops paging past the last page. Example: with totalPages 3, onLoadMore raises page to
        // 4, the list is marked as having no more data and no request is sent.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.setNoMoreData();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without network the first page switches to the full-screen network state, while
            // later pages step the page back and show a toast. loadComplete releases the
            // load-more footer in both cases.
            if (page == 1) {
                setLoadingState(true);
            } else {
                // The field is written through this because the parameter hides it, and the
                // decrement is what lets a later load-more retry the same page.
                this.page--;
                showToast(getString(R.string.request_check_net));
            }

            loadMoreListView.loadComplete();
            return;
        }

        // An empty list means a new search, so totalPages is reset from the previous search's
        // count, which would otherwise block the guard above, and the list is hidden behind the
        // progress view.
        if (goodsList == null || goodsList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        String url = "https://api.mall.example/supplier/manager/search-merchandise-like-name";
        // Sends the keyword, the requested page and a fixed page size of 10 as request parameters.
        OkHttpClientManager.getBuilder()
                .addParam("merchandiseName", merchandiseName)
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url(url)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        // The footer is released and message 1004 is sent, which shows the error
                        // panel on page 1 or steps page back for later pages.
                        dismissProgress();
                        loadMoreListView.loadComplete();
                        handler.sendEmptyMessage(1004);
                        LogUtils.logError(tag, "onError", error.toString());
                    }

                    @Override
                    public void onSuccess(String bodyStr) {
                        dismissProgress();
                        loadMoreListView.loadComplete();

                        LogUtils.logError(tag, "onSuccess", bodyStr);
                        // An unparseable body becomes an empty object, so statusCode falls back to
                        // -1 and the default branch shows the message and reports failure.
                        JSONObject jsonObject = JsonUtils.parseJSONObject(bodyStr, new JSONObject());
                        int resultCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                        // 0 means success, 1 means the session has expired and the login screen
                        // opens, and any other code shows the server's msg and is treated as a
                        // failed page.
                        switch (resultCode) {
                            case 0:
                                JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                totalPages = JsonUtils.getInt(jsonData, "pages", 0);

                                JSONArray jsonGoodsArray = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                                ArrayList<Good> list = JsonParser2.parseMerchandises(jsonGoodsArray);
                                // Results are appended; new searches clear goodsList before
                                // calling loadData, so only load-more pages accumulate.
                                goodsList.addAll(list);
                                LogUtils.logError(tag, "mList", goodsList.toString());
                                // The list and view visibility are changed through the handler,
                                // not directly in this callback.
                                handler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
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


    //取消代理商品提示
    private void showCancelAgentDialog(final int position) {
        // The dialog window matches the parent width with 50 px side padding, and its height wraps
        // the shared confirm layout.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
        dialog.setContentView(v);
        dialog.show();

        TextView tips = (TextView) v.findViewById(R.id.tips);
        tips.setText("确定取消代理商品吗?");

        Button okButton = (Button) v.findViewById(R.id.ok);
        Button cancelButton = (Button) v.findViewById(R.id.cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.cancel();

                // Only the confirm button reaches toggleAgent; cancel just closes the dialog and
                // leaves the good unchanged.
                toggleAgent(position);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.cancel();
            }
        });
    }


    //取消代理or代理商品
    private void toggleAgent(final int position) {
        // The Good and its agent flag are captured before the request, so the success branch flips
        // the flag relative to the state at tap time and updates that same object. A failure only
        // logs and hides progress, with no toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        final Good good = goodsList.get(position);
        final boolean isAgent = good.isAgent();
        String url;


        // An agented good calls the cancel endpoint and any other good calls the agent endpoint,
        // both with the supplier shop id and shop merchandise id.
        if (isAgent)
            url = "https://api.mall.example/merchandise/manager/cancel-single";
        else
            url = "https://api.mall.example/merchandise/manager/agent-single";

        showProgress();
        OkHttpClientManager.postBuilder()
                .addParam("supplierShopId", good.getShopId())
                .addParam("shopMerchandiseId", good.getShopGoodId())
                .url(url)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        error.printStackTrace();
                        LogUtils.logError(tag, "onError", error.toString());
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(String bodyStr) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", bodyStr);

                        JSONObject jsonObject = JsonUtils.parseJSONObject(bodyStr, new JSONObject());
                        int resultCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                        switch (resultCode) {
                            case 0:
                                if (isAgent) {
                                    good.setAgent(false);
                                    showToast(getString(R.string.success_good_unagent));
                                } else {
                                    good.setAgent(true);
                                    showToast(getString(R.string.success_good_agent));
                                }
                                // Redraws the rows so the agent button reflects the flipped flag.
                                goodsAdapter.notifyDataSetChanged();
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

    //收藏or取消收藏该商品
    private void toggleFavorite(final int position) {
        if (!NetworkUtils.isNetworkAvailable(SearchGoodsActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        final Good good = goodsList.get(position);
        final String skuId = good.getShopGoodId();
        final String shopId = good.getShopId();
        // 0 means not favorited and sends the favorite request; any other value sends the cancel
        // request. On success the flag is set to exactly 1 or 0.
        final int isFavorite = goodsList.get(position).getIsFavorite();
        String api2Url;

        if (isFavorite == 0)//未收藏，执行收藏
            api2Url = "https://api.mall.example/user/favorite/merchandise";
        else//已收藏，则执行取消收藏
            api2Url = "https://api.mall.example/user/favorite/merchandise/cancel";

        showProgress();
        OkHttpClientManager.postBuilder()
                .addParam("shopId", shopId)
                .addParam("relationId", skuId)
                .url(api2Url)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception error) {
                        dismissProgress();

                        LogUtils.logError(tag, "onError", error.toString());
                        // Unlike toggleAgent, a network failure here tells the user with a
                        // server-failure toast.
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String bodyStr) {
                        dismissProgress();

                        LogUtils.logError(tag, "onSuccess", bodyStr);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(bodyStr, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                if (isFavorite == 0) {
                                    good.setIsFavorite(1);
                                    showToast(getString(R.string.success_good_store));
                                } else {
                                    good.setIsFavorite(0);
                                    showToast(getString(R.string.success_good_unstore));
                                }
                                goodsAdapter.notifyDataSetChanged();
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

    @Override
    public void onLoadMore() {
        // page is raised before loadData runs; loadData's end-of-data guard or a failure path is
        // what undoes or blocks the step.
        page++;
        loadData(page);
    }

    @Override
    public void onCollectClick(int position) {
        toggleFavorite(position);
    }

    @Override
    public void onAgentClick2(int position) {
        // Cancelling an agent needs confirmation through the dialog, while agenting a good runs at
        // once.
        boolean isAgent = goodsList.get(position).isAgent();
        if (isAgent)
            showCancelAgentDialog(position);
        else
            toggleAgent(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the error panel requests the current page again, so a failed first page
            // reloads page 1.
            case R.id.common_error:
                setErrorState(false);
                loadData(page);
                break;
            case R.id.common_network:
                // The no-network panel stays until a connection exists; only then is it hidden and
                // the current page reloaded.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadData(page);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // With no keyword the button acts as cancel and closes the screen.
                if (hasKeyword) {
                    //隐藏键盘
                    DisplayUtils.hideKeyboard(v);
                    swipeLinear.setVisibility(View.GONE);

                    if (!ListUtils.isEmpty(goodsList)) goodsList.clear();

                    page = 1;
                    loadData(page);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // The stored list is reloaded, emptied and saved, then the history panel is
                // hidden.
                historyKeywords = UserSession.getCategoryGoodsHistory(this);
                historyKeywords.clear();
                UserSession.setCategoryGoodsHistory(this, historyKeywords);
                historyAdapter.notifyDataSetChanged();

                swipeLinear.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or past the end of goodsList are ignored; otherwise the good's mark code is
        // passed to WebViewActivity as its "url" extra.
        if (position < goodsList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", goodsList.get(position).getMarkCode());
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Handles both the soft keyboard's search action, which may come with a null event, and a
        // hardware Enter key. A hardware key sends down and up events, and only the down event (or
        // a null one) clicks, so a single press searches once. Returning true consumes both
        // events.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }

        return false;
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the trimmed text, so a box holding only spaces does not count as a keyword.
            String searchContent = searchEdit.getText().toString().trim();

            if (!StringUtils.isEmpty(SearchGoodsActivity.this, searchContent)) {
                if (searchContent.length() > 0) {
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }

    /**
     * The handler receives 1003 after a successful page and 1004 after a failed request or an
     * error status.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:
                    // An empty result after success shows loadingView in place of the list;
                    // otherwise the list is shown and redrawn with the appended goods.
                    if (null != goodsList && goodsList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page shows the error panel, whose click retries page 1. A
                    // failed later page steps page back, so after page 3 fails, page is 2 and the
                    // next load-more requests 3 again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };
}
