/*
 * Lets the user search videos by title, list the found videos page by page, and pick, delete or
 * regroup one of them. The search button or the keyboard's search action copies the keyword into
 * searchKeyword, resets page to 1 and calls loadList. loadList also records the keyword in the
 * stored history and sends the request. SearchResponseCallback then appends the page to resultList
 * and sets pageCount, which later onLoadMore calls are checked against. Tapping a stored keyword
 * runs it again, and its swipe menu removes it; the delete and move actions open dialogs whose
 * listeners send requests.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.SearchResultAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.SpUtils;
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
import com.syrilio.android.client.model.Category;

/**
 * Implements the adapter's media actions and the list's load-more hook itself, so the nested
 * static listeners call back into its package-private members.
 */
public class SearchVideoActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private View backView;
    private Button searchButton;
    EditText searchEdit;
    private Button clearButton;

    LinearLayout historyLayout;
    private SwipeMenuListView historyListView;
    SwipeMenuAdapter historyAdapter;
    SearchResultAdapter resultAdapter;
    /**
     * Results for the current keyword in page order: cleared before a new search, appended by
     * SearchResponseCallback, and indexed by the positions passed to onMediaSelected,
     * onMediaDeleted and onMediaMoved.
     */
    ArrayList<VideoItem> resultList;
    /**
     * Keywords loaded from SearchHistoryStore; loadList and the history listeners change or
     * replace it and write it back through SearchHistoryStore.save.
     */
    ArrayList<String> historyList;
    private boolean hasKeyword; // 搜索框是否有输入内容
    String searchKeyword = ""; // keyword of the shown results, taken when a search starts
    /**
     * 1-based number of the last page requested; onLoadMore raises it before loading, and offline
     * or failed loads past page 1 lower it again so the same page is asked for next time.
     */
    int page = 1;
    /**
     * Total pages from the last response's pages value; loadList refuses a page above it, except
     * while it is 0, when no limit applies.
     */
    int pageCount = 1;
    /**
     * Created with the activity so DelayedLoadTask can post view work to the main thread.
     */
    Handler handler = new SearchHandler(this);

    /**
     * Runs DelayedLoadTask once; cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops the keyboard task if it has not fired yet, so it does not reach the
        // search field of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);

        backView = findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
        clearButton = (Button) findViewById(R.id.clear_search);
        // loadMoreListView and the three state views are fields of BaseActivity; the show…View
        // overrides below swap them with the list.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        // Without saved shop info the login screen is opened; the setup below still runs either
        // way.
        Shop shopInfo = (Shop) SpUtils.get(this, "shopInfo", null);
        if (shopInfo == null) {
            showToast(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }
        resultList = new ArrayList<VideoItem>();
        searchEdit.setHint("视频名称");
        resultAdapter = new SearchResultAdapter(this, resultList);
        resultAdapter.setMediaItemListener(this);
        // Registers onLoadMore, which requests the next page of the current keyword.
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(resultAdapter);
        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        loadSearchHistory();
        // After one second the keyboard is raised for the search field; see DelayedLoadTask.
        timer = new Timer();
        timer.schedule(new DelayedLoadTask(this), 1000);
    }

    private void loadSearchHistory() {
        historyList = SearchHistoryStore.load(this);
        // With no stored keywords the history section is hidden and none of its listeners are set,
        // so historyAdapter stays null.
        if (ListUtils.isEmpty(historyList)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            // 历史列表
            historyAdapter = new SwipeMenuAdapter(this, historyList);
            historyListView.setAdapter(historyAdapter);

            // step 1. create a MenuCreator
            HistoryMenuCreator creator = new HistoryMenuCreator(this);

            // set creator
            historyListView.setMenuCreator(creator);

            // step 2. listener item click event
            historyListView.setOnMenuItemClickListener(new MenuItemClickListener(this));

            historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    @Override
    public void onMediaSelected(int position) {
        // Records the picked item in MediaAddInsetActivity.selectedMedia under its id, then closes
        // this screen.
        MediaItem item = resultList.get(position);
        LogUtils.d(TAG, "position", item.getId());
        MediaAddInsetActivity.selectedMedia.put(item.getId(), item);
        finish();
    }

    @Override
    public void onMediaDeleted(int position) {
        // Nothing is deleted until the dialog's ok button is tapped.
        showDeleteDialog(position);

    }

    @Override
    public void onMediaMoved(int position) {
        // Categories come from the static AudioVideoActivity.videoList; with none available a
        // toast is shown instead of an empty chooser.
        if( AudioVideoActivity.videoList!=null && AudioVideoActivity.videoList.size()>0 ){
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window dialogWindow = dialog.getWindow();
            // 50 px of side padding on the decor view plus a match-parent width gives a full-width
            // dialog with side margins.
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(inflate);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(AudioVideoActivity.videoList, this, false);
            // A tapped category closes the dialog and regroups the video at position; the ok
            // button is hidden, so a choice is made by tapping a row.
            adapter.setListener(new SortItemClickListener(this, dialog, position));
            ListView list = (ListView) inflate.findViewById(R.id.sort_list);
            list.setAdapter(adapter);

            TextView title = (TextView) inflate.findViewById(R.id.list_title);
            View ok = inflate.findViewById(R.id.ok);
            View cancel = inflate.findViewById(R.id.cancel);
            title.setText(getString(R.string.classification_choose_please));
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new SortCancelListener(this, dialog));
        }else{
            showToast(R.string.fail_get_type_info);
        }
    }

    /**
     * The position is fixed when the dialog opens and is handed to DeleteConfirmListener for the
     * later delete.
     */
    public void showDeleteDialog(final int position) {

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(inflate);
        dialog.show();

        TextView tipsView = (TextView) inflate.findViewById(R.id.tips);
        tipsView.setText("确定删除该视频吗?");
        Button cancelBnt = (Button) inflate.findViewById(R.id.cancel);
        View okBnt = inflate.findViewById(R.id.ok);
        okBnt.setOnClickListener(new DeleteConfirmListener(this, position, dialog));
        cancelBnt.setOnClickListener(new DeleteCancelListener(this, dialog));
    }

    /**
     * Shows progress, then posts the item's wemedia id for deletion. The callback keeps the
     * VideoItem itself, so the item is removed by object rather than by an index that may have
     * shifted.
     */
    final void deleteWemedia(int index) {
        showProgress("正在删除视频");
        VideoItem item = resultList.get(index);
        HttpClient.post().addParam("wemediaId", item.getWemediaId())
                .setUrl("http://api.mediashop.example/wemedia/delete-wemedia").build()
                .enqueue(new DeleteResponseCallback(this, item));
    }

    /**
     * Sends the result's id together with the chosen category id as a multipart post; on success
     * only a toast is shown and the list is unchanged.
     */
    private void updateCategory(int position, String pid) {
        showProgress(getString(R.string.classification_is_grouping));
        String wemediaId = resultList.get(position).getId();
        HttpClient.postMultipart().addParam("wemediaId", wemediaId).addParam("categoryId", pid)
                .setUrl("http://api.mediashop.example/wemedia/update-cateogry").build()
                .enqueue(new CategoryResponseCallback(this));

    }

    private void loadList(int page) {
        // The keyword comes from searchKeyword, not from the field, so load-more pages and retries
        // match the shown results even after the text is edited.
        String search = searchKeyword;
        historyList = SearchHistoryStore.load(this);
        // The term is added when the stored history does not contain it. save's return value
        // replaces the in-memory list.
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        if (!historyList.contains(search)) {
            historyList.add(search);
            historyList = SearchHistoryStore.save(this, historyList);
        }
        // Example: pageCount 3 and page 4 give the last-page toast and no request; while pageCount
        // is 0, every page is requested.
        if (page > pageCount && pageCount != 0) {
            showToast(getString(R.string.request_last));
            loadMoreListView.onLoadComplete();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network, a first-page load swaps the list for the network view. Later pages
            // only show a message, so loaded results stay visible, and the page goes back.
            if (page == 1) {
                showNetworkView(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // An empty list marks a fresh search: page is forced to 1 and the loading view
            // replaces the list until the response arrives.
            if (resultList.size() == 0) {
                this.page = 1;
                setListVisible(false);
                showLoading();
            }

            RequestBuilder builder = HttpClient.post();
            // Sends a fixed type value, the keyword as title, the page and 10 items per page; the
            // callback appends the page to resultList.
            builder.addParam("type", "4");
            builder.addParam("title", search);
            builder.addParam("page", String.valueOf(page));
            builder.addParam("perPage", String.valueOf(10));
            builder.setUrl("http://api.mediashop.example/wemedia/list");
            builder.build().enqueue(new SearchResponseCallback(this));
        }
    }

    @Override
    protected void showErrorView(boolean visible) {
        // The error view and the list take turns: showing one hides the other.
        if (visible) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void showNetworkView(boolean visible) {
        // Same swap as showErrorView, here with the network view.
        if (visible) {
            networkView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // Raises page before the load, for example from 2 to 3; loadList or the callback lowers it
        // again when the network is down or the request fails.
        this.page = ++page;
        loadList(page);
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String search = searchEdit.getText().toString().trim();
            // StringUtils.isEmpty with a context checks for emoji: text with one keeps the button
            // label and hasKeyword as they were. Empty text turns the button into cancel.
            if (!StringUtils.isEmpty(SearchVideoActivity.this, search)) {
                if (searchEdit.length() > 0) {
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_error:
            // Retries the last requested page once the error view is hidden.
            showErrorView(false);
            loadList(page);
            break;
        case R.id.common_network:
            // While still offline, a toast is shown and the network view stays.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
                return;
            }
            showNetworkView(false);
            loadList(page);
            break;
        case R.id.titlebar_tonglif_back:
            finish();
            break;
        case R.id.clear_search:
            // Empties and saves the stored history, then hides its section.
            historyList.clear();
            historyList = SearchHistoryStore.save(this, historyList);
            historyAdapter.notifyDataSetChanged();
            historyLayout.setVisibility(View.GONE);
            break;
        case R.id.search_btn:
            // hasKeyword is set by SearchTextWatcher; without a keyword the button acts as cancel
            // and closes the screen.
            if (hasKeyword) {
                historyLayout.setVisibility(View.GONE);
                // Clearing first makes loadList see an empty list, reset page and show the loading
                // view.
                if (!ListUtils.isEmpty(resultList)) {
                    resultList.clear();
                    resultAdapter.notifyDataSetChanged();
                }
                searchKeyword = searchEdit.getText().toString().trim();
                page = 1;
                loadList(page);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            } else {
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isSearch = false;
        // Handles both the keyboard's search action and an Enter key event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Enter arrives as a down and an up event. Clicking only on down, or when no event is
            // given, runs the search once, while returning true consumes both events.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            isSearch = true;
        }
        return isSearch;
    }

    /** The screen's handler: runs on the main looper what the timer task hands over. */
    static class SearchHandler extends Handler {
        SearchHandler(SearchVideoActivity activity) {
            super(Looper.getMainLooper());
        }
    }

    /** Runs on the timer's thread: has the keyboard shown for the search field on the main one. */
    static class DelayedLoadTask extends TimerTask {
        private final SearchVideoActivity activity;

        DelayedLoadTask(SearchVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    DisplayUtils.showKeyboard(activity.searchEdit);
                }
            });
        }
    }

    /**
     * Passed to setMenuCreator as the swipe-menu creator for history rows; all of its behavior
     * comes from HistoryDeleteMenu.
     */
    static class HistoryMenuCreator extends HistoryDeleteMenu {
        HistoryMenuCreator(SearchVideoActivity activity) {
            super(activity);
        }
    }

    /** The delete button of a history row: the keyword leaves the stored history. */
    static class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        private final SearchVideoActivity activity;

        MenuItemClickListener(SearchVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The index of the tapped menu button is not read, so every button in a row's menu
            // removes that keyword; position is the row within historyList.
            activity.historyList.remove(position);
            activity.historyAdapter.notifyDataSetChanged();
            if (activity.historyList.isEmpty()) {
                activity.historyLayout.setVisibility(View.GONE);
            }
            // Written after the in-memory change so the store matches the list shown.
            SearchHistoryStore.save(activity, activity.historyList);
        }
    }

    /** A history row tapped: its keyword is searched from the first page. */
    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchVideoActivity activity;

        HistoryItemClickListener(SearchVideoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DisplayUtils.hideKeyboard(activity.searchEdit);
            activity.historyLayout.setVisibility(View.GONE);
            String keyword = activity.historyList.get(position);
            // Setting the text runs SearchTextWatcher, which updates the button label and
            // hasKeyword; the cursor is then put after the last character.
            activity.searchEdit.setText(keyword);
            activity.searchEdit.setSelection(keyword.length());
            // The results are cleared so loadList treats this as a fresh search and shows the
            // loading view.
            activity.resultList.clear();
            activity.searchKeyword = keyword;
            activity.page = 1;
            activity.loadList(activity.page);
        }
    }

    /** One page of found videos, {"data": {"pages": n, "source": [video, …]}}. */
    static class SearchResponseCallback extends MediaRequestCallback {
        private final SearchVideoActivity activity;

        SearchResponseCallback(SearchVideoActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // Ends the list's loading state before parsing, even when the page has no items.
            activity.loadMoreListView.loadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // Missing data or fields fall back to empty objects and 0 pages, so a malformed reply
            // adds no items and removes the page limit.
            activity.pageCount = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            // fastjson maps each source entry to a VideoItem; items are appended, so page 2
            // follows page 1 in the list.
            activity.resultList.addAll(JSON.parseArray(source.toString(), VideoItem.class));
            activity.resultAdapter.notifyDataSetChanged();
            // The empty message shows only when no result has been loaded at all.
            activity.messageView.setVisibility(activity.resultList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onRefused() {
            activity.loadMoreListView.loadComplete();
            // A failed first page replaces the list with the error view; a failed later page
            // lowers page, so the next load-more asks for it again. Example: page 3 fails, page
            // becomes 2, and the next onLoadMore requests 3.
            if (activity.page == 1) {
                activity.showErrorView(true);
            } else {
                activity.page--;
            }
        }

        @Override
        protected void onFailed() {
            // Failures are handled the same way as refusals.
            onRefused();
        }
    }

    /** The video was deleted: it leaves the results. */
    static class DeleteResponseCallback extends MediaRequestCallback {
        private final SearchVideoActivity activity;
        private final VideoItem media;

        DeleteResponseCallback(SearchVideoActivity activity, VideoItem media) {
            super(activity);
            this.activity = activity;
            this.media = media;
        }

        @Override
        protected void onData(JSONObject json) {
            // Only this success path removes the item; the list and adapter are not touched
            // otherwise.
            activity.resultList.remove(media);
            activity.resultAdapter.notifyDataSetChanged();
            activity.showToastById(R.string.success_delete);
        }
    }

    /** The video went to another category; it stays among the results. */
    static class CategoryResponseCallback extends MediaRequestCallback {
        CategoryResponseCallback(SearchVideoActivity activity) {
            super(activity);
        }

        @Override
        protected void onData(JSONObject json) {
            // host comes from MediaRequestCallback and is the activity passed to it.
            host.showToastById(R.string.success_class);
        }
    }

    static class DeleteConfirmListener implements View.OnClickListener {
        private final SearchVideoActivity activity;
        private final Dialog dialog;
        private final int position;

        DeleteConfirmListener(SearchVideoActivity activity, int position, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog, then deletes the result at the position fixed when the dialog
            // opened.
            dialog.dismiss();
            activity.deleteWemedia(position);
        }
    }

    /** A category chosen for the video at the position. */
    static class SortItemClickListener implements SortListAdapter.SortListAdapterListener {
        private final SearchVideoActivity activity;
        private final Dialog dialog;
        private final int videoPosition;

        SortItemClickListener(SearchVideoActivity activity, Dialog dialog, int videoPosition) {
            this.activity = activity;
            this.dialog = dialog;
            this.videoPosition = videoPosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // The position argument is the category row and is not used; the category's id is sent
            // for the video at videoPosition.
            dialog.dismiss();
            activity.updateCategory(videoPosition, item.getId());
        }
    }

    static class DeleteCancelListener extends DismissDialogListener {
        DeleteCancelListener(SearchVideoActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    /**
     * Passes only the dialog to DismissDialogListener, as DeleteCancelListener does; no request is
     * made from it.
     */
    static class SortCancelListener extends DismissDialogListener {
        SortCancelListener(SearchVideoActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
