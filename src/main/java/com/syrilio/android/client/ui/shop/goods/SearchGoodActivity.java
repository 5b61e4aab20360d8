/*
 * Lets a shop owner search their own goods by name, page through the results, and act on each
 * result. A search starts from the search button, the keyboard's search or Enter key, or a tapped
 * history entry. Each of these resets or advances pageNo and calls searchGoods. searchGoods
 * records the term in a persisted history of at most five entries, checks the page bound and the
 * network, and fetches one page into goodsList, which the list adapter shares. Handler messages
 * 1003 and 1004 then switch between the list, the empty message and the error view. Row actions
 * from the adapter call back into the listener methods here; each posts to the server and removes
 * the row on success.
 */
package com.syrilio.android.client.ui.shop.goods;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter2;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity serves as the click, item-click, long-click, editor-action and load-more listener
 * and as every shop callback listener. The same instance is handed to the adapter and views in
 * initData, and the override signatures decide which handler runs.
 */
public class SearchGoodActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, ShopCallbacks.PutawayListener, ShopCallbacks.AgentListener, ShopCallbacks.DeleteListener, ShopCallbacks.EditListener, ShopCallbacks.OfflineListener, ShopCallbacks.CategoryListener, ShopCallbacks.CancelAgentListener, LoadMoreListView.OnLoadMoreListener {

    //顶部搜索框
    private View titleBackView;
    /**
     * Its label and the hasSearchText flag both come from SearchTextWatcher, so one tap either
     * runs a search or closes the screen.
     */
    private Button searchButton;
    private EditText searchEdit;

    //搜索历史及清空按钮
    private LinearLayout historyLayout;
    private SwipeMenuListView historyList;
    private SwipeMenuAdapter historyAdapter;
    /**
     * Most recent term comes first, and searchGoods keeps it at five entries or fewer. The swipe
     * menu and the clear button shrink it, and each change is written back through UserSession.
     */
    private ArrayList<String> searchHistory;
    private Button clearSearchButton;

    //商品列表
    private BaseAdapter goodsAdapter;
    /**
     * This list is shared by reference with whichever adapter initData creates. Code here changes
     * it directly and then calls notifyDataSetChanged or posts message 1003 to redraw.
     */
    private ArrayList<Good> goodsList;
    /**
     * Set only by SearchTextWatcher. In onClick it decides whether the search button searches or
     * finishes the activity.
     */
    private boolean hasSearchText;
    
    //分页页码
    private int pageNo = 1;
    /**
     * pageNo holds the last page asked for: loadMore increments it before the request, and the
     * failure paths decrement it again. totalPages starts at 1 and is then replaced by the
     * server's "pages" value. While it is 0, the bound check in searchGoods is switched off.
     */
    private int totalPages = 1;
    
    private LayoutInflater layoutInflater;

    /**
     * Held so onDestroy can cancel the delayed keyboard task if the activity closes within the
     * first second.
     */
    private Timer timer;

    //首次分类数组
    private ArrayList<SortInfo> categories;

    //首次分类对话框
    private SortBatchAdapter categoryAdapter;


