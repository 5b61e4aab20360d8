/*
 * Lists the videos of one category at a time, beside a column of categories, and lets the user
 * open, delete or move videos one at a time or in batches. Startup runs onCreate, initViews,
 * initData and then loadCategories when a network is present. The category callback fills
 * categories and hands each chosen id to loadPage, whose callback appends pages of items to
 * mediaItems, the list behind the adapter. onLoadMore raises page before calling loadPage, and the
 * page callback lowers it again in onRefused or onFailed. Edit mode is toggled by the title bar
 * button or left with the back key, and it shows the select bar; the checks are kept in the
 * adapter's selectedPositions and turned into ids for the batch requests. Static nested callbacks
 * hold the activity and update its package-private fields and views when a reply arrives.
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
import com.syrilio.android.client.adapter.MediaAdapter2;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.param.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.shop.looksupply.SearchGoodsActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.CategoryColumn;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, item-click, media-action and load-more listeners itself, so every view and
 * the adapter report back to this one instance; the nested callbacks read and write its fields
 * directly, which is why most fields are package-private.
 */
public class VideoTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {
    private TextView titleText;
    private ImageView backButton;
    Button batchButton;
    LinearLayout dataLayout;
    /**
     * Categories from the last category reply, refilled in place with clear and addAll, so the
     * column and both pickers are handed this same list object.
     */
    ArrayList<Category> categories;
    MediaAdapter2 adapter;
    /**
     * Backing list of adapter, and the source of the positions that selectedPositions and the
     * single-item callbacks use; every change here is followed by notifyDataSetChanged in the
     * callbacks.
     */
    ArrayList<VideoItem> mediaItems;
    private CheckBox selectAllCheckBox;
    private Button deleteButton;
    private Button categoryButton;

    ListView categoryListView;
    View verticalLine;

    /**
     * Page last requested, starting at 1; onLoadMore raises it before requesting and
     * PageLoadCallback lowers it on a refused or failed request above page 1.
     */
    private int page;
    /**
     * Page total from the last page reply; a missing pages value gives 0, so the first onLoadMore
     * goes to 2, which is past 0, and shows the last-page toast.
     */
    int pageCount;
    private LinearLayout selectLayout;
    /**
     * Category whose pages fill mediaItems; onLoadMore reuses it to ask for the next page of the
     * same category.
     */
    private String currentCategoryId;

