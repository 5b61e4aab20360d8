/*
 * Lets a shop manager replace a category background image in one of two modes: the shop-wide
 * category image (from == 1), or a single category's image (from == 2), whose SortInfo arrives in
 * the intent and is kept in UserSession. On each resume the current image is fetched from the
 * server or read from the session. The change button opens a PhotoPopup, and a camera or gallery
 * result comes back through onActivityResult, is sent to CropImageActivity, and the cropped file
 * is previewed and uploaded at once. The upload only returns a server image URL; the save button
 * must then post that URL to an update endpoint, which applies it and closes the screen.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONObject;

/**
 * 分类背景图
 */
public class GoodCategoryBgActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private Button saveButton, changeButton;

    private RelativeLayout contentLayout;
    private ImageView bgImage;
    private TextView sizeText;

    private ImagePicker imagePicker;
    private PopupWindow popupWindow;

    /**
     * Path of the cropped file last returned by CropImageActivity. It is empty until then, and
     * uploadCategoryImage closes the screen instead of uploading while it is blank.
     */
    private String localImagePath = "";
    /**
     * Set once a cropped image has been previewed. Android runs onActivityResult before onResume,
     * so the next onResume sees this flag and skips reloading the server image over the local
     * preview; onResume clears it, so exactly one resume is skipped.
     */
    private boolean keepPickedPreview = false;
    /**
     * URL the upload returned in shop-wide mode; the save button treats an empty value as no
     * change.
     */
    private String shopImageUrl = "";
    /**
     * URL the upload returned in single-category mode; the save button treats an empty value as no
     * change.
     */
    private String categoryImageUrl = "";
    /**
     * 1 for the shop-wide image, 2 for a single category, and -1 when the intent has no "from"
     * extra; with -1, onResume loads nothing and save does nothing.
     */
    private int from;

    // 显示参数设置
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.category_defaule_bg)
        .showImageForEmptyUri(R.drawable.category_defaule_bg)
        .showImageOnFail(R.drawable.category_defaule_bg)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .resetViewBeforeLoading(true)
        .displayer(new RoundedBitmapDisplayer(100)).build();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews itself calls initData, so this one call sets up views, listeners and the
        // intent mode.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_good_category_bg);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        contentLayout = (RelativeLayout) findViewById(R.id.relativelayout);
        sizeText = (TextView) findViewById(R.id.size_text);
        bgImage = (ImageView) findViewById(R.id.category_bg_image);
        changeButton = (Button) findViewById(R.id.change_btn);
        saveButton = (Button) findViewById(R.id.save_btn);
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("分类背景图");
        saveButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        imagePicker = new ImagePicker(this);
        
        int screenWidth = DisplayUtils2.getScreenWidth(this);
        // Keeps the content area at a 730:280 ratio to the screen width; e.g. a 1080 px screen
        // gives 1080 * 280 / 730 = 414 after integer division, so the label reads "1080 * 414".
        int height = screenWidth * 280 / 730;
        sizeText.setText(String.valueOf(screenWidth  + " * " + height));
        ViewUtils.setViewMargins(contentLayout, screenWidth, height, 0, 0, 0, 10);

        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", -1);
            // Only single-category mode carries a SortInfo; it is stored in UserSession, and
            // onResume, updateCategoryImage and the update success handler read it from there
            // rather than from the intent.
            if (from == 2) {
                SortInfo sortInfo = (SortInfo) intent.getSerializableExtra("data");
                UserSession.setSortInfo(this, sortInfo);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (keepPickedPreview) {
            keepPickedPreview = false;
            return;
        }
        // Runs on every resume, not only at creation, so the image is re-read whenever the user
        // returns to this screen.
        if (from == 1) { // 店铺的分类图片
            loadShopCategoryImage();
        } else if (from == 2) { // 某个分类的图片
            SortInfo sortInfo = UserSession.getSortInfo(this);
            // An empty stored URL falls back to the bundled background drawable instead of loading
            // anything.
            if (!StringUtils.isEmpty(sortInfo.getImageUrl())) {
                ImageLoader.getInstance().displayImage(sortInfo.getImageUrl(), bgImage, displayOptions);
            } else {
                bgImage.setBackgroundResource(R.drawable.good_category_bg);
            }
        }
    }

    /**
     * Receives the cropper's result: the "path" extra is decoded to a scaled bitmap for preview,
     * remembered in localImagePath and uploaded right away; an empty path leaves the screen
     * unchanged.
     */
    private void handlePickedImage(Intent data) {
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) {
            ImagePicker picker = new ImagePicker(this);
            Bitmap bitmap = picker.decodeScaledBitmap(path);
            bgImage.setImageBitmap(bitmap);
            keepPickedPreview = true;
            localImagePath = path;
            uploadCategoryImage();
        }
    }
    
    /**
     * Request code 10003 is what onActivityResult checks to route the cropped result to
     * handlePickedImage.
     */
    private void openCropper(String path) {
        Intent intent = new Intent(GoodCategoryBgActivity.this, CropImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", "good_category_bg");
        startActivityForResult(intent, 10003);
        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }
    
    /**
     * GETs the shop-wide image URL. statusCode 0 displays it, or the default drawable when the URL
     * is empty; 1 opens LoginActivity with a session-expired toast; any other code toasts the
     * server's msg. An empty object and -1 are given as fallbacks, so a body without statusCode
     * lands in the default branch.
     */
    private void loadShopCategoryImage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        // Both callbacks dismiss this progress dialog before doing anything else.
        showProgress();
        
        OkHttpClientManager.getBuilder()
                .url("http://api.storefront.example/shop-category/manager/get-shop-category-img")
                .build()
                .enqueue(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String Response) {
                dismissProgress();
                JSONObject json = JsonUtils.parseJSONObject(Response, new JSONObject());
                int code = JsonUtils.getInt(json, "statusCode", -1);
                LogUtils.logError(tag, "response", json.toString());
                switch (code) {
                case 0: // success
                    JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                    String imgUrl = JsonUtils.getString(data, "imgUrl", "");
                    if (!StringUtils.isEmpty(imgUrl)) {
                        ImageLoader.getInstance().displayImage(imgUrl, bgImage, displayOptions);
                    } else {
                        bgImage.setBackgroundResource(R.drawable.good_category_bg);
                    }
                    break;
                case 1:
                    openActivity(LoginActivity.class);
                    showToast(getString(R.string.request_overdue));
                    break;
                default:
                    String msg = JsonUtils.getString(json, "msg", "");
                    showToast(msg);
                    break;
                }
            }
            
        });
    }
    
    /**
     * Uploads the cropped file as multipart field "imgUrl" and only records the returned URL, in
     * shopImageUrl or categoryImageUrl by mode. Nothing is applied until the save button passes
     * that URL to updateCategoryImage.
     */
    private void uploadCategoryImage() {
        // A blank path closes the screen rather than posting nothing.
        if (StringUtils.isBlank(localImagePath)) {
            finish();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        
        // The progress dialog is already showing, so the missing-file branch has to dismiss it
        // before returning.
        File file = new File(localImagePath);
        if (!file.exists()) {
            dismissProgress();
            showToast("文件不存在");
            return;
        }
        OkHttpClientManager.postBuilder()
                .url("http://api.storefront.example/shop-category/manager/upload-category-img")
                .addFile("imgUrl", file.getName(), file)
                .build()
                .enqueue(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String Response) {
                dismissProgress();
                JSONObject json = JsonUtils.parseJSONObject(Response, new JSONObject());
                int code = JsonUtils.getInt(json, "statusCode", -1);
                LogUtils.logError(tag, "code", code + "");
                switch (code) {
                case 0: // success
                    JSONObject data = JsonUtils.getJSONObject(json, "data", new JSONObject());
                    if (from == 1) {
                        shopImageUrl = JsonUtils.getString(data, "imgUrl", "");
                    } else if(from == 2) {
                        categoryImageUrl = JsonUtils.getString(data, "imgUrl", "");
                    }
                    showToast(getString(R.string.success_upload));
                    break;
                case 1:
                    openActivity(LoginActivity.class);
                    showToast(getString(R.string.request_overdue));
                    break;
                default:
                    String msg = JsonUtils.getString(json, "msg", "");
                    showToast(msg);
                    break;
                }
            }
            
        });
    }
    
    /**
     * Applies an uploaded image URL. Mode 2 posts it with the category id from the session
     * SortInfo to the category update endpoint; mode 1 posts it alone to the shop endpoint. imgUrl
     * is final because the success callback writes it into the stored SortInfo.
     */
    private void updateCategoryImage(final String imgUrl) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();
        
        PostBuilder postBuilder = OkHttpClientManager.postBuilder();
        postBuilder.addParam("imgUrl", imgUrl);
        if (from == 2) {
            postBuilder.addParam("categoryId", UserSession.getSortInfo(this).getId());
            postBuilder.url("http://api.storefront.example/shop-category/manager/update-category-img");
        } else if(from == 1) {
            postBuilder.url("http://api.storefront.example/shop-category/manager/update-shop-category-img");
        }
        postBuilder.build().enqueue(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception e) {
                dismissProgress();
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                dismissProgress();
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                int code = JsonUtils.getInt(json, "statusCode", -1);
                LogUtils.logError(tag, "response", json.toString());
                switch (code) {
                case 0: // success
                    // Writing the new URL back means later UserSession.getSortInfo calls return
                    // the new image without another request; the screen then closes in either
                    // mode.
                    if (from == 2) {
                        SortInfo sortInfo = UserSession.getSortInfo(GoodCategoryBgActivity.this);
                        sortInfo.setImageUrl(imgUrl);
                        UserSession.setSortInfo(GoodCategoryBgActivity.this, sortInfo);
                    }
                    showToast("修改成功");
                    finish();
                    break;
                case 1:
                    openActivity(LoginActivity.class);
                    showToast(getString(R.string.request_overdue));
                    break;
                default:
                    String msg = JsonUtils.getString(json, "msg", "");
                    showToast(msg);
                    break;
                }
            }
        });
    }
    
    /**
     * Refuses to open the picker offline, because any image picked from it is uploaded straight
     * after cropping.
     */
    private void showImageSourcePopup() {
        if (!NetworkUtils.isNetworkAvailable(GoodCategoryBgActivity.this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        View parent = getWindow().getDecorView();
        // The popup's buttons are the btn_take_photo, btn_pick_photo and btn_system_photo cases
        // handled in onClick below.
        popupWindow = new PhotoPopup(this, this, "分类背景图片库");
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        // Save only shows a toast until an upload has succeeded and stored a URL for the current
        // mode.
        case R.id.save_btn:
            if (from == 1) { // 店铺的分类图片
                if (!StringUtils.isEmpty(shopImageUrl)) {
                    updateCategoryImage(shopImageUrl);
                } else {
                    showToast("您没有做出任何修改");
                }
            } else if (from == 2) { // 某个分类的图片
                if (!StringUtils.isEmpty(categoryImageUrl)) {
                    updateCategoryImage(categoryImageUrl);
                } else {
                    showToast("您没有做出任何修改");
                }
            }
            break;
        case R.id.change_btn:
            showImageSourcePopup();
            break;
            // ----------------弹窗
        case R.id.btn_take_photo:
            // Each popup choice dismisses the popup first, then starts its source.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            imagePicker.captureFromCamera();
            break;
        case R.id.btn_pick_photo:
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            imagePicker.pickFromGallery();
            break;
        case R.id.btn_system_photo:
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            Intent intent = new Intent(GoodCategoryBgActivity.this, ChooseCategoryBgActivity.class);
            // The built-in background screen is given the same mode value.
            intent.putExtra("from", from);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only an OK crop result with data proceeds to preview and upload.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                handlePickedImage(data);
            }
        } else if (requestCode == 2 || requestCode == 1) {
            String path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                openCropper(path);
            }
        } else {
            // Any other result, including a cancelled crop (10003 without RESULT_OK), only
            // dismisses the popup.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }
}
