/*
 * Screen for creating or editing an audio entry: the user fills text fields, uploads an audio file
 * and a cover image, picks a category and an optional topic, sets three visibility flags and
 * attaches linked goods or media items. When opened with an "Audio" extra it loads the stored
 * entry, fills the form and enters edit mode, so the complete button sends an update instead of a
 * create. Network work runs through the HTTP client with nested static callbacks that write their
 * results back into activity fields (audioUrl, primaryImage, categoryId, topicId, typeList,
 * columnList). buildParams later validates those fields and sends them. Attached items are kept
 * both in a list shown by the adapter and in a map keyed by id, which is handed to the picker
 * screens and replaced from their results.
 */
package com.syrilio.android.client.ui.media.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.AudioItem;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaParser;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.PostFormBuilder;
import com.syrilio.android.client.okhttp.params.FormParam;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListViewUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UriUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import android.os.Looper;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;
import com.syrilio.android.client.ui.media.MediaRequestCallback;
import com.syrilio.android.client.ui.media.MediaResultCallback;
import com.syrilio.android.client.ui.media.ScrollDownRunnable;
import okhttp3.Call;

/**
 * 音频上传、编辑页面
 */

public class AudioEditActivity extends BaseActivity implements View.OnClickListener, OnMediaActionListener {
    private TextView titleView;
    private ImageView backView;
    private Button saveButton;

    /**
     * Only name, author and source are required by buildParams; the player field is sent as typed,
     * even when empty.
     */
    private EditText nameEdit, playerEdit, authorEdit, sourceEdit;
    TextView typeView, columnView;
    private TextView contentView;

    private TextView mediaTitleView, addView;
    private Button addGoodButton, addMediaButton;
    private Button changeButton, completeButton;


    /**
     * uploadLayout is shown until an audio file exists, then swapped for changeLayout, both after
     * an upload and when an existing entry is loaded.
     */
    LinearLayout uploadLayout, changeLayout;
    ImageView coverImage;
    private LinearLayout outVisibleLayout, productVisibleLayout, libVisibleLayout;
    private CheckBox outVisibleCheck, productVisibleCheck, libVisibleCheck;

    private ListView mediaList;
    ScrollView scrollView;

    /**
     * The adapter is built over the same mediaItems instance, so the list is changed in place and
     * then notifyDataSetChanged is called, rather than being replaced.
     */
    private MediaAddAdapter mediaAdapter;
    /**
     * mediaItems and mediaMap must describe the same attached items: every add, delete or picker
     * result updates both, and the map is what the pickers receive.
     */
    private ArrayList<MediaItem> mediaItems;
    /**
     * Keyed by item id, so adding an item whose id is already present replaces it instead of
     * creating a duplicate.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();

    /**
     * Used only to post the scroll-down runnables after the attached list changes, so the scroll
     * runs on a later pass of the main looper.
     */
    private Handler handler = new AudioHandler(this);

    /**
     * A null columnList means the topic request failed, while an empty one means the user has no
     * topics; showColumnDialog treats the two cases differently.
     */
    ArrayList<Category> typeList, columnList;

    /**
     * Set only in showAudio, which runs after an existing entry's details arrive, so a screen
     * opened without an entry always creates a new one.
     */
    private boolean isEditMode;
    private ImagePicker imagePicker;
    private ImageSourcePopup photoPopup;

    /**
     * Filled by the dialogs, the upload callbacks or showAudio, and read by buildParams when the
     * form is submitted; topicId is the only one of these that may stay empty.
     */
    String categoryId, topicId, audioUrl, primaryImage;
    /**
     * Never null after initData: either the entry passed in, later overwritten from the server's
     * details, or a fresh empty item whose summary is set by the rich-text editor.
     */
    AudioItem audio;

