/*
 * Shows one cover style passed in as the "data" extra, lets the user replace its background image,
 * and applies the style to the shop. Style id 0 shows only the background; any other id also
 * overlays the shop avatar, a shortened shop name and a style-specific transparent frame.
 * Replacing the background runs as a chain: gallery pick, then a result under code 1 or 2 that
 * imageHelper resolves to a path, then the crop screen under code 10003, then upload. The server
 * URL from a successful upload is written into coverInfo, so pressing apply afterwards posts that
 * new URL together with the style id.
 */
package com.syrilio.android.client.ui.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.CoverStyle;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.goods.image.ImagePicker;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.RoundImageView;
import com.syrilio.android.client.view.crop.CropImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 封面详情
 */
public class CoverDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;
    private RoundImageView layerImage, coverTransparentImage;
    private RelativeLayout relativeLayout;
    private CircleImageView headerImage;
    private TextView nameText;
    private Button changeCoverButton, applicationButton;
    private View middleView;
    /**
     * Read from the intent in initData; a successful upload overwrites its background URL, and
     * applyStyle sends whatever URL it holds at that moment.
     */
    private CoverStyle coverInfo;//封面相关数据
    /**
     * Created in initData; it starts the gallery pick, turns pick results into a file path, and
     * decodes the local preview bitmap after upload.
     */
    private ImagePicker imageHelper;//选择图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData itself, so this one call sets up the whole screen.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_cover_detail);
        backImage = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);

        layerImage = (RoundImageView) findViewById(R.id.layer_image);
        relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        coverTransparentImage = (RoundImageView) findViewById(R.id.cover_transparent_image);
        headerImage = (CircleImageView) findViewById(R.id.header_image);
        nameText = (TextView) findViewById(R.id.name_text);
        changeCoverButton = (Button) findViewById(R.id.change_cover_btn);
        middleView = findViewById(R.id.middle_view);
        applicationButton = (Button) findViewById(R.id.application_to_btn);

        // initData must run after the findViewById calls above because it attaches listeners to
        // these fields and fills them.
        initData();
    }

    @Override
    protected void initData() {
        backImage.setOnClickListener(this);
        titleText.setText(getString(R.string.self_media_cover));
        changeCoverButton.setOnClickListener(this);
        applicationButton.setOnClickListener(this);
        imageHelper = new ImagePicker(this);

        // If the extra is missing, nothing is displayed, but the buttons still have listeners;
        // applyStyle then returns early because coverInfo is null.
        coverInfo = (CoverStyle) getIntent().getSerializableExtra("data");
        if (coverInfo != null) {
            ImageLoader.getInstance().displayImage(coverInfo.getStyleBgUrl(), layerImage);
            // Id 0 hides the avatar and name block, the change button and the middle view; every
            // other id shows them and applies a frame.
            if (coverInfo.getStyleId() == 0) {
                relativeLayout.setVisibility(View.GONE);
                changeCoverButton.setVisibility(View.GONE);
                middleView.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                changeCoverButton.setVisibility(View.VISIBLE);
                middleView.setVisibility(View.VISIBLE);

                Shop shopInfo = UserSession.getShopInfo(this);
                ImageLoader.getInstance().displayImage(shopInfo.getHeadImg(), headerImage);
                String shopName;
                // A non-empty saved "media_name" preference takes priority over the shop's own
                // name.
                if (!StringUtils.isEmpty(PreferenceUtils.getString(this, "media_name"))) {
                    shopName = PreferenceUtils.getString(this, "media_name");
                } else {
                    shopName = shopInfo.getName();
                }

                // Names longer than 7 characters are cut, for example a 10-character name
                // "ABCDEFGHIJ" shows as "ABCDEFG".
                if (shopName.length() > 7) {
                    nameText.setText(shopName.substring(0, 7));
                } else {
                    nameText.setText(shopName);
                }

                applyCoverStyle(coverInfo);
            }
        }
    }

    /**
     * 应用样式
     */
    private void applyCoverStyle(CoverStyle coverInfo) {
        // Ids 2, 4, 5 and the default use the shaped name background, while 3 uses a
        // half-transparent black color; any id outside 2 to 5, including 1, falls to the default
        // frame media_cover_1.
        switch (coverInfo.getStyleId()) {
            case 2:
                nameText.setBackgroundResource(R.drawable.activity_cover_detail_name_shape);
                coverTransparentImage.setImageResource(R.drawable.media_cover_2);
                break;
            case 3:
                nameText.setBackgroundColor(getResources().getColor(R.color.half_transparent_black));
                coverTransparentImage.setImageResource(R.drawable.media_cover_3);
                break;
            case 4:
                nameText.setBackgroundResource(R.drawable.activity_cover_detail_name_shape);
                coverTransparentImage.setImageResource(R.drawable.media_cover_4);
                break;
            case 5:
                nameText.setBackgroundResource(R.drawable.activity_cover_detail_name_shape);
                coverTransparentImage.setImageResource(R.drawable.media_cover_5);
                break;
            default:
                nameText.setBackgroundResource(R.drawable.activity_cover_detail_name_shape);
                coverTransparentImage.setImageResource(R.drawable.media_cover_1);
                break;
        }
    }

    /**
     * 处理图像选取
     */
    private void handleImagePicked(Intent data) {
        // The "path" extra comes back from the crop screen; upload starts only when it is
        // non-empty.
        String path = data.getStringExtra("path");
        if (!path.isEmpty()) {
            uploadBackground(path);
        }
    }

    /**
     * 裁切图像
     */
    private void cropImage(String path) {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("path", path);
        String type = "media";
        intent.putExtra("type", type);
        // Request code 10003 is how onActivityResult recognises the crop result and routes it to
        // handleImagePicked.
        startActivityForResult(intent, 10003);

        LogUtils.logDebug(tag, "FLAG_CHOOSE_IMG:" + path);
    }

    /**
     * 应用封面样式
     */
    private void applyStyle() {
        // Without a style passed in there is nothing to apply, so no request or progress dialog is
        // shown.
        if (coverInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            int styleId = coverInfo.getStyleId();
            // This is either the URL passed in or the one stored by the last successful upload.
            String styleBgImg = coverInfo.getStyleBgUrl();

            OkHttpClientManager.postBuilder().addParams("styleId", String.valueOf(styleId)).addParams("styleBgImg", styleBgImg)
                    .url("https://api.shop.example/shop-wemedia/use-wemedia-style").build()
                    .execute(new StringCallback() {
                @Override
                public void sendFailure(Call call, Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(tag, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void sendSuccess(String response) {
                    dismissProgress();
                    //取消对话框
                    LogUtils.logError(tag, "onSuccess", response);
                    JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                    // A response that does not parse, or has no statusCode, yields -1 and falls to
                    // the default branch, which shows "msg" or an empty string.
                    int code = JsonUtils.getInt(result, "statusCode", -1);
                    switch (code) {
                        case 0: {
                            showToast("应用成功");
                            // On success the screen closes, returning to the caller.
                            finish();
                            break;
                        }
                        case 1: {
                            // Status 1 opens the login screen but leaves this activity open, so
                            // the user can return and retry.
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        }
                        default: {
                            String msg = JsonUtils.getString(result, "msg", "");
                            showToast(msg);
                            break;
                        }
                    }
                }
            });


        }
    }

    /**
     * 上传背景图片
     *
     * @param path local path of background image
     */
    private void uploadBackground(final String path) {
        // A blank path closes the screen instead of showing an error.
        if (StringUtils.isBlank(path)) {
            finish();
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            showProgress();
            File file = new File(path);
            if (!file.exists()) {
                // The progress dialog was already shown, so it is dismissed here before reporting
                // the missing file, since no request will dismiss it.
                dismissProgress();
                showToastById(R.string.file_no_exists);
            } else {
                // The file is sent as the multipart field "styleBgImg" under its own file name.
                OkHttpClientManager.postBuilder().addFile("styleBgImg", file.getName(), file)
                        .url("https://api.shop.example/shop-wemedia/upload-wemedia-style-bg-img").build()
                        .execute(new StringCallback() {
                    @Override
                    public void sendFailure(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(tag, "onError", e.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void sendSuccess(String response) {
                        dismissProgress();
                        //取消对话框
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject result = JsonUtils.parseJSONObject(response, new JSONObject());
                        int code = JsonUtils.getInt(result, "statusCode", -1);
                        switch (code) {
                            case 0: {
                                JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
                                String styleBgUrl = JsonUtils.getString(data, "styleBgUrl", "");
                                // Only the server URL is stored for applyStyle; the preview below
                                // comes from decoding the local cropped file, not from loading
                                // that URL.
                                coverInfo.setStyleBgUrl(styleBgUrl);
                                layerImage.setImageBitmap(imageHelper.decodeScaledBitmap(path));
                                showToast(getString(R.string.success_upload));
                                break;
                            }
                            case 1: {
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            }
                            default: {
                                String msg = JsonUtils.getString(result, "msg", "");
                                showToast(msg);
                                break;
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow closes the screen without applying; any uploaded background is kept
            // on the server but not applied.
            case R.id.title_back: {
                finish();
                break;
            }
            case R.id.change_cover_btn: {
                // The pick result returns through onActivityResult under request code 1 or 2.
                imageHelper.pickFromGallery();
                break;
            }
            case R.id.application_to_btn: {//应用模板
                // Sends the current style id and background URL, closing the screen when the
                // server reports success.
                applyStyle();
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled crop, or an OK result without data, is ignored and leaves the current
        // background unchanged.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                handleImagePicked(data);
            }
        } else if (requestCode == 2 || requestCode == 1) {
            // Codes 1 and 2 are handed to imageHelper, which resolves the result into a file path;
            // an empty path means nothing was picked and no crop starts.
            String path = imageHelper.getResultPath(requestCode, resultCode, data);
            if (!StringUtils.isEmpty(path)) {
                // The picked image goes to the crop screen first; uploading happens only after the
                // crop result arrives under 10003.
                cropImage(path);
            }
        }
    }
}
