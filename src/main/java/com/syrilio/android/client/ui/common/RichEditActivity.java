/*
 * Hosts a rich-text editor that other screens open to compose an HTML body, which is then handed
 * back to a screen chosen by the caller. The integer extra "from" is read once in initData into
 * sourceType, and it decides the title and placeholder here and the destination activity on save.
 * Toolbar buttons format text, add links, or start picker activities with request code 10002,
 * whose picks come back through onActivityResult with result code 1010 and are rendered as HTML
 * snippets. Photos from the camera or gallery are compressed and uploaded, and the returned URL is
 * inserted as an image. The editor's own lifecycle calls are forwarded from this activity's
 * onResume, onPause and onDestroy.
 */
package com.syrilio.android.client.ui.common;

import android.content.Intent;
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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.MediaAudio;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.model.MediaVideo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.fragment.LinkAddFragment;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.active.MyActiveEditActivity;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioEditActivity;
import com.syrilio.android.client.ui.media.video.MyVideoReprintActivity;
import com.syrilio.android.client.ui.media.vote.MyVoteEditActivity;
import com.syrilio.android.client.ui.message.CreateMessageActivity;
import com.syrilio.android.client.ui.personal.PersonalInfoActivity;
import com.syrilio.android.client.ui.shop.goods.BookEditActivity;
import com.syrilio.android.client.ui.shop.goods.ServiceEditActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.richtext.RichEditor;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles the title bar, the toolbar and the
 * photo popup's buttons, and implements the link dialog's callback so that onLinkAdded receives
 * its result.
 */
public class RichEditActivity extends BaseActivity implements View.OnClickListener, LinkAddFragment.OnLinkAddListener {

    /**
     * Null until the insert button is first pressed; each press creates a new popup, and its
     * buttons report back through onClick, which dismisses it before acting.
     */
    private PhotoPopup mPhotoPopup;
    /**
     * Copied from the "from" extra (default 101) and read again in onClick at save time to pick
     * the destination screen, so it must be set before the user can save.
     */
    private int sourceType;
    /**
     * Only assigned through setServiceEditHint, for source types 108 and 109; for every other
     * source it stays 0 and is never sent on.
     */
    private int contentType;
    private RichEditor editor;
    /**
     * Local on/off flags that only choose which toolbar icon is shown; the editor's toggle calls
     * keep their own state, and these flags are not read back from it.
     */
    private boolean boldChecked, underlineChecked;
    private TextView titleText;
    private ImageView backButton;
    private Button saveButton;
    private ImageButton boldButton, underlineButton, insertButton, linkButton, goodButton, mediaButton, articleButton, videoButton, audioButton, deleteButton, keyboardButton;
    /**
     * Created in initData; it launches the camera or gallery, and its getResultPath is asked for a
     * file path in onActivityResult under any request code other than 10002 or 10003.
     */
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run before initData, because initData sets listeners and text on the
        // views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_edit);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        backButton = (ImageView) findViewById(R.id.title_back);
        saveButton = (Button) findViewById(R.id.title_save);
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

    @Override
    protected void initData() {
        // The shared title layout's save button is made visible, and clicking it runs the save
        // branch of onClick.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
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

        // The picker is built before any click can reach the camera or gallery branches of
        // onClick, which call it without a null check.
        imagePicker = new ImagePicker(this);

        Intent intent = getIntent();
        // An absent "from" extra counts as 101, so that a caller which sends nothing gets the
        // first set of title and hint strings.
        sourceType = intent.getIntExtra("from", 101);
        String bundle = intent.getStringExtra("bundle");
        // Each source type sets a title and a placeholder; 108 and 109 share one helper keyed on a
        // second "type" extra, and 110 uses another. 104 and 106 have strings here but no branch
        // in the save switch, so saving from them starts no screen and the activity still
        // finishes.
        switch (sourceType) {
            case 101:
                titleText.setText(getString(R.string.please_active_content));
                editor.setPlaceholder(getString(R.string.please_active_content_hint));
                break;
            case 102:
                titleText.setText(getString(R.string.please_vote_content));
                editor.setPlaceholder(getString(R.string.please_vote_content_hint));
                break;
            case 103:
                titleText.setText(getString(R.string.please_article_content));
                editor.setPlaceholder(getString(R.string.please_article_content_hint));
                break;
            case 104:
                titleText.setText(getString(R.string.shop_introduce));
                editor.setPlaceholder(getString(R.string.please_shop_introduce_hint));
                break;
            case 105:
                titleText.setText(getString(R.string.please_audio_profile));
                editor.setPlaceholder(getString(R.string.please_audio_profile_hint));
                break;
            case 106:
                titleText.setText(getString(R.string.please_audio_profile));
                editor.setPlaceholder(getString(R.string.please_audio_profile_hint));
                break;
            case 107:
                titleText.setText(getString(R.string.please_video_profile));
                editor.setPlaceholder(getString(R.string.please_video_profile_hint));
                break;
            case 108:
                setServiceEditHint(intent);
                break;
            case 109:
                setServiceEditHint(intent);
                break;
            case 110:
                setMessageEditHint(intent);
                break;
            case 111:
                titleText.setText(getString(R.string.please_user_info_profile));
                editor.setPlaceholder(getString(R.string.please_user_info_profile_hint));
                break;
            default:
                break;
        }
        // Existing HTML passed in the "bundle" extra is loaded before render, so that reopening
        // the editor shows the earlier content in place of the placeholder.
        if (!StringUtils.isEmpty(bundle)) {
            editor.setHtml(bundle);
        }
        editor.render();
    }

