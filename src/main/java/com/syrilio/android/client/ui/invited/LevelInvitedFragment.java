/*
 * Loads the current partner's second-level shops page by page into a list nested in the activity's
 * ScrollView. loadShops checks connectivity, resets paging for a first page, and sends a GET with
 * the shopId from LevelInvitedActivity.partnerInfo, the page, a size of 10 and an optional sort
 * key; SecondShopListCallback receives the response. loadMore increments currentPage and requests
 * it while it does not exceed totalPages, otherwise stops further loading and toasts once.
 * applySort and taps on the error views clear the list and restart at page 1. The three show*State
 * methods make one of the list, empty, data error or network error views visible.
 */
package com.syrilio.android.client.ui.invited;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.InvitedAdapter;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.GetBuilder;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

/**
 * 二级伙伴列表
 */
public class LevelInvitedFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, NavListView.LoadMoreListener {

    static final String TAG = LevelInvitedFragment.class.getSimpleName();

    private View rootView;
    private View dataErrorView, netErrorView, dataNullView;

    NavListView listView;
    InvitedAdapter listAdapter;
    /**
     * Must be set before onCreateView, which hands it to the list view.
     */
    public ScrollView outerScrollView;
    /**
     * Replaced with a fresh list in initViews and shared with the adapter; later code clears it in
     * place so the adapter keeps the same list.
     */
    ArrayList<Shop> shops = new ArrayList<>();
    /**
     * Package-visible paging state; loadShops resets both to 1 and loadMore compares them.
     */
    int totalPages = 1, currentPage = 1;
    /**
     * Keeps the "last page" toast to one per sort; applySort clears it.
     */
    private boolean noMorePages;

    private String sortKey = "";

    Handler handler = new FragmentHandler(this);
    /**
     * Copied into the list view in onCreateView, so they take effect only if set before the view
     * is created.
     */
    public int listTopOffset, listBottomOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) rootView.findViewById(R.id.list);
        listView.parentScrollView = outerScrollView;
        listView.topOffset = listTopOffset;
        listView.bottomOffset = listBottomOffset;

        dataErrorView = rootView.findViewById(R.id.data_error);
        dataNullView = rootView.findViewById(R.id.data_null);
        netErrorView = rootView.findViewById(R.id.net_error);

        initViews();
        LogUtils.logBoolean(TAG, "onCreateView", true);
        return rootView;
    }

    private void initViews() {
        TextView emptyTip = (TextView) rootView.findViewById(R.id.common_no_message_tip);
        emptyTip.setText(getString(R.string.please_do_not_invitation_partner));

        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        shops = new ArrayList<>();
        listAdapter = new InvitedAdapter(getBaseActivity(), shops);

        listView.setAdapter(listAdapter);
        listView.setMoreLoadListener(this);

        // The first load asks for page 1 with the empty sort key, matching the time-down default.
        loadShops(currentPage, sortKey);
    }

    // 网络请求
    private void loadShops(int page, String sort) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            // Offline on page 1 shows the network error view; on a later page the increment from
            // loadMore is undone, e.g. 3 back to 2, so the next load asks for the same page again.
            if (page == 1) {
                showNetErrorState(true);
            } else {
                currentPage--;
                getBaseActivity().showToast(getString(R.string.request_check_net));
            }
            listView.setLoading(false);
            return;
        }

        // An empty list or a first page resets paging and shows the activity's loading indicator.
        if (shops.size() == 0 || page == 1) {
            currentPage = 1;
            totalPages = 1;
            showEmptyState(false);
            getBaseActivity().showLoading();
        }

        listView.setMore(true);

        if (page == 1) {
            listView.reset();
        }

        GetBuilder builder = HttpClient.get();

        builder.url("http://api.partner-service.example/chain/level-two/shops");
        builder.addParams("shopId", LevelInvitedActivity.partnerInfo.getShopId());
        // Sends the currentPage field rather than the page argument; every caller passes
        // currentPage.
        builder.addParams("page", String.valueOf(currentPage));
        builder.addParams("size", String.valueOf(10));

        // An empty key leaves the parameter out of the request.
        if (!StringUtils.isEmpty(sort)) {
            builder.addParams("sort", sort);
        }
        builder.build().execute(new SecondShopListCallback(this));
    }

    protected void showEmptyState(boolean show) {
        if (show) {
            dataNullView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showDataErrorState(boolean show) {
        if (show) {
            dataErrorView.setVisibility(View.VISIBLE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showNetErrorState(boolean show) {
        if (show) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the key so loadMore and retries reuse it, resets paging and empties the list before
     * requesting page 1.
     */
    public void applySort(String key) {
        this.sortKey = key;
        this.noMorePages = false;
        this.currentPage = 1;
        this.shops.clear();
        listAdapter.notifyDataSetChanged();

        loadShops(currentPage, key);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_error:
                // Retries only once the network is back; otherwise the tap does nothing.
                if (NetworkUtils.isConnected(getBaseActivity())) {
                    shops.clear();
                    listAdapter.notifyDataSetChanged();
                    currentPage = 1;
                    loadShops(currentPage, sortKey);
                }
                break;
            case R.id.data_error:
                shops.clear();
                listAdapter.notifyDataSetChanged();
                currentPage = 1;
                loadShops(currentPage, sortKey);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the data, such as a footer row, are ignored.
        if (position < shops.size()) {
            getBaseActivity().showToast("选择进入媒体或者店铺");
        }
    }

    // 加载更多
    @Override
    public void loadMore() {
        // Incremented before the check; loadShops decrements it again when offline. Example:
        // totalPages 3 and currentPage 3 gives 4, which exceeds 3, so no request is sent.
        currentPage++;
        if (currentPage <= totalPages) {
            loadShops(currentPage, sortKey);
        } else {
            // Turns off further load-more triggers on the list.
            listView.setMore(false);

            if (!noMorePages) {
                noMorePages = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }
}
