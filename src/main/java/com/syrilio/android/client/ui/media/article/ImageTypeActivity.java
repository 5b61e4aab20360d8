/*
 * Manages images grouped by category. It loads the category list, lets the user pick a category in
 * a side column, and pages that category's images into a load-more list. The user can delete
 * images or move them to another category, either one at a time from a row or in a batch from edit
 * mode. Each request is enqueued with HttpClient and finished by a static callback class that
 * writes back into the activity's shared lists, page counters and adapter. A fresh category load
 * bumps a request counter so that replies from an earlier category are dropped. Batch actions need
 * edit mode, which the title bar button toggles, and they act on the positions checked in the
 * adapter.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syrilio.android.client.adapter.MediaListAdapter2;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.ArticleDetail;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.PostFormBuilder;
import com.syrilio.android.client.okhttp.param.FormParam;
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
import java.util.Iterator;
import java.util.Map;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.CategoryColumn;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, row-tap, adapter-action and load-more listener, so every user action
 * comes back into this instance.
 */
public class ImageTypeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private ImageView backButton;
    private TextView titleView;
    Button batchButton;
    LinearLayout dataLayout;
    View dividerView;
    ListView categoryListView;
    private LinearLayout selectLayout;
    private CheckBox selectAllBox;
    private Button option1Button;
    private Button option2Button;
    /**
     * Next page to request, starting at 1; onLoadMore raises it before asking, and a refused load
     * lowers it again.
     */
    private int page;
    /**
     * Page count from the last list reply, compared with page to stop load-more; each fresh load
     * resets it to 1.
     */
    int totalPages;
    MediaListAdapter2 adapter;
    ArrayList<Category> categories;
    ArrayList<ArticleDetail> mediaList;
    /**
     * Category whose images are shown; load-more requests reuse it.
     */
    private String currentCategoryId;
    /**
     * Generation number of fresh loads, copied by each MediaLoadCallback when it is made. If
     * category A is asked as 1 and B as 2 before A answers, A's reply sees 1 != 2 and adds nothing
     * to B's list.
     */
    private int mediaRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_audio_type);
        backButton = (ImageView)findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView)findViewById(R.id.titlebar_tonglif_title);
        batchButton = (Button)findViewById(R.id.titlebar_tonglif_save);
        dataLayout = (LinearLayout)findViewById(R.id.data_linear);
        categoryListView = (ListView)findViewById(R.id.category_listview);
        dividerView = (View)findViewById(R.id.vertical_line);
        loadMoreListView = (LoadMoreListView)findViewById(R.id.audio_listview);
        selectLayout = (LinearLayout)findViewById(R.id.select_linear);
        selectAllBox = (CheckBox)findViewById(R.id.select_all);
        option1Button = (Button)findViewById(R.id.select_option1);
        option2Button = (Button)findViewById(R.id.select_option2);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        // initData binds listeners to the views just looked up, so it must run after them; a retry
        // through the error view re-runs both.
        initData();
    }

    @Override
    protected void initData() {
        titleView.setText(getString(R.string.classification_manage));
        batchButton.setVisibility(View.VISIBLE);
        batchButton.setText("批量");
        backButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        // Each setup makes fresh lists and a fresh adapter, so a retry starts from empty data; the
        // adapter wraps mediaList itself, so later additions only need notifyDataSetChanged.
        categories = new ArrayList<Category>();
        mediaList = new ArrayList<ArticleDetail>();
        adapter = new MediaListAdapter2(this, mediaList);
        adapter.setListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);
        // Offline at start, the network view replaces the data layout, and tapping it retries only
        // once a connection exists.
        boolean hasNetwork = NetworkUtils.isConnected(this);
        if (hasNetwork) {
            loadCategories();
        } else {
            dataLayout.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    private void loadCategories() {
        //加载标签
        showLoading();
        // CategoryLoadCallback fills categories and, when there are any, builds the side column
        // whose loader starts the image loads.
        HttpClient.get()
                .url("https://api.mediahub.example/wemedia/list-category")
                .addParam("wemediaType", String.valueOf(2))
                .build()
                .enqueue(new CategoryLoadCallback(this));
    }

    final void loadMedia(String categoryId, boolean append) {
        // A fresh load (append false) starts a new generation and drops checks, list and page
        // state. An appended load keeps them and asks for the page that onLoadMore already
        // advanced.
        if (!append) {
            mediaRequest++;
            // Checks are keyed by position, so they must be cleared together with the list they
            // point into.
            adapter.checkedMap.clear();
            page = 1;
            totalPages = 1;
            mediaList.clear();
        }
        currentCategoryId = categoryId;
        setLoading(false);
        showLoading();
        // Asks for 10 images per page; MediaLoadCallback appends the reply to mediaList.
        HttpClient.get()
                .addParam("categoryId", categoryId)
                .addParam("type", String.valueOf(2))
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("https://api.mediahub.example/wemedia/list")
                .build()
                .enqueue(new MediaLoadCallback(this));
    }

    public ArrayList<String> getSelectedIds() {
        // Turns each position that has an entry in the adapter's checked map into the id of the
        // image at that position; the result follows the map's iteration order, not list order.
        HashMap<Integer, Boolean> map = adapter.getCheckedMap();
        ArrayList<String> ids = new ArrayList<String>();
        if (!MapUtils.isEmpty(map)) {
            Iterator<Map.Entry<Integer, Boolean>> iterator = map.entrySet().iterator();
            Map.Entry<Integer, Boolean> mapEntry;
            while (iterator.hasNext()) {
                mapEntry = iterator.next();
                Integer position = mapEntry.getKey();
                // When the list is empty no id is read, so the result stays empty even if entries
                // remain in the map.
                if (!ListUtils.isEmpty(mediaList)) {
                    ids.add(mediaList.get(position).getId());
                }
            }
        }
        return ids;
    }

    public void batchUpdateCategory(String categoryId) {
        ArrayList<String> idArray = getSelectedIds();
        int idCount = idArray.size();
        // With nothing checked only a prompt shows and no request is made; the same guard is used
        // in batchDelete.
        if (idCount <= 0) {
            showToastById(R.string.please_choose_image);
        } else {
            boolean hasNetwork = NetworkUtils.isConnected(this);
            if (!hasNetwork) {
                showToast(getString(R.string.request_check_net));
            } else {
                showLoading();
                PostFormBuilder builder = HttpClient.post();
                // Adds one wemediaIds form field per id, repeated under the same name, from the
                // last id to the first.
                for (int i = idCount - 1; i >= 0; i--) {
                    builder.addFormParam(new FormParam("wemediaIds", idArray.get(i)));
                }
                builder.addParam("categoryId", categoryId);
                builder.url("https://api.mediahub.example/wemedia/batch-update-cateogry");
                // The callback gets the same id list, so it drops exactly those images once the
                // server agrees.
                builder.build().enqueue(new BatchUpdateCallback(this, idArray));
            }
        }
    }

    public void batchDelete() {
        ArrayList<String> idArray = getSelectedIds();
        int idCount = idArray.size();
        if (idCount <= 0) {
            showToastById(R.string.please_choose_image);
        } else {
            boolean hasNetwork = NetworkUtils.isConnected(this);
            if (!hasNetwork) {
                showToast(getString(R.string.request_check_net));
            } else {
                showLoading();
                PostFormBuilder builder = HttpClient.post();
                for (int i = idCount - 1; i >= 0; i--) {
                    builder.addFormParam(new FormParam("wemediaIds", idArray.get(i)));
                }
                builder.url("https://api.mediahub.example/wemedia/batch-delete-wemedia");
                // On success BatchDeleteCallback removes these ids from the list and leaves edit
                // mode.
                builder.build().enqueue(new BatchDeleteCallback(this, idArray));
            }
        }
    }

    private void showSortDialog() {
        // Dialog frame shared by the pickers here: 50 px side padding on the decor view, full
        // width and wrapped height, with the attributes set before show.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
        //设置Dialog的宽全屏
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();
        // Lists the categories loaded at start. Choosing one dismisses the dialog and moves every
        // checked image there; the ok button is hidden, so tapping a row is the choice.
        SortListAdapter adapter = new SortListAdapter(categories, this, false);
        adapter.setListener(new SortSelectCallback(this, dialog));
        ListView categoryListView = (ListView)v.findViewById(R.id.sort_list);
        categoryListView.setAdapter(adapter);
        TextView titleView = (TextView)v.findViewById(R.id.list_title);
        View okButton = (View)v.findViewById(R.id.ok);
        View cancelButton = (View)v.findViewById(R.id.cancel);
        titleView.setText(getString(R.string.classification_choose_please));
        okButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new SortCancelListener(this, dialog));
    }

    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.common_dialog_new, null);
        //设置Dialog的宽全屏
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();
        TextView titleView = (TextView)v.findViewById(R.id.tips);
        Button cancelButton = (Button)v.findViewById(R.id.cancel);
        Button deleteButton = (Button)v.findViewById(R.id.ok);
        titleView.setText("确定删除该图片吗?");
        // The position is captured when the dialog opens; deleteItem reads the image at that
        // position only once the user confirms.
        deleteButton.setOnClickListener(new DeleteConfirmListener(this, position, dialog));
        cancelButton.setOnClickListener(new DeleteCancelListener(this, dialog));
    }

    final void deleteItem(int position) {
        boolean hasNetwork = NetworkUtils.isConnected(this);
        if (!hasNetwork) {
            showToast(getString(R.string.request_check_net));
        } else {
            // The item object, not its index, goes to the callback, which removes that object on
            // success.
            ArticleDetail item = mediaList.get(position);
            String id = item.getId();
            showLoading();
            HttpClient.get()
                    .addParam("wemediaId", id)
                    .url("https://api.mediahub.example/wemedia/delete-wemedia")
                    .build()
                    .enqueue(new DeleteItemCallback(this, item));
        }
    }

    private void updateCategory(int position, String categoryId) {
        boolean hasNetwork = NetworkUtils.isConnected(this);
        if (!hasNetwork) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            // UpdateCategoryCallback removes this item from the current category's list on
            // success.
            ArticleDetail item = mediaList.get(position);
            String newsId = item.getWemediaId();
            HttpClient.post()
                    .addParam("wemediaId", newsId)
                    .addParam("categoryId", categoryId)
                    .url("https://api.mediahub.example/wemedia/update-cateogry")
                    .build()
                    .enqueue(new UpdateCategoryCallback(this, item));
        }
    }

    @Override
    public void onLoadMore() {
        // Advanced before the check. With totalPages 3 and page 3, page becomes 4 and only the
        // last-page toast shows; from page 2 it becomes 3 and page 3 is requested.
        page++;
        if (page <= totalPages) {
            loadMedia(currentCategoryId, true);
        } else {
            showToast(getString(R.string.request_last));
            // Ends the list's load-more state, since no callback will do it.
            loadMoreListView.onLoadComplete();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all:
                // Checks positions 0 to size-1 of the images loaded so far; unchecking clears
                // every entry.
                if (selectAllBox.isChecked()) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        adapter.checkedMap.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.checkedMap.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.select_option1:
                batchDelete();
                break;
            case R.id.select_option2:
                showSortDialog();
                break;
            case R.id.common_error:
                // Re-runs the whole setup: layout, fresh lists and adapter, then the category
                // request when a connection exists.
                initViews();
                break;
            case R.id.common_network:
                boolean hasNetwork = NetworkUtils.isConnected(this);
                if (hasNetwork) {
                    initViews();
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.titlebar_tonglif_save:
                // Toggles edit mode, and both ways uncheck select-all. BatchCallback reuses the
                // leave branch through performClick after a batch.
                if (adapter.isEditMode()) {
                    batchButton.setText("批量");
                    selectLayout.setVisibility(View.GONE);
                    adapter.setEditMode(false);
                    selectAllBox.setChecked(false);
                } else {
                    batchButton.setText("完成");
                    selectLayout.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    selectAllBox.setChecked(false);
                }
                break;
            case R.id.titlebar_tonglif_home_main:
                openActivity(SearchGoodsActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A position at or past the data size opens nothing.
        if (i < mediaList.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = mediaList.get(i).getUrl();
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed;
        // Back while editing only leaves edit mode and keeps the screen; any other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isEditMode()) {
            batchButton.setText("批量");
            selectLayout.setVisibility(View.GONE);
            adapter.setEditMode(false);
            selectAllBox.setChecked(false);
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    public void onMediaSelected(int position) {
    }

    @Override
    public void onMediaDeleted(int position) {
        showDeleteDialog(position);
    }

    @Override
    public void onMediaMoved(int position) {
        // Same category picker as showSortDialog, but for the single image at position; the local
        // adapter variable shadows the field.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
        //设置Dialog的宽全屏
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.FILL_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();
        SortListAdapter adapter = new SortListAdapter(categories, this, false);
        adapter.setListener(new SortItemSelectCallback(this, dialog, position));
        ListView categoryListView = (ListView)v.findViewById(R.id.sort_list);
        categoryListView.setAdapter(adapter);
        TextView titleView = (TextView)v.findViewById(R.id.list_title);
        View okButton = (View)v.findViewById(R.id.ok);
        View cancelButton = (View)v.findViewById(R.id.cancel);
        titleView.setText(getString(R.string.classification_choose_please));
        okButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new SortDialogCancelListener(this, dialog));
    }

    /** The image categories, {"data": [category, …]}: shown in the column, the first one loaded. */
    static class CategoryLoadCallback extends MediaRequestCallback {
        private final ImageTypeActivity activity;

        CategoryLoadCallback(ImageTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // A missing data array counts as empty, which hides the lists and shows the message
            // view.
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categories.clear();
            activity.categories.addAll(JSON.parseArray(data.toString(), Category.class));
            if (activity.categories.isEmpty()) {
                activity.dividerView.setVisibility(View.GONE);
                activity.dataLayout.setVisibility(View.GONE);
                activity.messageView.setVisibility(View.VISIBLE);
                return;
            }
            activity.dividerView.setVisibility(View.VISIBLE);
            // The column's loader calls loadMedia with append false, so each category choice
            // starts a fresh generation.
            CategoryColumn.show(activity, activity.categoryListView, activity.categories, new CategoryColumn.Loader() {
                @Override
                public void load(String categoryId) {
                    activity.loadMedia(categoryId, false);
                }
            });
        }

        @Override
        protected void onRefused() {
            // A refused or failed category load puts the error view in place of the data layout;
            // tapping it reruns setup.
            activity.dataLayout.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** One page of a category's images, {"data": {"pages": n, "source": [image, …]}}. */
    static class MediaLoadCallback extends MediaRequestCallback {
        private final ImageTypeActivity activity;
        private final int request;

        MediaLoadCallback(ImageTypeActivity activity) {
            super(activity);
            this.activity = activity;
            // Taken at enqueue time in loadMedia, after a fresh load has already bumped the
            // counter.
            this.request = activity.mediaRequest;
        }

        @Override
        protected void onData(JSONObject json) {
            // A reply to an older category load is dropped without touching the list.
            if (request != activity.mediaRequest) {
                return;
            }
            activity.loadMoreListView.loadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing pages value gives 0, after which the next load-more finds page >
            // totalPages and stops.
            activity.totalPages = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            // Appended, so earlier pages stay; fresh loads cleared the list before asking.
            activity.mediaList.addAll(JSON.parseArray(source.toString(), ArticleDetail.class));
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onRefused() {
            // A stale refusal is ignored too, so it cannot lower the page of the newer load.
            if (request != activity.mediaRequest) {
                return;
            }
            activity.loadMoreListView.loadComplete();
            // Steps back so the next scroll asks for the same page again; page 1 stays 1.
            if (activity.page > 1) {
                activity.page--;
            }
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** A batch change of the checked images went through: they leave this category's list, the edit mode ends. */
    static class BatchCallback extends MediaRequestCallback {
        private final ImageTypeActivity activity;
        private final ArrayList<String> ids;
        private final int message;

        BatchCallback(ImageTypeActivity activity, ArrayList<String> ids, int message) {
            super(activity);
            this.activity = activity;
            this.ids = ids;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            // Removes by id through the iterator, so several matches go in one pass without index
            // shifts.
            for (Iterator<ArticleDetail> it = activity.mediaList.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getId())) {
                    it.remove();
                }
            }
            // Leaves edit mode through the button's own click path, which resets the label, the
            // selection bar and select-all.
            if (activity.adapter.isEditMode()) {
                activity.batchButton.performClick();
            }
            activity.adapter.notifyDataSetChanged();
            activity.showToastById(message);
        }
    }

    static class BatchUpdateCallback extends BatchCallback {
        BatchUpdateCallback(ImageTypeActivity activity, ArrayList<String> ids) {
            super(activity, ids, R.string.success_class);
        }
    }

    static class BatchDeleteCallback extends BatchCallback {
        BatchDeleteCallback(ImageTypeActivity activity, ArrayList<String> ids) {
            super(activity, ids, R.string.success_delete);
        }
    }

    /** The image was deleted, or went to another category: it leaves the list. */
    static class ItemGoneCallback extends MediaRequestCallback {
        private final ImageTypeActivity activity;
        private final ArticleDetail item;
        private final int message;

        ItemGoneCallback(ImageTypeActivity activity, ArticleDetail item, int message) {
            super(activity);
            this.activity = activity;
            this.item = item;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            // Removes the captured object (ArrayList.remove uses equals), so the right row goes
            // even if rows moved while the request ran; if the object is gone, nothing is removed.
            activity.mediaList.remove(item);
            activity.adapter.notifyDataSetChanged();
            activity.showToastById(message);
        }
    }

    static class DeleteItemCallback extends ItemGoneCallback {
        DeleteItemCallback(ImageTypeActivity activity, ArticleDetail item) {
            super(activity, item, R.string.success_delete);
        }
    }

    static class UpdateCategoryCallback extends ItemGoneCallback {
        UpdateCategoryCallback(ImageTypeActivity activity, ArticleDetail item) {
            super(activity, item, R.string.success_class);
        }
    }

    static class DeleteConfirmListener implements View.OnClickListener {
        private final ImageTypeActivity activity;
        private final int position;
        private final Dialog dialog;

        DeleteConfirmListener(ImageTypeActivity activity, int position, Dialog dialog) {
            this.activity = activity;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismissed first, so the dialog closes whether or not deleteItem finds a connection.
            dialog.dismiss();
            activity.deleteItem(position);
        }
    }

    /** A category chosen for the checked images. */
    static class SortSelectCallback implements SortListAdapter.SortListAdapterListener {
        private final ImageTypeActivity activity;
        private final Dialog dialog;

        SortSelectCallback(ImageTypeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // Dismisses, then passes the category's id on; batchUpdateCategory checks for a
            // selection and a connection itself.
            dialog.dismiss();
            activity.batchUpdateCategory(item.getId());
        }
    }

    /** A category chosen for the image at the position. */
    static class SortItemSelectCallback implements SortListAdapter.SortListAdapterListener {
        private final ImageTypeActivity activity;
        private final Dialog dialog;
        private final int imagePosition;

        SortItemSelectCallback(ImageTypeActivity activity, Dialog dialog, int imagePosition) {
            this.activity = activity;
            this.dialog = dialog;
            this.imagePosition = imagePosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // position is the category row; imagePosition is the image chosen when the dialog
            // opened.
            dialog.dismiss();
            activity.updateCategory(imagePosition, item.getId());
        }
    }

    /**
     * Cancel only dismisses the dialog; the activity argument is not kept, as in the two cancel
     * listeners below.
     */
    static class SortCancelListener extends DismissDialogListener {
        SortCancelListener(ImageTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class DeleteCancelListener extends DismissDialogListener {
        DeleteCancelListener(ImageTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class SortDialogCancelListener extends DismissDialogListener {
        SortDialogCancelListener(ImageTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
