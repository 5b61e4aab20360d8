/*
 * Shows the signed-in user's images as a server-paged list, ten per page, with an optional
 * category filter, and lets the user delete or recategorize one image or the checked set. onResume
 * calls reloadList, which resets paging, builds a fresh adapter over mediaList and requests page
 * 1, and it also refills categoryList for the category dialogs. Page callbacks append to mediaList
 * and post a message to the handler, which switches between the list, empty and error views;
 * onLoadMore advances currentPage until it passes totalPages. Each delete or category change
 * reloads from page 1 on success, and status 1 on those and on page loads opens the login screen.
 */
package com.syrilio.android.client.ui.media.image;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.SortSingleAdapter.OnItemCheckedListener;
import com.syrilio.android.client.adapter.media.MediaImageAdapter;
import com.syrilio.android.client.adapter.media.MediaImageAdapter.OnDeleteListener;
import com.syrilio.android.client.adapter.media.MediaImageAdapter.OnGroupListener;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;
import com.syrilio.android.client.view.NavListView.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @功能描述 : 我的图片
 */
public class MyImageFragment extends BaseFragment implements
        OnClickListener, OnDeleteListener, OnGroupListener,
        LoadMoreListener {

    /**
     * Set by the host before onCreateView runs, because onCreateView copies these three values
     * into the list view's fields and never reads them again.
     */
    public ScrollView scrollView;
    public int listPaddingTop;
    public int listPaddingBottom;

    /**
     * Created in onCreateView; reloadList only attaches the adapter and listener when it is
     * non-null.
     */
    private NavListView listView;
    /**
     * Held per instance. It is null until the first reloadList, and
     * setAllSelected, selectAll and clearSelection all use it.
     */
    private MediaImageAdapter adapter;

    /**
     * The four views below share one container with the list, and the show*View methods keep
     * exactly one of the four visible.
     */
    private View errorView; // 加载失败
    private View messageView;
    private View networkErrorView; // 网络错误
    private TextView errorMessageView; // 错误信息

    /**
     * Category filter for page requests; 0 sends no wemediaType parameter, and any other value is
     * sent as that parameter.
     */
    private int sortType = 0;

    /**
     * One-based page counters. totalPages comes from the "pages" field of each successful
     * response, and currentPage is raised by onLoadMore and lowered again when a load fails.
     */
    private int totalPages = 1; // 总共页数
    private int currentPage = 1; // 当前页号

    /**
     * The same list object is handed to each new adapter, so pages appended here show up after
     * notifyDataSetChanged; reloadList clears a non-empty list in place before page 1.
     */
    private ArrayList<MediaImage> mediaList;
    /**
     * Filled by loadCategories and read by both category dialogs, which index it with the position
     * of the chosen row; it is set to null when the category request fails or returns a non-zero
     * status.
     */
    private ArrayList<SortInfo> categoryList;
    /**
     * Set once onLoadMore runs past the last page and reset only by setSortType.
     */
    private boolean reachedEnd;

    private Intent loginIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so the returned view takes its layout params from the
        // container it is added to.
        View view = inflater.inflate(R.layout.common_fragment_navlistview, null);
        listView = (NavListView) view.findViewById(R.id.listView);
        // Hands the host-provided scroll view and the two int fields to the list view; changing
        // them later has no effect on a list that is already built.
        listView.parentScrollView = scrollView;
        listView.savedCount = listPaddingTop;
        listView.savedFirstPosition = listPaddingBottom;
        errorView = view.findViewById(R.id.common_error);
        messageView = view.findViewById(R.id.common_message);
        networkErrorView = view.findViewById(R.id.common_network);
        errorMessageView = (TextView) view.findViewById(R.id.common_error_message_add);
        // Makes the extra error message line inside the error layout visible.
        errorMessageView.setVisibility(View.VISIBLE);
        // Binds this fragment as click handler for the three status views; onClick acts on the
        // error and network views.
        bindClickListeners();
        return view;
    }

    /**
     * 清空选择并设置编辑模式
     */
    public void setAllSelected(boolean selected) {
        // Needs a non-null adapter, so it can only run after the first reloadList. Checks are
        // cleared first, so setAllSelected(false) leaves the adapter out of edit mode with no
        // checked rows.
        adapter.getCheckedItems().clear();
        adapter.setEditMode(selected);
        adapter.notifyDataSetChanged();
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        messageView.setOnClickListener(this);
    }

    /**
     * 加载分类
     */
    private void loadCategories() {

        // Without network the category list keeps whatever onResume gave it, which is an empty
        // list, and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            getBaseActivity().showToast(getString(R.string.request_check_net));

        } else {

            // A fresh list is made before the request so the success callback has something to
            // append to.
            categoryList = new ArrayList<SortInfo>();

            GetBuilder builder = OkHttpClientManager.getBuilder();
            // The category list is requested with wemediaType 2, the same value loadMediaPage
            // sends as "type".
            builder.url("https://api.media.example/wemedia/list-category")
                    .addParam("wemediaType", String.valueOf(2)).build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                            e.printStackTrace();

                            LogUtils.logError(tag, "onError", e.toString());

                            // After a failure the list stays null until the next onResume calls
                            // loadCategories again.
                            categoryList = null;

                        }

                        @Override
                        public void onSuccess(String result) {
                            LogUtils.logError(tag, "onSuccess", result);

                            // An unparseable body becomes an empty object, so statusCode falls
                            // back to -1 and the default branch nulls the list.
                            JSONObject jsonObject = JsonUtils
                                    .parseJSONObject(result, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,
                                    "statusCode", -1);

                            switch (statusCode) {

                                case 0:

                                    JSONArray arrayData = JsonUtils.getJSONArray(
                                            jsonObject, "data", new JSONArray());
                                    ArrayList<SortInfo> dataList = JsonParser2
                                            .parseSortedNames(arrayData);
                                    // Only a 0 status adds the categories; they are appended, not
                                    // replaced, to the list created before the request.
                                    categoryList.addAll(dataList);

                                    break;
                                default:

                                    categoryList = null;

                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 加载图片列表
     */
    private void loadMediaPage(final int index, int sortType) {

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            // Without network, a first-page load swaps the list for the network error view. A
            // later page shows a toast and steps the counter back, so rows already shown stay on
            // screen.
            if (index == 1) {

                showNetworkErrorView(true);

            } else {

                getBaseActivity().showToast(getString(R.string.request_check_net));

                currentPage--;
            }

            listView.setLoading(false);

        } else {

            // A first page, or any page when nothing is loaded yet, resets totalPages to 1, brings
            // the list back from any empty or error view and shows the blocking progress dialog.
            if (mediaList.size() == 0 || index == 1) {

                totalPages = 1;

                showEmptyView(false);
                getBaseActivity().showProgress();
            }

            // Turns load-more back on, since onLoadMore turns it off once the last page has been
            // passed.
            listView.setMore(true);

            if (index == 1) {

                // A first page load starts without the footer.
                listView.hideFooter();
            }

            LogUtils.logError(tag, "sort", "" + sortType);

            GetBuilder builder = OkHttpClientManager.getBuilder();
            // Category 0 leaves out wemediaType so the server returns every category.
            if (sortType != 0) {
                builder.addParam("wemediaType", String.valueOf(sortType));
            }
            // Asks for page "index" with 10 items per page, type 2; example: index 3 asks for the
            // third block of ten.
            builder.addParam("type", String.valueOf(2))
                    .addParam("page", String.valueOf(index))
                    .addParam("perPage", String.valueOf(10))
                    .url("https://api.media.example/wemedia/list")
                    .build().enqueue(new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {

                    // Failures clear the progress dialog and the loading flag, then the handler
                    // decides what the user sees.
                    getBaseActivity().dismissProgress();

                    e.printStackTrace();

                    LogUtils.logError(tag, "onError", e.toString());

                    listView.setLoading(false);

                    // Message 1004: on page 1 the handler shows the error view; on a later page it
                    // steps currentPage back so the next scroll asks for the same page again.
                    handler.sendEmptyMessage(1004);

                }

                @Override
                public void onSuccess(String result) {

                    getBaseActivity().dismissProgress();

                    listView.setLoading(false);

                    LogUtils.logError(tag, "onSuccess", result);
                    JSONObject jsonObject = JsonUtils
                            .parseJSONObject(result, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject,
                            "statusCode", -1);

                    switch (statusCode) {

                        case 0:

                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data",
                                    new JSONObject());
                            // A missing "pages" field gives 0, so the next onLoadMore finds
                            // currentPage 2 above 0 and stops paging.
                            totalPages = JsonUtils.getInt(data, "pages", 0);

                            JSONArray dataArray = JsonUtils.getJSONArray(data, "source",
                                    new JSONArray());
                            ArrayList<MediaImage> pageData = JsonParser2.parseWemediaImages(dataArray);

                            // Appends so earlier pages stay on screen; reloadList clears the list
                            // before a new page 1.
                            mediaList.addAll(pageData);

                            // Message 1003: the handler shows the empty view if the list is still
                            // empty, otherwise refreshes the adapter.
                            handler.sendEmptyMessage(1003);

                            break;

                        // An expired session opens the login screen; no handler message is sent,
                        // so the views and page counter stay as they were.
                        case 1:

                            loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(loginIntent);
                            getBaseActivity().showToastById(R.string.request_overdue);
                            break;

                        default:

                            // Any other status shows the server's "msg" text and is then handled
                            // like a network failure.
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    private void reloadList() {

        // Paging restarts from page 1 of 1 until the response gives the real page count.
        currentPage = 1;
        totalPages = 1;

        // A non-empty list is cleared in place; otherwise a new list is created.
        if (!ListUtils.isEmpty(mediaList)) {

            mediaList.clear();

        } else {

            mediaList = new ArrayList<MediaImage>();
        }

        // A new adapter on every reload, so checked items and edit mode from before are dropped.
        // The adapter field belongs to this fragment instance.
        adapter = new MediaImageAdapter(getBaseActivity(), mediaList);
        // The new adapter reports row delete and group taps back to onDelete and onGroup.
        adapter.setDeleteListener(this);
        adapter.setGroupListener(this);

        // reloadList can run before the view exists, so the list view is only wired up when it has
        // been created; the page request is sent either way.
        if (listView != null) {

            listView.setAdapter(adapter);
        }

        if (listView != null) {

            listView.setMoreLoadListener(this);
            listView.setHeaderDividersEnabled(false);
        }

        // Always requests page 1 with the current category filter.
        this.loadMediaPage(currentPage, sortType);
    }

    /**
     * With true only the empty message shows; with false only the list shows.
     */
    protected void showEmptyView(boolean isEmpty) {

        if (isEmpty) {

            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

        } else {

            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * With true only the load-error view shows; with false only the list shows.
     */
    protected void showErrorView(boolean isError) {

        if (isError) {

            errorView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

        } else {

            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * With true only the network-error view shows; with false only the list shows.
     */
    protected void showNetworkErrorView(boolean isNetworkError) {

        if (isNetworkError) {

            networkErrorView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

        } else {

            networkErrorView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 切换分类
     */
    public void setSortType(int sortType) {

        // Store the filter before reloadList, which reads it when it requests page 1.
        this.sortType = sortType;

        // Clears the end-of-list flag so the new category can page to its own end.
        reachedEnd = false;

        this.reloadList();
    }

    @Override
    public void onClick(View v) {

        // Both retry views reload from page 1; the network view checks connectivity first and only
        // shows a toast while it is still offline.
        switch (v.getId()) {

            case R.id.common_error:

                reloadList();

                break;

            case R.id.common_network:

                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

                    getBaseActivity().showToastById(R.string.request_check_net);

                } else {

                    reloadList();
                }

                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-requests page 1 and the category list, so the screen refreshes after
        // returning from login or any other screen.
        this.reloadList();

        // Empties or creates the category list before loadCategories, which also starts from a new
        // list.
        if (!ListUtils.isEmpty(categoryList)) {

            categoryList.clear();

        } else {

            categoryList = new ArrayList<SortInfo>();
        }

        loadCategories();
    }

    @Override
    public void onLoadMore() {

        // The counter is raised before the check. Example: with totalPages 3 and currentPage 3, it
        // becomes 4, 4 > 3, so no request is sent and load-more is turned off.
        currentPage++;

        if (currentPage <= totalPages) {

            // If this load fails, the 1004 handler branch or the offline branch lowers currentPage
            // again.
            loadMediaPage(currentPage, sortType);

        } else {

            listView.setMore(false);
            if (!reachedEnd) {
                reachedEnd = true;
                listView.setMore(false);
            }
        }
    }

    /**
     * 全选
     */
    public void selectAll() {

        // Checks are keyed by position in mediaList, so only the pages loaded so far are marked;
        // example: 25 loaded images give keys 0 to 24 set to true.
        for (int i = 0; i < mediaList.size(); i++) {
            adapter.checkedItems.put(i, true);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 清空选择
     */
    public void clearSelection() {

        // Clears every check but leaves edit mode as it is, unlike setAllSelected.
        adapter.checkedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 获得选定的ID列表
     */
    private ArrayList<String> getSelectedIds() {

        // Turns checked positions into server ids: each key of the adapter's map indexes mediaList
        // and the image's getId is collected.
        HashMap<Integer, Boolean> checkedItems = adapter.getCheckedItems();
        ArrayList<String> selectedIds = new ArrayList<String>();

        if (!MapUtils.isEmpty(checkedItems)) {

            // The map's Boolean value is not read, so any position present as a key counts as
            // selected; ids come out in the map's iteration order, not list order.
            Iterator<Map.Entry<Integer, Boolean>> it = checkedItems.entrySet()
                    .iterator();
            while (it.hasNext()) {

                Map.Entry<Integer, Boolean> entry = it.next();
                Integer key = entry.getKey();

                // When mediaList is empty, no ids are added even if keys remain in the map.
                if (!ListUtils.isEmpty(mediaList)) {

                    MediaImage image = mediaList.get(key);
                    selectedIds.add(image.getId());
                }
            }
        }

        return selectedIds;
    }

    public void showDeleteSelectedDialog() {

        // Ids are taken when the dialog opens, and the OK button deletes this captured list even
        // if checks change while the dialog is up.
        final ArrayList<String> selectedIds = getSelectedIds();

        // With nothing checked a toast asks the user to pick images and no dialog opens.
        if (selectedIds.size() <= 0) {

            getBaseActivity().showToastById(R.string.please_choose_image);

        } else {

            final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
            View dialogView = (LayoutInflater.from(getBaseActivity())).inflate(
                    R.layout.common_dialog_new, null);
            Window window = dialog.getWindow(); // 得到对话框窗口
            // A 50-pixel side inset on the decor view together with full width keeps the dialog
            // just short of both screen edges.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            dialog.setContentView(dialogView);
            dialog.show();

            TextView tips = (TextView) dialogView.findViewById(R.id.tips);
            Button cancel = (Button) dialogView.findViewById(R.id.cancel);
            Button ok = (Button) dialogView.findViewById(R.id.ok);
            tips.setText("确定删除这些图片吗？");
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is closed before the request starts, so the progress dialog from
                    // deleteSelected is not stacked on top of it.
                    if (dialog.isShowing()) {

                        dialog.cancel();
                    }

                    deleteSelected(selectedIds);
                }
            });
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (dialog.isShowing()) {

                        dialog.cancel();
                    }
                }
            });
        }
    }

    /**
     * 批量删除
     */
    private void deleteSelected(final ArrayList<String> selectedIds) {

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            getBaseActivity().showToastById(R.string.request_check_net);

        } else {

            getBaseActivity().showProgress();

            PostBuilder builder = OkHttpClientManager.postBuilder();

            // Each id becomes its own "wemediaIds" header, added from the last id to the first;
            // example: ids [a, b, c] are added as c, b, a.
            for (int i = selectedIds.size() - 1; i >= 0; i--) {

                builder.addHeader(new Header("wemediaIds", selectedIds.get(i)));
            }

            LogUtils.logError(tag, "chooseIds", selectedIds.toString());

            builder.url("https://api.media.example/wemedia/batch-delete-wemedia").build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                            e.printStackTrace();

                            LogUtils.logError(tag, "onError", e.toString());

                            // On failure only the progress dialog is cleared; checks and edit mode
                            // stay, so the user can retry.
                            getBaseActivity().dismissProgress();

                            getBaseActivity().showToastById(R.string.request_fail);
                        }

                        @Override
                        public void onSuccess(String result) {

                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", result);

                            JSONObject jsonObject = JsonUtils
                                    .parseJSONObject(result, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,
                                    "statusCode", -1);

                            switch (statusCode) {

                                case 0:

                                    // Leaves edit mode on the current adapter before reloadList
                                    // replaces it with a new one.
                                    setAllSelected(false);

                                    reloadList();

                                    // Resets the host activity's static select-all checkbox, label
                                    // and edit flag so its bottom bar closes along with the list's
                                    // edit mode. They are null once that screen has closed.
                                    if (MyImageActivity.bottomBar != null) {
                                        MyImageActivity.selectAllCheck.setChecked(false);
                                        MyImageActivity.selectAllText.setText("全选");
                                        MyImageActivity.isEditMode = false;
                                        MyImageActivity.bottomBar.setVisibility(View.GONE);
                                    }

                                    // Shown after the reload has been requested, not after the new
                                    // page arrives.
                                    getBaseActivity().showToastById(R.string.success_delete);

                                    break;

                                case 1:

                                    // An expired session opens the login screen and leaves the
                                    // checks in place.
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToastById(R.string.request_overdue);
                                    break;

                                default:

                                    // Any other status shows the server's "msg" text and leaves
                                    // the selection as it was.
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    public void showSortSelectedDialog() {

        // Only checks that there is something to move; updateSelectedCategory reads the selection
        // again when a category is picked.
        final ArrayList<String> selectedIds = getSelectedIds();

        if (selectedIds.size() <= 0) {

            getBaseActivity().showToastById(R.string.please_choose_image);

        } else {

            final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
            View dialogView = (LayoutInflater.from(getBaseActivity())).inflate(
                    R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow(); // 得到对话框窗口
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            dialog.setContentView(dialogView);
            dialog.show();

            // 分类布局
            SortSingleAdapter adapter = new SortSingleAdapter(categoryList, getBaseActivity(), false);
            adapter.setOnItemCheckedListener(new OnItemCheckedListener() {

                @Override
                public void onItemChecked(int position) {

                    // Picking a row closes the dialog and applies the category at once; the OK
                    // button is hidden for this reason.
                    dialog.dismiss();

                    SortInfo sort = categoryList.get(position);
                    String id = sort.getId();
                    // Sends the chosen category id together with the ids still checked in the
                    // adapter.
                    updateSelectedCategory(id);
                }
            });
            ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);

            // 按钮
            TextView tv_title = (TextView) dialogView.findViewById(R.id.list_title);
            View ok = dialogView.findViewById(R.id.ok);
            View cancel = dialogView.findViewById(R.id.cancel);
            tv_title.setText(getString(R.string.classification_choose_please));
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 更新选定的分类
     */
    private void updateSelectedCategory(String categoryId) {

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            getBaseActivity().showToast(getString(R.string.request_check_net));

        } else {

            // The selection is read again here, after the dialog closed, from the checks kept in
            // the adapter.
            final ArrayList<String> selectedIds = getSelectedIds();

            getBaseActivity().showProgress();

            PostBuilder builder = OkHttpClientManager.postBuilder();

            // Same header layout as deleteSelected: one "wemediaIds" header per id, last to first,
            // with the category id as a separate parameter.
            for (int i = selectedIds.size() - 1; i >= 0; i--) {

                builder.addHeader(new Header("wemediaIds", selectedIds.get(i)));
            }
            builder.addParam("categoryId", categoryId);

            builder.url("https://api.media.example/wemedia/batch-update-cateogry").build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                            e.printStackTrace();

                            LogUtils.logError(tag, "onError", e.toString());

                            getBaseActivity().dismissProgress();

                            getBaseActivity().showToast(getString(R.string.request_fail));

                        }

                        @Override
                        public void onSuccess(String result) {

                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", result);

                            JSONObject jsonObject = JsonUtils
                                    .parseJSONObject(result, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,
                                    "statusCode", -1);

                            switch (statusCode) {

                                case 0:

                                    // reloadList runs first, so setAllSelected(false) acts on the
                                    // new adapter it creates, the reverse of deleteSelected's
                                    // order.
                                    reloadList();
                                    setAllSelected(false);
                                    // Closes the host's select-all bar the same way deleteSelected
                                    // does, only while that screen's static views exist.
                                    if (MyImageActivity.bottomBar != null) {
                                        MyImageActivity.selectAllCheck.setChecked(false);
                                        MyImageActivity.selectAllText.setText("全选");
                                        MyImageActivity.isEditMode = false;
                                        MyImageActivity.bottomBar.setVisibility(View.GONE);
                                    }
                                    getBaseActivity().showToastById(R.string.success_class);

                                    break;

                                case 1:

                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToastById(R.string.request_overdue);
                                    break;

                                default:

                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 删除图片
     */
    private void deleteMedia(final int position) {

        // The row position comes from the adapter callback and is read before the network check;
        // the image's getId is what gets deleted.
        MediaImage image = mediaList.get(position);
        final String id = image.getId();

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            getBaseActivity().showToastById(R.string.request_check_net);

        } else {

            getBaseActivity().showProgress();

            GetBuilder builder = OkHttpClientManager.getBuilder();
            // A single delete sends the id as a "wemediaId" query parameter on a GET, unlike the
            // batch calls that use headers.
            builder.addParam("wemediaId", id);

            builder.url("https://api.media.example/wemedia/delete-wemedia").build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                            e.printStackTrace();

                            LogUtils.logError(tag, "onError", e.toString());

                            getBaseActivity().dismissProgress();

                            getBaseActivity().showToastById(R.string.fail_delete);
                        }

                        @Override
                        public void onSuccess(String result) {

                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", result);

                            JSONObject jsonObject = JsonUtils
                                    .parseJSONObject(result, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,
                                    "statusCode", -1);

                            switch (statusCode) {

                                case 0:

                                    // Success reloads from page 1 so positions in the new list
                                    // match the server again.
                                    reloadList();

                                    getBaseActivity().showToastById(R.string.success_delete);

                                    break;

                                case 1:

                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToastById(R.string.request_overdue);
                                    break;

                                default:

                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });

        }
    }

    /**
     * 更新媒体分类
     */
    private void moveMediaToCategory(int position, String categoryId) {

        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {

            getBaseActivity().showToast(getString(R.string.request_check_net));

        } else {

            getBaseActivity().showProgress();

            // Reads the image at the row position and sends its getMediaId as "wemediaId",
            // together with the chosen category id.
            MediaImage interlinkMedia = mediaList.get(position);
            String id = interlinkMedia.getMediaId();

            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.addParam("wemediaId", id);
            builder.addParam("categoryId", categoryId);

            builder.url("https://api.media.example/wemedia/update-cateogry").build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                            e.printStackTrace();

                            LogUtils.logError(tag, "onError", e.toString());
                            getBaseActivity().dismissProgress();

                            getBaseActivity().showToastById(R.string.fail_grouping);

                        }

                        @Override
                        public void onSuccess(String result) {

                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", result);

                            JSONObject jsonObject = JsonUtils
                                    .parseJSONObject(result, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,
                                    "statusCode", -1);

                            switch (statusCode) {

                                case 0:

                                    // Success reloads from page 1 and then shows the toast.
                                    reloadList();

                                    getBaseActivity().showToast(getString(
                                            R.string.success_class));
                                    break;

                                case 1:

                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);

                                    getBaseActivity().showToast(getString(
                                            R.string.request_overdue));
                                    break;

                                default:

                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });

        }
    }

    /**
     * 显示删除图片的对话框
     */
    private void showDeleteMediaDialog(final int position) {

        // Same confirm layout as the batch delete, bound to one row; the position is captured when
        // the dialog is built.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = (LayoutInflater.from(getBaseActivity())).inflate(
                R.layout.common_dialog_new, null);
        Window window = dialog.getWindow(); // 得到对话框窗口
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        Button ok = (Button) dialogView.findViewById(R.id.ok);
        // OK closes the dialog and deletes only the row at the captured position.
        tips.setText("确定删除该图片吗？");
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {

                    dialog.cancel();
                }

                deleteMedia(position);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {

                    dialog.cancel();
                }
            }
        });

    }

    /**
     * 显示图片分类的对话框
     */
    private void showSortMediaDialog(final int position) {

        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = (LayoutInflater.from(getBaseActivity())).inflate(
                R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow(); // 得到对话框窗口
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        dialog.setContentView(dialogView);
        dialog.show();

        // 分类布局
        SortSingleAdapter adapter = new SortSingleAdapter(categoryList, getBaseActivity(), false);
        adapter.setOnItemCheckedListener(new OnItemCheckedListener() {

            @Override
            public void onItemChecked(int checkedPosition) {

                dialog.dismiss();

                SortInfo sort = categoryList.get(checkedPosition);
                String categoryId = sort.getId();
                moveMediaToCategory(position, categoryId);
            }
        });
        ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);

        // 按钮
        TextView tv_title = (TextView) dialogView.findViewById(R.id.list_title);
        View ok = dialogView.findViewById(R.id.ok);
        View cancel = dialogView.findViewById(R.id.cancel);
        tv_title.setText(getString(R.string.classification_choose_please));
        // The OK button is hidden because picking a row commits the choice.
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    /**
     * 删除事件处理
     */
    @Override
    public void onDelete(int index) {

        // Called by the adapter with the tapped row's position in mediaList; nothing is sent until
        // the user confirms the dialog.
        showDeleteMediaDialog(index);
    }

    /**
     * 分组事件处理
     */
    @Override
    public void onGroup(int index) {

        // Called by the adapter with the tapped row's position in mediaList; the category dialog
        // reads categoryList as it is at that moment.
        showSortMediaDialog(index);
    }

    /**
     * Receives the result messages posted from the page-load callbacks and applies them to the
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 1003:

                    // After a successful page, an empty list means the server has no images for
                    // this filter, so the message view replaces the list.
                    if (mediaList != null && mediaList.size() == 0) {

                        showEmptyView(true);

                    } else {

                        showEmptyView(false);

                        // Redraws the rows from mediaList, which the success callback has just
                        // appended to.
                        adapter.notifyDataSetChanged();
                    }

                    break;

                case 1004:

                    // A failed first page swaps in the error view; a failed later page steps the
                    // counter back. Example: page 3 fails, currentPage goes to 2, and the next
                    // scroll asks for page 3 again.
                    if (currentPage == 1) {

                        showErrorView(true);

                    } else {

                        currentPage--;
                    }

                    break;
            }
        }
    };

}
