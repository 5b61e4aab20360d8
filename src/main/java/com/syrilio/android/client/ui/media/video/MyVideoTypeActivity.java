/*
 * An activity that manages video items grouped by category, with categories in one list and the
 * selected category's items in a paged list beside it. The category request runs first; on success
 * the first category is highlighted and its items are loaded, and tapping another category reloads
 * items from page 1. A batch mode, toggled by the title button, shows a bar whose select-all,
 * delete and move actions work on the positions held in the adapter's checkedPositions map.
 * Single-row delete and move arrive from the adapter through OnMediaActionListener and are
 * confirmed in a dialog first. Every reply is JSON read by statusCode: 0 applies the result, 1
 * opens the login screen, and any other value shows the server's msg.
 */
package com.syrilio.android.client.ui.media.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.SortSingleAdapter.OnItemCheckedListener;
import com.syrilio.android.client.adapter.goods.CategoryOneAdapter;
import com.syrilio.android.client.adapter.media.MediaAudioAdapter3;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.shop.looksupply.SearchGoodsActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as the click, item-click, row-action and load-more listener, so every
 * callback below shares the same fields.
 */
public class MyVideoTypeActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

	private ImageView titleBackIcon;
	private TextView titleText;
	private Button titleSaveButton;

	private LinearLayout dataLayout;
	private ListView categoryListView;
	private View verticalLine;

	private LinearLayout selectLayout;
	private CheckBox selectAllCheckBox;
	private Button deleteButton;
	private Button sortButton;

	/**
	 * Paging state for the category now shown: currentPage is the 1-based page last requested, and
	 * totalPages comes from the last successful reply's "pages" value.
	 */
	private int currentPage;
	private int totalPages;
	/**
	 * Set on every item request so that onLoadMore can ask for the next page of the same category.
	 */
	private String categoryId;
	/** 媒体列表请求序号 */
	private int mediaRequestSeq;

	/**
	 * Built on mediaItems; after that the code only changes that list in place (clear, addAll,
	 * remove) and calls notifyDataSetChanged, never passing the adapter a new list.
	 */
	private MediaAudioAdapter3 mediaAdapter;
	/**
	 * Replaced whole on each successful category load; the category click handler and both
	 * category-picker dialogs index into this field at the time they fire.
	 */
	private ArrayList<SortInfo> categories;
	private ArrayList<MediaVideo> mediaItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_type);
		// initViews ends by calling initData, so this one call binds the views and starts the
		// first network request.
		initViews();
	}

	@Override
	protected void initViews() {
		titleBackIcon = (ImageView) findViewById(R.id.title_back);
		titleText = (TextView) findViewById(R.id.title_name);
		titleSaveButton = (Button) findViewById(R.id.title_save);
		dataLayout = (LinearLayout) findViewById(R.id.data_linear);
		categoryListView = (ListView) findViewById(R.id.category_listview);
		verticalLine = findViewById(R.id.vertical_line);
		// loadMoreListView, errorView, loadingView and emptyView are inherited fields that are
		// assigned here.
		loadMoreListView = (LoadMoreListView) findViewById(R.id.audio_listview);
		selectLayout = (LinearLayout) findViewById(R.id.select_linear);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
		deleteButton = (Button) findViewById(R.id.select_option1);
		sortButton = (Button) findViewById(R.id.select_option2);
		errorView = findViewById(R.id.common_error);
		loadingView = findViewById(R.id.common_message);
		emptyView = findViewById(R.id.common_network);

		initData();
	}

	@Override
	protected void initData() {

		titleText.setText(getString(R.string.type_manage));
		titleSaveButton.setVisibility(View.VISIBLE);
		titleSaveButton.setText("批量");

		titleBackIcon.setOnClickListener(this);
		titleSaveButton.setOnClickListener(this);
		selectAllCheckBox.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		emptyView.setOnClickListener(this);

		// Fresh lists on every run, so a retry from the error or network view drops old items
		// together with the old adapter and its checked positions.
		categories = new ArrayList<>();
		mediaItems = new ArrayList<>();

		mediaAdapter = new MediaAudioAdapter3(this, mediaItems);
		mediaAdapter.setListener(this);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(mediaAdapter);
		loadMoreListView.setOnItemClickListener(this);

		// With no network the data area is hidden and emptyView is shown; clicking it retries only
		// once the network is back (see onClick).
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadCategories();
		} else {
			dataLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void loadCategories() {
		setListState(false);
		// The progress indicator stays up until one of the two callbacks dismisses it.
		showProgress();
		OkHttpClientManager.getBuilder().url("http://api.media.example/wemedia/list-category").addParam("wemediaType", "4").build()
				.enqueue(new StringCallback() {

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
					public void onSuccess(String result) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", result);

						// A body that cannot be parsed becomes an empty object, so statusCode
						// reads as -1 and the default branch runs.
						JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
						switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {

						case 0:
							JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
							categories = JsonParser2.parseSortedNames(jsonArray);

							// The click listener and the first load are only set up when there is
							// at least one category, so categories.get(0) below cannot fail.
							if (!ListUtils.isEmpty(categories)) {
								verticalLine.setVisibility(View.VISIBLE);
								setListState(false);
								final CategoryOneAdapter categoryAdapter = new CategoryOneAdapter(MyVideoTypeActivity.this,
										categories);
								categoryListView.setAdapter(categoryAdapter);
								// Highlights the first row and loads its items straight away, so
								// the highlighted category and the shown items match from the
								// start.
								categoryAdapter.setSelectedPosition(0);
								categoryAdapter.notifyDataSetChanged();

								// 默认选中第一个分类的内容
								String sortId = categories.get(0).getId();
								loadMediaList(sortId, false);

								categoryListView.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Ignores positions at or past the end of categories
										// before indexing it.
										if (position < categories.size()) {
											categoryAdapter.setSelectedPosition(position);
											categoryAdapter.notifyDataSetChanged();
											String sortId = categories.get(position).getId();
											loadMediaList(sortId, false);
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
							String msg = JsonUtils.getString(jsonObject, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * 加载媒体列表
	 */
	private void loadMediaList(String sortId, final boolean loadMore) {

		// A fresh load for a category resets the page to 1, empties the items and checked
		// positions, unchecks select-all and bumps the sequence number. Example: tap A (seq 1),
		// then B (seq 2) before A replies; A's callback holds 1, which is not 2, so it returns
		// without touching the list.
		if (!loadMore) {
			currentPage = 1;
			totalPages = 1;
			mediaItems.clear();
			mediaAdapter.checkedPositions.clear();
			selectAllCheckBox.setChecked(false);
			mediaRequestSeq++;
		}
		// Load-more requests reuse the current sequence number, so a page reply stays valid until
		// the next category switch.
		final int requestSeq = mediaRequestSeq;
		categoryId = sortId;

		showProgress();
		// Asks for 10 items per page; on load-more, currentPage has already been advanced by
		// onLoadMore.
		OkHttpClientManager.getBuilder().addParam("categoryId", sortId).addParam("type", "4")
				.addParam("page", String.valueOf(currentPage)).addParam("perPage", String.valueOf(10))
				.url("http://api.media.example/wemedia/list").build().enqueue(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						// Stale replies still dismiss the progress indicator above but change
						// nothing else.
						if (requestSeq != mediaRequestSeq) {
							return;
						}
						// onLoadMore advanced currentPage before asking, so a failure steps it
						// back and the next scroll asks for the same page again. Example: page 2
						// fails, currentPage returns to 1, and the next onLoadMore requests page 2
						// once more.
						if (loadMore) {
							currentPage--;
						}
						loadMoreListView.loadComplete();
					}

					@Override
					public void onSuccess(String result) {
						dismissProgress();
						if (requestSeq != mediaRequestSeq) {
							return;
						}
						loadMoreListView.loadComplete();
						LogUtils.logError(tag, "onSuccess", result);

						JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
						switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
						case 0:
							JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
							// Falls back to 0 when "pages" is missing, which makes the next
							// onLoadMore find currentPage above totalPages and mark the list as
							// having no more data.
							totalPages = JsonUtils.getInt(dataObject, "pages", 0);
							JSONArray jsonArray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
							ArrayList<MediaVideo> list = JsonParser2.parseWemediaVideos(jsonArray);
							// Appends the page; for a fresh load the list was emptied in the reset
							// step, so page 1 replaces the old items.
							mediaItems.addAll(list);
							mediaAdapter.notifyDataSetChanged();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(jsonObject, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * Turns each key of the adapter's checkedPositions map into the id of the item at that index.
	 * Only keys are read, not the Boolean values, so a position counts as selected whenever it is
	 * present in the map. Order follows HashMap iteration, not list order. The keys must be valid
	 * indices, which holds because a fresh load clears the items and the map together.
	 */
	public ArrayList<String> getSelectedMediaIds() {
		HashMap<Integer, Boolean> checkedPositions = mediaAdapter.getCheckedPositions();
		ArrayList<String> list = new ArrayList<>();

		Iterator<Entry<Integer, Boolean>> iterator = checkedPositions.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<Integer, Boolean> next = iterator.next();
			Integer position = next.getKey();
			list.add(mediaItems.get(position).getId());
		}
		return list;
	}

	/**
	 * 显示分组列表
	 */
	private void showSortDialog() {

		// The dialog spans the window width less 50 pixels of padding on each side. The ok view is
		// hidden, so tapping a category row is itself the confirmation that starts the batch move.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(view);
		dialog.show();

		SortSingleAdapter adapter = new SortSingleAdapter(categories, this, false);
		adapter.setOnItemCheckedListener(new OnItemCheckedListener() {

			@Override
			public void onItemChecked(int index) {
				dialog.dismiss();
				// Passes the chosen category's id; the picked index refers to categories as it
				// stands when the row is tapped.
				batchUpdateCategory(categories.get(index).getId());
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.sort_list);
		listView.setAdapter(adapter);

		TextView listTitle = (TextView) view.findViewById(R.id.list_title);
		View okButton = view.findViewById(R.id.ok);
		View cancelButton = view.findViewById(R.id.cancel);

		listTitle.setText(getString(R.string.classification_choose_please));
		okButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 批量分组
	 */
	public void batchUpdateCategory(String categoryId) {
		final ArrayList<String> mediaIds = getSelectedMediaIds();

		// An empty selection only shows a toast and sends no request.
		if (mediaIds.size() <= 0) {
			showToastById(R.string.please_choose_media);
		} else {
			showProgress(getString(R.string.classification_is_grouping));

			PostBuilder builder = OkHttpClientManager.postBuilder();
			// Each selected id is sent as its own repeated wemediaIds parameter, added from the
			// last id to the first.
			for (int i = mediaIds.size() - 1; i >= 0; i--) {
				builder.addParam(new Header("wemediaIds", mediaIds.get(i)));
			}
			builder.addParam("categoryId", categoryId);
			builder.url("http://api.media.example/wemedia/batch-update-cateogry");
			builder.build().enqueue(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToast(getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(String result) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", result);

					JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
					switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
					case 0:
						showToast(getString(R.string.success_class));
						// Removes every shown item whose id was among those sent, since they now
						// belong to another category. The i-- after a removal is needed because
						// the next item shifts into index i. Example: items [a,b,c] and ids {a,b}:
						// at i=0 a is removed and i becomes 0 again, b is then removed the same
						// way, and c is kept.
						for (int i = 0; i < mediaItems.size(); i++) {
							MediaVideo media = mediaItems.get(i);
							for (int j = 0; j < mediaIds.size(); j++) {
								if (mediaIds.get(j).equals(media.getId())) {
									mediaItems.remove(i);
									i--;
									break;
								}
							}
						}
						mediaAdapter.notifyDataSetChanged();
						// Clicking the title button from code runs its toggle; the batch bar is
						// only visible in select mode, so this takes the screen back out of it.
						titleSaveButton.performClick();
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;

					default:
						String msg = JsonUtils.getString(jsonObject, "msg", "");
						showToast(msg);
						break;
					}
				}
			});
		}
	}

	/**
	 * 批量删除
	 */
	public void batchDelete() {
		final ArrayList<String> mediaIds = getSelectedMediaIds();

		// Like the batch move, an empty selection sends nothing.
		if (mediaIds.size() <= 0) {
			showToastById(R.string.please_choose_media);
		} else {
			showProgress("正在删除");

			PostBuilder builder = OkHttpClientManager.postBuilder();
			for (int i = mediaIds.size() - 1; i >= 0; i--) {
				builder.addParam(new Header("wemediaIds", mediaIds.get(i)));
			}
			builder.url("http://api.media.example/wemedia/batch-delete-wemedia");
			builder.build().enqueue(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					dismissProgress();
					e.printStackTrace();
					LogUtils.logError(tag, "onError", e.toString());
					showToast(getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(String result) {
					dismissProgress();
					LogUtils.logError(tag, "onSuccess", result);

					JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
					switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {

					case 0:
						showToast(getString(R.string.success_delete));
						// Same in-place removal as the batch move, with i-- keeping the index on
						// the item that shifts into the removed slot.
						for (int i = 0; i < mediaItems.size(); i++) {
							MediaVideo media = mediaItems.get(i);
							for (int j = 0; j < mediaIds.size(); j++) {
								if (mediaIds.get(j).equals(media.getId())) {
									mediaItems.remove(i);
									i--;
									break;
								}
							}
						}
						mediaAdapter.notifyDataSetChanged();
						titleSaveButton.performClick();
						break;
					case 1:
						openActivity(LoginActivity.class);
						showToast(getString(R.string.request_overdue));
						break;

					default:
						String msg = JsonUtils.getString(jsonObject, "msg", "");
						showToast(msg);
						break;
					}
				}
			});
		}
	}

	/**
	 * 弹出删除提示对话框
	 */
	public void showDeleteDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(view);
		dialog.show();

		TextView tips = (TextView) view.findViewById(R.id.tips);
		// The view with id cancel is held in confirmButton and only closes the dialog; the ok view
		// starts the delete.
		Button confirmButton = (Button) view.findViewById(R.id.cancel);
		View okButton = view.findViewById(R.id.ok);

		tips.setText("确定删除该视频吗?");
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The request is queued and the dialog is closed at once; the result is shown
				// later by toast.
				deleteMedia(position);
				dialog.dismiss();
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除指定媒体
	 */
	private void deleteMedia(final int position) {
		// The item is looked up by position now, and on success the same captured position is
		// removed, not an id.
		final MediaVideo media = mediaItems.get(position);
		showProgress("正在删除视频");
		OkHttpClientManager.getBuilder().addParam("wemediaId", media.getId()).url("http://api.media.example/wemedia/delete-wemedia").build()
				.enqueue(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
						showToast(getString(R.string.request_fail));
					}

					@Override
					public void onSuccess(String result) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", result);

						JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
						switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {

						case 0:
							showToast(getString(R.string.success_delete));
							// Removes by the position captured when the dialog was confirmed.
							mediaItems.remove(position);
							mediaAdapter.notifyDataSetChanged();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;

						default:
							String msg = JsonUtils.getString(jsonObject, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	/**
	 * 改变媒体分组
	 */
	private void moveMediaToCategory(final int position, String categoryId) {
		// Moves one row; the category id comes from the picker dialog opened in onMediaMoved.
		showProgress(getString(R.string.classification_is_grouping));
		String mediaId = mediaItems.get(position).getMediaId();

		OkHttpClientManager.postBuilder().addParam("wemediaId", mediaId).addParam("categoryId", categoryId)
				.url("http://api.media.example/wemedia/update-cateogry").build().enqueue(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						dismissProgress();
						showToastById(R.string.fail_grouping);
						e.printStackTrace();
						LogUtils.logError(tag, "onError", e.toString());
					}

					@Override
					public void onSuccess(String result) {
						dismissProgress();
						LogUtils.logError(tag, "onSuccess", result);

						JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
						switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
						case 0:
							showToast(getString(R.string.success_class));
							// The moved item leaves the current category's list, so it is dropped
							// locally by its captured position.
							mediaItems.remove(position);
							mediaAdapter.notifyDataSetChanged();
							break;
						case 1:
							openActivity(LoginActivity.class);
							showToast(getString(R.string.request_overdue));
							break;
						default:
							String msg = JsonUtils.getString(jsonObject, "msg", "");
							showToast(msg);
							break;
						}
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Advances before comparing. Example with totalPages 3: on page 3 the next call makes
		// currentPage 4, which is above 3, so setNoMoreData is called and no request is sent; a
		// category switch resets it to 1.
		currentPage++;
		if (currentPage <= totalPages) {
			loadMediaList(categoryId, true);
		} else {
			loadMoreListView.setNoMoreData();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_save:
			// Toggles select mode: the label changes, the batch bar is shown or hidden, and
			// select-all starts unchecked in both directions.
			if (mediaAdapter.isSelectMode()) {
				titleSaveButton.setText("批量");
				selectLayout.setVisibility(View.GONE);
				mediaAdapter.setSelectMode(false);
				selectAllCheckBox.setChecked(false);
			} else {
				titleSaveButton.setText("完成");
				selectLayout.setVisibility(View.VISIBLE);
				mediaAdapter.setSelectMode(true);
				selectAllCheckBox.setChecked(false);
			}
			break;
		case R.id.title_share:
			openActivity(SearchGoodsActivity.class);
			break;
		case R.id.select_all:
			// Checking marks every index from 0 to size-1 as it stands now; pages loaded
			// afterwards are not added. Unchecking empties the map.
			if (selectAllCheckBox.isChecked()) {
				for (int i = 0; i < mediaItems.size(); i++) {
					mediaAdapter.checkedPositions.put(i, true);
				}
				mediaAdapter.notifyDataSetChanged();
			} else {
				mediaAdapter.checkedPositions.clear();
				mediaAdapter.notifyDataSetChanged();

			}
			break;
		case R.id.select_option1:
			batchDelete();
			break;
		case R.id.select_option2:
			showSortDialog();
			break;
		// Retrying reruns the whole setup through initViews and initData, including new lists and
		// a new adapter.
		case R.id.common_error:
			initViews();
			break;
		case R.id.common_network:
			// The retry only runs when the network is available again; otherwise the click does
			// nothing.
			if (NetworkUtils.isNetworkAvailable(this)) {
				initViews();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Skips positions at or past the end of mediaItems, then opens the item's detail URL in
		// WebViewActivity through the "url" extra.
		if (position < mediaItems.size()) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", mediaItems.get(position).getDetailUrl());
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in select mode only leaves select mode, using the same steps as the title button's
		// exit branch; returning true keeps the activity from finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && mediaAdapter.isSelectMode()) {
			titleSaveButton.setText("批量");
			selectLayout.setVisibility(View.GONE);
			mediaAdapter.setSelectMode(false);
			selectAllCheckBox.setChecked(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Nothing is needed here, because the batch actions read the adapter's checked map when they
	 * run.
	 */
	@Override
	public void onMediaSelected(int position) {

	}

	@Override
	public void onMediaDeleted(int position) {
		// A row's delete action always goes through the confirmation dialog before any request.
		showDeleteDialog(position);
	}

	@Override
	public void onMediaMoved(final int position) {
		// Uses the same picker dialog as showSortDialog, but the chosen category is applied to
		// this single row through moveMediaToCategory.
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setContentView(view);
		dialog.show();

		SortSingleAdapter adapter = new SortSingleAdapter(categories, this, false);
		adapter.setOnItemCheckedListener(new OnItemCheckedListener() {

			@Override
			public void onItemChecked(int index) {
				dialog.dismiss();
				moveMediaToCategory(position, categories.get(index).getId());
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.sort_list);
		listView.setAdapter(adapter);

		TextView listTitle = (TextView) view.findViewById(R.id.list_title);
		View okButton = view.findViewById(R.id.ok);
		View cancelButton = view.findViewById(R.id.cancel);

		listTitle.setText(getString(R.string.classification_choose_please));
		okButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
