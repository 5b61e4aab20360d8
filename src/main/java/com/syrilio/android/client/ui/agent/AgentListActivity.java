/*
 * Shows a paged list of the agents currently cooperating in one category and lets the user stop
 * cooperating with an agent or move it into another category. The category name and id arrive as
 * the "data" and "type" extras; setListeners reads them, binds AgentAdapter to agents, and
 * requests both the first page and the category list. Paging is tracked in currentPage and
 * lastPage: loadAgents records the page it sends and refuses pages past lastPage, and the
 * load-more callback asks for currentPage + 1. The adapter's stop and category buttons open popups
 * that dim the window, and a shared dismiss listener undims it.
 */
package com.syrilio.android.client.ui.agent;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.AgentAdapter;
import com.syrilio.android.client.adapter.CategoryAdapter4;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.model.Category2;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.LoadMoreListView;

import java.util.ArrayList;

/**
 * 合作中代理商
 */
public class AgentListActivity extends BaseActivity implements View.OnClickListener, AgentAdapter.AgentClickListener, AgentAdapter.AgentItemListener, LoadMoreListView.OnLoadMoreListener {
    private ImageView backImage;    // 返回
    private TextView titleText;    // 标题

    ArrayList<Agent> agents;
    AgentAdapter adapter;
    ArrayList<Category2> categories;
    /**
     * Both popups are cleared to null by PopupDismissListener whenever either one closes.
     */
    PopupWindow stopPopup, editPopup;

