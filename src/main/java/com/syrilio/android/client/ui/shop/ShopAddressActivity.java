/*
 * Edits the shop's contact address, which is a region chosen in an AddressPicker dialog plus a
 * free-text detail line. initViews binds the views and calls initData, which shows the cached full
 * address from UserSession when one exists. Accepting a region sets areaName and areaCode and
 * clears the detail text. The save button calls saveAddress(areaName), which validates, posts the
 * detail and area code, and on statusCode 0 updates the cached Shop in preferences and finishes.
 * The title back button and the hardware back key share one rule: leave at once if saved or
 * nothing entered, otherwise ask through a confirm popup.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.AddressPicker;

import org.json.JSONObject;

public class ShopAddressActivity extends BaseActivity implements
		View.OnClickListener
{

	private ImageView backButton;
	private TextView titleView, addressText, currentAddressText;
	private Button saveButton;
	private EditText detailEdit;
	private LinearLayout addressLinear, currentAddressLinear;

	/**
	 * Non-null only while a confirm popup exists; DismissListener clears it.
	 */
	private PopupWindow addressPopup;
	private AddressPicker addressPicker;

	/**
	 * areaName and areaCode are set together, only by the picker's OK button. detailAddress is
	 * assigned only in saveAddress, so the exit check sees the detail text as of the last save
	 * attempt.
	 */
	private String areaCode, areaName, detailAddress;
	/**
	 * Becomes true only after a successful save, and every failure branch resets it to false.
	 */
	private boolean isSaved;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_shop_address);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		saveButton = (Button) findViewById(R.id.title_save);
		addressLinear = (LinearLayout) findViewById(R.id.linear_address);
		addressText = (TextView) findViewById(R.id.address_info);
		detailEdit = (EditText) findViewById(R.id.address_info_edit);
		currentAddressLinear = (LinearLayout) findViewById(R.id.address_now_linear);
		currentAddressText = (TextView) findViewById(R.id.activity_shop_address);
		initData();
	}

	@Override
	protected void initData()
	{
		backButton.setOnClickListener(this);
		titleView.setText("联系地址");
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("完成");
		saveButton.setOnClickListener(this);
		Shop shop = UserSession.getShopInfo(this);
		// The current-address row stays in its layout state unless the cached shop has a non-empty
		// full address.
		if (shop != null && !StringUtils.isEmpty(shop.getFullAddress()))
		{
			currentAddressLinear.setVisibility(View.VISIBLE);
			currentAddressText.setText(shop.getFullAddress());
		}
		addressLinear.setOnClickListener(this);
	}

	private void showAddressPicker()
	{
		// Each call builds a new dialog and replaces the addressPicker field with that dialog's
		// picker.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_address_picker, null);
		addressPicker = (AddressPicker) view.findViewById(R.id.activity_shop_address_picker);
		final Window dialogWindow = dialog.getWindow();
		// The 50 px side padding with MATCH_PARENT width makes the dialog the window width minus
		// 100 px.
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		View ok = view.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// The dialog closes in either case. An empty picker selection leaves the area
				// fields and the detail text unchanged.
				if (addressPicker != null
						&& !StringUtils.isEmpty(addressPicker.getCurrentString()))
				{
					areaName = addressPicker.formatAddress(addressPicker.getCurrentString());
					areaCode = addressPicker.getCurrentCode();
					addressText.setText(areaName);
					addressText.setTextColor(getResources().getColor(R.color.common_text44));
					// The detail text is cleared whenever a region is accepted, so it is always
					// entered after the region it belongs to.
					detailEdit.setText("");
				}
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void showExitConfirm()
	{
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_stop_agent, null);
		// The popup is the screen width minus 80 px wide and focusable, so it takes key and touch
		// input while shown.
		addressPopup = new PopupWindow(view,
				DisplayUtils2.getScreenWidth(this) - 80,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		addressPopup.setBackgroundDrawable(new ColorDrawable(0));
		// Dims the activity window to 0.8 alpha; DismissListener restores it to 1.
		ViewUtils.setWindowAlpha(this, 0.8f);

		TextView title = (TextView) view.findViewById(R.id.title);
		Button ok = (Button) view.findViewById(R.id.dialog_ok);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);

		title.setText("地址尚未保存，确认退出？");
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (addressPopup != null && addressPopup.isShowing())
				{
					addressPopup.dismiss();
				}
				// Confirming closes the popup, then leaves without saving.
				finish();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (addressPopup != null && addressPopup.isShowing())
				{
					addressPopup.dismiss();
				}
			}
		});

		addressPopup.setOnDismissListener(new DismissListener());
		addressPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Runs on every dismissal, from either button, so the window alpha and the addressPopup field
	 * are always reset.
	 */
	class DismissListener implements android.widget.PopupWindow.OnDismissListener
	{
		@Override
		public void onDismiss()
		{
			ViewUtils.setWindowAlpha(ShopAddressActivity.this, 1f);
			addressPopup = null;
		}

	}

	/**
	 * sendArea is the region display name passed in from onClick. It is only validated and joined
	 * to the detail locally and is never posted.
	 */
	private void saveAddress(final String sendArea)
	{
		detailAddress = detailEdit.getText().toString().trim();
		detailAddress = StringUtils.filterText(detailAddress);
		LogUtils.logError(tag, "mDetailAddress", areaCode);
		// 内容
		if (StringUtils.isBlank(detailAddress))
		{
			showToast("您还没有输入任何内容");
			return;
		}
		// Both the name and the code are checked, although the picker always sets them together.
		if (StringUtils.isEmpty(sendArea) || StringUtils.isEmpty(areaCode))
		{
			showToastById(R.string.please_choose_area);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(this)) // 网络
		{
			showToast(getString(R.string.request_check_net));
			return;
		}
		showProgress();

		String url = "http://api.example/shop/manager/contact-information/address";
		// Sends the detail as "content" and the area code as "area".
		OkHttpClientManager.postBuilder().url(url).addParams(
				"content",
				detailAddress).addParams("area",
						areaCode).build().execute(
				new StringCallback()
				{
					@Override
					public void onError(Call arg0,
							Exception error)
					{
						dismissProgress();
						isSaved = false;
						error.printStackTrace();
						LogUtils.logError(tag, "onError",
								error.toString());
						showToastById(R.string.fail_server);
					}

					@Override
					public void onResponse(String response)
					{
						dismissProgress();
						LogUtils.logError(tag, "onResponse",
								response);
						JSONObject jsonObj = JsonUtils
								.parseJSONObject(
										response,
										new JSONObject());
						int statusCode = JsonUtils
								.getInt(
										jsonObj,
										"statusCode",
										-1);
						switch (statusCode)
						{
							case 0:
								// The full address is the region name joined to the detail with no
								// separator, so "AreaName" plus "No.5 Road" gives "AreaNameNo.5
								// Road".
								currentAddressText.setText(sendArea
										+ detailAddress);
								isSaved = true;
								// Updates the cached Shop and writes it back to preferences under
								// "shopInfo", storing the area code and the joined full address.
								Shop shop = UserSession
										.getShopInfo(ShopAddressActivity.this);
								shop.setAddressCode(areaCode);
								shop.setFullAddress(sendArea
										+ detailAddress);
								PreferenceUtils
										.putObject(
												ShopAddressActivity.this,
												"shopInfo",
												shop);
								showToast(getString(R.string.success_modify));
								finish();
								break;
							case 1:
								// On statusCode 1 the login screen opens and the entered address
								// stays in place.
								isSaved = false;
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
								break;
							default:
								isSaved = false;
								String msg = JsonUtils
										.getString(
												jsonObj,
												"msg",
												"");
								showToast(msg);
						}
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_back:
				// Leaves directly after a save or when no region was picked and no save was
				// attempted. Otherwise it asks for confirmation before discarding.
				if (!isSaved)
				{
					if (StringUtils.isEmpty(areaName)
							&& StringUtils.isEmpty(detailAddress))
						finish();
					else
						showExitConfirm();
				}
				else
					finish();
				break;
			case R.id.title_save:
				saveAddress(areaName);
				break;
			case R.id.linear_address:
				showAddressPicker();
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key applies the same exit rule as the title back button and returns without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!isSaved)
			{
				if (StringUtils.isEmpty(areaName)
						&& StringUtils.isEmpty(detailAddress))
					finish();
				else
					showExitConfirm();
			}
			else
				finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
