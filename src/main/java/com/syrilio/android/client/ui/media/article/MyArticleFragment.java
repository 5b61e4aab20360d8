/*
 * Shows a paged list of articles fetched from the server, ten per page, and lets the user preview
 * one, delete it or change its category, singly or as a checked batch. onResume drives the flow:
 * reloadArticles resets paging and the adapter, then loadArticles asks for page 1, while
 * loadCategories fills sortArr for the category dialogs. Later pages come through onLoadMore, and
 * list results go through a Handler that switches between the list and the empty, error and
 * no-network views. Each successful change calls reloadArticles again, and a generation counter
 * drops list replies sent before a reload.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.ArticleAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the placeholder views, list rows, the adapter's per-row delete and
 * group actions and the list's load-more callback, so all of these lead back into the methods
 * below.
 */
public class MyArticleFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ArticleAdapter.OnDeleteListener,
        ArticleAdapter.OnGroupListener,
        NavListView.LoadMoreListener {

    /**
     * Built in onCreateView; reloadArticles checks it for null before attaching the adapter, but
     * loadArticles and the view switchers use it without a check.
     */
    private NavListView listView;

    private Intent loginIntent;

    /**
     * Passed to each new articleAdapter; pages are appended here, and the handler then calls
     * notifyDataSetChanged so the rows appear.
     */
    private ArrayList<MediaArticle> articles;
    private ArticleAdapter articleAdapter;
    /**
     * Counter bumped by each reloadArticles; loadArticles captures its value when sending, and a
     * success reply whose captured value no longer matches is discarded. Example: page 2 is
     * requested at generation 3, the user changes the sort (generation 4), and the page 2 reply
     * arrives and is dropped instead of being appended to the fresh list.
     */
    private int loadGeneration;

    // 错误页面容器
    private View errorView;     // 请求失败
    private View emptyView;     // 文章列表为空
    private View networkErrorView;  // 无网络请求

    /**
     * Set by the host before onCreateView runs, which copies it into listView; assigning it later
     * does not reach the list already built.
     */
    public ScrollView parentScrollView;

    /**
     * Copied into listView along with savedFirstPosition in onCreateView, so the host has to set
     * both before the view is created.
     */
    public int savedCount;
    public int savedFirstPosition;

    // 请求失败时显示的内容
    private TextView errorMessageView;

    /**
     * One-based number of the page last asked for; onLoadMore increments it before loading, and
     * failures step it back so the same page is asked for again.
     */
    private int currentPage = 1;
    /**
     * Page count from data.pages in the reply, reset to 1 on reload and on first-page requests;
     * onLoadMore stops once currentPage would pass it. A missing pages field reads as 0.
     */
    private int totalPages = 1;
    /**
     * Set when onLoadMore first runs past the last page; only setSortType clears it.
     */
    private boolean endReached;         // 是否到达最后页

    /**
     * Category list from loadCategories, read by both category dialogs; the position picked in a
     * dialog indexes into this list.
     */
    private ArrayList<SortInfo> sortArr;

    /**
     * Category filter sent as wemediaType when non-zero; setSortType changes it and reloads.
     */
    private int sort = 0; // 0显示全部

    //创建Handler
    @SuppressWarnings("HandlerLeak")
    private Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // fragment, so these cases run on that thread.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // 1003 means a page was appended: show the empty view if the list is still empty,
            // otherwise refresh the rows. 1004 means a load failed: on page 1 the error view
            // replaces the list, on a later page currentPage steps back so the next onLoadMore
            // retries it. Example: page 3 fails, currentPage goes from 3 to 2, and the next scroll
            // asks for page 3 again.
            switch (msg.what){
                case 1003:
                    if(articles != null && articles.size()==0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        articleAdapter.notifyDataSetChanged();//通知列表数据源已经改变
                    }
                    break;
                case 1004:
                    if(currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.common_fragment_navlistview, null);

        listView = (NavListView) view.findViewById(R.id.listView);
        listView.parentScrollView = parentScrollView;
        listView.savedCount = savedCount;
        listView.savedFirstPosition = savedFirstPosition;

        errorView = view.findViewById(R.id.common_error);
        emptyView = view.findViewById(R.id.common_message);
        networkErrorView = view.findViewById(R.id.common_network);

        // The extra message line is made visible once here; showErrorView only toggles the error
        // container around it.
        errorMessageView = (TextView) view.findViewById(R.id.common_error_message_add);
        errorMessageView.setVisibility(View.VISIBLE);

        bindClickListeners();

        return view;
    }

    // 批量选中和取消文章的时候，我的文章列表中对应的复选框要选中或者撤回
    public void setAllChecked(boolean checked) {
        // Checks are cleared before the mode changes, so both entering and leaving select mode
        // start with nothing checked.
        articleAdapter.getCheckedPositions().clear();
        articleAdapter.setSelectMode(checked);
        articleAdapter.notifyDataSetChanged();
    }

    // 绑定交互事件
    private void bindClickListeners() {
        // All three placeholder views are handled by onClick, which tells them apart by view id.
        errorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    // 分类列表
    private void loadCategories() {
        // Offline, only a toast is shown and sortArr keeps its previous value, so the category
        // dialogs use whatever list is already there.
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            OkHttpClientManager.getBuilder()
                    .addParam("wemediaType", String.valueOf(1))
                    .url("https://api.app-service.example/wemedia/list-category")
                    .build()
                    .enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    getBaseActivity().showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String response) {
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject,"statusCode", -1);
                    // Reply convention shared by every request in this class: statusCode 0 is
                    // success, 1 means the token expired and opens the login screen, anything else
                    // shows the server's msg. A reply without a statusCode reads as -1 and lands
                    // in default, with an empty message if msg is missing too.
                    switch (statusCode) {
                        case 0:
                            // 成功
                            JSONArray jsonArr = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                            sortArr = JsonParser2.parseSortedNames(jsonArr);
                            break;
                        case 1:
                            // 令牌过期，跳转到登录界面
                            loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(loginIntent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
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

    // 我的文章列表
    private void loadArticles(int page, int sort) {
        // Offline, a first page swaps the list for the network view, while a later page rolls
        // currentPage back to page - 1 so scrolling again retries it; in both cases the list's
        // loading state is reset.
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if(page==1) {
                // 网络连接错误
                showNetworkErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }

            listView.setLoading(false);
        } else {
            // 文章为空，或者是第一页请求，显示ProgressBar加载动画
            if((articles.size()==0) || (page == 1)) {
                totalPages = 1;
                showEmptyView(false);
                getBaseActivity().showProgress();
            }

            // 下拉加载更多文章
            listView.setMore(true);
            if (page == 1) {
                // 第一次请求截止到时候，由footView来显示加载动画，此时需要隐藏它
                listView.hideFooter();
            }

            LogUtils.logError(tag, "sort", "" + sort);
            // Snapshot of loadGeneration at send time, compared in the success branch.
            final int generation = loadGeneration;

            GetBuilder req = OkHttpClientManager.getBuilder();

            // Sort 0 leaves out the category filter entirely instead of sending wemediaType=0.
            if(sort != 0) {
                req.addParam("wemediaType", String.valueOf(sort));
            }
            // perPage is fixed at 10; a short page does not by itself stop paging, only totalPages
            // does.
            req.addParam("type", String.valueOf(1))
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url("https://api.app-service.example/wemedia/list")
                    .build().enqueue(new StringCallback() {
                // Transport failure: progress and loading state are cleared, then 1004 lets the
                // handler choose between the error view and rolling the page back.
                @Override
                public void onError(Call call, Exception e) {
                    getBaseActivity().dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());

                    listView.setLoading(false);

                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    getBaseActivity().dismissProgress();
                    listView.setLoading(false);

                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject,"statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // 成功
                            if (generation != loadGeneration) {
                                break;
                            }
                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // Read from each successful page, so the latest reply decides how far
                            // onLoadMore may go.
                            totalPages = JsonUtils.getInt(data, "pages", 0);

                            JSONArray jsonArr = JsonUtils.getJSONArray(data, "source", new JSONArray());
                            ArrayList<MediaArticle> tempArr = JsonParser2.parseWemediaArticles(jsonArr);
                            // Appends rather than replaces; reloadArticles is what empties the
                            // list between sorts.
                            articles.addAll(tempArr);
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            // 令牌过期，跳转到登录界面
                            loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(loginIntent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);

                            // A server-side error is handled like a transport failure for paging:
                            // page 1 shows the error view and later pages roll back. Token expiry
                            // above sends no message and leaves currentPage as it is.
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    // 重新获取文章列表（分页加载）
    private void reloadArticles() {
        // Bumping the generation first invalidates every list request still in flight before the
        // new page-1 request goes out.
        loadGeneration++;
        currentPage = 1;
        totalPages = 1;

        // Clears the existing list when it has entries; otherwise a fresh list is assigned.
        if(!ListUtils.isEmpty(articles)) {
            articles.clear();
        } else {
            articles = new ArrayList<MediaArticle>();
        }
        // A new adapter is made on every reload, so state held by the previous one, such as
        // checked positions, is left behind with it.
        articleAdapter = new ArticleAdapter(getBaseActivity(), articles);
        articleAdapter.setDeleteListener(this);
        articleAdapter.setGroupListener(this);

        if(listView != null) {
            listView.setAdapter(articleAdapter);
        }
        if(listView != null) {
            listView.setMoreLoadListener(this);
            listView.setOnItemClickListener(this);
            listView.setHeaderDividersEnabled(false);
        }
        // currentPage is 1 here, so this always asks for the first page under the current sort.
        loadArticles(currentPage, sort);
    }

    /**
     * Each of the three switchers sets all four views, so exactly one of list, empty, error and
     * network view is visible afterwards; passing false to any of them shows the list.
     */
    protected void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView(boolean show) {
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
        }
    }

    protected void showNetworkErrorView(boolean show) {
        if (show) {
            networkErrorView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for changing the category filter: clears the end-of-list flag and restarts from
     * page 1.
     */
    public void setSortType(int sort) {
        this.sort = sort;
        endReached = false;
        reloadArticles();
    }
    /**
     * 按钮监听事件处理函数
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_error:
                // 数据返回不成功，点击重新加载
                reloadArticles();
                break;
            case R.id.common_message:
                // 为空时点击跳转到素材库，重新选择
                Intent intent = new Intent(getBaseActivity(), MaterialLibraryActivity.class);
                // 用来区别点击+号和跳转到素材库
                intent.putExtra("from", 1);

                // Tells the material library which screen opened it, alongside from=1 above.
                intent.putExtra("type", "MyArticleActivity");

                startActivity(intent);
                break;
            case R.id.common_network:
                // 网络错误时，点击重新加载
                if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    reloadArticles();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 当前Fragment不可见
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment reloads page 1 and fetches the categories again.
        reloadArticles();

        // reloadArticles has just emptied articles, so unless a reply was already added the else
        // branch runs and sortArr becomes an empty list until loadCategories replaces it.
        if(!ListUtils.isEmpty(articles)) {
            articles.clear();
        } else {
            sortArr = new ArrayList<SortInfo>();
        }
        loadCategories();
    }

    // 分页加载文章
    @Override
    public void onLoadMore() {
        // Advances first, then checks the bound. Example: with totalPages 3 and currentPage 3, the
        // counter becomes 4, no request is made and load-more is switched off.
        currentPage++;

        if (currentPage <= totalPages) {
            loadArticles(currentPage, sort);
        } else {
            listView.setMore(false);

            // 没有更多文章数据
            if(!endReached) {
                endReached = true;
                listView.setMore(false);
            }
        }
    }

    // 全选
    public void selectAll() {
        // Marks every index from 0 to size - 1 by list position; getSelectedIds later maps these
        // positions back to articles.
        for(int i=0; i<articles.size(); i++) {
            articleAdapter.checkedPositions.put(i, true);
        }
        articleAdapter.notifyDataSetChanged();
    }

    // 清空选择
    public void clearSelection() {
        // Select mode stays as it is; only setAllChecked changes the mode.
        articleAdapter.checkedPositions.clear();
        articleAdapter.notifyDataSetChanged();
    }

    // 获取选中的Id集合
    private ArrayList<String> getSelectedIds() {
        // 获取选中位置的文章ID
        HashMap<Integer, Boolean> chooseMap = articleAdapter.getCheckedPositions();
        ArrayList<String> chooseIds = new ArrayList<String>();
        // Any key present counts as selected, because the Boolean value is never read, and ids
        // come out in the map's iteration order rather than list order. Keys are positions in the
        // current articles list, and a reload replaces the adapter and with it these checks.
        if(!MapUtils.isEmpty(chooseMap)) {
            Iterator<Map.Entry<Integer, Boolean>> chooseIterator = chooseMap.entrySet().iterator();
            while(chooseIterator.hasNext()) {
                Map.Entry<Integer, Boolean> entry = chooseIterator.next();
                Integer key = entry.getKey();   // 被选中元素的键

                // An empty article list yields no ids even if positions are still checked.
                if (!ListUtils.isEmpty(articles)) {
                    chooseIds.add(articles.get(key).getId());
                }
            }
        }
        return chooseIds;
    }

    // 显示批量删除文章的对话框
    public void showBatchDeleteDialog() {
        // The ids are captured when the dialog opens, and these are the ones deleted on confirm.
        final ArrayList<String> chooseIds = getSelectedIds();

        if(chooseIds.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_article);
        } else {
            final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
            View dialogView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

            // 获取对话框当前的布局窗口，为了设置宽度
            Window window  = dialog.getWindow();

            // 50 pixels of side padding with a MATCH_PARENT width gives a full-width dialog inset
            // from both edges; the attributes are applied before the content is set and the dialog
            // shown.
            window.getDecorView().setPadding(50, 0, 50, 0);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;          // 宽度
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;         // 高度
            window.setAttributes(layoutParams);
            dialog.setContentView(dialogView);
            dialog.show();  // 显示对话框

            TextView tipsTextView = (TextView) dialogView.findViewById(R.id.tips);
            Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);
            Button okBtn = (Button) dialogView.findViewById(R.id.ok);

            tipsTextView.setText("确定删除这些文章吗？");

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed first, then the delete request is sent with the
                    // captured ids.
                    if(dialog.isShowing()) {
                        dialog.cancel();
                    }
                    batchDeleteArticles(chooseIds);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
        }
    }

    // 批量删除文章
    private void batchDeleteArticles(final ArrayList<String> chooseIds) {
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            getBaseActivity().showProgress();
            PostBuilder req = OkHttpClientManager.postBuilder();

            // Each id becomes its own wemediaIds header, added from the last id to the first; no
            // ids go in the body.
            for(int i=chooseIds.size()-1; i>=0; i--) {
                req.addHeader(new Header("wemediaIds", chooseIds.get(i)));
            }

            LogUtils.logError(tag, "chooseIds", chooseIds.toString());

            // 删除文章
            req.url("https://api.app-service.example/wemedia/batch-delete-wemedia");
            req.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    getBaseActivity().dismissProgress();
                    getBaseActivity().showToast(getString(R.string.request_fail));
                }

                @Override
                public void onSuccess(String response) {
                    getBaseActivity().dismissProgress();

                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject,"statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // 成功 重新拉取列表（全部选中状态，状态还原，底部工具栏编辑按钮也回到正常状态）
                            setAllChecked(false);
                            reloadArticles();
                            MyArticleActivity.selectAllCheckBox.setChecked(false);
                            MyArticleActivity.selectAllText.setText("全选");
                            MyArticleActivity.editMode = false;
                            MyArticleActivity.bottomLinear.setVisibility(View.GONE);

                            getBaseActivity().showToast(getString(R.string.success_delete));
                            break;
                        case 1:
                            // 令牌过期，跳转到登录界面
                            loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(loginIntent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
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

    // 显示批量选择分类标签对话框
    public void showBatchSortDialog() {
        // Only the count is used here; the ids are collected again in batchChangeCategory once a
        // category is picked.
        int selectedNum = getSelectedIds().size();
        if(selectedNum <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_article);
        } else {
            final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
            View dialogView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list, null);

            // 获取对话框当前的布局窗口，为了设置宽度
            Window window  = dialog.getWindow();

            window.getDecorView().setPadding(50, 0, 50, 0);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;          // 宽度
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;         // 高度
            window.setAttributes(layoutParams);
            dialog.setContentView(dialogView);
            dialog.show();  // 显示对话框

            // Picking a row commits at once, which is why the confirm button is hidden below; the
            // picked position indexes sortArr.
            SortSingleAdapter sortAdapter = new SortSingleAdapter(sortArr, getBaseActivity(), false);
            sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    dialog.dismiss();
                    String categoryId = sortArr.get(position).getId();
                    batchChangeCategory(categoryId);
                }
            });

            // This local ListView is the dialog's category list and hides the fragment's listView
            // field within this method.
            ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
            listView.setAdapter(sortAdapter);

            TextView titleView = (TextView) dialogView.findViewById(R.id.list_title);
            View addBtn = dialogView.findViewById(R.id.ok);
            View cancelBtn = dialogView.findViewById(R.id.cancel);

            titleView.setText(getString(R.string.classification_choose_please));
            addBtn.setVisibility(View.GONE);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    // 改变文章分类标签
    private void batchChangeCategory(String categoryId) {
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // The selection is read at send time, after the dialog has closed, from the adapter
            // still in place.
            final ArrayList<String> chooseIds = getSelectedIds();

            getBaseActivity().showProgress();
            PostBuilder req = OkHttpClientManager.postBuilder();

            // Same header encoding as batch delete, with categoryId added as a parameter.
            for(int i=chooseIds.size()-1; i>=0; i--) {
                req.addHeader(new Header("wemediaIds", chooseIds.get(i)));
            }
            req.addParam("categoryId", categoryId);
            req.url("https://api.app-service.example/wemedia/batch-update-cateogry");
            req.build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            getBaseActivity().dismissProgress();
                            getBaseActivity().showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(String response) {
                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,"statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // 成功 重新拉取列表（全部选中状态，状态还原，底部工具栏编辑按钮也回到正常状态）
                                    reloadArticles();
                                    setAllChecked(false);
                                    MyArticleActivity.selectAllCheckBox.setChecked(false);
                                    MyArticleActivity.selectAllText.setText("全选");
                                    MyArticleActivity.editMode = false;
                                    MyArticleActivity.bottomLinear.setVisibility(View.GONE);

                                    getBaseActivity().showToast(getString(R.string.success_class));
                                    break;
                                case 1:
                                    // 令牌过期，跳转到登录界面
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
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

    // 删除文章
    private void deleteArticle(int position) {
        // The id is read before the connectivity check, so position has to be a valid index even
        // when offline.
        String wemediaId = articles.get(position).getId();

        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            getBaseActivity().showProgress();
            GetBuilder req = OkHttpClientManager.getBuilder();
            // Single delete is a GET with the id as a parameter, unlike the batch POST that
            // carries ids in headers.
            req.addParam("wemediaId", wemediaId)
                    .url("https://api.app-service.example/wemedia/delete-wemedia")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            getBaseActivity().dismissProgress();
                            getBaseActivity().showToastById(R.string.fail_delete);
                        }

                        @Override
                        public void onSuccess(String response) {
                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,"statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // 成功 重新拉取列表
                                    reloadArticles();
                                    getBaseActivity().showToast(getString(R.string.success_delete));
                                    break;
                                case 1:
                                    // 令牌过期，跳转到登录界面
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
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

    // 改变文章分类标签
    private void changeArticleCategory(int position, String categoryId) {
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            getBaseActivity().showProgress();

            // The id sent here comes from getMediaId, whereas the delete requests use getId.
            String wemediaId = articles.get(position).getMediaId();
            // Sent as a POST with both values as parameters; success reloads page 1 like the other
            // changes.
            OkHttpClientManager.postBuilder().addParam("wemediaId", wemediaId)
                    .addParam("categoryId", categoryId)
                    .url("https://api.app-service.example/wemedia/update-cateogry")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            getBaseActivity().dismissProgress();
                            getBaseActivity().showToastById(R.string.fail_grouping);
                        }

                        @Override
                        public void onSuccess(String response) {
                            getBaseActivity().dismissProgress();

                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject,"statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // 成功，重新拉取列表
                                    reloadArticles();
                                    getBaseActivity().showToast(getString(R.string.success_class));
                                    break;
                                case 1:
                                    // 令牌过期，跳转到登录界面
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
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

    // 显示删除文章的对话框
    private void showDeleteDialog(final int position) {
        // Same full-width dialog setup as the batch delete dialog; position is kept for the
        // confirm button.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        // 获取对话框当前的布局窗口，为了设置宽度
        Window window  = dialog.getWindow();

        window.getDecorView().setPadding(50, 0, 50, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;          // 宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;         // 高度
        window.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
        dialog.show();  // 显示对话框

        TextView tipsTextView = (TextView) dialogView.findViewById(R.id.tips);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok);

        tipsTextView.setText("确定删除该文章吗？");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()) {
                    dialog.cancel();
                }
                // Deletion starts only from this confirm button; onDelete itself never deletes.
                deleteArticle(position);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    // 显示选择文章分类标签的对话框
    private void showSortDialog(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list, null);

        // 获取对话框当前的布局窗口，为了设置宽度
        Window window  = dialog.getWindow();

        window.getDecorView().setPadding(50, 0, 50, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;          // 宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;         // 高度
        window.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
        dialog.show();  // 显示对话框

        // 分类列表
        SortSingleAdapter sortAdapter = new SortSingleAdapter(sortArr, getBaseActivity(), false);
        // The argument is a row position in sortArr, not an id; it is turned into the category id
        // before the request.
        sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int chooseId) {
                dialog.dismiss();
                String categoryId = sortArr.get(chooseId).getId();
                changeArticleCategory(position, categoryId);
            }
        });

        ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
        listView.setAdapter(sortAdapter);

        TextView titleView = (TextView) dialogView.findViewById(R.id.list_title);
        View addBtn = dialogView.findViewById(R.id.ok);
        View cancelBtn = dialogView.findViewById(R.id.cancel);

        titleView.setText(getString(R.string.classification_choose_please));
        addBtn.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reached from the adapter's per-row delete action; it only opens the confirmation dialog.
     */
    @Override
    public void onDelete(int position) {
        // 删除操作（弹出对话框）
        showDeleteDialog(position);
    }

    /**
     * Reached from the adapter's per-row group action; the category change happens only after a
     * row in the dialog is picked.
     */
    @Override
    public void onGroup(int position) {
        // 修改列表（弹出分类选择框）
        showSortDialog(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end of articles, such as a footer row, are ignored; rows
        // without a preview URL do nothing.
        if (position < articles.size()) {
            MediaArticle article = articles.get(position);
            String previewUrl = article.getPreviewUrl();

            if(!StringUtils.isEmpty(previewUrl)) {
                Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                intent.putExtra("url", previewUrl);
                startActivity(intent);
            }
        }
    }
}
