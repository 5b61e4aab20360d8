/*
 * Lets the user pick one of 15 bundled header images from a grid and applies the choice in one of
 * three ways, chosen by the "from" extra. From MediaSettingActivity the image is copied out of the
 * assets to a timestamped file and posted, with the shop name and manifesto taken from the intent,
 * to the wemedia update endpoint. From CreateShopActivity no request is made, and the 1-based
 * header number is returned as the "type" result. Otherwise the image is uploaded and the URL in
 * the reply goes to saveUserHead, which stores it as the user's head image in UserSession.
 */
package com.syrilio.android.client.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.goods.ShopHeaderAdapter;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.NetImage;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.utils.AssetUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import okhttp3.Call;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * 店铺头像选择页面
 */
public class ShopHeaderActivity extends BaseActivity implements View.OnClickListener {

    /** 顶部返回按钮 */
    private ImageView backButton;

    /** 标题栏 */
    private TextView titleText;

    /** 头像 */
    private GridView headerGrid;

    /**
     * Applies the grid's current selection; its label becomes "应用" when the screen is opened from
     * the media settings screen.
     */
    private Button saveButton;

    /**
     * Tracks which grid cell is selected; onClick reads getSelectedPosition from it.
     */
    private ShopHeaderAdapter headerAdapter;

    /** 头像来源 */
    private String sourceFrom = "";

    /** 微媒名称 */
    private String shopName = "";

