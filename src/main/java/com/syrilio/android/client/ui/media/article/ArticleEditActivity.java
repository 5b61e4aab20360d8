/*
 * A screen that creates a new article or edits a stored one. When opened for editing, it fetches
 * the article and fills the form through ArticleDetailCallback and showArticle. Each resume
 * reloads the category and topic lists that the two choice dialogs read. The cover image goes from
 * the picker popup through onActivityResult, where it is compressed, to uploadImage, and
 * UploadCallback records its URL. Rich-text content comes back through onNewIntent, and attached
 * goods or materials come back through updateMediaList. submit validates the form with buildParams
 * and posts it, and SubmitCallback closes the screen; mediaList and mediaMap must be kept in step
 * throughout.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.TextView;

import com.syrilio.android.client.ui.media.MediaListUtil;
import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.ArticleInfo;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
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
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaBodyCallback;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own views and for the image-source popup, and the row
 * listener for the media adapter; the static nested callbacks below each hold a reference to it
 * and write its fields directly.
 */
public class ArticleEditActivity extends BaseActivity implements View.OnClickListener, OnMediaActionListener {

    private ImageView backButton;
    private TextView titleText;
    private Button saveButton;
    private EditText titleEdit;
    private EditText authorEdit;
    private EditText sourceEdit;
    private LinearLayout columnLayout;
    TextView columnText;
    private LinearLayout themeLayout;
    TextView themeText;
    ImageView addImage;
    private LinearLayout checkLayout;
    private LinearLayout visibleLayout;
    private CheckBox visibleCheckBox;
    private LinearLayout productLayout;
    private CheckBox productCheckBox;
    private LinearLayout canShareLayout;
    private CheckBox shareCheckBox;
    private EditText overviewEdit;
    private LinearLayout contentLayout;
    private TextView contentText;
    private TextView mediaTitleText;
    private MyListView mediaListView;
    private Button completeButton;
    private Button addGoodButton;
    private Button addMaterialButton;

    /**
     * Created anew on each showImagePopup and kept so the camera and gallery buttons in onClick
     * can dismiss it.
     */
    private ImageSourcePopup imageSourcePopup;
    private ImagePicker imagePicker;
    /**
     * First holds the launching intent; onClick later reuses the field for the intent that opens
     * RichEditActivity.
     */
    private Intent intent;
    /**
     * getIntExtra yields -1 when the extra is absent, and -1, like any value other than 1, takes
     * the edit branch in initData and submit.
     */
    private int fromType; // 1 添加，其他 编辑

    private MediaAddAdapter mediaAdapter;
    /**
     * The same list instance is handed to mediaAdapter, so every change must be followed by
     * notifyDataSetChanged; it is filled in place and never reassigned after initData.
     */
    private ArrayList<MediaItem> mediaList;
    /**
     * Keyed by item id and passed to the media selection screens inside a MediaBundle;
     * onMediaDeleted and updateMediaList keep it matching mediaList.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();

    /**
     * Both lists are null until the first onResume; loadCategories and loadTopics replace them
     * with fresh lists that the response callbacks fill.
     */
    ArrayList<Category> themeList;
    ArrayList<Category> columnList;

    /**
     * themeId is required by buildParams, while topicId is optional and only sent when set.
     */
    String themeId;
    String topicId;
    /**
     * Cover URL, set either from the loaded article or by UploadCallback; buildParams refuses to
     * submit while it is empty.
     */
    String primaryImageUrl;

