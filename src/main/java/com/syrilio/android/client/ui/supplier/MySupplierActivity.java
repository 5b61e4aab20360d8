/*
 * Shows the user's suppliers split into a cooperating tab and a stopped tab, each with a count, by
 * swapping CooperationInFragment or StopCooperationFragment into the frameLayout container. The
 * counts are requested again on every resume through loadTotal. Both fragments report changes back
 * through updateCounts, which moves one unit between the two counters. The order and goods sort
 * buttons call refresh on the current cooperation fragment, with 1 or 4 and 2 or 5 depending on
 * direction.
 */
package com.syrilio.android.client.ui.supplier;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.CheckButton;

/**
 * 我的供应商页面
 * 
 */
public class MySupplierActivity extends BaseActivity implements
		View.OnClickListener, CooperationChangeListener {
	private ImageView backImage;// 返回
	private TextView searchTitle;// 搜索框标题
	private LinearLayout searchLayout;// 搜索布局
	private LinearLayout cooperationInLayout;// 合作中布局
	TextView cooperationNumText;// 合作中数量
	private TextView cooperationInText;// 合作中
	private LinearLayout stopCooperationLayout;// 停止合作布局
	TextView stopNumText;// 停止合作数量
	private TextView stopText;// 停止合作
	private CheckButton commissionCheckBtn;// 订单
	private CheckButton salesNumCheckBtn;// 商品
	private View tabLine;// tabLine
	private LinearLayout agentNumLayout;// 我的代理量

	/**
	 * Holds the latest cooperation fragment; each tap on the cooperating tab replaces it with a
	 * new instance, and both sort buttons act on this field.
	 */
	private CooperationInFragment cooperationFragment;// 合作中对象
	private FragmentManager fragmentManager;// FragmentManager对象
	private FragmentTransaction fragmentTransaction;// 事务管理对象

	private LinearLayout screeningLayout;// 筛选布局

	/**
	 * Counters shown in the two tabs; updateCounts changes them locally.
	 */
	int cooperationCount;// 合作中数量
	int stopCount;// 停止合作数量

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_supplier);
		backImage = (ImageView) findViewById(R.id.back_image);
		searchTitle = (TextView) findViewById(R.id.search_title);
		searchLayout = (LinearLayout) findViewById(R.id.search_linear);
		cooperationInLayout = (LinearLayout) findViewById(R.id.cooperation_in_linear);
		cooperationNumText = (TextView) findViewById(R.id.cooperation_num_text);
		cooperationInText = (TextView) findViewById(R.id.cooperation_in_text);
		stopCooperationLayout = (LinearLayout) findViewById(R.id.stop_cooperation_linear);
		stopNumText = (TextView) findViewById(R.id.stop_cooperation_num_text);
		stopText = (TextView) findViewById(R.id.stop_cooperation_text);
		screeningLayout = (LinearLayout) findViewById(R.id.screening_conditions_linear);
		commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);
		salesNumCheckBtn = (CheckButton) findViewById(R.id.sales_num_checkBtn);
		tabLine = findViewById(R.id.tab_line);
		agentNumLayout = (LinearLayout) findViewById(R.id.agent_num_linear);
		initData();

	}

	@Override
	protected void initData() {
		backImage.setOnClickListener(this);
		searchTitle.setText("店铺名称");
		searchLayout.setOnClickListener(this);
		cooperationInLayout.setOnClickListener(this);
		stopCooperationLayout.setOnClickListener(this);
		// 获取Fragment管理者对象
		fragmentManager = getSupportFragmentManager();
		cooperationFragment = new CooperationInFragment();
		// 开启事务
		fragmentTransaction = fragmentManager.beginTransaction();
		// 替换（包括系统恢复的旧Fragment）
		fragmentTransaction.replace(R.id.frameLayout, cooperationFragment);
		// commit() schedules the transaction rather than running it at once; the listener set
		// below goes on the same instance that will be attached.
		fragmentTransaction.commit();
		// 默认合作中状态
		cooperationNumText.setSelected(true);
		cooperationInText.setSelected(true);
		cooperationFragment.setListener(this);

		commissionCheckBtn.setOnClickListener(this);
		salesNumCheckBtn.setOnClickListener(this);
		commissionCheckBtn.setText("订单");
		// The order button starts down, so its first tap turns it up and requests sort 4.
		commissionCheckBtn.setmIsDown(true);// 默认向下
		commissionCheckBtn.refreshDrawableState();
		salesNumCheckBtn.setText("商品");
		tabLine.setVisibility(View.GONE);
		agentNumLayout.setVisibility(View.GONE);
	}

	/**
	 * 获取合作总量
	 */
	private void loadTotal() {
		// Offline, only a toast appears and the counts keep their current values.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		showLoading();
		HttpClient.get()
				.url("http://api.shop.example/supplier/manager/total")
				.build()
				.execute(new TotalCallback(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts reload every time the screen comes to the front, including right after onCreate.
		loadTotal();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 订单
		case R.id.commission_checkBtn:
			// From down, the button turns up and sends 4; from any other state it turns down and
			// sends 1.
			if (commissionCheckBtn.isDown()) {
				commissionCheckBtn.setmIsUp(true);
				cooperationFragment.refresh(4);

			} else {
				commissionCheckBtn.setmIsDown(true);
				cooperationFragment.refresh(1);
			}
			// 改变自身选中状态
			commissionCheckBtn.setChecked(true);
			commissionCheckBtn.refreshDrawableState();
			// 其他选择框恢复默认状态
			salesNumCheckBtn.setmIsNormal(true);
			salesNumCheckBtn.refreshDrawableState();
			break;
		// 合作中界面
		case R.id.cooperation_in_linear:
			// A new fragment is created on every tap, even when this tab is already showing, so
			// its listener must be set again.
			cooperationFragment = new CooperationInFragment();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frameLayout, cooperationFragment);
			fragmentTransaction.commit();
			// 默认合作中状态
			cooperationNumText.setSelected(true);
			cooperationInText.setSelected(true);
			// 没有选择
			stopNumText.setSelected(false);
			stopText.setSelected(false);
			cooperationFragment.setListener(this);
			screeningLayout.setVisibility(View.VISIBLE);
			break;
		// 停止合作界面
		case R.id.stop_cooperation_linear:
			// The filter row is hidden for the stopped tab, and the stop fragment also gets this
			// activity as its listener.
			screeningLayout.setVisibility(View.GONE);
			StopCooperationFragment stopFragment = new StopCooperationFragment();
			FragmentTransaction stopTransaction = fragmentManager.beginTransaction();
			stopTransaction.replace(R.id.frameLayout, stopFragment);
			stopTransaction.commit();
			// 取消合作中选中状态
			cooperationNumText.setSelected(false);
			cooperationInText.setSelected(false);
			// 选中停止合作状态
			stopNumText.setSelected(true);
			stopText.setSelected(true);
			stopFragment.setListener(this);
			screeningLayout.setVisibility(View.GONE);
			break;
		case R.id.back_image:
			finish();
			break;
		case R.id.search_linear:
			openActivity(SearchCooSupplierActivity.class);
			break;
		// 商品
		case R.id.sales_num_checkBtn:
			// Goods sort: turning up sends 5 and turning down sends 2; afterwards the order button
			// is reset to normal.
			if (salesNumCheckBtn.isDown()) {
				salesNumCheckBtn.setmIsUp(true);
				cooperationFragment.refresh(5);
			} else {
				salesNumCheckBtn.setmIsDown(true);
				cooperationFragment.refresh(2);
			}
			// 改变自身选中状态
			salesNumCheckBtn.setChecked(true);
			salesNumCheckBtn.refreshDrawableState();
			// 改变其他选择框状态
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;

		default:
			break;
		}

	}

	@Override
	public void updateCounts(int indext) {
		// indext 1 moves one supplier from cooperating to stopped, and 2 moves one back. The side
		// that loses is floored at 0 while the other still grows, so cooperating 0 and stopped 2
		// become 0 and 3 for indext 1.
		if (indext == 1) {
			if (cooperationCount > 0) {
				cooperationCount--;
				cooperationNumText.setText(String.valueOf(cooperationCount));
			} else {
				cooperationNumText.setText(String.valueOf(0));
			}
			stopCount++;
			stopNumText.setText(String.valueOf(stopCount));
		} else if(indext == 2){
			if (stopCount > 0) {
				stopCount--;
				stopNumText.setText(String.valueOf(stopCount));
			} else {
				stopNumText.setText(String.valueOf(0));
			}
			cooperationCount++;
			cooperationNumText.setText(String.valueOf(cooperationCount));
		}else{
			// Any other value lowers only the stopped count, floored at 0, and redisplays the
			// unchanged cooperating count.
			if (stopCount > 0) {
				stopCount--;
				stopNumText.setText(String.valueOf(stopCount));
			} else {
				stopNumText.setText(String.valueOf(0));
			}
			cooperationNumText.setText(String.valueOf(cooperationCount));
		}

	}

}
