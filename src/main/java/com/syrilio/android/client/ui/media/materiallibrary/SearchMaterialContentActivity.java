/*
 * Searches the material library by keyword for one material type and shows the results page by
 * page, with a stored history of recent keywords for each type. A keyword comes from the edit box,
 * the keyboard's search action or a tapped history row. Each of these paths sets searchKeyword and
 * page before calling searchPage, which saves the keyword to history and sends the list request.
 * The response callbacks append to materialList, which the result adapter shares, then post a
 * message to messageHandler to switch views or roll back the page counter. The quote and collect
 * buttons on a row call toggleQuote and toggleFavorite, which flip that item's flag only after the
 * server returns status 0.
 */
package com.syrilio.android.client.ui.media.materiallibrary;

import android.content.Intent;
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
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.media.MaterialLibraryContentAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Material;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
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
 * The activity is its own listener for view clicks, result-row taps, the editor action, the
 * adapter's quote and collect buttons, and load-more requests from the result list.
 */
public class SearchMaterialContentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, MaterialLibraryContentAdapter.OnCollectClickListener, MaterialLibraryContentAdapter.OnQuoteClickListener, LoadMoreListView.OnLoadMoreListener {

    private View titleBack;
    private EditText searchEdit;
    private Button searchButton;
    /**
     * Holds the history list; it is hidden when the history is empty, when a search starts and
     * after the history is cleared.
     */
    private LinearLayout swipeLayout;
    private SwipeMenuListView historyListView;
    private Button clearSearchButton;
    /**
     * Built on materialList itself, so appending to that list and then notifying the adapter is
     * enough to show new rows.
     */
    private MaterialLibraryContentAdapter materialAdapter;
    private SwipeMenuAdapter historyAdapter;

    /**
     * Result rows from every page loaded so far; a new search clears it. Its size decides between
     * the empty-message view and the list.
     */
    private ArrayList<Material> materialList;
    /**
     * In-memory copy of the stored history for historyType. loadHistory and saveKeyword replace it
     * with a fresh read or write.
     */
    private ArrayList<String> historyKeywords;
    /**
     * Set by SearchTextWatcher when the box holds text; the search button then searches instead of
     * closing the screen.
     */
    private boolean hasInputText;
    /**
     * The keyword of the shown results, taken when a search starts. Later pages and retries use it.
     */
    private String searchKeyword = "";
    /**
     * 1-based page of the last request. loadNextPage raises it before requesting, and it is
     * lowered again when that page fails, so the next load-more asks for the same page.
     */
    private int page = 1;
    /**
     * Page count from the last good response; 0 turns off the end-of-list check in searchPage, and
     * it is reset to 1 before a first-page request.
     */
    private int totalPages = 1;
    /**
     * Material type from the intent, 0 to 4. It picks the history store and, as the library's type,
     * is sent as the search "type".
     */
    private int historyType = 0;

