/*
 * Shows a column of audio categories beside a paged list of the chosen category's audio, and lets
 * the user open, delete or move items one at a time or in a batch. initViews binds the views and
 * calls initData, which wires the listeners and, when a network is present, fetches the
 * categories. The category callback hands them to CategoryColumn, whose loader calls loadMedia for
 * a fresh first page. loadMedia, onLoadMore and the nested callbacks share currentPage, totalPages
 * and mediaList. The batch actions read the adapter's selectMap, whose keys are positions in
 * mediaList, and every request reports back through a MediaRequestCallback subclass that edits
 * mediaList and refreshes the adapter.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.MediaListAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.shop.looksupply.SearchGoodsActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.CategoryColumn;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Iterator;

/**
 * The activity is its own click, item-click, adapter-action and load-more listener, so every user
 * event below is handled on this one instance.
 */
public class AudioTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {
	private ImageView backButton;
	private TextView titleText;
	LinearLayout dataLayout;
	Button batchButton;
	ListView categoryListView;
	View verticalLine;
	private LinearLayout selectLayout;
	private CheckBox selectAllCheck;
	private Button option1Button;
	private Button option2Button;

	/**
	 * Category whose list is on screen; loadMedia sets it and onLoadMore reuses it, so later pages
	 * come from the same category.
	 */
	private String categoryId;

	/**
	 * Filled by AudioTypeCategoryListCallback and handed to both picker dialogs, so a move offers
	 * the same categories the column shows.
	 */
	ArrayList<Category> categories;
	/**
	 * Backing list of mediaAdapter; indexes into it are the selectMap keys and the positions
	 * passed to move and delete.
	 */
	ArrayList<AudioItem> mediaList;