    /**
     * Only calls initViews, which in turn calls initData. Views are therefore bound before any
     * listener or adapter is attached to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Binds the layout's views and stores them in fields. The list and the three state views
     * (no-network, empty-message, error) are the ones every later visibility switch works on.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        layoutInflater = LayoutInflater.from(this);

        titleBackView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearSearchButton = (Button) findViewById(R.id.clear_search);

        // Result list. It reports scroll-to-end through loadMore and is told when a page has
        // finished or no more data remains.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);

        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    /**
     * If the stored shop info is missing, a toast is shown and the login screen opens. Setup still
     * continues, and that case gets the non-supplier adapter.
     */
    @Override
    protected void initData() {
        Shop shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (shopInfo == null) {
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        searchEdit.setHint("商品名称");

        goodsList = new ArrayList<>();
        // Supplier shops get GoodsAdapter2 with its own five listeners. Both branches wrap the
        // same goodsList, so the rest of the class need not know which adapter is in use.
        if (shopInfo != null && shopInfo.isSupplier()) {//货源商
            goodsAdapter = new GoodsAdapter2(this, goodsList);
            ((GoodsAdapter2) goodsAdapter).setOnListingListener(this);
            ((GoodsAdapter2) goodsAdapter).setOnDeleteListener(this);
            ((GoodsAdapter2) goodsAdapter).setOnRemoveListener(this);
            ((GoodsAdapter2) goodsAdapter).setOnCategoryListener(this);
            ((GoodsAdapter2) goodsAdapter).setOnEditListener(this);
        } else {
            // Non-supplier shops get GoodsAdapter with the self-support flag on. It also gets the
            // putaway, offline, delete, category, agent, cancel-agent and edit listeners, all
            // answered by this activity.
            goodsAdapter = new GoodsAdapter(this, goodsList);
            ((GoodsAdapter) goodsAdapter).setSelfSupport(true);
            ((GoodsAdapter) goodsAdapter).setPutawayListener(this);
            ((GoodsAdapter) goodsAdapter).setOfflineListener(this);
            ((GoodsAdapter) goodsAdapter).setDeleteListener(this);
            ((GoodsAdapter) goodsAdapter).setCategoryListener(this);
            ((GoodsAdapter) goodsAdapter).setAgentListener(this);
            ((GoodsAdapter) goodsAdapter).setCancelAgentListener(this);
            ((GoodsAdapter) goodsAdapter).setEditListener(this);
        }
        
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(goodsAdapter);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setOnItemLongClickListener(this);

        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        
        // Builds the history list from stored terms before anything is typed, so past searches are
        // visible at once.
        initHistory();
        
        // Starts the category request now so the list is usually filled by the time onCategory
        // opens its dialog.
        loadCategories();
        
        // 显示输入键盘
        timer = new Timer();
        // Shows the soft keyboard one second (1000 ms) after setup. The task runs on the Timer's
        // own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        }, 1000);
    }

    /**
     * Cancelling the timer drops the keyboard task if it has not run yet, so it cannot touch the
     * edit box after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads the stored terms. With none, the history area is hidden and no adapter or swipe menu
     * is built. Otherwise each row gets a single left-swipe delete item, and a tap on a row runs
     * that search.
     */
    private void initHistory() {
        searchHistory = UserSession.getGoodHistory(this);
        if (ListUtils.isEmpty(searchHistory)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, searchHistory);
            historyList.setAdapter(historyAdapter);

            // 设置为左滑
            MenuCreator creator = new MenuCreator() {
                // Called for each row's swipe menu. It adds exactly one delete item, 132 wide with
                // a title size of 15.
                @Override
                public void create(SwipeMenu menu) {
                    // set item background
                    SwipeMenuItem historyItem = new SwipeMenuItem(SearchGoodActivity.this);
                    historyItem.setBackground(getResources().getColor(R.color.swipe_back));
                    // set item width
                    historyItem.setWidth(132);
                    // set item title
                    historyItem.setTitle("删除");
                    // set item title fontsize
                    historyItem.setTitleSize(15);
                    // set item title font color
                    historyItem.setTitleColor(getResources().getColor(R.color.white));
                    // add to menu
                    menu.addMenuItem(historyItem);
                }
            };
            // Each row's swipe menu is built by the creator above.
            historyList.setMenuCreator(creator);
            // The menu has only the one delete item, so the index argument is not checked. Any
            // menu tap deletes the row.
            historyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The entry is removed by value. searchGoods never stores a term twice, so
                    // this removes exactly the tapped row.
                    String text = searchHistory.get(position);
                    searchHistory.remove(text);
                    historyAdapter.notifyDataSetChanged();
                    // Hides the history area once the last entry is swiped away, then saves the
                    // shortened list.
                    if (searchHistory.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }
                    UserSession.setGoodHistory(SearchGoodActivity.this, searchHistory);
                }
            });
            // Tapping a history entry hides the keyboard and the history area, then searches that
            // term from page 1.
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);
                    String content = searchHistory.get(position);
                    searchEdit.setText(content);
                    // Selects the whole restored term, so typing replaces it rather than appending
                    // to it.
                    searchEdit.setSelection(0, content.length());

                    // The list is emptied and the page reset before the request. searchGoods
                    // therefore takes its first-page path and also moves this term to the front of
                    // the history.
                    goodsList.clear();
                    pageNo = 1;
                    searchGoods(pageNo);
                }
            });
        }
    }

    /**
     * Lists the goods item at the given adapter position by posting its shop goods id. On status 0
     * the row leaves this result list. Status 1 sends the user to login, and any other status
     * shows the server's msg text.
     */
    @Override
    public void onPutaway(final int position) {//上架
        Good good = goodsList.get(position);

        showProgress("正在上架...");

        PostBuilder builder = OkHttpClientManager.postBuilder();
        builder.addParam("shopMerchandiseId", good.getShopGoodId());
        builder.url("http://api.shop.example/merchandise/manager/up-merchandise").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToast(getString(R.string.request_fail));
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                try {
                    // statusCode arrives as a string and is parsed to an int. A missing key or a
                    // non-numeric value throws and lands in the catch block below.
                    int code = Integer.valueOf(jsonObject.getString("statusCode"));
                    if (code == 0) {
                        showToast(getString(R.string.success_good_up));
                        // The position was captured when the action started. Removing it here
                        // assumes the list has not changed while the request was in flight.
                        goodsList.remove(position);
                        goodsAdapter.notifyDataSetChanged();
                    } else if (code == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every response, success or not. If the last row was just removed, the
                // 1003 handler swaps the list for the empty message.
                handler.sendEmptyMessage(1003);
                dismissProgress();
            }
        });
    }

    /**
     * Opens the editor that matches the goods type and passes the item through the "good" extra.
     */
    @Override
    public void onEdit(int position) {//进入商品编辑
        Good good = goodsList.get(position);
        
        Intent intent = new Intent();
        // Type 2 opens ServiceEditActivity; every other value opens BookEditActivity.
        if (good.getMGoodType() == 2) {//咨询商品
            intent.setClass(this, ServiceEditActivity.class);
        } else {
            intent.setClass(this, BookEditActivity.class);
        }

        intent.putExtra("good", goodsList.get(position));
        // Started for a result with request code 1001.
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens the item's detail page in WebViewActivity. The URL comes from getUrl2 and is passed in
     * the "url" extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//查看商品详情
        // Rows at or past the size of goodsList have no item behind them and are ignored.
        if (position < goodsList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", goodsList.get(position).getUrl2());
            startActivity(intent);
        }
    }

    /**
     * For agent goods, shows a dialog with the name, shop name and three commission percentages.
     * The long click is consumed in every case, so a plain item click does not follow it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < goodsList.size()) {//进入分成详情对话框
            Good good = goodsList.get(position);
            // Non-agent goods get no dialog at all.
            if (good.isAgent()) {
                final Dialog dialog = new Dialog(this, R.style.transDialog);
                View layout = layoutInflater.inflate(R.layout.layout_dialog_good_commission, null);

                Window window = dialog.getWindow();
                // Sets 10 px side padding, full width and content height, so the dialog spans the
                // screen with a small margin.
                window.getDecorView().setPadding(10, 0, 10, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                dialog.setContentView(layout);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                View cancelDialog = layout.findViewById(R.id.dialog_cancel);
                TextView nameText = (TextView) layout.findViewById(R.id.good_name);
                TextView priceText = (TextView) layout.findViewById(R.id.good_supplier);
                TextView commissionOne = (TextView) layout.findViewById(R.id.good_level1);
                TextView commissionTwo = (TextView) layout.findViewById(R.id.good_level2);
                TextView commissionThree = (TextView) layout.findViewById(R.id.good_level3);

                nameText.setText(good.getBookName());
                priceText.setText(good.getShopName());
                // Each commission value gets a "%" sign added, so 12 is shown as "12%".
                commissionOne.setText(good.getCommission() + "%");
                commissionTwo.setText(good.getLevelOneCommission() + "%");
                commissionThree.setText(good.getLevelTwoCommission() + "%");

                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        }
        // Returning true marks the long click as handled for every row, including rows past the
        // list.
        return true;
    }

    /**
     * Fetches the shop's categories once: page 1 with 20 per page. A failed or non-zero response
     * leaves the list empty, and onCategory then refuses to open.
     */
    private void loadCategories() {
        categories = new ArrayList<>();
        OkHttpClientManager.getBuilder().url("http://api.shop.example/shop-category/manager/my-merchandise").addParam("page", String.valueOf(1)).addParam("perPage", String.valueOf(20))
                .build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                try {
                    int code = Integer.valueOf(jsonObject.getString("statusCode"));
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("source");
                        ArrayList<SortInfo> categoriesThree = JsonParser2.parseCategories3(jsonArray);
                        // The parsed list is appended to a list created before the request was
                        // sent. onCategory sees it as soon as the response arrives.
                        categories.addAll(categoriesThree);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs one search for the given page. It first records the trimmed term in history, then
     * decides among no-more-data, offline handling and a network request. The term is read from
     * the edit box again on every call, so load-more pages use whatever text is there now.
     */
    private void searchGoods(final int page) {
        String content = searchEdit.getText().toString().trim();
        // A blank term is not added to history, but the request below still runs with an empty
        // merchandiseName.
        if (!StringUtils.isEmpty(content)) {
            // With no stored history, a one-entry list is saved and searchHistory becomes the list
            // setGoodHistory returns.
            if (ListUtils.isEmpty(searchHistory)) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(content);
                searchHistory = UserSession.setGoodHistory(this, strings);
            } else {
                // Removing an existing copy first moves a repeated term to the front. Example:
                // [a,b,c,d,e] and a search for c gives [c,a,b,d,e].
                if (searchHistory.contains(content)) {
                    int pos = searchHistory.indexOf(content);
                    searchHistory.remove(pos);
                }
                // Caps the history at five. Example: [a,b,c,d,e] and a new term f drops e and
                // gives [f,a,b,c,d].
                if (searchHistory.size() == 5) {
                    searchHistory.remove(4);
                    searchHistory.add(0, content);
                } else {
                    searchHistory.add(0, content);
                }

                UserSession.setGoodHistory(this, searchHistory);
            }
        }

        // A page past the server's page count stops loading. Example: with totalPages 3, loadMore
        // asks for page 4 and the list shows no more data. A count of 0 skips this check.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.onNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                pageNo--;
                showToast(getString(R.string.request_check_net));
            }
            loadMoreListView.onLoadFinished();
        } else {
            // An empty list means a fresh search. pageNo is reset to 1 and a progress indicator is
            // shown until the response arrives.
            if (goodsList.size() == 0) {
                pageNo = 1;
                setListState(false);
                showProgress();
            }

            // Requests 10 goods per page for the term and page number.
            OkHttpClientManager.getBuilder().url("http://api.shop.example/merchandise/manager/search").addParam("merchandiseName", content).addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10))
                    .build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.onLoadFinished();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                    try {
                        // The first page replaces the old results. This happens before the status
                        // check, so even a failed first page empties the list.
                        if (page == 1) {
                            goodsList.clear();
                        }
                        int code = Integer.valueOf(jsonObject.getString("statusCode"));
                        if (code == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            // Updates the page count that the bound check above uses for the next
                            // load-more.
                            totalPages = dataObject.getInt("pages");
                            JSONArray jsonArray = dataObject.getJSONArray("source");
                            ArrayList<Good> goods = JsonParser2.parseMerchandises(jsonArray);
                            goodsList.addAll(goods);

                            // Posts 1003 so the handler picks between the list and the empty
                            // message based on the new list size.
                            handler.sendEmptyMessage(1003);
                        } else if (code == 1) {
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                        } else {
                            // A non-zero, non-login status shows the server's message and goes
                            // through the same error path as a network failure.
                            showToast(jsonObject.getString("msg"));
                            handler.sendEmptyMessage(1004);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors and missing keys are treated as a failed load.
                        handler.sendEmptyMessage(1004);
                    }
                    dismissProgress();
                    loadMoreListView.onLoadFinished();
                }
            });
        }
    }
    
    /**
     * The handler receive the message, then change the view
     */
    private Handler handler = new Handler() {
        // Switches views after a load. 1003 chooses between the list and the empty message by list
        // size. 1004 handles a failure by page: the first page shows the error view, and a later
        // page rolls pageNo back by one. The handler is made in a field initializer, so it uses
        // the looper of the thread that constructs the activity.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result hides the list and shows the message view. Only a non-empty
                    // result refreshes the adapter.
                    if (goodsList != null && goodsList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);

                        goodsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Example: if page 3 fails, pageNo drops back to 2, so the next loadMore asks
                    // for page 3 again.
                    if (pageNo == 1) {
                        setErrorState(true);
                    } else {
                        pageNo--;
                    }
                    break;
            }
        }
    };
    
    /**
     * Shows the error view in place of the list, or the reverse. The error view is also a retry
     * button, handled in onClick.
     */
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
    
    /**
     * Despite the name, this toggles the no-network view against the list. searchGoods shows it
     * when offline on page 1.
     */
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

    /**
     * Steps pageNo forward before searching, and the failure paths undo that step.
     */
    @Override
    public void loadMore() {
        searchGoods(++pageNo);
    }

    /**
     * Handles the back arrow, the search/cancel button, clearing the history, and the retry taps
     * on the error and no-network views.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retries the page that failed. After a first-page failure, pageNo is still 1.
            case R.id.common_error://加载失败
                setErrorState(false);
                searchGoods(pageNo);
                break;
            // Stays on the no-network view, with a toast, until a connection is available. Then it
            // hides the view and retries.
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchGoods(pageNo);
                }
                break;
            case R.id.title_back:
                DisplayUtils.hideKeyboard(view);
                finish();
                break;
            // With text, searches from page 1. The old results are cleared when that first page
            // arrives. Without text, the button reads as cancel and closes the screen.
            case R.id.search_btn:
                if (hasSearchText) {
                    DisplayUtils.hideKeyboard(view);
                    historyLayout.setVisibility(View.GONE);

                    pageNo = 1;
                    searchGoods(pageNo);
                } else {
                    finish();
                }
                break;
            // Empties and saves the history, then hides its area. historyAdapter exists only if
            // initHistory found stored terms.
            case R.id.clear_search:
                searchHistory.clear();

                UserSession.setGoodHistory(this, searchHistory);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Asks for confirmation first. On OK, posts the delete for the item at the position and
     * removes the row on status 0. Cancel only closes the dialog.
     */
    @Override
    public void onDelete(final int position) {//删除商品
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = layoutInflater.inflate(R.layout.common_dialog_new, null);

        // Sets 50 px side padding, full width and content height. The offline and cancel-agent
        // confirmations use the same layout.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();

        TextView textView = (TextView) layout.findViewById(R.id.tips);
        textView.setText("确定删除该商品吗?");

        View cancel = layout.findViewById(R.id.cancel);
        View ok = layout.findViewById(R.id.ok);
        // The dialog is dismissed before the request, and the item is looked up only when OK is
        // pressed.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final Good good = goodsList.get(position);
                showProgress("正在删除商品");

                PostBuilder builder = OkHttpClientManager.postBuilder();
                builder.url("http://api.shop.example/merchandise/manager/delete-merchandise").addParam("shopMerchandiseId", good.getShopGoodId()).build().enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (code == 0) {
                                showToast(getString(R.string.success_good_delete));

                                // Unlike putaway and offline, no 1003 message follows. Deleting
                                // the last row leaves an empty list rather than showing the empty
                                // message.
                                goodsList.remove(position);
                                goodsAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                Intent intent = new Intent(SearchGoodActivity.this, LoginActivity.class);
                                startActivity(intent);
                                showToast(getString(R.string.request_overdue));
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgress();
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Confirms, then posts the take-down for the item at the position. A success removes the row,
     * and 1003 is posted afterwards so an emptied list shows the empty message.
     */
    @Override
    public void onOffline(final int position) {//下架
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = layoutInflater.inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();

        TextView textView = (TextView) layout.findViewById(R.id.tips);
        textView.setText("确定下架该商品吗?");

        View cancel = layout.findViewById(R.id.cancel);
        View ok = layout.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showProgress("正在下架...");

                Good good = goodsList.get(position);
                PostBuilder builder = OkHttpClientManager.postBuilder();
                builder.url("http://api.shop.example/merchandise/manager/down-merchandise").addParam("shopMerchandiseId", good.getShopGoodId());
                builder.build().enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                        try {
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (code == 0) {
                                showToast(getString(R.string.success_good_down));
                                goodsList.remove(position);
                                goodsAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                showToast(getString(R.string.request_overdue));
                                Intent intent = new Intent(SearchGoodActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Posted whatever the status, so the view state always follows the list
                        // size after the response.
                        handler.sendEmptyMessage(1003);
                        dismissProgress();
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens a checklist of the shop's categories, leaving out the first. On OK, it sends the
     * checked category ids for the item at the position. Nothing is removed from the list
     * afterwards.
     */
    @Override
    public void onCategory(final int position) {//首次分类
        // The categories come from loadCategories at startup. If that request has not returned or
        // has failed, a toast is shown instead of a dialog.
        if (categories == null || categories.size() == 0) {
            showToast(getString(R.string.request_fail_sort));
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = layoutInflater.inflate(R.layout.layout_dialog_sort_batch, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();

        // Works on a copy, so removing the first entry does not change the shared categories list.
        final ArrayList<SortInfo> secondSorts = new ArrayList<>();
        secondSorts.addAll(categories);
        // Checked positions below index into this trimmed copy. Position 0 here is categories[1].
        secondSorts.remove(0);//不显示第一个分类

        categoryAdapter = new SortBatchAdapter(secondSorts, this);
        ListView sortList = (ListView) layout.findViewById(R.id.sort_list);
        sortList.setAdapter(categoryAdapter);
        // A row tap toggles the CheckBox the adapter tagged with that row's position. The
        // adapter's checked-state map is what OK reads.
        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The inner position parameter here is the checklist row, not the goods position
                // passed to onCategory.
                CheckBox checkBox = (CheckBox) view.findViewWithTag(position);
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        View cancelView = layout.findViewById(R.id.cancel);
        View okView = layout.findViewById(R.id.ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                ArrayList<String> categoryIds = new ArrayList<>();
                // Turns each checked-state entry key into the id at that position of the trimmed
                // list. Example: keys 0 and 2 give the ids of categories[1] and categories[3]. The
                // local position declared here exists only inside the loop.
                for (Map.Entry<Integer, Boolean> entry : categoryAdapter.getCheckedStates().entrySet()) {
                    int position = entry.getKey().intValue();
                    categoryIds.add(secondSorts.get(position).getId());
                }
                if (categoryIds.size() <= 0) {
                    showToastById(R.string.classification_choose_please);
                } else {
                    showProgress();
                    PostBuilder builder = OkHttpClientManager.postBuilder();

                    // Each id is attached through addInterceptor as a Header named categoryIds,
                    // one entry per checked category.
                    for (int i = 0; i < categoryIds.size(); i++) {
                        String category = categoryIds.get(i);
                        // An empty id is sent as "0".
                        category = StringUtils.isEmpty(category) ? "0" : category;
                        builder.addInterceptor(new Header("categoryIds", category));
                    }
                    // Past the loop, position refers again to the onCategory parameter, so this
                    // sends the goods row's shop goods id.
                    builder.addParam("shopMerchandiseIds", goodsList.get(position).getShopGoodId());
                    builder.url("http://api.shop.example/merchandise/manager/batch-update-merchandise-category").build().enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(String response) {
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                            try {
                                int code = Integer.valueOf(jsonObject.getString("statusCode"));
                                if (code == 0) {
                                    showToastById(R.string.classification_complete);
                                } else if (code == 1) {
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                } else {
                                    showToast(jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dismissProgress();
                        }
                    });
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts agenting the item at once, with no confirmation. It sends the supplier shop id and
     * the shop goods id, and removes the row on status 0.
     */
    @Override
    public void onAgent(final int position) {//代理
        Good good = goodsList.get(position);

        showProgress("正在代理商品");

        PostBuilder builder = OkHttpClientManager.postBuilder();
        // Both ids come from the same Good. The supplier id is its getShopId value.
        builder.url("http://api.shop.example/merchandise/manager/agent-single").addParam("supplierShopId", good.getShopId()).addParam("shopMerchandiseId", good.getShopGoodId());
        builder.build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                try {
                    int code = Integer.valueOf(jsonObject.getString("statusCode"));
                    if (code == 0) {
                        showToast(getString(R.string.success_good_agent));
                        goodsList.remove(position);
                        goodsAdapter.notifyDataSetChanged();
                    } else if (code == 1) {
                        Intent intent = new Intent(SearchGoodActivity.this, LoginActivity.class);
                        startActivity(intent);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dismissProgress();
            }
        });
    }

    /**
     * Confirms, then posts cancel-single with the same two ids that onAgent sends. The row is
     * removed on status 0.
     */
    @Override
    public void onCancelAgent(final int position) {//取消代理
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View layout = layoutInflater.inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();

        TextView textView = (TextView) layout.findViewById(R.id.tips);
        textView.setText("确定取消代理商品吗?");

        View cancel = layout.findViewById(R.id.cancel);
        View ok = layout.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final Good good = goodsList.get(position);
                showProgress("正在取消代理");

                PostBuilder builder = OkHttpClientManager.postBuilder();
                builder.url("http://api.shop.example/merchandise/manager/cancel-single").addParam("supplierShopId", good.getShopId()).addParam("shopMerchandiseId", good.getShopGoodId()).build().enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Here the parse falls back to null. Because the log call and status read
                        // are inside the try, a null result goes to the catch block, and then only
                        // the progress indicator is dismissed.
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, null);
                        try {
                            LogUtils.logError(tag, "onSuccess", jsonObject.toString());
                            int code = Integer.valueOf(jsonObject.getString("statusCode"));
                            if (code == 0) {
                                showToast(getString(R.string.success_good_unagent));

                                goodsList.remove(position);
                                goodsAdapter.notifyDataSetChanged();
                            } else if (code == 1) {
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                            } else {
                                showToast(jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgress();
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Treats the keyboard's search action and a hardware Enter key as a tap on the search button.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Search actions from the soft keyboard arrive with a null event. Enter arrives as a key
        // event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // An Enter key produces both a down and an up event. Acting only on ACTION_DOWN, or on
            // a null event, keeps one press to one search.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // Both the down and the up event are marked handled, so the key is not passed on to
            // any other handler.
            handled = true;
        }
        return handled;
    }

    /**
     * Watches the search box and updates the button label and hasSearchText after each edit. Only
     * afterTextChanged does anything.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Re-reads and trims the whole box instead of using the Editable argument, so spaces alone
         * count as no text.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String content = searchEdit.getText().toString().trim();
            // The label and flag change only when isEmptyWithToast returns false for the trimmed
            // text. In any other case both keep their last values.
            if (!StringUtils.isEmptyWithToast(SearchGoodActivity.this, content)) {
                if (content.length() > 0) {
                    searchButton.setText("搜索");
                    hasSearchText = true;
                } else {
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }
        }
    }
}
