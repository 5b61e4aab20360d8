/*
 * Shows the verified identity of the signed-in shop account. The stored ShopInfo decides whether
 * it is a personal or an enterprise account, and that choice sets the labels, the authType string
 * and the endpoint used. loadAuth handles an offline state by showing a tappable network view.
 * Otherwise fetchAuthInfo sends the request and AuthInfoCallback fills the fields or shows the
 * tappable error view; either view retries with the saved authType and authUrl.
 */
package com.syrilio.android.client.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.AuthInfo;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.RealNameInfo;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;

import org.json.JSONObject;

import okhttp3.Call;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleText;
	LinearLayout contentLayout;
	View networkView;
	View errorView;
	View messageView;

	private TextView realNameLabel;
	private TextView realNameValue;

	private TextView cardNumLabel;
	private TextView cardNumValue;

	private TextView phoneNumText;
	private TextView accountNumLabel;

	private ShopInfo userInfo;
	private String authUrl;
	private String authType;

	/**
	 * Index 0 is queried for personal authentication and index 1 for enterprise authentication,
	 * chosen in initData.
	 */
	private String[] authUrls = { "https://api.store.example/shop/account/authentication",
			"https://api.store.example/shop/account/authentication-enterprise" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_account_info);

		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		networkView = (View) findViewById(R.id.activity_account_info_network);
		messageView = (View) findViewById(R.id.activity_account_info_message);
		errorView = (View) findViewById(R.id.activity_account_info_error);

		contentLayout = (LinearLayout) findViewById(R.id.activity_account_info_linear);

		realNameLabel = (TextView) findViewById(R.id.real_name_text);
		realNameValue = (TextView) findViewById(R.id.real_name_text_value);

		cardNumLabel = (TextView) findViewById(R.id.real_card_num_text);
		cardNumValue = (TextView) findViewById(R.id.real_card_num_text_value);
		phoneNumText = (TextView) findViewById(R.id.phone_num);
		accountNumLabel = (TextView) findViewById(R.id.account_num);
		initData();
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		titleText.setText("账号信息");
		userInfo = SearchHistoryStore.getUserInfo(this);
		// Personal authentication is checked first, so an account flagged both ways is shown as
		// personal.
		if (userInfo.isUserAuth()) {
			realNameLabel.setText("真实姓名");
			cardNumLabel.setText("身份证号");
			accountNumLabel.setText("个人账户");
			authType = "userAuth";
			authUrl = authUrls[0];
		} else if (userInfo.isEnterpriseAuth()) {
			realNameLabel.setText("公司名称");
			cardNumLabel.setText("营业执照");
			accountNumLabel.setText("企业账户");
			authType = "enterpriseAuth";
			authUrl = authUrls[1];
		}
		loadAuth(authType, authUrl);
	}

	private void loadAuth(String authType, String authUrl) {
		// Every status view is hidden before a request, so a retry from the error view clears it
		// before the new answer arrives.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			messageView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			networkView.setVisibility(View.VISIBLE);
			networkView.setOnClickListener(this);
		} else {
			networkView.setVisibility(View.GONE);
			messageView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			fetchAuthInfo(authType, authUrl);
		}
	}

	private void fetchAuthInfo(String authType, String url) {
		// Checks the network a second time because this can be reached after loadAuth's check
		// while the connection changes; offline only shows a toast.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgressDialog();
			HttpClient.get().url(url).build().execute(new AuthInfoCallback(this, authType));
		}
	}

	private void showAccountInfo(AuthInfo authInfo) {
		if (!TextUtils.isEmpty(authInfo.getName())) {
			realNameValue.setText(authInfo.getName());
		}
		if (!TextUtils.isEmpty(authInfo.getCardNumber())) {
			// Keeps the first and last characters around 16 asterisks whatever the length:
			// "110101199001011234" becomes "1****************4".
			String maskedCardNumber = authInfo.getCardNumber().substring(0, 1) + "****************"
					+ authInfo.getCardNumber().substring(authInfo.getCardNumber().length() - 1);
			cardNumValue.setText(maskedCardNumber);
		}
		// The phone number comes from the locally stored user info, not from the authentication
		// reply.
		phoneNumText.setText(userInfo.getMobile());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the network view and the error view retry the same request with the kind chosen in
		// initData.
		case R.id.activity_account_info_network:
			loadAuth(authType, authUrl);
			break;
		case R.id.activity_account_info_error:
			loadAuth(authType, authUrl);
			break;
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		}
	}

	/**
	 * The answer to the authentication request: statusCode 0 shows the name and number that the
	 * account was authenticated with (read as JsonParser2 reads them for authType), 1 is an expired
	 * session and leads to the login, anything else or a failed request shows the error view, a
	 * tap on which asks again.
	 */
	private static class AuthInfoCallback extends StringCallback {
		private final AccountInfoActivity activity;
		private final String authType;

		AuthInfoCallback(AccountInfoActivity activity, String authType) {
			this.activity = activity;
			this.authType = authType;
		}

		@Override
		public void onError(Call call, Exception e) {
			activity.dismissProgress();
			LogUtils.logError(activity.tag, "onError", e.toString());
			activity.errorView.setVisibility(View.VISIBLE);
			activity.errorView.setOnClickListener(activity);
		}

		@Override
		public void onResponse(String response) {
			activity.dismissProgress();
			LogUtils.logError(activity.tag, "onResponse", response);
			JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
			// When getInt falls back to -1, the default branch shows the error view like any other
			// unknown code.
			switch (JsonUtils.getInt(json, "statusCode", -1)) {
			case 0:
				RealNameInfo realNameInfo = JsonParser2.parseAuthInfo(json, authType);
				AuthInfo authInfo = new AuthInfo();
				authInfo.setName(realNameInfo.getRealName());
				authInfo.setCardNumber(realNameInfo.getIdCardNo());
				activity.contentLayout.setVisibility(View.VISIBLE);
				activity.showAccountInfo(authInfo);
				break;
			case 1:
				activity.openActivity(LoginActivity.class);
				activity.showToast(activity.getString(R.string.request_overdue));
				break;
			default:
				activity.errorView.setVisibility(View.VISIBLE);
				activity.errorView.setOnClickListener(activity);
				break;
			}
		}
	}

}
