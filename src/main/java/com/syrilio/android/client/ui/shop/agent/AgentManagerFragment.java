/*
 * Shows a merchant's agent shops, either those still cooperating or those whose cooperation was
 * cancelled, loaded from the server ten per page and appended to the shared shops list behind
 * AgentAdapter. Adapter row callbacks open a popup to stop cooperation, a popup to move the agent
 * into a category, or a dialog to delete it. Each confirmed action posts to the server and, on
 * success, changes that list or the agent and refreshes the adapter. List requests report back
 * through messageHandler with codes 1003 and 1004, and the handler switches between the list,
 * empty, data-error and net-error views. The category list is reloaded on every resume and must be
 * non-empty before the edit popup opens; callers set the cooperation status and then call
 * setSortType to restart from page 1.
 */
package com.syrilio.android.client.ui.shop.agent;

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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.AgentAdapter;
import com.syrilio.android.client.adapter.goods.CategoryEditAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.model.AgentCategory;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.NavListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代理商
 */
public class AgentManagerFragment extends BaseFragment implements View.OnClickListener, AgentAdapter.OnReportListener, AgentAdapter.OnEditListener, AgentAdapter.OnStopListener, NavListView.LoadMoreListener {
    /**
     * Picks both the list endpoint in loadAgentShops and the adapter mode in setSortType; changing
     * it alone triggers no reload.
     */
    private int cooperateStatus = 0;//0:合作中 ；1:合作停止
    private LayoutInflater inflater;
    /**
     * Sent unchanged as the "sort" request parameter, so its meaning is whatever the server
     * assigns to each value.
     */
    private int sortType = 1; //排序方式
    /**
     * Comes from the "pages" field of the last successful list response, with 0 if that field is
     * missing, and is reset to 1 before each first-page load.
     */
    private int totalPages = 1;
    /**
     * 1-based page of the last requested load. Every call to loadAgentShops passes this value, and
     * failed non-first pages roll it back by one so the same page is requested again.
     */
    private int currentPage = 1;
    private NavListView listView;
    /**
     * Backing list shared by the adapter, every paging step and the stop, edit and delete actions.
     * Positions reported by the adapter index into it.
     */
    private ArrayList<Agent> shops;
    /**
     * Null until the first category response arrives. It is refilled in place so that a
     * CategoryEditAdapter already built on it still sees the new contents.
     */
    private ArrayList<AgentCategory> categories;
    private AgentAdapter adapter;
    /**
     * Set once paging runs past the last page, and cleared by setSortType when paging restarts.
     */
    private boolean loadingMore;
    /**
     * At most one of these popups is tracked at a time, because PopupDismissListener nulls both
     * fields when either popup closes.
     */
    private PopupWindow stopAgentPopup;
    private PopupWindow editCategoryPopup;

    private View dataErrorView; //数据加载失败View
    private View dataNullView; //数据为空View
    private View netErrorView; //网络无连接View
    /**
     * These public values are read only in onCreateView, so they must be assigned before the
     * fragment's view is created to reach the NavListView.
     */
    public ScrollView scrollView;
    public int listPaddingLeft;
    public int listPaddingRight;
    private TextView noMessageTipView;
    /**
     * Category id that the edit popup's OK button sends. It is written by showEditCategoryDialog
     * when the popup opens and again on each row tap.
     */
    private String selectedCategoryId;
    private Intent loginIntent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // A null parent means the root's layout params come from the layout's own attributes and
        // are not matched to a container.
        View rootView = inflater.inflate(R.layout.fragment_good_agent, null);

        listView = (NavListView) rootView.findViewById(R.id.list);
        // Passes the parent scroll view and the two padding values to the list before initView
        // starts the first load.
        listView.parentScrollView = scrollView;
        listView.savedCount = listPaddingLeft;
        listView.savedFirstPosition = listPaddingRight;

        //请求失败View
        dataErrorView = rootView.findViewById(R.id.data_error);
        //没有数据
        dataNullView = rootView.findViewById(R.id.data_null);
        //网络无连接
        netErrorView = rootView.findViewById(R.id.net_error);

