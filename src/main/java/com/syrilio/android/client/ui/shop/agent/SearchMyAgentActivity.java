/*
 * Screen for searching the agents that the current shop cooperates with, and for acting on each
 * result. Typing into the search box toggles the right-hand button between search and cancel. A
 * search resets agentList and page to 1 and then calls loadPage, which records the keyword in a
 * persisted history of at most five entries and fetches one page of ten results; onLoadMore pages
 * forward. The handler turns request outcomes into list or error states. Row callbacks from
 * AgentAdapter open popups that end the agency or assign the agent to a category, using the
 * category list that loadCategories fetched at startup.
 */
package com.syrilio.android.client.ui.shop.agent;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.goods.AgentAdapter;
import com.syrilio.android.client.adapter.goods.CategoryEditAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.model.AgentCategory;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.MenuCreator;
import com.syrilio.android.client.view.swipelist.SwipeMenu;
import com.syrilio.android.client.view.swipelist.SwipeMenuItem;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索代理商
 *
 */

public class SearchMyAgentActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, AgentAdapter.OnEditListener,AgentAdapter.OnStopListener ,LoadMoreListView.OnLoadMoreListener{
    private View titleBack;
    private EditText searchEdit;
    private Button searchButton;
    private SwipeMenuListView swipeListView;//搜索记录列表
    private LinearLayout swipeLayout;//搜素记录展示区域
    private Button clearButton;//清除搜索记录
    private AgentAdapter agentAdapter;
    /**
     * Set while the end-agency popup is open and cleared to null by PopupDismissListener, so the
     * button handlers check for null before dismissing.
     */
    private PopupWindow stopAgentPopup;
    private PopupWindow categoryPopup;
    private ArrayList<Agent> agentList;
    private TextView noMessageTip;
    /**
     * One-based page number of the last page requested. onLoadMore raises it before loading, and
     * it is lowered again when that load cannot run or fails.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. It starts at 1 and goes back to 1 whenever a
     * load begins with an empty list, so a fresh search is never blocked by the count from an
     * earlier one.
     */
    private int totalPages = 1;
    /**
     * Recent keywords, newest first. The list is read from and written back to UserSession and is
     * shared with the history adapter, so edits here show up in the history list after
     * notifyDataSetChanged.
     */
    private ArrayList<String> searchHistory;
    private SwipeMenuAdapter historyAdapter;
    /**
     * Kept in step by SearchTextWatcher; decides whether the search button runs a search or closes
     * the screen.
     */
    private boolean hasSearchText;
    private ArrayList<AgentCategory> categoryList;
    /**
     * Category chosen in the category popup; it is overwritten each time the popup opens and
     * whenever a row is tapped.
     */
    private String selectedCategoryId;

