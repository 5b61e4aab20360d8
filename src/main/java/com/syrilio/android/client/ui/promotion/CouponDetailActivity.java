/*
 * Displays the report screen for a single coupon and lets the user move on to editing it. initData
 * reads a Coupon from the launching intent's "data" extra, and fillData writes its values into the
 * header text views. A single CouponDetailFragment is then placed in the ViewPager; it receives
 * the coupon id through its arguments and the outer ScrollView through a field. The two tab rows
 * call the fragment's switchType with 0 or 1, swap the underline views, and relabel the fragment's
 * static timeText. The edit button passes the same Coupon to CouponEditActivity with "from" set to
 * 2.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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
 * 优惠券详情
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backButton;
	private TextView titleText;
	private TextView faceValueText;
	private TextView publicReceiveText;
	private TextView statusText;
	private TextView surplusNumberText;
	private TextView supplierText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView satisfyText;
	private TextView issueNumberText;
	private TextView alreadyReceiveText;
	private TextView residualText;
	private TextView alreadyUsedText;
	private TextView limitNumberText;
	private TextView sharedText;
	private LinearLayout successLinear;
	private TextView successText;
	private View successLine;
	private LinearLayout puzzleGroupLinear;
	private TextView puzzleGroupText;
	private View puzzleGroupLine;
	private Button editButton;
	
	/**
	 * Shared with the fragment, which passes it to its list view, and with the ScrollRunnable
	 * posted in initData.
	 */
	ScrollView outerScroll;
	View header;
	private CouponDetailFragment detailFragment;
	/**
	 * Stays 0 when the intent carries no coupon, and that 0 is still passed to the fragment.
	 */
	private int couponId;
	private Intent intent;
	private Coupon coupon;
	private int selectedTab;
	/**
	 * Holds only the detail fragment; the pager adapter is built from this list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	ViewPager pager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews finishes by calling initData, so this one call performs the whole setup.
        initViews();
    }
    
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_coupon_detail);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		outerScroll = (ScrollView) findViewById(R.id.outer);
		header = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);
		
		faceValueText = (TextView) findViewById(R.id.face_value_text);
		publicReceiveText = (TextView) findViewById(R.id.public_receive);
		statusText = (TextView) findViewById(R.id.status);
		surplusNumberText = (TextView) findViewById(R.id.surplus_number);
		supplierText = (TextView) findViewById(R.id.supplier_text);
		startTimeText = (TextView) findViewById(R.id.start_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		satisfyText = (TextView) findViewById(R.id.satisfy_text);
		issueNumberText = (TextView) findViewById(R.id.issue_number);
		alreadyReceiveText = (TextView) findViewById(R.id.already_receive_number);
		residualText = (TextView) findViewById(R.id.residual_tension);
		alreadyUsedText = (TextView) findViewById(R.id.already_used_number);
		limitNumberText = (TextView) findViewById(R.id.limit_number_text);
		sharedText = (TextView) findViewById(R.id.shared_text);
		successLinear = (LinearLayout) findViewById(R.id.success_linear);
		successText = (TextView) findViewById(R.id.success_text);
		successLine = findViewById(R.id.success_line);
		puzzleGroupLinear = (LinearLayout) findViewById(R.id.puzzle_group_linear);
		puzzleGroupText = (TextView) findViewById(R.id.puzzle_group_text);
		puzzleGroupLine = findViewById(R.id.puzzle_group_line);
		editButton = (Button) findViewById(R.id.edit_button);
		
		// Must come after every findViewById above, because initData registers listeners on those
		// fields and fills them.
		initData();
	}
	
	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		titleText.setText("优惠券领用报表");
		successLinear.setOnClickListener(this);
		puzzleGroupLinear.setOnClickListener(this);
		editButton.setOnClickListener(this);
		
		intent = getIntent();
		// Each link is checked because a missing extra leaves the header views with their layout
		// defaults.
		if(intent != null && intent.getExtras() != null && intent.getExtras().get("data") != null){
			coupon = (Coupon) intent.getExtras().get("data");
			if(coupon != null){
				couponId = coupon.getId();
			}
			fillData(coupon);
			
			int alreadyUse = coupon.getUsedCount();
			// Unused is collected minus used: 50 collected and 12 used gives "未使用（38）".
			int noUse = coupon.getCollectedCount() - coupon.getUsedCount();
			String alreadyUseText = "已使用（" + alreadyUse + "）";
			successText.setText(alreadyUseText);
			String noUseText = "未使用（" + noUse + "）";
			puzzleGroupText.setText(noUseText);
		}
		
		// View.post queues the runnable on the UI thread, so it runs after this method returns and
		// the views have been laid out.
		outerScroll.post(new ScrollRunnable(this));
		
		detailFragment = new CouponDetailFragment();
		Bundle fragmentBundle = new Bundle();
		// The fragment reads this key with a default of -1.
		fragmentBundle.putInt("data", couponId);
		detailFragment.setArguments(fragmentBundle);
		// Must be set before the pager creates the fragment's view, because onCreateView copies it
		// into the list view.
		detailFragment.scrollView = outerScroll;
		fragments.add(detailFragment);
		pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(), fragments));
		// Matches the fragment's initial recordType of 0.
		selectedTab = 0;
	}

	private void fillData(Coupon coupon){
		// The stored value is divided by 100 with integer division, so 1550 displays as 15.
		String faceValue = String.valueOf((int)(coupon.getDiscountValue() / 100L));
		faceValueText.setText(faceValue);
		// Despite its name, this is total minus collected, i.e. what remains. For example, 120000
		// total and 5000 collected gives 115000, which shows one_hundred_thousand_plus. Exactly
		// 10000 shows "1w", and 9999 or less shows the plain number.
		int alreadyIssue = coupon.getTotalCount() - coupon.getCollectedCount();
        if(alreadyIssue == 10000){
        	surplusNumberText.setText("1w");
        }else if(alreadyIssue > 10000 && alreadyIssue < 100000){
        	surplusNumberText.setText(getString(R.string.ten_thousand_plus));
        }else if(alreadyIssue == 100000){
        	surplusNumberText.setText("10w");
        }else if(alreadyIssue > 100000){
        	surplusNumberText.setText(getString(R.string.one_hundred_thousand_plus));
        }else{
        	surplusNumberText.setText(String.valueOf(alreadyIssue));
        }
        // When the name is empty, the view keeps whatever text it already had.
        if(!StringUtils.isEmpty(coupon.getSupplierName())){
        	String supplier = "供货商：" + coupon.getSupplierName();
        	supplierText.setText(supplier);
        }
        String stime = DateUtils.format(coupon.getStartTime(), DateUtils.DEFAULT_FORMAT);
        startTimeText.setText(stime);
        String etime = DateUtils.format(coupon.getEndTime(), DateUtils.DEFAULT_FORMAT);
        endTimeText.setText(etime);
        // Only 1 counts as public; any other value shows the non-public text.
        int isPublic = coupon.getIsPublicCollect();
        if(isPublic == 1){
        	publicReceiveText.setText("公开领取");
        }else{
        	publicReceiveText.setText("不公开领取");
        }
        // A status outside 0–4 leaves statusText unchanged.
        int status = coupon.getStatus();
        if(status == 0){
        	statusText.setText("已删除");
        }else if(status == 1){
        	statusText.setText("未开始");
        }else if(status == 2){
        	statusText.setText("领取中");
        }else if(status == 3){
        	statusText.setText("已过期");
        }else if(status == 4){
        	statusText.setText("已领完");
        }
        // Threshold example: an effective value of 10000 gives "订单满¥100元可用".
        String satisfy = "订单满¥"+(int)(coupon.getEffectiveValue()/100L)+"元可用";
        satisfyText.setText(satisfy);
        String issue = coupon.getTotalCount() + "张";
        issueNumberText.setText(issue);
        String alreadyReceive = coupon.getCollectedCount() + "张";
        alreadyReceiveText.setText(alreadyReceive);
        // Uses the same total-minus-collected figure as above, but always as the exact count.
        String residual = String.valueOf(alreadyIssue) + "张";
        residualText.setText(residual);
        String alreadyUse = coupon.getUsedCount() + "张";
        alreadyUsedText.setText(alreadyUse);
        if(!StringUtils.isEmpty(coupon.getShareText())){
        	sharedText.setText(coupon.getShareText());
        }
        String limitNumber = "每人限领" + coupon.getMaxCollectCount() + "张";
        limitNumberText.setText(limitNumber);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.titlebar_tonglif_back:
        	finish();
        	break;
		case R.id.success_linear:
			selectedTab = 0;
			// switchType clears the fragment's records and reloads page 1 for the chosen type.
			detailFragment.switchType(selectedTab);
			successLine.setVisibility(View.VISIBLE);
			puzzleGroupLine.setVisibility(View.INVISIBLE);
			// timeText is static, set in the fragment's onCreateView and cleared in its
			// onDestroyView, so this needs the fragment's view to exist.
			CouponDetailFragment.timeText.setText("使用时间");
			break;
		case R.id.puzzle_group_linear:
			selectedTab = 1;
			detailFragment.switchType(selectedTab);
			successLine.setVisibility(View.INVISIBLE);
			puzzleGroupLine.setVisibility(View.VISIBLE);
			CouponDetailFragment.timeText.setText("领取时间");
			break;
		case R.id.edit_button:
			// Overwrites the intent field that held the launching intent.
			intent = new Intent(CouponDetailActivity.this, CouponEditActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", coupon);
			intent.putExtras(bundle);
			// "from" 2 tells CouponEditActivity to open in modify mode and read the coupon from
			// "data".
			intent.putExtra("from", 2);
			startActivity(intent);
			break;
		}
	}

}
