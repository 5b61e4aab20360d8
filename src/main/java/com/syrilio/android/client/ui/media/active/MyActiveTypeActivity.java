/*
 * Shows shop activities grouped by category: it fetches the category list into a side list, then
 * pages through the activities of the selected category in a load-more list. Choosing a category
 * resets paging and increments requestSeq, and each activity-list callback compares its captured
 * sequence with that field so that replies for an earlier selection are dropped. Row callbacks
 * from ActiveTypeAdapter open a confirm dialog for deletion or a category picker for moving, and
 * each posts to the server and removes the item from activeList on success. Every reply is routed
 * on statusCode: 0 applies the data, 1 opens the login screen, and any other value shows the
 * server's msg.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.goods.CategoryOneAdapter;
import com.syrilio.android.client.adapter.media.ActiveTypeAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.shop.looksupply.SearchGoodsActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * loadMoreListView, errorView, loadingView and emptyView are not declared here, so they come from
 * BaseActivity and are assigned in initViews before any request starts.
 */
public class MyActiveTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ActiveTypeAdapter.DeleteListener,ActiveTypeAdapter.CategoryListener,LoadMoreListView.OnLoadMoreListener {
	private ImageView backButton;
	private TextView titleName;
	private LinearLayout dataLayout;
	private View verticalLine;
	private ListView categoryListView;
	private ActiveTypeAdapter adapter;
	
	/**
	 * The adapter is built on this exact list, so it is only changed in place (clear, addAll,
	 * remove) and then followed by notifyDataSetChanged; assigning a new list would leave the
	 * adapter showing the old one.
	 */
	private ArrayList<MediaActive> activeList;
	/**
	 * Replaced as a whole when categories load; the side-list click handler, the move picker and
	 * moveToCategory all index into whatever list is current.
	 */
	private ArrayList<SortInfo> categories;

