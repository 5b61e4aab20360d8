/*
 * Dialog that shows a QR code for a shop link, together with the signed-in user's shop name and
 * avatar. Its buttons close the dialog, share the card to a WeChat chat or to Moments, or save it
 * as an image. onCreate inflates the layout, then bindListeners loads the data and attaches click
 * handlers. The card is captured through the drawing cache of one container view, enabled once at
 * setup. Both share paths build a WeChat request from that bitmap and send it through the API
 * object held by BaseApplication.
 */
package com.syrilio.android.client.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.QrCodeUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UserSession;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 描述：二维码dialog
 */
public class ShopQrCodeDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = ShopQrCodeDialog.class.getSimpleName();

    private ImageView closeView;

    private Context context;

    private String qrcodeUrl;

    private CircleImageView shopHeadView;

    private TextView shopNameView;

    private ImageView qrcodeImageView;

    private ImageView qrcodeIconView;

    private ImageView friendsCircleView;

    private ImageView wechatView;

    private ImageView downloadView;

    /**
     * Container whose drawing cache supplies the bitmap that is shared or saved.
     */
    private View cacheView;

    public ShopQrCodeDialog(Context context, String qrcodeUrl) {
        super(context, R.style.ScreenDialog);
        this.context = context;
        this.qrcodeUrl = qrcodeUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.layout_dialog_qrcode);

        cacheView = findViewById(R.id.view_cache);
        closeView = (ImageView) findViewById(R.id.layout_close);
        shopHeadView = (CircleImageView) findViewById(R.id.layout_shop_head);
        shopNameView = (TextView) findViewById(R.id.layout_shop_name);
        qrcodeImageView = (ImageView) findViewById(R.id.layout_qrcode_image);
        qrcodeIconView = (ImageView) findViewById(R.id.layout_qrcode_image_icon);
        friendsCircleView = (ImageView) findViewById(R.id.layout_shop_friends_circle);
        wechatView = (ImageView) findViewById(R.id.layout_shop_wechat);
        downloadView = (ImageView) findViewById(R.id.layout_shop_download);
        bindListeners();
    }

    private void bindListeners() {
        //不让点击外部关闭
        setCanceledOnTouchOutside(false);

        // Runs before the listeners are attached. When the URL is empty it dismisses the dialog at
        // once.
        loadShopInfo(context);

        closeView.setOnClickListener(this);
        // Enabled once here so that later getDrawingCache calls render the card into a bitmap
        // instead of returning null.
        cacheView.setDrawingCacheEnabled(true);
        friendsCircleView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    private void loadShopInfo(Context context) {
        // User info may be null. In that case only the QR image is filled, and the name and avatar
        // views stay as the layout left them.
        UserInfo2 userInfo2 = UserSession.getUserInfo(context);
        if (!StringUtils.isEmpty(qrcodeUrl)) {
            Bitmap qrcode = QrCodeUtils.createQrCode(qrcodeUrl);
            qrcodeImageView.setImageBitmap(qrcode);
            if (userInfo2 != null) {
                shopNameView.setText(userInfo2.getShopName());
                ImageLoader.getInstance().displayImage(userInfo2.getHeadUrl(), shopHeadView);
                // The same avatar URL also fills the QR code's icon view.
                ImageLoader.getInstance().displayImage(userInfo2.getHeadUrl(), qrcodeIconView);
            }
        } else {
            ToastUtils.showToast(context, "链接获取失败");
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the four views registered in bindListeners reach this
        // method.
        switch (v.getId()) {
            case R.id.layout_close:// 关闭
                cancel();
                break;
            case R.id.layout_shop_friends_circle:
                shareToFriendsCircle();
                break;
            case R.id.layout_shop_wechat:
                shareToWechat();
                break;
            case R.id.layout_shop_download:
                // Saving uses the current cache and does not destroy it, unlike the share paths.
                Bitmap drawingCache = cacheView.getDrawingCache();
                ImageSaver.saveImage(context, drawingCache);
                break;
        }
    }

    //微信分享
    private void shareToWechat() {
        Bitmap drawingCache = cacheView.getDrawingCache();
        LogUtils.logError(TAG, "wechatShare", drawingCache.getByteCount() + "");

        WXImageObject imgObj = new WXImageObject(drawingCache);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is a 120 by 120 scaled copy of the capture, compressed by ImageUtils. The
        // full bitmap goes in the image object.
        msg.thumbData = ImageUtils.compressBitmap(
                Bitmap.createScaledBitmap(drawingCache, 120 ,
                        120, true), true);

        // Released only after both the image object and the thumbnail are built from it, so the
        // next share or save rebuilds the cache from the view as it is then.
        cacheView.destroyDrawingCache();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        // WXSceneSession sends to a single chat. The Moments method below differs only in its
        // scene and log tag.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        BaseApplication.wxApi.sendReq(req);
    }

    //朋友圈
    private void shareToFriendsCircle() {
        Bitmap drawingCache = cacheView.getDrawingCache();
        LogUtils.logError(TAG, "friendShare", drawingCache.getByteCount() + "");

        WXImageObject imgObj = new WXImageObject(drawingCache);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = ImageUtils.compressBitmap(
                Bitmap.createScaledBitmap(drawingCache, 120 ,
                        120, true), true);

        cacheView.destroyDrawingCache();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        // The timeline scene posts to Moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * Builds a request id by appending the current time in milliseconds to the type. For example,
     * "img" at 12345 ms gives "img12345"; a null type gives just the digits.
     */
    private String createTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

}
