/*
 * Shows one supplier's shop page: a header with the shop's sign, avatar, name, return-goods badge
 * and follower count, a follow button, two agent actions, and a pager holding one
 * SupplierDetailsFragment. onCreate calls initView, which binds the views and calls initData;
 * initData wires clicks, reads the shop id from the launching intent, builds the fragment and
 * starts loadShopInfo. The loaded ShopInfo is kept in a field, drawn by showShopInfo, and later
 * read and changed by toggleFollow. Four sort buttons act as one exclusive group and push a sort
 * code into the shared fragment.
 */
package com.syrilio.android.client.ui.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.NavViewAdapter;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpCallback;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 供货商详情
public class SupplierDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backImage; // 返回
	private LinearLayout searchLinear; // 点击搜索框
	private TextView searchTitle; // 搜索框

	/**
	 * Handed to the fragment in initData, so the fragment and this screen share one outer scroll
	 * container.
	 */
	ScrollView outerScroll;

	View header;
	ViewPager pager;
	/**
	 * Kept as a field so the sort buttons in onClick can call setSort on the same instance that
	 * the pager shows.
	 */
	private SupplierDetailsFragment fragment;

	private ImageView shopSigns;
	private CircleImageView headerImage;
	private TextView shopName;
	private TextView returnGoods;
	private LinearLayout followLinear;
	ImageView followImage;
	TextView followText;
	private LinearLayout commonLeftLinear;
	private ImageView commonLeftImage;
	private TextView commonLeftText;
	private LinearLayout commonRightLinear;
	private ImageView commonRightImage;
	private TextView commonRightText;

	private CheckButton onTimeCheckBtn;
	private CheckButton salvesNumCheckBtn;
	private CheckButton agentNumCheckBtn;
	private CheckButton commissionCheckBtn;

	/**
	 * Holds the launching intent after initData, but onClick overwrites it with each intent it
	 * starts, so it is not a lasting copy of the launch intent.
	 */
	Intent intent;

	/**
	 * Set from the "data" extra, falling back to -1 when the extra is absent; it stays 0 if
	 * getIntent returned null. Every request and every child screen uses this value.
	 */
	private int shopId;
	/**
	 * Null until loadShopInfo succeeds and parsing yields an object; toggleFollow returns early
	 * while it is null, so taps on follow before loading do nothing.
	 */
	ShopInfo shopInfo;

	// Fragment列表
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView ends by calling initData, so this one call binds the views, wires listeners,
		// builds the pager and starts the shop request.
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_supplier_detail);

		backImage = (ImageView) findViewById(R.id.back_image);
		searchLinear = (LinearLayout) findViewById(R.id.search_linear);
		searchTitle = (TextView) findViewById(R.id.search_title);

		outerScroll = (ScrollView) findViewById(R.id.outer);

		header = findViewById(R.id.header);

		pager = (ViewPager) findViewById(R.id.pager);

		shopSigns = (ImageView) findViewById(R.id.shop_signs);
		headerImage = (CircleImageView) findViewById(R.id.header_image);
		shopName = (TextView) findViewById(R.id.shop_name);
		returnGoods = (TextView) findViewById(R.id.return_goods);
		followLinear = (LinearLayout) findViewById(R.id.follow_linear);
		followImage = (ImageView) findViewById(R.id.follow_image);
		followText = (TextView) findViewById(R.id.follow_text);
		commonLeftLinear = (LinearLayout) findViewById(R.id.common_left_linear);
		commonLeftImage = (ImageView) findViewById(R.id.common_left_image);
		commonLeftText = (TextView) findViewById(R.id.common_left_text);
		commonRightLinear = (LinearLayout) findViewById(R.id.common_right_linear);
		commonRightImage = (ImageView) findViewById(R.id.common_right_image);
		commonRightText = (TextView) findViewById(R.id.common_right_text);

		onTimeCheckBtn = (CheckButton) findViewById(R.id.on_time_checkBtn);
		salvesNumCheckBtn = (CheckButton) findViewById(R.id.salves_num_checkBtn);
		agentNumCheckBtn = (CheckButton) findViewById(R.id.agent_num_checkBtn);
		commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);

		// Must run after all findViewById calls, because initData calls setters on these fields
		// right away.
		initData();
	}

	@Override
	protected void initData() {
		// 返回
		backImage.setOnClickListener(this);

		// 搜索
		searchLinear.setOnClickListener(this);
		searchTitle.setText("商品名称");

		followLinear.setOnClickListener(this);

		commonLeftLinear.setOnClickListener(this);
		commonLeftImage.setImageResource(R.drawable.lock_agent_big);
		commonLeftText.setText("全店代理");

		commonRightLinear.setOnClickListener(this);
		commonRightImage.setImageResource(R.drawable.good_batch_manager_icon);
		commonRightText.setText("批量代理");

		onTimeCheckBtn.setOnClickListener(this);
		salvesNumCheckBtn.setOnClickListener(this);
		agentNumCheckBtn.setOnClickListener(this);
		commissionCheckBtn.setOnClickListener(this);
		// Starts the first sort button in the "down" checked state, which matches what its onClick
		// branch sets when it is tapped from a non-down state.
		onTimeCheckBtn.setmIsDown(true);
		onTimeCheckBtn.setChecked(true);
		onTimeCheckBtn.refreshDrawableState();

		intent = getIntent();
		if (intent != null) {
			shopId = intent.getIntExtra("data", -1);
			LogUtils.log(TAG, "shopId", shopId);
		}

		// Posted rather than run at once, so the scroll reset happens after the current layout
		// work and the page opens at the top.
		outerScroll.post(new Runnable() {
			@Override
			public void run() {
				outerScroll.scrollTo(0, 0);
			}
		});

		// The scroll view and the "shop_id" argument are set before the pager adapter receives the
		// fragment.
		fragment = new SupplierDetailsFragment();
		fragment.scrollView = outerScroll;
		Bundle bundle = new Bundle();
		bundle.putInt("shop_id", shopId);
		fragment.setArguments(bundle);
		fragments.add(fragment);

		pager.setAdapter(new NavViewAdapter(getSupportFragmentManager(),
				fragments));
		// Runs after the pager exists; the header fields stay at their layout defaults until the
		// response arrives.
		loadShopInfo();
	}

	/**
	 * 获取供货商页信息
	 */
	private void loadShopInfo() {
		// The shop id is appended to the path as is, so a missing extra still sends a request,
		// with -1 as the id.
		String url = "https://api.mall.example/shop/manager/" + shopId;

		HttpClient.get().url(url).build().execute(new HttpCallback() {
			@Override
			public void onSuccess(String resultStr) {

				// The parsed object is stored before the null check, so a failed parse leaves
				// shopInfo null and the header unchanged.
				shopInfo = new ShopInfo().parse(resultStr);
				if (shopInfo != null) {
					showShopInfo(shopInfo);
				}
			}
		});
	}

	/**
	 * 获取供货商信息显示到头部
	 * 
	 * @param shopInfo
	 */
	private void showShopInfo(ShopInfo shopInfo) {
		// Also called again from toggleFollow after the follow state flips, so each block here
		// must give the same result when run twice.
		if (shopInfo != null) {
			// 店招
			ImageLoader.getInstance().displayImage(shopInfo.getSignsUrl(), shopSigns);
			// 头像
			ImageLoader.getInstance().displayImage(shopInfo.getAvatarUrl(), headerImage);
			// 店名
			if (!StringUtils.isEmpty(shopInfo.getName())) {
				// 店铺名字超过8位则显示8位
				if (shopInfo.getName().length() > 8) {
					// Names longer than 8 chars are cut to the first 8 plus "...": a 10-char name
					// shows as its first 8 chars followed by "...", while an 8-char name shows in
					// full.
					shopName.setText(String.valueOf(shopInfo.getName()
							.substring(0, 8) + "..."));
				} else {// 小于8位则显示全部
					shopName.setText(shopInfo.getName());
				}
			}
			// 是否允许供货商退货
			if (!StringUtils.isEmpty(shopInfo.getReturnGoods())) {
				// 字符串转数字进行判断
				if (Integer.parseInt(shopInfo.getReturnGoods()) > 0) {
					returnGoods.setVisibility(View.VISIBLE);
				} else {
					returnGoods.setVisibility(View.GONE);
				}
			}
			// 是否关注
			if (shopInfo.getFollowState() == 0) {// 没有关注
				followImage.setImageResource(R.drawable.supplier_detail_unfollow);
			} else {// 关注
				followImage.setImageResource(R.drawable.supplier_detail_follow);
			}
			// 关注数量
			if (!StringUtils.isEmpty((shopInfo.getFollowCount()))) {
				// Counts use integer division: 12345 gives 12345/10000 = 1, so "1万+"; 1500 gives
				// 1, so "1千+"; 999 and below are shown as the plain number.
				int number = Integer.parseInt(shopInfo.getFollowCount());
				if (number > 9999) { // 大于9999
					followText.setText(String.valueOf(number / 10000 + "万+"));
				} else if (number > 999) { // 大于999
					followText.setText(String.valueOf((number / 1000 + "千+")));
				} else { // 不大于999
					followText.setText(String.valueOf(number));
				}
			} else {
				// An empty or missing count is shown as "0" instead of keeping the old text.
				followText.setText("0");
			}
		}
	}

	/**
	 * 全店代理
	 * 
	 * @param shopId
	 */
	private void showAgentAllDialog(final int shopId) {
		final Dialog regisDialog = new Dialog(SupplierDetailsActivity.this,
				R.style.ScreenDialog);
		View registerView = LayoutInflater.from(SupplierDetailsActivity.this)
				.inflate(R.layout.common_lockagent_dialog, null);
		Window window = regisDialog.getWindow();
		// The 50-pixel side padding on the decor view, together with MATCH_PARENT width, gives a
		// dialog as wide as the screen less 100 pixels.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		regisDialog.setContentView(registerView);
		regisDialog.show();
		Button cancelButton = (Button) registerView.findViewById(R.id.cancel);
		Button okButton = (Button) registerView.findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts before the dialog is dismissed; the result is reported later
				// only through toasts.
				requestAgentAllShop(String.valueOf(shopId));
				regisDialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regisDialog.dismiss();
			}
		});
	}

	/**
	 * 全店代理请求
	 * 
	 * @param supplierShopId
	 */
	private void requestAgentAllShop(String supplierShopId) {
		// 网络检测
		if (!NetworkUtils.isNetworkConnected(SupplierDetailsActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showLoading();
			HttpClient
					.post()
					.url("https://api.mall.example/merchandise/manager/agent-all-shop")
					.addParams("supplierShopId", supplierShopId).build()
					.execute(new HttpCallback() {

						@Override
						public void onSuccess(String resultStr) {
							dismissLoading();
							try {
								JSONObject jsonObject = new JSONObject(resultStr);
								// The reply must hold a boolean "success"; on false, its "msg"
								// text is shown. If the body is not JSON with these keys, the
								// exception is only printed, after the loading indicator has
								// already been hidden.
								if (jsonObject.getBoolean("success")) {
									showToast("全店代理成功");
								} else {
									showToast(jsonObject.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * 点击关注
	 */
	private void toggleFollow() {
		if (shopInfo == null) {
			return;
		}
		// 网络检测
		if (!NetworkUtils.isNetworkConnected(SupplierDetailsActivity.this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			// The state is captured before the request so the callback flips the value the choice
			// of endpoint was based on, not whatever the field holds by then.
			final int state = shopInfo.getFollowState();

			String url = null;
			// State 0 picks the follow endpoint; any other value picks the cancel endpoint.
			if (state == 0) {
				url = "https://api.mall.example/user/favorite/shop";
			} else {
				url = "https://api.mall.example/user/favorite/shop/cancel";
			}
			showLoading();
			HttpClient.post().addParams("shopId", String.valueOf(shopId)).url(url).build()
					.execute(new HttpCallback() {
						@Override
						public void onSuccess(String resultStr) {
							dismissLoading();
							try {
								JSONObject jsonObject = new JSONObject(resultStr);
								if (jsonObject.getBoolean("success")) {
									// Maps 0 to 1 and every nonzero state to 0, then redraws the
									// header so the icon matches the new state.
									shopInfo.setFollowState(state == 0 ? 1 : 0);
									showToast(state == 0 ? "关注成功" : "取消关注成功");
									showShopInfo(shopInfo);
								} else {
									showToast(jsonObject.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_image:
			finish();
			break;

		// The search and batch-agent screens receive the shop id under the same "data" key this
		// screen reads in initData.
		case R.id.search_linear:
			intent = new Intent(SupplierDetailsActivity.this,
					SearchSupplierDetailsActivity.class);
			intent.putExtra("data", shopId);
			startActivity(intent);
			break;

		case R.id.follow_linear:
			toggleFollow();
			break;

		case R.id.common_left_linear:
			// The stored user's flag blocks the whole-shop dialog when it is set, so the confirm
			// dialog only opens for users without that flag.
			if (SearchHistoryStore.getUser(SupplierDetailsActivity.this)
					.isAgentAllShop()) {
				// 已经全店代理其他店铺
				showToast("您已全店代理其他店铺");
			} else {
				// 弹出dialog
				showAgentAllDialog(shopId);
			}
			break;

		case R.id.common_right_linear:
			intent = new Intent(SupplierDetailsActivity.this,
					BatchAgentActivity.class);
			intent.putExtra("data", shopId);
			startActivity(intent);
			break;

		case R.id.on_time_checkBtn:
			// Each sort button toggles between down and up on repeated taps, sending one code for
			// each direction: 1 and 2 here, 3 and 4, 9 and 10, and 11 and 12 for the other
			// buttons.
			if (onTimeCheckBtn.isDown()) {

				onTimeCheckBtn.setmIsUp(true);
				fragment.setSort(2);
			} else {
				onTimeCheckBtn.setmIsDown(true);
				fragment.setSort(1);
			}
			onTimeCheckBtn.setChecked(true);
			onTimeCheckBtn.refreshDrawableState();

			// Resetting the other three to normal keeps at most one sort button active; the same
			// reset is repeated in each of the other sort cases.
			salvesNumCheckBtn.setmIsNormal(true);
			salvesNumCheckBtn.refreshDrawableState();
			agentNumCheckBtn.setmIsNormal(true);
			agentNumCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		case R.id.salves_num_checkBtn:
			if (salvesNumCheckBtn.isDown()) {
				salvesNumCheckBtn.setmIsUp(true);
				fragment.setSort(4);
			} else {
				salvesNumCheckBtn.setmIsDown(true);
				fragment.setSort(3);
			}
			salvesNumCheckBtn.setChecked(true);
			salvesNumCheckBtn.refreshDrawableState();

			onTimeCheckBtn.setmIsNormal(true);
			onTimeCheckBtn.refreshDrawableState();
			agentNumCheckBtn.setmIsNormal(true);
			agentNumCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		case R.id.agent_num_checkBtn:
			if (agentNumCheckBtn.isDown()) {
				agentNumCheckBtn.setmIsUp(true);
				fragment.setSort(10);
			} else {
				agentNumCheckBtn.setmIsDown(true);
				fragment.setSort(9);
			}
			agentNumCheckBtn.setChecked(true);
			agentNumCheckBtn.refreshDrawableState();

			onTimeCheckBtn.setmIsNormal(true);
			onTimeCheckBtn.refreshDrawableState();
			salvesNumCheckBtn.setmIsNormal(true);
			salvesNumCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		case R.id.commission_checkBtn:
			if (commissionCheckBtn.isDown()) {
				commissionCheckBtn.setmIsUp(true);
				fragment.setSort(12);
			} else {
				commissionCheckBtn.setmIsDown(true);
				fragment.setSort(11);
			}
			commissionCheckBtn.setChecked(true);
			commissionCheckBtn.refreshDrawableState();

			onTimeCheckBtn.setmIsNormal(true);
			onTimeCheckBtn.refreshDrawableState();
			salvesNumCheckBtn.setmIsNormal(true);
			salvesNumCheckBtn.refreshDrawableState();
			agentNumCheckBtn.setmIsNormal(true);
			agentNumCheckBtn.refreshDrawableState();
			break;
		}
	}
}
