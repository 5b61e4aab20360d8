/*
 * Lets the user search goods by name, page through the results, and set commission rates for a
 * single item. Each search goes through searchMerchandise: it saves the keyword in a stored
 * history list (newest first), sends a paged GET, and appends the parsed goods to merchandiseList.
 * It then posts a message to handler, which switches between the list, empty, error and retry
 * views. Tapping an item's commission control runs loadCommissionInfo, then showCommissionDialog,
 * then submitCommission, and a successful save reloads page one. The fields page, totalPages and
 * loadGeneration are shared by every request callback and decide which responses are kept and
 * which page comes next.
 */
package com.syrilio.android.client.ui.shop.commission;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.goods.CommissionSetAdapter;
import com.syrilio.android.client.model.Commission;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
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
 * 搜索商品界面
 */

public class SearchCommissionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, CommissionSetAdapter.OnCommissionSetClickListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Message codes that handler tells apart; they only need to differ from each other.
     */
    private static final int LOAD_DATA_SUCCESS = 0x3eb;
    private static final int LOAD_DATA_FAILED = 0x3ec;
    /**
     * Set by SearchTextWatcher. When true, the search button runs a search; when false, it closes
     * the screen.
     */
    private boolean searchActive;
    /**
     * The 1-based page last requested. onLoadMore raises it before the request, and the offline
     * and failure paths lower it again, so a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Raised for every page-one search and captured by that request's callbacks, which return
     * early if it has changed. Example: search "a" runs as generation 1, then "b" starts
     * generation 2 before "a" answers; "a"'s callback sees 1 != 2 and appends nothing.
     */
    private int loadGeneration = 0;
    /**
     * Page count reported by the server under "pages". Zero turns off the end-of-data check in
     * searchMerchandise, and it is reset to 1 whenever a search starts with an empty list.
     */
    private int totalPages = 1;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout swipeLinear;      // 历史搜索
    private SwipeMenuListView swipeList;   // 历史搜索
    private Button clearButton;            // 清空历史
    /**
     * Non-null only while a commission dialog exists. DismissListener sets it back to null.
     */
    private PopupWindow popupWindow;       // 填写佣金
    /**
     * These three fields are rebound each time showCommissionDialog inflates a new dialog, and
     * submitCommission reads them, so they are only meaningful after a dialog has been shown.
     */
    private EditText fullShopCommission;   // 全店佣金
    private EditText directRewardEdit;     // 直接伙伴奖励
    private EditText indirectRewardEdit;   // 间接伙伴奖励
    private CommissionSetAdapter commissionAdapter;
    private SwipeMenuAdapter historyAdapter;
    /**
     * Handed to the adapter's constructor once and afterwards only cleared or appended to, never
     * reassigned.
     */
    private ArrayList<Good> merchandiseList;
    /**
     * Persisted search keywords, newest at index 0. Reloaded from UserSession in loadHistory and
     * rewritten after every change.
     */
    private ArrayList<String> historyList;
    /**
     * Used once to open the keyboard after a delay. onDestroy cancels it so a pending task does
     * not fire after the screen is gone.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews in turn calls initData, so creating the activity finds the views first and
        // then wires them up.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLinear = (LinearLayout) findViewById(R.id.swipe_linear);
        swipeList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearButton = (Button) findViewById(R.id.clear_search);
        // loadMoreListView, emptyView, loadingView and errorView are not declared in this class,
        // so they come from BaseActivity. emptyView is the network-retry view, and handler uses
        // loadingView as the no-results view.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        // Must run after every findViewById above, because initData attaches listeners to these
        // views.
        initData();
    }

    @Override
    protected void initData() {
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("商品名称");
        merchandiseList = new ArrayList<>();
        // The adapter receives the same list object that later searches fill.
        commissionAdapter = new CommissionSetAdapter(this, merchandiseList, 1);
        commissionAdapter.setOnCommissionSetClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(commissionAdapter);
        loadMoreListView.setOnItemClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // Shows or hides the history panel before any search has run.
        loadHistory(); // 加载历史搜索

        // 自动弹出软键盘
        timer = new Timer();
        // The TimerTask runs once, 1000 ms later, on the Timer's own thread rather than the main
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards the keyboard task if it has not run yet.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the stored history. When it is empty the panel is hidden and none of the adapter,
     * swipe menu or listeners below are set up, so historyAdapter stays null on that path.
     */
    private void loadHistory() {
        historyList = UserSession.getCommHistory(this);

        if (ListUtils.isEmpty(historyList)) {
            swipeLinear.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, historyList);
            swipeList.setAdapter(historyAdapter);
            // Each history row gets one swipe action, a "删除" item 132 wide.
            SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchCommissionActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
                    deleteItem.setWidth(132);
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };

            swipeList.setMenuCreator(menuCreator);
            swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // remove(key) drops the first equal string. That is the tapped row because
                    // searchMerchandise never stores a keyword twice.
                    String key = historyList.get(position);
                    historyList.remove(key);
                    historyAdapter.notifyDataSetChanged();

                    // Hides the panel once the last entry is swiped away, and persists the
                    // shortened list on every delete.
                    if (historyList.size() == 0) {
                        swipeLinear.setVisibility(View.GONE);
                    }
                    UserSession.setCommHistory(SearchCommissionActivity.this, historyList);
                }
            });

            swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Tapping a history entry puts it in the search box with all of its text
                    // selected, clears the results and searches page one. searchMerchandise then
                    // moves the keyword to the front of the history.
                    DisplayUtils.hideKeyboard(searchEdit);
                    swipeLinear.setVisibility(View.GONE);
                    String key = historyList.get(position);
                    searchEdit.setText(key);
                    searchEdit.setSelection(0, key.length());

                    merchandiseList.clear();
                    page = 1;
                    searchMerchandise(page);
                }
            });
        }
    }

    /**
     * Ignores positions with no matching good. For a group-buy good it opens the group-on buy
     * link, otherwise the mark code. An empty URL opens nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < merchandiseList.size()) {
            Good good = merchandiseList.get(position);
            String url;

            if (good.isGroupBuy()) {  // 拼团
                url = good.getGroupOn().getBuyLink();
            } else {
                url = good.getMarkCode();
            }

            if (!StringUtils.isEmpty(url)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * 查询商品
     *
     * @param page 当前的页码
     */
    private void searchMerchandise(int page) {
        // The keyword is read from the box at call time, so load-more pages and retries use
        // whatever text the box holds now.
        String keyword = searchEdit.getText().toString().trim();

        // 存入历史
        if (!StringUtils.isEmpty(keyword)) {
            // The first keyword starts a new list, and historyList becomes whatever setCommHistory
            // returns.
            if (ListUtils.isEmpty(historyList)) {
                ArrayList<String> list = new ArrayList<>();
                list.add(keyword);
                historyList = UserSession.setCommHistory(this, list);
            } else {
                // A repeated keyword is removed first so it moves to the front instead of
                // appearing twice.
                if (historyList.contains(keyword)) {
                    int index = historyList.indexOf(keyword);
                    historyList.remove(index);
                }

                // Keeps five entries when the list already holds five. Example: [e,d,c,b,a] with
                // new keyword "f" drops "a" at index 4 and gives [f,e,d,c,b]. Searching "c"
                // instead first removes it, leaving four, and gives [c,e,d,b,a].
                if (historyList.size() == 5) {
                    historyList.remove(4);
                    historyList.add(0, keyword);
                } else {
                    historyList.add(0, keyword);
                }
                UserSession.setCommHistory(this, historyList);
            }
        }

        // Only page-one requests start a new generation, so load-more pages share their search's
        // generation and their responses are kept.
        if (page == 1) {
            loadGeneration++;
        }
        final int generation = loadGeneration;
        // Stops paging past the last page. Example: totalPages 3 and page 4 marks the list as
        // having no more data and sends nothing.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
            return;
        }
        // With no network, a first page shows the network-retry view. A later page shows a toast
        // and sets this.page back, undoing onLoadMore's increment; the parameter hides the field,
        // which is why this.page is used.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            loadMoreListView.loadComplete();
            return;
        }

        // An empty list means a fresh search, so the page limit is reset, the list is hidden and
        // the full-screen progress is shown.
        if (merchandiseList == null || merchandiseList.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        // Requests ten goods per page, with the trimmed keyword and the page number.
        OkHttpClientManager.get()
                .addParams("merchandiseName", keyword)
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .url("http://api.mall.example/agent/manager/search-merchandise-by-name")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Responses from an older generation are dropped before they touch any
                        // shared state.
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.loadComplete();
                        LogUtils.logError(tag, "onError", e.toString());
                        // handler then either shows the error view or steps page back, depending
                        // on which page failed.
                        handler.sendEmptyMessage(LOAD_DATA_FAILED);
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        dismissProgress();
                        loadMoreListView.loadComplete();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json1 = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A body that cannot be parsed becomes an empty object, so statusCode
                        // falls back to -1 and the default branch runs.
                        int statusCode1 = JsonUtils.getInt(json1, "statusCode", -1);

                        switch (statusCode1) {
                            case 0:
                                JSONObject json2 = JsonUtils.getJSONObject(json1, "data", new JSONObject());
                                // Refreshed on every page. A missing "pages" value stores 0, which
                                // turns off the limit check above.
                                totalPages = JsonUtils.getInt(json2, "pages", 0);
                                JSONArray array = JsonUtils.getJSONArray(json2, "source", new JSONArray());
                                ArrayList<Good> temp = JsonParser2.parseMerchandises(array);
                                // Appends to the list, so a page-one search relies on its caller
                                // having cleared the list first.
                                merchandiseList.addAll(temp);
                                LogUtils.logError(tag, "mList", merchandiseList.toString());
                                handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                                break;
                            // Status 1 sends the user to the login screen and posts no handler
                            // message, so the views keep their current state.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String value = JsonUtils.getString(json1, "msg", "");
                                showToast(value);
                                handler.sendEmptyMessage(LOAD_DATA_FAILED);
                                break;
                        }
                    }
                });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. That lets network callbacks change views by posting to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOAD_DATA_SUCCESS:
                    // A successful search with no goods shows the no-results view and hides the
                    // list. Otherwise the list is shown and the adapter refreshed.
                    if (merchandiseList != null && merchandiseList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        commissionAdapter.notifyDataSetChanged();
                    }
                    break;
                case LOAD_DATA_FAILED:
                    // A failed first page shows the error view; tapping it calls
                    // searchMerchandise(page) again. A failed later page rolls page back. Example:
                    // page 3 fails, page becomes 2, and the next scroll requests 3 again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new focusable popup on every call, 80 px narrower than the screen, so its text
     * fields can take input. The window is dimmed to 0.8 alpha, and DismissListener restores it.
     */
    private void showCommissionDialog(Commission shopCommInfo, final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_set_commission, null);
        popupWindow = new PopupWindow(view, DisplayUtils2.getScreenWidth(this) - 80,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        ViewUtils.setWindowAlpha(this, 0.8f);

        TextView dialog_title = (TextView) view.findViewById(R.id.settext);
        fullShopCommission = (EditText) view.findViewById(R.id.full_shop_commission);
        directRewardEdit = (EditText) view.findViewById(R.id.direct_reward);
        indirectRewardEdit = (EditText) view.findViewById(R.id.indirect_reward);
        Button ok = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        dialog_title.setText("设置选中商品佣金为：");
        // Prefills the three fields with the current rates before the dialog appears.
        fillDialogFields(shopCommInfo);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The good's id is looked up from position when OK is tapped, not when the dialog
                // opened.
                if (!ListUtils.isEmpty(merchandiseList)) {
                    String id = merchandiseList.get(position).getShopGoodId();
                    submitCommission(id);    // 提交佣金设置
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow.setOnDismissListener(new DismissListener());
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * A null info object leaves all three fields blank. Each non-empty rate is written into its
     * field with the cursor placed at the end.
     */
    private void fillDialogFields(Commission shopCommInfo) {
        if (shopCommInfo != null) {
            String rate = shopCommInfo.getMerchandiseCommission();
            if (!StringUtils.isEmpty(rate)) {
                fullShopCommission.setText(rate);
                Editable editable = fullShopCommission.getText();
                fullShopCommission.setSelection(editable.length());
            }

            rate = shopCommInfo.getDirectMerchandiseCommission();
            if (!StringUtils.isEmpty(rate)) {
                directRewardEdit.setText(rate);
                Editable editable = directRewardEdit.getText();
                directRewardEdit.setSelection(editable.length());
            }

            rate = shopCommInfo.getSecondMerchandiseCommission();
            if (!StringUtils.isEmpty(rate)) {
                indirectRewardEdit.setText(rate);
                Editable editable = indirectRewardEdit.getText();
                indirectRewardEdit.setSelection(editable.length());
            }
        }
    }

    /**
     * Runs on every dismissal, whether from cancel, a valid OK, or a touch outside the popup. It
     * restores full window alpha and clears popupWindow.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(SearchCommissionActivity.this, 1f);
            popupWindow = null;
        }
    }

    /**
     * 提交佣金设置
     *
     * @param id 选中商品的id
     */
    private void submitCommission(String id) {
        // Empty fields count as "0". Each value must be an integer below 100, and the three
        // together must not exceed 100. Example: 50+30+20=100 passes, but 50+30+21=101 is
        // rejected. Text such as "12.5" throws NumberFormatException and shows the integer prompt.
        String commString = fullShopCommission.getText().toString().trim();
        String directString = directRewardEdit.getText().toString().trim();
        String indirectString = indirectRewardEdit.getText().toString().trim();

        if (StringUtils.isEmpty(commString)) {
            commString = "0";
        }
        try {
        if (Integer.parseInt(commString) >= 100) {
            showToast("设置佣金比例不能大于100");
            return;
        }
        if (StringUtils.isEmpty(directString)) {
            directString = "0";
        }
        if (Integer.parseInt(directString) >= 100) {
            showToast("直接伙伴奖励比例不能大于100");
            return;
        }
        if (StringUtils.isEmpty(indirectString)) {
            indirectString = "0";
        }
        if (Integer.parseInt(indirectString) >= 100) {
            showToast("间接伙伴奖励比例不能大于100");
            return;
        }
        int commInt = Integer.parseInt(commString) + Integer.parseInt(directString) + Integer.parseInt(indirectString);

        if (commInt > 100) {
            showToast("佣金之和不能大于100");
            return;
        }
        } catch (NumberFormatException e) {
            showToast("请输入有效的整数");
            return;
        }
        // The dialog closes only after validation passes, so rejected input stays in place for
        // correction.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();

        // Sends the three rates, a fixed extensionReward of 1, and the shop item id.
        OkHttpClientManager.post()
                .addParams("commission", commString)                      // 佣金比例
                .addParams("directMerchandiseCommission", directString)   // 直接奖励
                .addParams("secondMerchandiseCommission", indirectString) // 间接奖励
                .addParams("extensionReward", String.valueOf(1))          // 推广奖励
                .addParams("shopMerchandiseId", id)                       // 店铺商品Id
                .url("http://api.mall.example/agent/manager/commission-setting-single")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json1 = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json1, "statusCode", -1);

                        switch (statusCode) {
                            case 0:
                                // On success the results are cleared and page one is searched
                                // again with the box's current text. That raises loadGeneration,
                                // so any page response still in flight is discarded.
                                page = 1;
                                totalPages = 1;

                                if (!ListUtils.isEmpty(merchandiseList)) {
                                    merchandiseList.clear();
                                }
                                searchMerchandise(page);
                                showToast(getString(R.string.success_set_commission));
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String value = JsonUtils.getString(json1, "msg", "");
                                showToast(value);
                                break;
                        }
                    }
                });
    }

    /**
     * The increment is undone by searchMerchandise's offline path or by handler's failure path.
     */
    @Override
    public void onLoadMore() {
        page++;
        searchMerchandise(page);
    }

    /**
     * Both retry views search the current page again; the network view first checks connectivity
     * and only shows a toast while still offline. clear_search empties and saves the list read
     * from UserSession and hides the panel; the historyList field is not changed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                setErrorState(false);
                searchMerchandise(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchMerchandise(page);
                }
                break;
            case R.id.search_btn:
                // searchActive is true only when the trimmed box text is non-empty, so an empty
                // box makes this button close the screen.
                if (searchActive) {   // 搜索
                    DisplayUtils.hideKeyboard(v);
                    swipeLinear.setVisibility(View.GONE);
                    if (!ListUtils.isEmpty(merchandiseList)) {
                        merchandiseList.clear();
                    }
                    page = 1;
                    searchMerchandise(page);
                } else {   // 取消
                    finish();   // 关闭当前界面
                }
                break;
            case R.id.clear_search:
                ArrayList<String> list = UserSession.getCommHistory(this);
                list.clear();
                UserSession.setCommHistory(this, list);
                historyAdapter.notifyDataSetChanged();
                swipeLinear.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置商品佣金
     *
     * @param position 商品在列表中的位置
     */
    private void loadCommissionInfo(final int position) {
        // Fetches the item's current rates before the dialog opens. On a network error the
        // progress is dismissed and no dialog or toast appears.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String id = merchandiseList.get(position).getShopGoodId();

            OkHttpClientManager.get()
                    .addParams("shopMerchandiseId", id)
                    .url("http://api.mall.example/agent/manager/merchandise-commission")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "commissionInfo", response);
                            JSONObject json1 = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(json1, "statusCode", -1);

                            switch (statusCode) {
                                case 0:
                                    JSONObject data = JsonUtils.getJSONObject(json1, "data", new JSONObject());
                                    Commission shopCommInfo = JsonParser2.parseShopCommission(data);
                                    // The dialog opens only after a status-0 response, with the
                                    // parsed rates and the tapped position.
                                    showCommissionDialog(shopCommInfo, position);   // 填写佣金
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String value = JsonUtils.getString(json1, "msg", "");
                                    showToast(value);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Called by the adapter when an item's commission control is tapped.
     */
    @Override
    public void onCommissionSetClick(int position) {
        loadCommissionInfo(position);
    }

    /**
     * Handles the keyboard's search action or the Enter key. IME actions arrive with a null event,
     * and key events trigger only on ACTION_DOWN, so one Enter press does not search twice.
     * Returning true consumes the event.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Only afterTextChanged does anything: it turns the button into "搜索" or "取消" depending on
     * whether the box has text.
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
            // When isSensitiveWord reports the text, neither the label nor searchActive changes,
            // so the button keeps its previous mode.
            String search = searchEdit.getText().toString().trim();
            if (!StringUtils.isSensitiveWord(SearchCommissionActivity.this, search)) {
                if (search.length() > 0) {
                    searchButton.setText("搜索");
                    searchActive = true;
                } else {
                    searchButton.setText("取消");
                    searchActive = false;
                }
            }
        }
    }
}
