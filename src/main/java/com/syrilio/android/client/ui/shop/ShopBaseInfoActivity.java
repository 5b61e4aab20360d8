/*
 * Shop settings menu with rows for the sign, type, notice, real-name authentication, agent
 * application and supplier application, each opening another screen. initViews binds the views and
 * calls initData, which wires the listeners and hides the supplier row. onResume reloads the Shop
 * from UserSession each time the screen returns to the foreground, so changes made in a sub-screen
 * show on return. showShopInfo then sets the labels, auth flags and row visibility that onClick
 * relies on.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.ShopType;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

/**
 * 店铺基本信息
 * 
 * @类描述 店铺信息 店铺标语 店铺类型
 */
public class ShopBaseInfoActivity extends BaseActivity implements
		View.OnClickListener
{

	private ImageView backButton;
	private TextView titleView, typeText, noticeText, authText, agentText;
	private LinearLayout signLinear, typeLinear, noticeLinear, authLinear,
			agentLinear, supplierLinear;
	private View lineView;
	/**
	 * Filled in showShopInfo and read by onClick to choose the authentication and supplier
	 * targets.
	 */
	private boolean isPersonalAuth, isEnterpriseAuth;
	private Shop shopInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_shop_base_info);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		signLinear = (LinearLayout) findViewById(R.id.shop_sign_linear);
		typeLinear = (LinearLayout) findViewById(R.id.shop_type_linear);
		typeText = (TextView) findViewById(R.id.shop_type_text);
		noticeLinear = (LinearLayout) findViewById(R.id.shop_notice_linear);
		noticeText = (TextView) findViewById(R.id.shop_notice_text);
		authLinear = (LinearLayout) findViewById(R.id.name_authentication_linear);
		authText = (TextView) findViewById(R.id.name_authentication_text);
		agentLinear = (LinearLayout) findViewById(R.id.apply_agent_linear);
		agentText = (TextView) findViewById(R.id.apply_agent_text);
		lineView = findViewById(R.id.line_view);
		supplierLinear = (LinearLayout) findViewById(R.id.apply_supplier_linear);
		initData();
	}

	@Override
	protected void initData()
	{
		backButton.setOnClickListener(this);
		titleView.setText("店铺设置");
		signLinear.setOnClickListener(this);
		typeLinear.setOnClickListener(this);
		noticeLinear.setOnClickListener(this);
		authLinear.setOnClickListener(this);
		agentLinear.setOnClickListener(this);
		supplierLinear.setOnClickListener(this);
		// Hidden until showShopInfo decides from the auth flags and account type.
		supplierLinear.setVisibility(View.GONE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onClick reads this field, so it always holds the Shop loaded at the latest resume.
		shopInfo = UserSession.getShopInfo(this);
		showShopInfo(shopInfo);
	}

	private void showShopInfo(Shop shopInfo)
	{
		// UserSession must return a Shop here, because the method dereferences it without a check.
		ShopType type = shopInfo.getKind();
		if (type != null && type.getName() != null)
			typeText.setText(shopInfo.getKind().getName());

		// The notice label changes to the edit wording only when a notice exists; otherwise the
		// layout text remains.
		if (!StringUtils.isEmpty(shopInfo.getNotice()))
			noticeText.setText("修改");

		isPersonalAuth = shopInfo.isHaveUserAuthentication();
		isEnterpriseAuth = shopInfo.isHaveEnterpriseAuthentication();
		// 个人认证
		if (isPersonalAuth)
		{
			authText.setText("个人认证");
			supplierLinear.setVisibility(View.GONE);
		}
		else
		{
			// 企业认证
			if (isEnterpriseAuth)
			{
				authText.setText("企业认证");
				supplierLinear.setVisibility(View.VISIBLE);
			}
			else
			{
				supplierLinear.setVisibility(View.VISIBLE);
				authText.setText("未认证");
			}
		}

		// Account type 3 hides the agent row, its divider and the supplier row, overriding the
		// choice above. Type 1 gets one agent label and every other type gets the other.
		int accountType = UserSession.getAccountType(this);
		if (accountType == 3)
		{
			lineView.setVisibility(View.GONE);
			agentLinear.setVisibility(View.GONE);
			supplierLinear.setVisibility(View.GONE);
		}
		else if (accountType == 1)
		{
			agentText.setText("申请成为高级掌柜");
		}
		else
			agentText.setText("申请成为初级掌柜");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_back:
				finish();
				break;
			case R.id.shop_sign_linear:
				openActivity(ShopSignActivity.class);
				break;
			case R.id.shop_type_linear:
				Intent typeIntent = new Intent(ShopBaseInfoActivity.this,
						ShopTypeActivity.class);
				// The current type name goes along as "data" only when the shop has a named kind.
				ShopType shopType = shopInfo.getKind();
				if (shopType != null && shopType.getName() != null)
					typeIntent.putExtra("data", shopType.getName());
				startActivity(typeIntent);
				break;
			case R.id.shop_notice_linear:
				Intent noticeIntent = new Intent(this, ShopNoticeActivity.class);
				// Always sends "from" as 1 and "data" as the notice or an empty string, never
				// null.
				noticeIntent.putExtra("from", 1);
				noticeIntent.putExtra("data", StringUtils.isEmpty(
						shopInfo.getNotice()) ? "" : shopInfo.getNotice());
				startActivity(noticeIntent);
				break;
			case R.id.name_authentication_linear:
				// Either kind of authentication leads to the success screen; otherwise the
				// certification screen opens.
				if (isPersonalAuth || isEnterpriseAuth)
					openActivity(CertificationSuccessActivity.class);
				else
					openActivity(CertificationActivity.class);
				break;
			case R.id.apply_agent_linear:
				openActivity(ApplyAgentActivity.class);
				break;
			case R.id.apply_supplier_linear:
				// An unauthenticated shop can see the supplier row but only gets a prompt to
				// authenticate. Only enterprise authentication opens the application.
				if (isEnterpriseAuth)
					openActivity(ApplySupplierActivity.class);
				else
					showToastById(R.string.please_authentication);
				break;
			default:
				break;
		}
	}
}