	MediaListAdapter mediaAdapter;
	/**
	 * Page last requested, starting at 1. onLoadMore raises it before comparing it with
	 * totalPages, and a refused or failed page request lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Reset to 1 on every fresh load and overwritten by each page response; a response without
	 * pages sets it to 0, after which onLoadMore only reports the last page.
	 */
	int totalPages = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_type);
		// initViews ends by calling initData, so this one call both binds the views and starts the
		// first request.
		initViews();
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		batchButton = (Button) findViewById(R.id.titlebar_tonglif_save);

		dataLayout = (LinearLayout) findViewById(R.id.data_linear);
		categoryListView = (ListView) findViewById(R.id.category_listview);
		verticalLine = findViewById(R.id.vertical_line);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.audio_listview);

		selectLayout = (LinearLayout) findViewById(R.id.select_linear);
		selectAllCheck = (CheckBox) findViewById(R.id.select_all);
		option1Button = (Button) findViewById(R.id.select_option1);
		option2Button = (Button) findViewById(R.id.select_option2);

		// The error, empty-message and no-network views are switched on and off by the callbacks;
		// tapping the error or network view reruns initViews.
		errorView = findViewById(R.id.common_error);
		messageView = findViewById(R.id.common_message);
		networkView = findViewById(R.id.common_network);

		// Both retry paths in onClick come back through here, so binding, listener setup and the
		// first fetch all repeat on retry.
		initData();
	}

	@Override
	protected void initData() {
		titleText.setText(getString(R.string.classification_manage));
		batchButton.setVisibility(View.VISIBLE);
		batchButton.setText("批量");

		backButton.setOnClickListener(this);
		batchButton.setOnClickListener(this);

		selectAllCheck.setOnClickListener(this);
		option1Button.setOnClickListener(this);
		option2Button.setOnClickListener(this);
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		// New lists and a new adapter are made on every call, so a retry starts with no categories
		// and no media.
		categories = new ArrayList<Category>();
		mediaList = new ArrayList<AudioItem>();
		mediaAdapter = new MediaListAdapter(this, mediaList);
		mediaAdapter.setListener(this);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setAdapter(mediaAdapter);
		loadMoreListView.setOnItemClickListener(this);

		// Without a network the data area is hidden and the network view shown; tapping that view
		// retries only once a network is present.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadCategories();
		} else {
			dataLayout.setVisibility(View.GONE);
			networkView.setVisibility(View.VISIBLE);
		}
	}

	private void loadCategories() {
		// The category load uses a progress dialog that can't be cancelled; nothing later in this
		// class sets the flag back.
		setProgressCancelable(false);
		showProgressDialog();
		// The reply with the category array goes to AudioTypeCategoryListCallback.
		HttpClient.get()
				.url("http://api.shop.example/wemedia/list-category")
				.addParams("wemediaType", "3").build().execute(new AudioTypeCategoryListCallback(this));
	}

	/**
	 * Requests page currentPage of a category, 10 items per page. With append false it first
	 * resets paging and clears the list and the selection, so a new category starts at page 1 with
	 * nothing checked. With append true, the onLoadMore path, the callback adds the page after the
	 * existing items. For example, page 2 brings items 11 to 20 below the first ten.
	 */
	final void loadMedia(String categoryId, boolean append) {
		if (!append) {
			currentPage = 1;
			totalPages = 1;
			mediaList.clear();
			mediaAdapter.selectMap.clear();
			selectAllCheck.setChecked(false);
		}

		// Stored so that onLoadMore asks for the next page of this same category.
		this.categoryId = categoryId;
		showProgressDialog();
		HttpClient.get()
				.addParams("categoryId", categoryId).addParams("type", "3")
				.addParams("page", String.valueOf(currentPage))
				.addParams("perPage", String.valueOf(10))
				.url("https://api.shop.example/wemedia/list")
				.build()
				.execute(new AudioTypeMediaListCallback(this));
	}

	/**
	 * Turns the keys of the adapter's selectMap into media ids by indexing mediaList. Every key
	 * present is taken and its Boolean is not read. The ids come out in the map's iteration order,
	 * not in list order, and an empty map gives an empty list.
	 */
	public ArrayList<String> getSelectedIds() {
		HashMap<Integer, Boolean> selectdItems = mediaAdapter.getSelectMap();
		ArrayList<String> selectedIds = new ArrayList<String>();

		if (!MapUtils.isEmpty(selectdItems)) {
			for (Map.Entry<Integer, Boolean> mapItem : selectdItems.entrySet()) {
				Integer position = mapItem.getKey();

				if (!ListUtils.isEmpty(mediaList)) {
					AudioItem audioItem = mediaList.get(position);
					selectedIds.add(audioItem.getId());
				}
			}
		}
		return selectedIds;
	}

	/**
	 * With nothing checked only a toast is shown. Otherwise it posts one wemediaIds form field per
	 * id plus the target categoryId. The loop runs backwards, so ids [a, b] are sent as b then a.
	 * AudioTypeBatchMoveCallback later drops those ids from the list.
	 */
	public void batchMoveToCategory(final String categoryId) {
		final ArrayList<String> selectedIds = getSelectedIds();
		if (selectedIds.size() <= 0) {
			showToast(R.string.please_choose_media);
		} else {
			showProgressDialog(getString(R.string.classification_is_grouping));
			RequestBuilder2 requestBuilder = HttpClient.post();
			for (int i = selectedIds.size() - 1; i >= 0; --i) {
				String id = selectedIds.get(i);
				requestBuilder.addParam(new FormParam("wemediaIds", id));
			}
			requestBuilder.addParams("categoryId", categoryId).url("http://api.shop.example/wemedia/batch-update-cateogry").build().execute(new AudioTypeBatchMoveCallback(this, selectedIds));
		}
	}

	/**
	 * Same steps as batchMoveToCategory without a category field; on success
	 * AudioTypeBatchDeleteCallback removes the deleted ids from mediaList.
	 */
	public void batchDelete() {
		final ArrayList<String> selectedIds = getSelectedIds();
		if (selectedIds.size() <= 0) {
			showToast(R.string.please_choose_media);
		} else {
			showProgressDialog("正在删除");
			RequestBuilder2 requestBuilder = HttpClient.post();
			for (int i = selectedIds.size() - 1; i >= 0; --i) {
				String id = selectedIds.get(i);
				requestBuilder.addParam(new FormParam("wemediaIds", id));
			}
			requestBuilder.url("http://api.shop.example/wemedia/batch-delete-wemedia")
					.build()
					.execute(new AudioTypeBatchDeleteCallback(this, selectedIds));
		}
	}

	/**
	 * Category picker for a batch move. Clicking a row dismisses the dialog and calls
	 * batchMoveToCategory. The ok button is hidden, so choosing a row is the only way to confirm.
	 */
	private void showSortDialog() {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
		Window window = dialog.getWindow();
		// A horizontal padding of 50 px on the decor view, together with MATCH_PARENT width,
		// leaves a margin on both sides of an otherwise full-width dialog.
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		SortListAdapter sortListAdapter = new SortListAdapter(categories,
				this, false);
		sortListAdapter.setListener(new AudioTypeBatchCategorySelectListener(this, dialog));
		ListView sortList = (ListView) view.findViewById(R.id.sort_list);
		sortList.setAdapter(sortListAdapter);

		TextView title = (TextView) view.findViewById(R.id.list_title);
		View okButton = view.findViewById(R.id.ok);
		View cancelButton = view.findViewById(R.id.cancel);

		title.setText(getString(R.string.classification_choose_please));
		okButton.setVisibility(View.GONE);

		cancelButton.setOnClickListener(new AudioTypeBatchCancelListener(this, dialog));
	}

	/**
	 * Single-item confirmation opened from onMediaDeleted. Ok dismisses the dialog and calls
	 * deleteMedia with the same position; cancel only dismisses.
	 */
	public void showDeleteDialog(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();

		((TextView) view.findViewById(R.id.tips)).setText("确定删除该音频吗?");
		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		View okButton = view.findViewById(R.id.ok);

		okButton.setOnClickListener(new AudioTypeDeleteConfirmListener(this, position, dialog));
		cancelButton.setOnClickListener(new AudioTypeDeleteCancelListener(this, dialog));
	}

	/**
	 * The AudioItem is captured here, and AudioTypeDeleteCallback removes that object rather than
	 * an index, so the removal does not depend on the item still sitting at this position.
	 */
	final void deleteMedia(final int position) {
		final AudioItem mediaItem = mediaList.get(position);
		showProgressDialog("正在删除音频");
		HttpClient.get()
				.addParams("wemediaId", mediaItem.getId())
				.url("http://api.shop.example/wemedia/delete-wemedia")
				.build()
				.execute(new AudioTypeDeleteCallback(
						this, mediaItem));
	}

	/**
	 * Moves one item to newCategoryId; when the server accepts, AudioTypeMoveCallback removes the
	 * entry at this same index.
	 */
	private void updateMediaCategory(int position, String newCategoryId) {
		showProgressDialog(getString(R.string.classification_is_grouping));

		AudioItem mediaItem = mediaList.get(position);
		String mediaId = mediaItem.getId();
		HttpClient.post()
				.addParams("wemediaId", mediaId)
				.addParams("categoryId", newCategoryId)
				.url("http://api.shop.example/wemedia/update-cateogry")
				.build()
				.execute(new AudioTypeMoveCallback(this,
						position));
	}

	/**
	 * Example: with totalPages 3 and currentPage 3, the counter rises to 4, which is over the
	 * limit. The last-page toast is shown and the footer released, and currentPage stays at 4, so
	 * later calls also stop.
	 */
	@Override
	public void onLoadMore() {
		currentPage++;
		if (currentPage <= totalPages) {
			loadMedia(categoryId, true);
		} else {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_tonglif_back:
				finish();
				break;
			// Toggles the adapter's edit mode and shows or hides the selection bar, unchecking
			// select-all either way. AudioTypeBatchCallback reaches this branch through
			// performClick to leave edit mode after a batch.
			case R.id.titlebar_tonglif_save:
				if (mediaAdapter.isEditable()) {
					batchButton.setText("批量");
					selectLayout.setVisibility(View.GONE);
					mediaAdapter.setEditable(false);
					selectAllCheck.setChecked(false);
				} else {
					batchButton.setText("完成");
					selectLayout.setVisibility(View.VISIBLE);
					mediaAdapter.setEditable(true);
					selectAllCheck.setChecked(false);
				}
				break;
			// Retry reruns initViews, which rebinds the views, replaces both lists and refetches
			// the categories.
			case R.id.common_error:
				initViews();
				break;
			case R.id.common_network:
				if (NetworkUtils.isNetworkAvailable(this)) {
					initViews();
				}
				break;
			// Marks every position that exists now; items added by a later page are not in the map
			// until select-all is clicked again.
			case R.id.select_all:
				if (selectAllCheck.isChecked()) {
					for (int i = 0; i < mediaList.size(); i++) {
						mediaAdapter.selectMap.put(i, true);
					}
					mediaAdapter.notifyDataSetChanged();
				} else {
					mediaAdapter.selectMap.clear();
					mediaAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.select_option1:
				batchDelete();
				break;
			case R.id.select_option2:
				showSortDialog();
				break;
			case R.id.titlebar_tonglif_home_main:
				openActivity(SearchGoodsActivity.class);
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the item's url in WebViewActivity; positions at or beyond mediaList.size() are
	 * ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mediaList.size()) {
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra("url", mediaList.get(position).getUrl());
			startActivity(i);
		}
	}

	/**
	 * In edit mode, back runs the same steps as the batch button's exit branch and consumes the
	 * key instead of closing the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mediaAdapter.isEditable()) {
				batchButton.setText("批量");
				selectLayout.setVisibility(View.GONE);
				mediaAdapter.setEditable(false);
				selectAllCheck.setChecked(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMediaSelected(int position) {
	}

	@Override
	public void onMediaDeleted(int position) {
		showDeleteDialog(position);
	}

	/**
	 * Same picker as showSortDialog, but clicking a row moves only the item at position, through
	 * updateMediaCategory.
	 */
	@Override
	public void onMediaMoved(final int position) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setContentView(view);
		dialog.show();
		SortListAdapter sortListAdapter = new SortListAdapter(categories,
				this, false);
		sortListAdapter.setListener(new AudioTypeMoveCategorySelectListener(this, dialog, position));
		ListView sortList = (ListView) view.findViewById(R.id.sort_list);
		sortList.setAdapter(sortListAdapter);

		TextView title = (TextView) view.findViewById(R.id.list_title);
		View okButton = view.findViewById(R.id.ok);
		View cancelButton = view.findViewById(R.id.cancel);

		title.setText(getString(R.string.classification_choose_please));
		okButton.setVisibility(View.GONE);

		cancelButton.setOnClickListener(new AudioTypeMoveCancelListener(this, dialog));
	}


    /** The audio categories, {"data": [category, …]}: shown in the column, the first one loaded. */
    static class AudioTypeCategoryListCallback extends MediaRequestCallback {
        private final AudioTypeActivity activity;

        AudioTypeCategoryListCallback(AudioTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Hides the error and network views, then replaces categories with the parsed data array;
         * a missing array counts as empty. With no categories the data area is hidden and the
         * message view shown. Otherwise CategoryColumn displays them, and its loader calls
         * loadMedia with append false, which resets paging for each chosen category.
         */
        @Override
        protected void onData(JSONObject json) {
            activity.errorView.setVisibility(View.GONE);
            activity.networkView.setVisibility(View.GONE);
            activity.dataLayout.setVisibility(View.VISIBLE);
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categories.clear();
            activity.categories.addAll(JSON.parseArray(data.toString(), Category.class));
            if (activity.categories.isEmpty()) {
                activity.verticalLine.setVisibility(View.GONE);
                activity.dataLayout.setVisibility(View.GONE);
                activity.messageView.setVisibility(View.VISIBLE);
                return;
            }
            activity.verticalLine.setVisibility(View.VISIBLE);
            CategoryColumn.show(activity, activity.categoryListView, activity.categories, new CategoryColumn.Loader() {
                @Override
                public void load(String categoryId) {
                    activity.loadMedia(categoryId, false);
                }
            });
        }

        @Override
        protected void onRefused() {
            activity.dataLayout.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** One page of a category's audio, {"data": {"pages": n, "source": [audio, …]}}. */
    static class AudioTypeMediaListCallback extends MediaRequestCallback {
        private final AudioTypeActivity activity;

        AudioTypeMediaListCallback(AudioTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.loadMoreListView.loadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            activity.totalPages = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            activity.mediaList.addAll(JSON.parseArray(source.toString(), AudioItem.class));
            activity.mediaAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onRefused() {
            if (activity.currentPage > 1) {
                activity.currentPage--;
            }
            activity.loadMoreListView.loadComplete();
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** A batch change of the checked audio went through: they leave this category's list, the edit mode ends. */
    static class AudioTypeBatchCallback extends MediaRequestCallback {
        private final AudioTypeActivity activity;
        private final ArrayList<String> ids;
        /**
         * String resource shown on success; the move and delete subclasses each pass their own
         * text.
         */
        private final int message;

        AudioTypeBatchCallback(AudioTypeActivity activity, ArrayList<String> ids, int message) {
            super(activity);
            this.activity = activity;
            this.ids = ids;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            for (Iterator<AudioItem> it = activity.mediaList.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getId())) {
                    it.remove();
                }
            }
            // performClick runs the batch button's branch in onClick, which leaves edit mode; it
            // is only done when edit mode is on.
            if (activity.mediaAdapter.isEditable()) {
                activity.batchButton.performClick();
            }
            activity.mediaAdapter.notifyDataSetChanged();
            activity.showToastById(message);
        }
    }

    static class AudioTypeBatchMoveCallback extends AudioTypeBatchCallback {
        AudioTypeBatchMoveCallback(AudioTypeActivity activity, ArrayList<String> ids) {
            super(activity, ids, R.string.success_class);
        }
    }

    static class AudioTypeBatchDeleteCallback extends AudioTypeBatchCallback {
        AudioTypeBatchDeleteCallback(AudioTypeActivity activity, ArrayList<String> ids) {
            super(activity, ids, R.string.success_delete);
        }
    }

    /** The audio was deleted: it leaves the list. */
    static class AudioTypeDeleteCallback extends MediaRequestCallback {
        private final AudioTypeActivity activity;
        private final AudioItem item;

        AudioTypeDeleteCallback(AudioTypeActivity activity, AudioItem item) {
            super(activity);
            this.activity = activity;
            this.item = item;
        }

        @Override
        protected void onData(JSONObject json) {
            // Removal by object, matching the item captured in deleteMedia.
            activity.mediaList.remove(item);
            activity.mediaAdapter.notifyDataSetChanged();
            activity.showToastById(R.string.success_delete);
        }
    }

    /** The audio at the position went to another category: it leaves this one's list. */
    static class AudioTypeMoveCallback extends MediaRequestCallback {
        private final AudioTypeActivity activity;
        private final int position;

        AudioTypeMoveCallback(AudioTypeActivity activity, int position) {
            super(activity);
            this.activity = activity;
            this.position = position;
        }

        @Override
        protected void onData(JSONObject json) {
            // If the position is past the end nothing is removed, but the list is still refreshed
            // and the toast still shown.
            if (position < activity.mediaList.size()) {
                activity.mediaList.remove(position);
            }
            activity.mediaAdapter.notifyDataSetChanged();
            activity.showToastById(R.string.success_class);
        }
    }

    static class AudioTypeDeleteConfirmListener implements View.OnClickListener {
        private final AudioTypeActivity activity;
        private final int position;
        private final Dialog dialog;

        AudioTypeDeleteConfirmListener(AudioTypeActivity activity, int position, Dialog dialog) {
            this.activity = activity;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed before deleteMedia opens its progress dialog.
            dialog.dismiss();
            activity.deleteMedia(position);
        }
    }

    /** A category chosen for the checked audio. */
    static class AudioTypeBatchCategorySelectListener implements SortListAdapter.SortListAdapterListener {
        private final AudioTypeActivity activity;
        private final Dialog dialog;

        AudioTypeBatchCategorySelectListener(AudioTypeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // Closes the picker, then moves every checked item to the chosen category's id.
            dialog.dismiss();
            activity.batchMoveToCategory(item.getId());
        }
    }

    /** A category chosen for the audio at the position. */
    static class AudioTypeMoveCategorySelectListener implements SortListAdapter.SortListAdapterListener {
        private final AudioTypeActivity activity;
        private final Dialog dialog;
        private final int mediaPosition;

        AudioTypeMoveCategorySelectListener(AudioTypeActivity activity, Dialog dialog, int mediaPosition) {
            this.activity = activity;
            this.dialog = dialog;
            this.mediaPosition = mediaPosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // Closes the picker, then moves only the item captured when the dialog opened.
            dialog.dismiss();
            activity.updateMediaCategory(mediaPosition, item.getId());
        }
    }

    /**
     * The activity argument of these cancel listeners is not stored; only the dialog is dismissed.
     */
    static class AudioTypeBatchCancelListener extends DismissDialogListener {
        AudioTypeBatchCancelListener(AudioTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class AudioTypeDeleteCancelListener extends DismissDialogListener {
        AudioTypeDeleteCancelListener(AudioTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class AudioTypeMoveCancelListener extends DismissDialogListener {
        AudioTypeMoveCancelListener(AudioTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
