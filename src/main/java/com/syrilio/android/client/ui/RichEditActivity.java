/*
 * Hosts a rich-text editor that several editing screens share, set up from the "from" code and
 * initial HTML the caller puts in the intent, and for codes 108 to 110 from an extra "type" code.
 * Toolbar clicks either change formatting directly or open pickers. Media picked from the library
 * returns through onActivityResult and is filled into one of the HTML card templates below before
 * insertion. Camera and gallery photos are compressed, uploaded, and inserted by UploadCallback
 * once the server returns a URL. Saving passes the HTML to the screen chosen by the "from" code
 * and closes this one; the editor follows this activity's pause, resume and destroy.
 */
package com.syrilio.android.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaItem.MediaType;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.ui.fragment.LinkAddFragment;
import com.syrilio.android.client.ui.shop.goods.BookEditActivity;
import com.syrilio.android.client.ui.shop.goods.ServiceEditActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaBodyCallback;
import com.syrilio.android.client.ui.media.active.ActiveEditActivity;
import com.syrilio.android.client.ui.media.active.BallotEditActivity;
import com.syrilio.android.client.ui.media.article.ArticleEditActivity;
import com.syrilio.android.client.ui.media.audio.AudioEditActivity;
import com.syrilio.android.client.ui.media.audio.AudioReprintActivity;
import com.syrilio.android.client.ui.media.audio.VideoReprintActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.ui.shop.ShopIntroduceActivity;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.syrilio.android.client.view.richtext.RichEditor;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;

import org.json.JSONObject;

/**
 * 类描述：富文本编辑
 */
