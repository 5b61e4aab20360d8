/*
 * Drives a form for creating or editing a reprinted video entry. The entry has a title, author,
 * source, video address, category, column, summary, cover, linked book, four visibility flags and
 * a list of attached goods and media. The form is posted to the add or the update endpoint. When a
 * 'video' extra is present, onCreate fetches its detail; applyDetailJson parses it into the
 * MediaVideo field and showVideoInfo copies it into the form and sets edited. Picked values live
 * in shared fields that collectFormParams reads. Cover images go through pick or capture, then
 * crop, then upload, and the returned address is stored as coverPath.
 */
package com.syrilio.android.client.ui.media.video;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.ui.media.ColumnPopupWindow;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaImageLibraryActivity;
import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * 创建转载视频
 */
public class MyVideoReprintActivity extends BaseActivity implements View.OnClickListener,ColumnPopupWindow.OnColumnSelectListener,OnMediaActionListener {

    private TextView titleText;
    private ImageView titleBackView;
    private Button saveButton;
    private ScrollView scrollView;
    private ImageView coverImageView;
    private TextView coverChangeText;
    private TextView bookUpText;
    private Button bookChangeButton;
    private EditText videoNameInput;
    private EditText videoAuthorInput;
    private EditText videoSourceInput;
    private TextView typeText;
    private TextView columnText;
    private EditText videoUrlInput;
    private TextView contentText;
    private TextView mediaTitleText;
    private LinearLayout commentLayout;
    private CheckBox commentCheck;
    private LinearLayout outLayout;
    private CheckBox outCheck;
    private LinearLayout productLayout;
    private CheckBox productCheck;
    private LinearLayout libLayout;
    private CheckBox libCheck;
    private ListView mediaListView;
    private Button settingButton;
    private Button completeButton;
    private Button addGoodButton;
    private Button addMediaButton;
    /**
     * Category choices for the type dialog. The list is replaced with an empty one when loading
     * starts and filled on statusCode 0. A failure or any other code sets it to null, and
     * showTypeDialog then only shows an error toast.
     */
    private ArrayList<SortInfo> categories;
    /**
     * Topic choices for the column popup, reloaded on every onResume. After a failed load it is
     * null and showColumnPopup only shows a toast; an empty list still opens the popup.
     */
    private ArrayList<SortInfo> columns;
    /**
     * Selected category id. It is required by collectFormParams and comes either from the type
     * dialog or from the detail response.
     */
    private String categoryId;
    /**
     * Selected topic id from the column popup or the detail response. It is optional and is only
     * sent when non-empty.
     */
    private String topicId;
    private View visibleLine;
    private View visibleLayout;
    /**
     * Cover image address sent as primaryImage. It is set from the upload response, the image
     * library result or the detail response, and it must be non-empty before submitting.
     */
    private String coverPath;
    private ImagePicker imagePicker;
    private PhotoPopup photoPopup;
    /**
     * Video being edited, or a fresh MediaVideo when no 'video' extra arrived, so it is non-null
     * after initData. Its summary, not the text shown in contentText, is what gets submitted.
     */
    private MediaVideo video;
    /**
     * This is the list instance handed to MediaAddAdapter. Its contents are changed in place and
     * never reassigned, so the adapter keeps seeing the same list.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * Chosen goods and media keyed by media id. The map is passed to the add screens so they know
     * what is already selected, and it is replaced wholesale when they return.
     */
    private HashMap<Object,Object> selectedItemMap = new HashMap<>();
    private MediaAddAdapter mediaAdapter;
    /**
     * The four visibility flags start true. They become the '1' or '0' values of openComment,
     * status, relMershandise and forShare.
     */
    private boolean commentVisible = true;
    private boolean outVisible = true;
    private boolean productVisible = true;
    private boolean libVisible = true;
    private Book selectedBook;
    /**
     * Set only by showVideoInfo. It decides whether the complete button calls the update endpoint
     * or the add endpoint.
     */
    private boolean edited;

