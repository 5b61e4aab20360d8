/*
 * Searches the user's audio items by title against a paged list endpoint and shows the results in
 * a load-more list, with a swipe-to-delete history of recent keywords above it. A search starts
 * from the search button (the keyboard's search or Enter key clicks it) or from a tapped history
 * entry. Either way searchKeyword is set, audioList is cleared, currentPage goes back to 1 and
 * searchAudio is called, which also records the keyword in history. Network callbacks append
 * parsed items and post message 1003 or 1004 to handler, which switches between the result list,
 * the message view and the error view, or rolls currentPage back. Each result row can be deleted
 * after confirmation or moved to a category chosen from MyAudioActivity.categories.
 */
package com.syrilio.android.client.ui.media.audio;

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
import com.syrilio.android.client.adapter.media.MediaAudioAdapter2;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.JsonUtils;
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
 *
 * 搜索音频
 *
 */
public class SearchAudioActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private View titleBackButton;
    private Button searchButton;
    private EditText searchEdit;

    private LinearLayout historyLayout;
    private SwipeMenuListView historyListView;
    private Button clearButton;

    /**
     * Set by SearchTextWatcher. When true the search button runs a search; when false the button
     * shows its empty-input label and closes the activity instead.
     */
    private boolean hasInput;
    /** The keyword of the shown results, taken when a search starts. Later pages and retries use it. */
    private String searchKeyword = "";
    private MediaAudioAdapter2 audioAdapter;
    private ArrayList<MediaAudio> audioList;

    /**
     * The page most recently requested, 1-based. onLoadMore increments it before requesting, and
     * the failure and offline paths decrement it so that the next load-more asks for the same page
     * again.
     */
    private int currentPage = 1;
    /**
     * Page count from the last successful response's data.pages, read with a default of 0. A value
     * of 0 turns off the past-last-page check in searchAudio; the field starts at 1.
     */
    private int totalPages = 1;

    private SwipeMenuAdapter historyAdapter;
    /**
     * Recent keywords, newest first, capped at five by searchAudio. Each edit to this list is
     * followed by UserSession.setAudioHistory, so the stored history matches it.
     */
    private ArrayList<String> historyKeywords;


    /**
     * Built while the activity is constructed, so with no looper argument it binds to the main
     * thread and handleMessage runs there. Network callbacks post 1003 after appending results and
     * 1004 after a failed request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1003:

                    // A successful search that leaves audioList empty means nothing matched, so
                    // the list is swapped for loadingView. Otherwise the list is shown and the
                    // adapter is told about the appended items.
                    if (audioList == null || audioList.size() != 0) {

                        loadingView.setVisibility(View.GONE);
                        loadMoreListView.setVisibility(View.VISIBLE);

                        audioAdapter.notifyDataSetChanged();
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadMoreListView.setVisibility(View.GONE);
                    }

                    break;

                case 1004:
                    // A failed first page replaces the list with the error view, whose click
                    // retries currentPage. A failed later page only steps the counter back:
                    // load-more moved it from 2 to 3, the request failed, so it returns to 2 and
                    // the next load-more asks for page 3 again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };


    /**
     * Shows the keyboard once, 1000 ms after initData. onDestroy cancels it, so a task that has
     * not fired yet does not run after the activity is gone.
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
        // Every view is looked up before initData runs, because initData attaches adapters and
        // listeners to them.
        setContentView(R.layout.activity_search_shop);
        titleBackButton = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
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

        // A missing shopInfo object only shows a toast and opens LoginActivity. Setup continues
        // below without returning, so this activity still builds its list and listeners.
        Shop shop = (Shop)PreferenceUtils.getObject(this, "shopInfo", null);

        if(shop == null){
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        audioList = new ArrayList<>();
        searchEdit.setHint("音频名称");
        audioAdapter = new MediaAudioAdapter2(this, audioList);
        // The adapter reports row actions back through onMediaSelected, onMediaDeleted and
        // onMediaMoved, passing the row position.
        audioAdapter.setListener(this);
        loadMoreListView.setLoadMoreListen(this);
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setAdapter(audioAdapter);


        titleBackButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        loadHistory();

        // 延时显示输入键盘
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                DisplayUtils.showKeyboard(searchEdit);
            }
        }, 1000);


    }

    /**
     * Reads the stored keywords. Only when there are some does it build historyAdapter, the
     * one-item swipe menu and both click handlers; with no history the panel is hidden and no
     * adapter is created.
     */
    private void loadHistory(){
        historyKeywords = UserSession.getAudioHistory(this);

        if (ListUtils.isEmpty(historyKeywords)) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyAdapter = new SwipeMenuAdapter(this, historyKeywords);
            historyListView.setAdapter(historyAdapter);
            MenuCreator creator = new MenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchAudioActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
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
                    // Removal is by value, which removes the first equal entry. searchAudio keeps
                    // entries unique, so that entry is the swiped row. An emptied panel is hidden,
                    // and the shortened list is saved.
                    String keyword = historyKeywords.get(position);
                    historyKeywords.remove(keyword);
                    historyAdapter.notifyDataSetChanged();
                    if (historyKeywords.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }
                    UserSession.setAudioHistory(SearchAudioActivity.this, historyKeywords);
                }
            });
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);
                    String keyword = historyKeywords.get(i);
                    // Setting the text fires SearchTextWatcher, which updates hasInput and the
                    // button label. The whole keyword is then selected, so typing replaces it.
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(0, keyword.length());
                    // Clearing audioList makes searchAudio treat this as a fresh first page and
                    // show the progress dialog.
                    audioList.clear();
                    searchKeyword = keyword;
                    currentPage = 1;
                    searchAudio(currentPage);
                }
            });

        }
    }


    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        showDeleteConfirm(position);
    }

    @Override
    public void onMediaMoved(final int position) {
        // Categories come from the static MyAudioActivity.categories. When that list is null or
        // empty, no dialog opens and only a toast is shown.
        if (MyAudioActivity.categories != null && MyAudioActivity.categories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View sortView = mInflater.inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            // The dialog fills the screen width minus 50 px of padding on each side and is as tall
            // as its content.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(sortView);
            dialog.show();

            SortSingleAdapter adapter = new SortSingleAdapter(MyAudioActivity.categories, this, false);
            adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int checkedPosition) {
                    // Checking a row applies it at once: the dialog closes and the chosen
                    // category's id is sent for the row at position. There is no confirm step, and
                    // the OK button is hidden below.
                    dialog.dismiss();
                    updateCategory(position, MyAudioActivity.categories.get(checkedPosition).getId());
                }
            });
            ((ListView) sortView.findViewById(R.id.sort_list)).setAdapter(adapter);
            TextView title = (TextView) sortView.findViewById(R.id.list_title);
            final View okBtn = sortView.findViewById(R.id.ok);
            View cancelBtn = sortView.findViewById(R.id.cancel);
            title.setText(getString(R.string.classification_choose_please));
            okBtn.setVisibility(View.GONE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            showToastById(R.string.fail_get_type_info);
        }
    }


    /**
     * Builds the same padded, full-width dialog as the category picker. OK starts deleteAudio for
     * the row and closes the dialog; Cancel only closes it.
     */
    public void showDeleteConfirm(final int position) {

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View exitView = mInflater.inflate(R.layout.common_dialog_new, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(exitView);
        dialog.show();

        TextView title = (TextView) exitView.findViewById(R.id.tips);
        final View ok = exitView.findViewById(R.id.ok);
        Button cancel = (Button) exitView.findViewById(R.id.cancel);
        title.setText("确定删除该音频吗?");

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAudio(position);
                dialog.dismiss();
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }

    /**
     * 删除音频
     */
    private void deleteAudio(final int position) {
        // The item is captured before the request, so success removes this object rather than
        // whatever sits at position by then. If a new search cleared and refilled the list
        // meanwhile, remove(audio) removes nothing instead of another row.
        final MediaAudio audio = audioList.get(position);
        showProgress("正在删除音频");
        OkHttpClientManager.getBuilder()
                .addParam("wemediaId", audio.getId())
                .url("https://api.media.example/wemedia/delete-wemedia")
                .build().execute(new StringCallback() {
            @Override
            public void onFailure(Call request, Exception exception) {
                dismissProgress();
                exception.printStackTrace();
                LogUtils.logError(tag, "onError", exception.toString());
                showToast("删除音频失败");
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                // An unparseable body becomes an empty object, so statusCode falls back to -1 and
                // the default branch shows the msg field. Status 0 is success, and status 1 opens
                // LoginActivity with the request_overdue message.
                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                switch (statusCode) {
                    case 0:
                        showToast(getString(R.string.success_delete));
                        audioList.remove(audio);
                        audioAdapter.notifyDataSetChanged();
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


    /**
     * 音频分类
     */
    private void updateCategory(final int position, String categoryId) {
        // Sends the row's media id and the category id by POST. Success only shows a toast and
        // leaves audioList and the adapter as they are; status codes are handled as in
        // deleteAudio.
        showProgress(getString(R.string.classification_is_grouping));
        String mediaId = audioList.get(position).getMediaId();
        OkHttpClientManager.postBuilder()
                .addParam("wemediaId", mediaId)
                .addParam("categoryId", categoryId)
                .url("https://api.media.example/wemedia/update-cateogry")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onFailure(Call request, Exception exception) {
                        dismissProgress();
                        exception.printStackTrace();
                        LogUtils.logError(tag, "onError", exception.toString());
                        showToastById(R.string.fail_grouping);
                    }

                    @Override
                    public void onResponse(String response) {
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

    /**
     * 搜索音频
     */
    private void searchAudio(final int page) {

        String keyword = searchKeyword;

        // Every call, including load-more and retries, moves the keyword to the front of history
        // and keeps at most five entries. Searching c in [a, b, c, d, e] gives [c, a, b, d, e],
        // and searching f drops e to give [f, a, b, c, d]. An empty keyword is not recorded, but
        // the request below still runs.
        if (!StringUtils.isEmpty(keyword)) {
            if (ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> keywordList = new ArrayList<>();
                keywordList.add(keyword);
                // With no history yet, a one-entry list is saved and the returned list becomes
                // historyKeywords. The panel's visibility and adapter are not touched here.
                historyKeywords = UserSession.setAudioHistory(this, keywordList);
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
                UserSession.setAudioHistory(this, historyKeywords);
            }
        }


        // Stops before any request once page passes the known count. For example, with pages 3,
        // load-more asking for 4 ends here and currentPage stays at 4. A totalPages of 0 skips the
        // check.
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.noMoreData();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {

            // Offline on the first page swaps the list for the network view. Offline on a later
            // page shows a toast and rolls the counter back, and the footer is released either way.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.loadComplete();
            return;

        } else {

            // An empty list means a new search or a first-page retry. The counter is pinned to 1
            // and a progress dialog is shown; requests for later pages show no dialog.
            if (audioList.size() == 0) {

                currentPage = 1;
                setListState(false);
                showProgress();
            }

            // Asks for type 3 items whose title matches keyword, ten per page. The page argument,
            // not currentPage, chooses the page.
            GetBuilder builder = OkHttpClientManager.getBuilder()
                    .addParam("type", "3")
                    .addParam("title", keyword)
                    .addParam("page", String.valueOf(page))
                    .addParam("perPage", String.valueOf(10))
                    .url("https://api.media.example/wemedia/list");
            builder.build().execute(new StringCallback() {

                @Override
                public void onFailure(Call request, Exception exception) {
                    dismissProgress();
                    exception.printStackTrace();
                    // loadComplete is called in each callback so the list accepts another
                    // load-more. Message 1004 then shows the error view or rolls the page back.
                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onError", exception.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String response) {
                    dismissProgress();

                    loadMoreListView.loadComplete();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);

                    switch (statusCode) {

                        case 0:
                            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // pages is read again on each success, so the past-last-page check
                            // follows the current search; a missing value gives 0 and disables the
                            // check. Parsed items are appended, and 1003 redraws the list or shows
                            // the no-results view.
                            totalPages = JsonUtils.getInt(dataObject, "pages", 0);
                            JSONArray jarray = JsonUtils.getJSONArray(dataObject, "source", new JSONArray());
                            ArrayList<MediaAudio> newMediaList = JsonParser2.parseWemediaAudios(jarray);
                            audioList.addAll(newMediaList);
                            handler.sendEmptyMessage(1003);

                            break;
                        case 1:
                            // Status 1 opens LoginActivity without posting 1004, so currentPage is
                            // not rolled back on this path.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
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
        // The counter is incremented before the request. The 1004 and offline paths roll it back.
        currentPage++;
        searchAudio(currentPage);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.common_error:
                // Retries the page that failed. After a first-page failure, currentPage is still
                // 1.
                setErrorState(false);
                searchAudio(currentPage);
                break;

            case R.id.common_network:
                // The network view stays up while the device is still offline. Otherwise it is
                // hidden and the request is repeated.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.request_check_net));
                } else {
                    setLoadingState(false);
                    searchAudio(currentPage);
                }
                break;

            case R.id.title_back:
                finish();
                break;

            case R.id.search_btn:

                // hasInput decides whether this button searches or closes the screen. A new search
                // clears the results and notifies the adapter at once, so the old rows disappear
                // before the response arrives, and the trimmed text becomes searchKeyword.
                if (hasInput) {

                    DisplayUtils.hideKeyboard(view);
                    historyLayout.setVisibility(View.GONE);
                    audioList.clear();
                    audioAdapter.notifyDataSetChanged();
                    searchKeyword = searchEdit.getText().toString().trim();
                    currentPage = 1;
                    searchAudio(currentPage);
                } else {
                    finish();
                }
                break;

            case R.id.clear_search:

                // Clears and saves the same list the swipe handlers use, then hides the panel. A
                // later search rebuilds history through its empty-list branch.
                historyKeywords.clear();
                UserSession.setAudioHistory(this, historyKeywords);
                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        boolean handled = false;

        // Handles the keyboard's search action (where event is null) and the Enter key. For key
        // events only ACTION_DOWN clicks the button, so one press searches once, yet both the down
        // and up events are reported as handled.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            handled = true;

        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with a detail URL open it in WebViewActivity; rows without one do nothing.
        String url = audioList.get(position).getDetailUrl();
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Keeps hasInput and the search button label in step with the edit box after each change.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String search = searchEdit.getText().toString().trim();

            // When StringUtils.isInvalidInput rejects the trimmed text, hasInput and the label
            // keep their previous values. Otherwise non-empty text turns on search and empty text
            // turns on cancel, with the length check made on the untrimmed text.
            if (!StringUtils.isInvalidInput(SearchAudioActivity.this, search)) {

                if (searchEdit.length() > 0) {

                    searchButton.setText("搜索");
                    hasInput = true;


                } else {
                    searchButton.setText("取消");
                    hasInput = false;
                }
            }
        }
    }

}
