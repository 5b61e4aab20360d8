/*
 * Shows an invitation QR code built from the "url" extra, next to the stored shop's logo and name,
 * and lets the user share or save a snapshot of that card. onCreate inflates the layout and calls
 * initViews, which binds every view and then calls initData. initData reads url before
 * showShopInfo encodes it, so that order matters. Drawing cache is enabled on cacheView so the
 * download branch and both share methods can grab its rendered bitmap. The two share methods build
 * the same WeChat image message and differ only in the target scene.
 */
package com.syrilio.android.client.ui.invited;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.QrCodeUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UriUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Display invited qrcode
 */
public class InvitedQrcodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the activity itself in initViews and passed to the store and save helpers.
     */
    private Context context;

    /**
     * Container whose drawing cache supplies the bitmap that is saved or shared; caching is
     * switched on in initData.
     */
    private View cacheView;

    /**
     * Last snapshot taken by a share method; only read inside that same method.
     */
    private Bitmap shareBitmap;

    private ImageView backButton, iconImage;

    private TextView titleText, shopNameText;

    private ImageView wechatButton,friendsCircleButton,downloadButton;

    private ImageView qrcodeImage;

    /**
     * Link encoded into the QR code; stays null when the intent has no non-empty "url" extra.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_qrcode);

        // initViews also runs initData, so views are bound before any data is applied to them.
        initViews();

    }

    @Override
    protected void initViews() {
        this.context = this;

        this.backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        this.titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        this.cacheView = (View) findViewById(R.id.view_cache);
        this.shopNameText = (TextView) findViewById(R.id.shop_name);
        this.qrcodeImage = (ImageView) findViewById(R.id.layout_qrcode_image);
        this.iconImage = (ImageView) findViewById(R.id.layout_qrcode_icon);

        this.friendsCircleButton = (ImageView) findViewById(R.id.layout_shop_friends_circle);
        this.wechatButton = (ImageView) findViewById(R.id.layout_shop_wechat);
        this.downloadButton = (ImageView) findViewById(R.id.layout_shop_download);

        // Runs here rather than in onCreate because initData uses every view bound above.
        initData();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // An empty or absent extra leaves url at its previous value, null on a fresh start.
            if (!StringUtils.isEmpty(intent.getStringExtra("url"))) {
                url = intent.getStringExtra("url");
            }
        }

        this.titleText.setText(getString(R.string.invited_invited));

        // Must come after url is read, since the QR code is generated from it.
        showShopInfo(context);

        this.backButton.setOnClickListener(this);
        // With caching enabled, getDrawingCache builds a bitmap of the laid-out view on request;
        // the save and share paths read this one rather than the QR image alone.
        this.cacheView.setDrawingCacheEnabled(true);
        this.qrcodeImage.setDrawingCacheEnabled(true);

        this.friendsCircleButton.setOnClickListener(this);
        this.wechatButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
    }

    private void showShopInfo(Context context) {
        // When no shop info is stored, nothing is rendered, not even the QR code.
        ShopInfo shopInfo = SearchHistoryStore.getShopInfo(context);
        if (shopInfo != null) {
            // Encodes the url read in initData into a bitmap shown directly in the image view.
            Bitmap qrcodeBitmap = QrCodeUtils.createQrCode(url);

            this.qrcodeImage.setImageBitmap(qrcodeBitmap);
            ImageLoader.getInstance().displayImage(shopInfo.getLogo(), iconImage);
            // A blank name leaves the layout's default text in place.
            if (!StringUtils.isBlank(shopInfo.getName())) {
                // The shop name is shown after a fixed prefix.
                shopNameText.setText(String.valueOf("我是" + shopInfo.getName()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap;

        switch (v.getId()) {
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.layout_shop_wechat:
                shareToWechat();
                break;
            case R.id.layout_shop_friends_circle:
                shareToFriends();
                break;
            case R.id.layout_shop_download:
                // Saves the whole card (QR code, logo and name), not only the QR image.
                bitmap = cacheView.getDrawingCache();
                UriUtils.saveBitmap(context, bitmap);
                break;
        }
    }

    /**
     * 分享到微信好友
     */
    private void shareToWechat() {
        // Sends the card snapshot to a single WeChat chat: the image travels as the media object
        // and a 120x120 scaled copy as the thumbnail.
        shareBitmap = cacheView.getDrawingCache();

        // 转化图片
        Bitmap realBitmap = Bitmap.createBitmap(shareBitmap);
        // Logs the size in bytes of the bitmap about to be sent.
        LogUtils.log(TAG, "wechatShare", realBitmap.getByteCount() + "");

        // 初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(realBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(realBitmap, 120, 120, true);
        // Recycled only after the thumbnail has been scaled from it, since scaling reads its
        // pixels.
        realBitmap.recycle();
        msg.thumbData = ImageUtils.bitmapToBytes(thumb, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "img" plus the current time in milliseconds, e.g. "img1500000000000", so each
        // request carries its own transaction tag.
        req.transaction = buildTransactionId("img");
        req.message = msg;
        // Session scene targets one chat, unlike the timeline scene used in shareToFriends.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * 分享到朋友圈
     */
    private void shareToFriends() {
        // Same steps as shareToWechat; only the scene set below differs.
        shareBitmap = cacheView.getDrawingCache();

        // 转化图片
        Bitmap realBitmap = Bitmap.createBitmap(shareBitmap);
        LogUtils.log(TAG, "friendShare", realBitmap.getByteCount() + "");

        // 初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(realBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(realBitmap, 120, 120, true);
        realBitmap.recycle();
        msg.thumbData = ImageUtils.bitmapToBytes(thumb, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        // Timeline scene posts the image to the user's feed rather than a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        // 调用api接口发送数据到微信
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * Returns the type prefix followed by the current millisecond time, or the bare time when type
     * is null; two calls in the same millisecond produce the same id.
     */
    private String buildTransactionId(final String type) {

        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }
}
