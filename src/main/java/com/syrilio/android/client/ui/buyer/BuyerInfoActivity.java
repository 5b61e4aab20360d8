/*
 * Shows one buyer's details from the Buyer passed in the launching intent, and lists that buyer's
 * orders page by page, ten per request, in a load-more list. initData builds the adapter over the
 * shared orders list before loadBuyerInfo and loadOrders run, and each order request is handed to
 * BuyerOrdersCallback. The page and totalPages fields are shared by onLoadMore, the retry clicks
 * and loadOrders, and a failed offline load steps page back. Taps place a call, open the remark
 * editor (whose result updates the shown remark) or open an order's detail screen.
 */
package com.syrilio.android.client.ui.buyer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.BuyerAdapter2;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.model.OrderSummary;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.order.OrderDetailActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.okhttp.HttpClient;

import java.util.ArrayList;

public class BuyerInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadMoreListView.OnLoadMoreListener {

	private TextView countText;

	private TextView priceText;

	private ImageView backButton;

	private TextView accountText;

	private TextView nameText;

	private TextView phoneText;

	private TextView addressText;

	private TextView remarkText;

	private Buyer buyer;

	private TextView phoneCallText;

	/**
	 * Backing list for the adapter; this same instance is handed to BuyerAdapter2 in initData, and
	 * an empty list marks a fresh load in loadOrders.
	 */
	ArrayList<OrderSummary> orders;

	BuyerAdapter2 buyerAdapter;

	/**
	 * Page count known so far; it starts at 1 so the first request passes the last-page check, and
	 * loadOrders sets it back to 1 whenever the list is empty.
	 */
	int totalPages = 1;

	int page = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer_info);
		initViews();
		initData();
		LogUtils.log(tag, "onCreate", true);
	}


	@Override
	protected void initViews() {

		TextView titleView = (TextView)findViewById(R.id.titlebar_tonglif_title);
		titleView.setText("客户信息");

		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		accountText = (TextView) findViewById(R.id.buyerInfo_account);
		nameText = (TextView) findViewById(R.id.buyerInfo_name);
		phoneText = (TextView) findViewById(R.id.buyerInfo_phone);
		phoneCallText = (TextView) findViewById(R.id.buyerInfo_phone_call);
		addressText = (TextView) findViewById(R.id.buyerInfo_address);
		remarkText = (TextView) findViewById(R.id.buyerInfo_remark);
		countText = (TextView) findViewById(R.id.buyerInfo_count);
		priceText = (TextView) findViewById(R.id.buyerInfo_price);

		errorView = findViewById(R.id.error_error);
		messageView = findViewById(R.id.error_message);
		networkView = findViewById(R.id.error_network);
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);
		messageView.setOnClickListener(this);
		listView = (LoadMoreListView) findViewById(R.id.buyer_list);
	}

	@Override
	protected void initData() {
		orders = new ArrayList<>();
		buyerAdapter = new BuyerAdapter2(BuyerInfoActivity.this, orders);
		listView.setAdapter(buyerAdapter);

		listView.setLoadMoreListen(this);

		backButton.setOnClickListener(this);
		phoneCallText.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		remarkText.setOnClickListener(this);

		// The buyer must be read first, because loadOrders sends buyer.getUserId().
		loadBuyerInfo();
		loadOrders(page);
	}

	private void loadBuyerInfo() {

		buyer = (Buyer)getIntent().getSerializableExtra("buyer");
		if (buyer != null) {
			accountText.setText(buyer.getAccount());
			nameText.setText(buyer.getName());
			// An empty remark leaves the layout's default text in place.
			if (!StringUtils.isEmpty(buyer.getRemark())) {
				remarkText.setText(buyer.getRemark());
			}
			phoneText.setText(buyer.getPhone());
			addressText.setText(buyer.getAddress());
			// Divided by 100 as a float, so a stored 1250 shows as 12.5 and 1200 as 12.0.
			priceText.setText(String.valueOf(buyer.getTotalPrice()/100f));
			countText.setText(String.valueOf(buyer.getOrderCount()));
		}
	}

	private void loadOrders(int mPage) {
		// A page beyond the known count ends loading with a last-page toast; a totalPages of 0
		// skips this check.
		if (mPage > totalPages && totalPages != 0) {
			showToast(getString(R.string.request_last));
			listView.loadComplete();
		} else if (!NetworkUtils.isConnected(BuyerInfoActivity.this)) {
			// Offline on the first page shows the full network-error view; on later pages a toast
			// appears and page is stepped back to undo the increment from onLoadMore, so the next
			// try asks for the same page.
			if(mPage == 1) {
				showNetworkError(true);
			} else {
				showToast(getString(R.string.request_check_net));
				page--;
			}
			listView.loadComplete();
		} else {
			// An empty list means a fresh load: totalPages goes back to 1, the empty-message view
			// is hidden and the loading indicator shown.
			if (orders.size() == 0) {
				totalPages = 1;
				showMessage(false);
				showLoading();
			}
			// Sends buyerUserId, the requested page and a page size of 10.
			HttpClient.get().
					addParam("buyerUserId", buyer.getUserId()).
					addParam("page", String.valueOf(mPage)).
					addParam("perPage", String.valueOf(10)).
					url("https://api.mall.example/customer/manager/buyer-detail").build().execute(new BuyerOrdersCallback(this));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.error_error:
				showError(false);
				// Retries the current page, which an offline failure has already stepped back.
				loadOrders(page);
				break;
			case R.id.error_network:
				// While still offline, the network-error view stays up and only a toast is shown.
				if (!NetworkUtils.isConnected(BuyerInfoActivity.this)) {
					showToast(getString(R.string.request_check_net));
					return;
				}
				showNetworkError(false);
				loadOrders(page);
				break;

			case R.id.titlebar_tonglif_back:
				finish();
				break;

			case R.id.buyerInfo_phone_call:
				String phone = buyer.getPhone();
				Intent intent = new Intent();
				// ACTION_CALL places the call to the buyer's number directly instead of only
				// opening the dialer.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
				break;

			case R.id.buyerInfo_remark:
				Intent remarkIntent = new Intent(BuyerInfoActivity.this, RemarkActivity.class);
				remarkIntent.putExtra("buyer", buyer);
				// Request code 0 is what onActivityResult matches to take the edited remark back.
				startActivityForResult(remarkIntent, 0);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 1 carries a new remark in the value extra.
		if(requestCode == 0 && resultCode == 1) {
			String value = data.getStringExtra("value");
			remarkText.setText(value);
			// Updating the held Buyer as well means a second edit opens with the new text.
			buyer.setRemark(value);
		}
	}

	@Override
	public void onLoadMore() {
		page++;
		loadOrders(page);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of the orders list: position 1 opens orders[0], while
		// position 0 and anything past the last order do nothing.
		if (position > 0 && position <= orders.size()) {
			Intent intent = new Intent(BuyerInfoActivity.this, OrderDetailActivity.class);
			intent.putExtra("from", 4);
			intent.putExtra("orderNo", orders.get(position - 1).getOrderNo());
			intent.putExtra("status", orders.get(position - 1).getStatus());
			startActivity(intent);
		}
	}



	Handler handler = new BuyerInfoHandler(this);

}