    /**
     * initViews must run before initData, because initData attaches listeners and the adapter to
     * the views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backView = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        nameEdit = (EditText) findViewById(R.id.audio_name);
        playerEdit = (EditText) findViewById(R.id.audio_player);
        authorEdit = (EditText) findViewById(R.id.audio_author);
        sourceEdit = (EditText) findViewById(R.id.audio_source);
        typeView = (TextView) findViewById(R.id.audio_type);
        columnView = (TextView) findViewById(R.id.audio_column);
        contentView = (TextView) findViewById(R.id.audio_content);

        mediaTitleView = (TextView) findViewById(R.id.media_title);
        uploadLayout = (LinearLayout) findViewById(R.id.audio_up_linear);
        addView = (TextView) findViewById(R.id.audio_add);

        changeLayout = (LinearLayout) findViewById(R.id.audio_change_linear);
        changeButton = (Button) findViewById(R.id.audio_change);
        coverImage = (ImageView) findViewById(R.id.audio_image);

        outVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_out);
        outVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_out_check);
        productVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_product);
        productVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_product_check);
        libVisibleLayout = (LinearLayout) findViewById(R.id.audio_visible_lib);
        libVisibleCheck = (CheckBox) findViewById(R.id.audio_visible_lib_check);

        mediaList = (ListView) findViewById(R.id.media_list);

        completeButton = (Button) findViewById(R.id.audio_complete);
        addGoodButton = (Button) findViewById(R.id.audio_add_good);
        addMediaButton = (Button) findViewById(R.id.audio_add_media);

    }

    /**
     * Wires every clickable view to onClick, sets up the attached-items adapter and starts the
     * category request, then decides between create and edit mode from the launching intent.
     */
    @Override
    protected void initData() {
        titleView.setText("上传音频");
        saveButton.setText("保存");

        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        typeView.setOnClickListener(this);
        columnView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        addView.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);

