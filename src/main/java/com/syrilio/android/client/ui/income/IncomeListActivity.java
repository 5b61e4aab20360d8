/*
 * Shows a paged list of the shop's account flows, chosen by three pieces of state: rangeType
 * (yesterday or all time), flowType (income or spending) and tabType (which sub-list). Header
 * taps, and the popup opened from the active header, change range or flow through setFlowType,
 * which picks a default tab and reloads; radio taps change only the tab. Every load goes through
 * one of four loaders. Each builds its URL from rangeType and tabType, resets paging on a fresh
 * load (1001), and sends page with a callback that carries the request type. onLoadMore raises
 * page and repeats the current tab's loader with 1002.
 */
package com.syrilio.android.client.ui.income;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ChainOrderAdapter;
import com.syrilio.android.client.adapter.IncomeLogAdapter;
import com.syrilio.android.client.adapter.InviteAdapter;
import com.syrilio.android.client.adapter.PaymentAdapter;
import com.syrilio.android.client.adapter.SubsidyAdapter;
import com.syrilio.android.client.adapter.WithdrawAdapter;
import com.syrilio.android.client.app.AppSession;
import com.syrilio.android.client.model.IncomeItem;
import com.syrilio.android.client.model.OrderItem;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.model.SubsidyItem;
import com.syrilio.android.client.model.WithdrawItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;
import com.syrilio.android.client.view.MyRadioGroup;
import com.syrilio.android.client.view.ViewHolder;

import java.util.ArrayList;

