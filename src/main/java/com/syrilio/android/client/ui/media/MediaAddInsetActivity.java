/*
 * Lets the user pick articles, images, audio or videos from a paged server list and returns them
 * to the caller under result code 1010. Intent extras set the starting type, whether the image tab
 * is shown, a selection size and an earlier selection. A size of 1 returns the first tapped item
 * at once; any other size collects items in the static selectedMedia map until back is pressed.
 * loadData fetches a page for the current type, and the Handler then builds or refreshes that
 * type's adapter over the shared mediaItems list. currentPage and totalPages hold the paging state
 * across tab switches, load-more and failures.
 */
package com.syrilio.android.client.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.ImageAdapter;
import com.syrilio.android.client.adapter.media.MediaArticleAdapter;
import com.syrilio.android.client.adapter.media.MediaAudioAdapter;
import com.syrilio.android.client.adapter.media.VideoAdapter;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaItem.MediaType;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.view.LoadMoreListView;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.GetBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header, tabs, state views and select bar, as each adapter's
 * insert listener through onMediaSelected, and as the list's load-more listener.
 */
public class MediaAddInsetActivity extends BaseActivity implements View.OnClickListener, OnMediaActionListener,
        LoadMoreListView.OnLoadMoreListener {
    private ImageView titleBack;
    private LinearLayout searchLayout;
    private TextView searchTitle;
    private View typeImageHead;
    private RadioButton articleRadio, imageRadio, audioRadio, videoRadio;
    private MediaArticleAdapter articleAdapter;
    private ImageAdapter imageAdapter;
    private MediaAudioAdapter audioAdapter;
    private VideoAdapter videoAdapter;

    private LinearLayout selectLayout;
    private CheckBox selectAll;
    private Button selectOption1, selectOption2;

    /**
     * The one list that every adapter is built over, so appending to it and calling
     * notifyDataSetChanged shows a new page without building a new adapter.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * currentPage is the last page asked for and is stepped back when a later page fails;
     * totalPages comes from the server's "pages", and 0 means no upper bound; maxSelect of 1
     * selects a single item, any other value (including the default 0) selects many.
     */
    private int currentPage, totalPages, maxSelect;
    private MediaType mediaType;
    /**
     * Selected items keyed by media id. Being public and static, the map is shared by every
     * instance and can be reached from other classes; initData may swap in a different map object.
     */
    public static HashMap<Object, Object> selectedMedia = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_inset);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchTitle = (TextView) findViewById(R.id.search_title);
        typeImageHead = findViewById(R.id.type_image_head);
        articleRadio = (RadioButton) findViewById(R.id.type_article);
        imageRadio = (RadioButton) findViewById(R.id.type_image);
        audioRadio = (RadioButton) findViewById(R.id.type_audio);
        videoRadio = (RadioButton) findViewById(R.id.type_video);
        errorView = findViewById(R.id.error_error);
        loadingView = findViewById(R.id.error_message);
        emptyView = findViewById(R.id.error_network);
        loadMoreListView = (LoadMoreListView) findViewById(R.id.media_list);

        selectLayout = (LinearLayout) findViewById(R.id.select_linear);
        selectAll = (CheckBox) findViewById(R.id.select_all);
        selectOption1 = (Button) findViewById(R.id.select_option1);
        selectOption2 = (Button) findViewById(R.id.select_option2);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The caller may pass an earlier selection ("bundle"), a starting type ("type"), a
        // selection size ("size") and whether the image tab is offered ("image").
        MediaExtra bundle = (MediaExtra) intent.getSerializableExtra("bundle");
        mediaType = (MediaType) intent.getSerializableExtra("type");
        maxSelect = intent.getIntExtra("size", 0);
        boolean image = intent.getBooleanExtra("image", false);
        // The map is cleared first, so nothing left from an earlier instance survives. When the
        // caller's bundle carries extras, the field then points at that map instead, and the clear
        // did not touch it.
        selectedMedia.clear();
        if (bundle != null && bundle.getExtras() != null) {
            selectedMedia = bundle.getExtras();
        }
        if (mediaType == null) {
            mediaType = MediaType.ARTICLE;
        }
        // Without the "image" flag, the image tab and its header are hidden, so only the other
        // three types can be picked by tab.
        if (!image) {
            typeImageHead.setVisibility(View.GONE);
            imageRadio.setVisibility(View.GONE);
        }
        titleBack.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        articleRadio.setOnClickListener(this);
        imageRadio.setOnClickListener(this);
        audioRadio.setOnClickListener(this);
        videoRadio.setOnClickListener(this);
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        selectOption1.setOnClickListener(this);
        selectOption2.setOnClickListener(this);
        loadMoreListView.setLoadMoreListen(this);
        searchTitle.setText("标题/作者");
        currentPage = 1;
        totalPages = 1;
        mediaItems = new ArrayList<MediaItem>();
        // Offline at start, no tab is checked and no request is made until the user taps the
        // network state view.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (mediaType == MediaType.ARTICLE) {
                articleRadio.setChecked(true);
            } else if (mediaType == MediaType.IMAGE) {
                imageRadio.setChecked(true);
            } else if (mediaType == MediaType.AUDIO) {
                audioRadio.setChecked(true);
            } else if (mediaType == MediaType.VIDEO) {
                videoRadio.setChecked(true);
            }
            loadData(currentPage);
        } else {
            setLoadingState(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // With single selection, back just closes and sets no result. Otherwise the whole
                // map is wrapped in a MediaBundle and returned under code 1010, as in onKeyDown.
                if (maxSelect == 1) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    MediaExtra bundle = new MediaBundle();
                    bundle.setExtras(selectedMedia);
                    intent.putExtra("bundle", bundle);
                    setResult(1010, intent);
                    finish();
                }
                break;
            case R.id.search_linear:
                // The search screen is opened with the current tab's type; this activity stays
                // underneath it.
                Intent searchIntent = new Intent(this, SearchMediaActivity.class);
                searchIntent.putExtra("type", mediaType);
                startActivity(searchIntent);
                break;
            // A retry after an error always restarts from page 1 of the current type.
            case R.id.error_error:
                currentPage = 1;
                totalPages = 1;
                loadData(currentPage);
                break;
            case R.id.error_network:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    currentPage = 1;
                    totalPages = 1;
                    loadData(currentPage);
                } else {
                    showToast(getString(R.string.request_check_net));
                }
                break;
            // Tapping the tab that is already selected does nothing. Another tab resets paging and
            // loads page 1 of the new type, and onResponse drops any reply still arriving for the
            // old type.
            case R.id.type_article:
                if (!mediaType.equals(MediaType.ARTICLE)) {
                    currentPage = 1;
                    totalPages = 1;
                    mediaType = MediaType.ARTICLE;
                    loadData(currentPage);
                }
                break;
            case R.id.type_image:
                if (!mediaType.equals(MediaType.IMAGE)) {
                    currentPage = 1;
                    totalPages = 1;
                    mediaType = MediaType.IMAGE;
                    loadData(currentPage);
                }
                break;
            case R.id.type_audio:
                if (!mediaType.equals(MediaType.AUDIO)) {
                    currentPage = 1;
                    totalPages = 1;
                    mediaType = MediaType.AUDIO;
                    loadData(currentPage);
                }
                break;
            case R.id.type_video:
                if (!mediaType.equals(MediaType.VIDEO)) {
                    currentPage = 1;
                    totalPages = 1;
                    mediaType = MediaType.VIDEO;
                    loadData(currentPage);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request, so every failure path has to step it
        // back for the next load-more to ask for the same page again.
        loadData(++currentPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity resumes, the current type's rows are redrawn, provided that
        // adapter has been built.
        if (mediaType == MediaType.ARTICLE && articleAdapter != null) {
            articleAdapter.notifyDataSetChanged();
        } else if (mediaType == MediaType.IMAGE && imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        } else if (mediaType == MediaType.AUDIO && audioAdapter != null) {
            audioAdapter.notifyDataSetChanged();
        } else if (mediaType == MediaType.VIDEO && videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        // In single-select mode, a non-empty map ends the activity on resume with its first entry.
        // HashMap order decides which entry that is when several are held.
        if (maxSelect == 1 && selectedMedia.size() >= 1) {
            Iterator<Map.Entry<Object, Object>> hashMapEntries = selectedMedia.entrySet().iterator();
            if (hashMapEntries.hasNext()) {
                Map.Entry<Object, Object> selectedEntry = hashMapEntries.next();
                MediaItem mediaItem = (MediaItem) selectedEntry.getValue();
                Intent intent = new Intent();
                // The cast follows the item's own type rather than the current tab, so an item of
                // another type is still returned with its own class.
                if (mediaItem.getMediaType() == MediaType.ARTICLE) {
                    intent.putExtra("bundle", (MediaArticle) mediaItem);
                } else if (mediaItem.getMediaType() == MediaType.IMAGE) {
                    intent.putExtra("bundle", (MediaImage) mediaItem);
                } else if (mediaItem.getMediaType() == MediaType.AUDIO) {
                    intent.putExtra("bundle", (MediaAudio) mediaItem);
                } else if (mediaItem.getMediaType() == MediaType.VIDEO) {
                    intent.putExtra("bundle", (MediaVideo) mediaItem);
                }
                setResult(1010, intent);
                finish();
            }
        }
    }

    @Override
    public void onMediaSelected(final int position) {
        // position indexes mediaItems, the same list the current adapter shows.
        MediaItem mediaItem = mediaItems.get(position);
        LogUtils.log(tag, "position", mediaItem.getMediaId());
        // Single selection returns the tapped item at once; here the cast follows the current
        // tab's type.
        if (maxSelect == 1) {
            Intent intent = new Intent();
            if (mediaType == MediaType.ARTICLE) {
                intent.putExtra("bundle", (MediaArticle) mediaItem);
            } else if (mediaType == MediaType.IMAGE) {
                intent.putExtra("bundle", (MediaImage) mediaItem);
            } else if (mediaType == MediaType.AUDIO) {
                intent.putExtra("bundle", (MediaAudio) mediaItem);
            } else if (mediaType == MediaType.VIDEO) {
                intent.putExtra("bundle", (MediaVideo) mediaItem);
            }
            setResult(1010, intent);
            finish();
        } else {
            HashMap<Object, Object> hashMap = selectedMedia;
            // Multi-selection: an id already in the map is ignored, so tapping twice does not add
            // it twice. New ids are accepted only while fewer than 50 are held; the 51st shows a
            // toast instead.
            if (!(hashMap.containsKey(mediaItem.getMediaId()))) {
                if (hashMap.size() < 50) {
                    hashMap.put(mediaItem.getMediaId(), mediaItem);
                    if (mediaType == MediaType.ARTICLE) {
                        articleAdapter.notifyDataSetChanged();
                    } else if (mediaType == MediaType.IMAGE) {
                        imageAdapter.notifyDataSetChanged();
                    } else if (mediaType == MediaType.AUDIO) {
                        audioAdapter.notifyDataSetChanged();
                    } else if (mediaType == MediaType.VIDEO) {
                        videoAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast("最多可添加50个商品");
                }
            }
        }
    }

    /**
     * Left empty; this screen only adds items.
     */
    @Override
    public void onMediaDeleted(final int position) {
    }

    @Override
    public void onMediaMoved(final int position) {
    }

    /**
     * Three outcomes. If the page is beyond a known total, the footer shows no more. If offline,
     * the first page shows the state view and a later page is stepped back. Otherwise a GET is
     * made. Example: totalPages 3, load-more raises currentPage to 4, and 4 > 3 gives showNoMore
     * with no request.
     */
    private void loadData(int page) {
        if (page > totalPages && totalPages != 0) {
            loadMoreListView.showNoMore();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline on the first page, the state view is shown instead of a toast; a later page
            // steps currentPage back so the next load-more asks for it again. Either way the
            // load-more footer is released.
            if (page == 1) {
                setLoadingState(true);
            } else {
                showToast(getString(R.string.request_check_net));
                currentPage--;
            }
            loadMoreListView.loadComplete();
        } else {
            // A first-page request resets the total and shows the list with a progress indicator,
            // so a tab switch or retry starts clean.
            if (page == 1) {
                totalPages = 1;
                setListState(false);
                showProgress();
            }
            GetBuilder builder = OkHttpClientManager.getBuilder();
            // The server's type codes are 1 article, 2 image, 3 audio, 4 video.
            if (mediaType.equals(MediaType.ARTICLE)) {
                builder.addParam("type", "1");
            } else if (mediaType.equals(MediaType.IMAGE)) {
                builder.addParam("type", "2");
            } else if (mediaType.equals(MediaType.AUDIO)) {
                builder.addParam("type", "3");
            } else if (mediaType.equals(MediaType.VIDEO)) {
                builder.addParam("type", "4");
            }
            // Captures the type for this request, so the reply can be checked against the tab that
            // is current when it arrives.
            final MediaType requestType = mediaType;
            builder.addParam("page", String.valueOf(page));
            // Ten items per page; pages past totalPages are never requested.
            builder.addParam("perPage", String.valueOf(10));
            builder.url("http://api.media-shop.example/wemedia/list");
            builder.build()
                    .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception exception) {
                    dismissProgress();
                    exception.printStackTrace();
                    loadMoreListView.loadComplete();
                    showToastById(R.string.fail_load);
                    LogUtils.log(tag, "onError", exception.toString());
                    handler.sendEmptyMessage(1004);
                }

                @Override
                public void onResponse(String result) {
                    // If the user switched tabs while this request was in flight, the reply is
                    // dropped. For example, an article reply that arrives after the audio tab was
                    // chosen never reaches the audio list.
                    if (requestType != mediaType) {
                        return;
                    }
                    dismissProgress();
                    loadMoreListView.loadComplete();
                    LogUtils.log(tag, "onSuccess", result);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                    // A missing or unparseable statusCode yields -1 and goes to the default
                    // branch, which shows the server's "msg" and reports failure.
                    switch (JsonUtils.getInt(jsonObject, "statusCode", -1)) {
                        case 0:
                            // The first page replaces the list, and later pages append to it.
                            if (page == 1) {
                                mediaItems.clear();
                            }
                            JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            // A missing "pages" gives 0, which switches off the no-more check in
                            // loadData.
                            totalPages = JsonUtils.getInt(data, "pages", 0);
                            ArrayList<MediaItem> items = JsonParser2.parseMediaList(
                                    JsonUtils.getJSONArray(data, "source", new JSONArray()));
                            mediaItems.addAll(items);
                            handler.sendEmptyMessage(1003);
                            break;
                        case 1:
                            // A status of 1 sends no handler message, so any advance made by
                            // onLoadMore is stepped back here.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String message = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(message);
                            handler.sendEmptyMessage(1004);
                            break;
                    }
                }
            });
        }
    }

    // 1003: a page was loaded, 1004: loading failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:
                    dismissProgress();
                    // An empty list can only occur after a first page with no items, and it shows
                    // the empty state instead of an adapter.
                    if (mediaItems != null && mediaItems.size() == 0) {
                        setListState(true);
                    } else {
                        setListState(false);
                        if (mediaType.equals(MediaType.ARTICLE)) {
                            // On page 1 a new adapter is built over mediaItems, attached to the
                            // list, and given this activity as its listener. On later pages only a
                            // redraw is needed, because the adapter already holds the same list.
                            if (currentPage == 1) {
                                articleAdapter = new MediaArticleAdapter(MediaAddInsetActivity.this,
                                                                         mediaItems);
                                articleAdapter.setInsertListener(MediaAddInsetActivity.this);
                                loadMoreListView.setAdapter(articleAdapter);
                            } else {
                                articleAdapter.notifyDataSetChanged();
                            }
                        } else if (mediaType.equals(MediaType.IMAGE)) {
                            if (currentPage == 1) {
                                imageAdapter = new ImageAdapter(MediaAddInsetActivity.this, mediaItems);
                                imageAdapter.setInsertListener(MediaAddInsetActivity.this);
                                loadMoreListView.setAdapter(imageAdapter);
                            } else {
                                imageAdapter.notifyDataSetChanged();
                            }
                        } else if (mediaType.equals(MediaType.AUDIO)) {
                            if (currentPage == 1) {
                                audioAdapter = new MediaAudioAdapter(MediaAddInsetActivity.this, mediaItems);
                                audioAdapter.setInsertListener(MediaAddInsetActivity.this);
                                loadMoreListView.setAdapter(audioAdapter);
                            } else {
                                audioAdapter.notifyDataSetChanged();
                            }
                        } else if (mediaType.equals(MediaType.VIDEO)) {
                            if (currentPage == 1) {
                                videoAdapter = new VideoAdapter(MediaAddInsetActivity.this, mediaItems);
                                videoAdapter.setInsertListener(MediaAddInsetActivity.this);
                                loadMoreListView.setAdapter(videoAdapter);
                            } else {
                                videoAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 1004:
                    dismissProgress();
                    // A failed first page shows the error view, which retries on a tap. A failed
                    // later page steps currentPage back so the next load-more asks for it again.
                    if (currentPage == 1) {
                        setErrorState(true);
                    } else {
                        currentPage--;
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In multi-select mode, the back key sets the same MediaBundle result as the header back
        // button. The default handling then finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && maxSelect != 1) {
            Intent intent = new Intent();
            MediaExtra bundle = new MediaBundle();
            bundle.setExtras(selectedMedia);
            intent.putExtra("bundle", bundle);
            setResult(1010, intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
