/*
 * Pages partner shops from the server ten at a time and switches among the list, an empty view, a
 * data-error view and a network-error view. onCreateView builds the list and adapter and
 * immediately loads page 1. The host activity calls setSort to restart from page 1 in a new order,
 * and the list view calls onLoadMore to fetch further pages up to maxPage. shops, currentPage,
 * maxPage and listView are package-private, so ShopListCallback and FragmentHandler, both
 * constructed with this fragment, can reach them. The remind action posts a shop id to the
 * remind-activation endpoint.
 */
package com.syrilio.android.client.ui.invited;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ShopAdapter;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.request.RequestBuilder;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

public class MyInvitedFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, ShopAdapter.OnRemindClickListener,
		NavListView.LoadMoreListener {

	static final String TAG = MyInvitedFragment.class.getSimpleName();
	private View rootView;

	private View dataNullView;
	private View dataErrorView;
	private View netErrorView;
	NavListView listView;
	ShopAdapter adapter;
	/**
	 * Caps onLoadMore; it starts at 1, and loadData sets it back to 1 whenever it restarts from
	 * page 1.
	 */
	int maxPage = 1;
	int currentPage = 1;
	private String sortType = "";
	/**
	 * Keeps the last-page toast to once per sort order; setSort clears it.
	 */
	private boolean hintShown;

	ArrayList<Shop> shops = new ArrayList<Shop>();
	/**
	 * Copied into the list view in onCreateView, so they must be set before the view is created.
	 */
	public int pageSize;
	public int pageCount;
	Handler handler = new FragmentHandler(this);
	/**
	 * Set by the host activity before this fragment's view exists; onCreateView passes it on to
	 * the list view.
	 */
	public ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
											Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_good_agent, null);

		listView = (NavListView) rootView.findViewById(R.id.list);
		listView.scrollView = scrollView;
		listView.pageSize = pageSize;
		listView.pageCount = pageCount;
		dataErrorView = rootView.findViewById(R.id.data_error);
		dataNullView = rootView.findViewById(R.id.data_null);
		netErrorView = rootView.findViewById(R.id.net_error);

		initView();// 界面初始化  获取数据通过此
		LogUtils.log(TAG,"onCreateView",true);
		return rootView;
	}

	private void initView() {
		TextView emptyTip = (TextView) rootView.findViewById(
				R.id.common_no_message_tip);
		emptyTip.setText(getString(R.string.please_no_partner));
		dataErrorView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		// The list is created before the adapter, so the adapter and this field share one list;
		// setSort and the retries clear it in place to keep that link.
		shops = new ArrayList<Shop>();
		adapter = new ShopAdapter(getBaseActivity(), shops);
		adapter.setOnRemindClickListener(this);
		listView.setAdapter(adapter);
		listView.setMoreLoadListener(this);

		// The adapter is only built here, so setSort depends on onCreateView having already run.
		loadData(currentPage, sortType);
	}
	/**
	 * The currentPage parameter shadows the field: the parameter decides the branches, while the
	 * request sends this.currentPage.
	 */
	private void loadData(final int currentPage, final String sortType) {
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			// Offline on page 1 shows the network-error view. On a later page it shows a toast and
			// rolls the field back by one, undoing onLoadMore's increment. Example: a load-more to
			// page 3 fails here, currentPage returns to 2, and the next load-more asks for page 3
			// again.
			if (currentPage == 1) {
				showNetError(true);
			} else {
				getBaseActivity().showToast(getString(R.string.request_check_net));
				this.currentPage = currentPage - 1;
			}
			listView.setLoading(false);
			return;
		}
		// An empty list forces a restart: the field goes back to 1, so even a call for a later
		// page requests page 1.
		if (shops.size() == 0 || currentPage == 1) {
			this.currentPage = 1;
			maxPage = 1;
			showEmpty(false);
			getBaseActivity().showProgressDialog();
		}
		listView.setMore(true);
		if (currentPage == 1) {
			listView.reset();
		}

		final String reqUrl = "http://api.shop.example/chain/shops";
		RequestBuilder builder = HttpClient.newRequest();
		builder.url(reqUrl);
		builder.addParam("page", String.valueOf(this.currentPage));
		// Page size is fixed at 10; an empty sortType adds no sort parameter.
		builder.addParam("size", String.valueOf(10));
		if (!StringUtils.isEmpty(sortType)) {
			builder.addParam("sort", sortType);
		}
		builder.build().execute(new ShopListCallback(this));
	}

	/**
	 * Each of showEmpty, showError and showNetError shows at most one of the four views; passing
	 * false to any of them shows the list and hides the three status views.
	 */
	protected void showEmpty(boolean b) {
		if (b) {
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

	protected void showError(boolean b) {
		if (b) {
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

	protected void showNetError(boolean b) {
		if (b) {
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

	// 按指定方式排序并重新加载第一页
	public void setSort(String sort) {
		sortType = sort;
		hintShown = false;
		currentPage = 1;
		// Clearing before the reload removes the rows in the old order at once; the adapter is
		// notified because the list changed in place.
		shops.clear();
		adapter.notifyDataSetChanged();
		loadData(currentPage, sort);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.net_error:
				// Retries only once the network is available; otherwise the error view stays.
				if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
					shops.clear();
					adapter.notifyDataSetChanged();
					currentPage=1;
					loadData(currentPage, sortType);
				}
				break;

			// Data errors retry without a network check; loadData itself shows the network-error
			// view if the device is offline.
			case R.id.data_error:
				shops.clear();
				adapter.notifyDataSetChanged();
				currentPage=1;
				loadData(currentPage, sortType);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
													long id) {
		// Positions at or past shops.size() are ignored, so rows beyond the data open nothing.
		if (position < shops.size()) {
			Intent i = new Intent(getBaseActivity(), LevelInvitedActivity.class);
			i.putExtra("bundle", shops.get(position));
			startActivity(i);
		}
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the check, so it moves past maxPage on the final call.
		// Example: with maxPage 3, currentPage 3 becomes 4, no request is sent, and the toast
		// shows only the first time. It stays past maxPage until setSort or a retry sets it back
		// to 1.
		currentPage++;
		if (currentPage <= maxPage) {
			loadData(currentPage, sortType);
		} else {
			listView.setMore(false);
			if (!hintShown) {
				hintShown = true;
				listView.setMore(false);
				getBaseActivity().showToast(getString(R.string.request_last));
			}
		}
	}

	@Override
	public void onRemindClick(int position) {
		final Shop shop = shops.get(position);

		// Only shops that need activation trigger a request; for others the tap does nothing.
		// RemindCallback receives the shop.
		if (shop.needsActivation()) {
			getBaseActivity().showProgressDialog();
			RequestBuilder builder = HttpClient.newRequest();
			builder.url("http://api.shop.example/chain/remind-activation");
			builder.addParam("shopId", shop.getId());
			builder.build().execute(new RemindCallback(this, shop));
		}
	}
}
