/*
 * Shows one order, received as a Serializable Order under the intent extra "data", and offers the
 * actions its status allows. bindOrder fills the views and maps the status string to orderState 1
 * to 5, which picks the bottom bar and the button texts. onClick turns orderState into an action
 * code for requestOrderAction, calls requestPayment, or opens the review screen. requestPayment
 * asks the server for a payment record and opens the order's pay URL, with that record appended,
 * in a web view. Tapping the waybill row fetches the logistics track and opens it in a detail
 * screen; without an order, every click except back is ignored.
 */
package com.syrilio.android.client.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.OrderGoodsAdapter;
import com.syrilio.android.client.model.Consignees;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.LogisticDetail;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.shop.order.LogisticDetailActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单 --> 订单详情
 * 
 */
public class MyOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MyOrderDetailsActivity.class.getSimpleName();
	// 页面头部布局
	private ImageView titleBack;
	private TextView titleName;

	// 页面布局API
	private LinearLayout logisticsLayout;
	private TextView logisticsCompanyText;
	private LinearLayout waybillNumberLayout;
	private TextView waybillNumberText;
	private TextView orderNumberText;
	private TextView orderStatusText;
	private TextView orderTimeText;
	private TextView sellShopText;
	private TextView shopMobileText;
	private TextView consigneeText;
	private TextView receiptAddressText;
	private MyListView goodsListView;
	private TextView freightText;
	private TextView favorablePriceText;
	private TextView goodNumText;
	private TextView totalAmountText;
	private TextView remarksText;
	private TextView invoiceText;
	private LinearLayout bottomUnpayLayout;
	private Button contactButton1;
	private Button cancelButton;
	private Button payButton;
	private LinearLayout bottomPayLayout;
	private Button contactButton2;
	private Button confirmLogisticButton;

	// 全局变量
	private Intent intent;
	private Order order;
	/**
	 * Stays 0 when the status is blank or matches no case in bindOrder. Then order_cancel and
	 * confirm_logistic send nothing and order_pay does nothing.
	 */
	private int orderState;

	/**
	 * Set in onClick just before requestOrderAction reads it to pick the endpoint.
	 */
	private int action; // 1：取消订单；2：确认收货；3：申请退款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_my_order_details);

		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);

		logisticsLayout = (LinearLayout) findViewById(R.id.logistics_linear);
		logisticsCompanyText = (TextView) findViewById(R.id.logistics_company_text);
		waybillNumberLayout = (LinearLayout) findViewById(R.id.waybill_number_linear);
		waybillNumberText = (TextView) findViewById(R.id.waybill_number_text);

		orderNumberText = (TextView) findViewById(R.id.order_number_text);
		orderStatusText = (TextView) findViewById(R.id.order_status_text);
		orderTimeText = (TextView) findViewById(R.id.order_time_text);

		sellShopText = (TextView) findViewById(R.id.sell_shop_text);
		shopMobileText = (TextView) findViewById(R.id.shop_mobile_text);

		consigneeText = (TextView) findViewById(R.id.consignee_text);
		receiptAddressText = (TextView) findViewById(R.id.receipt_address_text);

		goodsListView = (MyListView) findViewById(R.id.listView);

		freightText = (TextView) findViewById(R.id.freight_text);
		favorablePriceText = (TextView) findViewById(R.id.favorable_price_text);
		goodNumText = (TextView) findViewById(R.id.good_num_text);
		totalAmountText = (TextView) findViewById(R.id.total_amount_text);
		remarksText = (TextView) findViewById(R.id.remarks_text);
		invoiceText = (TextView) findViewById(R.id.invoice_text);

		bottomUnpayLayout = (LinearLayout) findViewById(R.id.bottom_unpay_linear);
		contactButton1 = (Button) findViewById(R.id.contact_btn1);
		cancelButton = (Button) findViewById(R.id.order_cancel);
		payButton = (Button) findViewById(R.id.order_pay);

		bottomPayLayout = (LinearLayout) findViewById(R.id.bottom_pay_linear);
		contactButton2 = (Button) findViewById(R.id.contact_btn2);
		confirmLogisticButton = (Button) findViewById(R.id.confirm_logistic);

		initData();
	}

	@Override
	protected void initData() {
		titleBack.setOnClickListener(this);
		titleName.setText("订单详情");

		// Tapping the waybill row looks up the logistics track.
		waybillNumberLayout.setOnClickListener(this);

		contactButton1.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		payButton.setOnClickListener(this);

		contactButton2.setOnClickListener(this);
		confirmLogisticButton.setOnClickListener(this);

		intent = getIntent();

		// Without the extra, order stays null, the views keep their layout defaults and onClick
		// ignores everything but back.
		if (intent == null || intent.getSerializableExtra("data") == null) {
			return;
		}

		order = (Order) intent.getSerializableExtra("data");

		bindOrder();
	}

	/**
	 * Copies order fields into the views. Blank fields are skipped, so their views keep whatever
	 * the layout set.
	 */
	private void bindOrder() {
		// A status outside the five cases leaves orderState 0 and both bottom bars as laid out.
		if (!StringUtils.isBlank(order.getStatus())) {
			switch (order.getStatus()) {
			case "not-paid": // 待付款
				logisticsLayout.setVisibility(View.GONE);
				orderStatusText.setText("待付款");
				bottomPayLayout.setVisibility(View.GONE);
				bottomUnpayLayout.setVisibility(View.VISIBLE);
				cancelButton.setText("取消订单");
				payButton.setText("去支付");
				orderState = 1;
				break;
			case "not-send": // 待发货
				logisticsLayout.setVisibility(View.GONE);
				orderStatusText.setText("待发货");
				bottomUnpayLayout.setVisibility(View.GONE);
				bottomPayLayout.setVisibility(View.VISIBLE);
				confirmLogisticButton.setText("申请退款");
				orderState = 2;
				break;
			case "deliver-goods": // 待收货
				logisticsLayout.setVisibility(View.VISIBLE);
				orderStatusText.setText("待收货");
				bottomUnpayLayout.setVisibility(View.GONE);
				bottomPayLayout.setVisibility(View.VISIBLE);
				confirmLogisticButton.setText("确认收货");

				// deliver is shown as the carrier name, but the consignee's deliverCompany,
				// applied after the switch, wins when present: deliver "A" with deliverCompany "B"
				// shows "B".
				if (!StringUtils.isBlank(order.getDeliver())) {
					logisticsCompanyText.setText(order.getDeliver());
				}

				orderState = 3;
				break;
			// State 4 reuses the unpaid bar: its cancel button applies for a refund and its pay
			// button opens the review screen.
			case "not-reviews": // 待评价
				logisticsLayout.setVisibility(View.VISIBLE);
				orderStatusText.setText("待评价");
				bottomPayLayout.setVisibility(View.GONE);
				bottomUnpayLayout.setVisibility(View.VISIBLE);
				cancelButton.setText("申请退货");
				payButton.setText("去评价");

				if (!StringUtils.isBlank(order.getDeliver())) {
					logisticsCompanyText.setText(order.getDeliver());
				}

				orderState = 4;
				break;
			// No button handler in onClick acts on orderState 5, so the buttons shown here send
			// nothing.
			case "wait-refund": // 待退款
				logisticsLayout.setVisibility(View.VISIBLE);
				orderStatusText.setText("待退款");
				bottomPayLayout.setVisibility(View.VISIBLE);
				bottomUnpayLayout.setVisibility(View.GONE);
				cancelButton.setText("退款记录");

				if (!StringUtils.isBlank(order.getDeliver())) {
					logisticsCompanyText.setText(order.getDeliver());
				}

				orderState = 5;
				break;
			}
		}

		// Runs for every status, including those that hid the logistics block.
		if (order.getConsignees() != null && !StringUtils.isBlank(order.getConsignees().getDeliverCompany())) {
			logisticsCompanyText.setText(order.getConsignees().getDeliverCompany());
		}

		if (order.getConsignees() != null && !StringUtils.isBlank(order.getConsignees().getDeliverNo())) {
			waybillNumberText.setText(order.getConsignees().getDeliverNo());
		}

		if (!StringUtils.isBlank(order.getNo())) {
			orderNumberText.setText(order.getNo());
			ViewUtils.setUnderline(orderNumberText);
		}

		if (!StringUtils.isBlank(order.getCreateTime())) {
			// createTime must hold a decimal long. Long.parseLong throws NumberFormatException
			// otherwise, and nothing here catches it.
			String str = DateUtils.formatDefault(Long.parseLong(order.getCreateTime()));
			orderTimeText.setText(str);
		}

		if (!StringUtils.isBlank(order.getShopName())) {
			sellShopText.setText(order.getShopName());
		}

		if (!StringUtils.isBlank(order.getServicePhone())) {
			shopMobileText.setText(order.getServicePhone());
			ViewUtils.setUnderline(shopMobileText);
		}

		if (order.getConsignees() != null) {
			Consignees consignees = order.getConsignees();

			if (!StringUtils.isBlank(consignees.getRealName())) {
				consigneeText.setText(consignees.getRealName());
			}

			if (!StringUtils.isBlank(consignees.getAddress())) {
				receiptAddressText.setText(consignees.getAddress());
			}
		}

		if (!ListUtils.isEmpty(order.getGoodsList())) {
			// Without goods, the list view is given no adapter.
			OrderGoodsAdapter adapter = new OrderGoodsAdapter(this, order.getGoodsList());
			goodsListView.setAdapter(adapter);
		}

		if (!StringUtils.isBlank(order.getDeliverPrice())) {
			try {
				// Prices are stored in fen, 1/100 of a yuan. A conversion failure is printed and
				// leaves the text as laid out.
				String price = MoneyUtils.fenToYuan(order.getDeliverPrice());
				freightText.setText("¥" + price);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The total is converted without a blank check, and any exception from the conversion
			// is caught below.
			String totalPrice = MoneyUtils.fenToYuan(order.getTotalPrice());
			totalAmountText.setText("¥" + totalPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!StringUtils.isBlank(order.getComment())) {
			remarksText.setText(order.getComment());
		}

		if (!StringUtils.isBlank(order.getInvoiceTitle())) {
			invoiceText.setText(order.getInvoiceTitle());
		}
	}

	/**
	 * Sends the order number as a form field to the endpoint chosen by action: 1 is cancel, 2 is
	 * confirm-receipt, 3 is refund-apply, and any other value falls back to cancel. Success closes
	 * this screen, and an expired login opens the login screen.
	 */
	private void requestOrderAction() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastById(R.string.request_check_net);
			return;
		}

		showProgress();

		String url = "https://api.store.example/order/cancel";
		if (action == 1) {
			url = "https://api.store.example/order/cancel";
		} else if (action == 2) {
			url = "https://api.store.example/order/confirm-receipt";
		} else if (action == 3) {
			url = "https://api.store.example/order/refund-apply";
		}

		OkHttpClientManager.postBuilder().addParam("orderNo", order.getNo()).url(url).build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.logError(TAG, "onError", e.toString());

				dismissProgress();
				// Network errors keep the screen open and show a generic failure toast.
				showToast("操作失败");
			}

			@Override
			public void onSuccess(String result) {
				dismissProgress();
				LogUtils.logError(TAG, "onSuccess", result);

				JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());

				// A missing or unparseable statusCode reads as -1 and falls to the default branch,
				// which toasts the reply's "msg" or "".
				switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
				case 0:
					// finish() only schedules the close, so the toast call after it still runs.
					finish();
					showToast("操作成功");
					break;
				case 1: // 登录过期
					openActivity(LoginActivity.class);
					showToastById(R.string.request_overdue);
					break;
				default:
					String msg = JsonUtils.getString(jsonObject, "msg", "");
					showToast(msg);
					break;
				}
			}
		});
	}

	/**
	 * 去支付: asks for the order's payment as the order list does (AllOrdersActivity.requestPayment)
	 * and opens the order's pay page with it.
	 */
	private void requestPayment() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastById(R.string.request_check_net);
			return;
		}

		showProgress();

		PostBuilder builder = OkHttpClientManager.getPostBuilder();
		// Here the order number travels as a header, not as a form field as in requestOrderAction.
		builder.addHeader(new Header("orderNo", order.getNo()));
		builder.url("https://api.orders.example/order/payment").build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				LogUtils.logError(TAG, "onError", e.toString());
				dismissProgress();
				showToast("生成付款单失败");
			}

			@Override
			public void onSuccess(String result) {
				dismissProgress();
				LogUtils.logError(TAG, "onSuccess", result);

				JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());

				switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
				case 0:
					JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
					// The amount parameter is the total item count: counts "2" and "3" give 5.
					// Each count must parse as an int and the goods list must be non-null, or this
					// throws.
					int amount = 0;
					for (OrderGood good : order.getGoodsList()) {
						amount += Integer.parseInt(good.getCount());
					}
					// With no pay URL, the payment is created but no page opens.
					if (!StringUtils.isEmpty(order.getPayUrl())) {
						Intent payIntent = new Intent(MyOrderDetailsActivity.this, WebViewActivity.class);
						// Every parameter starts with "&", so payUrl is expected to carry a query
						// part already. Title and description are encoded with Uri.encode,
						// paymentNo and price go in as returned, and optString gives "" for a
						// missing key.
						payIntent.putExtra("url", order.getPayUrl() + "&paymentNo=" + data.optString("paymentNo")
								+ "&title=" + Uri.encode(data.optString("title")) + "&description=" + Uri.encode(data.optString("description"))
								+ "&price=" + data.optString("price") + "&amount=" + amount);
						// The length of the bare pay URL, before the parameters above were
						// appended.
						payIntent.putExtra("size", order.getPayUrl().length());
						startActivity(payIntent);
					}
					break;
				case 1: // 登录过期
					openActivity(LoginActivity.class);
					showToastById(R.string.request_overdue);
					break;
				default:
					showToast(JsonUtils.getString(jsonObject, "msg", ""));
					break;
				}
			}
		});
	}

	/**
	 * Fetches the express track for the order number and opens LogisticDetailActivity with it
	 * under "bundle", together with the consignee's waybill number and carrier. There is no
	 * network check and the reply's statusCode is not read, so any reply opens the screen, with an
	 * empty list when "data" or the log array is missing. Errors only log and hide the progress.
	 */
	private void queryLogistics(final String orderNo) {
		showProgress();

		GetBuilder builder = OkHttpClientManager.getBuilder();
		builder.addParam("orderNo", orderNo);

		builder.url("https://api.store.example/shop/order/express-logistics-track").build().enqueue(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				dismissProgress();
				e.printStackTrace();
				LogUtils.logError(TAG, "onError", e.toString());
			}

			@Override
			public void onSuccess(String response) {
				dismissProgress();

				JSONObject responseJSON = JsonUtils.parseJSONObject(response, new JSONObject());

				LogUtils.logError(TAG, "getLogisticsDetail", responseJSON.toString());
				// The raw response is parsed again here to reach "data".
				JSONObject dataJSON = JsonUtils.getJSONObjectFromString(response, "data", new JSONObject());
				JSONArray jsonArray = JsonUtils.getJSONArray(dataJSON, "expressLogisticsTrackLogs", new JSONArray());
				ArrayList<LogisticDetail> list = JsonParser2.parseLogisticDetails(jsonArray);

				final LogisticDetail details = new LogisticDetail();
				if (order.getConsignees() != null) {
					details.setNo(order.getConsignees().getDeliverNo());
					details.setCompany(order.getConsignees().getDeliverCompany());
				}
				details.setDetails(list);

				Intent intent = new Intent(MyOrderDetailsActivity.this, LogisticDetailActivity.class);
				intent.putExtra("bundle", details);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		// order is null when the launching intent had no "data" extra.
		if (order == null && view.getId() != R.id.title_back) {
			return;
		}
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.waybill_number_linear:
			// The lookup goes by order number, not by waybill number.
			if (!StringUtils.isBlank(order.getNo())) {
				queryLogistics(order.getNo());
			}
			break;

		// 待付款
		case R.id.contact_btn1: // 联系客服
			// Opens a RongIM private chat with the shop's RongCloud id, titled with the shop name.
			// With no RongIM instance or a blank id, it shows the offline toast instead.
			if (RongIM.getInstance() != null && !StringUtils.isBlank(order.getRongCloudId())) {
				RongIM.getInstance().startPrivateChat(this, order.getRongCloudId(), order.getShopName());
			} else {
				showToast("对方处于离线状态");
			}
			break;
		case R.id.order_cancel:
			// orderState 1 cancels the order; 2, and 4 (申请退货), apply for a refund. In any other
			// state, nothing is sent.
			if (orderState == 1) { // 待付款 --> 取消订单
				action = 1;
			} else if (orderState == 2 || orderState == 4) {
				action = 3;
			} else {
				break;
			}

			requestOrderAction();
			break;
		case R.id.order_pay:
			// An unpaid order asks for its payment. An order waiting for review opens the review
			// screen, which receives the whole Order under "data". The intent field is replaced,
			// so it no longer holds the launching intent.
			if (orderState == 1) { // 待付款 --> 去支付
				requestPayment();
			} else if (orderState == 4) { // 待评价
				intent = new Intent(this, MyEvaluatesActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("data", order);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		// 已支付
		case R.id.contact_btn2: // 联系客服
			// Same chat as contact_btn1, for the paid-order bottom bar.
			if (RongIM.getInstance() != null && !StringUtils.isBlank(order.getRongCloudId())) {
				RongIM.getInstance().startPrivateChat(this, order.getRongCloudId(), order.getShopName());
			} else {
				showToast("对方处于离线状态");
			}
			break;
		case R.id.confirm_logistic:
			// State 2 sends action 3, refund-apply. State 3 sends action 2,
			// confirm-receipt. Any other state sends nothing.
			if (orderState == 2) { // 待发货
				action = 3;
			} else if (orderState == 3) { // 待收货 --> 确认收货
				action = 2;
			} else {
				break;
			}

			requestOrderAction();
			break;
		default:
			break;
		}
	}
}
