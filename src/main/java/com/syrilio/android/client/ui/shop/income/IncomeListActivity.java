/*
 * Shows a shop's paged account log, split into an income or expense mode and a yesterday or total
 * period, each with its own sub-lists. Clicks, the type popup and setMode change the shared
 * period, mode and subType fields, then call one of four loaders with 1001 to reload from page 1.
 * loadMore, called by the list at its end, advances page and calls the same loader with 1002 to
 * append. Each loader picks its endpoint from period and subType and fills one backing list. It
 * binds a new adapter on reload, or notifies the existing adapter on append.
 */
package com.syrilio.android.client.ui.shop.income;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.ConsumeAdapter;
import com.syrilio.android.client.adapter.goods.IncomeAdapter;
import com.syrilio.android.client.adapter.goods.IncomeListAdapter;
import com.syrilio.android.client.adapter.goods.InvitedOrderAdapter;
import com.syrilio.android.client.adapter.goods.InvitedRewardAdapter;
import com.syrilio.android.client.adapter.goods.WithdrawAdapter;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Consume;
import com.syrilio.android.client.model.IncomeOrder;
import com.syrilio.android.client.model.IncomeReward;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.WithdrawLog;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.MyRadioGroup;
import com.syrilio.android.client.view.ViewCacheUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, both period headers and all six radio buttons.
 * It is also the list's load-more listener, but that hook is attached only after a first page has
 * loaded successfully.
 */
