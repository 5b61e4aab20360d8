/*
 * Shows a shop's orders, fetched page by page from a remote order API and narrowed by a status
 * tab, a sub-tab under the ongoing tab and an optional order source. initData simulates a tap on
 * the ongoing tab, which runs selectStatusTab(0), then selectSubTab(0), then a loadOrders refresh.
 * getStatus turns statusIndex and subTabIndex into the last path segment of the request URL.
 * pageNo, pageCount and sourceFilter are shared by loadOrders, onLoadMore and the source popup.
 * onResume refetches the count badges each time and reloads the list after a detail screen opened
 * from a row.
 */
package com.syrilio.android.client.ui.shop.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.OrderListAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;
import com.syrilio.android.client.view.ViewCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 * 
 */
public class OrderListActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnLoadMoreListener {
	/**
	 * Action codes for loadOrders: a refresh resets paging and replaces the list, while a load
	 * more appends the next page.
	 */
	private static final int ACTION_REFRESH = 101; //刷新
	private static final int ACTION_LOAD_MORE = 102; //加载更多

	private Shop shopInfo;//店铺信息
	private LoadMoreListView listView;
	private View messageView, networkErrorView;

	private View titleBackView; //标题返回键
	private View searchLayout; //搜索视图
	private TextView searchTitle; //搜索文字
	private View listHeader; //列表头部视图

	private LinearLayout ongoingLayout; //进行中按钮
	private TextView ongoingNum; //进行中数量
	private TextView ongoingLabel; //进行中文字

	private LinearLayout completeLayout; //已完成按钮
	private TextView completeNum; //已完成数量
	private TextView completeLabel; //已完成文字
	private LinearLayout closeLayout; //已关闭按钮
	private TextView closeNum; //已关闭数量
	private TextView closeLabel; //已关闭文字

	private LinearLayout unsendLayout; //待发货按钮
	private TextView unsendNum; //待发货数量
	private TextView unsendLabel; //待发货文字
	private ImageView unsendArrow; //待发货箭头

	private LinearLayout unpayLayout; //待支付按钮
	private TextView unpayNum; //待支付数量
	private TextView unpayLabel; //待支付文字
	private ImageView unpayArrow; //待支付箭头

	private LinearLayout sendLayout; //待收货按钮
	private TextView sendNum; //待收货数量
	private TextView sendLabel; //待收货文字
	private ImageView sendArrow; //待收货箭头

	private LinearLayout unrefundLayout; //未退款按钮
	private TextView unrefundNum; //未退款数量
	private TextView unrefundLabel; //未退款文字

	private LinearLayout refundLayout; //已退款按钮
	private TextView refundNum; //已退款数量
	private TextView refundLabel; //已退款文字

	private TextView emptyTip; //空列表提示文字

	/**
	 * -1 means nothing is selected yet, so the first selectStatusTab(0) passes its changed-index
	 * check; getStatus reads status values 0 to 2 and sub-tab values 0 to 4.
	 */
	private int statusIndex = -1; //状态切换下标
	private int subTabIndex = -1; //子标签切换下标

	/**
	 * pageNo is the page last requested; pageCount comes from the "pages" field of a refresh
	 * response, and onLoadMore compares the two.
	 */
	private int pageNo = 1; //页码
	private int pageCount = 1; //总页面
	private OrderListAdapter orderAdapter; //适配器
	private ArrayList<Order> orderList; //订单列表

	private PopupWindow popupWindow;
	/**
	 * Source last passed to loadOrders, one of "self", "agent", "chain" or empty; onLoadMore
	 * reuses it and PopupAdapter reads it to highlight the chosen entry.
	 */
	private String sourceFilter = ""; //订单来源

	/**
	 * Set when a row opens the detail screen, so onResume reloads the first page once on return
	 * and then clears it.
	 */
	private boolean shouldRefresh; //是否刷新数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		// Views must be bound before initData, which attaches listeners and starts the first load.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleBackView = findViewById(R.id.title_back);
		searchLayout = findViewById(R.id.search_linear);
		searchTitle = (TextView) findViewById(R.id.search_title);