public class RichEditActivity extends BaseActivity implements View.OnClickListener,
        LinkAddFragment.OnLinkAddListener {
    // 插入编辑器的 HTML 模板中的占位符
    private static final String AUDIO_URL = "音频URL";
    /**
     * Each token is passed to String.replaceAll as a regular expression, and none contains a regex
     * metacharacter, so each one matches only its own literal text in the templates.
     */
    private static final String COVER_URL = "图片URL";
    private static final String TITLE = "标题";
    private static final String AUTHOR = "作者";
    private static final String ACTIVITY_URL = "文章URL";
    private static final String SALE_PRICE = "售价";
    private static final String BASE_PRICE = "定价";
    private static final String IMAGE_URL = "url";

    /**
     * The audio card uses four placeholders: the audio URL, cover image, title and author. Its del
     * span removes the card in the page and then pushes the page's new HTML back through
     * JavaScriptInterface.setHtml, so the Java side sees the deletion.
     */
    private static final String HTML_EDIT_MEDIA_AUDIO = "<div class=' selectAll weMedia_goods new_act_detail_goods clearfix'><a href='javascript:;'>"
            + "<div class='new_act_goods_img'> <span class='audio-bg' data='音频URL' onclick='playAudioClick(this)'>"
            + "<img src='http://img1.shop.example/shop/editor/92ac497d-3e74-4812-a794-4b2519b92130.jpg' /></span>"
            + "<img class='audio-img' src='图片URL' /></div><div class='new_act_goods_txt'><p>标题</p>"
            + "<p class='author'>作者</p></div></a> "
            + "<span class='del' onclick='this.parentNode.remove();JavaScriptInterface.setHtml(RE.getHtml());'></span></div>";

    /**
     * The article card uses four placeholders: the link target, cover, title and author. It has
     * the same del span as the audio card.
     */
    private static final String HTML_EDIT_MEDIA_TAG = "<div  class=' selectAll weMedia_goods new_act_detail_goods clearfix'><a href='文章URL'>"
            + "<div class='new_act_goods_img'> <img src='图片URL' alt=''/></div>"
            + "<div class='new_act_goods_txt'><p>标题</p><p class='author'>作者</p></div></a> "
            + "<span class='del' onclick='this.parentNode.remove();JavaScriptInterface.setHtml(RE.getHtml());'></span> </div>";

    /**
     * The goods card has a price line instead of an author line, with separate sale-price and
     * base-price spans. Each price placeholder is filled with a formatted number in
     * onActivityResult.
     */
    private static final String HTML_EDIT_MEDIA_GOOD = "<div class=' selectAll weMedia_goods new_act_detail_goods clearfix'><a href='文章URL'>"
            + "<div class='new_act_goods_img'> <img src='图片URL' alt=''/></div>"
            + "<div class='new_act_goods_txt'><p>标题</p><p class='author'><span class='price'>售价</span>"
            + "<span class='base-price'>定价</span></p></div></a>"
            + "<span class='del' onclick='this.parentNode.remove();JavaScriptInterface.setHtml(RE.getHtml());'></span> </div>";

    /**
     * The image template is used both for library images and for images returned by the upload
     * callback. Only "url" is substituted; the alt text stays fixed.
     */
    private static final String HTML_EDIT_MEDIA_IMAGE = "<img src='url' alt='alt'/>";

    /**
     * Kept package-private and non-private so UploadCallback can reach it through its host to
     * insert the uploaded image.
     */
    RichEditor editor;

    private TextView titleText;
    private ImageView backIcon;
    private Button saveButton;
    private ImageButton boldButton;
    private ImageButton underlineButton;
    private ImageButton insertButton;
    private ImageButton linkButton;
    private ImageButton goodButton;
    private ImageButton mediaButton;
    private ImageButton articleButton;
    private ImageButton videoButton;
    private ImageButton audioButton;
    private ImageButton deleteButton;
    private ImageButton keyboardButton;

    /**
     * Created once in initData. It is asked for result paths for any request code that
     * onActivityResult does not handle itself.
     */
    private ImagePicker imagePicker;
    /**
     * Stays null until the insert-image button is first pressed, which is why the popup-button
     * cases check for null before dismissing it.
     */
    private ImageSourcePopup selectPopup;

    /**
     * Read from the "from" extra, and 101 when the extra is absent. It picks both the title and
     * placeholder shown and the activity that the save button starts.
     */
    private int fromType;

    /**
     * Only set for from codes 108 and 109 (default 0), and only forwarded as "type" on save for
     * those two codes.
     */
    private int contentType;

    /**
     * Views are looked up before initData runs, because initData attaches listeners to them and
     * sets the title and placeholder text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_edit);
        initViews();
        initData();
    }

    /**
     * The editor, the title bar's three views and the eleven toolbar buttons all come from
     * activity_rich_edit; onClick later tells them apart by view id.
     */
    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        backIcon = (ImageView) findViewById(R.id.titlebar_tonglif_back);

        saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
        editor = (RichEditor) findViewById(R.id.edit_content);
        boldButton = (ImageButton) findViewById(R.id.edit_bold);
        underlineButton = (ImageButton) findViewById(R.id.edit_under);
        insertButton = (ImageButton) findViewById(R.id.edit_insert);

        linkButton = (ImageButton) findViewById(R.id.edit_link);
        goodButton = (ImageButton) findViewById(R.id.edit_good);
        mediaButton = (ImageButton) findViewById(R.id.edit_media);
        articleButton = (ImageButton) findViewById(R.id.edit_article);
        videoButton = (ImageButton) findViewById(R.id.edit_video);
        audioButton = (ImageButton) findViewById(R.id.edit_audio);
        deleteButton = (ImageButton) findViewById(R.id.edit_delete);
        keyboardButton = (ImageButton) findViewById(R.id.edit_keyboard);
    }

    /**
     * Sets up the save button, click listeners and title/hint from the launching intent, then
     * loads any existing HTML into the editor.
     */
    @Override
    protected void initData() {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");

        backIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The activity itself is the click listener for every view here. It is also passed to
        // ImageSourcePopup, so the popup's buttons come back to the same onClick.
        editor.setOnClickListener(this);

        boldButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        insertButton.setOnClickListener(this);
        linkButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        articleButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);

        imagePicker = new ImagePicker(this);

        Intent intent = getIntent();
        fromType = intent.getIntExtra("from", 101);
        // The initial HTML arrives under "bundle", the same key the save button uses to send the
        // edited HTML onward.
        String content = intent.getStringExtra("bundle");

        // Codes 105 and 106 show the same audio texts and differ only in the save target. Codes
        // 108 and 109 both take their texts from the "type" extra. Any other code leaves the
        // layout's default title and no placeholder.
        switch (fromType) {
            case 101:        // 活动内容
                titleText.setText(getString(R.string.please_active_content));
                editor.setPlaceholder(getString(R.string.please_active_content_hint));
                break;
            case 102:        // 投票内容
                titleText.setText(getString(R.string.please_vote_content));
                editor.setPlaceholder(getString(R.string.please_vote_content_hint));
                break;
            case 103:        // 文章内容
                titleText.setText(getString(R.string.please_article_content));
                editor.setPlaceholder(getString(R.string.please_article_content_hint));
                break;
            case 104:        // 店铺介绍
                titleText.setText(getString(R.string.shop_introduce));
                editor.setPlaceholder(getString(R.string.please_shop_introduce_hint));
                break;
            case 105:        // 音频简介

                titleText.setText(getString(R.string.please_audio_profile));
                editor.setPlaceholder(getString(R.string.please_audio_profile_hint));
                break;
            case 106:        // 转载音频简介

                titleText.setText(getString(R.string.please_audio_profile));
                editor.setPlaceholder(getString(R.string.please_audio_profile_hint));
                break;
            case 107:        // 转载视频简介
                titleText.setText(getString(R.string.please_video_profile));
                editor.setPlaceholder(getString(R.string.please_video_profile_hint));
                break;
            // 图书富文本
            case 108:
                applyServiceHint(intent);
                break;
            case 109:// 服务富文本
                applyServiceHint(intent);
                break;
            case 110:// 消息富文本
                applyMessageHint(intent);
                break;
            default:
                break;
        }

        // Existing content is only loaded when it is non-empty. For example, a null or "" "bundle"
        // leaves the editor blank so its placeholder shows.
        if (!StringUtils.isEmpty(content)) {
            editor.setHtml(content);
        }
        // render is called whether or not content was loaded, after the placeholder and HTML are
        // set.
        editor.render();
    }

    /**
     * Serves both book (108) and service (109) screens. Codes 501 to 505 are the service sections
     * and 601 to 604 the book sections, but either range is accepted for either screen. Any other
     * value, including the default 0, leaves the title and hint unchanged, while still being
     * stored for the save intent.
     */
    private void applyServiceHint(Intent intent) {
        // 服务图书
        contentType = intent.getIntExtra("type", 0);
        switch (contentType) {
            case 501:// 机构介绍
                titleText.setText(getString(R.string.service_mechanism_introduce));
                editor.setPlaceholder(getString(R.string.service_mechanism_introduce_hint));
                break;
            case 502:// 老师介绍
                titleText.setText(getString(R.string.service_teacher_introduce));
                editor.setPlaceholder(getString(R.string.service_teacher_introduce_hint));
                break;
            case 503:// 服务项目
                titleText.setText(getString(R.string.service_project));
                editor.setPlaceholder(getString(R.string.service_project_hint));
                break;
            case 504: // 服务流程
                titleText.setText(getString(R.string.service_technological_process));
                editor.setPlaceholder(getString(R.string.service_technological_process_introduce_hint));
                break;
            case 505: // 使用说明
                titleText.setText(getString(R.string.fight_group_instructions_title));
                editor.setPlaceholder(getString(R.string.service_instructions_hint));
                break;
            case 601:// 内容介绍
                titleText.setText(getString(R.string.service_content_introduce));
                editor.setPlaceholder(getString(R.string.service_content_introduce_hint));
                break;
            case 602: // 编辑推荐
                titleText.setText(getString(R.string.service_editor_recommendation));
                editor.setPlaceholder(getString(R.string.service_editor_recommendation_hint));
                break;
            case 603: // 作者简介
                titleText.setText(getString(R.string.service_author_introduce));
                editor.setPlaceholder(getString(R.string.service_author_introduce_hint));
                break;
            case 604: // 书籍目录
                titleText.setText(getString(R.string.service_catalog));
                editor.setPlaceholder(getString(R.string.service_catalog_introduce_hint));
                break;
            default:
                break;
        }
    }

    private void applyMessageHint(Intent intent) {
        // Defaults to 2 when "type" is absent. Types 2 and 3 share the message texts; type 1 shows
        // the notice texts.
        int type = intent.getIntExtra("type", 2);
        switch (type) {
            case 1:// 公告
                titleText.setText(getString(R.string.please_notice_content_edit));
                editor.setPlaceholder(getString(R.string.please_notice_content_hint));
                break;
            case 2:
                titleText.setText(getString(R.string.please_message_content_edit));
                editor.setPlaceholder(getString(R.string.please_message_content_hint));
                break;
            case 3:
                titleText.setText(getString(R.string.please_message_content_edit));
                editor.setPlaceholder(getString(R.string.please_message_content_hint));
                break;
            default:
                break;
        }
    }

    /**
     * Makes a value fit as a replaceAll replacement inside the templates. htmlEncode escapes HTML
     * characters, quotes included, and quoteReplacement then escapes '$' and '\', which replaceAll
     * would otherwise read as group references. For example, "a&b $5" becomes "a&amp;b $5", then
     * "a&amp;b \$5", and is written back into the template as "a&amp;b $5". Because the value's
     * own quotes are encoded, the later replacement of ' with " only touches the template's
     * attribute quotes.
     */
    private static String htmlValue(String value) {
        return Matcher.quoteReplacement(TextUtils.htmlEncode(value));
    }

    /**
     * Handles the result for request code 10003. An empty or missing "path" extra is ignored.
     */
    private void handlePathResult(Intent data) {
        String path = data.getStringExtra("path");
        if (!StringUtils.isEmpty(path)) {
            uploadImage(path);
        }
    }

    /**
     * With no network, only a toast is shown and nothing is uploaded. Otherwise the loading
     * indicator is shown before the file is checked.
     */
    private void uploadImage(String path) {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showLoading();
            File file = new File(path);
            // The file is sent as the multipart field "uploadImage" under its own file name. The
            // reply is handled by UploadCallback, which inserts the returned URL into the editor.
            if (file.exists()) {
                HttpClient
                        .post()
                        .url("http://api.shop.example/wemedia-image/add-image-from-upload")
                        .addFile("uploadImage", file.getName(), file)
                        .build()
                        .execute(new UploadCallback(this));
            }
        }
    }

    /**
     * Handles the title bar, the toolbar, and the three buttons of the image-source popup, because
     * all of them register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                // Going back does not pass the HTML anywhere; the editor is reloaded and paused,
                // and the activity finishes.
                editor.reload();
                editor.onPause();
                finish();
                break;
            case R.id.titlebar_tonglif_save://保存事件
                // The HTML is read before the editor is cleared below, so the intent carries the
                // edited text.
                String html = editor.getHtml();

                Intent intent = new Intent();
                // Every target receives "from" = "RichText" and the HTML under "bundle". The
                // target is started as a new activity rather than given a result, so each target
                // has to recognise these extras.
                intent.putExtra("from", "RichText");
                intent.putExtra("bundle", html);
                switch (fromType) {
                    case 101: // 活动内容
                        intent.setClass(RichEditActivity.this, ActiveEditActivity.class);
                        startActivity(intent);
                        break;
                    case 102: // 投票内容
                        intent.setClass(RichEditActivity.this, BallotEditActivity.class);
                        startActivity(intent);
                        break;
                    case 103: // 文章内容
                        intent.setClass(RichEditActivity.this, ArticleEditActivity.class);
                        startActivity(intent);
                        break;
                    case 104: // 店铺介绍
                        intent.setClass(RichEditActivity.this, ShopIntroduceActivity.class);
                        startActivity(intent);
                        break;
                    case 105: // 音频简介
                        intent.setClass(RichEditActivity.this, AudioEditActivity.class);
                        startActivity(intent);
                        break;
                    case 106: // 转载音频简介
                        intent.setClass(RichEditActivity.this, AudioReprintActivity.class);
                        startActivity(intent);
                        break;
                    case 107: // 转载视频简介
                        intent.setClass(RichEditActivity.this, VideoReprintActivity.class);
                        startActivity(intent);
                        break;
                    // 图书富文本
                    case 108:
                        // Book and service targets also need the section code that chose the
                        // title, so contentType goes along as "type".
                        intent.setClass(RichEditActivity.this, BookEditActivity.class);
                        intent.putExtra("type", contentType);
                        startActivity(intent);
                        break;
                    case 109:// 服务富文本
                        intent.setClass(RichEditActivity.this, ServiceEditActivity.class);
                        intent.putExtra("type", contentType);
                        startActivity(intent);
                        break;
                    case 110:// 消息富文本
                        intent.setClass(RichEditActivity.this, CreateMessageActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // After every branch the editor is paused and cleared before finishing, including
                // an unknown from code that starts nothing.
                editor.onPause();
                editor.setHtml("");
                finish();
                break;
            case R.id.edit_bold://设置加粗
                editor.toggleBold();
                break;
            case R.id.edit_under://设置下划线
                editor.toggleUnderline();
                break;
            case R.id.edit_insert:// 添加图片
                //隐藏输入法
                ViewUtils.hideSoftInput(v);

                View parent = getWindow().getDecorView();
                // The popup gets this activity as its click listener, so its take-photo, gallery
                // and library buttons are handled further down in this method.
                selectPopup = new ImageSourcePopup(this, this, "从素材库中选择");
                selectPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                break;
            case R.id.edit_link:// 添加链接
                // The dialog calls back into onLinkAdded with the title and URL the user typed.
                FragmentManager fm = getSupportFragmentManager();
                LinkAddFragment dialog = new LinkAddFragment();
                dialog.setListener(this);
                dialog.show(fm, "LinkAddFragment");
                break;
            case R.id.edit_good: // 素材库商品
                // All library pickers use request code 10002 and an empty MediaBundle. A pick
                // comes back as result code 1010, while any other result for 10002 is ignored in
                // onActivityResult.
                Intent goodIntent = new Intent();
                goodIntent.setClass(this, MediaAddGoodActivity.class);
                goodIntent.putExtra("bundle", new MediaBundle());
                goodIntent.putExtra("type", MediaType.GOOD);
                goodIntent.putExtra("size", 1);
                goodIntent.putExtra("Image", true);
                startActivityForResult(goodIntent, 10002);
                break;
            case R.id.edit_media: // 素材库媒体
                // This and the article button open the same picker with MediaType.ARTICLE; they
                // differ only in the "Image" flag, false here and true there.
                Intent mediaIntent = new Intent();
                mediaIntent.setClass(this, MediaAddInsetActivity.class);
                mediaIntent.putExtra("bundle", new MediaBundle());
                mediaIntent.putExtra("type", MediaType.ARTICLE);
                mediaIntent.putExtra("size", 1);
                mediaIntent.putExtra("Image", false);
                startActivityForResult(mediaIntent, 10002);
                break;
            case R.id.edit_article: // 素材库文章
                Intent articleIntent = new Intent();
                articleIntent.setClass(this, MediaAddInsetActivity.class);
                articleIntent.putExtra("bundle", new MediaBundle());
                articleIntent.putExtra("type", MediaType.ARTICLE);
                articleIntent.putExtra("size", 1);
                articleIntent.putExtra("Image", true);
                startActivityForResult(articleIntent, 10002);
                break;
            case R.id.edit_video: // 素材库视频
                Intent videoIntent = new Intent();
                videoIntent.setClass(this, MediaAddInsetActivity.class);
                videoIntent.putExtra("bundle", new MediaBundle());
                videoIntent.putExtra("type", MediaType.VIDEO);
                videoIntent.putExtra("size", 1);
                videoIntent.putExtra("Image", true);
                startActivityForResult(videoIntent, 10002);
                break;
            case R.id.edit_audio: // 素材库音频
                Intent audioIntent = new Intent();
                audioIntent.setClass(this, MediaAddInsetActivity.class);
                audioIntent.putExtra("bundle", new MediaBundle());
                audioIntent.putExtra("type", MediaType.AUDIO);
                audioIntent.putExtra("size", 1);
                audioIntent.putExtra("Image", true);
                startActivityForResult(audioIntent, 10002);
                break;
            // Clears all content at once; nothing is kept to undo it.
            case R.id.edit_delete: // 清空编辑器
                editor.setHtml("");
                break;
            case R.id.edit_keyboard: // 关闭键盘
                ViewUtils.hideSoftInput(v);
                break;

            // 图片来源弹出框中的三个按钮点击事件
            case R.id.btn_take_photo: // 拍摄
                // Each popup button dismisses the popup first, then starts its own image source.
                if (selectPopup != null) {
                    selectPopup.dismiss();
                }
                // The camera result comes back through onActivityResult's default branch, where
                // imagePicker turns it into a path.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo: // 从相册中选照片
                if (selectPopup != null) {
                    selectPopup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo: // 从系统素材库中选照片
                if (selectPopup != null) {
                    selectPopup.dismiss();
                }
                // Library images come back like other library picks, as result code 1010 with a
                // MediaType.IMAGE item.
                Intent systemIntent = new Intent();
                systemIntent.setClass(this, MediaAddInsetActivity.class);
                systemIntent.putExtra("bundle", new MediaBundle());
                systemIntent.putExtra("type", MediaType.IMAGE);
                systemIntent.putExtra("Image", true);
                systemIntent.putExtra("size", 1);
                startActivityForResult(systemIntent, 10002);
                break;
            default:
                break;
        }
    }

    /**
     * The callback gives title then URL, while insertLink takes the URL first. Focus is moved back
     * to the editor so typing can go on after the link.
     */
    @Override
    public void onLinkAdded(String linkTitle, String linkUrl) {
        editor.insertLink(linkUrl, linkTitle);
        editor.requestFocus();
    }

    /**
     * Only intents with "from" = "add_content_image" are acted on. The "url" extra must end in
     * .jpg, .png or .gif, compared case-sensitively. For example, "a/b.png" is inserted, but
     * "a/b.PNG" or "a/b.jpeg" only shows the failure toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("add_content_image")) {

            String url = intent.getStringExtra("url");

            if (!(url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif"))) {

                showToastById(R.string.again_resolution_picture_fail);

            } else {
                editor.insertImage(url, "");
            }
        }
    }

    /**
     * Routes on the result code before the request code. 1010 means a library item was picked,
     * whatever request opened the picker. Any other result goes by request code: 10002 with
     * another result (for example 0 when cancelled) is dropped, 10003 carries a local path, and
     * anything else is given to imagePicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // beforeText is only used for the debug log, so the HTML can be compared before and after
        // an insert.
        String beforeText = StringUtils.isEmpty(editor.getHtml()) ? "" : editor.getHtml();
        LogUtils.debug(TAG, "beforeText:", beforeText);
        switch (resultCode) {
            case 1010: // 从媒体库中选择后回调
                //获取选择完成的数据
                MediaItem mediaItem = (MediaItem) data.getSerializableExtra("bundle");
                String content;

                // The item's media type decides both the cast and the template. For every
                // templated type the values go through htmlValue, the empty paragraph is appended,
                // and single quotes become double quotes before insertHtml. A type matching no
                // branch inserts nothing.
                if (mediaItem.getMediaType().equals(MediaType.AUDIO)) {
                    MediaAudio audioItem = (MediaAudio) mediaItem;
                    // An audio item with an empty URL still gets a card, with an empty data
                    // attribute in place of the audio URL.
                    if (!StringUtils.isEmpty(audioItem.getAudioUrl())) {
                        content = HTML_EDIT_MEDIA_AUDIO
                                .replaceAll(AUDIO_URL, htmlValue(audioItem.getAudioUrl()));
                    } else {
                        content = HTML_EDIT_MEDIA_AUDIO
                                .replaceAll(AUDIO_URL, "");
                    }

                    // The suffix "@100w_100h_1e_1c" is appended to the cover URL before encoding,
                    // so it ends up in the img src.
                    content = content
                            .replaceAll(COVER_URL, htmlValue(audioItem.getImgUrl() + "@100w_100h_1e_1c"))
                            .replaceAll(TITLE, htmlValue(audioItem.getName()))
                            .replaceAll(AUTHOR, htmlValue(audioItem.getAuthor()));
                    // The empty paragraph after each card gives the editor a line after the
                    // inserted block to keep typing on.
                    content = content + "<p class='edit'><br></p>";
                    editor.insertHtml(content.replaceAll("'", "\""));
                } else if (mediaItem.getMediaType().equals(MediaType.GOOD) || mediaItem.getMediaType().equals(MediaType.SERVICE)) {
                    // Goods and services share the goods card. Only the first image in the item's
                    // image array is used as the cover.
                    Good merchandise = (Good) mediaItem;
                    // The pattern keeps at least one integer digit and exactly two decimals. For
                    // example, 5 becomes "5.00", 0.5 becomes "0.50" and 1234.5 becomes "1234.50",
                    // each shown after "&yen; ".
                    DecimalFormat df = new DecimalFormat("##0.00");
                    content = HTML_EDIT_MEDIA_GOOD
                            .replaceAll(ACTIVITY_URL, htmlValue(merchandise.getUrl2()))
                            .replaceAll(COVER_URL, htmlValue(merchandise.getImage()[0] + "@100w_100h_1e_1c")) // 默认显示的是第一张图片
                            .replaceAll(SALE_PRICE, "&yen; " + df.format(merchandise.getPrice()))
                            .replaceAll(BASE_PRICE, "&yen; " + df.format(merchandise.getCostPrice()))
                            .replaceAll(TITLE, htmlValue(merchandise.getBookName()));
                    content = content + "<p class='edit'><br></p>";
                    editor.insertHtml(content.replaceAll("'", "\""));
                } else if (mediaItem.getMediaType().equals(MediaType.ARTICLE)) {
                    // Articles use the card whose link points at the article URL, with the primary
                    // image as the cover.
                    MediaArticle model = (MediaArticle) mediaItem;
                    content = HTML_EDIT_MEDIA_TAG
                            .replaceAll(ACTIVITY_URL, htmlValue(model.getUrl()))
                            .replaceAll(COVER_URL, htmlValue(model.getPrimaryImage() + "@100w_100h_1e_1c"))
                            .replaceAll(TITLE, htmlValue(model.getTitle()))
                            .replaceAll(AUTHOR, htmlValue(model.getAuthor()));

                    content = content + "<p class='edit'><br></p>";
                    editor.insertHtml(content.replaceAll("'", "\""));
                } else if (mediaItem.getMediaType().equals(MediaType.VIDEO)) {
                    MediaVideo videoItem = (MediaVideo) mediaItem;
                    // The video's value is inserted as raw markup, not encoded. Every "<iframe "
                    // in it gets an inline width and height style.
                    content = videoItem.getVideoUrl().replaceAll("'", "'").replace("<iframe ", "<iframe style='width:100%;height:200px'");
                    content = content + "<p class='edit'><br></p>";
                    editor.insertHtml(content.replaceAll("'", "\""));
                } else if (mediaItem.getMediaType().equals(MediaType.IMAGE)) { // 系统素材库中的图片
                    MediaImage articleDetail = (MediaImage) mediaItem;
                    // Library images use the plain img template with the image URL as src.
                    content = HTML_EDIT_MEDIA_IMAGE
                            .replaceAll(IMAGE_URL, htmlValue(articleDetail.getImageUrl()));
                    content = content + "<p class='edit'><br></p>";
                    editor.insertHtml(content.replaceAll("'", "\""));
                }
                LogUtils.debug(TAG, "afterText:", editor.getHtml());
                break;
            default:
                switch (requestCode) {
                    case 10002:// 从媒体库中选择回调
                        return;
                    case 10003:
                        if (data != null) {
                            handlePathResult(data);
                        }
                        return;
                    default:
                        // imagePicker decides whether this result belongs to it. An empty path
                        // means it did not, and nothing happens.
                        String imageCamera = imagePicker.getResultPath(requestCode, resultCode, data);
                        if (!StringUtils.isEmpty(imageCamera)) {
                            try {
                                // The compressed copy goes to a new file in AppConfig.IMAGE_DIR
                                // named after the current time in milliseconds plus ".jpg", so
                                // separate picks do not overwrite each other.
                                String filePath_camera = AppConfig.IMAGE_DIR + File.separator + System.currentTimeMillis() + ".jpg";
                                File file = new File(filePath_camera);
                                if (!file.exists()) {
                                    file.createNewFile();
                                }

                                // 将读取出的图片压缩后存入本地并上传
                                Bitmap oldBitmap_camera = ImageUtils.decodeBitmap(imageCamera);
                                // compressToFile's return value replaces the original path, so the
                                // compressed file is what gets uploaded.
                                imageCamera = ImageUtils.compressToFile(oldBitmap_camera, filePath_camera, 500);

                                uploadImage(imageCamera);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                }
        }
    }

    /** The uploaded image, {"body": {"uploadImagePathDomain": url}}: inserted into the text. */
    static class UploadCallback extends MediaBodyCallback {

        /**
         * The activity passed here becomes the host that onBody casts back to RichEditActivity.
         */
        UploadCallback(RichEditActivity activity) {
            super(activity);
        }

        /**
         * A missing "uploadImagePathDomain" key gives "", which still inserts an img tag with an
         * empty src. The result goes through the same encode, append-paragraph and quote-swap
         * steps as the library inserts.
         */
        @Override
        protected void onBody(JSONObject body) {
            String content = HTML_EDIT_MEDIA_IMAGE
                    .replaceAll(IMAGE_URL, htmlValue(JsonUtils.getString(body, "uploadImagePathDomain", "")));
            ((RichEditActivity) host).editor.insertHtml((content + "<p class='edit'><br></p>").replaceAll("'", "\""));
        }
    }

    /**
     * The editor's resume and pause follow the activity's own, so it is active only while this
     * screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        editor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editor.onPause();
    }

    /**
     * The editor is detached from its parent before destroy is called on it, and super.onDestroy
     * runs last.
     */
    @Override
    protected void onDestroy() {
        ViewGroup parent = (ViewGroup) editor.getParent();
        if (parent != null) {
            parent.removeView(editor);
        }
        editor.destroy();
        super.onDestroy();
    }
}