        //没有相关消息视图
        noMessageTipView = (TextView) rootView.findViewById(R.id.common_no_message_tip);

        // Must run after the views above are looked up, because initView attaches listeners to
        // them and starts the first request.
        initView();
        return rootView;
    }

    private void initView() {
        // Only the empty-data tip gets this text; the data-error and net-error views keep their
        // layout text.
        noMessageTipView.setText("暂无该类型的代理商,抓紧招募伙伴吧!");
        //请求失败View
        dataErrorView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        // The adapter gets this exact list instance, so later code mutates it in place and never
        // reassigns it.
        shops = new ArrayList<>();
        adapter = new AgentAdapter(getBaseActivity(), shops);
        // Mode 0 matches the initial cooperateStatus of 0; setSortType changes the mode when the
        // status changes.
        adapter.setMode(0);
        adapter.setOnEditListener(this);
        adapter.setOnStopListener(this);
        adapter.setOnReportListener(this);
        listView.setAdapter(adapter);
        listView.setMoreLoadListener(this);
        listView.setHeaderDividersEnabled(false);
        // First load is page 1 with the default sort, shown with the progress indicator because
        // the list is still empty.
        loadAgentShops(currentPage, sortType);
    }

    //查询代理商类型
    private void loadAgentCategories() {
        // With no network the categories stay as they are, which may be null or empty, and onEdit
        // will then refuse to open the popup.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            String mUrl = "https://api.agentshop.example/agent/manager/agent-category";
            OkHttpClientManager.getBuilder()
                    .url(mUrl)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(TAG, "onError", e.toString());
                            getBaseActivity().showToastById(R.string.fail_get_type);
                        }

                        @Override
                        public void onResponse(String response) {
                            LogUtils.logError(TAG, "onSuccess", response);
                            // A malformed body parses to an empty object, so statusCode falls back
                            // to -1 and the default branch shows the server message or an empty
                            // string.
                            JSONObject response1 = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(response1, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONArray jsonArray = JsonUtils.getJSONArray(response1, "data", new JSONArray());
                                    ArrayList<AgentCategory> agentCategoryList = JsonParser2.parseAgentShopCategories(jsonArray);
                                    // The list is created only when it is null or empty and is
                                    // cleared otherwise, so an existing instance keeps its
                                    // identity across reloads.
                                    if (ListUtils.isEmpty(categories)) {
                                        categories = new ArrayList<>();
                                    } else {
                                        categories.clear();
                                    }
                                    categories.addAll(agentCategoryList);
                                    break;
                                case 1:
                                    // Status 1 is treated as an expired session: the login screen
                                    // opens and nothing else changes.
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(response1, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }

                        }
                    });
        }
    }

    //查询代理商列表
    private void loadAgentShops(final int page, final int sort) {
        // No request is sent here. On page 1 the net-error view replaces the list; on later pages
        // a toast is shown and currentPage goes back to the last page that loaded.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {//无网络连接
            //提示用户检查网络
            if (page == 1) {
                showNetErrorView(true);
            } else {
                getBaseActivity().showToast(getString(R.string.request_check_net));
                // Example: onLoadMore raised currentPage from 2 to 3, so with no network it is set
                // back to 2 and the next load-more asks for page 3 again.
                currentPage = page - 1;
            }

            // Clears the list's loading flag so a later scroll can fire onLoadMore again.
            listView.setLoading(false);
        } else {
            // Progress is shown only for a first or empty load, not for appended pages. totalPages
            // is reset so an earlier page count cannot end paging too early.
            if (shops.size() == 0 || page == 1) {
                totalPages = 1;
                showEmptyView(false);
                getBaseActivity().showProgress();
            }
            // Load-more is re-enabled before each request; the 1003 handler turns it off again
            // once the last page has arrived.
            listView.setMore(true);
            if (page == 1) {
                listView.hideFooter();
            }
            String mUrl = "https://api.agentshop.example/agent/manager/cooperateing-agent";
            // Status 1 switches to the cancelled-cooperation endpoint; any other value uses the
            // cooperating endpoint.
            if (cooperateStatus == 1) {
                mUrl = "https://api.agentshop.example/agent/manager/cancel-cooperate-agent";
            }

            LogUtils.logError(TAG, "mUrl", mUrl);
            LogUtils.logError(TAG, "sort", sort + "");
            // Page size is fixed at 10, so totalPages is the number of pages of 10 items as
            // counted by the server.
            OkHttpClientManager.getBuilder()
                    .addParams("sort", String.valueOf(sort))
                    .addParams("page", String.valueOf(page))
                    .addParams("perPage", String.valueOf(10))
                    .url(mUrl)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            // Progress is dismissed and the loading flag cleared on every outcome,
                            // even when no progress was shown for this page.
                            getBaseActivity().dismissProgress();
                            listView.setLoading(false);
                            LogUtils.logError(TAG, "onError", e.toString());
                            // Goes to messageHandler as 1004: on page 1 this shows the data-error
                            // view, and on later pages it rolls currentPage back.
                            messageHandler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            listView.setLoading(false);
                            LogUtils.logError(TAG, "onSuccess", response);
                            JSONObject response1 = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(response1, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONObject jObj = JsonUtils.getJSONObject(response1, "data", new JSONObject());
                                    // Example: 23 agents give pages=3, and after page 3 arrives
                                    // the 1003 handler sees currentPage == totalPages and turns
                                    // off load-more.
                                    totalPages = JsonUtils.getInt(jObj, "pages", 0);
                                    JSONArray items = JsonUtils.getJSONArray(jObj, "source", new JSONArray());
                                    ArrayList<Agent> agentList = JsonParser2.parseShops2(items);
                                    // Rows are appended and never replaced, so a reload from page
                                    // 1 only works when the caller has cleared shops first, as
                                    // setSortType and onClick do.
                                    shops.addAll(agentList);
                                    messageHandler.sendEmptyMessage(1003);
                                    break;
                                case 1:
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(response1, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    // A non-zero, non-1 status is handled like a network error, so
                                    // the first page shows the data-error view and later pages are
                                    // rolled back.
                                    messageHandler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * Shared by both popups. It restores full window brightness and forgets whichever popup just
     * closed.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Reverses the 0.8 alpha that each popup sets when it opens, and runs however the
            // popup is dismissed.
            ViewUtils.setWindowAlpha(getBaseActivity(), 1);
            stopAgentPopup = null;
            editCategoryPopup = null;
        }
    }

    //消息机制：1003 加载成功，1004 加载失败
    private Handler messageHandler = new Handler() {
        // Created with the no-argument Handler constructor, so it runs on the Looper of the thread
        // that constructed the fragment.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty list after a successful load shows the empty view. Otherwise the
                    // list is shown and the adapter is refreshed.
                    if (shops != null && shops.size() == 0) {
                        showEmptyView(true);
                    } else {
                        showEmptyView(false);
                        // Uses equality, so when "pages" is 0 load-more stays on here and is
                        // turned off by onLoadMore instead, because page 2 is greater than 0.
                        if (currentPage == totalPages) {
                            listView.setMore(false);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case 1004:
                    // Only a failed first page replaces the list with the error view. Failed later
                    // pages keep the rows already shown.
                    if (currentPage == 1) {
                        showDataErrorView(true);
                    } else {
                        // Undoes onLoadMore's increment so that the next scroll asks for the
                        // failed page again.
                        currentPage--;
                    }
                    break;
            }
        }
    };

    //-----------------------------显示隐藏---------------------------
    //数据为空时显示提示视图
    protected void showEmptyView(boolean visible) {
        // Like the two methods below, hiding this view shows the list and hides every other state
        // view, so the four views are mutually exclusive.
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

    //数据请求失败
    protected void showDataErrorView(boolean visible) {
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

    //无网络时显示提示布局
    protected void showNetErrorView(boolean visible) {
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

    //设置代理商状态
    public void setCooperateStatus(int status) {
        // Only stores the value. The new endpoint and adapter mode take effect at the next
        // setSortType call.
        this.cooperateStatus = status;
    }

    //设置代理商排序方式
    public void setSortType(int sortType) {
        // Resets all paging state and clears the rows before requesting page 1, so no rows from
        // the previous sort or status remain.
        this.sortType = sortType;
        // Clearing this flag lets the next run past the last page go through onLoadMore's
        // end-of-list branch again.
        this.loadingMore = false;
        this.currentPage = 1;
        this.totalPages = 1;
        if (!ListUtils.isEmpty(shops)) {
            shops.clear();
        }
        // The adapter mode follows the current cooperation status, so calling setCooperateStatus
        // first gives both a matching endpoint and matching row controls.
        if (cooperateStatus == 0) {
            adapter.setMode(0); //0:合作中的代理 ;1：已撤销的代理
        } else {
            adapter.setMode(1); //0:合作中的代理 ;1：已撤销的代理
        }

        loadAgentShops(currentPage, sortType);
    }

    //-------------------------------点击事件------------------------------

    @Override
    public void onClick(View v) {
        // Both retry views appear only after a page-1 load fails, so currentPage is 1 when either
        // retry runs.
        switch (v.getId()) {

            case R.id.net_error: //无网络
                //让用户检查网络
                if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    // Reached only when the network is available again; otherwise tapping the
                    // net-error view does nothing.
                    if (!ListUtils.isEmpty(shops)) {
                        shops.clear();
                    }
                    loadAgentShops(currentPage, sortType);
                }
                break;
            case R.id.data_error: //数据加载失败
                // Any partial rows are cleared so the retried page is not appended after them.
                if (!ListUtils.isEmpty(shops)) {
                    shops.clear();
                }
                loadAgentShops(currentPage, sortType);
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
        // Categories are fetched again on every resume. A non-empty list is emptied first, so
        // until the response arrives onEdit shows the failure toast.
        if (ListUtils.isEmpty(categories)) {
            loadAgentCategories();
        } else {
            categories.clear();
            loadAgentCategories();
        }

    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the check. If the load then fails, loadAgentShops or
        // the 1004 handler lowers it again.
        currentPage++;
        // Example: with totalPages 3 and currentPage 2, the increment gives 3 and page 3 is
        // requested; from 3 it gives 4, which goes to the else branch.
        if (currentPage <= totalPages) {
            loadAgentShops(currentPage, sortType);
        } else {
            // No request is made past the last page, and load-more is turned off so the list stops
            // calling back.
            listView.setMore(false);
            if (!loadingMore) {
                loadingMore = true;
                listView.setMore(false);
            }
        }
    }

    //---------------------------------合作相关--------------------------------
    private void cancelCooperate(final int position) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // The agent is captured here and removed by identity on success, so the right row is
            // removed even if positions shift while the request runs.
            final Agent agent = shops.get(position);
            String agentShopId = agent.getShopId();
            getBaseActivity().showProgress();
            OkHttpClientManager.postBuilder()
                    .addParams("agentShopId", agentShopId)
                    .url("https://api.agentshop.example/agent/manager/cooperate-cancel")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            getBaseActivity().dismissProgress();
                            getBaseActivity().showToast(getString(R.string.request_fail));
                            LogUtils.logError(TAG, "onError", e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onSuccess", response);
                            JSONObject response1 = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(response1, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // Only the local row is removed; the list is not reloaded and
                                    // the paging counters stay unchanged.
                                    shops.remove(agent);
                                    adapter.notifyDataSetChanged();
                                    getBaseActivity().showToast(getString(R.string.success_option));
                                    break;
                                case 1:
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(response1, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    //-----------------------------------Edit-------------------------------------
    private void showStopAgentDialog(final int position) {
        View contentView = inflater.inflate(R.layout.layout_stop_agent, null);
        // The popup is the screen width minus 80 pixels and focusable, so it takes input while it
        // is shown.
        stopAgentPopup = new PopupWindow(contentView, DisplayUtils2.getScreenWidth(getBaseActivity()) - 80, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that the focusable popup can be dismissed by touches
        // outside it and by back.
        stopAgentPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Dims the host window while the popup is open; PopupDismissListener restores it.
        ViewUtils.setWindowAlpha(getBaseActivity(), 0.8f);
        Button bt_ok = (Button) contentView.findViewById(R.id.dialog_ok);
        Button bt_cancel = (Button) contentView.findViewById(R.id.dialog_cancel);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopAgentPopup != null && stopAgentPopup.isShowing()) {
                    stopAgentPopup.dismiss();
                }
                // The popup is closed before the request starts; the final position is the row
                // index that the adapter reported.
                cancelCooperate(position);

            }

        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopAgentPopup != null && stopAgentPopup.isShowing()) {
                    stopAgentPopup.dismiss();
                }
            }
        });
        stopAgentPopup.setOnDismissListener(new PopupDismissListener());
        // Centered over the list; the list view only provides the window token here.
        stopAgentPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    /**
     * Precondition: categories is non-empty, which onEdit checks before calling this, because
     * index 0 is read below.
     */
    private void showEditCategoryDialog(final int position) {
        View view = inflater.inflate(R.layout.layout_edit_category_pop, null);
        editCategoryPopup = new PopupWindow(view, DisplayUtils2.getScreenWidth(getBaseActivity()) - 80, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        editCategoryPopup.setBackgroundDrawable(new ColorDrawable(0));
        ViewUtils.setWindowAlpha(getBaseActivity(), 0.8f);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        Button bt_ok = (Button) view.findViewById(R.id.dialog_ok);
        Button bt_cancel = (Button) view.findViewById(R.id.dialog_cancel);
        // The adapter shares the fragment's categories list, so a reload that finishes while the
        // popup is open changes the rows shown.
        final CategoryEditAdapter categoryAdapter = new CategoryEditAdapter(getBaseActivity(), categories);
        listview.setAdapter(categoryAdapter);

        // A category id that matches no row also falls back to row 0 through findCategoryIndex.
        String agentCategoryId = shops.get(position).getAgentCategoryId();
        // The agent's current category is highlighted (the first row when the agent has none), and
        // selectedCategoryId starts from that row's id.
        int selectedIndex = StringUtils.isEmpty(agentCategoryId) ? 0 : findCategoryIndex(categories, agentCategoryId);
        categoryAdapter.setSelectedPosition(selectedIndex);
        selectedCategoryId = categories.get(selectedIndex).getAgentShopCategoryId();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedPosition(position);
                categoryAdapter.notifyDataSetChanged();
                // This is the id the OK button sends; if no row is tapped, it keeps the id of the
                // row highlighted when the dialog opened.
                selectedCategoryId = categories.get(position).getAgentShopCategoryId();
            }
        });

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCategoryPopup != null && editCategoryPopup.isShowing()) {
                    editCategoryPopup.dismiss();
                }
                // Sends the id from the latest tap or from the initial highlight, even if it
                // equals the agent's current category.
                addShopToCategory(position, selectedCategoryId);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCategoryPopup != null && editCategoryPopup.isShowing()) {
                    editCategoryPopup.dismiss();
                }
            }
        });
        // The dismiss listener clears this field, so the OK handler's null check also protects
        // against a popup that was already dismissed.
        editCategoryPopup.setOnDismissListener(new PopupDismissListener());
        editCategoryPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    /**
     * Linear scan that returns the index of the last matching row, or 0 when no row matches.
     * Example: ids [a, b, c] with "c" give 2, and "x" gives 0.
     */
    private int findCategoryIndex(ArrayList<AgentCategory> categories, String agentCategoryId) {
        int result = 0;
        for (int i = 0; i < categories.size(); i++) {
            String categoryId = categories.get(i).getAgentShopCategoryId();
            // Calling equals on the argument means a category with a null id simply fails to
            // match.
            if (agentCategoryId.equals(categoryId)) {
                result = i;
            }
        }
        return result;
    }

    private void addShopToCategory(final int position, final String categoryId) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // The agent object is captured so the success branch updates that same instance even
            // if the list changes while the request runs.
            final Agent agent = shops.get(position);
            String agentShopId = agent.getShopId();
            getBaseActivity().showProgress();
            OkHttpClientManager.postBuilder()
                    .addParams("agentShopId", agentShopId)
                    .addParams("agentCategoryId", categoryId)
                    .url("https://api.agentshop.example/agent/manager/add-agent-to-category")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            e.printStackTrace();
                            getBaseActivity().dismissProgress();
                            getBaseActivity().showToast(getString(R.string.request_fail));
                            LogUtils.logError(TAG, "onError", e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onSuccess", response);
                            JSONObject response1 = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(response1, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // Only the local field is changed, so the row redraws with the
                                    // new category without reloading the list.
                                    agent.setAgentCategoryId(categoryId);
                                    adapter.notifyDataSetChanged();
                                    getBaseActivity().showToast(getString(R.string.success_option));
                                    break;
                                case 1:
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(response1, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    //-----------------------------------Delete-----------------------
    public void showDeleteDialog(final int position) {
        // The ScreenDialog style and the window attributes set below give a full-width dialog
        // inset by the decor padding.
        final Dialog dialog = new Dialog(getBaseActivity(), R.style.ScreenDialog);
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        // 50 pixels on each side give the side margins, because the width below is MATCH_PARENT.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);
        // The view was set as content just before, so its children can still be looked up and
        // wired after show().
        dialog.show();
        TextView tv_tips = (TextView) view.findViewById(R.id.tips);
        tv_tips.setText("确定删除该代理商吗?");
        Button bt_ok = (Button) view.findViewById(R.id.ok);
        Button bt_cancle = (Button) view.findViewById(R.id.cancel);

        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                // The dialog is cancelled before the request starts; deleteAgent checks the
                // network itself.
                deleteAgent(position);
            }
        });
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });


    }

    private void deleteAgent(final int position) {
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            getBaseActivity().showToast(getString(R.string.request_check_net));
        } else {
            // As in cancelCooperate, the captured agent is removed by identity so position shifts
            // during the request cannot remove the wrong row.
            final Agent agent = shops.get(position);
            String agentShopId = agent.getShopId();
            getBaseActivity().showProgress();
            OkHttpClientManager.postBuilder()
                    .addParams("agentShopId", agentShopId)
                    .url("https://api.agentshop.example/agent/manager/cooperate-delete")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A transport failure here only dismisses progress and logs; unlike
                            // the other actions, no toast is shown.
                            e.printStackTrace();
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onError", e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            getBaseActivity().dismissProgress();
                            LogUtils.logError(TAG, "onSuccess", response);
                            JSONObject response1 = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(response1, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // The row leaves only the local list; the server's page count
                                    // is not fetched again.
                                    shops.remove(agent);
                                    adapter.notifyDataSetChanged();
                                    getBaseActivity().showToast(getString(R.string.success_delete));
                                    break;
                                case 1:
                                    loginIntent = new Intent(getBaseActivity(), LoginActivity.class);
                                    getBaseActivity().startActivity(loginIntent);
                                    getBaseActivity().showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(response1, "msg", "");
                                    getBaseActivity().showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    //-----------------------接口回调----------------
    @Override
    public void onStop2(int position) {
        // Adapter callback for a row's stop action. It only opens the confirmation popup, and the
        // request runs after OK.
        showStopAgentDialog(position);
    }

    @Override
    public void onEdit(int position) {
        // The edit popup needs at least one category because it reads index 0, so an empty or
        // not-yet-loaded list shows a toast instead.
        if (!ListUtils.isEmpty(categories)) {
            showEditCategoryDialog(position);
        } else {
            getBaseActivity().showToastById(R.string.fail_get_type_info);
        }
    }

    @Override
    public void onReport(int position) {
        // The adapter's report callback opens the delete confirmation, which calls the delete
        // endpoint.
        showDeleteDialog(position);
    }
}
