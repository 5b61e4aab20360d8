/*
 * Shows the shop settings menu and sends each row tap to a screen or action. onResume reloads the
 * cached Shop from UserSession, and updateView shows or hides sections according to the supplier
 * flag, the agent type and the enterprise authentication flag, so edits made on child screens
 * appear when the user returns. Viewing, sharing and inviting need the shop's status to be "open".
 * Otherwise a toast appears, the cached shop is cleared, and the home page opens one second later.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.shop.fitment.ShopFitmentActivity;
import com.syrilio.android.client.ui.shop.invited.InvitedShareActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;

/**
 * 店铺设置
 */
public class ShopSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;

	private TextView titleView;

	private LinearLayout seeShopLayout;

	private LinearLayout shareShopLayout;

	private LinearLayout invitePartnerLayout;

	private LinearLayout copyLinkLayout;

	private LinearLayout settingLayout;

	private LinearLayout basicInfoLayout;

	private LinearLayout renovationLayout;

	private LinearLayout contactLayout;

	private LinearLayout transactionLayout;

	private LinearLayout logisticsLayout;

	private LinearLayout authenticationLayout;

	private LinearLayout baseLayout;

	private LinearLayout nameAuthLayout;

	private LinearLayout agentLayout;

	private LinearLayout supplierLayout;

	private Button applyButton;

	/**
	 * Reloaded on every onResume and possibly null; the open-status checks treat null as a closed
	 * shop.
	 */
	private Shop shopInfo;

	/**
	 * Taken from isHaveUserAuthentication and used, together with pendingReview, to choose which
	 * certification screen opens.
	 */
	private boolean certified;

	/**
	 * Taken from isHaveEnterpriseAuthentication; it also controls whether the apply button or the
	 * supplier row is visible.
	 */
	private boolean pendingReview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// initViews must run first because initData attaches listeners to the views it finds.
		initData();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_shop_setting);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		seeShopLayout = (LinearLayout) findViewById(R.id.see_shop_linear);
		shareShopLayout = (LinearLayout) findViewById(R.id.share_shop_linear);
		invitePartnerLayout = (LinearLayout) findViewById(R.id.invite_partner_linear);
		copyLinkLayout = (LinearLayout) findViewById(R.id.copy_link_linear);
		settingLayout = (LinearLayout) findViewById(R.id.linear_setting);
		basicInfoLayout = (LinearLayout) findViewById(R.id.basicinfo_linear);
		renovationLayout = (LinearLayout) findViewById(R.id.renovation_linear);
		contactLayout = (LinearLayout) findViewById(R.id.contact_linear);
		transactionLayout = (LinearLayout) findViewById(R.id.transaction_linear);
		logisticsLayout = (LinearLayout) findViewById(R.id.logistics_linear);
		authenticationLayout = (LinearLayout) findViewById(R.id.authentication_linear);
		baseLayout = (LinearLayout) findViewById(R.id.linear_base);
		nameAuthLayout = (LinearLayout) findViewById(R.id.name_authentication_linear);
		agentLayout = (LinearLayout) findViewById(R.id.apply_agent_linear);
		supplierLayout = (LinearLayout) findViewById(R.id.apply_supplier_linear);
		applyButton = (Button) findViewById(R.id.apply_btn);
	}

	@Override
	protected void initData() {
		titleView.setText("店铺设置");
		backButton.setOnClickListener(this);
		seeShopLayout.setOnClickListener(this);
		shareShopLayout.setOnClickListener(this);
		invitePartnerLayout.setOnClickListener(this);
		copyLinkLayout.setOnClickListener(this);
		basicInfoLayout.setOnClickListener(this);
		renovationLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		transactionLayout.setOnClickListener(this);
		logisticsLayout.setOnClickListener(this);
		authenticationLayout.setOnClickListener(this);
		nameAuthLayout.setOnClickListener(this);
		agentLayout.setOnClickListener(this);
		supplierLayout.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		// One third of the screen width, for example 360 on a 1080-pixel screen, is passed as the
		// first two size arguments for each of the six grid cells.
		int args = DisplayUtils.getScreenWidth(this) / 3;
		ViewUtils.setViewMargins(basicInfoLayout, args, args, 0, 0, 0, 0);
		ViewUtils.setViewMargins(renovationLayout, args, args, 0, 0, 0, 0);
		ViewUtils.setViewMargins(contactLayout, args, args, 0, 0, 0, 0);
		ViewUtils.setViewMargins(transactionLayout, args, args, 0, 0, 0, 0);
		ViewUtils.setViewMargins(logisticsLayout, args, args, 0, 0, 0, 0);
		ViewUtils.setViewMargins(authenticationLayout, args, args, 0, 0, 0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shopInfo = UserSession.getShopInfo(this);
		// Runs on every resume rather than once, so changes saved on child screens show up here.
		updateView(shopInfo);
	}

	private void updateView(Shop shop) {
		if (shop != null) {
			certified = shop.isHaveUserAuthentication();
			pendingReview = shop.isHaveEnterpriseAuthentication();

			// Hides the three sections first and then shows them again per branch, so visibility
			// left over from an earlier resume does not remain.
			settingLayout.setVisibility(View.GONE);
			baseLayout.setVisibility(View.GONE);
			applyButton.setVisibility(View.GONE);
			if (shop.isSupplier()) { // 供货商
				copyLinkLayout.setVisibility(View.GONE);
				invitePartnerLayout.setVisibility(View.VISIBLE);
				settingLayout.setVisibility(View.VISIBLE);
			} else {
				copyLinkLayout.setVisibility(View.VISIBLE);
				invitePartnerLayout.setVisibility(View.GONE);
				// Agent type 3 gets the settings section and shows the apply button only when
				// pendingReview is set; every other non-supplier type gets the base section with
				// the supplier row following pendingReview.
				if (shop.getAgentType() == 3) {
					settingLayout.setVisibility(View.VISIBLE);
					baseLayout.setVisibility(View.GONE);
					if (pendingReview) {
						applyButton.setVisibility(View.VISIBLE);
					}
				} else {
					settingLayout.setVisibility(View.GONE);
					baseLayout.setVisibility(View.VISIBLE);
					if (pendingReview) {
						supplierLayout.setVisibility(View.VISIBLE);
					} else {
						supplierLayout.setVisibility(View.GONE);
					}
				}
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.see_shop_linear:
				showShop();
				break;
			case R.id.share_shop_linear:
				shareShop();
				break;
			case R.id.invite_partner_linear:
				inviteShare();
				break;
			case R.id.copy_link_linear:
				copyLink();
				break;
			case R.id.basicinfo_linear:
				openActivity(ShopBaseInfoActivity.class);
				break;
			case R.id.renovation_linear:
				openActivity(ShopFitmentActivity.class);
				break;
			case R.id.contact_linear:
				openActivity(ShopContactActivity.class);
				break;
			case R.id.transaction_linear:
				openActivity(TransactionActivity.class);
				break;
			case R.id.logistics_linear:
				openActivity(FreightActivity.class);
				break;
			case R.id.name_authentication_linear:
				// Sends the tap on to the authentication row so that both rows use the same
				// routing.
				authenticationLayout.performClick();
				break;
			case R.id.authentication_linear:
				// The certification form opens only when neither flag is set; otherwise the
				// success screen opens.
				if (!certified && !pendingReview) {
					openActivity(CertificationActivity.class);
				} else {
					openActivity(CertificationSuccessActivity.class);
				}
				break;
			case R.id.apply_agent_linear:
				openActivity(ApplyAgentActivity.class);
				break;
			case R.id.apply_supplier_linear:
			// The supplier row and the apply button both open the supplier application.
			case R.id.apply_btn:
				openActivity(ApplySupplierActivity.class);
				break;
		}
	}

	private void showShop() {
		// A null shop and any status other than "open" are both handled as a closed shop.
		if (shopInfo == null || !"open".equals(shopInfo.getStatus())) {
			showShopClosedTip();
			return;
		}
		// With no preview link, the tap does nothing.
		if (!StringUtils.isEmpty(shopInfo.getPreviewLink())) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", shopInfo.getPreviewLink());
			startActivity(intent);
		}
	}

	private void shareShop() {
		if (shopInfo == null || !"open".equals(shopInfo.getStatus())) {
			showShopClosedTip();
			return;
		}
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_title", shopInfo.getName());
		// Uses the shop notice edited in ShopNoticeActivity as the share text, or a default string
		// when the notice is empty.
		if (!StringUtils.isEmpty(shopInfo.getNotice())) {
			intent.putExtra("share_content", shopInfo.getNotice());
		} else {
			intent.putExtra("share_content", getResources().getString(R.string.share_notice_default));
		}
		intent.putExtra("share_url", shopInfo.getLink());
		intent.putExtra("share_image", shopInfo.getHeadImg());
		intent.putExtra("share_from", 1);
		startActivity(intent);
	}

	private void inviteShare() {
		if (shopInfo == null || !"open".equals(shopInfo.getStatus())) {
			showShopClosedTip();
			return;
		}
		openActivity(InvitedShareActivity.class);
	}

	private void copyLink() {
		// Copies shopInfo's link to the clipboard and confirms it with a toast.
		StringUtils.copyToClipboard(shopInfo.getLink(), this);
		showToast(getString(R.string.success_copy));
	}

	/**
	 * 提示关店
	 */
	private void showShopClosedTip() {
		showToastById(R.string.please_shop_close);
		// 清除shop缓存
		PreferenceUtils.putObject(this, "shopInfo", null);
		// The one-second delay keeps the toast visible before AppManager moves the user to the
		// home page with the "home" tag.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				AppManager.getInstance().toHomePage(ShopSettingActivity.this, "home");
			}
		}, 1000L);
	}
}
