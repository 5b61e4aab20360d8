/*
 * Searches one shop's goods by name under two tabs and shows the results in a paged list whose
 * rows can be put on sale, taken offline, deleted, agented, un-agented, edited or re-categorised.
 * The text watcher sets hasSearchText. The search button, or the keyboard's search key routed to
 * it, then runs loadGoods from page 1, or closes the screen when the box is empty. Tab clicks go
 * through switchTab, which also reloads when text is present. loadGoods picks the endpoint from
 * currentTab, fills the shared goodList, and posts message 1003 or 1004 to handler, which swaps
 * the empty and list views or rolls currentPage back. Each row action indexes goodList by adapter
 * position and, on success, removes that row; the category dialog depends on categoryList, fetched
 * once during setup.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortBatchAdapter;
import com.syrilio.android.client.adapter.goods.GoodsAdapter;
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
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CheckButton;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 货品管理-全店搜索货品
 */
public class SearchLockGoodActivity extends BaseActivity implements View.OnClickListener ,
		AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener,
		TextView.OnEditorActionListener, ShopCallbacks.PutawayListener, ShopCallbacks.AgentListener,
		ShopCallbacks.DeleteListener, ShopCallbacks.EditListener, ShopCallbacks.OfflineListener,
		ShopCallbacks.CategoryListener, ShopCallbacks.CancelAgentListener, LoadMoreListView.OnLoadMoreListener{

	/**
	 * The two tab containers and their underline views; switchTab marks the active tab by making
	 * its line VISIBLE and the other INVISIBLE.
	 */
	private View titleBackView, lockLinear, selfLinear, lockLine, selfLine;
	/**
	 * A click on a container is forwarded to its CheckButton through performClick, so both the
	 * container and the button end in the same switchTab call.
	 */
	private CheckButton lockLinearCheck, selfLinearCheck;
	private EditText searchEdit;
	private Button searchButton;
	private LayoutInflater inflater;
	/**
	 * Read by loadGoods to choose the endpoint and adapter flags; the field default 0 matches the
	 * hint set in initData.
	 */
	private int currentTab;	//当前tab位置 0-代理商品、1-代理/自营商品

	/**
	 * The adapter is built around goodList itself, so every add, remove or clear on the list shows
	 * after notifyDataSetChanged, and the positions passed to the row callbacks index this list.
	 */
	private GoodsAdapter goodAdapter;
	private ArrayList<Good> goodList;
	/**
	 * 1-based. onLoadMore advances it before requesting, and handler message 1004 steps it back
	 * when a later page fails.
	 */
	private int currentPage = 1;
	/**
	 * Replaced by the "pages" value of each successful response; loadGoods skips its no-more check
	 * while this is 0.
	 */
	private int totalPages = 1;
	/**
	 * Set only by SearchTextWatcher; decides whether the search button searches or finishes the
	 * activity.
	 */
	private boolean hasSearchText;

	/**
	 * Filled asynchronously by loadCategories; onCategory refuses to open while it is empty and
	 * drops its first entry when building the dialog.
	 */
	private ArrayList<SortInfo> categoryList;		//专有分类列表
	/**
	 * Rebuilt each time the category dialog opens; the confirm button reads its checked states.
	 */
	private SortBatchAdapter sortAdapter;

	/**
	 * One-shot timer that shows the keyboard after setup; cancelled in onDestroy.
	 */
	private Timer timer;

	/**
	 * initViews calls initData itself, so this single call completes all view and listener setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void initViews() {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_search_goods);
		inflater = LayoutInflater.from(SearchLockGoodActivity.this);
		titleBackView = findViewById(R.id.title_back);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		lockLine = findViewById(R.id.lock_line);
		lockLinear = findViewById(R.id.lock_linear);
		lockLinearCheck = (CheckButton) findViewById(R.id.lock_linear_check);
		selfLine = findViewById(R.id.self_line);
		selfLinear = findViewById(R.id.self_linear);
		selfLinearCheck = (CheckButton) findViewById(R.id.self_linear_check);

		// These four views are assigned without a declaration here, so they are fields inherited
		// from BaseActivity, as are the state helpers setListState, setLoadingState and
		// setErrorState used later.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.good_listview);
		emptyView = findViewById(R.id.common_network);
		loadingView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		((TextView)findViewById(R.id.common_no_message_tip)).setText("暂无商品");

		initData();
	}

	@Override
	protected void initData() {
		// The stored shop is only checked for presence; nothing else in this class reads it.
		Shop shop = (Shop) PreferenceUtils.getObject(SearchLockGoodActivity.this, "shopInfo", null);
		if(shop == null) {
			showToastById(R.string.fail_shop_info);
			openActivity(LoginActivity.class);
		}
		searchEdit.setHint("搜索全店代理商品");

		goodList = new ArrayList<Good>();
		goodAdapter = new GoodsAdapter(SearchLockGoodActivity.this, goodList);
		// This flag is overwritten by loadGoods on every request, according to currentTab.
		goodAdapter.setSelfSupport(true);
		goodAdapter.setPutawayListener(this);
		goodAdapter.setOfflineListener(this);
		goodAdapter.setDeleteListener(this);
		goodAdapter.setCategoryListener(this);
		goodAdapter.setAgentListener(this);
		goodAdapter.setCancelAgentListener(this);
		goodAdapter.setEditListener(this);

		// The activity itself serves as the list's click, long-click and load-more listener.
		loadMoreListView.setOnItemClickListener(this);
		loadMoreListView.setOnItemLongClickListener(this);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(goodAdapter);

		titleBackView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		lockLinear.setOnClickListener(this);
		lockLinearCheck.setOnClickListener(this);
		selfLinear.setOnClickListener(this);
		selfLinearCheck.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		// The watcher keeps hasSearchText and the button label current, and the editor listener
		// routes the keyboard's search key to the same button.
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);

		// Categories are requested once, at setup, and no path in this class requests them again.
		loadCategories();

		// The TimerTask runs once, 1000 ms later, on the Timer's own thread, and calls
		// DisplayUtils.showKeyboard.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DisplayUtils.showKeyboard(searchEdit);
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling drops the keyboard task if the screen closes within that first second.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Resets paging to page 1 for the new tab, moves the underline and hint, and reloads only when
	 * the box holds text.
	 */
	private void switchTab(int tab) {
		currentTab = tab;
		currentPage = 1;
		switch (tab) {
			case 0:
				lockLine.setVisibility(View.VISIBLE);
				selfLine.setVisibility(View.INVISIBLE);
				searchEdit.setHint("搜索全店代理商品");
				// Emptiness is tested on the raw text, so a box holding only spaces still calls
				// loadGoods, which then sends an empty trimmed name.
				if(StringUtils.isEmpty(searchEdit.getText().toString()))
					break;
				loadGoods(currentPage);
				break;
			case 1:
				lockLine.setVisibility(View.INVISIBLE);
				selfLine.setVisibility(View.VISIBLE);
				searchEdit.setHint("搜索代理/自营商品");
				if(StringUtils.isEmpty(searchEdit.getText().toString()))
					break;
				loadGoods(currentPage);
				break;
		}
	}

	/**
	 * 商品上架
	 */
	@Override
	public void onPutaway(final int position) {
		// Sends the row's shopGoodId to up-merchandise with no confirmation step. statusCode 0
		// removes the row, 1 opens LoginActivity, and any other value shows the server's msg.
		Good good = goodList.get(position);
		showProgress("正在上架...");
		OkHttpClientManager.postBuilder()
.addParam("shopMerchandiseId", good.getShopGoodId())
	.url("https://api.shop.example/merchandise/manager/up-merchandise")
	.build()
	.enqueue(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToast(getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(String res) {
					// With the empty JSONObject fallback, an unparsable body makes getString throw
					// inside the try, so only the 1003 refresh and dismissProgress run.
					JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
					LogUtils.logError(tag, "onSuccess", json.toString());
					try {
						// statusCode arrives as a string and is parsed; a non-numeric value also
						// lands in the catch.
						int statusCode = Integer.valueOf(json.getString("statusCode"));
						if(statusCode == 0) {
							showToast(getString(R.string.success_good_up));
							goodList.remove(position);
							goodAdapter.notifyDataSetChanged();
						}else if(statusCode == 1) {
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
						}else {
							showToast(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Sent after every parsed or failed body, so a list emptied by the removal
					// switches to the empty view.
					handler.sendEmptyMessage(1003);
					dismissProgress();
				}
			});
	}

	/**
	 * 跳转编辑商品
	 */
	@Override
	public void onEdit(int position) {
		Good good = goodList.get(position);
		Intent intent = new Intent();
		// A good whose getMGoodType is 2 opens ServiceEditActivity; every other type opens
		// BookEditActivity. Request code 1001 tags the result.
		intent.setClass(SearchLockGoodActivity.this, good.getMGoodType() == 2 ? ServiceEditActivity.class : BookEditActivity.class);
		intent.putExtra("good", goodList.get(position));
		startActivityForResult(intent, 1001);
	}

	/**
	 * 查看商品
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps at or past goodList.size(), such as on any extra row the ListView adds, are
		// ignored.
		if(position < goodList.size()){
			Intent intent = new Intent(SearchLockGoodActivity.this, WebViewActivity.class);
			intent.putExtra("url", goodList.get(position).getUrl2());
			startActivity(intent);
		}
	}

	/**
	 * 查看分润比例
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only agent goods open the commission dialog. Returning true in every case consumes the
		// long press, so onItemClick does not also fire.
		if(position < goodList.size()){
			Good good = goodList.get(position);
			if(good.isAgent()) {
				final Dialog dialog = new Dialog(SearchLockGoodActivity.this, R.style.transDialog);
				View dialogView = inflater.inflate(R.layout.layout_dialog_good_commission, null);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.getDecorView().setPadding(10, 0, 10, 0);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialogWindow.setAttributes(lp);
				dialog.setContentView(dialogView);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				View cancelView = dialogView.findViewById(R.id.dialog_cancel);
				TextView nameText = (TextView) dialogView.findViewById(R.id.good_name);
				TextView supplierText = (TextView) dialogView.findViewById(R.id.good_supplier);
				TextView level1Text = (TextView) dialogView.findViewById(R.id.good_level1);
				TextView level2Text = (TextView) dialogView.findViewById(R.id.good_level2);
				TextView level3Text = (TextView) dialogView.findViewById(R.id.good_level3);
				nameText.setText(good.getBookName());
				supplierText.setText(good.getShopName());
				// The first label shows getCommission, the second getLevelOneCommission and the
				// third getLevelTwoCommission, each with "%" appended, so a value of 5 displays as
				// "5%".
				level1Text.setText(String.valueOf(good.getCommission() + "%"));
				level2Text.setText(String.valueOf(good.getLevelOneCommission() + "%"));
				level3Text.setText(String.valueOf(good.getLevelTwoCommission() + "%"));
				cancelView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
		return true;
	}


	/**
	 * 加载全店专有分类
	 */
	private void loadCategories() {
		// categoryList is replaced before the request returns. Until the response arrives, or if
		// it fails, onCategory sees an empty list and refuses to open.
		categoryList = new ArrayList<>();
		// Requests only page 1 with 20 per page, so any categories the server places on later
		// pages never reach categoryList.
		OkHttpClientManager.getBuilder()
			.url("https://api.shop.example/shop-category/manager/my-merchandise")
			.addParam("page", String.valueOf(1))
			.addParam("perPage", String.valueOf(20))
			.build()
			.enqueue(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
				}

				@Override
				public void onSuccess(String res) {
					JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
					LogUtils.logError(tag, "onSuccess", json.toString());
					try {
						int statusCode = Integer.valueOf(json.getString("statusCode"));
						if(statusCode == 0) {
							JSONObject data = json.getJSONObject("data");
							// Parsed entries are appended to the list created just above, which
							// onCategory reads.
							ArrayList<SortInfo> sorts = JsonParser2.parseCategories3(data.getJSONArray("source"));
							categoryList.addAll(sorts);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}


	/**
	 * Requests one page of results for the current search text and tab. Page 1 replaces goodList
	 * and later pages append to it; every outcome ends in loadComplete so the list can ask again.
	 */
	private void loadGoods(final int page){
		// Trimmed once and captured, so the value logged and the value sent are the same.
		final String searchName = searchEdit.getText().toString().trim();
		// With totalPages 2, a request for page 3 only shows the no-more footer and sends nothing;
		// with totalPages 0 every page is requested.
		if(page > totalPages && totalPages != 0) {
			loadMoreListView.showNoMore();
		}else{
			if(!NetworkUtils.isNetworkAvailable(SearchLockGoodActivity.this)) {
				// Without a network, page 1 switches to the no-network state, while later pages
				// step currentPage back and show a toast. Either way the list's loading footer is
				// released.
				if(page == 1)
					setLoadingState(true);
				else {
					currentPage--;
					showToast(getString(R.string.request_check_net));
				}
				loadMoreListView.loadComplete();
				return;
			}
			// A first page, or any page while the list is empty, forces currentPage back to 1 and
			// shows the progress dialog in place of the list.
			if(goodList.size() == 0 || page == 1) {
				currentPage = 1;
				setListState(false);
				showProgressDialog();
			}
			String mUrl;
			// Tab 0 searches agent-shop-all with self-support off and agent actions hidden; tab 1
			// searches the general search endpoint with self-support on and agent actions shown.
			if(currentTab == 0) {	//代理商品
				mUrl = "https://api.shop.example/merchandise/manager/agent-shop-all";
				goodAdapter.setSelfSupport(false);
				goodAdapter.setHideAgentActions(true);
			}else {
				mUrl = "https://api.shop.example/merchandise/manager/search";
				goodAdapter.setSelfSupport(true);
				goodAdapter.setHideAgentActions(false);
			}
			LogUtils.logError(tag, "merchandiseName", searchName);
			LogUtils.logError(tag, "mUrl", mUrl);
			GetBuilder builder = OkHttpClientManager.getBuilder();
			builder.addParam("merchandiseName", searchName);
			builder.addParam("page", String.valueOf(page));
			// 10 goods per page, so the server's "pages" count is based on that size.
			builder.addParam("perPage", String.valueOf(10));
			builder.url(mUrl);
			builder.build().enqueue(new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					loadMoreListView.loadComplete();
					LogUtils.logError(tag, "onError", e.toString());
					handler.sendEmptyMessage(1004);
				}

				@Override
				public void onSuccess(String res) {
					JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
					LogUtils.logError(tag, "onSuccess", json.toString());
					try {
						int statusCode = Integer.valueOf(json.getString("statusCode"));
						if(statusCode == 0) {
							// Clearing only on page 1 lets a new search replace old results, while
							// load-more pages append.
							if(page == 1)
								goodList.clear();

							JSONObject data = json.getJSONObject("data");
							totalPages = data.getInt("pages");			//总页数

							ArrayList<Good> sources = JsonParser2.parseMerchandises(data.getJSONArray("source"));
							goodList.addAll(sources);
							handler.sendEmptyMessage(1003);
						}else if(statusCode == 1) {
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
						}else {
							showToast(json.getString("msg"));
							handler.sendEmptyMessage(1004);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1004);
					}
					// Runs after every branch, including the catch, so the progress dialog and the
					// list's loading footer are always released.
					dismissProgress();
					loadMoreListView.loadComplete();
				}
			});
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request. A failure rolls it back through message 1004 in
		// handler.
		currentPage++;
		loadGoods(currentPage);
	}

	/**
	 * Created as a field initializer while the activity is constructed, so it is bound to the main
	 * thread's looper. 1003 swaps the empty view and the list; 1004 either shows the error view or
	 * undoes a page advance.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1003:	//加载成功
					// An empty goodList shows loadingView in place of the list; otherwise the list
					// is shown and the adapter refreshed.
					if(goodList != null && goodList.size() == 0) {
						loadingView.setVisibility(View.VISIBLE);
						loadMoreListView.setVisibility(View.GONE);
					}else{
						loadingView.setVisibility(View.GONE);
						loadMoreListView.setVisibility(View.VISIBLE);
						goodAdapter.notifyDataSetChanged();
					}
					break;
				case 1004:
					// Only a failed first page shows the error view. A failed page 3 steps
					// currentPage back to 2, so the next onLoadMore asks for page 3 again.
					if(currentPage == 1)
						setErrorState(true);
					else
						currentPage--;
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The error view retries the page that failed. The no-network view first checks
			// connectivity and shows a toast instead of retrying while offline.
			case R.id.common_error:
				setErrorState(false);
				loadGoods(currentPage);
				break;
			case R.id.common_network:
				if(!NetworkUtils.isNetworkAvailable(SearchLockGoodActivity.this)) {
					showToast(getString(R.string.request_check_net));
					break;
				}
				setLoadingState(false);
				loadGoods(currentPage);
				break;
			case R.id.title_back:
				DisplayUtils.hideKeyboard(v);
				finish();
				break;
			case R.id.lock_linear:
				lockLinearCheck.performClick();
				break;
			case R.id.lock_linear_check:
				switchTab(0);
				break;
			case R.id.self_linear:
				selfLinearCheck.performClick();
				break;
			case R.id.self_linear_check:
				switchTab(1);
				break;
			// With text present, a new search always starts from page 1 and the keyboard is
			// hidden; with no text, the button acts as cancel and closes the screen.
			case R.id.search_btn:
				if(hasSearchText) {
					currentPage = 1;
					loadGoods(currentPage);
					InputMethodManager imm = (InputMethodManager) SearchLockGoodActivity.this.
							 getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					}
				}else
					finish();
				break;
		}
	}

	/**
	 * 删除商品
	 */
	@Override
	public void onDelete(final int position) {
		// Nothing is sent until the user confirms in the dialog; cancel only dismisses it.
		final Dialog dialog = new Dialog(SearchLockGoodActivity.this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView textTips = (TextView) view.findViewById(R.id.tips);
		textTips.setText("确定删除该商品吗?");
		View cancelView = view.findViewById(R.id.cancel);
		View confirmView = view.findViewById(R.id.ok);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The good is looked up when the user confirms, so position indexes goodList as it
				// stands at that moment.
				final Good good = goodList.get(position);
				showProgress("正在删除商品");
				OkHttpClientManager.postBuilder()
				.url("https://api.shop.example/merchandise/manager/delete-merchandise")
				.addParam("shopMerchandiseId", good.getShopGoodId())
				.build()
				.enqueue(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								dismissProgress();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
							}

							@Override
							public void onSuccess(String res) {
								JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
								LogUtils.logError(tag, "onSuccess", json.toString());
								try {
									int statusCode = Integer.valueOf(json.getString("statusCode"));
									// On statusCode 0 the row is removed and the adapter
									// refreshed; an expired session starts LoginActivity, and
									// other codes show the server's msg.
									if(statusCode == 0) {
										showToast(getString(R.string.success_good_delete));
										goodList.remove(position);
										goodAdapter.notifyDataSetChanged();
									}else if(statusCode == 1) {
										Intent intent = new Intent(SearchLockGoodActivity.this, LoginActivity.class);
										startActivity(intent);
										showToast(getString(R.string.request_overdue));
									}else {
										showToast(json.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissProgress();
							}
						});
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 商品下架
	 */
	@Override
	public void onOffline(final int position) {
		// Same confirmation flow as onDelete, but posts to down-merchandise and, like onPutaway,
		// sends 1003 afterwards so an emptied list shows the empty view.
		final Dialog dialog = new Dialog(SearchLockGoodActivity.this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView textTips = (TextView) view.findViewById(R.id.tips);
		textTips.setText("确定下架该商品吗?");
		View cancelView = view.findViewById(R.id.cancel);
		View confirmView = view.findViewById(R.id.ok);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showProgress("正在下架...");
				// The good is looked up at confirm time, so position indexes goodList as it stands
				// when the user taps OK.
				Good good = goodList.get(position);
				OkHttpClientManager.postBuilder()
				.url("https://api.shop.example/merchandise/manager/down-merchandise")
				.addParam("shopMerchandiseId", good.getShopGoodId())
				.build()
				.enqueue(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								dismissProgress();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
								showToast(getString(R.string.request_fail));
							}

							@Override
							public void onSuccess(String res) {
								JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
								LogUtils.logError(tag, "onSuccess", json.toString());
								try {
									int statusCode = Integer.valueOf(json.getString("statusCode"));
									if(statusCode == 0) {
										showToast(getString(R.string.success_good_down));
										goodList.remove(position);
										goodAdapter.notifyDataSetChanged();
									}else if(statusCode == 1) {
										showToast(getString(R.string.request_overdue));
										Intent intent = new Intent(SearchLockGoodActivity.this, LoginActivity.class);
										startActivity(intent);
									}else {
										showToast(json.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Runs for every parsed or failed body, so the empty view appears
								// once the last row is gone.
								handler.sendEmptyMessage(1003);
								dismissProgress();
							}
						});
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 批量编辑
	 */
	@Override
	public void onCategory(final int position) {
		// Without loaded categories the dialog never opens; only a toast is shown.
		if(categoryList == null || categoryList.size() == 0) {	//获取分类信息失败
			showToast(getString(R.string.request_fail_sort));
			return;
		}
		final Dialog dialog = new Dialog(SearchLockGoodActivity.this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.layout_dialog_sort_batch, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		// The copy drops the first category, so adapter positions index sortList and not
		// categoryList: with categoryList [A, B, C], sortList is [B, C] and checked position 0
		// means B. A categoryList holding one entry yields an empty dialog list.
		final ArrayList<SortInfo> sortList = new ArrayList<>();
		sortList.addAll(categoryList);
		sortList.remove(0);	//跳过第一个分类
		sortAdapter = new SortBatchAdapter(sortList, SearchLockGoodActivity.this);
		ListView sortListview = (ListView) view.findViewById(R.id.sort_list);
		sortListview.setAdapter(sortAdapter);
		sortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Finds the CheckBox stored under its position as the view tag and flips it, so
				// tapping anywhere on the row toggles it.
				CheckBox checkBox = (CheckBox) view.findViewWithTag(pos);
				checkBox.setChecked(!checkBox.isChecked());
			}
		});

		View cancelView = view.findViewById(R.id.cancel);
		View confirmView = view.findViewById(R.id.ok);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ArrayList<String> categories = new ArrayList<>();
				// Every key present in getCheckedStates is collected as a category id, whatever
				// its Boolean value.
				Set<Map.Entry<Integer, Boolean>> entrySet = sortAdapter.getCheckedStates().entrySet();
				for (Map.Entry<Integer, Boolean> entry : entrySet) {
					Integer key = entry.getKey();
					categories.add(sortList.get(key).getId());
				}

				// The dialog is already dismissed, so an empty selection shows a toast and sends
				// nothing.
				if(categories.size() <= 0) {
					showToastById(R.string.classification_choose_please);
				}else{
					showProgressDialog();
					PostBuilder postBuilder = OkHttpClientManager.postBuilder();
					// Each chosen id is sent as its own "categoryIds" header, with an empty id
					// replaced by "0". Only the single good at position is sent as
					// shopMerchandiseIds.
					for(int i = 0; i < categories.size(); i++) {
						String mCategoryId = categories.get(i);
						if(StringUtils.isEmpty(mCategoryId))
							mCategoryId = "0";
						Header header = new Header("categoryIds", mCategoryId);
						postBuilder.addHeader(header);
					}
					postBuilder.addParam("shopMerchandiseIds", goodList.get(position).getShopGoodId());
					postBuilder.url("https://api.shop.example/merchandise/manager/batch-update-merchandise-category");
					postBuilder.build().enqueue(new StringCallback() {
								@Override
								public void onError(Call call, Exception e) {
									dismissProgress();
									e.printStackTrace();
									LogUtils.logError(tag, "onError", e.toString());
									showToast(getString(R.string.request_fail));
								}

								@Override
								public void onSuccess(String res) {
									JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
									LogUtils.logError(tag, "onSuccess", json.toString());
									try {
										int statusCode = Integer.valueOf(json.getString("statusCode"));
										if(statusCode == 0) {
											// Success only shows a toast; goodList and the row
											// stay as they are.
											showToastById(R.string.classification_complete);
										}else if(statusCode == 1) {
											openActivity(LoginActivity.class);
											showToast(getString(R.string.request_overdue));
										}else {
											showToast(json.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									dismissProgress();
								}
							});
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 代理商品
	 */
	@Override
	public void onAgent(int position) {
		// Agents the good immediately, with no confirmation, sending both the supplier shop id and
		// the merchandise id; success removes the row.
		final Good good = goodList.get(position);
		showProgress("正在代理商品");
		OkHttpClientManager.postBuilder()
		.url("https://api.shop.example/merchandise/manager/agent-single")
		.addParam("supplierShopId", good.getShopId())
		.addParam("shopMerchandiseId", good.getShopGoodId())
		.build()
		.enqueue(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onSuccess(String res) {
						JSONObject json = JsonUtils.parseJSONObject(res, new JSONObject());
						LogUtils.logError(tag, "onSuccess", json.toString());
						try {
							int statusCode = Integer.valueOf(json.getString("statusCode"));
							if(statusCode == 0) {
								showToast(getString(R.string.success_good_agent));
								goodList.remove(position);
								goodAdapter.notifyDataSetChanged();
							}else if(statusCode == 1) {
								Intent intent = new Intent(SearchLockGoodActivity.this, LoginActivity.class);
								startActivity(intent);
								showToast(getString(R.string.request_overdue));
							}else {
								showToast(json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						dismissProgress();
					}
				});
	}

	/**
	 * 取消代理
	 */
	@Override
	public void onCancelAgent(int position) {
		// Confirmation flow like onDelete, posting supplierShopId and shopMerchandiseId to
		// cancel-single; success removes the row.
		final Dialog dialog = new Dialog(SearchLockGoodActivity.this, R.style.ScreenDialog);
		View view = inflater.inflate(R.layout.common_dialog_new, null);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		TextView textTips = (TextView) view.findViewById(R.id.tips);
		textTips.setText("确定取消代理商品吗?");
		View cancelView = view.findViewById(R.id.cancel);
		View confirmView = view.findViewById(R.id.ok);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final Good good = goodList.get(position);
				showProgress("正在取消代理");
				OkHttpClientManager.postBuilder()
				.url("https://api.shop.example/merchandise/manager/cancel-single")
				.addParam("supplierShopId", good.getShopId())
				.addParam("shopMerchandiseId", good.getShopGoodId())
				.build()
				.enqueue(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								dismissProgress();
								e.printStackTrace();
								LogUtils.logError(tag, "onError", e.toString());
							}

							@Override
							public void onSuccess(String res) {
								// Here the fallback is null, so an unparsable body makes
								// json.toString throw inside the try; the catch absorbs it and
								// only dismissProgress runs.
								JSONObject json = JsonUtils.parseJSONObject(res, null);
								try {
									LogUtils.logError(tag, "onSuccess", json.toString());
									int statusCode = Integer.valueOf(json.getString("statusCode"));
									if(statusCode == 0) {
										showToast(getString(R.string.success_good_unagent));
										goodList.remove(position);
										goodAdapter.notifyDataSetChanged();
									}else if(statusCode == 1) {
										openActivity(LoginActivity.class);
										showToast(getString(R.string.request_overdue));
									}else {
										showToast(json.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								dismissProgress();
							}
						});
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Triggers on the keyboard's search action or a hardware Enter key. For key events only
		// ACTION_DOWN clicks, so one Enter press (down and up) searches once, and returning true
		// consumes both events.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
			}
			return true;
		}
		return false;
	}

	/**
	 * Only afterTextChanged acts: it keeps hasSearchText and the button label in step with the
	 * trimmed text.
	 */
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = searchEdit.getText().toString().trim();
			// When StringUtils.isInvalidInput rejects the content, hasSearchText and the button
			// label keep their previous values.
			if(StringUtils.isInvalidInput(SearchLockGoodActivity.this, content))
				return;
			// The trimmed length is used, so spaces alone do not count as search text.
			if (content.length() > 0) {
				// "搜索" labels the button as search and "取消" as cancel, matching what onClick does
				// for each value of hasSearchText.
				searchButton.setText("搜索");
				hasSearchText = true;
			} else {
				searchButton.setText("取消");
				hasSearchText = false;
			}
		}

	}

}
