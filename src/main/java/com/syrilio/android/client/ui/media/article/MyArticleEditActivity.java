/*
 * Creates a new article or edits an existing one, then posts the form to the server: cover image,
 * title, author, source, column, theme, lead book, summary, rich-text body, four on/off flags and
 * attached media. The launching intent's "from" extra picks the mode: 1 means create, and any
 * other value loads the article named by "media_id" and fills the form through applyArticle.
 * Column and theme lists are fetched again on every onResume so the column popup and theme dialog
 * can offer them. The body comes back from the rich editor through onNewIntent, while cover
 * images, books and attached media arrive through onActivityResult. Four boolean fields hold the
 * flag states shared by the inline rows and the settings dialog, and buildArticleParams turns them
 * and the form into the map that submitArticle sends to the add or update endpoint.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.adapter.media.MediaAddAdapter;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.param.Header;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.SortInfo;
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
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Serves as the single click listener for the page rows, the settings dialog rows and the photo
 * popup buttons. It also receives the chosen column from ColumnPopupWindow and delete callbacks
 * from the attached-media adapter.
 */
public class MyArticleEditActivity extends BaseActivity implements View.OnClickListener, ColumnPopupWindow.OnColumnSelectListener, OnMediaActionListener {

    /**
     * Holds the launching intent until the body row is tapped, when it is replaced by the intent
     * sent to RichEditActivity.
     */
    private Intent pageIntent;
    private ScrollView scrollView;
    private ImageView backImage;
    private TextView titleName;
    private Button saveButton;

    //封面图
    private ImageView coverImage;
    /**
     * Hidden until a cover exists; shown once a cover is loaded from the article or uploaded.
     * Tapping it forwards to the cover image click.
     */
    private TextView coverChangeText;

    //导读图书
    private TextView bookText;
    /**
     * Its label changes once a book is set; tapping it, or the book text, opens the add-book
     * dialog.
     */
    private Button bookChangeButton;

    //标题 作者 来源
    private EditText titleEdit, authorEdit, sourceEdit;

    //栏目
    private LinearLayout columnLayout;
    /**
     * Shows the chosen column name; the matching id is kept in topicId.
     */
    private TextView columnText;

    //主题
    private LinearLayout themeLayout;
    /**
     * Shows the chosen theme name; showThemeDialog matches this text against the theme names to
     * preselect a row.
     */
    private TextView themeText;

    //设置区域 是否可见
    private LinearLayout checkLayout;
    private LinearLayout visibleLayout;
    /**
     * Inline flag checkbox; the row click toggles it and copies its state into visible, which
     * submit reads.
     */
    private CheckBox visibleCheck;

    //是否显示评论
    private LinearLayout commentLayout;
    private CheckBox commentCheck;

    //是否有关联商品
    private LinearLayout productLayout;
    private CheckBox productCheck;

    //是否可以分享到素材库
    private LinearLayout shareLayout;
    private CheckBox shareCheck;

    //摘要
    private EditText summaryEdit;

    //正文内容
    private LinearLayout contentLayout;
    /**
     * Shows the body as plain text with all tags stripped, while the raw HTML stays in content.
     */
    private TextView contentText;

    //引用素材
    private TextView mediaTitle;
    /**
     * Lists the attached goods and materials from mediaItems through mediaAdapter.
     */
    private MyListView mediaListView;

    /**
     * Opens the settings dialog with the four flag switches.
     */
    private Button settingButton;
    /**
     * Runs submitArticle.
     */
    private Button completeButton;
    /**
     * Opens the goods selector, capped together with the material selector at 50 attached items.
     */
    private Button addGoodButton;
    /**
     * Opens the material selector under the same 50-item cap.
     */
    private Button addMaterialButton;

    // fromType：1 创建文章，否则编辑文章；wemediaType：3 引用文章
    private int fromType, wemediaType;

    /**
     * categoryId is the chosen theme id and must be set before submit; topicId is the chosen
     * column id and is sent only when set. Both come from the loaded article or from the pickers.
     */
    private String categoryId, topicId;

    /**
     * Lead book, taken from the launching intent, the loaded article, a book-search result or a
     * new intent; its id is sent as bookIds when non-null.
     */
    private Book book;

    /**
     * mediaId is set only in edit mode and sent as wemediaId on update. content is the raw HTML
     * body and primaryImage the cover URL; submit stops unless both are non-empty.
     */
    private String mediaId, content, primaryImage;

    /**
     * Each onResume replaces these with empty lists and fills them when the response arrives. They
     * become null on error or a non-zero status.
     */
    private ArrayList<SortInfo> themes, columns;

    /**
     * Ordered list backing the adapter, kept in step with mediaMap, which holds the same items
     * keyed by media id.
     */
    private ArrayList<MediaItem> mediaItems;
    private MediaAddAdapter mediaAdapter;

    /**
     * Keyed by media id; applyArticle stores MediaItem values. It is passed to both selectors
     * inside a MediaExtra, and the map they return replaces it.
     */
    private HashMap<Object, Object> mediaMap = new HashMap<>();

