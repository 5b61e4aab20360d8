/*
 * Lists the buyer groups of one group-buy, page by page and filtered by status, inside the detail
 * screen's pager. The host sets outerScroll and the offsets before the view is created and passes
 * the model's id as the "data" argument; onCreateView hands these to the NavListView, then
 * initData loads page 1. loadData maps status 0, 1 and anything else to "success", "grouping" and
 * "used" and posts the query with BuyerGroupCallback. currentPage and maxPage drive load-more, and
 * setStatus restarts paging for a new tab. Tapping a group fetches its members, and
 * openReportDialog lets the member-list callback show them in a dialog.
 */
package com.syrilio.android.client.ui.promotion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.BuyerGroupAdapter;
import com.syrilio.android.client.adapter.GroupMemberAdapter;
import com.syrilio.android.client.model.BuyerGroup;
import com.syrilio.android.client.model.GroupMember;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

public class GroupOnDetailFragment extends BaseFragment implements View.OnClickListener, BuyerGroupAdapter.OnMemberClickListener, NavListView.LoadMoreListener {
    static final String TAG = GroupOnDetailFragment.class.getSimpleName();

    NavListView listView;

    /**
     * Public so that the host activity can hide it directly when switching tabs.
     */
    public LinearLayout contentLayout;

    private View dataErrorView;
    private View dataNullView;
    private View netErrorView;

    /**
     * Copied into the list view in onCreateView, so they must be set before the fragment's view is
     * created; GroupOnDetailActivity never sets them, leaving both at 0.
     */
    public int headerOffset;
    public int footerOffset;

    /**
     * Makes the last-page toast appear once per status; setStatus clears it.
     */
    private boolean lastTipShown;

    Intent intent;


    BuyerGroupAdapter adapter;
    ArrayList<BuyerGroup> members;
    ArrayList<GroupMember> reportReasons;

    private String groupId;

    public ScrollView outerScroll;

    /**
     * Defaults to 0, matching the host's first tab.
     */
    private int status = 0;

    Handler handler = new GroupOnDetailHandler(this);