		ongoingLayout = (LinearLayout) findViewById(R.id.order_ongoing_linear);
		ongoingNum = (TextView) findViewById(R.id.order_ongoing_num);
		ongoingLabel = (TextView) findViewById(R.id.order_ongoing);
		// Kept local: it is only made visible below, unlike the three sub-tab arrows that
		// showSourcePopup recolours.
		ImageView ongoingArrow = (ImageView) findViewById(R.id.order_ongoing_arrow);//进行中箭头

		completeLayout = (LinearLayout) findViewById(R.id.order_complete_linear);
		completeNum = (TextView) findViewById(R.id.order_complete_num);
		completeLabel = (TextView) findViewById(R.id.order_complete);
		closeLayout = (LinearLayout) findViewById(R.id.order_close_linear);
		closeNum = (TextView) findViewById(R.id.order_close_num);
		closeLabel = (TextView) findViewById(R.id.order_close);

		// errorView is not declared in this class, so it is inherited from BaseActivity.
		errorView = findViewById(R.id.error_error);
		messageView = findViewById(R.id.error_message);
		networkErrorView = findViewById(R.id.error_network);
		emptyTip = (TextView) findViewById(R.id.common_no_message_tip);
		listView = (LoadMoreListView) findViewById(R.id.order_list);
		listHeader = findViewById(R.id.list_header);

		unsendLayout = (LinearLayout) findViewById(R.id.order_unsend_linear);
		unsendNum = (TextView) findViewById(R.id.order_unsend_num);
		unsendLabel = (TextView) findViewById(R.id.order_unsend);
		unsendArrow = (ImageView) findViewById(R.id.order_unsend_arrow);

		unpayLayout = (LinearLayout) findViewById(R.id.order_unpay_linear);
		unpayNum = (TextView) findViewById(R.id.order_unpay_num);
		unpayLabel = (TextView) findViewById(R.id.order_unpay);
		unpayArrow = (ImageView) findViewById(R.id.order_unpay_arrow);

		sendLayout = (LinearLayout) findViewById(R.id.order_send_linear);
		sendNum = (TextView) findViewById(R.id.order_send_num);
		sendLabel = (TextView) findViewById(R.id.order_send);
		sendArrow = (ImageView) findViewById(R.id.order_send_arrow);

		unrefundLayout = (LinearLayout) findViewById(R.id.order_unrefund_linear);
		unrefundNum = (TextView) findViewById(R.id.order_unrefund_num);
		unrefundLabel = (TextView) findViewById(R.id.order_unrefund);
		refundLayout = (LinearLayout) findViewById(R.id.order_refund_linear);
		refundNum = (TextView) findViewById(R.id.order_refund_num);
		refundLabel = (TextView) findViewById(R.id.order_refund);

