/*
 * Shows the customer list ten buyers per page in a load-more list, reloading from the first page
 * every time the fragment resumes. onCreateView inflates the layout and initViews wires the list,
 * adapter and retry views. onResume clears the list and calls loadBuyers, and onLoadMore calls it
 * with the next page. loadBuyers checks the page cap and connectivity, shows the network view when
 * the first page cannot be fetched, and hands the response to a callback holding this fragment.
 * currentPage, lastPage and buyers are shared by these paths, and a tapped row opens
 * BuyerInfoActivity with that Buyer.
 */
package com.syrilio.android.client.ui.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.BuyerAdapter;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

public class BuyerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    static final String TAG = BuyerFragment.class.getSimpleName();
    private View rootView;
    /**
     * Overlays that replace the list: the empty message, the load error and the offline view, the
     * last two clickable to retry.
     */
    private View messageView, errorView, networkErrorView;

    LoadMoreListView buyerList;
    BuyerAdapter buyerAdapter;
    ArrayList<Buyer> buyers;
    /**
     * Highest page loadBuyers will request; it goes back to 1 when a load starts with an empty
     * list.
     */
    int lastPage = 1;
    /**
     * Page most recently requested; reset to 1 on every resume.
     */
    int currentPage = 1;

    Handler handler = new BuyerHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout_* attributes from the XML are ignored.
        rootView = inflater.inflate(R.layout.fragment_buyerlist, null);
        initViews();
        LogUtils.log(TAG, "onCreateView", true);
        return rootView;
    }

    private void initViews() {
        buyerList = (LoadMoreListView) rootView.findViewById(R.id.list);
        buyerList.setOnItemClickListener(this);
        errorView = rootView.findViewById(R.id.error_error);
        messageView = rootView.findViewById(R.id.error_message);
        networkErrorView = rootView.findViewById(R.id.error_network);
        ((TextView) rootView.findViewById(R.id.common_no_message_tip)).setText("有成交的订单后,客户信息将会显示");
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        buyers = new ArrayList<>();
        // The adapter is given the host activity as context and the buyers list that loads fill.
        buyerAdapter = new BuyerAdapter(getBaseActivity(), buyers);
        buyerList.setAdapter(buyerAdapter);
        buyerList.setLoadMoreListen(this);
    }

    private void showMessageView(boolean isShow) {
        // Showing the message view also hides the error view and the list; hiding it only brings
        // the list back.
        if (isShow) {
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            buyerList.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            buyerList.setVisibility(View.VISIBLE);
        }
    }

    final void showErrorView(boolean isShow) {
        if (isShow) {
            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            buyerList.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            buyerList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other two, this leaves the message and error views untouched.
     */
    private void showNetworkView(boolean isShow) {
        if (isShow) {
            networkErrorView.setVisibility(View.VISIBLE);
            buyerList.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            buyerList.setVisibility(View.VISIBLE);
        }
    }

    private void loadBuyers(int page) {
        // A lastPage of 0 turns the cap off. currentPage has already been advanced by onLoadMore
        // and is rolled back only when a later page fails for lack of network.
        if (page > lastPage && lastPage != 0) {
            getBaseActivity().showToast(getString(R.string.request_last));
            buyerList.onLoadComplete();
            return;
        }
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            // Example: offline on page 4, currentPage drops to 3 and the next load-more asks for 4
            // again; offline on page 1 the network view replaces the list.
            if (page == 1) {
                showNetworkView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
            buyerList.onLoadComplete();
        } else {
            // An empty list marks a first load: lastPage goes back to 1, the message view is
            // hidden and the activity's loading indicator shows.
            if (buyers.size() == 0) {
                lastPage = 1;
                showMessageView(false);
                getBaseActivity().showLoading();
            }
            String url = "https://api.shop.example/customer/manager/buyers";
            HttpClient.get().addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url(url)
                    .build()
                    .execute(new BuyerListCallback(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before loading makes loadBuyers take its first-load branch, so returning from
        // BuyerInfoActivity starts again at page 1.
        buyers.clear();
        buyerAdapter.notifyDataSetChanged();
        currentPage = 1;
        loadBuyers(currentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Positions at or past the end of buyers are ignored.
        if (pos < buyers.size()) {
            Buyer buyer = buyers.get(pos);
            Intent intent = new Intent(getBaseActivity(), BuyerInfoActivity.class);
            intent.putExtra("buyer", buyer);
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Both retry paths reload currentPage; the offline view stays until connectivity returns.
        switch (view.getId()) {
            case R.id.error_error:
                showErrorView(false);
                loadBuyers(currentPage);
                break;
            case R.id.error_network:
                if (!NetworkUtils.isConnected(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                    break;
                }
                showNetworkView(false);
                loadBuyers(currentPage);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request and stays advanced if it is past the last page.
        currentPage++;
        // Example: with lastPage 2 and currentPage 2, a load-more makes it 3 and is refused, and
        // the next makes it 4 and is refused again.
        loadBuyers(currentPage);
    }
}