    /** 店铺简介 */
    private String manifesto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews sets the layout, finds the views and then calls initData, so no view is
        // touched before it exists.
        initViews();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_shop_header);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);
        headerGrid = (GridView) findViewById(R.id.header_grid);
        saveButton = (Button) findViewById(R.id.header_save);
        initData();
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.please_choose_system_image));
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // onClick accepts only positions 0 to 14 from this adapter and asks the user to choose
        // otherwise.
        headerAdapter = new ShopHeaderAdapter(this, -1);
        headerGrid.setAdapter(headerAdapter);

        Intent intent = getIntent();
        if (null != intent) {
            // getStringExtra returns null when the extra is absent, which replaces the "" default;
            // hence the null checks here and in onClick.
            sourceFrom = intent.getStringExtra("from");
            if (null != sourceFrom) {
                // Only the media settings path reads the name and notice extras; otherwise they
                // stay "" and are sent only by updateShopHeader.
                if (sourceFrom.equals(MediaSettingActivity.class.getSimpleName())) {
                    saveButton.setText("应用");
                    if (!StringUtils.isEmpty(intent.getStringExtra("shopInfo"))) {
                        shopName = intent.getStringExtra("shopInfo");
                    }
                    if (!StringUtils.isEmpty(intent.getStringExtra("media_notice"))) {
                        manifesto = intent.getStringExtra("media_notice");
                    }
                }
            }
        }
    }

    /**
     * 上传系统提供的头像图片
     */
    private void uploadHeaderImage(final int position) {
        // The network check comes before showProgress, so a failed check returns without leaving a
        // progress indicator open.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }
        showProgress();

        // The millisecond timestamp names the temporary PNG, so each attempt writes its own file
        // in StoragePaths.imageDir.
        Long currentTime = System.currentTimeMillis();
        // 创建图片存储文件
        File imgFile = new File(StoragePaths.imageDir + File.separator + currentTime + ".png");

        File file = null;
        try {
            if (!imgFile.exists()) {
                boolean isCreated = imgFile.createNewFile();
                LogUtils.logError(tag, "isFile", "" + isCreated);
            }
            // Grid positions are 0-based and asset files 1-based: position 0 reads
            // header/header1.png and position 14 reads header/header15.png.
            InputStream inputStream = AssetUtils.openAsset(this, "header/header" + (position + 1) + ".png");
            file = copyStreamToFile(inputStream, imgFile);
            // copyStreamToFile reports failure as null; turning that into an IOException sends it
            // through the same catch that hides the progress and shows the image error.
            if (file == null) {
                throw new IOException("copy failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgress();
            showToastById(R.string.fail_image);
            return;
        }
        String requestUrl = "http://api.shopapp.example/wemedia-image/add-image-from-upload";
        // The copied file is sent as a multipart part named uploadImage.
        OkHttpClientManager.postBuilder()
                .url(requestUrl)
                .addFile("uploadImage", file.getName(), file)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception exception) {
                        // Each failure branch dismisses the progress shown before the request.
                        dismissProgress();
                        exception.printStackTrace();
                        LogUtils.logError(tag, "onError", exception.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject directObject = new JSONObject();
                        directObject = JsonUtils.parseJSONObject(response, directObject);
                        // The -1 given as the fallback for statusCode matches no case, so such a
                        // reply ends in the default branch.
                        int code = JsonUtils.getInt(directObject, "statusCode", -1);
                        switch (code) {
                            // On success the progress stays visible because saveUserHead continues
                            // with a second request; that request's callbacks either dismiss it or
                            // finish the activity.
                            case 0:
                                // 获取图片ID和URL

                                NetImage imageInfo = JsonParser2.parseWemediaImage(directObject);
                                String url = imageInfo.getUrl();
                                // Only the URL from the parsed image is used; it becomes the
                                // "content" parameter of the next request.
                                saveUserHead(url);

                                break;
                            case 1:
                                // On code 1 the login screen is opened and this activity stays
                                // open under it.
                                dismissProgress();
                                // 未登录
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // 其他错误
                                dismissProgress();
                                String message = JsonUtils.getString(directObject, "msg", "");
                                showToast(message);
                                break;
                        }
                    }
                });
    }

    /**
     * 将网络头像设置为本地头像
     * @param url 图片URL
     */
    private void saveUserHead(final String url) {

        // This method is reached only from uploadHeaderImage's success branch, so a failed check
        // here has to dismiss the progress left open there.
        if (!NetworkUtils.isConnected(this)) {
            dismissProgress();
            showToast(getString(R.string.request_check_net));
            return;
        }

        String requestUrl = "http://api.shopapp.example/buyer/user/userHead";

        OkHttpClientManager.postBuilder()
                .url(requestUrl)
                .addParam("content", url)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception exception) {
                        dismissProgress();
                        exception.printStackTrace();
                        LogUtils.logError(tag, "onError", exception.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(tag, "onSuccess", response);
                        JSONObject directObject = new JSONObject();
                        directObject = JsonUtils.parseJSONObject(response, directObject);
                        int code = JsonUtils.getInt(directObject, "statusCode", -1);
                        switch (code) {
                            case 0:
                                /* 成功 */
                                UserInfo2 userInfo = UserSession.getUserInfo(ShopHeaderActivity.this);
                                userInfo.setHeadImg(url);
                                UserSession.setUserInfo(ShopHeaderActivity.this, userInfo);
                                showToast("设置成功");
                                // The activity finishes on success without calling
                                // dismissProgress.
                                finish();
                                break;
                            case 1:
                                dismissProgress();

                                // 未登录
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // 其他错误
                                dismissProgress();
                                String message = JsonUtils.getString(directObject, "msg", "");
                                showToast(message);
                                break;
                        }
                    }
                });
    }

    /**
     * Media-settings path: copies the chosen asset to a file in the same way as uploadHeaderImage,
     * then posts it as headImg together with the shop name and manifesto in one multipart request,
     * and finishes on success.
     */
    private void updateShopHeader(int position) {
        // 首先确认网络是否可用
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.request_check_net));
            return;
        }

        showProgress();

        Long currentTime = System.currentTimeMillis();
        // 创建图片存储文件
        File imgFile = new File(StoragePaths.imageDir + File.separator + currentTime + ".png");

        File file = null;
        try {
            if (!imgFile.exists()) {
                boolean isCreated = imgFile.createNewFile();
                LogUtils.logError(tag, "isFile", "" + isCreated);
            }
            // Same 0-based to 1-based mapping as in uploadHeaderImage: position n reads
            // header/header(n+1).png.
            InputStream inputStream = AssetUtils.openAsset(this, "header/header" + (position+1) + ".png");
            file = copyStreamToFile(inputStream, imgFile);
            if (file == null) {
                throw new IOException("copy failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
            dismissProgress();
            showToastById(R.string.fail_image);
            return;
        }

        String requestUrl = "http://api.shopapp.example/shop-wemedia/update-with-file";
        OkHttpClientManager.postBuilder()
                .addParam("name", shopName)
                .addParam("manifesto", manifesto)
                .addFile("headImg", file.getName(), file)
                .url(requestUrl)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception exception) {
                        dismissProgress();
                        exception.printStackTrace();
                        LogUtils.logError(tag, "onError", exception.toString());
                        showToastById(R.string.fail_server);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Progress is dismissed once at the top, so the branches below only show
                        // messages or navigate.
                        dismissProgress();
                        JSONObject jsonObjInfo = new JSONObject();
                        jsonObjInfo = JsonUtils.parseJSONObject(response, jsonObjInfo);
                        int code = JsonUtils.getInt(jsonObjInfo, "statusCode", -1);
                        LogUtils.logError(tag, "code", "" + code);
                        switch (code) {
                            case 0:
                                showToast(getString(R.string.success_upload));
                                finish();
                                break;
                            case 1:
                                // 未登录
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                // 其他错误
                                String message = JsonUtils.getString(jsonObjInfo, "msg", "");
                                showToast(message);
                                break;
                        }
                    }
                });
    }

    /**
     * Copies the whole stream into target in 8 KiB chunks and returns target, or null after any
     * IOException; both streams are closed on either path, so the caller cannot reuse the input
     * stream.
     */
    public File copyStreamToFile(InputStream source, File target) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            int bytesRead = 0;
            // read returns -1 at end of stream; only bytesRead bytes are written on each pass, so
            // a short final chunk adds no leftover bytes from the buffer.
            while ((bytesRead = source.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
            // closeQuietly ignores null, which matters here because the output stream is still
            // null if opening the file failed.
            closeQuietly(outputStream);
            closeQuietly(source);
            return null;
        }
        return target;
    }

    /**
     * Closes without throwing: a null argument is ignored and an IOException from close is
     * swallowed, so the error path in copyStreamToFile can close both streams in turn.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.header_save:
                // Positions 0 to 14 are the 15 headers; any other value, such as no selection,
                // shows the choose-a-header toast instead.
                if (headerAdapter.getSelectedPosition() >= 0 && headerAdapter.getSelectedPosition() <= 14) {
                    // The source check picks one of the three apply paths; a null or unknown
                    // source falls through to the generic upload.
                    if (null != sourceFrom && sourceFrom.equals(MediaSettingActivity.class.getSimpleName())) {
                        updateShopHeader(headerAdapter.getSelectedPosition());
                    } else if (null != sourceFrom && sourceFrom.equals(CreateShopActivity.class.getSimpleName())) {
                        // Opening a shop: the chosen header (header1..15) goes back to CreateShopActivity.
                        setResult(RESULT_OK, new Intent().putExtra("type", headerAdapter.getSelectedPosition() + 1));
                        finish();
                    } else {
                        uploadHeaderImage(headerAdapter.getSelectedPosition());
                    }
                } else {
                    showToastById(R.string.please_choose_head);
                }
                break;
            default:
                break;
        }
    }
}
