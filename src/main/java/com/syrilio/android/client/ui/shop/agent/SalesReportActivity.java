/*
 * Shows one agent shop's sales: a header with avatar, name, total sales and order count, and below
 * it a list of daily sales reports that grows ten rows per page as the user scrolls. The shop id
 * from the launching intent drives everything: loadShopData checks connectivity, requestSummary
 * fetches the header, and only a successful summary starts the paged report requests and creates
 * the list adapter. Each page response is appended to the shared orders list and then passed to
 * messageHandler, which switches between the data, empty and error views. The page and totalPages
 * fields carry the paging position between load-more calls.
 */
package com.syrilio.android.client.ui.shop.agent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SalesReportAdapter;
import com.syrilio.android.client.model.AgentShop;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SalesReport;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**销售报表页面
 * */
public class SalesReportActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener
{
    private ImageView backButton;
    private LoadMoreListView listView;
    private View networkErrorView;
    private TextView titleText;

    private LinearLayout dataLayout;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView priceText;
    private TextView orderCountText;

    /**
     * Created together with orders only after a summary succeeds, so both stay null if the summary
     * request never returns status 0.
     */
    private SalesReportAdapter adapter;
    private ArrayList<SalesReport> orders;

    /**
     * Read once from the "shop_id" extra; a blank value means no request is ever made and the
     * retry clicks reuse this same value.
     */
    private String shopId;
    private AgentShop summary;
    /**
     * One-based index of the last requested report page; onLoadMore increments it before
     * requesting, and failures step it back.
     */
    private int page = 1;
    /**
     * Page count reported by the server; it starts at 1 and becomes 0 when a response has no
     * "pages" value, and loadReports stops paging only while it is nonzero.
     */
    private int totalPages = 1;

    /**
     * Codes posted to messageHandler by the report callbacks so view changes happen in
     * handleMessage.
     */
    private static final int MSG_LOAD_SUCCESS = 1003;
    private static final int MSG_LOAD_FAILED = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews()
    {
        setContentView(R.layout.activity_sales_report);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);

        dataLayout = (LinearLayout) findViewById(R.id.activity_sales_report_lineardata);
        headImage = (CircleImageView) findViewById(R.id.activity_sales_report_head);
        nameText = (TextView) findViewById(R.id.activity_sales_report_name);
        priceText = (TextView) findViewById(R.id.activity_sales_report_price);
        orderCountText = (TextView) findViewById(R.id.activity_sales_report_num);

        listView = (LoadMoreListView) findViewById(R.id.activity_sales_report_listview);
        networkErrorView = findViewById(R.id.activity_sales_report_network);
        emptyView = findViewById(R.id.activity_sales_report_message);
        errorView = findViewById(R.id.activity_sales_report_error);

        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("销售报表");

        shopId = getIntent().getStringExtra("shop_id");
        if (!StringUtils.isEmpty(shopId)) {
            loadShopData(shopId);
        }

