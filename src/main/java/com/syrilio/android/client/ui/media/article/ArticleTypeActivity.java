/*
 * Lets the user manage articles by category. It loads the article categories (wemediaType 1) into
 * a column, and each category picked there loads pages of its articles into a load-more list.
 * Control runs from loadCategories through CategoryLoadCallback to the CategoryColumn loader, then
 * to loadArticles and ArticleLoadCallback, which appends into the shared articles list that the
 * adapter displays. The title button toggles a batch mode in which rows are checked in
 * adapter.selectedMap, keyed by list position, and then deleted or moved together; single-row
 * delete and move arrive through the OnMediaActionListener callbacks. The fields page, totalPages
 * and articleRequest coordinate paging and let callbacks drop responses that belong to an earlier
 * category.
 */
package com.syrilio.android.client.ui.media.article;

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
import com.syrilio.android.client.adapter.ArticleListAdapter2;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.ArticleInfo;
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
import java.util.Set;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.CategoryColumn;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章分类
 */
public class ArticleTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * Set by the category column loader just before a first-page load; onLoadMore and the batch
     * callbacks reuse it to request the same category again.
     */
    String currentCategoryId;
    private ImageView backButton;
    private TextView titleText;
    Button batchButton;
    LinearLayout dataLayout;
    ListView categoryListView;
    View verticalLine;
    private LinearLayout selectLayout;
    private CheckBox selectAllBox;
    private Button deleteOptionButton;
    private Button sortOptionButton;
    /**
     * Wraps the same articles list instance, and its selectedMap keys are indexes into that list,
     * so the selection is cleared whenever the list is refilled from page one.
     */
    ArticleListAdapter2 adapter;
    ArrayList<Category> categories;
    ArrayList<ArticleInfo> articles;
    /**
     * One-based number of the page last requested; onLoadMore raises it before requesting, and
     * failures lower it again so the next scroll retries the same page.
     */
    private int page;
    /**
     * Overwritten from the server's "pages" value on every page response; onLoadMore stops
     * requesting once page passes it.
     */
    int totalPages;
    /**
     * Generation counter raised on every first-page load; each ArticleLoadCallback captures it, so
     * a late response for a previously chosen category is ignored instead of being appended to the
     * new list.
     */
    private int articleRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_audio_type);

        // 顶部导航
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        batchButton = (Button) findViewById(R.id.titlebar_tonglif_save);

        // data area
        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        verticalLine = findViewById(R.id.vertical_line);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.audio_listview);

        // 批量操作
        selectLayout = (LinearLayout) findViewById(R.id.select_linear);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        deleteOptionButton = (Button) findViewById(R.id.select_option1);
        sortOptionButton = (Button) findViewById(R.id.select_option2);

        // 错误提示页面
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);
        // Runs only after every view above has been looked up, because it registers listeners on
        // them and may start the first request.
        initData();
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.classification_manage));
        batchButton.setVisibility(View.VISIBLE);
        batchButton.setText("批量");
        backButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        deleteOptionButton.setOnClickListener(this);
        sortOptionButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // 初始化分类和列表
        categories = new ArrayList<>();
        articles = new ArrayList<>();
        // Callbacks mutate this one list in place and then call notifyDataSetChanged, so the list
        // object must never be replaced.
        adapter = new ArticleListAdapter2(this, articles);
        adapter.setMediaItemListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(adapter);
        loadMoreListView.setOnItemClickListener(this);

        // When offline at start, the data area is hidden and the network view shown; tapping that
        // view rebuilds the screen once a network is available.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadCategories();
        }else {
            dataLayout.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载文章分类
     */
    private void loadCategories() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        setLoadingCancelable(false);
        showLoading();
        HttpClient.get()
                .url("http://api.shop.example/wemedia/list-category")
                .addParams("wemediaType", String.valueOf(1))
                .build()
                .execute(new CategoryLoadCallback(this));
    }

    /**
     * 加载列表
     *
     * @param categoryId 分类Id
     * @param fromMore   是否是加载更多
     */
    final void loadArticles(String categoryId, boolean fromMore) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            // onLoadMore has already raised page before calling here, so it is rolled back and the
            // footer's loading state is ended; a later scroll then retries the same page.
            if (fromMore) {
                page--;
                loadMoreListView.loadMoreComplete();
            }
            return;
        }
        // 第一页
        if (!fromMore) {
            // A fresh load raises the generation before the callback below is built, because the
            // callback captures the value in its constructor. It then drops selections that index
            // into the old rows and resets paging, so switching from page 3 of one category
            // requests page 1 of the next.
            articleRequest++;
            adapter.selectedMap.clear();
            page = 1;
            totalPages = 1;
            articles.clear();
        }

        showLoading();
        // Pages hold 10 articles; the page parameter carries the current value of page, which is 1
        // for a fresh load and the raised value for load-more.
        HttpClient.get()
                .addParams("categoryId", categoryId)
                .addParams("type", "1")
                .addParams("page", String.valueOf(page))
                .addParams("perPage", String.valueOf(10))
                .url("https://api.shop.example/wemedia/list")
                .build()
                .execute(new ArticleLoadCallback(this));
    }


    /**
     * 获取选择的id
     */
    public ArrayList<String> getSelectedIds() {
        // Every key in the adapter's map counts as selected, whatever its Boolean value, and is
        // used as an index into articles to get the id. The result follows HashMap iteration order
        // rather than list order and is empty when nothing is checked.
        HashMap<Integer, Boolean> map = adapter.getSelectedMap();
        ArrayList<String> selectedIds = new ArrayList<>();
        if (!MapUtils.isEmpty(map)) {
            Set<Map.Entry<Integer, Boolean>> entrySet = map.entrySet();
            for (Map.Entry<Integer, Boolean> entry : entrySet) {
                Integer key = entry.getKey();
                if (!ListUtils.isEmpty(articles)) {
                    selectedIds.add(articles.get(key).getId());
                }
            }

        }
        return selectedIds;
    }

    /**
     * 批量修改
     *
     * @param categoryId 分类的id
     */
    public void batchUpdateCategory(String categoryId) {
        ArrayList<String> selectedIds = getSelectedIds();
        // With nothing checked only a toast is shown and no request is made; otherwise each id
        // becomes its own repeated wemediaIds form field, so ids a and b with category c are sent
        // as wemediaIds=a, wemediaIds=b, categoryId=c.
        if (selectedIds.size() <= 0) { // 未选中任何选项
            showToastRes(R.string.please_choose_article);
        } else {

            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                showLoading();
                RequestBuilder2 builder = HttpClient.post();
                for (int i = 0; i < selectedIds.size(); i++) {
                    builder.addParam(new FormParam("wemediaIds", selectedIds.get(i)));
                }
                builder.addParams("categoryId", categoryId);
                builder.url("http://api.shop.example/wemedia/batch-update-cateogry");
                builder.build().execute(new BatchUpdateCallback(this));
            }
        }
    }

    /**
     * 批量删除
     */
    public void batchDelete() {
        ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) { // 未选中任何选项
            showToastRes(R.string.please_choose_article);
        } else {

            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                showLoading();
                RequestBuilder2 builder = HttpClient.post();
                // The ids are added as repeated wemediaIds fields, from the last selected id to
                // the first.
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    builder.addParam(new FormParam("wemediaIds", selectedIds.get(i)));
                }
                builder.url("http://api.shop.example/wemedia/batch-delete-wemedia");
                builder.build().execute(new BatchDeleteCallback(this));
            }
        }
    }

    /**
     * 分类
     */
    private void showSortDialog() {
        // The picker lists the same categories loaded for the column. Choosing one dismisses the
        // dialog and moves every checked article, and the ok button is hidden because tapping a
        // row acts at once.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();

        SortListAdapter sortAdapter = new SortListAdapter(categories, this, false);
        sortAdapter.setListener(new SortItemClickListener(this, dialog));

        ListView sortList = (ListView) view.findViewById(R.id.sort_list);
        sortList.setAdapter(sortAdapter);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        View okBtn = view.findViewById(R.id.ok); // 隐藏
        View cancelBtn = view.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.classification_choose_please));
        okBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new SortCancelListener(this, dialog));
    }

    /**
     * 删除弹窗
     */
    public void showDeleteDialog(final int position) {
        // The row position is fixed when the dialog opens; the ok button dismisses the dialog and
        // then deletes the article at that position.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();
        TextView tipsText = (TextView) view.findViewById(R.id.tips);
        tipsText.setText("确定删除该文章吗?");
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        View okBtn = view.findViewById(R.id.ok);
        okBtn.setOnClickListener(new DeleteConfirmListener(this, position, dialog));
        cancelBtn.setOnClickListener(new DeleteCancelListener(this, dialog));
    }

    /**
     * 删除文章
     */
    final void deleteArticle(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        // The ArticleInfo object itself is handed to the callback, which removes it by object
        // rather than by index, so the row removed is this article even if positions shift before
        // the response.
        ArticleInfo info = articles.get(position);
        showLoading();
        HttpClient.get()
                .addParams("wemediaId", info.getId())
                .url("http://api.shop.example/wemedia/delete-wemedia")
                .build()
                .execute(new DeleteCallback(this, info));
    }

    /**
     * 更换分类
     *
     * @param position   当前文章的下标
     * @param categoryId 分类id
     */
    private void updateArticleCategory(int position, String categoryId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showLoading();
        ArticleInfo info = articles.get(position);
        // This request identifies the article by getWemediaId(), while the delete and batch
        // requests use getId().
        String id = info.getWemediaId();
        HttpClient.post()
                .addParams("wemediaId", id)
                .addParams("categoryId", categoryId)
                .url("http://api.shop.example/wemedia/update-cateogry")
                .build()
                .execute(new UpdateCategoryCallback(this, info));
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the check. With totalPages 3 and page 3, page becomes
        // 4, which exceeds 3, so the last-page toast is shown and page stays past the limit until
        // the next fresh load resets it.
        page++;
        if (page <= totalPages) {
            loadArticles(currentCategoryId, true);
        } else {
            showToast(getString(R.string.request_last));
            loadMoreListView.loadMoreComplete();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Retrying rebuilds the whole screen: it sets the layout again, rebinds the views
                // and reloads the categories.
                initViews();
                break;
            case R.id.common_network:
                if (NetworkUtils.isNetworkAvailable(this)){
                    initViews();
                }
                break;
            case R.id.titlebar_tonglif_back: // 返回按钮
                finish();
                break;
            case R.id.titlebar_tonglif_save: // 批量选择
                // Both branches uncheck select-all, so entering or leaving batch mode always
                // starts with the box cleared.
                if (adapter.isEditMode()) { // 编辑状态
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
            case R.id.titlebar_tonglif_home_main: // 搜索按钮
                openActivity(SearchGoodsActivity.class);
                break;
            case R.id.select_all: // 全选
                // Checking the box marks every index from 0 to size-1 as selected; unchecking
                // empties the map.
                if (selectAllBox.isChecked()) { // 选中
                    for (int i = 0; i < articles.size(); i++) {
                        adapter.selectedMap.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.selectedMap.clear();
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.select_option1: // 批量删除
                batchDelete();
                break;
            case R.id.select_option2: // 批量移动分类
                // A move first asks for the target category; the check for an empty selection
                // happens only after a category is picked.
                showSortDialog();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key, while in batch mode, leaves batch mode in the same steps as the done
        // button and consumes the key, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isEditMode()) { // 编辑状态下，按返回键退出编辑
            batchButton.setText("批量");
            selectLayout.setVisibility(View.GONE);
            adapter.setEditMode(false);
            selectAllBox.setChecked(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 预览文章
        if (position < articles.size()) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", articles.get(position).getUrl());
            startActivity(intent);
        }
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        showDeleteDialog(position);
    }

    /**
     * 更换分类
     *
     * @param position 当前item的索引
     */
    @Override
    public void onMediaMoved(int position) {

        // Uses the same picker layout as the batch move, but the chosen category is applied only
        // to the article at this position through CategoryChooseListener.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();
        SortListAdapter sortAdapter = new SortListAdapter(categories, this, false);
        sortAdapter.setListener(new CategoryChooseListener(this, dialog, position));

        ListView sortList = (ListView) view.findViewById(R.id.sort_list);
        sortList.setAdapter(sortAdapter);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        View okBtn = view.findViewById(R.id.ok); // 隐藏
        View cancelBtn = view.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.classification_choose_please));
        okBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new CategoryCancelListener(this, dialog));
    }

    /** The article categories, {"data": [category, …]}: shown in the column, the first one loaded. */
    static class CategoryLoadCallback extends MediaRequestCallback {
        private final ArticleTypeActivity activity;

        CategoryLoadCallback(ArticleTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.dismissLoading();
            // A missing "data" key gives an empty array, so the list is cleared and the no-data
            // state shown.
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categories.clear();
            activity.categories.addAll(JSON.parseArray(data.toString(), Category.class));
            // With no categories the divider is hidden and no article request is made.
            if (activity.categories.isEmpty()) {
                activity.verticalLine.setVisibility(View.GONE);
                activity.showNoData(true);
                return;
            }
            activity.verticalLine.setVisibility(View.VISIBLE);
            CategoryColumn.show(activity, activity.categoryListView, activity.categories, new CategoryColumn.Loader() {
                @Override
                public void load(String categoryId) {
                    // The category is stored before loading so that load-more and the reloads
                    // after batch actions target the same category.
                    activity.currentCategoryId = categoryId;
                    activity.loadArticles(categoryId, false);
                }
            });
        }

        @Override
        protected void onRefused() {
            activity.dismissLoading();
            // Hides the data area in favour of the error view, and a tap on that view rebuilds the
            // screen; transport failures take the same path.
            activity.dataLayout.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** One page of a category's articles, {"data": {"pages": n, "source": [article, …]}}. */
    static class ArticleLoadCallback extends MediaRequestCallback {
        private final ArticleTypeActivity activity;
        private final int request;

        ArticleLoadCallback(ArticleTypeActivity activity) {
            super(activity);
            this.activity = activity;
            // Captures the generation that is current when the request is sent; loadArticles has
            // already raised it for a fresh load.
            this.request = activity.articleRequest;
        }

        @Override
        protected void onData(JSONObject json) {
            // A newer fresh load has superseded this request, so neither the list nor the loading
            // state is touched.
            if (request != activity.articleRequest) {
                return;
            }
            activity.dismissLoading();
            activity.loadMoreListView.loadMoreComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing "pages" gives 0, so the next onLoadMore finds page greater than totalPages
            // and shows the last-page toast.
            activity.totalPages = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            // Rows are appended; a fresh load has already emptied the list before its request.
            activity.articles.addAll(JSON.parseArray(source.toString(), ArticleInfo.class));
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onRefused() {
            if (request != activity.articleRequest) {
                return;
            }
            activity.dismissLoading();
            activity.loadMoreListView.loadMoreComplete();
            // Rolls back the raise made by onLoadMore so the next scroll retries the same page;
            // page 1 is never lowered.
            if (activity.page > 1) {
                activity.page--;
            }
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** A batch change went through: the category is loaded anew and the edit mode left. */
    static class BatchDoneCallback extends MediaRequestCallback {
        private final ArticleTypeActivity activity;
        private final int message;

        BatchDoneCallback(ArticleTypeActivity activity, int message) {
            super(activity);
            this.activity = activity;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            // Reloads the current category from page one, which also clears the selection. The
            // loading indicator is not dismissed here; the reload's callback dismisses it.
            activity.loadArticles(activity.currentCategoryId, false);
            // Runs the title button's toggle, whose edit-mode branch leaves batch mode and
            // unchecks select-all.
            activity.batchButton.performClick();
            activity.showToastById(message);
        }
    }

    static class BatchUpdateCallback extends BatchDoneCallback {
        BatchUpdateCallback(ArticleTypeActivity activity) {
            super(activity, R.string.success_class);
        }
    }

    static class BatchDeleteCallback extends BatchDoneCallback {
        BatchDeleteCallback(ArticleTypeActivity activity) {
            super(activity, R.string.success_delete);
        }
    }

    /** The article left this category (deleted, or moved to another): it leaves the list. */
    static class ArticleGoneCallback extends MediaRequestCallback {
        private final ArticleTypeActivity activity;
        private final ArticleInfo info;
        private final int message;

        ArticleGoneCallback(ArticleTypeActivity activity, ArticleInfo info, int message) {
            super(activity);
            this.activity = activity;
            this.info = info;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.dismissLoading();
            // Removes the article by object, as captured when the request was made.
            activity.articles.remove(info);
            activity.adapter.notifyDataSetChanged();
            activity.showToastById(message);
        }
    }

    static class DeleteCallback extends ArticleGoneCallback {
        DeleteCallback(ArticleTypeActivity activity, ArticleInfo info) {
            super(activity, info, R.string.success_delete);
        }
    }

    static class UpdateCategoryCallback extends ArticleGoneCallback {
        UpdateCategoryCallback(ArticleTypeActivity activity, ArticleInfo info) {
            super(activity, info, R.string.success_class);
        }
    }

    /** The ok button of the delete dialog. */
    static class DeleteConfirmListener implements View.OnClickListener {
        private final ArticleTypeActivity activity;
        private final int position;
        private final Dialog dialog;

        DeleteConfirmListener(ArticleTypeActivity activity, int position, Dialog dialog) {
            this.activity = activity;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the request starts, so the loading indicator is not
            // shown behind it.
            dialog.dismiss();
            activity.deleteArticle(position);
        }
    }

    /** A category chosen for the checked articles. */
    static class SortItemClickListener implements SortListAdapter.SortListAdapterListener {
        private final ArticleTypeActivity activity;
        private final Dialog dialog;

        SortItemClickListener(ArticleTypeActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            activity.batchUpdateCategory(item.getId());
        }
    }

    /** A category chosen for the article at the position. */
    static class CategoryChooseListener implements SortListAdapter.SortListAdapterListener {
        private final ArticleTypeActivity activity;
        private final Dialog dialog;
        /**
         * Index of the article being moved, which is separate from the category index passed to
         * onSortItemClick.
         */
        private final int articlePosition;

        CategoryChooseListener(ArticleTypeActivity activity, Dialog dialog, int articlePosition) {
            this.activity = activity;
            this.dialog = dialog;
            this.articlePosition = articlePosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            activity.updateArticleCategory(articlePosition, item.getId());
        }
    }

    static class DeleteCancelListener extends DismissDialogListener {
        DeleteCancelListener(ArticleTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class SortCancelListener extends DismissDialogListener {
        SortCancelListener(ArticleTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class CategoryCancelListener extends DismissDialogListener {
        CategoryCancelListener(ArticleTypeActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
