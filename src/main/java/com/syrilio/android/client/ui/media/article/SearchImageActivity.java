/*
 * Searches image collections by title or author and manages the results. The search button, or the
 * keyboard's search action, stores the keyword in searchKeyword and requests page 1.
 * MediaListCallback appends each page of up to 10 items to mediaList, and scrolling to the end
 * requests the next page. Stored search history fills a swipe list: a row can be deleted, or
 * tapped to search again. Each result can be deleted after a confirm dialog, or moved to a
 * category picked from categoryList, which is loaded once at start. The static nested listeners
 * and callbacks reach back into the activity's fields, chiefly page, totalPages, mediaList and
 * historyList.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ImageListAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.ArticleDetail;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import android.os.Looper;
import android.widget.AdapterView;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.HistoryDeleteMenu;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.TimerTask;

// 图集管理 - 搜索
public class SearchImageActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
		ImageListAdapter.ImageDeleteListener, ImageListAdapter.ImageSortListener, LoadMoreListView.OnLoadMoreListener {

	private View backView;
	EditText searchEdit;
	private Button searchButton, clearSearchButton;

	LinearLayout swipeMenuLayout;
	private SwipeMenuListView swipeMenuListView;
	SwipeMenuAdapter historyAdapter;
	ImageListAdapter resultAdapter; // 列表适配器

	ArrayList<String> historyList;
	ArrayList<ArticleDetail> mediaList;
	ArrayList<Category> categoryList;
	/**
	 * Set only by SearchTextWatcher. When true the search button starts a search; when false the
	 * button reads 取消 and closes the screen.
	 */
	private boolean hasQuery; // 是否有查询
	String searchKeyword = ""; // keyword of the shown results, taken when a search starts

	/**
	 * 1-based page of the latest request. onLoadMore raises it before the request, and a failed or
	 * offline request lowers it again.
	 */
	int page = 1;
	/**
	 * Page count from the last response; 0 turns off the last-page check in loadMedia.
	 */
	int totalPages = 1;
	/**
	 * One-shot timer that shows the keyboard about a second after start; onDestroy cancels it.
	 */
	private Timer timer;

	/**
	 * Static bridge that lets CategorySelectListener reach the private updateCategory.
	 */
	static void updateCategoryOf(SearchImageActivity activity, int pos, String categoryId) {
		activity.updateCategory(pos, categoryId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Removes a keyboard runnable the timer task may already have posted, so it cannot run
		// after the screen is gone.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search);

		backView = findViewById(R.id.titlebar_tonglif_back);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);

		swipeMenuLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
		swipeMenuListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
		clearSearchButton = (Button) findViewById(R.id.clear_search);

		loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
		networkView = findViewById(R.id.common_network);
		messageView = findViewById(R.id.common_message);
		errorView = findViewById(R.id.common_error);
		// Called last, so every view field above is set before initData attaches listeners and
		// adapters.
		initData();
	}

	@Override
	protected void initData() {
		backView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(new SearchTextWatcher());
		searchEdit.setOnEditorActionListener(this);
		searchEdit.setHint("标题/作者");

		clearSearchButton.setOnClickListener(this);

		// 初始化分类
		categoryList = new ArrayList<Category>();
		// Asynchronous: categoryList stays empty until CategoryListCallback fills it, so a sort
		// dialog opened earlier lists nothing.
		loadCategories();

		// 初始化列表
		mediaList = new ArrayList<ArticleDetail>();
		// The adapter is built over mediaList itself, so callbacks change the list and then only
		// call notifyDataSetChanged.
		resultAdapter = new ImageListAdapter(this, mediaList);
		resultAdapter.setDeleteListener(this);
		resultAdapter.setSortListener(this);
		loadMoreListView.setAdapter(resultAdapter);
		loadMoreListView.setLoadMoreListen(this);
		loadMoreListView.setDivider(null);
		// 设置点击事件
		errorView.setOnClickListener(this);
		networkView.setOnClickListener(this);

		// 加载历史记录
		initHistory();

		timer = new Timer();
		// Delay of 1000 ms, which gives the layout time before the keyboard is requested for
		// searchEdit.
		timer.schedule(new SearchImageTimerTask(this), 1000);
	}

	/**
	 * Created when the instance is built, before onCreate, so the timer task can always post to
	 * it.
	 */
	Handler uiHandler = new SearchImageHandler(this);

	private void initHistory() {
		// 历史记录列表
		historyList = SearchHistoryStore.getSearchHistory(this);
		// With no stored keywords the history panel is hidden and no adapter, swipe menu or click
		// listener is set up.
		if (com.syrilio.android.client.utils.ListUtils.isEmpty(historyList)) {
			swipeMenuLayout.setVisibility(View.GONE);
		} else {
			historyAdapter = new SwipeMenuAdapter(this, historyList);
			swipeMenuListView.setAdapter(historyAdapter);

			// 弹出菜单
			HistoryMenuCreator creator = new HistoryMenuCreator(this);
			swipeMenuListView.setMenuCreator(creator);
			// 点击事件
			swipeMenuListView.setOnMenuItemClickListener(new HistoryMenuItemClickListener(this));
			swipeMenuListView.setOnItemClickListener(new HistoryItemClickListener(this));
		}
	}

	private void loadCategories() {
		// Replaces the list created in initData; CategoryListCallback fills whichever instance the
		// field holds when the answer arrives.
		categoryList = new ArrayList<Category>();
		HttpClient.get().url("http://api.media.example/wemedia/list-category").addParams("wemediaType", String.valueOf(2)).build().execute(new CategoryListCallback(this));
	}

	/**
	 * Records the keyword in the history first, then stops early on the last page or when offline,
	 * and otherwise sends the request. The keyword is saved even if the request later fails.
	 */
	private void loadMedia(final int page) {
		String title = searchKeyword;
		// 记录查询历史
		ArrayList<String> list = SearchHistoryStore.getSearchHistory(this);
		if (com.syrilio.android.client.utils.ListUtils.isEmpty(list)) {
			if (!StringUtils.isEmpty(title)) {
				ArrayList<String> cList = new ArrayList<String>();
				cList.add(title);
				SearchHistoryStore.saveSearchHistory(this, cList);
			}
		} else {
			// The history grows only while it has fewer than 5 entries, and only with a new,
			// non-empty keyword. Example: with [a, b, c, d, e] stored, searching f saves nothing,
			// while with [a, b] stored it saves [a, b, f].
			if (list.size() < 5 && !StringUtils.isEmpty(title) && !list.contains(title)) {
				list.add(title);
				SearchHistoryStore.saveSearchHistory(SearchImageActivity.this, list);
			}
		}

		// Example: totalPages 3 and a scroll makes page 4, so a toast shows and no request is
		// sent. The page is not lowered here, so each later scroll also stops. totalPages 0 skips
		// the check.
		if (page > totalPages && totalPages != 0) {
			showToast(getString(R.string.request_last));
			loadMoreListView.loadComplete();
			return;
		}

		if (!com.syrilio.android.client.utils.NetworkUtils.isConnected(this)) {
			// Offline on a first page shows the retry view. On a later page it shows a toast and
			// takes back the increment made by onLoadMore.
			if (page == 1)
				showNetworkView(true);
			else {
				showToast(getString(R.string.request_check_net));
				this.page--;
			}
			loadMoreListView.loadComplete();
			return;
		}

		// An empty list marks a new search, so only then is totalPages reset and the progress
		// dialog shown. Appended pages load through the list footer instead.
		if (mediaList == null || mediaList.size() == 0) {
			totalPages = 1;
			this.showMessageView(false);
			this.showProgressDialog();
		}

		// Sends the keyword as title, the page number and a fixed page size of 10;
		// MediaListCallback appends the answer to mediaList.
		HttpClient.get().addParams("title", title).addParams("type", String.valueOf(2)).addParams("page", String.valueOf(page))
				.addParams("perPage", String.valueOf(10)).url("http://api.media.example/wemedia/list").build()
				.execute(new MediaListCallback(this));

	}

	@Override
	protected void showErrorView(boolean isVisible) {
		if (isVisible) {
			errorView.setVisibility(View.VISIBLE);
			loadMoreListView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			loadMoreListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void showNetworkView(boolean isVisible) {
		if (isVisible) {
			networkView.setVisibility(View.VISIBLE);
			loadMoreListView.setVisibility(View.GONE);
		} else {
			networkView.setVisibility(View.GONE);
			loadMoreListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadMore() {
		// The pre-increment makes page name the page being requested, which the failure paths rely
		// on when they step it back.
		loadMedia(++page);
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When isIllegalInput rejects the text, the button label and hasQuery keep their
			// previous values. The length test uses the untrimmed field.
			String photoName = searchEdit.getText().toString().trim();
			if (!com.syrilio.android.client.utils.StringUtils.isIllegalInput(SearchImageActivity.this, photoName)) {
				if (searchEdit.length() > 0) {
					searchButton.setText("搜索");
					hasQuery = true;
				} else {
					searchButton.setText("取消");
					hasQuery = false;
				}
			}
		}
	}

	/**
	 * Full-width dialog inset by 50 px on each side. Confirming passes pos on to deleteMedia.
	 */
	private void showDeleteDialog(final int pos) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		dialog.setContentView(contentView);
		dialog.show();

		TextView tipsTextView = (TextView) contentView.findViewById(R.id.tips);
		Button cancelButton = (Button) contentView.findViewById(R.id.cancel);
		Button okButton = (Button) contentView.findViewById(R.id.ok);

		tipsTextView.setText("确定删除该图片吗？");

		// 确定
		okButton.setOnClickListener(new DeleteConfirmListener(this, dialog, pos));
		cancelButton.setOnClickListener(new DeleteCancelListener(this, dialog));
	}

	/**
	 * The item is read before the network check, and the callback gets the ArticleDetail itself,
	 * not pos. It therefore removes that item even if the list has changed in the meantime.
	 */
	final void deleteMedia(final int pos) {
		final ArticleDetail media = mediaList.get(pos);
		String gid = media.getId();

		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		this.showProgressDialog();
		HttpClient.get().addParams("wemediaId", gid).url("http://api.media.example/wemedia/delete-wemedia").build().execute(new DeleteMediaCallback(this, media));
	}

	/**
	 * Lists categoryList as it stands now. A tap on a category commits at once through
	 * CategorySelectListener, which is why the OK button is hidden.
	 */
	private void showSortDialog(final int pos) {
		final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
		View contentView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		dialog.setContentView(contentView);
		dialog.show();

		SortListAdapter sortAdapter = new SortListAdapter(categoryList, this, false);
		sortAdapter.setListener(new CategorySelectListener(this, dialog, pos));
		ListView listView = (ListView) contentView.findViewById(R.id.sort_list);
		listView.setAdapter(sortAdapter);

		TextView titleTextView = (TextView) contentView.findViewById(R.id.list_title);
		View okButton = contentView.findViewById(R.id.ok);
		View cancelButton = contentView.findViewById(R.id.cancel);

		titleTextView.setText(getString(R.string.classification_choose_please));
		okButton.setVisibility(View.GONE);
		// 取消
		cancelButton.setOnClickListener(new SortCancelListener(this, dialog));
	}

	/**
	 * Posts the item's wemediaId with the chosen categoryId. On success the list is left
	 * unchanged; only a toast confirms.
	 */
	private void updateCategory(final int pos, final String categoryId) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getString(R.string.request_check_net));
			return;
		}
		this.showProgressDialog();
		String mediaId = mediaList.get(pos).getWemediaId();
		HttpClient.post().addParams("wemediaId", mediaId).addParams("categoryId", categoryId).url("http://api.media.example/wemedia/update-cateogry").build()
				.execute(new UpdateCategoryCallback(this));
	}

	@Override
	public void onImageDeleteClicked(int index) {
		showDeleteDialog(index);
	}

	@Override
	public void onImageSortClicked(int index) {
		showSortDialog(index);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_tonglif_back: // 返回
			this.finish();
			break;
		case R.id.search_btn:// 取消
			// Starts a fresh search: hides the history, clears old results, takes the trimmed
			// keyword, resets paging and hides the keyboard.
			if (hasQuery) { // 搜索
				swipeMenuLayout.setVisibility(View.GONE);
				if (!com.syrilio.android.client.utils.ListUtils.isEmpty(mediaList)) {
					mediaList.clear();
					resultAdapter.notifyDataSetChanged();
				}
				searchKeyword = searchEdit.getText().toString().trim();
				page = 1;
				totalPages = 1;
				loadMedia(page);

				InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}

			} else {
				finish();
			}
			break;
		case R.id.clear_search:// 删除历史搜索记录
			// Saves an emptied history and hides the panel; the stored keywords are gone until the
			// next search adds one.
			ArrayList<String> cList = SearchHistoryStore.getSearchHistory(this);
			cList.clear();
			SearchHistoryStore.saveSearchHistory(this, cList);
			historyAdapter.notifyDataSetChanged();
			swipeMenuLayout.setVisibility(View.GONE);
			break;
		case R.id.common_error:
			// Retries the same page that failed, which for the error view is always page 1.
			showErrorView(false);
			loadMedia(page);
			break;
		case R.id.common_network:
			// The network view stays up, with a toast, until a connection exists.
			if (!NetworkUtils.isConnected(this)) {
				showToast(getString(R.string.request_check_net));
			} else {
				showNetworkView(false);
				loadMedia(page);
			}
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Accepts the IME search action or an Enter key. With a key event only ACTION_DOWN clicks,
		// so one press does not search twice, and both down and up are consumed.
		if ((actionId == EditorInfo.IME_ACTION_SEARCH)
				|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				searchButton.performClick();
			}
			return true;
		}
		return false;
	}

    /** The screen's handler: runs on the main looper what the timer task hands over. */
    static class SearchImageHandler extends Handler {
        /**
         * The activity argument is not kept; the handler only binds to the main looper so posted
         * work runs on the UI thread.
         */
        SearchImageHandler(SearchImageActivity activity) {
            super(Looper.getMainLooper());
        }
    }

    /** Runs on the timer's thread: has the keyboard shown for the search field on the main one. */
    static class SearchImageTimerTask extends TimerTask {
        private final SearchImageActivity activity;

        SearchImageTimerTask(SearchImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Views may only be touched on the main thread, and TimerTask.run runs on the timer's
            // own thread, hence the post.
            activity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showKeyboard(activity.searchEdit);
                }
            });
        }
    }

    static class HistoryMenuCreator extends HistoryDeleteMenu {
        HistoryMenuCreator(SearchImageActivity activity) {
            super(activity);
        }
    }

    /** The delete button of a history row: the keyword leaves the stored history. */
    static class HistoryMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        private final SearchImageActivity activity;

        HistoryMenuItemClickListener(SearchImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // position indexes historyList, the adapter's list. The whole shortened list is then
            // written back to the store.
            activity.historyList.remove(position);
            activity.historyAdapter.notifyDataSetChanged();
            if (activity.historyList.isEmpty()) {
                activity.swipeMenuLayout.setVisibility(View.GONE);
            }
            SearchHistoryStore.saveSearchHistory(activity, activity.historyList);
        }
    }

    /** A history row tapped: its keyword is searched from the first page. */
    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchImageActivity activity;

        HistoryItemClickListener(SearchImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DisplayUtils.hideKeyboard(activity.searchEdit);
            activity.swipeMenuLayout.setVisibility(View.GONE);
            String keyword = activity.historyList.get(position);
            activity.searchEdit.setText(keyword);
            activity.searchEdit.setSelection(keyword.length());
            // Clearing first lets loadMedia see an empty list, so it resets totalPages and shows
            // the progress dialog. page is reset for the same reason.
            activity.mediaList.clear();
            activity.searchKeyword = keyword;
            activity.page = 1;
            activity.loadMedia(activity.page);
        }
    }

    /** The image categories, {"data": [category, …]}, for the move dialog. */
    static class CategoryListCallback extends MediaRequestCallback {
        private final SearchImageActivity activity;

        CategoryListCallback(SearchImageActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // A missing data array becomes an empty one, so the category list is cleared instead
            // of keeping stale entries.
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categoryList.clear();
            activity.categoryList.addAll(JSON.parseArray(data.toString(), Category.class));
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_type_info;
        }
    }

    /** One page of found images, {"data": {"pages": n, "source": [image, …]}}. */
    static class MediaListCallback extends MediaRequestCallback {
        private final SearchImageActivity activity;

        MediaListCallback(SearchImageActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // Releases the list's loading footer before the data is parsed.
            activity.loadMoreListView.loadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing pages value gives 0, which turns off the last-page stop in loadMedia.
            activity.totalPages = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            activity.mediaList.addAll(JSON.parseArray(source.toString(), ArticleDetail.class));
            activity.resultAdapter.notifyDataSetChanged();
            // The message view shows only when nothing at all was found, not when a later page
            // comes back empty.
            activity.showMessageView(activity.mediaList.isEmpty());
        }

        @Override
        protected void onRefused() {
            activity.loadMoreListView.loadComplete();
            // A first page shows the error view, whose tap retries. A later page undoes the
            // increment from onLoadMore, so the next scroll asks for the same page again.
            if (activity.page == 1) {
                activity.showErrorView(true);
            } else {
                activity.page--;
            }
        }

        @Override
        protected void onFailed() {
            // A failed request is handled exactly like a refused one.
            onRefused();
        }
    }

    /** The image was deleted: it leaves the results. */
    static class DeleteMediaCallback extends MediaRequestCallback {
        private final SearchImageActivity activity;
        private final ArticleDetail media;

        DeleteMediaCallback(SearchImageActivity activity, ArticleDetail media) {
            super(activity);
            this.activity = activity;
            this.media = media;
        }

        @Override
        protected void onData(JSONObject json) {
            // Removes by object, not index, so positions that shifted since the dialog opened do
            // not matter.
            activity.mediaList.remove(media);
            activity.resultAdapter.notifyDataSetChanged();
            activity.showToastById(R.string.success_delete);
        }
    }

    /** The image went to another category; it stays among the results. */
    static class UpdateCategoryCallback extends MediaRequestCallback {
        UpdateCategoryCallback(SearchImageActivity activity) {
            super(activity);
        }

        @Override
        protected void onData(JSONObject json) {
            // host is the activity handed to the superclass; this class keeps no field of its own.
            host.showToastById(R.string.success_class);
        }
    }

    static class DeleteConfirmListener implements View.OnClickListener {
        private final SearchImageActivity activity;
        private final Dialog dialog;
        private final int position;

        DeleteConfirmListener(SearchImageActivity activity, Dialog dialog, int position) {
            this.activity = activity;
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes first, so it is gone even when deleteMedia returns early for lack
            // of a network.
            dialog.dismiss();
            activity.deleteMedia(position);
        }
    }

    /** A category chosen for the image at the position. */
    static class CategorySelectListener implements SortListAdapter.SortListAdapterListener {
        private final SearchImageActivity activity;
        private final Dialog dialog;
        private final int imagePosition;

        CategorySelectListener(SearchImageActivity activity, Dialog dialog, int imagePosition) {
            this.activity = activity;
            this.dialog = dialog;
            this.imagePosition = imagePosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            updateCategoryOf(activity, imagePosition, item.getId());
        }
    }

    static class DeleteCancelListener extends DismissDialogListener {
        /**
         * Only closes the dialog; the activity argument is not used.
         */
        DeleteCancelListener(SearchImageActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class SortCancelListener extends DismissDialogListener {
        /**
         * Only closes the sort dialog, so the image keeps its category.
         */
        SortCancelListener(SearchImageActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