    /**
     * Launches camera or gallery picking; its results come back to onActivityResult, where
     * getResultPath yields the file path.
     */
    private ImagePicker imagePicker;

    /**
     * Created on each cover tap; its buttons route back to onClick, which dismisses it before
     * acting.
     */
    private PhotoPopup photoPopup;

    /**
     * Flag states sent as "1" or "0". They default to true for a new article, are overwritten from
     * the checkboxes by applyArticle, and are toggled by both the inline rows and the settings
     * dialog rows.
     */
    private boolean openComment = true, visible = true, productOpen = true, shareOpen = true;

    //设置对话框中的选项
    private CheckBox dialogCommentCheck, dialogVisibleCheck, dialogProductCheck, dialogShareCheck;

    /**
     * Setup is chained: initViews binds the views and ends by calling initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Binds every view by id and only then calls initData, which registers listeners on these
     * fields and would fail on unbound ones.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_media_edit_article);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        saveButton = (Button) findViewById(R.id.title_save);
        coverImage = (ImageView) findViewById(R.id.layer_image);
        coverChangeText = (TextView) findViewById(R.id.cover_image_change);
        bookText = (TextView) findViewById(R.id.book_up);
        bookChangeButton = (Button) findViewById(R.id.book_change);
        titleEdit = (EditText) findViewById(R.id.title_edit);
        authorEdit = (EditText) findViewById(R.id.author_edit);
        sourceEdit = (EditText) findViewById(R.id.source_edit);
        columnLayout = (LinearLayout) findViewById(R.id.column_linear);
        columnText = (TextView) findViewById(R.id.column_text);
        themeLayout = (LinearLayout) findViewById(R.id.theme_linear);
        themeText = (TextView) findViewById(R.id.theme_text);
        checkLayout = (LinearLayout) findViewById(R.id.check_linear);
        commentLayout = (LinearLayout) findViewById(R.id.comment_linear);
        commentCheck = (CheckBox) findViewById(R.id.comment_checkbox);
        visibleLayout = (LinearLayout) findViewById(R.id.visible_linear);
        visibleCheck = (CheckBox) findViewById(R.id.visible_checkbox);
        productLayout = (LinearLayout) findViewById(R.id.product_linear);
        productCheck = (CheckBox) findViewById(R.id.product_checkbox);
        shareLayout = (LinearLayout) findViewById(R.id.canshare_linear);
        shareCheck = (CheckBox) findViewById(R.id.share_checkbox);
        summaryEdit = (EditText) findViewById(R.id.overview_edit);
        contentLayout = (LinearLayout) findViewById(R.id.content_linear);
        contentText = (TextView) findViewById(R.id.content_text);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaListView = (MyListView) findViewById(R.id.listView);
        settingButton = (Button) findViewById(R.id.article_setting);
        completeButton = (Button) findViewById(R.id.article_complete);

        // Both media buttons open selectors whose result replaces the attached list.
        addGoodButton = (Button) findViewById(R.id.add_good);
        addMaterialButton = (Button) findViewById(R.id.add_material);
        initData();
    }

    /**
     * Wires listeners, reads the mode and any preset book from the launching intent, and attaches
     * the adapter to the shared mediaItems list.
     */
    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        saveButton.setText("完成");
        saveButton.setOnClickListener(this);
        bookText.setOnClickListener(this);
        bookChangeButton.setOnClickListener(this);
        columnLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        coverChangeText.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        visibleLayout.setOnClickListener(this);
        productLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addGoodButton.setOnClickListener(this);
        addMaterialButton.setOnClickListener(this);
        // Created with this activity so camera and gallery results are delivered to its
        // onActivityResult.
        imagePicker = new ImagePicker(this);

        pageIntent = getIntent();
        // Defaults to 1, so an intent without "from" opens in create mode.
        fromType = pageIntent.getIntExtra("from", 1);
        if (fromType == 1) {
            titleName.setText("创建新文章");
        } else {
            titleName.setText("编辑文章");
            // Edit mode: the detail request fills the form asynchronously, so the fields are still
            // blank when this method returns.
            mediaId = pageIntent.getStringExtra("media_id");
            loadArticle(mediaId);
        }
        // A book passed by the caller preselects the lead book; in edit mode the loaded article's
        // attachment can later replace it.
        book = (Book) pageIntent.getSerializableExtra("book");
        if (book != null) {
            bookText.setText(book.getName());
            bookChangeButton.setText("更换");
        }

