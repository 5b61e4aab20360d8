/*
 * Lists the shop's coupons for one status at a time, paging them in from a coupon list endpoint,
 * and lets the user open, delete or create coupons. A status radio tab, onResume, the
 * error/network retry views and load-more all end in loadCoupons, which appends parsed coupons to
 * the shared coupons list. The request callbacks report back through handler message 1003 to
 * redraw or 1004 to show an error or roll back the page. The fields pageIndex, pageCount,
 * loadGeneration and status carry paging state between these calls, and a reload must reset them
 * before requesting page 1.
 */
package com.syrilio.android.client.ui.shop.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.CouponAdapter2;
import com.syrilio.android.client.model.Coupon;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		CouponAdapter2.CouponDeleteListener, LoadMoreListView.OnLoadMoreListener{

	private ImageView backImageView;
	private TextView titleText;
	private Button saveButton; // 使用说明
	private RadioGroup conditionGroup;
	private RadioButton collectingRadio;
	private RadioButton finishedRadio;
	private RadioButton notStartRadio;
	private RadioButton expiredRadio;

	private View bottomView;
	private LinearLayout bottomLayout;
	private Button instructionButton;
	private Button newButton;
	private TextView noMessageText;
	/**
	 * Rebuilt on every onResume around the same coupons list, so adapter and list must stay in
	 * step whenever coupons changes.
	 */
	private CouponAdapter2 adapter;
	private ArrayList<Coupon> coupons;
	private Intent intent;
	/**
	 * Account type read from UserSession. Type 1 gets the title-bar instruction button, and only
	 * type 3 may create coupons through newButton.
	 */
	private int userRole;

	/**
	 * One-based page last requested. onLoadMore raises it before requesting, and a failed later
	 * page lowers it again, so the next load-more retries the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Total pages reported by the server. A value of 0 turns off the "no more data" bound in
	 * loadCoupons, so requests keep going.
	 */
	private int pageCount = 1;
	// 每次从第一页重新加载时递增，用于丢弃之前请求的结果
	private int loadGeneration = 0;
	// 默认可用优惠券
	private String status = "collecting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_group_on);
		backImageView = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_name);
		saveButton = (Button) findViewById(R.id.title_save);

		conditionGroup = (RadioGroup) findViewById(R.id.condition_radiogroup);
		collectingRadio = (RadioButton) findViewById(R.id.collecting_rb);
		finishedRadio = (RadioButton) findViewById(R.id.finished_rb);
		notStartRadio = (RadioButton) findViewById(R.id.not_start_rb);
		expiredRadio = (RadioButton) findViewById(R.id.expired_rb);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
		bottomView = findViewById(R.id.bottom_view);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		instructionButton = (Button) findViewById(R.id.instruction_button);
		newButton = (Button) findViewById(R.id.new_button);

		emptyView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);
		noMessageText = (TextView) findViewById(R.id.common_no_message_tip);
		initData();
	}

	@Override
	protected void initData() {
		backImageView.setOnClickListener(this);
		titleText.setText("优惠券");
		saveButton.setOnClickListener(this);
		conditionGroup.setOnCheckedChangeListener(this);
		collectingRadio.setText("可领用");
		finishedRadio.setText("已领完");
		notStartRadio.setText("未开始");
		expiredRadio.setText("已过期");
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		noMessageText.setText("暂无该类型的优惠券");

		userRole = UserSession.getAccountType(this);
		if (userRole == 1) {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText("使用说明");
			saveButton.setOnClickListener(this);
			bottomView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			saveButton.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			instructionButton.setOnClickListener(this);
			newButton.setText("新建优惠券");
			newButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The existing list is emptied in place rather than replaced, so a request still in flight
		// appends into the list the new adapter shows.
		if (!ListUtils.isEmpty(coupons)) {
			coupons.clear();
		} else {
			coupons = new ArrayList<>();
		}
		// 列表已清空，从第一页重新加载
		pageIndex = 1;
		adapter = new CouponAdapter2(this, coupons);
		adapter.setDeleteListener(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setHeaderDividersEnabled(false);
		// Runs on first start and on every return to this screen, for example back from the edit
		// screen, so page 1 of the current status is always fetched fresh.
		loadCoupons(pageIndex, status);
	}

	/**
	 * Page 1 starts a new generation, and each callback drops its result if a newer page-1 load
	 * has started since. For example, switching tab from "collecting" to "expired" makes the
	 * pending "collecting" response return early instead of appending into the cleared list.
	 */
	private void loadCoupons(int currentPage, String status) {
		if (currentPage == 1) {
			loadGeneration++;
		}
		final int generation = loadGeneration;
		// With pageCount 3, load-more asks for page 4 and only the "no more data" footer is shown,
		// with no request sent.
		if (currentPage > pageCount && pageCount != 0) {
			loadMoreListView.showNoMoreData();
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				// With no network, page 1 shows the loading state. A later page instead shows a
				// toast and lowers pageIndex to undo the increment from onLoadMore.
				if (currentPage == 1) {
					setLoadingState(true);
				} else {
					showToast(getString(R.string.request_check_net));
					pageIndex--;
				}
				loadMoreListView.stopLoadMore();
			} else {
				// The progress indicator and hidden list appear only for a first, empty load.
				// pageCount is reset to 1 so the bound check cannot block page 1.
				if (coupons == null || coupons.size() == 0) {
					pageCount = 1;
					setListState(false);
					showProgress();
				}
				String couponStatus;
				String url;
				switch (status) {
					case "collecting":
						couponStatus = "collecting";
						url = "https://api.shop.example/coupon/list/collecting";
						break;
					case "finished":
						couponStatus = "finished";
						url = "https://api.shop.example/coupon/list/finished";
						break;
					case "not-start":
						couponStatus = "not-start";
						url = "https://api.shop.example/coupon/list/not-start";
						break;
					case "expired":
						couponStatus = "expired";
						url = "https://api.shop.example/coupon/list/expired";
						break;
					// An unknown status falls back to the "collecting" endpoint and item value.
					default:
						couponStatus = "collecting";
						url = "https://api.shop.example/coupon/list/collecting";
						break;
				}
				OkHttpClientManager.getBuilder()
						.addParams("item", couponStatus)
						.addParams("page", String.valueOf(currentPage))
						.url(url)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call request,
													Exception e) {
								if (generation != loadGeneration) {
									return;
								}
								dismissProgress();
								e.printStackTrace();
								loadMoreListView.stopLoadMore();
								LogUtils.logError(tag, "onError",
										e.toString());
								handler.sendEmptyMessage(1004);
							}

							@Override
							public void onResponse(String response) {
								if (generation != loadGeneration) {
									return;
								}
								dismissProgress();
								loadMoreListView.stopLoadMore();
								LogUtils.logError(tag, "onSuccess", response);

								JSONObject jsonObject = JsonUtils
										.parseJSONObject(response, new JSONObject());
								// A missing or unparsable statusCode reads as -1 and takes the
								// default branch, which shows the server "msg" (empty if absent)
								// and the error state.
								switch (JsonUtils.getInt(jsonObject,
										"statusCode", -1)) {
									case 0:
										// 请求成功
										JSONObject data = JsonUtils.getJSONObject(
												jsonObject, "data", new JSONObject());
										// A missing "pages" gives 0, which makes loadCoupons keep
										// requesting later pages.
										pageCount = JsonUtils.getInt(data, "pages", 0);
										JSONArray jsonArray = JsonUtils.getJSONArray(
												data, "source", new JSONArray());
										ArrayList<Coupon> list = JsonParser2.parseCoupons(
												jsonArray);
										// Appends rather than replaces. Page 1 relies on the list
										// having been cleared by the caller.
										coupons.addAll(list);
										LogUtils.logError(tag, "mList",
												coupons.toString());
										handler.sendEmptyMessage(1003);
										break;
									case 1:
										// 登录过期
										openActivity(LoginActivity.class);
										showToast(getString(R.string.request_overdue));
										break;
									default:
										String msg = JsonUtils.getString(jsonObject,
												"msg", "");
										showToast(msg);
										handler.sendEmptyMessage(1004);
										break;
								}
							}
						});
			}
		}
	}

	/**
	 * 确认 删除优惠券
	 */
	private void confirmDelete(final int position) {
		// Builds a full-width, content-height dialog inset by 50 px on each side from the shared
		// confirm layout.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		TextView tipsView = (TextView) view.findViewById(R.id.tips);
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		Button okButton = (Button) view.findViewById(R.id.ok);

		tipsView.setText("确定要删除该优惠券？");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				// The dialog is closed before deleting, so a second tap cannot fire while the
				// request runs.
				deleteCoupon(position);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}

	/**
	 * 删除优惠券
	 */
	private void deleteCoupon(final int position) {
		// With no network, only a toast is shown and the list is left unchanged.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.request_check_net));
		} else {
			showProgress();
			// The Coupon object is taken now so that, on success, removal goes by that object
			// rather than by a position that may have shifted while the request was out.
			final Coupon coupon = coupons.get(position);
			int couponId = coupon.getCouponId();

			OkHttpClientManager.getBuilder()
					.addParams("couponId", String.valueOf(couponId))
					.url("https://api.shop.example/coupon/delete")
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call request,
												Exception e) {
							dismissProgress();
							e.printStackTrace();
							LogUtils.logError(tag, "onError",
									e.toString());
							showToastById(R.string.fail_server);
						}

						@Override
						public void onResponse(String response) {
							dismissProgress();
							LogUtils.logError(tag, "onSuccess", response);

							JSONObject jsonObject = JsonUtils
									.parseJSONObject(response, new JSONObject());
							switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
								case 0:
									// 删除成功
									coupons.remove(coupon);
									adapter.notifyDataSetChanged();
									showToast(getString(R.string.success_delete));
									break;
								case 1:
									// 登录过期
									openActivity(LoginActivity.class);
									showToast(getString(R.string.request_overdue));
									break;
								default:
									String msg = JsonUtils.getString(
											jsonObject, "msg", "");
									showToast(msg);
									break;
							}
						}
					});
		}
	}

	/**
	 * Resets paging and empties the list, then requests page 1. That request also starts a new
	 * generation, so responses for the old status are dropped.
	 */
	private void reloadByStatus(String status) {
		pageIndex = 1;
		pageCount = 1;
		if (!ListUtils.isEmpty(coupons)) {
			coupons.clear();
		}
		loadCoupons(pageIndex, status);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The status field is updated before reloading so later load-more and retry calls ask for
		// the same tab.
		switch (checkedId) {
			case R.id.not_start_rb:
				status = "not-start";
				reloadByStatus(status);
				break;
			case R.id.finished_rb:
				status = "finished";
				reloadByStatus(status);
				break;
			case R.id.collecting_rb:
				status = "collecting";
				reloadByStatus(status);
				break;
			case R.id.expired_rb:
				status = "expired";
				reloadByStatus(status);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Retry from the error view. It does not check the network here, because loadCoupons
			// does and shows the loading state when offline.
			case R.id.common_error:
				if (!ListUtils.isEmpty(coupons)) {
					coupons.clear();
				}
				pageIndex = 1;
				pageCount = 1;
				loadCoupons(pageIndex, status);
				break;
			case R.id.common_network:
				if (!NetworkUtils.isNetworkAvailable(this)) {
					showToast(getString(R.string.request_check_net));
				} else {
					if (!ListUtils.isEmpty(coupons)) {
						coupons.clear();
					}
					pageIndex = 1;
					pageCount = 1;
					loadCoupons(pageIndex, status);
				}
				break;
			case R.id.title_back:
				finish();
				break;
			// Both instruction buttons open the same screen with "from" 2. Which one is visible
			// depends on userRole.
			case R.id.title_save:
			case R.id.instruction_button:
				intent = new Intent(CouponActivity.this,
						InstructionsActivity.class);
				intent.putExtra("from", 2);
				startActivity(intent);
				break;
			case R.id.new_button:
				// Only account type 3 may create coupons. Every other type gets a toast.
				if (userRole == 3) {
					intent = new Intent(CouponActivity.this,
							CouponEditActivity.class);
					intent.putExtra("from", 1); // 新建1，编辑2
					startActivity(intent);
				} else {
					showToast("代理商不可添加优惠券");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Details open only when the shop has coupon sharing enabled. Positions not backed by a
		// coupon in the list are ignored.
		if (!UserSession.getShopInfo(this).isCouponShareEnabled()) {
			showToastById(R.string.coupon_share_toast);
		} else {
			if (position < coupons.size()) {
				final Coupon coupon = coupons.get(position);
				intent = new Intent(this, CouponDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", coupon);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Pre-increments, so pageIndex already holds the requested page. Failures undo this
		// through the no-network branch or message 1004.
		int index = ++pageIndex;
		loadCoupons(index, status);
	}

	@Override
	public void onDelete(int position) {
		confirmDelete(position);
	}

	/**
	 * Runs the UI updates requested by the list callbacks. 1003 means coupons were appended and
	 * 1004 means the request or response failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003:
					// An empty result shows loadingView in place of the list. Otherwise the list
					// is shown and the adapter refreshed.
					if (coupons != null && coupons.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					} else {
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					break;
				case 1004:
					// Only a failed first page replaces the screen with the error view. A failed
					// later page keeps what is shown.
					if (pageIndex == 1) { // 第一页时为联网错误界面
						setErrorState(true);
					} else { // 加载更多失败时回退页码
						pageIndex--;
					}
					break;
			}
		}
	};
}
