package com.syrilio.android.client.ui.shop.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SupplierDetailAdapter;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * The goods of one supplier (argument "shop_id"), ten a page in the order that setSortType picks,
 * each with a button that takes the good into this shop's agency. The supplier screen sets
 * scrollView, its outer scroll view, before the pager creates this view.
 */
public class SupplierDetailsFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SupplierDetailAdapter.ButtonClickListener, NavListView.LoadMoreListener {

	public ScrollView scrollView;

	private NavListView listView;
	private SupplierDetailAdapter adapter;
	private ArrayList<Good> items;

	private int shopId;
	private int sortType = 1;
	private int totalPages = 1;
	private int currentPage = 1;

	private View netErrorView;
	private View dataNullView;
	private View dataErrorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		shopId = getArguments().getInt("shop_id");
		View view = inflater.inflate(R.layout.fragment_good_agent, null);
		listView = (NavListView) view.findViewById(R.id.list);
		listView.parentScrollView = scrollView;
		dataErrorView = view.findViewById(R.id.data_error);
		dataNullView = view.findViewById(R.id.data_null);
		netErrorView = view.findViewById(R.id.net_error);
		dataErrorView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);

		items = new ArrayList<>();
		adapter = new SupplierDetailAdapter(getBaseActivity(), items, 1);
		adapter.setButtonClickListener(this);
		listView.setAdapter(adapter);
		listView.setMoreLoadListener(this);
		listView.setOnItemClickListener(this);
		loadGoods(currentPage);
		return view;
	}

	/**
	 * A new order starts again from page 1.
	 */
	public void setSortType(int sortType) {
		this.sortType = sortType;
		currentPage = 1;
		totalPages = 1;
		if (!ListUtils.isEmpty(items)) {
			items.clear();
			adapter.notifyDataSetChanged();
		}
		loadGoods(currentPage);
	}

	private void loadGoods(final int page) {
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			// Offline on page 1 swaps the list for the network view; later pages keep their rows.
			if (page == 1) {
				showState(netErrorView);
			} else {
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}
			listView.setLoading(false);
			return;
		}
		if (page == 1) {
			getBaseActivity().showProgress();
		}
		listView.setMore(true);
		OkHttpClientManager.getBuilder()
				.url("https://api.store.example/supplier/manager/shop/" + shopId)
				.addParams("sort", String.valueOf(sortType))
				.addParams("page", String.valueOf(page))
				.addParams("perPage", String.valueOf(10))
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						getBaseActivity().dismissProgress();
						listView.setLoading(false);
						LogUtils.logError(tag, "onError", e.toString());
						if (page == 1) {
							showState(dataErrorView);
						} else {
							currentPage--;
						}
					}

					@Override
					public void onResponse(String response) {
						getBaseActivity().dismissProgress();
						listView.setLoading(false);
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						switch (JsonUtils.getInt(json, "statusCode", -1)) {
							case 0:
								JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
								totalPages = JsonUtils.getInt(data, "pages", 0);
								items.addAll(JsonParser2.parseMerchandises(JsonUtils.getJSONArray(data, "source", new JSONArray())));
								if (items.size() == 0) {
									showState(dataNullView);
								} else {
									showState(listView);
									adapter.notifyDataSetChanged();
								}
								if (page >= totalPages) {
									listView.setMore(false);
								}
								break;
							case 1:
								startActivity(new Intent(getBaseActivity(), LoginActivity.class));
								getBaseActivity().showToast(getString(R.string.request_overdue));
								break;
							default:
								getBaseActivity().showToast(JsonUtils.getString(json, "msg", ""));
								if (page == 1) {
									showState(dataErrorView);
								} else {
									currentPage--;
								}
								break;
						}
					}
				});
	}

	/**
	 * Takes the good at position into this shop's agency; the row then shows it as agented.
	 */
	private void agentGood(int position) {
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
			return;
		}
		final Good good = items.get(position);
		getBaseActivity().showProgress();
		OkHttpClientManager.postBuilder()
				.addParams("supplierShopId", good.getShopId())
				.addParams("shopMerchandiseId", good.getShopGoodId())
				.url("https://api.store.example/merchandise/manager/agent-single")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						getBaseActivity().dismissProgress();
						LogUtils.logError(tag, "onError", e.toString());
						getBaseActivity().showToastById(R.string.fail_agent);
					}

					@Override
					public void onResponse(String response) {
						getBaseActivity().dismissProgress();
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						switch (JsonUtils.getInt(json, "statusCode", -1)) {
							case 0:
								good.setAgent(true);
								adapter.notifyDataSetChanged();
								getBaseActivity().showToast(getString(R.string.success_good_agent));
								break;
							case 1:
								startActivity(new Intent(getBaseActivity(), LoginActivity.class));
								getBaseActivity().showToast(getString(R.string.request_overdue));
								break;
							default:
								getBaseActivity().showToast(JsonUtils.getString(json, "msg", ""));
								break;
						}
					}
				});
	}

	/** Shows one of the list, the empty view, the error view and the network view. */
	private void showState(View shown) {
		listView.setVisibility(shown == listView ? View.VISIBLE : View.GONE);
		dataNullView.setVisibility(shown == dataNullView ? View.VISIBLE : View.GONE);
		dataErrorView.setVisibility(shown == dataErrorView ? View.VISIBLE : View.GONE);
		netErrorView.setVisibility(shown == netErrorView ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.net_error:
				if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
					getBaseActivity().showToast(getString(R.string.request_check_net));
					return;
				}
				setSortType(sortType);
				break;
			case R.id.data_error:
				setSortType(sortType);
				break;
		}
	}

	@Override
	public void onLoadMore() {
		if (currentPage < totalPages) {
			loadGoods(++currentPage);
		} else {
			listView.setMore(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < items.size()) {
			Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
			intent.putExtra("url", items.get(position).getMarkCode());
			startActivity(intent);
		}
	}

	@Override
	public void onButtonClick(int position) {
		agentGood(position);
	}
}