public class IncomeListActivity extends BaseActivity implements
		OnClickListener, OnLoadMoreListener {
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout yesterdayLayout, totalLayout;
	private TextView yesterdayText, totalText;
	private int rangeType;// 0 yesterday 1 total
	private int flowType;// 10 income 11 pay
	CheckBox yesterdaySort, totalSort;
	PopupWindow popupWindow;
	private MyRadioGroup incomeRadioGroup;
	private RadioButton selfRadio, commissionRadio, invitedRadio, orderRadio;
	private MyRadioGroup costRadioGroup;
	private RadioButton withdrawRadio, consumeRadio;
	IncomeLogAdapter incomeAdapter;
	SubsidyAdapter subsidyAdapter;
	WithdrawAdapter withdrawAdapter;
	PaymentAdapter paymentAdapter;
	ChainOrderAdapter chainOrderAdapter;
	InviteAdapter inviteAdapter;
	/**
	 * Selected sub-list, matching the radio buttons: 100 self, 101 commission, 102 invited, 103
	 * order on the income side, 104 withdraw and 105 consume on the cost side. onClick and
	 * onLoadMore dispatch on it to pick a loader.
	 */
	int tabType;
	/**
	 * Page sent with the next request. Fresh loads set it back to 1, and onLoadMore raises it
	 * before loading.
	 */
	private int page = 1;
	int totalPages = 1;
	ArrayList<IncomeItem> incomeItems = new ArrayList<IncomeItem>();
	ArrayList<SubsidyItem> inviteItems = new ArrayList<SubsidyItem>();
	ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
	ArrayList<WithdrawItem> withdrawItems = new ArrayList<WithdrawItem>();

	private ShopInfo shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_list);

		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);

		yesterdayLayout = (LinearLayout) findViewById(R.id.linear_income_yesterday);
		yesterdayText = (TextView) findViewById(R.id.linear_income_yesterday_text);
		yesterdaySort = (CheckBox) findViewById(R.id.income_yester_sort);

		totalLayout = (LinearLayout) findViewById(R.id.linear_income_total);
		totalText = (TextView) findViewById(R.id.linear_income_total_text);
		totalSort = (CheckBox) findViewById(R.id.income_total_sort);

		incomeRadioGroup = (MyRadioGroup) findViewById(R.id.income_radiogroup);
		selfRadio = (RadioButton) findViewById(R.id.income_self);
		commissionRadio = (RadioButton) findViewById(R.id.income_commiss);
		invitedRadio = (RadioButton) findViewById(R.id.income_invited);
		orderRadio = (RadioButton) findViewById(R.id.income_order);

		costRadioGroup = (MyRadioGroup) findViewById(R.id.cost_radiogroup);
		withdrawRadio = (RadioButton) findViewById(R.id.cost_withdraw);
		consumeRadio = (RadioButton) findViewById(R.id.cost_consume);

		errorView = findViewById(R.id.error_error);
		emptyView = findViewById(R.id.error_message);
		networkErrorView = findViewById(R.id.error_network);
		TextView emptyTip = (TextView) findViewById(R.id.common_no_message_tip);
		emptyTip.setText("暂时没有该类型的收入");
		loadMoreListView = (LoadMoreListView) findViewById(R.id.income_list);

		// Shop details come from saved preferences, and a refresh is requested when none are
		// stored. shopInfo is assigned only here, so if it is null it stays null for this screen
		// and loadIncome falls back to the self type.
		shopInfo = (ShopInfo) SpUtils.getObject((Context) this, "shopInfo",
				(Object) null);
		if (null == shopInfo) {
			AppSession.getInstance().refreshShopInfo((Context) this);
		}
	}

	@Override
	protected void initData() {
		titleView.setText("收入流水明细");
		backButton.setOnClickListener(this);
		yesterdayLayout.setOnClickListener(this);
		totalLayout.setOnClickListener(this);
		selfRadio.setOnClickListener(this);
		commissionRadio.setOnClickListener(this);
		invitedRadio.setOnClickListener(this);
		orderRadio.setOnClickListener(this);
		withdrawRadio.setOnClickListener(this);
		consumeRadio.setOnClickListener(this);

		// Initial state is the yesterday range, the income flow and the self tab; the first fresh
		// load uses all three.
		rangeType = 0;
		flowType = 10;
		tabType = 100;
		loadIncome(1001);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		// Tapping the header of the range already selected opens the income/spending popup under
		// it. Tapping the other header switches range, returns to the income flow and self tab,
		// and reloads.
		case R.id.linear_income_yesterday:
			yesterdayText.setTextColor(Color.parseColor("#FF7430"));
			totalText.setTextColor(Color.parseColor("#444444"));
			if (rangeType == 0) {
				showTypePopup(yesterdayLayout);
			} else {
				rangeType = 0;
				setFlowType(10);
			}
			break;
		case R.id.linear_income_total:
			yesterdayText.setTextColor(Color.parseColor("#444444"));
			totalText.setTextColor(Color.parseColor("#FF7430"));
			if (rangeType == 1) {
				showTypePopup(totalLayout);
			} else {
				rangeType = 1;
				setFlowType(10);
			}
			break;
		// Tab taps reload only when the tab changes, so a second tap on the selected radio sends
		// no request. Tabs 100 and 101 share the income endpoint and differ only in the type
		// parameter; 102 and 103 share loadSubsidy.
		case R.id.income_self:
			if (tabType != 100) {
				tabType = 100;
				loadIncome(1001);
			}
			break;
		case R.id.income_commiss:
			if (tabType != 101) {
				tabType = 101;
				loadIncome(1001);
			}
			break;
		case R.id.income_invited:
			if (tabType != 102) {
				tabType = 102;
				loadSubsidy(1001);
			}
			break;
		case R.id.income_order:
			if (tabType != 103) {
				tabType = 103;
				loadSubsidy(1001);
			}
			break;
		case R.id.cost_withdraw:
			if (tabType != 104) {
				tabType = 104;
				loadWithdraw(1001);
			}
			break;
		case R.id.cost_consume:
			if (tabType != 105) {
				tabType = 105;
				loadPayment(1001);
			}
			break;
		default:
			break;
		}

	}

	/*** 滚动到底部加载更多 **/
	@Override
	public void onLoadMore() {
		// page is raised before the check. With page 3 of totalPages 3, it becomes 4, no loader
		// runs, and after the last-page toast the list is told loading is complete. The next fresh
		// load resets page to 1.
		page++;
		if (page <= totalPages) {
			// Same tab-to-loader mapping as onClick, but with 1002, so the loader keeps page and
			// shows neither the loading dialog nor the error reset.
			switch (tabType) {
			case 100:
				loadIncome(1002);
				break;
			case 101:
				loadIncome(1002);
				break;
			case 102:
				loadSubsidy(1002);
				break;
			case 103:
				loadSubsidy(1002);
				break;
			case 104:
				loadWithdraw(1002);
				break;
			case 105:
				loadPayment(1002);
				break;
			default:
				break;
			}
		} else {
			showToast(getString(R.string.request_last));
			loadMoreListView.onLoadComplete();
		}
	}

	@SuppressLint("InflateParams")
	private void showTypePopup(View view) {
		// The sort checkbox of the range being shown stays checked while the popup is open; the
		// dismiss listener below clears both.
		if (rangeType == 0) {
			yesterdaySort.setChecked(true);
		} else if (rangeType == 1) {
			totalSort.setChecked(true);
		}
		View popView = LayoutInflater.from(this).inflate(
				R.layout.layout_order_top_popwin, null);
		ArrayList<String> items = new ArrayList<String>();
		items.add("收入");
		items.add("支出");
		// The popup, its adapter and its click handling are built on the first call only and
		// reused afterwards. The list width therefore stays the anchor's width at first creation.
		if (popupWindow == null) {
			PopupAdapter popupAdapter = new PopupAdapter(this, items);
			popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			popupWindow.setOutsideTouchable(true);
			ListView popupListView = (ListView) popView
					.findViewById(R.id.layout_popup_listview);
			popupListView.setAdapter(popupAdapter);
			ViewGroup.LayoutParams layoutParams = popupListView
					.getLayoutParams();
			layoutParams.width = view.getWidth();
			popupListView.setLayoutParams(layoutParams);
			popupListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row 0 is the income entry and row 1 the spending entry, in the order the
					// items were added. setFlowType starts the reload before the popup closes.
					switch (position) {
					case 0:
						setFlowType(10);
						break;
					case 1:
						setFlowType(11);
						break;
					}
					popupWindow.dismiss();
				}
			});
		}
		// popupWindow.getHeight() returns the WRAP_CONTENT value given to the constructor, -2, so
		// the y offset is the anchor's top plus its height plus 1. An anchor at y 300 with height
		// 120 puts the popup at 300 - 2 + 120 + 3 = 421, just under the anchor's bottom edge at
		// 420.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] + popupWindow.getHeight() + view.getHeight() + 3);
		// The listener is set again on each show. Dismissing, whether by an item tap or an outside
		// touch, unchecks both sort boxes.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				yesterdaySort.setChecked(false);
				totalSort.setChecked(false);
			}
		});
	}

	/**
	 * Switching flow swaps the visible radio group and resets the tab to the first one of that
	 * group. setChecked does not fire the radio's click listener, so the load is started here: 11
	 * loads withdrawals, and any other value loads self income.
	 */
	private void setFlowType(int type) {
		flowType = type;
		if (flowType == 11) {
			costRadioGroup.setVisibility(View.VISIBLE);
			incomeRadioGroup.setVisibility(View.GONE);
			tabType = 104;
			withdrawRadio.setChecked(true);
			loadWithdraw(1001);
		} else {
			costRadioGroup.setVisibility(View.GONE);
			incomeRadioGroup.setVisibility(View.VISIBLE);
			tabType = 100;
			selfRadio.setChecked(true);
			loadIncome(1001);
		}
	}

	private void loadIncome(final int requestType) {
		// The URL starts as the yesterday log, so any rangeType other than 1 queries yesterday; 1
		// queries the full log.
		String url = "https://api.shop.example/shop/account/income/log/yesterday";
		if (rangeType == 0) {
			url = "https://api.shop.example/shop/account/income/log/yesterday";
		} else if (rangeType == 1) {
			url = "https://api.shop.example/shop/account/income/log";
		}
		// type narrows the income log. Tab 100 sends supply when the shop is a supplier and self
		// otherwise, including when shopInfo is null; tab 101 sends agent. Only those two tabs
		// reach this method, so all is never sent from here.
		String type = "all";
		switch (tabType) {
		case 100:
			type = shopInfo != null && shopInfo.isSupply() ? "supply" : "self";
			break;
		case 101:
			type = "agent";
			break;
		default:
			break;
		}

		// A fresh load (1001) restarts at page 1, hides any error view and shows the loading
		// dialog before the request. A load-more (1002) keeps the page that onLoadMore set. The
		// other loaders repeat this step.
		if (requestType == 1001) {
			page = 1;
			totalPages = 1;
			showErrorView(false);
			showLoadingDialog("正在加载...");
		}
		LogUtils.log(TAG, "httpGetIncome", url);
		HttpClient.get().url(url).addParams("page", String.valueOf(page))
				.addParams("type", type).build()
				.execute(new IncomeLogCallback(this, requestType));
	}

	private void loadSubsidy(final int requestType) {
		// Tab 102 reads the subsidy log and 103 the chain-order log. Both paths end in a slash, so
		// the yesterday range appends a path segment such as .../subsidy/log/yesterday, while the
		// all-time range keeps the bare trailing slash.
		String url = "https://api.shop.example/shop/account/income/subsidy/log/";
		switch (tabType) {
		case 102:
			url = "https://api.shop.example/shop/account/income/subsidy/log/";
			break;
		case 103:
			url = "https://api.shop.example/shop/account/income/chain-order/log/";
			break;
		default:
			break;
		}

		if (rangeType == 0) {
			url += "yesterday";
		}
		LogUtils.log(TAG, "httpGetInvited", url);

		if (requestType == 1001) {
			page = 1;
			totalPages = 1;
			showErrorView(false);
			showLoadingDialog("正在加载...");
		}
		HttpClient.get().url(url).addParams("page", String.valueOf(page))
				.build().execute(new SubsidyLogCallback(this, requestType));
	}

	private void loadWithdraw(final int requestType) {
		// Withdrawals here and payments below each have a single endpoint; only rangeType changes
		// their URL, through the same yesterday suffix.
		String url = "https://api.shop.example/shop/account/disbursement/withdraw/log/";
		if (rangeType == 0) {
			url += "yesterday";
		}
		LogUtils.log(TAG, "httpGetWithdraw", url);

		if (requestType == 1001) {
			page = 1;
			totalPages = 1;
			showErrorView(false);
			showLoadingDialog("正在加载...");
		}
		HttpClient.get().url(url).addParams("page", String.valueOf(page))
				.build().execute(new WithdrawLogCallback(this, requestType));
	}

	private void loadPayment(final int requestType) {
		String url = "https://api.shop.example/shop/account/disbursement/payment/log/";
		if (rangeType == 0) {
			url += "yesterday";
		}
		LogUtils.log(TAG, "httpGetConsume", url);

		if (requestType == 1001) {
			page = 1;
			totalPages = 1;
			showErrorView(false);
			showLoadingDialog("正在加载...");
		}
		HttpClient.get().url(url).addParams("page", String.valueOf(page))
				.build().execute(new PaymentLogCallback(this, requestType));
	}

	/**
	 * Popup rows for the income/spending choice. The row whose text matches the current flowType
	 * is drawn in the highlight color, so the text compares here must stay in step with the
	 * strings added in showTypePopup.
	 */
	private class PopupAdapter extends BaseAdapter {
		private ArrayList<String> items;

		private Context context;
		private LayoutInflater inflater;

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
			// Rows are inflated once and then recycled. Every call sets the color again, so a
			// recycled row never keeps an earlier highlight.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_top_bottom_popwin,
						parent, false);
			}
			TextView textView = (TextView) ViewHolder.get(convertView,
					R.id.item_text);
			textView.setTextColor(Color.parseColor("#444444"));
			String text = items.get(position);
			if (text.equals("收入") && flowType == 10) {
				textView.setTextColor(Color.parseColor("#FF7430"));
			} else if (text.equals("支出") && flowType == 11) {
				textView.setTextColor(Color.parseColor("#FF7430"));
			} else {
				textView.setTextColor(Color.parseColor("#444444"));
			}
			// An empty label leaves a recycled row's previous text in place.
			if (!StringUtils.isEmpty(text)) {
				textView.setText(text);
			}
			return convertView;
		}
	}

}
