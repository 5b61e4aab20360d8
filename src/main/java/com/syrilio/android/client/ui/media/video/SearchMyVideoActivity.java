/*
 * Runs a title search over the user's videos, with paged results, a saved search history and
 * per-video select, delete and move actions. A search from the button, the keyboard action or a
 * history tap clears videoList, stores searchKeyword, resets currentPage to 1 and calls
 * loadVideos. loadVideos records the keyword in the history, then requests one page; its callbacks
 * append to videoList and post 1003 or 1004 to messageHandler, which switches the views. Load-more
 * raises currentPage before calling loadVideos, and a failed page lowers it again, so currentPage,
 * totalPages, videoList and searchKeyword are shared by every path.
 */
package com.syrilio.android.client.ui.media.video;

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
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.media.VideoAdapter2;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.RequestBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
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
 * The activity itself is the listener for view clicks, result-row taps, keyboard actions, the
 * adapter's media actions and load-more. loadMoreListView, emptyView, loadingView and errorView
 * are inherited fields that initViews binds here.
 */
public class SearchMyVideoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        OnMediaActionListener,LoadMoreListView.OnLoadMoreListener {
    private View titleBackView;    //title返回按钮
    private EditText searchEdit;   //搜索输入框
    private Button searchButton;    //搜索按钮
    private Button clearButton;     //清空按钮

    private LinearLayout historyLayout; //历史记录
    private SwipeMenuListView historyList;
    private SwipeMenuAdapter historyAdapter;    //历史记录适配器
    private VideoAdapter2 videoAdapter;          //视频列表适配器
    /**
     * Backing list of videoAdapter: pages are appended to it and a new search clears it. Positions
     * from the adapter and list callbacks index into it, so it must match what the adapter shows.
     */
    private ArrayList<MediaVideo> videoList;
    /**
     * History shown by historyAdapter, newest first, with the list edited in place so
     * notifyDataSetChanged shows changes. loadVideos keeps entries distinct and keeps a five-entry
     * list at five.
     */
    private ArrayList<String> searchHistory;

    /**
     * Set by SearchTextWatcher; when false the search button closes the screen instead of
     * searching.
     */
    private boolean hasKeyword; //取消还是搜索
    private String searchKeyword = ""; // keyword of the shown results, taken when a search starts

    /**
     * Page last requested. onLoadMore raises it before loading, and a failure lowers it again so
     * the same page is retried.
     */
    private int currentPage = 1;    //页数
    /**
     * Taken from the "pages" field of each successful response; 0 turns off the no-more-data check
     * in loadVideos.
     */
    private int totalPages = 1;     //总页数

    // 1003: a page was loaded, 1004: loading a page failed
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built in a field initializer, so it is bound to the thread that creates the
            // activity, and the view changes below run there.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    // A successful load that leaves videoList empty shows loadingView in place of
                    // the list. Example: a keyword with no matches returns zero items, so the list
                    // hides.
                    if (videoList != null && videoList.size() == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);
                        videoAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1004:
                    // A first-page failure shows the error view, which retries on tap. A later
                    // failure steps currentPage back, e.g. 3 becomes 2, so the next load-more asks
                    // for page 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending keyboard task so it cannot run on a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Reuses the shop search layout; the ids below are the views this screen drives.
        setContentView(R.layout.activity_search_shop);
        titleBackView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearButton = (Button) findViewById(R.id.clear_search);

        // These four inherited views are switched by setErrorState, setLoadingState and
        // messageHandler.
        loadMoreListView = (LoadMoreListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.common_network);
        loadingView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        // Without stored shop info, a toast is shown and login is opened, but setup below still
        // runs.
        Shop shopInfo = (Shop) PreferenceUtils.getObject(this, "shopInfo",null);
        if(shopInfo==null){
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }
        videoList = new ArrayList<>();

        searchEdit.setHint("视频名称");

        // The adapter gets the same videoList instance, so appends in loadVideos show after
        // notifyDataSetChanged.
        videoAdapter = new VideoAdapter2(this,videoList);
        videoAdapter.setListener(this);

        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setAdapter(videoAdapter);

