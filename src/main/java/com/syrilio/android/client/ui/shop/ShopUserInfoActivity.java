/*
 * Edits one shop-contact or personal-profile text value, chosen by the int extra "from", which
 * decides the title, input limits, validation, server endpoint and which locally cached object is
 * updated on success. initData fills the field from the "shopInfo" extra. The save button either
 * finishes at once when nothing changed or calls submit, which validates, then either hands mobile
 * numbers to RegisterActivity or posts the value asynchronously. The title back button and the
 * hardware back key share one unsaved-changes test that may show showExitDialog. The shared fields
 * from, initialValue and saved carry state between these paths.
 */
package com.syrilio.android.client.ui.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.account.RegisterActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.EditTextLimitWatcher;

import org.json.JSONObject;

/**
 * 店铺客服电话,微信号,微信公众号,QQ,邮箱，个人及商家信息编辑
 */
public class ShopUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView titleBackButton;
	private TextView titleName;

	private EditText contentEdit;
	private Button saveButton;

	/**
	 * Value received under the "shopInfo" extra; onClick and onKeyDown compare the trimmed text
	 * against it to decide whether anything changed.
	 */
	private String initialValue;
	private Intent intent;
	/**
	 * Set once in initData from the "from" extra, defaulting to -1 when absent; -1 matches no
	 * case, so no title, limit or endpoint is chosen.
	 */
	private int from;// 区分客服电话，微信号,微信公众号
	/**
	 * Only a statusCode 0 response sets this true, and it stays true after that; failures and
	 * other codes reset it, and while false the back paths may prompt.
	 */
	private boolean saved;// 标志是否已经保存了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_userinfo);
		titleBackButton = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);

		contentEdit = (EditText) findViewById(R.id.content);
		saveButton = (Button) findViewById(R.id.save_btn);

		initData();
	}

	@Override
	protected void initData() {
		titleBackButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		intent = getIntent();
		if (intent != null) {
			from = intent.getIntExtra("from", -1);
			switch (from) {
			case 1:
				titleName.setText("客服电话");
				contentEdit.addTextChangedListener(new EditTextLimitWatcher(this, 11, contentEdit, "客服电话最多只能输入11位", false));// 设置EditText的最大长度
				contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);// 使用电话号码输入类型
				break;
			case 2:
				titleName.setText("微信号");
				break;
			case 3:
				titleName.setText("微信公众号");
				break;
			case 4:
				titleName.setText(getString(R.string.shop_info_qq));
				// QQ shares the phone keypad because submit later accepts only what isValidQq
				// passes, and the comment there says that is digits only.
				contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);// 使用电话号码输入类型
				break;
			case 5:
				titleName.setText("邮箱");
				break;
			case 6:
				titleName.setText("自媒体名称");
				contentEdit.addTextChangedListener(new EditTextLimitWatcher(this, 16, contentEdit, "自媒体刊名最多只能输入16个字符", false));
				break;
			case 7:
				titleName.setText("真实姓名");
				break;
			case 8:
				titleName.setText("手机号");
				break;
			case 9:
				titleName.setText("用户名");
				break;
			case 10:
				titleName.setText("个性签名");
				break;

			default:
				break;
			}

			// The same extra key carries the current value for every kind, shop and personal
			// alike.
			initialValue = intent.getStringExtra("shopInfo");
			if (!StringUtils.isEmpty(initialValue)) {
				contentEdit.setText(initialValue);
				// 设置光标移动到文字后面
				Editable editable = contentEdit.getText();
				Selection.setSelection(editable, editable.length());

			}
		}
	}

	/**
	 * 校验并提交编辑的内容
	 */
	private void submit(final String content) {
		// Checks run in order and the first failure shows a toast and stops; the length checks for
		// kinds 1 and 6 repeat the limits given to the watchers in initData.
		if (StringUtils.isEmpty(content)) {
			showToastById(R.string.please_input_content);
		} else if (StringUtils.containsEmoji(this, content)) {
			showToast("暂不支持输入表情");
		} else if ((from == 4) && !StringUtils.isValidQq(content)) {// qq号只能数字
			showToast("您输入的内容格式错误");
		} else if ((from == 5) && (!StringUtils.isValidEmail(content))) {
			showToast("您输入的邮箱格式错误");
		} else if ((from == 1) && (contentEdit.getText().length()) > 11) {
			showToast("您输入的客服电话格式错误");
		} else if ((from == 6) && (contentEdit.getText().length()) > 16) {
			showToast("您输入的自媒体刊名长度超过限制");
		} else if ((from == 8) && (!StringUtils.isValidMobile(content))) {
			showToast("您输入的手机号格式错误");
		} else if ((from == 1) && (StringUtils.isValidMobile(content))) {
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", "change_mobile");
			intent.putExtra("data", content);
			startActivity(intent);
			finish();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();

			String url = "";
			// Kinds 1 to 5 go to shop-manager endpoints, 6 to the wemedia endpoint and 7 to 10 to
			// buyer user endpoints.
			switch (from) {
			case 1:
				url = "https://server.example/shop/manager/contact-information/mobile";
				break;
			case 2:
				url = "https://server.example/shop/manager/contact-information/wechat";
				break;
			case 3:
				url = "https://server.example/shop/manager/contact-information/wechat-mp";
				break;
			case 4:
				url = "https://server.example/shop/manager/contact-information/qq";
				break;
			case 5:
				url = "https://server.example/shop/manager/basic/email";
				break;
			case 6:
				url = "https://server.example/shop-wemedia/update";
				break;
			case 7:
				url = "https://server.example/buyer/user/realName";
				break;
			case 8:
				url = "https://server.example/buyer/user/mobile";
				break;
			case 9:
				url = "https://server.example/buyer/user/nickName";
				break;
			case 10:
				url = "https://server.example/buyer/user/signature";
				break;
			default:
				break;
			}
			PostBuilder builder = OkHttpClientManager.postBuilder();
			// The wemedia endpoint receives the value as "name"; every other kind sends it as
			// "content".
			if (from == 6) {
				builder.addParam("name", content);
			} else {
				builder.addParam("content", content);
			}
			builder.url(url).build().enqueue(new StringCallback() {
				@Override
				public void onFailure(Call call, Exception e) {
					dismissProgress();
					saved = false;
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToastById(R.string.fail_server);
				}

				@Override
				public void onResponse(String response) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", response);
					// An unparseable body falls back to an empty JSONObject, giving statusCode -1
					// and the default branch, which then shows an empty msg.
					JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
					int statusCode = JsonUtils.getInt(object, "statusCode", -1);
					switch (statusCode) {
					// On success the new value is also written to local storage: "media_name" for
					// kind 6, the "user_info" object for 7 to 10, and the "shopInfo" object
					// otherwise.
					case 0:
						saved = true;
						if (from == 6) {
							PreferenceUtils.putString(ShopUserInfoActivity.this, "media_name", content);
						} else if (from == 7 || from == 8 || from == 9 || from == 10) {
							// The cached UserInfo2 is read, one field is changed, and the whole
							// object is stored back under "user_info".
							UserInfo2 userInfo2 = UserSession.getUserInfo(ShopUserInfoActivity.this);
							if (from == 7) {
								userInfo2.setName(content);
							} else if (from == 8) {
								userInfo2.setMobile(content);
							} else if (from == 9) {
								userInfo2.setNickName(content);
							} else if (from == 10) {
								userInfo2.setSignature(content);
							}
							PreferenceUtils.putObject(ShopUserInfoActivity.this, "user_info", userInfo2);
						} else {
							Shop shopInfo = UserSession.getShopInfo(ShopUserInfoActivity.this);
							if (from == 1) {
								shopInfo.setMobile(content);
							} else if (from == 2) {
								shopInfo.setWechat(content);
							} else if (from == 3) {
								shopInfo.setWechatMp(content);
							} else if (from == 4) {
								shopInfo.setQq(content);
							} else if (from == 5) {
								shopInfo.setEmail(content);
							}
							PreferenceUtils.putObject(ShopUserInfoActivity.this, "shopInfo", shopInfo);
						}
						showToast(getString(R.string.success_modify));
						finish();
						break;
					// Status 1 opens LoginActivity with an expiry toast; this screen is not
					// finished and saved keeps its value.
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;
					default:
						String msg = JsonUtils.getString(object, "msg", "");
						showToast(msg);
						saved = false;
						break;
					}
				}
			});
		}
	}

	/**
	 * 显示退出填写对话框
	 */
	private void showExitDialog() {
		// The dialog fills the width minus 50 px padding on each side; the tip text is set after
		// show(), and OK both closes it and finishes the activity.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(view);
		dialog.show();

		TextView tipsText = (TextView) view.findViewById(R.id.tips);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		Button okBtn = (Button) view.findViewById(R.id.ok);

		// Only kinds 1 to 8 get a tip; kinds 9 and 10 keep whatever text the layout defines.
		if (from == 1) {
			tipsText.setText("客服电话尚未保存，确认退出？");
		} else if (from == 2) {
			tipsText.setText("微信号尚未保存，确认退出？");
		} else if (from == 3) {
			tipsText.setText("微信公众号尚未保存，确认退出？");
		} else if (from == 4) {
			tipsText.setText(getString(R.string.shop_info_qq_exit));
		} else if (from == 5) {
			tipsText.setText("邮箱尚未保存，确认退出？");
		} else if (from == 6) {
			tipsText.setText("自媒体刊名尚未保存，确认退出？");
		} else if (from == 7) {
			tipsText.setText("真实姓名尚未保存，确认退出？");
		} else if (from == 8) {
			tipsText.setText("手机号尚未保存，确认退出？");
		}

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				finish();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			String content = contentEdit.getText().toString().trim();
			// The prompt appears only when not saved, the text is non-blank and it differs from
			// initialValue or there was none; for example, clearing an initial "abc" leaves blank
			// text, so the screen closes without asking.
			if (!saved && !StringUtils.isBlank(content) && ((StringUtils.isEmpty(initialValue)) || !initialValue.equals(content))) {
				showExitDialog();
			} else {
				finish();
			}
			break;
		case R.id.save_btn:
			String content1 = contentEdit.getText().toString().trim();
			// The first clause already requires a non-empty initialValue, so this finishes only
			// when the trimmed text equals it; with no initial value every save goes to submit,
			// including empty text, which submit rejects.
			if (!StringUtils.isEmpty(initialValue) && (StringUtils.isEmpty(initialValue) || initialValue.equals(content1))) {
				finish();
			} else {
				submit(content1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Same unsaved-changes test as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = contentEdit.getText().toString().trim();
			if (!saved && !StringUtils.isBlank(content) && (StringUtils.isEmpty(initialValue) || !initialValue.equals(content))) {
				showExitDialog();
			} else {
				finish();
			}
			// super.onKeyDown is skipped for back, so only the dialog or finish above handles it.
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