        mediaItems = new ArrayList<>();
        // The adapter holds the same mediaItems list, so changes to the list show only after
        // notifyDataSetChanged.
        mediaAdapter = new MediaAddAdapter(this, mediaItems, false);
        mediaAdapter.setListener(this);
        mediaListView.setAdapter(mediaAdapter);
    }

    /**
     * Runs after initData on first display and again on every return from a child screen, so both
     * lists are fetched anew each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ListUtils.isEmpty(themes)) {
            themes.clear();
        }
        if (!ListUtils.isEmpty(columns)) {
            columns.clear();
        }
        // loadColumns and loadThemes install fresh empty lists before requesting, so the clearing
        // above only empties the old instances.
        loadColumns();
        loadThemes();
    }

    //加载文章信息
    private void loadArticle(String mId) {
        // Offline gives a toast and no request. Otherwise a progress indicator stays up until
        // either callback dismisses it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            OkHttpClientManager.getBuilder()
                    .addParam("wemediaId", mId)
                    .url("http://api.mediashop.example/wemedia/detail")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgress();
                            e.printStackTrace();
                            LogUtils.logError(tag, "onError", e.toString());
                            showToastById(R.string.fail_article_info);
                        }

                        @Override
                        public void onSuccess(String json) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", json);
                            JSONObject resObject = JsonUtils.parseJSONObject(json, new JSONObject());
                            // statusCode 0 fills the form and 1 sends the user to login. Any other
                            // value shows the server's msg; a missing statusCode falls here
                            // through the -1 default.
                            switch (JsonUtils.getInt(resObject, "statusCode", -1)) {
                                case 0:
                                    JSONObject dataObject = JsonUtils.getJSONObject(resObject, "data", new JSONObject());
                                    // The data object is parsed into a MediaArticle and applied to
                                    // the widgets on the callback thread.
                                    MediaArticle article = JsonParser2.parseArticleDetail(dataObject);
                                    applyArticle(article);
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(resObject, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                    });
        }
    }

    //填充文章数据
    private void applyArticle(MediaArticle article) {
        // The type arrives as a string and Integer.parseInt needs digits. Type 3 marks a quoted
        // article, whose text fields and most flags are locked below.
        wemediaType = Integer.parseInt(article.getWemediaType());
        if (wemediaType == 3) {
            titleName.setText("编辑引用文章");
            checkLayout.setVisibility(View.GONE);
        } else {
            checkLayout.setVisibility(View.GONE);
        }

        // Each text field is filled only when the server value is non-empty. For type 3 it is
        // locked; otherwise it stays editable with the cursor moved to the end of the text.
        if (!StringUtils.isEmpty(article.getTitle())) {
            titleEdit.setText(article.getTitle());
            if (wemediaType == 3) {
                titleEdit.setEnabled(false);
            } else {
                titleEdit.setEnabled(true);
                Editable etext = titleEdit.getText();
                titleEdit.setSelection(etext.length());
            }
        }

        // Same fill-and-lock pattern as the title.
        if (!StringUtils.isEmpty(article.getAuthor())) {
            authorEdit.setText(article.getAuthor());
            if (wemediaType == 3) {
                authorEdit.setEnabled(false);
            } else {
                authorEdit.setEnabled(true);
                Editable etext = authorEdit.getText();
                authorEdit.setSelection(etext.length());
            }
        }

        // Same fill-and-lock pattern; the source later goes out as originalUrl.
        if (!StringUtils.isEmpty(article.getSource())) {
            sourceEdit.setText(article.getSource());
            if (wemediaType == 3) {
                sourceEdit.setEnabled(false);
            } else {
                sourceEdit.setEnabled(true);
                Editable etext = sourceEdit.getText();
                sourceEdit.setSelection(etext.length());
            }
        }

        // The column name fills the label and its id becomes topicId.
        if (!StringUtils.isEmpty(article.getColumn())) {
            columnText.setText(article.getColumn());
            topicId = article.getColumnId();
        }

        // Sets categoryId, which submit requires. An article without a category name leaves it
        // null until a theme is picked.
        if (!StringUtils.isEmpty(article.getCategoryName())) {
            themeText.setText(article.getCategoryName());
            categoryId = article.getCategoryId();
        }

        // The cover URL is stored as primaryImage, so an unchanged cover passes the submit check
        // without uploading again.
        if (!StringUtils.isEmpty(article.getPrimaryImage())) {
            coverChangeText.setVisibility(View.VISIBLE);
            primaryImage = article.getPrimaryImage();
            ImageLoader.getInstance().displayImage(article.getPrimaryImage(), coverImage);
        }

        // Each flag is on only for the exact string "1"; any other value unchecks the box.
        if (article.getVisible().equals("1")) {
            visibleCheck.setChecked(true);
        } else {
            visibleCheck.setChecked(false);
        }

        if (article.getOpenComment().equals("1")) {
            commentCheck.setChecked(true);
        } else {
            commentCheck.setChecked(false);
        }

        if (article.getRelMershandise().equals("1")) {
            productCheck.setChecked(true);
        } else {
            productCheck.setChecked(false);
        }

        if (article.getForShare().equals("1")) {
            shareCheck.setChecked(true);
        } else {
            shareCheck.setChecked(false);
        }
        // Copies the loaded states into the fields submit reads, so an untouched form resends the
        // same flags.
        visible = visibleCheck.isChecked();
        openComment = commentCheck.isChecked();
        productOpen = productCheck.isChecked();
        shareOpen = shareCheck.isChecked();

        // For type 3 the visible, product and share checkboxes are disabled; onClick also ignores
        // flag taps unless fromType or wemediaType is 1.
        if (wemediaType == 3) {
            visibleCheck.setEnabled(false);
            productCheck.setEnabled(false);
            shareCheck.setEnabled(false);
        } else {
            visibleCheck.setEnabled(true);
            productCheck.setEnabled(true);
            shareCheck.setEnabled(true);
        }

        if (!StringUtils.isEmpty(article.getSummary())) {
            summaryEdit.setText(article.getSummary());
            if (wemediaType == 3) {
                summaryEdit.setEnabled(false);
            } else {
                summaryEdit.setEnabled(true);
                Editable etext = summaryEdit.getText();
                summaryEdit.setSelection(etext.length());
            }
        }

        // content keeps the raw HTML for editing and submit; the label gets a copy with every tag
        // removed and &nbsp; dropped, e.g. "<p>Hi&nbsp;there</p>" shows as "Hithere".
        if (!StringUtils.isEmpty(article.getContent())) {
            content = article.getContent();
            String str = Jsoup.clean(content, Whitelist.none()).replaceAll("&nbsp;", "");
            contentText.setText(str);
            // For type 3 the body row is disabled, so the rich editor cannot be opened.
            if (wemediaType == 3) {
                contentLayout.setEnabled(false);
            } else {
                contentLayout.setEnabled(true);
            }
        }

        // Attached items go into both the ordered list and mediaMap by id, so the selectors
        // receive what is already attached. The attachment book is read only inside this check, so
        // without a media list the intent's book stays.
        if (article.getMediaList() != null) {
            ArrayList<MediaItem> mList = article.getMediaList();
            mediaItems.addAll(mList);
            for (int i = 0; i < mList.size(); i++) {
                mediaMap.put(mList.get(i).getMediaId(), mList.get(i));
            }
            // The section title appears only when at least one item is attached.
            if (mediaItems.size() > 0) {
                mediaTitle.setVisibility(View.VISIBLE);
            } else {
                mediaTitle.setVisibility(View.GONE);
            }
            mediaAdapter.notifyDataSetChanged();
            book = article.getAttachment();
            if (book != null) {
                bookText.setText(book.getName());
                bookChangeButton.setText("更换");
            }
        }
    }

    //加载主题
    private void loadThemes() {
        // Starts from an empty list, so the theme dialog reports failure until a successful
        // response arrives. Success appends the parsed categories; error or a non-zero status sets
        // the field to null.
        themes = new ArrayList<>();
        OkHttpClientManager.getBuilder()
                .addParam("wemediaType", String.valueOf(1))
                .url("http://api.mediashop.example/wemedia/list-category")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        themes = null;
                    }

                    @Override
                    public void onSuccess(String json) {
                        LogUtils.logError(tag, "onSuccess", json);
                        JSONObject resObject = JsonUtils.parseJSONObject(json, new JSONObject());
                        switch (JsonUtils.getInt(resObject, "statusCode", -1)) {
                            case 0:
                                JSONArray dataArray = JsonUtils.getJSONArray(resObject, "data", new JSONArray());
                                ArrayList<SortInfo> mList = JsonParser2.parseSortedNames(dataArray);
                                themes.addAll(mList);
                                break;
                            default:
                                themes = null;
                                break;
                        }
                    }
                });
    }

    //加载栏目
    private void loadColumns() {
        // On error or a non-zero status the field becomes null and showColumnPopup shows a failure
        // toast. An empty list, for example while the request is pending, still opens the popup.
        columns = new ArrayList<>();
        OkHttpClientManager.getBuilder()
                .url("http://api.mediashop.example/wemedia/topic/list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        columns = null;
                        LogUtils.logError(tag, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String json) {
                        LogUtils.logError(tag, "onSuccess", json);
                        JSONObject resObject = JsonUtils.parseJSONObject(json, new JSONObject());
                        switch (JsonUtils.getInt(resObject, "statusCode", -1)) {
                            case 0:
                                JSONArray dataArray = JsonUtils.getJSONArray(resObject, "data", new JSONArray());
                                ArrayList<SortInfo> mList = JsonParser2.parseSortedTopics(dataArray);
                                columns.addAll(mList);
                                break;
                            default:
                                columns = null;
                                break;
                        }
                    }
                });
    }

    //文章提交请求参数设定
    private HashMap<String, Object> buildArticleParams() {
        // Validates in a fixed order (title, theme, cover, body), showing a toast and returning
        // null at the first missing value. Callers treat null as "do not submit".
        String title = titleEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String source = sourceEdit.getText().toString();
        String summary = summaryEdit.getText().toString();

        // Each boolean flag becomes "1" when true and "0" when false.
        String comment = openComment ? "1" : "0";
        String vis = visible ? "1" : "0";
        String shareValue = shareOpen ? "1" : "0";
        String product = productOpen ? "1" : "0";

        if (StringUtils.isEmpty(title)) {
            showToastById(R.string.article_title_hint);
            // Focus moves to the title so the user can type it straight away.
            titleEdit.requestFocus();
            return null;
        }
        if (StringUtils.isEmpty(categoryId)) {
            showToastById(R.string.please_choose_theme);
            return null;
        }

        if (StringUtils.isEmpty(primaryImage)) {
            showToastById(R.string.please_add_main_image);
            return null;
        }

        // The body is normalized and written back to content: <br> becomes <br/>, an image tag
        // ending jpg"> is self-closed, <p></p"> becomes <br/>, and one trailing <p> is cut.
        // Example: a<br><img src="x.jpg"> becomes a<br/><img src="x.jpg"/>.
        if (StringUtils.isEmpty(content)) {
            showToastById(R.string.please_article_content_hint);
            return null;
        } else {
            content = content.replaceAll("<br>", "<br/>");
            // replaceAll takes a regex, so the leading dot matches any single character before
            // jpg">.
            content = content.replaceAll(".jpg\">", ".jpg\"/>");
            content = content.replaceAll("<p></p\">", "<br/>");
            if (content.endsWith("<p>")) {
                // Dropping length() - 3 removes exactly the three characters of a trailing <p>,
                // e.g. "text<p>" becomes "text".
                content = content.substring(0, content.length() - 3);
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        // bookIds is sent only when a lead book is set.
        if (book != null) {
            params.put("bookIds", book.getId());
        }
        // An empty author or source is still sent, as an empty string.
        if (StringUtils.isEmpty(author)) {
            author = "";
        }
        params.put("author", author);
        if (StringUtils.isEmpty(source)) {
            source = "";
        }
        params.put("originalUrl", source);
        if (!StringUtils.isEmpty(categoryId)) {
            params.put("categoryId", categoryId);
        }
        params.put("content", content);
        params.put("openComment", comment);
        params.put("forShare", shareValue);
        params.put("relMershandise", product);
        // The visible flag is sent under the key status.
        params.put("status", vis);
        params.put("summary", summary);
        params.put("title", title);
        if (!StringUtils.isEmpty(topicId)) {
            params.put("topicId", topicId);
        }
        // Both are sent as fixed "1" values, whatever wemediaType the loaded article had.
        params.put("type", "1");
        params.put("wemediaType", "1");
        params.put("primaryImage", primaryImage);
        return params;
    }

    //提交文章
    private void submitArticle() {
        // Nothing is sent when validation returns null or the device is offline.
        HashMap<String, Object> params = buildArticleParams();
        if (params != null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
            } else {
                showProgress();
                PostBuilder builder = OkHttpClientManager.postBuilder();
                builder.setParams(params);
                String url;
                // Each attached item adds its own repeated parameter: goods and services under
                // shopMerchandiseIds, all other types under wemediaIds. Example: a good G1 and an
                // article A1 give shopMerchandiseIds=G1 and wemediaIds=A1.
                if (!ListUtils.isEmpty(mediaItems)) {
                    for (int i = 0; i < mediaItems.size(); i++) {
                        MediaItem item = mediaItems.get(i);
                        if (item.getMediaType().equals(MediaItem.MediaType.GOOD) || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                            builder.addParam(new Header("shopMerchandiseIds", item.getMediaId()));
                        } else {
                            builder.addParam(new Header("wemediaIds", item.getMediaId()));
                        }
                    }
                }
                // Create mode posts to the add endpoint; edit mode adds wemediaId and posts to the
                // update endpoint.
                if (fromType == 1) {
                    url = "http://api.mediashop.example/wemedia/add";
                } else {
                    builder.addParam("wemediaId", mediaId);
                    url = "http://api.mediashop.example/wemedia/update";
                }
                builder.url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                                // The failure toast names the action the current mode attempted.
                                if (fromType == 1) {
                                    showToastById(R.string.fail_establish);
                                } else {
                                    showToastById(R.string.fail_update);
                                }
                            }

                            @Override
                            public void onSuccess(String json) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", json);
                                JSONObject resObject = JsonUtils.parseJSONObject(json, new JSONObject());
                                switch (JsonUtils.getInt(resObject, "statusCode", -1)) {
                                    case 0:
                                        // Only success closes the screen; the login and message
                                        // branches leave the form as it is, so the user can submit
                                        // again.
                                        if (fromType == 1) {
                                            showToast(getString(R.string.success_create));
                                        } else {
                                            showToast(getString(R.string.success_modify));
                                        }
                                        finish();
                                        break;
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        String msg = JsonUtils.getString(resObject, "msg", "");
                                        showToast(msg);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    //wemedia图片上传
    private void uploadImage(String filePath) {
        // Uploads the file as the multipart field uploadImage. Offline gives a toast; a file that
        // does not exist does nothing and shows no message.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                showProgress();
                OkHttpClientManager.postBuilder()
                        .url("http://api.mediashop.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                LogUtils.logError(tag, "onError", e.toString());
                                showToastById(R.string.fail_server);
                            }

                            @Override
                            public void onSuccess(String json) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", json);
                                JSONObject resObject = JsonUtils.parseJSONObject(json, new JSONObject());
                                switch (JsonUtils.getInt(resObject, "statusCode", -1)) {
                                    case 0:
                                        showToast(getString(R.string.success_upload));
                                        // The returned URL becomes primaryImage, which satisfies
                                        // the cover check in buildArticleParams, and is shown
                                        // right away.
                                        NetImage netImage = JsonParser2.parseWemediaImage(resObject);
                                        primaryImage = netImage.getUrl();
                                        ImageLoader.getInstance().displayImage(primaryImage, coverImage);
                                        coverChangeText.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        String msg = JsonUtils.getString(resObject, "msg", "");
                                        showToast(msg);
                                        break;
                                }
                            }
                        });
            }
        }
    }

    //主题选择对话框
    private void showThemeDialog() {
        // Null or empty themes, meaning still loading, failed or no categories, gives a failure
        // toast instead of the dialog.
        if (ListUtils.isEmpty(themes)) {
            showToastById(R.string.fail_theme);
        } else {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
            Window window = dialog.getWindow();
            // The side padding in pixels combined with full-width layout gives the dialog margins
            // on both sides.
            window.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            dialog.setContentView(layout);
            dialog.show();
            SortSingleAdapter adapter = new SortSingleAdapter(themes, this, false);
            // Preselects the row whose name equals the current label. The loop does not break, so
            // with duplicate names the last match wins.
            String themeName = themeText.getText().toString();
            if (!StringUtils.isEmpty(themeName)) {
                int position = -1;
                for (int i = 0; i < themes.size(); i++) {
                    if (themes.get(i).getName().equals(themeName)) {
                        position = i;
                    }
                }
                if (position != -1) {
                    adapter.setSelectedPosition(position);
                }
            }
            // A pick closes the dialog at once and stores both the id, which submit sends, and the
            // name shown on the page.
            adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                @Override
                public void onItemChecked(int position) {
                    dialog.dismiss();
                    categoryId = themes.get(position).getId();
                    themeText.setText(themes.get(position).getName());
                }
            });
            ListView sortListView = (ListView) layout.findViewById(R.id.sort_list);
            sortListView.setAdapter(adapter);
            TextView tvTitle = (TextView) layout.findViewById(R.id.list_title);
            View ok = layout.findViewById(R.id.ok);
            View cancel = layout.findViewById(R.id.cancel);
            tvTitle.setText(getString(R.string.please_choose_theme));
            // The OK button is hidden because a pick already commits the choice.
            ok.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    //栏目选择popup
    private void showColumnPopup() {
        // Only null counts as failure here, so an empty or still-loading list opens an empty
        // popup.
        if (columns == null) {
            showToastById(R.string.fail_column);
        } else {
            ColumnPopupWindow popup = new ColumnPopupWindow(this, columns);
            popup.setOnColumnSelectListener(this);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Shown at the bottom of the screen, anchored to the view that currently has focus.
            popup.showAtLocation(getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        }
    }

    //设置对话框
    private void showSettingDialog() {
        // The four switches start from the boolean fields. The checkboxes themselves are disabled,
        // so taps land on their rows, which onClick uses to toggle the dialog box and the shared
        // field; the inline checkboxes on the page do not change.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.layout_dialog_book_set_setting, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView linTitle = (TextView) layout.findViewById(R.id.list_title);
        LinearLayout dialogCommentLayout = (LinearLayout) layout.findViewById(R.id.audio_visible_comment);
        // Kept in fields because onClick toggles them; each opening of the dialog replaces the
        // earlier references.
        dialogCommentCheck = (CheckBox) layout.findViewById(R.id.audio_visible_comment_check);
        LinearLayout dialogVisibleLayout = (LinearLayout) layout.findViewById(R.id.audio_visible_out);
        dialogVisibleCheck = (CheckBox) layout.findViewById(R.id.audio_visible_out_check);
        LinearLayout dialogProductLayout = (LinearLayout) layout.findViewById(R.id.audio_visible_product);
        dialogProductCheck = (CheckBox) layout.findViewById(R.id.audio_visible_product_check);
        LinearLayout dialogShareLayout = (LinearLayout) layout.findViewById(R.id.audio_visible_lib);
        dialogShareCheck = (CheckBox) layout.findViewById(R.id.audio_visible_lib_check);
        dialogCommentCheck.setChecked(openComment);
        dialogVisibleCheck.setChecked(visible);
        dialogProductCheck.setChecked(productOpen);
        dialogShareCheck.setChecked(shareOpen);
        dialogCommentCheck.setEnabled(false);
        dialogVisibleCheck.setEnabled(false);
        dialogProductCheck.setEnabled(false);
        dialogShareCheck.setEnabled(false);
        dialogCommentLayout.setOnClickListener(this);
        dialogVisibleLayout.setOnClickListener(this);
        dialogProductLayout.setOnClickListener(this);
        dialogShareLayout.setOnClickListener(this);
        linTitle.setText("设置");
    }

    //添加图书对话框
    private void showAddBookDialog() {
        // Offers two ways to set the lead book: scanning or searching.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.layout_dialog_book_add, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setContentView(layout);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout linear_scan = (LinearLayout) layout.findViewById(R.id.linear_scan);
        LinearLayout linear_search = (LinearLayout) layout.findViewById(R.id.linear_search);
        // Scanning is started without a result request, so nothing reaches onActivityResult;
        // onNewIntent accepts a "book" extra instead.
        linear_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MyArticleEditActivity.this, HomeCaptureActivity.class);
                intent.putExtra("from", 10004);
                startActivity(intent);
            }
        });
        linear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This local shadows the pageIntent field. Request code 10001 is paired in
                // onActivityResult with result code 1011 to read the chosen book.
                Intent pageIntent = new Intent(MyArticleEditActivity.this, BookSearchActivity.class);
                pageIntent.putExtra("from", 103);
                startActivityForResult(pageIntent, 10001);
            }
        });
    }

    /**
     * Takes the edited body from an intent whose "from" is "rich_text", and a book from any intent
     * carrying a "book" extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if (from != null && from.equals("rich_text")) {
                // Stores the raw HTML for submit and shows the stripped text, as applyArticle
                // does.
                content = intent.getStringExtra("bundle");
                String str = Jsoup.clean(content, Whitelist.none()).replaceAll("&nbsp;", "");
                contentText.setText(str);
            }
            if (intent.getSerializableExtra("book") != null) {
                book = (Book) intent.getSerializableExtra("book");
                if (book != null) {
                    bookText.setText(book.getName());
                    bookChangeButton.setText("更换");
                }
            }
        }
    }

    /**
     * Results pass through several independent checks, so one result can match more than one
     * branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from any request but 10002 is either the crop screen (10005, whose path is
        // uploaded) or treated as camera or gallery output and sent to crop. Excluding 10002 keeps
        // an OK from the selectors out of the crop path.
        if (resultCode == RESULT_OK && requestCode != 10002) {
            if (requestCode == 10005) {
                if (data != null) {
                    uploadCroppedImage(data);
                }
            } else {
                String imagePath = imagePicker.getResultPath(requestCode, resultCode, data);
                startCrop(imagePath);
            }
        } else if (requestCode == 10003 && resultCode == 1012) {
            primaryImage = data.getExtras().getString("data");
            ImageLoader.getInstance().displayImage(primaryImage, coverImage);
        }
        // The book search replies with result code 1011; a null book leaves the current one
        // unchanged.
        if (requestCode == 10001 && resultCode == 1011) {
            if (data != null) {
                book = (Book) data.getSerializableExtra("book");
                if (book != null) {
                    bookText.setText(book.getName());
                    bookChangeButton.setText("更换");
                }
            }
        }
        // Result codes 1007 and 1010 both carry a MediaExtra and replace the attached media,
        // whatever the request code.
        switch (resultCode) {
            case 1007:
                applyMediaSelection(data);
                break;
            case 1010:
                applyMediaSelection(data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            //封面图片
            case R.id.layer_image:
                DisplayUtils.hideKeyboard(v);
                // Cover changes are allowed in create mode, where wemediaType stays 0, or when the
                // loaded article has type 1; other types ignore the tap.
                if (fromType == 1 || wemediaType == 1) {
                    View parent = getWindow().getDecorView();
                    photoPopup = new PhotoPopup(this, this, false);
                    photoPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
                break;
            //更换封面
            case R.id.cover_image_change:
                // Reuses the cover click so the same mode check applies.
                coverImage.performClick();
                break;
            //导读图书
            case R.id.book_up:
                bookChangeButton.performClick();
                break;
            case R.id.book_change:
                showAddBookDialog();
                break;
            //是否可见
            case R.id.visible_linear:
                if (fromType == 1 || wemediaType == 1) {
                    // Toggles the inline box and copies its state into the field submit reads; the
                    // same mode check as the cover applies.
                    visibleCheck.setChecked(visibleCheck.isChecked() ? false : true);
                    visible = visibleCheck.isChecked();
                }
                break;
            //是否显示评论
            case R.id.comment_linear:
                if (fromType == 1 || wemediaType == 1) {
                    commentCheck.setChecked(commentCheck.isChecked() ? false : true);
                    openComment = commentCheck.isChecked();
                }
                break;
            //是否关联商品
            case R.id.product_linear:
                if (fromType == 1 || wemediaType == 1) {
                    productCheck.setChecked(productCheck.isChecked() ? false : true);
                    productOpen = productCheck.isChecked();
                }
                break;
            //是否分享素材库
            case R.id.canshare_linear:
                if (fromType == 1 || wemediaType == 1) {
                    shareCheck.setChecked(shareCheck.isChecked() ? false : true);
                    shareOpen = shareCheck.isChecked();
                }
                break;
            //正文内容
            case R.id.content_linear:
                // Sends the current raw HTML to the rich editor; the edited body comes back
                // through onNewIntent rather than onActivityResult.
                pageIntent = new Intent(this, RichEditActivity.class);
                pageIntent.putExtra("bundle", content);
                pageIntent.putExtra("from", 103);
                startActivity(pageIntent);
                break;
            //选择主题对话框
            case R.id.theme_linear:
                showThemeDialog();
                break;
            //添加图书
            case R.id.book_add:
                showAddBookDialog();
                break;
            //选择栏目
            case R.id.column_linear:
                showColumnPopup();
                break;

            //设置
            case R.id.article_setting:
                showSettingDialog();
                break;
            // The settings dialog rows toggle the dialog checkboxes and the shared fields under
            // the same mode check as the inline rows.
            case R.id.audio_visible_comment:
                if (fromType == 1 || wemediaType == 1) {
                    dialogCommentCheck.setChecked(dialogCommentCheck.isChecked() ? false : true);
                    openComment = dialogCommentCheck.isChecked();
                }
                break;
            case R.id.audio_visible_out:
                if (fromType == 1 || wemediaType == 1) {
                    dialogVisibleCheck.setChecked(dialogVisibleCheck.isChecked() ? false : true);
                    visible = dialogVisibleCheck.isChecked();
                }
                break;
            case R.id.audio_visible_product:
                if (fromType == 1 || wemediaType == 1) {
                    dialogProductCheck.setChecked(dialogProductCheck.isChecked() ? false : true);
                    productOpen = dialogProductCheck.isChecked();
                }
                break;
            case R.id.audio_visible_lib:
                if (fromType == 1 || wemediaType == 1) {
                    dialogShareCheck.setChecked(dialogShareCheck.isChecked() ? false : true);
                    shareOpen = dialogShareCheck.isChecked();
                }
                break;

            //添加商品 or 素材
            case R.id.add_good:
                // At 50 or more attached items nothing opens. Otherwise the selector receives the
                // current map, and its reply is handled by applyMediaSelection.
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    Intent intent = new Intent(this, MediaAddGoodActivity.class);
                    MediaExtra me = new MediaExtra();
                    me.setExtras(mediaMap);
                    intent.putExtra("bundle", me);
                    startActivityForResult(intent, 10002);
                }
                break;
            case R.id.add_material:
                if (mediaItems.size() >= 50) {
                    showToast("添加数量超过限制");
                } else {
                    // Same cap and hand-off as the goods selector, using the material screen.
                    Intent intent = new Intent(this, MediaAddInsetActivity.class);
                    MediaExtra me = new MediaExtra();
                    me.setExtras(mediaMap);
                    intent.putExtra("bundle", me);
                    startActivityForResult(intent, 10002);
                }
                break;

            //完成
            case R.id.article_complete:
                // Validation and sending both happen in submitArticle.
                submitArticle();
                break;

            //拍照选择封面
            case R.id.btn_take_photo:
                // photoPopup can be null if this click arrives before a popup was created.
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                // The photo is returned to onActivityResult, which hands its path to the crop
                // screen.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo: {
                if (photoPopup != null) {
                    photoPopup.dismiss();
                }
                //素材库选择主图
                Intent intent = new Intent(this, MediaImageLibraryActivity.class);
                // The library screen is opened with request code 10003, and its reply is read when
                // the result code is 1012.
                intent.putExtra("from", 1);
                startActivityForResult(intent, 10003);
                break;
            }
        }
    }

    /**
     * Called by ColumnPopupWindow; stores the column id, which submit sends as topicId, and shows
     * its name.
     */
    @Override
    public void onColumnSelected(SortInfo info) {
        topicId = info.getId();
        columnText.setText(info.getName());
    }

    /**
     * Opens the crop screen for the picked file with type "main_image"; its reply comes back as
     * request 10005 and is uploaded.
     */
    private void startCrop(String filePath) {
        Intent intent = new Intent(MyArticleEditActivity.this, CropImageActivity.class);
        intent.putExtra("path", filePath);
        intent.putExtra("type", "main_image");
        startActivityForResult(intent, 10005);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + filePath);
    }

    /**
     * Takes the cropped file path from the "path" extra and uploads it; an empty path uploads
     * nothing.
     */
    private void uploadCroppedImage(Intent data) {
        String filePath = data.getStringExtra("path");
        if (!filePath.isEmpty()) {
            uploadImage(filePath);
        }
    }

    //选择商品
    private void applyMediaSelection(Intent data) {
        // Replaces the attached media completely: both collections are cleared, mediaMap becomes
        // the returned map and the list is rebuilt from it. Items removed in the selector are
        // therefore gone here too.
        mediaItems.clear();
        mediaMap.clear();
        MediaExtra me = (MediaExtra) data.getSerializableExtra("bundle");
        mediaMap = me.getExtras();
        LogUtils.logError(tag, "mediaMap", mediaMap.toString());
        mediaItems.addAll(MediaListUtil.toMediaList(mediaMap));
        if (mediaItems.size() > 0) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }
        mediaAdapter.notifyDataSetChanged();
        // Posted so the scroll runs after the list has laid out the new rows and reaches the real
        // bottom.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        LogUtils.logIntError(tag, "mMediaList", mediaItems.size());
    }

    /**
     * Selecting an attached item changes nothing here.
     */
    @Override
    public void onMediaSelected(int i) {

    }
    /**
     * Removes the item from both mediaMap and mediaItems, so the next selector launch and submit
     * leave it out. The section title hides once the list is empty.
     */
    @Override
    public void onMediaDeleted(int position) {
        MediaItem item = mediaItems.get(position);
        String key = item.getMediaId();
        mediaMap.remove(key);
        mediaItems.remove(position);
        mediaAdapter.notifyDataSetChanged();
        if (mediaItems.size() > 0) {
            mediaTitle.setVisibility(View.VISIBLE);
        } else {
            mediaTitle.setVisibility(View.GONE);
        }
    }
    /**
     * A move leaves mediaItems unchanged, so submit sends items in their current list order.
     */
    @Override
    public void onMediaMoved(int position) {

    }

}
