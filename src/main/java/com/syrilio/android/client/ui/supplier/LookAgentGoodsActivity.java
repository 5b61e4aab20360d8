/*
 * Lists the goods that the supplier named by the supplier_id intent extra currently has under
 * agency, ten per page, with five sort buttons, and lets the user cancel an item's agency or
 * reassign its categories. Loading starts at refreshGoods, which resets the shared page and
 * totalPages counters and calls loadGoods. Scrolling to the end calls onLoadMore, which advances
 * page. Each page request carries sortType, which the sort buttons set, and its response goes to a
 * callback object built with this activity. Categories for the category dialog are fetched on each
 * resume, but only while a locally stored shop info exists.
 */
package com.syrilio.android.client.ui.supplier;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.CategoryAdapter2;
import com.syrilio.android.client.adapter.GoodsAdapter2;
import com.syrilio.android.client.app.AppSession;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SpUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LookAgentGoodsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		GoodsAdapter2.OnCancelClickListener,
		GoodsAdapter2.OnCategoryClickListener,
		LoadMoreListView.OnLoadMoreListener {
	static final String LOG_TAG = LookAgentGoodsActivity.class.getSimpleName();

	private ImageView backImage;// 返回
	private TextView titleText;// 标题
	private CheckButton timeCheckBtn;// 时间
	private CheckButton priceCheckBtn;// 价格
	private CheckButton salesVolumeCheckBtn;// 销量
	private CheckButton storeCheckBtn;// 库存
	private CheckButton commissionCheckBtn;// 佣金
	GoodsAdapter2 goodsAdapter;// 商品适配器
	private CategoryAdapter2 categoryAdapter;// 主营分类适配器
	ArrayList<Merchandise> goodsList;// 商品数据源
	ArrayList<Category> categoryList;// 主营分类数据源

	private ShopInfo shopInfo;// 店铺信息
	/**
	 * Set only from a non-empty supplier_id extra, otherwise it stays null; it is appended to the
	 * goods request URL.
	 */
	private String supplierId;// 供应商ID

	/**
	 * Upper page bound checked by loadGoods; 0 turns that check off, and both refreshGoods and an
	 * empty list reset it to 1.
	 */
	int totalPages = 1;// 总页数
	/**
	 * 1-based page last requested; onLoadMore raises it before loading and loadGoods steps it back
	 * when a later page can't be sent offline.
	 */
	int page = 1;// 当前页
	/**
	 * Sort code sent as the sort parameter. Each sort button sets an odd value when it turns down
	 * and the next even value when it turns up: time 1/2, price 7/8, sales 3/4, stock 5/6,
	 * commission 11/12. It starts at 1 to match the time button, which initData marks down.
	 */
	private int sortType = 1;// 排序类型

	// 消息处理
	Handler handler = new GoodsHandler(this);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initView binds the views first and then calls initData, which registers listeners on
		// those views and starts the first load, so this single call sets up the whole screen.
		initView();
	}

	@Override
	protected void initView() {
		// The layout must be set before any findViewById below, or the lookups find nothing.
		setContentView(R.layout.activity_look_for_agent);
		backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		timeCheckBtn = (CheckButton) findViewById(R.id.time_checkBtn);
		priceCheckBtn = (CheckButton) findViewById(R.id.price_checkBtn);
		salesVolumeCheckBtn = (CheckButton) findViewById(R.id.sales_volume_checkBtn);
		storeCheckBtn = (CheckButton) findViewById(R.id.store_checkBtn);
		commissionCheckBtn = (CheckButton) findViewById(R.id.commission_checkBtn);
		goodsListView = (LoadMoreListView) findViewById(R.id.goods_listview);
		networkView = findViewById(R.id.common_network);
		errorView = findViewById(R.id.common_error);
		messageView = findViewById(R.id.common_message);
		initData();
	}

	@Override
	protected void initData() {
		backImage.setOnClickListener(this);
		titleText.setText("正在代理的商品");
		timeCheckBtn.setOnClickListener(this);
		priceCheckBtn.setOnClickListener(this);
		salesVolumeCheckBtn.setOnClickListener(this);
		storeCheckBtn.setOnClickListener(this);
		commissionCheckBtn.setOnClickListener(this);
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);
		// 默认
		timeCheckBtn.setmIsDown(true);
		timeCheckBtn.setChecked(true);
		timeCheckBtn.refreshDrawableState();

		// 获取inentent
		Intent intent = getIntent();
		// The extra is used only when it is non-empty, so supplierId otherwise keeps its previous
		// value.
		if (null != intent) {
			if (!StringUtils.isEmpty(intent.getStringExtra("supplier_id"))) {
				supplierId = intent.getStringExtra("supplier_id");
				LogUtils.log(LOG_TAG, "supplierId", supplierId);
			}
		}
		shopInfo = (ShopInfo) SpUtils.getObject(this, "shopInfo", null);// 获取保存在本地的店铺信息
		// 给goodsAdapter赋值
		goodsList = new ArrayList<>();
		goodsAdapter = new GoodsAdapter2(this, goodsList);
		goodsAdapter.setOnCancelClickListener((GoodsAdapter2.OnCancelClickListener) this);
		goodsAdapter.setOnCategoryClickListener((GoodsAdapter2.OnCategoryClickListener) this);
		goodsListView.setAdapter(goodsAdapter);
		// Hooks onLoadMore to the end of the list; loadGoods releases that trigger with
		// loadComplete on each early exit.
		goodsListView.setLoadMoreListen(this);
		goodsListView.setOnItemClickListener(this);

		refreshGoods();// 获取商品列表
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so shop info that was cleared while this screen was hidden
		// leads to relogin instead of a category load.
		shopInfo = (ShopInfo) SpUtils.getObject(this, "shopInfo", null);// 获取保存在本地的店铺信息
		if (null == shopInfo) {
			AppSession.getInstance().relogin(this);
		} else {
			loadCategories();// 获取主营分类列表
		}
	}

	/**
	 * 获取商品列表数据
	 *
	 * @param page
	 *            页数
	 * @param sortType
	 *            排序类型
	 */
	private void loadGoods(int page, int sortType) {
		// Stops past the last known page: with totalPages 3, a request for page 4 only shows the
		// last-page toast and releases the load-more trigger. A totalPages of 0 skips this check.
		if (page > totalPages && totalPages != 0) {
			showToast(getString(R.string.request_last));
			goodsListView.loadComplete();
			return;
		}
		// 网络连接失败
		if (!NetworkUtils.isConnected(this)) {
			// Offline on the first page, the full network view is shown. On a later page only a
			// toast appears and page is rolled back, so a failed page 3 leaves page at 2 and the
			// next load-more asks for 3 again.
			if (page == 1) {
				showNetworkView(true);
			} else {
				showToast(getString(R.string.request_check_net));
				this.page = page - 1;
			}
			// Every early return ends the load-more state so the list can trigger it again.
			goodsListView.loadComplete();
			return;
		}
		// 网络连接成功，列表为空时重置并显示加载
		if (null == goodsList || goodsList.size() == 0) {
			// Only when the list is empty, as on the first page after refreshGoods, is the page
			// bound reset, the message view hidden and the loading view shown; later pages skip
			// this.
			totalPages = 1;
			showMessageView(false);
			showLoading();
		}
		// Ten goods per page, in the order chosen by sortType.
		HttpClient.get()
				.addParams("sort", String.valueOf(sortType))
				.addParams("page", String.valueOf(page))
				.addParams("perPage", String.valueOf(10))
				.url("http://api.shop.example/supplier/manager/merchandise/" + supplierId).build()
				.execute(new GoodsLoadCallback(this));
	}

	/**
	 * 获取店铺主营分类数据
	 */
	private void loadCategories() {
		// The list is replaced with an empty one before the request, so showCategoryDialog shows a
		// failure toast until this list gains items.
		categoryList = new ArrayList<>();
		// Only the first 20 categories are requested.
		HttpClient.get()
				.url("http://api.shop.example/shop-category/manager/my-merchandise")
				.addParams("page", String.valueOf(1))
				.addParams("perPage", String.valueOf(20))
				.build().execute(new CategoryLoadCallback(this));
	}

	/**
	 * 取消与商品的代理关系
	 *
	 * @param position
	 *            商品数据源下标
	 */
	private void cancelGoods(final int position) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		// position must be a valid index into goodsList; CancelGoodsCallback is given the
		// Merchandise object itself, not the index.
		Merchandise merchandise = goodsList.get(position);
		String supplierShopId = merchandise.getSupplierShopId();// 供应商店铺ID
		String shopMerchandiseId = merchandise.getShopMerchandiseId();// 商品ID
		showLoading();
		HttpClient.post()
				.url("http://api.shop.example/merchandise/manager/cancel-single")
				.addParams("supplierShopId", supplierShopId)
				.addParams("shopMerchandiseId", shopMerchandiseId)
				.build().execute(new CancelGoodsCallback(this, merchandise));
	}

	/**
	 * 批量修改关联商品
	 *
	 * @param position
	 *            商品数据源下标
	 */
	private void batchUpdateCategory(int position) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}

		// 获取选定的Id列表
		HashMap<Integer, Boolean> categoryCheckStateMap = categoryAdapter
				.getCheckStateMap();
		ArrayList<String> categoryIdList = new ArrayList<>();
		if (!MapUtils.isEmpty(categoryCheckStateMap)) {
			for (Map.Entry<Integer, Boolean> entry : categoryCheckStateMap
					.entrySet()) {
				Integer key = entry.getKey();
				// A null value counts as unchecked; for example {0=true, 2=false, 3=true} selects
				// the ids of categoryList items 0 and 3.
				if (Boolean.TRUE.equals(entry.getValue())) {
					categoryIdList.add(categoryList.get(key).getId());
				}
			}
		}

		// With nothing checked, a toast asks for a choice and no request is sent.
		if (categoryIdList.size() <= 0) {
			showToast(getString(R.string.classification_choose_please));
			return;
		} else {
			showLoading();
			RequestBuilder2 builder = HttpClient.post();
			for (int i = 0; i < categoryIdList.size(); i++) {
				String categoryId = categoryIdList.get(i);
				// An empty category id is sent as "0".
				if (StringUtils.isEmpty(categoryId)) {
					categoryId = "0";
				}
				// Each id becomes its own categoryIds form field, so the key repeats once per
				// chosen category, while the one goods item goes in a single shopMerchandiseIds
				// field.
				builder.addParam(new FormParam("categoryIds", categoryId));
			}
			builder.addParams("shopMerchandiseIds", goodsList.get(position).getShopMerchandiseId());
			builder.url("http://api.shop.example/merchandise/manager/batch-update-merchandise-category");
			builder.build().execute(new BatchUpdateCallback(this));
		}
	}

	/**
	 * 清空数据源，重新加载
	 */
	private void refreshGoods() {
		// With the list emptied, loadGoods treats the load as a fresh start and shows the loading
		// view.
		if (!ListUtils.isEmpty(goodsList)) {
			goodsList.clear();
		}
		page = 1;
		totalPages = 1;
		loadGoods(page, sortType);
	}

	/**
	 * 展示取消代理对话框
	 */
	private void showCancelDialog(final int position) {
		// Both dialogs are sized the same way: full window width, 50 px of side padding on the
		// decor view, and height wrapped to the content.
		final Dialog dialog = new Dialog(LookAgentGoodsActivity.this,
				R.style.ScreenDialog);
		View dialogView = LayoutInflater.from(LookAgentGoodsActivity.this)
				.inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(dialogView);
		dialog.show();

		TextView tipsText = (TextView) dialogView.findViewById(R.id.tips);
		tipsText.setText("确定取消代理商品吗?");
		Button okBtn = (Button) dialogView.findViewById(R.id.ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the goods index passed in from onCancelClick; the dialog closes
				// right after the request starts.
				cancelGoods(position);// 取消代理
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 显示选择主营分类的对话框
	 */
	private void showCategoryDialog(final int position) {
		// An empty or null category list means no categories are available yet, so a toast is
		// shown instead of the dialog.
		if (ListUtils.isEmpty(categoryList)) {
			showToastRes(R.string.fail_get_category_info);
			return;
		}
		// 包含listView的对话框
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_sort_batch, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(dialogView);

		dialog.show();
		// A new adapter is made on every opening, and batchUpdateCategory reads this instance's
		// check map.
		categoryAdapter = new CategoryAdapter2(categoryList, this);
		ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
		listView.setAdapter(categoryAdapter);// 数据源

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the tapped category row and hides the outer goods position; the
				// row's name view toggles and its new state is stored in the check map under that
				// row.
				CategoryAdapter2.ViewHolder holder = (CategoryAdapter2.ViewHolder) view
						.getTag();
				holder.categoryNameText.toggle();// 每次点击时切换选中状态
				categoryAdapter.getCheckStateMap().put(position,
						holder.categoryNameText.isChecked());
			}
		});

		Button okBtn = (Button) dialogView.findViewById(R.id.ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);
		// 确定取消按钮
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the outer position, the goods item the dialog was opened for.
				batchUpdateCategory(position);// 批量修改商品主营分类
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_error:
			// Tapping the error or network overlay hides it and reloads from page 1; the network
			// overlay stays up while the device is still offline.
			showErrorView(false);
			refreshGoods();
			break;
		case R.id.common_network:
			if (!NetworkUtils.isConnected(this)) {
				showToast(getString(R.string.request_check_net));
				return;
			}
			showNetworkView(false);
			refreshGoods();
			break;
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		// 时间
		case R.id.time_checkBtn:
			// Repeated taps flip the direction: down becomes up with the even code, and any other
			// state becomes down with the odd code. A button reset to normal therefore always
			// sorts down on its first tap.
			if (timeCheckBtn.isDown()) {
				timeCheckBtn.setmIsUp(true);
				timeCheckBtn.refreshDrawableState();
				sortType = 2;
			} else {
				timeCheckBtn.setmIsDown(true);
				timeCheckBtn.refreshDrawableState();
				sortType = 1;
			}
			// The reload starts before the buttons are redrawn; this button is then marked checked
			// and the other four reset to normal, so only one sort shows as active.
			refreshGoods();
			// 改变自身选中状态
			timeCheckBtn.setChecked(true);
			timeCheckBtn.refreshDrawableState();
			// 其他选择框恢复默认状态
			priceCheckBtn.setmIsNormal(true);
			priceCheckBtn.refreshDrawableState();
			salesVolumeCheckBtn.setmIsNormal(true);
			salesVolumeCheckBtn.refreshDrawableState();
			storeCheckBtn.setmIsNormal(true);
			storeCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		// 价格
		case R.id.price_checkBtn:
			if (priceCheckBtn.isDown()) {
				priceCheckBtn.setmIsUp(true);
				priceCheckBtn.refreshDrawableState();
				sortType = 8;
			} else {
				priceCheckBtn.setmIsDown(true);
				priceCheckBtn.refreshDrawableState();
				sortType = 7;
			}
			refreshGoods();
			// 改变自身选中状态
			priceCheckBtn.setChecked(true);
			priceCheckBtn.refreshDrawableState();
			// 其他选择框恢复默认状态
			timeCheckBtn.setmIsNormal(true);
			timeCheckBtn.refreshDrawableState();
			salesVolumeCheckBtn.setmIsNormal(true);
			salesVolumeCheckBtn.refreshDrawableState();
			storeCheckBtn.setmIsNormal(true);
			storeCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		// 销量
		case R.id.sales_volume_checkBtn:
			if (salesVolumeCheckBtn.isDown()) {
				salesVolumeCheckBtn.setmIsUp(true);
				salesVolumeCheckBtn.refreshDrawableState();
				sortType = 4;
			} else {
				salesVolumeCheckBtn.setmIsDown(true);
				salesVolumeCheckBtn.refreshDrawableState();
				sortType = 3;
			}
			refreshGoods();
			// 改变自身选中状态
			salesVolumeCheckBtn.setChecked(true);
			salesVolumeCheckBtn.refreshDrawableState();
			// 其他选择框恢复默认状态
			timeCheckBtn.setmIsNormal(true);
			timeCheckBtn.refreshDrawableState();
			priceCheckBtn.setmIsNormal(true);
			priceCheckBtn.refreshDrawableState();
			storeCheckBtn.setmIsNormal(true);
			storeCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		// 库存
		case R.id.store_checkBtn:
			if (storeCheckBtn.isDown()) {
				storeCheckBtn.setmIsUp(true);
				storeCheckBtn.refreshDrawableState();
				sortType = 6;
			} else {
				storeCheckBtn.setmIsDown(true);
				storeCheckBtn.refreshDrawableState();
				sortType = 5;
			}
			refreshGoods();
			// 改变自身选中状态
			storeCheckBtn.setChecked(true);
			storeCheckBtn.refreshDrawableState();
			// 其他选择框恢复默认状态
			timeCheckBtn.setmIsNormal(true);
			timeCheckBtn.refreshDrawableState();
			priceCheckBtn.setmIsNormal(true);
			priceCheckBtn.refreshDrawableState();
			salesVolumeCheckBtn.setmIsNormal(true);
			salesVolumeCheckBtn.refreshDrawableState();
			commissionCheckBtn.setmIsNormal(true);
			commissionCheckBtn.refreshDrawableState();
			break;
		// 佣金
		case R.id.commission_checkBtn:
			if (commissionCheckBtn.isDown()) {
				commissionCheckBtn.setmIsUp(true);
				commissionCheckBtn.refreshDrawableState();
				sortType = 12;
			} else {
				commissionCheckBtn.setmIsDown(true);
				commissionCheckBtn.refreshDrawableState();
				sortType = 11;
			}
			refreshGoods();
			// 改变自身选中状态
			commissionCheckBtn.setChecked(true);
			commissionCheckBtn.refreshDrawableState();
			// 其他选择框恢复默认状态
			timeCheckBtn.setmIsNormal(true);
			timeCheckBtn.refreshDrawableState();
			priceCheckBtn.setmIsNormal(true);
			priceCheckBtn.refreshDrawableState();
			salesVolumeCheckBtn.setmIsNormal(true);
			salesVolumeCheckBtn.refreshDrawableState();
			storeCheckBtn.setmIsNormal(true);
			storeCheckBtn.refreshDrawableState();
			break;

		default:
			break;
		}
	}

	// 上拉加载商品列表数据
	@Override
	public void onLoadMore() {
		// page advances before the call; loadGoods may step it back after an offline failure.
		page += 1;
		loadGoods(page, sortType);
	}

	// 取消代理
	@Override
	public void onCancelClick(int position) {
		showCancelDialog(position);
	}

	@Override
	public void onCategoryClick(int position) {
		showCategoryDialog(position);
	}

	// 商品列表项点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the goods data and items without a URL are ignored; otherwise the URL
		// opens in WebViewActivity under the extra "url".
		if (position < goodsList.size()) {
			String url = goodsList.get(position).getUrl();
			if (!StringUtils.isEmpty(url)) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}

}
