/*
 * Shows the shop's invitation QR code, built from the "url" extra, together with the shop avatar
 * and name, and lets the user save or share a snapshot of that card. onCreate calls initViews,
 * which binds every view and then calls initData, which reads the extra and calls showUserQrcode;
 * that order matters because showUserQrcode writes into the bound views. initData turns on the
 * drawing cache of cacheView, and the download, chat-share and timeline-share handlers all read
 * that cache, so what is saved or sent is the whole rendered card. The two share methods build the
 * same WeChat image request and differ only in the target scene.
 */
package com.syrilio.android.client.ui.shop.invited;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.QrCodeUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InvitedQrcodeActivity extends BaseActivity implements View.OnClickListener {

	/** 顶部条布局 */
	private ImageView backView;
	private TextView titleView;
	/** 获取图像的背景布局 */
	private View cacheView;
	/** 店铺昵称 */
	private TextView shopNameView;
	/** 二维码 */
	private ImageView qrcodeImage;
	/** 店铺头像 */
	private ImageView qrcodeIcon;
	/** 下载 */
	private ImageView downloadButton;
	/** 微信好友 */
	private ImageView wechatButton;
	/** 微信朋友圈 */
	private ImageView friendsCircleButton;
	private Context context;
	/** 属性定义 */
	private Bitmap shareBitmap;
	/**
	 * Holds the QR content; it stays null when the "url" extra is missing or empty, and that null
	 * is what QrCodeUtils then receives.
	 */
	private String shareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_qrcode);
		// initData is not called here because initViews already calls it as its last step.
		initViews();
	}

	@Override
	protected void initViews() {
		context = this;
		backView = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		cacheView = findViewById(R.id.view_cache);
		shopNameView = (TextView) findViewById(R.id.shop_name);
		qrcodeImage = (ImageView) findViewById(R.id.layout_qrcode_image);
		qrcodeIcon = (ImageView) findViewById(R.id.layout_qrcode_icon);
		friendsCircleButton = (ImageView) findViewById(R.id.layout_shop_friends_circle);
		wechatButton = (ImageView) findViewById(R.id.layout_shop_wechat);
		downloadButton = (ImageView) findViewById(R.id.layout_shop_download);
		// initData runs only after every findViewById above, since it and showUserQrcode write to
		// these fields.
		initData();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing or empty extra leaves shareUrl untouched instead of setting it to an empty
			// string.
			if (!StringUtils.isEmpty(intent.getStringExtra("url"))) {
				shareUrl = intent.getStringExtra("url");
			}
		}
		titleView.setText(getString(R.string.invited_invited));
		showUserQrcode(context);
		backView.setOnClickListener(this);
		// Without the drawing cache enabled, the later getDrawingCache calls would have no
		// rendered snapshot of the card to save or share.
		cacheView.setDrawingCacheEnabled(true);
		qrcodeImage.setDrawingCacheEnabled(true);
		friendsCircleButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}

	/**
	 * 展示二维码
	 */
	private void showUserQrcode(Context context) {
		Shop shop = UserSession.getShopInfo(context);
		// With no shop stored in the session, the QR image, avatar and name all keep their layout
		// defaults.
		if (shop != null) {
			Bitmap qrcode = QrCodeUtils.createQrCode(shareUrl);
			qrcodeImage.setImageBitmap(qrcode);
			ImageLoader.getInstance().displayImage(shop.getHeadImg(), qrcodeIcon);
			// The name line is replaced only for a non-blank name; for example, a shop named
			// "Book" shows "我是Book".
			if (!StringUtils.isBlank(shop.getName())) {
				shopNameView.setText(String.valueOf("我是" + shop.getName()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.layout_shop_wechat:
			// 分享邀请码信息到微信朋友
			shareToWechat();
			break;
		case R.id.layout_shop_friends_circle:
			// 分享邀请码信息到微信朋友圈
			shareToFriends();
			break;
		case R.id.layout_shop_download:
			// 下载图片到本地
			Bitmap downloadBitmap = cacheView.getDrawingCache();
			ImageSaver.saveBitmap(context, downloadBitmap);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享邀请码到微信朋友
	 */
	private void shareToWechat() {
		shareBitmap = cacheView.getDrawingCache();
		// Works on a bitmap made from the snapshot, which is passed to WXImageObject and then
		// recycled; the thumbnail must be scaled from it first, because a recycled bitmap cannot
		// be read.
		Bitmap bitmap = Bitmap.createBitmap(shareBitmap);
		LogUtils.logError(tag, "wechatShare", "" + bitmap.getByteCount());
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;
		// The thumbnail is forced to 120 by 120 pixels whatever the card's aspect ratio, with
		// filtering on, and is then compressed to bytes for thumbData.
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		bitmap.recycle();
		mediaMessage.thumbData = ImageUtils.bitmapToByteArray(scaleBitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("img");
		req.message = mediaMessage;
		// WXSceneSession sends the image to a single chat; shareToFriends differs only by using
		// the timeline scene.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		BaseApplication.wxApi.sendReq(req);
	}

	/**
	 * 分享邀请码到微信朋友圈
	 */
	private void shareToFriends() {
		shareBitmap = cacheView.getDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(shareBitmap);
		LogUtils.logError(tag, "friendShare", "" + bitmap.getByteCount());
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
		bitmap.recycle();
		mediaMessage.thumbData = ImageUtils.bitmapToByteArray(scaleBitmap, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("img");
		req.message = mediaMessage;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		BaseApplication.wxApi.sendReq(req);
	}

	private String buildTransactionId(final String type) {
		// The id is the type followed by the current time in milliseconds, for example "img" plus
		// the millisecond count; a null type yields the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