		ongoingArrow.setVisibility(View.VISIBLE);
		unsendArrow.setVisibility(View.VISIBLE);
		unpayArrow.setVisibility(View.VISIBLE);
		sendArrow.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		// Read once here; showSourcePopup and onItemClick both call isSupplier on this value.
		shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
		searchTitle.setText("订单号/收货人/手机号");
		emptyTip.setText("暂时没有这方面的订单");
		titleBackView.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		errorView.setOnClickListener(this);
		messageView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);

		ongoingLayout.setOnClickListener(this);
		completeLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);

		unsendLayout.setOnClickListener(this);
		unpayLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		unrefundLayout.setOnClickListener(this);
		refundLayout.setOnClickListener(this);

		// loadOrders clears and appends to this one instance in place and then notifies
		// orderAdapter, so the field is never reassigned after the adapter is built.
		orderList = new ArrayList<Order>();
		orderAdapter = new OrderListAdapter(this, orderList);
		listView.setLoadMoreListen(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(orderAdapter);

		// The simulated tap runs onClick, which shows the list header and calls
		// selectStatusTab(0); because statusIndex is still -1, this highlights the ongoing tab,
		// selects sub-tab 0 and starts the first refresh.
		ongoingLayout.performClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts are refetched on every resume, including the one right after onCreate, so the
		// badges pick up changes made on other screens.
		loadStatistics(); //统计
		//是否刷新
		if (shouldRefresh) {
			shouldRefresh = false;
			// Passing an empty source also resets sourceFilter inside loadOrders, so this reload
			// covers all sources.
			loadOrders(ACTION_REFRESH, "");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Retry from the error view: drops the orders shown and goes back to page 1 before
		// reloading.
		case R.id.error_error:
			orderList.clear();
			pageNo = 1;
			loadOrders(ACTION_REFRESH, "");
			break;

		// Retries only once the device is connected; otherwise the no-network view stays up.
		case R.id.error_network:
			if (NetworkUtils.isConnected(this))
				loadOrders(ACTION_REFRESH, "");
			break;

		case R.id.title_back: //返回键
			finish();
			break;

		case R.id.search_linear:
			openActivity(SearchOrderActivity.class);
			break;

		case R.id.order_ongoing_linear:
			listHeader.setVisibility(View.VISIBLE);
			selectStatusTab(0);
			break;

		case R.id.order_complete_linear:
			listHeader.setVisibility(View.GONE);
			selectStatusTab(1);
			break;

		case R.id.order_close_linear:
			listHeader.setVisibility(View.GONE);
			selectStatusTab(2);
			break;

		// The first tap on one of the first three sub-tabs selects it and reloads; a tap on the
		// sub-tab already selected opens the source popup instead.
		case R.id.order_unsend_linear:
			if (subTabIndex == 0) {
				showSourcePopup(view);
			} else {
				selectSubTab(0);
			}
			break;

		case R.id.order_unpay_linear:
			if (subTabIndex == 1) {
				showSourcePopup(view);
			} else {
				selectSubTab(1);
			}
			break;

		case R.id.order_send_linear:
			if (subTabIndex == 2) {
				showSourcePopup(view);
			} else {
				selectSubTab(2);
			}
			break;

		// The two refund sub-tabs have no source popup, so tapping the selected one does nothing.
		case R.id.order_unrefund_linear:
			if (subTabIndex != 3) {
				selectSubTab(3);
			}
			break;

		case R.id.order_refund_linear:
			if (subTabIndex != 4) {
				selectSubTab(4);
			}
			break;
		}
	}

	/**
	 * 显示统计信息
	 */
	private void loadStatistics() {
		// Fetches the counts for every status in one request and writes them into the tab badges;
		// on failure it only shows a toast and leaves the old numbers.
		String url = "https://api.shop.example/shop/order/statistic";
		OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.logError(tag, "onError", e.toString());
				showToastById(R.string.fail_order_statistics);
			}

			@Override
			public void onResponse(String resultData) {
				// If this yields an empty object, it has no statusCode, so getInt throws and the
				// catch below ends the update without a toast.
				JSONObject json = JsonUtils.parseJSONObject(resultData, new JSONObject());
				LogUtils.logBooleanError(tag, json.toString(), true);
				try {
					int statusCode = json.getInt("statusCode");
					if (statusCode == 0) { //获得数据
						JSONObject dataObject = JsonUtils.getJSONObject(json, "data", null);

						int notSend = JsonUtils.getInt(dataObject, "notSend", 0);
						int notPaid = JsonUtils.getInt(dataObject, "notPaid", 0);
						int deliverGoods = JsonUtils.getInt(dataObject, "deliverGoods", 0);
						int complete = JsonUtils.getInt(dataObject, "complete", 0);
						int close = JsonUtils.getInt(dataObject, "close", 0);
						int waitRefund = JsonUtils.getInt(dataObject, "waitRefund", 0);
						int refundApply = JsonUtils.getInt(dataObject, "refundApply", 0);

						//计算未处理总数
						int sum = notSend + notPaid + deliverGoods + waitRefund + refundApply;

						//设置各数据
						completeNum.setText(complete > 999 ? "999+" : complete + "");
						// Each badge is capped: a count of 1000 shows "999+" and 999 shows "999".
						closeNum.setText(close > 999 ? "999+" : close + "");

						unsendNum.setText(notSend > 999 ? "999+" : notSend + "");
						unpayNum.setText(notPaid > 999 ? "999+" : notPaid + "");
						sendNum.setText(deliverGoods > 999 ? "999+" : deliverGoods + "");
						// The unrefund badge shows refundApply and the refund badge shows
						// waitRefund, the same pairing getStatus uses for sub-tabs 3
						// ("refund-apply") and 4 ("wait-refund").
						unrefundNum.setText(refundApply > 999 ? "999+" : refundApply + "");
						refundNum.setText(waitRefund > 999 ? "999+" : waitRefund + "");

						// The ongoing badge is the sum of the five sub-tab counts, for example
						// 3+1+2+0+4 gives 10; the complete and close counts are left out.
						ongoingNum.setText(sum > 999 ? "999+" : sum + "");
					} else {
						showToastById(R.string.fail_order_statistics);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 显示订单
	 * 
	 * @param action
	 *            操作,刷新,加载更多
	 */
	private void loadOrders(final int action, String source) {
		// Offline, a load more undoes onLoadMore's increment so the same page is asked for next
		// time, while a refresh hands over to setLoadingState.
		if (!NetworkUtils.isConnected(this)) {//没网
			//设置分页导航错误
			if (action == ACTION_LOAD_MORE) {
				pageNo--;
				showToast(getString(R.string.request_fail));
				listView.loadComplete();
			} else {
				setLoadingState(true);
			}
		} else {
			//设置分页导航,刷新总会从第一页开始
			if (action == ACTION_REFRESH) {
				// Paging is reset before the request so the page parameter is 1; pageCount 1 keeps
				// onLoadMore from passing page 1 until the response supplies the real count.
				pageNo = 1;
				pageCount = 1;
				// Hides the empty state and shows progress, which both callbacks dismiss.
				setListState(false);
				showProgress();
			}

			// With statusIndex 0 and subTabIndex 2, for example, this requests the path ending in
			// "deliver-goods".
			String url = "https://api.shop.example/shop/order/" + getStatus();
			LogUtils.logError(tag, "url", url);

			GetBuilder builder = OkHttpClientManager.getBuilder();
			builder.url(url);
			builder.addParam("page", String.valueOf(pageNo));
			// Stored so that onLoadMore asks for later pages with the same filter; an empty source
			// sends no source parameter at all.
			sourceFilter = source;
			if (!StringUtils.isEmpty(sourceFilter)) {
				builder.addParam("source", sourceFilter);
				LogUtils.logError(tag, "mCurSource", sourceFilter);
			}
			//订单请求
			builder.build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					listView.loadComplete();
					// Only a refresh switches to the error view. A failed load more keeps the
					// orders already shown and steps back so the same page is requested again.
					if (action == ACTION_REFRESH) {
						setErrorState(true);
					} else {
						pageNo--;
					}
					dismissProgress();
					showToastById(R.string.fail_server);
				}

				@Override
				public void onResponse(String resultData) {
					JSONObject json = JsonUtils.parseJSONObject(resultData, new JSONObject());
					LogUtils.logError(tag, "onSuccess", json.toString());
					try {
						// Read as a string and parsed, so a non-numeric value throws
						// NumberFormatException, which the catch below handles like any other
						// parse error.
						int statusCode = Integer.valueOf(json.getString("statusCode"));
						if (statusCode == 0) { //获得数据
							switch (action) {
							case ACTION_REFRESH:
								setListState(false);
								JSONObject dataObject = JsonUtils.getJSONObject(json, "data", null);
								// If "pages" is missing, it becomes 0, and the first onLoadMore
								// then finds pageNo 2 above it and calls noMoreData.
								pageCount = JsonUtils.getInt(dataObject, "pages", 0);
								JSONArray jsonArray = JsonUtils.getJSONArray(dataObject, "source", null);
								//清空列表
								orderList.clear();
								ArrayList<Order> orders = JsonParser2.parseOrders(jsonArray);
								orderList.addAll(orders);
								// Invalidated rather than merely changed because the whole
								// contents were replaced; an empty result switches to the
								// empty-tip state.
								orderAdapter.notifyDataSetInvalidated();
								if (orderList.size() == 0) {
									setListState(true);
								}
								break;

							// A load more appends without touching pageCount or the empty state.
							case ACTION_LOAD_MORE:
								JSONObject dataLoad = JsonUtils.getJSONObject(json, "data", null);
								JSONArray arrayLoad = JsonUtils.getJSONArray(dataLoad, "source", null);
								ArrayList<Order> ordersLoad = JsonParser2.parseOrders(arrayLoad);
								orderList.addAll(ordersLoad);
								orderAdapter.notifyDataSetChanged();
								break;
							}
						} else if (statusCode == 1) { //重新登录
							// statusCode 1 sends the user to log in and closes this screen.
							openActivity(LoginActivity.class);
							finish();
						} else { //失败
							// For any other code, the server's msg is shown; only a refresh
							// switches to the error view, so a load more keeps the orders already
							// listed.
							showToast(json.getString("msg"));
							if (action == ACTION_REFRESH) {
								setErrorState(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (action == ACTION_REFRESH) {
							setErrorState(true);
						}
					}
					// Reached after every branch above, including the caught exception, so the
					// load-more footer and progress are cleared on every response.
					listView.loadComplete();
					dismissProgress();
				}

			});
		}
	}

	/**
	 * 获得状态
	 */
	private String getStatus() {
		// Returns an empty string when no case matches, for example while both indexes are still
		// -1; the sub-tab is only consulted under status 0.
		String status = "";
		switch (statusIndex) {
		case 0: //进行中,需要判断用户选择
			switch (subTabIndex) {
			case 0: //待发货
				status = "not-send";
				break;

			case 1: //待支付
				status = "not-paid";
				break;

			case 2: //待收货
				status = "deliver-goods";
				break;

			case 3: //未退款,待处理
				status = "refund-apply";
				break;

			case 4: //待退款
				status = "wait-refund";
				break;
			}
			break;

		case 1: //已完成
			status = "complete";
			break;

		case 2: //已关闭
			status = "close";
			break;
		}
		return status;
	}

	/**
	 * 选择状态
	 */
	private void selectStatusTab(int index) {
		// Reselecting the current status tab does nothing; otherwise all three tabs are reset to
		// their default colours before the chosen one is highlighted.
		if (statusIndex != index) {
			statusIndex = index;
			//恢复初始状态
			ongoingNum.setTextColor(Color.parseColor("#606060"));
			ongoingLabel.setTextColor(Color.parseColor("#444444"));
			completeNum.setTextColor(Color.parseColor("#606060"));
			completeLabel.setTextColor(Color.parseColor("#444444"));
			closeNum.setTextColor(Color.parseColor("#606060"));
			closeLabel.setTextColor(Color.parseColor("#444444"));
			//更新点击效果
			switch (index) {
			case 0:
				ongoingNum.setTextColor(Color.parseColor("#FF8447"));
				ongoingLabel.setTextColor(Color.parseColor("#FF8447"));
				// Entering the ongoing tab always goes back to the first sub-tab and lets
				// selectSubTab do the loading, while tabs 1 and 2 load directly.
				selectSubTab(0);
				break;

			case 1:
				completeNum.setTextColor(Color.parseColor("#FF8447"));
				completeLabel.setTextColor(Color.parseColor("#FF8447"));
				loadOrders(ACTION_REFRESH, "");
				break;

			case 2:
				closeNum.setTextColor(Color.parseColor("#FF8447"));
				closeLabel.setTextColor(Color.parseColor("#FF8447"));
				loadOrders(ACTION_REFRESH, "");
				break;
			}
		}
	}

	/**
	 * 选择子标签
	 */
	private void selectSubTab(int index) {
		// There is no equality check here, so every call recolours and reloads; onClick is what
		// keeps repeated taps from landing here.
		subTabIndex = index;
		//恢复初始状态
		unsendNum.setTextColor(Color.parseColor("#606060"));
		unsendLabel.setTextColor(Color.parseColor("#444444"));
		unpayNum.setTextColor(Color.parseColor("#606060"));
		unpayLabel.setTextColor(Color.parseColor("#444444"));
		sendNum.setTextColor(Color.parseColor("#606060"));
		sendLabel.setTextColor(Color.parseColor("#444444"));
		unrefundNum.setTextColor(Color.parseColor("#606060"));
		unrefundLabel.setTextColor(Color.parseColor("#444444"));
		refundNum.setTextColor(Color.parseColor("#606060"));
		refundLabel.setTextColor(Color.parseColor("#444444"));

		//更新点击效果
		switch (index) {
		case 0:
			unsendNum.setTextColor(Color.parseColor("#FF8447"));
			unsendLabel.setTextColor(Color.parseColor("#FF8447"));
			break;

		case 1:
			unpayNum.setTextColor(Color.parseColor("#FF8447"));
			unpayLabel.setTextColor(Color.parseColor("#FF8447"));
			break;

		case 2:
			sendNum.setTextColor(Color.parseColor("#FF8447"));
			sendLabel.setTextColor(Color.parseColor("#FF8447"));
			break;

		case 3:
			unrefundNum.setTextColor(Color.parseColor("#FF8447"));
			unrefundLabel.setTextColor(Color.parseColor("#FF8447"));
			break;

		case 4:
			refundNum.setTextColor(Color.parseColor("#FF8447"));
			refundLabel.setTextColor(Color.parseColor("#FF8447"));
			break;
		}

		// An empty source means a filter chosen under an earlier sub-tab does not carry over.
		loadOrders(ACTION_REFRESH, ""); //刷新订单
	}

	/**
	 * 显示订单来源的Popup
	 */
	@SuppressLint("InflateParams")
	private void showSourcePopup(View view) {
		//箭头变化
		switch (subTabIndex) {
		// Only the first three sub-tabs have arrows; onClick opens the popup only for those three.
		case 0:
			unsendArrow.setImageResource(R.drawable.common_arrow_orange_down);
			break;

		case 1:
			unpayArrow.setImageResource(R.drawable.common_arrow_orange_down);
			break;

		case 2:
			sendArrow.setImageResource(R.drawable.common_arrow_orange_down);
			break;
		}

		// Inflated on every call but used only when popupWindow is still null below; later calls
		// reuse the first window with its list.
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_order_top_popwin, null);
		ListView popListView = null; //列表
		//数据源
		final ArrayList<String> items = new ArrayList<String>();
		// Suppliers get two sources and others three; the second entry of either list maps to
		// "agent".
		if (shopInfo.isSupplier()) { //供货商
			items.add("自营");
			items.add("分销");
		} else {//分销商
			items.add("自营");
			items.add("代理");
			items.add("推广");
		}

		// Built once, so the entries, the listener and the list width fixed on the first opening
		// are kept for every later opening.
		if (popupWindow == null) { //实例化
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			popListView = (ListView) contentView.findViewById(R.id.layout_popup_listview);
			popListView.setAdapter(new PopupAdapter(this, items));
			ViewGroup.LayoutParams layoutParams = popListView.getLayoutParams();
			// The list is made as wide as the sub-tab that was tapped.
			layoutParams.width = view.getWidth();
			popListView.setLayoutParams(layoutParams);

			//列表监听
			popListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (popupWindow != null && popupWindow.isShowing())
						popupWindow.dismiss();

					//根据选择来处理数据
					switch (items.get(position)) {
					case "自营":
						sourceFilter = "self";
						loadOrders(ACTION_REFRESH, sourceFilter);
						break;

					case "分销":
						sourceFilter = "agent";
						loadOrders(ACTION_REFRESH, sourceFilter);
						break;

					case "代理":
						sourceFilter = "agent";
						loadOrders(ACTION_REFRESH, sourceFilter);
						break;

					default:
						sourceFilter = "chain";
						loadOrders(ACTION_REFRESH, sourceFilter);
						break;
					}
				}
			});
		}

		//计算popwindow显示位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		// For a tab at screen y 300 that is 120 tall, y is 422 plus popupWindow.getHeight().
		int y = location[1] + popupWindow.getHeight() + view.getHeight() + 2;
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y); //显示

		//popup监听
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				unsendArrow.setImageResource(R.drawable.common_arrow_gray_down);
				unpayArrow.setImageResource(R.drawable.common_arrow_gray_down);
				sendArrow.setImageResource(R.drawable.common_arrow_gray_down);
			}
		});
	}

	/**
	 * Popup适配器
	 */
	private class PopupAdapter extends BaseAdapter {

		/**
		 * Renders the source entries and highlights the one matching sourceFilter, with both agent
		 * labels lit for "agent".
		 */
		private ArrayList<String> items;
		private LayoutInflater inflater;
		private Context context;

		public PopupAdapter(Context context, ArrayList<String> items) {
			this.items = items;
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the colour is reset to the default before the highlight check,
			// since a reused row may still be highlighted.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_top_bottom_popwin, parent, false);
			}
			TextView itemText = (TextView) ViewCacheUtil.findCachedView(convertView, R.id.item_text);
			itemText.setTextColor(Color.parseColor("#444444"));
			String tag = items.get(position);

			if (tag.equals("自营") && sourceFilter.equals("self")) {
				itemText.setTextColor(Color.parseColor("#FF7430"));
			} else if ((tag.equals("分销") || tag.equals("代理")) && sourceFilter.equals("agent")) {
				itemText.setTextColor(Color.parseColor("#FF7430"));
			} else if (tag.equals("推广") && sourceFilter.equals("chain")) {
				itemText.setTextColor(Color.parseColor("#FF7430"));
			}

			// The text is set only for a non-empty label.
			if (!StringUtils.isEmpty(items.get(position))) {
				itemText.setText(tag);
			}
			return convertView;
		}
	}

	@Override
	public void onLoadMore() {
		// pageNo is raised first; with pageNo 3 and pageCount 2, noMoreData runs and pageNo stays
		// 3, so later calls keep exceeding the count until a refresh resets it.
		pageNo += 1;
		if (pageNo <= pageCount) {
			loadOrders(ACTION_LOAD_MORE, sourceFilter);
		} else {
			listView.noMoreData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions at or past the size of orderList are ignored.
		if (position < orderList.size()) {
			Order order = orderList.get(position);
			String status = getStatus(); //状态
			String orderNo = order.getOrderNo(); //订单号

			// Non-suppliers get a toast instead of the detail screen for orders whose source is
			// "chain"; any other tap sets shouldRefresh so the list reloads on return.
			if (!shopInfo.isSupplier() && order.getOrderSource().equals("chain")) {
				showToast("您没有权限查看分佣订单");
			} else {
				shouldRefresh = true;
				Intent intent = new Intent(this, OrderDetailActivity.class);
				intent.putExtra("orderNo", orderNo);
				// The detail screen receives the current status path segment from getStatus along
				// with the order number.
				intent.putExtra("status", status);
				startActivity(intent);
			}
		}
	}

}
