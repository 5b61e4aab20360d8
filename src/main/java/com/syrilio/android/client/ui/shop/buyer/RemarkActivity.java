/*
 * Edits the seller's remark about a buyer, who is passed in the launching Intent as the
 * serializable "buyer" extra, and posts it to the shop-to-buyer-comment endpoint. initViews finds
 * the views, then initData wires the clicks and the length watcher and pre-fills any existing
 * remark. Both the title save button and the submit layout call submitRemark. submitRemark uses
 * the submitting flag to allow one request at a time. On success it returns the text to the caller
 * as the "value" extra with result code 1 and closes.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;

import org.json.JSONObject;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RemarkActivity.class.getSimpleName();

	private ImageView backButton;
	private Buyer buyer;
	private Button saveButton;
	private EditText contentEdit;
	private TextView numsText;
	/**
	 * True while a remark request is in flight. Both callbacks clear it, so a later tap can submit
	 * again after an error.
	 */
	private boolean submitting;
	private LinearLayout submitLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		initViews();
		initData();
		LogUtils.debug(TAG, "onCreate", true);
	}

	@Override
	protected void initViews() {
		TextView nameText = (TextView) findViewById(R.id.title_name);
		nameText.setText("备注");
		backButton = (ImageView) findViewById(R.id.title_back);
		saveButton = (Button) findViewById(R.id.title_save);
		contentEdit = (EditText) findViewById(R.id.remark_content);
		numsText = (TextView) findViewById(R.id.remark_nums);
		submitLayout = (LinearLayout) findViewById(R.id.remark_submit);
	}

	@Override
	protected void initData() {

		submitLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		contentEdit.addTextChangedListener(new ContentLengthWatcher());

		// Runs after the watcher is attached, so the pre-filled text also updates the character
		// counter.
		loadBuyer();
	}

	private void loadBuyer() {
		Intent intent = getIntent();
		buyer = (Buyer) intent.getSerializableExtra("buyer");
		// A missing buyer or an empty remark leaves the field blank.
		if (buyer != null && !StringUtils.isEmpty(buyer.getBuyerRemark())) {
			contentEdit.setText(buyer.getBuyerRemark());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.title_save:
				submitRemark();
				break;
			case R.id.remark_submit:
				submitRemark();
				break;
		}
	}

	private void submitRemark() {
		final String content = contentEdit.getText().toString();

		// Taps made while a request is pending are ignored.
		if (!submitting) {
			submitting = true;
			showProgress("正在添加备注...");
			// The text is sent as typed, whether or not it is empty.
			OkHttpClientManager.post().
					addParam("buyerUserId", buyer.getBuyerId()).
					addParam("comment", content).
					url("http://api.shop.example/customer/manager/shop-to-buyer-comment").build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception exception) {
					dismissProgress();
					submitting = false;
					exception.printStackTrace();
					LogUtils.info(TAG, "onError", exception.toString());
					showToast(getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(String s) {
					dismissProgress();
					submitting = false;
					LogUtils.info(TAG, "onSuccess", s);
					JSONObject object = JsonUtils.parseObject(s, new JSONObject());
					switch (JsonUtils.optInt(object, "statusCode", -1)) {
						case 0:
							showToast(getString(R.string.success_remark));
							Intent intent = new Intent();
							intent.putExtra("value", content);
							// Result code 1 carries the saved text back to the calling activity in
							// the "value" extra.
							setResult(1, intent);
							finish();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							showToast(getString(R.string.request_fail));
							break;
					}
				}
			});
		}
	}

	// limits the remark to 100 characters and shows the current count
	class ContentLengthWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text over 100 characters is cut back to its first 100, the cursor moves to the end
			// and the counter turns red. For example, pasting up to 120 characters drops
			// characters 100 to 119.
			if (contentEdit.length() > 100) {
				ToastUtils.showToast(RemarkActivity.this, getString(R.string.shop_out_nums));
				s.replace(100, contentEdit.length(), "");
				contentEdit.setText(s);
				contentEdit.setSelection(contentEdit.length());
				numsText.setTextColor(Color.RED);
			} else {
				// Within the limit the counter shows the length out of 100 in grey, for example
				// 37/100.
				numsText.setTextColor(Color.parseColor("#a5a5a5"));
				numsText.setText(String.valueOf(contentEdit.length() + "/100"));
			}
		}
	}

}
