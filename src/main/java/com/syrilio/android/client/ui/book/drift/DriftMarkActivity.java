/*
 * Renders a QR code for the URL passed in the "url" extra and lets the user share the whole mark
 * layout as an image to a WeChat chat or to Moments, or save it to the device. Each action reads
 * the same drawing cache of the layout view, which initData enables before any click can arrive.
 * Each share scales a 120×120 thumbnail from a bitmap built from the cache, then sends a WeChat
 * SDK request through the application's shared API object.
 */
package com.syrilio.android.client.ui.book.drift;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.QrCodeUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * 漂流二维码形象标记
 */

public class DriftMarkActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView titleText;
    /**
     * Its rendered drawing cache is the image that is shared and saved, so everything inside it,
     * including the QR code, ends up in the picture.
     */
    private View cacheLayout;
    private TextView tipText;
    private TextView markTitleText;
    private ImageView codeImage,
            codeIcon,
            wechatButton,
            circleButton,
            downloadButton;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drift_mark);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView)findViewById(R.id.title_back);
        titleText = (TextView)findViewById(R.id.title_name);
        cacheLayout = findViewById(R.id.layout_cache);
        tipText = (TextView)findViewById(R.id.mark_tip);
        markTitleText = (TextView)findViewById(R.id.mark_title);
        codeImage = (ImageView)findViewById(R.id.mark_code_image);
        codeIcon = (ImageView)findViewById(R.id.mark_code_icon);
        wechatButton = (ImageView)findViewById(R.id.layout_wechat);
        circleButton = (ImageView)findViewById(R.id.layout_circle);
        downloadButton = (ImageView)findViewById(R.id.layout_download);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        titleText.setText("漂流二维码");
        // Enabling the cache here means getDrawingCache returns the rendered layout when a share
        // or download button is pressed.
        cacheLayout.setDrawingCacheEnabled(true);
        backButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // The QR code encodes the URL from the intent as given.
        Bitmap qrCodeBitmap = QrCodeUtils.createQrCode(url);
        codeImage.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.layout_wechat:
                shareToWechat();
                break;
            case R.id.layout_circle:
                shareToFriends();
                break;
            case R.id.layout_download:
                ImageSaver.saveImage(this, cacheLayout.getDrawingCache());
                break;
        }
    }

    /**
         * 分享图片到微信好友
         */
        private void shareToWechat() {
            Bitmap cacheBitmap = cacheLayout.getDrawingCache();
            Bitmap bitmap;
            // The bitmap is built from the drawing cache for the share message and its thumbnail.
            bitmap=Bitmap.createBitmap(cacheBitmap);
            LogUtils.logError(tag,"wechatShare",bitmap.getByteCount()+"");
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // The thumbnail is scaled before recycle runs, because a recycled bitmap cannot be
            // read any more.
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            bitmap.recycle();
            msg.thumbData = ImageUtils.bitmapToByteArray(thumbBitmap,true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // WeChat SDK scene 0 sends to a single chat; shareToFriends uses scene 1 for Moments.
            req.scene = 0;
            BaseApplication.wxApi.sendReq(req);
        }

        /**
         * 分享图片到朋友圈
         */
        private void shareToFriends() {
            Bitmap cacheBitmap = cacheLayout.getDrawingCache();
            Bitmap bitmap;
            bitmap=Bitmap.createBitmap(cacheBitmap);
            LogUtils.logError(tag,"friendShare",bitmap.getByteCount()+"");
            WXImageObject imageObject = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;

            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            bitmap.recycle();
            msg.thumbData = ImageUtils.bitmapToByteArray(thumbBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = 1;
            BaseApplication.wxApi.sendReq(req);
        }

        private String buildTransaction(final String type) {
            // Prefixes the type to the current time in milliseconds, such as "img" followed by the
            // digits, so each request gets its own transaction id; a null type gives the digits
            // alone.
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }
}
