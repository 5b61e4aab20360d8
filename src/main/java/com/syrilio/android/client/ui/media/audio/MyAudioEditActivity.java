/*
 * Drives one screen that creates a new audio post or edits an existing one, then submits it to the
 * wemedia endpoints. If the launching intent carries an "audio" extra, the screen loads that
 * post's detail, and fillFromJson and fillUi fill the shared fields and switch the screen into
 * edit mode. Otherwise a blank MediaAudio is used and the complete button creates a new post.
 * Child activities and popups feed their results back through onActivityResult and onNewIntent:
 * the uploaded audio URL, the cover and gallery images, a bound book, the rich-text summary and
 * the attached goods or media. buildSubmitParams checks those shared fields and turns them into
 * the request map used by both createAudio and updateAudio.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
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
import com.syrilio.android.client.utils.FileUtils;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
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
 * 音频编辑
 */
public class MyAudioEditActivity extends BaseActivity implements View.OnClickListener, ColumnPopupWindow.OnColumnSelectListener, OnMediaActionListener {

    /**
     * Started by the take-photo and pick-photo buttons of the photo popup; later turns the
     * activity result into a file path that is sent on to cropping.
     */
    private ImagePicker imagePicker;

    /**
     * Set to true only in fillUi, which runs only after the detail request succeeds, so until then
     * the complete button calls createAudio rather than updateAudio.
     */
    private boolean isEditMode;
    /**
     * Values that are submitted but not typed in: categoryId comes from the type dialog or the
     * detail data, topicId from the column popup, audioUrl from the audio upload response, and
     * coverUrl from a cover upload, a library pick or a chosen book.
     */
    private String categoryId, topicId, audioUrl, coverUrl;

    private TextView titleText;
    private ImageView backImage;
    private Button saveButton;
    //
    private ScrollView scrollView;
    private ImageView coverImage;
    private TextView coverChangeText;
    private TextView bookUpText;
    private Button bookChangeButton;
    private EditText nameEdit, playerEdit, authorEdit, sourceEdit;
    private TextView typeText, columnText, contentText;
    /**
     * Attached goods and media keyed by media id, kept in step with mediaItems; it is handed to
     * the picker activities and replaced wholesale by the map they send back.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();
    private TextView mediaTitleText;
    private LinearLayout audioUpLinear;
    private TextView addAudioText;
    //
    private LinearLayout changeAudioLinear;
    private TextView uploadedNameText;
    private Button changeAudioButton;
    //
    private GridView likeGrid;
    private EditImageAdapter imageAdapter;
    //
    private LinearLayout commentVisibleLayout;
    private CheckBox commentVisibleCheck;
    private LinearLayout outVisibleLayout;
    private CheckBox outVisibleCheck;
    private LinearLayout productVisibleLayout;
    private CheckBox productVisibleCheck;
    private LinearLayout libVisibleLayout;
    private CheckBox libVisibleCheck;
    //
    private ListView mediaList;
    private Button settingButton;
    private Button completeButton;
    //
    private Button addGoodButton, addMediaButton;
    /**
     * Visibility switches sent as "1" or "0"; they default to true for a new post and are
     * overwritten from the detail data in fillUi.
     */
    private boolean commentVisible = true;
    private boolean outVisible = true;
    private boolean productVisible = true;
    private boolean libVisible = true;

    /**
     * Gallery image entries with a trailing "" placeholder that the grid draws as the add tile;
     * real images are always inserted before that placeholder, either at index 0 or at size() - 1.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private MediaAddAdapter mediaAdapter;
    /**
     * Rows shown in mediaList; each one becomes a shopMerchandiseIds or wemediaIds header on
     * submit.
     */
    private ArrayList<MediaItem> mediaItems;