	/**
	 * One-based page number sent as "page"; pages is the total reported by the server, defaulting
	 * to 0 when absent.
	 */
	private int currentPage;
	private int pages;
	/**
	 * The category of the last activity request, reused by onLoadMore to fetch further pages of
	 * the same category.
	 */
	private String categoryId;
	/**
	 * Generation counter for activity requests; it changes only on a fresh (non-load-more) load.
	 */
	private int requestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_type);
		initViews();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		dataLayout = (LinearLayout) findViewById(R.id.data_linear);
		
		categoryListView = (ListView) findViewById(R.id.category_listview);
		verticalLine = findViewById(R.id.vertical_line);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.active_listview);

		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);
		emptyView = findViewById(R.id.common_network);

		// Because initViews ends in initData, calling initViews again (as the retry clicks do)
		// rebuilds both lists and the adapter and reloads the categories.
		initData();
	}

	@Override
	protected void initData() {
		titleName.setText(getString(R.string.active_category_manage));
		backButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);
		
		categories = new ArrayList<SortInfo>();
		activeList = new ArrayList<MediaActive>();
		adapter = new ActiveTypeAdapter(this, activeList);
		loadMoreListView.setLoadMoreListen(this);
		adapter.setDeleteListener(this);
		adapter.setCategoryListener(this);
		loadMoreListView.setAdapter(adapter);
		loadMoreListView.setOnItemClickListener(this);

		// Offline at start: the data area is hidden and emptyView is shown, and its click handler
		// retries once the network is back.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadCategories();
		} else {
			dataLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadCategories() {
		setListState(false);
		showProgress();
		OkHttpClientManager.getBuilder().url("https://api.shop.example/shop-activity/category-list")
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						dataLayout.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						showToastById(R.string.fail_server);
					}

					@Override
					public void onSuccess(String s) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", s);
						JSONObject json = JsonUtils.parseJSONObject(s,
								new JSONObject());
						// Any status not listed, including the -1 default passed to getInt, falls
						// to the default branch, which hides the data and shows the error view.
						switch (JsonUtils.getInt(json, "statusCode", -1)) {
						case 0:
							dataLayout.setVisibility(View.VISIBLE);
							JSONArray array = JsonUtils.getJSONArray(json,
									"data", new JSONArray());
							categories = JsonParser2
									.parseCategories(array);
							// With categories present, the first one is marked selected and its
							// activities are requested at once, so the screen never opens with no
							// category chosen.
							if (!ListUtils.isEmpty(categories)) {
								verticalLine.setVisibility(View.VISIBLE);
								setListState(false);
								final CategoryOneAdapter categoryAdapter = new CategoryOneAdapter(
										MyActiveTypeActivity.this, categories);
								categoryListView.setAdapter(categoryAdapter);
								categoryAdapter.setSelectedPosition(0);
								categoryAdapter.notifyDataSetChanged();
								loadActives(
										categories.get(0).getId(), false);
								categoryListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Guards against clicks on positions past the data,
												// such as list headers or footers.
												if (position < categories
														.size()) {
													categoryAdapter
															.setSelectedPosition(position);
													categoryAdapter
															.notifyDataSetChanged();
													String categoryId = categories
															.get(position)
															.getId();
													loadActives(categoryId,
															false);
												}
											}
										});
							} else {
								verticalLine.setVisibility(View.GONE);
								setListState(true);
							}
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							dataLayout.setVisibility(View.GONE);
							errorView.setVisibility(View.VISIBLE);
							String msg = JsonUtils.getString(json, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}
	
	private void loadActives(String categoryId, final boolean isLoadMore) {
		// A fresh load starts again at page 1 with an empty list, and the new requestSeq value
		// makes every request still in flight stale.
		if (!isLoadMore) {
			currentPage = 1;
			pages = 1;
			activeList.clear();
			requestSeq++;
		}
		// Example: tapping category A sends seq 1, and tapping B before A replies sends seq 2;
		// when A's reply arrives, 1 != 2, so its items are not appended to B's list.
		final int seq = requestSeq;
		this.categoryId = categoryId;
		showProgress();
		OkHttpClientManager.getBuilder()
				.addParam("categoryId", categoryId)
				.addParam("page",
						String.valueOf(currentPage))
				.addParam("perPage", String.valueOf(10))
				.url("https://api.shop.example/shop-activity/list")
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						// Only a current load-more failure undoes onLoadMore's increment, so
						// scrolling again asks for the same page; e.g. a failed page 3 sets
						// currentPage back to 2.
						if (isLoadMore && seq == requestSeq) {
							currentPage--;
							loadMoreListView.onLoadComplete();
						}
					}

					@Override
					public void onSuccess(String s) {
						dismissProgress();
						// Stale replies are dropped after the progress indicator is dismissed, so
						// they neither append items nor end the current load-more state.
						if (seq != requestSeq) {
							return;
						}
						loadMoreListView.onLoadComplete();
						LogUtils.logError(tag, "onSuccess", s);
						JSONObject json = JsonUtils.parseJSONObject(s,
								new JSONObject());
						switch (JsonUtils.getInt(json, "statusCode", -1)) {
						case 0:
							JSONObject dataJson = JsonUtils.getJSONObject(json,
									"data", new JSONObject());
							// pages is read on every page, so a change in the server's total shows
							// up at the next onLoadMore check.
							pages = JsonUtils.getInt(dataJson, "pages", 0);
							JSONArray array = JsonUtils.getJSONArray(dataJson,
									"source", new JSONArray());
							ArrayList<MediaActive> temps = JsonParser2
									.parseActivities(array);
							// Appends rather than replaces; a fresh load has already cleared the
							// list, so the first page starts empty.
							activeList.addAll(temps);
							adapter.notifyDataSetChanged();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(json, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_error:
			// Both the error view and the network view retry by rebuilding the whole screen; the
			// network view does so only when a connection is available.
			initViews();
			break;
		case R.id.common_network:
			if (NetworkUtils.isNetworkAvailable(this)) {
				initViews();
			}
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			openActivity(SearchGoodsActivity.class);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The position can point past the activities, for example at the load-more footer, so such
		// clicks are ignored.
		if (position < activeList.size()){
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", activeList.get(position).getDetailUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onDelete(int position) {
		// Dialog widened to the screen width minus 50 px padding on each side, with height fitting
		// the content.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(view);
		dialog.show(); 
		TextView tips = (TextView) view.findViewById(R.id.tips);
		tips.setText("确定删除该活动吗?");
		View ok = view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is sent with the adapter position given to onDelete; deleteActive
				// turns it into the item before the list can change.
				deleteActive(position);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onCategory(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_active_type_list, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(view);
		dialog.show(); 
		
		// The picker lists the same categories as the side list, so the checked index maps
		// straight into categories in moveToCategory.
		SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
		ListView sortList = (ListView) view.findViewById(R.id.sort_list);
		sortList.setAdapter(sortAdapter);
		sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
			
			@Override
			public void onItemChecked(int categoryPosition) {
				dialog.dismiss();
				moveToCategory(position, categoryPosition);
			}
		});
		View cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void moveToCategory(int position, int categoryPosition) {
		// The item object is captured now, so the success handler removes that item even if the
		// list has shifted by the time the reply arrives.
		final MediaActive active = activeList.get(position);
		SortInfo sort = categories.get(categoryPosition);
		showProgress(getString(R.string.active_is_category));
		OkHttpClientManager.getPostBuilder()
				.addParam("activityIds", active.getId())
				.addParam("categoryId", sort.getId())
				.url("https://api.shop.example/shop-activity/add-to-category").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onSuccess(String s) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", s);
						JSONObject json = JsonUtils.parseJSONObject(s,
								new JSONObject());
						switch (JsonUtils.getInt(json, "statusCode", -1)) {
						case 0:
							showToast(getString(R.string.success_sort));
							// Removal is by object, not index; if a category switch has cleared
							// the list in the meantime, nothing is removed.
							activeList.remove(active);
							adapter.notifyDataSetChanged();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(json, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}
	
	private void deleteActive(int position) {
		// As in moveToCategory, the item is captured before the request so removal on success does
		// not depend on its later index.
		final MediaActive active = activeList.get(position);
		showProgress("正在删除活动");
		OkHttpClientManager.getPostBuilder()
				.addParam("activityId", active.getId())
					.url("https://api.shop.example/shop-activity/delete")
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onSuccess(String s) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", s);
						JSONObject json = JsonUtils.parseJSONObject(s,
								new JSONObject());
						switch (JsonUtils.getInt(json, "statusCode", -1)) {
						case 0:
							activeList.remove(active);
							adapter.notifyDataSetChanged();
							showToast(getString(R.string.success_delete));
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(json, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	@Override
	public void onLoadMore() {
		// The page counter advances before the check; e.g. with pages = 3 and currentPage = 3 it
		// becomes 4, which exceeds 3, so the list is told there is no more data and no request is
		// sent.
		currentPage++;
		// Load the next page while pages remain, otherwise tell the list there is no more data
		if (currentPage <= pages) {
			loadActives(categoryId, true);
		} else {
			loadMoreListView.onNoMoreData();
		}
	}


}