    /**
     * Stays null when the "type" extra is missing or empty, and is then passed to the request as
     * it is.
     */
    String categoryId;
    Handler handler = new AgentListHandler(this);
    /**
     * loadAgents treats 0 as having no known limit, and sets this back to 1 whenever a load starts
     * with an empty agent list.
     */
    int lastPage = 1;    // 最后一页的页码
    int currentPage = 1;    // 当前的页码
    private TextView noMessageTip;    // 无信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_agent_list);
        backImage = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);

        listView = (LoadMoreListView) findViewById(R.id.good_list);
        errorView = findViewById(R.id.error_error);
        networkView = findViewById(R.id.error_network);
        messageView = findViewById(R.id.error_message);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);

        setListeners();
    }

    @Override
    protected void setListeners() {
        backImage.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // The empty-state tip is set here, before any data arrives.
        noMessageTip.setText("暂无该类型的代理商");
        Intent intent = getIntent();
        if (intent != null) {
            if (!StringUtils.isEmpty(intent.getStringExtra("data"))) {
                String title = intent.getStringExtra("data");
                titleText.setText(title);
            }
            if (!StringUtils.isEmpty(intent.getStringExtra("type"))) {
                categoryId = intent.getStringExtra("type");
            }
        }

        agents = new ArrayList<>();
        adapter = new AgentAdapter(this, agents);
        adapter.setAgentClickListener(this);
        adapter.setAgentItemListener(this);
        listView.setAdapter(adapter);
        listView.setLoadMoreListen(this);

        // Both requests start from setup, so the first page and the category list load in
        // parallel, each showing the loading indicator.
        loadAgents(currentPage, categoryId);
        loadCategories();
    }

    private void loadCategories() {
        if (!NetworkUtils.isNetworkAvailable(AgentListActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();

            HttpClient.get()
                    .url("http://api.store.example/agent/manager/agent-category")
                    .build()
                    .execute(new AgentListCallback(this));
        }
    }

    private void loadAgents(final int page, String categoryId) {
        // With lastPage 3, a request for page 4 shows the "last page" toast and stops the
        // load-more spinner; while lastPage is 0 no page is refused.
        if (page > lastPage && lastPage != 0) {
            showToast(getString(R.string.request_last));
            listView.loadComplete();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(AgentListActivity.this)) {
            // Offline on page 1, the full network view replaces the list; offline on a later page,
            // only a toast appears and the loaded rows stay.
            if (page == 1) {
                showNetworkView(true);
            } else {
                showToast(getString(R.string.request_check_net));
            }
            listView.loadComplete();
        } else {
            // An empty list counts as a fresh load: the page limit is reset, the empty message
            // hidden, and loading shown.
            if (agents == null || agents.size() == 0) {
                lastPage = 1;
                showMessageView(false);
                showLoading();
            }

            // Records the page being requested at send time, so the next loadNextPage asks for the
            // page after it.
            currentPage = page;
            HttpClient.get()
                    .addParams("categoryId", categoryId)
                    .addParams("page", String.valueOf(page))
                    .url("http://api.store.example/agent/manager/cooperateing-agent")
                    .build()
                    .execute(new AgentListHandlerCallback(this));

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.error_error:
                // Clearing agents first makes loadAgents treat the retry as a fresh load from page
                // 1.
                agents.clear();
                loadAgents(1, categoryId);
                break;
            case R.id.error_network:
                if (NetworkUtils.isNetworkAvailable(AgentListActivity.this)) {
                    agents.clear();
                    loadAgents(1, categoryId);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            case R.id.titlebar_tonglif_back:
                finish();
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

    private void cancelCooperation(int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // The Agent object is handed to CancelCallback, so the callback holds the agent itself
            // rather than a list index that may shift.
            Agent agent = agents.get(position);
            String id = agent.getShopId();

            HttpClient.post()
                    .addParams("agentShopId", id)
                    .url("http://api.store.example/agent/manager/cooperate-cancel")
                    .build()
                    .execute(new CancelCallback(this, agent));
        }
    }

    /**
     * Shared by both popups: it restores full window brightness and clears both popup fields,
     * whichever popup closed.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ListViewUtils.setBackgroundAlpha(AgentListActivity.this, 1f);
            stopPopup = null;
            editPopup = null;
        }
    }

    // 显示停止合作
    private void showStopDialog(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_stop_agent, null);
        // 80 px narrower than the screen, as tall as its content, and focusable, since the fourth
        // argument is true.
        stopPopup = new PopupWindow(view, ScreenUtils.getScreenWidth(this) - 80, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        stopPopup.setBackgroundDrawable(new ColorDrawable(0));
        // The window is dimmed to 0.8 alpha while the popup is up; PopupDismissListener sets it
        // back to 1.
        ListViewUtils.setBackgroundAlpha(this, 0.8f);

        Button complete = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancle);

        complete.setOnClickListener(new StopConfirmClickListener(this, position));
        cancel.setOnClickListener(new StopCancelClickListener(this));

        stopPopup.setOnDismissListener(new PopupDismissListener());
        stopPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    // 显示分组弹框
    private void showCategoryPicker(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_edit_category_pop, null);
        editPopup = new PopupWindow(view, ScreenUtils.getScreenWidth(this) - 80, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editPopup.setBackgroundDrawable(new ColorDrawable(0));
        ListViewUtils.setBackgroundAlpha(this, 0.8f);

        ListView listview = (ListView) view.findViewById(R.id.listview);
        Button complete = (Button) view.findViewById(R.id.dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.dialog_cancle);

        // This local adapter is separate from the agent list's adapter field and shows the loaded
        // categories.
        CategoryAdapter4 adapter = new CategoryAdapter4(this, categories);
        listview.setAdapter(adapter);

        // The first category starts selected, so confirming without a tap uses position 0.
        adapter.setSelectedPosition(0);

        listview.setOnItemClickListener(new CategoryItemClickListener(this, adapter));

        // The confirm listener gets the agent's row position, which addToCategory later uses with
        // the chosen category id.
        complete.setOnClickListener(new CategoryConfirmClickListener(this, position));
        cancel.setOnClickListener(new CategoryCancelClickListener(this));

        editPopup.setOnDismissListener(new PopupDismissListener());
        editPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    // 将代理商加入某个分组：位置，分组id
    final void addToCategory(int position, String categoryId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();

            HttpClient.post()
                    .addParams("agentShopId", agents.get(position).getShopId())
                    .addParams("agentCategoryId", categoryId)
                    .url("http://api.store.example/agent/manager/add-agent-to-category")
                    .build()
                    .execute(new AddToCategoryCallback(this));
        }
    }

    // 取消合作
    @Override
    public void onStop(int position) {
        showStopDialog(position);
    }

    // 分组
    @Override
    public void onCategoryClick(int position) {
        // The picker opens only when the category list has already loaded with at least one entry;
        // otherwise a toast reports that category info is missing.
        if (!ListUtils.isEmpty(categories)) {
            showCategoryPicker(position);
        } else {
            showToastRes(R.string.fail_get_category_info);
        }
    }

    @Override
    public void loadNextPage() {
        // The page counter moves forward only when a request is sent; loadAgents refuses pages past lastPage.
        loadAgents(currentPage + 1, categoryId);
    }


}