    /**
     * Reads the "type" extra (default 0) into contentType, which onClick later forwards with the
     * saved HTML. The 50x values pick service texts and the 60x values pick book texts, and a
     * value that matches no case leaves the title and placeholder unset.
     */
    private void setServiceEditHint(Intent intent) {
        contentType = intent.getIntExtra("type", 0);
        switch (contentType) {
            // 服务介绍
            case 501:
                titleText.setText(getString(R.string.service_mechanism_introduce));
                editor.setPlaceholder(getString(R.string.service_mechanism_introduce_hint));
                break;
            case 502:
                titleText.setText(getString(R.string.service_teacher_introduce));
                editor.setPlaceholder(getString(R.string.service_teacher_introduce_hint));
                break;
            case 503:
                titleText.setText(getString(R.string.service_project));
                editor.setPlaceholder(getString(R.string.service_project_hint));
                break;
            case 504:
                titleText.setText(getString(R.string.service_technological_process));
                editor.setPlaceholder(getString(R.string.service_technological_process_introduce_hint));
                break;
            case 505:
                titleText.setText(getString(R.string.fight_group_instructions_title));
                editor.setPlaceholder(getString(R.string.service_instructions_hint));
                break;
            // 书籍详情介绍
            case 601:
                titleText.setText(getString(R.string.service_content_introduce));
                editor.setPlaceholder(getString(R.string.service_content_introduce_hint));
                break;
            case 602:
                titleText.setText(getString(R.string.service_editor_recommendation));
                editor.setPlaceholder(getString(R.string.service_editor_recommendation_hint));
                break;
            case 603:
                titleText.setText(getString(R.string.service_author_introduce));
                editor.setPlaceholder(getString(R.string.service_author_introduce_hint));
                break;
            case 604:
                titleText.setText(getString(R.string.service_catalog));
                editor.setPlaceholder(getString(R.string.service_catalog_introduce_hint));
                break;
        }
    }

    /**
     * Chooses strings for message sources from the "type" extra, defaulting to 2. Types 2 and 3
     * share the same title and hint, and other values set nothing.
     */
    private void setMessageEditHint(Intent intent) {
        int type = intent.getIntExtra("type", 2);
        switch (type) {
            case 1:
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
        }
    }

    /**
     * Called for request code 10003 with a "path" extra; an empty path means no upload, so the
     * user sees nothing.
     */
    private void uploadPathFromIntent(Intent data) {
        String path = data.getStringExtra("path");
        if (!StringUtils.isEmpty(path)) {
            uploadImage(path);
        }
    }

