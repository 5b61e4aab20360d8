/*
 * Shows one paged list that switches between activities (contentType 0) and polls (contentType 1),
 * each backed by its own list and adapter, and sends the requests that load, delete and categorize
 * them. loadData fetches one page, appends the parsed items, and stores the server's page count in
 * maxPage. onLoadMore advances currentPage until it passes maxPage. setSortType resets paging,
 * lists and selections, attaches the adapter for the current content type and reloads page 1, so
 * the host sets the content type before calling it. Each adapter keeps its selection in
 * selectedMap, keyed by list position. getSelectedIds turns those positions into ids for batch
 * requests, and after a successful batch request the host's back-key handling leaves batch mode.
 */
package com.syrilio.android.client.ui.media.active;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.ActivityAdapter;
import com.syrilio.android.client.adapter.PollAdapter;
import com.syrilio.android.client.model.Active;
import com.syrilio.android.client.model.BallotInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.okhttp.callback.StringCallback;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.MapUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ActiveBallotFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActivityAdapter.OnActivityDeleteListener,
        PollAdapter.OnPollDeleteListener, NavListView.LoadMoreListener {

    static final String TAG = ActiveBallotFragment.class.getSimpleName();
    /**
     * Copied into the list view in onCreateView, so they only take effect if set before the view
     * is created.
     */
    public int listColumns;
    public int listSpacing;
    /**
     * 0表示活动，1表示投票
     */
    int contentType;

    private View rootView;
    Context context;
    TextView tipView;
    /**
     * 分页参数
     */
    int maxPage = 1;
    int currentPage = 1;
    /**
     * The current sort code (10, 11 or 12), passed to loadData as sortType. The request's perPage
     * is always 10.
     */
    private int sortType = 1;
    /**
     * 活动数据
     */
    ArrayList<Active> activities;
    /**
     * 投票数据
     */
    ArrayList<BallotInfo> polls;
    NavListView listView;
    ActivityAdapter activityAdapter;
    PollAdapter pollAdapter;
    /**
     * Set by the host before the view is created, then handed to the list view in onCreateView.
     */
    public ScrollView scrollView;

    private View dataErrorView;
    private View emptyView;
    private View netErrorView;
    /**
     * Makes the "last page" toast appear once per sort; setSortType resets it.
     */
    private boolean noMoreShown;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) rootView.findViewById(R.id.list);
        // These are copied before initViews so the list is configured before it gets an adapter
        // and loads data.
        listView.scrollView = scrollView;
        listView.columns = this.listColumns;
        listView.spacing = this.listSpacing;
        dataErrorView = rootView.findViewById(R.id.data_error);
        emptyView = rootView.findViewById(R.id.data_null);
        netErrorView = rootView.findViewById(R.id.net_error);
        initViews();
        return rootView;
    }

    private void initViews() {
        tipView = (TextView) rootView.findViewById(R.id.common_no_message_tip);
        tipView.setText("暂无活动");
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // Both lists and adapters are created up front. Only the activity adapter is attached,
        // matching the default contentType of 0.
        activities = new ArrayList<Active>();
        polls = new ArrayList<BallotInfo>();
        activityAdapter = new ActivityAdapter(getBaseActivity(), this.activities);
        pollAdapter = new PollAdapter(getBaseActivity(), this.polls);
        activityAdapter.setOnActivityDeleteListener(this);
        pollAdapter.setOnPollDeleteListener(this);
        listView.setAdapter(activityAdapter);
        listView.setMoreLoadListener(this);
        sortType = 10;
        // Loads page 1 with code 10 as soon as the view exists, before the host sends any sort
        // change.
        loadData(currentPage, sortType);
    }

    private void loadData(int page, int sortType) {
        // Offline on page 1 shows the network error view. Offline on a later page shows a toast
        // and rolls currentPage back, so the same page is retried on the next scroll.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if (page == 1) {
                setNetErrorVisible(true);
            } else {
                currentPage -= 1;
                getBaseActivity().showToast(this.getString(R.string.request_check_net));
            }
            listView.setLoading(false);
        } else {
            // The loading dialog and the maxPage reset happen only for page 1 or when the current
            // list is empty. For example, page 3 of a list that already holds 20 items loads
            // without a blocking dialog.
            if ((contentType == 1 ? polls.size() : activities.size()) == 0 || page == 1) {
                maxPage = 1;
                setEmptyVisible(false);
                getBaseActivity().showLoadingDialog();
            }
            listView.setMore(true);
            // The list's paging state is reset only when starting from page 1.
            if (page == 1) {
                listView.reset();
            }
            String mUrl = "https://api.shop.example/shop-activity/list";
            switch (contentType) {
                case 0:
                    mUrl = "https://api.shop.example/shop-activity/list";
                    break;
                case 1:
                    mUrl = "https://api.shop.example/shop-activity-poll/list";
                    break;
                default:
            }
            // 排序类型
            String type = "1";
            // Sort codes become the server status value. Code 10 sends "1" for both types. Code 11
            // sends "3" for activities and "2" for polls. Code 12 sends "4" for activities and "3"
            // for polls. For example, ended polls (12) send status 3.
            switch (sortType) {
                case 10:
                    type = "1";
                    break;
                case 11:
                    type = this.contentType == 1 ? "2" : "3";
                    break;
                case 12:
                    type = this.contentType == 1 ? "3" : "4";
                    break;
                default:
            }
            LogUtils.log(TAG, "mUrl", mUrl);
            LogUtils.log(TAG, "sort Type", sortType + "");
            // perPage is fixed at 10 no matter what sortType holds.
            HttpClient.get()
                    .addParams("status", type)
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .url(mUrl)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            getBaseActivity().dismissProgress();
                            LogUtils.log(TAG, "error result", e.toString());
                            // Uses the same rule as the offline path: a failed first page shows
                            // the error view, and a failed later page rolls currentPage back and
                            // shows a toast.
                            if (currentPage == 1) {
                                setNetErrorVisible(true);
                            } else {
                                currentPage -= 1;
                                getBaseActivity().showToast(getString(R.string.exception_get_data));
                            }
                            listView.setLoading(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            getBaseActivity().dismissProgress();
                            listView.setLoading(false);
                            LogUtils.log(TAG, "mUrl headerResult", response);
                            JSONObject resultObject = (JSONObject) (JSONValue.parse(response));
                            // The result field must be exactly Boolean.TRUE. A non-JSON body, a
                            // false result, or data that is missing, not an array or empty shows
                            // the data error view on any page.
                            if (resultObject == null || !Boolean.TRUE.equals(resultObject.get("result"))) {
                                setErrorVisible(true);
                                return;
                            }
                            Object dataObject = resultObject.get("data");
                            if (!(dataObject instanceof JSONArray) || ((JSONArray) dataObject).isEmpty()) {
                                setErrorVisible(true);
                                return;
                            }
                            // 先判断总页数
                            JSONObject pageJSON = (JSONObject) resultObject.get("number");
                            Object count = pageJSON.get("pageCount");
                            maxPage = Long.valueOf(String.valueOf(count)).intValue();
                            JSONArray array = (JSONArray) dataObject;
                            // New items are appended to the list for the current content type, so
                            // pages accumulate. Items that fail to parse (null) are skipped.
                            switch (contentType) {
                                case 0:
                                    for (Object item : array) {
                                        Active active = Active.getFromJSONObject((JSONObject) item);
                                        if (null != active) {
                                            activities.add(active);
                                        }
                                    }
                                    activityAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    for (Object item : array) {
                                        BallotInfo poll = BallotInfo.getFromJSONObject((JSONObject) item);
                                        if (null != poll) {
                                            polls.add(poll);
                                        }
                                    }
                                    pollAdapter.notifyDataSetChanged();
                                    break;
                                default:
                            }
                        }
                    });
        }
    }

    /**
     * This and the two helpers below each show one state view and hide the rest; passing false
     * hides all state views and shows the list again.
     */
    protected void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void setErrorVisible(boolean visible) {
        if (visible) {
            dataErrorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void setNetErrorVisible(boolean visible) {
        if (visible) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the value. The adapter and endpoint change on the next setSortType or loadData
     * call.
     */
    public void setContentType(int type) {
        this.contentType = type;
    }

    /**
     * Clears both lists and both selection maps, so stored positions cannot point at rows from the
     * previous list. Resetting noMoreShown lets the "last page" toast appear again for the new
     * sort.
     */
    public void setSortType(int type) {
        this.sortType = type;
        this.noMoreShown = false;
        this.currentPage = 1;
        this.maxPage = 1;
        this.activities.clear();
        this.polls.clear();
        activityAdapter.selectedMap.clear();
        pollAdapter.selectedMap.clear();
        // The adapter is attached again here, which is how a tab switch moves the list between
        // activities and polls.
        switch (contentType) {
            case 0:
                listView.setAdapter(activityAdapter);
                break;
            case 1:
                listView.setAdapter(pollAdapter);
                break;
            default:
        }
        loadData(this.currentPage, type);
    }

    /**
     * 全选
     */
    public void selectAll(boolean isSelectAll) {
        // Selection keys are list positions: selecting marks 0 to size−1 as true, and deselecting
        // removes those same keys instead of storing false.
        if (isSelectAll) {
            switch (contentType) {
                case 0:
                    for (int i = 0; i < this.activities.size(); i++) {
                        activityAdapter.selectedMap.put(i, true);
                    }
                    activityAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    for (int i = 0; i < this.polls.size(); i++) {
                        pollAdapter.selectedMap.put(i, true);
                    }
                    pollAdapter.notifyDataSetChanged();
                    break;
                default:
            }
        } else {
            switch (contentType) {
                case 0:
                    for (int i = 0; i < this.activities.size(); i++) {
                        activityAdapter.selectedMap.remove(i);
                    }
                    activityAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    for (int i = 0; i < this.polls.size(); i++) {
                        pollAdapter.selectedMap.remove(i);
                    }
                    pollAdapter.notifyDataSetChanged();
                    break;
                default:
            }
        }
    }

    /**
     * 获取已选项目对应的ID列表
     *
     * @return ID列表
     */
    public ArrayList<String> getSelectedIds() {
        // Reads the selection map of the adapter for the current content type.
        HashMap<Integer, Boolean> selectedMap = null;
        if (contentType == 1) {
            selectedMap = pollAdapter.getSelectedMap();
        } else {
            selectedMap = activityAdapter.getSelectedMap();
        }
        ArrayList<String> selectedIds = new ArrayList<String>();
        if (!MapUtils.isEmpty(selectedMap)) {
            // Every key present in the map counts as selected. Each key is used as an index into
            // the current list, so the map must only hold positions of loaded rows. The order of
            // the ids follows HashMap iteration.
            for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
                Integer key = entry.getKey();
                if (contentType == 1) {
                    selectedIds.add(polls.get(key).getId());
                } else {
                    selectedIds.add(activities.get(key).getId());
                }
            }
        }
        return selectedIds;
    }

    /**
     * The argument turns check mode on or off for the current content type's adapter only.
     */
    public void setAllChecked(boolean all) {
        if (contentType == 1) {
            pollAdapter.setCheckMode(all);
        } else {
            activityAdapter.setCheckMode(all);
        }
    }

    public boolean isAllChecked() {
        return contentType == 1 ? pollAdapter.isCheckMode() : activityAdapter.isCheckMode();
    }

    /**
     * 删除选中的项目
     */
    public void deleteSelected() {
        // With nothing selected, a type-specific toast is shown and no request is sent.
        final ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() <= 0) {
            if (contentType == 0) {
                getBaseActivity().showToast(R.string.please_choose_activity);
            } else if (contentType == 1) {
                getBaseActivity().showToast(R.string.please_choose_vote);
            }
        }
        if (selectedIds.size() > 0) {
            this.getBaseActivity().showLoadingDialog("正在删除");
            RequestBuilder2 builder = HttpClient.post();
            if (contentType == 0) {
                // Each id becomes its own repeated form field, added from the last id to the
                // first.
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    builder.addParam(new FormParam("activityIds", selectedIds.get(i)));
                }
                builder.url("http://api.shop.example/shop-activity/batch-delete");
            } else if (contentType == 1) {
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    builder.addParam(new FormParam("activityPollIds", selectedIds.get(i)));
                }
                builder.url("http://api.shop.example/shop-activity-poll/batch-delete");
            } else {
                return;
            }
            //执行提交
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    getBaseActivity().dismissProgress();
                    LogUtils.log(TAG, "error result", e.toString());
                    getBaseActivity().showToast(R.string.delete_fail);
                }

                @Override
                public void onResponse(String response, int id) {
                    getBaseActivity().dismissProgress();
                    LogUtils.log(TAG, "getMoreData  headerResult", response);
                    JSONObject resultObject = (JSONObject) (JSONValue.parse(response));
                    // A failed or unparsable result only closes the progress dialog, and the list
                    // is left unchanged.
                    if (resultObject == null || !Boolean.TRUE.equals(resultObject.get("result"))) {
                        return;
                    }
                    getBaseActivity().showToast(R.string.delete_success);
                    // On success the deleted rows are removed by id and the selection is cleared.
                    // The host's back-key handler is then called, which leaves batch mode when
                    // check mode is on.
                    removeItems(selectedIds);
                    if (contentType == 1) {
                        pollAdapter.selectedMap.clear();
                    } else {
                        activityAdapter.selectedMap.clear();
                    }
                    ActiveBallotActivity container = (ActiveBallotActivity) getBaseActivity();
                    container.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            });
        }
    }

    /**
     * 添加已选活动到分类
     */
    public void addSelectedToCategory(String categoryId) {
        // Always sends activity ids and clears the activity selection. The host calls this only
        // from the activity tab's category dialog.
        ArrayList<String> selectedIds = getSelectedIds();
        if (selectedIds.size() > 0) {
            this.getBaseActivity().showLoadingDialog(this.getString(R.string.classification_is_category));
            RequestBuilder2 builder = HttpClient.post();
            for (int i = selectedIds.size() - 1; i >= 0; i--) {
                builder.addParam(new FormParam("activityIds", selectedIds.get(i)));
            }
            // One categoryId travels together with the repeated activityIds fields.
            builder.addParams("categoryId", categoryId);
            builder.url("http://api.shop.example/shop-activity/add-to-category");
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    getBaseActivity().dismissProgress();
                    LogUtils.log(TAG, "error result", e.toString());
                    getBaseActivity().showToast(R.string.classification_fail);
                }

                @Override
                public void onResponse(String response, int id) {
                    getBaseActivity().dismissProgress();
                    LogUtils.log(TAG, "getMoreData  headerResult", response);
                    JSONObject resultObject = (JSONObject) (JSONValue.parse(response));
                    if (resultObject == null || !Boolean.TRUE.equals(resultObject.get("result"))) {
                        return;
                    }
                    getBaseActivity().showToast(R.string.classification_success);
                    activityAdapter.selectedMap.clear();
                    ActiveBallotActivity container = (ActiveBallotActivity) getBaseActivity();
                    // Same exit from batch mode as after a batch delete.
                    container.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                }
            });
        } else {
            getBaseActivity().showToast(R.string.please_choose_activity);
        }
    }

    /**
     * 移除项目
     *
     * @param ids 待删除项目对应的ID列表
     */
    private void removeItems(ArrayList<String> ids) {
        if (contentType == 0) {
            // 倒序遍历，删除后不会跳过后面的项目
            for (int i = this.activities.size() - 1; i >= 0; i--) {
                Active activity = activities.get(i);
                // Each item is compared with every id. The break stops after one removal, so a
                // repeated id cannot remove a second row at the same index. The cost is list size
                // times id count.
                for (int j = 0; j < ids.size(); j++) {
                    String id = ids.get(j);
                    if (id.equals(activity.getId())) {
                        activities.remove(i);
                        break;
                    }
                }
            }
            activityAdapter.notifyDataSetChanged();
        }
        if (contentType == 1) {
            for (int i = this.polls.size() - 1; i >= 0; i--) {
                BallotInfo poll = polls.get(i);
                for (int j = 0; j < ids.size(); j++) {
                    String id = ids.get(j);
                    if (id.equals(poll.getId())) {
                        polls.remove(i);
                        break;
                    }
                }
            }
            pollAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps position inside the current list before indexing, and the row's
        // url is opened in WebViewActivity.
        if (position < activities.size() && contentType == 0) {
            Intent intent = new Intent(this.getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", activities.get(position).getUrl());
            getBaseActivity().startActivity(intent);
        }
        if (position < polls.size() && contentType == 1) {
            Intent intent = new Intent(this.getBaseActivity(), WebViewActivity.class);
            intent.putExtra("url", polls.get(position).getUrl());
            getBaseActivity().startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_error:
                // A tap on the network error view retries only when a network is available. A tap
                // on the data error view below retries without that check. Both clear the lists
                // and restart from page 1.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    getBaseActivity().showToast(getString(R.string.request_check_net));
                } else {
                    activities.clear();
                    polls.clear();
                    currentPage = 1;
                    maxPage = 1;
                    loadData(currentPage, sortType);
                }
                break;
            case R.id.data_error:
                activities.clear();
                polls.clear();
                currentPage = 1;
                maxPage = 1;
                loadData(currentPage, sortType);
                break;
            default:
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
        // The page is advanced before the check. For example, with maxPage 3 and currentPage 3 the
        // next call makes 4, which is greater than 3, so no request is sent and load-more is
        // turned off.
        currentPage += 1;
        if (currentPage <= maxPage) {
            loadData(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!noMoreShown) {
                noMoreShown = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    /**
     * Called by the activity adapter with a row index, and asks for confirmation before
     * deleteActivity runs.
     */
    @Override
    public void confirmDeleteActivity(final int index) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View typeDialog = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
        dialog.setContentView(typeDialog);
        dialog.show();

        TextView text = (TextView) typeDialog.findViewById(R.id.tips);
        text.setText("确定删除该活动吗?");
        Button cancelButton = (Button) typeDialog.findViewById(R.id.cancel);
        View okButton = typeDialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleteActivity(index);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Poll counterpart of confirmDeleteActivity, leading to deletePoll.
     */
    @Override
    public void confirmDeletePoll(final int index) {
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View typeDialog = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowLayoutParams);
        dialog.setContentView(typeDialog);
        dialog.show();

        TextView text = (TextView) typeDialog.findViewById(R.id.tips);
        text.setText("确定删除该投票吗?");
        final Button cancelButton = (Button) typeDialog.findViewById(R.id.cancel);
        View okButton = typeDialog.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                deletePoll(index);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 根据索引删除活动
     *
     * @param position 索引
     */
    private void deleteActivity(int position) {
        // The item is captured before the request, and on success that object is removed instead
        // of the index, so rows added or removed in the meantime do not shift the target.
        final Active activity = activities.get(position);
        getBaseActivity().showLoadingDialog("正在删除活动");
        HttpClient.post().addParams("activityId", activity.getId())
                .url("http://api.shop.example/shop-activity/delete")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                getBaseActivity().dismissProgress();
                LogUtils.log(TAG, "error result", e.toString());
                getBaseActivity().showToast(R.string.delete_fail);
            }

            @Override
            public void onResponse(String response, int id) {
                getBaseActivity().dismissProgress();
                LogUtils.log(TAG, "getMoreData  headerResult", response);
                JSONObject resultObject = (JSONObject) (JSONValue.parse(response));
                // On a failed result the row stays and no toast is shown.
                if (resultObject == null || !Boolean.TRUE.equals(resultObject.get("result"))) {
                    return;
                }
                activities.remove(activity);
                activityAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 根据索引删除投票
     *
     * @param position 索引
     */
    final void deletePoll(int position) {
        // Same flow as deleteActivity for polls: the poll is captured before the request and
        // removed as an object on success.
        getBaseActivity().showLoadingDialog("正在删除投票");
        final BallotInfo ballot = this.polls.get(position);
        HttpClient.post()
                .addParams("activityPollId", ballot.getId())
                .url("http://api.shop.example/shop-activity-poll/delete")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getBaseActivity().dismissProgress();
                        LogUtils.log(TAG, "error result", e.toString());
                        getBaseActivity().showToast(R.string.delete_fail);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        getBaseActivity().dismissProgress();
                        LogUtils.log(TAG, "getMoreData  headerResult", response);
                        JSONObject resultObject = (JSONObject) (JSONValue.parse(response));
                        if (resultObject == null || !Boolean.TRUE.equals(resultObject.get("result"))) {
                            return;
                        }
                        polls.remove(ballot);
                        pollAdapter.notifyDataSetChanged();
                    }
                });
    }

}
