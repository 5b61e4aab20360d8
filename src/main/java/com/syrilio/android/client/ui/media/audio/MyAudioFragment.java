/*
 * Shows a paged list of audio items fetched from a remote list endpoint, and lets the user open,
 * delete, recategorise and batch-edit them. loadMedia builds a GET request for one page; its
 * callback appends the parsed items to mediaList and posts GET_LIST_SUCCESS or GET_LIST_FAIL to
 * the handler, which switches between the list and the empty, error and network-error views and
 * adjusts currentPage. The list view asks for further pages through onLoadMore, while onResume,
 * setMediaType and taps on the error views restart from page 1. Selection state lives in the
 * adapter's checkedItems map, keyed by list position, and getSelectedIds turns it into ids for the
 * batch requests, so those keys must match positions in mediaList.
 */
package com.syrilio.android.client.ui.media.audio;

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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.MediaAudioAdapter2;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的音频
 *
 */
public class MyAudioFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnMediaActionListener, NavListView.MoreLoadListener {

    /**
     * Message codes sent from the network callbacks to the handler; only these two values are
     * handled.
     */
    private static final int GET_LIST_FAIL = 1004;
    private static final int GET_LIST_SUCCESS = 1003;
    private View dataErrorView;
    private View dataNullView;
    private NavListView listView;
    private View netErrorView;
    private MediaAudioAdapter2 mediaAdapter;
    /**
     * Backing list shared with the adapter; it is filled and cleared in place, so the adapter
     * always sees the same list object.
     */
    private ArrayList<MediaAudio> mediaList;
    /**
     * Set to 10 in setupViews; setMediaType replaces it, and loadMedia maps 11, 12 and 13 to a
     * wemediaType filter.
     */
    private int mediaType;
    private Context context;
    /**
     * Copied into the list view's savedCount in onCreateView, so it must be assigned before the
     * view is created.
     */
    public int listOffsetX;
    /**
     * Copied into the list view's savedFirstPosition in onCreateView, so it must be assigned
     * before the view is created.
     */
    public int listOffsetY;
    /**
     * currentPage is the last page requested, and totalPages is the "pages" value from the last
     * successful response. Both start at 1, so page 1 can always be requested.
     */
    private int currentPage = 1, totalPages = 1;
    /**
     * Handed to the list view as parentScrollView on creation; it is null unless the owner sets it
     * before onCreateView.
     */
    public ScrollView scrollView;
    /**
     * Set once onLoadMore runs past totalPages, and cleared again by setMediaType.
     */
    private boolean loadedAll;

