/*
 * Lists group-buy campaigns for one of four statuses, page by page. From here the merchant can
 * open, stop or delete a campaign, read the instructions or start a new one. Each time the screen
 * becomes visible, onResume binds a fresh adapter and reloads page 1 with the current status.
 * Every filter change or retry clears groups and resets page and maxPage before calling
 * loadGroups, and handler appends message-1 pages into the shared groups list. The adapter reports
 * operate taps through onOperateClick, which opens a confirm dialog whose OK button calls
 * stopOrDeleteGroup. Each request's response goes to a callback built with this activity.
 */
package com.syrilio.android.client.ui.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.GroupOnAdapter;
import com.syrilio.android.client.model.GroupOnModel;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * @Description: 拼团
 */

public class GroupOnActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, GroupOnAdapter.GroupOnActionListener, LoadMoreListView.OnLoadMoreListener {
    final static String TAG = GroupOnActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    /**
     * 筛选插件
     */
    private RadioGroup conditionGroup;
    private RadioButton collectingRadio;
    private RadioButton finishedRadio;
    private RadioButton notStartRadio;
    private RadioButton expiredRadio;
    private TextView emptyTipView;

    private Button introduceButton;
    private Button newButton;

    /**
     * Reused for every screen launched from here; each navigation replaces it.
     */
    private Intent intent;
    GroupOnAdapter adapter;
    /**
     * List the adapter reads. onResume creates it when it is empty and otherwise clears it in
     * place, so the adapter and this field share one list.
     */
    ArrayList<GroupOnModel> groups;
    int page = 1;
    /**
     * Highest page loadGroups will request; 0 turns the limit off, and every restart sets it back
     * to 1.
     */
    int maxPage = 1;
    /**
     * 状态：grouping-拼团中，stop-停止，not-start-未开始，over-已结束
     */
    private String status = "grouping";

    /**
     * Non-empty results are appended and the error view is hidden, whatever the page. An empty
     * result shows the error view and empty tip only when nothing is listed yet, so an empty later
     * page leaves the existing rows in place.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<GroupOnModel> tempGroups = (ArrayList<GroupOnModel>) msg.obj;
                    if (page < maxPage) {
                        listView.loadComplete();
                    }
                    if (!ListUtils.isEmpty(tempGroups)) {
                        showErrorView(false);
                        groups.addAll(tempGroups);
                        // onResume assigns an adapter before its load, so after that this branch
                        // only notifies the existing one.
                        if (adapter == null) {
                            adapter = new GroupOnAdapter(
                                    GroupOnActivity.this, groups);
                            adapter.setActionListener(GroupOnActivity.this);
                            listView.setLoadMoreListen(GroupOnActivity.this);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(GroupOnActivity.this);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (ListUtils.isEmpty(groups)) {
                            showErrorView(true);
                            emptyTipView.setText("暂无该类型的拼团");
                        }
                    }

                    break;
                // Clears listed rows, or shows the error view when none are listed.
                case 2:
                    if (!ListUtils.isEmpty(groups)) {
                        groups.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        showErrorView(true);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_group_on);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        conditionGroup = (RadioGroup) findViewById(R.id.condition_radiogroup);
        collectingRadio = (RadioButton) findViewById(R.id.collecting_rb);
        finishedRadio = (RadioButton) findViewById(R.id.finished_rb);
        notStartRadio = (RadioButton) findViewById(R.id.not_start_rb);
        expiredRadio = (RadioButton) findViewById(R.id.expired_rb);
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        introduceButton = (Button) findViewById(R.id.introduce_button);
        newButton = (Button) findViewById(R.id.new_button);
        networkView = findViewById(R.id.common_network);
        errorView = findViewById(R.id.common_error);
        messageView = findViewById(R.id.common_message);
        emptyTipView = (TextView) findViewById(R.id.common_no_message_tip);
        initEvents();
    }


    @Override
    protected void initEvents() {
        backButton.setOnClickListener(this);
        titleView.setText("拼团");
        conditionGroup.setOnCheckedChangeListener(this);
        collectingRadio.setText("拼团中");
        finishedRadio.setText("未开始");
        notStartRadio.setText("已结束");
        expiredRadio.setText("已停止");
        newButton.setText("新建拼团");
        introduceButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        networkView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyTipView.setText("暂无该类型的拼团");

    }

    /**
     * Runs on first show and on each return from the detail, edit or instruction screens, so the
     * list is reloaded every time. When ListUtils reports groups empty a new list is made;
     * otherwise the list is cleared. Either way a new adapter is bound and paging restarts at page
     * 1 with the current status.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!ListUtils.isEmpty(groups)) {
            groups.clear();
        } else {
            groups = new ArrayList<GroupOnModel>();
        }
        page = 1;
        maxPage = 1;
        adapter = new GroupOnAdapter(GroupOnActivity.this, groups);
        adapter.setActionListener(GroupOnActivity.this);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(GroupOnActivity.this);
        listView.setOnItemClickListener(GroupOnActivity.this);
        loadGroups(page, status);




    }

    /**
     * Example: with maxPage 2, load-more raises page to 3; since 3 > 2, the last-page toast shows
     * and nothing is sent. A maxPage of 0 skips this check.
     */
    private void loadGroups(final int page, String status) {
        if (page > maxPage && maxPage != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
            return;
        }
        // Offline on page 1 shows the network view. On later pages it toasts and steps this.page
        // back, so the next load-more retries that page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                showNetworkView(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page--;
            }
            listView.loadComplete();

