/*
 * Lets the user search their own image-text posts by keyword, page through the results, and delete
 * a post or move it to another category. A keyword from the search button, the keyboard's search
 * key or a tapped history entry is stored in searchKeyword, and searchWemedia then fetches page 1.
 * Load-more requests fetch the following pages, and each page is appended to wemediaList. Network
 * callbacks report success or failure through a Handler, which switches between the list, loading
 * and error views and rolls back the page counter when a request fails. Up to five recent keywords
 * are kept in UserSession, newest first, and shown in a swipe-to-delete list that disappears once
 * a search starts or the list becomes empty.
 */
package com.syrilio.android.client.ui.media.image;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.media.MediaImageAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.SortInfo;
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
import com.syrilio.android.client.view.LoadMoreListView.OnLoadMoreListener;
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
 * desc:搜索我的图文
 */
public class SearchMyImageActivity extends BaseActivity implements OnClickListener, OnEditorActionListener,
        MediaImageAdapter.OnDeleteListener, MediaImageAdapter.OnGroupListener, OnLoadMoreListener {

    private EditText searchEdit;
    private View titleBackView;
    private Button searchButton;
    private LinearLayout historyLayout;
    private SwipeMenuListView historyListView;

    /**
     * Set by SearchTextWatcher when the box has text, and read by the search button to choose
     * between searching and closing the screen.
     */
    private boolean hasKeyword;
    private String searchKeyword = ""; // keyword of the shown results, taken when a search starts
    /**
     * Recent keywords, newest at index 0, capped at five entries by searchWemedia. The same list
     * object backs historyAdapter, so changes to it show up after notifyDataSetChanged.
     */
    private ArrayList<String> historyKeywords;
    private SwipeMenuAdapter historyAdapter;
    private Button clearSearchButton;

    /**
     * Accumulated results across all loaded pages, shared with wemediaAdapter. It is cleared only
     * when a new keyword search starts.
     */
    private ArrayList<MediaImage> wemediaList;
    private MediaImageAdapter wemediaAdapter;
    /**
     * Categories offered in the grouping dialog. loadCategories replaces this list, and sets it to
     * null when the category request fails or returns a non-zero status.
     */
    private ArrayList<SortInfo> categoryList;

    /**
     * Page that was last requested, starting at 1. onLoadMore increments it before the request,
     * and a failed later page decrements it again so the next attempt asks for the same page.
     */
    private int page = 1;
    /**
     * Page count reported by the server. It is reset to 1 whenever a request starts with an empty
     * result list.
     */
    private int totalPages = 1;

    // 1003: search results loaded, 1004: search request failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the thread that created the activity, so the network callbacks post their
            // view changes through these messages.
            switch (msg.what) {
                case 1003:
                    // A successful search that produced no items keeps the list hidden and shows
                    // the common message view instead.
                    if (wemediaList != null && wemediaList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                        break;
                    }
                    loadingView.setVisibility(View.GONE);
                    loadMoreListView.setVisibility(View.VISIBLE);
                    wemediaAdapter.notifyDataSetChanged();
                    break;
                case 1004:
                    // A failed first page has nothing to fall back on, so the error view replaces
                    // the list. For a failed later page, the request that onLoadMore counted is
                    // undone, so retrying asks for that page again.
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

    /**
     * One-shot timer that raises the keyboard one second after setup.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the pending keyboard task if the screen closes within the first
        // second.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The fields loadMoreListView, emptyView, loadingView and errorView are assigned below but
        // not declared in this class, so they are inherited fields that the base state methods
        // also use.
        setContentView(R.layout.activity_search_shop);

        titleBackView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyListView = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearSearchButton = (Button) findViewById(R.id.clear_search);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        // initData wires listeners to the views found above, so it must run after every
        // findViewById call.
        initData();

    }

    @Override
    protected void initData() {
        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);
        searchEdit.setHint("标题/作者");
        clearSearchButton.setOnClickListener(this);

        // The category request runs in the background from here, so the grouping dialog only lists
        // categories once its response has arrived.
        categoryList = new ArrayList<>();
        loadCategories();

        /*lodmore listview 初始化*/
        wemediaList = new ArrayList<MediaImage>();
        wemediaAdapter = new MediaImageAdapter(this, wemediaList);
        wemediaAdapter.setDeleteListener(this);
        wemediaAdapter.setGroupListener(this);
        loadMoreListView.setAdapter(wemediaAdapter);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setDivider(null);

        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        initHistory();

        // Delayed by 1000 ms so the keyboard is requested after the activity's window has had time
        // to appear.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        }, 1000);
    }

    private void initHistory() {
        // The history section and its swipe menu are only built when stored keywords exist.
        // Otherwise the whole history layout is hidden and historyAdapter stays unset.
        historyKeywords = UserSession.getManageImageHistory(this);
        if (ListUtils.isEmpty(historyKeywords)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, historyKeywords);
            historyListView.setAdapter(historyAdapter);
            // Every history row gets a single swipe action, so the index argument of the click
            // listener is not needed below.
            MenuCreator creator = new MenuCreator() {
                @Override
                public void createMenu(SwipeMenu menu) {
                    // 创建"删除"item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchMyImageActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));// 设置item背景
                    deleteItem.setWidth(132);// 设置侧滑的宽度
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);// 设置item文字大小
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };
            historyListView.setMenuCreator(creator);
            historyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removal is by value. searchWemedia never stores duplicates, so this drops
                    // exactly the swiped row, and the shorter list is written back to UserSession.
                    String keyword = historyKeywords.get(position);
                    historyKeywords.remove(keyword);
                    historyAdapter.notifyDataSetChanged();
                    if (historyKeywords.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }
                    UserSession.setManageImageHistory(SearchMyImageActivity.this, historyKeywords);
                }
            });
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);
                    String keyword = historyKeywords.get(position);
                    searchEdit.setText(keyword);
                    // Selects the whole keyword, so typing straight away replaces it.
                    searchEdit.setSelection(0, keyword.length());
                    // Results from the previous keyword are dropped, and paging restarts at 1
                    // before the history keyword is searched.
                    wemediaList.clear();
                    searchKeyword = keyword;
                    page = 1;
                    searchWemedia(page);
                }
            });
        }

    }

    /**
     * desc:加载类别
     */
    private void loadCategories() {
        // Replaces the list built in initData, so an earlier reference to it will not receive the
        // categories.
        categoryList = new ArrayList<>();
        OkHttpClientManager
                .getBuilder()
                .url("http://api.media-site.example/wemedia/list-category")
                .addParam("wemediaType", String.valueOf(2))
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        // A null list marks the categories as unavailable. Both the failure path
                        // and a non-zero status end in this state.
                        categoryList = null;
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONArray data = JsonUtils.getJSONArray(jsonObject, "data", new JSONArray());
                                ArrayList<SortInfo> sortedList = JsonParser2.parseSortedNames(data);
                                // Appends to the list created at the start of loadCategories,
                                // keeping the server's order, which the grouping dialog relies on
                                // for its indexes.
                                categoryList.addAll(sortedList);
                                break;
                            default:
                                categoryList = null;
                                break;
                        }
                    }
                });
    }

    /**
     * Records the current searchKeyword in history, then requests one page of results for it. The
     * parameter shadows the field, so writes to this.page are the ones that change the shared
     * counter. Results are appended to wemediaList and reported through the Handler.
     */
    private void searchWemedia(int page) {
        String title = searchKeyword;

        // The history is updated on every call for a non-blank keyword, including load-more calls.
        // Re-saving a keyword that is already first leaves the order unchanged.
        if (!StringUtils.isBlank(title)) {
            // With no stored history, a new one-element list is saved, and the list returned by
            // UserSession becomes the new historyKeywords.
            if (ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> newSet = new ArrayList<>();
                newSet.add(title);
                historyKeywords = UserSession.setManageImageHistory(this, newSet);
            } else {
                // The keyword is removed first so it can be moved to the front instead of
                // appearing twice. For example, searching "c" in [a,b,c,d,e] gives [a,b,d,e] and
                // then [c,a,b,d,e].
                if (historyKeywords.contains(title)) {
                    int keywordIndex = historyKeywords.indexOf(title);
                    historyKeywords.remove(keywordIndex);
                }
                // When the history is full, the oldest entry at index 4 is dropped before
                // inserting. For example, searching "f" in [a,b,c,d,e] gives [f,a,b,c,d].
                if (historyKeywords.size() == 5) {
                    historyKeywords.remove(4);
                    historyKeywords.add(0, title);
                } else {
                    historyKeywords.add(0, title);
                }
                UserSession.setManageImageHistory(this, historyKeywords);
            }
        }

        // Stops paging past the last page. With totalPages 3, a request for page 4 marks the list
        // as finished and sends nothing. A page count of 0, which is the default when "pages" is
        // missing, turns this check off.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.setNoMoreData();
            return;
        }
        // Without a network, a first page shows the no-network view, whose tap handler retries. A
        // later page shows a toast and rolls back the page that onLoadMore counted.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                // Uses this.page because the local parameter hides the field that onLoadMore
                // increments.
                this.page--;
            }
            loadMoreListView.loadComplete();
        } else {
            // A request that starts from an empty list resets paging, hides the list through the
            // base class and shows a progress indicator. Load-more requests skip this so the
            // loaded items stay visible.
            if (wemediaList == null || wemediaList.size() == 0) {
                totalPages = 1;//初始化分页信息
                setListState(false);
                showProgress();
            }
            // Asks for ten items per page, filtered by the title keyword. type 2 matches the
            // wemediaType used for categories.
            OkHttpClientManager
                    .getBuilder()
                    .addParam("title", title)
                    .addParam("type", String.valueOf(2))
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url("http://api.media-site.example/wemedia/list")
                    .build()
                    .enqueue(new StringCallback() {

                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            loadMoreListView.loadComplete();
                            handler.sendEmptyMessage(1004);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            loadMoreListView.loadComplete();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    JSONObject jo = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                                    // A missing "pages" value becomes 0, which turns off the
                                    // end-of-list check in later calls.
                                    totalPages = JsonUtils.getInt(jo, "pages", 0);
                                    JSONArray list = JsonUtils.getJSONArray(jo, "source", new JSONArray());
                                    ArrayList<MediaImage> wemedia_list = JsonParser2.parseWemediaImages(list);
                                    // Appends rather than replaces, because new searches clear
                                    // wemediaList before page 1 is requested.
                                    wemediaList.addAll(wemedia_list);
                                    handler.sendEmptyMessage(1003);
                                    break;
                                // Status 1 sends the user to the login screen and shows the
                                // expired-request message. It sends no Handler message, so the
                                // page counter is left as it is.
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    // Other statuses show the server's "msg" text and take the
                                    // same failure path as a network error.
                                    String msg = JsonUtils.getString(jsonObject, "msg", "");
                                    showToast(msg);
                                    handler.sendEmptyMessage(1004);
                                    break;
                            }
                        }
                    });
        }
    }

    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoadingState(boolean noNetwork) {
        if (noNetwork) {
            emptyView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * desc:加载更多
     */
    @Override
    public void onLoadMore() {
        // Pre-increments the page field, so searchWemedia receives the next page number. The 1004
        // handler undoes the increment if the request fails.
        searchWemedia(++page);
    }

    /**
     * desc:删除dialog
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        // Pads the dialog window by 50 px on the left and right, so the dialog, stretched to
        // MATCH_PARENT below, still leaves a margin at the screen edges.
        decorView.setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
        dialog.show();
        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        Button okButton = (Button) dialogView.findViewById(R.id.ok);

        tips.setText("确定删除该图片吗？");
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog only if it is still showing. OK then starts the
                // delete for the position captured when the dialog opened.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                deleteWemedia(position);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * desc:删除图文
     */
    private void deleteWemedia(int position) {

        // The item object is captured before the request, so the success branch removes that exact
        // object even if the list changed while the request was running.
        final MediaImage mediaImage = wemediaList.get(position);
        final String mediaId = mediaImage.getId();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            OkHttpClientManager.getBuilder()
                    .addParam("wemediaId", mediaId)
                    .url("http://api.media-site.example/wemedia/delete-wemedia")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_delete);
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    // Removing by object instead of by position keeps the right
                                    // item when positions have shifted.
                                    wemediaList.remove(mediaImage);
                                    wemediaAdapter.notifyDataSetChanged();
                                    showToast(getString(R.string.success_delete));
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
     * desc:分组列表
     */
    private void showSortDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window dialogWindow = dialog.getWindow();
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        dialog.setContentView(dialogView);
        dialog.show();
        // The adapter is built from the categoryList held when the dialog opens, so a checked
        // index maps directly to an entry of that list.
        SortSingleAdapter adapter = new SortSingleAdapter(categoryList, this, false);
        adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int index) {
                dialog.dismiss();
                // The selected category's id and the item position are passed on, and the dialog
                // is dismissed before the request starts.
                String id = categoryList.get(index).getId();
                updateCategory(position, id);

            }
        });
        ListView listView = (ListView) dialogView.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);
        TextView title = (TextView) dialogView.findViewById(R.id.list_title);
        dialogView.findViewById(R.id.ok).setVisibility(View.GONE);
        View cancelButton = dialogView.findViewById(R.id.cancel);
        title.setText(getString(R.string.classification_choose_please));
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * desc:更新分类
     */
    private void updateCategory(int position, String categoryId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            MediaImage mediaImage = wemediaList.get(position);
            // Uses the item's media id here, while the delete request sends getId().
            String mediaId = mediaImage.getMediaId();
            OkHttpClientManager
                    .postBuilder()
                    .addParam("wemediaId", mediaId)
                    .addParam("categoryId", categoryId)
                    .url("http://api.media-site.example/wemedia/update-cateogry")
                    .build()
                    .enqueue(new StringCallback() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            dismissProgress();
                            showToastById(R.string.fail_grouping);
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                        }

                        @Override
                        public void onSuccess(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                            int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                            switch (statusCode) {
                                case 0:
                                    showToast(getString(R.string.success_class));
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
    public void onDelete(int position) {
        showDeleteDialog(position);
    }

    @Override
    public void onGroup(int position) {
        showSortDialog(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.common_error:
                setErrorState(false);
                searchWemedia(page);
                break;
            case R.id.common_network:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchWemedia(page);
                }
                break;
            case R.id.search_btn:
                // hasKeyword is maintained by SearchTextWatcher. Without a keyword the button acts
                // as cancel and closes the screen.
                if (hasKeyword) {
                    DisplayUtils.hideKeyboard(v);
                    historyLayout.setVisibility(View.GONE);
                    if (!ListUtils.isEmpty(wemediaList)) {
                        wemediaList.clear();
                        wemediaAdapter.notifyDataSetChanged();
                    }
                    // The trimmed text is stored before the request, so later load-more pages keep
                    // using this keyword even if the box is edited.
                    searchKeyword = searchEdit.getText().toString().trim();
                    page = 1;
                    searchWemedia(page);
                } else {
                    finish();
                }
                break;

            case R.id.clear_search:
                // The stored history is read again, cleared and saved back empty. The list shown
                // on screen is then refreshed and its section hidden.
                ArrayList<String> keywords = UserSession.getManageImageHistory(this);
                keywords.clear();
                UserSession.setManageImageHistory(this, keywords);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Accepts either the keyboard's search action or a hardware or soft Enter key.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A null event comes from the IME action. For key events, only the down press triggers
            // the search, so one Enter press does not search twice.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // The event is reported as handled even for the key-up half, so the Enter release does
            // not reach other handlers.
            handled = true;
        }
        return handled;
    }

    /**
     * desc:监听输入变化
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
            // Reads the whole box rather than the Editable argument and trims it. When the helper
            // reports the text blank, the method returns early and leaves the button text and
            // hasKeyword unchanged.
            String key = searchEdit.getText().toString().trim();
            if (StringUtils.isBlank(SearchMyImageActivity.this, key)) {
                return;
            }
            // Non-empty text turns the button into "搜索" (search) and allows searching. An empty
            // box sets the "取消" (cancel) label and sets hasKeyword to false, so the button closes
            // the screen.
            if (searchEdit.length() > 0) {
                searchButton.setText("搜索");
                hasKeyword = true;
            } else {
                searchButton.setText("取消");
                hasKeyword = false;
            }
        }
    }

}
