/*
 * Shows a paged list of suppliers that the current shop is cooperating with. Each request fetches
 * ten suppliers with a sort value, and the user can open a supplier's details or stop cooperating
 * after confirming in a dialog. loadData sends the request, and its callbacks append parsed
 * entries to the shared list behind the adapter, then post message 1003 or 1004 to the handler,
 * which switches between the list, the empty view and the error view. page and totalPages are
 * shared by load-more, sort changes, retries and cancellation, and both reset paths clear the list
 * and set page to 1 before reloading. A status code of 1 in any response opens the login screen.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.SupplierAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.Supplier;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合作中的供货商
 */
public class CooperationInFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SupplierAdapter.StopCooperationListener,
		LoadMoreListView.OnLoadMoreListener {

	private View rootView;
	private View titleBar;
	private LoadMoreListView listView;
	private View networkErrorView;
	private View errorView;
	private View emptyView;
	private TextView noMessageTip;
	private SupplierAdapter adapter;
	private Intent intent;
	private ArrayList<Supplier> list;
	/**
	 * Page currently requested, starting at 1. onLoadMore increments it and failures on later
	 * pages step it back, so a retry asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Page count from the server's pages field. loadData treats 0 as unknown, so a value of 0
	 * never stops paging.
	 */
	private int totalPages = 1;
	/**
	 * Receives 1 after a cooperation is cancelled successfully, if set.
	 */
	private AgentClickListener listener;
	/**
	 * Sent as the sort parameter and changed only through changeSort.
	 */
	private int sortType = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:// 加载成功
				// Reached after a successful load that still leaves the list empty, for example a
				// first page whose source array is empty.
				if (list != null && list.size() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1004:// 加载失败

				// A failed first page has nothing to show, so the error view replaces the list. A
				// failed later page keeps the loaded rows and steps page back, so the next
				// load-more asks for page 3 again instead of skipping to 4.
				if (page == 1) {
					showErrorView(true);
				} else {
					page--;
				}

				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.activity_brand_list, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		titleBar = rootView.findViewById(R.id.titlebar);
		listView = (LoadMoreListView) rootView.findViewById(R.id.active_list);
		networkErrorView = rootView.findViewById(R.id.error_network);
		errorView = rootView.findViewById(R.id.error_error);
		emptyView = rootView.findViewById(R.id.error_message);
		noMessageTip = (TextView) rootView.findViewById(R.id.common_no_message_tip);
		initList();
	}

	private void initList() {
		titleBar.setVisibility(View.GONE);
		noMessageTip.setText("暂时没有该类型的供货商");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixel values and are not scaled by screen density.
		params.setMargins(10, 0, 10, 0);
		listView.setLayoutParams(params);
		errorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
		list = new ArrayList<>();
		adapter = new SupplierAdapter(getBaseActivity(), list);
		adapter.setMode(0);
		adapter.setStopCooperationListener(this);
		listView.setLoadMoreListen(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setHeaderDividersEnabled(false);
		// Loads page 1 as soon as the views exist.
		loadData(page, sortType);
	}

	/**
	 * Clears the shown rows and restarts at page 1, so rows fetched in the old order are not mixed
	 * with the new one.
	 */
	public void changeSort(int sort) {
		sortType = sort;
		page = 1;
		if (!ListUtils.isEmpty(list)) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		loadData(page, sortType);
	}

	public void setListener(AgentClickListener listener) {
		this.listener = listener;
	}

	private void loadData(int page, int sort) {
		// With totalPages at 2, a load-more that raised page to 3 stops here and only marks the
		// list as having no more data, without sending a request.
		if ((page > totalPages) && (totalPages != 0)) {
			listView.setNoMoreData();
		} else {
			if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				// With no network, page 1 shows the network error view, while a later page only
				// shows a toast and rolls page back.
				if (page == 1) {
					showNetworkError(true);
				} else {
					getBaseActivity().showToast(getString(R.string.request_check_net));
					this.page--;
				}
				// No callback will run on this path, so the list's loading state is ended here.
				listView.loadComplete();
			} else {
				// Only a load into an empty list, such as a first load or one after a reset,
				// resets totalPages to 1 and shows the progress indicator.
				if (ListUtils.isEmpty(list)) {
					totalPages = 1;
					showErrorView(false);
					getBaseActivity().showProgress();
				}
				// Requests ten suppliers per page. The callback runs after this method has
				// returned.
				OkHttpClientManager.getSmallBuilder().addParam("sort", String.valueOf(sort))
						.addParam("page", String.valueOf(page)).addParam("perPage", String.valueOf(10))
						.url("http://api.shop.example/supplier/manager/cooperateing-supplier").build()
						.enqueue(new StringCallback() {

							@Override
							public void onError(Call call, Exception e) {
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
								listView.loadComplete();
								getBaseActivity().dismissProgress();
								// A transport failure goes through the same handler path as a
								// failed page.
								handler.sendEmptyMessage(1004);
							}

							@Override
							public void onResponse(String response) {
								getBaseActivity().dismissProgress();
								listView.loadComplete();
								LogUtils.logError(tag, "onSuccess", response);
								JSONObject jObject = JsonUtils.parseJSONObject(response, new JSONObject());
								switch (JsonUtils.getInt(jObject, "statusCode", -1)) {
								case 0:// 获取数据成功
									JSONObject data = JsonUtils.getJSONObject(jObject, "data", new JSONObject());
									// A missing pages field yields 0, which turns off the
									// end-of-list check in loadData.
									totalPages = JsonUtils.getInt(data, "pages", 0);
									ArrayList<Supplier> array = JsonParser2
											.parseShops(JsonUtils.getJSONArray(data, "source", new JSONArray()));
									// Rows are appended, so page 2 follows page 1. Any path that
									// restarts paging must clear the list first.
									list.addAll(array);
									LogUtils.logError(tag, "mList", list.toString());
									handler.sendEmptyMessage(1003);
									break;
								// Status 1 opens the login screen and shows an expired-session
								// toast, leaving the list and page unchanged.
								case 1:
									intent = new Intent(getBaseActivity(), LoginActivity.class);
									startActivity(intent);
									getBaseActivity().showToast(getString(R.string.request_overdue));
									break;
								// Any other status shows the server's msg text and is handled as a
								// failed load.
								default:
									String msg = JsonUtils.getString(jObject, "msg", "");
									getBaseActivity().showToast(msg);
									handler.sendEmptyMessage(1004);
									break;
								}
							}
						});

			}
		}
	}

	/**
	 * Sends the cancel request for the supplier at index i of list, so i must be a valid index
	 * into the current list.
	 */
	private void cancelCooperation(int i) {
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			getBaseActivity().showToast(getString(R.string.request_check_net));
		} else {
			String id = list.get(i).getSupplierShopId();
			getBaseActivity().showProgress();
			OkHttpClientManager.postBuilder().url("http://api.shop.example/supplier/manager/cooperate-cancel")
					.addParam("supplierShopId", id).build().enqueue(new StringCallback() {

						@Override
						public void onError(Call call, Exception e) {
							e.printStackTrace();
							LogUtils.logError(tag, "onError", e.toString());
							getBaseActivity().dismissProgress();
							getBaseActivity().showToastById(R.string.fail_server);
						}

						@Override
						public void onResponse(String response) {
							getBaseActivity().dismissProgress();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject jObject = JsonUtils.parseJSONObject(response, new JSONObject());
							switch (JsonUtils.getInt(jObject, "statusCode", -1)) {
							case 0:// 取消合作成功
								// On success the stored shop info has its lock-agent flag cleared
								// and is saved back to the session. The list is then fetched again
								// from page 1 rather than edited in place.
								Shop s = UserSession.getShopInfo(getBaseActivity());
								s.setLockAgent(false);
								UserSession.setShopInfo(getBaseActivity(), s);
								if (!ListUtils.isEmpty(list)) {
									list.clear();
									adapter.notifyDataSetChanged();
								}
								page = 1;
								totalPages = 1;
								loadData(page, sortType);
								getBaseActivity().showToast(getString(R.string.success_option));
								if (listener != null) {
									// The listener, if set, receives 1 only on this success path.
									listener.onAgentClick(1);
								}
								break;
							case 1:
								intent = new Intent(getBaseActivity(), LoginActivity.class);
								getBaseActivity().startActivity(intent);
								getBaseActivity().showToast(getString(R.string.request_overdue));
								break;
							default:
								String msg = JsonUtils.getString(jObject, "msg", "");
								getBaseActivity().showToast(msg);
								break;
							}
						}
					});
		}
	}

	/**
	 * Builds a confirmation dialog that fills the width, with 50-pixel side padding. Confirming
	 * closes it and cancels cooperation for row i, and cancelling only closes it.
	 */
	private void showCancelDialog(final int i) {
		final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
		View view = inflater.inflate(R.layout.common_dialog_new, null);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView tips = (TextView) view.findViewById(R.id.tips);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button ok = (Button) view.findViewById(R.id.ok);
		tips.setText("确定与该供货商停止合作吗？");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// Skips the request if the list was emptied while the dialog was open, for example
				// by a sort change.
				if (!ListUtils.isEmpty(list)) {
					cancelCooperation(i);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retrying reloads the current page. Handler message 1004 leaves page at 1 after a failed
		// first load.
		case R.id.error_error:
			showErrorView(false);
			loadData(page, sortType);
			break;
		case R.id.error_network:
			// The network error view stays in place until a network is available again.
			if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				getBaseActivity().showToast(getString(R.string.request_check_net));
			} else {
				showNetworkError(false);
				loadData(page, sortType);
			}
			break;
		}
	}

	private void showErrorView(boolean visible) {
		if (visible) {
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void showNetworkError(boolean visible) {
		if (visible) {
			networkErrorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			networkErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadMore() {
		// Raises page before loading, and the failure paths decrement it back.
		page++;
		loadData(page, sortType);
	}

	@Override
	public void onStopCooperation(int i) {
		showCancelDialog(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions that have no matching list entry are ignored.
		if (position < list.size()) {
			String supplierShopId = list.get(position).getSupplierShopId();
			intent = new Intent(getBaseActivity(), SupplierDetailsActivity.class);
			// The supplier shop id string is parsed to an int for the details screen's data extra.
			intent.putExtra("data", Integer.parseInt(supplierShopId));
			getBaseActivity().startActivity(intent);
		}
	}
}
