/*
 * Runs a supplier management screen with two tabs, in-cooperation and stopped, whose list fragment
 * is swapped into R.id.frameLayout, plus a counter for each tab. onCreate calls initViews, which
 * binds every view and then calls initData to wire listeners and show the in-cooperation fragment.
 * Each onResume fetches both totals from the server into cooperateTotal and cancelTotal and
 * displays them. Fragments report row changes back through onAgentClick, which adjusts the two
 * counters locally without a new request. The two sort buttons send sort codes to whichever
 * CooperationInFragment the field cooperationInFragment currently holds.
 */
package com.syrilio.android.client.ui.shop.supplier;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.CheckButton;

import org.json.JSONObject;

public class MySupplierActivity extends BaseActivity implements View.OnClickListener, AgentClickListener {

	private ImageView titleBack;
	private TextView searchTitle;
	private LinearLayout searchLinear;
	private TextView cooperationInText;
	private LinearLayout cooperationInLinear;
	private TextView stopCooperationText;
	private LinearLayout stopCooperationLinear;
	private CheckButton commissionCheck;
	private LinearLayout screeningLinear;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private CooperationInFragment cooperationInFragment;
	private CheckButton salesNumCheck;
	private TextView cooperationNumText;
	private TextView stopCooperationNumText;
	/**
	 * Set from the totals response and then changed by onAgentClick. Its text can differ from the
	 * number: a total of 1500 shows the "one thousand plus" string, but after onAgentClick(1) the
	 * text becomes the raw "1499".
	 */
	private int cooperateTotal;
	private int cancelTotal;
	private View tabLine;
	private LinearLayout agentNumLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		// The layout must be set before the lookups below, or findViewById has nothing to search.
		// initData runs only at the end because it uses every field bound here.
		setContentView(R.layout.activity_my_supplier);

		// 设置titleView的相关属性
		titleBack = (ImageView) findViewById(R.id.title_back);
		searchTitle = (TextView) findViewById(R.id.search_title);
		searchLinear = (LinearLayout) findViewById(R.id.search_linear);

		cooperationInLinear = (LinearLayout) findViewById(R.id.cooperation_in_linear);
		cooperationNumText = (TextView) findViewById(R.id.cooperation_num_text);
		cooperationInText = (TextView) findViewById(R.id.cooperation_in_text);

		stopCooperationLinear = (LinearLayout) findViewById(R.id.stop_cooperation_linear);
		stopCooperationNumText = (TextView) findViewById(R.id.stop_cooperation_num_text);
		stopCooperationText = (TextView) findViewById(R.id.stop_cooperation_text);

