/*
 * Shows a coupon's record list page by page in a NavListView that sits inside the host activity's
 * ScrollView. onCreateView finds the views and calls initData, which reads the coupon id from the
 * arguments, attaches the adapter and loads page 1. loadRecords chooses the "used" or "collected"
 * endpoint from recordType and sends the request with a RecordsCallback. The fields currentPage,
 * totalPages and lastPageShown are shared by loadRecords, onLoadMore and switchType. The show*
 * methods switch the screen between the content layout and the empty, data-error and network-error
 * views.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CouponRecordAdapter;
import com.syrilio.android.client.model.CouponRecord;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

public class CouponDetailFragment extends BaseFragment implements View.OnClickListener, NavListView.LoadMoreListener{
	static final String TAG = CouponDetailFragment.class.getSimpleName();
	
	/**
	 * Copied into the list view only once, in onCreateView, so later changes do not reach it.
	 */
	public int topOffset, bottomOffset;
	
	public ScrollView scrollView;
	NavListView listView;
	Intent intent;
	CouponRecordAdapter adapter;
	ArrayList<CouponRecord> records;
	private int couponId, recordType = 0;
	private View netErrorView, dataErrorView, dataNullView;
	/**
	 * Static so the host activity can relabel it without holding a fragment reference; it holds
	 * the label from the most recently created view.
	 */
	public static TextView timeText;
	private LinearLayout contentLayout;
	
	/**
	 * Pages are 1-based, and totalPages is reset to 1 at the start of each first-page load.
	 */
	int totalPages = 1, currentPage = 1;
    /**
     * Ensures the "last page" toast appears only once until switchType resets it.
     */
    private boolean lastPageShown;
    Handler handler = new RecordsHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.fragment_coupon_detail, null);
		
		contentLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout);
		timeText = (TextView) contentView.findViewById(R.id.time_text);
		listView = (NavListView) contentView.findViewById(R.id.listView);
		// The outer scroll view and offsets are handed over before any data loads.
		listView.outerScrollView = scrollView;
		listView.topOffset = topOffset;
		listView.bottomOffset = bottomOffset;
		dataErrorView = contentView.findViewById(R.id.data_error);
		dataNullView = contentView.findViewById(R.id.data_null);
		netErrorView = contentView.findViewById(R.id.net_error);
		
		// Runs after the lookups because it sets listeners on the error views and the adapter on
		// the list view.
		initData();
		
		return contentView;
	}

	private void initData(){
		// -1 when the argument is missing.
		couponId = getArguments().getInt("data", -1);
		
		dataErrorView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		records = new ArrayList<CouponRecord>();
		adapter = new CouponRecordAdapter(getBaseActivity(), records);
		listView.setAdapter(adapter);
		listView.setMoreLoadListener(this);
		loadRecords(currentPage, recordType);
	}
	
	/**
	 * The parameters shadow the fields, which is why the offline branch decrements
	 * this.currentPage. For example, if onLoadMore moved the field to 3, it goes back to 2, so the
	 * next scroll asks for page 3 again.
	 */
	private void loadRecords(int currentPage, int recordType){
		if (!NetworkUtils.isConnected(getBaseActivity())) {
			// With no network, a first-page load replaces the content with the network-error view;
			// a later page shows a toast and steps the page counter back so it is requested again.
			if (currentPage == 1) { // 刷新失败
				showNetError(true);
			} else { // 加载更多失败
				this.currentPage--;
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}
			listView.setLoading(false);
		} else { // 有网络，网络请求
			// 初次加载时显示
			if (records.size() == 0 || currentPage == 1) {
				totalPages = 1;
				showDataNull(false);
				getBaseActivity().showProgressDialog();
			}
			// Each request starts by assuming more pages exist; onLoadMore turns this off once
			// past totalPages.
			listView.setMore(true);// 加载时默认有更多数据
			if (currentPage == 1) {
				listView.reset();
			}
			
			LogUtils.log(TAG, "Type", recordType + "");
			// Any recordType other than 0 or 1 falls back to the "used" endpoint.
			String item = "used";
			String url = "https://api.shop.example/coupon/record/used";
			if(recordType == 0){
				item = "used";
				url = "https://api.shop.example/coupon/record/used";
			}else if(recordType == 1){
				item = "collected";
				url = "https://api.shop.example/coupon/record/collected";
			}
			HttpClient.getRequest().addParam("item", item)
			.addParam("couponId", String.valueOf(couponId))
			.addParam("page", String.valueOf(currentPage)).url(url)
			.build().execute(new RecordsCallback(this));
		}
	}

    /**
     * In each show* method, true shows only its own state view, and false shows the content and
     * hides all three state views.
     */
    protected void showDataNull(boolean isDataNull) {
        if (isDataNull) {
            dataNullView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }
    
    protected void showDataError(boolean isDataError) {
        if (isDataError) {
            dataErrorView.setVisibility(View.VISIBLE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showNetError(boolean isNetError) {
        if (isNetError) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Clears the list in place, the same instance the adapter holds, and resets paging before
     * requesting page 1 of the new type.
     */
    public void switchType(int t) {
        recordType = t;
        lastPageShown = false;
        currentPage = 1;
        if (!ListUtils.isEmpty(records)){
        	records.clear();
        }
        loadRecords(currentPage, recordType);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.net_error:
			// Retries only when connected; otherwise only a toast appears.
			if(NetworkUtils.isConnected(getBaseActivity())){
				records.clear();
				loadRecords(1, recordType);
			}else{
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}
			break;
		case R.id.data_error:
			// There is no connectivity check here because loadRecords handles the offline case
			// itself.
			records.clear();
			loadRecords(1, recordType);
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
		// Clears the static label only if it is still this view's label, so a newer instance's
		// label is not wiped.
		if (getView() != null && timeText != null && getView().findViewById(R.id.time_text) == timeText) {
			timeText = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onLoadMore() {
		// The page number is increased before the check. With totalPages 3, a call at page 3 moves
		// to 4, sends no request, turns off "more" and shows the toast once; each later call
		// raises currentPage again.
		currentPage++;
        if (currentPage <= totalPages) {
        	loadRecords(currentPage, recordType);
        } else {
      	  	listView.setMore(false);
            if (!lastPageShown) {
                lastPageShown = true;
    	  		listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
	}
	
}
