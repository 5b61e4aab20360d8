/*
 * Adds or edits one freight rule made of a region and a price in yuan, sent to the server as an
 * area code and a price in fen. initData picks add mode when "from" is 1 and otherwise edit mode,
 * prefilling from a FreightArea under "data" through showAreaFreight. The shared fields areaName
 * and areaCode are set either by that prefill or by the AddressPicker dialog's OK button, and
 * submit requires both. Add and edit post to the same endpoint with the same two parameters.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.FreightArea;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MoneyUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.AddressPicker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加编辑特定地区
 */
public class SpecificAreaActivity extends BaseActivity implements View.OnClickListener {
	private ImageView titleBackButton;
	private TextView titleName;
	private LinearLayout addressLayout;
	private TextView addressInfo;
	private EditText freightEdit;
	private Button saveButton;

	private AddressPicker addressPicker;
	/**
	 * Both fields start empty, which submit treats as no area chosen.
	 */
	private String areaName = "";// 地区全称
	private String areaCode = "";// 地区编码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_specific_area);
		titleBackButton = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		addressLayout = (LinearLayout) findViewById(R.id.address_linear);

		addressInfo = (TextView) findViewById(R.id.address_info);
		freightEdit = (EditText) findViewById(R.id.freight_price);
		saveButton = (Button) findViewById(R.id.save_btn);

		initData();
	}

	@Override
	protected void initData() {
		titleBackButton.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Only 1 means add; any other value, including a missing extra, means edit.
			if ((intent.getIntExtra("from", -1)) == 1) {
				titleName.setText("添加特定地区");
			} else {
				titleName.setText("编辑特定地区");
				if (intent.getExtras().get("data") != null) {
					FreightArea freightArea = (FreightArea) intent.getExtras().get("data");
					showAreaFreight(freightArea);
				}
			}
		}
	}

	/**
	 * 显示已经设定好的地区和运费
	 */
	private void showAreaFreight(FreightArea freightArea) {
		if (!ListUtils.isEmpty(freightArea.getAreaNameList())) {
			areaCode = freightArea.getAreaCode();
			ArrayList<String> areaNameList = freightArea.getAreaNameList();
			// Only one- or two-element name lists build a label, and two are joined without a
			// separator, e.g. ["A","B"] gives "AB"; longer lists leave areaName empty, so the
			// label is cleared.
			if (areaNameList.size() == 1) {
				areaName = areaNameList.get(0);
			} else if (areaNameList.size() == 2) {
				areaName = areaNameList.get(0) + areaNameList.get(1);
			}
			addressInfo.setText(areaName);
		}
		// The stored price is in fen, shown in yuan with two decimals, e.g. 1250 becomes 12.50.
		String price = StringUtils.formatDecimal(2, freightArea.getPrice() / 100f);
		freightEdit.setText(price);
		Editable editable = freightEdit.getText();
		// Places the cursor after the prefilled price.
		freightEdit.setSelection(editable.length());
	}

	/**
	 * 显示省市区三级菜单选择对话框
	 */
	private void showAddressPicker() {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_address_picker, null);
		addressPicker = (AddressPicker) view.findViewById(R.id.activity_shop_address_picker);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(view);
		dialog.show();
		// 包括省市区的选择
		addressPicker.setIncludeAll(true, true);
		Button okBtn = (Button) view.findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// The area is replaced only when the picker reports non-empty text; otherwise the
				// earlier choice stays.
				if (addressPicker != null && !StringUtils.isEmpty(addressPicker.getCurrentString())) {
					areaName = addressPicker.getCurrentString();
					// Four trailing characters are dropped from the picker code, then four more if
					// the rest ends in "0000", e.g. "123400000000" becomes "12340000" and then
					// "1234", while "123456780000" becomes "12345678".
					String codeString = addressPicker.getCurrentCode().substring(0, addressPicker.getCurrentCode().length() - 4);
					if (codeString.endsWith("0000")) {
						areaCode = codeString.substring(0, codeString.length() - 4);
					} else {
						areaCode = codeString;
					}
					addressInfo.setText(areaName);
				}
			}
		});
	}

	/**
	 * Valid means MoneyUtils.yuanToFen accepts the text without a NumberFormatException, the same
	 * conversion submit sends.
	 */
	private boolean isNumber(String text) {
		try {
			MoneyUtils.yuanToFen(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 提交添加编辑特定地区
	 */
	private void submit() {
		// Each check shows a toast and stops at the first failure; the 999 cap is compared in yuan
		// before conversion, so "999.5" is rejected.
		String freight = freightEdit.getText().toString().trim();
		if (StringUtils.isEmpty(areaName)) {
			showToastById(R.string.please_choose_area);
		} else if (StringUtils.isEmpty(freight)) {
			showToastById(R.string.please_input_freight);
		} else if (!isNumber(freight)) {
			showToastById(R.string.please_input_freight);
		} else if (Float.parseFloat(freight) > 999) {
			showToast("运费不能大于999");
		} else if (StringUtils.isEmpty(areaCode)) {
			showToastById(R.string.please_choose_area);
		} else {
			LogUtils.logError(tag, "mAddressCode", areaCode);
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				showProgress();
				// Only areaCode and the price in fen are sent; no rule identifier distinguishes
				// edit from add.
				OkHttpClientManager.postBuilder().addParam("areaCode", areaCode).addParam("price", MoneyUtils.yuanToFen(freight.trim())).url("https://server.example/shop/manager/store/carriage/area")
						.build().enqueue(new StringCallback() {
							@Override
							public void onFailure(Call call, Exception e) {
								dismissProgress();
								LogUtils.logError(tag, "onError", e.toString());
								showToastById(R.string.fail_server);
							}

							@Override
							public void onResponse(String response) {
								dismissProgress();
								LogUtils.logError(tag, "onSuccess", response);
								JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
								int statusCode = JsonUtils.getInt(object, "statusCode", -1);
								switch (statusCode) {
								// Success closes the screen; status 1 opens login and keeps it
								// open; other codes show the server's msg.
								case 0:
									showToast(getString(R.string.success_set));
									finish();
									break;
								case 1:
									openActivity(LoginActivity.class);
									showToast(getString(R.string.request_overdue));
									break;
								default:
									String msg = JsonUtils.getString(object, "msg", "");
									showToast(msg);
									break;
								}
							}
						});
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			// Unlike the profile editor, leaving here never prompts about unsaved input.
			finish();
			break;
		case R.id.address_linear:
			showAddressPicker();
			break;
		case R.id.save_btn:
			submit();
			break;
		default:
			break;
		}
	}
}
