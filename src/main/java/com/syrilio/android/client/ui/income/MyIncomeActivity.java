/*
 * Shows the shop's income summary and routes to the withdrawal, bank-card and income-list screens.
 * Each onResume sends a GET for the account; AccountInfoCallback receives the activity.
 * showAccountInfo turns a response's fen amounts into yuan text and fills the views. It also keeps
 * eight formatted breakdown strings, which the yesterday and total tabs in onClick swap back into
 * the same four text views. usableBalance is kept as a yuan float and passed as the "Balance"
 * extra to WithdrawActivity and DisWithdrawActivity.
 */
package com.syrilio.android.client.ui.income;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.shop.CertificationActivity;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity implements OnClickListener {
	private ImageView backButton;
	private TextView titleText;
	private TextView withdrawButton;
	private TextView addBankText;
	View errorView;
	LinearLayout contentLayout;
	private LinearLayout yesterdayLayout, totalLayout;
	private RelativeLayout incomeDetailLayout, bankCardLayout;
	private View yesterdayLine, totalLine;
	private TextView yesterdayIncomeText, totalIncomeText, selfIncomeText,
			agentIncomeText, recommendIncomeText, shareIncomeText,
			ableIncomeText, unableIncomeText,withdrawText,withdrawingText,unwithdrawText;
	/**
	 * Formatted yuan strings such as "12.30", written by showAccountInfo; the yesterday and total
	 * tab clicks read them.
	 */
	private String yesterdaySelfIncome, yesterdayAgentIncome, yesterdaySubsidyIncome,
		yesterdayOrderSubsidyIncome, totalSelfIncome, totalAgentIncome,
		totalSubsidyIncome, totalOrderSubsidyIncome;
	/**
	 * Usable balance in yuan, narrowed to float because it travels as the float "Balance" extra,
	 * which WithdrawActivity reads with getFloatExtra.
	 */
	private float usableBalance;
	private LinearLayout withdrawLinear,withdrawingLinear,unwithdrawLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		withdrawButton = (TextView) findViewById(R.id.income_withdraw_txt);
		addBankText = (TextView) findViewById(R.id.income_add_bank_txt);
		contentLayout = (LinearLayout) findViewById(R.id.linear_content);
		yesterdayLayout = (LinearLayout) findViewById(R.id.linear_income_yesterday);
		yesterdayIncomeText = (TextView) findViewById(R.id.income_yesterday);
		totalLayout = (LinearLayout) findViewById(R.id.linear_income_total);
		yesterdayLine = (View) findViewById(R.id.line_yesterday);
		totalLine = (View) findViewById(R.id.line_total);
		totalIncomeText = (TextView) findViewById(R.id.income_total);
		selfIncomeText = (TextView) findViewById(R.id.income_self);
		agentIncomeText = (TextView) findViewById(R.id.income_commiss);
		recommendIncomeText = (TextView) findViewById(R.id.income_recommend);
		shareIncomeText = (TextView) findViewById(R.id.income_share);
		ableIncomeText = (TextView) findViewById(R.id.income_able);
		unableIncomeText = (TextView) findViewById(R.id.income_unable);
		withdrawLinear = (LinearLayout) findViewById(R.id.income_withdraw_linear);
		withdrawingLinear = (LinearLayout) findViewById(R.id.income_withdrawing_linear);
		unwithdrawLinear = (LinearLayout) findViewById(R.id.income_unwithdraw_linear);
		withdrawText = (TextView) findViewById(R.id.income_withdraw);
		withdrawingText = (TextView) findViewById(R.id.income_withdrawing);
		unwithdrawText = (TextView) findViewById(R.id.income_unwithdraw);
		incomeDetailLayout = (RelativeLayout) findViewById(R.id.linear_income_detail);
		bankCardLayout = (RelativeLayout) findViewById(R.id.linear_bank_card);
		errorView = findViewById(R.id.error);
		// Content and error views both start hidden; showAccountInfo later shows the content and
		// hides the error view.
		contentLayout.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		titleText.setText("我的收入");
		backButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		withdrawButton.setOnClickListener(this);
		addBankText.setOnClickListener(this);
		yesterdayLayout.setOnClickListener(this);
		totalLayout.setOnClickListener(this);
		incomeDetailLayout.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		withdrawLinear.setOnClickListener(this);
		withdrawingLinear.setOnClickListener(this);
		unwithdrawLinear.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the amounts after returning from the withdraw or
		// bank-card screens.
		loadAccountInfo();
		// Resets the underline to the yesterday tab, matching showAccountInfo, which fills the
		// breakdown with yesterday's figures.
		yesterdayLine.setVisibility(View.VISIBLE);
		totalLine.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		case R.id.linear_income_yesterday:
			yesterdayLine.setVisibility(View.VISIBLE);
			totalLine.setVisibility(View.INVISIBLE);
			// An exact "0.00" is shown as "0", so 0 fen displays "0" while 5 fen displays "0.05".
			selfIncomeText.setText(yesterdaySelfIncome.equals("0.00") ? "0" : yesterdaySelfIncome);
			agentIncomeText.setText(yesterdayAgentIncome.equals("0.00") ? "0" : yesterdayAgentIncome);
			recommendIncomeText.setText(yesterdaySubsidyIncome.equals("0.00") ? "0" : yesterdaySubsidyIncome);
			shareIncomeText.setText(yesterdayOrderSubsidyIncome.equals("0.00") ? "0" : yesterdayOrderSubsidyIncome);
			break;
		case R.id.linear_income_total:
			yesterdayLine.setVisibility(View.INVISIBLE);
			totalLine.setVisibility(View.VISIBLE);
			selfIncomeText.setText(totalSelfIncome.equals("0.00") ? "0" : totalSelfIncome);
			agentIncomeText.setText(totalAgentIncome.equals("0.00") ? "0" : totalAgentIncome);
			recommendIncomeText.setText(totalSubsidyIncome.equals("0.00") ? "0" : totalSubsidyIncome);
			shareIncomeText.setText(totalOrderSubsidyIncome.equals("0.00") ? "0" : totalOrderSubsidyIncome);
			break;
		case R.id.income_withdraw_txt:
			intent = new Intent(this,WithdrawActivity.class);
			// Passes the usable balance in yuan; WithdrawActivity shows it and checks entered
			// amounts against it.
			intent.putExtra("Balance",usableBalance);
			startActivity(intent);
			break;
		case R.id.income_add_bank_txt:
			// Adding a card needs personal or company verification; otherwise the user gets a
			// toast and is sent to CertificationActivity.
			ShopInfo shopInfo = SearchHistoryStore.getShopInfo(this);
			if(shopInfo.isPersonalVerified()|| shopInfo.isCompanyVerified()){
				openActivity(AddBankCardActivity.class);
			}else {
				showToast("实名认证后可以添加银行卡");
				openActivity(CertificationActivity.class);
			}
			break;
		case R.id.linear_income_detail:
			openActivity(IncomeListActivity.class);
			break;
		case R.id.income_withdraw_linear:
			intent = new Intent(this,WithdrawListActivity.class);
			// Type 0 makes WithdrawListActivity request records with status "handled"; type 1
			// below requests "handling".
			intent.putExtra("type",0);
			startActivity(intent);
			break;
		case R.id.income_withdrawing_linear:
			intent = new Intent(this,WithdrawListActivity.class);
			intent.putExtra("type",1);
			startActivity(intent);
			break;
		case R.id.income_unwithdraw_linear:
			intent = new Intent(this,DisWithdrawActivity.class);
			intent.putExtra("Balance",usableBalance);
			startActivity(intent);
			break;
		case R.id.linear_bank_card:
			openActivity(MyBankCardActivity.class);
			break;
		case R.id.error:
			// Tapping the error view retries the same account request.
			loadAccountInfo();
			break;
		}
	}

	private void loadAccountInfo() {
		showProgressDialog(getString(R.string.obtain_income_info));
		HttpClient.get().url("https://api.shop.example/shop/account").build().execute(new AccountInfoCallback(this));
	}

	void showAccountInfo(JSONObject response) {
		// 0L is passed as the default for every amount, so a field the response lacks is treated
		// as zero fen.
		JSONObject data = JsonUtils.getJSONObject(response, "data", (JSONObject) null);
		long yesterdayIncome = JsonUtils.getLong(data, "yesterdayIncome", 0L);
		long totalIncome = JsonUtils.getLong(data, "totalIncome", 0L);
		long balance = JsonUtils.getLong(data, "balance", 0L);
		long lockMoney = JsonUtils.getLong(data, "lockMoney", 0L);
		long usableBalance1 = JsonUtils.getLong(data, "usableBalance", 0L);
		long applyWithdrawals = JsonUtils.getLong(data, "applyWithdrawals", 0L);
		long totalWithdrawals = JsonUtils.getLong(data, "totalWithdrawals", 0L);
		JSONObject yesterdayIncomeStatistic = JsonUtils.getJSONObject(data, "yesterdayIncomeStatistic", (JSONObject) null);
		long yesterdaySelfOrderIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "selfOrderIncome", 0L);
		long yesterdayAgentOrderIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "agentOrderIncome", 0L);
		long yesterdaySubsidyIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "shopChainSubsidyIncome", 0L);
		long yesterdayOrderSubsidyIncome = JsonUtils.getLong(yesterdayIncomeStatistic, "shopChainOrderSubsidyIncome", 0L);
		JSONObject totalIncomeStatistic = JsonUtils.getJSONObject(data, "totalIncomeStatistic", (JSONObject) null);
		long totalSelfOrderIncome = JsonUtils.getLong(totalIncomeStatistic, "selfOrderIncome", 0L);
		long totalAgentOrderIncome = JsonUtils.getLong(totalIncomeStatistic, "agentOrderIncome", 0L);
		long totalSubsidyIncome = JsonUtils.getLong(totalIncomeStatistic, "shopChainSubsidyIncome", 0L);
		long totalOrderSubsidyIncome = JsonUtils.getLong(totalIncomeStatistic, "shopChainOrderSubsidyIncome", 0L);
		// "##0.00" always prints two decimals and at least one integer digit, with no grouping:
		// 0.5 becomes "0.50", 1234.5 becomes "1234.50".
		DecimalFormat df = new DecimalFormat("##0.00");
		// Converts fen to yuan, e.g. 12345 becomes 123.45. A double keeps cent precision for
		// displayed amounts.
		double yesterdayIncomeYuan = yesterdayIncome / 100.0;
		double totalIncomeYuan = totalIncome / 100.0;
		double balanceYuan = balance / 100.0;
		double lockMoneyYuan = lockMoney / 100.0;
		double totalWithdrawalsYuan = totalWithdrawals / 100.0;
		double applyWithdrawalsYuan = applyWithdrawals / 100.0;
		double usableBalanceYuan = usableBalance1 / 100.0;
		// Kept for the withdraw and unwithdraw clicks, which send it on as the "Balance" extra.
		usableBalance = (float) usableBalanceYuan;
		// The breakdown strings are stored, not only displayed, so that tab clicks can redisplay
		// them without another request.
		yesterdaySelfIncome = df.format(yesterdaySelfOrderIncome / 100.0);
		yesterdayAgentIncome = df.format(yesterdayAgentOrderIncome / 100.0);
		this.yesterdaySubsidyIncome = df.format(yesterdaySubsidyIncome / 100.0);
		this.yesterdayOrderSubsidyIncome = df.format(yesterdayOrderSubsidyIncome / 100.0);
		totalSelfIncome = df.format(totalSelfOrderIncome / 100.0);
		totalAgentIncome = df.format(totalAgentOrderIncome / 100.0);
		this.totalSubsidyIncome = df.format(totalSubsidyIncome / 100.0);
		this.totalOrderSubsidyIncome = df.format(totalOrderSubsidyIncome / 100.0);
		// Amounts that are zero or negative show as "0" rather than a formatted number.
		yesterdayIncomeText.setText(yesterdayIncomeYuan > 0 ? df.format(yesterdayIncomeYuan) : "0");
		totalIncomeText.setText(totalIncomeYuan > 0 ? df.format(totalIncomeYuan) : "0");
		selfIncomeText.setText(yesterdaySelfIncome.equals("0.00") ? "0" : yesterdaySelfIncome);
		agentIncomeText.setText(yesterdayAgentIncome.equals("0.00") ? "0" : yesterdayAgentIncome);
		recommendIncomeText.setText(this.yesterdaySubsidyIncome.equals("0.00") ? "0" : this.yesterdaySubsidyIncome);
		shareIncomeText.setText(this.yesterdayOrderSubsidyIncome.equals("0.00") ? "0" : this.yesterdayOrderSubsidyIncome);
		// Available income is balance minus locked money, e.g. balance 50000 fen and lockMoney
		// 12000 fen give 500.00 − 120.00 = "380.00".
		ableIncomeText.setText(balanceYuan - lockMoneyYuan > 0 ? df.format(balanceYuan - lockMoneyYuan) : "0");
		unableIncomeText.setText(lockMoneyYuan > 0 ? df.format(lockMoneyYuan) : "0");
		// The unwithdraw row shows the server's usableBalance, the same value passed to
		// DisWithdrawActivity when that row is tapped.
		unwithdrawText.setText(usableBalanceYuan > 0 ? df.format(usableBalanceYuan) : "0");
		withdrawingText.setText(applyWithdrawalsYuan > 0 ? df.format(applyWithdrawalsYuan) : "0");
		// Withdrawn so far is total withdrawals minus those still being applied for, e.g. 30000
		// and 10000 fen give "200.00".
		withdrawText.setText(totalWithdrawalsYuan-applyWithdrawalsYuan > 0 ? df.format(totalWithdrawalsYuan - applyWithdrawalsYuan) : "0");
		// The content appears only once a response has been applied, so no placeholder amounts are
		// shown first.
		errorView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
}