            return;
        }
        // 第一次进入或者刷新,显示等待界面
        if (groups == null || groups.size() == 0) {
            // An empty list means a fresh load, so maxPage returns to 1 and a progress dialog
            // covers the request.
            maxPage = 1;
            showMessageView(false);
            showProgressDialog();
        }
        // Sends only the status filter and the page number; the response goes to GroupLoadCallback
        // with this activity.
        HttpClient.get().
                addParams("status", status).
                addParams("page", String.valueOf(page)).
                url("https://api.shop.example/shop/group-buy").
                build().execute(new GroupLoadCallback(this));

    }

    /**
     * 操作提示框
     */
    private void showOperateDialog(final int position) {
        // A new full-width dialog with 50px side padding is built on each tap. The OK listener
        // captures position, and stopOrDeleteGroup looks it up again, so it acts on whatever group
        // sits at that position when OK is pressed.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View mLoadView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.setContentView(mLoadView);
        dialog.show();


        TextView tipTextView = (TextView) mLoadView.findViewById(R.id.tips);

        Button canceBt = (Button) mLoadView.findViewById(R.id.cancel);
        Button okBt = (Button) mLoadView.findViewById(R.id.ok);

        GroupOnModel group = groups.get(position);
        // The prompt uses the same grouping test that picks the endpoint in stopOrDeleteGroup, so
        // stop is offered for running campaigns and delete for all others.
        if (group.getStatus().equals("grouping")) {
            tipTextView.setText("确定要停止该拼团？");

        } else {
            tipTextView.setText("确定要删除该拼团？");
        }
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopOrDeleteGroup(position);
            }
        });

        canceBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void stopOrDeleteGroup(final int position) {

        // Connectivity is checked before the progress dialog is shown, so going offline leaves no
        // dialog showing.
        if (!NetworkUtils.isNetworkAvailable(GroupOnActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgressDialog();
        final GroupOnModel group = groups.get(position);

        String id = group.getId();

        // Example: a group whose status is grouping posts to the stop endpoint, and a group with
        // any other status posts to delete. Only the id is sent, and GroupOperateCallback receives
        // both this activity and the group.
        String url = group.getStatus().equals("grouping") ? "https://api.shop.example/shop/group-buy/stop"
                : "https://api.shop.example/shop/group-buy/delete";

        HttpClient.post().
                addParams("id", id).
                url(url).
                build().execute(new GroupOperateCallback(this, group));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each radio sends one status: collecting_rb sends grouping, finished_rb sends not-start,
        // not_start_rb sends over, and expired_rb sends stop. Each case clears the list and resets
        // paging first, so the next result starts a fresh list instead of appending to the
        // previous filter's rows.
        switch (checkedId) {
            case R.id.collecting_rb:
                if (!ListUtils.isEmpty(groups)) {
                    groups.clear();
                }
                status = "grouping";
                page = 1;
                maxPage = 1;
                loadGroups(page, status);
                break;
            case R.id.finished_rb:
                if (!ListUtils.isEmpty(groups)) {
                    groups.clear();
                }
                status = "not-start";
                page = 1;
                maxPage = 1;
                loadGroups(page, status);
                break;
            case R.id.not_start_rb:
                if (!ListUtils.isEmpty(groups)) {
                    groups.clear();
                }
                status = "over";
                page = 1;
                maxPage = 1;
                loadGroups(page, status);
                break;
            case R.id.expired_rb:
                if (!ListUtils.isEmpty(groups)) {
                    groups.clear();
                }
                status = "stop";
                page = 1;
                maxPage = 1;
                loadGroups(page, status);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 加载出错
            case R.id.common_error:
                // The error view restarts the current filter from page 1. The network view does
                // the same only once connectivity is back; otherwise it just shows a toast.
                if (!ListUtils.isEmpty(groups)) {
                    groups.clear();
                }
                page = 1;
                maxPage = 1;
                loadGroups(page, status);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    if (!ListUtils.isEmpty(groups)) {
                        groups.clear();
                    }
                    page = 1;
                    maxPage = 1;
                    loadGroups(page, status);
                }
                break;
            case R.id.titlebar_tonglif_back:
                this.finish();
                break;
            case R.id.introduce_button:
                //拼团说明
                intent = new Intent(this, InstructionsActivity.class);
                // Both the instruction screen and the edit screen get the extra from = 1.
                intent.putExtra("from", 1);

                startActivity(intent);
                break;
            case R.id.new_button:
                // 新建拼团
                intent = new Intent(this, GroupOnEditActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the end of groups are ignored. When SearchHistoryStore reports isLimited, a
        // locked group only shows a toast and an unlocked one opens. Otherwise every group opens
        // GroupOnDetailActivity, with the model passed as a Serializable under "data".
        if (position < groups.size()) {
            GroupOnModel group = groups.get(position);
            if (SearchHistoryStore.getInstance(this).isLimited()) {
                if (group.isLocked()) {
                    showToastRes(R.string.fight_share_toast);
                } else {
                    intent = new Intent(this, GroupOnDetailActivity.class);
                    Bundle extras = new Bundle();
                    extras.putSerializable("data", group);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
            } else {
                intent = new Intent(this, GroupOnDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("data", group);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onLoadMore() {
        // page is raised before the call; loadGroups lowers it again when offline.
        loadGroups(++page, status);
    }

    /**
     * Called by the adapter's action listener with the row position; the dialog then chooses
     * between stop and delete from that row's status.
     */
    @Override
    public void onOperateClick(int position) {
        //停止或者删除
        showOperateDialog(position);

    }
}
