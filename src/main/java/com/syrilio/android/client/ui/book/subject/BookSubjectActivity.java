/*
 * Lets the user publish a new topic or edit an existing one, with an optional cover image and an
 * optional linked book. initData reads the "book" extra to pick the mode: no extra or a Book
 * starts a release, while a Subject pre-fills the form for editing. A cover image goes from
 * ImagePicker (camera or gallery) through CropImageActivity to an upload, and the URL the server
 * returns becomes coverImagePath. A book comes back from the search screen through
 * onActivityResult, or arrives at the running activity through onNewIntent. publishSubject posts
 * the form to the release or update endpoint chosen by isRelease, taking its parameters from the
 * shared fields selectedBook, subject and coverImagePath.
 */
package com.syrilio.android.client.ui.book.subject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.Subject;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * 发布和编辑话题页面
 */

public class BookSubjectActivity extends BaseActivity implements View.OnClickListener {

    private ImageView titleBackView;
    private TextView titleNameView;

    private ImageView coverImageView;
    private TextView coverDeleteView;
    private TextView coverChangeView;

    private TextView bookNameView;
    private Button bookChangeButton;

    private EditText subjectTitleEdit;
    private EditText subjectInfoEdit;

    private Button publishButton;

    /**
     * Book picked for this topic, either passed in at start, returned by search, or delivered
     * through onNewIntent; when non-null its id overrides the topic's stored book id on publish.
     */
    private Book selectedBook;

    /**
     * Topic being edited; set only when the launching intent carried a Subject, and read by
     * publishSubject for subjectId and the fallback bookId.
     */
    private Subject subject;
    /**
     * Starts false, so only the two branches that set it to true make a release; an incoming
     * Subject leaves it false and switches the screen to edit mode.
     */
    private boolean isRelease; // 发布还是编辑判断的标志值

    /**
     * Sent as the coverImage parameter on publish; an empty string means no cover, which is also
     * what the delete action resets it to.
     */
    private String coverImagePath; // 封面图的地址

