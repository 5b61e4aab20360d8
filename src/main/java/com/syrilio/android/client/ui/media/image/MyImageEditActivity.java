/*
 * Form for creating or editing one image entry: name, author, introduction, category and a main
 * image. The "from" extra picks the mode: 1 means create; any other value, including -1 when it is
 * missing, means edit, which loads the entry named by "media_id" and fills the form. Categories
 * are fetched on start into a list that the category dialog reads. A main image comes from the
 * camera, the gallery or the image library screen; local files are compressed, uploaded, and the
 * returned URL kept as primaryImageUrl. Submitting validates the form and posts to the add or
 * update endpoint by mode. Every server reply is read the same way: statusCode 0 is success, 1
 * opens login, anything else shows "msg".
 */
package com.syrilio.android.client.ui.media.image;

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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.SortSingleAdapter;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaImage;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.MediaImageLibraryActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyImageEditActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleText;
    private EditText nameEdit;
    private EditText authorEdit;
    private EditText introduceEdit;
    private LinearLayout typeLayout;
    private TextView typeText;
    private ImageView addImage;
    private Button completeButton;
    private PhotoPopup popup;
    private ImagePicker imagePicker;

    /**
     * Filled by loadCategories; it is set to null when the request fails or returns a non-zero
     * status.
     */
    private ArrayList<SortInfo> categories;
    /**
     * Set together with the category label, either by fillForm or by a pick in the category
     * dialog; buildParams requires it.
     */
    private String categoryId;
    /**
     * primaryImageUrl is set by fillForm, by a successful upload or by the image library result;
     * mediaId is read only in edit mode.
     */
    private String primaryImageUrl,mediaId;
    /**
     * Holds the "from" extra: 1 for create, otherwise edit.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void initViews()
    {
        setContentView(R.layout.activity_media_edit_image);
        backButton = ((ImageView) findViewById(R.id.title_back));
        titleText = ((TextView) findViewById(R.id.title_name));
        nameEdit = ((EditText) findViewById((R.id.name_edit)));
        authorEdit = ((EditText) findViewById(R.id.author_edit));
        introduceEdit = ((EditText) findViewById(R.id.introduce_edit));
        typeLayout = ((LinearLayout) findViewById(R.id.type_linear));
        typeText = ((TextView) findViewById(R.id.type_text));
        addImage = ((ImageView) findViewById(R.id.add_image));
        completeButton = (Button) findViewById(R.id.complete_btn);
        initData();
        }

    @Override
    protected void initData()
    {
        backButton.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        addImage.setOnClickListener(this);
        completeButton.setOnClickListener(this);

        imagePicker = new ImagePicker(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields -1, which takes the edit branch below.
            mode = intent.getIntExtra("from", -1);
            if (mode == 1) {
                titleText.setText("创建图片");
            } else {
                titleText.setText("编辑图片");

                mediaId = intent.getStringExtra("media_id");
                loadDetail(mediaId);
                }
        }
        // Categories are needed in both modes, so they load regardless of the branch taken.
        loadCategories();
    }

    private void loadDetail(String mediaId)
    {
        // The network check comes before showProgress, so an offline return leaves no progress
        // indicator to dismiss.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.request_check_net));
            return;
        }

        this.showProgress();
        OkHttpClientManager.getBuilder()
                .addParam("wemediaId", mediaId)
                .url("http://api.mediaservice.example/wemedia/detail")
                .build()
                .execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e)
            {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_get_info);
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                LogUtils.logError(tag, "onSuccess", response);
                // Parsing falls back to an empty object, so an unreadable body gives statusCode -1
                // and reaches the default branch, which shows an empty message.
                JSONObject resultMap = JsonUtils.parseJSONObject(response, new JSONObject());
                int status = JsonUtils.getInt(resultMap, "statusCode", -1);
                switch (status) {
                    case 0:
                        JSONObject dataMap = JsonUtils.getJSONObject(resultMap, "data", new JSONObject());
                        MediaImage mediaImage = JsonParser2.parseArticleSummary(dataMap);
                        fillForm(mediaImage);
                        break;

                    case 1:
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                        break;

                    default:
                        String msg = JsonUtils.getString(resultMap, "msg", "");
                        showToast(msg);
                        break;
                }
            }
        });
    }

    private void fillForm(MediaImage mediaImage)
    {
        // Each field is overwritten only when the loaded value is non-empty, and the cursor is
        // then moved to the end of the text.
        if (!StringUtils.isEmpty(mediaImage.getName())) {
            nameEdit.setText(mediaImage.getName());
            Editable editable = nameEdit.getText();
            nameEdit.setSelection(editable.length());
        }

        if (!StringUtils.isEmpty(mediaImage.getAuthor())) {
            authorEdit.setText(mediaImage.getAuthor());
            Editable editable = authorEdit.getText();
            authorEdit.setSelection(editable.length());
        }

        if (!StringUtils.isEmpty(mediaImage.getContent())) {
            introduceEdit.setText(mediaImage.getContent());
            Editable editable = introduceEdit.getText();
            introduceEdit.setSelection(editable.length());
        }

        // The name and id are taken together so the dialog's preselection and buildParams agree;
        // the id is ignored when the name is empty.
        if (!StringUtils.isEmpty(mediaImage.getCategoryName())) {
            typeText.setText(mediaImage.getCategoryName());
            categoryId = mediaImage.getCategoryId();
        }
        if (!StringUtils.isEmpty(mediaImage.getImageUrl())) {
            ImageLoader.getInstance().displayImage(mediaImage.getImageUrl(), addImage);
            // Keeping the existing URL lets an edit be submitted without uploading a new image.
            primaryImageUrl = mediaImage.getImageUrl();
        }
    }
    private void loadCategories()
    {
        // A fresh empty list is created before the request, so until a reply arrives the dialog
        // sees no categories and shows fail_type.
        categories = new ArrayList<SortInfo>();

        // The category list is requested with wemediaType "2".
        OkHttpClientManager.getBuilder().url("http://api.mediaservice.example/wemedia/list-category")
                .addParam("wemediaType", String.valueOf(2))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e)
            {
                e.printStackTrace();
                categories = null;
                LogUtils.logError(tag, "onError", e.toString());
            }

            @Override
            public void onResponse(String response)
            {
                LogUtils.logError(tag, "onSuccess", response);
                JSONObject resultMap = JsonUtils.parseJSONObject(response, new JSONObject());
                int status = JsonUtils.getInt(resultMap, "statusCode", -1);
                switch (status) {
                    case 0:
                        JSONArray data = JsonUtils.getJSONArray(resultMap, "data", new JSONArray());
                        ArrayList<SortInfo> sortList = JsonParser2.parseSortedNames(data);
                        // A successful reply appends to the list created above.
                        categories.addAll(sortList);
                        break;

                    default:
                        categories = null;
                        break;
                }
            }
        });
    }

    /**
     * Returns null after showing a toast when validation fails. Checks run in order: name, author,
     * category, image, and only the first failure is reported. For example, a filled name and an
     * empty author shows please_author_hint, focuses the author field and returns null. The
     * introduction may be empty.
     */
    private HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = null;

        String name = nameEdit.getText().toString();
        String author = authorEdit.getText().toString();
        String introduce = introduceEdit.getText().toString();

        if (StringUtils.isEmpty(name)) {
            showToastById(R.string.please_image_name_hint);
            nameEdit.requestFocus();
        } else if (StringUtils.isEmpty(author)) {
            showToastById(R.string.please_author_hint);
            authorEdit.requestFocus();
        } else if (StringUtils.isEmpty(categoryId)) {
            showToastById(R.string.image_type_hint);
        } else if (StringUtils.isEmpty(primaryImageUrl)) {
            showToastById(R.string.please_add_main_image);
        } else {
            params = new HashMap<String, Object>();
            params.put("author", author);
            params.put("categoryId", categoryId);
            params.put("summary", introduce);
            params.put("title", name);
            params.put("type", "2");
            params.put("wemediaType", "1");
            params.put("primaryImage", primaryImageUrl);
            // Both primaryImage and content carry the uploaded image URL.
            params.put("content", primaryImageUrl);
        }
        return params;
    }
    private void submit() {
        // Validation runs before the network check, so missing fields are reported even offline.
        HashMap<String, Object> params = buildParams();
        if (params != null) {
            if (!NetworkUtils.isNetworkAvailable(MyImageEditActivity.this)) {
                showToast(getString(R.string.request_check_net));
                return;
            }

            showProgress();

            PostBuilder builder = OkHttpClientManager.postBuilder();
            builder.setParams(params);
            String url;
            // Create posts to add; edit adds wemediaId and posts to update.
            if (mode == 1) {
                url = "http://api.mediaservice.example/wemedia/add";
            } else {
                builder.addParam("wemediaId", mediaId);
                url = "http://api.mediaservice.example/wemedia/update";
            }
            builder.url(url).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    if (mode == 1) {
                        showToastById(R.string.fail_establish);
                    } else {
                        showToastById(R.string.fail_update);
                    }
                }

                @Override
                public void onResponse(String response)
                {
                    dismissProgress();
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject resultMap = JsonUtils.parseJSONObject(response, new JSONObject());
                    int status = JsonUtils.getInt(resultMap, "statusCode", -1);
                    switch (status) {
                        case 0:
                            if (mode == 1) {
                                showToast(getString(R.string.success_create));
                            } else {
                                showToast(getString(R.string.success_modify));
                            }
                            // The screen closes only on success; on status 1 or any other status
                            // the form stays open with its input.
                            finish();
                            break;

                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;

                        default:
                            String msg = JsonUtils.getString(resultMap, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Uploads one local file; on success the returned URL replaces primaryImageUrl and is shown in
     * addImage. If the file does not exist, the progress shown just before is dismissed and
     * fail_image is shown.
     */
    private void uploadImage(String path)
    {
        if (!NetworkUtils.isNetworkAvailable(MyImageEditActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        File file;
        file = new File(path);
        if (file.exists()) {
            OkHttpClientManager.postBuilder().url("http://api.mediaservice.example/wemedia-image/add-image-from-upload")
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
                        public void onResponse(String response)
                        {
                            dismissProgress();
                            LogUtils.logError(tag, "onSuccess", response);
                            JSONObject resultMap = JsonUtils.parseJSONObject(response, new JSONObject());
                            int status = JsonUtils.getInt(resultMap, "statusCode", -1);
                            switch (status) {
                                case 0:
                                    // The image is parsed from the whole reply object, not from a
                                    // "data" field.
                                    NetImage netImage = JsonParser2.parseWemediaImage(resultMap);
                                    primaryImageUrl = netImage.getUrl();
                                    ImageLoader.getInstance().displayImage(primaryImageUrl, addImage);
                                    showToast(getString(R.string.success_upload));
                                    break;

                                case 1:
                                    openActivity(LoginActivity.class);
                                    showToast(getString(R.string.request_overdue));
                                    break;

                                default:
                                    String msg = JsonUtils.getString(resultMap, "msg", "");
                                    showToast(msg);
                                    break;
                            }
                        }
                        });
        } else {
            dismissProgress();
            showToastById(R.string.fail_image);
        }
    }

    /**
     * Lists the loaded categories in a single-choice dialog, preselecting the one whose name
     * matches the current label. If no categories are loaded, it shows fail_type instead.
     */
    private void showTypeDialog() {
        if (!ListUtils.isEmpty(categories)) {
            final Dialog dialog = new Dialog(MyImageEditActivity.this, R.style.ScreenDialog);
            LayoutInflater inflater = LayoutInflater.from(MyImageEditActivity.this);
            View layout = inflater.inflate(R.layout.layout_dialog_sort_media_list, null);
            Window dialogWindow = dialog.getWindow();
            // The dialog window spans the full width minus 50 px padding on each side, with its
            // height wrapping the list.
            dialogWindow.getDecorView().setPadding(50, 0, 50, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialog.setContentView(layout);
            dialog.show();
            final SortSingleAdapter adapter = new SortSingleAdapter(categories, MyImageEditActivity.this, false);
            ((ListView) layout.findViewById(R.id.sort_list)).setAdapter(adapter);
            String type = typeText.getText().toString();
            if (!StringUtils.isEmpty(type)) {
                int position = -1;
                // Without a break, the loop keeps the last matching index, so with two categories
                // of the same name the later one is preselected.
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getName().equals(type)) {
                        position = i;
                    }
                }
                if (position != -1) {
                    adapter.setSelectedPosition(position);
                }
                }
                adapter.setOnItemCheckedListener(new SortSingleAdapter.OnItemCheckedListener() {
                    @Override
                    public void onItemChecked(int position)
                    {
                        // Picking an item closes the dialog and sets the id and label together.
                        dialog.dismiss();
                        categoryId = categories.get(position).getId();
                        typeText.setText(categories.get(position).getName());
                    }
                });
                TextView listTitle = (TextView) layout.findViewById(R.id.list_title);
                View ok = layout.findViewById(R.id.ok);
                View cancel = layout.findViewById(R.id.cancel);
                listTitle.setText(getString(R.string.please_choose_type));
                // A pick applies immediately, so only cancel is left visible.
                ok.setVisibility(View.GONE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
        } else {
            showToastById(R.string.fail_type);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.complete_btn:
                submit();
                break;

            case R.id.title_back:
                finish();
                break;

            case R.id.type_linear:
                showTypeDialog();
                break;

            case R.id.add_image:
                // The keyboard is hidden before the photo popup covers the screen.
                DisplayUtils.hideKeyboard(v);
                View parent = getWindow().getDecorView();
                // This activity is handed to the popup; the btn_take_photo, btn_pick_photo and
                // btn_system_photo cases below dismiss the popup before acting.
                popup = new PhotoPopup(MyImageEditActivity.this, MyImageEditActivity.this, false);
                popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                break;

            case R.id.btn_take_photo:
                if (popup != null) {
                    popup.dismiss();
                }
                imagePicker.captureFromCamera();
                break;

            case R.id.btn_pick_photo:
                if (popup != null) {
                    popup.dismiss();
                }
                imagePicker.pickFromGallery();
                break;

            case R.id.btn_system_photo:
                if (popup != null) {
                    popup.dismiss();
                }
                Intent systemIntent = new Intent(MyImageEditActivity.this, MediaImageLibraryActivity.class);
                systemIntent.putExtra("from", 3);
                // Request code 10003 and from = 3 identify the library pick that onActivityResult
                // handles separately.
                MyImageEditActivity.this.startActivityForResult(systemIntent, 10003);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any RESULT_OK reply is passed to imagePicker to resolve a local path. A library pick is
        // taken only when it returns the distinct result code 1012.
        if (resultCode == RESULT_OK) {
            String imagePath = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(imagePath)) {
                try {
                    // The current time in milliseconds gives each compressed copy its own name
                    // under StoragePaths.imageDir.
                    String localPath = StoragePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                    File file = new File(localPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // compress the picked image into localPath, then upload the result
                    uploadImage(ImageUtils.compressToFile(ImageUtils.decodeFile(imagePath), localPath, 500));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure creating or writing the local copy shows fail_image and nothing is
                    // uploaded.
                    showToastById(R.string.fail_image);
                }
            }
        } else if (requestCode == 10003 && resultCode == 1012) {
            // The library returns an already hosted URL in "data", so it is used directly without
            // an upload.
            Bundle extras = data.getExtras();
            primaryImageUrl = extras.getString("data");
            ImageLoader.getInstance().displayImage(primaryImageUrl, addImage);
        }
    }
}
