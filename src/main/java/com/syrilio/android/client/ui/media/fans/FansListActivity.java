/*
 * Shows a paged list of fans, optionally filtered by a group id from the launching intent, and
 * lets the user move one fan into another group. initData builds the adapter over fanList and
 * requests page 1. onLoadMore advances page and requests the next page; each response is appended
 * to fanList and reported to handler, which either refreshes the list or rolls the page back.
 * onResume refetches groupList, which onGroupClick needs before it opens the group-choice dialog.
 * Picking a group there calls moveToGroup, and a successful move clears fanList and reloads from
 * page 1.
 */
package com.syrilio.android.client.ui.media.fans;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.FansManagerAdapter;
import com.syrilio.android.client.model.Fans;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝列表
 */
public class FansListActivity extends BaseActivity implements OnClickListener,
        FansManagerAdapter.OnGroupClickListener, OnLoadMoreListener {

    /**
     * 菜单
     */
    private TextView titleName;
    private ImageView backButton;

    /**
     * 适配器
     */
    private FansManagerAdapter adapter;

    /**
     * 页码
     */
    private int page = 1;
    /**
     * Page count reported by the server. It starts at 1 so the first request passes the bound
     * check in loadFans, and a value of 0 turns that check off.
     */
    private int totalPages = 1;
    /**
     * Group filter sent as the groupId parameter on every list request; it stays empty when the
     * intent carries no category_id.
     */
    private String groupId = "";

    /**
     * Backing list shared with the adapter. Pages are appended to it in place and shown after
     * notifyDataSetChanged, and it is only cleared, never replaced, after initData.
     */
    private ArrayList<Fans> fanList;
    /**
     * Group choices for the move dialog. It is null until the first onResume, is emptied there,
     * and is replaced by the parsed list when the group request succeeds.
     */
    private ArrayList<SortInfo> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_fans_list);
        this.backButton = (ImageView) this.findViewById(R.id.title_back);
        this.titleName = (TextView) this.findViewById(R.id.title_name);

        this.loadMoreListView = (LoadMoreListView) this.findViewById(R.id.good_listview);

        this.networkView = this.findViewById(R.id.common_network);
        this.messageView = this.findViewById(R.id.common_message);
        this.errorView = this.findViewById(R.id.common_error);
        initData();
    }

    @Override
    protected void initData() {
        this.backButton.setOnClickListener(this);
        this.errorView.setOnClickListener(this);
        this.networkView.setOnClickListener(this);

        // category_id becomes the list filter and category_name the title; either extra is ignored
        // when empty.
        Intent intent = getIntent();
        if (intent != null) {

            if (!StringUtils.isEmpty(intent.getStringExtra("category_id"))) {
                groupId = intent.getStringExtra("category_id");
            }

            if (!StringUtils.isEmpty(intent.getStringExtra("category_name"))) {
                String name = intent.getStringExtra("category_name");
                this.titleName.setText(name);
            }
        }

        this.fanList = new ArrayList<>();

        // The adapter reports taps on a fan's group control back through onGroupClick.
        this.adapter = new FansManagerAdapter(this, fanList);
        this.adapter.setOnGroupClickListener(this);

        this.loadMoreListView.setLoadMoreListen(this);
        this.loadMoreListView.setAdapter(adapter);

        // page is still 1 here, so this is the first load, which shows the progress indicator.
        loadFans(page);
    }

    /**
     * Fetches the group list into groupList. On a network error or a non-zero status, groupList
     * stays as the empty list onResume left, so onGroupClick shows an error toast instead of the
     * dialog.
     */
    private void loadGroups() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            String url = "http://api.fanshop.example/fans/group/list";
            OkHttpClientManager.getBuilder().url(url).build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils.logError(tag, "onSuccess", s);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(s, new JSONObject());
                            // -1 is the fallback passed for a missing statusCode, so such a
                            // response ends in the default branch.
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                            // Status 0 is success, 1 opens the login screen with an
                            // expired-session toast, and any other value shows the server's msg.
                            switch (statusCode) {
                                case 0: {
                                    JSONArray array = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                    groupList = JsonParser2.parseShopCategoryList(array);
                                }
                                break;
                                case 1: {
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                }
                                break;
                                default: {
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                        }
                    });
        }
    }

    /**
     * Requests one page of 10 fans and appends it to fanList. Results reach the UI through
     * handler: 1003 means data arrived and 1004 means the load failed.
     */
    private void loadFans(int page) {
        // Stops paging once the requested page passes the server's count. For example, page 3 with
        // totalPages 2 marks the list as having no more data and sends nothing.
        if (page > totalPages && totalPages != 0) {
            this.loadMoreListView.setNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network, the first page switches the screen into its loading state, while
            // later pages only show a toast.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                // Undoes the increment made by onLoadMore. A failed request for page 3 leaves page
                // at 2, so the next scroll asks for page 3 again.
                this.page = page - 1;
            }
            // The list is told the load has finished even though no request was sent.
            this.loadMoreListView.onLoadComplete();
        } else {
            // Progress is shown only while the list is empty, so load-more pages fetch without the
            // progress overlay.
            if (fanList == null || fanList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }

            String url = "http://api.fanshop.example/fans/list";
            // Each request asks for 10 fans of page page, filtered by groupId.
            OkHttpClientManager.getBuilder().addParam("groupId", groupId)
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url(url).build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            dismissProgress();
                            loadMoreListView.onLoadComplete();
                            LogUtils.logError(tag, "onSuccess", s);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(s, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                            switch (statusCode) {
                                case 0: {
                                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                    // If pages is missing, totalPages becomes 0, and the bound
                                    // check at the top of loadFans then never reports the end.
                                    totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                                    JSONArray array = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                                    ArrayList<Fans> tempList = JsonParser2.parseUserList(array);
                                    // New fans are appended after the ones already loaded, never
                                    // merged or deduplicated.
                                    fanList.addAll(tempList);
                                    LogUtils.logError(tag, "mList", fanList.toString());
                                    handler.sendEmptyMessage(1003);
                                }
                                break;
                                case 1: {
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                }
                                break;
                                default: {
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    // A server-reported failure is handled like a network error so
                                    // that handler can roll back the page.
                                    handler.sendEmptyMessage(1004);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            loadMoreListView.onLoadComplete();
                            LogUtils.logError(tag, "onError", e.toString());
                            handler.sendEmptyMessage(1004);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!ListUtils.isEmpty(groupList)) {
            // Empties the list before each refetch, so a failed refetch leaves it empty rather
            // than holding old groups.
            groupList.clear();
        } else {
            groupList = new ArrayList<>();
        }

        // Groups are refetched on every resume, for example after returning from another screen.
        loadGroups();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request. handler moves it back if the request
        // fails.
        page++;
        loadFans(page);
    }

    /**
     * 页面点击响应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_error: {
                // Leaves the error state and retries the same page that failed.
                setErrorState(false);
                loadFans(page);
            }
            break;
            case R.id.common_network: {
                // Tapping the network view retries only when the network is back; otherwise it
                // shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadFans(page);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * pos is the tapped fan's index in fanList. The dialog lists groupList, and a tap on a group
     * dismisses it and moves that fan. The ok button is hidden, so cancel is the only button.
     */
    private void showSortDialog(final int pos) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater factory = LayoutInflater.from(this);
        View diaView = factory.inflate(R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow();
        // Sets 50-pixel side padding on a full-width window so the dialog spans the screen minus
        // the margins.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(diaView);
        dialog.show();
        SortSingleAdapter adapter = new SortSingleAdapter(groupList, this, false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                dialog.dismiss();
                // position indexes groupList, the same list handed to the dialog's adapter.
                String category = groupList.get(position).getId();
                moveToGroup(pos, category);
            }
        });
        ListView list = (ListView) diaView.findViewById(R.id.sort_list);
        list.setAdapter(adapter);
        TextView title = (TextView) diaView.findViewById(R.id.list_title);
        View ok = diaView.findViewById(R.id.ok);
        View cancel = diaView.findViewById(R.id.cancel);
        title.setText(getString(R.string.classification_choose_please));
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends one fan, the one at pos in fanList, to the group whose id is category.
     */
    private void moveToGroup(int pos, String category) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();

            String fanId = fanList.get(pos).getUserId();
            ArrayList<String> fanIdList = new ArrayList<>();
            fanIdList.add(fanId);

            String url = "http://api.fanshop.example/fans/to-group";
            PostBuilder builder = OkHttpClientManager.postBuilder();
            for (int i = 0; i < fanIdList.size(); i++) {
                // Each id goes out as a userIds header, while the target group is a request
                // parameter.
                builder.addHeader(new Header("userIds", fanIdList.get(i)));
            }
            builder.addParam("groupId", category).url(url).build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onSuccess(String s) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", s);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(s, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                            switch (statusCode) {
                                case 0: {
                                    // After a move the list is rebuilt from scratch. Setting
                                    // totalPages to 1 lets page 1 pass the bound check, and the
                                    // cleared list makes loadFans show progress again.
                                    page = 1;
                                    totalPages = 1;
                                    if (!ListUtils.isEmpty(fanList)) {
                                        fanList.clear();
                                    }
                                    loadFans(page);
                                    showToast(getString(R.string.success_class));
                                }
                                break;
                                case 1: {
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                }
                                break;
                                default: {
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                            LogUtils.logError(tag, "onError", e.toString());
                            // A failed move leaves the list unchanged and only reports the
                            // failure.
                            showToastById(R.string.fail_grouping);
                        }
                    });

        }
    }

    @Override
    public void onGroupClick(int pos) {
        // The dialog opens only after loadGroups has produced a non-empty groupList.
        if (!ListUtils.isEmpty(groupList)) {
            showSortDialog(pos);
        } else {
            showToastById(R.string.fail_get_category_info);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity, and its messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:
                    // Once an empty result arrives, the message view replaces the list.
                    if (fanList != null && fanList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page shows the error view, whose tap handler retries it. A
                    // failed later page moves page back by one, so the next scroll requests it
                    // again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
            }
        }
    };
}
