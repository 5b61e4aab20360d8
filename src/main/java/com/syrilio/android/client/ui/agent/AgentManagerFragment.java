/*
 * Lists the shop's agents for one cooperation status and sort order, page by page, and lets the
 * user stop, regroup or delete an agent. Loading starts in setupViews and restarts through
 * resetAndLoad, which the hosting activity calls after setStatus. requestAgents picks the endpoint
 * from cooperateStatus and passes the response to AgentListCallback, while loadMore advances
 * currentPage against totalPages. Row actions arrive through the AgentAdapter listener callbacks,
 * open a confirmation popup or dialog, and then post the agent's shop id to the matching endpoint
 * with a callback that receives the Agent object. The group list is requested again on every
 * onResume and kept in categories for the regroup popup.
 */
package com.syrilio.android.client.ui.agent;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.AgentAdapter;
import com.syrilio.android.client.adapter.CategoryAdapter4;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.model.Category2;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

public class AgentManagerFragment extends BaseFragment
        implements View.OnClickListener, AgentAdapter.OnAgentDeleteListener, AgentAdapter.AgentClickListener,AgentAdapter.AgentItemListener,NavListView.LoadMoreListener {
    static final String TAG = AgentManagerFragment.class.getSimpleName();
    /**
     * These values and outerScroll are copied into the NavListView in onCreateView, so they must
     * be assigned before the view is created; later changes do not reach the list.
     */
    public int headerOffset, footerOffset;
    public ScrollView outerScroll;
    NavListView listView;//      我的代理商
    private View dataErrorView;// 数据加载失败
    private View dataNullView;// 数据为空
    private View netErrorView;//  暂无网络
    private TextView emptyTipText;
    PopupWindow stopAgentPopup;//          暂停合作弹框
    PopupWindow editCategoryPopup;//       修改分组的弹框
    AgentAdapter agentAdapter;
    Intent intent;
    ArrayList<Category2> categories;
    ArrayList<Agent> agents;//         代理商店铺列表
    /**
     * 进行中 0 已停止 1
     */
    private int cooperateStatus = 0;
    /**
     * 排序类型: 1/4 代理时间, 2/5 销售金额, 3/6 订单数量
     */
    private int sortType = 1;
    /**
     * 总页数
     */
    int totalPages = 1;
    /**
     * 当前页数
     */
    int currentPage = 1;
    //  是否已提示最后一页
    private boolean lastPageShown;
    String keyword;
    private LayoutInflater inflater;
    /**
     * Message 1 refreshes the list adapter. The null checks skip the refresh if the message
     * arrives before onCreateView has built the list and adapter.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(listView!=null&&agentAdapter!=null){
                        agentAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_good_agent, null);
        listView = (NavListView) view.findViewById(R.id.list);
        listView.scrollView = outerScroll;
        listView.headerOffset = headerOffset;
        listView.footerOffset = footerOffset;
        dataErrorView = view.findViewById(R.id.data_error);
        dataNullView = view.findViewById(R.id.data_null);
        netErrorView = view.findViewById(R.id.net_error);
        emptyTipText = (TextView) view.findViewById(R.id.common_no_message_tip);
        setupViews();
        return view;
    }

    /**
     * 初始化view
     */
    private void setupViews() {
        emptyTipText.setText("暂无该类型的代理商,抓紧招募伙伴吧!");
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        // agents is created once here and given to the adapter. Later code only clears this list
        // in place and never assigns a new one.
        agents = new ArrayList<Agent>();
        agentAdapter = new AgentAdapter(getBaseActivity(), agents);
//        刚开始显示经销商状态为进行中
        agentAdapter.setStatus(0);
        agentAdapter.setAgentClickListener(this);
        agentAdapter.setAgentItemListener(this);
        agentAdapter.setOnAgentDeleteListener(this);
        listView.setAdapter(agentAdapter);
        listView.setMoreLoadListener(this);
        listView.setHeaderDividersEnabled(false);
        // First request: page 1 with sort code 1, against the cooperating endpoint because
        // cooperateStatus starts at 0.
        requestAgents(currentPage, sortType);
    }

    /**
     * 请求分组信息
     */
    private void requestCategories() {
        // When offline, categories stays as onResume left it, and onEditCategory will not open the
        // regroup popup if it is empty.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            String mUrl = "https://api.agentshop.example/agent/manager/agent-category";
            HttpClient.get()
                    .url(mUrl)
                    .build()
                    .execute(new CategoryListCallback(this));
        }
    }

    /**
     * 我的代理商数据
     *
     * @param page 页码
     * @param sort 排序方式
     */
    private void requestAgents(int page, int sort) {
        // Offline on page 1, the network-error view replaces the list. Offline on a later page,
        // the list stays, a toast is shown and currentPage rolls back so the next loadMore retries
        // the same page. Example: loadMore moves currentPage from 2 to 3, the check fails,
        // currentPage returns to 2 and the next scroll asks for page 3 again. setLoading(false)
        // runs in both cases.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            if (page == 1) {
                this.showNetErrorState(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                currentPage = page - 1;
            }
//          正在等待数据   返回false
            listView.setLoading(false);
        } else {
//          刚进入时候显示大圈圈
            if ((agents.size() == 0) || (page == 1)) {
                // The totalPages reset, the hidden empty state and the loading dialog apply only
                // to a fresh list (empty, or page 1), so appending later pages does not block the
                // screen.
                totalPages = 1;
                showNullState(false);
                getBaseActivity().showLoadingDialog();
            }
//            还有更多代理商
            listView.setMore(true);
//            第一页
            if (page == 1) {
                // Only page 1 calls listView.reset; later pages keep the list's current state.
                listView.reset();
            }
//            进行中商的Url
            String url = "https://api.agentshop.example/agent/manager/cooperateing-agent";
//          已停止商的url
            if (this.cooperateStatus == 1) {
                // Any status other than 1 uses the cooperating endpoint.
                url = "https://api.agentshop.example/agent/manager/cancel-cooperate-agent";
            }
            LogUtils.debug(TAG, "mUrl", url);
            LogUtils.debug(TAG, "sort", sort + "");
            // The page size is fixed at 10 items per request.
            HttpClient.get()
                    .addParams("sort", String.valueOf(sort))
                    //  页码
                    .addParams("page", String.valueOf(page))
                    //  每页条目
                    .addParams("perPage", String.valueOf(10))

                    .url(url)
                    .build()
                    .execute(new AgentListCallback(this));
        }
    }

    /**
     * 显示/隐藏数据为空状态
     *
     * @param show true 显示; false 隐藏;
     */
    protected void showNullState(boolean show) {
        // Each of the three state methods shows its own view and hides the list when passed true.
        // Passed false, all three do the same thing: show the list and hide every state view.
        if (show) {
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
     * 显示/隐藏数据加载错误状态
     *
     * @param show true 显示; false 隐藏;
     */
    protected void showDataErrorState(boolean show) {
        if (show) {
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
     * 显示/隐藏网络错误状态
     *
     * @param show true 显示; false 隐藏;
     */
    protected void showNetErrorState(boolean show) {
        if (show) {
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
     * 切换状态
     * 0  为进行中
     * 1  为已停止
     */
    public void setStatus(int status) {
        this.cooperateStatus = status;
    }

    /**
     * 设置并加载
     */
    public void resetAndLoad(int sortType) {
        // Resets paging to page 1 of 1 and clears lastPageShown so the last-page toast can appear
        // again for the new query. The adapter status follows cooperateStatus: 0 stays 0 and any
        // other value becomes 1. Callers set the status first, because both this method and
        // requestAgents read it.
        this.sortType = sortType;
        lastPageShown = false;
        this.currentPage = 1;
        this.totalPages = 1;
        // Clearing agents makes requestAgents see an empty list, which also brings up the loading
        // dialog.
        if (!ListUtils.isEmpty(agents)) {
            agents.clear();
        }
        if (cooperateStatus == 0) {
            agentAdapter.setStatus(0);
        } else {
            agentAdapter.setStatus(1);
        }
        requestAgents(currentPage, sortType);
    }

    // 重新加载数据的监听
    @Override
    public void onClick(View v) {
        // Retries reuse currentPage and sortType; after a first-page failure currentPage is still
        // 1. The network-error view retries only once a connection is back, while the data-error
        // view always calls requestAgents, which handles the offline case itself.
        switch (v.getId()) {
            case R.id.net_error:
                if (NetworkUtils.isConnected(getBaseActivity())) {
                    if (!ListUtils.isEmpty(agents)) {
                        agents.clear();
                    }
                    requestAgents(currentPage, sortType);
                }
                break;
            case R.id.data_error:
                if (!ListUtils.isEmpty(agents)) {
                    agents.clear();
                }
                requestAgents(currentPage, sortType);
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
//       获取分组信息
        if (!ListUtils.isEmpty(categories)) {
            categories.clear();
        }
        requestCategories();
    }

    @Override
    public void loadMore() {
        // currentPage is incremented before the check. Example: with totalPages 3 and currentPage
        // 3 it becomes 4, which exceeds 3, so paging stops and the last-page toast is shown once.
        // Further calls keep incrementing currentPage without a request or a toast until
        // resetAndLoad resets it.
        currentPage++;
        if (currentPage <= totalPages) {
            requestAgents(currentPage, sortType);
        } else {
            listView.setMore(false);
            if (!lastPageShown) {
                lastPageShown = true;
                listView.setMore(false);
                getBaseActivity().showToast(getString(R.string.request_last));
            }
        }
    }

    /**
     * 取消合作
     */
    final void cancelCooperation(final int position) {
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // The agent is looked up by its list position when the request is sent. The Agent
            // object, not the index, is passed to the callback.
            final Agent agent = agents.get(position);
            String shopId = agent.getShopId();
            String url = "https://api.agentshop.example/agent/manager/cooperate-cancel";
            getBaseActivity().showLoadingDialog();
            HttpClient.post()
                    .addParams("agentShopId", shopId)
                    .url(url)
                    .build()
                    .execute(new CancelCooperationCallback(this, agent));
        }
    }

    /**
     * 显示停止合作弹窗
     *
     * @param postion 正在操作商品的位置
     */
    private void showStopAgentDialog(final int postion) {
        View popupView = this.inflater.inflate(R.layout.layout_stop_agent, null);
        // The popup width is the screen width minus 80 px. The true flag makes the popup
        // focusable.
        int windowW = ScreenUtils.getScreenWidth(getBaseActivity()) - 80;
        stopAgentPopup = new PopupWindow(popupView, windowW, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set and the activity is dimmed to 0.8 alpha;
        // PopupDismissListener restores alpha 1 when the popup closes.
        stopAgentPopup.setBackgroundDrawable(new ColorDrawable(0));
        ListViewUtils.setBackgroundAlpha(getBaseActivity(), 0.8f);

        Button okBtn = (Button) popupView.findViewById(R.id.dialog_ok);
        Button cancleBtn = (Button) popupView.findViewById(R.id.dialog_cancle);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs PopupDismissListener, which clears the dim before the
                // loading dialog of cancelCooperation appears.
                stopAgentPopup.dismiss();
                cancelCooperation(postion);
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAgentPopup.dismiss();
            }
        });
        stopAgentPopup.setOnDismissListener(new PopupDismissListener());
        stopAgentPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    private void showEditCategoryDialog(final int position) {
        View popupView = this.inflater.inflate(R.layout.layout_edit_category_pop, null);
        int windowW = ScreenUtils.getScreenWidth(getBaseActivity()) - 80;
        editCategoryPopup = new PopupWindow(popupView, windowW, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        editCategoryPopup.setBackgroundDrawable(new ColorDrawable(0));
        ListViewUtils.setBackgroundAlpha(getBaseActivity(), 0.8f);

        // This local listView shadows the field. The popup is anchored to the fragment's list
        // through this.listView at the end of the method.
        ListView listView = (ListView) popupView.findViewById(R.id.listview);
        Button okBtn = (Button) popupView.findViewById(R.id.dialog_ok);
        Button cancleBtn = (Button) popupView.findViewById(R.id.dialog_cancle);
        final CategoryAdapter4 adapter = new CategoryAdapter4(getBaseActivity(), categories);
        listView.setAdapter(adapter);
//        设置他之前的分组为选中状态
        String categoryId = agents.get(position).getCategoryId();
        // Preselects the agent's current group. An empty category id selects index 0, and an id
        // with no match also ends at index 0 through findCategoryIndex.
        if (!StringUtils.isEmpty(categoryId)) {
            adapter.setSelectedIndex(findCategoryIndex(categories, categoryId));
        } else {
            adapter.setSelectedIndex(0);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume can clear categories while the popup is open, so the selected index is
                // checked again before use.
                if (ListUtils.isEmpty(categories) || adapter.getSelectedIndex() >= categories.size()) {
                    editCategoryPopup.dismiss();
                    getBaseActivity().showToastRes(R.string.fail_get_type_info);
                    return;
                }
                String categoryId = categories.get(adapter.getSelectedIndex()).getId();
                editCategoryPopup.dismiss();
                addAgentToCategory(position, categoryId);
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCategoryPopup.dismiss();
            }
        });
        editCategoryPopup.setOnDismissListener(new PopupDismissListener());
        editCategoryPopup.showAtLocation(this.listView, Gravity.CENTER, 0, 0);
    }

    /**
     * A linear scan that keeps the last matching index and returns 0 when nothing matches, so no
     * match looks the same as a match in first position. Example: ids [a, b, c] with id c give 2,
     * and id z gives 0. id must not be null; the only caller passes a non-empty id.
     */
    private int findCategoryIndex(ArrayList<Category2> categories, String id) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(categories.get(i).getId())) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Shared by both popups. It restores full window alpha and nulls both popup fields, whichever
     * popup was dismissed.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ListViewUtils.setBackgroundAlpha(getBaseActivity(), 1f);
            stopAgentPopup = null;
            editCategoryPopup = null;
        }
    }

    /**
     * 设置店铺到那个分组
     *
     * @param position 操作的商品位置
     * @param category 返回的分组
     */
    private void addAgentToCategory(final int position, final String category) {
        // Same request pattern as cancelCooperation, with the chosen group id sent as
        // agentCategoryId; the callback also receives that group id.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final Agent agent = agents.get(position);
            String shopId = agent.getShopId();
            String url = "https://api.agentshop.example/agent/manager/add-agent-to-category";
            getBaseActivity().showLoadingDialog();
            HttpClient.post()
                    .addParams("agentShopId", shopId)
                    .addParams("agentCategoryId", category)//　点击选中的分组
                    .url(url)
                    .build()
                    .execute(new AddToCategoryCallback(this, agent, category));
        }
    }

    /**
     * 删除我的代理商
     */
    final void deleteCooperation(final int position) {
        // Same request pattern again, for deletion. It is reached through the confirm button of
        // showDeleteDialog.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            final Agent agent = agents.get(position);
            String shopId = agent.getShopId();
            String url = "https://api.agentshop.example/agent/manager/cooperate-delete";
            getBaseActivity().showLoadingDialog();
            HttpClient.post()
                    .addParams("agentShopId", shopId)
                    .url(url)
                    .build()
                    .execute(new DeleteCooperationCallback(this, agent));
        }
    }

    /**
     * 停止合作
     */
    @Override
    public void onStopCooperation(int position) {
        showStopAgentDialog(position);
    }

    @Override
    public void onEditCategory(int position) {
        // The regroup popup needs the group list, so without it only a toast is shown.
        if (!ListUtils.isEmpty(categories)) {
//           选择自己所在的分组  选中状态
            showEditCategoryDialog(position);
        } else {
            getBaseActivity().showToastRes(R.string.fail_get_type_info);
        }
    }

    /**
     * 删除我的代理商弹窗show
     *
     * @param postion 正在操作商品的位置
     */
    @Override
    public void onDeleteAgent(final int postion) {
        showDeleteDialog(postion);
    }
    /**
     * 删除我的代理商弹窗
     *
     * @param position 正在操作商品的位置
     */
    public void showDeleteDialog(final int position) {
        // A plain Dialog is used here, not a PopupWindow. Its window is set to match the parent's
        // width, with 50 px padding on each side of the decor view.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View v = inflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(v);
        dialog.show();
        TextView textView = (TextView) v.findViewById(R.id.tips);
        textView.setText("确定删除该代理商吗?");
        Button okBtn = (Button) v.findViewById(R.id.ok);
        Button concelBtn = (Button) v.findViewById(R.id.cancel);
        // Both listeners receive this fragment and the dialog; the confirm listener also receives
        // the row position.
        okBtn.setOnClickListener(new DeleteConfirmClickListener(this, dialog, position));
        concelBtn.setOnClickListener(new DeleteCancelClickListener(this, dialog));
    }
}
