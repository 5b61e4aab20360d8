/*
 * Runs the shop settings screen. Each time the screen resumes it reads the shop's info and its
 * statistics from the server, and shows the logo, name, counts, shop type and certification state.
 * Each read has a static nested callback that holds the activity and passes the parsed result to
 * showShopInfo or showStatistics. The info callback also stores the shop info, and the preview
 * tile later reads its link from that store. The two certification flags come from the latest info
 * and decide where the certification tile and the apply button lead.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.model.ShopStatistics;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.shop.fitment.ShopFitmentActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ShopManageActivity extends BaseActivity implements OnClickListener {
	static final String TAG = ShopManageActivity.class.getSimpleName();

	private ImageView backButton;

	private TextView titleText;
	private LinearLayout previewLinear;
	private CircleImageView headImage;
	private TextView shopNameText;
	private LinearLayout typeLinear;
	private TextView shopTypeText;
	private TextView authenticationText;
	private ImageView arrowImage;

	private TextView goodsNumText;
	private TextView orderNumText;
	private TextView partnerNumText;
	private TextView customerNumText;
	private TextView collectionNumText;
	private TextView agentNumText;
	private TextView agentText;

	private LinearLayout basicInfoLinear;
	private LinearLayout renovationLinear;
	private LinearLayout contactLinear;
	private LinearLayout transactionLinear;
	private LinearLayout logisticsLinear;
	private LinearLayout authenticationLinear;
	private LinearLayout applyLinear;

	private Button applyButton;
	/**
	 * Both flags stay false until the first shop info arrives. Until then the certification tile
	 * opens CertificationActivity and the apply button only shows a toast.
	 */
	private boolean isPersonal = false;
	private boolean isCompany = false;

	/**
	 * Loading, empty-URI and failure all show the app icon, and images are cached in memory and on
	 * disk. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and
	 * RoundedBitmapDisplayer(100) rounds the corners with a 100 px radius.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon)
			.showImageForEmptyUri(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.displayer(new RoundedBitmapDisplayer(100)).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		// The layout must be set before any findViewById call, or each lookup returns null.
		setContentView(R.layout.activity_shop_manager);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		previewLinear = (LinearLayout) findViewById(R.id.preview_linear);
		headImage = (CircleImageView) findViewById(R.id.shop_head);
		shopNameText = (TextView) findViewById(R.id.shop_name);
		typeLinear = (LinearLayout) findViewById(R.id.type_linear);
		shopTypeText = (TextView) findViewById(R.id.shop_type);
		authenticationText = (TextView) findViewById(R.id.authentication);
		arrowImage = (ImageView) findViewById(R.id.arrow_image);

		goodsNumText = (TextView) findViewById(R.id.goods_num);
		orderNumText = (TextView) findViewById(R.id.order_num);
		partnerNumText = (TextView) findViewById(R.id.partner_num);
		customerNumText = (TextView) findViewById(R.id.customer_num);
		collectionNumText = (TextView) findViewById(R.id.collection_num);
		agentNumText = (TextView) findViewById(R.id.agent_num);
		agentText = (TextView) findViewById(R.id.agent_text);
		basicInfoLinear = (LinearLayout) findViewById(R.id.basicinfo_linear);
		renovationLinear = (LinearLayout) findViewById(R.id.renovation_linear);
		contactLinear = (LinearLayout) findViewById(R.id.contact_linear);
		transactionLinear = (LinearLayout) findViewById(R.id.transaction_linear);
		logisticsLinear = (LinearLayout) findViewById(R.id.logistics_linear);
		authenticationLinear = (LinearLayout) findViewById(R.id.authentication_linear);
		applyLinear = (LinearLayout) findViewById(R.id.apply_linear);
		applyButton = (Button) findViewById(R.id.apply_btn);

		// Setup runs as a chain: onCreate calls initViews, which calls initData, which calls
		// initLinearLayouts, so listeners and sizes are set only after every view is found.
		initData();
	}

	@Override
	protected void initData() {
		titleText.setText("店铺设置");

		backButton.setOnClickListener(this);
		previewLinear.setOnClickListener(this);
		headImage.setOnClickListener(this);
		basicInfoLinear.setOnClickListener(this);
		renovationLinear.setOnClickListener(this);
		contactLinear.setOnClickListener(this);
		transactionLinear.setOnClickListener(this);
		logisticsLinear.setOnClickListener(this);
		authenticationLinear.setOnClickListener(this);
		applyButton.setOnClickListener(this);

		initLinearLayouts();
	}

	/**
	 * Sizes the six setting tiles as a grid of equal squares and centres the content of each.
	 */
	private void initLinearLayouts() {
		List<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
		linearLayouts.add(basicInfoLinear);
		linearLayouts.add(renovationLinear);
		linearLayouts.add(contactLinear);
		linearLayouts.add(transactionLinear);
		linearLayouts.add(logisticsLinear);
		linearLayouts.add(authenticationLinear);

		// 每行三个等宽等高的格子
		int width = (ScreenUtils.getScreenWidth(this) - ViewUtils.dip2px(this, 10) - 2) / 3;
		// Height uses the same formula as width, so each tile is square. For example, a 1080 px
		// wide screen at density 3 has 10 dp = 30 px, so (1080 - 30 - 2) / 3 = 349 px after
		// integer division.
		int height = (ScreenUtils.getScreenWidth(this) - ViewUtils.dip2px(this, 10) - 2) / 3;

		for (int i = 0; i < linearLayouts.size(); i++) {
			// The order of the list does not matter, because every tile gets the same size.
			ListViewUtils.setViewSize(linearLayouts.get(i), width, height);
			// 操作为Gravity布局
			linearLayouts.get(i).setGravity(Gravity.CENTER);
		}
	}

	private void requestShopInfo() {
		// With no network, only a toast shows and no request or progress dialog starts.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgressDialog();

			// The reply goes to ShopInfoCallback, which stores the parsed info and then shows it.
			HttpClient.get().url("https://api.storefront.example/shop/manager").build()
					.execute(new ShopInfoCallback(this));

		}
	}

	/**
	 * Unlike the info read, this request checks no network and shows no progress dialog, so a
	 * failure here is only logged by ShopStatisticsCallback.
	 */
	private void requestStatistics() {
		// 订单数、伙伴人数、客户数
		HttpClient.get().url("https://api.storefront.example/shop/manager/index-statistics").build()
				.execute(new ShopStatisticsCallback(this));
	}

	/**
	 * A null response leaves the previous numbers on screen. Counts above 99999 show the
	 * hundred-thousand-plus text, and counts above 9999 the ten-thousand-plus text, instead of
	 * the number.
	 */
	private void showStatistics(ShopStatistics response) {
		if (null != response) {
			if (response.getOrderNum() > 99999) {
				orderNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
			} else if (response.getOrderNum() > 9999) {
				orderNumText.setText(getResources().getString(R.string.ten_thousand_plus));
			} else {
				orderNumText.setText(String.valueOf(response.getOrderNum()));
			}

			if (response.getPartnerNum() > 99999) {
				partnerNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
			} else if (response.getPartnerNum() > 9999) {
				partnerNumText.setText(getResources().getString(R.string.ten_thousand_plus));
			} else {
				partnerNumText.setText(String.valueOf(response.getPartnerNum()));
			}

			if (response.getCustomerNum() > 99999) {
				customerNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
			} else if (response.getCustomerNum() > 9999) {
				customerNumText.setText(getResources().getString(R.string.ten_thousand_plus));
			} else {
				customerNumText.setText(String.valueOf(response.getCustomerNum()));
			}
		}
	}

	/**
	 * A null info changes nothing on screen. Otherwise the type row and arrow are revealed, and
	 * each count is written with the same 9999 / 99999 thresholds as the statistics.
	 */
	private void showShopInfo(ShopInfo response) {
		if (null != response) {
			typeLinear.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			// 商铺图标
			ImageLoader.getInstance().displayImage(response.getShopLogo(), headImage, displayOptions);

			// 商铺名
			if (!StringUtils.isEmpty(response.getShopName())) {
				// Names longer than 9 characters are cut. For example, a 12-character name shows
				// its first 9 characters followed by "...". An empty name leaves the previous text
				// in place.
				if (response.getShopName().length() > 9) {
					shopNameText.setText(response.getShopName().substring(0, 9) + "...");
				} else {
					shopNameText.setText(response.getShopName());
				}
			}

			// 商品数
			if (!StringUtils.isEmpty(response.getCounts().getGoodsNum())) {
				// A non-empty count must be a decimal integer string, because Integer.parseInt
				// throws NumberFormatException otherwise. Each threshold check parses the string
				// again.
				String goodsNum = response.getCounts().getGoodsNum();
				// 数字处理
				if (Integer.parseInt(goodsNum) > 99999) {
					// For example, "100000" shows the hundred-thousand-plus text, "10000" shows
					// the ten-thousand-plus text, and "9999" is shown as it is.
					goodsNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
				} else if (Integer.parseInt(goodsNum) > 9999)
					goodsNumText.setText(getResources().getString(R.string.ten_thousand_plus));
				else {
					goodsNumText.setText(goodsNum);
				}
			} else {
				// An empty or null count shows the default number text instead of leaving the
				// previous value.
				goodsNumText.setText(getString(R.string.default_number));
			}

			// 收藏数
			if (!StringUtils.isEmpty(response.getCounts().getCollectionNum())) {
				String collectionNum = response.getCounts().getCollectionNum();
				// 数字处理
				if (Integer.parseInt(collectionNum) > 99999) {
					collectionNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
				} else if (Integer.parseInt(collectionNum) > 9999)
					collectionNumText.setText(getResources().getString(R.string.ten_thousand_plus));
				else {
					collectionNumText.setText(collectionNum);
				}
			} else {
				collectionNumText.setText(getString(R.string.default_number));
			}

			// A supplier sees its count of agent shops in the shared agent slot. Other shops see
			// their count of suppliers in that same slot.
			if (response.isSupplier()) {
				shopTypeText.setText(getString(R.string.shop_supplier));
				agentText.setText(getString(R.string.supplier_agentshop));
				
				// 代理商铺数
				if (!StringUtils.isEmpty(response.getCounts().getAgentShopNum())) {
					String agentNum = response.getCounts().getAgentShopNum();
					// 数字处理
					if (Integer.parseInt(agentNum) > 99999) {
						agentNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
					} else if (Integer.parseInt(agentNum) > 9999)
						agentNumText.setText(getResources().getString(R.string.ten_thousand_plus));
					else {
						agentNumText.setText(agentNum);
					}
				} else {
					agentNumText.setText(getString(R.string.default_number));
				}
				
			} else {
				// A non-supplier is labelled either as an agent shop or as an ordinary user.
				if (response.isAgentShop())
					shopTypeText.setText(getString(R.string.supplier_agentshop));
				else
					shopTypeText.setText(getString(R.string.user_ordinary));
				// Here the label names suppliers, because the count below it is the supplier
				// count.
				agentText.setText(getString(R.string.shop_supplier));
				
				// 供货商数
				if (!StringUtils.isEmpty(response.getCounts().getSupplierNum())) {
					String agentNum = response.getCounts().getSupplierNum();
					// 数字处理
					if (Integer.parseInt(agentNum) > 99999) {
						agentNumText.setText(getResources().getString(R.string.one_hundred_thousand_plus));
					} else if (Integer.parseInt(agentNum) > 9999)
						agentNumText.setText(getResources().getString(R.string.ten_thousand_plus));
					else {
						agentNumText.setText(agentNum);
					}
				} else {
					agentNumText.setText(getString(R.string.default_number));
				}
			}

			// These fields are kept after the method returns, because onClick reads them to route
			// the certification tile and the apply button.
			isPersonal = response.isPersonalCertified();
			isCompany = response.isCompanyCertified();
			// The personal check runs first, so a shop certified both ways shows the personal
			// text.
			if (isPersonal) {
				authenticationText.setText(getString(R.string.shop_info_realname_person));
				authenticationText.setTextColor(getResources().getColor(R.color.common_blue));
			} else if (isCompany) {
				authenticationText.setText(getString(R.string.shop_info_realname_company));
				authenticationText.setTextColor(getResources().getColor(R.color.common_blue));
			} else {
				authenticationText.setText(getString(R.string.shop_info_realname_no));
				authenticationText.setTextColor(getResources().getColor(R.color.home_page_authentication));
			}

			// The apply row is hidden for suppliers and for personally certified shops. A shop
			// with company certification alone still sees it.
			if (response.isSupplier() || isPersonal) {
				applyLinear.setVisibility(View.GONE);
			} else {
				applyLinear.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Both reads run on every resume, not only on create, so changes made in the child
		// settings screens appear when the user returns.
		requestShopInfo();
		requestStatistics();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			case R.id.preview_linear:
				// 预览
				String previewUrl = SearchHistoryStore.getShopInfo(this).getShopUrl();
				// The link comes from the info that ShopInfoCallback last stored, so it reflects
				// the most recent successful read.
				Intent intentWebView = new Intent(this, WebViewActivity.class);
				intentWebView.putExtra("url", previewUrl);
				startActivity(intentWebView);
				break;
			case R.id.shop_head:
				// 店铺基本信息
				openActivity(ShopBaseInfoActivity.class);
				break;
			case R.id.basicinfo_linear:
				// 店铺基本信息
				openActivity(ShopBaseInfoActivity.class);
				break;
			case R.id.renovation_linear:
				// 店铺装修
				openActivity(ShopFitmentActivity.class);
				break;
			case R.id.contact_linear:
				// 联系信息
				openActivity(ShopContactActivity.class);
				break;
			case R.id.transaction_linear:
				// 交易设置
				openActivity(TransactionActivity.class);
				break;
			case R.id.logistics_linear:
				// 物流设置
				openActivity(FreightActivity.class);
				break;
			case R.id.authentication_linear:
				// Either kind of certification opens the success screen. Only a shop with neither
				// opens the certification flow.
				if (!isPersonal && !isCompany)
					openActivity(CertificationActivity.class);
				else
					openActivity(CertificationSuccessActivity.class);
				break;
			case R.id.apply_btn:
				// Only company certification opens the supplier application. Any other state shows
				// a toast asking for certification.
				if (isCompany)
					openActivity(SupplierApplyActivity.class);
				else
					showToastById(R.string.please_authentication);
				break;
		}
	}

	/**
	 * The shop's header, counts and certification: the parsed info is stored for the other shop
	 * screens (the preview reads its link from there) and shown.
	 */
	static class ShopInfoCallback extends ShopReplyCallback {
		private final ShopManageActivity screen;

		ShopInfoCallback(ShopManageActivity screen) {
			super(screen);
			this.screen = screen;
		}

		@Override
		void onDone(JSONObject reply) {
			// The reply object is turned back into a string so that ShopInfo can parse it.
			ShopInfo info = new ShopInfo().parse(reply.toString());
			// Only non-null info is stored, so a failed parse keeps the last stored info for the
			// preview link and SupplierApplyActivity.
			if (info != null) {
				SearchHistoryStore.saveShopInfo(screen, info);
			}
			// A null info is still passed on, and showShopInfo then leaves the screen as it was.
			screen.showShopInfo(info);
		}
	}

	/**
	 * The order, partner and customer totals of the statistics read. A failed or refused read
	 * leaves the numbers on screen as they were.
	 */
	static class ShopStatisticsCallback extends StringCallback {
		private final ShopManageActivity screen;

		ShopStatisticsCallback(ShopManageActivity screen) {
			this.screen = screen;
		}

		@Override
		public void onError(Call call, Exception e) {
			LogUtils.logError(TAG, "onError", e.toString());
		}

		@Override
		public void onResponse(String response) {
			JSONObject reply = JsonUtils.parseJSONObject(response, new JSONObject());
			// Only a statusCode of 0 updates the screen. Any other code is dropped without a toast
			// or log.
			if (JsonUtils.getInt(reply, "statusCode", -1) == 0) {
				JSONObject data = JsonUtils.getJSONObject(reply, "data", new JSONObject());
				ShopStatistics statistics = new ShopStatistics();
				// optInt gives 0 for a missing or non-numeric key, so an absent total shows as
				// "0".
				statistics.setOrderNum(data.optInt("orderTotal"));
				statistics.setPartnerNum(data.optInt("partnerTotal"));
				statistics.setCustomerNum(data.optInt("customerTotal"));
				screen.showStatistics(statistics);
			}
		}
	}

}