    /**
     * Bound to the thread that constructs the activity. The code posts scroll runnables to it and
     * sends no messages, so handleMessage does nothing beyond the base class.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_reprint);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        // Default title for a new reprint; showVideoInfo replaces it when editing.
        titleText.setText("转载视频");
        titleBackView = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        saveButton.setText("保存");

        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        coverImageView = (ImageView)findViewById(R.id.layer_image);
        coverChangeText = (TextView)findViewById(R.id.cover_image_change);
        bookUpText = (TextView)findViewById(R.id.book_up);
        bookChangeButton = (Button)findViewById(R.id.book_change);
        videoNameInput = (EditText)findViewById(R.id.video_name);
        videoAuthorInput = (EditText)findViewById(R.id.video_author);
        videoSourceInput = (EditText)findViewById(R.id.video_source);
        typeText = (TextView)findViewById(R.id.video_type);
        columnText = (TextView)findViewById(R.id.video_column);
        videoUrlInput = (EditText)findViewById(R.id.video_url);
        contentText = (TextView)findViewById(R.id.video_content);
        mediaTitleText = (TextView)findViewById(R.id.media_title);
        visibleLine = findViewById(R.id.visible_line);
        visibleLayout = findViewById(R.id.visible_linear);
        commentLayout = (LinearLayout)findViewById(R.id.video_visible_comment);
        commentCheck = (CheckBox)findViewById(R.id.video_visible_comment_check);
        outLayout = (LinearLayout)findViewById(R.id.video_visible_out);
        outCheck = (CheckBox) findViewById(R.id.video_visible_out_check);
        productLayout = (LinearLayout)findViewById(R.id.video_visible_product);
        productCheck = (CheckBox) findViewById(R.id.video_visible_product_check);
        libLayout = (LinearLayout)findViewById(R.id.video_visible_lib);
        libCheck = (CheckBox) findViewById(R.id.video_visible_lib_check);
        mediaListView = (ListView)findViewById(R.id.media_list);
        settingButton = (Button)findViewById(R.id.video_setting);
        completeButton = (Button)findViewById(R.id.video_complete);
        addGoodButton = (Button)findViewById(R.id.video_add_good);
        addMediaButton = (Button)findViewById(R.id.video_add_media);
    }

    @Override
    protected void initData() {
        // All these views share the single onClick switch, which tells them apart by view id.
        titleBackView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        bookUpText.setOnClickListener(this);
        bookChangeButton.setOnClickListener(this);
        coverChangeText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        columnText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentCheck.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        outCheck.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        productCheck.setOnClickListener(this);
        libLayout.setOnClickListener(this);
        libCheck.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);

        // ImagePicker launches the camera or the gallery. Later, in onActivityResult, it turns the
        // returned intent into a file path.
        imagePicker = new ImagePicker(this);

        mediaItems = new ArrayList<>();
        // The adapter holds this same list. This activity is its listener, so row deletions come
        // back through onMediaDeleted.
        mediaAdapter = new MediaAddAdapter(this,mediaItems,false);
        mediaAdapter.setListener(this);
        mediaListView.setAdapter(mediaAdapter);

        // Categories are requested before the edit detail and both run in parallel. The type
        // dialog only works once this response has filled the list.
        loadCategories();

        // 如果是修改
        Intent intent = getIntent();
        // A 'video' extra means edit mode. Only its media id is used here; the rest of the form is
        // filled when the detail request returns.
        video = (MediaVideo)intent.getSerializableExtra("video");
        // A book passed by the caller is shown at once. In edit mode, showVideoInfo later replaces
        // selectedBook with the video's media set from the detail response.
        selectedBook = (Book)intent.getSerializableExtra("book");
        if(selectedBook != null){
            bookUpText.setText(selectedBook.getName());
            bookChangeButton.setText("更换");
        }
        if(video != null){
            loadVideoDetail(video.getMediaId());
        } else {
            // A blank object keeps video non-null, since collectFormParams, the summary editor,
            // onNewIntent and the upload callback all read or write it.
            video = new MediaVideo();
        }
    }

    /**
     * Builds the add or update request body from the inputs and the shared fields. It returns null
     * after showing a toast when a required value is missing, and both submit methods then send
     * nothing.
     */
    private HashMap<String,Object> collectFormParams(){
        // 必填参数
        String title = videoNameInput.getText().toString();
        String author = videoAuthorInput.getText().toString();
        String source = videoSourceInput.getText().toString();
        String videoUrl = videoUrlInput.getText().toString();
        // The summary comes from the video object, which holds the HTML from the rich-text editor,
        // not the stripped text shown in contentText.
        String summary = video.getSummary();
        // Each flag maps true to '1' and false to '0'. For example, outVisible false sends status
        // '0' and libVisible true sends forShare '1'.
        String openComment = commentVisible ? "1" : "0";
        String status = outVisible ? "1" : "0";
        String forShare = libVisible ? "1" : "0";
        String realMerchandise = productVisible ? "1" : "0";

        // Checks run in the order title, video address, category, cover, and stop at the first
        // gap, so a tap shows only one message.
        if(StringUtils.isEmpty(title)) {
            showToastById(R.string.active_title_hint);
            videoNameInput.requestFocus();
            return null;
        }
        if(StringUtils.isEmpty(videoUrl)) {
            showToastById(R.string.please_generic_code);
            videoUrlInput.requestFocus();
            return null;
        }
        if(StringUtils.isEmpty(categoryId)){
            showToastById(R.string.please_choose_type);
            // performClick opens the type dialog, so the user can pick the missing category right
            // away.
            typeText.performClick();
            return null;
        }
        if(StringUtils.isEmpty(coverPath)){
            showToastById(R.string.please_add_main_image);
            // Clicking the cover opens the photo popup, which starts the pick, crop and upload
            // flow that sets coverPath.
            coverImageView.performClick();
            return null;
        }

        String _videoUrl = videoUrl.replaceAll("https://","http://");
        HashMap<String,Object> params = new HashMap<>();
        // bookIds is sent only when a book is chosen, and topicId below follows the same rule.
        // Author, source and summary are always put, even when empty.
        if(selectedBook != null) {
            params.put("bookIds", selectedBook.getId());
        }
        params.put("author",author);
        params.put("categoryId",categoryId);
        params.put("content",_videoUrl);
        params.put("summary",summary);
        params.put("title",title);
        if(!StringUtils.isEmpty(topicId)){
            params.put("topicId",topicId);
        }
        params.put("source",source);
        params.put("openComment",openComment);
        params.put("forShare",forShare);
        params.put("relMershandise",realMerchandise);
        params.put("status",status);
        params.put("primaryImage",coverPath);
        // wemediaType and type are fixed values in every body this method builds.
        params.put("wemediaType","1");
        params.put("type","4");
        return params;
    }

