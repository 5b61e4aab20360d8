/*
 * Shows one page at a time of either audio or video media in a single list, picked by mediaType (0
 * audio, 1 video) and narrowed by sortType, and lets the user open, delete or recategorize items
 * singly or in batches. loadList builds the list request and hands the requested page to
 * AudioLoadCallback, which sets totalPages and replaces or extends the list; onLoadMore moves the
 * page counter forward. In batch mode the adapters' selectedMap holds checked positions, which
 * getSelectedIds turns into ids for the delete and category requests. Single-item actions arrive
 * from the adapters through OnMediaActionListener, open a dialog, and end in callbacks that either
 * drop items locally or reload page 1. onCreateView must have run before setSortType, and
 * setMediaType should come before it, because setSortType clears the lists built in initViews and
 * picks the adapter by mediaType.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.AudioAdapter;
import com.syrilio.android.client.adapter.SearchResultAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the error views, row taps, adapter item actions and the list's
 * load-more event, so all of these land in the methods below.
 */
public class AudioVideoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnMediaActionListener, NavListView.LoadMoreListener {
    static final String TAG = AudioVideoFragment.class.getSimpleName();

    Context context;
    NavListView listView;
    /**
     * Set by the host before onCreateView runs; it is copied into the list view only once, at
     * creation.
     */
    public ScrollView scrollView;

    /**
     * After any show*View call, either exactly one of these three views is visible and the list is
     * hidden, or all three are hidden and the list is visible.
     */
    private View dataErrorView, dataNullView, netErrorView;
    /**
     * Copied into listView in onCreateView, so values changed after that are not applied.
     */
    public int listTopOffset, listBottomOffset;

    /**
     * Both adapters wrap the two lists below. Those same list objects are cleared and refilled for
     * the fragment's whole life, so the adapters see each change once notifyDataSetChanged is
     * called.
     */
    AudioAdapter audioAdapter;
    SearchResultAdapter videoAdapter;
    ArrayList<AudioItem> audioItems;
    ArrayList<VideoItem> videoItems;

    /**
     * page is the 1-based page last asked for. totalPages comes from the response's "pages" field
     * and bounds onLoadMore.
     */
    int page, totalPages;  // 页数
    int mediaType;        // 0:音频 1:视频
    /**
     * 11, 12 and 13 map to a wemediaType filter in loadList. Any other value, including the 10 set
     * in initViews, sends no filter.
     */
    private int sortType; // 分类信息

    Handler handler;
    /**
     * Keeps the "last page" toast to one showing per sort change; only setSortType clears it.
     */
    private boolean hasShownLastTip;

    /**
     * Starting at page 1 of 1 means a load-more before any response arrives goes straight to the
     * end-of-list branch.
     */
    public AudioVideoFragment() {
        page = 1;
        totalPages = 1;
        handler = new LoadHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // With a null root, the layout's own root params are not taken from container.
        View mainView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) mainView.findViewById(R.id.list);
        // Passes the host-supplied scroll view and offsets to the list view, which needs them
        // before it is shown.
        listView.scrollView = scrollView;
        listView.topOffset = listTopOffset;
        listView.bottomOffset = listBottomOffset;
        dataErrorView = mainView.findViewById(R.id.data_error);
        dataNullView = mainView.findViewById(R.id.data_null);
        netErrorView = mainView.findViewById(R.id.net_error);

        TextView tv = (TextView) mainView.findViewById(R.id.common_no_message_tip);
        tv.setText("暂无相关媒体");

