/*
 * Loads a paged list of level-two shops for the shop held in LevelInvitedActivity.shopInfo and
 * shows it in a NavListView that can sit inside an outer ScrollView. loadShops sends the request,
 * the callback appends parsed rows to shops, and it posts message 1003 or 1004 to the handler,
 * which refreshes the adapter and chooses the visible view. currentPage and totalPages are shared
 * by onLoadMore, loadShops and the handler: onLoadMore raises currentPage before requesting, and
 * the failure paths lower it again. setSortOrder and the two retry clicks clear the rows and
 * restart from page one. The host must set outerScroll, topMargin and bottomMargin before
 * onCreateView, because they are copied into the list view there.
 */
package com.syrilio.android.client.ui.shop.invited;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.InvitedAdapter2;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.BaseBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Paged list of level-two shops for LevelInvitedActivity.shopInfo, ten per request, with empty,
 * error and no-network states. Exactly one of those three views or the list is visible at a time.
 */
public class LevelInvitedFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, NavListView.LoadMoreListener {
	private View rootView;
	private NavListView listView;
	private View errorView;
	private View emptyView;
	private View netErrorView;
	/**
	 * totalPages is overwritten by the server's "pages" value on every successful response.
	 * currentPage is the page being requested or last requested, so during a load-more it is one
	 * ahead of the loaded data.
	 */
	private int totalPages = 1, currentPage = 1;
	private InvitedAdapter2 adapter;
	/**
	 * These two public values only take effect if set before onCreateView, which copies them into
	 * the list view's savedCount and savedFirstPosition.
	 */
	public int topMargin;
	public int bottomMargin;
	// 用于排序
	private String sortOrder = "";
	// 标记已无更多数据，仅处理一次
	private boolean noMoreData;
	/**
	 * setupViews replaces this with a fresh list and gives that list to the adapter. After that it
	 * is only changed in place (addAll, clear), followed by notifyDataSetChanged.
	 */
	private ArrayList<InvitedFriend> shops = new ArrayList<InvitedFriend>();
	public ScrollView outerScroll;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
			Bundle bundle) {
		rootView = layoutInflater.inflate(R.layout.fragment_good_agent, null);
		listView = (NavListView) rootView.findViewById(R.id.list);
		// These three assignments read fields the host sets before the view is created; values set
		// later never reach the list view.
		listView.parentScrollView = outerScroll;
		listView.savedCount = topMargin;
		listView.savedFirstPosition = bottomMargin;
		errorView = rootView.findViewById(R.id.data_error);
		emptyView = rootView.findViewById(R.id.data_null);
		netErrorView = rootView.findViewById(R.id.net_error);
		setupViews();
		LogUtils.logBooleanError(tag, "onCreateView", true);
		return rootView;
	}

	private void setupViews() {
		TextView tipView = (TextView) rootView
				.findViewById(R.id.common_no_message_tip);
		tipView.setText(getString(R.string.please_do_not_invitation_partner));
		errorView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		shops = new ArrayList<InvitedFriend>();
		adapter = new InvitedAdapter2(getBaseActivity(), shops);
		listView.setAdapter(adapter);
		listView.setMoreLoadListener(this);
		// The first request starts as soon as the views are wired, using whatever currentPage
		// holds, which is 1 on first creation.
		loadShops(currentPage, sortOrder);
	}

	// 根据分页参数加载数据
	private void loadShops(final int page, String sort) {
		// 首先判断网络状态
		if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
			// Without network, only a first-page request swaps the whole screen to the
			// network-error view. A load-more steps currentPage back, shows a toast and keeps the
			// loaded rows.
			if (page == 1) {
				showNetErrorState(true);
			} else {
				currentPage--;
				getBaseActivity().showToast(getString(R.string.request_check_net));
			}
			listView.setLoading(false);
		} else {
			// An empty list forces a restart from page 1 even when a later page was asked for. The
			// request below sends currentPage, not page, so if page is 3 and shops is empty, page
			// 1 is fetched.
			if (shops.size() == 0 || page == 1) {
				currentPage = 1;
				totalPages = 1;
				showEmptyState(false);
				getBaseActivity().showProgress();
			}
			// Load-more is turned back on before every request; the handler turns it off once the
			// last page arrives.
			listView.setMore(true);
			if (page == 1) {
				// On a first-page request, hideFooter is called on the list as well.
				listView.hideFooter();
			}
			BaseBuilder builder = OkHttpClientManager.getBuilder();
			builder.url("https://api.shop.example/chain/level-two/shops");
			builder.addParam("shopId", LevelInvitedActivity.shopInfo.getShopId());
			// A sort key goes out only when it is not empty, so an empty sortOrder leaves ordering
			// to the server's default.
			builder.addParam("page", String.valueOf(currentPage));
			builder.addParam("size", String.valueOf(10));
			// 添加参数，用于排序
			if(!StringUtils.isEmpty(sort)){
				builder.addParam("sort", sort);
			}
			// The callback changes no view visibility itself; outcomes go to the handler as 1003
			// or 1004. Progress and the loading footer are cleared afterwards.
			builder.build().enqueue(
					new StringCallback() {
						@Override
						public void onFailure(
								okhttp3.Call call, Exception e) {
							e.printStackTrace();
							listView.setLoading(false);
							getBaseActivity().dismissProgress();
							LogUtils.logError(tag, "onError",
									e.toString());
							// 显示错误或回退页码
							handler.sendEmptyMessage(1004);
						}

						@Override
						public void onSuccess(String response) {
							JSONObject json = JsonUtils.parseJSONObject(
									response, new JSONObject());
							LogUtils.logError(tag, "onSuccess",
									json.toString());
							try {
								int statusCode = Integer.valueOf(json
										.getString("statusCode"));
								// 0 appends the page. 1 opens login and posts no message, so the
								// list state stays as it was. Any other code shows the server's
								// msg and counts as a failure. A missing or non-numeric statusCode
								// throws into the catch, which is also treated as a failure.
								if (statusCode == 0) {
									json = json.getJSONObject("data");
									// 获取页数
									totalPages = json.getInt("pages");
									// 解析商家列表
									ArrayList<InvitedFriend> shops = JsonParser2
											.parseSubShops(json
													.getJSONArray("source"));
									// The local list hides the field, hence the qualified name.
									// Rows are appended, so a page-one reload depends on callers
									// clearing shops first, as setSortOrder and onClick do.
									LevelInvitedFragment.this.shops
											.addAll(shops);
									handler.sendEmptyMessage(1003);
								} else if (statusCode == 1) {
									Intent intent = new Intent(getBaseActivity(),
											LoginActivity.class);
									getBaseActivity()
											.startActivity(
													intent);
									getBaseActivity()
											.showToast(
													getString(R.string.request_overdue));
								} else {
									getBaseActivity()
											.showToast(
													json.getString("msg"));
									// 显示错误或回退页码
									handler.sendEmptyMessage(1004);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// 显示错误或回退页码
								handler.sendEmptyMessage(1004);
							}
							// 隐藏进度对话框
							getBaseActivity().dismissProgress();
							// 隐藏加载更多动画
							listView.setLoading(false);
						}
					});
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// When currentPage equals totalPages, load-more is switched off. With pages 3, that
			// happens after the third page is appended.
			case 1003:
				// 商户列表加载成功
				adapter.notifyDataSetChanged();
				// 如果商户列表为空，则显示提示
				if (shops != null && shops.size() == 0) {
					showEmptyState(true);
				} else {
					showEmptyState(false);
					// 当前页为最后一页
					if (currentPage == totalPages) {
						listView.setMore(false);
					}
				}
				break;
			// A failed first page replaces everything with the error view. A failed later page
			// steps currentPage back, so the next scroll requests the same page again: page 3
			// fails, currentPage becomes 2, and the next onLoadMore asks for 3 again.
			case 1004:
				// 商户列表加载失败
				if (currentPage == 1) {
					// 没有任何数据时,显示加载错误界面
					showErrorState(true);
				} else {
					// 否则重置currentPage参数
					currentPage--;
				}
				break;
			}
		}
	};

	// 显示空提示界面
	protected void showEmptyState(boolean display) {
		// With false, this shows the list and hides all three state views; loadShops uses it to
		// clear any earlier state before a first-page request.
		if (display) {
			emptyView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		}
	}

	// 显示错误提示界面
	protected void showErrorState(boolean display) {
		if (display) {
			errorView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			// The false branch is the same as in showEmptyState: list visible, every state view
			// hidden.
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		}
	}

	// 显示网络错误提示界面
	protected void showNetErrorState(boolean display) {
		if (display) {
			netErrorView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			// The false branch again shows only the list.
			netErrorView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setSortOrder(String sort) {
		sortOrder = sort;
		// Resetting the flag lets the no-more marker in onLoadMore be set again after the new sort
		// runs out of pages.
		noMoreData = false;
		currentPage = 1;
		this.shops.clear();
		adapter.notifyDataSetChanged();
		loadShops(currentPage, sortOrder);
	}

	@Override
	public void onClick(View view) {
		// Both retries clear the rows and reload page one. The network-error retry does nothing
		// while the network is still down, so its view stays on screen.
		switch (view.getId()) {
		case R.id.net_error:
			// 判断网络状态
			if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
				// 重新加载数据
				shops.clear();
				adapter.notifyDataSetChanged();
				currentPage = 1;
				loadShops(currentPage, sortOrder);
			}
			break;
		case R.id.data_error:
			// 点击重试
			shops.clear();
			adapter.notifyDataSetChanged();
			currentPage = 1;
			loadShops(currentPage, sortOrder);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Taps at or beyond the number of loaded rows are ignored.
		if (position < shops.size()) {
			getBaseActivity().showToast("选择进入媒体或者店铺");
		}
	}

	@Override
	public void onLoadMore() {
		// The counter is raised before the check, so past the end it stays above totalPages. With
		// totalPages 2 and currentPage 2, it becomes 3 and load-more is disabled. In the offline
		// path, loadShops lowers it again.
		currentPage++;
		// 是否全部加载完成
		if (currentPage <= totalPages) {
			// 加载更多数据
			loadShops(currentPage, sortOrder);
		} else {
			listView.setMore(false);
			// 标记全部加载完毕
			if (!noMoreData) {
				noMoreData = true;
				listView.setMore(false);
			}
		}
	}
}
