/*
 * Shows the usage report for one Coupon handed in as the "data" extra: face value, limits, dates,
 * status and counts are filled in once from that object. Below the header, a ViewPager holds one
 * CouponDetailFragment, given the coupon id as its "data" argument and the outer ScrollView. The
 * pager's height is set after layout to fill the space under the header. The "used" and "unused"
 * tab rows switch that fragment's type to 0 or 1 and change the shared time-column label. The edit
 * button passes the same Coupon on to the edit screen.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券领用报表
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImageView;
	private TextView titleText;

	private ScrollView scrollView;
	private View headerView;
	private ViewPager pager;

	private TextView faceValueText; // 面值
	private TextView publicReceiveText; // 是否公开领取 （0：不公开，1：公开）
	private TextView statusText; // 0：已删除，1：未开始，2：领取中，3：已过期，4：领完

	// 优惠券限制详情
	private TextView surplusText;
	private TextView limitText;
	private TextView supplierText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView satisfyText;
	private TextView sharedText;

	// 优惠券领用详情
	private TextView issueText;
	private TextView alreadyReceiveText;
	private TextView residualText;
	private TextView alreadyUsedText;
	private LinearLayout successLinear;
	private TextView successText;
	private View successLine;
	private LinearLayout puzzleGroupLinear;
	private TextView puzzleGroupText;
	private View puzzleGroupLine;
	private Button editButton;

	/**
	 * Stays 0 when no coupon extra arrives, and that 0 is then passed to the fragment.
	 */
	private int couponId;
	/**
	 * Tab selected below the header: 0 for used coupons, 1 for unused. It is passed to the
	 * fragment as its coupon type.
	 */
	private int tabIndex;
	private Coupon coupon;
	private Intent intent;
	private List<Fragment> fragments = new ArrayList<>();
	private CouponDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_coupon_detail);
		backImageView = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_name);
		scrollView = (ScrollView) findViewById(R.id.outer);
		headerView = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);
		faceValueText = (TextView) findViewById(R.id.face_value_text);
		publicReceiveText = (TextView) findViewById(R.id.public_receive);
		statusText = (TextView) findViewById(R.id.status);
		surplusText = (TextView) findViewById(R.id.surplus_number);
		supplierText = (TextView) findViewById(R.id.supplier_text);
		startTimeText = (TextView) findViewById(R.id.start_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		satisfyText = (TextView) findViewById(R.id.satisfy_text);
		issueText = (TextView) findViewById(R.id.issue_number);
		alreadyReceiveText = (TextView) findViewById(R.id.already_receive_number);
		residualText = (TextView) findViewById(R.id.residual_tension);
		alreadyUsedText = (TextView) findViewById(R.id.already_used_number);
		limitText = (TextView) findViewById(R.id.limit_number_text);
		sharedText = (TextView) findViewById(R.id.shared_text);
		successLinear = (LinearLayout) findViewById(R.id.success_linear);
		successText = (TextView) findViewById(R.id.success_text);
		successLine = findViewById(R.id.success_line);
		puzzleGroupLinear = (LinearLayout) findViewById(R.id.puzzle_group_linear);
		puzzleGroupText = (TextView) findViewById(R.id.puzzle_group_text);
		puzzleGroupLine = findViewById(R.id.puzzle_group_line);
		editButton = (Button) findViewById(R.id.edit_button);
		initData();
	}

	@Override
	protected void initData() {
		backImageView.setOnClickListener(this);
		titleText.setText("优惠券领用报表");
		successLinear.setOnClickListener(this);
		puzzleGroupLinear.setOnClickListener(this);
		editButton.setOnClickListener(this);

		intent = getIntent();
		// The whole header and the tab counts are filled only when a "data" extra is present.
		// Otherwise the views keep their layout defaults.
		if (intent != null && intent.getExtras() != null && intent.getExtras().get("data") != null) {
			coupon = (Coupon) intent.getExtras().get("data");
			if (coupon != null) {
				couponId = coupon.getCouponId();
			}
			showCoupon(coupon);
			// 底部报表
			int usedCount = coupon.getUsedCount();
			int collectCount = coupon.getCollectCount();
			// Unused coupons are those collected but not yet used, e.g. 50 collected and 20 used
			// gives "未使用（30）".
			int notUsedCount = collectCount - usedCount;
			String successString = "已使用（" + usedCount + "）";
			successText.setText(successString);
			String puzzleGroupString = "未使用（" + notUsedCount + "）";
			puzzleGroupText.setText(puzzleGroupString);
		}

		// Posted so it runs after layout, when both heights are measured. For example, a 1800 px
		// ScrollView and a 600 px header give a 1200 px pager.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
				// ViewPager高度 = ScrollView高度 - 头部高度
				layoutParams.height = scrollView.getHeight()
						- headerView.getHeight();
				pager.setLayoutParams(layoutParams);
			}
		});

		fragment = new CouponDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("data", couponId);
		fragment.setArguments(bundle);
		// The fragment gets the outer ScrollView directly, so it must be set before the pager
		// adapter attaches the fragment.
		fragment.scrollView = scrollView;

		fragments.add(fragment);
		pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(),
				fragments));
		// Starts on the "used" tab, which matches the fragment's initial coupon type.
		tabIndex = 0;
	}

	/**
	 * 显示优惠券信息
	 */
	private void showCoupon(Coupon coupon) {
		// The stored value is divided by 100 and cast to int, so the fractional part is dropped,
		// e.g. 1550 shows as 15.
		String couponValue = String.valueOf((int) (coupon.getDiscountValue() / 100L));
		faceValueText.setText(couponValue);
		// 剩余数量
		int surplusCount = coupon.getTotalCount() - coupon.getCollectCount();
		// Remaining count is total minus collected. Exactly 10000 shows "1w", 10001 to 99999 shows
		// the ten-thousand-plus string, exactly 100000 shows "10w", and anything larger shows the
		// hundred-thousand-plus string. For example, 15000 total and 3000 collected gives 12000,
		// which shows the ten-thousand-plus string.
		if (surplusCount == 10000) {
			surplusText.setText("1w");
		} else if (surplusCount > 10000 && surplusCount < 100000) {
			surplusText.setText(getString(R.string.ten_thousand_plus));
		} else if (surplusCount == 100000) {
			surplusText.setText("10w");
		} else if (surplusCount > 100000) {
			surplusText.setText(getString(R.string.one_hundred_thousand_plus));
		} else {
			surplusText.setText(String.valueOf(surplusCount));
		}

		// 供货商
		if (!StringUtils.isEmpty(coupon.getSupplierShopName())) {
			String supplierShopName = "供货商：" + coupon.getSupplierShopName();
			supplierText.setText(supplierShopName);
		}
		// 时间
		String startTime = DateUtils.format(coupon.getStartTime(),
				DateUtils.DATE_HOUR_FORMAT);
		startTimeText.setText(startTime);
		String endTime = DateUtils.format(coupon.getEndTime(),
				DateUtils.DATE_HOUR_FORMAT);
		endTimeText.setText(endTime);
		// 是否公开领取
		if (coupon.getIsPublicCollect() == 1) {
			publicReceiveText.setText("公开领取");
		} else { // 0：不公开，1：公开
			publicReceiveText.setText("不公开领取");
		}
		// 0：已删除，1：未开始，2：领取中，3：已过期，4：领完
		int status = coupon.getStatus();
		// Status codes outside 0 to 4 leave the status text as it was.
		if (status == 0) {
			statusText.setText("已删除");
		} else if (status == 1) {
			statusText.setText("未开始");
		} else if (status == 2) {
			statusText.setText("领取中");
		} else if (status == 3) {
			statusText.setText("已过期");
		} else if (status == 4) {
			statusText.setText("已领完");
		}
		// 有效值
		String satisfyString = "订单满¥" + (int)(coupon.getEffectiveValue() / 100L) + "元可用";
		satisfyText.setText(satisfyString);
		// 发行量
		String issueCount = coupon.getTotalCount() + "张";
		issueText.setText(issueCount);
		// 已领取
		String collectCount = coupon.getCollectCount() + "张";
		alreadyReceiveText.setText(collectCount);
		// 余量
		String residualCount = String.valueOf(surplusCount) + "张";
		residualText.setText(residualCount);
		// 已使用
		String usedCount = coupon.getUsedCount() + "张";
		alreadyUsedText.setText(usedCount);

		if (!StringUtils.isEmpty(coupon.getShareText())) {
			sharedText.setText(coupon.getShareText());
		}
		String limitCollectCount = "每人限领" + coupon.getMaxCollectCount() + "张";
		limitText.setText(limitCollectCount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.edit_button:
				intent = new Intent(CouponDetailActivity.this,
						CouponEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", coupon);
				intent.putExtras(bundle);
				// "from" 2 opens the edit screen in edit mode with this coupon. The list screen
				// uses 1 to create a new one.
				intent.putExtra("from", 2);
				startActivity(intent);
				break;
			case R.id.success_linear:
				tabIndex = 0;
				// Switching tab only changes the fragment's type and the underline. The pager
				// keeps its single page.
				fragment.setCouponType(tabIndex);
				successLine.setVisibility(View.VISIBLE);
				puzzleGroupLine.setVisibility(View.INVISIBLE);
				// timeText is reached through the CouponDetailFragment class rather than this
				// fragment instance, so it must already have been assigned by the time a tab is
				// tapped.
				CouponDetailFragment.timeText.setText("使用时间");
				break;
			case R.id.puzzle_group_linear:
				tabIndex = 1;
				fragment.setCouponType(tabIndex);
				successLine.setVisibility(View.INVISIBLE);
				puzzleGroupLine.setVisibility(View.VISIBLE);
				CouponDetailFragment.timeText.setText("领取时间");
				break;
			default:
				break;
		}
	}
}
