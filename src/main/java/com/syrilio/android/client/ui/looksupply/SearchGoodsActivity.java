/*
 * Searches merchandise by name and pages through the results, ten per request, in a load-more
 * list. Typing switches the search button between searching and leaving the screen. A search
 * clears goodsList, resets page to 1 and calls requestGoods. requestGoods records the keyword in
 * the stored history, checks the last-page bound and the connection, then hands a GET to
 * GoodsListCallback. The adapter gets this activity as its action listener, and each favorite or
 * agent toggle posts to an endpoint chosen from the item's current state. The page, lastPage and
 * goodsList fields are the paging state shared with the callbacks built with this activity.
 */
package com.syrilio.android.client.ui.looksupply;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GoodsAdapter3;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Registers itself as the click, item-click, editor-action, load-more and adapter-action listener,
 * so all user input arrives through the overrides below.
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, GoodsAdapter3.OnGoodsLoadMoreListener, GoodsAdapter3.OnGoodsActionListener,
        LoadMoreListView.OnLoadMoreListener {
    static final String TAG = SearchGoodsActivity.class.getSimpleName();

    // 标题布局
    private View backView;
    /**
     * Its trimmed text is the keyword for both the button state and every request, and it is read
     * fresh each time rather than kept in a field.
     */
    EditText searchEdit;
    private Button searchButton;

    LinearLayout swipeMenuLayout;
    private SwipeMenuListView historyListView;
    private Button clearButton;

    GoodsAdapter3 goodsAdapter;
    /**
     * Handed to the adapter in initData, cleared before each new search, and indexed directly by
     * the positions that rows and the list view report.
     */
    ArrayList<Merchandise> goodsList;

    SearchHistoryAdapter historyAdapter;
    /**
     * Filled by loadHistory from the store; historyAdapter is only assigned when that stored list
     * is non-empty.
     */
    ArrayList<String> historyList;

    /**
     * Set only by SearchTextWatcher: true when the trimmed text is non-empty, and it decides
     * whether the search button searches or finishes.
     */
    private boolean hasKeyword;

    int page = 1;
    /**
     * Upper bound for requested page numbers; 0 switches the bound off in requestGoods, and an
     * empty goodsList resets it to 1 before a request.
     */
    int lastPage = 1;

    Handler handler = new SearchHandler(this);

    /**
     * Runs DelayedLoadTask once, one second after initData; onDestroy cancels it.
     */
    private Timer delayedLoadTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs as a chain: onCreate calls initViews, which finds the views and then calls
        // initData.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call below, or they find nothing.
        setContentView(R.layout.activity_search);

        backView = findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText) findViewById(R.id.search_edit); // 搜素内容
        searchButton = (Button) findViewById(R.id.search_btn); // 搜索按钮

        swipeMenuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear); // 搜索历史布局
        historyListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview); // 搜索历史列表
        clearButton = (Button) findViewById(R.id.clear_search); // 清空搜索历史

        // These four are inherited fields, assigned here so the base class's show methods and
        // initData can use them.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
        networkLayout = findViewById(R.id.common_network); // 网络异常
        messageLayout = findViewById(R.id.common_message); // 信息
        errorLayout = findViewById(R.id.common_error); // 失败

        // Called last because it wires listeners on every view found above.
        initData();
    }

    @Override
    protected void initData() {
        searchEdit.setHint("商品名称");
        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);

        // 搜索内容监听
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        // The list is created before the adapter so the same reference can be passed to it.
        goodsList = new ArrayList<Merchandise>();
        goodsAdapter = new GoodsAdapter3(this, goodsList);
        // 设置为搜索列表
        goodsAdapter.setType(0);
        goodsAdapter.setOnGoodsLoadMoreListener((GoodsAdapter3.OnGoodsLoadMoreListener) this);
        // 监听商品的操作
        goodsAdapter.setOnGoodsActionListener((GoodsAdapter3.OnGoodsActionListener) this);
        loadMoreListView.setAdapter(goodsAdapter);
        // 滚动监听
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);

        // 加载搜索历史
        loadHistory();

        delayedLoadTimer = new Timer();
        // The task is given this activity and runs on the Timer's own thread after 1000 ms.
        delayedLoadTimer.schedule(new DelayedLoadTask(this), 1000);
    }

    @Override
    protected void onDestroy() {
        if (delayedLoadTimer != null) {
            // Timer.cancel discards the scheduled task, so DelayedLoadTask does not run if the
            // activity is destroyed within that first second.
            delayedLoadTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 加载搜索历史
     */
    private void loadHistory() {
        historyList = SearchHistoryStore.getSearchHistory(this);
        // With no stored history the panel is hidden and no adapter or swipe menu is set up.
        if (ListUtils.isEmpty(historyList)) {
            swipeMenuLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SearchHistoryAdapter(this, historyList);
            historyListView.setAdapter(historyAdapter);
            // The swipe menu, its menu-item clicks and the row clicks all get this activity, so
            // deletions and picks can act on its fields.
            HistoryMenuCreator creator = new HistoryMenuCreator(this);
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new HistoryMenuItemClickListener(this));
            historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    /**
     * 请求商品列表
     */
    private void requestGoods(int goodsPage) {
        // 搜索关键字
        String keyword = searchEdit.getText().toString().trim();

        // 搜索后加入搜索列表中
        ArrayList<String> historyList = SearchHistoryStore.getSearchHistory(this);
        // This runs on every call, including load-more and retries, and before the page and
        // network checks, so a keyword is stored even when no request is sent. History holds at
        // most five entries: with four stored, a new keyword becomes the fifth, and any later new
        // keyword is dropped. A keyword already present is never added twice.
        if (!ListUtils.isEmpty(historyList)) {
            // 历史记录数据小于5条再添加
            if (historyList.size() < 5 && !StringUtils.isEmpty(keyword)) { // 关键字不为空
                if (!historyList.contains(keyword)) { // 不包含时才添加进去
                    historyList.add(keyword);
                    SearchHistoryStore.saveSearchHistory(this, historyList); // 保存到缓存中
                }
            }
        } else {
            // With no stored history, a new one-item list is saved, so an empty keyword never
            // starts a history.
            if (!StringUtils.isEmpty(keyword)) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(keyword);
                SearchHistoryStore.saveSearchHistory(this, list); // 保存到缓存中
            }
        }

        // 如果请求的页码大于列表最后一页的页码，则表示已到列表终点，不执行加载
        if (goodsPage > lastPage && lastPage != 0) {
            // Example: with lastPage 3, a load-more asking for page 4 stops here with a toast and
            // no request.
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
            return;
        }

        // 没有网络连接则给出提示
        if (!NetworkUtils.isConnected(this)) {
            // Without a connection, the first page shows the full network-error layout. Later
            // pages step page back and show a toast, so rows already loaded stay visible.
            if (goodsPage == 1) {
                showNetworkLayout(true);
            } else {
                page--;
                showToast(getString(R.string.request_check_net));
            }
            // Every early return ends the list's load-more state, so the footer does not stay in
            // loading.
            loadMoreListView.loadComplete();
            return;
        }

        // 没有商品数据时显示等待圈
        if (goodsList == null || goodsList.size() == 0) {
            // An empty list marks a fresh search: lastPage goes back to 1 so page 1 passes the
            // bound, and the loading indicator replaces the message layout.
            lastPage = 1; // 设置最后一页
            showMessageLayout(false);
            showLoading();
        }

        // GET with the keyword, the page and perPage 10; GoodsListCallback is given this activity
        // to handle the result.
        HttpClient.get().addParam("merchandiseName", keyword).addParam("page", String.valueOf(goodsPage))
                .addParam("perPage", String.valueOf(10))
                .url("http://api.shop.example/supplier/manager/search-merchandise-like-name")
                .build().execute(new GoodsListCallback(this));
    }

    /**
     * 显示代理商品时的 确认取消代理 对话框
     */
    private void showCancelDialog(final int goodsPosition) {
        // Only the OK listener receives goodsPosition, so this method itself sends no request.
        Dialog cancelDialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        // 自己修改dialog宽度
        Window dialogWindow = cancelDialog.getWindow();
        // Padding of 50 px on each side together with a MATCH_PARENT width makes the dialog span
        // the screen less those margins.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        cancelDialog.setContentView(view);
        // The buttons are looked up on the inflated view, which works once it is the dialog's
        // content.
        cancelDialog.show();

        TextView message = (TextView) view.findViewById(R.id.tips); // 提示
        message.setText("确定取消代理商品吗?");
        Button okButton = (Button) view.findViewById(R.id.ok); // 确定
        Button cancelButton = (Button) view.findViewById(R.id.cancel); // 取消

        // Both listeners receive the dialog; OK also gets the row position.
        okButton.setOnClickListener(new CancelConfirmListener(this, cancelDialog, goodsPosition));
        cancelButton.setOnClickListener(new CancelDismissListener(this, cancelDialog));
    }

    /**
     * 代理商品
     *
     * @param goodsPosition 待请求商品在列表中的位置
     */
    private void toggleAgent(int goodsPosition) {
        // When offline only a toast is shown, and no loading indicator appears.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // agentStatus picks the endpoint: true posts to cancel-single, false to agent-single.
        Merchandise good = goodsList.get(goodsPosition);
        // 代理状态
        boolean agentStatus = good.isAgent();
        // 代理或取消代理接口请求地址
        String agentUrl = agentStatus ? "http://api.shop.example/merchandise/manager/cancel-single"
                : "http://api.shop.example/merchandise/manager/agent-single";

        showLoading(); // 显示加载中
        // AgentCallback gets the status from before the request along with the item, so it can
        // tell which action was sent.
        HttpClient.post().addParam("supplierShopId", good.getSupplierShopId())
                .addParam("shopMerchandiseId", good.getShopMerchandiseId()).url(agentUrl)
                .build().execute(new AgentCallback(this, agentStatus, good));
    }

    /**
     * 收藏商品
     *
     * @param goodsPosition 待请求商品在列表中的位置
     */
    private void toggleFavorite(int goodsPosition) {
        // When offline only a toast is shown, and no loading indicator appears.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        // 获取待请求的商品
        Merchandise good = goodsList.get(goodsPosition);
        // 商品ID
        String goodsId = good.getShopMerchandiseId();
        // 供货商ID
        String supplierId = good.getSupplierShopId();
        // 收藏状态
        int favoriteStatus = goodsList.get(goodsPosition).getFavoriteStatus();
        // 收藏或取消收藏的接口请求地址
        String favoriteUrl = favoriteStatus == 0 ? "http://api.shop.example/user/favorite/merchandise"
                : "http://api.shop.example/user/favorite/merchandise/cancel";

        showLoading(); // 显示加载中
        // favoriteStatus 0 posts to the favorite endpoint, and any other value, such as 1, posts
        // to its cancel endpoint. FavoriteCallback gets that pre-request status and the item.
        HttpClient.post().addParam("shopId", supplierId)
                .addParam("relationId", goodsId).url(favoriteUrl)
                .build().execute(new FavoriteCallback(this, favoriteStatus, good));
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request. An offline early return in requestGoods rolls it
        // back.
        requestGoods(++page);
    }

    @Override
    public void onFavoriteClick(int position) {
        toggleFavorite(position);
    }

    @Override
    public void onAgentClick(int position) {
        // Only cancelling asks for confirmation first; becoming an agent sends the request at
        // once.
        if (goodsList.get(position).isAgent()) {
            // 已是代理则先弹出对话框，再取消代理
            showCancelDialog(position);
        } else {
            // 没有代理直接去代理
            toggleAgent(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back: // 返回
                finish();
                break;

            case R.id.search_btn: // 搜索或取消
                // 搜索
                if (hasKeyword) {
                    swipeMenuLayout.setVisibility(View.GONE);
                    // 清空列表，从第一页开始加载
                    if (!ListUtils.isEmpty(goodsList)) {
                        // Clearing first makes requestGoods see an empty list, so it resets
                        // lastPage to 1 and shows loading before page 1 is requested.
                        goodsList.clear();
                    }
                    page = 1;
                    requestGoods(page);

                    // 隐藏输入法面板
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Hides the soft keyboard using the decor view's window token.
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else { // 取消
                    // With an empty keyword the button reads as cancel and leaves the screen.
                    finish();
                }
                break;

            case R.id.clear_search:// 清空搜索历史
                // Empties the stored history by saving the emptied list read from the store, then
                // refreshes the history list and hides its panel.
                ArrayList<String> historyList = SearchHistoryStore.getSearchHistory(this);
                historyList.clear();
                SearchHistoryStore.saveSearchHistory(this, historyList); // 保存到缓存中
                historyAdapter.notifyDataSetChanged();
                swipeMenuLayout.setVisibility(View.GONE);
                break;

            case R.id.common_error:// 加载失败
                // 隐藏失败布局
                showErrorLayout(false);
                // 请求数据
                requestGoods(page);
                break;

            case R.id.common_network:// 网络异常
                // The connection is checked again, so tapping while still offline only shows a
                // toast and leaves the network layout up.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    // 不显示网络异常，直接显示加载中
                    showNetworkLayout(false);
                    // 请求数据
                    requestGoods(page);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past goodsList.size() are ignored, so only goods rows open a page.
        if (position < goodsList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The item's URL is passed as the url extra to WebViewActivity.
            intent.putExtra("url", goodsList.get(position).getUrl());
            startActivity(intent);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Reacts to the keyboard's search action or to an Enter key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter press sends both a down and an up event. Clicking only on
            // ACTION_DOWN, or when there is no event as with the IME action, runs one search per
            // press. handled stays true, so the up event is also consumed.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            handled = true;
        }
        return handled;
    }

    // 搜索内容监听
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s; both hold the same text after the change.
            String keyword = searchEdit.getText().toString().trim();
            // When isInvalidInput returns true, the button text and hasKeyword keep their previous
            // state.
            if (!StringUtils.isInvalidInput(SearchGoodsActivity.this, keyword)) {
                // The trimmed length is checked, so spaces alone do not enable Search.
                if (keyword.length() > 0) {
                    // 显示搜索按钮并可以执行搜索
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    // 显示取消按钮并返回
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }
}
