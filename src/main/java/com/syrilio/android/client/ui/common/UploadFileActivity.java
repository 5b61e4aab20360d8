/*
 * Lets the user take or pick one photo, re-encodes it into a new file and uploads it as multipart
 * form data. The returned image URL goes to an open web view screen. On start a delayed handler
 * message shows the popup, whose buttons set picking and start the camera or gallery through
 * ImagePicker. The chosen path returns through onActivityResult, is compressed and goes to
 * uploadFile. picking is the shared state that stops the popup's dismiss listener from closing the
 * screen while a picture is fetched.
 */
package com.syrilio.android.client.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.popup.PhotoPopup;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Shows a camera/gallery popup, compresses the chosen picture and uploads it. The screen closes
 * when the popup is dismissed without a camera or gallery being started, or when the camera or
 * gallery is cancelled.
 */
public class UploadFileActivity extends BaseActivity implements View.OnClickListener {

    private PhotoPopup pickerPopup;
    private ImagePicker imagePicker;
    /**
     * Set when camera or gallery is chosen and never cleared, so after one choice a later
     * dismissal no longer finishes the screen.
     */
    private boolean picking;

    /* Handler */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message -1 is the only one handled; the popup gets this activity as click
                // listener, so its buttons reach onClick.
                case -1:
                    final View parent = UploadFileActivity.this.getWindow().getDecorView();
                    pickerPopup = new PhotoPopup(UploadFileActivity.this, UploadFileActivity.this, getString(R.string.image_library));
                    pickerPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);

                    // A dismissal finishes this activity, except when onClick started the camera or
                    // gallery, whose picture comes back to onActivityResult.
                    pickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (!picking) UploadFileActivity.this.finish();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending -1 message so the delayed popup is never shown for a destroyed screen.
        handler.removeMessages(-1);
        super.onDestroy();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        imagePicker = new ImagePicker(this);

        // The popup is shown one second after start, through the handler, not directly; onDestroy
        // drops it when the screen is left before then.
        handler.sendEmptyMessageDelayed(-1, 1000);
    }

    private void uploadFile(String path) {
        // Without a network it only toasts and returns, before any progress is shown.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();
        File file = new File(path);
        if (!file.exists()) return;

        // The file goes up as the multipart part uploadImage under its own file name.
        OkHttpClientManager.postBuilder()
                .url("http://api.shop.example/wemedia-image/add-image-from-upload")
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
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject object = JsonUtils.parseJSONObject(response, new JSONObject());

                        // A body that does not parse becomes an empty object, so statusCode falls
                        // back to -1 and the default branch shows the msg field or an empty
                        // string.
                        int statusCode = JsonUtils.getInt(object, "statusCode", -1);
                        switch (statusCode) {
                            // The URL is passed on only if a web view screen is open, but this
                            // screen finishes either way.
                            case 0:
                                showToast(getString(R.string.success_upload));
                                NetImage image = JsonParser2.parseWemediaImage(object);
                                if (WebViewActivity.instance != null) {
                                    WebViewActivity.sendAppResult(image.getUrl());
                                }
                                finish();
                                break;
                            case 1:
                                // Status 1 opens login and leaves this screen open.
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(object, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // The flag is set before dismiss so the dismiss listener sees it and keeps the
                // screen open.
                picking = true;
                if (pickerPopup != null) pickerPopup.dismiss();
                imagePicker.captureFromCamera();
                break;
            case R.id.btn_pick_photo:
                picking = true;
                if (pickerPopup != null) pickerPopup.dismiss();
                imagePicker.pickFromGallery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with a request code other than 10002 are uploaded; an OK result with
        // that code does nothing.
        if ((resultCode == Activity.RESULT_OK) && (requestCode != 10002)) {
            String path = imagePicker.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                try {
                    // The new file is named by the current millisecond count under the image
                    // directory; the picture is decoded from the picked path, passed to
                    // compressToFile with 500, and the path it returns is what gets uploaded.
                    String newPath = StoragePaths.imageDir + File.separator + System.currentTimeMillis() + ".jpg";
                    File file = new File(newPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // 图片处理
                    Bitmap bitmap = ImageUtils.decodeFile(path);
                    String imagePath = ImageUtils.compressToFile(bitmap, newPath, 500);
                    uploadFile(imagePath);

                } catch (IOException e) {
                    // An IOException is only printed, so nothing is uploaded and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }
        } else if (resultCode != Activity.RESULT_OK) {
            // A cancelled camera or gallery leaves nothing to upload; the popup is gone, so the
            // screen closes as it does when the popup is dismissed.
            finish();
        }
    }
}