    // 1003: page loaded, 1004: page load failed
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A successful load that left the list empty means nothing matched, so the
                    // message view replaces the list. The adapter is notified only when there are
                    // rows to show.
                    if (materialList != null && materialList.size() == 0) {
                        messageView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        messageView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        materialAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A failed first page has nothing to fall back on, so the error view is shown;
                    // tapping it retries. A failed later page only undoes the increment from
                    // loadNextPage.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and listeners are set up through initViews, which then calls initData.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        titleBack = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        swipeLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearSearchButton = (Button) findViewById(R.id.clear_search);

        // These four views are fields this class does not declare, so they come from BaseActivity,
        // which uses them for its list, network, message and error states.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        networkView = findViewById(R.id.common_network);
        messageView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        titleBack.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("标题/作者");
        clearSearchButton.setOnClickListener(this);

        materialList = new ArrayList<>();
        materialAdapter = new MaterialLibraryContentAdapter(this, materialList);
        // The adapter is switched to mode 1 before it is attached.
        materialAdapter.setMode(1);
        materialAdapter.setOnQuoteClickListener(this);
        materialAdapter.setOnCollectClickListener(this);
        loadMoreListView.setAdapter(materialAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setDivider(null);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);

        // A missing "type" extra leaves historyType at -1, which matches none of the history
        // branches.
        Intent intent = getIntent();
        if (intent != null) {
            historyType = intent.getIntExtra("type", -1);
        }
        // History is read after historyType is known, because the type picks the stored list.
        loadHistory();

        // Shows the keyboard once, one second after setup, then cancels the timer so its thread
        // does not stay alive.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
                timer.cancel();
            }
        }, 1000L);
    }

    /**
     * Reads the stored history for historyType and, if there is any, wires the history list:
     * swiping a row deletes it, and tapping a row runs a search for it.
     */
    private void loadHistory() {
        if (historyType == 0) {
            historyKeywords = UserSession.getMaterialArticleHistory(this);
        } else if (historyType == 1) {
            historyKeywords = UserSession.getMaterialAudioHistory(this);
        } else if (historyType == 2) {
            historyKeywords = UserSession.getMaterialVideoHistory(this);
        }else if (historyType == 3) {
            historyKeywords = UserSession.getMaterialActiveHistory(this);
        }else if (historyType == 4) {
            historyKeywords = UserSession.getMaterialVoteHistory(this);
        }

        // With no history, the history section is hidden and no adapter or menu is attached.
        if (ListUtils.isEmpty(historyKeywords)) {
            swipeLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, historyKeywords);
            historyListView.setAdapter(historyAdapter);

            // Each history row gets a single swipe action, a delete button 132 wide.
            MenuCreator creator = new MenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchMaterialContentActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
                    // set item width
                    deleteItem.setWidth(132);
                    // set item title
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(15);
                    // set item title font color
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Deletes by value; saveKeyword keeps each keyword only once, so the row
                    // removed is the one swiped. The shortened list is written back to the same
                    // store it was read from.
                    String key = historyKeywords.get(position);
                    historyKeywords.remove(key);
                    historyAdapter.notifyDataSetChanged();
                    if (historyKeywords.size() == 0) {
                        swipeLayout.setVisibility(View.GONE);
                    }

                    if (historyType == 0) {
                        UserSession.setMaterialArticleHistory(SearchMaterialContentActivity.this, historyKeywords);
                    } else if (historyType == 1) {
                        UserSession.setMaterialAudioHistory(SearchMaterialContentActivity.this, historyKeywords);
                    } else if (historyType == 2) {
                        UserSession.setMaterialVideoHistory(SearchMaterialContentActivity.this, historyKeywords);
                    }else if (historyType == 3) {
                        UserSession.setMaterialActiveHistory(SearchMaterialContentActivity.this, historyKeywords);
                    }else if (historyType == 4) {
                        UserSession.setMaterialVoteHistory(SearchMaterialContentActivity.this, historyKeywords);
                    }
                }
            });

            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tapped history row is handled like a typed search: the box is filled, its
                    // text selected, old results cleared and page 1 requested. searchPage resets
                    // totalPages because the list is now empty.
                    DisplayUtils.hideKeyboard(searchEdit);
                    swipeLayout.setVisibility(View.GONE);
                    String content = historyKeywords.get(position);
                    searchEdit.setText(content);
                    searchEdit.setSelection(0, content.length());
                    materialList.clear();
                    searchKeyword = content;
                    page = 1;
                    searchPage(page);
                }
            });
        }
    }

    /**
     * Moves keyword to the front of the stored history for historyType and saves it, keeping at
     * most five entries once five is reached. An empty keyword is skipped, so the store is only
     * re-read. Example: [a,b,c,d,e] plus f drops e and gives [f,a,b,c,d]; [a,b,c,d,e] plus c
     * removes c first and gives [c,a,b,d,e].
     */
    private void saveKeyword(String keyword) {
        if (historyType == 0) {
            historyKeywords = UserSession.getMaterialArticleHistory(this);
            if (!StringUtils.isEmpty(keyword)) {
                // With no stored history, a one-item list is saved and the list the setter returns
                // becomes historyKeywords.
                if (ListUtils.isEmpty(historyKeywords)) {
                    ArrayList<String> saveList = new ArrayList<>();
                    saveList.add(keyword);
                    historyKeywords = UserSession.setMaterialArticleHistory(this, saveList);
                } else {
                    if (historyKeywords.contains(keyword)) {
                        int index = historyKeywords.indexOf(keyword);
                        historyKeywords.remove(index);
                    }
                    // After any duplicate is removed, a full list of five loses its last entry so
                    // that the new keyword keeps the count at five.
                    if (historyKeywords.size() == 5) {
                        historyKeywords.remove(4);
                        historyKeywords.add(0, keyword);
                    } else {
                        historyKeywords.add(0, keyword);
                    }
                    UserSession.setMaterialArticleHistory(this, historyKeywords);
                }
            }
        } else if (historyType == 1) {
            historyKeywords = UserSession.getMaterialAudioHistory(this);
            if (!StringUtils.isEmpty(keyword)) {
                if (ListUtils.isEmpty(historyKeywords)) {
                    ArrayList<String> saveList = new ArrayList<>();
                    saveList.add(keyword);
                    historyKeywords = UserSession.setMaterialAudioHistory(this, saveList);
                } else {
                    if (historyKeywords.contains(keyword)) {
                        int index = historyKeywords.indexOf(keyword);
                        historyKeywords.remove(index);
                    }
                    if (historyKeywords.size() == 5) {
                        historyKeywords.remove(4);
                        historyKeywords.add(0, keyword);
                    } else {
                        historyKeywords.add(0, keyword);
                    }
                    UserSession.setMaterialAudioHistory(this, historyKeywords);
                }
            }
        } else if (historyType == 2) {
            historyKeywords = UserSession.getMaterialVideoHistory(this);
            if (!StringUtils.isEmpty(keyword)) {
                if (ListUtils.isEmpty(historyKeywords)) {
                    ArrayList<String> saveList = new ArrayList<>();
                    saveList.add(keyword);
                    historyKeywords = UserSession.setMaterialVideoHistory(this, saveList);
                } else {
                    if (historyKeywords.contains(keyword)) {
                        int index = historyKeywords.indexOf(keyword);
                        historyKeywords.remove(index);
                    }
                    if (historyKeywords.size() == 5) {
                        historyKeywords.remove(4);
                        historyKeywords.add(0, keyword);
                    } else {
                        historyKeywords.add(0, keyword);
                    }
                    UserSession.setMaterialVideoHistory(this, historyKeywords);
                }
            }
        }else if (historyType == 3) {
            historyKeywords = UserSession.getMaterialActiveHistory(this);
            if (!StringUtils.isEmpty(keyword)) {
                if (ListUtils.isEmpty(historyKeywords)) {
                    ArrayList<String> saveList = new ArrayList<>();
                    saveList.add(keyword);
                    historyKeywords = UserSession.setMaterialActiveHistory(this, saveList);
                } else {
                    if (historyKeywords.contains(keyword)) {
                        int index = historyKeywords.indexOf(keyword);
                        historyKeywords.remove(index);
                    }
                    if (historyKeywords.size() == 5) {
                        historyKeywords.remove(4);
                        historyKeywords.add(0, keyword);
                    } else {
                        historyKeywords.add(0, keyword);
                    }
                    UserSession.setMaterialActiveHistory(this, historyKeywords);
                }
            }
        }else if (historyType == 4) {
            historyKeywords = UserSession.getMaterialVoteHistory(this);
            if (!StringUtils.isEmpty(keyword)) {
                if (ListUtils.isEmpty(historyKeywords)) {
                    ArrayList<String> saveList = new ArrayList<>();
                    saveList.add(keyword);
                    historyKeywords = UserSession.setMaterialVoteHistory(this, saveList);
                } else {
                    if (historyKeywords.contains(keyword)) {
                        int index = historyKeywords.indexOf(keyword);
                        historyKeywords.remove(index);
                    }
                    if (historyKeywords.size() == 5) {
                        historyKeywords.remove(4);
                        historyKeywords.add(0, keyword);
                    } else {
                        historyKeywords.add(0, keyword);
                    }
                    UserSession.setMaterialVoteHistory(this, historyKeywords);
                }
            }
        }
    }

    /**
     * Requests one page for searchKeyword, after checking the page limit and the network. Results
     * are appended to materialList; failures go through messageHandler with 1004, which shows the
     * error view or rolls page back.
     */
    private void searchPage(int currentPage) {
        String keyword = searchKeyword;
        // This runs on every page request, load-more included, so the searched keyword is moved
        // back to the front of the history each time.
        saveKeyword(keyword);

        // Example: with totalPages 3, page 4 only tells the list that everything is loaded. Page 1
        // always passes this check, since totalPages is at least 1 or else 0, which skips the
        // check.
        if (currentPage > totalPages && totalPages != 0) {
            loadMoreListView.onAllLoaded();
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                // Offline on the first page, the network view is shown and tapping it retries.
                // Offline on a later page, a toast is shown and page is lowered so the same page
                // is asked for next time.
                if (currentPage == 1) {
                    setLoadingState(true);
                } else {
                    showToast(getString(R.string.request_check_net));
                    page--;
                }
                // Releases the list's load-more state so that another scroll can trigger a load.
                loadMoreListView.onLoadComplete();
            } else {
                // Only a first load (empty list) shows the full-screen progress and hides the
                // list; load-more keeps the current rows on screen.
                if (materialList == null || materialList.size() == 0) {
                    totalPages = 1;
                    setListState(false);
                    showProgress();
                }
                LogUtils.logError(tag, "title", keyword);
                LogUtils.logError(tag, "type", String.valueOf(historyType));
                // historyType 0 to 4 goes out as the material "type" 1, 3, 4, 5 or 6, as the library
                // lists them. Pages are 1-based with 10 items each.
                OkHttpClientManager.getBuilder().addParams("title", keyword).addParams("type", String.valueOf(historyType == 0 ? 1 : historyType + 2)).addParams("sort", String.valueOf(2)).addParams("page", String.valueOf(currentPage))
                        .addParams("perPage", String.valueOf(10)).url("http://api.service.example/material/list").build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        // Both callbacks release the progress and the load-more state before
                        // handling the result, so neither stays stuck.
                        loadMoreListView.onLoadComplete();
                        messageHandler.sendEmptyMessage(1004);

                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        dismissProgress();
                        loadMoreListView.onLoadComplete();

                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or unparsable statusCode reads as -1, which falls to the
                        // default branch.
                        int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (status) {
                            case 0:
                                JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                // Missing "pages" sets totalPages to 0, which turns off the
                                // end-of-list check for later pages.
                                totalPages = JsonUtils.getInt(jsonData, "pages", 0);
                                JSONArray jsonArray = JsonUtils.getJSONArray(jsonData, "source", new JSONArray());
                                ArrayList<Material> list = JsonParser2.parseWemediaInfoList(jsonArray);
                                // Rows are appended, not replaced, because each page extends the
                                // earlier ones. The view switch is posted through messageHandler
                                // rather than done here.
                                materialList.addAll(list);
                                messageHandler.sendEmptyMessage(1003);
                                break;
                            case 1:
                                // Status 1 sends the user to log in; page is not rolled back in
                                // this case.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // Any other status shows the server's "msg" and is handled like a
                                // network error.
                                String msg = JsonUtils.getString(jsonObject, "msg", "");
                                showToast(msg);
                                messageHandler.sendEmptyMessage(1004);
                                break;
                        }
                    }
                });
            }
        }
    }


    @Override
    public void loadNextPage() {
        // Raises page before requesting, so a failure handler that lowers it returns to the last
        // page that loaded.
        searchPage(++page);
    }

    /**
     * Adds or removes a quote of the item at position, based on its isReference flag read before
     * the call. That value picks the endpoint, the failure toast and the local update after
     * success.
     */
    private void toggleQuote(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            final Material item = materialList.get(position);
            String id = item.getId();
            int wemediaType = item.getWemediaType();
            // Captured before the request so that the response is handled by the state the user
            // acted on, even if the item changes meanwhile.
            final int isReference = item.getIsReference();
            String url = isReference == 0 ? "http://api.service.example/shop/reference" : "http://api.service.example/shop/reference/cancel";
            OkHttpClientManager.postBuilder().addParams("relationId", id).addParams("wemediaType", String.valueOf(wemediaType)).url(url).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                    if (isReference == 0) {
                        showToastById(R.string.fail_quote);
                    } else {
                        showToastById(R.string.fail_cancel_quote);
                    }
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (status) {
                        case 0:
                            JSONObject jsonData = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // The count is kept as a string and changed by one. Example: "7"
                            // becomes "8" after quoting and "6" after un-quoting.
                            int referenceCount = Integer.parseInt(item.getReferenceCount());
                            if (isReference == 0) {
                                String newShareUrl = JsonUtils.getString(jsonData, "newShareUrl", "");
                                // Only a new quote returns a share link; it is stored on the item
                                // along with the new flag.
                                materialList.get(position).setNewShareUrl(newShareUrl);
                                materialList.get(position).setIsReference(1);
                                materialList.get(position).setReferenceCount(String.valueOf(++referenceCount));
                                showToast(getString(R.string.success_good_quote));
                            } else {
                                materialList.get(position).setIsReference(0);
                                materialList.get(position).setReferenceCount(String.valueOf(--referenceCount));
                                showToast(getString(R.string.success_good_unquote));
                            }
                            // The row is redrawn only after the server agrees; on failure the item
                            // is left as it was.
                            materialAdapter.notifyDataSetChanged();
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

    /**
     * Adds or removes the item at position from favorites, based on its isFavorite flag read
     * before the call. On success the same item object is flipped, and the row is redrawn.
     */
    private void toggleFavorite(final int position) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            final Material item = materialList.get(position);
            String id = item.getId();
            String shopId = item.getShopId();
            final int isFavorite = item.getIsFavorite();
            String url = isFavorite == 0 ? "http://api.service.example/user/favorite/wemedia" : "http://api.service.example/user/favorite/wemedia/cancel";
            OkHttpClientManager.postBuilder().addParams("shopId", shopId).addParams("relationId", id).url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    LogUtils.logError(tag, "onError", e.toString());
                    if (isFavorite == 0) {
                        showToastById(R.string.fail_collection);
                    } else {
                        showToastById(R.string.fail_cancel_collection);
                    }
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int status = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (status) {
                        case 0:
                            if (isFavorite == 0) {
                                item.setIsFavorite(1);
                                showToast(getString(R.string.success_good_store));
                            } else {
                                item.setIsFavorite(0);
                                showToast(getString(R.string.success_good_unstore));
                            }
                            materialAdapter.notifyDataSetChanged();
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
    public void onCollectClick(int position) {
        toggleFavorite(position);
    }

    @Override
    public void onQuoteClick(int position) {
        toggleQuote(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at or beyond the number of loaded rows are ignored, as are rows without a share
        // URL. Otherwise the row's URL opens in WebViewActivity.
        if (position < materialList.size()) {
            Material material = materialList.get(position);
            String shareUrl = material.getShareUrl();
            if (!StringUtils.isEmpty(shareUrl)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", shareUrl);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retries the current page after a failure; page was not advanced for a failed first
            // load.
            case R.id.common_error:
                setErrorState(false);
                searchPage(page);
                break;
            case R.id.common_network:
                // The network view retries only if the connection is back; otherwise it just shows
                // the toast again.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchPage(page);
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.search_btn:
                // With text in the box the button searches; with an empty box it closes the
                // screen.
                if (hasInputText) {
                    DisplayUtils.hideKeyboard(v);
                    swipeLayout.setVisibility(View.GONE);

                    // Old results are cleared and shown as gone before the new keyword is taken,
                    // so pages from two searches never mix.
                    if (!ListUtils.isEmpty(materialList)) {
                        materialList.clear();
                        materialAdapter.notifyDataSetChanged();
                    }
                    // The trimmed text is taken as searchKeyword once; later pages and retries
                    // reuse it even if the box is edited.
                    searchKeyword = searchEdit.getText().toString().trim();
                    page = 1;
                    totalPages = 1;
                    searchPage(page);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // Clears the stored history for historyType by reading it, emptying it and writing
                // it back, then hides the history section.
                if (historyType == 0) {
                    ArrayList<String> shopHistory = UserSession.getMaterialArticleHistory(this);
                    shopHistory.clear();
                    UserSession.setMaterialArticleHistory(this, shopHistory);
                } else if (historyType == 1) {
                    ArrayList<String> shopHistory = UserSession.getMaterialAudioHistory(this);
                    shopHistory.clear();
                    UserSession.setMaterialAudioHistory(this, shopHistory);
                } else if (historyType == 2) {
                    ArrayList<String> shopHistory = UserSession.getMaterialVideoHistory(this);
                    shopHistory.clear();
                    UserSession.setMaterialVideoHistory(this, shopHistory);
                }else if (historyType == 3) {
                    ArrayList<String> shopHistory = UserSession.getMaterialActiveHistory(this);
                    shopHistory.clear();
                    UserSession.setMaterialActiveHistory(this, shopHistory);
                }else if (historyType == 4) {
                    ArrayList<String> shopHistory = UserSession.getMaterialVoteHistory(this);
                    shopHistory.clear();
                    UserSession.setMaterialVoteHistory(this, shopHistory);
                }
                historyAdapter.notifyDataSetChanged();
                swipeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Handles both the keyboard's search action and a hardware Enter key by clicking the
        // search button, so both paths share its logic.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter arrives as key-down and key-up; only the key-down clicks.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // Returning true consumes the action, so the editor does not act on it further.
            result = true;
        }
        return result;
    }

    /**
     * Keeps the search button's label and hasInputText in step with the edit box; only
     * afterTextChanged does any work.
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
            String keyword = searchEdit.getText().toString().trim();
            // The label is updated only when StringUtils.isInvalid does not reject the trimmed
            // text; otherwise the button keeps its last state.
            if (!StringUtils.isInvalid(SearchMaterialContentActivity.this, keyword)) {
                // This checks the untrimmed length, so input of only spaces still counts as text.
                // The trimmed keyword is then empty, which saveKeyword skips, but the request is
                // still sent.
                if (searchEdit.length() > 0) {
                    searchButton.setText("搜索");
                    hasInputText = true;
                } else {
                    searchButton.setText("取消");
                    hasInputText = false;
                }
            }
        }
    }
}
