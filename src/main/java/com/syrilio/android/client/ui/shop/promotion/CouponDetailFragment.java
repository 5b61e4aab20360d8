/*
 * Shows a paged list of usage records for one coupon, fetched from one of two server lists chosen
 * by a type: 0 for used, 1 for collected. onCreateView finds the views and calls loadInitialData,
 * which reads the coupon id and asks for page 1. requestCoupons enqueues an HTTP call whose
 * callback appends parsed records to the shared coupons list and posts message 1003 or 1004 to the
 * handler, which then switches between the content, empty and error panes. onLoadMore moves
 * currentPage forward while pages remain, and setCouponType resets paging and clears the records
 * before a fresh request.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CouponReportAdapter;
import com.syrilio.android.client.model.CouponRecord;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券报表详情页面
 */
public class CouponDetailFragment extends BaseFragment implements View.OnClickListener,NavListView.LoadMoreListener{

    /**
     * These three panes and contentLayout are exclusive: each show method leaves exactly one of
     * the four visible.
     */
    private View errorView,emptyView,netErrorView;
    public static TextView timeText;
    private NavListView listView;
    private LinearLayout contentLayout;
    private CouponReportAdapter adapter;
    private Intent loginIntent;
    private ArrayList<CouponRecord> coupons;
    /**
     * totalPages is replaced by the server's "pages" on each successful response; currentPage is
     * 1-based, is raised before a load and is lowered again when that load fails.
     */
    private int totalPages=1,currentPage =1;
    public ScrollView scrollView;
    /**
     * These are copied into the list only in onCreateView, so setting them after the view exists
     * does not reach the current list.
     */
    public int  topMargin,leftMargin;
    /**
     * 0 asks for used records and 1 for collected ones; any other value falls back to the used
     * endpoint and item.
     */
    private int couponType = 0;
    private int couponId;//优惠券id
    /**
     * Set once onLoadMore runs past the last page; setCouponType clears it again.
     */
    private boolean endReached;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_coupon_detail, null);
        contentLayout = (LinearLayout) root.findViewById(R.id.linear_layout);
        timeText = (TextView) root.findViewById(R.id.time_text);
        listView = (NavListView) root.findViewById(R.id.listView);
        // leftMargin goes into savedCount and topMargin into savedFirstPosition, as the list's
        // fields are named.
        listView.parentScrollView = scrollView ;
        listView.savedCount = leftMargin;
        listView.savedFirstPosition = topMargin;
        errorView = root.findViewById(R.id.data_error);
        emptyView = root.findViewById(R.id.data_null);
        netErrorView = root.findViewById(R.id.net_error);
        // Must run after the views are found, because it hangs listeners on the error panes and
        // sets the list's adapter.
        loadInitialData();

        return root;
    }
    
    /**
     * 加载初始数据
     */
    private void loadInitialData(){
    	// The fragment needs an arguments bundle; a missing "data" entry gives -1, which is still
    	// sent as couponId.
    	couponId = getArguments().getInt("data",-1);
        errorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        coupons = new ArrayList<>();
        // The adapter is given the same list that responses append to and clear() empties, so
        // notifyDataSetChanged shows those changes.
        adapter = new CouponReportAdapter(getBaseActivity(),coupons);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);
        requestCoupons(currentPage,couponType);
    }
    /**
     * 请求优惠券上报
     */
    private void requestCoupons(int page,final int type){
        // Offline on page 1 shows the network pane; on a later page it shows a toast and undoes
        // onLoadMore's increment, so scrolling again retries the same page, e.g. page 3 goes back
        // to 2.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            if (page==1){
                showNetErrorState(true);
            }else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            listView.setLoading(false);
            return;
        }
        //更新数据
        if (coupons.size()==0 || page ==1){
            totalPages = 1;
            showEmptyState(false);
            getBaseActivity().showProgress();
        }
        // Load-more is switched on again for every request; a page-1 request also hides the
        // footer.
        listView.setMore(true);
        if (page == 1){
            listView.hideFooter();
        }
        LogUtils.logError(TAG,"Type",type+"");
        String url = "http://api.storefront.example/coupon/record/used";
        String item = "used";
        // The type picks both the endpoint and the item parameter; they always change together.
        if (type==0){
            item = "used";
            url = "http://api.storefront.example/coupon/record/used";
        }else if (type==1){
            item = "collected";
            url = "http://api.storefront.example/coupon/record/collected";
        }
        OkHttpClientManager.getBuilder()
                .addParam("item",item)
                .addParam("couponId",String.valueOf(couponId))
                .addParam("page",String.valueOf(page))
                .url(url)
                .build().enqueue(new StringCallback() {

            @Override
            public void onResponse(String result) {
            	getBaseActivity().dismissProgress();
                listView.setLoading(false);
                LogUtils.logError(TAG, "onSuccess", result);
                JSONObject root = JsonUtils.parseJSONObject(result, new JSONObject());
                int statusCode = JsonUtils.getInt(root, "statusCode", -1);
                switch (statusCode) {
                    case 0://请求成功，获取优惠券列表
                        // Drops a reply for a type the user has since switched away from, so used
                        // and collected rows never mix: a type-0 reply arriving after
                        // setCouponType(1) only dismisses the progress.
                        if (type != couponType) {
                            break;
                        }
                        JSONObject data = JsonUtils.getJSONObject(root, "data", new JSONObject());
                        // A missing "pages" gives 0, so the next onLoadMore stops at once.
                        totalPages = JsonUtils.getInt(data,"pages",0);
                        JSONArray array = JsonUtils.getJSONArray(data,"source",new JSONArray());
                        ArrayList<CouponRecord> list = JsonParser2.parseCouponRecords(array);
                        // Records are appended, so page 2 follows page 1; page-1 reloads depend on
                        // the caller clearing the list first.
                        coupons.addAll(list);
                        handler.sendEmptyMessage(1003);
                        break;
                    // Status 1 opens the login screen and shows a toast; the list stays as it is
                    // and no handler message is sent.
                    case 1:
                        loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(loginIntent);
                        getBaseActivity().showToast(getString(R.string.request_overdue));
                        break;
                    // Any other code, including -1 when the body is not JSON or has no statusCode,
                    // shows the server's msg and reports a failure.
                    default:
                        String msg = JsonUtils.getString(root, "msg", "");
                        getBaseActivity().showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }

            @Override
            public void onError(Call call, Exception exception) {
                // A transport failure takes the same path as a server error, through message 1004.
                exception.printStackTrace();
                LogUtils.logError(TAG, "onError", exception.toString());
                listView.setLoading(false);
                getBaseActivity().dismissProgress();
                handler.sendEmptyMessage(1004);
            }
        });
    }

    /**
     * Handler() binds to the Looper of the thread that builds the fragment; the view changes below
     * depend on that being the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003://数据加载成功
                    // An empty list after a successful load shows the empty pane; otherwise the
                    // adapter is refreshed with the newly added rows.
                    if (coupons!=null && coupons.size()==0){
                        showEmptyState(true);
                    }else {
                        showEmptyState(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004://数据加载失败
                    // A failed first page shows the error pane; a failed later page only undoes
                    // the increment so it can be asked for again.
                    if (currentPage==1){
                        showErrorState(true);
                    }else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    /**
     * 显示空数据页面
     */
    protected void showEmptyState(boolean result) {
        // true shows only the empty pane; false shows only the content.
        if (result==true){
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }else {
            contentLayout.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示服务请求错误页面
     */
    protected void showErrorState(boolean result) {
       // true shows only the server-error pane; false shows only the content.
       if (result==true){
           emptyView.setVisibility(View.GONE);
           errorView.setVisibility(View.VISIBLE);
           netErrorView.setVisibility(View.GONE);
           contentLayout.setVisibility(View.GONE);
       }else {
           contentLayout.setVisibility(View.VISIBLE);
           emptyView.setVisibility(View.GONE);
           errorView.setVisibility(View.GONE);
           netErrorView.setVisibility(View.GONE);
       }
    }
    /**
     * 显示网络请求错误页面
     */
    protected void showNetErrorState(boolean result) {
       // true shows only the network-error pane; false shows only the content.
       if (result==true){
           netErrorView.setVisibility(View.VISIBLE);
           emptyView.setVisibility(View.GONE);
           errorView.setVisibility(View.GONE);
           contentLayout.setVisibility(View.GONE);
       }else {
           netErrorView.setVisibility(View.GONE);
           emptyView.setVisibility(View.GONE);
           errorView.setVisibility(View.GONE);
           contentLayout.setVisibility(View.VISIBLE);
       }
    }
    
    /**
     * 根据类别显示优惠券报表
     */
    public void setCouponType(int type){
    	// Switching type resets paging and the end flag and clears the records before page 1, so
    	// no rows of the old type remain.
    	couponType = type;
        endReached = false;
    	currentPage = 1;
    	if(!ListUtils.isEmpty(coupons)){
    		coupons.clear();
    	}
        requestCoupons(currentPage,couponType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.net_error:
                // A retry from the network pane goes ahead only once the network is back;
                // otherwise the pane stays and a toast is shown.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())){
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                    return;
                }
               // The records are cleared so page 1 is not appended after old rows.
               coupons.clear();
                requestCoupons(1,couponType);
                break;
            case R.id.data_error:
               coupons.clear();
                requestCoupons(1,couponType);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The static field is cleared only while it still points at this fragment's own view, so a
        // newer instance's view is left alone.
        if (getView() != null && timeText != null && getView().findViewById(R.id.time_text) == timeText) {
            timeText = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the check: with totalPages 3 and currentPage 3 it becomes 4,
        // which is greater than 3, so load-more is switched off.
        currentPage++;
        if (currentPage<=totalPages){
            requestCoupons(currentPage,couponType);
        }else {
            listView.setMore(false);
            if (!endReached) {
                endReached = true;
                listView.setMore(false);
            }
        }
    }
}
