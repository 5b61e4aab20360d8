/*
 * Shows a paged list of the user's withdrawal records. The "type" extra chooses both the title and
 * the status filter: 0 is "handled", 1 is "handling", any other value is "all". loadRecords with
 * flag 101 resets paging and shows loading, while flag 102 fetches the next page for the load-more
 * list. Both pass the flag to RecordsCallback, which receives the activity. The records list is
 * shared with the adapter, and page and totalPages decide when onLoadMore stops asking for more.
 */
package com.syrilio.android.client.ui.income;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.WithdrawRecordAdapter;
import com.syrilio.android.client.model.WithdrawItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 类描述：提现列表
 */
public class WithdrawListActivity extends BaseActivity implements OnClickListener,LoadMoreListView.OnLoadMoreListener{
    private ImageView backButton;
    private TextView titleText;
    private int type;
    private Context context;
    WithdrawRecordAdapter adapter;
    /**
     * Last page requested; loadRecords with flag 101 resets it to 1.
     */
    private int page = 1;
    /**
     * Page count that onLoadMore checks against; it starts at 1, so with no other value set no
     * second page is requested.
     */
    int totalPages = 1;
    /**
     * The adapter is built over this same list, so records added to it show up once the adapter is
     * refreshed.
     */
    ArrayList<WithdrawItem> records = new ArrayList<WithdrawItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_list);
        context = this;
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        listView = (LoadMoreListView) findViewById(R.id.withdraw_list);
        messageErrorView = findViewById(R.id.error_message);
        networkErrorLayout = findViewById(R.id.error_network);
        errorLayout = findViewById(R.id.error_error);
        TextView tip = (TextView) findViewById(R.id.common_no_message_tip);
        tip.setText("您还没有提现记录");
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type",0);
        switch (type){
            case 1:
                titleText.setText("提现中金额");
                break;
            default:
                titleText.setText("已提现金额");
                break;
        }
        backButton.setOnClickListener(this);
        listView.setLoadMoreListen(this);
        networkErrorLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        adapter = new WithdrawRecordAdapter(this,records);
        listView.setAdapter(adapter);
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Flag 101 marks the first load: page is reset and the loading view is shown.
            loadRecords(page, 101);
        } else {
            showNetworkError(true);
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the check, e.g. with page 3 and totalPages 3 it becomes 4, exceeds
        // the limit and shows the last-page toast instead of a request.
        page ++;
        if( page <= totalPages){
            loadRecords(page,102);
        }else {
            showToast(getString(R.string.request_last));
            // The load-more footer is closed here, because no request, and so no callback, follows
            // this branch.
            listView.onLoadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.error_network:
                // Retrying reruns initData, which rebuilds the adapter over the same list and
                // reloads from page 1 with flag 101.
                initData();
                break;
            case R.id.error_error:
                initData();
                break;
            default:break;
        }
    }


    /**
     * 获取提现日志
     * @param page      页数
     * @param flag     标志
     */
    private void loadRecords(int page,int flag){
        if( flag == 101){
            // Sets both the parameter and the field to 1, so the request and later onLoadMore
            // calls both start from the first page.
            this.page = page = 1;
            totalPages = 1;
            setErrorViewVisible(false);
            showLoading();
        }
        RequestBuilder builder = HttpClient.get();
        builder.url("https://api.shop.example/shop/account/withdraw/log");
        builder.addParam("page",String.valueOf(page));
        // type maps to the server's status filter: 0 "handled", 1 "handling", anything else "all".
        switch (type){
            case 0:
                builder.addParam("status","handled");
                break;
            case 1:
                builder.addParam("status","handling");
                break;
            default:
                builder.addParam("status","all");
                break;
        }
        // The flag tells RecordsCallback whether this was a first load (101) or a load-more (102).
        builder.build().execute(new RecordsCallback(this,flag));
    }
}
