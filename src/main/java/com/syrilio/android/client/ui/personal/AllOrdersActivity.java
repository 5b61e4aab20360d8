/*
 * Shows the user's orders as a paged list and lets them cancel, confirm receipt, pay, view a
 * refund record or apply for a refund. loadOrders requests one page by number and appends the
 * parsed orders to the shared orders list that backs OrderAdapter. It then posts message 1003
 * (loaded) or 1004 (failed) to the handler, which switches between the list, empty and error
 * views. OrderAdapter button taps arrive by list position and are routed to the request or dialog
 * for that order. A successful cancel, confirm or refund removes that order from the list locally.
 * A status code of 1 in any response opens the login screen.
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
import android.widget.Spinner;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.OrderAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Order;
import com.syrilio.android.client.model.OrderGood;
import com.syrilio.android.client.model.OrderRefund;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部订单
 */

public class AllOrdersActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OrderAdapter.ApplyRefundListener, OrderAdapter.RefundRecordListener,
		OrderAdapter.OrderActionListener, OrderAdapter.PayListener, LoadMoreListView.OnLoadMoreListener {

	/**
	 * Draws the orders and reports button taps back through the four listener interfaces wired in
	 * initData.
	 */
	private OrderAdapter orderAdapter;
	/**
	 * The single list shared with the adapter: loadOrders appends to it, successful actions remove
	 * from it, and every position received from the adapter indexes into it.
	 */
	private ArrayList<Order> orders;
	private ImageView titleBack;

	private TextView titleName;
	private LoadMoreListView listView;
	/**
	 * networkView is also assigned to emptyView in initViews, so the same view serves as both.
	 */
	private View networkView, messageView;
	/**
	 * Reassigned each time the refund dialog is built; submitRefund reads it, so submitRefund must
	 * only run after showApplyRefundDialog has set it.
	 */
	private EditText markEdit;
	/**
	 * 1-based number of the page last requested. onLoadMore raises it before the request, and a
	 * failed later page lowers it again, so the next attempt asks for the same page.
	 */
	private int page = 1;
	/**
	 * Set from the server's "pages" value; 0 turns off the end-of-list check in loadOrders.
	 */
	private int totalPages = 1;
	/**
	 * Only the spinner listener in the refund dialog changes this value, so it holds the latest
	 * selection.
	 */
	private String refundReason = "缺货";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.common_loadmore_activity);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		// loadMoreListView, emptyView and errorView are not declared in this class; they are set
		// here, before any state helper such as setLoadingState or setErrorState is called.
		loadMoreListView = listView = (LoadMoreListView) findViewById(R.id.listView);
		emptyView = networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);

		// initData depends on the views found above, so it must run after them.
		initData();
	}

	@Override
	protected void initData() {
		titleBack.setOnClickListener(this);
		titleName.setText("全部订单");
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		orders = new ArrayList<>();
		// The adapter gets the same list instance, so later addAll and remove calls on orders,
		// followed by notifyDataSetChanged, are what refresh the screen.
		orderAdapter = new OrderAdapter(this, orders);
		orderAdapter.setOrderActionListener(this);
		orderAdapter.setPayListener(this);
		orderAdapter.setRefundRecordListener(this);
		orderAdapter.setApplyRefundListener(this);

		listView.setAdapter(orderAdapter);
		listView.setLoadMoreListen(this);
		listView.setOnItemClickListener(this);
		loadOrders(page);
	}

	/**
	 * 订单列表
	 */
	private void loadOrders(final int page) {
		// With totalPages 3, a request for page 4 only shows the no-more footer. When totalPages
		// is 0, the check is skipped and the request is sent.
		if (page > totalPages && totalPages != 0) {
			listView.showNoMore();
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (page == 1) {
				// Offline on the first page shows the network view; on later pages a toast is shown
				// and page steps back, so the next load-more asks for the same page again.
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				this.page--;
			}

			listView.loadComplete();
			return;
		}

		// Only while the list is empty: totalPages resets to 1 and a full-screen progress is
		// shown. Later pages rely on the list's own footer instead.
		if (orders == null || orders.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}
        String uri = "https://api.orders.example/order/all";
		OkHttpClientManager.getBuilder().addParams("page", String.valueOf(page)).url(uri).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						listView.loadComplete();
						// The handler turns 1004 into the error view on page 1, or steps page back
						// on later pages.
						handler.sendEmptyMessage(1004);
						LogUtils.debug(tag, "onError", e.toString());
					}

					@Override
					public void onResponse(String response) {
						dismissProgress();
						listView.loadComplete();
						LogUtils.debug(tag, "onSuccess", response);
						// A response that cannot be parsed becomes an empty object, so statusCode
						// falls to -1 and the default branch runs.
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						int statusCode = JsonUtils.getInt(json, "statusCode", -1);
						switch (statusCode) {
						case 0:
							JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
							// Updated on every successful page and becomes 0 when "pages" is
							// missing, which disables the end check.
							totalPages = JsonUtils.getInt(data, "pages", 0);

							JSONArray sourceArray = JsonUtils.getJSONArray(data, "source", new JSONArray());
							ArrayList<Order> newList = JsonParser2.parseOrderList(sourceArray);
							// Results are appended, not replaced; the adapter is refreshed later,
							// when the handler processes 1003.
							orders.addAll(newList);
							LogUtils.debug(tag, "mList", orders.toString());
							handler.sendEmptyMessage(1003);
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:// 其它错误
							String message = JsonUtils.getString(json, "msg", "");
							showToast(message);
							handler.sendEmptyMessage(1004);
							break;
						}
					}
				});
	}

	/**
	 * 修改订单状态
	 */
	private void changeOrderStatus(final int position, final int clickType) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		// The Order object is captured now so the response removes this exact object, even if the
		// list positions have shifted in the meantime.
		final Order order = orders.get(position);
		showProgress();

        // Any clickType other than 2 goes to the cancel endpoint; 2 goes to confirm receipt.
        String uri = "https://api.orders.example/order/cancel";// 取消订单
		if (clickType == 1) {
            uri = "https://api.orders.example/order/cancel";
		} else if (clickType == 2) {
            uri = "https://api.orders.example/order/confirm-receipt";
		}

		OkHttpClientManager.getPostBuilder().addParams("orderNo", order.getNo()).url(uri).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.debug(tag, "onError", e.toString());
				dismissProgress();
				showToast("操作失败");
			}

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.debug(tag, "onSuccess", response);
				JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(json, "statusCode", -1);
				switch (statusCode) {
				case 0:// 请求成功
					// Removed by object rather than by index.
					orders.remove(order);
					orderAdapter.notifyDataSetChanged();
					showToast("操作成功");
					break;
				case 1:
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				default:// 其它错误
					String message = JsonUtils.getString(json, "msg", "");
					showToast(message);
					break;
				}
			}
		});
	}

	//请求付款
	private void requestPayment(final int position) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastById(R.string.request_check_net);
			return;
		}
		showProgress();
		PostBuilder builder = OkHttpClientManager.getPostBuilder();

		final Order order = orders.get(position);

		// The order number is sent as a request header named orderNo, one header per entry, not as
		// a form parameter.
		ArrayList<String> orderNos = new ArrayList<>();
		orderNos.add(order.getNo());
		for (int i = 0; i < orderNos.size(); i++) {
			builder.addHeader(new Header("orderNo", orderNos.get(i)));
		}
		builder.url("https://api.orders.example/order/payment").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.debug(tag, "onError", e.toString());
				dismissProgress();
				showToast("生成付款单失败");
			}

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.debug(tag, "onSuccess", response);
				JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(json, "statusCode", -1);
				switch (statusCode) {
				case 0:
					JSONObject jsonData = JsonUtils.getJSONObject(json, "data", new JSONObject());
					if (jsonData != null) {
						String paymentNo = "";
						String title = "";
						String desc = "";
						String price = "";
						// Total item count across the order's goods, sent as the amount query
						// value.
						int size = calculateTotal(order.getGoodsList());

						// Each of the four fields stays "" when the key is missing or empty.
						if (!StringUtils.isEmpty(jsonData.optString("paymentNo"))) {
							paymentNo = jsonData.optString("paymentNo");
						}
						if (!StringUtils.isEmpty(jsonData.optString("title"))) {
							title = jsonData.optString("title");
						}
						if (!StringUtils.isEmpty(jsonData.optString("description"))) {
							desc = jsonData.optString("description");
						}
						if (!StringUtils.isEmpty(jsonData.optString("price"))) {
							price = jsonData.optString("price");
						}
						// Without a payUrl, a successful response only dismisses the progress and
						// nothing opens.
						if (!StringUtils.isEmpty(order.getPayUrl())) {
							String url = order.getPayUrl() + "&paymentNo=" + Uri.encode(paymentNo) + "&title=" + Uri.encode(title)
									+ "&description=" + Uri.encode(desc) + "&price=" + Uri.encode(price) + "&amount=" + size;
							// Length of the bare payUrl, passed as "size". For a payUrl of 20
							// characters, size is 20, the index where the appended query text
							// starts in url.
							int lastIndex = order.getPayUrl().length();
							Intent intent = new Intent(AllOrdersActivity.this, WebViewActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("size", lastIndex);
							startActivity(intent);
						}
					}
					break;
				case 1:
					openActivity(LoginActivity.class);
					showToastById(R.string.request_overdue);
					break;
				default:// 其它错误
					String message = JsonUtils.getString(json, "msg", "");
					showToast(message);
					break;
				}
			}
		});
	}

	//计算总和
	private int calculateTotal(ArrayList<OrderGood> goods) {
		// Counts "2" and "1" give 3. A count that is not an integer makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		int size = 0;
		for (int i = 0; i < goods.size(); i++) {
			OrderGood good = goods.get(i);
			size += Integer.parseInt(good.getCount());
		}
		return size;
	}

	//查看退货详情
	private void showRefundDetail(int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_look_refund, null);
		Window window = dialog.getWindow();
		// The 50 px side padding together with the MATCH_PARENT width makes the dialog span the
		// screen minus those margins.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView reasonText = (TextView) view.findViewById(R.id.refund_reason_text);
		TextView notesText = (TextView) view.findViewById(R.id.refund_notes_text);
		TextView refundTimeText = (TextView) view.findViewById(R.id.refund_time_text);
		TextView acceptanceTimeText = (TextView) view.findViewById(R.id.acceptance_time_text);
		TextView refundStatusText = (TextView) view.findViewById(R.id.refund_status_text);
		Order order = orders.get(position);
		// Without a refund record, the dialog keeps the layout's default texts.
		if (order.getRefund() != null) {
			OrderRefund refund = order.getRefund();
			if (!StringUtils.isEmpty(refund.getReason())) {
				reasonText.setText(refund.getReason());
			}
			if (!StringUtils.isEmpty(refund.getRemark())) {
				notesText.setText(refund.getRemark());
			}
			if (!StringUtils.isEmpty(refund.getApplyTime())) {
				// Times are parsed as long values before formatting; non-numeric text throws
				// NumberFormatException.
				refundTimeText.setText(DateUtils.formatTime(Long.parseLong(refund.getApplyTime())));
			}
			if (!StringUtils.isEmpty(refund.getHandleTime())) {
				acceptanceTimeText.setText(DateUtils.formatTime(Long.parseLong(refund.getHandleTime())));
			}
			if (!StringUtils.isEmpty(refund.getApproveResult())) {
				String result = "";
				// Any other approveResult value leaves result as "", so the status text is
				// cleared.
				if ("approve".equals(refund.getApproveResult())) {
					result = "同意";
				} else if ("disapprove".equals(refund.getApproveResult())) {
					result = "不同意";
				} else if ("handling".equals(refund.getApproveResult())) {
					result = "处理中";
				}
				refundStatusText.setText(result);
			}
		}
	}

	//申请退货
	private void showApplyRefundDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_apply_refund, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		Spinner spinner = (Spinner) view.findViewById(R.id.reason_spinner);
		TextView priceText = (TextView) view.findViewById(R.id.price_text);
		// Stored in the field so submitRefund can read the remark typed into this dialog.
		markEdit = (EditText) view.findViewById(R.id.mark_edit);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
		Button confirm = (Button) view.findViewById(R.id.dialog_ok);
		String[] reasons = getResources().getStringArray(R.array.reason);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, reasons);
		//设置spinner样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reloads the same string array the adapter uses, so the position maps to the
				// displayed reason.
				String[] reasons = getResources().getStringArray(R.array.reason);
				refundReason = reasons[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// If price formatting fails, the error is only printed and the price text keeps its layout
		// default.
		try {
			priceText.setText(MoneyUtils.formatMoney(orders.get(position).getTotalPrice()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before submitting; submitRefund still reads markEdit
				// afterwards.
				dialog.cancel();
				submitRefund(position);
			}
		});
	}

	//提交退货信息
	private void submitRefund(final int position) {
		// The remark is read before the network check, while the dialog's EditText is still
		// referenced.
		String remark = markEdit.getText().toString().trim();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToastById(R.string.request_check_net);
			return;
		}
		final Order order = orders.get(position);
		showProgress();
		PostBuilder builder =OkHttpClientManager.getPostBuilder();

		builder.addParams("orderNo", order.getNo());
		// The remark is sent only when non-empty; orderNo and reason are always sent.
		if (!StringUtils.isEmpty(remark)) {
			builder.addParams("remark", remark);
		}
		builder.addParams("reason", refundReason).url("https://api.orders.example/order/refund-apply").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.debug(tag, "onError", e.toString());
				dismissProgress();
				showToast("操作失败");
			}

			@Override
			public void onResponse(String response) {
				dismissProgress();
				LogUtils.debug(tag, "onSuccess", response);
				JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
				int statusCode = JsonUtils.getInt(json, "statusCode", -1);
				switch (statusCode) {
				case 0:// 请求成功
					// A successful refund application drops the order from this list.
					orders.remove(order);
					orderAdapter.notifyDataSetChanged();
					showToast("操作成功");
					break;
				case 1:
					openActivity(LoginActivity.class);
					showToast(getString(R.string.request_overdue));
					break;
				default:// 其它错误
					String message = JsonUtils.getString(json, "msg", "");
					showToast(message);
					break;
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_error:
			// Retries the current page number, which a 1004 on a later page has already stepped
			// back.
			setErrorState(false);
			loadOrders(page);
			break;

		case R.id.common_network:// 判断网络情况
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
				return;
			}
			// Hides the network view before reloading; loadOrders shows it again if the device is
			// still offline.
			setLoadingState(false);
			loadOrders(page);
			break;

		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks at a position at or past the end of the list, such as a footer row, are ignored.
		if (position < orders.size()) {
			Order order = orders.get(position);
			Intent intent = new Intent(this, MyOrderDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", order);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increment, so the new page number is both stored and requested; failures lower it
		// again.
		loadOrders(++page);
	}

	@Override
	public void onOrderAction(int position, int clickType) {
		changeOrderStatus(position, clickType);
	}

	@Override
	public void onPayClick(int position) {
		requestPayment(position);
	}

	@Override
	public void onRefundRecordClick(int position) {
		showRefundDetail(position);
	}

	@Override
	public void onApplyRefund(int position) {
		showApplyRefundDialog(position);
	}

	/**
	 * The request callbacks hand list-state changes over as message codes 1003 and 1004, and this
	 * handler applies them to the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				// A successful load that leaves the list empty shows the message view instead of
				// the list.
				if (orders != null && orders.size() == 0) {
					messageView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					messageView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					orderAdapter.notifyDataSetChanged();
				}
				break;

			case 1004:// 获取网络数据失败
				if (page == 1) {
					setErrorState(true);
				} else {
					// Undoes the increment from onLoadMore so the failed page is requested again
					// next time.
					page--;
				}
				break;
			}
		}
	};

}
