/*
 * Screen for creating or editing a reprinted audio entry: form fields, category and topic pickers,
 * a cover upload and a list of attached goods and media. initData starts the category request and,
 * when the intent carries an "Audio" extra, fetches that record, which fillUi writes into the form
 * while switching the screen to edit mode; otherwise a blank AudioItem is used and the screen
 * creates. The complete button runs collectFormData and, only when it returns a map, posts to the
 * add or update endpoint with one form parameter per attached item. The nested static callbacks
 * write results back into the activity's package-private fields (themeList, columnList,
 * categoryId, topicId, primaryImage, coverImage, scrollView). The summary arrives from the
 * rich-text editor through onNewIntent, and attachments arrive from child screens through
 * onActivityResult; mediaItems and mediaMap are kept in step.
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
import com.syrilio.android.client.okhttp.builder.FormRequestBuilder;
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
import com.syrilio.android.client.ui.media.MediaResultCallback;
import com.syrilio.android.client.ui.media.ScrollDownRunnable;
import okhttp3.Call;

/**
 * Description : 创建编辑转载Activity
 */
public class AudioReprintActivity extends BaseActivity implements View.OnClickListener,OnMediaActionListener{



    private TextView titleView,mediaTitleView;
    private ImageView backButton;
    /**
     * Package-private so UploadImageCallback can draw the uploaded cover into it.
     */
    ImageView coverImage;
    private Button saveButton,addGoodButton,addMediaButton,completeButton;

    private EditText nameEdit,authorEdit,playerEdit,urlEdit,sourceEdit;
    /**
     * Package-private: TypeSelectCallback and ColumnSelectCallback set their text after a row is
     * picked.
     */
    TextView typeView,columnView;
    private TextView contentView;

    private View visibleLine,visibleLinear;
    private LinearLayout visibleOutLayout,visibleProductLayout,visibleLibLayout;

    private CheckBox visibleOutCheck,visibleProductCheck,visibleLibCheck;

    /**
     * Read by the ScrollDownRunnable subclasses, which are built around this view when posted.
     */
    ScrollView scrollView;
    private ListView mediaList;

    private ImageSourcePopup selectPopup;
    private ImagePicker imagePicker;


    /**
     * Each scroll runnable is posted here, so it runs only after the current callback (list
     * refresh and height change) has returned.
     */
    private Handler handler = new MessageHandler(AudioReprintActivity.this);

    /**
     * Never null once initData has run; it holds the summary, which has no edit field of its own,
     * so collectFormData reads the summary from here.
     */
    AudioItem audioInfo;
    /**
     * mediaItems feeds the adapter in place; mediaMap maps item id to item and is what the add
     * screens receive, so both must change together.
     */
    private ArrayList<MediaItem> mediaItems;
    private HashMap<Object, Object> mediaMap = new HashMap<>();

    private MediaAddAdapter mediaAdapter;

    /**
     * themeList is filled by CategoryCallback; columnList by TopicCallback, which sets it to null
     * on error so showColumnDialog can tell a failure from an empty list.
     */
    ArrayList<Category> themeList,columnList;
    /**
     * Set only by fillUi; when true the complete button updates instead of creating.
     */
    private boolean isEditMode;
    /**
     * The values actually sent: set from the dialogs, the upload callback or fillUi, not read back
     * from audioInfo at submit time.
     */
    String categoryId,topicId,primaryImage;



