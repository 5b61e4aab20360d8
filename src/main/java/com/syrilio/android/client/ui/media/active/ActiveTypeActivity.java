/*
 * Manages activities by category: a column of categories, and a paged list of the chosen
 * category's activities. Each activity can be deleted, or moved to another category, through a
 * dialog. Setup runs initViews, then initData, then loadCategories. CategoryListCallback fills
 * categories and hands them to CategoryColumn with a loader that calls loadActivities for a fresh
 * category. ActiveListCallback appends each page to activities, which categoryAdapter shows.
 * activeRequest counts fresh category loads so that replies for an earlier category are dropped.
 * Delete and move requests each remove their Active from the list when they succeed.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ActiveTypeAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.Active;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.shop.looksupply.SearchGoodsActivity;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.CategoryColumn;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动管理--》活动类别管理
 */
public class ActiveTypeActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener,ActiveTypeAdapter.OnDeleteClickListener
        , ActiveTypeAdapter.OnCategoryClickListener, LoadMoreListView.OnLoadMoreListener {

    /**
     * Holds the category column and the activity list. It is hidden when the network or a request
     * fails.
     */
    LinearLayout dataLayout ;
    View verticalLine;
    ListView categoryListView;
    ActiveTypeAdapter categoryAdapter;
    private ImageView backButton;//顶部Title中的back
    private TextView titleView;//顶部Title中的文字
    /**
     * Shared list behind categoryAdapter. Loads, deletes and moves all change it in place.
     */
    ArrayList<Active> activities;
    /**
     * Filled by the category reply and reused as the choices in the move dialog.
     */
    ArrayList<Category> categories;
    private int pageNo;
    /**
     * Page count from the last reply, or 0 if the reply had none.
     */
    int totalPages;
    /**
     * Category of the last load, reused by onLoadMore.
     */
    private String categoryId;
    /**
     * Raised on each fresh category load. Each ActiveListCallback compares its snapshot with this
     * value.
     */
    private int activeRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_type);
        initViews();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        dataLayout = (LinearLayout) findViewById(R.id.data_linear);
        categoryListView = (ListView) findViewById(R.id.category_listview);
        verticalLine = findViewById(R.id.vertical_line);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.active_listview);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        networkView = findViewById(R.id.common_network);


        // initViews ends in initData. Running initViews again, as the error views do, rebinds
        // listeners, builds new lists and a new adapter, and reloads the categories.
        initData();
        }

    @Override
    protected void initData() {
        titleView.setText(getString(R.string.active_category_manage));
        backButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        categories = new ArrayList<Category>();
        activities = new ArrayList<Active>();
        categoryAdapter = new ActiveTypeAdapter(this,activities);
        loadMoreListView.setLoadMoreListen(this);
        categoryAdapter.setOnDeleteClickListener(this);
        categoryAdapter.setOnCategoryClickListener(this);
        loadMoreListView.setAdapter(categoryAdapter);
        loadMoreListView.setOnItemClickListener(this);

        // When offline, the data is hidden and the network view is shown. Tapping that view reruns
        // setup once the network is back.
        if(NetworkUtils.isNetworkAvailable(this)){
            loadCategories();
        }else {
            dataLayout.setVisibility(View.GONE);
            networkView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取活动分类列表
     */
    private void loadCategories() {
        // Clears any earlier no-data, error or network view before the request.
        showNoData(false);
        dataLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        networkView.setVisibility(View.GONE);
        showLoading();
        HttpClient.get()
                .url("https://api.app.example/shop-activity/category-list")
                .build().execute(new CategoryListCallback(this));
    }

    /**
     * 获取某一类别的活动列表
     */
    final void loadActivities(String categoryId,boolean isLoadMore) {
        // A fresh load starts from page one with an empty list and raises activeRequest, so
        // replies still due for the previous category are ignored. Load-more keeps the list and
        // uses the pageNo that onLoadMore already advanced.
        if(!isLoadMore){
            pageNo = 1;
            totalPages = 1;
            activities.clear();
            activeRequest++;
        }

        // Saved so that later load-more requests ask for the same category.
        this.categoryId = categoryId;
        showLoading();//显示加载状态
        HttpClient.get()
                .addParams("categoryId", categoryId)
                .addParams("page",String.valueOf(pageNo))
                .addParams("perPage",String.valueOf(10))
                .url("https://api.app.example/shop-activity/list")
                .build().execute(new ActiveListCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_tonglif_back://back
                finish();
                break;
            case R.id.common_error://加载错误,点击刷新
                // Reruns the whole setup, including the category request.
                initViews();
                break;
            case R.id.common_network://网络错误，，点击刷新
                if(NetworkUtils.isNetworkAvailable(this)){
                    initViews();
                }
                break;
            case R.id.titlebar_tonglif_home_main:
                openActivity(SearchGoodsActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks at positions past the last activity are ignored.
        if(position<activities.size()){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url",activities.get(position).getUrl());
            startActivity(intent);
        }
    }

    @Override
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this,R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new,null);
        Window window = dialog.getWindow();
        // Fifty pixels of padding on each side, with a width that matches the parent, so the
        // dialog spans the screen minus these margins.
        window.getDecorView().setPadding(50,0,50,0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(dialogView);
        dialog.show();
        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        tips.setText("确定删除该活动吗?");
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);
        View okBtn = dialogView.findViewById(R.id.ok);

        // The position is fixed when the dialog opens and used when ok is tapped.
        okBtn.setOnClickListener(new DeleteConfirmListener(this,position,dialog));
        cancelBtn.setOnClickListener(new DeleteCancelListener(this,dialog));
    }

    @Override
    public void showCategoryDialog(final int position) {
        final Dialog dialog = new Dialog(this,R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_active_type_list, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50,0,50,0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.setContentView(dialogView);
        dialog.show();
        // Offers the same categories list that the column shows.
        SortListAdapter adapter=new SortListAdapter(categories,this,false);
        ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);
        adapter.setListener(new CategorySelectListener(this,dialog,position));

        View cancelBtn= dialogView.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new CategoryDialogCancelListener(this, dialog));
    }

    /**
     *活动分类
     */
    private void addToCategory(int position,int catPosition){
        // Both positions index the lists as they stand when the choice is made.
        Active active=activities.get(position);
        Category category=categories.get(catPosition);

        showProgressDialog(getString(R.string.active_is_category));

        // The "activityIds" parameter carries the single id of this activity.
        HttpClient.post()
                .addParams("activityIds",active.getId())
                .addParams("categoryId",category.getId())
                .url("https://api.app.example/shop-activity/add-to-category")
                .build().execute(new AddToCategoryCallback(this,active));
    }

    private void deleteActivity(int position){
        final Active active = activities.get(position);
        // The progress dialog stays up while the delete request runs.
        showProgressDialog("正在删除活动");

        HttpClient.post()
                .addParams("activityId",active.getId())
                .url("https://api.app.example/shop-activity/delete")
                .build().execute(new DeleteActiveCallback(this,active));
    }

    @Override
    public void onLoadMore() {
        // Advances first, then checks. For example, with totalPages 2, a third load-more makes
        // pageNo 3, which is more than 2, so it shows the last-page toast without a request.
        pageNo++;
        if(pageNo<=totalPages){
            loadActivities(categoryId,true);
        }else {
            showToast(getString(R.string.request_last));
            loadMoreListView.loadComplete();
        }
    }

    /** The activity categories, {"data": [category, …]}: shown in the column, the first one loaded. */
    static class CategoryListCallback extends MediaRequestCallback {
        private final ActiveTypeActivity activity;

        CategoryListCallback(ActiveTypeActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // Clears the loading view before anything else, whether the category list turns out
            // empty or not.
            activity.dismissLoading();
            JSONArray data = JsonUtils.getJSONArray(json, "data", new JSONArray());
            activity.categories.clear();
            // fastjson parses the array text into Category objects. The list is cleared first, so
            // a reload replaces the categories and does not add to them.
            activity.categories.addAll(JSON.parseArray(data.toString(), Category.class));
            // With no categories, the divider is hidden, the no-data view is shown, and no
            // activity request is made.
            if (activity.categories.isEmpty()) {
                activity.verticalLine.setVisibility(View.GONE);
                activity.showNoData(true);
                return;
            }
            activity.verticalLine.setVisibility(View.VISIBLE);
            // Activities load only through this loader, which always asks for a fresh first page
            // of the chosen category.
            CategoryColumn.show(activity, activity.categoryListView, activity.categories, new CategoryColumn.Loader() {
                @Override
                public void load(String categoryId) {
                    activity.loadActivities(categoryId, false);
                }
            });
        }

        @Override
        protected void onRefused() {
            activity.dismissLoading();
            // Hides the data and shows the error view. Tapping it reruns setup.
            activity.dataLayout.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** One page of a category's activities, {"data": {"pages": n, "source": [activity, …]}}. */
    static class ActiveListCallback extends MediaRequestCallback {
        private final ActiveTypeActivity activity;
        private final int request;

        ActiveListCallback(ActiveTypeActivity activity) {
            super(activity);
            this.activity = activity;
            this.request = activity.activeRequest;
        }

        @Override
        protected void onData(JSONObject json) {
            // A reply for an earlier category load is dropped, so it cannot mix rows into the
            // current list.
            if (request != activity.activeRequest) {
                return;
            }
            activity.dismissLoading();
            activity.loadMoreListView.loadComplete();
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // Set from the reply. A missing "pages" gives 0, so the next load-more stops with the
            // last-page toast.
            activity.totalPages = JsonUtils.getInt(data, "pages", 0);
            JSONArray source = JsonUtils.getJSONArray(data, "source", new JSONArray());
            activity.activities.addAll(JSON.parseArray(source.toString(), Active.class));
            activity.categoryAdapter.notifyDataSetChanged();
            // The no-data view depends on the whole list, not on this page.
            activity.showNoData(activity.activities.isEmpty());
        }

        @Override
        protected void onRefused() {
            if (request != activity.activeRequest) {
                return;
            }
            // Steps the page back so the next load-more retries it. The page never drops below 1.
            if (activity.pageNo > 1) {
                activity.pageNo--;
            }
            activity.dismissLoading();
            activity.loadMoreListView.loadComplete();
        }

        @Override
        protected void onFailed() {
            onRefused();
        }
    }

    /** The ok button of the delete dialog: deletes the activity at the position. */
    static class DeleteConfirmListener implements View.OnClickListener {
        private final ActiveTypeActivity activity;
        private final int position;
        private final Dialog dialog;

        DeleteConfirmListener(ActiveTypeActivity activity, int position, Dialog dialog) {
            this.activity = activity;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog before the request starts, so the progress dialog is shown on its
            // own.
            dialog.dismiss();
            activity.deleteActivity(position);
        }
    }

    /** The cancel button of a dialog: closes it. */
    static class DeleteCancelListener implements View.OnClickListener {
        private final Dialog dialog;

        /**
         * Only the dialog is kept. The activity argument is accepted but not stored.
         */
        DeleteCancelListener(ActiveTypeActivity activity, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the dialog and sends no request.
            dialog.dismiss();
        }
    }

    /** A category chosen in the category dialog: the activity at the position goes into it. */
    static class CategorySelectListener implements SortListAdapter.SortListAdapterListener {
        private final ActiveTypeActivity activity;
        private final Dialog dialog;
        private final int position;

        CategorySelectListener(ActiveTypeActivity activity, Dialog dialog, int position) {
            this.activity = activity;
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onSortItemClick(int catPosition, Category item) {
            // catPosition indexes categories, and position indexes activities, as the lists stand
            // at this moment.
            dialog.dismiss();
            activity.addToCategory(position, catPosition);
        }
    }

    /**
     * Adds no behaviour of its own. It closes the category dialog through the inherited onClick.
     */
    static class CategoryDialogCancelListener extends DeleteCancelListener {
        CategoryDialogCancelListener(ActiveTypeActivity activity, Dialog dialog) {
            super(activity, dialog);
        }
    }

    /** The activity went into the chosen category: it leaves the list of this one. */
    static class AddToCategoryCallback extends MediaRequestCallback {
        private final ActiveTypeActivity activity;
        private final Active active;

        AddToCategoryCallback(ActiveTypeActivity activity, Active active) {
            super(activity);
            this.activity = activity;
            this.active = active;
        }

        @Override
        protected void onData(JSONObject json) {
            // The activity has moved out of the shown category, so it is removed from this list.
            activity.showToastById(R.string.success_class);
            // Removes the Active object captured when the request was sent, not an index, so it
            // targets that item even if positions have shifted since.
            activity.activities.remove(active);
            activity.categoryAdapter.notifyDataSetChanged();
        }
    }

    /** The activity was deleted: it leaves the list. */
    static class DeleteActiveCallback extends MediaRequestCallback {
        private final ActiveTypeActivity activity;
        private final Active active;

        DeleteActiveCallback(ActiveTypeActivity activity, Active active) {
            super(activity);
            this.activity = activity;
            this.active = active;
        }

        @Override
        protected void onData(JSONObject json) {
            activity.showToastById(R.string.success_delete);
            // Removes the deleted Active by object rather than by position, for the same reason as
            // a move.
            activity.activities.remove(active);
            activity.categoryAdapter.notifyDataSetChanged();
        }
    }
}
