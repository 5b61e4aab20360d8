/*
 * Searches the user's cooperating agents by the keyword in the edit box, fetching ten results per
 * page into a load-more list, and lets an agent be stopped or added to a category through centred
 * popups. onCreate calls initView, which finds the views and then calls initListener. initListener
 * wires the listeners, builds the agent adapter, shows saved history, requests categories and
 * schedules a first search one second later. loadAgents serves the search button, both retry views
 * and load-more: it records the keyword in the history store, checks the page cap and
 * connectivity, then hands the response to a callback that holds this activity. The page, lastPage
 * and agents fields are shared by these paths, and the popup fields are set while a popup is open
 * and cleared on dismiss.
 */
package com.syrilio.android.client.ui.agent;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.AgentAdapter;
import com.syrilio.android.client.adapter.SearchHistoryAdapter;
import com.syrilio.android.client.adapter.CategoryAdapter4;
import com.syrilio.android.client.model.Agent;
import com.syrilio.android.client.model.Category2;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.ScreenUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.view.swipelist.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchMyAgentActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener,
        AgentAdapter.AgentClickListener,
        AgentAdapter.AgentItemListener,
        LoadMoreListView.OnLoadMoreListener {
    private View titleBackView;
    EditText searchEdit;

    private Button searchButton;
    /**
     * True while the trimmed input is non-empty and not rejected by StringUtils.isInvalidInput; it
     * starts false, so an untouched button closes the screen.
     */
    private boolean searchEnabled;

    LinearLayout historyLayout;
    private SwipeMenuListView historyList;
    private Button clearButton;
    SearchHistoryAdapter historyAdapter;

    private TextView emptyTipView;

    AgentAdapter agentAdapter;

    ArrayList<String> historyKeywords;

    ArrayList<Agent> agents;
    ArrayList<Category2> categories;

    /**
     * Page most recently requested; the search button resets it to 1, onLoadMore raises it, and
     * the offline rollback in loadAgents lowers it.
     */
    int page = 1;
    /**
     * Highest page loadAgents will request; 0 turns the cap off, and it goes back to 1 whenever a
     * load starts with no agents shown.
     */
    int lastPage = 1;

    String keyword;

    PopupWindow stopAgentPopup;
    PopupWindow editCategoryPopup;

    Handler handler = new SearchMyAgentHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView ends by calling initListener, so every view is found before any listener or
        // adapter is attached.
        initView();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        titleBackView = findViewById(R.id.titlebar_tonglif_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipemenu_linear);
        historyList = (SwipeMenuListView) findViewById(R.id.swipemenu_listview);
        clearButton = (Button) findViewById(R.id.clear_search);
        // listView, networkView, messageView and errorView are inherited from BaseActivity and
        // must be assigned here before initListener uses them.
        listView = (LoadMoreListView) findViewById(R.id.goods_listview);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        emptyTipView= (TextView) findViewById(R.id.common_no_message_tip);
        initListener();
    }

    @Override
    protected void initListener() {
        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        // The agents list is created here and passed to the adapter, before the delayed first
        // search can run.
        agents = new ArrayList<>();
        agentAdapter = new AgentAdapter(this, agents);
        agentAdapter.setAgentClickListener((AgentAdapter.AgentClickListener) this);
        agentAdapter.setAgentItemListener((AgentAdapter.AgentItemListener) this);
        listView.setLoadMoreListen(this);
        listView.setAdapter(agentAdapter);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        emptyTipView.setText("暂无该类型的代理商,抓紧招募伙伴吧!");
        // History and categories are loaded once at startup, and the edit-category popup cannot
        // open until categories are non-empty.
        loadHistory();
        loadCategories();
        // A one-shot java.util.Timer runs SearchTimerTask on the timer's own background thread
        // after 1000 ms; cancelling in finally stops that thread after this single run even if the
        // task throws.
        final Timer timer = new Timer();
        final TimerTask searchTask = new SearchTimerTask(this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    searchTask.run();
                } finally {
                    timer.cancel();
                }
            }
        }, 1000L);
    }

    private void loadHistory() {
        historyKeywords = SearchHistoryStore.getHistory(this);
        // With no stored keywords the panel is hidden and no adapter or swipe menu is attached, so
        // historyAdapter stays null in that case.
        if (ListUtils.isEmpty(historyKeywords)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SearchHistoryAdapter(this, historyKeywords);
            historyList.setAdapter(historyAdapter);
            HistoryMenuCreator creator = new HistoryMenuCreator(this);
            historyList.setMenuCreator(creator);
            historyList.setOnMenuItemClickListener(new HistoryMenuItemClickListener(this));
            historyList.setOnItemClickListener(new HistoryItemClickListener(this));
        }
    }

    private void loadCategories() {
        // Offline, this call only shows a toast and does not retry, so categories are not loaded
        // by it.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            String url = "http://api.shop.example/agent/manager/agent-category";
            HttpClient.get().url(url).build().execute(new CategoryListCallback(this));
        }
    }

    private void loadAgents(int page) {
        // The keyword is read from the edit box on every call, so a load-more request uses
        // whatever the box holds then, and it enters the history before any page or network check.
        String keyword = searchEdit.getText().toString().trim();
        // keep at most five distinct keywords in the search history
        ArrayList<String> historys = SearchHistoryStore.getHistory(this);
        if (!ListUtils.isEmpty(historys)) {
            // Example: history [a, b] with keyword c becomes [a, b, c]; once five keywords are
            // stored a new one is dropped rather than replacing an old one, and an empty keyword
            // is never stored.
            if (historys.size() < 5 && !StringUtils.isEmpty(keyword) && !historys.contains(keyword)) {
                historys.add(keyword);
                SearchHistoryStore.saveHistory(this, historys);
            }
        } else {
            if (!StringUtils.isEmpty(keyword)) {
                ArrayList<String> keywords = new ArrayList<>();
                keywords.add(keyword);
                SearchHistoryStore.saveHistory(this, keywords);
            }
        }

        // Example: with lastPage 3, a request for page 4 shows the last-page toast, ends the
        // list's loading state and returns; lastPage 0 lets any page through.
        if (page > lastPage && lastPage != 0) {
            showToast(getString(R.string.request_last));
            listView.onLoadComplete();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            // Offline on page 1 the network view replaces the list; on a later page the field
            // steps back, so a failed page 3 leaves page at 2 and the next load-more asks for 3
            // again.
            if (page == 1) {
                showNetworkView(true);
            } else {
                showToast(getString(R.string.request_check_net));
                this.page = page - 1;
            }
            listView.onLoadComplete();
        } else {
            // An empty list marks a fresh search: lastPage goes back to 1 for the following calls,
            // the empty-message view is hidden and the loading indicator is shown.
            if (agents == null || agents.size() == 0) {
                lastPage = 1;
                showMessageView(false);
                showLoading();
            }
            String url = "http://api.shop.example/agent/manager/cooperateing-agent-like-condition";
            // Sends the keyword as condition with the requested page and a fixed page size of 10.
            HttpClient.get().addParam("condition", keyword)
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url(url)
                    .build()
                    .execute(new AgentSearchCallback(this));
        }
    }

    private void cancelCooperate(final int pos) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // pos indexes agents directly, so it must still be a valid position; the Agent itself
            // is handed to the callback.
            final Agent agent = agents.get(pos);
            String agentShopId = agent.getAgentShopId();
            showLoading();
            String url = "http://api.shop.example/agent/manager/cooperate-cancel";
            HttpClient.post().addParam("agentShopId", agentShopId)
                    .url(url)
                    .build()
                    .execute(new CancelCooperateCallback(this, agent));
        }
    }

    private void showStopAgentDialog(int position) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.layout_stop_agent, null);
        // The popup is 80 px narrower than the screen and focusable, so it takes input while
        // shown; the window behind is dimmed to 0.8 alpha until PopupDismissListener restores it.
        stopAgentPopup = new PopupWindow(menuView, ScreenUtils.getScreenWidth(this) - 80, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        stopAgentPopup.setBackgroundDrawable(dw);
        ListViewUtils.setBackgroundAlpha(this, 0.8f);
        Button ok = (Button) menuView.findViewById(R.id.dialog_ok);
        Button cancle = (Button) menuView.findViewById(R.id.dialog_cancle);
        // The list position travels into a confirm listener built fresh for each popup.
        ok.setOnClickListener(new StopAgentConfirmListener(this, position));
        cancle.setOnClickListener(new StopAgentCancelListener(this));
        stopAgentPopup.setOnDismissListener(new PopupDismissListener());
        stopAgentPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    private void showEditCategoryDialog(final int position) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.layout_edit_category_pop, null);
        editCategoryPopup = new PopupWindow(menuView, ScreenUtils.getScreenWidth(this) - 80, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        editCategoryPopup.setBackgroundDrawable(dw);
        ListViewUtils.setBackgroundAlpha(this, 0.8f);
        final ListView categoryList = (ListView) menuView.findViewById(R.id.listview);
        Button ok = (Button) menuView.findViewById(R.id.dialog_ok);
        Button cancle = (Button) menuView.findViewById(R.id.dialog_cancle);
        final CategoryAdapter4 adapter = new CategoryAdapter4(this, categories);
        categoryList.setAdapter(adapter);
        // The category list opens with its first entry selected, and the item listener receives
        // this same adapter.
        adapter.setSelectedPosition(0);
        categoryList.setOnItemClickListener(new CategoryItemClickListener(this, adapter));

        ok.setOnClickListener(new EditCategoryConfirmListener(this, position));
        cancle.setOnClickListener(new EditCategoryCancelListener(this));
        editCategoryPopup.setOnDismissListener(new PopupDismissListener());
        editCategoryPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
    }

    private void addToCategory(int position, String categoryId) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            String url = "http://api.shop.example/agent/manager/add-agent-to-category";
            // position indexes agents, and its agentShopId is sent with the chosen categoryId.
            HttpClient.post()
                    .addParam("agentShopId", agents.get(position).getAgentShopId())
                    .addParam("agentCategoryId", categoryId)
                    .url(url)
                    .build()
                    .execute(new AddToCategoryCallback(this));
        }
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: page 2 requests page 3. The field keeps 3 if that load is rejected;
        // offline, loadAgents steps it back to 2.
        loadAgents(++page);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_error:
                showErrorView(false);
                // Both retry paths reload the page held in the page field instead of starting
                // over.
                loadAgents(page);
                break;
            case R.id.common_network:
                // The network view stays up until connectivity returns; only then is it hidden and
                // the load retried.
                if (!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                    break;
                }
                showNetworkView(false);
                loadAgents(page);
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.clear_search:
                // The stored history is emptied and saved, then the whole history panel is hidden.
                ArrayList<String> historys = SearchHistoryStore.getHistory(this);
                historys.clear();
                SearchHistoryStore.saveHistory(this, historys);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.search_btn:
                // the button searches when there is input, otherwise it closes the screen
                if (searchEnabled) {
                    historyLayout.setVisibility(View.GONE);
                    if (!ListUtils.isEmpty(agents)) {
                        agents.clear();
                    }
                    // Clearing agents and resetting page to 1 make loadAgents take its
                    // fresh-search branch, so lastPage is reset and the loading indicator shows.
                    page = 1;
                    loadAgents(page);
                    // The soft keyboard is hidden through the decor view's window token, only when
                    // the input service is available.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onStopAgentClick(int position) {
        showStopAgentDialog(position);
    }

    @Override
    public void onEditCategoryClick(int position) {
        // An empty or unloaded category list shows a failure toast and no popup.
        if (!ListUtils.isEmpty(categories)) {
            showEditCategoryDialog(position);
        } else {
            showToastRes(R.string.fail_get_type_info);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search action and the Enter key both go through the search button, so empty
        // input closes the screen just like a tap; with a key event only ACTION_DOWN clicks, so
        // the matching ACTION_UP does not search twice, and true consumes both.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            return true;
        }
        return false;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: typing "abc" switches the button to its search label and enables searching,
            // and deleting back to empty switches it to the cancel label; input that
            // isInvalidInput rejects leaves label and flag unchanged.
            String inputText = searchEdit.getText().toString().trim();
            if (!StringUtils.isInvalidInput(SearchMyAgentActivity.this, inputText)) {
                if (inputText.length() > 0) {
                    searchButton.setText("搜索");
                    searchEnabled = true;
                } else {
                    searchButton.setText("取消");
                    searchEnabled = false;
                }
            }
        }
    }

    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Shared by both popups: it restores full window alpha and clears both popup fields,
            // whichever popup was dismissed.
            ListViewUtils.setBackgroundAlpha(SearchMyAgentActivity.this, 1f);
            stopAgentPopup = null;
            editCategoryPopup = null;
        }
    }
}