        outVisibleLayout.setOnClickListener(this);
        outVisibleCheck.setOnClickListener(this);
        productVisibleLayout.setOnClickListener(this);
        productVisibleCheck.setOnClickListener(this);
        libVisibleLayout.setOnClickListener(this);
        libVisibleCheck.setOnClickListener(this);

        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);
        // Holds the image picker whose captures and gallery picks come back through
        // onActivityResult.
        imagePicker = new ImagePicker(this);
        mediaItems = new ArrayList<>();
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaList.setAdapter(mediaAdapter);
        // The category list is requested once per screen; topics, in contrast, are reloaded in
        // every onResume.
        loadTypes();

        // An existing entry is used only for its id here; the form is filled from the detail
        // response, not from this extra.
        audio = (AudioItem) getIntent().getSerializableExtra("Audio");
        if (audio != null) {
            loadAudioDetail(audio.getId());
        } else {
            audio = new AudioItem();
        }
    }

    /**
     * Returns null after the first failed check, and callers then send nothing; the checks run in
     * a fixed order, and each one shows a message and moves the user to the missing field. For
     * example, with a name but an empty author, the author toast appears, the author field gets
     * focus and nothing after it is checked.
     */
    private HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = null;
        String name = nameEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String summary = audio.getSummary();
        String sourceText = sourceEdit.getText().toString();
        String player = playerEdit.getText().toString();
        // Each checkbox becomes "1" or "0"; out-visible is sent as status, library-visible as
        // forShare and product-visible as relMershandise.
        String outVisible = outVisibleCheck.isChecked() ? "1" : "0";
        String libVisible = libVisibleCheck.isChecked() ? "1" : "0";
        String productVisible = productVisibleCheck.isChecked() ? "1" : "0";

        // performClick on the summary, type, audio and cover views opens the same editor, dialog,
        // file chooser or image popup the user would reach by tapping it.
        if (StringUtils.isEmpty(name)) {
            showToast(R.string.active_title_hint);
            nameEdit.requestFocus();
        } else if (StringUtils.isEmpty(author)) {
            showToast(R.string.please_author_hint);
            authorEdit.requestFocus();
        } else if (StringUtils.isEmpty(sourceText)) {
            showToast(R.string.please_originally_published_hint);
            sourceEdit.requestFocus();
        } else if (StringUtils.isEmpty(summary)) {
            showToast(R.string.please_brief_introduction);
            contentView.performClick();
        } else if (StringUtils.isEmpty(categoryId)) {
            showToast(R.string.please_choose_type);
            typeView.performClick();
        } else if (StringUtils.isEmpty(audioUrl)) {
            showToast(R.string.please_upload_audio);
            addView.performClick();
        } else if (StringUtils.isEmpty(primaryImage)) {
            showToast(R.string.please_upload_main_image);
            coverImage.performClick();
        } else {
            // audioUrl, the address returned by the audio upload, is sent as the content field.
            params = new HashMap<>();
            params.put("author", author);
            params.put("categoryId", categoryId);
            params.put("content", audioUrl);
            params.put("forShare", libVisible);
            params.put("relMershandise", productVisible);
            params.put("status", outVisible);
            params.put("summary", summary);
            params.put("source", sourceText);
            params.put("player", player);
            params.put("title", name);
            // The topic is optional and is left out of the request entirely when none was chosen.
            if (!StringUtils.isEmpty(topicId)) {
                params.put("topicId", topicId);
            }
            params.put("primaryImage", primaryImage);
            params.put("wemediaType", "1");
            params.put("type", "3");
        }
        return params;
    }

    /**
     * The list is replaced before the request starts, so the callback gets this new instance and
     * any earlier results are dropped.
     */
    private void loadTypes() {
        typeList = new ArrayList<>();
        HttpClient.get().url("http://api.app.example/wemedia/list-category")
                .addParams("wemediaType", String.valueOf(3))
                .build().execute(new CategoryCallback(this));
    }

    /**
     * Creates a fresh list for each request, so a result from an earlier call cannot be mixed into
     * the new one.
     */
    private void loadTopics() {
        columnList = new ArrayList<>();
        HttpClient.get().url("http://api.app.example/wemedia/topic/list").build().execute(new TopicCallback(this));
    }

    /**
     * save new media
     */
    private void submitAdd() {
        // Does nothing when validation fails, because buildParams has already shown the reason.
        HashMap<String, Object> params = buildParams();
        if (params != null) {
            showLoading("正在创建音频");
            PostFormBuilder builder = HttpClient.post();
            builder.url("http://api.app.example/wemedia/add");
            builder.params(params);
            // Each attached item adds one more form field under a repeated key. Goods and services
            // go under shopMerchandiseIds and all other types under wemediaIds, so two goods and
            // one media item give two shopMerchandiseIds fields and one wemediaIds field.
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem media = mediaItems.get(i);
                    if (media.getMediaType().equals(MediaItem.MediaType.GOOD) ||
                            media.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        builder.addFormParam(new FormParam("shopMerchandiseIds", media.getId()));
                    } else {
                        builder.addFormParam(new FormParam("wemediaIds", media.getId()));
                    }
                }
            }
            builder.build().execute(new AddCallback(this));
        }
    }

    private void submitUpdate() {
        HashMap<String, Object> params = buildParams();
        if (params != null) {
            showLoading("修改音频信息");
            PostFormBuilder builder = HttpClient.post();
            builder.url("http://api.app.example/wemedia/update");
            builder.params(params);
            // The id of the entry being edited, taken from the detail response in applyAudioJson,
            // tells the server which entry to change.
            builder.addParams("wemediaId", audio.getId());
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem media = mediaItems.get(i);
                    if (media.getMediaType().equals(MediaItem.MediaType.GOOD) ||
                            media.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                        builder.addFormParam(new FormParam("shopMerchandiseIds", media.getId()));
                    } else {
                        builder.addFormParam(new FormParam("wemediaIds", media.getId()));
                    }
                }
            }
            builder.build().execute(new UpdateCallback(this));
        }
    }

    /**
     * Takes a local path from onActivityResult; a missing file only produces a message, with no
     * request and no loading indicator.
     */
    private void uploadAudio(String filePath) {
        LogUtils.log(TAG, "uploadAudio", filePath);
        File fileAdd = new File(filePath);
        if (!fileAdd.exists()) {
            showToast(R.string.fail_file);
        } else {
            String fileName = fileAdd.getName();
            showLoading("正在上传音频");
            // The file name is sent twice: as the brief field and as the name of the uploadAudio
            // file part.
            HttpClient.post()
                    .addParams("brief", fileName)
                    .addFile("uploadAudio", fileName, fileAdd)
                    .url("http://api.app.example/wemedia/add-audio-from-upload").build().execute(new UploadAudioCallback(this));
        }
    }


    /**
     * Shows a loading indicator; DetailCallback then fills the form, or closes the screen if the
     * details cannot be fetched.
     */
    private void loadAudioDetail(String mediaId) {
        showLoading(getString(R.string.obtain_audio_info));
        HttpClient.get().addParams("wemediaId", mediaId)
                .url("http://api.app.example/wemedia/detail").build().execute(new DetailCallback(this));
    }

    /**
     * Checks the network before anything else, so when it is unavailable no loading indicator is
     * shown and no request is made.
     */
    private void uploadImage(String filePath) {
        if (!NetworkUtils.isAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            File file = new File(filePath);
            if (file.exists()) {
                HttpClient.post()
                        .url("http://api.app.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build().execute(new UploadImageCallback(this));
            }
        }
    }

    /**
     * 设置控件信息(通过接口拿到数据便文本编辑)
     */
    private void applyAudioJson(JSONObject object) {
        // Goods are appended before media items, so a loaded entry lists its linked merchandise
        // first, each group in the server's order.
        JSONArray aGoodList = JsonUtils.getJSONArray(object, "shopMerchandiseList", new JSONArray());
        if (aGoodList != null && aGoodList.length() > 0) {
            mediaItems.addAll(MediaParser.parseMerchandiseList(aGoodList));
            LogUtils.log(TAG, "mMediaList", mediaItems.size());
        }
        JSONArray aMediaList = JsonUtils.getJSONArray(object, "wemediaList", new JSONArray());
        if (aMediaList != null && aMediaList.length() > 0) {
            mediaItems.addAll(MediaParser.parseWemediaList(aMediaList));
            LogUtils.log(TAG, "mMediaList", mediaItems.size());
        }
        // Rebuilds the id map from the list so the pickers receive the items that are already
        // attached.
        for (int i = 0; i < mediaItems.size(); i++) {
            mediaMap.put(mediaItems.get(i).getId(), mediaItems.get(i));
        }

        // Every field is read with an empty-string default, which the "1" checks below rely on.
        String id = JsonUtils.getString(object, "id", "");
        String typeId = JsonUtils.getString(object, "categoryId", "");
        String typeName = JsonUtils.getString(object, "categoryName", "");
        String name = JsonUtils.getString(object, "title", "");
        String author = JsonUtils.getString(object, "author", "");
        String player = JsonUtils.getString(object, "player", "");
        String sourceText = JsonUtils.getString(object, "source", "");
        String summary = JsonUtils.getString(object, "summary", "");
        String columnId = JsonUtils.getString(object, "topicId", "");
        String columnName = JsonUtils.getString(object, "topicName", "");
        String contentUrl = JsonUtils.getString(object, "content", "");
        String cover = JsonUtils.getString(object, "primaryImage", "");
        String visible = JsonUtils.getString(object, "status", "");
        String libVisible = JsonUtils.getString(object, "forShare", "");
        String productVisible = JsonUtils.getString(object, "relMershandise", "");

        audio.setId(id);
        audio.setCategoryId(typeId);
        audio.setCategoryName(typeName);
        audio.setTitle(name);
        audio.setAuthor(author);
        audio.setPlayer(player);
        audio.setSourceText(sourceText);
        audio.setSummary(summary);
        audio.setTopicId(columnId);
        audio.setTopicName(columnName);
        audio.setContent(contentUrl);
        audio.setPrimaryImage(cover);
        // Only the exact string "1" turns a flag on; an empty or any other value turns it off.
        audio.setRelMerchandise(productVisible.equals("1"));
        audio.setForShare(libVisible.equals("1"));
        audio.setPublished(visible.equals("1"));

        showAudio(audio);
    }

    /**
     * Copies the entry into the fields that buildParams reads and into the views, then switches
     * the screen into edit mode.
     */
    private void showAudio(AudioItem audio) {
        LogUtils.log(TAG, "setAudioToUI", audio.toString());
        // From here on, the complete button sends an update for this entry's id instead of
        // creating a new one.
        isEditMode = true;
        categoryId = audio.getCategoryId();
        topicId = audio.getTopicId();
        audioUrl = audio.getContent();
        primaryImage = audio.getPrimaryImage();

        nameEdit.setText(audio.getTitle());
        authorEdit.setText(audio.getAuthor());
        playerEdit.setText(audio.getPlayer());
        // The summary is stored as HTML, and this shows it as plain text: Whitelist.none() removes
        // every tag, and the "&nbsp;" entities are removed afterwards, so "<p>Hi</p>" shows as
        // "Hi".
        contentView.setText(StringUtils.isEmpty(audio.getSummary()) ? "" : Jsoup.clean(audio.getSummary(), Whitelist.none()).replaceAll("&nbsp;", ""));
        sourceEdit.setText(audio.getSourceText());
        // The entry already has audio, so the change button replaces the upload area; both buttons
        // open the same chooser.
        uploadLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.VISIBLE);
        typeView.setText(audio.getCategoryName());
        columnView.setText(StringUtils.isEmpty(audio.getTopicName()) ? "" : audio.getTopicName());
        ImageLoader.getInstance().displayImage(primaryImage, coverImage);
        outVisibleCheck.setChecked(audio.isPublished());
        productVisibleCheck.setChecked(audio.isRelMerchandise());
        libVisibleCheck.setChecked(audio.isForShare());
        mediaAdapter.notifyDataSetChanged();
        // The heading of the attached list appears only when there is at least one item, the same
        // rule used after picker results and deletes.
        if (mediaItems.size() > 0) {
            mediaTitleView.setVisibility(View.VISIBLE);
        } else {
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaList);
        titleView.setText("编辑音频");
    }

    /**
     * 弹出分类列表
     */
    private void showTypeDialog() {
        // Shows a message instead of a dialog if the categories have not arrived yet or the
        // request returned none.
        if (typeList == null || typeList.size() <= 0) {
            showToast(R.string.fail_get_type_info);
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            // The decor view gets 50 pixels of padding on the left and right, and the width is
            // then set to match the parent, so the dialog fills the screen width minus those
            // margins.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(v);
            dialog.show();
            SortListAdapter sortAdapter = new SortListAdapter(typeList, this, false);
            sortAdapter.setListener(new TypeSelectCallback(this, dialog));
            ListView sortList = (ListView) v.findViewById(R.id.sort_list);
            sortList.setAdapter(sortAdapter);
            TextView titleView = (TextView) v.findViewById(R.id.list_title);
            View okView = v.findViewById(R.id.ok);
            View cancelView = v.findViewById(R.id.cancel);
            titleView.setText(getString(R.string.please_choose_theme));
            // The confirm button is hidden because choosing a row both applies the choice and
            // closes the dialog.
            okView.setVisibility(View.GONE);
            cancelView.setOnClickListener(new TypeCancelListener(this, dialog));
        }
    }

    /**
     * 弹出栏目列表
     */
    private void showColumnDialog() {
        // A null list means the topic request failed, and TopicCallback sets it to null on error.
        if (columnList == null) {
            showToast(R.string.fail_column);
        } else if (columnList.size() == 0) {
            showToast("您还未设置栏目");
            openActivity(MediaSettingActivity.class);
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(v);
            dialog.show();
            SortListAdapter sortAdapter = new SortListAdapter(columnList, this, false);
            sortAdapter.setListener(new ColumnSelectCallback(this, dialog));
            ListView sortList = (ListView) v.findViewById(R.id.sort_list);
            sortList.setAdapter(sortAdapter);
            TextView titleView = (TextView) v.findViewById(R.id.list_title);
            View okView = v.findViewById(R.id.ok);
            View cancelView = v.findViewById(R.id.cancel);
            titleView.setText(getString(R.string.active_column_hint));
            okView.setVisibility(View.GONE);
            cancelView.setOnClickListener(new ColumnCancelListener(this, dialog));
        }
    }

    /**
     * Topics are reloaded each time the screen comes back to the foreground, so topics created
     * elsewhere in the meantime appear in the column dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTopics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.audio_type:
                showTypeDialog();
                break;
            case R.id.audio_column:
                showColumnDialog();
                break;
            // Opens the rich-text editor with the current HTML summary, or an empty string if
            // there is none; the edited text comes back through onNewIntent.
            case R.id.audio_content:
                Intent intent = new Intent(this, RichEditActivity.class);
                intent.putExtra("bundle", StringUtils.isEmpty(audio.getSummary()) ? "" : audio.getSummary());
                intent.putExtra("from", 105);
                startActivity(intent);
                break;
            // Both the upload and the change buttons launch the same audio chooser under request
            // code 1005, which onActivityResult turns into an upload.
            case R.id.audio_add:
                Intent fileTobe = new Intent(Intent.ACTION_GET_CONTENT);
                fileTobe.setType("audio/*");
                startActivityForResult(Intent.createChooser(fileTobe, null), 1005);
                break;
            case R.id.audio_change:
                Intent changeFile = new Intent(Intent.ACTION_GET_CONTENT);
                changeFile.setType("audio/*");
                startActivityForResult(Intent.createChooser(changeFile, null), 1005);
                break;
            // The popup is given this activity as its click listener, so its camera and gallery
            // buttons arrive in this method as btn_take_photo and btn_pick_photo.
            case R.id.audio_image:
                ViewUtils.hideKeyboard(v);
                View rootV = getWindow().getDecorView();
                photoPopup = new ImageSourcePopup(this, this);
                photoPopup.showAtLocation(rootV, Gravity.CENTER, 0, 0);
                break;
            // Tapping the row around a checkbox toggles it; a tap on the checkbox itself toggles
            // it through the widget's own handling.
            case R.id.audio_visible_out:
                outVisibleCheck.setChecked(!outVisibleCheck.isChecked());
                break;
            case R.id.audio_visible_product:
                productVisibleCheck.setChecked(!productVisibleCheck.isChecked());
                break;
            case R.id.audio_visible_lib:
                libVisibleCheck.setChecked(!libVisibleCheck.isChecked());
                break;
            case R.id.audio_add_good:
                // Once 50 or more items are attached the picker does not open; below that, both
                // pickers share request code 10002.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent gIntent = new Intent(this, MediaAddGoodActivity.class);
                MediaBundle gBundle = new MediaBundle();
                // The current id map goes to the picker inside a MediaBundle, and the picker's
                // result replaces the whole selection in applyMediaResult.
                gBundle.setMediaMap(mediaMap);
                gIntent.putExtra("bundle", gBundle);
                startActivityForResult(gIntent, 10002);
                break;
            case R.id.audio_add_media:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                    return;
                }
                Intent mIntent = new Intent(this, MediaAddInsetActivity.class);
                MediaBundle mBundle = new MediaBundle();
                mBundle.setMediaMap(mediaMap);
                mIntent.putExtra("bundle", mBundle);
                startActivityForResult(mIntent, 10002);
                break;
            // isEditMode is set only after an existing entry has loaded, so a new entry is created
            // with add and a loaded one is changed with update.
            case R.id.audio_complete:
                if (isEditMode) {
                    submitUpdate();
                } else {
                    submitAdd();
                }
                break;
            // The popup is closed before the camera or the gallery is launched.
            case R.id.btn_take_photo:
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1005 is the audio chooser. The chosen URI is turned into a file path, and a URI
        // that gives no path shows a message instead of uploading.
        if (requestCode == 1005 && data != null) {
            String filePath = UriUtils.getPath(this, data.getData());
            if (!StringUtils.isEmpty(filePath)) {
                uploadAudio(filePath);
            } else {
                showToast("不支持的文件路径");
            }
        }

        // Every successful result except the media pickers' 10002 is passed to the image picker,
        // which returns an empty path for requests it does not handle, so only real image results
        // go on to be uploaded.
        if (resultCode == Activity.RESULT_OK && requestCode != 10002) {
            String imgPath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(imgPath)) {
                File file;
                try {
                    // The current time in milliseconds names a new jpg file in the app image
                    // folder, so each pick gets its own file for the compressed copy.
                    String path = AppConfig.IMAGE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                    file = new File(path);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // compress the picked image into the new file before uploading
                    imgPath = ImageUtils.compressToFile(ImageUtils.decodeFile(imgPath), path, 500);
                    // The compressed file's path is what gets uploaded, not the picked original.
                    uploadImage(imgPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.fail_image);
                }
            }
        }
        // This switch looks at the result code alone, and both 1007 and 1010 carry a MediaBundle
        // from a picker screen.
        switch (resultCode) {
            case 1007:
                applyMediaResult(data);
                break;
            case 1010:
                applyMediaResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents marked as coming from the rich-text editor are handled; any other new
        // intent is ignored.
        if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("RichText")) {
            String content = intent.getStringExtra("bundle");
            // The raw HTML is kept as the summary, which buildParams sends, while the view shows
            // the text with all tags removed.
            audio.setSummary(content);
            String txt = Jsoup.clean(content, Whitelist.none()).replaceAll("&nbsp;", "");
            contentView.setText(StringUtils.isEmpty(txt) ? "" : txt);
        }


    }


    /**
     * Replaces the attached items wholesale with the picker's map, rebuilding the list from it so
     * the two stay in step.
     */
    private void applyMediaResult(Intent data) {
        mediaItems.clear();
        mediaMap.clear();
        MediaBundle bundle;
        bundle = (MediaBundle) data.getSerializableExtra("bundle");

        // The map from the bundle replaces the field itself, so the map that was cleared above is
        // no longer used.
        mediaMap = bundle.getMediaMap();
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleView.setVisibility(View.VISIBLE);
        } else {
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaList);
        LogUtils.log(TAG, "mMediaList", mediaItems.size());
        // Posted rather than run at once, so the scroll happens on a later pass of the main
        // looper, after the list has been updated.
        handler.post(new ReloadMediaRunnable(this));
    }

    @Override
    public void onMediaSelected(int pos) {

    }

    @Override
    public void onMediaDeleted(int pos) {
        // The id is read before the item is removed from the list; the map entry then goes too, so
        // a picker opened later no longer sees it as attached.
        String id = mediaItems.get(pos).getId();
        mediaMap.remove(id);
        mediaItems.remove(pos);
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitleView.setVisibility(View.VISIBLE);
        } else {
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaList);
        // The scroll is posted for the same reason as after a picker result: it runs once the
        // deletion has been handled.
        handler.post(new RefreshMediaRunnable(this));
    }

    @Override
    public void onMediaMoved(int pos) {

    }

    /** The screen's handler, on the main looper: runs the scrolls posted after media changes. */
    static class AudioHandler extends Handler {
        AudioHandler(AudioEditActivity activity) {
            super(Looper.getMainLooper());
        }
    }

    /** The audio categories, for the type dialog. */
    static class CategoryCallback extends MediaCategoriesCallback {
        CategoryCallback(AudioEditActivity activity) {
            // typeList was replaced in loadTypes just before this callback was built, so the
            // categories go into the list that showTypeDialog reads.
            super(MediaCategoriesCallback.categories(activity.typeList));
        }
    }

    /** The topics, for the column dialog. */
    static class TopicCallback extends MediaCategoriesCallback {
        private final AudioEditActivity activity;

        TopicCallback(AudioEditActivity activity) {
            // Like the categories, topics go into the columnList instance that loadTopics created
            // just before.
            super(MediaCategoriesCallback.topics(activity.columnList));
            this.activity = activity;
        }

        /** A failed request leaves no list, so the column dialog tells of the failure. */
        @Override
        public void onError(Call call, Exception e) {
            activity.columnList = null;
        }
    }

    /** The audio was created: the screen closes. */
    static class AddCallback extends MediaResultCallback {
        private final AudioEditActivity activity;

        AddCallback(AudioEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            // A successful create ends the screen; nothing is passed back to the caller.
            activity.showToast("音频创建成功");
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_establish;
        }
    }

    /** The audio was changed: the screen closes. */
    static class UpdateCallback extends MediaResultCallback {
        private final AudioEditActivity activity;

        UpdateCallback(AudioEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            activity.showToastById(R.string.success_modify);
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_update;
        }
    }

    /** The stored audio, {"result": {…}}, fills the form; without it the screen closes. */
    static class DetailCallback extends MediaResultCallback {
        private final AudioEditActivity activity;

        DetailCallback(AudioEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            activity.applyAudioJson(result);
        }

        @Override
        protected void onFailed() {
            super.onFailed();
            // Without the stored entry there is nothing to edit, so after the base class handles
            // the failure the screen closes instead of staying open as an empty create form.
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_info;
        }
    }

    /** The uploaded audio file, {"data": url}: its address goes with the form. */
    static class UploadAudioCallback extends MediaRequestCallback {
        private final AudioEditActivity activity;

        UploadAudioCallback(AudioEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onData(JSONObject json) {
            // If the response has no data the address becomes empty, and buildParams will then ask
            // for an audio upload again.
            activity.audioUrl = JsonUtils.getString(json, "data", "");
            // The upload area is swapped for the change button only when the upload succeeds.
            activity.uploadLayout.setVisibility(View.GONE);
            activity.changeLayout.setVisibility(View.VISIBLE);
            activity.showToastById(R.string.success_upload);
        }
    }

    /** The uploaded cover, {"result": {"fullImageUrl": …}}: shown and sent with the form. */
    static class UploadImageCallback extends MediaResultCallback {
        private final AudioEditActivity activity;

        UploadImageCallback(AudioEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            // The current cover address is passed as the fallback, so a response without
            // fullImageUrl keeps the previous cover.
            activity.primaryImage = JsonUtils.getString(result, "fullImageUrl", activity.primaryImage);
            ImageLoader.getInstance().displayImage(activity.primaryImage, activity.coverImage);
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_image;
        }
    }

    /** A category chosen in the type dialog. */
    static class TypeSelectCallback implements SortListAdapter.SortListAdapterListener {
        private final AudioEditActivity activity;
        private final Dialog dialog;

        TypeSelectCallback(AudioEditActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            // The chosen category's id is what buildParams requires; the view only shows its name.
            activity.categoryId = item.getId();
            activity.typeView.setText(item.getName());
        }
    }

    /** A topic chosen in the column dialog. */
    static class ColumnSelectCallback implements SortListAdapter.SortListAdapterListener {
        private final AudioEditActivity activity;
        private final Dialog dialog;

        ColumnSelectCallback(AudioEditActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            // Unlike the category, a topic can be left unset, because buildParams sends it only
            // when one was chosen.
            activity.topicId = item.getId();
            activity.columnView.setText(item.getName());
        }
    }

    /**
     * Closes the category dialog from its cancel button and leaves the current choice unchanged.
     */
    static class TypeCancelListener extends DismissDialogListener {
        TypeCancelListener(AudioEditActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    /**
     * Closes the topic dialog from its cancel button and leaves the chosen topic unchanged.
     */
    static class ColumnCancelListener extends DismissDialogListener {
        ColumnCancelListener(AudioEditActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    /**
     * Scrolls the form's scroll view after a picker result has replaced the attached list.
     */
    static class ReloadMediaRunnable extends ScrollDownRunnable {
        ReloadMediaRunnable(AudioEditActivity activity) {
            super(activity.scrollView);
        }
    }

    /**
     * Scrolls the form's scroll view after an attached item has been deleted.
     */
    static class RefreshMediaRunnable extends ScrollDownRunnable {
        RefreshMediaRunnable(AudioEditActivity activity) {
            super(activity.scrollView);
        }
    }
}
