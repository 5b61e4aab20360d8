/*
 * Shows a grid of eight share targets and sends one piece of content to whichever target is
 * tapped. initData reads the texts, link, image URL and origin from the launching intent, strips
 * HTML from the content and cuts texts to 64 characters. It also starts caching the image, which
 * the WeChat, Weibo and mark-code paths later read back from the image loader's disk cache. Grid
 * positions in the click listener must match the icons ShareAdapter draws at the same positions.
 * The screen finishes whenever it pauses, except while a Weibo share is out, whose result returns
 * through onNewIntent to the response callback a(c_2).
 */
package com.syrilio.android.client.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.fragment.MarkCodeFragment;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.ShopQrCodeDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.c_2;
import com.sina.weibo.sdk.api.share.e;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.c.k;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, e.a_2 {

    /* 分享内容 */
    private int shareFrom;
    /**
     * All filled once by initData from intent extras. A non-empty shareCircle replaces the WeChat
     * moments title, and shareFrom 2 turns grid position 6 into the mark-code dialog.
     */
    private String shareTitle, shareContent, shareUrl, shareImage, shareCircle;
    /* A Weibo share is out: its result comes back to this screen through onNewIntent. */
    private boolean sinaSharing;

    /* Share Views */
    private View otherView, cancelView;
    private GridView shareGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        otherView = findViewById(R.id.pop_other);
        cancelView = findViewById(R.id.pop_cancel);
        shareGrid = (GridView) findViewById(R.id.pop_list);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            shareTitle = intent.getStringExtra("share_title");      // 标题
            shareContent = intent.getStringExtra("share_content");  // 内容
            shareCircle = intent.getStringExtra("share_circle");    // 朋友圈
            if (!StringUtils.isEmpty(shareContent)) {
                // Strips every HTML tag so only plain text is shared, then drops any &nbsp;
                // entities left in the cleaned text and turns the other entities back into characters.
                shareContent = Parser.unescapeEntities(Jsoup.clean(shareContent, Whitelist.none()).replaceAll("&nbsp;", ""), false);
            } else {
                // With no content, the title stands in for it and finish is requested; finish does
                // not return, so the rest of setup still runs.
                shareContent = shareTitle;
                LogUtils.logError(tag, "initView", "分享内容为空");
                finish();
            }
            // Keeps only the first 64 characters, e.g. a 100-character text keeps characters 0 to
            // 63; a null value, possible when the title was missing too, is skipped.
            if (shareContent != null && shareContent.length() > 64) {
                shareContent = shareContent.substring(0, 64);
            }
            if (shareCircle != null && shareCircle.length() > 64) {
                shareCircle = shareCircle.substring(0, 64);
            }
            shareUrl = intent.getStringExtra("share_url");          // 链接
            shareImage = intent.getStringExtra("share_image");      // 图片
            shareFrom = intent.getIntExtra("share_from", 0);        // 分享位置
        }

        // 设置默认图片
        if (StringUtils.isEmpty(shareImage)) {
            // Used when no image was passed, so every share path has an image URL to look up in
            // the cache.
            shareImage = "http://img1.shop.example/shop/editor/42fe0eeb-8aa8-46df-82c7-cb269b535d76.jpg";
        }
        // Loads with no listener only to put the image into the loader's caches; the share methods
        // read the cached file back by the same URL and use a bundled picture if it is not there
        // yet.
        ImageLoader.getInstance().loadImage(shareImage, (ImageLoadingListener) null);

        otherView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        ShareAdapter adapter = new ShareAdapter(this);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match ShareAdapter.getView: 0 WeChat chat, 1 moments, 2 QQ, 3 Qzone, 4
                // Weibo, 5 copy link, 6 mark code or QR code, 7 home page. Adding or reordering a
                // target means changing both switches and getCount.
                switch (position) {
                    case 0:
                        shareToWechat();
                        break;
                    case 1:
                        shareToWechatCircle();
                        break;
                    case 2:
                        shareToQq();
                        break;
                    case 3:
                        shareToQzone();
                        break;
                    case 4:
                        shareToSina();
                        break;
                    case 5:
                        copyLink();
                        break;
                    case 6:
                        // Only origin 2 shows the mark-code fragment; every other origin shows the
                        // shop QR dialog built from the share URL.
                        if (shareFrom == 2) {
                            showMarkCode();
                        } else {
                            ShopQrCodeDialog dialog = new ShopQrCodeDialog(ShareActivity.this, shareUrl);
                            dialog.show();
                        }
                        break;
                    case 7:
                        // 返回首页
                        AppManager.getInstance().toHomePage(ShareActivity.this, "home");
                        break;
                }
            }
        });
    }

    /**
     * 微信分享
     */
    private void shareToWechat() {
        boolean isWechat;
        // Any exception from the SDK check counts as not installed, so it ends in the download
        // toast instead of a crash.
        try {
            isWechat = BaseApplication.wxApi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            isWechat = false;
        }

        if (!isWechat) {
            showToastById(R.string.please_download_wechat);
            return;
        }

        // This progress is not closed by the WeChat path itself; onPause dismisses it once another
        // app comes to the front.
        showProgress(getString(R.string.common_share));
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = shareTitle;
        msg.description = shareContent;

        // 获取图片
        Bitmap bmp = null;
        Bitmap thumbBmp;
        File file = new File("");
        if (!StringUtils.isEmpty(shareImage)) {
            file = ImageLoader.getInstance().getDiskCache().get(shareImage);
        }

        // The cached copy is used only when the file exists and the URL starts with http;
        // otherwise the bundled default good picture becomes the thumbnail.
        if (file.exists() && shareImage.startsWith("http")) {
            bmp = ImageUtils.decodeFile(file.getAbsolutePath());
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.common_default_good);
        }
        // Scales to a fixed 180x180 whatever the source aspect ratio.
        thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 180, true);

        // 32k
        if (thumbBmp.getByteCount() > 32000) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while (baos.size() > 32000 && options != 10) {
                baos.reset();           // Reset baos
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            // Only the JPEG bytes are kept, so the scaled bitmap can be freed here; the source
            // bitmap is freed below on both paths.
            thumbBmp.recycle();
            msg.thumbData = baos.toByteArray();
        } else {
            msg.thumbData = ImageUtils.bitmapToBytes(thumbBmp, true);
        }
        if (bmp != null) {
            bmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type followed by the current millisecond count.
        req.transaction = makeTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends to a chat; the moments method differs only in title rules and
        // scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * 微信朋友圈分享
     */
    private void shareToWechatCircle() {
        boolean isWechat;
        try {
            isWechat = BaseApplication.wxApi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            isWechat = false;
        }

        if (!isWechat) {
            showToastById(R.string.please_download_wechat);
            return;
        }

        showProgress(getString(R.string.common_share));
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // Trace: title "Sale" and content "Shoes" give "Sale|Shoes"; empty content gives "Sale";
        // an empty title gives "Shoes". A non-empty shareCircle then overrides all of these.
        if (!StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(shareContent)) {
            msg.title = shareTitle + "|" + shareContent;
        } else if (StringUtils.isEmpty(shareContent)) {
            msg.title = shareTitle;
        } else if (StringUtils.isEmpty(shareTitle)) {
            msg.title = shareContent;
        } else {
            msg.title = getString(R.string.share_notice_default);
        }
        if (!StringUtils.isEmpty(shareCircle)) {
            msg.title = shareCircle;
        }

        msg.description = shareContent;

        // 获取图片
        Bitmap bmp = null, thumbBmp;
        File file = new File("");
        if (!StringUtils.isEmpty(shareImage)) {
            file = ImageLoader.getInstance().getDiskCache().get(shareImage);
        }

        if (file.exists() && shareImage.startsWith("http")) {
            bmp = ImageUtils.decodeFile(file.getAbsolutePath());
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.common_default_good);
        }
        thumbBmp = Bitmap.createScaledBitmap(bmp, 180, 180, true);

        // 32k
        if (thumbBmp.getByteCount() > 32000) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while (baos.size() > 32000 && options != 10) {
                baos.reset();           // Reset baos
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            thumbBmp.recycle();
            msg.thumbData = baos.toByteArray();
        } else {
            msg.thumbData = ImageUtils.bitmapToBytes(thumbBmp, true);
        }
        if (bmp != null) {
            bmp.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransaction("webpage");
        req.message = msg;
        // WXSceneTimeline posts to moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        BaseApplication.wxApi.sendReq(req);
    }

    /**
     * QQ分享
     */
    private void shareToQq() {
        // Checks the QQ package directly; a missing app ends with a toast and no progress shown.
        if (!AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            showToastById(R.string.please_download_qq);
            return;
        }

        showProgress(getString(R.string.common_share));
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("targetUrl", shareUrl);
        // The image goes by URL rather than as a decoded bitmap, unlike the WeChat and Weibo
        // paths, so the disk cache is not read here.
        params.putString("imageUrl", shareImage);
        params.putString("appName", "示例应用YOUR_QQ_APP_ID");
        LogUtils.logError(tag, "QQShare", shareImage);
        // QqShareListener ignores every outcome; progress closes and the screen finishes in
        // onPause when QQ takes over.
        BaseApplication.tencent.shareToQQ(this, params, new QqShareListener());
    }

    /**
     * QQ空间分享
     */
    private void shareToQzone() {
        if (!AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            showToastById(R.string.please_download_qq);
            return;
        }

        showProgress(getString(R.string.common_share));
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("targetUrl", shareUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(shareImage);
        // Qzone takes its image URLs as a list, here holding only the one share image.
        params.putStringArrayList("imageUrl", imageUrls);
        LogUtils.logError(tag, "QzoneShare", shareImage);
        BaseApplication.tencent.shareToQzone(this, params, new QqShareListener());
    }

    /**
     * 新浪微博分享
     */
    private void shareToSina() {
        // Two checks must both pass, the Weibo API object's a() and the installed package; either
        // failing shows the same download toast.
        if (!BaseApplication.weiboApi.a()) {
            showToastById(R.string.please_download_sina);
            return;
        }
        if (!AppUtils.isAppInstalled(this, "com.sina.weibo")) {
            showToastById(R.string.please_download_sina);
            return;
        }

        showProgress(getString(R.string.common_share));
        // 网页分享
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.c = k.a();
        mediaObject.d_3 = "";

        mediaObject.e = shareContent;
        Bitmap bitmap;
        File file = new File("");
        if (!StringUtils.isEmpty(shareImage)) {
            file = ImageLoader.getInstance().getDiskCache().get(shareImage);
        }
        // Same choice as the WeChat paths: cached file for an http URL, otherwise the bundled
        // default picture.
        if (file.exists() && shareImage.startsWith("http")) {
            bitmap = ImageUtils.decodeFile(file.getAbsolutePath());
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_default_good);
        }
        // One 180x180 bitmap is handed to both the webpage object and the image object; only the
        // unscaled source is recycled below.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 180, 180, true);
        mediaObject.a(scaledBitmap);
        mediaObject.a = shareUrl;
        mediaObject.g = "";

        TextObject textObject = new TextObject();
        textObject.d_3 = shareTitle;
        // Text body joins title and content with " | ", e.g. "Sale | Shoes".
        textObject.g = shareTitle + " | " + shareContent;

        ImageObject imageObject = new ImageObject();
        imageObject.b(scaledBitmap);

        if (bitmap != null) {
            bitmap.recycle();
        }

        // The message bundles the text, image and webpage parts; the request is tagged with the
        // current millisecond count.
        com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
        weiboMessage.a = textObject;
        weiboMessage.b = imageObject;
        weiboMessage.c = mediaObject;

        h request = new h();
        request.a = String.valueOf(System.currentTimeMillis());
        request.b = weiboMessage;
        BaseApplication.weiboApi.a(this, request);
        // Set after sending so onPause keeps the screen alive for the reply delivered to
        // onNewIntent.
        sinaSharing = true;
    }

    /**
     * 复制链接
     */
    private void copyLink() {
        // Copies the bare URL and confirms with a toast; the screen stays open until paused or
        // cancelled.
        StringUtils.copyToClipboard(shareUrl, this);
        showToast(getString(R.string.success_copy));
    }

    /**
     * 分享口令码
     */
    private void showMarkCode() {
        Good good = new Good();
        // The share URL serves as the mark code of a new Good passed to the fragment.
        good.setMarkCode(shareUrl);

        FragmentManager fm = getSupportFragmentManager();
        Bitmap bitmap = null;
        File file = new File("");
        if (!StringUtils.isEmpty(shareImage)) {
            file = ImageLoader.getInstance().getDiskCache().get(shareImage);
        }
        // Unlike the share paths, there is no http check and no default picture; if the image is
        // not cached yet, the fragment receives a null bitmap under the key "bundle".
        if (file.exists()) {
            bitmap = ImageUtils.decodeFile(file.getAbsolutePath());
        }

        MarkCodeFragment dialog = new MarkCodeFragment();
        Bundle data = new Bundle();
        data.putSerializable("good", good);
        data.putParcelable("bundle", bitmap);
        dialog.setArguments(data);
        dialog.show(fm, "MarkCodeFragment");
    }

    @Override
    public void onClick(View v) {
        // The outside area and the cancel button both just close the screen.
        switch (v.getId()) {
            case R.id.pop_other:
                finish();
                break;
            case R.id.pop_cancel:
                finish();
                break;
        }
    }

    /**
     * Leaving this screen, e.g. for a share app, closes it and its progress; while a Weibo share
     * is out the screen stays open so that share's result can reach it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissProgress();
        if (!sinaSharing) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 新浪微博返回回调
        BaseApplication.weiboApi.a(intent, this);
        sinaSharing = false;
    }

    @Override
    public void a(c_2 response) {
        if (response != null) {
            // Code 0 closes the screen and toasts success, 1 toasts a cancel message, 2 toasts
            // failure plus response.c; other codes and a null response do nothing.
            switch (response.b) {
                case 0:
                    finish();
                    showToast(getString(R.string.success));
                    break;
                case 1:
                    showToast("取消");
                    break;
                case 2:
                    showToast(getString(R.string.fail) + "Error Message: " + response.c);
                    break;
            }
        }
    }

    /**
     * Adapter
     */
    private class ShareAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;


        /**
         * Keeps the context only to build the inflater used for every cell.
         */
        public ShareAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Eight cells, one for each case in the grid click switch.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are just the position, since clicks are dispatched by position alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when no recycled view is given; the switch below then resets icon and
            // label, so a reused cell never keeps an old target.
            if (view == null) {
                view = inflater.inflate(R.layout.item_share_popwin, null);
            }

            ImageView shareImage = (ImageView) view.findViewById(R.id.share_image);
            TextView shareName = (TextView) view.findViewById(R.id.share_name);

            switch (position) {
                case 0:
                    shareImage.setImageResource(R.drawable.common_share_wechat);
                    shareName.setText(getString(R.string.common_share_wechat));
                    break;
                case 1:
                    shareImage.setImageResource(R.drawable.common_share_wxcircle);
                    shareName.setText(getString(R.string.common_share_circle));
                    break;
                case 2:
                    shareImage.setImageResource(R.drawable.common_share_qq);
                    shareName.setText(getString(R.string.common_share_qq));
                    break;
                case 3:
                    shareImage.setImageResource(R.drawable.common_share_qzone);
                    shareName.setText(getString(R.string.common_share_qzone));
                    break;
                case 4:
                    shareImage.setImageResource(R.drawable.common_share_sina);
                    shareName.setText(getString(R.string.common_share_sina));
                    break;
                case 5:
                    shareImage.setImageResource(R.drawable.common_share_link);
                    shareName.setText(getString(R.string.common_share_link));
                    break;
                case 6:
                    shareImage.setImageResource(R.drawable.common_share_mark);
                    shareName.setText(getString(R.string.common_share_mark));
                    break;
                case 7:
                    shareImage.setImageResource(R.drawable.common_share_home);
                    shareName.setText("返回首页");
                    break;
            }

            return view;
        }
    }

    /**
     * QQ分享回调
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    private String makeTransaction(String type) {
        // A null type gives only the millisecond count; otherwise the type is prefixed, e.g.
        // "webpage" followed by those digits.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
