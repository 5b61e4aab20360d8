/*
 * Shows the signed-in user's orders split into five status tabs, loads them a page at a time from
 * a REST endpoint per status, and lets the user act on a listed order. Startup runs onCreate →
 * initViews → initData → selectOrderType, and each tab switch calls reloadOrders, which builds a
 * fresh adapter over the shared orders list and requests page 1. Later pages arrive through
 * onLoadMore, and load results are applied through handler messages 1003 and 1004. Adapter
 * callbacks send cancel, confirm, pay and refund actions to the POST helpers, which drop the order
 * from the list on success.
 */
package com.syrilio.android.client.ui.personal;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.PersonalOrderAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.model.OrderRefund;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as every listener its list and adapter need, so each row action comes back here as a
 * position into orders.
 */
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,
		PersonalOrderAdapter.OnApplyRefundListener,
		PersonalOrderAdapter.OnViewRefundListener,
		PersonalOrderAdapter.OnOrderActionListener,
		PersonalOrderAdapter.OnPayClickListener,
		LoadMoreListView.OnLoadMoreListener {

	/**
	 * Header controls and the five tab containers; each tab also has a label, an orange underline
	 * and a transparent spacer, declared further down and toggled together by updateTabStyles.
	 */
	private ImageView backButton;
	private TextView titleText;
	private LinearLayout pendingPaymentLayout;
	private LinearLayout shippedLayout;
	private LinearLayout receiptGoodsLayout;
	private LinearLayout evaluatedLayout;
	private LinearLayout returnGoodsLayout;

	/**
	 * Shared backing list of the current adapter; it is cleared on each tab switch and appended to
	 * by each page response.
	 */
	private ArrayList<Order> orders;

	/**
	 * Page number of the next or latest request; it starts at 1 and is rolled back by one when a
	 * later page fails.
	 */
	private int page = 1;
	/**
	 * Page count reported by the server. A value of 0 turns off the end-of-data check in
	 * loadOrders.
	 */
	private int totalPages = 1;

	private PersonalOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews is called directly here; it inflates the layout and itself calls initData,
		// which triggers the first load.
		super.onCreate(savedInstanceState);

		initViews();
	}

	@Override
	protected void initViews() {

		setContentView(R.layout.activity_my_orders);

		backButton = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_name);
		pendingPaymentLayout = (LinearLayout) findViewById(R.id.pending_payment_linear);
		pendingPaymentText = (TextView) findViewById(R.id.pending_payment_text);
		pendingPaymentLine = (View) findViewById(R.id.pending_payment_orange_line);
		pendingPaymentTransparentLine = (View) findViewById(R.id.pending_payment_transparent_line);

		shippedLayout = (LinearLayout) findViewById(R.id.shipped_linear);
		shippedText = (TextView) findViewById(R.id.shipped_text);
		shippedLine = (View) findViewById(R.id.shipped_orange_line);
		shippedTransparentLine = (View) findViewById(R.id.shipped_transparent_line);

		receiptGoodsLayout = (LinearLayout) findViewById(R.id.receipt_goods_linear);
		receiptGoodsText = (TextView) findViewById(R.id.receipt_goods_text);
		receiptGoodsLine = (View) findViewById(R.id.receipt_goods_orange_line);
		receiptGoodsTransparentLine = (View) findViewById(R.id.receipt_goods_transparent_line);

		evaluatedLayout = (LinearLayout) findViewById(R.id.evaluated_linear);
		evaluatedText = (TextView) findViewById(R.id.evaluated_text);
		evaluatedLine = (View) findViewById(R.id.evaluated_orange_line);
		evaluatedTransparentLine = (View) findViewById(R.id.evaluated_transparent_line);

		returnGoodsLayout = (LinearLayout) findViewById(R.id.return_goods_linear);
		returnGoodsText = (TextView) findViewById(R.id.return_goods_text);
		returnGoodsLine = (View) findViewById(R.id.return_goods_orange_line);
		returnGoodsTransparentLine = (View) findViewById(R.id.return_goods_transparent_line);

		// The list and the three shared state views are bound here and used by loadOrders, onClick
		// and the handler.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.common_network);
		loadingView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		initData();
	}

	/**
	 * Wires click listeners and opens the tab named by the launching intent.
	 */
	@Override
	protected void initData() {

		backButton.setOnClickListener(this);
		titleText.setText("我的订单");

		pendingPaymentLayout.setOnClickListener(this);
		shippedLayout.setOnClickListener(this);
		receiptGoodsLayout.setOnClickListener(this);
		evaluatedLayout.setOnClickListener(this);
		returnGoodsLayout.setOnClickListener(this);

		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);

		// 获取intent
		Intent intent = getIntent();
		if (intent != null) {
			// A missing "type" extra yields -1. selectOrderType(-1) then leaves no tab
			// highlighted, and loadOrders falls back to the "not-paid" status.
			orderType = intent.getIntExtra("type", -1);
		}
		// This call starts the first request, so listeners and views must already be set.
		selectOrderType(orderType);
	}

	/**
	 * Resets paging and rebinds the list for the current orderType. A new adapter is created each
	 * time so setStatus matches the selected tab.
	 */
	private void reloadOrders() {

		// The existing list is cleared in place when it has items; otherwise a new list replaces
		// it.
		if (!ListUtils.isEmpty(orders)) {
			orders.clear();
		} else {
			orders = new ArrayList<Order>();
		}
		// 初始化
		page = 1;
		totalPages = 1;

		// 生成适配器
		adapter = new PersonalOrderAdapter(this, orders);
		// Must follow the orderType update in selectOrderType, or rows would render with the
		// previous tab's status.
		adapter.setStatus(orderType);
		adapter.setActionListener(this);
		adapter.setPayListener(this);
		adapter.setViewRefundListener(this);
		adapter.setApplyRefundListener(this);

		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);

		// Always requests page 1 after the reset above.
		loadOrders(page);
	}

	/**
	 * Initial value that initData overwrites from the intent before any load.
	 */
	private int orderType = 1;

	/**
	 * 加载订单
	 */
	private void loadOrders(int page) {

		// Stops paging once the requested page passes the server's count. For example, with
		// totalPages 3, a load-more that asks for page 4 only shows the no-more-data footer. With
		// totalPages 0 the check is skipped.
		if (page > totalPages && totalPages != 0) {
			loadMoreListView.showNoMoreData();
			return;
		}

		// Offline: a first page switches to the loading state view. A later page shows a toast and
		// rolls page back so the next load-more asks for the same page again. Either way the
		// list's loading footer is released.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				this.page = page - 1;
			}
			loadMoreListView.onLoadComplete();
			return;
		}

		// An empty list means a fresh load, so the list is hidden and a progress indicator shows
		// until a callback dismisses it.
		if (orders == null || orders.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}

		GetBuilder builder = OkHttpClientManager.get();

		// The page number travels as a query parameter, not in the path.
		builder.addParams("page", String.valueOf(page));

		// 根据标签判断请求的类型
		String status = "not-paid";

		// Maps the tab index 1–5 to the path segment of the status endpoint. Any other value keeps
		// "not-paid".
		if (orderType == 1) {
			status = "not-paid"; // 待付款
		} else if (orderType == 2) {
			status = "not-send"; // 待发货
		} else if (orderType == 3) {
			status = "deliver-goods"; // 待收货
		} else if (orderType == 4) {
			status = "not-reviews"; // 待评价
		} else if (orderType == 5) {
			status = "wait-refund"; // 退货
		}
		// For example, tab 3 requests the "deliver-goods" path with page as its parameter.
		String url = "http://api.store.example/order/" + status;
		// Captures the tab at request time so both callbacks can ignore a response that comes back
		// after the user switched tabs. Such a stale response would otherwise append orders of the
		// wrong status to the shared list.
		final int requestType = orderType;

		builder.url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				if (requestType != orderType) {
					return;
				}
				// On failure, message 1004 lets the handler choose between the error view on page
				// 1 and a page rollback on later pages.
				dismissProgress();
				loadMoreListView.onLoadComplete();
				// 加载失败
				handler.sendEmptyMessage(1004);

				LogUtils.logError(tag, "onError", e.toString());
			}

			@Override
			public void onResponse(String str) {
				if (requestType != orderType) {
					return;
				}
				dismissProgress();
				loadMoreListView.onLoadComplete();
				LogUtils.logError(tag, "onSuccess", str);

				// An unparsable body becomes an empty object, so statusCode defaults to -1 and
				// takes the default branch.
				JSONObject result = JsonUtils.parseJSONObject(str,
						new JSONObject());

				// statusCode 0 means success and 1 means the session expired. Any other value
				// shows the server's "msg" text.
				int status = JsonUtils.getInt(result, "statusCode", -1);

				switch (status) {
				case 0:

					JSONObject data = JsonUtils.getJSONObject(result, "data",
							new JSONObject());

					// A missing "pages" value gives 0, which later disables the end-of-data check.
					totalPages = JsonUtils.getInt(data, "pages", 0);

					// Orders are read from data.source, with an empty array when absent. They are
					// appended to the list the adapter already holds, so message 1003 only needs
					// to refresh it.
					ArrayList<Order> mList = JsonParser2.parseOrders(JsonUtils
							.getJSONArray(data, "source", new JSONArray()));

					orders.addAll(mList);
					LogUtils.logError(tag, "mList", orders.toString());

					// 加载成功
					handler.sendEmptyMessage(1003);
					break;
				// Expired session: the login screen opens and nothing is added to the list.
				case 1:

					// 登录过期
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				// A server-side error also sends 1004, so paging rolls back the same way as a
				// network failure.
				default:

					// 显示错误信息
					String msg = JsonUtils.getString(result, "msg", "");
					showToast(msg);
					handler.sendEmptyMessage(1004);
					break;
				}
			}
		});
	}

	/**
	 * 对订单进行操作
	 */
	private void operateOrder(int orderPosition, int action) {
		// Posts a cancel, confirm-receipt or refund request for the order at the given list
		// position. action is 6, 7 or 8 as sent by the adapter.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		// The Order object is captured before the request so the success branch can remove it by
		// reference.
		final Order order = orders.get(orderPosition);

		// 显示加载进度
		showProgress();

		// Any action code other than 7 or 8 posts to the cancel endpoint.
		String action_url = "http://api.store.example/order/cancel";
		if (action == 6) {
			// 取消订单
			action_url = "http://api.store.example/order/cancel";
		} else if (action == 7) {
			// 确认收货
			action_url = "http://api.store.example/order/confirm-receipt";
		} else if (action == 8) {
			// 申请退款
			action_url = "http://api.store.example/order/refund-apply";
		}

		// The order number is sent as a form parameter.
		PostBuilder builder = OkHttpClientManager.post();
		builder.addParams("orderNo", order.getOrderNo());
		builder.url(action_url).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();

						LogUtils.logError(tag, "onError", e.toString());

						dismissProgress();
						showToast("操作失败");
					}

					@Override
					public void onResponse(String str) {
						dismissProgress();

						LogUtils.logError(tag, "onSuccess", str);

						JSONObject result = JsonUtils.parseJSONObject(str,
								new JSONObject());

						int status = JsonUtils.getInt(result, "statusCode", -1);

						switch (status) {
						// Success drops the order from the current tab, because its status has
						// changed. Removing by reference instead of by position keeps the right
						// row even if the list shifted during the request; if the order is no
						// longer in the list, nothing is removed.
						case 0:

							// 成功：则移除数据，重新刷新列表
							orders.remove(order);
							adapter.notifyDataSetChanged();
							showToast("操作成功");
							break;
						// An expired session opens the login screen and leaves the list as it is.
						case 1:

							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:

							// 显示错误信息
							String msg = JsonUtils.getString(result, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * 获取付款信息并打开WebView
	 */
	private void requestPayment(final int orderPosition) {
		// Fetches payment details for one order and opens them in the in-app web view.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastById(R.string.request_check_net);
			return;
		}

		// 显示获取付款单进度
		showProgress();

		PostBuilder builder = OkHttpClientManager.post();
		// Builds a one-element list of order numbers and sends each entry as an "orderNo" request
		// header rather than a form parameter.
		final Order order = orders.get(orderPosition);
		ArrayList<String> orderList = new ArrayList<String>();

		orderList.add(order.getOrderNo());
		for (int i = 0; i < orderList.size(); i++) {
			builder.addHeader(new Header("orderNo", orderList.get(i)));
		}
		// Unlike the other order calls, this one goes to an https endpoint.
		builder.url("https://api.store.example/order/payment").build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();

						LogUtils.logError(tag, "onError", e.toString());

						dismissProgress();
						showToast("生成付款单失败");
					}

					@Override
					public void onResponse(String str) {
						dismissProgress();

						LogUtils.logError(tag, "onSuccess", str);

						JSONObject json = JsonUtils.parseJSONObject(str,
								new JSONObject());

						int status = JsonUtils
								.getInt(json, "statusCode", -1);

						switch (status) {
						case 0:

							JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
							// Each of paymentNo, title, description and price is used only when
							// non-empty; otherwise it stays "".
							if (data != null) {
								String paymentNo = "";
								String title = "";
								String description = "";
								String price = "";
								String paymentTo = "";
								// The amount sent is the sum of the order's goods quantities from
								// calculateTotal, not a price.
								int amount = calculateTotal(order.getGoods());

								if (!StringUtils.isEmpty(data.optString("paymentNo"))) {
									paymentNo = data.optString("paymentNo");
								}
								if (!StringUtils.isEmpty(data.optString("title"))) {
									title = data.optString("title");
								}
								if (!StringUtils.isEmpty(data.optString("description"))) {
									description = data.optString("description");
								}
								if (!StringUtils.isEmpty(data.optString("price"))) {
									price = data.optString("price");
								}
								// The web view opens only when the order carries a payment URL.
								// With an empty one, success shows nothing.
								if (!StringUtils.isEmpty(order.getPaymentUrl())) {
									paymentTo = order.getPaymentUrl();

									// Each text value is percent-encoded with Uri.encode, so
									// spaces or '&' in a title cannot break the query. For
									// example, goods amounts "1" and "2" end the URL with
									// "&amount=3".
									String url = paymentTo + "?paymentNo=" + Uri.encode(paymentNo)
											+ "&title=" + Uri.encode(title)
											+ "&description=" + Uri.encode(description) + "&price=" + Uri.encode(price)
											+ "&amount=" + amount;

									// Passes the length of the bare payment URL, before the query
									// is appended, to the web view as "size".
									int size = order.getPaymentUrl().length();

									Intent intent = new Intent(
											MyOrdersActivity.this, WebViewActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("from", "MyOrdersActivity");
									intent.putExtra("size", size);
									startActivity(intent);
								}
							}
							break;
						case 1:

							openActivity(LoginActivity.class);
							showToastById(R.string.request_overdue);
							break;
						default:

							// 显示错误信息
							String msg = JsonUtils
									.getString(json, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * 计算订单商品合计
	 */
	private int calculateTotal(ArrayList<OrderGood> orderGoods) {
		// Sums the goods' amount strings as integers; an empty list gives 0. For example, "2" and
		// "3" give 5. A non-numeric amount throws NumberFormatException, which is not caught here.
		int total = 0;
		for (int i = 0; i < orderGoods.size(); i++) {
			total = total + Integer.parseInt(orderGoods.get(i).getAmount());
		}
		return total;
	}

	/**
	 * Reason sent by submitRefund. It is a field set by the spinner in the apply dialog, so a
	 * choice made for one order stays until a later selection replaces it.
	 */
	private String refundReason = "缺货";

	/**
	 * 查看售后服务单
	 */
	private void showRefundDetail(int orderPosition) {
		// Shows a read-only dialog with the refund details of the order at orderPosition.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_look_refund, null);

		Window win = dialog.getWindow();
		// A 50-pixel side inset plus full-width params makes the dialog span the screen minus its
		// margins.
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(view);
		// Tapping outside closes this dialog, which has no buttons of its own.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView refundReasonText = (TextView) view
				.findViewById(R.id.refund_reason_text);
		TextView refundNotesText = (TextView) view
				.findViewById(R.id.refund_notes_text);
		TextView refundTimeText = (TextView) view
				.findViewById(R.id.refund_time_text);
		TextView acceptanceTimeText = (TextView) view
				.findViewById(R.id.acceptance_time_text);
		TextView refundStatusText = (TextView) view
				.findViewById(R.id.refund_status_text);

		Order order = orders.get(orderPosition);

		// Without a refund record the dialog keeps the layout's default texts. Each empty field
		// also keeps its default text.
		if (order.getRefund() != null) {
			OrderRefund refund = order.getRefund();
			if (!StringUtils.isEmpty(refund.getReason())) {
				refundReasonText.setText(refund.getReason());
			}
			if (!StringUtils.isEmpty(refund.getRemark())) {
				refundNotesText.setText(refund.getRemark());
			}
			// Times are parsed as numeric epoch strings with Long.parseLong; a non-numeric value
			// throws.
			if (!StringUtils.isEmpty(refund.getApplyTime())) {
				refundTimeText.setText(DateUtils
						.formatDefault(Long.parseLong(refund.getApplyTime())));
			}
			// An empty accept time shows a waiting-for-seller message instead of a date.
			if (!StringUtils.isEmpty(refund.getAcceptTime())) {
				acceptanceTimeText.setText(DateUtils
						.formatDefault(Long.parseLong(refund.getAcceptTime())));
			} else {
				acceptanceTimeText.setText("等待卖家处理");
			}
			// Maps "approve", "disapprove" and "handling" to display text. Any other non-empty
			// status shows an empty label.
			if (!StringUtils.isEmpty(refund.getStatus())) {
				String refundStatus = "";
				if ("approve".equals(refund.getStatus()))
					refundStatus = "同意";
				else if ("disapprove".equals(refund.getStatus()))
					refundStatus = "不同意";
				else if ("handling".equals(refund.getStatus()))
					refundStatus = "处理中";
				refundStatusText.setText(refundStatus);
			}
		}
	}

	/**
	 * Remark box of the most recently shown apply dialog. It is assigned only in
	 * showApplyRefundDialog, so submitRefund depends on that dialog having been shown first.
	 */
	private EditText remarkEditText;

	/**
	 * 申请售后
	 */
	private void submitRefund(int orderPosition) {

		// The remark is read before the network check, and the dialog has already been cancelled
		// by then, so this relies on the view still holding its text.
		final String remark = remarkEditText.getText().toString().trim();

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastById(R.string.request_check_net);
			return;
		}

		// 显示提交进度
		final Order order = orders.get(orderPosition);
		// The order is looked up by position when the user confirms, not when the dialog opened.
		showProgress();

		PostBuilder builder = OkHttpClientManager.post();

		builder.addParams("orderNo", order.getOrderNo());

		// An empty remark after trimming is not sent at all.
		if (!StringUtils.isEmpty(remark)) {
			builder.addParams("remark", remark);
		}
		// Posts to the same refund endpoint that operateOrder uses for action 8, adding the reason
		// and the optional remark.
		builder.addParams("reason", refundReason)
				.url("http://api.store.example/order/refund-apply").build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						e.printStackTrace();

						LogUtils.logError(tag, "onError", e.toString());

						dismissProgress();
						showToast("操作失败");
					}

					@Override
					public void onResponse(String str) {
						dismissProgress();

						LogUtils.logError(tag, "onSuccess", str);

						JSONObject result = JsonUtils.parseJSONObject(str,
								new JSONObject());

						int status = JsonUtils.getInt(result, "statusCode", -1);

						switch (status) {
						case 0:

							// 成功：则移除数据，重新刷新列表
							orders.remove(order);
							adapter.notifyDataSetChanged();
							showToast("操作成功");
							break;
						case 1:

							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:

							// 显示错误信息
							String msg = JsonUtils.getString(result, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * 申请售后对话框
	 */
	private void showApplyRefundDialog(final int orderPosition) {
		// Builds the refund form; only its OK button leads to submitRefund.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_apply_refund, null);

		final Window win = dialog.getWindow();
		win.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		Spinner reasonSpinner = (Spinner) view
				.findViewById(R.id.reason_spinner);
		TextView priceText = (TextView) view.findViewById(R.id.price_text);
		// Stored in a field so submitRefund can read it after the dialog closes.
		remarkEditText = (EditText) view.findViewById(R.id.mark_edit);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
		Button ok = (Button) view.findViewById(R.id.dialog_ok);

		// 原因选择的适配器
		String[] reasons = getResources().getStringArray(R.array.reason);
		// Spinner entries come from the R.array.reason resource. The listener below indexes the
		// same array, so both must stay in the same order.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, reasons);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reasonSpinner.setAdapter(spinnerAdapter);

		reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						String[] reasons = getResources().getStringArray(
								R.array.reason);
						// Overwrites the shared refundReason each time the spinner reports a
						// selection.
						refundReason = reasons[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// The price is converted with MoneyUtils.fenToYuan. Any exception is caught here, which
		// leaves the price text at its layout default rather than closing the screen.
		try {

			priceText.setText(MoneyUtils.fenToYuan(orders
					.get(orderPosition).getPrice()));

		} catch (Exception e) {

			e.printStackTrace();
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog first, then submits using the position captured when the
				// dialog opened.
				dialog.cancel();
				submitRefund(orderPosition);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The error view retries the current page after clearing the error state.
		case R.id.common_error:

			setErrorState(false);
			loadOrders(page);
			break;
		// The network prompt stays up while offline. Once a connection exists, it clears the
		// loading state and retries.
		case R.id.common_network:

			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
				return;
			}
			setLoadingState(false);
			loadOrders(page);
			break;
		case R.id.title_back:
			finish();
			break;
		// Each tab click funnels into selectOrderType, which always reloads from page 1, even when
		// the tab is already selected.
		case R.id.pending_payment_linear:

			selectOrderType(1);
			break;
		case R.id.shipped_linear:

			selectOrderType(2);
			break;
		case R.id.receipt_goods_linear:

			selectOrderType(3);
			break;
		case R.id.evaluated_linear:

			selectOrderType(4);
			break;
		case R.id.return_goods_linear:

			selectOrderType(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Per-tab label, orange underline and transparent spacer. updateTabStyles shows exactly one of
	 * each pair of lines per tab.
	 */
	private TextView pendingPaymentText;
	private View pendingPaymentLine;
	private View pendingPaymentTransparentLine;
	private TextView shippedText;
	private View shippedLine;
	private View shippedTransparentLine;
	private TextView receiptGoodsText;
	private View receiptGoodsLine;
	private View receiptGoodsTransparentLine;
	private TextView evaluatedText;
	private View evaluatedLine;
	private View evaluatedTransparentLine;
	private TextView returnGoodsText;
	private View returnGoodsLine;
	private View returnGoodsTransparentLine;

	/**
	 * 选择订单类型
	 */
	public void selectOrderType(int index) {

		// Styles are updated first, so an unknown index clears all tab highlights and leaves
		// orderType unchanged.
		updateTabStyles(index);

		switch (index) {
		case 1:
			// 待付款
			orderType = 1;

			break;
		case 2:
			// 待发货
			orderType = 2;

			break;
		case 3:
			// 待收货
			orderType = 3;

			break;
		case 4:
			// 待评价
			orderType = 4;

			break;
		case 5:

			// 退货
			orderType = 5;

			break;
		default:
			break;
		}
		// Runs for every index, including unknown ones, so the list is always reloaded.
		reloadOrders();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the data size are ignored, since the list view can report rows with
		// no matching order.
		if (position < orders.size()) {
			Order order = orders.get(position);

			// 进入详细界面
			Intent intent = new Intent(this, MyOrderDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The whole Order is passed as a Serializable extra under "data".
			bundle.putSerializable("data", order);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	public void onLoadMore() {
		// Advances the page before loading. loadOrders and message 1004 roll it back when the
		// request cannot complete.
		page = page + 1;
		loadOrders(page);
	}

	/**
	 * 订单处理的handler
	 */
	private Handler handler = new Handler() {
		// Applies load results sent by loadOrders: 1003 after orders were appended, and 1004 after
		// a failure.
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 1003:

				// An empty result shows the common_message view in place of the list. Otherwise
				// the list is shown and the adapter refreshed.
				if (orders != null && orders.size() == 0) {
					loadingView.setVisibility(View.VISIBLE);
					loadMoreListView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.GONE);
					loadMoreListView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 1004:

				// A first-page failure shows the error view. A later one decrements page so the
				// next load-more retries it.
				if (page == 1) {
					setErrorState(true);
				} else {
					page = page - 1;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapter callback with the row position and an action code of 6, 7 or 8.
	 */
	@Override
	public void performAction(int position, int action) {
		operateOrder(position, action);
	}

	/**
	 * Adapter callback for the pay button of a row.
	 */
	@Override
	public void pay(int position) {
		requestPayment(position);
	}

	/**
	 * Adapter callback that opens the refund detail dialog for a row.
	 */
	@Override
	public void viewRefund(int position) {
		showRefundDetail(position);
	}

	/**
	 * Adapter callback that opens the apply-refund form for a row.
	 */
	@Override
	public void applyRefund(int position) {
		showApplyRefundDialog(position);
	}

	/**
	 * 更新状态
	 */
	public void updateTabStyles(int type) {

		// Colours the selected tab's label orange and every other label with common_text44. For
		// example, type 3 highlights only the receipt-goods label.
		pendingPaymentText.setTextColor(type == 1 ? getResources().getColor(
				R.color.common_orange) : getResources()
				.getColor(R.color.common_text44));
		shippedText.setTextColor(type == 2 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text44));
		receiptGoodsText.setTextColor(type == 3 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text44));
		evaluatedText.setTextColor(type == 4 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text44));
		returnGoodsText.setTextColor(type == 5 ? getResources().getColor(
				R.color.common_orange) : getResources().getColor(
				R.color.common_text44));

		// For the selected tab, the orange line is shown and its transparent spacer hidden; the
		// other four tabs get the reverse. Swapping the two views instead of hiding both keeps the
		// tab row at the same height.
		switch (type) {
		case 1:

			pendingPaymentLine.setVisibility(View.VISIBLE);
			pendingPaymentTransparentLine.setVisibility(View.GONE);

			shippedLine.setVisibility(View.GONE);
			shippedTransparentLine.setVisibility(View.VISIBLE);

			receiptGoodsLine.setVisibility(View.GONE);
			receiptGoodsTransparentLine.setVisibility(View.VISIBLE);

			evaluatedLine.setVisibility(View.GONE);
			evaluatedTransparentLine.setVisibility(View.VISIBLE);

			returnGoodsLine.setVisibility(View.GONE);
			returnGoodsTransparentLine.setVisibility(View.VISIBLE);

			break;
		case 2:

			pendingPaymentLine.setVisibility(View.GONE);
			pendingPaymentTransparentLine.setVisibility(View.VISIBLE);

			shippedLine.setVisibility(View.VISIBLE);
			shippedTransparentLine.setVisibility(View.GONE);

			receiptGoodsLine.setVisibility(View.GONE);
			receiptGoodsTransparentLine.setVisibility(View.VISIBLE);

			evaluatedLine.setVisibility(View.GONE);
			evaluatedTransparentLine.setVisibility(View.VISIBLE);

			returnGoodsLine.setVisibility(View.GONE);
			returnGoodsTransparentLine.setVisibility(View.VISIBLE);

			break;
		case 3:

			pendingPaymentLine.setVisibility(View.GONE);
			pendingPaymentTransparentLine.setVisibility(View.VISIBLE);

			shippedLine.setVisibility(View.GONE);
			shippedTransparentLine.setVisibility(View.VISIBLE);

			receiptGoodsLine.setVisibility(View.VISIBLE);
			receiptGoodsTransparentLine.setVisibility(View.GONE);

			evaluatedLine.setVisibility(View.GONE);
			evaluatedTransparentLine.setVisibility(View.VISIBLE);

			returnGoodsLine.setVisibility(View.GONE);
			returnGoodsTransparentLine.setVisibility(View.VISIBLE);

			break;
		case 4:

			pendingPaymentLine.setVisibility(View.GONE);
			pendingPaymentTransparentLine.setVisibility(View.VISIBLE);

			shippedLine.setVisibility(View.GONE);
			shippedTransparentLine.setVisibility(View.VISIBLE);

			receiptGoodsLine.setVisibility(View.GONE);
			receiptGoodsTransparentLine.setVisibility(View.VISIBLE);

			evaluatedLine.setVisibility(View.VISIBLE);
			evaluatedTransparentLine.setVisibility(View.GONE);

			returnGoodsLine.setVisibility(View.GONE);
			returnGoodsTransparentLine.setVisibility(View.VISIBLE);

			break;
		case 5:

			pendingPaymentLine.setVisibility(View.GONE);
			pendingPaymentTransparentLine.setVisibility(View.VISIBLE);

			shippedLine.setVisibility(View.GONE);
			shippedTransparentLine.setVisibility(View.VISIBLE);

			receiptGoodsLine.setVisibility(View.GONE);
			receiptGoodsTransparentLine.setVisibility(View.VISIBLE);

			evaluatedLine.setVisibility(View.GONE);
			evaluatedTransparentLine.setVisibility(View.VISIBLE);

			returnGoodsLine.setVisibility(View.VISIBLE);
			returnGoodsTransparentLine.setVisibility(View.GONE);

			break;
		// An unknown type leaves the lines as they were, even though every label was already
		// turned to the unselected colour above.
		default:
			break;
		}

	}
}
