/*
 * Shows a paged list of goods, ten per page, sorted by one of five criteria in either direction.
 * refreshList resets the list and page counters, bumps loadSeq and requests page 1, while
 * onLoadMore requests the next page. Both go through loadPage, whose callback appends the parsed
 * goods and posts a message to the handler. The handler runs on the main thread, toggles the
 * message and error views, and steps currentPage back when a later page fails. The check buttons
 * set sortType and mark themselves while resetting the other four, and tapping a good that has a
 * non-empty link opens it in a web view.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CommodityManagementAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 商品基地页
 */
public class GoodBaseActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener{

    private ImageView backIcon;
    private LinearLayout searchLayout;
    private TextView titleText;
    private CheckButton timeCheck,priceCheck,salesCheck,storeCheck,commissionCheck;
    private CommodityManagementAdapter adapter;
    private ArrayList<Good> goodsList;

    /**
     * Page count reported by the server. It becomes 0 after a response without "pages", and
     * loadPage treats 0 as having no upper bound.
     */
    private int totalPages = 1;
    /**
     * Last requested page. onLoadMore advances it before the request, and it is stepped back when
     * that page cannot be loaded.
     */
    private int currentPage = 1;
    /**
     * Generation counter. Each refresh increments it and each request remembers the value it
     * started with, so callbacks from requests issued before a newer refresh are dropped.
     */
    private int loadSeq = 0;
    /**
     * Each criterion has a pair of codes: odd when its button is marked down and even when it is
     * marked up. The screen starts on 1, which matches the time button being set down in initData.
     */
    private int sortType = 1;//排序：1/2:上架时间;3/4:销量;5/6:库存;7/8:价格;11/12:佣金

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_good_base);
        backIcon = (ImageView) findViewById(R.id.title_back);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        titleText = (TextView) findViewById(R.id.search_title);
        timeCheck = (CheckButton) findViewById(R.id.time_checkBtn);
        priceCheck = (CheckButton) findViewById(R.id.price_checkBtn);
        salesCheck = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
        storeCheck = (CheckButton) findViewById(R.id.store_checkBtn);
        commissionCheck = (CheckButton) findViewById(R.id.commission_checkBtn);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        loadingView = findViewById(R.id.common_message);
        initData();
    }

    @Override
    protected void initData() {
        backIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        titleText.setText("商品名");
        timeCheck.setOnClickListener(this);
        priceCheck.setOnClickListener(this);
        salesCheck.setOnClickListener(this);
        storeCheck.setOnClickListener(this);
        commissionCheck.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // Marks the time button as checked and down to match the starting sortType of 1.
        timeCheck.setmIsDown(true);
        timeCheck.setChecked(true);
        timeCheck.refreshDrawableState();

        // The adapter holds this same list, so goods appended later appear once
        // notifyDataSetChanged is called.
        goodsList = new ArrayList<>();
        adapter = new CommodityManagementAdapter(this, goodsList);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);

        refreshList();
    }

    private void refreshList() {
        if (!ListUtils.isEmpty(goodsList)) {
            goodsList.clear();
        }
        // Reset so that the first loadPage call passes the page guard regardless of the previous
        // sort's page count.
        currentPage = 1;
        totalPages = 1;
        // Example: page 3 of the old sort is in flight with seq 4. A sort tap makes loadSeq 5, so
        // when page 3 returns its seq no longer matches and its goods are not appended to the new
        // list.
        ++loadSeq;
        loadPage(currentPage,sortType);
    }

    //获取商品店展示商品数据(商品基地)
    private void loadPage(final int page,final int sort) {
        // Stops paging once the request would go past the server's page count. Example: with pages
        // 3, after page 3 loads onLoadMore asks for page 4, which is greater than 3, so the list
        // shows no more data and no request is made. A totalPages of 0 never stops paging.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.setNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without network, a first page shows the network view. A later page only warns and
            // undoes onLoadMore's increment, so the same page is requested next time.
            if(page==1){
                setLoadingState(true);
            } else{
                showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            loadMoreListView.finishLoad();
        } else {
            // The progress dialog and the page reset apply only to a load into an empty list;
            // load-more requests show no progress dialog.
            if (goodsList == null || goodsList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            // Captured at send time so the callbacks can tell whether a refresh happened while the
            // request was outstanding.
            final int seq = loadSeq;
            // GET request with the sort code, the page number and a page size of 10. The
            // response's data.source holds the goods and data.pages the page count.
            OkHttpClientManager.getBuilder()
                    .addParam("sort", String.valueOf(sort))
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage",String.valueOf(10))
                    .url("https://api.shop.example/merchandise/manager/agent-shop-all").build()
                    .enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception ex) {
                    if (seq != loadSeq) {
                        return;
                    }
                    dismissProgress();
                    ex.printStackTrace();
                    LogUtils.logError(tag, "onError", ex.toString());
                    // Ends the list's loading state before posting 1004, and the handler then
                    // chooses between the error view and a page rollback.
                    loadMoreListView.finishLoad();
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    if (seq != loadSeq) {
                        return;
                    }
                    dismissProgress();
                    loadMoreListView.finishLoad();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A missing statusCode becomes -1 and goes to the default branch, which shows
                    // msg and posts 1004.
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // Updated on every successful page, so the page guard always uses the
                            // latest count.
                            totalPages = JsonUtils.getInt(dataObject, "pages",0);
                            JSONArray array = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                            ArrayList<Good> goodsList2 = JsonParser2.parseMerchandises(array);
                            goodsList.addAll(goodsList2);
                            LogUtils.logError(tag, "mList", goodsList.toString());
                            handler.sendEmptyMessage(1003);
                            break;
                        // Status 1 opens the login screen with the session-expired message; the
                        // list and currentPage stay as they are.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back://返回图标
                finish();
                break;
            case R.id.common_error://错误状态
                setErrorState(false);
                refreshList();
                break;
            case R.id.common_network://刷新
                // The network view is dismissed only when a connection is available; otherwise it
                // stays and the user is warned.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                }else{
                    setLoadingState(false);
                    refreshList();
                }
                break;
            case R.id.time_checkBtn://商品上架时间升序/降序
                // Flips the direction: a button marked down becomes up with code 2, and otherwise
                // it becomes down with code 1. sortType is set before refreshList because loadPage
                // receives it as an argument at call time.
                if(timeCheck.getIsDown()){
                    timeCheck.setmIsUp(true);
                    timeCheck.refreshDrawableState();
                    sortType = 2;
                }else{
                    timeCheck.setmIsDown(true);
                    timeCheck.refreshDrawableState();
                    sortType = 1;
                }
                refreshList();
                // Checks this button and returns the other four to their normal look, so only one
                // criterion appears active. The price, sales, stock and commission branches repeat
                // this pattern with their own code pairs.
                timeCheck.setChecked(true);
                timeCheck.refreshDrawableState();
                priceCheck.setmIsNormal(true);
                priceCheck.refreshDrawableState();
                salesCheck.setmIsNormal(true);
                salesCheck.refreshDrawableState();
                storeCheck.setmIsNormal(true);
                storeCheck.refreshDrawableState();
                commissionCheck.setmIsNormal(true);
                commissionCheck.refreshDrawableState();
                break;
            case R.id.price_checkBtn://商品价格升序/降序
                // Price uses 8 when turning up and 7 when turning down.
                if(priceCheck.getIsDown()){
                    priceCheck.setmIsUp(true);
                    priceCheck.refreshDrawableState();
                    sortType = 8;
                }else{
                    priceCheck.setmIsDown(true);
                    priceCheck.refreshDrawableState();
                    sortType = 7;
                }
                refreshList();
                priceCheck.setChecked(true);
                priceCheck.refreshDrawableState();
                timeCheck.setmIsNormal(true);
                timeCheck.refreshDrawableState();
                salesCheck.setmIsNormal(true);
                salesCheck.refreshDrawableState();
                storeCheck.setmIsNormal(true);
                storeCheck.refreshDrawableState();
                commissionCheck.setmIsNormal(true);
                commissionCheck.refreshDrawableState();
                break;
            case R.id.sales_volume_checkBtn://销量升序/降序
                // Sales volume uses 4 when turning up and 3 when turning down.
                if(salesCheck.getIsDown()){
                    salesCheck.setmIsUp(true);
                    salesCheck.refreshDrawableState();
                    sortType = 4;
                }else{
                    salesCheck.setmIsDown(true);
                    salesCheck.refreshDrawableState();
                    sortType = 3;
                }
                refreshList();
                salesCheck.setChecked(true);
                salesCheck.refreshDrawableState();
                timeCheck.setmIsNormal(true);
                timeCheck.refreshDrawableState();
                priceCheck.setmIsNormal(true);
                priceCheck.refreshDrawableState();
                storeCheck.setmIsNormal(true);
                storeCheck.refreshDrawableState();
                commissionCheck.setmIsNormal(true);
                commissionCheck.refreshDrawableState();
                break;
            case R.id.store_checkBtn://库存升序/降序
                // Stock uses 6 when turning up and 5 when turning down.
                if(storeCheck.getIsDown()){
                    storeCheck.setmIsUp(true);
                    storeCheck.refreshDrawableState();
                    sortType = 6;
                }else{
                    storeCheck.setmIsDown(true);
                    storeCheck.refreshDrawableState();
                    sortType = 5;
                }
                refreshList();
                storeCheck.setChecked(true);
                storeCheck.refreshDrawableState();
                timeCheck.setmIsNormal(true);
                timeCheck.refreshDrawableState();
                priceCheck.setmIsNormal(true);
                priceCheck.refreshDrawableState();
                salesCheck.setmIsNormal(true);
                salesCheck.refreshDrawableState();
                commissionCheck.setmIsNormal(true);
                commissionCheck.refreshDrawableState();
                break;
            case R.id.commission_checkBtn://佣金升序/降序
                // Commission uses 12 when turning up and 11 when turning down.
                if(commissionCheck.getIsDown()){
                    commissionCheck.setmIsUp(true);
                    commissionCheck.refreshDrawableState();
                    sortType = 12;
                }else{
                    commissionCheck.setmIsDown(true);
                    commissionCheck.refreshDrawableState();
                    sortType = 11;
                }
                refreshList();
                commissionCheck.setChecked(true);
                commissionCheck.refreshDrawableState();
                timeCheck.setmIsNormal(true);
                timeCheck.refreshDrawableState();
                priceCheck.setmIsNormal(true);
                priceCheck.refreshDrawableState();
                salesCheck.setmIsNormal(true);
                salesCheck.refreshDrawableState();
                storeCheck.setmIsNormal(true);
                storeCheck.refreshDrawableState();
                break;
            case R.id.search_linear:
                openActivity(SearchCommodityActivity.class);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before loading, so a refused or failed load has to decrement it
        // again. loadPage does this when there is no network, and the handler's 1004 branch does
        // it for pages above 1.
        ++currentPage;
        loadPage(currentPage,sortType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions past the loaded goods; an item with an empty link does nothing when
        // tapped.
        if(position<goodsList.size()){
            String url = goodsList.get(position).getUrl2();
            if(!StringUtils.isEmpty(url)){
                Intent intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        }
    }

    /**
     * Created together with the activity on the main thread, so view changes posted from the
     * network callbacks run there. Message 1003 follows appended goods and 1004 a failure.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result shows the message view in place of the list.
                    if (goodsList != null && goodsList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Example: page 2 fails while currentPage is 2, so currentPage drops to 1 and
                    // the next onLoadMore retries page 2. A failed first page shows the error view
                    // instead, and clicking it refreshes the list.
                    if(currentPage==1){
                        setErrorState(true);
                    }else{
                        --currentPage;
                    }
                    break;
            }
        }
    };
}
