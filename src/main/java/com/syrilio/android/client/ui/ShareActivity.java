/*
 * Runs a share overlay: the launching intent supplies a title, content, URL and image, which are
 * cleaned and kept in fields, and a grid of eight cells maps each tapped position to one action.
 * WeChat friend, WeChat Moments, Weibo, QQ and Qzone each first check that the target app is
 * installed, then build a message from those same fields; the WeChat and Weibo paths turn the
 * disk-cached image into a 180×180 thumbnail. Copy-link and the mark-code dialog run inside the
 * app. The overlay finishes on any pause, except while a Weibo share is out; that result returns
 * through onNewIntent and a(...).
 */
package com.syrilio.android.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.model.Merchandise;
import com.syrilio.android.client.ui.fragment.MarkCodeFragment;
import com.syrilio.android.client.utils.AppLauncher;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

/**
 * 分享页
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, com.sina.weibo.sdk.api.share.e.a_2 {

    private static final String TAG = "ShareActivity";

    /**
     * 分享相关
     */
    private View popOther;

    private View popCancel;

    /**
     * Cell order in ShareAdapter.getView must match the position switch in initData's item
     * listener; reordering one without the other sends taps to the wrong target.
     */
    private GridView shareList;
    /**
     * 分享标题
     */
    private String shareTitle;
    /**
     * 分享内容
     */
    private String shareContent;
    /**
     * 分享对象的url
     */
    String shareUrl;
    /**
     * 分享对象的image地址
     */
    private String shareImage;
    /**
     * 分享来源类型
     */
    int shareFrom;
    /**
     * 微博分享中：其结果经 onNewIntent 回到本页
     */
    private boolean sinaSharing;

    /**
     * initViews must run before initData, because initData attaches the adapter and listeners to
     * the views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        //分享相关
        popOther = findViewById(R.id.pop_other);
        popCancel = findViewById(R.id.pop_cancel);
        shareList = (GridView) findViewById(R.id.pop_list);
    }

    /**
     * Every share method reads the fields filled here; with no intent all strings stay null and
     * shareFrom stays 0.
     */
    @Override
    protected void initData() {
        // 获取intent
        Intent intent = getIntent();
        if (intent != null) {
            shareTitle = intent.getStringExtra("shareTitle");
            shareContent = intent.getStringExtra("shareContent");
            // Worked example: "<p>Nice&nbsp;bag &amp; shoes</p>" is cleaned to "Nice&nbsp;bag
            // &amp; shoes", then the &nbsp; removal gives "Nicebag &amp; shoes", and unescaping
            // gives "Nicebag & shoes". Note that removing &nbsp; joins the neighbouring words.
            if (!StringUtils.isEmpty(shareContent)) {
                // 去除html标签和&nbsp;，其余实体还原为字符
                shareContent = Parser.unescapeEntities(Jsoup.clean(shareContent, Whitelist.none()).replaceAll("&nbsp;", ""), false);
            } else {
                // With empty content the title stands in for it. finish() only schedules the
                // close, so the rest of this method still runs and the grid is still set up.
                shareContent = shareTitle;
                LogUtils.log(TAG, "initView", "分享内容为空");
                finish();
            }
            // Caps the text at 64 chars, so a 100-char string keeps chars 0 to 63; the null check
            // covers a null title copied in by the branch above.
            if (shareContent != null && shareContent.length() > 64) {
                shareContent = shareContent.substring(0, 64);
            }
            shareUrl = intent.getStringExtra("shareUrl");
            shareImage = intent.getStringExtra("shareImage");
            // Defaults to 0 when the extra is absent.
            shareFrom = intent.getIntExtra("shareFrom", 0);
        }
        // 先缓存图片
        ImageLoader.getInstance().loadImage(shareImage, null);
        // Taps on both the outside area and the cancel button go to onClick, which finishes the
        // overlay.
        popOther.setOnClickListener(this);
        popCancel.setOnClickListener(this);
        // 初始化分享列表
        ShareAdapter adapter = new ShareAdapter(ShareActivity.this);
        shareList.setAdapter(adapter);
        // Positions 0 to 6 each call one action; position 7 is the blank cell and falls to
        // default, doing nothing.
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // 分享给微信好友
                    case 0:
                        shareToWeChat();
                        break;
                    //分享给微信朋友圈
                    case 1:
                        shareToWeChatMoments();
                        break;
                    // 分享到微博
                    case 2:
                        shareToWeibo();
                        break;
                    // 分享到QQ
                    case 3:
                        shareToQq();
                        break;
                    // 分享到QQ空间
                    case 4:
                        shareToQzone();
                        break;
                    // 复制链接
                    case 5:
                        copyLink();
                        break;
                    //生成标签
                    case 6:
                        showMarkCodeDialog();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 定义分享adapter
     */
    private class ShareAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;

        public ShareAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Seven action cells plus a blank cell at position 7, which fills out the grid.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            // The grid has no backing data; the item and the id are both the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused, and every case sets both the icon and the label, so a reused cell
            // never shows a stale target.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share_popwin, null);
            }
            ImageView shareImage = (ImageView) convertView.findViewById(R.id.share_image);
            TextView shareName = (TextView) convertView.findViewById(R.id.share_name);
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
                    shareImage.setImageResource(R.drawable.common_share_sina);
                    shareName.setText(getString(R.string.common_share_sina));
                    break;
                case 3:
                    shareImage.setImageResource(R.drawable.common_share_qq);
                    shareName.setText(getString(R.string.common_share_qq));
                    break;
                case 4:
                    shareImage.setImageResource(R.drawable.common_share_qzone);
                    shareName.setText(getString(R.string.common_share_qzone));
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
                    shareImage.setImageDrawable(null);
                    shareName.setText("");
                    convertView.setClickable(false);
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    /**
     * 分享给微信好友
     */
    final void shareToWeChat() {
        // Checks by package name; if the app is missing, only a toast is shown and nothing is
        // sent.
        if (!AppLauncher.isInstalled(ShareActivity.this, "com.tencent.mm")) {
            showToast(R.string.please_download_wechat);
        } else {
            showLoading(getString(R.string.common_share));
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareContent;
            // Only a non-empty URL is looked up in ImageLoader's disk cache. The cached file is
            // decoded only if it exists and the URL starts with http; otherwise the bundled
            // default drawable is decoded.
            File imageFile = new File("");
            if (!StringUtils.isEmpty(shareImage)) {
                imageFile = ImageLoader.getInstance().getDiskCache().get(shareImage);//获取到图片文件
            }
            Bitmap rawBitmap = null;
            if (imageFile.exists() && shareImage.startsWith("http")) {
                rawBitmap = ImageUtils.decodeFile(imageFile.getAbsolutePath());
            } else {
                rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_default_good);
            }
            // Scales to 180×180 without keeping the aspect ratio; at 4 bytes per pixel that is
            // 129,600 bytes, over 32,000, so the JPEG branch below is taken.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(rawBitmap, 180, 180, true);
            //设置缩略图
            if (thumbBmp.getByteCount() > 32 * 1000) {
                int BYTE_NUM = 10;
                int quality = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Recompresses while the output is over 32,000 bytes, trying quality 100, 100, 90,
                // …, 20. When quality reaches 10 the loop stops, so the last result can still be
                // above the limit.
                while (baos.size() > 32 * 1000 && quality != BYTE_NUM) {
                    baos.reset();
                    thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= BYTE_NUM;
                }
                thumbBmp.recycle();
                msg.thumbData = baos.toByteArray();
            } else {
                // Used only when the scaled bitmap is already at most 32,000 bytes.
                byte[] imageData = ImageUtils.compressBitmap(thumbBmp, true);
                msg.thumbData = imageData;
            }
            // 需要释放资源
            if (rawBitmap != null) {
                rawBitmap.recycle();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives, for example, "webpage123456" when the clock reads 123456 ms.
            req.transaction = createTransaction("webpage");
            req.message = msg;
            // WXSceneSession sends to a single chat; the Moments method below uses WXSceneTimeline
            // instead.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            BaseApplication.wxApi.sendReq(req);
        }
    }

    /**
     * 分享到微信朋友圈
     */
    final void shareToWeChatMoments() {
        if (!AppLauncher.isInstalled(ShareActivity.this, "com.tencent.mm")) {
            showToast(R.string.please_download_wechat);
        } else {
            showLoading(getString(R.string.common_share));
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Example: title "Shoe" and content "Red, size 42" give "Shoe | Red, size 42"; if one
            // of the two is empty, the other is used alone.
            if (!StringUtils.isEmpty(shareTitle) && !StringUtils.isEmpty(shareContent)) {
                msg.title = shareTitle + " | " + shareContent;
            } else if (StringUtils.isEmpty(shareContent)) {
                msg.title = shareTitle;
            } else if (StringUtils.isEmpty(shareTitle)) {
                msg.title = shareContent;
            } else {
                msg.title = getString(R.string.share_notice_default);
            }
            // The description stays the plain content, even though the title may already include
            // it.
            msg.description = shareContent;
            File imageFile = new File("");
            if (!StringUtils.isEmpty(shareImage)) {
                imageFile = ImageLoader.getInstance().getDiskCache().get(shareImage);//获取到图片文件
            }
            Bitmap rawBitmap = null;
            if (imageFile.exists() && shareImage.startsWith("http")) {
                rawBitmap = ImageUtils.decodeFile(imageFile.getAbsolutePath());
            } else {
                rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_default_good);
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(rawBitmap, 180, 180, true);
            //设置缩略图
            if (thumbBmp.getByteCount() > 32 * 1000) {
                int BYTE_NUM = 10;
                int quality = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                while (baos.size() > 32 * 1000 && quality != BYTE_NUM) {
                    baos.reset();
                    thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    quality -= BYTE_NUM;
                }
                thumbBmp.recycle();
                msg.thumbData = baos.toByteArray();
            } else {
                byte[] imageData = ImageUtils.compressBitmap(thumbBmp, true);
                msg.thumbData = imageData;
            }
            if (rawBitmap != null) {
                rawBitmap.recycle();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            BaseApplication.wxApi.sendReq(req);
        }
    }

    /**
     * 分享到QQ
     */
    final void shareToQq() {
        if (!AppLauncher.isInstalled(ShareActivity.this, "com.tencent.mobileqq")) {
            showToast(R.string.please_download_qq);
        } else {
            showLoading(getString(R.string.common_share));
            Bundle params = new Bundle();
            // Keys follow the QQ SDK share bundle; QQ takes imageUrl as a single string, while
            // Qzone below takes it as a list.
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareContent);
            params.putString("targetUrl", shareUrl);
            params.putString("imageUrl", shareImage);
            params.putString("appName", "示例应用YOUR_QQ_APP_ID");
            LogUtils.log(TAG, "QQShare", shareImage);
            // QqShareListener ignores every outcome, so QQ results give no feedback here; the
            // overlay closes through onPause when QQ comes to the front.
            BaseApplication.tencent.shareToQQ(ShareActivity.this, params, new QqShareListener());
        }
    }

    /**
     * 分享到QQ空间
     */
    final void shareToQzone() {
        if (!AppLauncher.isInstalled(ShareActivity.this, "com.tencent.mobileqq")) {
            showToast(R.string.please_download_qq);
        } else {
            showLoading(getString(R.string.common_share));
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareContent);
            params.putString("targetUrl", shareUrl);
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareImage);
            // The list always has exactly one element, which is null when no image extra was
            // given.
            params.putStringArrayList("imageUrl", imageUrls);
            LogUtils.log(TAG, "QzoneShare", shareImage);
            BaseApplication.tencent.shareToQzone(ShareActivity.this, params, new QqShareListener());
        }
    }

    /**
     * 分享到微博
     */
    final void shareToWeibo() {
        // Either failed check shows the same toast and sends nothing.
        if (!BaseApplication.weiboApi.a()) {
            showToast(R.string.please_download_sina);
        } else if (!AppLauncher.isInstalled(ShareActivity.this, "com.sina.weibo")) {
            showToast(R.string.please_download_sina);
        } else {
            showLoading(getString(R.string.common_share));
            WebpageObject mediaObject = new WebpageObject();
            mediaObject.c = com.sina.weibo.sdk.c.m.a();
            mediaObject.d = "";
            mediaObject.e = shareContent;
            // Same image choice as the WeChat paths: the cached file for http URLs, otherwise the
            // default drawable.
            File imageFile = new File("");
            if (!StringUtils.isEmpty(shareImage)) {
                imageFile = ImageLoader.getInstance().getDiskCache().get(shareImage);//获取到图片文件
            }
            Bitmap rawBitmap = null;
            if (imageFile.exists() && shareImage.startsWith("http")) {
                rawBitmap = ImageUtils.decodeFile(imageFile.getAbsolutePath());
            } else {
                rawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_default_good);
            }
            Bitmap thumbBmp = Bitmap.createScaledBitmap(rawBitmap, 180, 180, true);
            // The one thumbnail goes into both the webpage object and the image object; only
            // rawBitmap is recycled afterward.
            mediaObject.a(thumbBmp);
            mediaObject.a = shareUrl;
            mediaObject.g = "";
            TextObject textObject = new TextObject();
            textObject.d = shareTitle;
            textObject.g = shareTitle + " | " + shareContent;
            ImageObject imageObject = new ImageObject();
            imageObject.b(thumbBmp);
            if (rawBitmap != null) {
                rawBitmap.recycle();
            }
            com.sina.weibo.sdk.api.h weiboMessage = new com.sina.weibo.sdk.api.h();
            weiboMessage.a = textObject;
            weiboMessage.b = imageObject;
            weiboMessage.c = mediaObject;
            com.sina.weibo.sdk.api.share.h request = new com.sina.weibo.sdk.api.share.h();
            request.a = String.valueOf(System.currentTimeMillis());
            request.b = weiboMessage;
            BaseApplication.weiboApi.a(ShareActivity.this, request);
            // Set after the request is sent, so the pause caused by the Weibo app opening keeps
            // this overlay alive to receive the result.
            sinaSharing = true;
        }
    }

    /**
     * 复制链接
     */
    final void copyLink() {
        // Copies the URL as given, and the toast shows success even when shareUrl is null.
        StringUtils.copyToClipboard(shareUrl, ShareActivity.this);
        Toast toast = Toast.makeText(ShareActivity.this, getString(R.string.success_copy), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示标签
     */
    final void showMarkCodeDialog() {
        // The Merchandise carries only the URL. The bitmap stays null when the image is not in the
        // disk cache, and unlike the share paths there is no http check here.
        Merchandise good = new Merchandise();
        good.setUrl(shareUrl);
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        Bitmap bitmap = null;
        File imageFile = new File("");
        if (!StringUtils.isEmpty(shareImage)) {
            imageFile = ImageLoader.getInstance().getDiskCache().get(shareImage);//获取到图片文件
        }
        if (imageFile.exists()) {
            bitmap = ImageUtils.decodeFile(imageFile.getAbsolutePath());
        }
        MarkCodeFragment mark = new MarkCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Good", good);
        // The receiving fragment must read the Merchandise under "Good" and the bitmap under
        // "bundle".
        bundle.putParcelable("bundle", bitmap);
        mark.setArguments(bundle);
        mark.show(manager, "MarkCodeFragment");
    }

    @Override
    public void onClick(View v) {
        // The outside area and the cancel button both simply close the overlay.
        switch (v.getId()) {
            case R.id.pop_other:
                finish();
                break;
            case R.id.pop_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Any pause closes the share overlay, including switching to the target app or showing a
     * system dialog on top; while a Weibo share is out the overlay stays so its result can reach it.
     */
    @Override
    protected void onPause() {
        // 控制浮层消失
        super.onPause();
        if (!sinaSharing) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Passes the returned intent with this activity to weiboApi, then clears sinaSharing so
        // the next pause closes the overlay again.
        super.onNewIntent(intent);
        BaseApplication.weiboApi.a(intent, this);
        sinaSharing = false;
    }

    /**
     * Handles the Weibo result: 0 closes the overlay and shows success, 1 shows a cancel toast, 2
     * shows the failure text followed by baseResponse.c, any other value does nothing, and a null
     * response is ignored.
     */
    @Override
    public void a(com.sina.weibo.sdk.api.share.c baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.b) {
                case 0:
                    // Only the success case finishes here; after cancel or failure the overlay
                    // stays until the next pause or tap.
                    finish();
                    Toast.makeText(this, this.getString(R.string.success), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, this.getString(R.string.fail) + "Error Message: " + baseResponse.c,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every callback is empty, so QQ and Qzone outcomes change no state and show no message.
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

    /**
     * The ternary covers the whole expression: null gives the bare clock value, such as "123456",
     * and any other type is prefixed, such as "webpage123456".
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

}
