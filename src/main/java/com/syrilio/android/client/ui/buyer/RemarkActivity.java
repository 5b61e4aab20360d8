/*
 * Edits the free-text remark on the Buyer passed in the launching intent, capped at 100 characters
 * with a live counter, and posts it with RemarkCallback. The watcher is attached before loadRemark
 * fills in the existing remark, so a preset remark also updates the counter and is trimmed to 100.
 * The title-bar save button and the submit view both call submitRemark, which does nothing while
 * the submitting flag is set.
 */
package com.syrilio.android.client.ui.buyer;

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
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Buyer;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {


	private TextView numsText;

	private ImageView backView;

	private Button saveButton;

	private LinearLayout submitView;

	private Toast toast;

	private EditText contentEdit;

	private Buyer buyer;

	static final String TAG = RemarkActivity.class.getSimpleName();

	/**
	 * Set before a request goes out; while it is true, further save taps send nothing.
	 */
	boolean submitting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		initViews();
		initData();
		LogUtils.log(TAG, "onCreate", true);
	}

	@Override
	protected void initViews() {

		TextView titleView = (TextView)findViewById(R.id.titlebar_tonglif_title);
		titleView.setText("备注");

		backView = (ImageView)findViewById(R.id.titlebar_tonglif_back);
		saveButton = (Button)findViewById(R.id.titlebar_tonglif_save);
		contentEdit = (EditText)findViewById(R.id.remark_content);
		numsText = (TextView)findViewById(R.id.remark_nums);
		submitView = (LinearLayout)findViewById(R.id.remark_submit);
	}

	@Override
	protected void initData() {
		submitView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		contentEdit.addTextChangedListener(new CharCountWatcher());

		loadRemark();
	}

	private void loadRemark() {
		buyer = (Buyer)getIntent().getSerializableExtra("buyer");
		if (buyer != null && !StringUtils.isEmpty(buyer.getRemark())) {
			contentEdit.setText(buyer.getRemark());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.titlebar_tonglif_back:
				finish();
				break;

			case R.id.titlebar_tonglif_save:
				submitRemark();
				break;

			case R.id.remark_submit:
				submitRemark();
				break;
		}
	}

	private void submitRemark() {
		final String content = contentEdit.getText().toString();

		// There is no length or empty check here, so an empty remark is posted as it is.
		if(!submitting && buyer != null) {
			submitting = true;

			showProgress("正在添加备注...");

			HttpClient.post().
				addParam("buyerUserId", buyer.getUserId()).
				addParam("comment", content).
				url("https://api.mall.example/customer/manager/shop-to-buyer-comment").build().execute(new RemarkCallback(this, content));
		}

	}

	class CharCountWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Past 100 characters the text is cut back to 100, and the earlier toast is cancelled
			// so toasts don't stack. setText re-enters this watcher with 100 characters, and its
			// else branch writes "100/100" in grey; the red set afterwards is what stays, so
			// pasting 105 characters leaves 100/100 in red.
			if (contentEdit.length() > 100) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(RemarkActivity.this, "备注应小于100字", Toast.LENGTH_SHORT);
				toast.show();
				s.replace(100, contentEdit.length(), "");
				contentEdit.setText(s);
				contentEdit.setSelection(contentEdit.length());

				numsText.setTextColor(Color.RED);
			} else {
				// Within the limit the counter shows the length over 100, such as 42/100, in grey.
				numsText.setTextColor(Color.parseColor("#a5a5a5"));
				numsText.setText(String.valueOf(contentEdit.length() + "/" + 100));
			}
		}

	}
}