public class IncomeListActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

	private ImageView backButton;
	private TextView titleText;

	/**
	 * Tapping the header of the period already selected opens the type popup. Tapping the other
	 * header switches period instead.
	 */
	private LinearLayout yesterdayLayout, totalLayout;
	private TextView yesterdayText, totalText;
	/**
	 * Used only as open-state indicators: the current period's box is checked while the type popup
	 * shows, and both are cleared on dismiss.
	 */
	private CheckBox yesterdaySort, totalSort;
	/**
	 * The first four belong to incomeGroup and the last two to costGroup. setMode shows only one
	 * group at a time, according to mode.
	 */
	private RadioButton selfRadio, commissionRadio, invitedRadio, orderRadio, withdrawRadio, consumeRadio;
	private MyRadioGroup incomeGroup, costGroup;

	/**
	 * One adapter per subType. 100 and 101 share selfIncomeList, and 102 and 103 share
	 * invitedList, so switching between such a pair reloads the shared list from page 1 rather
	 * than reusing what is there.
	 */
	private IncomeAdapter selfIncomeAdapter;
	private IncomeListAdapter agentIncomeAdapter;
	private InvitedRewardAdapter invitedAdapter;
	private InvitedOrderAdapter chainOrderAdapter;
	private WithdrawAdapter withdrawAdapter;
	private ConsumeAdapter paymentAdapter;
	/**
	 * Shared by all four loaders: page is the page requested next, and totalPages comes from the
	 * last successful response. A 1001 load resets both to 1.
	 */
	private int page = 1, totalPages = 1;
	/**
	 * Handed to adapters by reference and cleared in place on reload. A later append therefore
	 * only needs notifyDataSetChanged on the adapter built during the reload.
	 */
	private ArrayList<IncomeOrder> selfIncomeList = new ArrayList<IncomeOrder>();
	private ArrayList<IncomeReward> invitedList = new ArrayList<IncomeReward>();
	private ArrayList<Consume> paymentList = new ArrayList<Consume>();
	private ArrayList<WithdrawLog> withdrawList = new ArrayList<WithdrawLog>();

	/**
	 * Built on the first showTypePopup call and reused afterwards, together with its item click
	 * listener.
	 */
	private PopupWindow typePopup;
	// subType: 100 self, 101 agent, 102 invited, 103 chain order, 104 withdraw, 105 payment
	// mode: 10 income, 11 expense; period: 0 yesterday, 1 total
	private int subType, mode, period;
	/**
	 * Read from preferences in initViews. loadIncomeLog uses it to choose the type parameter for
	 * the self sub-list.
	 */
	private Shop shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before the null check, because it is the step that loads shopInfo.
		// With no stored shop, the activity returns to login and initData never runs, so no
		// listeners or requests are set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_list);
		initViews();
		if (shopInfo == null) return;
		initData();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_name);
		yesterdayLayout = (LinearLayout) findViewById(R.id.linear_income_yesterday);
		yesterdayText = (TextView) findViewById(R.id.linear_income_yesterday_text);
		yesterdaySort = (CheckBox) findViewById(R.id.income_yester_sort);
		totalLayout = (LinearLayout) findViewById(R.id.linear_income_total);
		totalText = (TextView) findViewById(R.id.linear_income_total_text);
		totalSort = (CheckBox) findViewById(R.id.income_total_sort);
		incomeGroup = (MyRadioGroup) findViewById(R.id.income_radiogroup);
		selfRadio = (RadioButton) findViewById(R.id.income_self);
		commissionRadio = (RadioButton) findViewById(R.id.income_commiss);
		invitedRadio = (RadioButton) findViewById(R.id.income_invited);
		orderRadio = (RadioButton) findViewById(R.id.income_order);
		costGroup = (MyRadioGroup) findViewById(R.id.cost_radiogroup);
		withdrawRadio = (RadioButton) findViewById(R.id.cost_withdraw);
		consumeRadio = (RadioButton) findViewById(R.id.cost_consume);

		errorView = (View) findViewById(R.id.error_error);
		loadingView = (View) findViewById(R.id.error_message);
		emptyView = (View) findViewById(R.id.error_network);
		((TextView) findViewById(R.id.common_no_message_tip)).setText("暂时没有该类型的收入");
		loadMoreListView = (LoadMoreListView) findViewById(R.id.income_list);

		// The null default means a missing stored shop shows up as null here.
		shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
		if (shopInfo == null) AppManager.getInstance().returnToLogin(this);
	}

	@Override
	protected void initData() {
		titleText.setText("收入流水明细");
		backButton.setOnClickListener(this);
		yesterdayLayout.setOnClickListener(this);
		totalLayout.setOnClickListener(this);
		selfRadio.setOnClickListener(this);
		commissionRadio.setOnClickListener(this);
		invitedRadio.setOnClickListener(this);
		orderRadio.setOnClickListener(this);
		withdrawRadio.setOnClickListener(this);
		consumeRadio.setOnClickListener(this);

		period = 0;
		mode = 10;
		subType = 100;
		// 1001 reloads the first page, 1002 loads the next page
		loadIncomeLog(1001);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.linear_income_yesterday:
				// The selected header text gets the accent colour and the other header the neutral
				// grey.
				yesterdayText.setTextColor(Color.parseColor("#FF7430"));
				totalText.setTextColor(Color.parseColor("#444444"));
				// A repeated tap on yesterday opens the mode popup. Otherwise period switches to 0
				// and setMode(10) forces income mode, resets subType to 100 and reloads.
				if (period == 0) {
					showTypePopup(yesterdayLayout);
				} else {
					period = 0;
					setMode(10);
				}
				break;
			case R.id.linear_income_total:
				yesterdayText.setTextColor(Color.parseColor("#444444"));
				totalText.setTextColor(Color.parseColor("#FF7430"));
				if (period == 1) {
					showTypePopup(totalLayout);
				} else {
					period = 1;
					setMode(10);
				}
				break;
			// Each radio case reloads only when its subType differs from the current one, so
			// tapping the selected button again sends no request.
			case R.id.income_self:
				if (subType != 100) {
					subType = 100;
					loadIncomeLog(1001);
				}
				break;
			case R.id.income_commiss:
				if (subType != 101) {
					subType = 101;
					loadIncomeLog(1001);
				}
				break;
			case R.id.income_invited:
				if (subType != 102) {
					subType = 102;
					// 102 and 103 share loadInvitedLog, which picks the endpoint from subType
					// internally. 100 and 101 likewise share loadIncomeLog.
					loadInvitedLog(1001);
				}
				break;
			case R.id.income_order:
				if (subType != 103) {
					subType = 103;
					loadInvitedLog(1001);
				}
				break;
			case R.id.cost_withdraw:
				if (subType != 104) {
					subType = 104;
					loadWithdrawLog(1001);
				}
				break;
			case R.id.cost_consume:
				if (subType != 105) {
					subType = 105;
					loadPaymentLog(1001);
				}
				break;
		}
	}

	@Override
	public void loadMore() {
		// page is incremented before the check. With totalPages 2 and page 1, the call raises page
		// to 2 and loads it. The next call raises it to 3, which is greater than 2, so no request
		// is made and setNoMoreData is called. A failed append decrements page in the callback, so
		// the next scroll retries the same page.
		page++;
		if (page <= totalPages) {
			switch (subType) {
				case 100:
					loadIncomeLog(1002);
					break;
				case 101:
					loadIncomeLog(1002);
					break;
				case 102:
					loadInvitedLog(1002);
					break;
				case 103:
					loadInvitedLog(1002);
					break;
				case 104:
					loadWithdrawLog(1002);
					break;
				case 105:
					loadPaymentLog(1002);
					break;
			}
		} else {
			loadMoreListView.setNoMoreData();
		}
	}

	@SuppressLint("InflateParams")
	private void showTypePopup(View anchor) {
		if (period == 0) {
			yesterdaySort.setChecked(true);
		} else if (period == 1) {
			totalSort.setChecked(true);
		}
		View contentView = LayoutInflater.from(IncomeListActivity.this).inflate(R.layout.layout_order_top_popwin, null);
		ArrayList<String> list = new ArrayList<String>();
		list.add("收入");
		list.add("支出");
		// The popup, its adapter and its item listener are built only on the first call. Later
		// calls just show the existing popup at the new anchor.
		if (typePopup == null) {
			TypePopupAdapter popupAdapter = new TypePopupAdapter(IncomeListActivity.this, list);
			typePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			typePopup.setBackgroundDrawable(new ColorDrawable(0x0));
			typePopup.setOutsideTouchable(true);
			ListView typeListView = (ListView) contentView.findViewById(R.id.layout_popup_listview);
			typeListView.setAdapter(popupAdapter);
			ViewGroup.LayoutParams layoutParams = typeListView.getLayoutParams();
			// The list width is taken from the anchor used the first time the popup is built,
			// matching that header cell's width.
			layoutParams.width = anchor.getWidth();
			typeListView.setLayoutParams(layoutParams);

			typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The popup is dismissed before setMode runs. Position 0 maps to income mode
					// 10 and position 1 to expense mode 11, in the order the list was filled.
					if (typePopup != null && typePopup.isShowing()) {
						typePopup.dismiss();
					}
					switch (position) {
						case 0:
							setMode(10);
							break;
						case 1:
							setMode(11);
							break;
					}
				}
			});
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Screen coordinates are used. The popup was built with WRAP_CONTENT, so getHeight returns
		// -2. For an anchor at top 200 and 48 high, y = 200 - 2 + 48 + 3 = 249, just below the
		// anchor.
		typePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + typePopup.getHeight() + anchor.getHeight() + 3);
		// Set on every call, replacing the previous listener. It unchecks both boxes, whichever
		// one showCase checked.
		typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				yesterdaySort.setChecked(false);
				totalSort.setChecked(false);
			}
		});
	}

	private void setMode(int type) {
		// Switching mode always resets subType to the first button of the group now shown, checks
		// that button and reloads page 1. Because a period change also calls this with 10,
		// changing period always lands on income and self.
		mode = type;
		if (mode == 11) {
			costGroup.setVisibility(View.VISIBLE);
			incomeGroup.setVisibility(View.GONE);
			subType = 104;
			withdrawRadio.setChecked(true);
			loadWithdrawLog(1001);
		} else {
			costGroup.setVisibility(View.GONE);
			incomeGroup.setVisibility(View.VISIBLE);
			subType = 100;
			selfRadio.setChecked(true);
			loadIncomeLog(1001);
		}
	}

	private void loadIncomeLog(final int taskType) {
		// The endpoint depends only on period: the yesterday endpoint for 0 and the full log for
		// 1.
		String url = "https://api.example/shop/account/income/log/yesterday";
		if (period == 0) {
			url = "https://api.example/shop/account/income/log/yesterday";
		} else if (period == 1) {
			url = "https://api.example/shop/account/income/log";
		}
		// The type parameter is "supply" or "self" for subType 100, depending on the shop's
		// supplier flag, and "agent" for 101.
		String type = "all";
		switch (subType) {
			case 100:
				type = shopInfo.isSupplier() ? "supply" : "self";
				break;
			case 101:
				type = "agent";
				break;
		}
		if (taskType == 1001) {
			// A reload resets paging and shows the progress dialog. An append keeps the page value
			// loadMore already advanced.
			page = 1;
			totalPages = 1;
			setListState(false);
			showProgress("正在加载...");
		}
		LogUtils.logError(tag, "httpGetIncome", url);
		OkHttpClientManager.getBuilder()
				.url(url)
				.addParam("page", String.valueOf(page))
				.addParam("type", type)
				.build()
				.enqueue(new StringCallback() {
					@Override
					public void onFailure(Call call, Exception e) {
						// A failed reload shows the error state. A failed append steps page back
						// so the next scroll requests the same page again.
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						dismissProgress();
						if (taskType == 1001) {
							setErrorState(true);
						} else {
							page--;
						}
						showToastById(R.string.fail_server);
						loadMoreListView.onLoadComplete();
					}

					@Override
					public void onSuccess(String response) {
						// An unparsable body becomes an empty object. optInt then returns 0, and
						// the getJSONObject call for data throws, which ends in the catch block
						// below.
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						LogUtils.logBooleanError(tag, json.toString(), true);
						try {
							int code = json.optInt("statusCode");
							dismissProgress();
							if (code == 0) {
								setErrorState(false);
								JSONObject data = json.getJSONObject("data");
								JSONArray source = data.getJSONArray("source");
								// totalPages is overwritten on every successful page, so loadMore
								// always compares against the latest count from the server.
								totalPages = data.getInt("totalPages");
								switch (taskType) {
									case 1001:
										// The list is refilled in place, and a fresh adapter of
										// the kind matching subType is bound. Both income subTypes
										// parse with the same parser.
										selfIncomeList.clear();
										selfIncomeList.addAll(JsonParser2.parseCommissionOrders(source));
										if (subType == 100) {
											selfIncomeAdapter = new IncomeAdapter(IncomeListActivity.this, selfIncomeList);
											loadMoreListView.setAdapter(selfIncomeAdapter);
										} else if (subType == 101) {
											agentIncomeAdapter = new IncomeListAdapter(IncomeListActivity.this, selfIncomeList);
											loadMoreListView.setAdapter(agentIncomeAdapter);
										}
										loadMoreListView.setLoadMoreListen(IncomeListActivity.this);
										// An empty first page switches the view to the empty
										// state, which shows the "no income of this type" tip set
										// in initViews.
										if (selfIncomeList.size() == 0) {
											setListState(true);
										} else {
											setListState(false);
										}
										break;
									case 1002:
										// Append relies on the adapter created by the earlier
										// reload of the same subType.
										selfIncomeList.addAll(JsonParser2.parseCommissionOrders(source));
										if (subType == 100) {
											selfIncomeAdapter.notifyDataSetChanged();
										} else if (subType == 101) {
											agentIncomeAdapter.notifyDataSetChanged();
										}
										break;
								}
							} else if (code == 1) {
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(json.getString("msg"));
								if (taskType == 1001) setErrorState(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (taskType == 1001) setErrorState(true);
							showToast(getString(R.string.request_fail));
						}
						// Called after every success-path outcome, including error codes and parse
						// failures, so the list's load-more state is reset.
						loadMoreListView.onLoadComplete();
					}
				});
	}

	private void loadInvitedLog(final int taskType) {
		// Subsidy log for 102 and chain-order log for 103. In period 0, "yesterday" is appended to
		// the path.
		String url = "https://api.example/shop/account/income/subsidy/log/";
		switch (subType) {
			case 102:
				url = "https://api.example/shop/account/income/subsidy/log/";
				break;
			case 103:
				url = "https://api.example/shop/account/income/chain-order/log/";
				break;
		}
		if (period == 0) {
			url = url + "yesterday";
		}
		LogUtils.logError(tag, "httpGetInvited", url);
		if (taskType == 1001) {
			page = 1;
			totalPages = 1;
			setListState(false);
			showProgress("正在加载...");
		}
		OkHttpClientManager.getBuilder()
				.url(url)
				.addParam("page", String.valueOf(page))
				.build()
				.enqueue(new StringCallback() {
					@Override
					public void onFailure(Call call, Exception e) {
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						if (taskType == 1001) {
							setErrorState(true);
						} else {
							page--;
						}
						showToast(getString(R.string.request_fail));
						dismissProgress();
						loadMoreListView.onLoadComplete();
					}

					@Override
					public void onSuccess(String response) {
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						LogUtils.logBooleanError(tag, json.toString(), true);
						try {
							// The status code is read as a string and converted. A missing or
							// non-numeric value throws and ends in the catch block, unlike the
							// optInt used in loadIncomeLog.
							int code = Integer.valueOf(json.getString("statusCode"));
							if (code == 0) {
								JSONObject data = json.getJSONObject("data");
								JSONArray source = data.getJSONArray("source");
								totalPages = data.getInt("totalPages");
								switch (taskType) {
									case 1001:
										invitedList.clear();
										// Both invited subTypes parse with parseChainOrders into
										// the one shared invitedList. Only the adapter differs.
										invitedList.addAll(JsonParser2.parseChainOrders(source));
										if (subType == 102) {
											invitedAdapter = new InvitedRewardAdapter(IncomeListActivity.this, invitedList);
											loadMoreListView.setAdapter(invitedAdapter);
										} else if (subType == 103) {
											chainOrderAdapter = new InvitedOrderAdapter(IncomeListActivity.this, invitedList);
											loadMoreListView.setAdapter(chainOrderAdapter);
										}
										loadMoreListView.setLoadMoreListen(IncomeListActivity.this);
										if (invitedList.size() == 0) {
											setListState(true);
										} else {
											setListState(false);
										}
										break;
									case 1002:
										invitedList.addAll(JsonParser2.parseChainOrders(source));
										if (subType == 102) {
											invitedAdapter.notifyDataSetChanged();
										} else if (subType == 103) {
											chainOrderAdapter.notifyDataSetChanged();
										}
										break;
								}
							} else if (code == 1) {
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(json.getString("msg"));
								if (taskType == 1001) setErrorState(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (taskType == 1001) setErrorState(true);
							showToast(getString(R.string.request_fail_list));
						}
						// Unlike loadIncomeLog, the progress dialog is dismissed here after every
						// success-path outcome, not before the status check.
						dismissProgress();
						loadMoreListView.onLoadComplete();
					}
				});
	}

	private void loadWithdrawLog(final int taskType) {
		// There is a single withdrawal endpoint, with "yesterday" appended for period 0. Expense
		// mode reaches it through setMode or the withdraw radio.
		String url = "https://api.example/shop/account/disbursement/withdraw/log/";
		if (period == 0) {
			url = "https://api.example/shop/account/disbursement/withdraw/log/" + "yesterday";
		}
		LogUtils.logError(tag, "httpGetWithdraw", url);
		if (taskType == 1001) {
			page = 1;
			totalPages = 1;
			setListState(false);
			showProgress("正在加载...");
		}
		OkHttpClientManager.getBuilder()
				.url(url)
				.addParam("page", String.valueOf(page))
				.build()
				.enqueue(new StringCallback() {
					@Override
					public void onFailure(Call call, Exception e) {
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						if (taskType == 1001) {
							setErrorState(true);
						} else {
							page--;
						}
						showToast(getString(R.string.request_fail));
						dismissProgress();
						loadMoreListView.onLoadComplete();
					}

					@Override
					public void onSuccess(String response) {
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						LogUtils.logBooleanError(tag, json.toString(), true);
						try {
							int code = Integer.valueOf(json.getString("statusCode"));
							if (code == 0) {
								// optString gives an empty string when data is absent. Such a
								// response counts as an empty list and shows the empty state, not
								// an error.
								if (!StringUtils.isEmpty(json.optString("data"))) {
									JSONObject data = json.getJSONObject("data");
									JSONArray source = data.getJSONArray("source");
									totalPages = data.getInt("totalPages");
									switch (taskType) {
										case 1001:
											withdrawList.clear();
											// A reload replaces the list contents and binds a new
											// WithdrawAdapter. An append adds the parsed rows to
											// the same list.
											withdrawList.addAll(JsonParser2.parseWithdrawals(source));
											withdrawAdapter = new WithdrawAdapter(IncomeListActivity.this, withdrawList);
											loadMoreListView.setAdapter(withdrawAdapter);
											loadMoreListView.setLoadMoreListen(IncomeListActivity.this);
											if (withdrawList.size() == 0) {
												setListState(true);
											} else {
												setListState(false);
											}
											break;
										case 1002:
											withdrawList.addAll(JsonParser2.parseWithdrawals(source));
											withdrawAdapter.notifyDataSetChanged();
											break;
									}
								} else {
									setListState(true);
								}
							} else if (code == 1) {
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(json.getString("msg"));
								if (taskType == 1001) setErrorState(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (taskType == 1001) setErrorState(true);
							showToast(getString(R.string.request_fail_list));
						}
						dismissProgress();
						loadMoreListView.onLoadComplete();
					}
				});
	}

	private void loadPaymentLog(final int taskType) {
		// Works like loadWithdrawLog, but on the payment path, parsing with parseDisbursements
		// into paymentList behind a ConsumeAdapter.
		String url = "https://api.example/shop/account/disbursement/payment/log/";
		if (period == 0) {
			url = "https://api.example/shop/account/disbursement/payment/log/" + "yesterday";
		}
		LogUtils.logError(tag, "httpGetConsume", url);
		if (taskType == 1001) {
			page = 1;
			totalPages = 1;
			setListState(false);
			showProgress("正在加载...");
		}
		OkHttpClientManager.getBuilder()
				.url(url)
				.addParam("page", String.valueOf(page))
				.build()
				.enqueue(new StringCallback() {
					@Override
					public void onFailure(Call call, Exception e) {
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						if (taskType == 1001) {
							setErrorState(true);
						} else {
							page--;
						}
						showToast(getString(R.string.request_fail));
						dismissProgress();
						loadMoreListView.onLoadComplete();
					}

					@Override
					public void onSuccess(String response) {
						JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
						LogUtils.logBooleanError(tag, json.toString(), true);
						try {
							int code = Integer.valueOf(json.getString("statusCode"));
							if (code == 0) {
								// As for withdrawals, an absent data field counts as an empty
								// result and shows the empty state.
								if (!StringUtils.isEmpty(json.optString("data"))) {
									JSONObject data = json.getJSONObject("data");
									JSONArray source = data.getJSONArray("source");
									totalPages = data.getInt("totalPages");
									switch (taskType) {
										case 1001:
											paymentList.clear();
											paymentList.addAll(JsonParser2.parseDisbursements(source));
											paymentAdapter = new ConsumeAdapter(IncomeListActivity.this, paymentList);
											loadMoreListView.setAdapter(paymentAdapter);
											loadMoreListView.setLoadMoreListen(IncomeListActivity.this);
											if (paymentList.size() == 0) {
												setListState(true);
											} else {
												setListState(false);
											}
											break;
										case 1002:
											paymentList.addAll(JsonParser2.parseDisbursements(source));
											paymentAdapter.notifyDataSetChanged();
											break;
									}
								} else {
									setListState(true);
								}
							} else if (code == 1) {
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(json.getString("msg"));
								if (taskType == 1001) setErrorState(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (taskType == 1001) setErrorState(true);
							showToast(getString(R.string.request_fail_list));
						}
						dismissProgress();
						loadMoreListView.onLoadComplete();
					}
				});
	}

	/**
	 * Lists the mode labels for the type popup. It reads the activity's mode each time a row is
	 * drawn, so the entry for the current mode shows in the accent colour.
	 */
	private class TypePopupAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<String> items;

		public TypePopupAdapter(Context context, ArrayList<String> items) {
			this.items = items;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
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
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered. findCachedView then
				// looks up the text view on the reused row.
				convertView = inflater.inflate(R.layout.item_top_bottom_popwin, parent, false);
			}
			TextView itemText = (TextView) ViewCacheUtil.findCachedView(convertView, R.id.item_text);
			// The colour is reset before choosing, because a recycled row may still carry the
			// accent colour from an earlier binding.
			itemText.setTextColor(Color.parseColor("#444444"));
			String str = items.get(position);
			// The first label is highlighted only in mode 10 and the second only in mode 11. Every
			// other case falls back to grey.
			if (str.equals("收入") && mode == 10) {
				itemText.setTextColor(Color.parseColor("#FF7430"));
			} else if (str.equals("支出") && mode == 11) {
				itemText.setTextColor(Color.parseColor("#FF7430"));
			} else {
				itemText.setTextColor(Color.parseColor("#444444"));
			}
			// An empty label leaves the row's previous text in place rather than clearing it.
			if (!StringUtils.isEmpty(str)) {
				itemText.setText(str);
			}

			return convertView;
		}
	}

}