    /**
     * initViews must run before initData, which registers listeners on the views initViews looks
     * up; reversed, every setOnClickListener would hit null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_reprint);

        initViews();
        initData();
    }
    @Override
    protected void initViews() {
        titleView = (TextView)findViewById(R.id.titlebar_tonglif_title);
        titleView.setText("转载音频");

        backButton = (ImageView)findViewById(R.id.titlebar_tonglif_back);
        saveButton = (Button)findViewById(R.id.titlebar_tonglif_save);
        saveButton.setText("保存");

        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        nameEdit = (EditText) findViewById(R.id.audio_name);
        authorEdit = (EditText) findViewById(R.id.audio_author);
        playerEdit = (EditText) findViewById(R.id.audio_player);
        sourceEdit = (EditText) findViewById(R.id.audio_source);
        typeView = (TextView)findViewById(R.id.audio_type);
        columnView = (TextView)findViewById(R.id.audio_column);
        urlEdit = (EditText)findViewById(R.id.audio_url);
        contentView = (TextView)findViewById(R.id.audio_content);
        mediaTitleView = (TextView)findViewById(R.id.media_title);
        coverImage = (ImageView)findViewById(R.id.audio_image);
        visibleLine = findViewById(R.id.visible_line);
        visibleLinear = findViewById(R.id.visible_linear);
        visibleOutLayout = (LinearLayout)findViewById(R.id.audio_visible_out);
        visibleOutCheck = (CheckBox)findViewById(R.id.audio_visible_out_check);
        visibleProductLayout = (LinearLayout)findViewById(R.id.audio_visible_product);
        visibleProductCheck = (CheckBox)findViewById(R.id.audio_visible_product_check);
        visibleLibLayout = (LinearLayout)findViewById(R.id.audio_visible_lib);
        visibleLibCheck = (CheckBox)findViewById(R.id.audio_visible_lib_check);
        mediaList = (ListView)findViewById(R.id.media_list);
        completeButton = (Button)findViewById(R.id.audio_complete);
        addGoodButton = (Button)findViewById(R.id.audio_add_good);
        addMediaButton = (Button)findViewById(R.id.audio_add_media);

    }
    @Override
    protected void initData() {

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        typeView.setOnClickListener(this);
        columnView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        visibleOutLayout.setOnClickListener(this);
        visibleOutCheck.setOnClickListener(this);
        visibleProductLayout.setOnClickListener(this);
        visibleProductCheck.setOnClickListener(this);
        visibleLibLayout.setOnClickListener(this);
        visibleLibCheck.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMediaButton.setOnClickListener(this);


        // The adapter wraps the same mediaItems list, so later code changes the list and calls
        // notifyDataSetChanged rather than building a new adapter.
        imagePicker = new ImagePicker(AudioReprintActivity.this);
        mediaItems = new ArrayList<>();
        mediaAdapter = new MediaAddAdapter(this,mediaItems,false);
        mediaAdapter.setListener(this);
        mediaList.setAdapter(mediaAdapter);

        // Categories are requested for both modes; topics are loaded separately in onResume.
        loadCategories();
        // A passed AudioItem means edit mode; loadDetail fetches the full record, and only its
        // success (fillUi) flips isEditMode.
        audioInfo = (AudioItem) getIntent().getSerializableExtra("Audio");
        if(audioInfo != null) {
            loadDetail(audioInfo.getId());
        }else{
            audioInfo = new AudioItem();
        }
    }
    // 从UI获取数据
    private HashMap<String, Object> collectFormData() {
        String title,author,player,source,visibleOut,visibleProduct,visibleLib,content,newsPicture;

        title=nameEdit.getText().toString();
        author = authorEdit.getText().toString();
        player = playerEdit.getText().toString();

        source = sourceEdit.getText().toString();
        content = urlEdit.getText().toString();
        // Each checkbox becomes "1" when checked and "0" otherwise.
        visibleOut = visibleOutCheck.isChecked() ? "1" : "0"; // 显示转到第三方
        visibleLib = visibleLibCheck.isChecked() ? "1" : "0"; // 是否共享至知识库
        visibleProduct = visibleProductCheck.isChecked() ? "1" : "0"; // 显示相关产品
        newsPicture = primaryImage;
        // 简介
        String desc = audioInfo.getSummary();

        HashMap<String, Object> params = null;

        if (StringUtils.isEmpty(title)) {
            showToastById(R.string.active_title_hint);
            nameEdit.requestFocus();
        } else if (StringUtils.isEmpty(author)) {
            showToastById(R.string.please_author_hint);
            authorEdit.requestFocus();
        } else if (StringUtils.isEmpty(source)) {
            showToastById(R.string.please_originally_published_hint);
            sourceEdit.requestFocus();
        } else if (StringUtils.isEmpty(desc)) {
            showToastById(R.string.please_brief_introduction);
            // performClick runs the onClick case for that view, here opening the rich-text editor
            // so the user can enter the summary.
            contentView.performClick();
        } else if (StringUtils.isEmpty(categoryId)) {
            showToastById(R.string.please_choose_type);
            typeView.performClick();
        } else if (StringUtils.isEmpty(source)) {
            showToastById(R.string.article_come_from_input);
            sourceEdit.requestFocus();
        } else if (StringUtils.isEmpty(newsPicture)) {
            showToastById(R.string.please_choose_main_image);
            coverImage.performClick();
        } else {
            params = new HashMap<String, Object>();
            params.put("title", title);
            params.put("author", author);
            params.put("player", player);
            params.put("categoryId", categoryId);
            // The topic is sent only when one was picked.
            if (!StringUtils.isEmpty(topicId)){
                params.put("topicId", topicId);
            }
            // The URL field is sent as "content".
            params.put("content", content);
            params.put("forShare", visibleLib);
            params.put("relMershandise", visibleProduct);
            params.put("status", visibleOut);
            params.put("source", source);
            params.put("summary", desc);
            params.put("primaryImage", newsPicture);

            // These two fixed values go out on every create and update request.
            params.put("wemediaType", "2");
            params.put("type", "3");
        }
        return params;
    }

    // 获取所有自媒体类型
    private void loadCategories() {
        // The list must exist before the callback is built, because CategoryCallback receives this
        // list instance at construction.
        themeList = new ArrayList<>();
        HttpClient.get().url("https://api.shop.example/wemedia/list-category").addParam("wemediaType",String.valueOf(3)).build().execute(new CategoryCallback(AudioReprintActivity.this));
    }
    //获取栏目
    private void loadTopics() {
        // A fresh list each call (every onResume), handed to TopicCallback the same way, so the
        // column dialog sees the newest topics.
        columnList = new ArrayList<>();
        HttpClient.get().url("https://api.shop.example/wemedia/topic/list").build().execute(new TopicCallback(AudioReprintActivity.this));
    }
    private void createAudio() {
        // Validation first; nothing is posted and no loading dialog shows when it fails.
        HashMap<String, Object> params = collectFormData();
        if (params != null) {
            showLoadingDialog("正在创建音频");
            FormRequestBuilder builder = HttpClient.post();
            builder.url("https://api.shop.example/wemedia/add");
            builder.params(params);
            // Each attached item adds its own form parameter: goods and services go as
            // "shopMerchandiseIds", everything else as "wemediaIds". Example: two goods and one
            // article give two shopMerchandiseIds entries and one wemediaIds entry.
            if (mediaItems != null && mediaItems.size() > 0) {
                FormParam mediaParam;
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem media = mediaItems.get(i);
                    if(media.getMediaType().equals(MediaItem.MediaType.GOOD)||media.getMediaType().equals(MediaItem.MediaType.SERVICE) ) {
                        mediaParam = new FormParam("shopMerchandiseIds", media.getId());
                    }else{
                        mediaParam = new FormParam("wemediaIds", media.getId());
                    }
                    builder.addFormParam(mediaParam);
                }
            }
            builder.build().execute(new CreateCallback(AudioReprintActivity.this));

        }
    }
    private void updateAudio() {
        // Same flow as createAudio, plus the record's id so the server knows which entry to
        // change.
        HashMap<String, Object> params = collectFormData();
        if (params != null) {
            showLoadingDialog("修改音频信息");
            FormRequestBuilder builder = HttpClient.post();
            builder.url("https://api.shop.example/wemedia/update");
            builder.params(params);
            // The id comes from audioInfo, which loadAudioFromJson filled from the detail
            // response.
            builder.addParam("wemediaId", audioInfo.getId());
            if (mediaItems != null && mediaItems.size() > 0) {
                FormParam mediaParam;
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaItem media = mediaItems.get(i);
                    if(media.getMediaType().equals(MediaItem.MediaType.GOOD)||media.getMediaType().equals(MediaItem.MediaType.SERVICE) ) {
                        mediaParam = new FormParam("shopMerchandiseIds", media.getId());
                    }else{
                        mediaParam = new FormParam("wemediaIds", media.getId());
                    }
                    builder.addFormParam(mediaParam);
                }
            }
            builder.build().execute(new UpdateCallback(AudioReprintActivity.this));
        }
    }

    // 根据ID获取音频的详细信息
    private void loadDetail(String audioId) {
        // On success DetailCallback fills the form; on failure it closes the screen.
        showLoadingDialog(getString(R.string.obtain_audio_info));
        HttpClient.get().addParam("wemediaId", audioId).url("https://api.shop.example/wemedia/detail").build().execute(new DetailCallback(AudioReprintActivity.this));
    }
    // 上传图片
    private void uploadImage(String imagePath) {
        // With no network only a toast shows and nothing is uploaded.
        if (!NetworkUtils.isNetworkAvailable(AudioReprintActivity.this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgressDialog();
            File image = new File(imagePath);
            // The request is sent only when the compressed file exists on disk.
            if (image.exists()) {
                HttpClient.post().url("https://api.shop.example/wemedia-image/add-image-from-upload").addFile("uploadImage", image.getName(), image).build().execute(new UploadImageCallback(AudioReprintActivity.this));
            }
        }
    }
    private void loadAudioFromJson(JSONObject json) {
        // Goods are added before media, so the rows list goods first, then media, in response
        // order.
        JSONArray mediaGoodAry = JsonUtils.optJSONArray(json, "shopMerchandiseList", new JSONArray());
        if (mediaGoodAry != null && mediaGoodAry.length() > 0) {
            mediaItems.addAll(MediaParser.parseGoodsList(mediaGoodAry));
            LogUtils.debug(TAG, "mMediaGood", mediaItems.size());
        }
        JSONArray mediaAry = JsonUtils.optJSONArray(json, "wemediaList", new JSONArray());
        if (mediaAry != null && mediaAry.length() > 0) {
            mediaItems.addAll(MediaParser.parseMediaList(mediaAry));
            LogUtils.debug(TAG, "mMediaList", mediaItems.size());
        }
        // Rebuilds the id-to-item map from the combined list so the add screens can see what is
        // already attached.
        for (int i = 0; i < mediaItems.size(); i++) {
            mediaMap.put(mediaItems.get(i).getId(), mediaItems.get(i));
        }
        // Missing keys become empty strings rather than null.
        audioInfo.setId(JsonUtils.optString(json, "id", ""));

        audioInfo.setCategoryId(JsonUtils.optString(json, "categoryId", ""));
        audioInfo.setCategoryName(JsonUtils.optString(json, "categoryName", ""));

        audioInfo.setTitle(JsonUtils.optString(json, "title", ""));
        audioInfo.setAuthor(JsonUtils.optString(json, "author", ""));
        audioInfo.setPlayer(JsonUtils.optString(json, "player", ""));
        audioInfo.setSourceText(JsonUtils.optString(json, "source", ""));

        audioInfo.setSummary(JsonUtils.optString(json, "summary", ""));

        audioInfo.setTopicId(JsonUtils.optString(json, "topicId", ""));
        audioInfo.setTopicName(JsonUtils.optString(json, "topicName", ""));

        audioInfo.setContent(JsonUtils.optString(json, "content", ""));
        audioInfo.setPrimaryImage(JsonUtils.optString(json, "primaryImage", ""));

        String status = JsonUtils.optString(json, "status", "");
        String forShare = JsonUtils.optString(json, "forShare", "");
        String relMershandise = JsonUtils.optString(json, "relMershandise", "");

        // Only the exact string "1" counts as true; a missing key or any other value gives false.
        audioInfo.setRelMerchandise(relMershandise.equals("1"));
        audioInfo.setForShare(forShare.equals("1"));
        audioInfo.setStatus(status.equals("1"));

        fillUi(audioInfo);
    }
    /**
     * Called only after the detail loads; it turns on edit mode, copies the sendable values out of
     * the record, and fills every widget.
     */
    private void fillUi(AudioItem audioInfo) {
        LogUtils.debug(TAG, "setAudioToUI", audioInfo.toString());

        isEditMode = true;
        // Reads the field this.audioInfo; in the shown call it is the same object as the
        // parameter.
        categoryId = this.audioInfo.getCategoryId();
        topicId = this.audioInfo.getTopicId();
        primaryImage = this.audioInfo.getPrimaryImage();

        nameEdit.setText(audioInfo.getTitle());
        authorEdit.setText(audioInfo.getAuthor());
        playerEdit.setText(audioInfo.getPlayer());
        urlEdit.setText(audioInfo.getContent());
        typeView.setText(audioInfo.getCategoryName());
        columnView.setText(StringUtils.isEmpty(audioInfo.getTopicName()) ? "" : audioInfo.getTopicName());
        visibleOutCheck.setChecked(audioInfo.isStatus());
        visibleProductCheck.setChecked(audioInfo.isRelMerchandise());
        visibleLibCheck.setChecked(audioInfo.isForShare());
        sourceEdit.setText(audioInfo.getSourceText());

        // The summary is stored as HTML; Jsoup.clean with Whitelist.none drops every tag and the
        // "&nbsp;" entities are removed for a plain preview, so "<p>a&nbsp;b</p>" shows as "ab".
        contentView.setText(StringUtils.isEmpty(audioInfo.getSummary()) ? "" : Jsoup.clean(audioInfo.getSummary(), Whitelist.none()).replaceAll("&nbsp;", ""));
        ImageLoader.getInstance().displayImage(primaryImage, coverImage);

        // After a change in row count, the header shows only when items exist and the list height
        // is recalculated.
        mediaAdapter.notifyDataSetChanged();
        if(mediaItems.size() > 0){
            mediaTitleView.setVisibility(View.VISIBLE);
        }else{
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaList);

        titleView.setText("编辑转载音频");

        // For type "3" the visibility section is hidden and every text field, the summary and the
        // cover are locked; the category and topic pickers and the attachment buttons stay active.
        if (this.audioInfo.getType().equals("3")){
            titleView.setText("编辑引用音频");
            visibleLine.setVisibility(View.GONE);
            visibleLinear.setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
            authorEdit.setEnabled(false);
            authorEdit.setFocusable(false);
            authorEdit.setFocusableInTouchMode(false);
            playerEdit.setEnabled(false);
            playerEdit.setFocusable(false);
            playerEdit.setFocusableInTouchMode(false);
            sourceEdit.setEnabled(false);
            sourceEdit.setFocusable(false);
            sourceEdit.setFocusableInTouchMode(false);
            urlEdit.setEnabled(false);
            urlEdit.setFocusable(false);
            urlEdit.setFocusableInTouchMode(false);
            contentView.setEnabled(false);
            contentView.setClickable(false);
            contentView.setFocusable(false);
            contentView.setFocusableInTouchMode(false);
            coverImage.setEnabled(false);
            coverImage.setClickable(false);
            coverImage.setFocusable(false);
            coverImage.setFocusableInTouchMode(false);
        }


    }

