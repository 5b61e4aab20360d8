/*
 * Shows a paged list of media videos loaded from a remote list endpoint, and lets the user open,
 * delete, recategorize and batch-edit them. requestList sends a GET with page, page size and an
 * optional type filter, appends the parsed items to the videos list held by the adapter, and then
 * posts a handler message that decides which state view is visible. Paging state in currentPage
 * and totalPages is advanced by onLoadMore, rolled back on failure, and reset by onResume,
 * changeSortType and the retry views. Checked rows live in the adapter's checkedPositions map, and
 * getSelectedIds turns them into ids for the batch calls. Each server reply is read by statusCode:
 * 0 is success, 1 opens the login screen, and any other value shows the server's msg.
 */
package com.syrilio.android.client.ui.media.video;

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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.VideoAdapter2;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaVideo;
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
 * Acts as its own click, row-click, per-item media action and load-more listener, so every
 * callback in this class works on the same videos list and paging fields.
 */
public class MyVideoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnMediaActionListener, NavListView.LoadMoreListener {

    /**
     * Set from getActivity() in onCreateView; the batch callbacks use it to start the login
     * activity.
     */
    private Context context;
    /**
     * These three state views and the list are switched by the showXxxView methods so that only
     * one of the four is visible at a time.
     */
    private View netErrorView, dataErrorView, dataNullView;
    private NavListView listView;
    /**
     * Passed to the adapter in setupList; after each change to it the code calls
     * notifyDataSetChanged, and rows are found by index into this list.
     */
    private ArrayList<MediaVideo> videos;
    private VideoAdapter2 adapter;
    /**
     * One-based page most recently requested; onLoadMore raises it before a request and failure
     * paths lower it again.
     */
    private int currentPage = 1;
    /**
     * Page count reported by the server's data.pages. It is reset to 1 before a first-page load,
     * so paging can continue before the first reply arrives.
     */
    private int totalPages = 1;
    /**
     * Set once when onLoadMore runs past the last page and cleared again by changeSortType.
     */
    private boolean noMoreData;
    /**
     * Starts at 10 in setupList. In requestList, only 11 and 12 add a wemediaType filter; any
     * other value loads the list without one.
     */
    private int sortType;
    /**
     * Copied into the list view's savedCount and savedFirstPosition in onCreateView, so these two
     * public fields and scrollView must be set before the view is created.
     */
    public int topOffset;
    public int bottomOffset;
    /**
     * Handed to the list view as parentScrollView when the view is created; a later assignment
     * does not reach the list.
     */
    public ScrollView scrollView;

