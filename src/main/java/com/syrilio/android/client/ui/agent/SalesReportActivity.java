/*
 * Shows a sales report for one agent shop: a summary header with avatar, name, total sales and
 * order count, and a paged list of sales items below it. The shop id comes from the "shop_id"
 * intent extra, and nothing is requested when it is blank. loadReport checks the connection first,
 * then requests the summary through SalesTotalCallback and the current page through
 * SalesReportCallback. Later pages come from onLoadMore, which increments page before loadPage
 * compares it with maxPage.
 */
package com.syrilio.android.client.ui.agent;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SalesReportAdapter;
import com.syrilio.android.client.model.SalesItem;
import com.syrilio.android.client.model.SalesSummary;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class SalesReportActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
    private TextView titleText;
    private ImageView backImage;
    //     店主头像
    private CircleImageView headImage;
    //    店主名字
    private TextView nameText;
    //    店主累计销售
    private TextView priceText;
    //    店主一共销售多单
    private TextView numText;
    SalesReportAdapter salesAdapter;
    //    一般状态
    LinearLayout dataLayout;
    //    产品列表
    ArrayList<SalesItem> items;
    //    头像显示配置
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

    //    销售报表
    SalesSummary report;
    private String shopId;
    /**
     * page is the last page requested and maxPage the known page count. A maxPage of 0 turns off
     * the last-page check in loadPage.
     */
    int page = 1;
    int maxPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Message 1 refreshes the list adapter when it exists.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(salesAdapter!=null) {
                        salesAdapter.notifyDataSetChanged();
                    }
            }
        }
    };
    @Override
    protected void initView() {
        setContentView(R.layout.activity_sales_report);
        backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        dataLayout = (LinearLayout) findViewById(R.id.activity_sales_report_lineardata);
        headImage = (CircleImageView) findViewById(R.id.activity_sales_report_head);
        nameText = (TextView) findViewById(R.id.activity_sales_report_name);
        priceText = (TextView) findViewById(R.id.activity_sales_report_price);
        numText = (TextView) findViewById(R.id.activity_sales_report_num);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.activity_sales_report_listview);
        loadMoreListView.setLoadMoreListen(this);
        networkErrorView = findViewById(R.id.activity_sales_report_network);
        noDataView = findViewById(R.id.activity_sales_report_message);
        errorView = findViewById(R.id.activity_sales_report_error);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        titleText.setText("销售报表");
        shopId = getIntent().getStringExtra("shop_id");
        // A blank shop id skips all loading, but the retry listeners below are still attached.
        if (!StringUtils.isBlank(shopId)) {
            loadReport(shopId);
        }
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
    }

    private void loadReport(String shopId) {
        if (!NetworkUtils.isConnected(SalesReportActivity.this)) {
            // Offline, the data layout is hidden as well, only the network-error view shows, and
            // nothing is requested.
            noDataView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            // The summary and the list are requested together. The list uses the page field, so a
            // retry after a first-page failure asks for page 1 again.
            requestReportTotal(shopId);
            loadPage(page);
        }
    }

    /**
     * 请求代理商销售汇总
     */
    private void requestReportTotal(String shopId) {
        showEmptyView(false);
        showLoadingDialog();
        HttpClient.get()
//                上阶页面返回的id
                .addParams("agentShopId", shopId)
                .url("https://api.agentshop.example/agent/manager/agent-total")
                .build()
                .execute(new SalesTotalCallback(this));
    }

//    销售报表显示
    private void bindSummary(SalesSummary summary) {
        // imageOptions shows the app icon while loading, for an empty URI and on failure. It
        // caches in memory and on disk, decodes as RGB_565 and rounds corners with radius 100. An
        // empty name leaves the name text unchanged.
        ImageLoader.getInstance().displayImage(summary.getAvatar(), headImage, imageOptions);

        if (!StringUtils.isEmpty(summary.getName())) {
            nameText.setText(summary.getName());
        }
        if (summary.getTotalSales() != null) {
            // totalSales is converted to a string, parsed as a double and divided by 100 for
            // display. Example: 12345 is shown as 123.45 in the text.
            Double price = Double.parseDouble(StringUtils.valueOf(summary.getTotalSales()));
            priceText.setText(String.valueOf("累计销售" + price / 100.0 + "元"));
        }
        // An empty order count shows a count of 0 instead of leaving the old text.
        if (!StringUtils.isEmpty(summary.getOrderCount())) {
            numText.setText(String.valueOf("共" + summary.getOrderCount() + "单"));
        } else {
            numText.setText("共0单");
        }
    }

    private void loadPage(int page) {
        // Example: with maxPage 3, a load-more asking for page 4 shows the last-page toast and
        // stops the list's loading state. page is not rolled back here, so later attempts ask for
        // 5, 6 and so on, each taking this branch.
        if (page > maxPage && maxPage != 0) {
            showToast(getString(R.string.request_last));
//            已经全部加载完毕
            loadMoreListView.loadComplete();
        } else if (!NetworkUtils.isConnected(SalesReportActivity.this)) {
            // Offline on page 1, the network-error view is shown. On later pages a toast is shown
            // and the page field rolls back by one so the next load-more retries that page. The
            // parameter shadows the field, hence the qualified assignment.
            if (page == 1) {
                showNetworkErrorView(true);
            } else {
                showToast(getString(R.string.request_check_net));
                SalesReportActivity.this.page = page - 1;
            }
            loadMoreListView.loadComplete();
        } else {
            HttpClient.get()
                    .addParams("agentShopId", shopId)
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage",String.valueOf(10))
                    .url("https://api.agentshop.example/agent/manager/agent-report")
                    .build()
                    .execute(new SalesReportCallback(this));
        }
    }

    @Override
    public void onLoadMore() {
        // The field is advanced before loadPage runs, and loadPage rolls it back only when
        // offline.
        loadPage(++page);
    }

    @Override
    public void onClick(View v) {
        // Both error views retry through loadReport, which reloads the summary and the page
        // currently held in the field.
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.activity_sales_report_network:
                loadReport(shopId);
                break;
            case R.id.activity_sales_report_error:
                loadReport(shopId);
                break;
            default:
                break;
        }
    }


}
