/*
 * Shows a paged list of withdrawal records filtered by the Intent's "type". Type 1 requests status
 * "handling", 0 requests "handled", and any other value requests "all". loadLogs in mode 101
 * resets paging and replaces the list, while mode 102, fired from onLoadMore, appends the next
 * page. currentPage and pageCount, the latter read from the response's "pages", decide whether
 * another page is requested. A failed load-more steps currentPage back so the same page is asked
 * for again. Tapping the network or error view reruns initData.
 */
package com.syrilio.android.client.ui.shop.income;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.WithdrawAdapter2;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.WithdrawLog;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已提现 提现中
 */
public class WithdrawListActivity extends BaseActivity implements View.OnClickListener,LoadMoreListView.OnLoadMoreListener{
    private TextView titleView;
    private ImageView backButton;
    private WithdrawAdapter2 logAdapter;

    /**
     * The 1-based number of the page last requested, raised by onLoadMore and stepped back when a
     * load-more fails.
     */
    private int currentPage=1;
    /**
     * Taken from the response's "pages" field. onLoadMore requests a page only while currentPage
     * does not exceed it.
     */
    private int pageCount=1;
    /**
     * The backing list shared with logAdapter. It is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<WithdrawLog> logs=new ArrayList<>();
    private Context context;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_list);
        context=this;
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView=(TextView)findViewById(R.id.title_name);
        backButton=(ImageView)findViewById(R.id.title_back);
        loadMoreListView=(LoadMoreListView)findViewById(R.id.withdraw_list);
        loadingView=findViewById(R.id.error_message);
        emptyView=findViewById(R.id.error_network);
        errorView=findViewById(R.id.error_error);
        TextView mNoMessageText=(TextView)findViewById(R.id.common_no_message_tip);
        mNoMessageText.setText("您还没有提现记录");
    }

    @Override
    protected void initData() {

        type=getIntent().getIntExtra("type", 0);
        // The default branch covers 0 and every value other than 1. Any type other than 0 or 1
        // gets this title but requests status "all".
        switch (type){
            default:
                titleView.setText("已提现金额");
                break;
            case 1:
                titleView.setText("提现中金额");
                break;
        }

        backButton.setOnClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
        emptyView.setOnClickListener(this);
        errorView.setOnClickListener(this);

        // A new adapter is built on each initData call, but always over the same logs list.
        logAdapter=new WithdrawAdapter2(this,logs);
        loadMoreListView.setAdapter(logAdapter);

        if (NetworkUtils.isNetworkAvailable(context)){
            // Mode 101 marks a fresh load. loadLogs resets the paging and shows the progress
            // before sending it.
            loadLogs(currentPage,101);
        }else {
            setLoadingState(true);
        }
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the check. For example, with pageCount 3 and currentPage 3,
        // it becomes 4, which is greater than 3, so no request is sent and only the footer is
        // closed.
        currentPage++;
        if (currentPage<=pageCount){
            loadLogs(currentPage,102);
        }else {
            loadMoreListView.onLoadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                this.finish();
                break;
            case R.id.error_network:
                initData();
                break;
            case R.id.error_error:
                initData();
                break;
        }
    }

    private void loadLogs(int page, final int mode){

        // Resetting the counters and hiding the empty-list state lets a fresh load start counting
        // from the first page.
        if (mode==101){
            currentPage=1;
            pageCount=1;
            setListState(false);
            showProgress();
        }

        GetBuilder builder= OkHttpClientManager.getBuilder();
        String url="https://api.mall.example/shop/account/withdraw/log";
        builder.url(url);
        builder.addParam("page",String.valueOf(page));
        // The status parameter follows type: 1 gives "handling", 0 gives "handled", and anything
        // else gives "all".
        switch (type){
            case 1:
                builder.addParam("status","handling");
                break;
            case 0:
                builder.addParam("status","handled");
                break;
            default:
                builder.addParam("status","all");
                break;
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag,"onError",e.toString());
                // The error view is shown only for the first page. A failed load-more keeps the
                // rows already shown and steps the counter back, so the next one asks again.
                if (mode==101){
                    setErrorState(true);
                }else {
                    currentPage--;
                }
                dismissProgress();
                loadMoreListView.onLoadMoreComplete();
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                JSONObject result= JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logBooleanError(tag,result.toString(),true);
                try {
                    int statusCode=Integer.valueOf(result.getString("statusCode"));
                    if (statusCode==0){
                        JSONObject resultObject=JsonUtils.getJSONObject(result,"data",new JSONObject());
                        JSONArray array=JsonUtils.getJSONArray(resultObject,"source",new JSONArray());
                        // When "pages" is missing it defaults to 0, and onLoadMore then never
                        // requests another page.
                        pageCount=JsonUtils.getInt(resultObject,"pages",0);
                        ArrayList<WithdrawLog> logList=JsonParser2.parseWithdrawals(array);
                        switch (mode){
                            case  101:
                                setErrorState(false);
                                // A fresh load clears the list before adding, so rows are
                                // replaced. If the result is empty, setListState(true) shows the
                                // no-records tip.
                                logs.clear();
                                logs.addAll(logList);
                                logAdapter.notifyDataSetChanged();
                                if (logs.size()==0){
                                    setListState(true);
                                }
                                break;

                            case  102:
                                // A load-more appends the new page after the rows already shown,
                                // without clearing them.
                                logs.addAll(logList);
                                logAdapter.notifyDataSetChanged();
                                break;
                        }
                    }else if (statusCode==1){
                        // The counter is stepped back on a load-more, so the same page is
                        // requested again after logging in.
                        if (mode==102){
                            currentPage--;
                        }
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    }else {
                        showToast(result.getString("msg"));
                        if (mode==101){
                            setErrorState(true);
                        }else {
                            currentPage--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mode==101){
                        setErrorState(true);
                    }else {
                        currentPage--;
                    }
                }
                // These calls run after every response path, so both the progress and the
                // load-more footer are always closed.
                dismissProgress();
                loadMoreListView.onLoadMoreComplete();
            }
        });
    }


}
