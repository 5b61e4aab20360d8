/*
 * Lets the user search partners by keyword, page through the results and follow one, while keeping
 * a short list of recent keywords. A search starts from the keyboard's search action or a tap on a
 * history entry. Both reset the page and results and call searchShops, which records the keyword,
 * posts the request and hands the outcome to the handler as message 1003 or 1004 to switch the
 * visible state. Scrolling to the end calls onLoadMore, which bumps page and reuses searchShops,
 * so page, totalPages and shopList are shared by the request callbacks, the handler and the list
 * listeners. Follow taps go through onFollow to followShop, which marks the item as followed on
 * success.
 */
package com.syrilio.android.client.ui.partner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.FriendsAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Partner;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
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
 * 搜索
 */
public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, FriendsAdapter.OnFollowListener, LoadMoreListView.OnLoadMoreListener {

    private FriendsAdapter shopAdapter;

    /**
     * Results gathered across pages: cleared when a new search starts and appended to by each
     * successful page response.
     */
    private ArrayList<Partner> shopList;
    /**
     * Recent keywords, newest first, mirrored to UserSession after every change so they survive
     * the activity.
     */
    private ArrayList<String> historyKeywords;
    /**
     * One-based page that was last requested; load-more increments it before the request, and
     * failures step it back so the next attempt retries the same page.
     */
    private int page = 1;
    /**
     * Page count taken from the last successful response; a value of 0 turns off the no-more-data
     * check in searchShops.
     */
    private int totalPages = 1;
    /**
     * Set from the text watcher and read by onEditorAction to decide whether a search may start.
     */
    private boolean hasInput;

    private View backView;
    private EditText searchEdit;
    private Button searchButton;
    private LinearLayout swipeLayout;
    private SwipeMenuListView historyListView;
    private SwipeMenuAdapter historyAdapter;
    private Button clearButton;

    /**
     * Delays showing the keyboard; cancelled in onDestroy so a pending task does not run after the
     * activity is gone.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Views must be looked up before initData, which attaches listeners to them, so initData
        // is called only at the end of this method.
        setContentView(R.layout.activity_search_shop);
        backView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearButton = (Button) findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        searchEdit.setHint("昵称/手机号");
        backView.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        shopList = new ArrayList<Partner>();
        shopAdapter = new FriendsAdapter(this, shopList);
        shopAdapter.setMode(2);
        shopAdapter.setOnFollowListener(this);

        loadMoreListView.setAdapter(shopAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);

        initHistory();

        // The task runs on the Timer's own thread about 1000 ms after setup, letting the layout
        // settle before the keyboard opens.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        };
        timer.schedule(timerTask, 1000);
    }

    private void initHistory() {
        historyKeywords = UserSession.getFriendHistory(this);
        // With no stored keywords the history section stays hidden, and no adapter or menu
        // listeners are attached to it.
        if (ListUtils.isEmpty(historyKeywords)) {
            swipeLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, historyKeywords);
            historyListView.setAdapter(historyAdapter);
            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchFriendsActivity.this);
                    deleteItem.setBackgroundColor(getResources().getColor(R.color.swipe_back));
                    deleteItem.setWidth(132);
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removes the entry by value, so only its first occurrence is dropped.
                    String key = historyKeywords.get(position);
                    historyKeywords.remove(key);
                    historyAdapter.notifyDataSetChanged();
                    if (historyKeywords.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                    }
                    // Writes the shortened list back after each deletion, so a swipe-delete is
                    // kept on the next launch.
                    UserSession.setFriendHistory(SearchFriendsActivity.this, historyKeywords);
                }
            });

            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    swipeLayout.setVisibility(View.GONE);
                    String keyword = historyKeywords.get(position);
                    searchEdit.setText(keyword);
                    // Selects the whole keyword, so typing replaces it.
                    searchEdit.setSelection(0, keyword.length());
                    // Clears old results first so that page 1 of the new keyword is not appended
                    // to them.
                    shopList.clear();
                    page = 1;
                    searchShops(page);
                }
            });
        }
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the trimmed text only for the validity check; hasInput uses the raw length, so
            // a run of spaces still counts as input, and an input that fails the check leaves
            // hasInput unchanged.
            String key = searchEdit.getText().toString().trim();
            if (!StringUtils.isIllegalInput(SearchFriendsActivity.this, key)) {
                hasInput = searchEdit.length() > 0;
            }
        }
    }

    /**
     * 搜索，并保存搜索历史
     *
     * @param p 页码
     */
    private void searchShops(final int p) {
        // Every call, load-more included, moves the keyword to the front of the history.
        final String key = searchEdit.getText().toString().trim();
        if (!StringUtils.isBlank(key)) {
            if (ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> tmpList = new ArrayList<String>();
                tmpList.add(key);
                historyKeywords = UserSession.setFriendHistory(this, tmpList);
            } else {
                // A repeat keyword is taken out first and re-added at the front. Example: with
                // [a,b,c,d,e], searching c gives [c,a,b,d,e]; searching f drops e and gives
                // [f,a,b,c,d].
                if (historyKeywords.contains(key)) {
                    int index = historyKeywords.indexOf(key);
                    historyKeywords.remove(index);
                }
                if (historyKeywords.size() == 5) {
                    historyKeywords.remove(4);
                    historyKeywords.add(0, key);
                } else {
                    historyKeywords.add(0, key);
                }
                UserSession.setFriendHistory(this, historyKeywords);
            }
        }
        // Example: after a response with pages 3, load-more asks for page 4, so the footer shows
        // no more data and no request is sent.
        if (p > totalPages && totalPages != 0) {
            loadMoreListView.onNoMoreData();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network, the first page switches to the full-screen state, while later
            // pages show a toast and step page back. Both paths release the load-more footer.
            if (p == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                page--;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // Only a search starting from an empty list resets totalPages and shows full-screen
            // progress; load-more pages rely on the list footer instead.
            if (shopList == null || shopList.size() == 0) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            OkHttpClientManager.post().addParams("name", key).addParams("page", String.valueOf(p))
                    .url("https://api.shopapp.example/chain/wemedia").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    loadMoreListView.onLoadComplete();
                    // Lets the handler choose between the error screen on page 1 and stepping page
                    // back on later pages.
                    handler.sendEmptyMessage(1004);
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A missing or unparsable status gives -1, which falls into the default
                    // branch.
                    int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                            // A missing page count becomes 0, which skips the page limit on later
                            // loads.
                            totalPages = JsonUtils.getInt(data, "pages", 0);
                            JSONArray sourceList = JsonUtils.getJSONArray(data, "source", new JSONArray());
                            ArrayList<Partner> tmpList = JsonParser2.parsePartners(sourceList);
                            shopList.addAll(tmpList);
                            LogUtils.logError(tag, "mList", shopList.toString());
                            // Defers the empty-or-list decision to the handler, on the main
                            // thread.
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            // Status 1 sends the user to the login screen with a notice.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(json, "msg", "");
                            showToast(msg);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    /**
     * position indexes shopList when the tap happens, and the success callback marks the item at
     * that same index.
     */
    private void followShop(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        // Progress stays shown until either callback dismisses it.
        showProgress();
        int shopId = shopList.get(position).getShopId();
        OkHttpClientManager.post().addParams("shopId", String.valueOf(shopId))
                .url("https://api.shopapp.example/attention/attention-shop").build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_follow);
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                showToast(getString(R.string.success_good_attention));
                                // Updating the item locally means a later tap hits the
                                // already-followed branch in onFollow without another request.
                                shopList.get(position).setIsFollow(1);
                                shopAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // searchShops reuses the keyword currently in the edit box.
        page++;
        searchShops(page);
    }

    @Override
    public void onFollow(int position) {
        // An item already followed only gets a toast, and no request is sent.
        if (shopList.get(position).getIsFollow() == 1) {
            showToast("已关注");
        } else {
            followShop(position);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_error:
                // Retries the page that failed, which the handler left unchanged for page 1.
                setErrorState(false);
                searchShops(page);
                break;
            case R.id.common_network:
                // The empty view stays until the network is back, and then the same page is
                // requested again.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchShops(page);
                }
                break;
            case R.id.search_btn:
                // The button beside the search box closes the screen rather than starting a
                // search.
                finish();
                break;
            case R.id.clear_search:
                // Empties both the stored copy and the in-memory list, so the section stays empty
                // after it is hidden.
                ArrayList<String> tmpList = UserSession.getFriendHistory(this);
                tmpList.clear();
                historyKeywords.clear();
                UserSession.setFriendHistory(this, tmpList);
                historyAdapter.notifyDataSetChanged();
                swipeLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at or past the end of the results, such as on the footer, are ignored.
        if (position >= shopList.size()) {
            return;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Because && binds tighter than ||, the IME search action is enough by itself, while a key
        // event must be an Enter key-down.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning false lets the editor handle the action in its default way when there is
            // nothing to search.
            if (!hasInput) {
                return false;
            } else {
                DisplayUtils.hideKeyboard(v);
                swipeLayout.setVisibility(View.GONE);
                if (!ListUtils.isEmpty(shopList)) {
                    shopList.clear();
                }
                // Starts again at page 1, so searchShops resets totalPages and shows progress for
                // the cleared list.
                page = 1;
                searchShops(page);
                return true;
            }
        }
        return false;
    }

    /**
     * Created on the main thread, so messages from the network callbacks update views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // An empty result after a successful page shows the message view instead of
                    // the list.
                    if (shopList != null && shopList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        shopAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // Only a failure on the first page shows the error screen; on a later page,
                    // stepping page back keeps the loaded results and lets load-more retry that
                    // page.
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
