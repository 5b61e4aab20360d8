/*
 * Shows one buyer's details, read from the Buyer in the "buyer" extra, together with that buyer's
 * orders loaded 10 per page from the buyer-detail endpoint. Paging follows the same pattern as
 * BuyerFragment. loadData checks totalPages and connectivity, appends parsed BuyerOrder objects to
 * orders, and posts 1003 or 1004 to a Handler that calls setListState or setErrorState. Tapping
 * the remark opens RemarkActivity for a result that updates both the label and the Buyer object.
 * The phone link opens the dialer, and tapping an order opens OrderDetailActivity. Unlike
 * BuyerFragment, orders load once from onCreate, not on every resume.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.OrderAdapter;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.model.BuyerOrder;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.order.OrderDetailActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import okhttp3.Call;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**客户详情
 */
public class BuyerInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {


    private ImageView backImage;
    private LoadMoreListView listView;
    private View messageView, networkErrorView;
    private TextView titleText;
    private TextView accountText;
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private TextView remarkText;
    private TextView countText;
    private TextView priceText;
    private TextView phoneCallText;
    private OrderAdapter adapter;
    private ArrayList<BuyerOrder> orders;
    /**
     * Read from the intent. initBuyerInfo accepts null, but loadData and the phone and remark
     * clicks call methods on it, so they need the extra to be present.
     */
    private Buyer buyer;
    /**
     * Page count from the last successful response. A value of 0 turns off the end-of-data check
     * in loadData.
     */
    private int totalPages = 1;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        LogUtils.logBooleanError(tag, "onCreate", true);
    }

    @Override
    protected void initViews() {
        // The layout is set here rather than in onCreate. initViews finishes by calling initData,
        // so onCreate needs to call only initViews.
        setContentView(R.layout.activity_buyer_info);
        titleText = (TextView) findViewById(R.id.title_name);
        backImage = (ImageView) findViewById(R.id.title_back);
        accountText = (TextView) findViewById(R.id.buyerInfo_account);
        nameText = (TextView) findViewById(R.id.buyerInfo_name);
        phoneText = (TextView) findViewById(R.id.buyerInfo_phone);
        phoneCallText = (TextView) findViewById(R.id.buyerInfo_phone_call);
        addressText = (TextView) findViewById(R.id.buyerInfo_address);
        remarkText = (TextView) findViewById(R.id.buyerInfo_remark);
        countText = (TextView) findViewById(R.id.buyerInfo_count);
        priceText = (TextView) findViewById(R.id.buyerInfo_price);
        listView = (LoadMoreListView) findViewById(R.id.buyer_list);
        errorView = findViewById(R.id.error_error);
        messageView = findViewById(R.id.error_message);
        networkErrorView = findViewById(R.id.error_network);
        initData();
    }

    @Override
    protected void initData() {

        backImage.setOnClickListener(this);
        titleText.setText("客户信息");
        orders = new ArrayList<BuyerOrder>();
        adapter = new OrderAdapter(this, orders);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
        phoneCallText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        remarkText.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        // The buyer must be read before loadData, because the request sends buyer.getBuyerId().
        initBuyerInfo();
        loadData(currentPage);
    }

    private void initBuyerInfo() {
        buyer = (Buyer) getIntent().getSerializableExtra("buyer");
        if (buyer != null) {
            accountText.setText(buyer.getBuyerPhone());
            nameText.setText(buyer.getContactName());
            // An empty remark leaves the label's layout text in place instead of blanking it.
            if (!StringUtils.isEmpty(buyer.getBuyerRemark())) {
                remarkText.setText(buyer.getBuyerRemark());
            }
            phoneText.setText(buyer.getContactMobile());
            addressText.setText(buyer.getContactAddress());
            // The total is stored in hundredths and divided as a float: 12345 becomes "123.45",
            // and 12300 becomes "123.0".
            priceText.setText(String.valueOf(buyer.getPriceCount() / (float)100));
            countText.setText(String.valueOf(buyer.getOrderCount()));
        }
    }

    /**
     * 加载数据
     *
     * @param currentPage
     */
    private void loadData(int currentPage) {
        //如果返回数据的页数小于当前请求的页数
        if (currentPage > totalPages && totalPages != 0) {
            // Example: totalPages 2 and a request for page 3 sends nothing. currentPage stays at
            // 3.
            listView.setNoMoreData();
            return;
        }
        // Page 1 calls setLoadingState(true) while offline; later pages show a toast and step the
        // field back. The parameter shadows the field, hence this.currentPage.
        if (!NetworkUtils.isNetworkConnected(BuyerInfoActivity.this)) {
            //没有网络
            if (currentPage == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.currentPage--;
            }
            //加载完成
            listView.loadFinished();
            return;
        }
        // An empty list means the first page, so the page count is reset and the blocking progress
        // dialog is shown.
        if (orders.size() == 0) {
            totalPages = 1;
            setListState(false);
            showProgress();
        }
        // 加载数据
        OkHttpClientManager.getBuilder().
                addParam("buyerUserId", buyer.getBuyerId())
                .addParam("page", String.valueOf(currentPage))
                .addParam("perPage", String.valueOf(10))
                .url("http://api.shop.example/customer/manager/buyer-detail")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Clears the progress and loading states before the Handler decides
                        // between the error state and a page rollback.
                        dismissProgress();
                        e.printStackTrace();
                        listView.loadFinished();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        listView.loadFinished();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or unparsable statusCode gives -1 and takes the default
                        // failure branch.
                        int status = JsonUtils.getInt(json, "statusCode", -1);

                        switch (status) {
                            //请求成功
                            case 0:
                                JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                // When "data" or "pages" is missing, this becomes 0.
                                totalPages = JsonUtils.getInt(data, "pages", 0);
                                JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                                //把订单信息插入到订单列表中
                                ArrayList<BuyerOrder> list = JsonParser2.parseOrderSummaries(array);
                                // Appends, so pages build up. The list is emptied only when a new
                                // instance of this activity is created.
                                orders.addAll(list);
                                //通知列表更新数据
                                handler.sendEmptyMessage(1003);
                                break;
                            // Opens login without posting to the Handler, so the list state stays
                            // as it was and currentPage is not rolled back.
                            case 1:
                                //不更新界面
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            //获取数据失败
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * For 1003, an empty list gets setListState(true); otherwise it gets setListState(false) plus
     * a refresh. For 1004, a page-1 failure gets setErrorState(true), and a later page steps
     * currentPage back so the next load-more asks for it again. Example: a failed load-more of
     * page 3 sets currentPage back to 2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新list
                case 1003:
                    if (orders != null && orders.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_error:
                setErrorState(false);
                // Retries the current page; after a page-1 failure that is page 1.
                loadData(currentPage);
                break;
            case R.id.error_network:
                // Checks connectivity again first, so the network state stays until a connection
                // exists.
                if (!NetworkUtils.isNetworkConnected(BuyerInfoActivity.this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    //切换到加载中的状态
                    setLoadingState(false);
                    loadData(currentPage);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.buyerInfo_phone_call:
                //拨号
                String phoneNumber= buyer.getContactMobile();
                // This dials the contact mobile, not the account phone shown above.
                Intent phone = new Intent();
                // The dial action opens the dialer with the number filled in and does not place
                // the call itself.
                phone.setAction("android.intent.action.DIAL");
                phone.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(phone);
                break;
            case R.id.buyerInfo_remark:
                //编辑备注
                Intent remark = new Intent(BuyerInfoActivity.this, RemarkActivity.class);
                remark.putExtra("buyer", buyer);
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(remark, 0);
                break;
        }
    }

    /**修改备注
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled. RESULT_OK (-1) and RESULT_CANCELED (0) both leave the
        // remark unchanged.
        if(requestCode == 0 && resultCode ==1){
            String remark= data.getStringExtra("value");
            remarkText.setText(remark);
            // Updating the in-memory Buyer means the next remark edit opens with the new text.
            buyer.setBuyerRemark(remark);
        }

    }

    @Override
    public void onLoadMore() {
        // Pre-increment updates the field first, so failure paths can step it back.
        loadData(++currentPage);

    }

    /**
     * 跳转到订单详情
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes origin code 4 plus the order's id and state; rows past the loaded orders are
        // ignored.
        if(position < orders.size()){
            Intent intent = new Intent(BuyerInfoActivity.this, OrderDetailActivity.class);
            intent.putExtra("from", 4);
            intent.putExtra("orderNo",orders.get(position).getOrderId());
            intent.putExtra("status",orders.get(position).getState());
            startActivity(intent);
        }

    }
}