        //点击错误视图或网络视图时重新加载
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
    }

    /**
     * Hides the other status views before either showing the network view or requesting, so only
     * one status view is visible at a time.
     */
    private void loadShopData(String shopId)
    {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            requestSummary(shopId);
        }
    }

    /**
     * Status 0 with a parsed summary fills the header and starts page loading, status 0 without a
     * summary shows the empty view, status 1 opens the login screen, and any other status or a
     * failed request shows the error view.
     */
    private void requestSummary(String shopId){
        setListState(false);
        showProgress();
        StringCallback resultCallback = new StringCallback()
        {
            @Override
            public void onFailure(Call request, Exception e)
            {
                dismissProgress();
                e.printStackTrace();
                LogUtils.debug(tag, "onError", e.toString());
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response)
            {
                dismissProgress();
                LogUtils.debug(tag, "onSuccess", response);
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());

                // A response that is not valid JSON parses to an empty object, so the lookup falls
                // back to -1 and takes the default error branch.
                switch(JsonUtils.getInt(json, "statusCode", -1)) {
                    case 0: {
                        errorView.setVisibility(View.GONE);
                        summary = JsonParser2.parseShopOrderSummary(json);
                        if (summary != null){
                            emptyView.setVisibility(View.GONE);
                            showSummary(summary);

                            // Requests the page held in the page field; orders and the adapter
                            // that the callback relies on are created on the lines below.
                            loadReports(page);

                            orders = new ArrayList<SalesReport>();
                            adapter = new SalesReportAdapter(SalesReportActivity.this,orders);
                            listView.setLoadMoreListen(SalesReportActivity.this);
                            listView.setFooterDividersEnabled(false);
                            listView.setAdapter(adapter);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 1: {
                        dismissProgress();
                        Intent intent = new Intent(SalesReportActivity.this,LoginActivity.class);
                        startActivity(intent);
                        showToast(getString(R.string.request_overdue));
                        break;
                    }
                    default: {
                        dismissProgress();
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        };

        OkHttpClientManager.getBuilder()
                .addParam("agentShopId", shopId)
                .url("http://api.example/agent/manager/agent-total")
                .build()
                .execute(resultCallback);
    }

    /**
     * The avatar uses imageOptions, which shows the app icon while loading, for an empty URL and
     * on failure.
     */
    private void showSummary(AgentShop summary){
        ImageLoader.getInstance().displayImage(summary.getHeadUrl(), headImage, imageOptions);
        if (!StringUtils.isBlank(summary.getName())){
            nameText.setText(summary.getName());
        }
        if (summary.getTotalSales() != null){
            // The total is divided by 100 before display, so a stored 12345 is shown as
            // 累计销售123.45元.
            Double prices = Double.parseDouble(StringUtils.valueOf(summary.getTotalSales()));
            priceText.setText(String.valueOf("累计销售"+prices/100+"元"));
        }
        // A blank order count falls back to the text for zero orders instead of leaving the
        // layout's placeholder.
        if(!StringUtils.isBlank(summary.getOrderCount())){
            orderCountText.setText(String.valueOf("共"+summary.getOrderCount()+"单"));
        } else {
            orderCountText.setText("共0单");
        }
    }

    /**
     * Three cases: beyond a known page count it marks the list finished, offline it either sets
     * the loading state (first page) or undoes the counter increment, and otherwise it requests
     * ten rows for pageNum.
     */
    private void loadReports(final int pageNum) {
        // With totalPages 3, a load-more reaching page 4 only calls onNoMoreData and sends no
        // request; with totalPages 0 this check never stops paging.
        if (pageNum > totalPages && totalPages != 0) {
            listView.onNoMoreData();
        } else if(!NetworkUtils.isNetworkAvailable(this)) {
            if (pageNum == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                // onLoadMore already advanced page, so stepping back makes the next scroll retry
                // the same page; for example page 2 fails offline and page returns to 1.
                page--;
            }
            listView.onLoadComplete();
        } else {
            StringCallback resultCallback = new StringCallback()
            {
                @Override
                public void onFailure(Call request, Exception e)
                {
                    dismissProgress();
                    e.printStackTrace();
                    listView.onLoadComplete();
                    LogUtils.debug(tag, "onError", e.toString());
                    messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                }

                @Override
                public void onSuccess(String response)
                {
                    dismissProgress();
                    listView.onLoadComplete();
                    LogUtils.debug(tag, "onSuccess", response);
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());

                    switch (JsonUtils.getInt(json, "statusCode", -1)) {
                        case 0: { //获取数据成功
                            JSONObject dataObject = JsonUtils.getJSONObject(json, "data", new JSONObject());
                            // Updating totalPages here is what lets the next loadReports call
                            // detect the last page.
                            totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                            JSONArray array = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                            ArrayList<SalesReport> newFeeds = JsonParser2.parseCommissionDays(array);
                            // New rows are appended, not replacing earlier pages; the adapter is
                            // refreshed later in messageHandler.
                            orders.addAll(newFeeds);
                            LogUtils.debug(tag, "mList", orders.toString());
                            messageHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                            break;
                        }
                        case 1: { //登录过期
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        }
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                            break;
                    }
                }
            };

            // The fixed page size of 10 must match how the server computes "pages" for the
            // end-of-list check to be correct.
            OkHttpClientManager.getBuilder()
                    .addParam("agentShopId", shopId)
                    .addParam("page", String.valueOf(pageNum))
                    .addParam("perPage", String.valueOf(10))
                    .url("http://api.example/agent/manager/agent-report")
                    .build()
                    .execute(resultCallback);
        }
    }


    @Override
    public void onLoadMore() {
        // Pre-increment so the requested page is one past the last loaded page; failure paths
        // decrement it again.
        loadReports(++page);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId()){
            case R.id.title_back:
                finish();
                break;
            // The network and error views both rerun the whole load, summary included, with the
            // same shop id.
            case R.id.activity_sales_report_network:
                loadShopData(shopId);
                break;
            case R.id.activity_sales_report_error:
                loadShopData(shopId);
                break;
            default:
                break;
        }
    }

    /**
     * Created with the default constructor during activity construction, so messages are handled
     * on that thread's looper, the main thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // An empty list after a successful first page hides the data layout and shows
                    // the empty view; otherwise the adapter is told the appended rows changed.
                    if (orders!=null && orders.size()==0){
                        dataLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // Only a failed first page switches to the error state; a later page failure
                    // keeps the shown rows and rewinds the counter so scrolling retries it.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built as a field initializer, so it is ready before showSummary first uses it;
     * RoundedBitmapDisplayer(100) rounds the avatar corners and RGB_565 keeps the cached bitmaps
     * small.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon)
            .showImageForEmptyUri(R.drawable.icon)
            .showImageOnFail(R.drawable.icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();

}
