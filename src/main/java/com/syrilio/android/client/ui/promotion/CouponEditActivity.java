/*
 * Provides a form that creates a new coupon when "from" is 1 or modifies an existing one when it
 * is 2. In modify mode, fillData loads the Coupon and locks the amount, minimum-order and time
 * fields. submit checks the inputs in a fixed order and stops at the first failure with a toast.
 * When every check passes, it builds a POST request to the add or update endpoint and sends it
 * with a CouponSaveCallback carrying the submitted values. LengthLimitWatcher limits the share
 * text to 50 characters and keeps the counter label current.
 */
package com.syrilio.android.client.ui.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.PostRequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.DateUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.timepicker.TimePicker;

import java.util.Date;

/**
 *  优惠券编辑页面
 */
public class CouponEditActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	static final String TAG = GroupOnEditActivity.class.getSimpleName();
	/**
	 * Kept so that a new length warning cancels the previous one, and so onPause can cancel it.
	 */
	private Toast toast;
	private ImageView backButton;
	private TextView titleText;
	private EditText amountEdit;
	private EditText minOrderEdit;
	private EditText issueNumberEdit;
	private EditText limitNumberEdit;
	TextView startTimeText;
	TextView endTimeText;
	private RadioGroup openGroup;
	private RadioButton yesButton;
	private RadioButton noButton;
	private EditText contentEdit;
	private TextView contentCountText;
	private Button completeButton;
	
	/**
	 * from is -1 when the extra is missing. publicFlag starts at 1 and changes only through
	 * onCheckedChanged.
	 */
	int from, publicFlag = 1;
	/**
	 * Parsed with Long.parseLong in submit, so they must hold decimal integer text.
	 */
	String startTime, endTime;
	Intent intent;
	private Coupon coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_coupon_edit);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		amountEdit = (EditText) findViewById(R.id.preferential_amount_edit);
		minOrderEdit = (EditText) findViewById(R.id.order_number_edit);
		issueNumberEdit = (EditText) findViewById(R.id.issue_number_edit);
		limitNumberEdit = (EditText) findViewById(R.id.limit_number_edit);
		startTimeText = (TextView) findViewById(R.id.start_time_text);
		endTimeText = (TextView) findViewById(R.id.end_time_text);
		openGroup = (RadioGroup) findViewById(R.id.open_rg);
		yesButton = (RadioButton) findViewById(R.id.yes_rb);
		noButton = (RadioButton) findViewById(R.id.no_rb);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		contentCountText = (TextView) findViewById(R.id.content_nums);
		completeButton = (Button) findViewById(R.id.complete_btn);
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		
		// Registered before fillData, so its setChecked calls also update publicFlag.
		openGroup.setOnCheckedChangeListener(this);
		contentEdit.addTextChangedListener(new LengthLimitWatcher());
		completeButton.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);
		
		intent = getIntent();
		if(intent != null){
			from = intent.getIntExtra("from", -1);
			if(from == 1){
				titleText.setText("新建优惠券");
			}else if(from == 2){
				titleText.setText("修改优惠券");
				if(intent.getExtras().get("data") != null){
					coupon = (Coupon) intent.getExtras().get("data");
					fillData(coupon);
				}
			}
		}
	}
	
	private void fillData(Coupon coupon){
		// Integer division by 100 for display: 2000 shows as 20.
		String discountValue = String.valueOf((int)(coupon.getDiscountValue() / 100L));
		amountEdit.setText(discountValue);
		// Locked in modify mode; submit does not send these values when from is 2.
		amountEdit.setEnabled(false);
		String effectiveValue = String.valueOf((int)(coupon.getEffectiveValue() / 100L));
		minOrderEdit.setText(effectiveValue);
		minOrderEdit.setEnabled(false);
		issueNumberEdit.setText(String.valueOf(coupon.getTotalCount()));
		Editable ianEdit = issueNumberEdit.getText();
		// Places the cursor at the end of the prefilled text.
		Selection.setSelection(ianEdit, ianEdit.length());
		limitNumberEdit.setText(String.valueOf(coupon.getMaxCollectCount()));
		Editable lnEdit = limitNumberEdit.getText();
		Selection.setSelection(lnEdit, lnEdit.length());
		String stime = DateUtils.format(coupon.getStartTime(), DateUtils.DEFAULT_FORMAT);
        startTimeText.setText(stime);
        startTimeText.setEnabled(false);
        String etime = DateUtils.format(coupon.getEndTime(), DateUtils.DEFAULT_FORMAT);
        endTimeText.setText(etime);
        endTimeText.setEnabled(false);
        // The raw values are kept separately from the formatted text so submit can compare them.
        startTime = String.valueOf(coupon.getStartTime());
		endTime = String.valueOf(coupon.getEndTime());
		int isPublic = coupon.getIsPublicCollect();
		// A value other than 0 or 1 checks neither button, and publicFlag stays 1.
		if(isPublic == 1){
			yesButton.setChecked(true);
		} else if(isPublic == 0){
			noButton.setChecked(true);
		}
		
		if(!StringUtils.isEmpty(coupon.getShareText())){
        	contentEdit.setText(coupon.getShareText());
        	Editable contentET = contentEdit.getText();
			Selection.setSelection(contentET, contentET.length());
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending length warning so it does not stay on screen after the activity
		// pauses.
		if(toast != null){
			toast.cancel();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		switch(checkedId){
		case R.id.yes_rb:
			publicFlag = 1;
			break;
		case R.id.no_rb:
			publicFlag = 0;
			break;
		}
	}

	private class LengthLimitWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// The trimmed text is validated, but the limit is measured on the untrimmed length.
			// With 53 characters, characters 50–52 are removed, which triggers this watcher again,
			// and the second pass takes the else branch and shows "50/50".
			String tempDescription = contentEdit.getText().toString().trim();
			if (!StringUtils.isInvalidText(CouponEditActivity.this, tempDescription)) {
				if (contentEdit.length() > 50) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(CouponEditActivity.this, R.string.shop_out_nums,
							Toast.LENGTH_SHORT);
					toast.show();
					arg0.replace(50, contentEdit.length(), "");
					contentEdit.setText(arg0);
					contentEdit.setSelection(contentEdit.length());
				} else {
					contentCountText.setTextColor(getResources().getColor(
							R.color.common_text44));
					String count = (contentEdit.length()) + "/50";
					contentCountText.setText(count);
				}
			}
		}
	}

	private void submit() {
		String amount = amountEdit.getText().toString().trim();
		String minOrder = minOrderEdit.getText().toString().trim();
		String issueNumber = issueNumberEdit.getText().toString().trim();
		String limitNumber = limitNumberEdit.getText().toString().trim();
		String sharedText = contentEdit.getText().toString().trim();
		// The checks run in order and report only the first failure. For example, an amount of
		// "20" with a minimum order of "15" gets past the amount checks but fails the
		// minimum-order comparison.
		if (StringUtils.isEmpty(amount)) {
			showToast("优惠金额不能为空");
		} else if(!isAmount(amount)) {
			showToast("优惠金额格式不正确");
		} else if(Integer.parseInt(amount) > 999) {
			showToast("优惠金额不能大于999");
		} else if(StringUtils.isEmpty(minOrder)) {
			showToast("最小订单金额不能为空");
		} else if(!isAmount(minOrder)) {
			showToast("最小订单金额格式不正确");
		} else if(Integer.parseInt(minOrder) < Integer.parseInt(amount)) {
			showToast("最小订单金额不能小于优惠金额");
		} else if(StringUtils.isEmpty(issueNumber)) {
			showToast("发放数量不能为空");
		} else if(StringUtils.isEmpty(limitNumber)) {
			showToast("限领数量不能为空");
		} else if (StringUtils.isEmpty(startTime)) {
			showToastRes(R.string.active_starttime_hint);
		} else if (StringUtils.isEmpty(endTime)) {
			showToastRes(R.string.active_endtime_hint);
		} else if (Long.parseLong(startTime) >= Long
				.parseLong(endTime)) {
			showToast("结束时间小于开始时间");
		} else if(StringUtils.isEmpty(sharedText)) {
			showToastRes(R.string.coupon_shared_text_hint);
		} else {
			PostRequestBuilder request = HttpClient.postRequest();
			if(from == 1){
				// Whole amounts are multiplied by 100 before sending: "20" is sent as "2000".
				request.addParam("discountValue", String.valueOf(Long.parseLong(amount) * 100));
				request.addParam("effectiveValue", String.valueOf(Long.parseLong(minOrder) * 100));
				request.addParam("startTime", startTime);
				request.addParam("endTime", endTime);
			} else if(from == 2){
				// Modify mode sends only the id plus the four fields below.
				request.addParam("couponId", String.valueOf(coupon.getId()));
			}
				request.addParam("totalCount", issueNumber);
				request.addParam("maxCollectCount", limitNumber);
				request.addParam("isPublicCollect", String.valueOf(publicFlag));
				request.addParam("shareText", sharedText);
			if(from == 1){
				request.url("https://api.shop.example/coupon/add");
			}else if(from == 2){
				request.url("https://api.shop.example/coupon/update");
			}
			// Connectivity is checked after the request is built; when offline, nothing is sent
			// and no progress dialog is shown.
			if(!NetworkUtils.isConnected(this)){
				showToast(getString(R.string.request_check_net));
			}else{
				showProgressDialog();
				request.build().execute(new CouponSaveCallback(this, issueNumber, limitNumber, sharedText));
			}
		}
	}

	/**
	 * Accepts any text that Integer.parseInt accepts, so "12.5" or an empty string returns false.
	 */
	private boolean isAmount(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_time_text:
			new TimePicker.TimePickerBuilder(getSupportFragmentManager())
					.setListener(new StartTimePickListener(this))
					.setInitialDate(new Date()).build().show();
			break;
		case R.id.end_time_text:
			new TimePicker.TimePickerBuilder(getSupportFragmentManager())
					.setListener(new EndTimePickListener(this))
					.setInitialDate(new Date()).build().show();
			break;
		case R.id.complete_btn:
			submit();
			break;
		case R.id.titlebar_tonglif_back:
        	finish();
        	break;
		}
		
	}

}