    // 获取类型
    private void loadCategories() {
        // The list is created before the request so a successful response can append to it; the
        // dialog treats null or empty as not loaded.
        categories = new ArrayList<>();
        OkHttpClientManager.getBuilder()
                .url("https://api.media-app.example/wemedia/list-category")
                .addParam("wemediaType", String.valueOf(4))
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        categories = null;
                        LogUtils.logError(tag, "onError", e.toString());
                    }
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        // A missing or unparsable statusCode falls back to -1 and takes the
                        // default branch, which sets the list to null.
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONArray dataArray = JsonUtils.getJSONArray(object, "data", new JSONArray());
                                // Each element of data becomes a SortInfo; the type dialog uses
                                // its id and its name.
                                ArrayList<SortInfo> infoList = JsonParser2.parseSortedNames(dataArray);
                                categories.addAll(infoList);
                                break;
                            default:
                                categories = null;
                                break;
                        }
                    }
                });
    }

    // 获取栏目
    private void loadTopics(){
        // Called from onResume, so the list is replaced on every return to this screen. Until the
        // new response arrives, showColumnPopup sees an empty list.
        columns = new ArrayList<>();
        OkHttpClientManager.getBuilder()
                .url("https://api.media-app.example/wemedia/topic/list")
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        columns = null;
                        LogUtils.logError(tag, "onError", e.toString());
                    }
                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        // Only statusCode 0 keeps the list; any other code, like a network
                        // failure, sets it to null so the popup reports an error.
                        switch (statusCode) {
                            case 0:
                                JSONArray dataArray = JsonUtils.getJSONArray(object, "data", new JSONArray());
                                ArrayList<SortInfo> infoList = JsonParser2.parseSortedTopics(dataArray);
                                columns.addAll(infoList);
                                break;
                            default:
                                columns = null;
                                break;
                        }
                    }
                });
    }

    // 创建转载视频
    private void submitNewVideo(){
        // A null result means validation failed and a toast was already shown, so no request is
        // built.
        HashMap<String,Object> params = collectFormParams();
        if(params != null){
            showProgress("正在创建视频");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.media-app.example/wemedia/add").setParams(params);
            // Each attached item adds one header: goods and services under shopMerchandiseIds,
            // anything else under wemediaIds. Several items therefore produce repeated header
            // names, not one joined value.
            if(mediaItems != null && mediaItems.size() > 0){
                for(int i=0; i < mediaItems.size(); i++){
                    MediaItem item = mediaItems.get(i);
                    if(item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)){
                        builder.addHeader(new Header("shopMerchandiseIds",item.getMediaId()));
                    } else {
                        builder.addHeader(new Header("wemediaIds",item.getMediaId()));
                    }
                }
            }
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    // On failure the screen stays open with its values intact, so the user can tap
                    // complete again.
                    showToastById(R.string.fail_establish);
                }

                @Override
                public void onSuccess(String response) {
                    // Both callbacks dismiss the progress dialog first, so it does not stay up
                    // after the request ends.
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    // statusCode 0 returns result code 1010 to the caller and closes the screen. 1
                    // opens login and keeps the form. Any other code shows the server's msg, which
                    // may be empty.
                    switch (statusCode) {
                        case 0:
                            showToast(getString(R.string.success_create));
                            setResult(1010);
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(object,"msg","");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    // 更新视频
    private void submitVideoUpdate(){
        // Uses the same validation and body as the add request, plus wemediaId taken from the
        // video's media id to name the entry being changed.
        HashMap<String,Object> params = collectFormParams();
        if(params != null){
            showProgress("修改视频信息");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.media-app.example/wemedia/update").setParams(params).addParam("wemediaId",video.getMediaId());
            if(mediaItems != null && mediaItems.size() > 0){
                for(int i=0; i < mediaItems.size(); i++){
                    MediaItem item = mediaItems.get(i);
                    // Attachments are encoded exactly as in submitNewVideo, one header per item.
                    if(item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)){
                        builder.addHeader(new Header("shopMerchandiseIds",item.getMediaId()));
                    } else {
                        builder.addHeader(new Header("wemediaIds",item.getMediaId()));
                    }
                }
            }

            builder.build().enqueue(new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_update);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                    // Outcomes mirror submitNewVideo, including result code 1010 on success.
                    switch (statusCode) {
                        case 0:
                            showToast(getString(R.string.success_modify));
                            setResult(1010);
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(object,"msg","");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }


    // 获取视频详情
    private void loadVideoDetail(String mediaId) {
        // The progress dialog is up until the detail answers. On failure it is only dismissed and
        // logged, leaving the form empty and edited false.
        showProgress(getString(R.string.obtain_video_info));
        OkHttpClientManager
                .getBuilder().addParam("wemediaId",mediaId)
                .url("https://api.media-app.example/wemedia/detail")
                .build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        JSONObject dataObject = JsonUtils.getJSONObject(object, "data", new JSONObject());
                        // Only a statusCode 0 response fills the form. applyDetailJson ends by
                        // calling showVideoInfo, which sets edited.
                        applyDetailJson(dataObject);
                        break;
                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;
                    default:
                        String msg = JsonUtils.getString(object,"msg","");
                        showToast(msg);
                        break;
                }

            }
        });
    }
    // 上传封面
    private void uploadCoverImage(String path){
        // Without network only a toast is shown. With network, a path whose file does not exist is
        // skipped with no message.
        if(NetworkUtils.isNetworkAvailable(this)){
            File file = new File(path);
            if(file.exists()) {
                showProgress();
                OkHttpClientManager
                        .postBuilder()
                        .url("https://api.media-app.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .enqueue(new StringCallback() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                                showToastById(R.string.fail_server);
                            }
                            @Override
                            public void onSuccess(String response) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", response);
                                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                                int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                                switch (statusCode) {
                                    case 0:
                                        showToast(getString(R.string.success_upload));
                                        // The server's image address becomes coverPath, so
                                        // submitting sends the uploaded copy, not the local crop
                                        // path.
                                        NetImage image = JsonParser2.parseWemediaImage(object);
                                        coverPath = image.getUrl();
                                        video.setImgUrl(coverPath);
                                        ImageLoader.getInstance().displayImage(coverPath,coverImageView);
                                        // The change label appears once a cover exists;
                                        // showVideoInfo does the same for a loaded cover.
                                        coverChangeText.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        String msg = JsonUtils.getString(object, "msg", "");
                                        showToast(msg);
                                        break;
                                }
                            }
                        });
            }
        } else {
            showToast(getString(R.string.request_check_net));
        }
    }

    // 解析
    private void applyDetailJson(JSONObject dataObject){
        // 解析视频商品服务数据
        JSONArray goodArray = JsonUtils.getJSONArray(dataObject, "shopMerchandiseList", new JSONArray());
        // Goods and services are added first, then linked media, so the list shows them in that
        // order. Both arrays default to empty when their key is missing.
        if(goodArray != null && goodArray.length() > 0){
            ArrayList<? extends MediaItem> goodList = JsonParser2.parseBanners(goodArray);
            mediaItems.addAll(goodList);
        }
        // 解析关联媒体
        JSONArray imageArray = JsonUtils.getJSONArray(dataObject, "wemediaList", new JSONArray());
        if(imageArray != null && imageArray.length() > 0){
            ArrayList<MediaItem> items = JsonParser2.parseMixedItems(imageArray);
            mediaItems.addAll(items);
        }
        // Rebuilds the selection map from the list, keyed by media id. Two items with the same id
        // leave one map entry but two list rows.
        for(int i = 0; i < mediaItems.size(); i++){
            MediaItem item = mediaItems.get(i);
            selectedItemMap.put(item.getMediaId(),item);
        }

        // 解析书籍
        JSONArray bookArray = JsonUtils.getJSONArray(dataObject, "bookList", new JSONArray());
        // Only the first element of bookList is used; it is stored as the video's media set and
        // read back as selectedBook. A malformed element is logged and skipped.
        if(bookArray.length() > 0) {
            try {
                JSONObject bookObject = bookArray.getJSONObject(0);
                Book book = JsonParser2.parseBook(bookObject);
                video.setMediaSet(book);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Missing string fields fall back to empty strings here, which the isEmpty checks in
        // showVideoInfo treat like blank values.
        video.setId(JsonUtils.getString(dataObject,"id",""));
        video.setCategoryId(JsonUtils.getString(dataObject,"categoryId",""));
        video.setCategoryName(JsonUtils.getString(dataObject,"categoryName",""));
        video.setName(JsonUtils.getString(dataObject,"title",""));
        video.setAuthor(JsonUtils.getString(dataObject,"author",""));
        video.setSource(JsonUtils.getString(dataObject,"source",""));
        video.setSummary(JsonUtils.getString(dataObject,"summary",""));
        video.setColumnId(JsonUtils.getString(dataObject,"topicId",""));
        video.setColumn(JsonUtils.getString(dataObject,"topicName",""));
        video.setVideoUrl(JsonUtils.getString(dataObject,"content",""));
        video.setImgUrl(JsonUtils.getString(dataObject,"primaryImage",""));
        String openComment = JsonUtils.getString(dataObject, "openComment", "");
        String status = JsonUtils.getString(dataObject, "status", "");
        String forShare = JsonUtils.getString(dataObject, "forShare", "");
        String realMerchant = JsonUtils.getString(dataObject, "relMershandise", "");
        // Only the exact string '1' turns a flag on. '0', a missing key or any other value leaves
        // it off; for example, an absent forShare gives isVisibleLib false.
        video.setVisibleComment(openComment.equals("1"));
        video.setVisibleOut(status.equals("1"));
        video.setVisibleLib(forShare.equals("1"));
        video.setVisibleProduct(realMerchant.equals("1"));
        // Must run after the fields above are set, since showVideoInfo copies them into the inputs
        // and into the shared fields.
        showVideoInfo(video);
    }


    /**
     * Copies a loaded video into the form and the shared fields. Setting edited here is what
     * switches the complete button to the update path.
     */
    private void showVideoInfo(MediaVideo item){
        LogUtils.logError(tag,"setVideoToUI",item.toString());
        // 如果有数据，就代表是编辑
        edited = true;
        // These three fields feed collectFormParams. An edited entry whose detail carried a
        // category and a cover therefore passes validation without picking them again.
        categoryId = video.getCategoryId();
        topicId = video.getColumnId();
        coverPath = video.getImgUrl();
        String categoryName = item.getCategoryName();
        videoNameInput.setText(item.getName());
        String author = item.getAuthor();
        videoAuthorInput.setText(StringUtils.isEmpty(author) ? "" : author);
        String url = item.getVideoUrl();
        videoUrlInput.setText(StringUtils.isEmpty(url) ? "" : url);
        typeText.setText(StringUtils.isEmpty(categoryName) ? "" : categoryName);
        String column = item.getColumn();
        columnText.setText(StringUtils.isEmpty(column) ? "" : column);
        String source = item.getSource();
        videoSourceInput.setText(StringUtils.isEmpty(source) ? "" : source);
        String summary = item.getSummary();
        // The summary HTML is reduced to plain text with all tags removed, then the '&nbsp;'
        // entity text is dropped; for example, '<p>A&nbsp;B</p>' shows as 'AB'.
        contentText.setText(StringUtils.isEmpty(summary) ? "" : Jsoup.clean(summary, Whitelist.none()).replaceAll("&nbsp;",""));
        ImageLoader.getInstance().displayImage(coverPath,coverImageView);
        // 是否显示评论
        commentVisible = item.isVisibleComment();
        outVisible = item.isVisibleOut();
        productVisible = item.isVisibleProduct();
        libVisible = item.isVisibleLib();
        commentCheck.setChecked(commentVisible);
        outCheck.setChecked(outVisible);
        productCheck.setChecked(productVisible);
        libCheck.setChecked(libVisible);
        // The list already holds the items added in applyDetailJson. Notifying the adapter makes
        // them appear.
        mediaAdapter.notifyDataSetChanged();

        if(mediaItems.size() > 0){
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        // The list sits inside the ScrollView. ViewUtils.setListViewHeight is called after each
        // content change here, in handleMediaResult and in onMediaDeleted.
        ViewUtils.setListViewHeight(mediaListView);
        // This replaces any book passed in the launching intent with the video's media set.
        selectedBook = video.getMediaSet();
        if(selectedBook != null){
            bookUpText.setText(selectedBook.getName());
            bookChangeButton.setText("更换");
        }
        if(!StringUtils.isEmpty(coverPath)) {
            coverChangeText.setVisibility(View.VISIBLE);
        }
        titleText.setText("编辑转载视频");
        // wemediaType is not set by applyDetailJson, so this value comes from the video object
        // passed in the intent. '3' locks the text inputs, the summary and the cover, and hides
        // the visibility section.
        if(video.getWemediaType().equals("3")){
            titleText.setText("编辑引用视频");
            visibleLine.setVisibility(View.GONE);
            visibleLayout.setVisibility(View.GONE);
            // Locked inputs keep their loaded values, which collectFormParams still reads and
            // submits.
            videoNameInput.setEnabled(false);
            videoNameInput.setFocusable(false);
            videoNameInput.setFocusableInTouchMode(false);
            videoAuthorInput.setEnabled(false);
            videoAuthorInput.setFocusable(false);
            videoAuthorInput.setFocusableInTouchMode(false);
            videoSourceInput.setEnabled(false);
            videoSourceInput.setFocusable(false);
            videoSourceInput.setFocusableInTouchMode(false);
            videoUrlInput.setEnabled(false);
            videoUrlInput.setFocusable(false);
            videoUrlInput.setFocusableInTouchMode(false);
            contentText.setEnabled(false);
            contentText.setClickable(false);
            contentText.setFocusable(false);
            contentText.setFocusableInTouchMode(false);
            coverImageView.setEnabled(false);
            coverImageView.setClickable(false);
            coverImageView.setFocusable(false);
            coverImageView.setFocusableInTouchMode(false);
        }
    }

    // 显示类型Dialog
    private void showTypeDialog(){
        // Opens only when categories loaded with at least one entry. A null list after a failure,
        // or an empty list while loading, shows a toast instead.
        if(categories != null && categories.size() > 0) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            View popupView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            // The dialog window is stretched to full width with 50 px of side padding, and its
            // height wraps its content.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            dialog.setContentView(popupView);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            final SortSingleAdapter adapter = new SortSingleAdapter(categories, this,false);
            // The current choice is matched by display name, not id. The loop does not stop early,
            // so with duplicate names the last match is preselected.
            String currentType = typeText.getText().toString();
            if(!StringUtils.isEmpty(currentType)) {
                int pos = -1;
                for (int i=0; i < categories.size(); i ++) {
                    if (categories.get(i).getName().equals(currentType)) {
                        pos = i;
                    }
                }
                if(pos != -1) {
                    adapter.setSelectedPosition(pos);
                }
            }
            adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    // Tapping an item closes the dialog and stores both the id, used on submit,
                    // and the name, used to preselect next time.
                    dialog.dismiss();
                    categoryId = categories.get(position).getId();
                    typeText.setText(categories.get(position).getName());
                }
            });
            ListView listView = (ListView) popupView.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);
            TextView dialogTitleText = (TextView) popupView.findViewById(R.id.list_title);
            View okView = popupView.findViewById(R.id.ok);
            View cancelView = popupView.findViewById(R.id.cancel);
            dialogTitleText.setText(getString(R.string.please_choose_theme));
            // The OK button is hidden because tapping an item already commits the choice.
            okView.setVisibility(View.GONE);
            // 取消
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            showToastById(R.string.fail_get_type_info);
        }
    }

    // 显示栏目弹窗
    private void showColumnPopup(){
        // Only null blocks the popup. An empty list, as while loadTopics is still pending, still
        // opens it.
        if(columns == null){
            showToastById(R.string.fail_column);
        } else {
            ColumnPopupWindow popupWindow = new ColumnPopupWindow(this,columns);
            View parentView = getWindow().getDecorView();
            popupWindow.setOnColumnSelectListener(this);
            // The second setSoftInputMode call replaces the first, leaving adjust-resize in
            // effect.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // This activity is the listener, so the chosen column comes back through
            // onColumnSelected.
            popupWindow.showAtLocation(parentView,Gravity.BOTTOM,0,0);
        }
    }

    /**
     * Shows a settings dialog whose checkboxes mirror the four visibility flags; the activity
     * fields remain the single source of those values.
     */
    private void showSettingDialog(){
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_book_set_setting, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(popupView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView dialogTitleText = (TextView) popupView.findViewById(R.id.list_title);
        LinearLayout commentLayout = (LinearLayout)popupView.findViewById(R.id.audio_visible_comment);
        CheckBox commentCheck = (CheckBox)popupView.findViewById(R.id.audio_visible_comment_check);
        LinearLayout outLayout = (LinearLayout)popupView.findViewById(R.id.audio_visible_out);
        CheckBox outCheck = (CheckBox)popupView.findViewById(R.id.audio_visible_out_check);
        LinearLayout productLayout = (LinearLayout)popupView.findViewById(R.id.audio_visible_product);
        CheckBox productCheck = (CheckBox)popupView.findViewById(R.id.audio_visible_product_check);
        LinearLayout libLayout = (LinearLayout)popupView.findViewById(R.id.audio_visible_lib);
        CheckBox libCheck = (CheckBox)popupView.findViewById(R.id.audio_visible_lib_check);
        commentCheck.setChecked(commentVisible);
        outCheck.setChecked(outVisible);
        productCheck.setChecked(productVisible);
        libCheck.setChecked(libVisible);
        // The dialog's checkboxes are disabled so they cannot toggle on their own. Clicks on their
        // rows go to onClick under the audio_visible_* ids, which update both the field and the
        // box.
        commentCheck.setEnabled(false);
        outCheck.setEnabled(false);
        productCheck.setEnabled(false);
        libCheck.setEnabled(false);
        commentLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        libLayout.setOnClickListener(this);
        dialogTitleText.setText("设置");
    }

    @Override
    protected void onResume() {
        // Topics are fetched again on each resume, including the first one after onCreate, so the
        // popup reflects the latest list.
        super.onResume();
        // 获取栏目列表
        loadTopics();
    }

    @Override
    public void onClick(View v) {
        // Clicks from this screen, its settings dialog and the photo popup's button ids are all
        // handled here and told apart by view id.
        switch (v.getId()){
            case R.id.title_back:
                // 关闭界面
                finish();
                break;
            case R.id.layer_image:
                // 更改封面
                DisplayUtils.hideKeyboard(v);
                View parentView = getWindow().getDecorView();
                // The cases for btn_take_photo, btn_pick_photo and btn_system_photo below handle
                // this popup's buttons. The reference is kept so those cases can dismiss it.
                photoPopup = new PhotoPopup(this,this,false);
                photoPopup.showAtLocation(parentView, Gravity.CENTER,0,0);
                break;
            case R.id.cover_image_change:
                // The change label and the book text forward to the cover and book-button
                // handlers, so each action has one code path.
                coverImageView.performClick();
                break;
            case R.id.book_up:
                bookChangeButton.performClick();
                break;
            case R.id.book_change:
                // 关联书籍
                showAddMediaDialog();
                break;
            case R.id.audio_visible_comment:
                // A settings-dialog row flips the main form's checkbox and reads it back into the
                // flag. It then sets the dialog's own checkbox, found from the root of the clicked
                // view, to match.
                commentCheck.setChecked(!commentCheck.isChecked());
                commentVisible = commentCheck.isChecked();
                ((CheckBox)v.getRootView().findViewById(R.id.audio_visible_comment_check)).setChecked(commentVisible);
                break;
            case R.id.audio_visible_out:
                outCheck.setChecked(!outCheck.isChecked());
                outVisible = outCheck.isChecked();
                ((CheckBox)v.getRootView().findViewById(R.id.audio_visible_out_check)).setChecked(outVisible);
                break;
            case R.id.audio_visible_product:
                productCheck.setChecked(!productCheck.isChecked());
                productVisible = productCheck.isChecked();
                ((CheckBox)v.getRootView().findViewById(R.id.audio_visible_product_check)).setChecked(productVisible);
                break;
            case R.id.audio_visible_lib:
                libCheck.setChecked(!libCheck.isChecked());
                libVisible = libCheck.isChecked();
                ((CheckBox)v.getRootView().findViewById(R.id.audio_visible_lib_check)).setChecked(libVisible);
                break;
            case R.id.book_add:
                // 关联书籍
                showAddMediaDialog();
                break;
            case R.id.video_type:
                // 类型
                showTypeDialog();
                break;
            case R.id.video_column:
                // 栏目
                showColumnPopup();
                break;
            case R.id.video_content:
                // 视频简介
                Intent rtIntent = new Intent(this, RichEditActivity.class);
                // The editor gets the stored HTML, or an empty string for a new video. onNewIntent
                // accepts a 'rich_text' intent carrying the edited HTML in 'bundle'.
                rtIntent.putExtra("bundle",StringUtils.isEmpty(video.getSummary()) ? "" : video.getSummary());
                rtIntent.putExtra("from",107);
                startActivity(rtIntent);
                break;
            // A tap on the row flips its checkbox by hand, and the flag is then read from the box,
            // so the two stay in step.
            case R.id.video_visible_comment:
                // 是否允许评论
                commentCheck.setChecked(!commentCheck.isChecked());
                commentVisible = commentCheck.isChecked();
                break;
            case R.id.video_visible_out:
                // 是否对外可见
                outCheck.setChecked(!outCheck.isChecked());
                outVisible = outCheck.isChecked();
                break;
            case R.id.video_visible_product:
                // 是否关联商品
                productCheck.setChecked(!productCheck.isChecked());
                productVisible = productCheck.isChecked();
                break;
            case R.id.video_visible_lib:
                // 是否放进素材库
                libCheck.setChecked(!libCheck.isChecked());
                libVisible = libCheck.isChecked();
                break;
            // A tap on the checkbox itself has already toggled it, so these cases only copy its
            // new state into the flag.
            case R.id.video_visible_comment_check:
                commentVisible = commentCheck.isChecked();
                break;
            case R.id.video_visible_out_check:
                outVisible = outCheck.isChecked();
                break;
            case R.id.video_visible_product_check:
                productVisible = productCheck.isChecked();
                break;
            case R.id.video_visible_lib_check:
                libVisible = libCheck.isChecked();
                break;
            case R.id.video_setting:
                // 设置
                showSettingDialog();
                break;
            case R.id.video_add_good:
                // 添加商品
                if(mediaItems.size() >= 50){
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addGoodIntent = new Intent(this,MediaAddGoodActivity.class);
                MediaExtra mediaExtra = new MediaExtra();
                // The current selection map travels to the add screen. A returned map with result
                // code 1007 or 1010 is applied by handleMediaResult.
                mediaExtra.setExtras(selectedItemMap);
                addGoodIntent.putExtra("bundle",mediaExtra);
                startActivityForResult(addGoodIntent,10002);
                break;
            case R.id.video_add_media:
                // 添加媒体
                if(mediaItems.size() >= 50){
                    showToast("添加数量超过限制");
                    return;
                }
                Intent addInsetIntent = new Intent(this,MediaAddInsetActivity.class);
                MediaExtra mediaExtra2 = new MediaExtra();
                mediaExtra2.setExtras(selectedItemMap);
                addInsetIntent.putExtra("bundle",mediaExtra2);
                // Goods and media share request code 10002. onActivityResult keeps that code out
                // of the image branch and handles both by result code.
                startActivityForResult(addInsetIntent,10002);
                break;
            case R.id.video_complete:
                // 完成
                if(edited){
                    submitVideoUpdate();
                } else {
                    submitNewVideo();
                }
                break;
            case R.id.btn_take_photo:
                // 拍摄
                if(photoPopup != null) {
                    photoPopup.dismiss();
                }
                // The result returns through onActivityResult, where imagePicker resolves the file
                // path and cropping starts.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if(photoPopup != null) {
                    photoPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                // 添加系统图库的图片
                if(photoPopup != null) {
                    photoPopup.dismiss();
                }
                Intent libIntent = new Intent(this, MediaImageLibraryActivity.class);
                libIntent.putExtra("from", 6);
                // For this request, onActivityResult accepts result code 1012 and uses the 'data'
                // extra as the cover address directly, skipping crop and upload.
                startActivityForResult(libIntent,10003);
                break;
            default:
                break;
        }
    }

    /**
     * Handles intents delivered to the running screen. A 'good' origin only scrolls to the bottom,
     * a 'rich_text' origin stores the edited summary, and any 'book' extra replaces the selected
     * book.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if(from != null && from.equals("good")){
                // The scroll is posted so it runs after the current message, once pending layout
                // changes have been applied.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else if(from != null && from.equals("rich_text")) {
                String html = intent.getStringExtra("bundle");
                // The raw HTML is kept on the video for submission, while only its tag-free text
                // is shown.
                video.setSummary(html);
                String content = Jsoup.clean(html, Whitelist.none()).replaceAll("&nbsp;","");;
                contentText.setText(StringUtils.isEmpty(content) ? "" : content);
            }
            // A book can arrive here from the scan flow. That flow is started without a request
            // code, so it cannot report through onActivityResult.
            if(intent.getSerializableExtra("book") != null) {
                selectedBook = (Book) intent.getSerializableExtra("book");
                if(selectedBook != null){
                    bookUpText.setText(selectedBook.getName());
                    bookChangeButton.setText("更换");
                }
            }
        }
    }

    // 显示选取图书的方式
    private void showAddMediaDialog(){
        // Offers two ways to pick a book. Scanning starts the capture screen without a request
        // code, while searching uses request code 10001 and is read back in onActivityResult when
        // the result code is 1011.
        final Dialog dialog = new Dialog(this,R.style.ScreenDialog);
        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_book_add,null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50,0,50,0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(popupView);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout scanLayout = (LinearLayout)popupView.findViewById(R.id.linear_scan);
        LinearLayout searchLayout = (LinearLayout)popupView.findViewById(R.id.linear_search);
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyVideoReprintActivity.this, HomeCaptureActivity.class);
                intent.putExtra("from",10006);
                startActivity(intent);
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyVideoReprintActivity.this,BookSearchActivity.class);
                intent.putExtra("from",103);
                startActivityForResult(intent,10001);
            }
        });
    }

    /**
     * Routes results from the child screens. The image if/else, the book check and the result-code
     * switch are independent, so one result can be tested by all three.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK except request 10002 counts as an image result. Request 10005 is the crop
        // result, and every other request code is passed to the picker and then cropped.
        if(resultCode == RESULT_OK && requestCode != 10002) {
            if (requestCode == 10005) {
                if(data != null) {
                    handleCropResult(data);
                }
            } else {
                // imagePicker resolves the path from the request and result codes of its own
                // camera or gallery launches.
                String imgPath = imagePicker.getResultPath(requestCode,resultCode,data);
                // 封面
                startImageCrop(imgPath);
            }
        } else if(requestCode == 10003 && resultCode == 1012) {
            // A library image arrives as an address and becomes the cover as-is, without crop or
            // upload.
            coverPath = data.getExtras().getString("data");
            video.setImgUrl(coverPath);
            ImageLoader.getInstance().displayImage(coverPath,coverImageView);
        }
        // Book search results need result code 1011 and a non-null data intent.
        if (requestCode == 10001 && resultCode == 1011 && data != null) {
            selectedBook = (Book)data.getSerializableExtra("book");
            if(selectedBook != null){
                bookUpText.setText(selectedBook.getName());
                bookChangeButton.setText("更换");
            }
        }
        // Result codes 1007 and 1010 both go to handleMediaResult, whatever the request code.
        switch (resultCode) {
            case 1007:
                handleMediaResult(data);
                break;
            case 1010:
                handleMediaResult(data);
                break;
            default:
                break;
        }
    }


    // 开始裁剪图片
    private void startImageCrop(String imgPath) {
        // Crop runs under request code 10005, so its result reaches handleCropResult.
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", imgPath);
        intent.putExtra("type", "main_image");
        startActivityForResult(intent, 10005);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + imgPath);
    }

    // 上传封面
    private void handleCropResult(Intent data) {
        // An empty path means there is nothing to upload, and the cover stays unchanged.
        String imgPath = data.getStringExtra("path");
        if(!imgPath.isEmpty()) {
            uploadCoverImage(imgPath);
        }
    }

    // 媒体素材添加库
    private void handleMediaResult(Intent data) {
        // The returned map replaces the selection wholesale and the list is rebuilt from it.
        // Clearing and refilling keeps the adapter's list instance.
        mediaItems.clear();
        selectedItemMap.clear();
        MediaExtra mediaExtra = (MediaExtra) data.getSerializableExtra("bundle");
        // The returned map object becomes the new selection, so later deletions and the next add
        // screen work on it.
        selectedItemMap = mediaExtra.getExtras();
        mediaItems.addAll(MediaListUtil.toMediaList(selectedItemMap));
        mediaAdapter.notifyDataSetChanged();
        // The media section title is visible only while the list has items.
        if(mediaItems.size() > 0){
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaListView);
        LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        // Scrolls to the bottom so the updated list is in view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }


    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // 删除媒体信息
        String key = mediaItems.get(position).getMediaId();
        selectedItemMap.remove(key);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if(mediaItems.size() > 0){
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaListView);
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onMediaMoved(int position) {

    }

    @Override
    public void onColumnSelected(SortInfo sortInfo) {
        // 选择栏目
        topicId = sortInfo.getId();
        columnText.setText(sortInfo.getName());
    }
}
