/*
 * Shows a shop's income summary. Each time the screen resumes, loadIncome requests the account
 * endpoint, and when the status code is 0, showIncome turns the cent amounts into two-decimal yuan
 * strings, fills the views and shows the content. showIncome also stores the yesterday and total
 * breakdown strings and the usable balance in fields. onClick later reads these to switch the
 * breakdown between the yesterday and total tabs and to pass the balance to the withdraw screens.
 * A failed request or any other status code hides the content and shows an error view that retries
 * the load when tapped, except status 1, which opens login.
 */
package com.syrilio.android.client.ui.shop.income;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.CertificationActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;

	private TextView titleView;

	private TextView withdrawTxt;

	private TextView addBankTxt;

	private LinearLayout contentLayout;

	private LinearLayout yesterdayLayout;

	private LinearLayout totalLayout;

	private RelativeLayout detailLayout;

	private RelativeLayout bankCardLayout;

	private View yesterdayLine;

	private View totalLine;

	private TextView yesterdayIncomeText;

	private TextView totalIncomeText;

	private TextView selfIncomeText;

	private TextView commissionText;

	private TextView recommendText;

	private TextView shareText;

	private TextView ableText;

	private TextView unableText;

	private LinearLayout withdrawLayout;

	private LinearLayout withdrawingLayout;

	private LinearLayout unwithdrawLayout;

	private TextView withdrawText;

	private TextView withdrawingText;

	private TextView unwithdrawText;

	private View errorView;

	/**
	 * Usable balance in yuan, set from usableBalance by showIncome and passed as the float extra
	 * "balance" to WithdrawActivity and DisWithdrawActivity; it stays 0 until a load succeeds.
	 */
	private float balance;

	/**
	 * Yesterday breakdown amounts, already formatted by showIncome, so onClick can show them again
	 * when the yesterday tab is picked without sending another request.
	 */
	private String selfOrderIncome;

	private String agentOrderIncome;

	private String shopChainSubsidyIncome;

	private String shopChainOrderSubsidyIncome;

	/**
	 * The same four amounts for the total tab, filled from totalIncomeStatistic.
	 */
	private String totalSelfOrderIncome;

	private String totalAgentOrderIncome;

	private String totalShopChainSubsidyIncome;

	private String totalShopChainOrderSubsidyIncome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		// initViews must run before initData, because initData attaches listeners to the views
		// that initViews finds.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		withdrawTxt = (TextView) findViewById(R.id.income_withdraw_txt);
		addBankTxt = (TextView) findViewById(R.id.income_add_bank_txt);
		contentLayout = (LinearLayout) findViewById(R.id.linear_content);
		yesterdayLayout = (LinearLayout) findViewById(R.id.linear_income_yesterday);
		yesterdayIncomeText = (TextView) findViewById(R.id.income_yesterday);
		totalLayout = (LinearLayout) findViewById(R.id.linear_income_total);
		yesterdayLine = findViewById(R.id.line_yesterday);
		totalLine = findViewById(R.id.line_total);
		totalIncomeText = (TextView) findViewById(R.id.income_total);
		selfIncomeText = (TextView) findViewById(R.id.income_self);
		commissionText = (TextView) findViewById(R.id.income_commiss);
		recommendText = (TextView) findViewById(R.id.income_recommend);
		shareText = (TextView) findViewById(R.id.income_share);
		ableText = (TextView) findViewById(R.id.income_able);
		unableText = (TextView) findViewById(R.id.income_unable);
		withdrawLayout = (LinearLayout) findViewById(R.id.income_withdraw_linear);
		withdrawingLayout = (LinearLayout) findViewById(R.id.income_withdrawing_linear);
		unwithdrawLayout = (LinearLayout) findViewById(R.id.income_unwithdraw_linear);
		withdrawText = (TextView) findViewById(R.id.income_withdraw);
		withdrawingText = (TextView) findViewById(R.id.income_withdrawing);
		unwithdrawText = (TextView) findViewById(R.id.income_unwithdraw);
		detailLayout = (RelativeLayout) findViewById(R.id.linear_income_detail);
		bankCardLayout = (RelativeLayout) findViewById(R.id.linear_bank_card);
		errorView = findViewById(R.id.error);

		// Both stay hidden until a load finishes: the content is shown by showIncome, and the
		// error view by a failed request or an unexpected response.
		contentLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		titleView.setText("我的收入");
		// Each view registered here has a matching case in onClick, which tells them apart by view
		// id.
		backButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		withdrawTxt.setOnClickListener(this);
		addBankTxt.setOnClickListener(this);
		yesterdayLayout.setOnClickListener(this);
		totalLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		withdrawLayout.setOnClickListener(this);
		withdrawingLayout.setOnClickListener(this);
		unwithdrawLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the withdraw or bank card screens shows fresh
		// amounts. The underline is set to the yesterday tab at once, matching showIncome, which
		// always fills the breakdown with yesterday values.
		loadIncome();
		yesterdayLine.setVisibility(View.VISIBLE);
		totalLine.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.linear_income_yesterday:
			yesterdayLine.setVisibility(View.VISIBLE);
			totalLine.setVisibility(View.INVISIBLE);
			// Zero amounts format as "0.00" and are shown as a plain "0". For example, 0 cents
			// displays "0", while 7 cents displays "0.07".
			selfIncomeText.setText(selfOrderIncome.equals("0.00") ? "0" : selfOrderIncome);
			commissionText.setText(agentOrderIncome.equals("0.00") ? "0" : agentOrderIncome);
			recommendText.setText(shopChainSubsidyIncome.equals("0.00") ? "0" : shopChainSubsidyIncome);
			shareText.setText(shopChainOrderSubsidyIncome.equals("0.00") ? "0" : shopChainOrderSubsidyIncome);
			break;
		case R.id.linear_income_total:
			yesterdayLine.setVisibility(View.INVISIBLE);
			totalLine.setVisibility(View.VISIBLE);
			selfIncomeText.setText(totalSelfOrderIncome.equals("0.00") ? "0" : totalSelfOrderIncome);
			commissionText.setText(totalAgentOrderIncome.equals("0.00") ? "0" : totalAgentOrderIncome);
			recommendText.setText(totalShopChainSubsidyIncome.equals("0.00") ? "0" : totalShopChainSubsidyIncome);
			shareText.setText(totalShopChainOrderSubsidyIncome.equals("0.00") ? "0" : totalShopChainOrderSubsidyIncome);
			break;
		case R.id.income_withdraw_txt:
			Intent intentWithdraw = new Intent(this, WithdrawActivity.class);
			intentWithdraw.putExtra("balance", balance);
			startActivity(intentWithdraw);
			break;
		case R.id.income_add_bank_txt:
			Shop shop = UserSession.getShopInfo(this);
			// Adding a card needs either personal or enterprise authentication. Without either
			// one, the user is sent to certification, and the break skips AddBankCardActivity.
			if (!shop.isHaveUserAuthentication() && !shop.isHaveEnterpriseAuthentication()) {
				showToast("实名认证后可以添加银行卡");
				openActivity(CertificationActivity.class);
				break;
			}
			openActivity(AddBankCardActivity.class);
			break;
		case R.id.linear_income_detail:
			openActivity(IncomeListActivity.class);
			break;
		case R.id.income_withdraw_linear:
			Intent intentList = new Intent(this, WithdrawListActivity.class);
			// The list screen gets type 0 from the withdrawn row and type 1 from the withdrawing
			// row.
			intentList.putExtra("type", 0);
			startActivity(intentList);
			break;
		case R.id.income_withdrawing_linear:
			Intent intentListWait = new Intent(this, WithdrawListActivity.class);
			intentListWait.putExtra("type", 1);
			startActivity(intentListWait);
			break;
		case R.id.income_unwithdraw_linear:
			Intent intentDisList = new Intent(this, DisWithdrawActivity.class);
			// Passes the same usable balance as the withdraw button.
			intentDisList.putExtra("balance", balance);
			startActivity(intentDisList);
			break;
		case R.id.linear_bank_card:
			openActivity(MyBankCardActivity.class);
			break;
		case R.id.error:
			// Tapping the error view retries the same request.
			loadIncome();
			break;
		}
	}

	/**
	 * 获取我的收入
	 */
	private void loadIncome() {
		// Both callbacks dismiss the progress shown here on every path.
		showProgress(getString(R.string.obtain_income_info));
		final String url = "https://api.store.example/shop/account";
		OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception exception) {
				dismissProgress();
				exception.printStackTrace();
				LogUtils.logError(tag, "onError", exception.toString());
				showToastById(R.string.fail_server);
				// Hides the content even when an earlier load had filled it, so old amounts are
				// not left on screen after a failed refresh.
				errorView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {
				// An unparsable body becomes an empty object. The statusCode lookup then throws
				// and is caught, and the error view is shown in place of the content.
				JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
				LogUtils.logBooleanError(tag, object.toString(), true);
				try {
					// statusCode is read as a string and then parsed, so a missing key or a
					// non-numeric value throws into the catch below and shows the error view.
					int statusCode = Integer.valueOf(object.getString("statusCode"));
					if (statusCode == 0) {
						showIncome(object);
					} else if (statusCode == 1) {
						// On this path neither the content nor the error view changes.
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
					} else {
						dismissProgress();
						showToastById(R.string.fail_info);
						contentLayout.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					contentLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				}
				// Runs after every branch and after the catch, so the success and exception paths
				// also end with the progress dismissed.
				dismissProgress();
			}
		});
	}

	/**
	 * Fills the income views from the response; amounts arrive in cents.
	 */
	private void showIncome(JSONObject object) {
		// Each lookup passes a fallback, null for the nested objects and 0L for the amounts.
		JSONObject data = JsonUtils.getJSONObject(object, "data", null);

		long yesterday = JsonUtils.getLong(data, "yesterdayIncome", 0L);
		long total = JsonUtils.getLong(data, "totalIncome", 0L);
		// This local balance hides the field of the same name. The field is set from usableBalance
		// below, and this value only feeds the available amount.
		long balance = JsonUtils.getLong(data, "balance", 0L);
		long lockMoney = JsonUtils.getLong(data, "lockMoney", 0L);
		long usable = JsonUtils.getLong(data, "usableBalance", 0L);
		long applyWithdrawals = JsonUtils.getLong(data, "applyWithdrawals", 0L);
		long totalWithdrawals = JsonUtils.getLong(data, "totalWithdrawals", 0L);

		JSONObject yesterdayIncomeStatistic = JsonUtils.getJSONObject(data, "yesterdayIncomeStatistic", null);
		long selfOrderIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "selfOrderIncome", 0L);
		long agentOrderIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "agentOrderIncome", 0L);
		long shopChainSubsidyIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "shopChainSubsidyIncome", 0L);
		long shopChainOrderSubsidyIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "shopChainOrderSubsidyIncome", 0L);

		JSONObject totalIncomeStatistic = JsonUtils.getJSONObject(data, "totalIncomeStatistic", null);
		long totalSelfOrderIncome = JsonUtils.getLong(totalIncomeStatistic, "selfOrderIncome", 0L);
		long totalAgentOrderIncome = JsonUtils.getLong(totalIncomeStatistic, "agentOrderIncome", 0L);
		long totalShopChainSubsidyIncome = JsonUtils.getLong(totalIncomeStatistic, "shopChainSubsidyIncome", 0L);
		long totalShopChainOrderSubsidyIncome = JsonUtils.getLong(totalIncomeStatistic, "shopChainOrderSubsidyIncome", 0L);

		// The pattern gives at least one integer digit, exactly two decimals and no grouping, so
		// 1234567 cents prints as "12345.67".
		DecimalFormat df = new DecimalFormat("##0.00");
		double yesterdayFloat = 0;
		double totalFloat = 0;
		double balanceFloat = 0;
		double lockMoneyFloat = 0;
		double totalWithdrawalsFloat = 0;
		double applyWithdrawalsFloat = 0;
		// Amounts arrive in cents and are divided by 100 to yuan as doubles, which keep cent
		// precision. For example, 12345 becomes 123.45, and 5 becomes "0.05" once formatted.
		yesterdayFloat = yesterday / 100.0;
		totalFloat = total / 100.0;
		balanceFloat = balance / 100.0;
		lockMoneyFloat = lockMoney / 100.0;
		totalWithdrawalsFloat = totalWithdrawals / 100.0;
		applyWithdrawalsFloat = applyWithdrawals / 100.0;
		double usableYuan = usable / 100.0;
		// Stored as a float because the withdraw screens receive it as a float Intent extra.
		this.balance = (float) usableYuan;
		this.selfOrderIncome = df.format(selfOrderIncome / 100.0);
		this.agentOrderIncome = df.format(agentOrderIncome / 100.0);
		this.shopChainSubsidyIncome = df.format(shopChainSubsidyIncome / 100.0);
		this.shopChainOrderSubsidyIncome = df.format(shopChainOrderSubsidyIncome / 100.0);
		this.totalSelfOrderIncome = df.format(totalSelfOrderIncome / 100.0);
		this.totalAgentOrderIncome = df.format(totalAgentOrderIncome / 100.0);
		this.totalShopChainSubsidyIncome = df.format(totalShopChainSubsidyIncome / 100.0);
		this.totalShopChainOrderSubsidyIncome = df.format(totalShopChainOrderSubsidyIncome / 100.0);

		// The headline amounts use a greater-than-zero check instead of the string comparison, so
		// zero and negative values both show "0".
		yesterdayIncomeText.setText(yesterdayFloat > 0 ? df.format(yesterdayFloat) : "0");
		totalIncomeText.setText(totalFloat > 0 ? df.format(totalFloat) : "0");

		selfIncomeText.setText(this.selfOrderIncome.equals("0.00") ? "0" : this.selfOrderIncome);
		commissionText.setText(this.agentOrderIncome.equals("0.00") ? "0" : this.agentOrderIncome);
		recommendText.setText(this.shopChainSubsidyIncome.equals("0.00") ? "0" : this.shopChainSubsidyIncome);
		shareText.setText(this.shopChainOrderSubsidyIncome.equals("0.00") ? "0" : this.shopChainOrderSubsidyIncome);

		// Available is balance minus locked money. For example, a balance of 50000 and lockMoney
		// of 12000 cents give 500.00 - 120.00 = "380.00", and a locked amount at or above the
		// balance shows "0".
		ableText.setText(balanceFloat - lockMoneyFloat > 0 ? df.format(balanceFloat - lockMoneyFloat) : "0");
		unableText.setText(lockMoneyFloat > 0 ? df.format(lockMoneyFloat) : "0");

		// The non-withdraw row shows usableBalance, the same value stored in this.balance.
		unwithdrawText.setText(usableYuan > 0 ? df.format(usableYuan) : "0");
		withdrawingText.setText(applyWithdrawalsFloat > 0 ? df.format(applyWithdrawalsFloat) : "0");
		// Withdrawn is total withdrawals minus pending applications. For example, 30000 and 10000
		// cents give 300.00 - 100.00 = "200.00".
		withdrawText.setText(totalWithdrawalsFloat - applyWithdrawalsFloat > 0 ? df.format(totalWithdrawalsFloat - applyWithdrawalsFloat) : "0");

		// The content is only made visible here, so a successful load also clears an error view
		// left by an earlier failure.
		errorView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
}