    /**
     * Raw HTML body, kept separately from the plain-text preview in contentText; buildParams
     * rewrites this field in place before sending.
     */
    private String contentHtml;
    private String wemediaId;
    /**
     * Stays 0 for new articles because it is only set in showArticle; onClick allows cover and
     * checkbox changes only in add mode or when this is 1.
     */
    private int articleType; // 3 引用文章
    private String wemediaType = "1"; // 来源：1 原创，2 转载，3 引用；编辑时沿用文章原有的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews itself calls initData, so all view lookup and listener setup runs from this
        // one call.
        initViews();
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_media_edit_article);

        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        authorEdit = (EditText) findViewById(R.id.author_edit);
        sourceEdit = (EditText) findViewById(R.id.source_edit);
        columnLayout = (LinearLayout) findViewById(R.id.column_linear);
        columnText = (TextView) findViewById(R.id.column_text);
        themeLayout = (LinearLayout) findViewById(R.id.theme_linear);
        themeText = (TextView) findViewById(R.id.theme_text);
        addImage = (ImageView) findViewById(R.id.add_image);
        checkLayout = (LinearLayout) findViewById(R.id.check_linear);
        visibleLayout = (LinearLayout) findViewById(R.id.visible_linear);
        visibleCheckBox = (CheckBox) findViewById(R.id.visible_checkbox);
        productLayout = (LinearLayout) findViewById(R.id.product_linear);
        productCheckBox = (CheckBox) findViewById(R.id.product_checkbox);
        canShareLayout = (LinearLayout) findViewById(R.id.canshare_linear);
        shareCheckBox = (CheckBox) findViewById(R.id.share_checkbox);
        overviewEdit = (EditText) findViewById(R.id.overview_edit);
        contentLayout = (LinearLayout) findViewById(R.id.content_linear);
        contentText = (TextView) findViewById(R.id.content_text);
        mediaTitleText = (TextView) findViewById(R.id.media_title);
        mediaListView = (MyListView) findViewById(R.id.listView);
        completeButton = (Button) findViewById(R.id.article_complete);
        addGoodButton = (Button) findViewById(R.id.add_good);
        addMaterialButton = (Button) findViewById(R.id.add_material);

        // Runs only after every view is found, because it attaches listeners to those views.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setText("完成");
        saveButton.setOnClickListener(this);
        columnLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        addImage.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        visibleLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        canShareLayout.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMaterialButton.setOnClickListener(this);
        // The picker's results arrive in this activity's onActivityResult, which passes them back
        // to getResultPath.
        imagePicker = new ImagePicker(this);

        intent = getIntent();
        if (intent!=null){
            fromType = intent.getIntExtra("from", -1);
            if (fromType == 1){
                titleText.setText("创建新文章");
            }else {
                titleText.setText("编辑文章");
                wemediaId = intent.getStringExtra("wemediaId");
                // In edit mode the form stays empty until ArticleDetailCallback delivers the
                // article to showArticle.
                loadArticle(wemediaId);
            }
        }
        mediaList = new ArrayList<MediaItem>();
        mediaAdapter = new MediaAddAdapter(this,mediaList,false);
        // Delete, select and move events from the list rows come back to the onMedia* methods of
        // this activity.
        mediaAdapter.setListener(this);
        mediaListView.setAdapter(mediaAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing empties the old list objects before the loads below assign new ones.
        if (!ListUtils.isEmpty(themeList)){
            themeList.clear();
        }
        if (!ListUtils.isEmpty(columnList)){
            columnList.clear();
        }
        // Reloading on every resume means topics created in MediaSettingActivity, which
        // showColumnDialog opens when none exist, appear once the user returns.
        loadTopics();
        loadCategories();
    }

    private void loadArticle(String wemediaId) {
        // Without a network only a toast is shown, and the edit form stays unfilled.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            HttpClient.get()
                    .addParams("wemediaId",wemediaId)
                    .url("http://api.media.example/wemedia/detail")
                    .build()
                    .execute(new ArticleDetailCallback(this));
        }

    }

    private void showArticle(ArticleInfo article){
        // Integer.parseInt throws NumberFormatException when the type is null or not a whole
        // number.
        articleType = Integer.parseInt(article.getType());
        // An article without a wemediaType keeps the default "1"; whichever value ends up here is
        // sent back unchanged by buildParams.
        if (!StringUtils.isEmpty(article.getWemediaType())) {
            wemediaType = article.getWemediaType();
        }

        // Type 3 is shown read-only: the check row is hidden, and each field filled below is
        // disabled.
        if (articleType==3){
            titleText.setText("编辑引用文章");
            checkLayout.setVisibility(View.GONE);
        }else {
            checkLayout.setVisibility(View.VISIBLE);
        }

        // Each text field is set only when the article has a value; in editable mode the cursor is
        // moved to the end of the loaded text.
        if (!StringUtils.isEmpty(article.getTitle())){
            titleEdit.setText(article.getTitle());
            if (articleType==3){
                titleEdit.setEnabled(false);
            }else {
                titleEdit.setEnabled(true);
                Editable etext = titleEdit.getText();
                titleEdit.setSelection(etext.length());
            }

        }
        if (!StringUtils.isEmpty(article.getAuthor())){
            authorEdit.setText(article.getAuthor());
            if (articleType==3){
                authorEdit.setEnabled(false);
            }else {
                authorEdit.setEnabled(true);
                Editable etext = authorEdit.getText();
                authorEdit.setSelection(etext.length());
            }
        }
        if (!StringUtils.isEmpty(article.getSource())){
            sourceEdit.setText(article.getSource());
            if (articleType==3){
                sourceEdit.setEnabled(false);
            }else {
                sourceEdit.setEnabled(true);
                Editable etext = sourceEdit.getText();
                sourceEdit.setSelection(etext.length());
            }
        }
        if (!StringUtils.isEmpty(article.getTopicName())){
            columnText.setText(article.getTopicName());
            // topicId is taken only together with a non-empty topic name, so a nameless topic
            // leaves it null and it is not sent.
            topicId = article.getTopicId();
        }

        if (!StringUtils.isEmpty(article.getCategoryName())){
            themeText.setText(article.getCategoryName());
            themeId = article.getCategoryId();
        }

        if (!StringUtils.isEmpty(article.getPrimaryImage())){
            // Storing the loaded URL lets an edited article pass the cover check in buildParams
            // without a new upload.
            primaryImageUrl = article.getPrimaryImage();
            ImageLoader.getInstance().displayImage(article.getPrimaryImage(),addImage);
        }

        // A flag is checked only when its value is exactly "1"; the equals calls need the three
        // values to be non-null.
        visibleCheckBox.setChecked(article.getStatus().equals("1"));
        productCheckBox.setChecked(article.getRelMerchandise().equals("1"));
        shareCheckBox.setChecked(article.getForShare().equals("1"));

        // Disabling the boxes matches onClick, where toggling the rows is also blocked unless the
        // type is 1 or the screen is in add mode.
        if (articleType==3){
            visibleCheckBox.setEnabled(false);
            productCheckBox.setEnabled(false);
            shareCheckBox.setEnabled(false);
        }else {
            visibleCheckBox.setEnabled(true);
            productCheckBox.setEnabled(true);
            shareCheckBox.setEnabled(true);
        }

        if (!StringUtils.isEmpty(article.getSummary())){
            overviewEdit.setText(article.getSummary());
            if (articleType==3){
                overviewEdit.setEnabled(false);
            }else {
                overviewEdit.setEnabled(true);
                Editable etext = overviewEdit.getText();
                overviewEdit.setSelection(etext.length());
            }
        }
        if (!StringUtils.isEmpty(article.getContent())){
            contentHtml = article.getContent();

            // Whitelist.none removes every tag, leaving only the text, and the non-breaking-space
            // entities are then dropped; for example "<b>Hi</b>&nbsp;" previews as "Hi", while
            // contentHtml keeps the markup.
            String clean = Jsoup.clean(contentHtml, Whitelist.none());
            String content = clean.replaceAll("&nbsp;", "");
            contentText.setText(content);

            if (articleType==3){
                contentLayout.setEnabled(false);
            }else {
                contentLayout.setEnabled(true);
            }
        }

        // Items are appended to the list and also keyed by id in mediaMap, so a later selection
        // screen sees them as already chosen; duplicate ids give one map entry but two list rows.
        if (article.getMediaList() != null){
            ArrayList<MediaItem> mediaList = article.getMediaList();
            this.mediaList.addAll(mediaList);
            for (int i = 0; i < mediaList.size(); i++) {
                mediaMap.put(mediaList.get(i).getId(),mediaList.get(i));
            }

            // The media heading is visible only while at least one item is attached.
            if ((this.mediaList.size() > 0)){
                mediaTitleText.setVisibility(View.VISIBLE);
            }else {
                mediaTitleText.setVisibility(View.GONE);
            }
            mediaAdapter.notifyDataSetChanged();
        }
    }

    private void loadCategories() {
        // The new list must be assigned before CategoryCallback is built, because its constructor
        // captures this very instance to fill; the category request always asks for wemediaType 1.
        themeList = new ArrayList<>();
        HttpClient.get().addParams("wemediaType",String.valueOf(1)).url("http://api.media.example/wemedia/list-category").build().execute(new CategoryCallback(this));
    }

    private void loadTopics() {
        // The same ordering applies here: TopicCallback captures the columnList assigned on this
        // line.
        columnList = new ArrayList<>();
        HttpClient.get().url("http://api.media.example/wemedia/topic/list").build().execute(new TopicCallback(this));
    }

    /**
     * Returns null after the first failed check, showing a toast for that field and focusing it
     * when it is a text field; checks run in order: title, author, source, theme, cover, summary,
     * content.
     */
    private HashMap<String,Object> buildParams() {
        String title = titleEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String source = sourceEdit.getText().toString();
        String overview = overviewEdit.getText().toString();

        // Each checkbox becomes "1" when checked and "0" otherwise.
        String status = visibleCheckBox.isChecked() ? "1" : "0";
        String share = shareCheckBox.isChecked() ? "1" : "0";
        String product = productCheckBox.isChecked() ? "1" : "0";

        if (StringUtils.isEmpty(title)) {
            showToast(R.string.article_title_hint);
            titleEdit.requestFocus();
            return null;
        } else if (StringUtils.isEmpty(author)) {
            showToast(R.string.please_author_hint);
            authorEdit.requestFocus();
            return null;
        } else if (StringUtils.isEmpty(source)) {
            showToast(R.string.please_originally_published_hint);
            sourceEdit.requestFocus();
            return null;
        } else if (StringUtils.isEmpty(themeId)) {
            showToast(R.string.please_choose_theme);
            return null;
        } else if (StringUtils.isEmpty(primaryImageUrl)) {
            showToast(R.string.please_add_main_image);
            return null;
        } else if (StringUtils.isEmpty(overview)) {
            showToast(R.string.article_overview_hint);
            overviewEdit.requestFocus();
            return null;
        }else if (StringUtils.isEmpty(contentHtml)) {
            showToast(R.string.please_article_content_hint);
            return null;
        }else {
            // 规范化富文本中的标签
            contentHtml = contentHtml.replaceAll("<br>", "<br/>");
            // replaceAll takes a regex, so the dot matches any character; for example <img
            // src="a.jpg"> becomes <img src="a.jpg"/>. Already closed tags do not match either
            // pattern, so a repeated submit leaves them as they are.
            contentHtml = contentHtml.replaceAll(".jpg\">", ".jpg\"/>");
            contentHtml = contentHtml.replaceAll("<p></p\">", "<br/>");
            // A trailing three-character "<p>" is cut off, so "text<p>" is sent as "text".
            if (contentHtml.endsWith("<p>")){
                contentHtml = contentHtml.substring(0, contentHtml.length() - 3);
            }
            HashMap<String,Object> paramMap = new HashMap<>();
            paramMap.put("author", author);
            paramMap.put("source", source);
            // themeId has already passed the emptiness check above, so every returned map carries
            // categoryId.
            if (!StringUtils.isEmpty(themeId)){
                paramMap.put("categoryId", themeId);
            }
            paramMap.put("content", contentHtml);
            paramMap.put("forShare", share);
            paramMap.put("relMershandise", product);
            paramMap.put("status", status);
            paramMap.put("summary", overview);
            paramMap.put("title", title);
            if (!StringUtils.isEmpty(topicId)){
                paramMap.put("topicId", topicId);
            }
            // Every request built here sends type "1", while wemediaType carries the source value
            // kept from the loaded article or the default.
            paramMap.put("type", "1");
            paramMap.put("wemediaType", wemediaType);
            paramMap.put("primaryImage",primaryImageUrl);

            return paramMap;
        }
    }

    /**
     * Sends nothing when buildParams returns null; its toast has already told the user which field
     * is missing.
     */
    private void submit() {
        HashMap<String, Object> params = buildParams();
        if (params != null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                showLoading();
                FormRequestBuilder request = HttpClient.post();
                request.params(params);
                if (!ListUtils.isEmpty(mediaList)){
                    for (int i = 0; i < mediaList.size(); i++) {
                        MediaItem item = mediaList.get(i);
                        // Goods and services go under shopMerchandiseIds, and every other item
                        // under wemediaIds, one repeated field per item; for example good g1,
                        // article a1 and service s2 send shopMerchandiseIds=g1, wemediaIds=a1 and
                        // shopMerchandiseIds=s2.
                        if (item.getMediaType().equals(MediaItem.MediaType.GOOD)||item.getMediaType().equals(MediaItem.MediaType.SERVICE)){
                            request.addFormParam(new FormParam("shopMerchandiseIds",item.getId()));
                        }else {
                            request.addFormParam(new FormParam("wemediaIds",item.getId()));
                        }
                    }
                }
                String url;
                // Add mode posts to the add endpoint; any other fromType adds wemediaId and posts
                // to the update endpoint.
                if (fromType == 1){
                    url = "http://api.media.example/wemedia/add";
                }else {
                    request.addParams("wemediaId",wemediaId);
                    url = "http://api.media.example/wemedia/update";
                }
                request.url(url).build().execute(new SubmitCallback(this));
            }
        }
    }

    private void showImagePopup() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            View parent = getWindow().getDecorView();
            // The popup gets this activity as its click listener, so its camera and gallery
            // buttons arrive in onClick as btn_take_photo and btn_pick_photo.
            imageSourcePopup = new ImageSourcePopup(this, this);
            imageSourcePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    private void uploadImage(String filePath) {
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.request_check_net));
        }else {
            showLoading();
            File file = new File(filePath);
            // When the compressed file does not exist, no request is made after showLoading.
            if (file.exists()) {
                HttpClient.post()
                        .url("http://api.media.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage",file.getName(),file)
                        .build()
                        .execute(new UploadCallback(this));
            }
        }
    }

    private void showThemeDialog() {

        // Covers both a null list (nothing loaded yet) and an empty one; CategoryCallback fills
        // themeList in place when the response arrives.
        if (ListUtils.isEmpty(themeList)) {
            showToast(R.string.fail_theme);
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);

        Window window = dialog.getWindow();
        // The dialog spans the screen width less 50 pixels of padding on each side and is as tall
        // as its content.
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        // Tapping a row goes to ThemeItemListener, which stores the category id and label and
        // closes the dialog.
        SortListAdapter adapter = new SortListAdapter(themeList, this, false);
        adapter.setListener(new ThemeItemListener(this, dialog));
        ListView drawerList = (ListView) view.findViewById(R.id.sort_list);
        drawerList.setAdapter(adapter);

        TextView titleText = (TextView) view.findViewById(R.id.list_title);
        View ok = view.findViewById(R.id.ok);
        View cancel = view.findViewById(R.id.cancel);
        titleText.setText(getString(R.string.please_choose_theme));
        // The OK button is hidden because choosing a row commits at once; cancel only closes the
        // dialog and leaves the current choice.
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new ThemeCancelListener(this, dialog));
    }

    private void showColumnDialog() {

        // A null list shows a failure toast, while an empty list sends the user to
        // MediaSettingActivity; the next onResume then reloads the topics.
        if (columnList == null){
            showToast(R.string.fail_column);
            return;
        }
        if (columnList.size() == 0){
            showToast("您还未设置栏目");
            openActivity(MediaSettingActivity.class);
            return;
        }

        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        dialog.show();

        SortListAdapter adapter = new SortListAdapter(columnList, this, false);
        adapter.setListener(new ColumnItemListener(this, dialog));
        ListView drawerList = (ListView) view.findViewById(R.id.sort_list);
        drawerList.setAdapter(adapter);

        TextView titleText = (TextView) view.findViewById(R.id.list_title);
        View ok = view.findViewById(R.id.ok);
        View cancel = view.findViewById(R.id.cancel);
        titleText.setText(R.string.active_column_hint);
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(new ColumnCancelListener(this, dialog));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.column_linear:
                showColumnDialog();
                break;
            case R.id.theme_linear:
                showThemeDialog();
                break;
            case R.id.add_image:
                ViewUtils.hideSoftInput(view);
                // The cover and the three flag rows react only in add mode or for a loaded article
                // of type 1; otherwise taps are ignored.
                if (fromType == 1 || articleType == 1){
                    showImagePopup();
                }
                break;
            case R.id.visible_linear:
                if (fromType == 1 || articleType == 1){
                    visibleCheckBox.setChecked(!visibleCheckBox.isChecked());
                }
                break;
            case R.id.product_linear:
                if (fromType == 1 || articleType == 1){
                    productCheckBox.setChecked(!productCheckBox.isChecked());
                }
                break;
            case R.id.canshare_linear:
                if (fromType == 1 || articleType == 1){
                    shareCheckBox.setChecked(!shareCheckBox.isChecked());
                }
                break;
            case R.id.content_linear:
                // RichEditActivity receives the current HTML; onNewIntent below accepts edited
                // HTML from an intent whose from extra is the string "RichText".
                intent = new Intent(this, RichEditActivity.class);
                intent.putExtra("bundle",contentHtml);
                intent.putExtra("from",103);
                startActivity(intent);
                break;
            case R.id.add_good:
                // Both add buttons refuse to open the picker once 50 items are attached.
                if (mediaList.size() >= 50){
                    showToast("添加数量超过限制");
                    return;
                }
                Intent goodIntent = new Intent(this, MediaAddGoodActivity.class);
                MediaBundle bundle = new MediaBundle();
                // The current mediaMap tells the picker what is already chosen; both pickers use
                // request code 10002, and their results are handled by result codes 1007 and 1010
                // in onActivityResult.
                bundle.setMediaMap(mediaMap);
                goodIntent.putExtra("bundle",bundle);
                startActivityForResult(goodIntent,10002);
                break;
            case R.id.add_material:
                if (mediaList.size() >= 50){
                    showToast("添加数量超过限制");
                    return;
                }
                Intent materialIntent = new Intent(this, MediaAddInsetActivity.class);
                MediaBundle bundle1 = new MediaBundle();
                bundle1.setMediaMap(mediaMap);
                materialIntent.putExtra("bundle", bundle1);
                startActivityForResult(materialIntent, 10002);
                break;
            case R.id.article_complete:
                submit();
                break;
            // The popup is dismissed before the camera or gallery opens; that result returns with
            // a request code other than 10002 and is handled as an image.
            case R.id.btn_take_photo:
                if (imageSourcePopup!=null){
                    imageSourcePopup.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (imageSourcePopup!=null){
                    imageSourcePopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String from = intent.getStringExtra("from");
        if (from!=null && from.equals("RichText")){
            contentHtml = intent.getStringExtra("bundle");

            // Strips the edited HTML for the preview the same way showArticle does, while
            // contentHtml keeps the full markup for submit.
            String clean = Jsoup.clean(contentHtml, Whitelist.none());
            String content = clean.replaceAll("&nbsp;","");
            contentText.setText(content);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any successful result not from the media pickers is treated as an image from the picker.
        if (resultCode == RESULT_OK && requestCode != 10002){
            String imagePath = imagePicker.getResultPath(requestCode,resultCode,data);

            if (!StringUtils.isEmpty(imagePath)){
                try {
                    // The copy is named after the current time in milliseconds under
                    // AppConfig.IMAGE_DIR; if createNewFile throws an IOException, for example
                    // when the folder is missing, only the failure toast is shown.
                    String fileName = AppConfig.IMAGE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                    File fileCompress = new File(fileName);
                    if (!fileCompress.exists()) fileCompress.createNewFile();
                    // The decoded bitmap is compressed into fileName, and the path returned by
                    // compressBitmap is what gets uploaded.
                    String compressPath = ImageUtils.compressBitmap(ImageUtils.decodeBitmap(imagePath),fileName,500);
                    uploadImage(compressPath);

                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.fail_image);
                }
            }

        }

        // This switch runs on the result code alone; RESULT_OK is -1, so an image result matches
        // neither case.
        switch (resultCode) {
            case 1007:
                updateMediaList(data);
                break;
            case 1010:
                updateMediaList(data);
                break;
        }
    }

    private void updateMediaList(Intent data) {
        // The selection is replaced, not merged: the returned bundle's map becomes mediaMap, and
        // the list is rebuilt from it in the order MediaListUtil.toMediaList yields.
        mediaList.clear();
        mediaMap.clear();
        MediaBundle mediaBundle = (MediaBundle) data.getSerializableExtra("bundle");
        mediaMap = mediaBundle.getMediaMap();

        LogUtils.log(TAG, "mediaMap", mediaMap.toString());
        mediaList.addAll(MediaListUtil.toMediaList(mediaMap));
        if ((mediaList.size() > 0)){
            mediaTitleText.setVisibility(View.VISIBLE);
        }else {
            mediaTitleText.setVisibility(View.GONE);
        }
        mediaAdapter.notifyDataSetChanged();
        LogUtils.log(TAG,"mMediaList",mediaList.size());
    }

    @Override
    public void onMediaSelected(int position) {

    }

    @Override
    public void onMediaDeleted(int position) {
        // The item is removed from both the map and the list, so the next picker no longer sees it
        // as chosen; the heading hides once the last item is gone.
        String id = mediaList.get(position).getId();
        mediaMap.remove(id);
        mediaList.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if ((mediaList.size() > 0)){
            mediaTitleText.setVisibility(View.VISIBLE);
        }else {
            mediaTitleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMediaMoved(int position) {

    }

    /**
     * The stored article: {"body": {"wemediaList": [{"wemedia": {"wemedia": article}}]}}, shown
     * in the form.
     */
    static class ArticleDetailCallback extends MediaBodyCallback {
        private final ArticleEditActivity activity;

        ArticleDetailCallback(ArticleEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onBody(JSONObject body) {
            // A missing wemediaList falls back to an empty array, so optJSONObject(0) returns null
            // and only the failure toast is shown.
            JSONArray list = JsonUtils.getJSONArray(body, "wemediaList", new JSONArray());
            JSONObject first = list.optJSONObject(0);
            if (first == null) {
                host.showToastById(R.string.fail_article_info);
                return;
            }
            JSONObject wemedia = JsonUtils.getJSONObject(first, "wemedia", new JSONObject());
            // The inner value is read as a string and parsed by fastjson into ArticleInfo; a
            // missing value falls back to "{}".
            String article = JsonUtils.getString(wemedia, "wemedia", "{}");
            activity.showArticle(JSON.parseObject(article, ArticleInfo.class));
        }
    }

    /** The article categories ("themes"), for the theme dialog. */
    static class CategoryCallback extends MediaCategoriesCallback {
        CategoryCallback(ArticleEditActivity activity) {
            // Captures themeList at construction, so loadCategories must assign the new list
            // before building this callback.
            super(MediaCategoriesCallback.categories(activity.themeList));
        }
    }

    /** The topics ("columns"), for the column dialog. */
    static class TopicCallback extends MediaCategoriesCallback {
        TopicCallback(ArticleEditActivity activity) {
            // Captures columnList at construction, so loadTopics must assign the new list before
            // building this callback.
            super(MediaCategoriesCallback.topics(activity.columnList));
        }
    }

    /** The article was saved (created or changed): the screen closes. */
    static class SubmitCallback extends MediaBodyCallback {
        private final ArticleEditActivity activity;

        SubmitCallback(ArticleEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onBody(JSONObject body) {
            // The toast depends on add or edit mode; finishing returns the user to the previous
            // screen.
            activity.showToastById(activity.fromType == 1 ? R.string.send_data_success : R.string.edit_data_success);
            activity.finish();
        }
    }

    /** The uploaded cover, {"body": {"uploadImagePathDomain": url}}: shown and sent with the form. */
    static class UploadCallback extends MediaBodyCallback {
        private final ArticleEditActivity activity;

        UploadCallback(ArticleEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onBody(JSONObject body) {
            // If the key is missing the previous URL is kept; a new value lets the cover check in
            // buildParams pass and is shown in the cover view.
            activity.primaryImageUrl = JsonUtils.getString(body, "uploadImagePathDomain", activity.primaryImageUrl);
            ImageLoader.getInstance().displayImage(activity.primaryImageUrl, activity.addImage);
        }
    }

    /** A category chosen in the theme dialog. */
    static class ThemeItemListener implements SortListAdapter.SortListAdapterListener {
        private final ArticleEditActivity activity;
        private final Dialog dialog;

        ThemeItemListener(ArticleEditActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            // The dialog is dismissed first, then the chosen category becomes themeId and its name
            // is shown in the theme row.
            dialog.dismiss();
            activity.themeId = item.getId();
            activity.themeText.setText(item.getName());
        }
    }

    /** A topic chosen in the column dialog. */
    static class ColumnItemListener implements SortListAdapter.SortListAdapterListener {
        private final ArticleEditActivity activity;
        private final Dialog dialog;

        ColumnItemListener(ArticleEditActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            // The chosen topic becomes topicId, which buildParams sends only when non-empty.
            activity.topicId = item.getId();
            activity.columnText.setText(item.getName());
        }
    }

    static class ThemeCancelListener extends DismissDialogListener {
        ThemeCancelListener(ArticleEditActivity activity, Dialog dialog) {
            super(dialog);
        }
    }

    static class ColumnCancelListener extends DismissDialogListener {
        ColumnCancelListener(ArticleEditActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
