/*
 * Shows the user's wallet: a balance fetched once, and a paged list of trade records that grows as
 * the list is scrolled to its end. initData starts both requests. loadBalance writes straight to
 * balanceText. loadPage appends parsed records to items, the list RecordAdapter shares, then posts
 * 1003 or 1004 to messageHandler, which switches the views. page and totalPages are shared by
 * loadPage, onLoadMore, the retry clicks and the handler. page rises on load-more and steps back
 * when a later page fails, so that page is asked for again.
 */
package com.syrilio.android.client.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.RecordAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.TradeRecord;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {
    private ImageView backImage;
    private TextView titleText;
    private TextView balanceText; //文字：余额
    private LinearLayout contentLayout; //布局：余额 or 账单
    /**
     * Backing list for the adapter; it is only ever appended to, so each page's records follow
     * those of earlier pages.
     */
    private ArrayList<TradeRecord> items;
    private RecordAdapter adapter;

    /**
     * 1-based number of the page last requested; onLoadMore raises it before loading, and the
     * failure paths lower it again.
     */
    private int page = 1; //分页
    /**
     * Filled from the response's "total"; starting at 1 lets the first request pass the bound
     * check in loadPage.
     */
    private int totalPages = 1; //获取总页数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews ends by calling initData, so both network requests start from here.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_wallet);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        balanceText = (TextView) findViewById(R.id.balance_text);
        contentLayout = (LinearLayout) findViewById(R.id.linear_layout);

        // These four fields are inherited from BaseActivity; the three set*State methods below
        // toggle them together with contentLayout.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        titleText.setText("我的钱包");
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        //加载数据
        items = new ArrayList<TradeRecord>();
        // The adapter holds the same items list, so a new page appears by appending to items and
        // then calling notifyDataSetChanged.
        adapter = new RecordAdapter(this, items);
        loadMoreListView.setAdapter(adapter);
        // The balance and the first page are requested independently, and neither waits for the
        // other.
        loadMoreListView.setLoadMoreListen(this);
        //余额
        loadBalance();
        //账单
        loadPage(page);
    }

    /**
     * 获取余额
     */
    private void loadBalance() {
        // Without a network the balance is not requested, and no later path calls loadBalance
        // again; the retry clicks reload only the records.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        //请求地址
        String url = "https://api.wallet.example/wallet-pay/statistic";
        OkHttpClientManager.getBuilder()
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        LogUtils.logError(tag, "onError", e.toString());
                        showToast("获取余额失败");
                    }

                    @Override
                    public void onResponse(String jsonStr) {

                        LogUtils.logError(tag, "onSuccess", jsonStr);
                        // Text that cannot be parsed becomes an empty object; its missing
                        // statusCode reads as -1 and falls to the default branch, where msg also
                        // defaults to empty.
                        JSONObject dataObj = JsonUtils.parseJSONObject(jsonStr, new JSONObject());
                        switch (JsonUtils.getInt(dataObj, "statusCode", -1)) {
                            case 0:
                                JSONObject resultObj = JsonUtils.getJSONObject(dataObj, "data", new JSONObject());

                                String balance = JsonUtils.getString(resultObj, "balance", ""); //余额
                                String totalPayment = JsonUtils.getString(resultObj, "totalPayment", ""); //总消费

                                //余额
                                if (!StringUtils.isEmpty(balance)) {
                                    try {
                                        // The balance arrives in fen and is converted to yuan for
                                        // display; if the conversion throws, the exception is
                                        // printed and balanceText keeps its previous text.
                                        String money = MoneyUtils.fenToYuan(balance);
                                        balanceText.setText("¥" + money);


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An empty or missing balance shows zero rather than leaving
                                    // the layout's text.
                                    balanceText.setText("¥ 0");
                                }

                                break;
                            case 1: //登录过期
                                // Status 1 means the login expired: LoginActivity is opened on
                                // top, and this activity is not finished.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String resultMsg = JsonUtils.getString(dataObj, "msg", "");
                                showToast(resultMsg);
                                break;
                        }
                    }
                });
    }


    /**
     * 加载分页
     *
     * @param page 页码
     */
    private void loadPage(int page) {
        // Example: with totalPages 3, page 4 reports all loaded and sends no request. A totalPages
        // of 0 switches this check off, so every load-more still makes a request.
        if ((page > totalPages) && (totalPages != 0)) {
            loadMoreListView.onAllLoaded();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network, only the first page switches to the no-network view. Later pages
            // show a toast and step page back so the next load-more asks for the same page again.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            //加载完毕
            loadMoreListView.onLoadComplete();
            return;
        }
        //页面数据
        if ((items == null) || (items.size() == 0)) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        String url = "https://api.wallet.example/wallet-pay/logs";
        OkHttpClientManager.getBuilder()
                .addParams("page", String.valueOf(page)) //分页
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                        // Both callbacks first dismiss the progress and end the list's
                        // loading-more state, whatever the outcome.
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        messageHandler.sendEmptyMessage(1004);
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String jsonStr) {
                        dismissProgress();
                        loadMoreListView.onLoadComplete();
                        LogUtils.logError(tag, "onSuccess", jsonStr);
                        JSONObject dataObj = JsonUtils.parseJSONObject(jsonStr, new JSONObject());
                        switch (JsonUtils.getInt(dataObj, "statusCode", -1)) {
                            case 0:
                                //交易记录
                                JSONObject resultObj = JsonUtils.getJSONObject(dataObj, "data", new JSONObject());
                                // Read before the next loadPage bound check; a missing "total"
                                // gives 0, which disables that check.
                                totalPages = JsonUtils.getInt(resultObj, "total", 0);
                                JSONArray dataArray = JsonUtils.getJSONArray(resultObj, "source", new JSONArray());

                                ArrayList<TradeRecord> paymentList = JsonParser2.parseTradeRecords(dataArray);
                                // New records are appended to the shared list, but the adapter is
                                // told only when the handler receives 1003.
                                items.addAll(paymentList);
                                LogUtils.logError(tag, "mList", items.toString());
                                messageHandler.sendEmptyMessage(1003);
                                break;
                            // This path sends neither 1003 nor 1004, so page keeps the value
                            // onLoadMore raised.
                            case 1: //登录过期
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String resultMsg = JsonUtils.getString(dataObj, "msg", "");
                                showToast(resultMsg);
                                messageHandler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * A Handler made without a Looper binds to the thread that builds this field, the one creating
     * the activity, so handleMessage runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003: //加载成功，显示数据
                    // If a successful load leaves the list empty, loadingView (found as
                    // common_message) is shown in place of the content.
                    if ((items != null) && (items.size() == 0)) {
                        loadingView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004: //加载失败
                    // A failed first page shows the error view, whose click retries page 1. A
                    // failed later page steps page back: if page 3 fails, page becomes 2, and the
                    // next onLoadMore asks for 3 again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.common_error: //加载失败
                // Content is restored before the current page is requested again.
                setErrorState(false);
                loadPage(page);
                break;
            case R.id.common_network: //无网络

                // Retry from the no-network view goes ahead only once the network is back;
                // otherwise that view stays up and a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                    return;
                } else {
                    setLoadingState(false);
                    loadPage(page);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised first so loadPage requests the following page; loadPage and the handler
        // lower it again on failure.
        page++;
        loadPage(page);
    }


    @Override
    protected void setListState(boolean isLoading) {
        // true shows loadingView alone; false shows the content and hides all three state views.
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setErrorState(boolean isError) {
        // true shows errorView alone and hides the content; false shows the content and hides all
        // three state views.
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setLoadingState(boolean isEmpty) {
        // Whatever the parameter name says, true shows emptyView (the no-network view found as
        // common_network) and hides the rest; false hides all three state views and shows the
        // content.
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);

            contentLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