    /**
     * Opens only when categories have loaded and the list is non-empty; otherwise a failure toast
     * shows.
     */
    private void showThemeDialog() {
        if (themeList != null && themeList.size() > 0) {
            Dialog dialog = new Dialog(AudioReprintActivity.this,R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(AudioReprintActivity.this);
            View view = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);

            Window win = dialog.getWindow();
            // The window fills the screen width less 50 pixels of padding on each side.
            win.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);


            dialog.setContentView(view);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(themeList, AudioReprintActivity.this, false);
            adapter.setListener(new TypeSelectCallback(AudioReprintActivity.this, dialog));
            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);

            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.please_choose_theme));
            // No OK button: tapping a row commits the choice and closes the dialog through
            // TypeSelectCallback.
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new ThemeDismissListener(AudioReprintActivity.this, dialog));
        } else {
            showToastById(R.string.fail_get_type_info);
        }
    }
    /**
     * Three cases: null means the topic request failed; empty means none are set up, so the
     * settings screen opens; otherwise the picker shows. Because onResume reloads topics,
     * returning from settings refreshes the list.
     */
    private void showColumnDialog() {
        if (columnList == null) {
            showToastById(R.string.fail_column);
        } else if (columnList.size() == 0) {
            showToast("您还未设置栏目");
            openActivity(MediaSettingActivity.class);
        } else {
            Dialog dialog = new Dialog(AudioReprintActivity.this,R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(AudioReprintActivity.this);
            View view = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);

            Window win = dialog.getWindow();
            win.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);


            dialog.setContentView(view);
            dialog.show();

            SortListAdapter adapter = new SortListAdapter(columnList, AudioReprintActivity.this, false);
            adapter.setListener(new ColumnSelectCallback(AudioReprintActivity.this, dialog));
            ListView listView = (ListView) view.findViewById(R.id.sort_list);
            listView.setAdapter(adapter);

            // 初始化Dialog的View
            TextView title = (TextView) view.findViewById(R.id.list_title);
            View ok = view.findViewById(R.id.ok);
            View cancel = view.findViewById(R.id.cancel);
            title.setText(getString(R.string.active_column_hint));
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new ColumnDismissListener(AudioReprintActivity.this, dialog));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after MediaSettingActivity or the
        // rich-text editor.
        loadTopics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.audio_type:
                showThemeDialog();
                break;
            case R.id.audio_column:
                showColumnDialog();
                break;
            case R.id.audio_content:
                // Started without a result code; the edited summary comes back through onNewIntent
                // with from "RichText".
                Intent intent = new Intent(AudioReprintActivity.this, RichEditActivity.class);

                // 将简介传到图文编辑界面
                String bundle = StringUtils.isEmpty(audioInfo.getSummary()) ? "" : audioInfo.getSummary();
                intent.putExtra("bundle", bundle);
                intent.putExtra("from", 106);

                startActivity(intent);
                break;
            case R.id.audio_image:// 点击封面，选择图片
                // 收起键盘
                ViewUtils.hideKeyboard(v);
                View parentView = getWindow().getDecorView();
                selectPopup = new ImageSourcePopup(AudioReprintActivity.this, AudioReprintActivity.this);
                selectPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
                break;
            case R.id.audio_visible_out:
                // A tap on the row flips its checkbox; a tap on the checkbox itself toggles it
                // natively, since its id has no case here.
                visibleOutCheck.setChecked(visibleOutCheck.isChecked() ? false : true);
                break;
            case R.id.audio_visible_product:
                visibleProductCheck.setChecked(visibleProductCheck.isChecked() ? false : true);
                break;
            case R.id.audio_visible_lib:
                visibleLibCheck.setChecked(visibleLibCheck.isChecked() ? false : true);
                break;
            case R.id.audio_add_good:
                // The limit of 50 counts goods and media together. Both add screens get the
                // current map and use request code 10002; their results come back with result code
                // 1007 or 1010.
                if(mediaItems.size()>=50){
                    showToast("添加数量超过限制");
                }else{
                    Intent intentGood = new Intent(AudioReprintActivity.this, MediaAddGoodActivity.class);
                    MediaBundle bundle1 = new MediaBundle();
                    bundle1.setMediaMap(mediaMap);
                    intentGood.putExtra("bundle", bundle1);
                    startActivityForResult(intentGood, 10002);
                }
                break;
            case R.id.audio_add_media:
                if(mediaItems.size()>=50){
                    showToast("添加数量超过限制");
                }else {
                    Intent intentMedia = new Intent(AudioReprintActivity.this, MediaAddInsetActivity.class);
                    MediaBundle bundle2 = new MediaBundle();
                    bundle2.setMediaMap(mediaMap);
                    intentMedia.putExtra("bundle", bundle2);
                    startActivityForResult(intentMedia, 10002);
                }
                break;
            case R.id.audio_complete:
                // isEditMode is true only after a detail record has been shown.
                if (isEditMode) {
                    updateAudio();
                } else {
                    createAudio();
                }
                break;
            case R.id.btn_take_photo:
                // The popup is closed before the camera or gallery opens; the chosen image returns
                // through onActivityResult.
                if (selectPopup != null) {
                    selectPopup.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (selectPopup != null) {
                    selectPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理内容
        if (intent.getStringExtra("from") != null) {
            String from = intent.getStringExtra("from");
            if (from.equals("Good")) {
                handler.post(new GoodReturnRunnable(AudioReprintActivity.this));
            } else if (from.equals("RichText")) {
                // The raw HTML is kept in audioInfo for submission; only the preview text is
                // stripped.
                String content = intent.getStringExtra("bundle");
                audioInfo.setSummary(content);
                // 去掉HTML标签
                content = Jsoup.clean(content, Whitelist.none()).replaceAll("&nbsp;", "");
                contentView.setText(StringUtils.isEmpty(content) ? "" : content);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // Any OK result whose request code is not 10002 is treated as an image picker result.
        if (resultCode == Activity.RESULT_OK && (requestCode!=10002)) {
            path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                try {

                    // The picked image is compressed into a new timestamped JPEG under
                    // AppConfig.IMAGE_DIR and that file is uploaded; an IOException shows the
                    // image failure toast instead.
                    String targetPath = AppConfig.IMAGE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                    File targetFile = new File(targetPath);
                    if (!targetFile.exists()) {
                        targetFile.createNewFile();
                    }
                    uploadImage(ImageUtils.compressToFile(ImageUtils.decodeFile(path),targetPath, 500));
                } catch (IOException e) {
                    e.printStackTrace();
                    showToastById(R.string.fail_image);
                }
            }
        }
        // Switches on the result code, not the request code: 1007 and 1010 both carry a
        // MediaBundle.
        switch (resultCode){
            case 1007:
                handleMediaResult(data);
                break;
            case 1010:
                handleMediaResult(data);
                break;
        }
    }
    /**
     * The returned map replaces the whole selection, and the list is rebuilt from it. Row order
     * therefore follows MediaListUtil.toMediaList, not the previous order.
     */
    private void handleMediaResult(Intent data){
        mediaItems.clear();
        mediaMap.clear();
        // data must be non-null and hold a "bundle" extra; the field now points at the returned
        // map, so later deletions edit that map.
        MediaBundle bundle1 = (MediaBundle) data.getSerializableExtra("bundle");
        mediaMap = bundle1.getMediaMap();
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
        mediaAdapter.notifyDataSetChanged();
        if(mediaItems.size() > 0){
            mediaTitleView.setVisibility(View.VISIBLE);
        }else{
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaList);
        LogUtils.debug(TAG, "mMediaList", mediaItems.size());
        // Queued so the scroll happens after the list height change above.
        handler.post(new MediaResultRunnable(AudioReprintActivity.this));
    }

    @Override
    public void onMediaSelected(int position) {
    }



    @Override
    public void onMediaDeleted(int position) {
        // The key is read before the row is removed, because after the removal the same position
        // would hold the next item.
        String key = mediaItems.get(position).getId();
        mediaMap.remove(key);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if(mediaItems.size() > 0){
            mediaTitleView.setVisibility(View.VISIBLE);
        }else{
            mediaTitleView.setVisibility(View.GONE);
        }
        ListViewUtils.setListViewHeight(mediaList);
        handler.post(new MediaRemoveRunnable(AudioReprintActivity.this));
    }

    @Override
    public void onMediaMoved(int position) {

    }

    /** The screen's handler, on the main looper: runs the scrolls posted after media changes. */
    static class MessageHandler extends Handler {
        MessageHandler(AudioReprintActivity activity) {
            // Bound to the main looper whatever thread builds it, so posted scrolls always touch
            // views on the UI thread.
            super(Looper.getMainLooper());
        }
    }

    /** The audio categories, for the type dialog. */
    static class CategoryCallback extends MediaCategoriesCallback {
        CategoryCallback(AudioReprintActivity activity) {
            // Gets the themeList instance that exists right now, which is why loadCategories
            // replaces the list before building this callback.
            super(MediaCategoriesCallback.categories(activity.themeList));
        }
    }

    /** The topics, for the column dialog. */
    static class TopicCallback extends MediaCategoriesCallback {
        private final AudioReprintActivity activity;

        TopicCallback(AudioReprintActivity activity) {
            // Gets the columnList instance created just before in loadTopics.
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
    static class CreateCallback extends MediaResultCallback {
        private final AudioReprintActivity activity;

        CreateCallback(AudioReprintActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            activity.showToast("音频创建成功");
            activity.finish();
        }

        /**
         * Returned to MediaResultCallback as the create failure message.
         */
        @Override
        protected int failureMessage() {
            return R.string.fail_establish;
        }
    }

    /** The audio was changed: the screen closes. */
    static class UpdateCallback extends MediaResultCallback {
        private final AudioReprintActivity activity;

        UpdateCallback(AudioReprintActivity activity) {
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
        private final AudioReprintActivity activity;

        DetailCallback(AudioReprintActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            activity.loadAudioFromJson(result);
        }

        @Override
        protected void onFailed() {
            // The base handling runs first, then the screen closes, since editing cannot go on
            // without the stored record.
            super.onFailed();
            activity.finish();
        }

        @Override
        protected int failureMessage() {
            return R.string.fail_get_info;
        }
    }

    /** The uploaded cover, {"result": {"fullImageUrl": …}}: shown and sent with the form. */
    static class UploadImageCallback extends MediaResultCallback {
        private final AudioReprintActivity activity;

        UploadImageCallback(AudioReprintActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onResult(JSONObject result) {
            // The current value is passed as the fallback, so the earlier cover is kept when the
            // response lacks the key.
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
        private final AudioReprintActivity activity;
        private final Dialog dialog;

        TypeSelectCallback(AudioReprintActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // The chosen id is what collectFormData requires as categoryId; the name only labels
            // the field.
            dialog.dismiss();
            activity.categoryId = item.getId();
            activity.typeView.setText(item.getName());
        }
    }

    /** A topic chosen in the column dialog. */
    static class ColumnSelectCallback implements SortListAdapter.SortListAdapterListener {
        private final AudioReprintActivity activity;
        private final Dialog dialog;

        ColumnSelectCallback(AudioReprintActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // The chosen id goes out as topicId, which the request leaves out when empty.
            dialog.dismiss();
            activity.topicId = item.getId();
            activity.columnView.setText(item.getName());
        }
    }

    /**
     * Cancel button of the type dialog; the activity argument is not stored and only the dialog is
     * passed on.
     */
    static class ThemeDismissListener extends DismissDialogListener {
        ThemeDismissListener(AudioReprintActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    /**
     * Cancel button of the column dialog, built the same way as ThemeDismissListener.
     */
    static class ColumnDismissListener extends DismissDialogListener {
        ColumnDismissListener(AudioReprintActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    /**
     * Posted after handleMediaResult rebuilds the list, built around the form's scrollView.
     */
    static class MediaResultRunnable extends ScrollDownRunnable {
        MediaResultRunnable(AudioReprintActivity activity) {
            super(activity.scrollView);
        }
    }

    /**
     * Posted after onMediaDeleted removes a row.
     */
    static class MediaRemoveRunnable extends ScrollDownRunnable {
        MediaRemoveRunnable(AudioReprintActivity activity) {
            super(activity.scrollView);
        }
    }

    /**
     * Posted from onNewIntent when the intent's from value is "Good".
     */
    static class GoodReturnRunnable extends ScrollDownRunnable {
        GoodReturnRunnable(AudioReprintActivity activity) {
            super(activity.scrollView);
        }
    }
}
