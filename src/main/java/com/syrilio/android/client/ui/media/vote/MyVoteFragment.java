/*
 * Loads, pages and deletes polls in a list nested inside the activity's scroll view. loadVotes
 * sends a paged request keyed by a status code, and its callback appends results to votes and
 * signals the main-thread handler. The handler switches between the list and the empty, data-error
 * and net-error views, and it stops load-more on the last page. currentPage and totalPages are
 * shared by the handler, onLoadMore, the retry clicks and changeStatusType, and currentPage is
 * rolled back when a later page fails. Deletion works one row at a time through the adapter's
 * delete callback or in batch from the adapter's checked positions; both remove entries locally
 * only after the server answers with status 0.
 */
package com.syrilio.android.client.ui.media.vote;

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
import com.syrilio.android.client.adapter.media.BallotAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaBallot;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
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

public class MyVoteFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BallotAdapter.OnDeleteListener, NavListView.LoadMoreListener {
    private Context         context;
    private View            rootView;
    private ArrayList<MediaBallot> votes;
    private NavListView     listView;
    private BallotAdapter  adapter;
    /**
     * Set by the host activity before onCreateView runs. This field, savedFirstPosition and
     * savedCount are copied into the list view there, so later changes to them don't reach the
     * list.
     */
    public  ScrollView      outerScroll;
    public  int             savedFirstPosition;
    public  int             savedCount;
    private View            dataErrorView;
    private View            dataNullView;
    private View            netErrorView;
    private TextView        errorMessage;
    /**
     * Set once onLoadMore steps past the last page, and reset by changeStatusType.
     */
    private boolean         allLoaded;
    /**
     * totalPages comes from the server's pages field; currentPage is the last requested page,
     * advanced by onLoadMore and rolled back on failure.
     */
    private int             totalPages = 1;
    private int             currentPage = 1;
    /**
     * Filter code 10, 11 or 12 from the activity; it starts at 1, but initList sets it to 10
     * before the first load.
     */
    private int sortType = 1;

    // 1003: 页面数据已加载, 1004: 请求失败
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // An empty result hides the list and shows the empty view, skipping the adapter
                // refresh.
                case 1003:
                    if (votes != null && votes.size() == 0) {
                        setEmptyVisible(true);
                        break;
                    }
                    setEmptyVisible(false);
                    // Once the last page is reached, e.g. page 3 of 3, load-more is switched off.
                    if (currentPage == totalPages) {
                        listView.setMore(false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 1004:
                    // A failed first page shows the data-error view. A failed later page only
                    // undoes onLoadMore's increment, so the next scroll asks for the same page
                    // again.
                    if (currentPage == 1) {
                        setDataErrorVisible(true);
                        break;
                    }
                    currentPage--;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) rootView.findViewById(R.id.list);
        // The list receives the outer scroll view and the saved positions only here, so
        // outerScroll must already be set.
        listView.parentScrollView = outerScroll;
        listView.savedCount = savedCount;
        listView.savedFirstPosition = savedFirstPosition;
        dataErrorView = rootView.findViewById(R.id.data_error);
        dataNullView = rootView.findViewById(R.id.data_null);
        netErrorView = rootView.findViewById(R.id.net_error);
        initList();
        return rootView;
    }

    private void initList() {
        errorMessage = (TextView) rootView.findViewById(R.id.common_error_message_add);
        errorMessage.setVisibility(View.VISIBLE);

        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        dataNullView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        votes = new ArrayList<>();
        adapter = new BallotAdapter(getBaseActivity(), votes);
        adapter.setDeleteListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);