    // 1003: 数据加载成功, 1004: 数据加载失败
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both messages are sent from the request callbacks in loadPage, so all list
            // visibility changes pass through this switch.
            switch (msg.what){
                case 1003:
                    // An empty list after a successful load means nothing matched, so loadingView
                    // is shown in place of the list; otherwise the list is shown and the adapter
                    // is refreshed with the rows that were appended.
                    if ((agentList!=null)&&(agentList.size()==0)){
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    }else{
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        agentAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page replaces the list with the error view. A failed later
                    // page only undoes the increment made by onLoadMore, so the next load-more
                    // asks for the same page again.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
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
        // Only looks the views up; initData must run afterwards because it attaches listeners to
        // these fields.
        setContentView(R.layout.activity_search_shop);
        titleBack = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLayout = (LinearLayout)findViewById(R.id.swipe_linear);
        swipeListView = (SwipeMenuListView)findViewById(R.id.swipe_list);
        clearButton = (Button)findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        noMessageTip = (TextView) findViewById(R.id.common_no_message_tip);
        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        // The adapter is given this exact list, so the clear, addAll and remove calls elsewhere
        // reach the screen once notifyDataSetChanged runs.
        agentList = new ArrayList<>();
        agentAdapter = new AgentAdapter(this, agentList);
        agentAdapter.setOnEditListener(this);
        agentAdapter.setOnStopListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setAdapter(agentAdapter);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // The fixed tip says there are no agents of this type yet and suggests recruiting
        // partners.
        noMessageTip.setText("暂无该类型的代理商,抓紧招募伙伴吧!");
        initSearchHistory();
        // Categories are fetched once here; if this fails, onEdit finds the list empty and shows a
        // toast instead of the popup.
        loadCategories();
        //弹出键盘
        final Timer timer = new Timer();
        // The keyboard is raised one second after setup, and the timer cancels itself after this
        // single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
                timer.cancel();
            }
        }, 1000);
    }

    /*
    *搜索记录
    */
    private void initSearchHistory(){
        // When no history is stored, the history area is hidden and no adapter or swipe menu is
        // set up.
        searchHistory = UserSession.getAgentHistory(this);
        if (ListUtils.isEmpty(searchHistory)){
            swipeLayout.setVisibility(View.GONE);
        }else{
            historyAdapter = new SwipeMenuAdapter(this, searchHistory);
            swipeListView.setAdapter(historyAdapter);
            // 添加删除按钮
            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // 创建一个删除项
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchMyAgentActivity.this);
                    // 设置背景
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
                    // 设置宽度
                    deleteItem.setWidth(132);
                    // 设置名字
                    deleteItem.setTitle("删除");
                    // 设置名字的大小
                    deleteItem.setTitleSize(15);
                    // 设置名字的颜色
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    // 菜单栏添加删除项
                    menu.addMenuItem(deleteItem);
                }
            };
            // 设置滑动的菜单
            swipeListView.setMenuCreator(creator);
            // 设置点击菜单栏的监听
            swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The keyword is read before the remove so that the persisted list can be
                    // saved without it; remove(Object) drops the first equal entry, which is the
                    // only one because loadPage never stores duplicates.
                    String keyword = searchHistory.get(position);
                    //从列表移除此项
                    searchHistory.remove(keyword);
                    //通知数据更新
                    historyAdapter.notifyDataSetChanged();
                    //刷新数据后，若数量为0,隐藏搜索记录
                    if (searchHistory.size()==0){
                        swipeLayout.setVisibility(View.GONE);
                    }
                    //保存搜索记录
                    UserSession.setAgentHistory(SearchMyAgentActivity.this, searchHistory);
                }
            });
            // 设置监听每个item点击事件
            swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a history entry runs a new search: the keyword is put into the box,
                    // the old results are cleared and loading restarts from page 1.
                    DisplayUtils.hideKeyboard(searchEdit);//隐藏键盘
                    swipeLayout.setVisibility(View.GONE);//隐藏搜索记录
                    String keyword = searchHistory.get(position);//或取展示的文本信息
                    searchEdit.setText(keyword);//搜索框显示文本
                    // Selecting the whole keyword lets the next keystroke replace it.
                    searchEdit.setSelection(0,keyword.length());//全选
                    agentList.clear();
                    page = 1;
                    loadPage(page);
                }
            });
        }
    }

    /**
     * 获取代理商类别
     */
    private void loadCategories(){
        // Without a network only a toast is shown, and categoryList stays null.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        }else {
            String url= "https://api.shop.example/agent/manager/agent-category";
            OkHttpClientManager.getBuilder()
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_get_type);
                        }

                        @Override
                        public void onSuccess(String response) {
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            // A response that cannot be parsed yields an empty object, so
                            // statusCode reads as -1 and the default branch shows whatever msg
                            // holds.
                            switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                                case 0:
                                    ArrayList<AgentCategory> clist = JsonParser2.parseAgentShopCategories(JsonUtils.getJSONArray(jsonObject, "data", new JSONArray()));
                                    // The existing list object is reused when it has entries, so
                                    // any adapter already built on it keeps its reference;
                                    // otherwise a new list is created.
                                    if (!ListUtils.isEmpty(categoryList)) {
                                        categoryList.clear();
                                    } else {
                                        categoryList = new ArrayList<>();
                                    }
                                    categoryList.addAll(clist);
                                    break;
                                case 1:
                                    // Status code 1 sends the user to the login screen with an
                                    // expired-session toast; loadPage, cancelAgent and
                                    // addAgentToCategory handle it the same way.
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    private void loadPage(int currentPage) {
        // Every call records the keyword, load-more calls included; the reordering below keeps
        // this from creating duplicates.
        String content= searchEdit.getText().toString().trim();
        if (!StringUtils.isBlank(content)){
           if (ListUtils.isEmpty(searchHistory)) {
               //创建
               ArrayList<String> history = new ArrayList<>();
               history.add(content);
               // The first entry is saved through UserSession, and the list it returns becomes
               // searchHistory.
               searchHistory = UserSession.setAgentHistory(SearchMyAgentActivity.this, history);
           }else{
               /*判断是否加载=是，位置前移；否，限制为5条*/
               if (searchHistory.contains(content)){
                   int index = searchHistory.indexOf(content);
                   searchHistory.remove(index);
               }
               if (searchHistory.size()==5){
                   searchHistory.remove(4);
                   searchHistory.add(0,content);
               }else {
                   searchHistory.add(0,content);
               }
               UserSession.setAgentHistory(SearchMyAgentActivity.this,searchHistory);
           }
        }

        // Past the last page nothing is requested, and the list shows that there is no more data.
        // For example, with pages=3 a load-more to page 4 stops here. A page count of 0 turns this
        // check off.
        if (currentPage > totalPages&&totalPages!= 0) {
            loadMoreListView.setNoMoreData();
        }else if (!NetworkUtils.isNetworkAvailable(this)){
            // Offline on the first page switches to the network state, whose view retries through
            // onClick. On a later page, page is rolled back so the failed load-more can be
            // repeated.
            if (currentPage==1){
                setLoadingState(true);
            }else{
                showToast(getString(R.string.request_check_net));
                page = currentPage - 1;
            }
            loadMoreListView.stopLoading();
        }else{
            // The progress indicator and the reset of totalPages apply only to a load that starts
            // from an empty list, meaning a new search or a retry; load-more keeps the list
            // visible.
            if ((agentList==null)||(agentList.size()==0)){
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            // The trimmed query text is read again and sent as the condition, along with the page
            // number and a fixed page size of 10.
            String condition = searchEdit.getText().toString().trim();
            String url= "https://api.shop.example/agent/manager/cooperateing-agent-like-condition";
            OkHttpClientManager.getBuilder()
                    .addParam("condition",condition)
                    .addParam("page",String.valueOf(currentPage))
                    .addParam("perPage",String.valueOf(10))
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            loadMoreListView.stopLoading();
                            LogUtils.logError(tag, "onError", e.toString());
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            loadMoreListView.stopLoading();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                                case 0:
                                    JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                    // totalPages is updated from every successful page, so the
                                    // guard above uses the latest count; a missing pages field
                                    // gives 0.
                                    totalPages = JsonUtils.getInt(jsonData, "pages", 0);
                                    ArrayList<Agent> alist = JsonParser2.parseShops2(JsonUtils.getJSONArray(jsonData, "source", new JSONArray()));
                                    // Results are appended, and callers clear agentList before
                                    // page 1, so pages build up in order.
                                    agentList.addAll(alist);
                                    LogUtils.logError(tag, "mList", agentList.toString());
                                    handler.sendEmptyMessage(1003);
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    // A server error is treated like a network failure, so the
                                    // handler undoes the page increment or shows the error view.
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }
    }

    //终结代理关系
    private void cancelAgent(final int position){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // The Agent object is captured now and later removed by object, so the success handler
            // acts on this entry even if positions have changed while the request was running.
            final Agent agent = agentList.get(position);
            String shopId = agent.getShopId();
            showProgress();
            String url = "https://api.shop.example/agent/manager/cooperate-cancel";
            OkHttpClientManager.getPostBuilder()
                    .addParam("agentShopId",shopId)
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                                case 0:
                                    // The row is removed only after the server confirms, and the
                                    // adapter is then refreshed.
                                    agentList.remove(agent);
                                    agentAdapter.notifyDataSetChanged();
                                    showToast(getString(R.string.success_option));
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });

        }
    }

    private void showStopAgentDialog(final int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_stop_agent, null);
        // The popup is 80 narrower than the screen width and is focusable. The transparent
        // background is paired with dimming the activity window to 0.8, and PopupDismissListener
        // undoes the dimming.
        stopAgentPopup = new PopupWindow(contentView,DisplayUtils2.getScreenWidth(this)-80,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        stopAgentPopup.setBackgroundDrawable(new ColorDrawable(0));
        ViewUtils.setWindowAlpha(this,0.8f);
        Button okBtn=(Button) contentView.findViewById(R.id.dialog_ok);
        Button cancelBtn=(Button) contentView.findViewById(R.id.dialog_cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the request starts; dismissing it runs
                // PopupDismissListener, which clears the field and restores the window alpha.
                if (stopAgentPopup!=null&&stopAgentPopup.isShowing()){
                    stopAgentPopup.dismiss();
                }
                cancelAgent(position);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopAgentPopup!=null&&stopAgentPopup.isShowing()){
                    stopAgentPopup.dismiss();
                }
            }
        });
        stopAgentPopup.setOnDismissListener(new PopupDismissListener());
        stopAgentPopup.showAtLocation(loadMoreListView, Gravity.CENTER, 0, 0);
    }

    /**
     *编辑代理商类别dialog
     */
    private void showCategoryDialog(final int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_edit_category_pop, null);
        categoryPopup = new PopupWindow(contentView,DisplayUtils2.getScreenWidth(this)-80,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        categoryPopup.setBackgroundDrawable(new ColorDrawable(0));
        ViewUtils.setWindowAlpha(this,0.8f);
        ListView categoryListview = (ListView) contentView.findViewById(R.id.listview);
        Button okBtn=(Button) contentView.findViewById(R.id.dialog_ok);
        Button cancelBtn=(Button) contentView.findViewById(R.id.dialog_cancel);
        // The adapter is built on categoryList itself. The caller, onEdit, has already checked
        // that the list has entries, so reading index 0 below is in range.
        final CategoryEditAdapter categoryAdapter = new CategoryEditAdapter(this, categoryList);
        categoryListview.setAdapter(categoryAdapter);
        // The first category is highlighted and stored as the choice, so pressing OK without
        // tapping a row assigns that category.
        categoryAdapter.setSelectedPosition(0);
        // 默认选中第一项
        selectedCategoryId = categoryList.get(0).getAgentShopCategoryId();
        categoryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                categoryAdapter.setSelectedPosition(pos);
                categoryAdapter.notifyDataSetChanged();
                // The visible highlight and selectedCategoryId are updated together, so OK always
                // sends the category that is shown as selected.
                selectedCategoryId = categoryList.get(pos).getAgentShopCategoryId();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryPopup!=null&&categoryPopup.isShowing()){
                    categoryPopup.dismiss();
                }
                // The position captured when the popup opened is used to look up the agent when
                // the request is built.
                addAgentToCategory(position,selectedCategoryId);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryPopup!=null&&categoryPopup.isShowing()){
                    categoryPopup.dismiss();
                }
            }
        });
        categoryPopup.setOnDismissListener(new PopupDismissListener());
        categoryPopup.showAtLocation(loadMoreListView, Gravity.CENTER, 0, 0);
    }

    private void addAgentToCategory(int position,String categoryid){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            String url= "https://api.shop.example/agent/manager/add-agent-to-category";
            OkHttpClientManager.getPostBuilder()
                    .addParam("agentShopId",agentList.get(position).getShopId())
                    .addParam("agentCategoryId",categoryid)
                    .url(url)
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToast(getString(R.string.request_fail));
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                                case 0:
                                    // Success only shows a toast; the local agent list is left as
                                    // it is.
                                    showToast(getString(R.string.success_option));
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request; loadPage and the 1004 handler lower it again if that
        // page cannot be loaded.
        page++;
        loadPage(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.common_error:
                // Retry reloads the current page. If that page is 1 and the list is empty,
                // loadPage also shows the progress indicator again.
                setErrorState(false);
                loadPage(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadPage(page);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // With no search text the button shows cancel and closes the screen; with text it
                // hides the keyboard and history and starts a fresh search from page 1.
                if (hasSearchText){
                    DisplayUtils.hideKeyboard(v);
                    swipeLayout.setVisibility(View.GONE);
                    agentList.clear();
                    page = 1;
                    loadPage(page);
                }else{
                    finish();
                }
                break;
            case R.id.clear_search:
                // The stored history is cleared and saved, and the in-memory list that the adapter
                // shows is cleared too, so the screen and the stored copy match.
                ArrayList<String> historys = UserSession.getAgentHistory(SearchMyAgentActivity.this);
                historys.clear();
                searchHistory.clear();
                UserSession.setAgentHistory(SearchMyAgentActivity.this,historys);
                historyAdapter.notifyDataSetChanged();
                swipeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onStop2(int position) {
        showStopAgentDialog(position);
    }

    @Override
    public void onEdit(int position) {
        // The category popup needs at least one category because it preselects the first one, so
        // an empty or never-loaded list shows a toast instead.
        if (!ListUtils.isEmpty(categoryList)){
            showCategoryDialog(position);
        }else{
            showToastById(R.string.fail_get_type_info);
        }
    }

    /**
     * Shared by both popups: it restores full window opacity and clears both popup fields, so
     * later null checks see that no popup is open.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            ViewUtils.setWindowAlpha(SearchMyAgentActivity.this,1f);
            stopAgentPopup = null;
            categoryPopup = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Either the keyboard search action or an Enter key event starts a search through the
        // search button, so both paths run the same checks.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // For key events the click fires only on the down action, so one Enter press does not
            // search twice; the event still counts as handled on the up action.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            handled = true;
        }
        return handled;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The box is read again and trimmed instead of using s, so the button state depends on
            // the trimmed text.
            String search = searchEdit.getText().toString().trim();
            // If StringUtils rejects the input, the button label and hasSearchText keep their
            // previous values.
            if (!StringUtils.isInvalidInput(SearchMyAgentActivity.this,search)){
                // The trimmed length is checked, so spaces alone do not count as search text.
                if (search.length()>0){
                    searchButton.setText("搜索");
                    hasSearchText = true;
                }else{
                    searchButton.setText("取消");
                    hasSearchText = false;
                }
            }
        }
    }
}
