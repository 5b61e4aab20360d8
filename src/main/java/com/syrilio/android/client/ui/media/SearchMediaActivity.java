/*
 * Search screen for one media kind, chosen by the "type" intent extra: article, image, audio or
 * video, with article as the default. The kind picks the input hint, the list adapter, the
 * per-kind keyword history kept by UserSession and the type code sent to the server. searchMedia
 * records the keyword in history, then fetches one page of ten results and appends them to
 * mediaList, which the adapter shares. Its callbacks post message codes to messageHandler, which
 * switches the visible views. page and totalPages are shared by searchMedia, onLoadMore, the retry
 * clicks and the handler. Choosing a result puts it into MediaAddInsetActivity.selectedMedia and
 * closes the screen.
 */
package com.syrilio.android.client.ui.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SwipeMenuAdapter;
import com.syrilio.android.client.adapter.media.ImageAdapter;
import com.syrilio.android.client.adapter.media.MediaArticleAdapter;
import com.syrilio.android.client.adapter.media.MediaAudioAdapter;
import com.syrilio.android.client.adapter.media.VideoAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.GetBuilder;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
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

public class SearchMediaActivity extends BaseActivity
        implements View.OnClickListener, TextView.OnEditorActionListener, OnMediaActionListener, LoadMoreListView.OnLoadMoreListener {

    private View backView;
    private EditText searchEdit;
    private Button searchButton, clearButton;
    private SwipeMenuListView historyList;
    private LinearLayout historyLayout;
    private LoadMoreListView listView;
    private View noResultView;

    /**
     * The same list object handed to the adapter, so clearing or appending here followed by
     * notifyDataSetChanged updates the screen; adapter positions index into it.
     */
    private ArrayList<MediaItem> mediaList;
    private ArrayList<String> historyKeywords;
    /**
     * Chosen once in initData; every later per-kind branch compares against it.
     */
    private MediaItem.MediaType mediaType;
    private BaseAdapter adapter;
    private SwipeMenuAdapter historyAdapter;

    /**
     * Maintained by SearchTextWatcher; when false, the search button closes the screen instead of
     * searching.
     */
    private boolean hasText;
    /**
     * The keyword of the shown results, taken when a search starts. Later pages and retries use it.
     */
    private String searchKeyword = "";
    /**
     * page is the last requested page: onLoadMore raises it before the request, and a failure or
     * missing network lowers it again. totalPages comes from the last successful response, where 0
     * means the server gave no count.
     */
    private int page = 1, totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * errorView and networkView are not declared in this class, so these assignments fill fields
     * inherited from BaseActivity; initData must run after them because it wires their listeners.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search_shop);

        backView = findViewById(R.id.title_back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchButton = (Button) findViewById(R.id.search_btn);

        historyLayout = (LinearLayout) findViewById(R.id.swipe_linear);
        historyList = (SwipeMenuListView) findViewById(R.id.swipe_list);
        clearButton = (Button) findViewById(R.id.clear_search);

        listView = (LoadMoreListView) findViewById(R.id.listView);
        networkView = findViewById(R.id.common_network);
        noResultView = findViewById(R.id.common_message);
        errorView = findViewById(R.id.common_error);

        initData();
    }

    @Override
    protected void initData() {
        // Without stored shop info the login screen is opened, but setup below still continues.
        if((Shop) PreferenceUtils.getObject(this, "shopInfo", null) == null) {
            showToastById(R.string.fail_shop_info);
            openActivity(LoginActivity.class);
        }

        mediaList = new ArrayList<>();
        mediaType = MediaItem.MediaType.ARTICLE;
        if(getIntent().getSerializableExtra("type") != null) {
            mediaType = (MediaItem.MediaType) getIntent().getSerializableExtra("type");
        }

        // Each branch sets the hint and the adapter, and registers this activity as the adapter's
        // insert listener so that choosing a row reaches onMediaSelected.
        if(mediaType.equals(MediaItem.MediaType.ARTICLE)){
            searchEdit.setHint("文章名称");
            adapter = new MediaArticleAdapter(this, mediaList);
            ((MediaArticleAdapter) adapter).setInsertListener(this);
        }else if(mediaType.equals(MediaItem.MediaType.IMAGE)) {
            searchEdit.setHint("图片名称");
            adapter = new ImageAdapter(this, mediaList);
            ((ImageAdapter) adapter).setInsertListener(this);
        }else if(mediaType.equals(MediaItem.MediaType.AUDIO)) {
            searchEdit.setHint("音频名称");
            adapter = new MediaAudioAdapter(this, mediaList);
            ((MediaAudioAdapter) adapter).setInsertListener(this);
        }else if(mediaType.equals(MediaItem.MediaType.VIDEO)) {
            searchEdit.setHint("视频名称");
            adapter = new VideoAdapter(this, mediaList);
            ((VideoAdapter) adapter).setInsertListener(this);
        }
        listView.setLoadMoreListen(this);
        listView.setAdapter(adapter);

        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        networkView.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(this);

        // Shows the keyboard once, one second after setup; cancelling inside the task ends the
        // Timer after that single run.
        initHistory();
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
     * Loads the history for the current kind and hides the whole history section when it is empty;
     * otherwise it sets up the list, a swipe menu with one delete item, and tap-to-search.
     */
    private void initHistory() {
        if(mediaType.equals(MediaItem.MediaType.ARTICLE)){
        historyKeywords = UserSession.getArticleHistory(this);
        } else if(mediaType.equals(MediaItem.MediaType.IMAGE)) {
            historyKeywords = UserSession.getImageHistory(this);
        } else if(mediaType.equals(MediaItem.MediaType.AUDIO)) {
            historyKeywords = UserSession.getAudioHistory(this);
        } else if(mediaType.equals(MediaItem.MediaType.VIDEO)) {
            historyKeywords = UserSession.getVideoHistory(this);
        }
        if(ListUtils.isEmpty(historyKeywords)) {
            historyLayout.setVisibility(View.GONE);
        }else {
            historyAdapter = new SwipeMenuAdapter(this, historyKeywords);
            historyList.setAdapter(historyAdapter);

            MenuCreator menuCreator = new MenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(SearchMediaActivity.this);
                    deleteItem.setBackground(getResources().getColor(R.color.swipe_back));
                    deleteItem.setWidth(132);
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(15);
                    deleteItem.setTitleColor(getResources().getColor(R.color.white));
                    menu.addMenuItem(deleteItem);
                }
            };
            historyList.setMenuCreator(menuCreator);
            historyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                    // Removes by value; searchMedia stores each keyword only once, so this drops
                    // the swiped entry.
                    String delKeyword = historyKeywords.get(position);
                    historyKeywords.remove(delKeyword);
                    historyAdapter.notifyDataSetChanged();

                    if(historyKeywords.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }

                    SearchMediaActivity activity = SearchMediaActivity.this;
                    // Each store call persists the list and returns the list to keep using, which
                    // replaces the field.
                    if(mediaType.equals(MediaItem.MediaType.ARTICLE)){
                    historyKeywords = UserSession.setArticleHistory(activity, historyKeywords);
                    } else if(mediaType.equals(MediaItem.MediaType.IMAGE)) {
                        historyKeywords = UserSession.setImageHistory(activity, historyKeywords);
                    } else if(mediaType.equals(MediaItem.MediaType.AUDIO)) {
                        historyKeywords = UserSession.setAudioHistory(activity, historyKeywords);
                    } else if(mediaType.equals(MediaItem.MediaType.VIDEO)) {
                        historyKeywords = UserSession.setVideoHistory(activity, historyKeywords);
                    }
                }
            });
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A history tap behaves like a new search: it fills the box, selects the whole
                    // keyword, clears the old results and starts again from page 1.
                    DisplayUtils.hideKeyboard(searchEdit);
                    historyLayout.setVisibility(View.GONE);

                    String keyword = historyKeywords.get(position);
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(0, keyword.length());

                    mediaList.clear();
                    searchKeyword = keyword;
                    page = 1;
                    searchMedia(page);
                }
            });
        }
    }

    @Override
    public void onMediaSelected(int position) {
        MediaItem media = mediaList.get(position);
        LogUtils.logError(tag, "position", media.getMediaId());

        // The static map is keyed by media id, so choosing an item that is already selected
        // replaces the earlier entry.
        MediaAddInsetActivity.selectedMedia.put(media.getMediaId(), media);
        finish();
    }

    @Override
    public void onMediaDeleted(int position) {

    }

    @Override
    public void onMediaMoved(int position) {

    }

    /**
     * Records the searched keyword in history, then requests page pageNum. An empty keyword is not
     * recorded, but the request still goes out with an empty title.
     */
    private void searchMedia(final int pageNum) {
        // Every call records the keyword, including load-more and retry calls; a repeat only moves
        // it back to the front, so the history does not grow.
        String keyword = searchKeyword;
        if(!StringUtils.isEmpty(keyword)) {
            // With no stored history, the keyword starts a new one-entry list.
            if(ListUtils.isEmpty(historyKeywords)) {
                ArrayList<String> searchKeywords = new ArrayList<>();
                searchKeywords.add(keyword);
                historyKeywords = searchKeywords;
            }else {
                // Move-to-front: searching "a" in [b, a, c] removes it here, and the add below
                // gives [a, b, c].
                if(historyKeywords.contains(keyword)) {
                    int keywordIndex = historyKeywords.indexOf(keyword);
                    historyKeywords.remove(keywordIndex);
                }
                // keep at most five recent keywords, newest first
                if(historyKeywords.size() == 5) {
                    // Example: with [a, b, c, d, e] and a new keyword f, e is dropped and the list
                    // becomes [f, a, b, c, d]. A keyword that was already present shrank the list
                    // above, so nothing is dropped for it.
                    historyKeywords.remove(4);
                    historyKeywords.add(0, keyword);
                }else {
                    historyKeywords.add(0, keyword);
                }
            }

            if(mediaType.equals(MediaItem.MediaType.ARTICLE)){
            historyKeywords = UserSession.setArticleHistory(this, historyKeywords);
            } else if(mediaType.equals(MediaItem.MediaType.IMAGE)) {
                historyKeywords = UserSession.setImageHistory(this, historyKeywords);
            } else if(mediaType.equals(MediaItem.MediaType.AUDIO)) {
                historyKeywords = UserSession.setAudioHistory(this, historyKeywords);
            } else if(mediaType.equals(MediaItem.MediaType.VIDEO)) {
                historyKeywords = UserSession.setVideoHistory(this, historyKeywords);
            }
        }

        // Asking beyond the known last page makes no request: with totalPages 3, pageNum 4 only
        // marks the list as ended. A totalPages of 0 skips this check.
        if(pageNum > totalPages && totalPages != 0) {
            listView.noMoreData();
        }else if(!NetworkUtils.isConnected(this)) {
            if(pageNum == 1) {
                setLoadingState(true);
            }else {
                showToast(getString(R.string.request_check_net));
                page--;
            }
            listView.loadComplete();
        }else {
            // An empty results list marks a fresh search: page is reset, the error view is hidden
            // and the blocking progress is shown.
            if(mediaList.size() == 0) {
                page = 1;
                setErrorState(false);
                showProgress();
            }

            // Server type codes: article 1, image 2, audio 3, video 4; "1" also stands when no
            // branch matches.
            String type = "1";
            if(mediaType.equals(MediaItem.MediaType.ARTICLE)){
                type = "1";
            } else if(mediaType.equals(MediaItem.MediaType.IMAGE)) {
                type = "2";
            } else if(mediaType.equals(MediaItem.MediaType.AUDIO)) {
                type = "3";
            } else if(mediaType.equals(MediaItem.MediaType.VIDEO)) {
                type = "4";
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            builder.addParam("type", type);
            builder.addParam("title", keyword);
            builder.addParam("page", String.valueOf(pageNum));
            // The page size is fixed at ten items.
            builder.addParam("perPage", String.valueOf(10));
            builder.url("http://api.mediashop.example/wemedia/list");
            // Both callbacks finish the load-more footer first; view switching is left to
            // messageHandler through codes 1003 and 1004.
            builder.build().execute(new StringCallback(){
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();

                    e.printStackTrace();
                    listView.loadComplete();
                    LogUtils.logError(tag, "onError", e.toString());
                    messageHandler.sendEmptyMessage(1004);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    listView.loadComplete();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jo = JsonUtils.parseJSONObject(response, new JSONObject());
                    // 0 appends the page, 1 sends the user to login without posting a message, and
                    // any other code toasts msg and posts the failure code.
                    switch (JsonUtils.getInt(jo, "statusCode", -1)) {
                        case 0:
                            JSONObject joData = JsonUtils.getJSONObject(jo, "data", new JSONObject());
                            // A missing pages value gives 0, which disables the end-of-list check
                            // in searchMedia.
                            totalPages = JsonUtils.getInt(joData, "pages", 0);
                            JSONArray ja = JsonUtils.getJSONArray(joData, "source", new JSONArray());
                            ArrayList<MediaItem> medias = JsonParser2.parseMixedItems(ja);
                            // Pages are appended; a new search clears the list before its first
                            // request.
                            mediaList.addAll(medias);
                            messageHandler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String message = JsonUtils.getString(jo, "msg", "");
                            showToast(message);
                            messageHandler.sendEmptyMessage(1004);
                    }
                }
            });
        }
    }

    /**
     * Swaps between the error view and the result list.
     */
    @Override
    protected void setErrorState(boolean isError) {
        if (isError) {
            errorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps between the no-network view and the result list.
     */
    @Override
    protected void setLoadingState(boolean isLoading) {
        if (isLoading) {
            networkView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            networkView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so it runs messages on
     * that thread. 1004 shows the error view on page 1 and otherwise steps page back; 1003 shows
     * either the no-result view or the refreshed list.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1004:
                    if (page == 1) {
                        setErrorState(true);
                    } else {
                        page--;
                    }
                    break;

                case 1003:
                    // Only an empty list after a successful response shows the no-result view,
                    // since appended pages keep the size above zero.
                    if (mediaList != null && mediaList.size() == 0) {
                        noResultView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        noResultView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Raises page before the request; the failure paths lower it again.
     */
    @Override
    public void onLoadMore() {
        page++;
        searchMedia(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The same button acts as search or cancel, depending on whether the box holds
                // text.
                if(hasText) {
                    DisplayUtils.hideKeyboard(v);
                    historyLayout.setVisibility(View.GONE);

                    // Clearing first lets searchMedia treat the request as a fresh search, which
                    // resets page and shows progress.
                    if(!ListUtils.isEmpty(mediaList)) {
                        mediaList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The trimmed text becomes the keyword reused by later pages and retries.
                    searchKeyword = searchEdit.getText().toString().trim();
                    page = 1;
                    searchMedia(page);
                }else {
                    finish();
                }
                break;
            case R.id.clear_search:
                // Empties and stores the history for the current kind only.
                historyKeywords.clear();
                if(mediaType.equals(MediaItem.MediaType.ARTICLE)){
                historyKeywords = UserSession.setArticleHistory(this, historyKeywords);
                } else if(mediaType.equals(MediaItem.MediaType.IMAGE)) {
                    historyKeywords = UserSession.setImageHistory(this, historyKeywords);
                } else if(mediaType.equals(MediaItem.MediaType.AUDIO)) {
                    historyKeywords = UserSession.setAudioHistory(this, historyKeywords);
                } else if(mediaType.equals(MediaItem.MediaType.VIDEO)) {
                    historyKeywords = UserSession.setVideoHistory(this, historyKeywords);
                }

                historyAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
                break;
            case R.id.title_back:
                finish();
                break;
            // Retries the page that last failed.
            case R.id.common_error:
                setErrorState(false);
                searchMedia(page);
                break;
            case R.id.common_network:
                // While still offline it only toasts and keeps the network view shown; once
                // connected it hides that view and retries.
                if(!NetworkUtils.isConnected(this)) {
                    showToast(getString(R.string.request_check_net));
                }else {
                    setLoadingState(false);
                    searchMedia(page);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // A hardware Enter arrives as key-down and key-up; only the key-down clicks.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton.performClick();
            }
            // Returns true for both the search action and Enter, so the key-up of Enter is
            // consumed as well.
            return true;
        }
        return false;
    }

    /**
     * Keeps the search button's label and hasText in step with the input.
     */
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
            String keyword = searchEdit.getText().toString().trim();
            // Input that StringUtils rejects returns early, so the label and hasText keep their
            // previous values.
            if(StringUtils.isIllegalInput(SearchMediaActivity.this, keyword)) return;

            // Uses the untrimmed length, so a box holding only spaces still counts as text, and
            // the search then runs with an empty keyword.
            if(searchEdit.length() > 0) {
                searchButton.setText("搜索");
                hasText = true;
            }else {
                searchButton.setText("取消");
                hasText = false;
            }
        }
    }
}