    private PhotoPopup photoDialog;
    /**
     * Filled asynchronously by loadCategories; it stays empty until the response arrives and
     * becomes null if the server returns a non-zero status.
     */
    private ArrayList<SortInfo> categories;
    /**
     * Read only by showColumnDialog; while it is null the column popup is not opened.
     */
    private ArrayList<SortInfo> columns;
    /**
     * Runs on the main looper. Message 10004 comes from the grid's add tile, and the same handler
     * is used to post scroll-to-bottom runnables after the media list changes.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DisplayUtils.hideKeyboard(scrollView);
            switch (msg.what) {
                // The popup receives this activity as its second argument; onClick handles the
                // btn_take_photo, btn_pick_photo and btn_system_photo ids it shows.
                case 10004:
                    //更换手机选择图片
                    View parent = MyAudioEditActivity.this.getWindow().getDecorView();
                    photoDialog = new PhotoPopup(MyAudioEditActivity.this, MyAudioEditActivity.this, false);
                    photoDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    break;
            }
        }
    };
    /**
     * Book bound to the post; when no cover was uploaded, its cover URL is used as primaryImage on
     * submit.
     */
    private Book book;
    /**
     * Model that holds the summary HTML and the loaded detail; it is never null after initData,
     * because a blank instance is created when no "audio" extra was passed.
     */
    private MediaAudio audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_edit);
        // initViews must run first, because initData attaches listeners and adapters to the views
        // it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backImage = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        coverImage = (ImageView) findViewById(R.id.layer_image);
        coverChangeText = (TextView) findViewById(R.id.cover_image_change);
        bookUpText = (TextView) findViewById(R.id.book_up);
        bookChangeButton = (Button) findViewById(R.id.book_change);
        nameEdit = (EditText) findViewById(R.id.audio_name);
        playerEdit = (EditText) findViewById(R.id.audio_player);
        authorEdit = (EditText) findViewById(R.id.audio_author);
        sourceEdit = (EditText) findViewById(R.id.audio_source);
        typeText = (TextView) findViewById(R.id.audio_type);
        columnText = (TextView) findViewById(R.id.audio_column);
        contentText = (TextView) findViewById(R.id.audio_content);
        mediaTitleText = (TextView) findViewById(R.id.media_title);
        audioUpLinear = (LinearLayout) findViewById(R.id.audio_up_linear);
        addAudioText = (TextView) findViewById(R.id.audio_add);
        changeAudioLinear = (LinearLayout) findViewById(R.id.audio_change_linear);
        uploadedNameText = (TextView) findViewById(R.id.audio_up);
        changeAudioButton = (Button) findViewById(R.id.audio_change);
        likeGrid = (GridView) findViewById(R.id.like_grid);
        commentVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_comment);
        commentVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_comment_check);
        outVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_out);
        outVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_out_check);
        productVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_product);
        productVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_product_check);
        libVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_lib);
        libVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_lib_check);
        mediaList = (ListView) findViewById(R.id.media_list);
        settingButton = (Button) findViewById(R.id.audio_setting);
        completeButton = (Button) findViewById(R.id.audio_complete);
        addGoodButton = (Button) findViewById(R.id.audio_add_good);
        addMediaButton = (Button) findViewById(R.id.audio_add_media);
    }

    @Override
    protected void initData() {
        titleText.setText("上传音频");
        saveButton.setText("保存");
        backImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        bookUpText.setOnClickListener(this);
        bookChangeButton.setOnClickListener(this);
        typeText.setOnClickListener(this);
        columnText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        audioUpLinear.setOnClickListener(this);
        addAudioText.setOnClickListener(this);
        uploadedNameText.setOnClickListener(this);
        changeAudioButton.setOnClickListener(this);
        //
        coverImage.setOnClickListener(this);
        coverChangeText.setOnClickListener(this);
        //
        commentVisibleLayout.setOnClickListener(this);
        commentVisibleCheck.setOnClickListener(this);
        outVisibleLayout.setOnClickListener(this);
        outVisibleCheck.setOnClickListener(this);
        productVisibleLayout.setOnClickListener(this);
        productVisibleCheck.setOnClickListener(this);
        libVisibleLayout.setOnClickListener(this);
        libVisibleCheck.setOnClickListener(this);
        //
        settingButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);

        imagePicker = new ImagePicker(this);
        //
        mediaItems = new ArrayList<>();
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        //
        mediaList.setAdapter(mediaAdapter);
        //
        imageUrls.add("");
        imageAdapter = new EditImageAdapter();
        likeGrid.setAdapter(imageAdapter);

        // Started before the intent is read, so categories usually arrive while the user is still
        // filling in the form.
        loadCategories();

        Intent intent = getIntent();
        audio = (MediaAudio) intent.getSerializableExtra("audio");
        // A book passed in at launch also fills the title field; a later detail load may replace
        // it with the post's own book in fillUi.
        book = (Book) intent.getSerializableExtra("book");
        if (book != null) {
            bookUpText.setText(book.getTitle());
            nameEdit.setText(book.getTitle());
            bookChangeButton.setText("更换");
        }
        // An existing post triggers the detail request; the form is filled only after that request
        // succeeds.
        if (audio != null) {
            loadAudioDetail(audio.getMediaId());
        } else {
            audio = new MediaAudio();
        }
    }

    @Override
    public void onColumnSelected(SortInfo column) {
        // Callback from ColumnPopupWindow; it stores the id for submission and the name for
        // display.
        topicId = column.getId();
        columnText.setText(column.getName());
    }

    @Override
    public void onMediaSelected(int index) {
    }

    @Override
    public void onMediaDeleted(int index) {
        // The id is read before the row is removed so the matching mediaMap entry can be dropped
        // too and the two collections stay in step.
        String mediaId = mediaItems.get(index).getMediaId();
        mediaMap.remove(mediaId);

        mediaItems.remove(index);
        mediaAdapter.notifyDataSetChanged();

        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        // The list height is recomputed after every change to mediaItems, as fillUi and
        // applyMediaResult also do.
        ViewUtils.setListViewHeight(mediaList);
        //移动到底部
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onMediaMoved(int index) {
    }

    /**
     * Returns null after showing a toast when a required value is missing; otherwise returns the
     * full request map. Callers send nothing when they get null.
     */
    private HashMap<String, Object> buildSubmitParams() {
        HashMap<String, Object> params = null;

        String name = nameEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String content = audio.getSummary();
        String source = sourceEdit.getText().toString();
        String player = playerEdit.getText().toString();
        // Each boolean flag is sent as the string "1" for true and "0" for false.
        String openComment = commentVisible ? "1" : "0";
        String status = outVisible ? "1" : "0";
        String forShare = libVisible ? "1" : "0";
        String relMerchandise = productVisible ? "1" : "0";

        // Checks run in a fixed order and only the first failure is reported: title, author,
        // category, uploaded audio, and finally a cover or bound book.
        if (StringUtils.isEmpty(name)) {
            showToastById(R.string.active_title_hint);
            nameEdit.requestFocus();
        } else if (StringUtils.isEmpty(author)) {
            showToastById(R.string.please_author_hint);
            authorEdit.requestFocus();
        } else if (StringUtils.isEmpty(categoryId)) {
            showToastById(R.string.please_choose_type);
            // Simulated clicks open the type dialog or the audio chooser, taking the user straight
            // to the missing value.
            typeText.performClick();
        } else if (StringUtils.isEmpty(audioUrl)) {
            showToastById(R.string.please_upload_audio);
            addAudioText.performClick();
        } else if (StringUtils.isEmpty(coverUrl) && book == null) {
            showToast("请选择图书或上传主图");
        } else {
            params = new HashMap<>();

            if (book != null) {
                params.put("bookIds", book.getId());
            }
            //信息
            params.put("author", author);
            params.put("categoryId", categoryId);
            // The uploaded audio URL is sent as the content field, not the summary.
            params.put("content", audioUrl);
            params.put("openComment", openComment);
            params.put("forShare", forShare);
            params.put("relMershandise", relMerchandise);
            params.put("status", status);
            params.put("summary", content);
            params.put("originalUrl", source);
            params.put("player", player);
            params.put("title", name);
            if (!StringUtils.isEmpty(topicId)) {
                params.put("topicId", topicId);
            }
            // If coverUrl is empty, then book is non-null because of the check above, so this
            // fallback cannot dereference a null book.
            params.put("primaryImage", StringUtils.isEmpty(coverUrl) ? book.getCoverUrl() : coverUrl);
            params.put("wemediaType", "1");
            params.put("type", "3");
            //封面url
            ArrayList<String> imgList = new ArrayList<>();
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                if (url.startsWith("http")) {
                    imgList.add(0, url);
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = imgList.size() - 1; i >= 0; i--) {
                stringBuilder.append(imgList.get(i));
                if (i > 0) {
                    stringBuilder.append(",");
                }
            }
            // The last element of imgList is the first remote image in the grid (a in the example
            // above), and it replaces the primaryImage chosen earlier.
            if (imgList.size() > 0) {
                params.put("primaryImage", imgList.get(imgList.size() - 1));
            }

            params.put("imgUrls", stringBuilder.toString());
            LogUtils.logError(tag, "imgUrls", stringBuilder.toString());
        }
        return params;
    }

    private void loadCategories() {
        // A new list is created on every call. A network error leaves it empty, status 0 appends
        // the parsed categories, and any other status sets the field to null; showTypeDialog
        // treats both empty and null as failure.
        categories = new ArrayList<>();
        OkHttpClientManager.getBuilder()
                .url("https://api.audioapp.example/wemedia/list-category").addParam("wemediaType", String.valueOf(3)).build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(object, "statusCode", -1);
                switch (code) {
                    case 0:
                        ArrayList<SortInfo> data = JsonParser2.parseSortList(JsonUtils.getJSONArray(object, "data", new JSONArray()));
                        categories.addAll(data);
                        break;
                    default:
                        categories = null;
                        break;
                }
            }
        });
    }

    /**
     * Sends buildSubmitParams to the add endpoint. On status 0 it sets result 1010 for the caller
     * and closes; on status 1 it opens the login screen; otherwise it shows the server's msg.
     */
    private void createAudio() {
        HashMap<String, Object> params = buildSubmitParams();
        if (params != null) {
            showProgress("正在创建音频");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.audioapp.example/wemedia/add");
            builder.setParams(params);
            //
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem mediaItem = mediaItems.get(i);
                    if (mediaItem.getMediaType().equals(MediaItem.MediaType.GOOD) || mediaItem.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        builder.addHeader(new Header("shopMerchandiseIds", mediaItem.getMediaId()));
                    } else {
                        builder.addHeader(new Header("wemediaIds", mediaItem.getMediaId()));
                    }
                }
            }
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_establish);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(object, "statusCode", -1);
                    switch (code) {
                        case 0:
                            showToast(getString(R.string.success_create));
                            setResult(1010);
                            finish();
                            break;
                        // Status 1 opens the login screen and shows the expired-request toast, but
                        // leaves this screen open.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            // Any other status shows the server's msg, which is an empty toast
                            // when the field is missing.
                            String msg = JsonUtils.getString(object, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Works like createAudio against the update endpoint, but also sends the id of the post being
     * edited and uses update-specific toasts.
     */
    private void updateAudio() {
        HashMap<String, Object> params = buildSubmitParams();
        if (params != null) {
            showProgress("修改音频信息");
            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.url("https://api.audioapp.example/wemedia/update");
            builder.setParams(params);
            // audio here is the instance passed in at launch, whose media id was used for the
            // detail request.
            builder.addParam("wemediaId", audio.getMediaId());
            //
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem mediaItem = mediaItems.get(i);
                    if (mediaItem.getMediaType().equals(MediaItem.MediaType.GOOD) || mediaItem.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        builder.addHeader(new Header("shopMerchandiseIds", mediaItem.getMediaId()));
                    } else {
                        builder.addHeader(new Header("wemediaIds", mediaItem.getMediaId()));
                    }
                }
            }
            builder.build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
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
                    int code = JsonUtils.getInt(object, "statusCode", -1);
                    switch (code) {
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
                            String msg = JsonUtils.getString(object, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Uploads the file at path as a multipart "uploadAudio" part, with the file name as brief. On
     * success it stores the returned URL and swaps the add-audio row for the uploaded-name row.
     */
    private void uploadAudioFile(final String path) {
        LogUtils.logError(tag, "uploadAudio", path);
        final File file = new File(path);
        // A path that no longer exists only shows a toast; no request is made.
        if (!file.exists()) {
            showToastById(R.string.fail_file);
        } else {
            String fileName = file.getName();
            String url = "https://api.audioapp.example/wemedia/add-audio-from-upload";
            showProgress("正在上传音频");
            OkHttpClientManager.postBuilder().addParam("brief", fileName).addFile("uploadAudio", fileName, file).url(url).build().enqueue(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (code) {
                        case 0:
                            // The data field holds the audio URL itself; it is what
                            // buildSubmitParams sends as content.
                            audioUrl = JsonUtils.getString(jsonObject, "data", "");
                            audioUpLinear.setVisibility(View.GONE);
                            File file = new File(path);
                            String name = file.getName();
                            uploadedNameText.setText(FileUtils.formatFileName(name));
                            changeAudioLinear.setVisibility(View.VISIBLE);
                            showToast(getString(R.string.success_upload));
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
     * Fetches one post by id; only status 0 fills the form, through fillFromJson and then fillUi.
     */
    private void loadAudioDetail(String mediaId) {
        showProgress(getString(R.string.obtain_audio_info));
        OkHttpClientManager.getBuilder().addParam("wemediaId", mediaId).url("https://api.audioapp.example/wemedia/detail").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onSuccess(String result) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", result);
                JSONObject jsonObject = JsonUtils.parseJSONObject(result, new JSONObject());
                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                switch (code) {
                    case 0:
                        JSONObject data = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                        // The data object defaults to an empty JSONObject, so fillFromJson still
                        // runs and writes empty strings if data is missing.
                        fillFromJson(data);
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
     * 上传音频封面
     *
     * @param path 封面图片路径
     */
    private void uploadCoverImage(final String path) {
        // With no network only a toast appears; with a missing file nothing happens at all, since
        // there is no else branch.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            File file = new File(path);
            if (file.exists()) {
                showProgress();
                String url = "https://api.audioapp.example/wemedia-image/add-image-from-upload";
                OkHttpClientManager.postBuilder()
                        .url(url)
                        .addFile("uploadImage", file.getName(), file).build()
                        .enqueue(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                                showToastById(R.string.fail_server);
                            }

                            @Override
                            public void onSuccess(String response) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", response);
                                JSONObject jsonObject = JsonUtils.parseJSONObject(response, new JSONObject());
                                int code = JsonUtils.getInt(jsonObject, "statusCode", -1);
                                switch (code) {
                                    case 0:
                                        showToast(getString(R.string.success_upload));
                                        //更换封面
                                        NetImage netImage = JsonParser2.parseNetImage(jsonObject);
                                        coverUrl = netImage.getUrl();
                                        audio.setImgUrl(coverUrl);
                                        coverChangeText.setVisibility(View.VISIBLE);
                                        ImageLoader.getInstance().displayImage(coverUrl, coverImage);
                                        //
                                        imageUrls.add(0, coverUrl);
                                        imageAdapter.notifyDataSetChanged();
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
    }

    /**
     * 解析JSON数据
     *
     * @param object 解析数据
     */
    private void fillFromJson(JSONObject object) {
        //商品列表
        JSONArray array = JsonUtils.getJSONArray(object, "shopMerchandiseList", new JSONArray());
        // Goods are appended before wemedia entries, and both are added to whatever mediaItems
        // already holds.
        if (array != null && array.length() > 0) {
            ArrayList<? extends MediaItem> mediaGoods = JsonParser2.parseGoodsList(array);
            mediaItems.addAll(mediaGoods);
            LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        }
        //媒体列表
        JSONArray mediaArray = JsonUtils.getJSONArray(object, "wemediaList", new JSONArray());
        if (mediaArray != null && mediaArray.length() > 0) {
            ArrayList<MediaItem> wemediaItems = JsonParser2.parseWemediaList(mediaArray);
            mediaItems.addAll(wemediaItems);
            LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        }
        // mediaMap is rebuilt from the merged list so the picker activities see every attached id;
        // a duplicate id keeps the later item.
        for (int i = 0; i < mediaItems.size(); i++) {
            mediaMap.put(mediaItems.get(i).getMediaId(), mediaItems.get(i));
        }
        //图书
        JSONArray books = JsonUtils.getJSONArray(object, "bookList", new JSONArray());
        // Only the first entry of bookList is used; a parse failure is printed and leaves the
        // attachment unset.
        if (books.length() > 0) {
            try {
                JSONObject jsonObject = books.getJSONObject(0);
                Book book = JsonParser2.parseBook(jsonObject);
                audio.setAttachment(book);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every text field falls back to "" when missing, so fillUi never receives a null string
        // from this method.
        audio.setId(JsonUtils.getString(object, "id", ""));
        audio.setCategoryId(JsonUtils.getString(object, "categoryId", ""));
        audio.setCategoryName(JsonUtils.getString(object, "categoryName", ""));
        audio.setName(JsonUtils.getString(object, "title", ""));
        audio.setAuthor(JsonUtils.getString(object, "author", ""));
        audio.setPlayer(JsonUtils.getString(object, "player", ""));
        audio.setSource(JsonUtils.getString(object, "source", ""));
        audio.setSummary(JsonUtils.getString(object, "summary", ""));
        audio.setColumnId(JsonUtils.getString(object, "topicId", ""));
        audio.setColumn(JsonUtils.getString(object, "topicName", ""));
        audio.setAudioUrl(JsonUtils.getString(object, "content", ""));
        audio.setImgUrl(JsonUtils.getString(object, "primaryImage", ""));

        String openComment = JsonUtils.getString(object, "openComment", "");
        String status = JsonUtils.getString(object, "status", "");
        String forShare = JsonUtils.getString(object, "forShare", "");
        String relMershandise = JsonUtils.getString(object, "relMershandise", "");

        // A flag is true only for the exact string "1"; a missing or any other value gives false.
        audio.setVisibleComment(openComment.equals("1"));
        audio.setVisibleProduct(relMershandise.equals("1"));
        audio.setVisibleLib(forShare.equals("1"));
        audio.setVisibleOut(status.equals("1"));

        // imgUrls is a comma-separated list. Each part is inserted at its own index, so the parts
        // keep their order ahead of the trailing placeholder.
        if (!StringUtils.isEmpty(object.optString("imgUrls"))) {
            String imgUrls = JsonUtils.getString(object, "imgUrls", "");
            //imgUrls
            String[] split = imgUrls.split(",");
            for (int i = 0; i < split.length; i++) {
                String url = split[i];
                // For example, "u1,u2" over [""] gives ["u1", "u2", ""].
                imageUrls.add(i, url);
                LogUtils.logError(tag, "ImageUrl", url);
            }
            coverChangeText.setVisibility(View.VISIBLE);
            imageAdapter.notifyDataSetChanged();
        } else {
            // Without imgUrls, the primary image is put in front of the placeholder; it is
            // inserted even when it is "".
            imageUrls.add(0, audio.getImgUrl());
            imageAdapter.notifyDataSetChanged();
        }

        // fillUi is called with the same instance held in the audio field.
        fillUi(audio);
    }

    /**
     * 设置音频数据
     *
     * @param audio 解析对象
     */
    private void fillUi(MediaAudio audio) {
        // Copies the loaded model into both the submit fields and the views, then marks the screen
        // as editing.
        LogUtils.logError(tag, "setAudioToUI", audio.toString());
        isEditMode = true;
        // The submit fields read this.audio while the views read the parameter; both refer to the
        // same object in the only call site.
        categoryId = this.audio.getCategoryId();
        topicId = this.audio.getColumnId();
        audioUrl = this.audio.getAudioUrl();
        coverUrl = this.audio.getImgUrl();
        nameEdit.setText(audio.getName());
        authorEdit.setText(StringUtils.isEmpty(audio.getAuthor()) ? "" : audio.getAuthor());
        playerEdit.setText(StringUtils.isEmpty(audio.getPlayer()) ? "" : audio.getPlayer());
        // Only the displayed summary is stripped of all HTML tags and of "&nbsp;"; the raw HTML
        // stays in the model and is what gets submitted.
        contentText.setText(StringUtils.isEmpty(audio.getSummary()) ? "" : Jsoup.clean(audio.getSummary(), Whitelist.none()).replaceAll("&nbsp;", ""));
        sourceEdit.setText(StringUtils.isEmpty(audio.getSource()) ? "" : audio.getSource());
        // An existing post already has audio, so the replace row is shown instead of the add row.
        audioUpLinear.setVisibility(View.GONE);
        changeAudioLinear.setVisibility(View.VISIBLE);
        typeText.setText(audio.getCategoryName());
        columnText.setText(StringUtils.isEmpty(audio.getColumn()) ? "" : audio.getColumn());
        ImageLoader.getInstance().displayImage(coverUrl, coverImage);
        // The check boxes and the boolean flags are set together, because buildSubmitParams reads
        // only the flags.
        commentVisibleCheck.setChecked(audio.isVisibleComment());
        outVisibleCheck.setChecked(audio.isVisibleOut());
        productVisibleCheck.setChecked(audio.isVisibleProduct());
        libVisibleCheck.setChecked(audio.isVisibleLib());
        commentVisible = audio.isVisibleComment();
        outVisible = audio.isVisibleOut();
        productVisible = audio.isVisibleProduct();
        libVisible = audio.isVisibleLib();

        //设置 插件列表&商品列表
        mediaAdapter.notifyDataSetChanged();

        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaList);

        // The book from the detail replaces any book passed in at launch.
        book = this.audio.getAttachment();
        if (book != null) {
            bookUpText.setText(book.getTitle());
            bookChangeButton.setText("更换");
        }
        titleText.setText("编辑音频");
    }

    private void showTypeDialog() {
        // Shows the category list in a dialog, or a failure toast while categories is null or
        // still empty.
        if (categories != null && categories.size() > 0) {
            final Dialog sortDialog = new Dialog(this, R.style.ScreenDialog);
            //自定义界面
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
            //获取dialog的window窗口，设置窗口的内边距，平板上适应
            Window dialogWindow = sortDialog.getWindow();
            // The padding is in raw pixels, not dp.
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            //设置窗口参数
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            //设置
            sortDialog.setContentView(view);
            sortDialog.setCanceledOnTouchOutside(true);
            //显示
            sortDialog.show();

            final SortSingleAdapter sortAdapter = new SortSingleAdapter(categories, this, false);
            String text = typeText.getText().toString();
            if (!StringUtils.isEmpty(text)) {
                // The current type text is matched by name to preselect a row; if names repeat,
                // the last match wins.
                int index = -1;
                for (int i = 0; i < categories.size(); i++) {
                    SortInfo sortInfo = categories.get(i);
                    String name = sortInfo.getName();
                    if (name.equals(text)) {
                        index = i;
                    }
                }
                if (index != -1) {
                    sortAdapter.setSelectedPosition(index);
                }
            }
            sortAdapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int pos) {
                    sortDialog.dismiss();
                    // Picking a row closes the dialog and stores both the id for submission and
                    // the name for display.
                    categoryId = categories.get(pos).getId();
                    typeText.setText(categories.get(pos).getName());
                }
            });

            ListView sortListView = (ListView) view.findViewById(R.id.sort_list);
            sortListView.setAdapter(sortAdapter);

            TextView titleText = (TextView) view.findViewById(R.id.list_title);
            View okButton = view.findViewById(R.id.ok);
            View cancelButton = view.findViewById(R.id.cancel);
            titleText.setText(getString(R.string.please_choose_theme));
            okButton.setVisibility(View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortDialog.dismiss();
                }
            });
        } else {
            showToastById(R.string.fail_get_type_info);
        }
    }

    private void showColumnDialog() {
        // When columns is null a toast is shown; otherwise the popup reports the chosen column
        // through onColumnSelected.
        if (columns == null) {
            showToastById(R.string.fail_column);
        } else {
            ColumnPopupWindow window = new ColumnPopupWindow(this, columns);
            window.setOnColumnSelectListener(this);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showSettingDialog() {
        // Shows the four visibility switches in a dialog that reuses the activity's ids, so
        // onClick handles them exactly as it handles the inline rows.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        //自定义界面
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_book_set_setting, null);
        //获取dialog的window窗口，设置窗口的内边距，平板适应
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        //设置窗口参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        //设置
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        //显示
        dialog.show();
        //控件
        TextView titleText = (TextView) view.findViewById(R.id.list_title);
        // These assignments point the shared fields at the dialog's views, so onClick toggles the
        // check boxes inside the dialog while it is open.
        commentVisibleLayout = (LinearLayout) view.findViewById(R.id.audio_visible_comment);
        commentVisibleCheck = (CheckBox) view.findViewById(R.id.audio_visible_comment_check);
        outVisibleLayout = (LinearLayout) view.findViewById(R.id.audio_visible_out);
        outVisibleCheck = (CheckBox) view.findViewById(R.id.audio_visible_out_check);
        productVisibleLayout = (LinearLayout) view.findViewById(R.id.audio_visible_product);
        productVisibleCheck = (CheckBox) view.findViewById(R.id.audio_visible_product_check);
        libVisibleLayout = (LinearLayout) view.findViewById(R.id.audio_visible_lib);
        libVisibleCheck = (CheckBox) view.findViewById(R.id.audio_visible_lib_check);
        //初始值
        commentVisibleCheck.setChecked(commentVisible);
        outVisibleCheck.setChecked(outVisible);
        productVisibleCheck.setChecked(productVisible);
        libVisibleCheck.setChecked(libVisible);
        //禁用
        commentVisibleCheck.setEnabled(false);
        outVisibleCheck.setEnabled(false);
        productVisibleCheck.setEnabled(false);
        libVisibleCheck.setEnabled(false);
        //监听
        commentVisibleLayout.setOnClickListener(this);
        outVisibleLayout.setOnClickListener(this);
        productVisibleLayout.setOnClickListener(this);
        libVisibleLayout.setOnClickListener(this);
        //初始化数据
        titleText.setText("设置");
        // On dismiss, initViews points the fields back at the activity's views, which are then
        // synced with the flags possibly changed in the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                initViews();
                commentVisibleCheck.setChecked(commentVisible);
                outVisibleCheck.setChecked(outVisible);
                productVisibleCheck.setChecked(productVisible);
                libVisibleCheck.setChecked(libVisible);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Every click listener set up in initData, in the settings dialog and in the photo popup
        // ends up here, dispatched by view id.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            //封面
            case R.id.layer_image:
                // The keyboard is hidden first so the centred photo popup is not covered.
                DisplayUtils.hideKeyboard(v);
                View parent = this.getWindow().getDecorView();
                photoDialog = new PhotoPopup(this, this, false);
                photoDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
                break;

            // The cover text, the book title and the uploaded file name each forward to their
            // button so both targets share one handler.
            case R.id.cover_image_change:
                coverImage.performClick();
                break;

            case R.id.book_up:
                bookChangeButton.performClick();
                break;
            case R.id.book_change:
                showBookAddDialog();
                break;
            case R.id.audio_type:
                showTypeDialog();
                break;
            case R.id.audio_content:
                // Opens the rich editor with the current summary HTML; the edited text is accepted
                // in onNewIntent when it arrives tagged "rich_text".
                Intent intent = new Intent(this, RichEditActivity.class);
                String content = StringUtils.isEmpty(audio.getSummary()) ? "" : audio.getSummary();
                intent.putExtra("bundle", content);
                intent.putExtra("from", 105);
                startActivity(intent);
                break;
            case R.id.audio_add:
                // Both the add and change entries use request code 1005, which onActivityResult
                // turns into an audio upload.
                Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
                chooser.setType("audio/*");
                startActivityForResult(Intent.createChooser(chooser, null), 1005);
                break;
            case R.id.audio_up:
                changeAudioButton.performClick();
                break;
            case R.id.audio_change:
                Intent change = new Intent(Intent.ACTION_GET_CONTENT);
                change.setType("audio/*");
                startActivityForResult(Intent.createChooser(change, null), 1005);
                break;
            case R.id.audio_column:
                showColumnDialog();
                break;
            // Row clicks flip the box themselves and then copy its state into the flag.
            case R.id.audio_visible_comment:
                commentVisibleCheck.setChecked(!commentVisibleCheck.isChecked());
                commentVisible = commentVisibleCheck.isChecked();
                break;
            case R.id.audio_visible_out:
                outVisibleCheck.setChecked(!outVisibleCheck.isChecked());
                outVisible = outVisibleCheck.isChecked();
                break;
            case R.id.audio_visible_product:
                productVisibleCheck.setChecked(!productVisibleCheck.isChecked());
                productVisible = productVisibleCheck.isChecked();
                break;
            case R.id.audio_visible_lib:
                libVisibleCheck.setChecked(!libVisibleCheck.isChecked());
                libVisible = libVisibleCheck.isChecked();
                break;
            // A direct tap has already toggled the box, so these cases only read its state.
            case R.id.audio_visible_comment_check:
                commentVisible = commentVisibleCheck.isChecked();
                break;
            case R.id.audio_visible_out_check:
                outVisible = outVisibleCheck.isChecked();
                break;
            case R.id.audio_visible_product_check:
                productVisible = productVisibleCheck.isChecked();
                break;
            case R.id.audio_visible_lib_check:
                libVisible = libVisibleCheck.isChecked();
                break;
            case R.id.audio_setting:
                showSettingDialog();
                break;
            case R.id.audio_add_good:
                // Both pickers are blocked once 50 items are attached.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent good = new Intent(this, MediaAddGoodActivity.class);
                    MediaExtra mediaExtra = new MediaExtra();
                    // The current selection goes along in a MediaExtra; the result comes back as
                    // result code 1007 or 1010 and is handled by applyMediaResult.
                    mediaExtra.setExtras(mediaMap);
                    good.putExtra("bundle", mediaExtra);
                    startActivityForResult(good, 10002);
                }
                break;
            case R.id.audio_add_media:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent media = new Intent(this, MediaAddInsetActivity.class);
                    MediaExtra mediaModel = new MediaExtra();
                    mediaModel.setExtras(mediaMap);
                    media.putExtra("bundle", mediaModel);
                    startActivityForResult(media, 10002);
                }
                break;
            case R.id.audio_complete:
                // The choice depends on whether the detail load has finished successfully.
                if (isEditMode) {
                    updateAudio();
                } else {
                    createAudio();
                }
                break;
            case R.id.book_add:
                showBookAddDialog();
                break;
            // The popup is dismissed before the camera, gallery or library screen opens; the
            // camera and gallery results come back through imagePicker.
            case R.id.btn_take_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                Intent intent1 = new Intent(this, MediaImageLibraryActivity.class);
                // The library result comes back as request 10003 with result code 1012 and carries
                // the image URL under "data".
                intent1.putExtra("from", 4);
                startActivityForResult(intent1, 10003);
                break;
        }
    }

    /**
     * Offers two ways to bind a book: scanning or searching.
     */
    private void showBookAddDialog() {
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        //自定义界面
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_book_add, null);
        //获取dialog的window窗口，设置窗口的内边距，平板适应
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
        //设置窗口参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        //设置
        dialog.setContentView(view);
        //显示
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        //选择控件初始化
        LinearLayout scan = (LinearLayout) view.findViewById(R.id.linear_scan);
        LinearLayout search = (LinearLayout) view.findViewById(R.id.linear_search);

        // 扫描
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The scanner is started without a result request; a book arriving by a new intent
                // is handled in onNewIntent.
                Intent intent = new Intent(MyAudioEditActivity.this, HomeCaptureActivity.class);
                intent.putExtra("from", 10005);
                startActivity(intent);
            }
        });

        // 搜索
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyAudioEditActivity.this, BookSearchActivity.class);
                intent.putExtra("from", 103);
                // The search result is read in onActivityResult as request 10001 with result code
                // 1011.
                startActivityForResult(intent, 10001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The blocks below are independent checks, not one chain, so a single result can match
        // more than one of them; for example, a media result with code 1010 is only handled by the
        // final switch.
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen audio URI must resolve to a file path, because the upload reads a File.
        if (requestCode == 1005 && data != null) {
            Uri uri = data.getData();
            String path = ImageSaver.getPathFromUri(this, uri);
            if (!StringUtils.isEmpty(path)) {
                uploadAudioFile(path);
            } else {
                showToast("不支持的文件路径");
            }
        }
        // A search result fills the title only if it is blank and the cover only if no cover is
        // set yet, so values the user already gave are kept.
        if (requestCode == 10001 && resultCode == 1011 && data != null) {
            book = (Book) data.getSerializableExtra("book");
            if (book != null) {
                bookUpText.setText(book.getTitle());
                bookChangeButton.setText("更换");
                if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                    nameEdit.setText(book.getTitle());
                }
                if (StringUtils.isEmpty(coverUrl)) {
                    coverUrl = book.getImageUrl();
                    coverChangeText.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(coverUrl, coverImage);
                }

            }
        }

        // Camera and gallery results go to cropping, and the crop result, request 10005, goes to
        // the cover upload; requests 10002 and 1005 are excluded because they are handled
        // elsewhere.
        if (resultCode == Activity.RESULT_OK && requestCode != 10002 && requestCode != 1005) {
            if (requestCode == 10005) {
                if (data != null) {
                    handleAudioPicked(data);
                }
            } else {
                // imagePicker maps its own request codes to a local file path.
                String path = imagePicker.getResultPath(requestCode, resultCode, data);
                openCropImage(path);
            }
        } else if (requestCode == 10003 && resultCode == 1012) {
            // A library pick is already a remote URL, so it is used directly with no upload.
            Bundle extras = data.getExtras();
            //相册图片
            coverUrl = extras.getString("data");
            audio.setImgUrl(coverUrl);
            ImageLoader.getInstance().displayImage(coverUrl, coverImage);
            //
            imageUrls.add(0, coverUrl);
            imageAdapter.notifyDataSetChanged();
        }
        // Results 1007 and 1010 both replace the attached media, whatever the request code was.
        switch (resultCode) {
            case 1007:
                applyMediaResult(data);
                break;
            case 1010:
                applyMediaResult(data);
                break;
        }
    }

    /**
     * Starts cropping with request 10005, so the cropped file comes back through onActivityResult
     * and is then uploaded as the cover.
     */
    private void openCropImage(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", "main_image");//就在裁剪的地方判断主图
        startActivityForResult(intent, 10005);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }

    /**
     * Reads the cropped file path from the crop result and uploads it as the cover when it is not
     * empty.
     */
    private void handleAudioPicked(Intent data) {
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) {
            uploadCoverImage(path);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Receives content pushed into the running activity: the edited summary, a book and extra
        // gallery files.
        super.onNewIntent(intent);
        //接收更新图片
        if (intent != null) {
            String from = intent.getStringExtra("from");
            // The raw HTML is stored for submission, and a tag-free copy is shown.
            if (from != null && from.equals("rich_text")) {
                String content = intent.getStringExtra("bundle");
                audio.setSummary(content);
                String extra = Jsoup.clean(content, Whitelist.none()).replaceAll("&nbsp;", "");
                contentText.setText(StringUtils.isEmpty(extra) ? "" : extra);
            }
            // A book arriving here gets the same fill rules as a search result in
            // onActivityResult.
            if (intent.getSerializableExtra("book") != null) {
                book = (Book) intent.getSerializableExtra("book");
                if (book != null) {
                    bookUpText.setText(book.getTitle());
                    bookChangeButton.setText("更换");
                    if (StringUtils.isEmpty(nameEdit.getText().toString())) {
                        nameEdit.setText(book.getTitle());
                    }
                    if (StringUtils.isEmpty(coverUrl)) {
                        coverUrl = book.getImageUrl();
                        coverChangeText.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(coverUrl, coverImage);
                    }
                }
            }
            // New files go in before the trailing placeholder so the add tile stays last.
            if (intent.getStringArrayListExtra("files") != null) {
                imageUrls.addAll(imageUrls.size() - 1, intent.getStringArrayListExtra("files"));
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void applyMediaResult(Intent data) {
        // Both collections are cleared and then rebuilt from the map the picker returned, so the
        // result fully replaces the previous selection.
        mediaItems.clear();
        mediaMap.clear();
        MediaExtra mediaExtra = (MediaExtra) data.getSerializableExtra("bundle");
        // mediaItems is derived from the returned map, so the list order is whatever
        // MediaListUtil.toMediaList produces.
        mediaMap = mediaExtra.getExtras();
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleText.setVisibility(View.VISIBLE);
        } else {
            mediaTitleText.setVisibility(View.GONE);
        }
        ViewUtils.setListViewHeight(mediaList);
        //
        LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
        //移动到底部
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Grid adapter over imageUrls: every position except the last shows an image with a delete
     * button, and the last shows the add tile.
     */
    public class EditImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count includes the placeholder, so an empty gallery still shows one add tile.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            LayoutInflater inflater = LayoutInflater.from(MyAudioEditActivity.this);
            // A new view is inflated on every call; convertView is not reused.
            if (position < imageUrls.size() - 1) {
                view = inflater.inflate(R.layout.item_good_edit_pic, null);
                ImageView pic = (ImageView) view.findViewById(R.id.pic);
                String s = imageUrls.get(position);
                if (s.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(s, pic);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + s, pic);
                }
                view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the view is built; the notify call rebuilds
                        // every tile, so the remaining tiles get their new positions.
                        imageUrls.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                view = inflater.inflate(R.layout.item_good_edit_add, null);
                view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Seven entries means six images plus the placeholder, which is the most
                        // the add tile allows.
                        if (imageUrls.size() == 7) {
                            ToastUtils.showToast(MyAudioEditActivity.this, "已达到最多数量");
                        } else {
                            messageHandler.sendEmptyMessage(10004);
                        }
                    }
                });
            }
            return view;
        }
    }
}
