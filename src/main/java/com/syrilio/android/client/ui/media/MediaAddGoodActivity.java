/*
 * Lets a signed-in shop pick goods from a paged server list: in single-select mode one tap returns
 * that good and closes the screen, while in multi-select mode taps add goods to the shared static
 * selectedGoods map, which is handed back when the user leaves. initData reads the shop session
 * and the caller's extras, then loads page 1. Sort buttons, the lock/self mode switch and the
 * search button each clear the list and request page 1 again. loadGoods and searchGoods append
 * each page to goodsList and post message 1003 or 1004 to messageHandler, which updates the list
 * or error state. loadMore moves to the next page until totalPages is reached.
 */
package com.syrilio.android.client.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.adapter.media.MediaGoodAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.goods.ShopCallbacks;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button and state view, as the adapter's choice listener
 * for taps on a good, and as the list's load-more listener for paging.
 */
public class MediaAddGoodActivity extends BaseActivity implements View.OnClickListener, ShopCallbacks.ChoiceListener,
        LoadMoreListView.OnLoadMoreListener {
    private ImageView backButton;
    private EditText searchEdit;
    private Button searchButton;
    private ArrayList<Good> goodsList;
    private MediaGoodAdapter adapter;
    /**
     * adapter选中的商品
     */
    public static HashMap<Object, Object> selectedGoods = new HashMap<Object, Object>();


    /**
     * Read from the "size" intent extra; an absent extra gives 0, so any value other than 1 means
     * multi-select.
     */
    private int selectMode; // 1单选 0多选

    /**
     * Picks which endpoint loadGoods and searchGoods call; lock agents start at 0 and can switch,
     * other shops are fixed at 1.
     */
    private int shopMode;// 1:自营，0:锁货
    /**
     * Set by the search button and read by loadMore, so that later pages follow whichever request
     * filled the list.
     */
    private boolean isSearching;
    /**
     * Sort code sent to the server; setSortOrder maps each column and direction to a pair: time
     * 1/2, sales 3/4, stock 5/6, price 7/8, comments 9/10. The starting value 1 matches the time
     * button being set to down in initData.
     */
    private int sortType = 1;
    private String keyword;
    /**
     * Taken from the "pages" field of each successful response; loadMore stops once currentPage
     * passes it.
     */
    private int totalPages = 1;
    /**
     * One-based page of the last request; loadMore increments it before requesting, and failures
     * on later pages decrement it so the same page is requested again.
     */
    private int currentPage = 1;
    /**
     * Increased once per request; each success callback compares its captured value and ignores
     * responses that a newer request has replaced.
     */
    private int requestSeq;

    /**
     * Shop session of the signed-in user; every request branch reads its flags, and without it
     * initData leaves the screen.
     */
    private Shop userInfo;
    // 商品筛选榜置顶
    private View goodTop;
    // 锁货
    private View lockLine;
    private View lockLinear;
    private CheckButton lockLinearCheck;
    // 自营
    private View selfLine;
    private View selfLinear;
    private CheckButton selfLinearCheck;
    // 商品排序置顶
    private View goodTypeTop;
    // 最新上架
    private LinearLayout orderbyTimeLinear;
    private CheckButton orderbyTimeCheck;
    // 价格
    private LinearLayout orderbyPriceLinear;
    private CheckButton orderbyPriceCheck;
    // 销量
    private LinearLayout orderbySaleLinear;
    private  CheckButton orderbySaleCheck;
    // 库存
    private LinearLayout orderbyStoreLinear;
    private CheckButton orderbyStoreCheck;
    // 评论
    private LinearLayout orderbyCommLinear;
    private CheckButton orderbyCommCheck;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity; code
     * 1003 follows appended data and code 1004 follows any failed request.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // goodsList is still empty after a successful first page, so the empty-state
                    // view is shown instead of the list.
                    if (goodsList != null && goodsList.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page has nothing to show, so the error view appears; a failed
                    // later page only rolls back the increment from loadMore, so the next scroll
                    // asks for that page again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_media_add);
        // initViews must run first because initData wires listeners on, and sets state for, the
        // views it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.title_back);
        searchButton = (Button) findViewById(R.id.search_btn);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint("商品名称");
        backButton.requestFocus();
        backButton.setVisibility(View.VISIBLE);
        // errorView, emptyView, networkView and loadMoreListView are not declared in this class,
        // so they are inherited from BaseActivity, which also supplies the state switching.
        errorView = findViewById(R.id.data_error);
        emptyView = findViewById(R.id.data_null);
        networkView = findViewById(R.id.net_error);
        TextView tipText = (TextView) findViewById(R.id.common_no_message_tip);
        tipText.setText("暂无商品");
        loadMoreListView = (LoadMoreListView) findViewById(R.id.good_list);
        //筛选
        goodTop = findViewById(R.id.good_top);//筛选置顶
        lockLine = findViewById(R.id.lock_line);
        lockLinear = findViewById(R.id.lock_linear);
        lockLinearCheck = (CheckButton) findViewById(R.id.lock_linear_check);
        selfLine = findViewById(R.id.self_line);
        selfLinear = findViewById(R.id.self_linear);
        selfLinearCheck = (CheckButton) findViewById(R.id.self_linear_check);
        //排序
        goodTypeTop = findViewById(R.id.good_type_top);
        orderbyTimeLinear = (LinearLayout) findViewById(R.id.orderby_time_linear);
        orderbyTimeCheck = (CheckButton) findViewById(R.id.orderby_time);
        orderbyPriceLinear = (LinearLayout) findViewById(R.id.orderby_price_linear);
        orderbyPriceCheck = (CheckButton) findViewById(R.id.orderby_price);
        orderbySaleLinear = (LinearLayout) findViewById(R.id.orderby_sale_linear);
        orderbySaleCheck = (CheckButton) findViewById(R.id.orderby_sale);
        orderbyStoreLinear = (LinearLayout) findViewById(R.id.orderby_store_linear);
        orderbyStoreCheck = (CheckButton) findViewById(R.id.orderby_store);
        orderbyCommLinear = (LinearLayout) findViewById(R.id.orderby_comm_linear);
        orderbyCommCheck = (CheckButton) findViewById(R.id.orderby_comm);

    }

    @Override
    protected void initData() {
        // With no shop session there is nothing to query, so the login screen opens and this
        // screen closes; the return skips all view setup.
        userInfo = UserSession.getShopInfo(this);
        if (userInfo == null) {
            openActivity(LoginActivity.class);
            finish();
            return;
        }
        // The static map outlives the activity, so leftovers from a previous visit are cleared
        // before the caller's selection is applied.
        selectedGoods.clear();

        Intent intent = getIntent();
        MediaExtra media = (MediaExtra) intent.getSerializableExtra("bundle");
        if (media != null && media.getExtras() != null) {
            // The static field now refers to the map carried by the extra, so goods chosen here
            // are added to that map, and the back handlers return that same map.
            selectedGoods = media.getExtras();
        }
        selectMode = intent.getIntExtra("size", 0);

        searchButton.setText("搜索");
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        lockLinear.setOnClickListener(this);
        lockLinearCheck.setOnClickListener(this);
        selfLinear.setOnClickListener(this);
        selfLinearCheck.setOnClickListener(this);
        orderbyTimeLinear.setOnClickListener(this);
        orderbyTimeCheck.setOnClickListener(this);
        orderbyPriceLinear.setOnClickListener(this);
        orderbyPriceCheck.setOnClickListener(this);
        orderbySaleLinear.setOnClickListener(this);
        orderbySaleCheck.setOnClickListener(this);
        orderbyStoreLinear.setOnClickListener(this);
        orderbyStoreCheck.setOnClickListener(this);
        orderbyCommLinear.setOnClickListener(this);
        orderbyCommCheck.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        // Marks listing time as descending, which matches the initial sortType of 1 without
        // waiting for a click.
        orderbyTimeCheck.setmIsDown(true);
        orderbyTimeCheck.setChecked(true);
        orderbyTimeCheck.refreshDrawableState();

        // The adapter holds this same list instance; the loaders append to it, and the handler
        // only has to notify the adapter.
        goodsList = new ArrayList<Good>();
        adapter = new MediaGoodAdapter(this, goodsList);
        adapter.setGoodsListener(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);

        // Shops that are not lock agents have a single mode, so the lock/self switch bar is hidden
        // and the mode is fixed at 1.
        if (!userInfo.isLockAgent()) {//自营
            shopMode = 1;
            //切换栏隐藏
            goodTop.setVisibility(View.GONE);
        } else {//锁货
            shopMode = 0;
        }
        if (userInfo.isSupplier()) {//供应商不显示类型标识
            adapter.setShowTypeBadge(false);
        } else {
            adapter.setShowTypeBadge(true);
        }

        // First request uses page 1 and sort 1, and always goes through loadGoods because no
        // keyword has been entered yet.
        loadGoods(currentPage, sortType);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.title_back:
                // Returns the selected map wrapped in a MediaBundle with result code 1007, the
                // same result that onKeyDown sets for the back key in multi-select mode.
                Intent data = new Intent();
                MediaExtra media = new MediaBundle();
                media.setExtras(selectedGoods);
                data.putExtra("bundle", media);
                setResult(1007, data);
                finish();
                break;
            // 锁货
            case R.id.lock_linear:
                // Clicks on the row are forwarded to its check button, so the row and the button
                // both reach the same case below.
                lockLinearCheck.performClick();
                break;
            case R.id.lock_linear_check:
                setShopMode(0);//代理模式
                break;
            // 自营
            case R.id.self_linear:
                selfLinearCheck.performClick();
                break;
            case R.id.self_linear_check:
                setShopMode(1);//自营
                break;
            case R.id.net_error:
                // Retry from the network-error view first checks connectivity and keeps the view
                // when still offline; the data-error retry below reloads at once.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                }
                // Paging state is reset before reloading, so the result starts at page 1 with a
                // fresh total.
                goodsList.clear();
                currentPage = 1;
                totalPages = 1;
                loadGoods(currentPage, sortType);
                break;
            case R.id.data_error:
                goodsList.clear();
                currentPage = 1;
                totalPages = 1;
                loadGoods(currentPage, sortType);
                break;
            case R.id.search_btn:
                // An empty keyword returns to browsing with the filter and sort bars shown; any
                // other text hides both bars and searches by name. isSearching records which
                // choice loadMore must repeat.
                keyword = searchEdit.getText().toString();
                goodsList.clear();
                currentPage = 1;
                totalPages = 1;
                if (StringUtils.isEmpty(keyword)) {//关键词为空，加载商品列表
                    isSearching = false;
                    goodTop.setVisibility(View.VISIBLE);
                    goodTypeTop.setVisibility(View.VISIBLE);
                    loadGoods(currentPage, sortType);
                } else {
                    isSearching = true;
                    goodTop.setVisibility(View.GONE);//隐藏代理商品 自营商品
                    goodTypeTop.setVisibility(View.GONE);//隐藏排序
                    searchGoods(currentPage, keyword);
                }
                break;

            // 最新上架
            case R.id.orderby_time_linear:
                orderbyTimeCheck.performClick();
                break;
            case R.id.orderby_time:
                setSortOrder(0);
                break;
            // 价格
            case R.id.orderby_price_linear:
                orderbyPriceCheck.performClick();
                break;
            case R.id.orderby_price:
                setSortOrder(1);
                break;
            // 销量
            case R.id.orderby_sale_linear:
                orderbySaleCheck.performClick();
                break;
            case R.id.orderby_sale:
                setSortOrder(2);
                break;
            // 库存
            case R.id.orderby_store_linear:
                orderbyStoreCheck.performClick();
                break;
            case R.id.orderby_store:
                setSortOrder(3);
                break;
            // 评论
            case R.id.orderby_comm_linear:
                orderbyCommCheck.performClick();
                break;
            case R.id.orderby_comm:
                setSortOrder(4);
                break;

            default:
                break;
        }
    }

    // 设置锁货、自营
    private void setShopMode(int mode) {
        //当前的状态
        shopMode = mode;
        //动作
        switch (mode) {
            // 锁货
            case 0:
                // performClick goes through onClick to setSortOrder(0), so a mode switch reloads
                // page 1 sorted by listing time under the new mode; the button is set to up first
                // so that the toggle there turns it to down, giving sortType 1.
                orderbyTimeCheck.setmIsUp(true);
                orderbyTimeCheck.performClick();
                // The underline under the active tab follows the mode, and the search hint changes
                // with it.
                lockLine.setVisibility(View.VISIBLE);
                selfLine.setVisibility(View.INVISIBLE);
                searchEdit.setHint("搜索全店代理商品");
                adapter.setShowTypeBadge(false);
                break;
            // 自营
            case 1:
                orderbyTimeCheck.setmIsUp(true);
                orderbyTimeCheck.performClick();
                lockLine.setVisibility(View.INVISIBLE);
                selfLine.setVisibility(View.VISIBLE);
                searchEdit.setHint("搜索代理/自营商品");
                adapter.setShowTypeBadge(true);
                break;

            default:
                break;
        }
    }
    // 设置排序方式
    private void setSortOrder(int sortOrder) {
        // Every sort change restarts from page 1; totalPages is reset inside loadGoods because
        // page is 1.
        goodsList.clear();
        currentPage = 1;
        switch (sortOrder) {
            // 最新上架
            case 0:
                // Clicking the active column flips its direction; a column in the normal state is
                // not down, so its first click makes it down. For example, time down becomes up
                // (sortType 2), and a second click makes it down again (sortType 1).
                if (orderbyTimeCheck.getIsDown()) {
                    orderbyTimeCheck.setmIsUp(true);
                } else {
                    orderbyTimeCheck.setmIsDown(true);
                }
                orderbyTimeCheck.refreshDrawableState();

                // Resets all other columns to normal, so only one sort arrow shows at a time.
                orderbyPriceCheck.setmIsNormal(true);
                orderbyPriceCheck.refreshDrawableState();
                orderbySaleCheck.setmIsNormal(true);
                orderbySaleCheck.refreshDrawableState();
                orderbyStoreCheck.setmIsNormal(true);
                orderbyStoreCheck.refreshDrawableState();
                orderbyCommCheck.setmIsNormal(true);
                orderbyCommCheck.refreshDrawableState();

                // A request is sent only if the button reports down or up; down gives 1 and up
                // gives 2.
                if (orderbyTimeCheck.getIsDown()) {
                    sortType = 1;
                    loadGoods(currentPage, sortType);
                } else if (orderbyTimeCheck.getIsUp()) {
                    sortType = 2;
                    loadGoods(currentPage, sortType);
                }
                break;
            // 价格
            case 1:
                if (orderbyPriceCheck.getIsDown()) {
                    orderbyPriceCheck.setmIsUp(true);
                } else {
                    orderbyPriceCheck.setmIsDown(true);
                }
                orderbyPriceCheck.refreshDrawableState();

                orderbyTimeCheck.setmIsNormal(true);
                orderbyTimeCheck.refreshDrawableState();
                orderbySaleCheck.setmIsNormal(true);
                orderbySaleCheck.refreshDrawableState();
                orderbyStoreCheck.setmIsNormal(true);
                orderbyStoreCheck.refreshDrawableState();
                orderbyCommCheck.setmIsNormal(true);
                orderbyCommCheck.refreshDrawableState();

                // Price maps down to 7 and up to 8.
                if (orderbyPriceCheck.getIsDown()) {
                    sortType = 7;
                    loadGoods(currentPage, sortType);
                } else if (orderbyPriceCheck.getIsUp()) {
                    sortType = 8;
                    loadGoods(currentPage, sortType);
                }
                break;
            // 评论
            case 4:
                // Comments map down to 9 and up to 10; the order of the cases has no effect on
                // which one runs.
                if (orderbyCommCheck.getIsDown()) {
                    orderbyCommCheck.setmIsUp(true);
                } else {
                    orderbyCommCheck.setmIsDown(true);
                }
                orderbyCommCheck.refreshDrawableState();
                orderbyTimeCheck.setmIsNormal(true);
                orderbyTimeCheck.refreshDrawableState();
                orderbyPriceCheck.setmIsNormal(true);
                orderbyPriceCheck.refreshDrawableState();
                orderbySaleCheck.setmIsNormal(true);
                orderbySaleCheck.refreshDrawableState();
                orderbyStoreCheck.setmIsNormal(true);
                orderbyStoreCheck.refreshDrawableState();
                if (orderbyCommCheck.getIsDown()) {
                    sortType = 9;
                    loadGoods(currentPage, sortType);
                } else if (orderbyCommCheck.getIsUp()) {
                    sortType = 10;
                    loadGoods(currentPage, sortType);
                }
                break;
            // 销量
            case 2:
                // Sales toggle in the same way and map down to 3 and up to 4.
                if (orderbySaleCheck.getIsDown()) {
                    orderbySaleCheck.setmIsUp(true);
                } else {
                    orderbySaleCheck.setmIsDown(true);
                }
                orderbySaleCheck.refreshDrawableState();
                orderbyTimeCheck.setmIsNormal(true);
                orderbyTimeCheck.refreshDrawableState();
                orderbyPriceCheck.setmIsNormal(true);
                orderbyPriceCheck.refreshDrawableState();
                orderbyStoreCheck.setmIsNormal(true);
                orderbyStoreCheck.refreshDrawableState();
                orderbyCommCheck.setmIsNormal(true);
                orderbyCommCheck.refreshDrawableState();
                if (orderbySaleCheck.getIsDown()) {
                    sortType = 3;
                    loadGoods(currentPage, sortType);
                } else if (orderbySaleCheck.getIsUp()) {
                    sortType = 4;
                    loadGoods(currentPage, sortType);
                }
                break;
            // 库存
            case 3:
                // Stock toggles in the same way and maps down to 5 and up to 6.
                if (orderbyStoreCheck.getIsDown()) {
                    orderbyStoreCheck.setmIsUp(true);
                } else {
                    orderbyStoreCheck.setmIsDown(true);
                }
                orderbyStoreCheck.refreshDrawableState();
                orderbyTimeCheck.setmIsNormal(true);
                orderbyTimeCheck.refreshDrawableState();
                orderbyPriceCheck.setmIsNormal(true);
                orderbyPriceCheck.refreshDrawableState();
                orderbySaleCheck.setmIsNormal(true);
                orderbySaleCheck.refreshDrawableState();
                orderbyCommCheck.setmIsNormal(true);
                orderbyCommCheck.refreshDrawableState();
                if (orderbyStoreCheck.getIsDown()) {
                    sortType = 5;
                    loadGoods(currentPage, sortType);
                } else if (orderbyStoreCheck.getIsUp()) {
                    sortType = 6;
                    loadGoods(currentPage, sortType);
                }
                break;



            default:
                break;
        }
    }

    /**
     * 加载货品列表
     *
     * @param page 页码
     * @param sortType 排序方式
     */
    private void loadGoods(int page, int sortType) {
        // Offline on page 1 shows the network-error view; offline on a later page shows a toast
        // and undoes loadMore's increment. Both paths clear the list's loading flag so that
        // another load-more can fire.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setNetErrorState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.setLoading(false);
            return;
        }
        // 显示加载动画
        if (goodsList.size() == 0 || page == 1) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }

        // Suppliers and any shop that is neither supplier nor agent keep the default endpoint;
        // agents use one endpoint in mode 0 and, in mode 1, the same endpoint that searchGoods
        // uses by default.
        String mUrl = "http://api.mall.example/merchandise/manager/up-shelves";
        if (userInfo.isSupplier()) {
            mUrl = "http://api.mall.example/merchandise/manager/up-shelves";
        } else if (userInfo.isAgent()) {
            if (shopMode == 0)
                mUrl = "http://api.mall.example/merchandise/manager/agent-shop-all";
            else
                mUrl = "http://api.mall.example/merchandise/manager/search";
        }
        LogUtils.logError(tag, "mUrl", mUrl);
        LogUtils.logError(tag, "sort Type", String.valueOf(sortType));

        // Captured here so that the callback can tell whether a newer request was started after
        // this one.
        final int seq = ++requestSeq;
        // Page size is fixed at 10, and page is one-based, matching currentPage.
        OkHttpClientManager.getBuilder()
                .add("sort", String.valueOf(sortType))
                .add("page", String.valueOf(page))
                .add("perPage", String.valueOf(10))
                .url(mUrl)
                .build()
                .enqueue(new StringCallback() {
            @Override
            public void onFailure(Call request, Exception e) {
                // Posts 1004 so that the handler shows the error view or rolls back the page
                // number.
                dismissProgress();
                e.printStackTrace();
                loadMoreListView.setLoading(false);
                LogUtils.logError(tag, "onError", e.toString());
                messageHandler.sendEmptyMessage(1004);
            }

            @Override
            public void onSuccess(String response) {
                // Stale responses are dropped before they can touch the progress, the list or the
                // paging state.
                if (seq != requestSeq) return;
                dismissProgress();
                loadMoreListView.setLoading(false);
                LogUtils.logError(tag, "onSuccess", response);
                // Parsing falls back to an empty object, so a response that is not JSON reads
                // statusCode -1 and takes the else branch, which shows msg (empty by default) and
                // posts 1004.
                JSONObject res = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(res, "statusCode", -1);
                if (statusCode == 0) {
                    JSONObject data = JsonUtils.getJSONObject(res, "data", new JSONObject());
                    // A missing "pages" gives 0; loadMore then finds currentPage above it and
                    // shows no-more instead of requesting.
                    totalPages = JsonUtils.getInt(data, "pages", 0);
                    ArrayList<Good> good = JsonParser2
                            .parseMerchandises(JsonUtils.getJSONArray(data, "source", new JSONArray()));
                    // Results are appended, not replaced; callers clear the list before page 1, so
                    // a later page extends the earlier ones.
                    goodsList.addAll(good);
                    messageHandler.sendEmptyMessage(1003);
                } else if (statusCode == 1) {
                    openActivity(LoginActivity.class);
                    showToast(getString(R.string.request_overdue));
                } else {
                    String msg = JsonUtils.getString(res, "msg", "");
                    showToast(msg);
                    messageHandler.sendEmptyMessage(1004);

                }
            }
        });
    }

    /**
     * 搜索货品
     *
     * @param page 页码
     * @param name 商品名称
     */
    private void searchGoods(int page, String name) {
        // Uses the same offline handling, progress handling and page rollback as loadGoods, so
        // paging through search results behaves like browsing.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setNetErrorState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.setLoading(false);
            return;
        }
        if (goodsList.size() == 0 || page == 1) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }


        // Lock agents in mode 0 search the agent endpoint; every other shop and mode uses the
        // search endpoint.
        String mUrl = "http://api.mall.example/merchandise/manager/search";
        if (userInfo.isLockAgent() && shopMode == 0)
            mUrl = "http://api.mall.example/merchandise/manager/agent-shop-all";
        LogUtils.logError(tag, "mUrl", mUrl);
        final int seq = ++requestSeq;
        // Sends the keyword as merchandiseName and no sort value, so search results follow the
        // server's own order while the sort bar is hidden.
        OkHttpClientManager.getBuilder().add("merchandiseName", name)
                .add("page", String.valueOf(page))
                .add("perPage", String.valueOf(10))
                .url(mUrl)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call request, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        loadMoreListView.setLoading(false);
                        LogUtils.logError(tag, "onError", e.toString());
                        messageHandler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Like loadGoods, ignores the response if any newer load or search was
                        // started after this one.
                        if (seq != requestSeq) return;
                        dismissProgress();
                        loadMoreListView.setLoading(false);
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject res = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(res, "statusCode", -1);
                        if (statusCode == 0) {
                            JSONObject data = JsonUtils.getJSONObject(res, "data", new JSONObject());
                            totalPages = JsonUtils.getInt(data, "pages", 0);
                            ArrayList<Good> good = JsonParser2.parseMerchandises(JsonUtils.getJSONArray(data, "source",
                                    new JSONArray()));
                            goodsList.addAll(good);
                            messageHandler.sendEmptyMessage(1003);
                        } else if (statusCode == 1) {
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                        } else {
                            String msg = JsonUtils.getString(res, "msg", "");
                            showToast(msg);
                            messageHandler.sendEmptyMessage(1004);
                        }
                    }
                });
    }

    @Override
    public void loadMore() {
        // With currentPage 2 and totalPages 3, the call moves to 3 and loads it; the next call
        // moves to 4, which exceeds 3, so it only shows no-more.
        currentPage = currentPage + 1;
        if (currentPage <= totalPages) {
            if (!isSearching) {
                loadGoods(currentPage, sortType);
            } else {
                searchGoods(currentPage, keyword);
            }
        } else {
            loadMoreListView.showNoMore();
        }
    }

    @Override
    public void onChoice(int position) {
        // position indexes the same list the adapter displays, because both share one ArrayList
        // instance.
        Good mGoods = goodsList.get(position);
        LogUtils.logError(tag, "position", mGoods.getShopGoodId());
        // Single-select returns the tapped Good itself with result code 1010 and closes the
        // screen, without touching the map.
        if (selectMode == 1) {  //单选
            Intent data = new Intent();
            data.putExtra("bundle",mGoods);
            setResult(1010, data);
            finish();
        } else {
            // Goods are keyed by shop good id, so tapping a good that is already chosen changes
            // nothing; at 50 entries any new good is refused with a toast.
            if (!selectedGoods.containsKey(mGoods.getShopGoodId())) {
                if (selectedGoods.size() < 50) {
                    selectedGoods.put(mGoods.getShopGoodId(), mGoods);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast("最多可添加50个商品");
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In multi-select mode the back key reports the map with result 1007 before the default
        // handling runs; in single-select mode no result is set here.
        if (keyCode == KeyEvent.KEYCODE_BACK && selectMode != 1) {
            Intent data = new Intent();
            MediaExtra media = new MediaBundle();
            media.setExtras(selectedGoods);
            data.putExtra("bundle", media);
            setResult(1007, data);
        }
        return super.onKeyDown(keyCode, event);
    }
}
