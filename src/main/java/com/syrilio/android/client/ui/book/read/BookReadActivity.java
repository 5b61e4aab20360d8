/*
 * Runs one screen that starts or edits a shared-reading entry for a book. It fills the form from
 * the launch extra, lets the user pick a book through a scan/search dialog, choose and crop a
 * cover image, and attach audio files, then posts everything to a create or update endpoint. State
 * lives in createMode, bookItem, readParty, coverImageUrl and partItems: the upload and load
 * callbacks write these and publishParty reads them. The cover path runs picker result →
 * startImageCrop → handleCropResult → uploadImage. The audio path runs chooser → onActivityResult
 * → uploadAudio, which appends to partItems for the adapter to show.
 */
package com.syrilio.android.client.ui.book.read;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import com.syrilio.android.client.adapter.book.ReadMediaAdapter;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.ReadBook;
import com.syrilio.android.client.model.RelatedMedia;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookSearchActivity;
import com.syrilio.android.client.ui.media.MediaImageLibraryActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.view.MyListView;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.syrilio.android.client.zxing.home.HomeCaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图书共读
 * */

public class BookReadActivity extends BaseActivity implements
        ReadMediaAdapter.ReadMediaDeleteListener, View.OnClickListener {


    /**
     * One screen both starts a reading party and edits one. The "book" extra picks the mode:
     * absent or a Book means create mode, and a ReadBook means edit mode.
     */
    private ImageView titleBack;
    private TextView titleName;
    private ImageView layerImage;
    private TextView coverImageChange;
    private ImageView bookImage;
    private TextView bookName;
    private TextView bookAuthor;
    private TextView bookPublisher;
    private TextView bookIsbn;
    private Button bookChange;
    private EditText readTitle;
    private EditText readPrize;
    private EditText readDescription;
    private LinearLayout mediaLinear;
    private MyListView mediaList;
    private Button addAudioButton;
    private Button publishButton;

    /**
     * Book chosen in create mode. It is set from the launch extra, the search result or
     * onNewIntent, and its bookId is what a create request sends.
     */
    private Book bookItem;
    private ReadBook readParty; //如果有readParty 则为更新  否则为发起
    /**
     * Media attached to the entry. The same list object is handed to mediaAdapter, so every add or
     * remove must be followed by notifyDataSetChanged. publishParty serializes it into
     * resourcesBody.
     */
    private ArrayList<RelatedMedia> partItems;
    private ReadMediaAdapter mediaAdapter;

    private ImagePicker photoPicker;
    /**
     * Cover URL sent as coverImage, and only when non-empty. It comes from the Book or ReadBook,
     * from an upload response, or from a library pick.
     */
    private String coverImageUrl;
    /**
     * Kept so that the three photo-source cases in onClick can dismiss the popup before acting.
     */
    private PhotoPopup pickDialog;

    /**
     * Only initData assigns this. It stays false when the extra is a ReadBook or any other type.
     */
    private boolean createMode;//发起  false为更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read);
        // initViews must run first because initData dereferences every view field it looks up.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleName = (TextView) findViewById(R.id.title_name);
        layerImage = (ImageView) findViewById(R.id.layer_image);
        coverImageChange = (TextView) findViewById(R.id.cover_image_change);
        bookImage = (ImageView) findViewById(R.id.book_image);
        bookName = (TextView) findViewById(R.id.book_name);
        bookAuthor = (TextView) findViewById(R.id.book_author);
        bookPublisher = (TextView) findViewById(R.id.book_publisher);
        bookIsbn = (TextView) findViewById(R.id.book_isbn);
        bookChange = (Button) findViewById(R.id.book_change);
        readTitle = (EditText) findViewById(R.id.read_title);
        readPrize = (EditText) findViewById(R.id.read_reword);
        readDescription = (EditText) findViewById(R.id.read_info);
        mediaLinear = (LinearLayout) findViewById(R.id.media_linear);
        mediaList = (MyListView) findViewById(R.id.media_list);
        addAudioButton = (Button) findViewById(R.id.read_add_audio);
        publishButton = (Button) findViewById(R.id.read_publish);
    }

    @Override
    protected void initData() {
        // Both labels start as "选择" and change to "更换" once a book or cover is present.
        bookChange.setText("选择");
        coverImageChange.setText("选择");
        Intent intent = getIntent();
        // The same key carries either a Book or a ReadBook, so the type is checked before
        // casting.
        Serializable serializable = intent.getSerializableExtra("book");
        if (null == serializable) {
            createMode = true;
            // No extra means nothing is preselected: the cover is empty, and the hint on the book
            // name asks the user to pick a book.
            coverImageUrl = "";
            titleName.setText("发起共读");
            bookName.setHint("请选择与内容相关的图书(必选)");
        } else {
            if (serializable instanceof Book) {
                bookItem = (Book) serializable;
                createMode = true;
            } else if (serializable instanceof ReadBook) {
                readParty = (ReadBook) serializable;
            }

            if (createMode) {
                titleName.setText("发起共读");
                bookChange.setText("更换");
                // The book card and the initial cover URL come from the Book. layerImage is not
                // loaded here, so only the book thumbnail shows at first.
                bookName.setText(bookItem.getName());
                bookAuthor.setText(bookItem.getAuthor());
                bookPublisher.setText(bookItem.getPublisher());
                coverImageUrl = bookItem.getCoverImage();
                bookIsbn.setText(String.valueOf("ISBN " + bookItem.getIsbn()));
                ImageLoader.getInstance().displayImage(bookItem.getImageUrl(), bookImage);

            } else {
                titleName.setText("编辑共读");
                bookChange.setText("更换");
                // In edit mode the change button is hidden, and showAddDialog also does nothing,
                // so the linked book cannot change.
                bookChange.setVisibility(View.GONE);
                bookName.setText(readParty.getBookName());
                bookAuthor.setText(readParty.getBookAuthor());
                bookPublisher.setText(readParty.getBookPublisher());
                bookIsbn.setText(String.valueOf("ISBN " + readParty.getBookIsbn()));
                readTitle.setText(readParty.getTitle());
                readPrize.setText(readParty.getReword());
                readDescription.setText(readParty.getDescription());
                coverImageUrl = readParty.getCoverImage();
                // The cover label and preview appear only when the stored entry already has a
                // cover.
                if (!StringUtils.isEmpty(coverImageUrl)) {
                    coverImageChange.setVisibility(View.VISIBLE);
                    coverImageChange.setText("更换");
                    ImageLoader.getInstance().displayImage(coverImageUrl, layerImage);
                }
                ImageLoader.getInstance().displayImage(readParty.getBookCoverImgUrls(), bookImage);
                // Fetches the full record by id so its media can populate the list. The response
                // handler uses partItems and mediaAdapter, which are created further down in this
                // method.
                loadAudioList(String.valueOf(readParty.getReadPartyId()));
            }
        }
        photoPicker = new ImagePicker(this);
        partItems = new ArrayList<>();
        // The adapter shares partItems, and this activity receives its delete callbacks through
        // onDeleteClick.
        mediaAdapter = new ReadMediaAdapter(this, partItems);
        mediaAdapter.setListener(this);
        mediaList.setAdapter(mediaAdapter);
        titleBack.setOnClickListener(this);
        layerImage.setOnClickListener(this);
        coverImageChange.setOnClickListener(this);
        bookChange.setOnClickListener(this);
        // Tapping the book name is forwarded to bookChange through performClick in onClick.
        bookName.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // The media section stays hidden until the list has an item. loadAudioList and uploadAudio
        // reveal it, and onDeleteClick hides it again when the list becomes empty.
        mediaLinear.setVisibility(View.GONE);
    }

    /**
     * Requests the entry by id and, on success, replaces readParty with the parsed data and
     * appends its media to the list.
     */
    private void loadAudioList(String readPartyId) {
        showProgress();
        OkHttpClientManager
                .getBuilder()
                .url("https://api.bookclub.example/read/party/" + readPartyId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        LogUtils.logBooleanError(tag, "onError" + e.toString(), true);
                        dismissProgress();
                        showToast("获取音频列表失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                        dismissProgress();
                        // The fallback passed in is an empty JSONObject, so a missing statusCode
                        // reads as -1 and falls to the default branch, which shows the server
                        // "msg" or an empty toast.
                        JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(obj, "statusCode", -1);
                        switch (code) {
                            case 0:
                                JSONObject dataObject = JsonUtils.getJSONObject(obj, "data", new JSONObject());
                                // Replacing readParty means a later update sends the ids parsed
                                // from this response.
                                readParty = JsonParser2.parseReadParty(dataObject);
                                partItems.addAll(readParty.getMedias());
                                mediaAdapter.notifyDataSetChanged();
                                if (partItems.size() > 0) {
                                    mediaLinear.setVisibility(View.VISIBLE);
                                }
                                break;
                            // Status 1 opens the login screen with the request_overdue message.
                            // Every other request in this class handles it the same way.
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(obj, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });

    }

    /**
     * Uploads a local image as the multipart field "uploadImage". On status 0 it takes the URL
     * from the parsed NetImage, previews it in layerImage and reveals the "更换" label.
     */
    private void uploadImage(String path) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Progress is shown before the file check, so the missing-file branch below has to
            // dismiss it too.
            showProgress();
            File file = new File(path);
            if (file.exists()) {
                OkHttpClientManager
                        .postBuilder()
                        .url("https://api.bookclub.example/wemedia-image/add-image-from-upload")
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
                            public void onResponse(String response) {
                                dismissProgress();
                                LogUtils.logError(tag, "onSuccess", response);
                                JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                                int code = JsonUtils.getInt(obj, "statusCode", -1);
                                switch (code) {
                                    case 0:
                                        showToast(getString(R.string.success_upload));
                                        NetImage image = JsonParser2.parseWemediaImage(obj);
                                        // The new URL replaces any earlier cover and is what
                                        // publishParty sends.
                                        coverImageUrl = image.getUrl();
                                        ImageLoader.getInstance().displayImage(coverImageUrl, layerImage);
                                        coverImageChange.setVisibility(View.VISIBLE);
                                        coverImageChange.setText("更换");
                                        break;
                                    case 1:
                                        openActivity(LoginActivity.class);
                                        showToast(getString(R.string.request_overdue));
                                        break;
                                    default:
                                        String msg = JsonUtils.getString(obj, "msg", "");
                                        showToast(msg);
                                        break;
                                }

                            }
                        });
            } else {
                dismissProgress();
                showToastById(R.string.fail_file);
            }
        }
    }

    /**
     * Handles this screen's views and also the photo-source buttons (btn_take_photo,
     * btn_pick_photo, btn_system_photo) that report to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.layer_image:
                View rootView = getWindow().getDecorView();
                // The activity is passed to the popup as a listener, and each photo-source case
                // below dismisses it. The keyboard is hidden so it does not cover the popup.
                pickDialog = new PhotoPopup(this, this, false);
                pickDialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                DisplayUtils.hideKeyboard(v);
                break;
            case R.id.cover_image_change:
                // Tapping the label takes the same path as tapping the cover image.
                layerImage.performClick();
                break;
            case R.id.book_change:
                //打开扫描或者搜索
                showAddDialog();
                break;
            case R.id.read_publish:
                //发起或者保存
                publishParty();
                break;
            case R.id.book_name:
                bookChange.performClick();
                break;
            case R.id.read_add_audio:
                //添加音频
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(Intent.createChooser(intent, null), 1005);
                break;
            case R.id.btn_take_photo:
                if (pickDialog != null) {
                    pickDialog.dismiss();
                }
                // Camera and gallery results come back through the general RESULT_OK branch of
                // onActivityResult, where photoPicker converts them to a path for cropping.
                photoPicker.captureFromCamera();
                break;

            case R.id.btn_pick_photo:
                if (pickDialog != null) {
                    pickDialog.dismiss();
                }
                photoPicker.pickFromGallery();
                break;
            case R.id.btn_system_photo:
                if (pickDialog != null) {
                    pickDialog.dismiss();
                }
                // The library screen's answer arrives with result code 1012 and a "data" extra
                // holding a URL. That URL becomes the cover without any upload.
                Intent intent2 = new Intent(this, MediaImageLibraryActivity.class);
                intent2.putExtra("from", 4);
                startActivityForResult(intent2, 10003);
                break;
            default:
                break;

        }
    }

    //选择书籍
    private void showAddDialog() {
        // Only create mode offers the dialog, so in edit mode this method does nothing.
        if (createMode) {
            final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.layout_dialog_book_add, null);
            Window dialogWindow = dialog.getWindow();
            // setPadding takes pixels. Combined with MATCH_PARENT width, this leaves a 50-pixel
            // margin on each side of the dialog content.
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(v);
            dialog.show();
            // A tap outside the dialog dismisses it without starting either flow.
            dialog.setCanceledOnTouchOutside(true);

            LinearLayout scanLayer = (LinearLayout) v.findViewById(R.id.linear_scan);
            LinearLayout searchLayer = (LinearLayout) v.findViewById(R.id.linear_search);

            scanLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(BookReadActivity.this, HomeCaptureActivity.class);
                    intent.putExtra("from", 10002);
                    // The scanner is started with startActivity, so no onActivityResult call
                    // follows. onNewIntent is the method here that accepts a Book arriving on a
                    // new intent.
                    startActivity(intent);
                }
            });

            searchLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(BookReadActivity.this, BookSearchActivity.class);
                    intent.putExtra("from", 103);
                    // The search result returns under request 10001. Only result code 1011 with a
                    // "book" extra is applied.
                    startActivityForResult(intent, 10001);
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // Assigning before the null check means a missing extra sets bookItem to null and
            // leaves the label unchanged. Only the name is updated; author, publisher, ISBN and
            // image keep their earlier values.
            bookItem = (Book) intent.getSerializableExtra("book");
            if (null != bookItem) {
                bookName.setText(bookItem.getName());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Audio is handled only when an intent comes back, and the path comes from
        // ImageSaver.getPath. An empty path gives an "unsupported path" toast instead of an
        // upload.
        if (requestCode == 1005) {
            if (null != returnedIntent) {
                Uri uri = returnedIntent.getData();
                String path = ImageSaver.getPath(this, uri);
                if (!StringUtils.isEmpty(path)) {

                    uploadAudio(path);
                } else {
                    showToast("不支持的文件路径");
                }

            }

        }

        if (requestCode == 10001) {
            if (resultCode == 1011) {
                if (null != returnedIntent) {
                    // As in onNewIntent, only bookItem and the name label change, and a missing
                    // extra leaves bookItem null.
                    bookItem = (Book) returnedIntent.getSerializableExtra("book");
                    if (null != bookItem) {
                        bookName.setText(bookItem.getName());
                    }
                }
            }
        }

        // Cover flow: a camera or gallery result is resolved to a path by the picker and cropped
        // (10005), then the crop result is uploaded. Scan request 10002 is kept out of this
        // branch, as is the audio request 1005. Any other OK result is passed to the picker.
        if (resultCode == RESULT_OK && requestCode != 10002 && requestCode != 1005) {
            // Request 10005 is the crop screen started by startImageCrop, and its result goes on
            // to upload.
            if (requestCode == 10005) {
                if (null != returnedIntent) {
                    handleCropResult(returnedIntent);
                }
            } else {
                // Any other OK result is given to photoPicker with its codes to map to a file
                // path, and that path is sent to the cropper.
                String path = photoPicker.getResultPath(requestCode, resultCode, returnedIntent);
                startImageCrop(path);
            }
        } else if (resultCode == 1012 && requestCode == 10003) {
            Bundle b = returnedIntent.getExtras();
            coverImageUrl = b.getString("data");
            ImageLoader.getInstance().displayImage(coverImageUrl, layerImage);
        }
    }

    /**
     * Passes the image path and type "main_image" to the cropper. Request 10005 routes its result
     * to handleCropResult.
     */
    private void startImageCrop(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", "main_image");
        startActivityForResult(intent, 10005);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }

    private void handleCropResult(Intent data) {

        // An empty "path" extra skips the upload, so the cover stays as it was.
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) {
            uploadImage(path);
        }
    }

    /**
     * Checks the title, then the description, then the book, and stops at the first check that
     * fails. For example, a filled title with an empty description shows "请填写共读描述", focuses that
     * field and sends nothing.
     */
    private void publishParty() {
        String title = readTitle.getText().toString();
        String reword = readPrize.getText().toString();
        String description = readDescription.getText().toString();
        if (StringUtils.isEmpty(title)) {
            showToast("请填写标题");
            readTitle.requestFocus();
        } else if (StringUtils.isEmpty(description)) {
            showToast("请填写共读描述");
            readDescription.requestFocus();
        } else if (bookItem == null && readParty == null) {
            showToast("请选择相关的图书");
        } else {
            // Each media item becomes an object with title, description, type and url. An item
            // whose put throws is logged and left out of the array.
            JSONArray json = new JSONArray();
            for (int i = 0; i < partItems.size(); i++) {
                try {
                    JSONObject part = new JSONObject();
                    part.put("title", partItems.get(i).getTitle());
                    part.put("description", partItems.get(i).getDescription());
                    part.put("type", partItems.get(i).getType());
                    part.put("url", partItems.get(i).getResourcesUrl());
                    json.put(part);
                } catch (Exception e) {
                    LogUtils.logError(tag, "Exception", e.toString());
                }
            }

            String url = "https://api.bookclub.example/read/party/create";
            PostBuilder builder = OkHttpClientManager
                    .postBuilder();

            // Edit mode posts to the update endpoint with bookId and readPartyId from readParty.
            // Create mode posts to the create endpoint with bookId from bookItem. bookId is sent
            // as the decimal text of its int value, so 42 is sent as "42".
            if (!createMode) {
                url = "https://api.bookclub.example/read/party/update";
                long itemId = readParty.getReadPartyId();
                builder.addParams("bookId", String.valueOf(readParty.getBookId().intValue()));
                builder.addParams("readPartyId", String.valueOf(itemId));
            } else {
                builder.addParams("bookId", String.valueOf(bookItem.getBookId().intValue()));
            }
            builder.url(url);
            // The prize text (read from the "reword" field) is optional, and an empty field omits
            // the parameter.
            if (!StringUtils.isEmpty(reword)) {
                builder.addParams("prize", reword);
            }
            builder.addParams("title", title);
            builder.addParams("description", description);
            if (!StringUtils.isEmpty(coverImageUrl)) {
                builder.addParams("coverImage", coverImageUrl);
            }
            // An empty media list serializes as "[]", so resourcesBody is sent even when there are
            // no media.
            if (!StringUtils.isEmpty(json.toString())) {
                builder.addParams("resourcesBody", json.toString());
            }
            // No progress dialog is shown here. On status 0 the toast matches the mode and the
            // screen closes, so the user can resubmit only after an error.
            builder.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    LogUtils.logError(tag, "onError", e.toString());
                    showToast(getString(R.string.fail_server));
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.logBooleanError(tag, "onSuccess" + response, true);
                    JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                    int code = JsonUtils.getInt(obj, "statusCode", -1);
                    switch (code) {
                        case 0:
                            if (createMode) {
                                showToast("发起成功");
                            } else {
                                showToast("更新成功");
                            }
                            finish();
                            break;
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            String msg = JsonUtils.getString(obj, "msg", "");
                            showToast(msg);
                            break;
                    }


                }
            });
        }

    }

    /**
     * Uploads the file with "brief" set to its name minus the last extension. For example,
     * "ch1.intro.mp3" gives "ch1.intro", and a name with no dot is kept whole.
     */
    private void uploadAudio(String path) {
        LogUtils.logError(tag, "uploadAudio", path);
        File file = new File(path);
        if (file.exists()) {
            String name = file.getName();
            if (name.contains(".")) {
                name = name.substring(0, name.lastIndexOf("."));
            }
            showProgress("正在上传音频");

            // A final copy lets the callback use the brief as the new item's title.
            final String brief = name;
            OkHttpClientManager
                    .postBuilder()
                    .addParams("brief", name)
                    .addFile("uploadAudio", file.getName(), file)
                    .url("https://api.bookclub.example/wemedia/add-audio-from-upload")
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
                        public void onResponse(String response) {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject obj = JsonUtils.parseJSONObject(response, new JSONObject());
                            int code = JsonUtils.getInt(obj, "statusCode", -1);
                            switch (code) {
                                case 0:
                                    // The response's "data" string is taken as the audio URL. The
                                    // new item gets no description, so publishParty sends whatever
                                    // getDescription returns for it.
                                    String url = JsonUtils.getString(obj, "data", "");
                                    RelatedMedia part = new RelatedMedia();
                                    part.setTitle(brief);
                                    part.setType("audio");
                                    part.setResourcesUrl(url);
                                    partItems.add(part);
                                    mediaAdapter.notifyDataSetChanged();
                                    mediaLinear.setVisibility(View.VISIBLE);
                                    showToast(getString(R.string.success_upload));
                                    break;
                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;
                                default:
                                    String msg = JsonUtils.getString(obj, "msg", "");
                                    showToast(msg);
                                    break;
                            }

                        }
                    });

        } else {
            showToastById(R.string.fail_file);
        }
    }

    @Override
    public void onDeleteClick(int index) {
        if (index <= partItems.size() - 1) {
            partItems.remove(index);
            mediaAdapter.notifyDataSetChanged();
            if (partItems.size() <= 0) {
                mediaLinear.setVisibility(View.GONE);
            }
        }
    }
}
