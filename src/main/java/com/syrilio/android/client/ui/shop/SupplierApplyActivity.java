/*
 * Shows whether the shop can apply to become a supplier and sends the application. Setup reads the
 * stored shop info. A non-supplier gets a status read, while a shop that is already a supplier
 * gets a locked button. For a non-supplier, tapping the button opens a confirmation dialog, and OK
 * closes it and posts the application. The nested callbacks and listeners hold the activity and
 * change its package-private applyButton directly to show the pending state.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;

import org.json.JSONObject;

public class SupplierApplyActivity extends BaseActivity implements OnClickListener {
	static final String TAG = SupplierApplyActivity.class.getSimpleName();

	private ImageView backButton;

	private TextView titleText;

	/**
	 * Package-private so the nested callbacks can change its text, colour and clickability.
	 */
	Button applyButton;

	/**
	 * The info last stored by the shop settings screen, read once in initData. It can be null if
	 * no info has been stored yet.
	 */
	private ShopInfo shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_supplier_apply);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		applyButton = (Button) findViewById(R.id.apply_btn);
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		shopInfo = SearchHistoryStore.getShopInfo(this);
		// Missing info counts as "not a supplier", so the status read still runs.
		if (!(null != shopInfo && shopInfo.isSupplier())) {
			titleText.setText(getString(R.string.please_application_supplier));
			requestSupplierApply();
		} else {
			titleText.setText("供货商");
			// The button is locked and relabelled, and no status request is sent in this case.
			applyButton.setFocusable(false);
			applyButton.setClickable(false);
			applyButton.setText("已是供货商");
		}
		// The listener is attached in both cases. onClick checks shopInfo again, so a tap by an
		// existing supplier opens no dialog.
		applyButton.setOnClickListener(this);
	}

	private void requestSupplierApply() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgressDialog();
			HttpClient.get().url("https://api.storefront.example/shop/account/supplier-apply").build()
					.execute(new SupplierApplyStatusCallback(this));

		}
	}

	/**
	 * Posts the application itself to the same path the status read uses with GET. It runs only
	 * from the OK button of the confirmation dialog.
	 */
	final void requestSupplierApplyAlt() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgressDialog();
			HttpClient.post().url("https://api.storefront.example/shop/account/supplier-apply").build()
					.execute(new SupplierApplySubmitCallback(this));
		}

	}

	/**
	 * 提示框
	 */
	private void showConfirmDialog() {
		final Dialog cancelDialog = new Dialog(this, R.style.ScreenDialog);

		View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

		Window dialogWindow = cancelDialog.getWindow();
		// The 50 px side padding with a MATCH_PARENT width makes the dialog span the screen width
		// minus 100 px.
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		cancelDialog.setContentView(contentView);
		cancelDialog.show();

		((TextView) contentView.findViewById(R.id.tips)).setText(getString(R.string.please_is_sure_application_supplier));

		View btnOk = (View) contentView.findViewById(R.id.ok);
		View btnCancel = (View) contentView.findViewById(R.id.cancel);

		// Each listener gets the dialog so it can close it. OK also starts the application post.
		btnOk.setOnClickListener(new ConfirmApplyClickListener(this, cancelDialog));

		btnCancel.setOnClickListener(new CancelApplyClickListener(this, cancelDialog));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			case R.id.apply_btn:
				// Null info is treated as a non-supplier here too, matching the check in initData.
				if (shopInfo == null || !shopInfo.isSupplier())
					showConfirmDialog();
				break;
		}
	}

	/**
	 * The status read: data true means an application is pending, so the button is greyed and
	 * locked; false leaves it open for applying.
	 */
	static class SupplierApplyStatusCallback extends ShopReplyCallback {
		private final SupplierApplyActivity screen;

		SupplierApplyStatusCallback(SupplierApplyActivity screen) {
			super(screen);
			this.screen = screen;
		}

		@Override
		void onDone(JSONObject reply) {
			// A missing or non-boolean "data" counts as false, which leaves the button open.
			if (JsonUtils.getBoolean(reply, "data", false)) {
				screen.applyButton.setText(screen.getString(R.string.please_application_in));
				screen.applyButton.setTextColor(screen.getResources().getColor(R.color.common_textaa));
				screen.applyButton.setFocusable(false);
				screen.applyButton.setClickable(false);
			} else {
				screen.applyButton.setText(screen.getString(R.string.please_application_supplier));
				screen.applyButton.setTextColor(screen.getResources().getColor(R.color.common_blue));
				screen.applyButton.setFocusable(true);
				screen.applyButton.setClickable(true);
			}
		}
	}

	/** The application sent: the button takes the pending state. */
	static class SupplierApplySubmitCallback extends ShopReplyCallback {
		private final SupplierApplyActivity screen;

		SupplierApplySubmitCallback(SupplierApplyActivity screen) {
			super(screen);
			this.screen = screen;
		}

		@Override
		void onDone(JSONObject reply) {
			// The reply is not read here, so the pending state is shown whenever this callback
			// runs. Unlike the status read, the text colour is left unchanged.
			screen.applyButton.setText(screen.getString(R.string.please_application_in));
			screen.applyButton.setFocusable(false);
			screen.applyButton.setClickable(false);
		}
	}

	/** OK of the confirmation: closes the dialog and sends the application. */
	static class ConfirmApplyClickListener implements OnClickListener {
		private final SupplierApplyActivity activity;
		private final Dialog dialog;

		ConfirmApplyClickListener(SupplierApplyActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed before the request starts, so the progress dialog is not shown
			// underneath it.
			dialog.dismiss();
			activity.requestSupplierApplyAlt();
		}
	}

	/** Cancel of the confirmation: closes the dialog only. */
	static class CancelApplyClickListener implements OnClickListener {
		private final SupplierApplyActivity activity;
		private final Dialog dialog;

		CancelApplyClickListener(SupplierApplyActivity activity, Dialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

}