    /**
     * Created with the default constructor, so messages are handled on the looper of the thread
     * that built the fragment. The request callbacks post here so that view changes happen on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_LIST_SUCCESS:
                    // An empty list after a successful load shows the empty view instead of the
                    // list; tapping that view opens the material library.
                    if (mediaList != null && mediaList.size() == 0) {
                        showNullView(true);
                    } else {
                        showNullView(false);
                        // Stops the load-more footer on the last page. For example, with pages=3
                        // and currentPage=3 the list reports no more data.
                        if (currentPage == totalPages) {
                            listView.setMore(false);
                        }
                        mediaAdapter.notifyDataSetChanged();
                    }
                    break;

                case GET_LIST_FAIL:
                    // A failed first page has nothing to show, so the error view replaces the
                    // list.
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        // A failed later page rolls currentPage back, so the next onLoadMore
                        // increments to the same page and retries it. For example, if page 3
                        // fails, currentPage returns to 2 and the next scroll requests 3 again.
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
        // Kept for the batch callbacks, which start LoginActivity from this context.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) view.findViewById(R.id.list);
        // Passes the externally set scroll view and offsets to the list before any data arrives.
        listView.parentScrollView = scrollView;
        listView.savedCount = listOffsetX;
        listView.savedFirstPosition = listOffsetY;
        dataErrorView = (View) view.findViewById(R.id.data_error);
        dataNullView = (View) view.findViewById(R.id.data_null);
        netErrorView = (View) view.findViewById(R.id.net_error);
        ((TextView) view.findViewById(R.id.common_error_message_add)).setVisibility(View.VISIBLE);
        // Must run after the views above are found, because it attaches listeners to them.
        setupViews();
        return view;
    }

    private void setupViews() {
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        dataNullView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        mediaList = new ArrayList<MediaAudio>();
        // The adapter wraps mediaList itself, so later add, clear and remove calls on the list
        // only need notifyDataSetChanged.
        mediaAdapter = new MediaAudioAdapter2(getBaseActivity(), mediaList);
        mediaAdapter.setListener(this);
        listView.setAdapter(mediaAdapter);
        listView.setMoreLoadListener(this);
        // Default type 10 matches none of the switch cases in loadMedia, so the first load sends
        // no wemediaType filter.
        mediaType = 10;
    }

    /**
     * 获取数据
     */
    private void loadMedia(final int page, int sortType) {
        // Without a network, page 1 shows the network-error view, while a later page only toasts
        // and rolls currentPage back, matching how the handler treats GET_LIST_FAIL.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if (page == 1) {
                showNetErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            listView.setLoading(false);
        } else {
            // A fresh load resets totalPages to 1 and shows a blocking progress dialog. Later
            // pages rely on the list's own loading state.
            if (mediaList.size() == 0 || page == 1) {
                totalPages = 1;
                showNullView(false);
                getBaseActivity().showProgress();
            }
            // Re-enables load-more before each request; the success handler turns it off again on
            // the last page.
            listView.setMore(true);
            if (page == 1) {
                listView.hideFooter();
            }

            String mUrl = "https://api.mediahub.example/wemedia/list";
            LogUtils.logError(tag, "mUrl", mUrl);
            // The second parameter is only written to the log; every caller passes mediaType here.
            LogUtils.logError(tag, "sort Type", sortType + "");

            GetBuilder builder = OkHttpClientManager.getBuilder();
            // Maps 11 to "3", 12 to "2" and 13 to "1". Any other mediaType sends no wemediaType
            // parameter.
            switch (mediaType) {
                case 11:
                    builder.addParam("wemediaType", "3");
                    break;
                case 12:
                    builder.addParam("wemediaType", "2");
                    break;
                case 13:
                    builder.addParam("wemediaType", "1");
                    break;
                default:
                    break;
            }
            // Each request asks for the given page of 10 items, with a fixed type value of 3.
            builder.addParam("type", String.valueOf(3));
            builder.addParam("page", String.valueOf(page));
            builder.addParam("perPage", String.valueOf(10));
            builder.url(mUrl);
            builder.build().enqueue(new StringCallback() {

                @Override
                public void onFailure(Call call, Exception e) {
                    // Clears the loading state and the progress dialog before posting failure, so
                    // the list can request again later.
                    e.printStackTrace();
                    listView.setLoading(false);
                    LogUtils.logError(tag, "onError", e.toString());
                    getBaseActivity().dismissProgress();
                    handler.sendEmptyMessage(GET_LIST_FAIL);
                }

                @Override
                public void onResponse(String response) {
                    getBaseActivity().dismissProgress();
                    listView.setLoading(false);
                    // Old items are cleared only when page 1 arrives, so the previous contents
                    // stay on screen until the new first page replaces them.
                    if (page == 1) {
                        mediaList.clear();
                    }
                    LogUtils.logError(tag, "onSuccess", response);
                    // An empty object is the fallback, so a missing statusCode reads as -1 and
                    // falls to the default branch.
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:

                            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data",
                                    new JSONObject());
                            // Defaults to 0 when absent. onLoadMore then finds currentPage above
                            // totalPages and stops paging.
                            totalPages = JsonUtils.getInt(dataObject, "pages", 0);

                            JSONArray jsonArray = JsonUtils.getJSONArray(dataObject, "source",
                                    new JSONArray());
                            ArrayList<MediaAudio> pageList = JsonParser2
                                    .parseWemediaAudios(jsonArray);
                            // Appends in response order, so the items of page n follow those of
                            // pages 1 to n-1.
                            mediaList.addAll(pageList);

                            handler.sendEmptyMessage(GET_LIST_SUCCESS);
                            break;

                        case 1:
                            // Refreshes the adapter because the list may just have been cleared
                            // for page 1. No handler message is sent, so currentPage is left
                            // unchanged.
                            mediaAdapter.notifyDataSetChanged();
                            Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                            getBaseActivity().startActivity(intent);
                            getBaseActivity().showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            // Any other status shows the server's msg text and is treated like a
                            // network failure.
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            getBaseActivity().showToast(msg);
                            handler.sendEmptyMessage(GET_LIST_FAIL);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Resets paging and restarts from page 1 for the new type. It uses listView, so it may only be
     * called after onCreateView.
     */
    public void setMediaType(int type) {
        this.mediaType = type;
        loadedAll = false;
        currentPage = 1;
        totalPages = 1;
        if (mediaList != null) {
            mediaList.clear();
        }
        // Re-setting the adapter makes the list view rebind to the now empty list before the
        // request returns.
        listView.setAdapter(mediaAdapter);
        loadMedia(currentPage, mediaType);
    }

    /**
     * 全选音频
     *
     * @param selected 是/否
     */
    public void selectAll(boolean selected) {
        // Marks or unmarks every position 0 to size-1 in the adapter's checkedItems map. Unmarking
        // removes the keys rather than storing false.
        if (selected) {
            for (int i = 0; i < mediaList.size(); i++) {
                mediaAdapter.checkedItems.put(i, true);
            }
            mediaAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < mediaList.size(); i++) {
                mediaAdapter.checkedItems.remove(i);
            }
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取选中的音频Id
     *
     * @return 返回选中音频的Id列表
     */
    public ArrayList<String> getSelectedIds() {
        // Each key is a position in mediaList and is mapped to that item's id. HashMap iteration
        // order is unspecified, so the ids are not in list order.
        HashMap<Integer, Boolean> checkedItems = mediaAdapter.getCheckedItems();
        ArrayList<String> selectedList = new ArrayList<String>();
        if (!MapUtils.isEmpty(checkedItems)) {
            Iterator<Map.Entry<Integer, Boolean>> iter = checkedItems.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = iter.next();
                Integer key = entry.getKey();
                selectedList.add(mediaList.get(key).getId());
            }
        }
        return selectedList;
    }

    /**
     * 设置列表多选控件显示与否
     *
     * @param show 是/否
     */
    public void setAllSelected(boolean show) {
        // Guarded because this can be called before setupViews has created the adapter.
        if (mediaAdapter != null) {
            mediaAdapter.setEditMode(show);
        }
    }

    /**
     * 是否在多选状态
     *
     * @return 是/否
     */
    public boolean isAllSelected() {
        // Returns false until the adapter exists.
        if (mediaAdapter != null) {
            return mediaAdapter.isEditMode();
        } else {
            return false;
        }
    }

    /**
     * 批量分类
     *
     * @param categoryId 目标分类id
     */
    public void batchClassify(String categoryId) {
        // Returns early with a toast when nothing is checked, so an empty id list is never sent.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_media);
            return;
        }
        getBaseActivity().showProgress(getString(R.string.classification_is_grouping));

        String postUrl = "https://api.mediahub.example/wemedia/batch-update-cateogry";
        PostBuilder postBuilder = OkHttpClientManager.postBuilder();
        // Adds one wemediaId pair per selected id, walking from last to first. For example, ids
        // [a, b, c] are added as c, b, a.
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            postBuilder.addParam(new Header("wemediaId", selectedIds.get(i)));
        }
        postBuilder.addParam("categoryId", categoryId);
        postBuilder.url(postUrl);
        postBuilder.build().enqueue(new StringCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    // On success only a toast is shown; the list and the checked state are left as
                    // they are.
                    case 0:
                        getBaseActivity().showToast(getString(R.string.success_class));
                        break;

                    case 1:
                        // Uses the context saved in onCreateView rather than getBaseActivity for
                        // the login screen.
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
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

    /**
     * 批量删除
     */
    public void batchDelete() {
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_media);
            return;
        }
        // Sends all checked ids in one request; the list is changed only after the server reports
        // status 0.
        getBaseActivity().showProgress("正在删除");

        String postUrl = "https://api.mediahub.example/wemedia/batch-delete-wemedia";
        PostBuilder postBuilder = OkHttpClientManager.postBuilder();
        for (int i = selectedIds.size() - 1; i >= 0; i--) {
            postBuilder.addParam(new Header("wemediaId", selectedIds.get(i)));
        }
        postBuilder.url(postUrl);
        postBuilder.build().enqueue(new StringCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        getBaseActivity().showToast(getString(R.string.success_delete));
                        // Cleared before removeItems, because removing rows shifts positions and
                        // the old position keys would then point at different items.
                        mediaAdapter.checkedItems.clear();
                        removeItems(selectedIds);
                        break;

                    case 1:
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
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

    /**
     * Removes every item whose id is in selectedIds and refreshes the adapter once at the end. For
     * example, with the list [A, B, C] and ids [A, B]: A is removed at i=0, i steps back so B is
     * checked at 0 and removed, and C remains.
     */
    private void removeItems(ArrayList<String> selectedIds) {
        for (int i = 0; i < mediaList.size(); i++) {
            MediaAudio mediaItem = mediaList.get(i);
            for (int j = 0; j < selectedIds.size(); j++) {
                String id = selectedIds.get(j);
                if (id.equals(mediaItem.getId())) {
                    mediaList.remove(i);
                    // the next item has shifted into position i
                    i--;
                    break;
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * 删除音频
     *
     * @param position 要删除的音频位置
     */
    public void showDeleteDialog(final int position) {
        // Builds a confirm dialog for a single item at the given list position; only the OK button
        // starts the delete.
        final Dialog alertDialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = alertDialog.getWindow();
        View decorView = window.getDecorView();
        // Adds 50 px of side padding around a full-width, wrap-height window. The attributes are
        // applied before the content view is set.
        decorView.setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.setContentView(dialogView);
        alertDialog.show();
        TextView tipsView = (TextView) dialogView.findViewById(R.id.tips);
        tipsView.setText("确定删除该音频吗?");

        View okButton = dialogView.findViewById(R.id.ok);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the delete request before closing the dialog; the list changes only when
                // the server answers.
                deleteItem(position);
                alertDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

	/*
     * 删除列表项
	 */

    private void deleteItem(final int position) {
        // Captures the item object now, so the success branch removes that object rather than
        // whatever occupies the position once the response arrives.
        final MediaAudio mediaItem = mediaList.get(position);

        getBaseActivity().showProgress("正在删除音频");
        String postUrl = "https://api.mediahub.example/wemedia/delete-wemedia";
        // Sends the id as a single wemediaId parameter through a GET request.
        GetBuilder builder = OkHttpClientManager.getBuilder();
        builder.addParam("wemediaId", mediaItem.getId());
        builder.url(postUrl);
        builder.build().enqueue(new StringCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().dismissProgress();
                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // ArrayList.remove(Object) drops the first element equal to the captured
                        // item; if a reload has already removed it, nothing changes.
                        mediaList.remove(mediaItem);
                        mediaAdapter.notifyDataSetChanged();
                        getBaseActivity().showToast(getString(R.string.success_delete));
                        break;

                    case 1:
                        Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(intent);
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

    /**
     * 移动分类
     *
     * @param position 要移动的音频位置
     * @param categoryId 移动后分组id
     */
    private void changeCategory(int position, String categoryId) {
        getBaseActivity().showProgress(getString(R.string.classification_is_grouping));
        // Reads the id at call time, so position must still be valid in mediaList.
        String mediaId = mediaList.get(position).getId();
        String postUrl = "https://api.mediahub.example/wemedia/update-cateogry";
        PostBuilder postBuilder = OkHttpClientManager.postBuilder();

        postBuilder.addParam("wemediaId", mediaId).addParam("categoryId", categoryId);
        postBuilder.url(postUrl);
        postBuilder.build().enqueue(new StringCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().showToast(getString(R.string.request_fail));
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (statusCode) {
                    // Only confirms with a toast; the item keeps its place in this list.
                    case 0:
                        getBaseActivity().showToast(getString(R.string.success_class));
                        break;

                    case 1:
                        Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(intent);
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

    /**
     * Exactly one of the four areas is visible afterwards: true shows only the empty view, false
     * shows only the list.
     */
    protected void showNullView(boolean isNullView) {
        if (isNullView) {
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
     * true shows only the data-error view; false shows only the list.
     */
    protected void showErrorView(boolean isErrorView) {
        if (isErrorView) {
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
     * true shows only the network-error view; false shows only the list.
     */
    protected void showNetErrorView(boolean isNetErrorView) {

        if (isNetErrorView) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result code; no result is acted on here.
        LogUtils.logError(tag, "onActivityResult", resultCode + "");
    }

    @Override
    public void onMediaSelected(int position) {
    }

    @Override
    public void onMediaDeleted(int position) {
        // Deletion from an item's action goes through the confirm dialog, not straight to the
        // request.
        showDeleteDialog(position);
    }

    @Override
    public void onMediaMoved(final int position) {
        // Reads the static category list on MyAudioActivity; without categories there is nothing
        // to pick, so it toasts and stops.
        if (MyAudioActivity.categories == null || MyAudioActivity.categories.size() <= 0) {
            getBaseActivity().showToastById(R.string.fail_get_type_info);
            return;
        }

        final Dialog alertDialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list,
                null);

        Window window = alertDialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        alertDialog.setContentView(dialogView);
        alertDialog.show();
        // Picking a category closes the dialog and immediately sends the move for the captured
        // item position.
        SortSingleAdapter adapter = new SortSingleAdapter(MyAudioActivity.categories, getBaseActivity(), false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {

            @Override
            public void onItemChecked(int categoryPosition) {
                alertDialog.dismiss();
                changeCategory(position, MyAudioActivity.categories.get(categoryPosition).getId());
            }
        });
        ListView sortList = (ListView) dialogView.findViewById(R.id.sort_list);
        sortList.setAdapter(adapter);
        TextView listTitle = (TextView) dialogView.findViewById(R.id.list_title);
        View okButton = dialogView.findViewById(R.id.ok);
        View cancelButton = (View) dialogView.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.classification_choose_please));
        // The OK button is hidden because picking a category already performs the move.
        okButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Increments first and then checks the bound. With totalPages=3, a call at currentPage=3
        // becomes 4, so no request is sent and loading stops.
        currentPage++;
        if (currentPage <= totalPages) {
            loadMedia(currentPage, mediaType);
        } else {
            // currentPage stays one past totalPages here, so later calls keep taking this branch
            // until a reset to page 1.
            listView.setMore(false);
            if (!loadedAll) {
                loadedAll = true;
                listView.setMore(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads page 1; loadMedia resets totalPages, and the
        // response replaces the list.
        currentPage = 1;
        loadMedia(currentPage, mediaType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_null:
                // The empty view opens the material library, passing 2 as the "from" extra.
                Intent intent = new Intent(getBaseActivity(), MaterialLibraryActivity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
                break;

            case R.id.net_error:
                // Checks the network again before retrying, so tapping while still offline only
                // toasts.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    mediaList.clear();
                    currentPage = 1;
                    totalPages = 1;
                    loadMedia(currentPage, mediaType);
                }
                break;

            case R.id.data_error:
                // Clears the data and paging, then retries from page 1 without a network check;
                // loadMedia shows the network-error view if the device is offline.
                mediaList.clear();
                currentPage = 1;
                totalPages = 1;
                loadMedia(currentPage, mediaType);
                break;

            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores rows past the data, such as the footer the list view can show, and opens the
        // item's detail URL in WebViewActivity.
        if (position < mediaList.size()) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", mediaList.get(position).getDetailUrl());
            getBaseActivity().startActivity(intent);
        }
    }

}