    /**
     * The layout is set before initViews so that the findViewById calls there find their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_type);
        initViews();
    }

    /**
     * Looks up the views and then runs initData; the error and network views call this again on
     * tap, so a retry rebinds the listeners and builds fresh lists and a fresh adapter.
     */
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
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        deleteButton = (Button) findViewById(R.id.select_option1);
        categoryButton = (Button) findViewById(R.id.select_option2);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        initData();
    }

    /**
     * Each call makes new categories, mediaItems and adapter objects, so items from an earlier
     * load are dropped when a retry runs it again.
     */
    @Override
    protected void initData() {
        titleText.setText(getString(R.string.classification_manage));
        batchButton.setVisibility(View.VISIBLE);
        batchButton.setText("批量");
        backButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        categories = new ArrayList<>();
        mediaItems = new ArrayList<>();
        adapter = new MediaAdapter2(this, mediaItems);

        adapter.setItemListener(this);

        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        // Without a network the data area is hidden and the network view shown; tapping that view
        // retries only once a network is available.
        if(NetworkUtils.isNetworkAvailable(this)) {
            loadCategories();
        } else {
            dataLayout.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading indicator cannot be cancelled while categories load; CategoryListCallback
     * dismisses it in every outcome.
     */
    private void loadCategories() {
        setLoadingCancelable(false);
        showLoading();
        HttpClient.get().url("http://api.media-service.example/wemedia/list-category").addParams("wemediaType", "4").build().execute(new CategoryListCallback(this));
    }

    /**
     * With append false, paging restarts at page 1 with pageCount 1 and the old items and their
     * checks are cleared.
     * With append true, the current page field is sent as is, so onLoadMore must raise it first.
     * The category id is kept for later load-more calls.
     */
    final void loadPage(String categoryId, boolean append) {
        if(!append) {
            this.page = 1;
            pageCount = 1;
            mediaItems.clear();
            adapter.selectedPositions.clear();
            selectAllCheckBox.setChecked(false);
        }
        // Stored before the request so a later onLoadMore asks for the same category.
        currentCategoryId = categoryId;
        showLoading();
        // perPage is fixed at 10, and the pages count in the reply bounds onLoadMore: pages 3 lets
        // load-more fetch pages 2 and 3, and the call after that shows the last-page toast. type
        // carries the same value that loadCategories sends as wemediaType.
        HttpClient.get().addParams("categoryId", categoryId).addParams("type", "4").addParams("page", String.valueOf(page)).addParams("perPage", String.valueOf(10)).url("https://api.media-service.example/wemedia/list").build().execute(new PageLoadCallback(this));
    }

    /**
     * Maps each key of the adapter's selection map to the id at that position in mediaItems, in
     * the map's iteration order rather than list order; only the keys are read, not the stored
     * values. Example: after select-all on three items, keys 0, 1 and 2 give the three items' ids.
     */
    public ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> positions = adapter.getSelectedPositions();
        ArrayList<String> ids = new ArrayList<>();

        Set set = positions.entrySet();
        for (Iterator i = set.iterator(); i.hasNext(); ) {
            Map.Entry me = (Map.Entry) i.next();
            int position = Integer.valueOf(me.getKey().toString());
            String id = mediaItems.get(position).getId();
            ids.add(id);
        }
        return ids;
    }

    /**
     * Dialog for moving the checked videos: tapping a category row calls moveToCategory with that
     * category's id and closes the dialog, the ok button is hidden, and cancel only closes the
     * dialog.
     */
    private void showCategoryPicker() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        // A side padding of 50 pixels together with a MATCH_PARENT width keeps the dialog inset
        // from the screen edges.
        dialog.getWindow().getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
        dialog.show();

        // 显示分类列表
        SortListAdapter adapter = new SortListAdapter(categories, this, false);
        // This local adapter hides the field of the same name inside the method; the list adapter
        // field is not touched here.
        adapter.setListener(new SortListAdapter.SortListAdapterListener() {
            @Override
            public void onSortItemClick(int position, Category item) {
                // Checks that categories is not empty before reading the tapped position.
                if (categories != null && categories.size() > 0) {
                    moveToCategory(categories.get(position).getID());
                    dialog.dismiss();
                }
            }
        });

        ListView lv = (ListView) dialogView.findViewById(R.id.sort_list);
        lv.setAdapter(adapter);
        TextView tTitle = (TextView) dialogView.findViewById(R.id.list_title);
        View ok = dialogView.findViewById(R.id.ok);
        View cancel = dialogView.findViewById(R.id.cancel);
        tTitle.setText(getString(R.string.classification_choose_please));
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void moveToCategory(String categoryId) {
        final ArrayList<String> wemediaIds = getSelectedIds();

        // With nothing checked only a toast is shown and no request is sent.
        if (wemediaIds.size() <= 0) {
            showToastById(R.string.please_choose_media);
        } else {
            showProgressDialog(getString(R.string.classification_is_grouping));
            RequestBuilder2 requestBuilder = HttpClient.post();
            // Adds one wemediaIds form field per id, last id first, so ids A, B and C are sent as
            // C, B, A, following the map order from getSelectedIds.
            for(int i = wemediaIds.size() - 1; i >=0; i--) {
                String id = wemediaIds.get(i);
                requestBuilder.addParam(new FormParam("wemediaIds", id));
            }
            requestBuilder.addParams("categoryId", categoryId);
            requestBuilder.url("http://api.media-service.example/wemedia/batch-update-cateogry");
            // MoveCallback gets the same id list, so on success it removes exactly the videos that
            // were sent.
            requestBuilder.build().execute(new MoveCallback(this, wemediaIds));
        }
    }

    /**
     * Same flow as moveToCategory but without a category field; DeleteCallback then drops the sent
     * ids from mediaItems.
     */
    public void deleteSelected() {
        final ArrayList<String> wemediaIds = getSelectedIds();
        if (wemediaIds.size() <= 0) {
            showToastById(R.string.please_choose_media);
        } else {
            showProgressDialog("正在删除");
            RequestBuilder2 requestBuilder = HttpClient.post();
            for(int i = wemediaIds.size() - 1; i >=0; i--) {
                String id = wemediaIds.get(i);
                requestBuilder.addParam(new FormParam("wemediaIds", id));
            }
            requestBuilder.url("http://api.media-service.example/wemedia/batch-delete-wemedia");
            requestBuilder.build().execute(new DeleteCallback(this, wemediaIds));
        }
    }

    /**
     * Confirmation for deleting one video, opened from onMediaDeleted; the position is captured
     * when the dialog opens and passed to deleteItem on ok.
     */
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialog.getWindow().getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(contentView);
        dialog.show();
        TextView tips = (TextView) contentView.findViewById(R.id.tips);
        tips.setText("确定删除该视频吗?");
        Button cancel = (Button) contentView.findViewById(R.id.cancel);
        View ok = contentView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, then deleteItem starts the request for the captured
                // position.
                dialog.dismiss();
                deleteItem(position);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Reads the item when the request is made; DeleteItemCallback later removes by the same
     * position, and it first checks that the position is still inside the list.
     */
    final void deleteItem(int position) {
        VideoItem mediaItem = mediaItems.get(position);
        showProgressDialog("正在删除视频");
        HttpClient.get().addParams("wemediaId", mediaItem.getId()).url("http://api.media-service.example/wemedia/delete-wemedia").build().execute(new DeleteItemCallback(this, position));
    }


    /**
     * Sends getId() as wemediaId, as deleteItem does under the same name.
     */
    private void updateCategory(int position, String categoryId) {
        showProgressDialog(getString(R.string.classification_is_grouping));
        String mediaId = mediaItems.get(position).getId();

        // A POST, whereas deleteItem uses a GET; UpdateCategoryCallback removes the item by
        // position with the class-success toast.
        HttpClient.post().addParams("wemediaId", mediaId).addParams("categoryId", categoryId).url("http://api.media-service.example/wemedia/update-cateogry").build().execute(new UpdateCategoryCallback(this, position));
    }

    /**
     * The increment comes before the bound check. Example: with page 1 and pageCount 2, page
     * becomes 2 and an appended request goes out; the next call gives 3, past 2, so only the toast
     * shows and loadComplete resets the list's loading state. page is not lowered in that branch,
     * so later calls keep landing there.
     */
    @Override
    public void onLoadMore() {
        page++;
        if (page <= pageCount) {
            loadPage(currentCategoryId, true);
        } else {
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all://选择所有
                // Select-all marks each loaded position from 0 to size minus 1; unchecking it
                // clears the whole map. Items appended after that are not marked.
                if (selectAllCheckBox.isChecked()) {
                    for (int i = 0; i < mediaItems.size(); i++) {
                        adapter.selectedPositions.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.selectedPositions.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.select_option1://删除 操作
                deleteSelected();
                break;
            case R.id.select_option2://分组操作
                showCategoryPicker();
                break;
            // Both retry views rerun initViews, which rebuilds the lists and loads the categories
            // again; the network view does so only when a network is present now.
            case R.id.common_error:
                initViews();
                break;
            case R.id.common_network:
                if(NetworkUtils.isNetworkAvailable(this)) {
                    initViews();
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            // Toggles edit mode, and both branches uncheck select-all; BatchCallback clicks this
            // button to leave edit mode after a batch succeeds.
            case R.id.titlebar_tonglif_save:
                if (adapter.isEditMode()) {
                    batchButton.setText("批量");
                    selectLayout.setVisibility(View.GONE);
                    adapter.setEditMode(false);
                    selectAllCheckBox.setChecked(false);
                } else {
                    batchButton.setText("完成");
                    selectLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    selectAllCheckBox.setChecked(false);
                }
                break;
            case R.id.titlebar_tonglif_home_main:
                openActivity(SearchGoodsActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Clicks at or past the item count are ignored, so only loaded videos open; the video's url is
     * passed to WebViewActivity under the extra key url.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position < mediaItems.size()) {
            Intent webIntent = new Intent(this, WebViewActivity.class);
            webIntent.putExtra("url", mediaItems.get(position).getUrl());
            startActivity(webIntent);
        }
    }

    /**
     * In edit mode, back leaves edit mode the same way the title bar button does and returns true,
     * so the activity stays open; otherwise the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && adapter.isEditMode()) {
            batchButton.setText("批量");
            selectLayout.setVisibility(View.GONE);
            // 监听到用户触发返回键，取消编辑状态
            adapter.setEditMode(false);
            selectAllCheckBox.setChecked(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMediaSelected(int pos) {

    }

    /**
     * Called through the item listener set on the adapter in initData; the single delete goes
     * through a confirmation dialog first.
     */
    @Override
    public void onMediaDeleted(int pos) {
        showDeleteDialog(pos);
    }

    /**
     * Same picker layout as showCategoryPicker but for one video: tapping a row sends
     * updateCategory for the captured position and the chosen category's id.
     */
    @Override
    public void onMediaMoved(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        dialog.getWindow().getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
        dialog.show();

        // 显示分类列表
        SortListAdapter adapter = new SortListAdapter(categories, this, false);
        adapter.setListener(new SortListAdapter.SortListAdapterListener() {
            @Override
            public void onSortItemClick(int i, Category item) {
                Category category = categories.get(i);
                updateCategory(position, category.getID());
                dialog.dismiss();
            }
        });

        ListView lv = (ListView) dialogView.findViewById(R.id.sort_list);
        lv.setAdapter(adapter);
        TextView tTitle = (TextView) dialogView.findViewById(R.id.list_title);
        View ok = dialogView.findViewById(R.id.ok);
        View cancel = dialogView.findViewById(R.id.cancel);
        tTitle.setText(getString(R.string.classification_choose_please));
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /** The video categories, {"data": [category, …]}: shown in the column, the first one loaded. */
    static class CategoryListCallback extends MediaRequestCallback {
        private final VideoTypeActivity activity;

        CategoryListCallback(VideoTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Dismisses loading first, then refills categories in place; a missing data array parses
         * as an empty list.
         */
        @Override
        protected void onData(JSONObject json) {
            activity.dismissLoading();
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categories.clear();
            activity.categories.addAll(JSON.parseArray(data.toString(), Category.class));
            activity.errorView.setVisibility(View.GONE);
            activity.networkView.setVisibility(View.GONE);
            // An empty list hides the column line and the data area, shows the message view, and
            // loads no page.
            if (activity.categories.isEmpty()) {
                activity.verticalLine.setVisibility(View.GONE);
                activity.dataLayout.setVisibility(View.GONE);
                activity.messageView.setVisibility(View.VISIBLE);
                return;
            }
            activity.verticalLine.setVisibility(View.VISIBLE);
            activity.dataLayout.setVisibility(View.VISIBLE);
            // The loader passes append false, so each category picked in the column starts again
            // at page 1 with a cleared list and selection.
            CategoryColumn.show(activity, activity.categoryListView, activity.categories, new CategoryColumn.Loader() {
                @Override
                public void load(String categoryId) {
                    activity.loadPage(categoryId, false);
                }
            });
        }

        /**
         * Hides the data area behind the error view; tapping that view calls initViews to retry.
         */
        @Override
        protected void onRefused() {
            activity.dismissLoading();
            activity.dataLayout.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }

        /**
         * A failure is handled the same way as a refusal.
         */
        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** One page of a category's videos, {"data": {"pages": n, "source": [video, …]}}. */
    static class PageLoadCallback extends MediaRequestCallback {
        private final VideoTypeActivity activity;

        PageLoadCallback(VideoTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Ends both loading states before parsing; the items are always appended, because loadPage
         * has already cleared the list when not appending.
         */
        @Override
        protected void onData(JSONObject json) {
            activity.dismissLoading();
            activity.loadMoreListView.loadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing pages value sets pageCount to 0, which stops any further load-more.
            activity.pageCount = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            activity.mediaItems.addAll(JSON.parseArray(source.toString(), VideoItem.class));
            activity.adapter.notifyDataSetChanged();
        }

        /**
         * Steps page back so the next load-more asks for the same page again. Example: a refused
         * request for page 3 leaves page 2, and the next onLoadMore raises it to 3 once more. Page
         * 1 is never lowered.
         */
        @Override
        protected void onRefused() {
            if (activity.page > 1) {
                activity.page--;
            }
            activity.dismissLoading();
            activity.loadMoreListView.loadComplete();
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** A batch change of the checked videos went through: they leave this category's list, the edit mode ends. */
    static class BatchCallback extends MediaRequestCallback {
        private final VideoTypeActivity activity;
        private final ArrayList<String> ids;
        /**
         * String resource id of the success toast, chosen by the subclass.
         */
        private final int message;

        BatchCallback(VideoTypeActivity activity, ArrayList<String> ids, int message) {
            super(activity);
            this.activity = activity;
            this.ids = ids;
            this.message = message;
        }

        /**
         * Removes through the iterator so the list can shrink during the loop; matching is by id,
         * so positions that shifted since the request do not matter.
         */
        @Override
        protected void onData(JSONObject json) {
            for (Iterator<VideoItem> it = activity.mediaItems.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getId())) {
                    it.remove();
                }
            }
            // performClick runs the title bar branch of onClick, leaving edit mode with the same
            // label, select bar and checkbox changes as a manual tap.
            if (activity.adapter.isEditMode()) {
                activity.batchButton.performClick();
            }
            activity.adapter.notifyDataSetChanged();
            activity.showToastById(message);
        }
    }

    /**
     * Batch callback for moveToCategory, with the class-success toast.
     */
    static class MoveCallback extends BatchCallback {
        MoveCallback(VideoTypeActivity activity, ArrayList<String> ids) {
            super(activity, ids, R.string.success_class);
        }
    }

    /**
     * Batch callback for deleteSelected, with the delete-success toast.
     */
    static class DeleteCallback extends BatchCallback {
        DeleteCallback(VideoTypeActivity activity, ArrayList<String> ids) {
            super(activity, ids, R.string.success_delete);
        }
    }

    /** The video at the position was deleted, or went to another category: it leaves the list. */
    static class ItemGoneCallback extends MediaRequestCallback {
        private final VideoTypeActivity activity;
        /**
         * Position in mediaItems when the request was sent; onData removes by this position, not
         * by id.
         */
        private final int position;
        private final int message;

        ItemGoneCallback(VideoTypeActivity activity, int position, int message) {
            super(activity);
            this.activity = activity;
            this.position = position;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            // The bound check skips the removal if the list has shrunk in the meantime, for
            // example after a new category load cleared it; the refresh and the toast still
            // happen.
            if (position < activity.mediaItems.size()) {
                activity.mediaItems.remove(position);
            }
            activity.adapter.notifyDataSetChanged();
            activity.showToastById(message);
        }
    }

    /**
     * Single-item callback for deleteItem, with the delete-success toast.
     */
    static class DeleteItemCallback extends ItemGoneCallback {
        DeleteItemCallback(VideoTypeActivity activity, int position) {
            super(activity, position, R.string.success_delete);
        }
    }

    /**
     * Single-item callback for updateCategory, with the class-success toast.
     */
    static class UpdateCategoryCallback extends ItemGoneCallback {
        UpdateCategoryCallback(VideoTypeActivity activity, int position) {
            super(activity, position, R.string.success_class);
        }
    }
}