    private ImagePicker imagePicker;
    /**
     * Created fresh on each cover tap; the camera and gallery cases in onClick dismiss this
     * instance, so those buttons can only be reached after a popup has been shown.
     */
    private PhotoPopup imagePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_subject);

        // initViews must run first because initData writes text and listeners into the views it
        // looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBackView = (ImageView) findViewById(R.id.title_back);
        titleNameView = (TextView) findViewById(R.id.title_name);

        coverImageView = (ImageView) findViewById(R.id.layer_image);
        coverDeleteView = (TextView) findViewById(R.id.cover_image_delete);
        coverChangeView = (TextView) findViewById(R.id.cover_image_change);

        bookNameView = (TextView) findViewById(R.id.book_name);
        bookChangeButton = (Button) findViewById(R.id.book_change);

        subjectTitleEdit = (EditText) findViewById(R.id.subject_title);
        subjectInfoEdit = (EditText) findViewById(R.id.subject_info);

        publishButton = (Button) findViewById(R.id.subject_publish);
    }

    @Override
    protected void initData() {
        titleNameView.setText("发布话题");
        bookChangeButton.setText("选择");
        coverChangeView.setText("选择");

        // One extra key carries either a Book or a Subject, so the runtime type, not a separate
        // flag, decides between release and edit.
        Serializable entity = getIntent().getSerializableExtra("book");

        if (entity == null) { // 空的
            
            isRelease = true;
            // Initialised to empty rather than left null so the coverImage parameter still has a
            // value if the user never picks an image.
            coverImagePath = "";
            bookNameView.setHint("请选择与内容相关的图书(可不选)");
            
        } else if (entity instanceof Book) {
            
            isRelease = true;
            bookChangeButton.setText("更换");
            selectedBook = (Book) entity;
            bookNameView.setText(selectedBook.getBookName());

            // A book passed in at start also supplies the default cover, its own image URL, which
            // is shown immediately and published unless replaced or deleted.
            coverImagePath = selectedBook.getImageUrl();
            ImageLoader.getInstance().displayImage(coverImagePath, coverImageView);

        } else if (entity instanceof Subject) {
            
            titleNameView.setText("编辑话题");
            subject = (Subject) entity;
            subjectTitleEdit.setText(subject.getTitle());
            subjectInfoEdit.setText(subject.getContent());

            // 图书的信息
            if (!StringUtils.isEmpty(subject.getBookName())) {
                bookNameView.setText(subject.getBookName());
                bookChangeButton.setText("更换");
            }

            // The delete and change controls are made visible only when the topic already has a
            // cover; with an empty cover they keep their layout visibility.
            coverImagePath = subject.getCoverImage();
            if (!StringUtils.isEmpty(coverImagePath)) {
                coverDeleteView.setVisibility(View.VISIBLE);
                coverChangeView.setVisibility(View.VISIBLE);
                coverChangeView.setText("更换");
                ImageLoader.getInstance().displayImage(coverImagePath, coverImageView);
            }
        }

        // The picker is tied to this activity so its camera and gallery results come back through
        // onActivityResult here.
        imagePicker = new ImagePicker(this);

        titleBackView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        coverDeleteView.setOnClickListener(this);
        coverChangeView.setOnClickListener(this);

        bookNameView.setOnClickListener(this);
        bookChangeButton.setOnClickListener(this);

        publishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The same listener serves this screen's views and the popup's buttons, because PhotoPopup
        // is constructed with this activity as its click listener.
        switch (v.getId()) {
            
        case R.id.title_back:
            finish();
            break;
        
        case R.id.layer_image:
            View rootView = getWindow().getDecorView();
            // The popup is anchored to the window's decor view and centred, so it overlays the
            // whole screen regardless of which view was tapped.
            imagePopup = new PhotoPopup(this, this, false);
            imagePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            
            // Hides the soft keyboard that may still be open from the title or content fields
            // while the popup is shown.
            DisplayUtils.hideKeyboard(v);
            
            break;
        
        case R.id.cover_image_change:
            // The change label simply forwards to the cover image's own click path, so both open
            // the same photo popup.
            coverImageView.performClick();
            break;
            
        case R.id.book_change:
            showBookAddDialog();
            break;
        
        case R.id.book_name:
            // Tapping the book name behaves exactly like the change button and opens the
            // scan-or-search dialog.
            bookChangeButton.performClick();
            break;

        case R.id.cover_image_delete:
            // Clearing the path is what removes the cover from the published topic; the
            // placeholder drawable is only visual.
            coverImagePath = "";
            coverImageView.setImageResource(R.drawable.common_cover_default);
            break;
            
        case R.id.subject_publish:
            publishSubject();
            break;
            
        case R.id.btn_take_photo: // 拍摄新照片
            // The popup is dismissed before the picker launches its external screen, whose result
            // returns through onActivityResult.
            imagePopup.dismiss();
            imagePicker.captureFromCamera();
            break;

        case R.id.btn_pick_photo: // 从图库选择
            imagePopup.dismiss();
            imagePicker.pickFromGallery();
            break;
            
        }
    }

    private void showBookAddDialog() {
        // Builds a scan-or-search chooser for linking a book; each option dismisses the dialog
        // before navigating.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_book_add, null);

        Window dialogWindow = dialog.getWindow();
        // Side padding on the decor view keeps the dialog off the screen edges even though its
        // width is set to MATCH_PARENT below.
        dialogWindow.getDecorView().setPadding(50, 0, 50, 0);

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialog.setContentView(dialogView);
        dialog.show();
        // Outside-touch cancelling is enabled after show(); it only affects later touches, so the
        // order does not matter here.
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout scanLayout = (LinearLayout) dialogView.findViewById(R.id.linear_scan);
        LinearLayout searchLayout = (LinearLayout) dialogView.findViewById(R.id.linear_search);

        scanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BookSubjectActivity.this, HomeCaptureActivity.class);
                // The scanner is started with startActivity rather than for a result, so any book
                // it produces has to reach this screen another way, such as onNewIntent.
                intent.putExtra("from", 10003);
                startActivity(intent);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(BookSubjectActivity.this, BookSearchActivity.class);
                intent.putExtra("from", 103);
                // Request code 10001 is what onActivityResult matches, together with result code
                // 1011, to read the chosen Book.
                startActivityForResult(intent, 10001);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Any new intent overwrites selectedBook, even with null when it has no "book" extra;
            // the label is updated only for a non-null book.
            selectedBook = (Book)intent.getSerializableExtra("book");
            if (selectedBook != null) {
                bookNameView.setText(selectedBook.getBookName());
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 搜索结果
        if (requestCode == 10001 && resultCode == 1011) {
            // Book search result: a non-null Book replaces selectedBook and its name is shown,
            // matching the handling in onNewIntent.
            if (data != null) {
                selectedBook = (Book) data.getSerializableExtra("book");
                if (selectedBook != null) {
                    bookNameView.setText(selectedBook.getBookName());
                }
            }
        }
        
        // Successful results other than 10002 go through image handling: 10005 is the crop
        // returning, and any other request code is treated as a camera or gallery pick whose file
        // is sent to cropping.
        if (resultCode == RESULT_OK && requestCode != 10002) {
            if (requestCode == 10005) { // 裁剪图片
                if (data != null) {
                    handleCropResult(data);
                }
            } else { // 选择图片或拍照
                // 对图片进行裁剪
                cropImage(imagePicker.getResultPath(requestCode, resultCode, data));
            }
        } else if (requestCode == 10003 && resultCode == 1012) { // 扫描返回结果
            // Request 10003 with result 1012 takes a ready image URL from the "data" extra and
            // shows it as the cover directly, without cropping or uploading.
            coverImagePath = data.getExtras().getString("data");
            ImageLoader.getInstance().displayImage(coverImagePath, coverImageView);
        }
    }
    
    /**
     * 对图片进行裁剪操作
     */
    private void cropImage(String path) {
        // Passes the picked file's path and a "main_image" type to the cropper; its result comes
        // back under request code 10005.
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", "main_image");
        startActivityForResult(intent, 10005);
        
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }
    
    /**
     * 对裁剪操作结果进行处理
     */
    private void handleCropResult(Intent data) {
        // The cropper returns the cropped file's path; an empty path skips the upload, so the
        // cover stays unchanged.
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) {
            uploadImage(path);
        }
    }
    
    /**
     * 提交发布或修改话题
     */
    private void publishSubject() {
        // Validation order is connectivity, then title, then content; the first failure shows a
        // toast and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            
            // 无网络连接
            showToast(getString(R.string.request_check_net));
        
        } else {
            // 提交话题
            String subjectTitle = subjectTitleEdit.getText().toString();
            String subjectInfo = subjectInfoEdit.getText().toString();
            if (StringUtils.isEmpty(subjectTitle)) {
                showToast("请输入话题标题");
            } else if (StringUtils.isEmpty(subjectInfo)) {
                showToast("请输入话题描述");
            } else {
                showProgress();
                // The endpoint is the only difference between release and update; the parameters
                // are assembled below in the same way for both.
                String url = "";
                if (isRelease) { // 发布话题
                    url = "https://api.service.example/subject/release/book";
                } else { // 修改话题
                    url = "https://api.service.example/subject/update";
                }
                
                PostBuilder builder  = OkHttpClientManager.postBuilder();
                builder.url(url);
                
                // Edit mode always sends subjectId and a bookId, taken from the newly selected
                // book when there is one and otherwise from the topic's stored book.
                if (!isRelease) { // 修改
                    builder.addParam("subjectId", String.valueOf(subject.getSubjectId()));
                    if (selectedBook != null) { // 更换了图书
                        builder.addParam("bookId", String.valueOf(selectedBook.getBookId()));
                    } else {
                        builder.addParam("bookId", String.valueOf(subject.getBookId()));
                    }
                }
                
                // In release mode bookId is sent only when a book was chosen, so a topic with no
                // book omits the parameter. For example, releasing with a book whose id is 42
                // sends bookId=42, title, coverImage and content.
                if (selectedBook != null) { // 选择了图书
                    builder.addParam("bookId", String.valueOf(selectedBook.getBookId()));
                }
                builder.addParam("title", subjectTitle);
                // Carries either an uploaded URL, a book's image URL, a scanned URL or an empty
                // string after delete or when no cover was chosen.
                builder.addParam("coverImage", coverImagePath);
                builder.addParam("content", subjectInfo);
                
                // Both callbacks dismiss the progress shown above, so every completed request ends
                // the spinner whatever the outcome.
                builder.build().execute(new StringCallback() {
                    
                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(tag, "onResponse", e.toString());
                        dismissProgress();
                        
                        showToast("操作失败，请稍候重试");
                    }
                    
                    @Override
                    public void onSuccess(String responseText) {
                        LogUtils.logBooleanError(tag, "onSuccess" + responseText, true);
                        dismissProgress();
                        
                        // The parse is given an empty object as its fallback, and a missing
                        // statusCode reads as -1, which lands in the default branch and shows the
                        // server's msg or an empty string.
                        JSONObject jsonResult = JsonUtils.parseJSONObject(responseText, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonResult, "statusCode", -1);
                        switch (statusCode) {
                        
                        case 0: // 成功
                            if (isRelease) {
                                showToast("发布成功");
                            } else {
                                showToast("修改成功");
                            }
                            // Only a status of 0 closes the screen; a login redirect or an error
                            // message leaves the form filled in so the user can retry.
                            finish();
                            break;
                            
                        case 1: // 未登录
                            // Status 1 opens the login screen without finishing this one, so the
                            // entered title and content remain when the user returns.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        
                        default: // 失败
                            String msg = JsonUtils.getString(jsonResult, "msg", "");
                            showToast(msg);
                            break;
                        }
                    }
                });
            }
        }
    }
    
    /**
     * 上传图片
     * 
     * @param imagePath： 上传本地的图片的路径
     */
    private void uploadImage(String imagePath) {
        if (!NetworkUtils.isNetworkAvailable(this)) { // 无网络
            
            showToast(getString(R.string.request_check_net));
            
        } else {
            
            // 易错点：需要上传的文件不存在,需要判断是否为空和是否存在
            showProgress();
            // Progress is shown before the existence check, and the request is made only if the
            // cropped file exists on disk.
            File upLoadIcon = new File(imagePath);
            if (upLoadIcon.exists()) {
                // 上传图片
                PostBuilder builder = OkHttpClientManager.postBuilder();
                // Sends the file as a multipart part named "uploadImage" under its own file name;
                // the server's reply supplies the hosted URL.
                builder.url("https://api.service.example/wemedia-image/add-image-from-upload")
                .addFile("uploadImage", upLoadIcon.getName(), upLoadIcon)
                .build().execute(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", responseText);
                        JSONObject jsonResult = JsonUtils.parseJSONObject(responseText, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonResult, "statusCode", -1);
                        switch (statusCode) {
                        
                        case 0: // 成功
                            showToast(getString(R.string.success_upload));
                            // The returned image URL replaces coverImagePath, so the uploaded
                            // picture, not the local file, is what publishSubject sends as
                            // coverImage.
                            NetImage image = JsonParser2.parseWemediaImage(jsonResult);
                            coverImagePath = image.getUrl();
                            ImageLoader.getInstance().displayImage(coverImagePath, coverImageView);
                            
                            // Once a cover exists, the delete and change controls appear and the
                            // label switches to the replace wording, as in edit mode.
                            coverDeleteView.setVisibility(View.VISIBLE);
                            coverChangeView.setVisibility(View.VISIBLE);
                            coverChangeView.setText("更换");
                            break;
                            
                        case 1: // 未登录
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        
                        default: // 失败
                            String msg = JsonUtils.getString(jsonResult, "msg", "");
                            showToast(msg);
                            break;
                        }
                    }
                });
            }
        }
    }
}
