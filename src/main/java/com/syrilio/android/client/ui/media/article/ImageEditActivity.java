/*
 * Form for creating or editing an image entry. An intent "from" of 1 means create; any other value
 * means edit, and DetailLoadCallback then fills the form through fillForm. Image categories
 * (wemediaType 2) are loaded into the shared categories list for the type dialog, and a pick
 * stores categoryId. The cover runs from the source popup through ImagePicker and
 * onActivityResult, where it is compressed, to uploadImage and UploadCallback, which sets
 * coverImageUrl. categoryId and coverImageUrl are written by the detail load, the dialog and the
 * upload, and read by collectForm, whose result submit posts to the add or update endpoint before
 * the screen closes.
 */
package com.syrilio.android.client.ui.media.article;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortListAdapter;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.ArticleDetail;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.okhttp.builder.RequestBuilder2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.AnimationUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.popup.ImageSourcePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.ui.media.DismissDialogListener;
import com.syrilio.android.client.ui.media.MediaBodyCallback;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;
import com.syrilio.android.client.utils.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片创建/编辑
 */
public class ImageEditActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = ImageEditActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleText;
    private EditText nameEdit;
    private EditText authorEdit;
    private EditText introduceEdit;
    private LinearLayout typeLayout;
    TextView typeText;
    ImageView addImageView;
    private Button completeButton;
    private ImageSourcePopup sourceDialog;
    private ImagePicker imagePicker;
    ArrayList<Category> categories;
    String categoryId; // 分类id
    String coverImageUrl; // 主图
    /**
     * Set to 1 for create; any other value, including -1 when the extra is missing, is treated as
     * edit.
     */
    int fromType;
    /**
     * Only set in edit mode, where it is read from the intent; submit sends it with the update
     * request.
     */
    private String wemediaId;
    private String pendingPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_media_edit_image);
        backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        authorEdit = (EditText) findViewById(R.id.author_edit);
        introduceEdit = (EditText) findViewById(R.id.introduce_edit);
        typeLayout = (LinearLayout) findViewById(R.id.type_linear);
        typeText = (TextView) findViewById(R.id.type_text);
        addImageView = (ImageView) findViewById(R.id.add_image);
        completeButton = (Button) findViewById(R.id.complete_btn);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        imagePicker = new ImagePicker(this);

        Intent intent = getIntent();
        // Only the edit branch loads the stored entry; create starts with an empty form.
        if (intent!=null){
            fromType = intent.getIntExtra("from",-1);
            if (fromType == 1){ // 创建
                titleText.setText("创建图片");
            }else {// 编辑
                titleText.setText("编辑图片");
                wemediaId = intent.getStringExtra("wemediaId");
                loadDetail(wemediaId); // 加载详情
            }
        }

        // Categories load in both modes, without a network check or loading indicator.
        loadCategories();
    }

    /**
     * 加载详情
     */
    private void loadDetail(String wemediaId) {
        if (!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.request_check_net));
            return;
        }
        showLoading();
        HttpClient.get()
                .addParams("wemediaId", wemediaId)
                .url("http://api.shop.example/wemedia/detail")
                .build()
                .execute(new DetailLoadCallback(this));
    }

    /**
     * 填充表单
     */
    private void fillForm(ArticleDetail articleDetail) {
        // Each field is set only when the stored value is non-empty, and the cursor is moved to
        // the end of the text.
        if (!StringUtils.isEmpty(articleDetail.getTitle())) {
            nameEdit.setText(articleDetail.getTitle());
            // 光标移动到最后
            Editable nameText = nameEdit.getText();
            nameEdit.setSelection(nameText.length());
        }

        if (!StringUtils.isEmpty(articleDetail.getAuthor())) {
            authorEdit.setText(articleDetail.getAuthor());
            Editable authorText = authorEdit.getText();
            authorEdit.setSelection(authorText.length());
        }

        if (!StringUtils.isEmpty(articleDetail.getSummary())) {
            introduceEdit.setText(articleDetail.getSummary());
            Editable introduceTxt = introduceEdit.getText();
            introduceEdit.setSelection(introduceTxt.length());
        }

        // categoryId is taken only when a category name is present; otherwise it stays unset and
        // collectForm asks the user to choose a type.
        if (!StringUtils.isEmpty(articleDetail.getCategoryName())) {
            typeText.setText(articleDetail.getCategoryName());
            categoryId = articleDetail.getCategoryId();
        }

        if (!StringUtils.isEmpty(articleDetail.getPrimaryImage())) {
            ImageLoader.getInstance().displayImage(articleDetail.getPrimaryImage(), addImageView);
            // Keeps the stored cover so that an edit without a new upload resubmits the same
            // image.
            coverImageUrl = articleDetail.getPrimaryImage();
        }
    }

    /**
     * 加载图片分类
     */
    private void loadCategories() {
        // The list is created before the callback is built, because the callback is handed this
        // list object at construction; assigning a new list afterwards would leave the callback
        // filling the old one.
        categories = new ArrayList<>();
        HttpClient.get()
                .url("http://api.shop.example/wemedia/list-category")
                .addParams("wemediaType", String.valueOf(2))
                .build()
                .execute(new ImageCategoryLoadCallback(this));
    }

    /**
     * 收集表单
     */
    private HashMap<String, Object> collectForm() {
        // Returns null after a toast when a check fails. The checks run in the order name, author,
        // category, cover, and the text fields also take focus; the summary may be empty.
        HashMap<String, Object> params = null;
        String name = nameEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String summary = introduceEdit.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToastRes(R.string.please_image_name_hint);
            nameEdit.requestFocus();
        } else if (StringUtils.isEmpty(author)) {
            showToastRes(R.string.please_author_hint);
            authorEdit.requestFocus();
        } else if (StringUtils.isEmpty(categoryId)) { // 类型
            showToastRes(R.string.image_type_hint);
        } else if (StringUtils.isEmpty(coverImageUrl)) { // 主图
            showToastRes(R.string.please_add_main_image);
        } else {
            params = new HashMap<>();
            params.put("author", author);
            params.put("categoryId", categoryId);
            params.put("summary", summary);
            params.put("title", name);
            params.put("type", "2");
            params.put("wemediaType", "1");
            // The cover URL is sent as both primaryImage and content, with type fixed to "2" and
            // wemediaType to "1".
            params.put("primaryImage", coverImageUrl);
            params.put("content", coverImageUrl);
        }
        return params;
    }


    /**
     * 提交数据
     */
    private void submit() {
        HashMap<String, Object> params = collectForm();
        // A null map means collectForm has already shown why, so nothing is sent.
        if (params != null) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.request_check_net));
                return;
            }

            showLoading();
            RequestBuilder2 builder = HttpClient.post();
            builder.params(params);
            String url;
            // Create posts to the add endpoint; edit also sends wemediaId and posts to the update
            // endpoint.
            if (fromType == 1) {
                url = "http://api.shop.example/wemedia/add";
            } else {
                builder.addParams("wemediaId", wemediaId);
                url = "http://api.shop.example/wemedia/update";
            }
            builder.url(url)
                    .build()
                    .execute(new SubmitCallback(this));
        }
    }

    /**
     * 弹出图片来源
     */
    private void showImageSourceDialog() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        View parent = getWindow().getDecorView();
        // The activity is passed in, and it handles the popup's take-photo and pick-photo buttons
        // in onClick.
        sourceDialog = new ImageSourcePopup(this, this);
        sourceDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 异步上传图片
     */
    private void uploadImage(final String filePath) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showLoading();
        File file = new File(filePath);
        // Only an existing file is posted, as the multipart field uploadImage.
        if (file.exists()) {
            HttpClient.post()
                    .url("http://api.shop.example/wemedia-image/add-image-from-upload")
                    .addFile("uploadImage", file.getName(), file)
                    .build()
                    .execute(new UploadCallback(this));
        }
    }

    /**
     * 弹出分类
     */
    private void showTypeDialog() {
        // While categories are empty, whether they have not loaded yet or the load returned none,
        // only a toast is shown and no dialog opens.
        if (ListUtils.isEmpty(categories)){
            showToastRes(R.string.fail_type);
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_sort_media_list, null);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(50, 0, 50, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialog.setContentView(view);
        dialog.show();
        SortListAdapter sortAdapter = new SortListAdapter(categories, this, false);
        sortAdapter.setListener(new TypeItemClickListener(this, dialog));

        ListView sortList = (ListView) view.findViewById(R.id.sort_list);
        sortList.setAdapter(sortAdapter);
        TextView listTitle = (TextView) view.findViewById(R.id.list_title);
        View okBtn = view.findViewById(R.id.ok); // 隐藏
        View cancelBtn = view.findViewById(R.id.cancel);
        listTitle.setText(getString(R.string.please_choose_type));
        okBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new TypeCancelListener(this, dialog));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_btn: // 完成
                submit();
                break;
            case R.id.titlebar_tonglif_back: // 返回
                finish();
                break;
            case R.id.add_image: // 添加图片
                AnimationUtils.startClickAnimation(v);
                showImageSourceDialog();
                break;
            case R.id.type_linear: // 分类选择
                showTypeDialog();
                break;
            case R.id.btn_take_photo: // 拍照
                // The popup is dismissed before the camera or gallery starts.
                if (sourceDialog != null) {
                    sourceDialog.dismiss();
                }
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo: // 相册
                if (sourceDialog != null) {
                    sourceDialog.dismiss();
                }
                imagePicker.pickFromGallery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is handled; the picker turns the request code and data into a
        // file path, and an empty path is ignored.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(filePath)) {
                try {
                    // The compressed copy goes into AppConfig.imagePath under a name taken from
                    // the current millisecond time, and the file is created first; the path that
                    // compressToFile returns is what gets uploaded.
                    String compressedPath =
                            AppConfig.imagePath + File.separator + System.currentTimeMillis() + ".jpg";
                    File file = new File(compressedPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // 先压缩，再上传压缩之后的文件
                    uploadImage(ImageUtils.compressToFile(ImageUtils.decodeFile(filePath), compressedPath, 500));
                } catch (IOException e) {
                    // An IOException while preparing the file ends with a failure toast and no
                    // upload.
                    e.printStackTrace();
                    showToastRes(R.string.fail_image);
                }
            }
        }
    }

    /**
     * The stored image: {"body": {"wemediaList": [{"wemedia": {"wemedia": image}}]}}, shown
     * in the form.
     */
    static class DetailLoadCallback extends MediaBodyCallback {
        private final ImageEditActivity activity;

        DetailLoadCallback(ImageEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onBody(JSONObject body) {
            JSONArray list = JsonUtils.getJSONArray(body, "wemediaList", new JSONArray());
            // Only the first entry is used; an empty or missing list gives a toast and leaves the
            // form unchanged.
            JSONObject first = list.optJSONObject(0);
            if (first == null) {
                host.showToastById(R.string.fail_article_info);
                return;
            }
            JSONObject wemedia = JsonUtils.getJSONObject(first, "wemedia", new JSONObject());
            // The nested "wemedia" value is read as a JSON string and parsed again; when it is
            // missing, "{}" yields an ArticleDetail with no fields set.
            String image = JsonUtils.getString(wemedia, "wemedia", "{}");
            activity.fillForm(JSON.parseObject(image, ArticleDetail.class));
        }
    }

    /** The image categories, for the type dialog. */
    static class ImageCategoryLoadCallback extends MediaCategoriesCallback {
        ImageCategoryLoadCallback(ImageEditActivity activity) {
            super(MediaCategoriesCallback.categories(activity.categories));
        }
    }


    /** The image was saved (created or changed): the screen closes. */
    static class SubmitCallback extends MediaBodyCallback {
        private final ImageEditActivity activity;

        SubmitCallback(ImageEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onBody(JSONObject body) {
            // The toast wording follows the same fromType test that chose the endpoint in submit.
            activity.showToastById(activity.fromType == 1 ? R.string.send_data_success : R.string.edit_data_success);
            activity.finish();
        }
    }

    /** The uploaded cover, {"body": {"uploadImagePathDomain": url}}: shown and sent with the form. */
    static class UploadCallback extends MediaBodyCallback {
        private final ImageEditActivity activity;

        UploadCallback(ImageEditActivity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onBody(JSONObject body) {
            // If the response lacks the URL key, the previous cover URL is kept and shown again.
            activity.coverImageUrl = JsonUtils.getString(body, "uploadImagePathDomain", activity.coverImageUrl);
            ImageLoader.getInstance().displayImage(activity.coverImageUrl, activity.addImageView);
        }
    }

    /** A category chosen in the type dialog. */
    static class TypeItemClickListener implements SortListAdapter.SortListAdapterListener {
        private final ImageEditActivity activity;
        private final Dialog dialog;

        TypeItemClickListener(ImageEditActivity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onSortItemClick(int position, Category item) {
            dialog.dismiss();
            // The id is stored for collectForm, and the name is shown in place of the type hint.
            activity.categoryId = item.getId();
            activity.typeText.setText(item.getName());
        }
    }


    static class TypeCancelListener extends DismissDialogListener {
        TypeCancelListener(ImageEditActivity activity, Dialog dialog) {
            super(dialog);
        }
    }
}