        titleBackView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);


        // The watcher keeps hasKeyword and the button label in step with the text.
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        initSearchHistory();

        // The task runs once, one second later, on the Timer's own thread, and opens the keyboard
        // on the search box.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        },1000L);

    }

    /**
     * Loads stored history. When it is empty the panel is hidden and no adapter or listeners are
     * set, so historyAdapter stays null.
     */
    private void initSearchHistory() {
        searchHistory = UserSession.getVideoHistory(this);
        if(ListUtils.isEmpty(searchHistory)){
            historyLayout.setVisibility(View.GONE);
        }else{
            // The adapter shares searchHistory, so removals below need only notifyDataSetChanged.
            historyAdapter = new SwipeMenuAdapter(this,searchHistory);
            historyList.setAdapter(historyAdapter);
            MenuCreator creator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // Each history row gets one swipe action, a delete button with the swipe
                    // background colour and white title.
                    SwipeMenuItem choiceItem = new SwipeMenuItem(SearchMyVideoActivity.this);
                    choiceItem.setBackground(getResources().getColor(R.color.swipe_back));
                    choiceItem.setWidth(132);
                    choiceItem.setTitle("删除");
                    choiceItem.setTitleSize(15);
                    choiceItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(choiceItem);
                }
            };
            historyList.setMenuCreator(creator);

            historyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Removes the swiped entry by value, hides the panel when none are left, and
                    // saves the shortened list.
                    String str = searchHistory.get(position);
                    searchHistory.remove(str);
                    historyAdapter.notifyDataSetChanged();
                    if(searchHistory.size() == 0){
                        historyLayout.setVisibility(View.GONE);
                    }
                    UserSession.setVideoHistory(SearchMyVideoActivity.this,searchHistory);
                }
            });

            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping an entry runs that search again: it fills the box, resets list and
                    // page, and loads page 1 for the keyword.
                    DisplayUtils.hideKeyboard(searchEdit);

                    historyLayout.setVisibility(View.GONE);
                    String keyword = searchHistory.get(position);
                    searchEdit.setText(keyword);
                    // Selects the whole keyword, so typing replaces it.
                    searchEdit.setSelection(0,keyword.length());
                    videoList.clear();
                    searchKeyword = keyword;
                    currentPage = 1;
                    loadVideos(currentPage);
                }
            });

        }
    }


    @Override
    public void onMediaSelected(int position) {
        // Hands the tapped video to MediaAddInsetActivity.selectedMedia under its media id, then
        // closes this screen.
        MediaItem mediaItem = videoList.get(position);

        LogUtils.logError(tag, "position",mediaItem.getMediaId());
        MediaAddInsetActivity.selectedMedia.put(mediaItem.getMediaId(),mediaItem);
        finish();
    }

    @Override
    public void onMediaDeleted(int position) {
        showDeleteDialog(position);
    }

    /**
     * Offers the categories held in MyVideoActivity.categories as a single-choice dialog. Picking
     * one dismisses it and calls updateCategory with that category's id; with no categories only a
     * toast is shown.
     */
    @Override
    public void onMediaMoved(final int position) {
        if (MyVideoActivity.categories != null
                && MyVideoActivity.categories.size() > 0) {

            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View sortView = LayoutInflater.from(this).inflate(
                    R.layout.layout_dialog_sort_media_list, null);
            Window dialogWindow = dialog.getWindow();
            // Side padding of 50 with a MATCH_PARENT width leaves a margin at each side of the
            // dialog.
            dialogWindow.getDecorView().setPadding(50,
                    0, 50, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(sortView);
            dialog.show();

            SortSingleAdapter sortAdapter = new SortSingleAdapter(MyVideoActivity.categories,this,false);
            sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int checkedPosition) {
                    dialog.dismiss();
                    updateCategory(position,MyVideoActivity.categories.get(checkedPosition).getId());
                }
            });

            ListView sortList = (ListView)sortView.findViewById(R.id.sort_list);
            sortList.setAdapter(sortAdapter);

            TextView listTitle = (TextView)sortView.findViewById(R.id.list_title);
            View ok = sortView.findViewById(R.id.ok);

            View cancel = sortView.findViewById(R.id.cancel);
            listTitle.setText(getString(R.string.classification_choose_please));
            // Checking an item applies at once, so the ok button is hidden and only cancel
            // remains.
            ok.setVisibility(View.GONE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }else{
            showToastById(R.string.fail_get_type_info);
        }
    }

    /**
     * Confirmation dialog; ok starts deleteVideo for the position and closes the dialog.
     */
    public void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.common_dialog_new, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50,
                0, 50, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setContentView(dialogView);
        dialog.show();

        TextView tips = (TextView)dialogView.findViewById(R.id.tips);
        tips.setText("确定删除该视频吗?");
        View ok = dialogView.findViewById(R.id.ok);
        Button cancel = (Button)dialogView.findViewById(R.id.cancel);

        // deleteVideo reads the position before the dialog closes, so it targets the row that was
        // confirmed.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteVideo(position);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Keeps the video object rather than its index, so on success it is removed with
     * remove(Object) even if rows moved during the request.
     */
    private void deleteVideo(final int position) {
        showProgress("正在删除视频");
        final MediaVideo video = videoList.get(position);
        RequestBuilder builder = OkHttpClientManager.getBuilder();
        builder.addParam("wemediaId",video.getId());
        builder.url("http://api.wemedia-host.example/wemedia/delete-wemedia");
        builder.build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag,"onError", e.toString());
                showToast("删除视频失败");
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag,"onSuccess", result);
                // An unparseable reply becomes an empty object, so statusCode falls back to -1 and
                // the default branch shows "msg", here empty.
                JSONObject jsonResult = JsonUtils.parseJSONObject(result,
                        new JSONObject());
                int statusCode = JsonUtils.getInt(jsonResult, "statusCode",
                        -1);
                switch (statusCode) {
                    // Status 0 means done, and the row leaves the list.
                    case 0:
                        videoList.remove(video);
                        videoAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.success_delete));
                        break;
                    // Status 1 sends the user to login with the expired-request message; the same
                    // mapping is used by every request here.
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String error = JsonUtils.getString(jsonResult, "msg", "");
                        showToast(error);
                        break;
                }

            }
        });

    }

    /**
     * Posts the media id and chosen category. Success only shows a toast, since nothing on this
     * screen depends on the category.
     */
    private void updateCategory(final int position, String categoryId) {
        showProgress(getString(R.string.classification_is_grouping));
        String wemediaId = videoList.get(position).getMediaId();
        OkHttpClientManager.postBuilder()
                .addParam("wemediaId",wemediaId)
                .addParam("categoryId",categoryId)
                .url("http://api.wemedia-host.example/wemedia/update-cateogry")
                .build()
                .enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag,"onError", e.toString());
                showToastById(R.string.fail_grouping);
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag,"onSuccess", result);
                JSONObject jsonResult = JsonUtils.parseJSONObject(result,
                        new JSONObject());
                int statusCode = JsonUtils.getInt(jsonResult, "statusCode",
                        -1);
                switch (statusCode) {
                    case 0:
                        showToast(getString(R.string.success_class));
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String error = JsonUtils.getString(jsonResult, "msg", "");
                        showToast(error);
                        break;
                }
            }
        });
    }

    /**
     * Called with the page to fetch. It updates the history, checks the page against totalPages
     * and the network, then sends one request whose callbacks feed videoList.
     */
    private void loadVideos(final int nextPage) {
        String title = searchKeyword;

        // Moves the keyword to the front of the history, dropping the oldest entry when five are
        // stored. Example: [a,b,c,d,e] with c gives [c,a,b,d,e]; with f it gives [f,a,b,c,d]. This
        // runs for load-more pages too, so it only re-fronts the same keyword.
        if (!StringUtils.isBlank(title)) {
            if (ListUtils.isEmpty(searchHistory)) {
                ArrayList<String> newHistory = new ArrayList<String>();
                newHistory.add(title);
                // On an empty history the field is replaced by the list setVideoHistory returns.
                searchHistory = UserSession.setVideoHistory(this, newHistory);
            } else {
                if (searchHistory.contains(title)) {
                    int i = searchHistory.indexOf(title);
                    searchHistory.remove(i);
                }
                if (searchHistory.size() == 5) {
                    searchHistory.remove(4);
                    searchHistory.add(0, title);
                } else {
                    searchHistory.add(0, title);
                }
                UserSession.setVideoHistory(this, searchHistory);
            }
        }

        // Example: totalPages 3 and nextPage 4 ends paging with no request. When totalPages is 0
        // this check is skipped.
        if (nextPage > totalPages && totalPages != 0) {
            loadMoreListView.onNoMoreData();
            return;
        }

        // Offline, page 1 shows the network view, which retries on tap. Later pages show a toast
        // and step currentPage back; onLoadComplete ends the footer either way.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (nextPage == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.onLoadComplete();
        } else {
            // An empty list means a fresh search, so paging restarts at 1 and the list state and
            // progress dialog are set up first.
            if (videoList.size() == 0) {
                currentPage = 1;
                setListState(false);
                showProgress();
            }
            RequestBuilder builder = OkHttpClientManager.getBuilder();
            //获取视频列表
            String type = "4";
            // Asks for ten items per page, filtered by the search title.
            builder.addParam("type", type);
            builder.addParam("title", title);
            builder.addParam("page", String.valueOf(nextPage));
            builder.addParam("perPage", String.valueOf(10));
            builder.url("http://api.wemedia-host.example/wemedia/list");
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    // onLoadComplete ends the footer before 1004 decides between the error view
                    // and stepping the page back.
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag,"onError", e.toString());
                    messageHandler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    loadMoreListView.onLoadComplete();
                    LogUtils.logError(tag,"onSuccess", result);
                    JSONObject jsonResult = JsonUtils.parseJSONObject(result,
                            new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonResult, "statusCode",
                            -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject jsonObject = JsonUtils
                                    .getJSONObject(jsonResult, "data",
                                            new JSONObject());

                            // Refreshed on each success, so the no-more-data check uses the newest
                            // count; a missing field gives 0.
                            totalPages = JsonUtils.getInt(jsonObject, "pages", 0);
                            JSONArray array = JsonUtils.getJSONArray(jsonObject, "source",
                                    new JSONArray());
                            // Parsed items are appended, so pages build up in request order.
                            ArrayList<MediaVideo> items = JsonParser2.parseWemediaVideos(array);
                            videoList.addAll(items);

                            // View changes go through messageHandler, which also handles an empty
                            // result.
                            messageHandler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String error = JsonUtils.getString(jsonResult, "msg", "");
                            showToast(error);
                            // A server error goes down the same 1004 path as a network failure.
                            messageHandler.sendEmptyMessage(1004);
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
    protected void setLoadingState(boolean isError) {
        if (isError) {
            emptyView.setVisibility(View.VISIBLE);
            loadMoreListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadMoreListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        // Raised first so loadVideos requests the next page; a failure lowers it again.
        ++currentPage;
        loadVideos(currentPage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Retries currentPage, which is still 1 after a first-page failure.
            case R.id.common_error:
                setErrorState(false);
                loadVideos(currentPage);
                break;
            case R.id.common_network:
                // The no-network view retries only once the network is back; otherwise it repeats
                // the toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    loadVideos(currentPage);
                }
                break;
            case R.id.search_btn:
                // With a keyword, starts a new search from the trimmed text at page 1 after
                // clearing the shown results; without one, the button closes the screen.
                if (hasKeyword) {
                    DisplayUtils.hideKeyboard(view);

                    historyLayout.setVisibility(View.GONE);
                    videoList.clear();
                    videoAdapter.notifyDataSetChanged();
                    searchKeyword = searchEdit.getText().toString().trim();
                    currentPage = 1;
                    loadVideos(currentPage);
                } else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // Empties the history in place, saves it and hides the panel.
                searchHistory.clear();
                UserSession.setVideoHistory(this,searchHistory);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isHandled = false;
        // Accepts the keyboard search action or an Enter key. For key events only ACTION_DOWN
        // clicks, so the down/up pair searches once, and both count as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the video's detail page in WebViewActivity under the "url" extra; a blank url does
        // nothing.
        String url = videoList.get(position).getDetailUrl();
        if (!StringUtils.isBlank(url)) {
            Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }
    }

    /**
     * Only afterTextChanged does work; the other two callbacks are empty.
     */
    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // When StringUtils.isBlank(this, keyword) is false, the button reads as search and
            // hasKeyword is set; other text leaves both as they were.
            String keyword = searchEdit.getText().toString().trim();
            if (!StringUtils.isBlank(SearchMyVideoActivity.this, keyword)) {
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

}