        // Matches the activity's initial filter, so the first load requests status 1 for page 1.
        sortType = 10;
        loadVotes(currentPage, sortType);
    }

    private void loadVotes(final int page, final int type) {
        // Without network, a first-page load shows the net-error view, while a later page shows a
        // toast and undoes the page increment; in both cases the list's loading flag is cleared so
        // it can try again.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if (page == 1) {
                setNetErrorVisible(true);
            } else {
                getBaseActivity().showToastById(R.string.request_check_net);
                currentPage--;
            }
            listView.setLoading(false);
            return;
        }


        // A fresh load (empty list or page 1) resets totalPages and shows the progress indicator;
        // later pages load without it.
        if (votes.size() == 0 || page == 1) {
            totalPages = 1;
            setEmptyVisible(false);
            getBaseActivity().showProgress();
        }

        // Load-more is re-armed before every request, and the handler turns it off again at the
        // last page.
        listView.setMore(true);
        if (page == 1) {
            listView.hideFooter();
        }

        // Maps filter codes to server status values: 10 to 1, 11 to 2, 12 to 3, and any other
        // code, such as the initial 1, falls back to 1.
        String status = "1";
        switch (type) {
            case 10:
                status = "1";
                break;
            case 11:
                status = "2";
                break;
            case 12:
                status = "3";
                break;
        }

        LogUtils.logError(tag, "sort Type", type + "");

        // Asks for ten polls per page. Results are appended rather than replaced, so a restart
        // from page 1 needs votes cleared first, as changeStatusType does.
        OkHttpClientManager.getBuilder()
                .addParam("status", status)
                .addParam("page", String.valueOf(page))
                .addParam("perPage", String.valueOf(10))
                .url("http://api.shop.example/shop-activity-poll/list")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // On network failure the loading state and progress are cleared, then the handler
                // chooses between the error view and a page rollback.
                e.printStackTrace();
                listView.setLoading(false);
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
                handler.sendEmptyMessage(1004);
            }

            @Override
            public void onResponse(String response) {
                getBaseActivity().dismissProgress();
                listView.setLoading(false);
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                // A missing statusCode yields -1, which takes the default branch.
                int code = JsonUtils.getInt(result, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                        // pages drives load-more: onLoadMore stops requesting once currentPage
                        // passes it.
                        totalPages = JsonUtils.getInt(data, "pages", 0);
                        JSONArray array = JsonUtils.getJSONArray(data, "source", new JSONArray());
                        ArrayList<MediaBallot> votesTemp = JsonParser2.parseActivityPolls(array);
                        votes.addAll(votesTemp);
                        handler.sendEmptyMessage(1003);
                        break;
                    // Status 1 opens the login screen with a toast; no handler message follows, so
                    // the list views stay as they were.
                    case 1:
                        Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                        getBaseActivity().startActivity(intent);
                        getBaseActivity().showToastById(R.string.request_overdue);
                        break;
                    default:
                        // Any other status shows the server's msg and is then handled like a
                        // network failure.
                        String msg = JsonUtils.getString(result, "msg", "");
                        getBaseActivity().showToast(msg);
                        handler.sendEmptyMessage(1004);
                        break;
                }
            }
        });
    }

    /**
     * Each of the three visibility helpers shows exactly one of the empty, data-error or net-error
     * views and hides the list; passing false to any of them shows the list and hides all three.
     */
    protected void setEmptyVisible(boolean visible) {
        if (visible) {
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

    protected void setDataErrorVisible(boolean visible) {
        if (visible) {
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

    protected void setNetErrorVisible(boolean visible) {
        if (visible) {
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
     * 改变状态值
     *
     * @param statusType
     */
    public void changeStatusType(int statusType) {
        // Restarts paging from page 1 under the new filter. Loaded polls and checked positions are
        // cleared before reloading, because checked keys are indexes into votes and would
        // otherwise point at other rows.
        this.sortType = statusType;
        allLoaded = false;
        currentPage = 1;
        totalPages = 1;
        votes.clear();
        adapter.getCheckedItems().clear();
        listView.setAdapter(adapter);
        loadVotes(currentPage, statusType);
    }

    /**
     * 全选/全不选所有item
     *
     * @param selectAll
     */
    public void selectAllItems(boolean selectAll) {
        // Checked state lives in the adapter as position-to-true entries. Select-all writes one
        // entry per loaded poll, e.g. positions 0 to 9 after one page, and clearing removes the
        // same range.
        if (selectAll) {
            for (int i = 0; i < votes.size(); i++) {
                adapter.checkedItems.put(i, true);
            }
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < votes.size(); i++) {
                adapter.checkedItems.remove(i);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取选中的投票
     */
    public ArrayList<String> getSelectedIds() {
        // Each checked key is taken as a position in votes and mapped to that poll's id; with no
        // checked entries the result is an empty list.
        HashMap<Integer, Boolean> checkedItems = adapter.getCheckedItems();
        ArrayList<String> selectedMedia = new ArrayList<>();
        if (!MapUtils.isEmpty(checkedItems)) {
            for (Map.Entry<Integer, Boolean> entry : checkedItems.entrySet()) {
                Integer index = entry.getKey();
                selectedMedia.add(votes.get(index).getId());
            }
        }
        return selectedMedia;
    }

    /**
     * 设置是否进入批量管理模式
     * @param isBatchMode
     */
    public void setBatchMode(boolean isBatchMode) {
        // Batch mode is stored only as the adapter's edit mode, which is why the activity reads it
        // back through isBatchMode after each toggle.
        adapter.setEditMode(isBatchMode);
    }

    /**
     * 判断是否处于批量管理模式
     */
    public boolean isBatchMode() {
        return adapter.isEditMode();
    }

    /**
     * 删除选中的投票
     */
    public void deleteSelected() {
        // The ids are gathered before the request and captured by the callback, so the local
        // removal matches exactly what was sent.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() > 0) {
            getBaseActivity().showProgress("正在删除");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            // Each id becomes its own activityPollIds header, added from the last id to the first.
            for (int i = selectedIds.size() - 1; i >= 0; i--) {
                builder.addHeader(new Header("activityPollIds", selectedIds.get(i)));
            }
            builder.url("http://api.shop.example/shop-activity-poll/batch-delete");
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                    getBaseActivity().showToastById(R.string.request_fail);
                }

                @Override
                public void onResponse(String response) {
                    getBaseActivity().dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(result, "statusCode", -1);
                    switch (code) {
                        case 0:
                            removeVotesByIds(selectedIds);
                            getBaseActivity().showToastById(R.string.success_delete);
                            break;
                        case 1:
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            getBaseActivity().showToastById(R.string.request_overdue);
                            break;
                        default:
                            String msg = JsonUtils.getString(result, "msg", "");
                            getBaseActivity().showToast(msg);
                            break;
                    }
                }
            });
        } else {
            // With nothing checked, only a toast is shown and no request is sent.
            getBaseActivity().showToastById(R.string.please_choose_vote);
        }
    }

    /**
     * 根据id删除votes中的数据
     * @param selectedIds
     */
    private void removeVotesByIds(ArrayList<String> selectedIds) {
        // Removing at i shifts later rows left, so i is stepped back to recheck that slot; e.g.
        // with A, B, C and B removed at 1, i drops to 0 and the loop's increment returns it to 1,
        // which now holds C.
        for (int i = 0; i < votes.size(); i++) {
            MediaBallot mediaGoodWork = votes.get(i);
            for (int j = 0; j < selectedIds.size(); j++) {
                if (selectedIds.get(j).equals(mediaGoodWork.getId())) {
                    votes.remove(i);
                    i--;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past votes.size() open nothing; a poll row opens its share url in the
        // web view.
        if (position < votes.size()) {
            Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", votes.get(position).getShareUrl());
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The empty view also opens the material library, with the same from value 5 that the
            // activity's add dialog uses.
            case R.id.data_null:
                Intent intent = new Intent(getBaseActivity(), MaterialLibraryActivity.class);
                intent.putExtra("from", 5);
                startActivity(intent);
                break;
            case R.id.net_error:
                // The net-error retry checks connectivity first and stays on the error view with a
                // toast if the network is still down; the data-error retry reloads at once.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToastById(R.string.request_check_net);
                    return;
                }
                currentPage = 1;
                totalPages = 1;
                loadVotes(currentPage, sortType);
                break;
            case R.id.data_error:
                currentPage = 1;
                totalPages = 1;
                loadVotes(currentPage, sortType);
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
        // Advances before checking, e.g. totalPages 2 and currentPage 2 gives 3, which exceeds 2,
        // so no request is sent and load-more is turned off.
        currentPage++;
        if (currentPage <= totalPages) {
            loadVotes(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!allLoaded) {
                allLoaded = true;
                listView.setMore(false);
            }
        }
    }

    @Override
    public void onDelete(final int position) {
        // Called by the adapter for a single row; the request is sent when the dialog's ok is
        // pressed, and the dialog is dismissed right after.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View inflate = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(inflate);
        dialog.show();

        TextView tipsView = (TextView) inflate.findViewById(R.id.tips);
        tipsView.setText("确定删除该投票吗?");
        Button cancel = (Button) inflate.findViewById(R.id.cancel);
        View okView = inflate.findViewById(R.id.ok);

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVote(position);

                dialog.dismiss();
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
     * 删除指定postion的投票
     * @param position
     */
    private void deleteVote(int position) {
        getBaseActivity().showProgress("正在删除投票");
        // The poll object is captured now and removed as an object rather than by position on
        // success, so rows that shift in the meantime don't change which entry is removed.
        final MediaBallot ballot = votes.get(position);

        OkHttpClientManager.postBuilder()
                .addParam("activityPollId", ballot.getId())
                .url("http://api.shop.example/shop-activity-poll/delete")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        // On failure only the progress is cleared; the list is left unchanged.
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        getBaseActivity().dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(result, "statusCode", -1);
                        switch (code) {
                            case 0:
                                votes.remove(ballot);
                                adapter.notifyDataSetChanged();
                                getBaseActivity().showToastById(R.string.success_delete);
                                break;
                            case 1:
                                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                                getBaseActivity().startActivity(intent);
                                getBaseActivity().showToastById(R.string.request_overdue);
                                break;
                            default:
                                String msg = JsonUtils.getString(result, "msg", "");
                                getBaseActivity().showToast(msg);
                                break;
                        }
                    }
                });
    }
}