		screeningLinear = (LinearLayout) findViewById(R.id.screening_conditions_linear);
		commissionCheck = (CheckButton) findViewById(R.id.commission_checkBtn);
		salesNumCheck = (CheckButton) findViewById(R.id.sales_num_checkBtn);
		tabLine = findViewById(R.id.tab_line);
		agentNumLinear = (LinearLayout) findViewById(R.id.agent_num_linear);
		initData();
	}

	/**
	 * The first fragment replaces any fragment the system restored; tab switches use replace() too.
	 * The in-cooperation tab starts selected, with the order button already pointing down.
	 */
	@Override
	protected void initData() {
		titleBack.setOnClickListener(this);
		searchTitle.setText("店铺名称");
		searchLinear.setOnClickListener(this);

		cooperationInLinear.setOnClickListener(this);
		stopCooperationLinear.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
		cooperationInFragment = new CooperationInFragment();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.frameLayout, cooperationInFragment);
		fragmentTransaction.commit();

		cooperationNumText.setSelected(true);
		cooperationInText.setSelected(true);
		cooperationInFragment.setListener(this);

		// The order button starts in the down state, so its first click takes the getIsDown branch
		// in onClick and requests changeSort(4).
		commissionCheck.setOnClickListener(this);
		salesNumCheck.setOnClickListener(this);
		commissionCheck.setText("订单");
		commissionCheck.setmIsDown(true);
		commissionCheck.refreshDrawableState();
		salesNumCheck.setText("商品");
		// The tab line and the agent count row are hidden on this screen.
		tabLine.setVisibility(View.GONE);
		agentNumLinear.setVisibility(View.GONE);

	}

	private void loadTotals() {
		// With no network a toast is shown and both counters keep their previous values. Otherwise
		// a request is sent, and its progress dialog is dismissed in both callbacks.
		if (!NetworkUtils.isNetworkAvailable(MySupplierActivity.this)) {
			showToast(getString(R.string.request_check_net));
			return;
		} else {
			showProgress();
			OkHttpClientManager.getBuilder()
					.url("https://api.shop.example/supplier/manager/total").build()
					.enqueue(new StringCallback() {

						@Override
						public void onError(Call call, Exception error) {
							dismissProgress();
							error.printStackTrace();
							LogUtils.logError(tag, "onError", error.toString());
							showToastById(R.string.fail_server);
						}

						@Override
						public void onSuccess(String response) {
							dismissProgress();
							LogUtils.logError(tag, "onSuccess", response);
							JSONObject jsonObject = JsonUtils.parseJSONObject(
									response, new JSONObject());
							// A missing or unparsable statusCode defaults to -1 and falls into the
							// default branch, which toasts the server's msg, or an empty string if
							// there is none.
							int status = JsonUtils.getInt(jsonObject,
									"statusCode", -1);
							switch (status) {
							case 0:
								JSONObject data = JsonUtils
										.getJSONObject(jsonObject, "data",
												new JSONObject());
								// A missing data object or field yields 0, so the counter shows
								// "0".
								cooperateTotal = JsonUtils.getInt(data,
										"cooperateTotal", 0);
								cancelTotal = JsonUtils.getInt(data,
										"cancelTotal", 0);
								// The test is strictly greater than 1000, so 1000 still shows as
								// "1000" and 1001 shows the plus string.
								if (cooperateTotal > 1000) {
									cooperationNumText
											.setText(getResources()
													.getText(
															R.string.myagent_one_thousand_plus));
								} else {
									cooperationNumText.setText(String
											.valueOf(cooperateTotal));
								}
								if (cancelTotal > 1000) {
									stopCooperationNumText
											.setText(getResources()
													.getText(
															R.string.myagent_one_thousand_plus));
								} else {
									stopCooperationNumText
											.setText(String.valueOf(cancelTotal));
								}
								break;
							default:
								String msg = JsonUtils.getString(jsonObject,
										"msg", "");
								showToast(msg);
								break;
							}
						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Totals are reloaded every time the screen returns to the foreground, for example after
		// the search screen opens and closes, so the counters pick up changes made elsewhere.
		loadTotals();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.cooperation_in_linear:
			// 设置fragment
			cooperationInFragment = new CooperationInFragment();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frameLayout, cooperationInFragment);
			fragmentTransaction.commit();

			// 设置标题是否高亮
			cooperationNumText.setSelected(true);
			cooperationInText.setSelected(true);
			stopCooperationNumText.setSelected(false);
			stopCooperationText.setSelected(false);
			cooperationInFragment.setListener(this);
			screeningLinear.setVisibility(View.VISIBLE);
			break;
		case R.id.stop_cooperation_linear:
			screeningLinear.setVisibility(View.GONE);
			// This fragment is held only in a local variable, so cooperationInFragment keeps its
			// previous value while this tab is shown.
			StopCooperationFragment stopCooperationFragment = new StopCooperationFragment();

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.frameLayout, stopCooperationFragment);
			transaction.commit();
			cooperationNumText.setSelected(false);
			cooperationInText.setSelected(false);
			stopCooperationNumText.setSelected(true);
			stopCooperationText.setSelected(true);
			stopCooperationFragment.setListener(this);
			screeningLinear.setVisibility(View.GONE);
			break;
		case R.id.search_linear:
			openActivity(SearchCooSupplierActivity.class);
			break;

		case R.id.commission_checkBtn:
			// The button toggles direction. When getIsDown is true it switches to up and sends
			// sort 4; otherwise it switches to down and sends sort 1. The other button is then
			// reset to normal, so only one button shows a direction.
			if (commissionCheck.getIsDown()) {
				commissionCheck.setmIsUp(true);
				cooperationInFragment.changeSort(4);
			} else {
				commissionCheck.setmIsDown(true);
				cooperationInFragment.changeSort(1);
			}
			commissionCheck.setChecked(true);
			commissionCheck.refreshDrawableState();

			salesNumCheck.setmIsNormal(true);
			salesNumCheck.refreshDrawableState();
			break;
		case R.id.sales_num_checkBtn:
			// This mirrors the order button, using codes 5 (up) and 2 (down). For example, after
			// the order button reset this one to normal, a click takes the else branch whenever
			// getIsDown reports false, and sends 2.
			if (salesNumCheck.getIsDown()) {
				salesNumCheck.setmIsUp(true);
				cooperationInFragment.changeSort(5);
			} else {
				salesNumCheck.setmIsDown(true);
				cooperationInFragment.changeSort(2);
			}
			salesNumCheck.setChecked(true);
			salesNumCheck.refreshDrawableState();
			commissionCheck.setmIsNormal(true);
			commissionCheck.refreshDrawableState();
			break;
		}
	}

	@Override
	public void onAgentClick(int value) {
		if (value == 1) {
			if (cooperateTotal > 0) {
				--cooperateTotal;
				cooperationNumText.setText(String.valueOf(cooperateTotal));
			} else {
				cooperationNumText.setText(String.valueOf(0));
			}

			++cancelTotal;
			stopCooperationNumText.setText(String.valueOf(cancelTotal));
		} else if (value == 2) {
			if (cancelTotal > 0) {
				--cancelTotal;
				stopCooperationNumText.setText(String.valueOf(cancelTotal));
			} else {
				stopCooperationNumText.setText(String.valueOf(0));
			}
			++cooperateTotal;
			cooperationNumText.setText(String.valueOf(cooperateTotal));
		} else {

			if (cancelTotal > 0) {
				--cancelTotal;
				stopCooperationNumText.setText(String.valueOf(cancelTotal));
			} else {
				stopCooperationNumText.setText(String.valueOf(0));
			}
			cooperationNumText.setText(String.valueOf(cooperateTotal));
		}
	}
}