    // 供成员列表的回调打开对话框
    static void openReportDialog(GroupOnDetailFragment fragment, ArrayList list) {
        fragment.showReportDialog(list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the root element's layout_ attributes.
        View view = inflater.inflate(R.layout.fragment_group_on_detail, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        listView = (NavListView) view.findViewById(R.id.listView);
        listView.outerScroll = outerScroll;
        listView.headerOffset = headerOffset;
        listView.footerOffset = footerOffset;
        dataErrorView = view.findViewById(R.id.data_error);
        dataNullView = view.findViewById(R.id.data_null);
        netErrorView = view.findViewById(R.id.net_error);
        initData();
        return view;
    }

    private void initData() {
        // The id the host passed as "data"; it is null when the host received no model.
        groupId = getArguments().getString("data");

        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        members = new ArrayList<BuyerGroup>();
        adapter = new BuyerGroupAdapter(getHostActivity(), members);
        adapter.setOnMemberClickListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);

        loadData(currentPage, status);// 加载数据
    }

    /**
     * Both are reset to 1 on a fresh load, so load-more past page 1 only proceeds once maxPage has
     * been raised above 1.
     */
    int maxPage = 1;
    int currentPage = 1;

    private void loadData(int p, int status) {
        if (!NetworkUtils.isConnected(getHostActivity())) {
            if (p == 1) {
                showNetError(true);// 显示网络异常布局
            } else {
                getHostActivity().showToast(getString(R.string.request_check_net));
                // Rolls back the increment made in onLoadMore, so the next load-more retries the
                // page that failed.
                currentPage--;
            }
            listView.setLoading(false);
        } else {
            // A fresh load, either into an empty list or for page 1, resets maxPage and shows the
            // blocking loading box; later pages load without it.
            if (members.size() == 0 || p == 1) {
                maxPage = 1;
                showDataNull(false);
                getHostActivity().showLoading();// 显示等待框
            }
            // Re-enables load-more, which onLoadMore turns off after the last page; a page-1 load
            // also resets the list view's own state.
            listView.setMore(true);
            if (p == 1) {
                listView.reset();
            }

            // Any status other than 0 or 1 falls through to "used", e.g. status 2 sends
            // status=used.
            String statusu = "used";
            if (status == 0) {
                statusu = "success";
            } else if (status == 1) {
                statusu = "grouping";
            }
            LogUtils.debug(TAG, "status", statusu);

            LogUtils.debug(TAG, "groupId", groupId);
            HttpClient.post().addParam("id", groupId)
                    .addParam("status", statusu)
                    .addParam("page", String.valueOf(p))
                    .url("https://api.shop.example/shop/group-buy/buyer-group").build()
                    .execute(new BuyerGroupCallback(this));
        }
    }

    /**
     * Each of the three state methods shows at most one of the empty, error and offline views.
     * Passing false to any of them ends in the same state: content visible and all three views
     * hidden.
     */
    protected void showDataNull(boolean visiable) {
        if (visiable) {
            dataNullView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showDataError(boolean visiable) {
        if (visiable) {
            dataErrorView.setVisibility(View.VISIBLE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
        }
    }

    protected void showNetError(boolean visiable) {
        if (visiable) {
            netErrorView.setVisibility(View.VISIBLE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            netErrorView.setVisibility(View.GONE);
            dataErrorView.setVisibility(View.GONE);
            dataNullView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setStatus(int status) {
        this.status = status;
        lastTipShown = false;
        currentPage = 1;
        // Clearing before the reload keeps rows of the old status from staying under the new one.
        if (!ListUtils.isEmpty(members)) {
            members.clear();
        }
        loadData(currentPage, this.status);// 加载数据
    }

    private void showReportDialog(ArrayList<GroupMember> reportReasons) {
        final Dialog dialog = new Dialog(getHostActivity(), R.style.ScreenDialog);
        // 获取Dialog布局
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_dialog_group_on_report, null);
        Window dialogWindow = dialog.getWindow();

        // 设置Dialog外框大小
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Fifty pixels of decor padding on each side with a MATCH_PARENT width makes the dialog
        // screen-wide minus 100 pixels; the attributes are applied before show, so the first frame
        // already has this size.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        dialog.setContentView(view);
        dialog.show();

        ListView list = (ListView) view.findViewById(R.id.listview);
        ImageView clearImage = (ImageView) view.findViewById(R.id.cancle_image);

        // A local adapter over the passed list, separate from the fragment's adapter field.
        GroupMemberAdapter adapter = new GroupMemberAdapter(getHostActivity(), reportReasons);
        list.setAdapter(adapter);

        //对话框内叉号图标的点击事件处理
        clearImage.setOnClickListener(new ReportDialogCloseListener(this, dialog));
    }

    private void loadMembers(String groupId) {
        // Unlike loadData, being offline here only shows a toast and leaves the group list as it
        // is.
        if (!NetworkUtils.isConnected(getHostActivity())) {
            getHostActivity().showToast(getString(R.string.request_check_net));
        } else {
            getHostActivity().showLoading();// 显示等待框
            HttpClient.post()
                    .addParam("groupId", groupId)
                    .url("https://api.shop.example/shop/group-buy/buyer-group/member")
                    .build()
                    .execute(new GroupMemberCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_error:
                if (!NetworkUtils.isConnected(getHostActivity())) {
                    getHostActivity().showToast(getString(R.string.request_check_net));
                } else {
                    // The retry views restart at page 1 with an emptied list, whatever page had
                    // failed.
                    members.clear();
                    loadData(1, status);
                }
                break;
            case R.id.data_error:
                members.clear();
                loadData(1, status);
                break;

            default:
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
        // currentPage is raised before the check, e.g. with maxPage 1 a load-more moves it to 2,
        // turns load-more off, and shows the last-page toast only the first time.
        currentPage++;
        if (currentPage <= maxPage) {
            loadData(currentPage, this.status);
        } else {
            listView.setMore(false);
            if (!lastTipShown) {
                lastTipShown = true;
                listView.setMore(false);
                getHostActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    @Override
    public void onMemberClick(int position) {
        // position indexes members, the same list the adapter shows, and the chosen group's id is
        // sent as groupId.
        loadMembers(members.get(position).getId());
    }
}