    /**
     * Uploads one local file as the multipart field "uploadImage". Without a network only a toast
     * appears; with one, the progress dialog is shown first and each callback branch dismisses it.
     * If the file does not exist, the progress dialog has already been shown and no request
     * starts.
     */
    private void uploadImage(String path) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            File file = new File(path);
            if (file.exists()) {
                OkHttpClientManager.postBuilder()
                        .url("https://api.media.example/wemedia-image/add-image-from-upload")
                        .addFormDataPart("uploadImage", file.getName(),
                                file)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logDebug(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logDebug(tag, "onSuccess", response);
                        // Parsing falls back to an empty JSONObject, so an unparsable body gives
                        // statusCode -1 and lands in the default branch, which toasts the "msg"
                        // field or an empty string.
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        String msg;
                        switch (JsonUtils.getInt(json, "statusCode", -1)) {
                            case 0:
                                showToast(getString(R.string.success_upload));
                                // The server URL is HTML-encoded before it replaces the literal
                                // "url", so quotes inside it become entities and are untouched by
                                // the later swap of single to double quotes. For example, a.jpg
                                // yields <img src="a.jpg" alt="alt"/>.
                                String val = "<img src='url' alt='alt'/>".replace(
                                        "url",
                                        TextUtils.htmlEncode(JsonParser2.parseWemediaImage(json).getUrl())
                                );
                                // Each inserted block is followed by an empty paragraph with class
                                // edit, which gives the cursor a line to continue typing after the
                                // inserted element.
                                val += "<p class='edit'><br></p>";
                                editor.insertHtml(val.replaceAll("'", "\""));
                                break;
                            case 1:
                                // Status 1 sends the user to the login screen and shows the
                                // expired-request toast; nothing is inserted.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Going back discards the edit: the editor is reloaded and paused before finish,
                // and no result is passed to any screen.
                editor.reload();
                editor.onPause();
                finish();
                break;
            case R.id.title_save:
                // The HTML is read before the editor is cleared below, so the intent carries the
                // content; "from" is set to rich_text so the receiving screen can tell where the
                // "bundle" extra came from.
                String html = editor.getHtml();
                Intent intent = new Intent();
                intent.putExtra("from", "rich_text");
                intent.putExtra("bundle", html);
                // Saving starts the destination with startActivity rather than returning a result,
                // so the target screens get the HTML as a new intent. Only 108 and 109 also
                // forward contentType so their screen knows which field was edited.
                switch (sourceType) {
                    case 101:
                        intent.setClass(this, MyActiveEditActivity.class);
                        startActivity(intent);
                        break;
                    case 102:
                        intent.setClass(this, MyVoteEditActivity.class);
                        startActivity(intent);
                        break;
                    case 103:
                        intent.setClass(this, MyArticleEditActivity.class);
                        startActivity(intent);
                        break;
                    case 105:
                        intent.setClass(this, MyAudioEditActivity.class);
                        startActivity(intent);
                        break;
                    case 107:
                        intent.setClass(this, MyVideoReprintActivity.class);
                        startActivity(intent);
                        break;
                    case 108:
                        intent.setClass(this, BookEditActivity.class);
                        intent.putExtra("type", contentType);
                        startActivity(intent);
                        break;
                    case 109:
                        intent.setClass(this, ServiceEditActivity.class);
                        intent.putExtra("type", contentType);
                        startActivity(intent);
                        break;
                    case 110:
                        intent.setClass(this, CreateMessageActivity.class);
                        startActivity(intent);
                        break;
                    case 111:
                        intent.setClass(this, PersonalInfoActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // The editor is emptied after its HTML has been copied out, then the activity
                // finishes whether or not a destination was started.
                editor.onPause();
                editor.setHtml("");
                finish();
                break;
            case R.id.edit_bold:
                // Each tap flips the flag, swaps the icon and then toggles bold in the editor, so
                // icon and formatting stay in step only while every bold change goes through this
                // button.
                if (!boldChecked) {
                    boldChecked = true;
                    boldButton.setImageResource(R.drawable.richtext_bold_check);
                } else {
                    boldChecked = false;
                    boldButton.setImageResource(R.drawable.richtext_bold);
                }
                editor.toggleBold();
                break;
            case R.id.edit_under:
                if (!underlineChecked) {
                    underlineChecked = true;
                    underlineButton.setImageResource(R.drawable.richtext_under_check);
                } else {
                    underlineChecked = false;
                    underlineButton.setImageResource(R.drawable.richtext_under);
                }
                editor.toggleUnderline();
                break;
            case R.id.edit_insert:
                // The keyboard is hidden first so the centred popup, anchored to the decor view,
                // is not covered. Its three buttons come back to this method as btn_take_photo,
                // btn_pick_photo and btn_system_photo.
                DisplayUtils.hideKeyboard(v);
                View view = getWindow().getDecorView();
                mPhotoPopup = new PhotoPopup(this, this, "从素材库中选择");
                mPhotoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                break;
            case R.id.edit_link:
                FragmentManager fm = getSupportFragmentManager();
                // A new dialog fragment is shown on each tap; it calls back through onLinkAdded
                // with this activity set as its listener.
                LinkAddFragment frag = new LinkAddFragment();
                frag.setListener(this);
                frag.show(fm, "LinkAddFragment");
                break;
            case R.id.edit_good:
                // Every picker below asks for one item ("size" 1) under request code 10002; the
                // chosen item comes back with result code 1010 and is inserted by
                // onActivityResult.
                Intent goodIntent = new Intent();
                goodIntent.setClass(this, MediaAddGoodActivity.class);
                goodIntent.putExtra("bundle", new MediaExtra());
                goodIntent.putExtra("type", MediaItem.MediaType.GOOD);
                goodIntent.putExtra("size", 1);
                goodIntent.putExtra("image", true);
                startActivityForResult(goodIntent, 10002);
                break;
            case R.id.edit_media:
                Intent mediaIntent = new Intent();
                mediaIntent.setClass(this, MediaAddInsetActivity.class);
                mediaIntent.putExtra("bundle", new MediaExtra());
                mediaIntent.putExtra("type", MediaItem.MediaType.ARTICLE);
                mediaIntent.putExtra("size", 1);
                // This is the only picker started with "image" set to false; otherwise it matches
                // the article button.
                mediaIntent.putExtra("image", false);
                startActivityForResult(mediaIntent, 10002);
                break;
            case R.id.edit_article:
                Intent articleIntent = new Intent();
                articleIntent.setClass(this, MediaAddInsetActivity.class);
                articleIntent.putExtra("bundle", new MediaExtra());
                articleIntent.putExtra("type", MediaItem.MediaType.ARTICLE);
                articleIntent.putExtra("size", 1);
                articleIntent.putExtra("image", true);
                startActivityForResult(articleIntent, 10002);
                break;
            case R.id.edit_video:
                Intent videoIntent = new Intent();
                videoIntent.setClass(this, MediaAddInsetActivity.class);
                videoIntent.putExtra("bundle", new MediaExtra());
                videoIntent.putExtra("type", MediaItem.MediaType.VIDEO);
                videoIntent.putExtra("size", 1);
                videoIntent.putExtra("image", true);
                startActivityForResult(videoIntent, 10002);
                break;
            case R.id.edit_audio:
                Intent audioIntent = new Intent();
                audioIntent.setClass(this, MediaAddInsetActivity.class);
                audioIntent.putExtra("bundle", new MediaExtra());
                audioIntent.putExtra("type", MediaItem.MediaType.AUDIO);
                audioIntent.putExtra("size", 1);
                audioIntent.putExtra("image", true);
                startActivityForResult(audioIntent, 10002);
                break;
            case R.id.edit_delete:
                // Clears all content at once; there is no confirmation step and no undo here.
                editor.setHtml("");
                break;
            case R.id.edit_keyboard:
                DisplayUtils.hideKeyboard(v);
                break;
            case R.id.btn_take_photo:
                // The popup reference can be null if this branch is reached without the insert
                // button having created it, so it is checked before dismiss.
                if (mPhotoPopup != null)
                    mPhotoPopup.dismiss();
                // Camera and gallery results arrive in onActivityResult under the picker's own
                // request codes, reach the default branch there, and are compressed and then
                // uploaded.
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                if (mPhotoPopup != null)
                    mPhotoPopup.dismiss();
                imagePicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                if (mPhotoPopup != null)
                    mPhotoPopup.dismiss();
                // 从素材库添加图片
                Intent materialIntent = new Intent();
                // Choosing from the material library skips upload: the picked MediaImage already
                // has a URL and is inserted directly under result code 1010.
                materialIntent.setClass(this, MediaAddInsetActivity.class);
                materialIntent.putExtra("bundle", new MediaExtra());
                materialIntent.putExtra("type", MediaItem.MediaType.IMAGE);
                materialIntent.putExtra("image", true);
                materialIntent.putExtra("size", 1);
                startActivityForResult(materialIntent, 10002);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLinkAdded(String title, String href) {
        // The dialog returns title then href, but the editor call takes href first, so the
        // arguments are swapped on purpose. render runs after inserting, as it does after loading
        // content.
        editor.insertLink(href, title);
        editor.render();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent whose "from" is add_content_image is handled, and any other new intent is
        // ignored. Comparing the null check first avoids calling equals on a missing extra.
        if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("add_content_image")) {
            String url = intent.getStringExtra("url");
            // The URL is accepted only if it ends in .jpg, .png or .gif, checked case-sensitively;
            // for example photo.JPG is rejected and triggers the failure toast.
            if ((url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif"))) {
                editor.insertImage(url, "");
            } else {
                showToastById(R.string.again_resolution_picture_fail);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String afterText;
        String beforeText;
        // The current HTML is captured only for the debug log, so the log shows the content before
        // and after an insert.
        beforeText = StringUtils.isEmpty(editor.getHtml()) ? "" : editor.getHtml();
        LogUtils.logDebug(tag, "beforeText:", beforeText);

        // Result code 1010 means a picker returned an item in "bundle", regardless of request
        // code; all other result codes are dispatched by request code below.
        switch (resultCode) {
            case 1010:
                MediaItem item = (MediaItem) data.getSerializableExtra("bundle");
                // The runtime media type picks the template and the subclass to cast to, so a
                // picker must return an object whose class matches the type it reports.
                if (item.getMediaType().equals(MediaItem.MediaType.AUDIO)) {
                    MediaAudio audio = (MediaAudio) item;
                    String audioBody = "<div class=' selectAll weMedia_goods new_act_detail_goods clearfix'><a href='javascript:;'><div class='new_act_goods_img'> <span class='audio-bg' data='音频URL' onclick='playAudioClick(this)'><img src='http://img1.media.example/shop/editor/92ac497d-3e74-4812-a794-4b2519b92130.jpg' /></span><img class='audio-img' src='图片URL' /></div><div class='new_act_goods_txt'><p>标题</p><p class='author'>作者</p></div></a> <span class='del' onclick='this.parentNode.remove();JavaScriptInterface.setHtml(RE.getHtml());'></span></div>";
                    // When isEmpty reports the audio URL as empty, an empty string is put into the
                    // data attribute; the image, name and author are encoded without such a check.
                    audioBody = audioBody.replace("音频URL", StringUtils.isEmpty(audio.getAudioUrl()) ? "" : TextUtils.htmlEncode(audio.getAudioUrl()));
                    audioBody = audioBody.replace("图片URL", TextUtils.htmlEncode(audio.getImgUrl() + "@100w_100h_1e_1c"));
                    audioBody = audioBody.replace("标题", TextUtils.htmlEncode(audio.getName()));
                    audioBody = audioBody.replace("作者", TextUtils.htmlEncode(audio.getAuthor()));
                    audioBody += "<p class='edit'><br></p>";
                    // Templates are written with single quotes and converted to double quotes only
                    // after the encoded values are inserted, so the conversion never reaches
                    // quotes inside user data.
                    afterText = audioBody.replaceAll("'", "\"");
                    editor.insertHtml(afterText);
                } else if (item.getMediaType().equals(MediaItem.MediaType.GOOD)
                        || item.getMediaType().equals(MediaItem.MediaType.SERVICE)) {
                    Good good = (Good) item;
                    // The pattern always gives two decimals, with at least one integer digit and
                    // no grouping; for example 5 gives 5.00 and 1234.5 gives 1234.50.
                    DecimalFormat priceFormat = new DecimalFormat("##0.00");
                    String goodBody = "<div class=' selectAll weMedia_goods new_act_detail_goods clearfix'><a href='文章URL'><div class='new_act_goods_img'> <img src='图片URL' alt=''/></div><div class='new_act_goods_txt'><p>标题</p><p class='author'><span class='price'>售价</span><span class='base-price'>定价</span></p></div></a><span class='del' onclick='this.parentNode.remove();JavaScriptInterface.setHtml(RE.getHtml());'></span> </div>";
                    goodBody = goodBody.replace("文章URL", TextUtils.htmlEncode(good.getUrl2()));
                    // Only the first entry of the good's image array is used for the thumbnail.
                    goodBody = goodBody.replace("图片URL", TextUtils.htmlEncode(good.getImage()[0] + "@100w_100h_1e_1c"));
                    // Prices are inserted after a yen entity and are not HTML-encoded, since the
                    // formatted number holds only digits and a point.
                    goodBody = goodBody.replaceAll("售价", "&yen; " + priceFormat.format(good.getPrice()));
                    goodBody = goodBody.replaceAll("定价", "&yen; " + priceFormat.format(good.getCostPrice()));
                    // The title is replaced after the prices; the plain marker text in the
                    // template is replaced once with the encoded book name.
                    goodBody = goodBody.replace("标题", TextUtils.htmlEncode(good.getBookName()));
                    goodBody += "<p class='edit'><br></p>";
                    afterText = goodBody.replaceAll("'", "\"");
                    editor.insertHtml(afterText);
                } else if (item.getMediaType().equals(MediaItem.MediaType.ARTICLE)) {
                    MediaArticle article = (MediaArticle) item;
                    String articleBody = "<div  class=' selectAll weMedia_goods new_act_detail_goods clearfix'><a href='文章URL'><div class='new_act_goods_img'> <img src='图片URL' alt=''/></div><div class='new_act_goods_txt'><p>标题</p><p class='author'>作者</p></div></a> <span class='del' onclick='this.parentNode.remove();JavaScriptInterface.setHtml(RE.getHtml());'></span> </div>";
                    articleBody = articleBody.replace("文章URL", TextUtils.htmlEncode(article.getUrl()));
                    articleBody = articleBody.replace("图片URL", TextUtils.htmlEncode(article.getPrimaryImage() + "@100w_100h_1e_1c"));
                    articleBody = articleBody.replace("标题", TextUtils.htmlEncode(article.getTitle()));
                    articleBody = articleBody.replace("作者", TextUtils.htmlEncode(article.getAuthor()));
                    articleBody += "<p class='edit'><br></p>";
                    afterText = articleBody.replaceAll("'", "\"");
                    editor.insertHtml(afterText);
                } else if (item.getMediaType().equals(MediaItem.MediaType.VIDEO)) {
                    MediaVideo video = (MediaVideo) item;
                    // The video URL field holds iframe markup, which is inserted as HTML instead
                    // of being encoded, with a fixed width and height style added to the first
                    // iframe tag.
                    String videoBody = video.getVideoUrl().replaceAll("'", "'");
                    // The inserted style attribute ends in a quote with no space after it, so it
                    // sits directly against the next attribute of the original tag.
                    videoBody = videoBody.replace("<iframe " , "<iframe style='width:100%;height:200px'");
                    videoBody += "<p class='edit'><br></p>";
                    afterText = videoBody.replaceAll("'", "\"");
                    editor.insertHtml(afterText);
                } else if (item.getMediaType().equals(MediaItem.MediaType.IMAGE)) {
                    MediaImage image = (MediaImage) item;
                    afterText = "<img src='url' alt='alt'/>".replace(
                            "url", TextUtils.htmlEncode(image.getImageUrl()));
                    afterText += "<p class='edit'><br></p>";
                    editor.insertHtml(afterText.replaceAll("'", "\""));
                }
                // Logs the whole editor HTML after the insert, not just the inserted fragment held
                // in afterText.
                LogUtils.logDebug(tag, "afterText:", editor.getHtml());
                break;
            default:
                switch (requestCode) {
                    // A picker closed without choosing an item returns some other result code
                    // under 10002, and nothing happens.
                    case 10002:
                        break;
                    case 10003:
                        // The data check keeps uploadPathFromIntent from reading extras from a
                        // null intent.
                        if (data != null) {
                            uploadPathFromIntent(data);
                        }
                        break;
                    default:
                        // Any other request code is offered to the image picker; an empty path
                        // means the result was not a usable capture or pick.
                        String path = imagePicker.getResultPath(requestCode, resultCode, data);
                        if (!StringUtils.isEmpty(path)) {
                            try {
                                // A new file named by the current time in milliseconds under the
                                // app image directory receives the compressed copy, so repeated
                                // picks do not overwrite each other.
                                String compressPath = StoragePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                                File compressFile = new File(compressPath);
                                if (!compressFile.exists()) {
                                    compressFile.createNewFile();
                                }
                                // compressImage returns the path it wrote, replacing the planned
                                // one; an empty return is treated as failure and gets the same
                                // toast as an IOException.
                                compressPath = ImageUtils.compressImage(
                                        ImageUtils.readImage(path),
                                        compressPath,
                                        500);
                                if (StringUtils.isEmpty(compressPath)) {
                                    showToast("获取图片异常");
                                } else {
                                    // 上传图片
                                    uploadImage(compressPath);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToast("获取图片异常");
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The editor is resumed and paused along with the activity so that its own activity stops
        // while this screen is hidden.
        editor.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editor.onPause();
    }

    @Override
    protected void onDestroy() {
        // The editor is detached from its parent before destroy is called on it, and both steps
        // happen before super.onDestroy.
        ViewGroup parent = (ViewGroup) editor.getParent();
        if (parent != null) {
            parent.removeView(editor);
        }
        editor.destroy();
        super.onDestroy();
    }

    /**
     * 提供外部赋值
     *
     * @param content
     */
    public void setEditorContent(String content) {
        // Unlike initData, which uses setHtml, this replaces the content through setContent, then
        // renders it so the new content appears.
        editor.setContent(content);
        editor.render();
    }
}
