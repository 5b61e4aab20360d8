/*
 * Shows a paged list of the user's shop activities and lets the user open, delete, batch-delete or
 * file them into a category. loadActivities sends a GET whose status filter comes from the sort
 * type, appends each parsed page to the shared activities list, then posts 1003 or 1004 to the
 * handler. The handler switches between the list and the empty, data-error and network-error
 * views. The adapter is built on the same list and a position-keyed checked-state map, so every
 * in-place change to the list is followed by notifyDataSetChanged. onLoadMore advances currentPage
 * before requesting, and a failed or offline later page steps it back.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ActiveListAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的活动列表Fragment
 */
public class MyActiveFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        ActiveListAdapter.OnItemDeleteListener, NavListView.LoadMoreListener {
    private static final String TAG = MyActiveFragment.class.getSimpleName();
    private View rootView;// 总View
    private NavListView listView;// 活动列表
    private View netErrorView;// 提示：网络错误，点击重新加载
    private View dataErrorView;// 提示：数据出错，点击重新加载
    private View dataNullView;// 提示：无活动，点击进入素材库
    private TextView errorMessageView;
    private ActiveListAdapter adapter;// 活动adapter
    private Context context;// 上下文对象
    /**
     * Page count from the last successful response's data.pages, or 0 when that field is absent;
     * onLoadMore makes no request once currentPage passes it.
     */
    private int totalPages = 1;// 总的页数
    /**
     * 1-based page last requested. onLoadMore increments it before its request, and a failure on a
     * later page decrements it, so after a failure it again names the last page that loaded.
     */
    private int currentPage = 1;// 当前页数
    /**
     * Holds the sort type passed to loadActivities and reload (10, 11 or 12); every request asks
     * for 10 rows regardless of this value.
     */
    private int sortType = 1;// 排序方式
    private ArrayList<MediaActive> activities;// 数据集合
    /**
     * Set once onLoadMore runs past totalPages; reload clears it.
     */
    private boolean hasNoMore;// 没有更多了
    /**
     * Must be set before onCreateView runs, since that is the only place this field, contentTop
     * and contentBottom are handed to the list view.
     */
    public ScrollView scrollView; // 传给列表的外层ScrollView
    public int contentTop;
    public int contentBottom;
    /**
     * Created with no Looper argument, so it runs messages on the thread that built the fragment.
     * The network callbacks post 1003 after a page is appended and 1004 after a failed or rejected
     * request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list after a successful load shows the empty view instead of the
                    // list. Example: page 1 returns 0 rows, so the empty view shows; page 2
                    // returns 0 rows after page 1 had 10, so the list stays.
                    if (activities != null && activities.size() == 0) {
                        showNullState(true);
                    } else {
                        // 显示列表，和相应的提示
                        showNullState(false);
                        // 如果是最后一页
                        if (currentPage == totalPages) {
                            // currentPage equals totalPages only on the final page. With pages=3,
                            // loading page 3 turns load-more off here.
                            listView.setMore(false);
                        }
                        // 通知适配器更新
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A failed first page has nothing to show, so the error view replaces the list. A
                // failed later page keeps the rows already loaded and only rolls the page back, so
                // the next load-more retries the same page.
                case 1004:
                    // 如果是第一页
                    if (currentPage == 1) {
                        // 显示数据加载出错
                        showDataError(true);
                    } else {
                        // 页码向前恢复
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // The inflated layout must contain the list, data_error, data_null and net_error views,
        // which the rest of the class uses without null checks.
        rootView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) rootView.findViewById(R.id.list);

        listView.parentScrollView = scrollView;
        listView.savedCount = contentTop;
        listView.savedFirstPosition = contentBottom;

        dataErrorView = rootView.findViewById(R.id.data_error);
        dataNullView = rootView.findViewById(R.id.data_null);
        netErrorView = rootView.findViewById(R.id.net_error);
        initViews();
        return rootView;
    }

    /**
     * Wires the listeners and the adapter, then starts the first request with sort type 10, which
     * maps to status 1. It needs the views that onCreateView looked up first.
     */
    private void initViews() {
        errorMessageView = (TextView) rootView
                .findViewById(R.id.common_error_message_add);
        errorMessageView.setVisibility(View.VISIBLE);
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        dataNullView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // This list is handed to the adapter; the fragment changes it in place with addAll, remove
        // and clear, and then calls notifyDataSetChanged.
        activities = new ArrayList<MediaActive>();
        adapter = new ActiveListAdapter(getBaseActivity(), activities);
        adapter.setOnDeleteListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);
        sortType = 10;
        loadActivities(currentPage, sortType);
    }

    /**
     * 从服务器加载数据
     * @param page     页码
     * @param sortType 排序方式
     */
    private void loadActivities(final int page, int sortType) {
        // Offline on page 1 replaces the list with the network-error view. Offline on a later page
        // keeps the rows, shows a toast and undoes the onLoadMore increment. In both cases the
        // loading flag is cleared so load-more can fire again.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {// 如果网络不可用
            if (page == 1) {
                showNetError(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                // 页码向前恢复
                currentPage--;
            }
            listView.setLoading(false);
            return;
        }
        // 如果当前为第一页，或者当前没有数据显示
        if (activities.size() == 0 || page == 1) {
            // 显示“加载中...”
            totalPages = 1;
            // Before a first-page request this hides any error or empty view and shows the list
            // under a progress indicator; later pages load behind the existing rows.
            showNullState(false);
            getBaseActivity().showProgress();
        }
        // Load-more is re-enabled for every request, and the handler turns it off when the last
        // page arrives. Only page 1 also resets the list view.
        listView.setMore(true);
        if (page == 1) {
            listView.reset();
        }
        // The sort type maps to the server's status filter: 10 gives 1, 11 gives 3, 12 gives 4,
        // and any other value keeps the default 1.
        String status = "1";
        switch (sortType) {
            case 10:
                status = "1";
                break;
            case 11:
                status = "3";
                break;
            case 12:
                status = "4";
                break;
        }
        LogUtils.logError(TAG, "sort Type", sortType + "");
        // GET with status, page and a fixed perPage of 10. Both callbacks clear the loading flag
        // and dismiss the progress indicator before anything else.
        OkHttpClientManager.getBuilder()
                .addParam("status", status)
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("https://api.shop.example/shop-activity/list").build()
                .execute(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        listView.setLoading(false);
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(TAG, "onError", e.toString());
                        // 1004 leaves it to the handler to choose between the full error view and
                        // a page rollback.
                        handler.sendEmptyMessage(1004);
                    }

                    @Override
                    public void onSuccess(String response) {
                        getBaseActivity().dismissProgress();
                        listView.setLoading(false);
                        LogUtils.logError(TAG, "onSuccess", response);
                        // An unparseable response becomes an empty object, so statusCode falls
                        // back to -1 and lands in the default branch.
                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(object,
                                        "data", new JSONObject());
                                // pages defaults to 0 when missing. Then currentPage==totalPages
                                // never holds, but the next onLoadMore computes 2 <= 0 as false
                                // and stops requesting.
                                totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                                JSONArray sourceArray = JsonUtils.getJSONArray(dataObject,
                                        "source", new JSONArray());
                                ArrayList<MediaActive> list = JsonParser2
                                        .parseActivities(sourceArray);
                                // Rows are appended, never replaced, so reload and the retry
                                // clicks clear activities before asking for page 1.
                                activities.addAll(list);
                                handler.sendEmptyMessage(1003);
                                break;
                            // Status 1 opens the login screen; no handler message is sent, so the
                            // page counter and views are left as they are.
                            case 1:
                                Intent intent = new Intent(getBaseActivity(),
                                        LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToastRes(R.string.request_overdue);
                                break;
                            default:
                                // Any other status shows the server's msg text and is then handled
                                // like a network failure.
                                String ms = JsonUtils.getString(object, "msg", "");
                                getBaseActivity().showToast(ms);
                                handler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
    }

    /**
     * 显示数据为空的提示，当空时
     */
    protected void showNullState(boolean isError) {
        // After each call exactly one of the four views is visible: the empty view when true,
        // otherwise the list.
        if (isError) {
            dataNullView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示数据请求失败的提示，当请求失败
     */
    protected void showDataError(boolean isError) {
        // True shows only the data-error view; false shows only the list, the same as
        // showNullState(false).
        if (isError) {
            dataErrorView.setVisibility(View.VISIBLE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示网络错误的提示
     */
    protected void showNetError(boolean isError) {
        // True shows only the network-error view; false shows only the list.
        if (isError) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按排序方式重新加载
     *
     * @param sortType 排序方式
     */
    public void reload(int sortType) {
        // The sort type is kept in the field so later load-more calls and retries request the same
        // sort.
        this.sortType = sortType;
        // hasNoMore and the page counters return to their first-load values, so onLoadMore counts
        // from page 1 again.
        hasNoMore = false;
        currentPage = 1;
        totalPages = 1;
        // Emptied before page 1 is requested so rows of the old sort do not mix with the new one.
        // Checked states are positions in the old rows, so they go too.
        activities.clear();
        adapter.getCheckedStates().clear();
        // Setting the same adapter again makes the list view rebuild from the emptied list before
        // page 1 arrives.
        listView.setAdapter(adapter);
        loadActivities(this.currentPage, sortType);
    }

    /**
     * 全选或取消全选
     */
    public void selectAll(boolean isSelect) {
        // Checked states are keyed by row position, so selecting all stores keys 0 to size-1. For
        // example, 12 loaded rows give keys 0 to 11; rows on pages not yet fetched are not
        // covered.
        if (isSelect) {
            for (int i = 0; i < activities.size(); i++) {
                adapter.checkedStates.put(i, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < activities.size(); i++) {
                // Deselecting removes the keys instead of storing false. getSelectedIds relies on
                // this, because it treats every key as checked and never reads the values.
                adapter.checkedStates.remove(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获得选中的id组
     */
    public ArrayList<String> getSelectedIds() {
        // Each key in the checked map is taken as a position in activities and turned into that
        // row's id, in HashMap iteration order rather than list order. When MapUtils.isEmpty
        // reports the map empty, the result is an empty list.
        HashMap<Integer, Boolean> map = adapter.getCheckedStates();
        ArrayList<String> ids = new ArrayList<String>();
        if (!MapUtils.isEmpty(map)) {
            for (Map.Entry<Integer, Boolean> e : map.entrySet()) {
                Integer key = e.getKey();
                ids.add(activities.get(key).getId());

            }
        }
        return ids;
    }

    public void setSelectMode(boolean checkable) {
        adapter.setEditMode(checkable);
    }

    public boolean isAllSelected() {
        return adapter.isEditMode();
    }

    /**
     * 批量删除选中的活动
     */
    public void deleteSelected() {
        // With no selection only a toast is shown and no request goes out.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() > 0) {
            getBaseActivity().showProgressMessage("\u6b63\u5728\u5220\u9664");

            PostBuilder postBuilder = OkHttpClientManager.postBuilder();
            // Each selected id becomes its own activityIds header, added from the last id to the
            // first. For example, ids [a, b] add b and then a.
            for (int i = selectedIds.size() - 1; i >= 0; i--) {
                Header header = new Header("activityIds", selectedIds.get(i));
                postBuilder.addHeader(header);
            }
            postBuilder.url("https://api.shop.example/shop-activity/batch-delete");
            postBuilder.build().execute(new StringCallback() {

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(TAG, "onError", e.toString());
                    getBaseActivity().showToast(getString(R.string.request_fail));
                }

                @Override
                public void onSuccess(String response) {
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(TAG, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            // Rows are removed locally only after the server reports success,
                            // matched by id.
                            removeItems(selectedIds);
                            getBaseActivity().showToast(getString(R.string.success_delete));
                            break;
                        case 1:
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String ms = JsonUtils.getString(object, "msg", "");
                            getBaseActivity().showToast(ms);
                            break;
                    }
                }
            });
        } else {
            getBaseActivity().showToastRes(R.string.please_choose_activity);
        }
    }

    /**
     * 将选中的移动到相应的分类
     *
     */
    public void addSelectedToCategory(String category) {
        // Sends the same per-id activityIds headers as deleteSelected plus categoryId as a
        // parameter. On success only a toast is shown; the list is not changed.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) {
            getBaseActivity().showToastRes(R.string.please_choose_activity);
        } else {
            getBaseActivity().showProgressMessage(getString(R.string.classification_is_category));

            PostBuilder postBuilder = OkHttpClientManager.postBuilder();
            for (int i = selectedIds.size() - 1; i >= 0; i--) {
                Header header = new Header("activityIds", selectedIds.get(i));
                postBuilder.addHeader(header);
            }
            postBuilder.addParam("categoryId", category);
            postBuilder.url("https://api.shop.example/shop-activity/add-to-category");
            postBuilder.build().execute(new StringCallback() {

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(TAG, "onError", e.toString());
                    getBaseActivity().showToast(getString(R.string.request_fail));
                }

                @Override
                public void onSuccess(String response) {
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(TAG, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            getBaseActivity().showToast(getString(R.string.success_sort));
                            break;
                        case 1:
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String ms = JsonUtils.getString(object, "msg", "");
                            getBaseActivity().showToast(ms);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 根据活动id集合从列表中移除活动
     *
     * @param selectedIds 要移除的活动id
     */
    private void removeItems(ArrayList<String> selectedIds) {
        // Walks from the end, so removing index i never shifts a row still to be visited. Example:
        // removing rows 3 and 1 of five checks 4, 3, 2, 1, 0, and each index still points at its
        // original row. The break stops at the first matching id.
        for (int i = this.activities.size() - 1; i >= 0; i--) {
            MediaActive active = this.activities.get(i);
            for (int j = 0; j < selectedIds.size(); j++) {
                if (selectedIds.get(j).equals(active.getId())) {
                    this.activities.remove(i);
                    break;
                }
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the data size are ignored, so any extra row the list shows beyond
        // the activities opens nothing.
        if (position < activities.size()) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", activities.get(position).getDetailUrl());
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 数据为空提示，进入素材库
            case R.id.data_null:
                // 去素材库添加活动
                Intent intent = new Intent(getBaseActivity(), MaterialLibraryActivity.class);
                intent.putExtra("from", 4);
                startActivity(intent);
                break;
            // 请求网络提示
            case R.id.net_error:
                // Retries only when the network is back; otherwise a toast is shown and the error
                // view stays.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {// 如果网络请求不可用
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    activities.clear();
                    currentPage = 1;
                    totalPages = 1;
                    loadActivities(currentPage, sortType);
                }
                break;
            // 页面加载失败提示
            case R.id.data_error:
                // Starts over from page 1 with the current sort. Rows are cleared first because
                // loadActivities appends, and the network check happens inside loadActivities.
                activities.clear();
                currentPage = 1;
                totalPages = 1;
                loadActivities(currentPage, sortType);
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
    }

    @Override
    public void onLoadMore() {
        // The page is advanced first, and loadActivities or the handler rolls it back on failure.
        // Example: with totalPages 3 and currentPage 3, the counter becomes 4, which is past 3, so
        // no request is made, load-more is switched off and currentPage stays 4 until a reload or
        // retry resets it.
        this.currentPage++;
        if (this.currentPage <= this.totalPages) {
            loadActivities(this.currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!hasNoMore) {
                hasNoMore = true;
                listView.setMore(false);
            }
        }
    }

    @Override
    public void onItemDelete(final int position) {
        // Receives a row position through the delete listener registered in initViews. It shows a
        // full-width confirmation dialog and deletes only when OK is pressed.
        final Dialog noticeDialog = new Dialog(getBaseActivity(),
                R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = noticeDialog.getWindow();
        // setPadding takes pixels, so the MATCH_PARENT dialog keeps 50 px clear of each side of
        // the screen.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        noticeDialog.setContentView(view);
        noticeDialog.show();
        TextView tipView = (TextView) view.findViewById(R.id.tips);
        tipView.setText("\u786e\u5b9a\u5220\u9664\u8be5\u6d3b\u52a8\u5417?");
        Button noButton = (Button) view.findViewById(R.id.cancel);
        View yesButton = view.findViewById(R.id.ok);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the position captured when the dialog opened; deleteActivity reads the row
                // at that index only when OK is pressed.
                deleteActivity(position);
                noticeDialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
    }

    private void deleteActivity(int position) {
        // The row object is captured before the request, so on success the object is removed with
        // remove(Object) rather than whatever sits at the index by then.
        final MediaActive active = activities.get(position);
        getBaseActivity().showProgressMessage("\u6b63\u5728\u5220\u9664\u6d3b\u52a8");
        OkHttpClientManager.postBuilder()
                .addParam("activityId", active.getId())
                .url("https://api.shop.example/shop-activity/delete")
                .build().execute(new StringCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                // A failed delete only dismisses the progress indicator; no toast is shown and the
                // row stays.
                e.printStackTrace();
                getBaseActivity().dismissProgress();
                LogUtils.logError(TAG, "onError", e.toString());
            }

            @Override
            public void onSuccess(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(TAG, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        activities.remove(active);
                        adapter.notifyDataSetChanged();
                        getBaseActivity().showToast(getString(R.string.success_delete));
                        break;
                    case 1:
                        Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String ms = JsonUtils.getString(object, "msg", "");
                        getBaseActivity().showToast(ms);
                        break;
                }
            }
        });
    }

}