        // Must run after the views are found, because it attaches listeners to them.
        initViews();
        return mainView;
    }

    /**
     * Creates the two backing lists and their adapters, with the audio adapter shown first, and
     * sets sortType to 10, the value with no filter.
     */
    private void initViews() {
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        audioItems = new ArrayList<AudioItem>();
        videoItems = new ArrayList<VideoItem>();

        audioAdapter = new AudioAdapter(getBaseActivity(), audioItems);
        videoAdapter = new SearchResultAdapter(getBaseActivity(), videoItems);
        audioAdapter.setMediaItemListener(this);
        videoAdapter.setMediaItemListener(this);

        listView.setAdapter(audioAdapter);
        listView.setMoreLoadListener(this);

        sortType = 10;
    }

    /**
     * The wemediaType filter is read from the field this.sortType, not from the parameter. The
     * page parameter is sent as is.
     */
    private void loadList(final int page, final int sortType) {
        // When offline, a first page shows the net error view. A later page instead rolls the
        // counter back so the next load-more asks for the same page again: a failed page 3 leaves
        // this.page at 2, and the next onLoadMore requests 3.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {  // 检查网络
            if (page == 1) {
                showNetErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            // Clears the list's loading flag so that load-more can fire again.
            listView.setLoading(false);
            return;
        }

        // The full-screen loading overlay and the totalPages reset happen only for a first page or
        // an empty list. Later pages rely on the list's own footer state.
        if ((mediaType == 1 ? videoItems.size() : audioItems.size()) == 0 || page == 1) {
            totalPages = 1;
            showDataNullView(false);
            getBaseActivity().showLoading();
        }
        // Re-enables the list's load-more, which onLoadMore turns off at the last page.
        listView.setMore(true);

        if (page == 1) {
            listView.reset();
        }

        LogUtils.log(TAG, "mUrl", "https://api.mediaserver.example/wemedia/list");
        LogUtils.log(TAG, "sort Type", sortType + "");

        RequestBuilder builder = HttpClient.newRequest();
        // mediaType 0 sends type "3" and 1 sends "4". Any other value sends no type.
        switch (mediaType) {
            case 0:
                builder.addParam("type", "3");    //音频
                break;
            case 1:
                builder.addParam("type", "4");  //视频
                break;
        }

        switch (this.sortType) {
            case 11:
                builder.addParam("wemediaType", "3");
                break;
            case 12:
                builder.addParam("wemediaType", "2");
                break;
            case 13:
                builder.addParam("wemediaType", "1");
                break;
        }
        // Pages hold 10 items each, so totalPages from the server is expected in those units.
        builder.addParam("page", String.valueOf(page));
        builder.addParam("perPage",  String.valueOf(10));
        builder.url("https://api.mediaserver.example/wemedia/list");
        // The callback keeps the requested page so that it can decide between replace and append,
        // and can roll back the counter on failure.
        builder.build().execute(new AudioLoadCallback(this, page));
    }

    /**
     * Only stores the type. Nothing reloads and the adapter stays until setSortType or the next
     * load response.
     */
    public void setMediaType(int type) {
        mediaType = type;
    }

    /**
     * Resets the paging state, the last-page tip and both lists, shows the adapter for the current
     * mediaType, and loads page 1 with the new filter.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;

        hasShownLastTip = false;
        page = 1;
        totalPages = 1;
        audioItems.clear();
        videoItems.clear();

        if (mediaType == 0) {
            listView.setAdapter(audioAdapter);
        } else if (mediaType == 1) {
            listView.setAdapter(videoAdapter);
        }

        loadList(page, this.sortType);       /*从服务器上加载数据*/
    }

    /**
     * Selection is keyed by list position. Selecting puts position to true for every row, and
     * deselecting removes each position key, both in the adapter for the current mediaType.
     */
    public void setAllSelected(boolean isSelected) {    /*全选*/
        int i;
        if (isSelected) {
            if (mediaType == 0) {       // 全选
                for (i = 0; i < audioItems.size(); i++) {
                    audioAdapter.selectedMap.put(i, true);
                }
                audioAdapter.notifyDataSetChanged();
            } else if (mediaType == 1) {
                for (i = 0; i < videoItems.size(); i++) {
                    videoAdapter.selectedMap.put(i, true);
                }
                videoAdapter.notifyDataSetChanged();
            }
        } else {
            if (mediaType == 0) {      // 全不选
                for (i = 0; i < audioItems.size(); i++) {
                    audioAdapter.selectedMap.remove(i);
                }
                audioAdapter.notifyDataSetChanged();
            } else if (mediaType == 1) {
                for (i = 0; i < videoItems.size(); i++) {
                    videoAdapter.selectedMap.remove(i);
                }
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every key in the adapter's map is taken as selected, whatever its Boolean value. Each key is
     * used as an index into the current list, so keys must lie within its size. The order follows
     * HashMap iteration, not list order.
     */
    public ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> selected;
        if (mediaType == 1) {
            selected = videoAdapter.getSelectedMap();
        } else {
            selected = audioAdapter.getSelectedMap();
        }
        ArrayList<String> ids = new ArrayList<String>();

        if (!MapUtils.isEmpty(selected)) {
            for (Map.Entry<Integer, Boolean> entry : selected.entrySet()) {
                Integer key = entry.getKey();
                if (mediaType == 1) {
                    ids.add(videoItems.get(key).getId());  // 存放视频的 id
                } else {
                    ids.add(audioItems.get(key).getId()); // 存放音频的 id
                }
            }
        }

        return ids;
    }

    /**
     * Any mediaType other than 1 goes to the audio adapter. Null checks let this run before
     * initViews.
     */
    public void setEditable(boolean editable) {
        if (mediaType == 1) {   /*列表设为可选择*/
            if (videoAdapter != null) {
                videoAdapter.setEditable(editable);
            }
        } else if (audioAdapter != null) {
            audioAdapter.setEditable(editable);
        }
    }

    /**
     * Delegates to the adapter for the current type; mediaType values other than 1 use audio.
     */
    public boolean isAllSelected() {           /*全选*/
        if (mediaType == 1) {
            return videoAdapter.isAllSelected();
        } else {
            return audioAdapter.isAllSelected();
        }
    }

    /**
     * 批量修改分类
     *
     * @param categoryId 分类的ID
     */
    public void batchUpdateCategory(final String categoryId) {
        // An empty selection only shows a toast and sends no request.
        ArrayList<String> ids = getSelectedIds();
        if (ids.size() <= 0) {
            getBaseActivity().showToastRes(R.string.please_choose_media);
            return;
        }

        getBaseActivity().showProgress(getString(R.string.classification_is_grouping));

        RequestBuilder2 builder = HttpClient.newFormRequest();
        // Repeats the wemediaId form field once per id, walking from last to first: ids [a, b, c]
        // are sent as c, b, a.
        for (int i = ids.size() - 1; i >= 0; i--) {
            builder.addFormParam(new FormParam("wemediaId", ids.get(i)));
        }
        // categoryId goes through addParam, while the ids go in as form params.
        builder.addParam("categoryId", categoryId);
        builder.url("http://api.mediaserver.example/wemedia/batch-update-cateogry");

        // On success the callback shows a toast, leaves edit mode and reloads from page 1.
        builder.build().execute(new CategoryCallback(this));
    }

    /**
     * Sends every selected id in one form request. The ids are kept in the callback so that the
     * matching rows can be removed locally without a reload.
     */
    public void batchDelete() {
        final ArrayList<String> ids = getSelectedIds();
        if (ids.size() <= 0) {
            getBaseActivity().showToastRes(R.string.please_choose_media);
            return;
        }

        getBaseActivity().showProgress("正在删除");

        RequestBuilder2 builder = HttpClient.newFormRequest();
        for (int i = ids.size() - 1; i >= 0; i--) {
            builder.addFormParam(new FormParam("wemediaId", ids.get(i)));
        }
        builder.url("http://api.mediaserver.example/wemedia/batch-delete-wemedia");

        builder.build().execute(new BatchDeleteCallback(this, ids));
    }

    /**
     * Drops every row whose getId() matches one of the given ids, only in the list for the current
     * mediaType, and then refreshes that adapter.
     */
    private void removeItems(final ArrayList<String> wemediaIds) {
        if (mediaType == 0) {
            // 倒序遍历，删除后下标不会错位
            for (int i = audioItems.size() - 1; i >= 0; i--) {
                AudioItem item = audioItems.get(i);
                // The break after the first match means repeated ids in wemediaIds cannot remove a
                // row twice.
                for (int j = 0; j < wemediaIds.size(); j++) {
                    if (wemediaIds.get(j).equals(item.getId())) {
                        audioItems.remove(i);
                        break;
                    }
                }
            }
            audioAdapter.notifyDataSetChanged();
        }
        if (mediaType == 1) {
            for (int i = videoItems.size() - 1; i >= 0; i--) {
                VideoItem item = videoItems.get(i);
                for (int j = 0; j < wemediaIds.size(); j++) {
                    if (wemediaIds.get(j).equals(item.getId())) {
                        videoItems.remove(i);
                        break;
                    }
                }
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                                  弹出框
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void showAudioDeleteDialog(final int itemPosition) {       /*删除框*/
        // Full-width dialog with 50 px side padding and height wrapping its content; the video
        // variant below uses the same layout.
        Dialog dlg = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dlg.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dlg.setContentView(view);
        dlg.show();

        TextView tv = (TextView) view.findViewById(R.id.tips);
        tv.setText("确定删除该音频吗?");

        Button btnCancel = (Button) view.findViewById(R.id.cancel);   /*取消*/
        View btnOk = view.findViewById(R.id.ok);                      /*确定*/

        // Only the position is passed on. deleteAudio looks the item up when OK is tapped, so the
        // position indexes the list as it is at that moment.
        btnOk.setOnClickListener(new AudioDeleteConfirmListener(this, itemPosition, dlg));

        btnCancel.setOnClickListener(new DeleteCancelListener(this, dlg));
    }

    /**
     * The AudioItem object is kept in the callback, so success removes that object rather than
     * whatever sits at the position when the response arrives.
     */
    final void deleteAudio(final int itemPosition) {
        final AudioItem audioItem = audioItems.get(itemPosition);
        getBaseActivity().showProgress("正在删除音频");

        HttpClient.newRequest()
                .addParam("wemediaId", audioItem.getId())
                .url("http://api.mediaserver.example/wemedia/delete-wemedia").build()
                .execute(new AudioDeleteCallback(this, audioItem));
    }

    public void showVideoDeleteDialog(final int itemPosition) {
        Dialog dlg = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dlg.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dlg.setContentView(view);
        dlg.show();

        TextView tv = (TextView) view.findViewById(R.id.tips);
        tv.setText("确定删除该视频吗?");
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        View btnOk = view.findViewById(R.id.ok);

        btnOk.setOnClickListener(new VideoDeleteConfirmListener(this, itemPosition, dlg));
        btnCancel.setOnClickListener(new VideoDeleteCancelListener(this, dlg));
    }

    /**
     * Same flow as deleteAudio, but here the progress dialog is shown before the list lookup.
     */
    final void deleteVideo(final int itemPosition) {
        getBaseActivity().showProgress("正在删除视频");

        final VideoItem videoItem = videoItems.get(itemPosition);

        HttpClient.newRequest()
                .addParam("wemediaId", videoItem.getId())
                .url("http://api.mediaserver.example/wemedia/delete-wemedia").build()
                .execute(new VideoDeleteCallback(this, videoItem));
    }

    /**
     * Sends the item's getMediaId() as wemediaId, while the batch paths send getId(). mediaType 0
     * reads the audio list and any other value reads the video list.
     */
    private void updateCategory(final int itemPosition, final String categoryId) {  /*更新分类*/
        getBaseActivity().showProgress(getString(R.string.classification_is_grouping));

        final String wemediaId = mediaType == 0 ?
                audioItems.get(itemPosition).getMediaId() :
                videoItems.get(itemPosition).getMediaId();

        final RequestBuilder2 builder = HttpClient.newFormRequest();
        // On success UpdateCategoryCallback shows a toast, leaves edit mode and reloads page 1.
        builder.addParam("wemediaId", wemediaId)
                .addParam("categoryId", categoryId)
                .url("http://api.mediaserver.example/wemedia/update-cateogry").build()
                .execute(new UpdateCategoryCallback(this));
    }

    /**
     * Passing false here, and to the two methods below, gives the same result: the list is visible
     * and all three state views are hidden.
     */
    protected void showDataNullView(boolean showDataNull) {
        if (showDataNull) {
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
     * Shown when a first page fails. Tapping this view retries through onClick.
     */
    protected void showDataErrorView(boolean showDataError) {
        if (showDataError) {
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
     * Shown when a first page is asked for while offline. Tapping it retries only if the network
     * is back.
     */
    protected void showNetErrorView(boolean showNetError) {
        if (showNetError) {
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
     * Only logs the result code; no result is acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.log(TAG, "onActivityResult", "" + resultCode);
    }

    /*********************OnMediaActionListener*******************/
    @Override
    public void onMediaSelected(int position) {

    }

    /**
     * Opens the confirmation dialog for the current type. mediaType values other than 0 and 1 do
     * nothing.
     */
    @Override
    public void onMediaDeleted(int itemPosition) {
        if (mediaType == 0) {
            showAudioDeleteDialog(itemPosition);
        } else if (mediaType == 1) {
            showVideoDeleteDialog(itemPosition);
        }
    }

    /**
     * Category choices come from the static lists on AudioVideoActivity. If the list for the
     * current type is null or empty, a toast is shown and no dialog opens.
     */
    @Override
    public void onMediaMoved(final int itemPosition) {
        if (mediaType == 0) {
            if (AudioVideoActivity.audioList == null ||
                    AudioVideoActivity.audioList.size() <= 0) {
                getBaseActivity().showToastRes(R.string.fail_get_type_info);
                return;
            }

            Dialog dlg = new Dialog(getBaseActivity(), R.style.ScreenDialog);
            View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dlg.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dlg.setContentView(view);
            dlg.show();

            SortListAdapter sortAdapter = new SortListAdapter(AudioVideoActivity.audioList, getBaseActivity(), false);
            // Tapping a category row is the confirmation: the listener dismisses the dialog and
            // sends the update for itemPosition.
            sortAdapter.setListener(new AudioSortItemListener(this, dlg, itemPosition));

            ListView lv = (ListView) view.findViewById(R.id.sort_list);
            TextView tv = (TextView) view.findViewById(R.id.list_title);
            View btnOk = view.findViewById(R.id.ok);
            View btnCancel = view.findViewById(R.id.cancel);

            lv.setAdapter(sortAdapter);

            tv.setText(getString(R.string.classification_choose_please));
            // The OK button is hidden because choosing a row already commits.
            btnOk.setVisibility(View.GONE);
            btnCancel.setOnClickListener(new AudioSortCancelListener(this, dlg));
        } else if (mediaType == 1) {
            if (AudioVideoActivity.videoList == null ||
                    AudioVideoActivity.videoList.size() <= 0) {
                getBaseActivity().showToastRes(R.string.fail_get_type_info);
                return;
            }

            Dialog dlg = new Dialog(getBaseActivity(), R.style.ScreenDialog);
            View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dlg.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dlg.setContentView(view);
            dlg.show();

            SortListAdapter sortAdapter = new SortListAdapter(AudioVideoActivity.videoList, getBaseActivity(), false);
            // Video counterpart of the audio branch above, with the same dialog and flow.
            sortAdapter.setListener(new VideoSortItemListener(this, dlg, itemPosition));

            ListView lv = (ListView) view.findViewById(R.id.sort_list);
            TextView tv = (TextView) view.findViewById(R.id.list_title);
            View btnOk = view.findViewById(R.id.ok);
            View btnCancel = view.findViewById(R.id.cancel);

            lv.setAdapter(sortAdapter);

            tv.setText(getString(R.string.classification_choose_please));
            btnOk.setVisibility(View.GONE);
            btnCancel.setOnClickListener(new VideoSortCancelListener(this, dlg));
        }
    }

    /**
     * The counter moves forward before the check. With totalPages 3 and page 3, page becomes 4,
     * which is past 3, so load-more is turned off and the last-page toast appears once.
     */
    @Override
    public void onLoadMore() {
        page++;
        if (page <= totalPages) {
            loadList(page, sortType);
        } else {
            listView.setMore(false);
            if (!hasShownLastTip) {
                hasShownLastTip = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    /**
     * Every resume reloads page 1 without clearing the lists first. The first-page response then
     * replaces their contents.
     */
    @Override
    public void onResume() {
        super.onResume();

        page = 1;
        loadList(page, sortType);
    }

    /**
     * Both error views retry from page 1. The net error view first checks connectivity and only
     * shows a toast while still offline.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_error:
                audioItems.clear();
                page = 1;
                totalPages = 1;
                loadList(page, sortType);
                break;
            case R.id.net_error:
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    audioItems.clear();
                    page = 1;
                    totalPages = 1;
                    loadList(page, sortType);
                }
                break;
        }
    }

    /**
     * Positions at or beyond the size of the current list are ignored. Otherwise the item's URL
     * opens in WebViewActivity under the "url" extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < audioItems.size() && mediaType == 0) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", audioItems.get(position).getUrl());
            getBaseActivity().startActivity(intent);
        }

        if (position < videoItems.size() && mediaType == 1) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", videoItems.get(position).getUrl());
            getBaseActivity().startActivity(intent);
        }
    }


    /** The fragment's handler, on the main looper. */
    static class LoadHandler extends Handler {
        /**
         * Binds to the main looper whatever thread creates the fragment; the fragment argument is
         * not kept.
         */
        LoadHandler(AudioVideoFragment fragment) {
            super(Looper.getMainLooper());
        }
    }

    /**
     * One page of audio or video (by the media type shown), {"data": {"pages": n, "source":
     * [item, …]}}. A first page replaces the list.
     */
    static class AudioLoadCallback extends MediaRequestCallback {
        private final AudioVideoFragment fragment;
        /**
         * The page this response belongs to, fixed when the request was made, and compared with
         * fragment.page on failure.
         */
        private final int page;

        AudioLoadCallback(AudioVideoFragment fragment, int page) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        protected void onData(JSONObject json) {
            // Dismissed on every response, though loadList shows the overlay only for first pages
            // or an empty list.
            host.dismissLoading();
            fragment.listView.setLoading(false);
            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
            // A missing "pages" field gives 0, so the next onLoadMore (page 2 > 0) ends paging.
            fragment.totalPages = JsonUtils.getInt(data, "pages", 0);
            // The source array is turned back into text and parsed by fastjson into the item class
            // for the current mediaType.
            String source = JsonUtils.getJSONArray(data, "source", new JSONArray()).toString();
            boolean empty;
            if (fragment.mediaType == 0) {
                // A first page replaces the list and later pages append to it.
                if (page == 1) {
                    fragment.audioItems.clear();
                }
                fragment.audioItems.addAll(JSON.parseArray(source, AudioItem.class));
                // Setting the adapter on each response keeps the list showing the adapter for the
                // current mediaType, even after setMediaType.
                fragment.listView.setAdapter(fragment.audioAdapter);
                empty = fragment.audioItems.isEmpty();
            } else {
                if (page == 1) {
                    fragment.videoItems.clear();
                }
                fragment.videoItems.addAll(JSON.parseArray(source, VideoItem.class));
                fragment.listView.setAdapter(fragment.videoAdapter);
                empty = fragment.videoItems.isEmpty();
            }
            // The empty view shows only when the whole merged list is empty, not when just this
            // page is.
            fragment.showDataNullView(empty);
        }

        @Override
        protected void onRefused() {
            host.dismissLoading();
            fragment.listView.setLoading(false);
            if (page == 1) {
                fragment.showDataErrorView(true);
            } else if (fragment.page == page) {
                fragment.page = page - 1;
            }
        }

        @Override
        protected void onFailed() {
            // A failure is handled the same way as a refusal.
            onRefused();
        }
    }

    /** A change went through: the list is loaded anew from its first page. */
    static class ReloadCallback extends MediaRequestCallback {
        private final AudioVideoFragment fragment;
        /**
         * String resource id shown as a toast on success.
         */
        private final int message;

        ReloadCallback(AudioVideoFragment fragment, int message) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            this.message = message;
        }

        @Override
        protected void onData(JSONObject json) {
            // Edit mode is left before the reload. The old rows stay until the page-1 response
            // replaces them.
            host.showToastById(message);
            fragment.setEditable(false);
            fragment.page = 1;
            fragment.loadList(1, fragment.sortType);
        }
    }

    /**
     * Used after a batch category change; UpdateCategoryCallback below serves single-item changes
     * with the same message.
     */
    static class CategoryCallback extends ReloadCallback {
        CategoryCallback(AudioVideoFragment fragment) {
            super(fragment, R.string.success_class);
        }
    }

    static class UpdateCategoryCallback extends ReloadCallback {
        UpdateCategoryCallback(AudioVideoFragment fragment) {
            super(fragment, R.string.success_class);
        }
    }

    /** The checked media were deleted: they leave the list. */
    static class BatchDeleteCallback extends MediaRequestCallback {
        private final AudioVideoFragment fragment;
        private final ArrayList<String> ids;

        BatchDeleteCallback(AudioVideoFragment fragment, ArrayList<String> ids) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            this.ids = ids;
        }

        @Override
        protected void onData(JSONObject json) {
            // Drops the rows by id, without a reload, then leaves edit mode.
            fragment.removeItems(ids);
            fragment.setEditable(false);
            host.showToastById(R.string.success_delete);
        }
    }

    /** One audio was deleted: it leaves the list. */
    static class AudioDeleteCallback extends MediaRequestCallback {
        private final AudioVideoFragment fragment;
        private final AudioItem item;

        AudioDeleteCallback(AudioVideoFragment fragment, AudioItem item) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        protected void onData(JSONObject json) {
            // ArrayList.remove(Object) drops the first element equal to the kept item. If none
            // matches, the list is unchanged but the toast still shows.
            fragment.audioItems.remove(item);
            fragment.audioAdapter.notifyDataSetChanged();
            host.showToastById(R.string.success_delete);
        }
    }

    /** One video was deleted: it leaves the list. */
    static class VideoDeleteCallback extends MediaRequestCallback {
        private final AudioVideoFragment fragment;
        private final VideoItem item;

        VideoDeleteCallback(AudioVideoFragment fragment, VideoItem item) {
            super(fragment.getBaseActivity());
            this.fragment = fragment;
            this.item = item;
        }

        @Override
        protected void onData(JSONObject json) {
            // Same as the audio case, applied to the video list and adapter.
            fragment.videoItems.remove(item);
            fragment.videoAdapter.notifyDataSetChanged();
            host.showToastById(R.string.success_delete);
        }
    }

    /**
     * Dismisses the dialog before starting the delete, which shows its own progress dialog.
     */
    static class AudioDeleteConfirmListener implements View.OnClickListener {
        private final AudioVideoFragment fragment;
        private final int position;
        private final Dialog dialog;

        AudioDeleteConfirmListener(AudioVideoFragment fragment, int position, Dialog dialog) {
            this.fragment = fragment;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            fragment.deleteAudio(position);
        }
    }

    static class VideoDeleteConfirmListener implements View.OnClickListener {
        private final AudioVideoFragment fragment;
        private final int position;
        private final Dialog dialog;

        VideoDeleteConfirmListener(AudioVideoFragment fragment, int position, Dialog dialog) {
            this.fragment = fragment;
            this.position = position;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            fragment.deleteVideo(position);
        }
    }

    /** A category chosen for the item at the position. */
    static class SortItemListener implements SortListAdapter.SortListAdapterListener {
        private final AudioVideoFragment fragment;
        private final Dialog dialog;
        private final int itemPosition;

        SortItemListener(AudioVideoFragment fragment, Dialog dialog, int itemPosition) {
            this.fragment = fragment;
            this.dialog = dialog;
            this.itemPosition = itemPosition;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // Only the chosen category's id is used. The row to change is the itemPosition fixed
            // when the dialog opened.
            dialog.dismiss();
            fragment.updateCategory(itemPosition, item.getId());
        }
    }

    /**
     * Adds nothing to SortItemListener. Whether audio or video is changed is decided in
     * updateCategory from mediaType at tap time.
     */
    static class AudioSortItemListener extends SortItemListener {
        AudioSortItemListener(AudioVideoFragment fragment, Dialog dialog, int itemPosition) {
            super(fragment, dialog, itemPosition);
        }
    }

    static class VideoSortItemListener extends SortItemListener {
        VideoSortItemListener(AudioVideoFragment fragment, Dialog dialog, int itemPosition) {
            super(fragment, dialog, itemPosition);
        }
    }

    /**
     * This and the three cancel listeners below only dismiss their dialog; the fragment argument
     * is not kept.
     */
    static class DeleteCancelListener extends DismissDialogListener {
        DeleteCancelListener(AudioVideoFragment fragment, Dialog dialog) {
            super(dialog);
        }
    }

    static class VideoDeleteCancelListener extends DismissDialogListener {
        VideoDeleteCancelListener(AudioVideoFragment fragment, Dialog dialog) {
            super(dialog);
        }
    }

    static class AudioSortCancelListener extends DismissDialogListener {
        AudioSortCancelListener(AudioVideoFragment fragment, Dialog dialog) {
            super(dialog);
        }
    }

    static class VideoSortCancelListener extends DismissDialogListener {
        VideoSortCancelListener(AudioVideoFragment fragment, Dialog dialog) {
            super(dialog);
        }
    }
}