    /**
     * Message codes that the list callbacks post to the handler, which then updates the views and
     * paging state.
     */
    private static final int GET_LIST_SUCCEED = 1003, GET_LIST_FAILED = 1004;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout and connects the list view to the host's scroll view and offsets
        // before setupList attaches the adapter and listeners.
        context = getActivity();
        View contentView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) contentView.findViewById(R.id.list);
        listView.parentScrollView = scrollView;
        listView.savedCount = topOffset;
        listView.savedFirstPosition = bottomOffset;
        dataErrorView = contentView.findViewById(R.id.data_error);
        dataNullView = contentView.findViewById(R.id.data_null);
        netErrorView = contentView.findViewById(R.id.net_error);
        ((TextView) contentView.findViewById(R.id.common_error_message_add))
                .setVisibility(View.VISIBLE);

        // Must run after the views are found, because it attaches listeners and the adapter to
        // them.
        setupList();

        return contentView;
    }

    /**
     * Creates the empty videos list and the adapter that shares it, registers this fragment as
     * every listener, and picks sort type 10. No request is made here; onResume loads the first
     * page.
     */
    private void setupList() {
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        dataNullView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        videos = new ArrayList<MediaVideo>();
        adapter = new VideoAdapter2(getBaseActivity(), videos);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);

        // The default, which adds no wemediaType filter in requestList.
        sortType = 10;
    }

    /**
     * Loads one page of ten videos. A first-page reply replaces the list and a later page is
     * appended to it. When the network is unavailable, nothing is sent and the paging state is
     * wound back instead.
     */
    private void requestList(final int pageIndex, final int sortType) {
        // Offline on page 1 shows the network error view. On a later page it only shows a toast
        // and lowers currentPage, so the next load-more asks for the same page again; for example,
        // 3 becomes 2 and the next call requests 3.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if (pageIndex == 1) {
                showNetErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            listView.setLoading(false);
            return;
        }

        // A fresh load resets the page count, hides the empty view and shows a progress dialog;
        // loads of later pages run without the dialog.
        if (videos.size() == 0 || pageIndex == 1) {
            totalPages = 1;
            MyVideoFragment.this.showNullView(false);
            getBaseActivity().showProgress();
        }
        // Re-enables load-more for each request; the success handler turns it off again when the
        // last page has arrived.
        listView.setMore(true);
        if (pageIndex == 1) {
            listView.hideFooter();
        }

        LogUtils.logError(tag, "mUrl", "http://api.media.example/wemedia/list");
        LogUtils.logError(tag, "sort Type", "" + sortType);

        // The type filter is read from the field, not from the argument. Every shown caller passes
        // the field's value, so the two are the same.
        GetBuilder builder = OkHttpClientManager.getBuilder();
        // Only some sort types restrict the media type of the list
        switch (this.sortType) {
            case 11:
                builder.addParam("wemediaType", "3");
                break;
            case 12:
                builder.addParam("wemediaType", "1");
                break;
            default:
                break;
        }
        // Fixed query values: type 4 and ten items per page. Together with page they select the
        // slice of the list, so page 3 covers items 21 to 30.
        builder.addParam("type", String.valueOf(4));
        builder.addParam("page", String.valueOf(pageIndex));
        builder.addParam("perPage", String.valueOf(10));
        builder.url("http://api.media.example/wemedia/list");
        // onFailure stops the loading state and hands the error to the handler, and onResponse
        // parses the reply. The view updates for both paths happen in the handler.
        builder.build().enqueue(new StringCallback() {

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                listView.setLoading(false);
                LogUtils.logError(tag, "onError", e.toString());
                getBaseActivity().dismissProgress();
                // The handler shows the error view for page 1, or lowers currentPage so that
                // load-more retries the same page.
                handler.sendEmptyMessage(GET_LIST_FAILED);
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                listView.setLoading(false);
                // The list is cleared only once the reply arrives, so the old rows stay visible
                // while page 1 reloads.
                if (pageIndex == 1) {
                    videos.clear();
                }

                LogUtils.logError(tag, "onSuccess", response);
                JSONObject result = JsonUtils
                        .parseJSONObject(response, new JSONObject());

                // A reply that is missing or cannot be parsed falls back to an empty object, which
                // gives -1 here and takes the default branch.
                int statusCode = JsonUtils.getInt(result, "statusCode", -1);

                switch (statusCode) {
                    case 0:
                        JSONObject dataObject = JsonUtils.getJSONObject(result,
                                "data", new JSONObject());
                        // A missing pages value becomes 0, and the check currentPage == totalPages
                        // in the handler then never matches.
                        totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                        JSONArray jsonArray = JsonUtils.getJSONArray(
                                dataObject, "source", new JSONArray());
                        ArrayList<MediaVideo> tempVideos = JsonParser2
                                .parseWemediaVideos(jsonArray);
                        // Appends the parsed page; the adapter is refreshed afterwards in the
                        // handler, not here.
                        videos.addAll(tempVideos);
                        handler.sendEmptyMessage(GET_LIST_SUCCEED);
                        break;
                    // Session expired: the list is redrawn as it stands and the login screen
                    // opens. No handler message is sent, so the state views stay as they were.
                    case 1:
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent(getBaseActivity(),
                                LoginActivity.class);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().showToastById(
                                R.string.request_overdue);
                        break;
                    // Any other status shows the server's msg, which may be empty, and is then
                    // handled as a failed load.
                    default:
                        String statusMessage = JsonUtils.getString(result, "msg", "");
                        getBaseActivity().showToast(statusMessage);
                        handler.sendEmptyMessage(GET_LIST_FAILED);
                }
            }
        });
    }

    /**
     * Switches the type filter and starts over at page 1, resetting every paging flag. The list is
     * cleared at once, so the old rows vanish before the new ones arrive.
     */
    public void changeSortType(int sortType) {
        this.sortType = sortType;

        noMoreData = false;
        currentPage = 1;
        totalPages = 1;
        videos.clear();
        // Binds the same adapter to the list again so that the list view redraws from the now
        // empty list.
        listView.setAdapter(adapter);
        requestList(currentPage, this.sortType);
    }

    /**
     * Marks or unmarks every loaded row by its index in checkedPositions, then redraws. Unmarking
     * removes the keys, so an unmarked row has no entry at all.
     */
    public void selectAll(boolean allSelected) {
        if (allSelected) {
            for (int i = 0; i < videos.size(); i++) {
                adapter.checkedPositions.put(i, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < videos.size(); i++) {
                adapter.checkedPositions.remove(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the id of each video whose index is a key in the adapter's checkedPositions, in the
     * map's iteration order. The stored Boolean is not read, only the keys.
     */
    public ArrayList<String> getSelectedIds() {
        HashMap<Integer, Boolean> checkedPositions = adapter.getCheckedPositions();
        ArrayList<String> ids = new ArrayList<String>();
        // An empty or absent selection gives an empty list, which the batch methods reject with a
        // toast.
        if (!MapUtils.isEmpty(checkedPositions)) {
            Iterator<Map.Entry<Integer, Boolean>> iterator = checkedPositions
                    .entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, Boolean> next = iterator.next();
                Integer key = next.getKey();
                // Keys are row indexes into videos, so they only match the right items while the
                // list has not been reordered or shortened since the rows were checked.
                MediaVideo mediaVideo = videos.get(key);
                String id = mediaVideo.getId();
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Forwards the mode to the adapter if it exists, which it does once onCreateView has run;
     * before that the call does nothing.
     */
    public void setCheckMode(boolean mode) {
        if (adapter != null) {
            adapter.setSelectMode(mode);
        }
    }

    /**
     * Returns the adapter's select-mode flag, or false before the adapter exists.
     */
    public boolean isAllSelected() {
        return adapter != null ? adapter.isSelectMode() : false;
    }

    /**
     * Sends a request to move one video into a category and reports the result with a toast; the
     * local list is not changed on success.
     */
    private void updateCategory(int position, String categoryId) {
        getBaseActivity()
                .showProgress(getString(R.string.classification_is_grouping));
        MediaVideo video = videos.get(position);
        // This request identifies the video by getMediaId, while deletion and the batch calls use
        // getId.
        String wemediaId = video.getMediaId();
        PostBuilder builder = OkHttpClientManager.postBuilder();
        builder.addParam("wemediaId", wemediaId);
        builder.addParam("categoryId", categoryId);
        builder.url("http://api.media.example/wemedia/update-cateogry");
        builder.build().enqueue(new StringCallback() {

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
                JSONObject result = JsonUtils
                        .parseJSONObject(response, new JSONObject());

                int statusCode = JsonUtils.getInt(result, "statusCode", -1);

                // Same status handling as the other calls: 0 succeeds, 1 opens login, and anything
                // else shows the server's msg.
                switch (statusCode) {
                    case 0:
                        getBaseActivity().showToast(getString(R.string.success_class));
                        break;
                    case 1:
                        Intent intent = new Intent(getBaseActivity(),
                                LoginActivity.class);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().showToastById(
                                R.string.request_overdue);
                        break;
                    default:
                        String statusMessage = JsonUtils.getString(result, "msg", "");
                        getBaseActivity().showToast(statusMessage);
                        break;
                }
            }
        });
    }

    /**
     * Moves every checked video into one category in a single request, and returns early with a
     * toast when nothing is checked.
     */
    public void batchUpdateCategory(final String categoryId) {
        final ArrayList<String> ids = getSelectedIds();
        if (ids.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_media);
            return;
        } else {
            getBaseActivity()
                    .showProgress(getString(R.string.classification_is_grouping));
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Each selected id is added through addInterceptor as a Header named wemediaId, from
            // the last selected id to the first.
            for (int i = ids.size() - 1; i >= 0; i--) {
                builder.addInterceptor(new Header("wemediaId", ids.get(i)));
            }
            // The category goes as an ordinary parameter, while the ids travel as the Header
            // objects added above.
            builder.addParam("categoryId", categoryId);
            builder.url("http://api.media.example/wemedia/batch-update-cateogry");
            builder.build().enqueue(new StringCallback() {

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
                    JSONObject result = JsonUtils
                            .parseJSONObject(response, new JSONObject());

                    int statusCode = JsonUtils.getInt(result, "statusCode", -1);

                    switch (statusCode) {
                        case 0:
                            getBaseActivity().showToastById(
                                    R.string.success_class);
                            break;
                        case 1:
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            context.startActivity(intent);
                            getBaseActivity().showToastById(
                                    R.string.request_overdue);
                            break;
                        default:
                            String statusMessage = JsonUtils.getString(result,
                                    "msg", "");
                            getBaseActivity().showToast(statusMessage);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Deletes every checked video in one request and, on success, removes those items from the
     * local list by id.
     */
    public void batchDelete() {
        final ArrayList<String> ids = getSelectedIds();
        if (ids.size() <= 0) {
            getBaseActivity().showToastById(R.string.please_choose_media);
            return;
        } else {
            getBaseActivity()
                    .showProgress("正在删除");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Ids are added as wemediaId Header objects from last to first, as in
            // batchUpdateCategory.
            for (int i = ids.size() - 1; i >= 0; i--) {
                builder.addInterceptor(new Header("wemediaId", ids.get(i)));
            }
            builder.url("http://api.media.example/wemedia/batch-delete-wemedia");
            builder.build().enqueue(new StringCallback() {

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
                    JSONObject result = JsonUtils
                            .parseJSONObject(response, new JSONObject());

                    int statusCode = JsonUtils.getInt(result, "statusCode", -1);

                    switch (statusCode) {
                        case 0:
                            getBaseActivity().showToast(getString(R.string.success_delete));
                            // Uses the ids captured before the request, so the removal works even
                            // if the selection changed while the call was in flight.
                            removeItems(ids);
                            break;
                        case 1:
                            Intent intent = new Intent(context,
                                    LoginActivity.class);
                            context.startActivity(intent);
                            getBaseActivity().showToastById(
                                    R.string.request_overdue);
                            break;
                        default:
                            String statusMessage = JsonUtils.getString(result,
                                    "msg", "");
                            getBaseActivity().showToast(statusMessage);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Removes every video whose id is in ids by scanning the list once and comparing each item
     * with every id. For example, with list [a,b,c] and ids {b}, b is removed at index 1 and c is
     * checked next at that same index.
     */
    private void removeItems(ArrayList<String> ids) {
        for (int i = 0; i < videos.size(); i++) {
            MediaVideo mediaVideo = videos.get(i);
            for (int j = 0; j < ids.size(); j++) {
                if (ids.get(j).equals(mediaVideo.getId())) {
                    videos.remove(i);
                    // Stay on this index, the next item has moved into it
                    i--;
                    break;
                }
            }
        }

        // All selections are cleared, because the removal shifts the indexes that checkedPositions
        // is keyed by.
        adapter.checkedPositions.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the user to confirm deleting the video at position; only the OK button calls
     * deleteVideo.
     */
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(getBaseActivity()).inflate(
                R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();

        // 100 / 2 gives 50 pixels of padding on the left and right of the full-width dialog.
        window.getDecorView().setPadding(100 / 2, 0, 100 / 2, 0);

        // 设置对话框大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();
        ((TextView) dialogView.findViewById(R.id.tips))
                .setText("确定删除该视频吗?");

        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);

        // Deletes the video before closing the dialog; deleteVideo shows its own progress dialog.
        dialogView.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteVideo(position);
                        dialog.dismiss();
                    }
                });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes one video by its getId value. The item object is kept, so success removes that item
     * even if positions have shifted in the meantime.
     */
    private void deleteVideo(final int position) {
        getBaseActivity().showProgress("正在删除视频");
        // The object is read now, while position still refers to the row that was tapped.
        final MediaVideo video = videos.get(position);

        GetBuilder builder = OkHttpClientManager.getBuilder();
        builder.addParam("wemediaId", video.getId());
        builder.url("http://api.media.example/wemedia/delete-wemedia");
        builder.build().enqueue(new StringCallback() {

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
                JSONObject result = JsonUtils
                        .parseJSONObject(response, new JSONObject());

                int statusCode = JsonUtils.getInt(result, "statusCode", -1);

                switch (statusCode) {
                    case 0:
                        // Removes the item by object identity rather than by index; an item no
                        // longer in the list is left alone.
                        videos.remove(video);
                        adapter.notifyDataSetChanged();
                        getBaseActivity().showToast(getString(R.string.success_delete));
                        break;
                    case 1:
                        Intent intent = new Intent(getBaseActivity(),
                                LoginActivity.class);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().showToast(
                                getString(R.string.request_overdue));
                        break;
                    default:
                        String statusMessage = JsonUtils.getString(result,
                                "msg", "");
                        getBaseActivity().showToast(statusMessage);
                        break;
                }

            }
        });
    }


    /**
     * true shows only the empty-data view; false shows only the list. In both cases the other
     * views are hidden.
     */
    protected void showNullView(boolean isNull) {
        if (isNull) {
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
     * true shows only the data error view; false shows only the list.
     */
    protected void showErrorView(boolean isError) {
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
     * true shows only the network error view; false shows only the list.
     */
    protected void showNetErrorView(boolean isError) {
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
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the fragment. The list callbacks route their view updates through it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_LIST_SUCCEED:
                    // An empty list after a successful load shows the empty view, which links to
                    // the material library.
                    if (videos != null && videos.size() == 0) {
                        showNullView(true);
                    } else {
                        showNullView(false);
                        // On the last page, load-more is turned off; with 3 pages this happens
                        // after page 3 arrives.
                        if (currentPage == totalPages) {
                            listView.setMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case GET_LIST_FAILED:
                    // A first-page failure replaces the list with the error view. A later-page
                    // failure lowers currentPage so the same page is asked for again.
                    if (currentPage == 1) {
                        showErrorView(true);
                    } else {
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Only logs the result code; no result changes the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError(tag, "onActivityResult", resultCode + "");
    }

    @Override
    public void onMediaSelected(int position) {
    }

    /**
     * Called from the adapter for a row's delete action and routes it through the confirmation
     * dialog.
     */
    @Override
    public void onMediaDeleted(int position) {
        showDeleteDialog(position);
    }

    /**
     * Offers the categories held in MyVideoActivity.categories in a single-choice dialog; picking
     * one closes the dialog and moves the video.
     */
    @Override
    public void onMediaMoved(final int position) {
        // Without any loaded categories there is nothing to choose from, so only a failure toast
        // is shown.
        if (MyVideoActivity.categories == null
                || MyVideoActivity.categories.size() <= 0) {
            getBaseActivity().showToastById(R.string.fail_get_type_info);
            return;
        }

        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(getBaseActivity()).inflate(
                R.layout.layout_dialog_sort_media_list, null);

        Window window = dialog.getWindow();

        window.getDecorView().setPadding(100 / 2, 0, 100 / 2, 0);

        // 设置对话框大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();

        // A local adapter for the category list, separate from the video adapter in the field of
        // the same name.
        SortSingleAdapter adapter = new SortSingleAdapter(MyVideoActivity.categories, getBaseActivity(),
                false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int pos) {
                dialog.dismiss();
                updateCategory(position, MyVideoActivity.categories.get(pos).getId());
            }
        });
        ListView sortList = (ListView) dialogView
                .findViewById(R.id.sort_list);


        sortList.setAdapter(adapter);

        TextView title = (TextView) dialogView.findViewById(R.id.list_title);
        View btnOK = dialogView.findViewById(R.id.ok);
        View btnCancel = dialogView.findViewById(R.id.cancel);

        title.setText(getString(R.string.classification_choose_please));
        // The OK button is hidden because a selection takes effect at once, through onItemChecked.
        btnOK.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Called by the list view when the user scrolls to the end. The page is raised first, then
     * checked against totalPages.
     */
    @Override
    public void onLoadMore() {
        // With totalPages 2 and currentPage 2, this gives 3, which is past the end, so no request
        // is made and load-more is turned off.
        currentPage++;
        // A value past the end is not rolled back; currentPage stays above totalPages until
        // something resets it.
        if (currentPage <= totalPages) {
            requestList(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!noMoreData) {
                noMoreData = true;
                listView.setMore(false);
            }
        }
    }

    /**
     * Reloads page 1 on every resume. The reply then clears and refills the list, so the list
     * reflects the server after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentPage = 1;
        requestList(currentPage, sortType);
    }

    /**
     * Handles taps on the three state views. Both error views retry the first page, and the empty
     * view opens the material library.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.data_error:
            case R.id.net_error:
                switch (view.getId()) {
                    case R.id.net_error:
                        // While still offline, the tap only shows a toast; the break leaves the
                        // inner switch without retrying.
                        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                            getBaseActivity().showToastById(R.string.request_check_net);
                            break;
                        }
                    // A tap on net_error with the network back falls through to this case and
                    // retries from a clean first page.
                    case R.id.data_error:
                        videos.clear();
                        currentPage = 1;
                        totalPages = 1;
                        requestList(currentPage, sortType);
                        break;
                }
                break;
            case R.id.data_null:
                Intent intent = new Intent(getBaseActivity(), MaterialLibraryActivity.class);
                // Extra from = 3 is passed to the material library screen.
                intent.putExtra("from", 3);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the tapped video's detail URL in the web view activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions at or past the number of loaded videos are ignored, since they have no item to
        // open.
        if (position < videos.size()) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", videos.get(position).getDetailUrl());
            getBaseActivity().startActivity(intent);
        }
    }
}
