/*
 * Shows a paged list of buyers, 10 per page, and opens BuyerInfoActivity for a tapped row.
 * onResume clears the list and requests page 1. LoadMoreListView's load-more callback requests the
 * next page by pre-incrementing currentPage, and a failed later page rolls it back. Each
 * successful response appends parsed Buyer objects to the buyers list that the adapter wraps, then
 * posts message 1003 to the Handler; failures post 1004. The Handler then switches between the
 * list, empty, error and network-error views. totalPages, taken from the last successful response,
 * stops paging once currentPage passes it.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.BuyerAdapter;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {

    private View rootView;
    private LoadMoreListView listView;
    private View errorView;
    private View messageView;
    private View networkErrorView;
    private BuyerAdapter adapter;
    private ArrayList<Buyer> buyers;
    /**
     * 1 before any response. loadData resets it to 1 when the list is empty, and it becomes 0 when
     * a response has no "pages". A value of 0 turns off the end-of-data check.
     */
    private int totalPages = 1;
    /**
     * 1-based page last requested. It is advanced before each load-more and stepped back when that
     * page fails.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buyerlist, null);
        initViews();

        LogUtils.logBooleanError(tag, "onCreateView", true);
        return rootView;
    }

    /**
     * The adapter wraps this exact buyers list, so rows appear only by changing that list and
     * calling notifyDataSetChanged; assigning a new list would leave the adapter on the old one.
     */
    private void initViews() {
        listView = (LoadMoreListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        errorView = rootView.findViewById(R.id.error_error);
        messageView = rootView.findViewById(R.id.error_message);
        networkErrorView = rootView.findViewById(R.id.error_network);
        TextView noDataTextView = (TextView) rootView.findViewById(R.id.common_no_message_tip);
        noDataTextView.setText("有成交的订单后,客户信息将会显示");
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        // init listview
        buyers = new ArrayList<Buyer>();
        adapter = new BuyerAdapter(getBaseActivity(), buyers);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);
    }

    /**
     * Showing hides the list and both the empty and error views except the message. Hiding only
     * swaps the message back to the list and leaves errorView as it was.
     */
    private void showEmpty(boolean isShow) {
        if (isShow) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void showError(boolean isShow) {
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other two toggles, this one leaves the message and error views untouched.
     */
    private void showNetworkError(boolean isShow) {
        if (isShow) {
            networkErrorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment. For 1003, an empty list shows the empty view; otherwise the list
     * is shown and refreshed. For 1004, a failure on page 1 shows the error view, and a failure on
     * a later page rolls currentPage back. Example: load-more from page 2 calls loadData(3); if
     * that fails, currentPage returns to 2 and the next load-more asks for 3 again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 刷新list
                case 1003:
                    if (buyers != null && buyers.size() == 0) {
                        showEmpty(true);
                    } else {
                        showEmpty(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    if (currentPage == 1) {
                        showError(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    /**
     * 加载数据
     *
     * @param currentPage
     */
    private void loadData(int currentPage) {
        //如果返回数据的页数小于当前请求的页数
        if (currentPage > totalPages && totalPages != 0) {
            // Example: totalPages 3 and a request for page 4 sends nothing and marks the list as
            // finished. The field stays at 4, so later load-mores keep landing here.
            listView.setNoMoreData();
            return;
        }
        // The parameter shadows the field, so the rollback below has to go through
        // this.currentPage.
        if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
            //没有网络
            if (currentPage == 1) {
                showNetworkError(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                this.currentPage--;
            }
            //加载完成
            listView.loadFinished();
            return;
        }
        // An empty list means this is the first page, so the page count is reset and a blocking
        // progress dialog is shown; later pages rely on the list's own loading state.
        if (buyers.size() == 0) {
            totalPages = 1;
            showEmpty(false);
            getBaseActivity().showProgress();
        }
        // 加载数据
        OkHttpClientManager.getBuilder().
                addParam("page", String.valueOf(currentPage))
                .addParam("perPage", String.valueOf(10))
                .url("https://api.shop.example/customer/manager/buyers")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // Ends the list's loading state and the progress dialog before the Handler
                        // decides between showing the error view and rolling back the page.
                        listView.loadFinished();
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onError", e.toString());
                        getBaseActivity().showToast(R.string.request_fail);
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        getBaseActivity().dismissProgress();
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
                                //把客户信息插入到客户列表中
                                ArrayList<Buyer> list = JsonParser2.parseBuyers(array);
                                // Appends instead of replacing, so pages build up; onResume is
                                // what clears the list.
                                buyers.addAll(list);
                                //通知列表更新数据
                                handler.sendEmptyMessage(1003);
                                break;
                            // Opens login without posting to the Handler, so the views are left as
                            // they were and currentPage is not rolled back.
                            case 1:
                                //不更新界面
                                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToast(R.string.request_overdue);
                                break;
                            //获取数据失败
                            default:
                                // The server's "msg" text is shown as a toast, then handled the
                                // same way as a network error.
                                String msg = JsonUtils.getString(json, "msg", "");
                                getBaseActivity().showToast(msg);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        //重置数据
        buyers.clear();
        adapter.notifyDataSetChanged();
        //重新获取数据
        currentPage = 1;
        loadData(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows at or past the loaded data are ignored. The Buyer goes into the intent as a
        // Serializable extra, which BuyerInfoActivity reads back with getSerializableExtra.
        if (position < buyers.size()) {
            Buyer buyer = buyers.get(position);
            Intent intent = new Intent(getBaseActivity(), BuyerInfoActivity.class);
            intent.putExtra("buyer", buyer);
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_error:
                showError(false);
                // Retries currentPage; after a page-1 failure that is still page 1.
                loadData(currentPage);
                break;
            case R.id.error_network:
                // Connectivity is checked again, so the network-error view stays up until a
                // connection exists.
                if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    //切换到加载中的状态
                    showNetworkError(false);
                    loadData(currentPage);
                }
                break;
        }
    }
    /**加载更多
     */
    @Override
    public void onLoadMore() {
        // Pre-increment updates the field first, so the failure paths can step it back.
        loadData(++currentPage);
    }
}
