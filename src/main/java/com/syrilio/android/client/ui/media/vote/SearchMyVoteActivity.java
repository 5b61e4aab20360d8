/*
 * Runs a screen for searching the shop's own votes by name, with paged results, up to five recent
 * keywords, delete-with-confirmation and detail pages. A search starts from the search button, the
 * keyboard action or a tapped history row. Each of these sets searchKeyword, resets currentPage to
 * 1 and calls searchVotes. searchVotes records the keyword in history, checks the page bound and
 * the network, then requests one page of ten and appends it to voteList. Results go through the
 * handler, which switches between the list, loading and error views. loadNextPage advances
 * currentPage, and any failure on a later page rolls it back so the same page is asked for again.
 */
package com.syrilio.android.client.ui.media.vote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.BallotAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaBallot;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.Callback.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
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
 * Acts as its own listener for clicks, list item taps, keyboard actions, row deletes, media
 * actions and load-more, so each callback below reads and changes the shared paging and list
 * fields directly.
 */
public class SearchMyVoteActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,TextView.OnEditorActionListener,
        BallotAdapter.OnDeleteListener,OnMediaActionListener, LoadMoreListView.OnLoadMoreListener{

    /**
     * ballot view
     */
    private View titleBackButton;           // 返回按钮
    private EditText searchEdit;            // 搜索框
    private Button searchButton;            // 搜索按钮
    private LinearLayout historyLayout; // 搜索历史布局
    private SwipeMenuListView historyListView; // 搜索历史ListView
    private Button clearButton;         // 清空历史按钮
    /**
     * Set only by SearchTextWatcher; it decides whether the search button starts a search or
     * closes the screen.
     */
    private boolean hasKeyword;             // 是否有关键字
    private String searchKeyword = "";      // 当前结果的关键字，后续页与重试都用它

    /**
     * Starts at 1; loadNextPage increments it, and failed or offline later pages decrement it so a
     * retry asks for the same page.
     */
    private int currentPage = 1;    // 当前页码
    /**
     * Replaced by the "pages" value of each successful response; 0 turns off the end-of-data check
     * in searchVotes.
     */
    private int totalPages = 1;     // 总页数
    private BallotAdapter voteAdapter;  // 投票适配器
    /**
     * Shared with voteAdapter; searchVotes appends each page here, and deleteVote removes from it.
     */
    private ArrayList<MediaBallot> voteList;    // 投票列表
    /**
     * Newest keyword first and at most five entries; searchVotes moves a repeated keyword to the
     * front instead of adding it twice.
     */
    private ArrayList<String> historyList;              // 搜索历史记录
    private SwipeMenuAdapter historyAdapter;            // 搜索记录适配器

    /**
     * Holds the one-shot task that shows the keyboard, so onDestroy can cancel it.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer drops the pending keyboard task if the screen closes within the
        // first second, and ends the Timer's thread.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);
        titleBackButton	= this.findViewById(R.id.title_back);
        searchEdit		= (EditText) this.findViewById(R.id.search_edit);
        searchButton	= (Button) this.findViewById(R.id.search_btn);
        historyLayout = (LinearLayout)findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView)findViewById(R.id.swipe_list);
        clearButton = (Button)findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);
        // Views must all be looked up first, because initData wires listeners and adapters onto
        // them.
        initData();
    }

    /*
     * 初始化数据
    */
    @Override
    protected void initData() {
        // Without saved shop info the login screen is opened, but setup still continues below.
        Shop shop = (Shop) PreferenceUtils.getObject(this, "shopInfo", null);
        if (null == shop) {
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }
        voteList = new ArrayList<>();
        searchEdit.setHint("投票名称");
        voteAdapter = new BallotAdapter(this,voteList);
        voteAdapter.setDeleteListener(this);
        // 加载更多数据，需要实现OnLoadMoreListener接口
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setAdapter(voteAdapter);
        titleBackButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        initHistory();
        // The task runs once on the Timer's own background thread, 1000 ms after setup.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit) ;
            }
        }, 1000);
    }

    /**
     * 加载搜索历史记录
     */
    private void initHistory () {
        // If no history is stored, the history panel stays hidden and no history adapter or swipe
        // menu is created.
        historyList = UserSession.getBallotHistory(this); // 获取搜索历史
        if (ListUtils.isEmpty(historyList)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this,historyList);
            historyListView.setAdapter(historyAdapter);
            // Every history row gets one red "删除" swipe action, 132 wide with 15-size white text.
            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchMyVoteActivity.this);
                    // set item background
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
                    // set item width
                    deleteItem.setWidth(132);
                    // set item title
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(15);
                    // set item title font color
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removal is by value. Since searchVotes never stores a keyword twice, this
                    // removes exactly the swiped row.
                    String keyword = historyList.get(position);
                    historyList.remove(keyword);
                    historyAdapter.notifyDataSetChanged();
                    if(historyList.size() == 0){
                        historyLayout.setVisibility(View.GONE);
                    }
                    // The list returned by setBallotHistory replaces historyList, so later changes
                    // use the stored copy.
                    historyList = UserSession.setBallotHistory(SearchMyVoteActivity.this, historyList); // 更新搜索历史
                }
            });

            // 点击Item 进行搜索
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DisplayUtils.hideKeyboard(searchEdit); // 隐藏键盘
                    historyLayout.setVisibility(View.GONE); // 隐藏搜索历史记录
                    String keyword = historyList.get(position);
                    searchEdit.setText(keyword);
                    // Selecting the whole keyword lets the user type over it for the next search.
                    searchEdit.setSelection(0, keyword.length());
                    // Clearing results makes searchVotes see an empty list, so it resets paging
                    // and shows progress as a fresh search.
                    voteList.clear();
                    searchKeyword = keyword;
                    currentPage = 1;
                    searchVotes(currentPage);
                }
            });
        }
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // A delete from the media action path goes through the same confirmation dialog as a row
        // delete.
        onDelete(position);
    }

    @Override
    public void onMediaMoved(int position) {

    }

    @Override
    public void onDelete(final int position) {
        // Built by hand each time: the window is made full width minus 50 px padding on each side
        // and sized to its content.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;		//设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(view);

        dialog.show();

        TextView tips = (TextView) view.findViewById(R.id.tips);
        tips.setText("确定删除该投票吗?");
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button okButton = (Button) view.findViewById(R.id.ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the dialog opens. deleteVote reads the ballot at
                // that position before sending the request.
                deleteVote(position);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteVote(final int position) {

        showProgress("正在删除投票");
        // The ballot object is captured so the success branch removes it by identity. This stays
        // correct even if rows shift before the response arrives.
        final MediaBallot ballot = voteList.get(position);
        OkHttpClientManager.postBuilder()
                .addParam("activityPollId", ballot.getId())
                .url("https://api.shopapp.example/shop-activity-poll/delete")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                dismissProgress();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject parser = JsonUtils.parseJSONObject(response, new JSONObject());
                // -1 is the fallback, so a body without a readable status code ends up in the
                // default branch and shows the server "msg".
                int statusCode = JsonUtils.getInt(parser, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // On status 0 the row is dropped only locally; the list is not reloaded
                        // from the server.
                        voteList.remove(ballot);
                        voteAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete));
                        break;
                    case 1:
                        Intent intent = new Intent(SearchMyVoteActivity.this, LoginActivity.class);
                        startActivity(intent);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(parser, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    /**
     * 搜索投票
     * @param page
     */
    private void searchVotes(int page) {

        // Reads the stored keyword rather than the edit box, so load-more and retries ignore text
        // typed after the search started.
        final String keyword = searchKeyword;
        // 保存搜索历史记录
        if (!StringUtils.isEmpty(keyword)) {
            // Only a non-empty keyword is saved, and a first keyword creates a new one-entry list.
            if(ListUtils.isEmpty(historyList)){
                ArrayList<String> list = new ArrayList<String>();
                list.add(keyword);
                historyList  = UserSession.setBallotHistory(this,list);
            } else {
                // Example: history [a,b,c,d,e] and keyword "c" leaves four entries, so the result
                // is [c,a,b,d,e]. Keyword "f" instead finds five entries, drops "e" and gives
                // [f,a,b,c,d].
                if (historyList.contains(keyword)) {
                    int index = historyList.indexOf(keyword);
                    historyList.remove(index);
                }
                if (historyList.size() == 5) {
                    historyList.remove(4);
                    historyList.add(0, keyword);
                } else {
                    historyList.add(0, keyword);
                }
                UserSession.setBallotHistory(this,historyList); // 更新搜索历史
            }
        }
        // Example: with pages=3, loadNextPage asks for page 4, so the list is told there is no
        // more data and no request is sent. A page above totalPages is still requested when
        // totalPages is 0.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.onNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on page 1 shows the tappable no-network view. Offline on a later page only
            // shows a toast and undoes the page increment.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // An empty result list means a first page, so paging is forced back to 1 and progress
            // is shown.
            if (voteList.size() == 0) {
                currentPage = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            builder.addParam("name", keyword);
            builder.addParam("page", String.valueOf(page));
            // Pages are always requested ten items at a time.
            builder.addParam("perPage", String.valueOf(10));
            builder.url("https://api.shopapp.example/shop-activity-poll/list");
            builder.build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onError", e.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject parser = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(parser, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject data = JsonUtils.getJSONObject(parser, "data",new JSONObject());
                            // A missing "pages" value becomes 0, which disables the end-of-data
                            // check for later pages.
                            totalPages = JsonUtils.getInt(data, "pages", 0);
                            JSONArray array = JsonUtils.getJSONArray(data, "source",new JSONArray());
                            ArrayList<MediaBallot> list = JsonParser2.parseActivityPolls(array);
                            voteList.addAll(list);
                            // Results are appended before message 1003 is posted. The handler then
                            // decides between the empty view and refreshing the list.
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(parser, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    // 1003: 加载成功, 1004: 加载失败
    private Handler handler = new Handler() {
        // The no-argument Handler is bound to the thread that constructs the activity. This lets
        // network callbacks hand view changes to that thread through messages 1003 and 1004.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A successful search with no rows at all shows the common_message view in
                    // place of the list.
                    if (voteList != null && voteList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        voteAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failure on the first page replaces the list with the tappable error view.
                    // On a later page the results stay and only the page number is rolled back.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage --;
                    }
                    break;
            }
        }
    };

    @Override
    protected void setErrorState(boolean hasError) {
        // Toggles errorView against the result list; passing false is how the error-view tap
        // restores the list before retrying.
        if(hasError){
            errorView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void setLoadingState(boolean noNetwork) {
        // Despite its name the flag means "no network": true shows the no-network view in place of
        // the list.
        if (noNetwork) {
            emptyView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadNextPage() {
        // The page number is raised before the request; searchVotes or the handler lower it again
        // if that page cannot load.
        currentPage = currentPage + 1;
        searchVotes(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // When the box is empty the button reads "取消", and tapping it closes the screen.
                if (hasKeyword) {
                    DisplayUtils.hideKeyboard(v); // 隐藏键盘
                    historyLayout.setVisibility(View.GONE);
                    if(!ListUtils.isEmpty(voteList)){
                        voteList.clear();
                        voteAdapter.notifyDataSetChanged();
                    }
                    searchKeyword = searchEdit.getText().toString().trim();
                    currentPage = 1;
                    searchVotes(currentPage);
                } else {
                    // The keyboard search action also ends here through performClick, so a search
                    // with no text closes the screen.
                    finish();
                }
                break;
            case R.id.clear_search:
                // Clears the list in memory and in storage, then hides the panel.
                historyList.clear();
                UserSession.setBallotHistory(this, historyList);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.common_network:
                // The network is checked again before retrying, so tapping the no-network view
                // while still offline only shows a toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchVotes(currentPage);
                }
                break;
            case R.id.common_error:
                // Retries with the current page, which stays 1 after a first-page failure.
                setErrorState(false);
                searchVotes(currentPage);
                break;
        }
    }

    /**
     * The keyboard Search Button Listener
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isSearch = false;
        // Accepts either the IME search action or a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
            // For an Enter key event, only ACTION_DOWN triggers the search, so one key press does
            // not search twice.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // Returns true for both the down and up events, so the editor does not also handle
            // Enter itself.
            isSearch = true;
        }
        return isSearch;
    }

    /**
     * Keeps hasKeyword and the button label in step with the search box.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // If the trimmed text fails the illegal-character check, hasKeyword and the label keep
            // their previous values.
            String keyword = searchEdit.getText().toString().trim();
            if (!StringUtils.containsIllegalChars(SearchMyVoteActivity.this, keyword)) {
                // The length is taken before trimming. So text made only of spaces enables "搜索",
                // but the search then runs with an empty keyword that is not saved to history.
                if(searchEdit.length() > 0){
                    searchButton.setText("搜索");
                    hasKeyword = true;
                } else {
                    searchButton.setText("取消");
                    hasKeyword = false;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //查看详情
        String detailUrl = voteList.get(position).getDetailUrl();
        // A row with no detail URL does nothing; otherwise the URL is passed to the web view under
        // the "url" extra.
        if(!StringUtils.isEmpty(detailUrl)){
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", detailUrl);
            startActivity(intent);
        }

    }
}
