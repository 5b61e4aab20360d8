/*
 * Shows one category's goods as a paged list for the current shop and lets the user act on each
 * row: put it on sale, take it off sale, delete it, reassign its shop categories, agent it or stop
 * agenting it, edit it, and view its commissions. onResume resets to page 1, reloads the
 * selectable shop categories and calls loadGoods. loadGoods requests ten goods per page, appends
 * them to the shared goods list and reports to handler with 1003 (refresh) or 1004 (failure). The
 * adapter chosen in initData calls back into the ShopCallbacks methods with a row position, and
 * most of those methods post to the server and drop that row on success. loadGoods, onLoadMore and
 * handler share currentPage and totalPages, and handler rolls currentPage back when a page fails.
 */
package com.syrilio.android.client.ui.shop.goods;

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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter2;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类下的商品列表
 */
public class GoodListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ShopCallbacks.PutawayListener,
		ShopCallbacks.AgentListener, ShopCallbacks.DeleteListener,
		ShopCallbacks.EditListener, ShopCallbacks.OfflineListener,
		ShopCallbacks.ChoiceListener, ShopCallbacks.CategoryListener,
		ShopCallbacks.CancelAgentListener, LoadMoreListView.OnLoadMoreListener {

	private ImageView titleBackView;
	private ImageView titleShareView;
	/**
	 * Either GoodsAdapter2 for supplier shops or GoodsAdapter for other shops, chosen in initData
	 * and held as BaseAdapter so the rest of the class can refresh it without knowing which one it
	 * is.
	 */
	private BaseAdapter goodAdapter;
	private LayoutInflater inflater;
	/**
	 * Passed to the adapter's constructor; the activity adds and removes goods here and then calls
	 * notifyDataSetChanged. Row positions given to the callbacks index into this list.
	 */
	private ArrayList<Good> goods;

	/**
	 * Read from preferences in initData and used there only to choose the adapter.
	 */
	private Shop shopInfo;
	/**
	 * Category from the launching Intent; loadGoods and shareCategory dereference it without a
	 * null check, so the extra must be present.
	 */
	private SortInfo category;

	/**
	 * Page count from the server's data.pages; a value of 0 turns off the end-of-list check in
	 * loadGoods.
	 */
	private int totalPages = 1;
	/**
	 * The 1-based page last requested. onLoadMore pre-increments it, and the failure paths move it
	 * back so that the next attempt repeats the same page.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_sort);
		inflater = LayoutInflater.from(this);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		TextView textView = (TextView) findViewById(R.id.title_name);
		textView.setText(getString(R.string.classification_no));
		titleBackView = (ImageView) findViewById(R.id.title_back);
		titleShareView = (ImageView) findViewById(R.id.title_share);
		titleShareView.setImageResource(R.drawable.good_sort_share);
		titleShareView.setVisibility(View.VISIBLE);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.sort_list);
		errorView = findViewById(R.id.error_error);
		loadingView = findViewById(R.id.error_message);
		emptyView = findViewById(R.id.error_network);
		((TextView) findViewById(R.id.common_no_message_tip))
				.setText(getString(R.string.classification_no_good));
		// getSerializableExtra returns null when no "data" extra was sent, and in that case the
		// title keeps the generic string.
		category = (SortInfo) getIntent().getSerializableExtra("data");
		if (category != null) {
			textView.setText(category.getName());
			if (StringUtils.isEmpty(category.getId())) {
				titleShareView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initData() {
		// The field is still null here and is passed as the fallback, so a shop must already be
		// stored under "shopInfo" before isSupplier below is called.
		shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo", shopInfo);
		titleBackView.setOnClickListener(this);
		titleShareView.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		loadingView.setOnClickListener(this);

		// Created before either adapter, so the adapter receives the list that loadGoods fills.
		goods = new ArrayList<Good>();
		if (shopInfo.isSupplier()) {
			goodAdapter = new GoodsAdapter2(this, goods);
			// 上架
			((GoodsAdapter2) goodAdapter).setOnListingListener(this);
			// 下架
			((GoodsAdapter2) goodAdapter).setOnDeleteListener(this);
			// 删除商品
			((GoodsAdapter2) goodAdapter).setOnRemoveListener(this);
			// 选择
			((GoodsAdapter2) goodAdapter).setOnSelectionChangeListener(this);
			// 分类（批量分类）
			((GoodsAdapter2) goodAdapter).setOnCategoryListener(this);
			// 修改商品
			((GoodsAdapter2) goodAdapter).setOnEditListener(this);
		} else {
			goodAdapter = new GoodsAdapter(this, goods);
			((GoodsAdapter) goodAdapter).setSelfSupport(true);

			((GoodsAdapter) goodAdapter).setPutawayListener(this);// 上架
			((GoodsAdapter) goodAdapter).setOfflineListener(this);// 下架
			((GoodsAdapter) goodAdapter).setDeleteListener(this);// 删除
			((GoodsAdapter) goodAdapter).setSelectionListener(this);// 选择
			((GoodsAdapter) goodAdapter).setCategoryListener(this);// 分类
			((GoodsAdapter) goodAdapter).setAgentListener(this);// 代理
			((GoodsAdapter) goodAdapter).setCancelAgentListener(this);// 取消代理
			((GoodsAdapter) goodAdapter).setEditListener(this);// 编辑
		}
		// The list view sends load-more requests to onLoadMore, and taps and long presses to the
		// item handlers below.
		loadMoreListView.setAdapter(goodAdapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setOnItemLongClickListener(this);
	}

	// 加载该类别下的商品
	private void loadGoods(final int page) {
		// Past the last page: with totalPages 3, an onLoadMore call that asks for page 4 makes the
		// footer show no more, and nothing is sent. When totalPages is 0 this check is skipped.
		if (page > totalPages && totalPages != 0) {
			loadMoreListView.showNoMore();
			return;
		}
		// Offline: on the first page the no-network state is shown. On a later page a toast
		// appears and currentPage goes back one, so a failed page 3 leaves it at 2 and the next
		// scroll retries page 3. loadComplete releases the footer in both cases.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			if (page == 1) {
				setLoadingState(true);
			} else {
				showToast(getString(R.string.request_check_net));
				currentPage = page - 1;
			}
			loadMoreListView.loadComplete();
			return;
		}
		// An empty list means a fresh load. totalPages goes back to 1 so that an old count cannot
		// cut paging short, the list is hidden, and a progress dialog shows until the response
		// arrives.
		if (goods.size() == 0) {
			totalPages = 1;
			setListState(false);
			showProgress();
		}
		GetBuilder getBuilder = OkHttpClientManager.getBuilder();
		// When the id is empty, categoryId is left out of the request.
		final String categoryId = category.getId();
		if (!StringUtils.isEmpty(categoryId)) {
			getBuilder.addParam("categoryId", categoryId);
		}
		getBuilder.addParam("page", String.valueOf(page));
		getBuilder.addParam("perPage", String.valueOf(10));
		LogUtils.logError(tag, "categoryId", category.getId());
		// Failures (a network error, a status other than 0 or 1, a parse error) send 1004, and
		// success sends 1003. Status 1 opens the login screen and sends neither message.
		getBuilder.url("http://api.shop.example/merchandise/manager/search-by-category").build()
				.enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						loadMoreListView.loadComplete();
						LogUtils.logError(tag, "onError", e.toString());
						handler.sendEmptyMessage(1004);
					}

					@Override
					public void onResponse(String json) {
						// Page 1 replaces the list: it is cleared before parsing, so a refresh
						// whose body then fails to parse leaves the list empty instead of showing
						// old goods.
						if (page == 1) {
							goods.clear();
							goodAdapter.notifyDataSetChanged();
						}
						JSONObject jsonResult = JsonUtils.parseJSONObject(json,
								new JSONObject());
						LogUtils.logError(tag, "onSuccess",
								jsonResult.toString());
						try {
							// statusCode arrives as a string. A missing key makes getString throw,
							// and non-numeric text makes Integer.valueOf throw; both land in the
							// catch, which sends 1004.
							int statusCode = Integer.valueOf(jsonResult
									.getString("statusCode"));
							if (statusCode == 0) {
								JSONObject data = jsonResult
										.getJSONObject("data");
								// Stored before the goods are appended, so the next onLoadMore
								// compares against the new count.
								totalPages = data.getInt("pages");
								JSONArray goods2 = data.getJSONArray("source");
								ArrayList<Good> goodList = JsonParser2
										.parseMerchandises(goods2);
								goods.addAll(goodList);
								// handler then refreshes the adapter, or shows the empty state if
								// the list is still empty after this page.
								handler.sendEmptyMessage(1003);
							} else if (statusCode == 1) {
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(jsonResult.getString("msg"));
								handler.sendEmptyMessage(1004);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1004);
						}
						// Runs after every branch of the response, so the progress dialog and the
						// footer's loading state are released even when parsing fails.
						dismissProgress();
						loadMoreListView.loadComplete();
					}
				});
	}

	// 批量分类可选的店铺分类
	private ArrayList<SortInfo> batchCategories;

	private void loadBatchCategories() {
		// A new empty list is set before the request is sent. Until the response arrives,
		// onCategory sees it as empty and refuses with a toast. Only the first 20 shop categories
		// are requested.
		batchCategories = new ArrayList<SortInfo>();
		GetBuilder getBuilder = OkHttpClientManager.getBuilder();
		getBuilder.url("http://api.shop.example/shop-category/manager/my-merchandise")
				.addParam("page", String.valueOf(1))
				.addParam("perPage", String.valueOf(20)).build()
				.enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						// Failures are only logged, and batchCategories stays empty.
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onResponse(String json) {
						JSONObject jsonResult = JsonUtils.parseJSONObject(json,
								new JSONObject());
						LogUtils.logError(tag, "onSuccess",
								jsonResult.toString());
						try {
							int statusCode = Integer.valueOf(jsonResult
									.getString("statusCode"));
							if (statusCode == 0) {
								JSONObject data = jsonResult
										.getJSONObject("data");
								JSONArray array = data.getJSONArray("source");
								ArrayList<SortInfo> categories = JsonParser2
										.parseCategories3(array);
								// The list is filled only on status 0; any other status leaves it
								// empty.
								batchCategories.addAll(categories);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void shareCategory() {
		// Takes the shop from UserSession rather than the shopInfo field, for the notice and the
		// share image.
		Shop shopInfo = UserSession.getShopInfo(this);
		String notice = category.getDesc();
		// The text falls back from the category description to the shop notice and then to a
		// default string. With an empty description and a shop notice "Welcome", "Welcome" is
		// shared; when both are empty, share_notice_default is used.
		if (StringUtils.isEmpty(notice)) {
			if (!StringUtils.isEmpty(shopInfo.getNotice())) {
				notice = shopInfo.getNotice();
			} else {
				notice = getString(R.string.share_notice_default);
			}
		}

		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("share_title", category.getName());
		intent.putExtra("share_content", notice);
		intent.putExtra("share_url", category.getUrl());
		intent.putExtra("share_image", shopInfo.getHeadImg());
		intent.putExtra("share_from", 2);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentPage = 1;
		loadBatchCategories();
		loadGoods(currentPage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		currentPage = 1;
		loadGoods(currentPage);
	}

	@Override
	public void onClick(View v) {
		// Both state views act as retry buttons that restart from page 1; error_network first
		// checks that a connection is back. Taps on loadingView fall through to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.error_error:
			setErrorState(false);
			currentPage = 1;
			loadGoods(currentPage);
			break;
		case R.id.error_network:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				setLoadingState(false);
				currentPage = 1;
				loadGoods(currentPage);
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			shareCategory();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// Advances currentPage before loading; loadGoods or handler moves it back if that page
		// cannot be fetched.
		loadGoods(++currentPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the good's page (getUrl2) in WebViewActivity. The size check ignores positions
		// that have no good behind them.
		if (position < goods.size()) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", goods.get(position).getUrl2());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only agent goods get a dialog showing name, supplier and three commission rates. The
		// method returns true in every case, which consumes the long press so that no item click
		// follows it.
		if (position < goods.size()) {
			final Good good = goods.get(position);
			if (!good.isAgent()) {
				return true;
			}
			final Dialog dialog = new Dialog(this, R.style.transDialog);
			View dialogView = inflater.inflate(
					R.layout.layout_dialog_good_commission, null);
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(10, 0, 10, 0);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(layoutParams);
			dialog.setContentView(dialogView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			View cancel = dialogView.findViewById(R.id.dialog_cancel);
			TextView good_name = (TextView) dialogView
					.findViewById(R.id.good_name);
			TextView good_supplier = (TextView) dialogView
					.findViewById(R.id.good_supplier);
			TextView good_level1 = (TextView) dialogView
					.findViewById(R.id.good_level1);
			TextView good_level2 = (TextView) dialogView
					.findViewById(R.id.good_level2);
			TextView good_level3 = (TextView) dialogView
					.findViewById(R.id.good_level3);

			good_name.setText(good.getBookName());
			good_supplier.setText(good.getShopName());
			// The number is joined to "%" before String.valueOf is called, so a commission of 5
			// shows as "5%".
			good_level1.setText(String.valueOf(good.getCommission() + "%"));
			good_level2.setText(String.valueOf(good.getLevelOneCommission()
					+ "%"));
			good_level3.setText(String.valueOf(good.getLevelTwoCommission()
					+ "%"));

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
		}
		return true;
	}

	// 删除商品
	@Override
	public void onDelete(final int position) {
		// Asks for confirmation before deleting. The view with id ok, held in the variable cancel,
		// sends the request. The view with id cancel, held in confirm, only closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView tips = (TextView) dialogView.findViewById(R.id.tips);
		tips.setText("确定删除该商品吗?");

		View confirm = dialogView.findViewById(R.id.cancel);
		View cancel = dialogView.findViewById(R.id.ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The good is read when the user confirms, using the position captured when the
				// dialog opened.
				final Good good = goods.get(position);
				showProgress("正在删除商品");
				PostBuilder postBuilder = OkHttpClientManager.postBuilder();
				postBuilder.url("http://api.shop.example/merchandise/manager/delete-merchandise")
						.addParam("shopMerchandiseId", good.getShopGoodId())
						.build().enqueue(new StringCallback() {

							@Override
							public void onFailure(Call call, Exception e) {
								dismissProgress();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
							}

							@Override
							public void onResponse(String json) {
								JSONObject jsonResult = JsonUtils
										.parseJSONObject(json, new JSONObject());
								LogUtils.logError(tag, "onSuccess",
										jsonResult.toString());
								try {
									int statusCode = Integer.valueOf(jsonResult
											.getString("statusCode"));
									if (statusCode == 0) {
										showToast(getString(R.string.success_good_delete));
										// On success the row is removed locally and the page is
										// not reloaded.
										goods.remove(position);
										goodAdapter.notifyDataSetChanged();
									} else if (statusCode == 1) {
										Intent intent = new Intent(
												GoodListActivity.this,
												LoginActivity.class);
										startActivity(intent);
										showToast(getString(R.string.request_overdue));
									} else {
										showToast(jsonResult.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissProgress();
							}
						});
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	// 批量分类
	@Override
	public void onCategory(final int position) {
		// Needs the batchCategories that onResume loads; if they are empty or have not arrived
		// yet, a failure toast shows and no dialog opens.
		if (batchCategories == null || batchCategories.size() == 0) {
			showToast(getString(R.string.request_fail_sort));
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = inflater.inflate(R.layout.layout_dialog_sort_batch,
				null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(dialogView);
		dialog.show();

		final ArrayList<SortInfo> data = new ArrayList<SortInfo>();
		data.addAll(batchCategories);
		// The dialog lists a copy without the first category, so checkbox indices point into data
		// and not into batchCategories. With categories [A, B, C], data is [B, C] and index 0
		// means B.
		data.remove(0);
		categoryAdapter = new SortBatchAdapter(data, this);
		ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
		listView.setAdapter(categoryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the CheckBox that was tagged with this row's Integer position.
				CheckBox itemCheck = (CheckBox) view.findViewWithTag(position);
				itemCheck.setChecked(!itemCheck.isChecked());
			}
		});

		View cancel = dialogView.findViewById(R.id.cancel);
		View confirm = dialogView.findViewById(R.id.ok);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				List<String> categories = new ArrayList<String>();

				// Each key in the adapter's checked-state map is used as a row index into data,
				// and that category's id is collected.
				Map<Integer, Boolean> isCheckeds = categoryAdapter
						.getCheckedStates();
				Set<Entry<Integer, Boolean>> allCheckeds = isCheckeds
						.entrySet();
				for (Entry<Integer, Boolean> entry : allCheckeds) {
					Integer kv = entry.getKey();
					categories.add(data.get(kv).getId());
				}
				// If nothing is chosen, a toast shows and no request is sent; the dialog is
				// already closed by this point.
				if (categories.size() <= 0) {
					showToastById(R.string.classification_choose_please);
					return;
				}
				showProgress();
				PostBuilder postBuilder = OkHttpClientManager.postBuilder();
				// Each chosen id is sent as its own categoryIds header, not as a form parameter,
				// and an empty id becomes "0". Ids "12" and "" give two headers: categoryIds: 12
				// and categoryIds: 0.
				for (int i = 0; i < categories.size(); i++) {
					String kv = categories.get(i);
					postBuilder.addHeader(new Header("categoryIds",
							StringUtils.isEmpty(kv) ? "0" : kv));
					LogUtils.logError(
							tag,
							"categoryIds",
							StringUtils.isEmpty(kv) ? "0" : kv);
				}
				// Only the good at the tapped position is sent as shopMerchandiseIds.
				postBuilder.addParam("shopMerchandiseIds",
						goods.get(position).getShopGoodId());
				postBuilder
						.url("http://api.shop.example/merchandise/manager/batch-update-merchandise-category");
				LogUtils.logError(tag, "shopMerchandiseIds",
						goods.get(position).getShopGoodId());
				LogUtils.logError(tag, "URL",
						"http://api.shop.example/merchandise/manager/batch-update-merchandise-category");
				postBuilder.build().enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						showToast(getString(R.string.request_fail));
					}

					@Override
					public void onResponse(String json) {
						JSONObject jsonResult = JsonUtils.parseJSONObject(json,
								new JSONObject());
						LogUtils.logError(tag, "onSuccess",
								jsonResult.toString());
						try {
							int statusCode = Integer.valueOf(jsonResult
									.getString("statusCode"));
							if (statusCode == 0) {
								// On success only a toast shows; the goods list is left unchanged.
								showToastById(R.string.classification_complete);
							} else if (statusCode == 1) {
								Intent intent = new Intent(GoodListActivity.this,
										LoginActivity.class);
								startActivity(intent);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(jsonResult.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissProgress();
					}
				});
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Replaced each time the batch dialog opens; the confirm handler reads its checked states.
	 */
	private SortBatchAdapter categoryAdapter;

	// 下架
	@Override
	public void onOffline(final int position) {
		// Uses the same confirmation layout as onDelete with the same roles: id ok takes the good
		// off sale, and id cancel only closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView tips = (TextView) dialogView.findViewById(R.id.tips);
		tips.setText("确定下架该商品吗?");

		View confirm = dialogView.findViewById(R.id.cancel);
		View cancel = dialogView.findViewById(R.id.ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showProgress("正在下架...");
				final Good good = goods.get(position);
				PostBuilder postBuilder = OkHttpClientManager.postBuilder();
				postBuilder
						.url("http://api.shop.example/merchandise/manager/down-merchandise")
						.addParam("shopMerchandiseId", good.getShopGoodId())
						.build().enqueue(new StringCallback() {

							@Override
							public void onFailure(Call call, Exception e) {
								dismissProgress();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
								showToast(getString(R.string.request_fail));
							}

							@Override
							public void onResponse(String json) {
								JSONObject jsonResult = JsonUtils
										.parseJSONObject(json, new JSONObject());
								LogUtils.logError(tag, "onSuccess",
										jsonResult.toString());
								try {
									int statusCode = Integer.valueOf(jsonResult
											.getString("statusCode"));
									if (statusCode == 0) {
										showToast(getString(R.string.success_good_down));
										// On success the good is removed from this list.
										goods.remove(position);
										goodAdapter.notifyDataSetChanged();
									} else if (statusCode == 1) {
										showToast(getString(R.string.request_overdue));
										Intent intent = new Intent(
												GoodListActivity.this,
												LoginActivity.class);
										startActivity(intent);
									} else {
										showToast(jsonResult.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Sent after every response, success or not, so handler checks
								// again whether the list is now empty after a removal.
								handler.sendEmptyMessage(1003);
								dismissProgress();
							}
						});
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	// 代理商品
	@Override
	public void onAgent(final int position) {
		// Runs straight away, with no confirmation dialog. Both the supplier shop id and the shop
		// good id are sent.
		final Good good = goods.get(position);
		showProgress("正在代理商品");
		PostBuilder postBuilder = OkHttpClientManager.postBuilder();
		postBuilder.url("http://api.shop.example/merchandise/manager/agent-single")
				.addParam("supplierShopId", good.getShopId())
				.addParam("shopMerchandiseId", good.getShopGoodId()).build()
				.enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onResponse(String json) {
						JSONObject jsonResult = JsonUtils.parseJSONObject(json,
								new JSONObject());
						LogUtils.logError(tag, "onSuccess",
								jsonResult.toString());
						try {
							int statusCode = Integer.valueOf(jsonResult
									.getString("statusCode"));
							if (statusCode == 0) {
								showToast(getString(R.string.success_good_agent));
								// On success the row is dropped from this list.
								goods.remove(position);
								goodAdapter.notifyDataSetChanged();
							} else if (statusCode == 1) {
								Intent intent = new Intent(GoodListActivity.this,
										LoginActivity.class);
								startActivity(intent);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(jsonResult.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissProgress();
					}
				});
	}

	// 取消代理
	@Override
	public void onCancelAgent(final int position) {
		// Asks for confirmation first. Id ok, held in cancel, sends the request with the supplier
		// shop id and the shop good id; id cancel only closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View dialogView = inflater.inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView tips = (TextView) dialogView.findViewById(R.id.tips);
		tips.setText("确定取消代理商品吗?");

		View confirm = dialogView.findViewById(R.id.cancel);
		View cancel = dialogView.findViewById(R.id.ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				final Good good = goods.get(position);
				showProgress("正在取消代理");
				PostBuilder postBuilder = OkHttpClientManager.postBuilder();
				postBuilder
						.url("http://api.shop.example/merchandise/manager/cancel-single")
						.addParam("supplierShopId", good.getShopId())
						.addParam("shopMerchandiseId", good.getShopGoodId())
						.build().enqueue(new StringCallback() {

							@Override
							public void onFailure(Call call, Exception e) {
								dismissProgress();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
							}

							@Override
							public void onResponse(String json) {
								JSONObject jsonResult = JsonUtils
										.parseJSONObject(json, new JSONObject());
								LogUtils.logError(tag, "onSuccess",
										jsonResult.toString());
								try {
									int statusCode = Integer.valueOf(jsonResult
											.getString("statusCode"));
									if (statusCode == 0) {
										showToast(getString(R.string.success_good_unagent));
										// The bounds check skips the removal when the list has
										// shrunk since the dialog opened, for example after a
										// reload.
										if (position < goods.size()) {
											goods.remove(position);
										}
										goodAdapter.notifyDataSetChanged();
									} else if (statusCode == 1) {
										Intent intent = new Intent(
												GoodListActivity.this,
												LoginActivity.class);
										startActivity(intent);
										showToast(getString(R.string.request_overdue));
									} else {
										showToast(jsonResult.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissProgress();
							}
						});
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onChoice(int count) {

	}

	// 上架
	@Override
	public void onPutaway(final int position) {
		// Runs straight away, with no confirmation dialog.
		final Good good = goods.get(position);
		showProgress("正在上架...");
		PostBuilder postBuilder = OkHttpClientManager.postBuilder();
		postBuilder.addParam("shopMerchandiseId", good.getShopGoodId())
				.url("http://api.shop.example/merchandise/manager/up-merchandise")
				.build()
				.enqueue(new StringCallback() {

					@Override
					public void onFailure(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						showToast(getString(R.string.request_fail));
					}

					@Override
					public void onResponse(String json) {
						JSONObject jsonResult = JsonUtils.parseJSONObject(json,
								new JSONObject());
						LogUtils.logError(tag, "onSuccess",
								jsonResult.toString());
						try {
							int statusCode = Integer.valueOf(jsonResult
									.getString("statusCode"));
							if (statusCode == 0) {
								showToast(getString(R.string.success_good_up));
								// On success the row is removed, and the 1003 sent after every
								// response then updates the empty state.
								goods.remove(position);
								goodAdapter.notifyDataSetChanged();
							} else if (statusCode == 1) {
								openActivity(LoginActivity.class);
								showToast(getString(R.string.request_overdue));
							} else {
								showToast(jsonResult.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(1003);
						dismissProgress();
					}
				});
	}

	// 修改
	@Override
	public void onEdit(final int position) {
		final Good good = goods.get(position);
		Intent intent = new Intent();
		// Type 2 opens ServiceEditActivity and any other type opens BookEditActivity. The good is
		// passed as the "good" extra, and the result comes back through onActivityResult, which
		// reloads page 1.
		if (good.getMGoodType() == 2) {// 服务
			intent.setClass(this, ServiceEditActivity.class);
		} else {// 图书
			intent.setClass(this, BookEditActivity.class);
		}
		intent.putExtra("good", goods.get(position));
		startActivityForResult(intent, 1001);
	}

	// 1003: 列表已更新, 1004: 加载失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created with the activity on the main thread, so these cases run on
			// that thread.
			switch (msg.what) {
			case 1004:
				// With 1004, page 1 shows the error view. On a later page currentPage only steps
				// back, so a failed page 4 leaves it at 3 and the next scroll asks for page 4
				// again.
				if (currentPage == 1) {
					setErrorState(true);
				} else {
					currentPage--;
				}
				break;
			case 1003:
				// With 1003, the empty-list state shows when no goods remain; otherwise the list
				// is shown and the adapter is refreshed.
				if (goods != null && goods.size() == 0) {
					setListState(true);
				} else {
					setListState(false);
					goodAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
}
