/*
 * Shows the signed-in shop's self-media dashboard and routes each entry row to its page. onCreate
 * calls initViews, which binds the views and then calls initData to wire click listeners, read the
 * cached shop and apply the account level. On every onResume, loadShopInfo fetches the media
 * settings to fill in the name, collection count, head and sign images, and stores the result in
 * UserSession. Every entry handler first checks that the cached shop's status is "open". If it is
 * not, handleShopNotOpen clears the cached shop and returns to the home page after one second. The
 * view and share entries also need a media URL from a successful load, so they do nothing before
 * one arrives.
 */
package com.syrilio.android.client.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.MediaSetting;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.active.MyActiveActivity;
import com.syrilio.android.client.ui.media.article.MyArticleActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioActivity;
import com.syrilio.android.client.ui.media.fans.FansManagerActivity;
import com.syrilio.android.client.ui.media.image.MyImageActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.ui.media.video.MyVideoActivity;
import com.syrilio.android.client.ui.media.vote.MyVoteActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 功能：我的自媒体页面
 */

public class MyMediaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag passed to LogUtils in both request callbacks.
     */
    private static final String TAG = MyMediaActivity.class.getSimpleName();
    private ImageView backButton; //返回按钮
    private TextView titleText; //头部标题文本

    private ImageView shopSignsImage; //店铺招牌
    private CircleImageView headImage; //头像
    private TextView nameText; //昵称
    private TextView roleText; //权属角色
    private TextView collectionNumText; //汇聚数

    private LinearLayout seeMediaLinear; //查看自媒体首页
    private LinearLayout shareMediaLinear; //分享自媒体首页
    private LinearLayout qrcodeLinear; //社交二维码
    private LinearLayout mediaLinear; //自媒体首页设置
    private LinearLayout fansLinear; //粉丝管家
    private LinearLayout materialLinear; //素材库
    private ImageView materialImage;//材料库图片
    private TextView materialText;// 材料库文字
    private LinearLayout seniorLinear; //高级功能区
    private LinearLayout articleLinear;//我的文章
    private LinearLayout audioLinear;//我的音频
    private LinearLayout videoLinear;//我的视频
    private LinearLayout activeLinear;//我的活动
    private LinearLayout voteLinear;//我的投票
    private LinearLayout imageLinear;//我的图片

    /**
     * Shared by the entry methods that build an explicit Intent; each one overwrites it before
     * starting its activity.
     */
    private Intent intent;
    /**
     * Read from UserSession only once, in initData, and never refreshed here. Every entry's
     * open-status gate checks this object, so a null value sends every entry to handleShopNotOpen.
     */
    private Shop shop;
    /**
     * Null until the first response with statusCode 0. Until then, openSeeMedia and shareMedia
     * pass the shop gate but start nothing.
     */
    private MediaSetting mediaSetting;
    /**
     * Starts at 1 and is replaced in updateShopLevel by the account type stored in UserSession.
     */
    private int shopLevel = 1; //当前权属等级（初级、高级、供货商）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls initData at its end, so after this single call the layout is bound,
        // listeners are set and the level is applied.
        initViews();
    }

    @Override
    protected void initViews() {
        // Must come before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_my_media);
        backButton = (ImageView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_name);

        shopSignsImage = (ImageView) findViewById(R.id.shop_signs_image);
        headImage = (CircleImageView) findViewById(R.id.shop_head_image);
        nameText = (TextView) findViewById(R.id.name_text);
        roleText = (TextView) findViewById(R.id.delegable_role_text);
        collectionNumText = (TextView) findViewById(R.id.collection_num_text);

        seeMediaLinear = (LinearLayout) findViewById(R.id.see_media_linear);
        shareMediaLinear = (LinearLayout) findViewById(R.id.share_media_linear);
        qrcodeLinear = (LinearLayout) findViewById(R.id.qrcode_linear);
        mediaLinear = (LinearLayout) findViewById(R.id.media_linear);
        fansLinear = (LinearLayout) findViewById(R.id.fans_linear);
        materialLinear = (LinearLayout) findViewById(R.id.material_linear);
        materialImage = (ImageView) findViewById(R.id.material_image);
        materialText = (TextView) findViewById(R.id.material_text);
        seniorLinear = (LinearLayout) findViewById(R.id.senior_linear);
        articleLinear = (LinearLayout) findViewById(R.id.article_linear);
        audioLinear = (LinearLayout) findViewById(R.id.audio_linear);
        videoLinear = (LinearLayout) findViewById(R.id.video_linear);
        activeLinear = (LinearLayout) findViewById(R.id.active_linear);
        voteLinear = (LinearLayout) findViewById(R.id.vote_linear);
        imageLinear = (LinearLayout) findViewById(R.id.image_linear);
        // Called here rather than in onCreate because initData uses the view fields assigned just
        // above.
        initData();
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        titleText.setText("我的掌灯号");

        seeMediaLinear.setOnClickListener(this);
        shareMediaLinear.setOnClickListener(this);
        qrcodeLinear.setOnClickListener(this);
        mediaLinear.setOnClickListener(this);
        fansLinear.setOnClickListener(this);
        materialLinear.setOnClickListener(this);
        articleLinear.setOnClickListener(this);
        audioLinear.setOnClickListener(this);
        videoLinear.setOnClickListener(this);
        activeLinear.setOnClickListener(this);
        voteLinear.setOnClickListener(this);
        imageLinear.setOnClickListener(this);

        // The role label is hidden, but updateShopLevel still fills its text, so making this view
        // visible would show the level name without other changes.
        roleText.setVisibility(View.GONE);
        // Snapshot used by all the open-status checks and as the fallback title and image when
        // sharing.
        shop = UserSession.getShopInfo(this);
        updateShopLevel();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first start. Changes made on pages
        // opened from here are therefore fetched again and shown on return.
        loadShopInfo();
    }

    /**
     * 设置权限等级显示
     */
    private void updateShopLevel() {
        // Types 1, 2 and 3 differ only in the role label; all three set the same material text and
        // show the senior area. Any other value leaves these views as the layout defines them.
        shopLevel = UserSession.getAccountType(this);
        switch (shopLevel) {
            case 1:
                roleText.setText("初级掌柜");
                materialText.setText("找内容");
                seniorLinear.setVisibility(View.VISIBLE);
                break;
            case 2:
                roleText.setText("高级掌柜");
                materialText.setText("找内容");
                seniorLinear.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleText.setText("供货商");
                materialText.setText("找内容");
                seniorLinear.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 请求加载商铺信息
     */
    private void loadShopInfo() {
        // Without a network no request is sent, and views keep whatever the last load set.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.request_check_net));
        } else {
            // Shown before the request is built; each callback dismisses it before doing anything
            // else, so it never stays up after a reply or an error.
            showProgress();
            String url = "https://api.shopmedia.example/shop-wemedia";
            OkHttpClientManager.getBuilder().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, final Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                    LogUtils.logError(TAG, "onError", e.toString());
                    showToastById(R.string.fail_server);
                }

                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    LogUtils.logError(TAG, "onSuccess", result);
                    // An unparseable body becomes an empty object, so statusCode falls back to -1.
                    // That goes to the default branch, which shows "msg" or an empty string.
                    JSONObject jsonObject = JsonUtils.parseJSONObject(result,new JSONObject());
                    int statusCode = JsonUtils.getInt(jsonObject, "statusCode", -1);
                    switch (statusCode) {
                        case 0:
                            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data", new JSONObject());
                            mediaSetting = JsonParser2.parseMediaSetting(dataObject);
                            // Names longer than 16 characters are cut. A 20-character name shows
                            // its first 16 characters plus "...", 19 in all. A name of exactly 16
                            // characters is shown whole.
                            if (mediaSetting.getName().length() > 16) {
                                String shopName = mediaSetting.getName().substring(0, 16) + "...";
                                nameText.setText(shopName);
                            } else {
                                nameText.setText(mediaSetting.getName());
                            }
                            collectionNumText.setText(String.valueOf(mediaSetting.getCollectionNum()));
                            // The image URLs come from the parsed settings; ImageLoader loads them
                            // into the views asynchronously.
                            ImageLoader.getInstance().displayImage(mediaSetting.getHeadImage(), headImage);
                            ImageLoader.getInstance().displayImage(mediaSetting.getSignsImage(), shopSignsImage);
                            // Stores the parsed settings in the session so other screens can read
                            // them without another request.
                            UserSession.setMediaInfo(MyMediaActivity.this, mediaSetting);
                            break;
                        // Status 1 opens the login screen and shows the expiry message; this
                        // activity is not finished here.
                        case 1:
                            openActivity(LoginActivity.class);
                            showToast(getString(R.string.request_overdue));
                            break;
                        default:
                            // Any other status shows the server's "msg" text, or an empty toast if
                            // the field is absent.
                            String msg = JsonUtils.getString(jsonObject, "msg", "");
                            showToast(msg);
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids not listed, including any view without a case,
        // fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.see_media_linear: //查看自媒体首页
                openSeeMedia();
                break;
            case R.id.share_media_linear: //分享自媒体首页
                shareMedia();
                break;
            case R.id.media_linear: //自媒体设置
                openMediaSetting();
                break;
            case R.id.fans_linear: //粉丝管家
                openFansManager();
                break;
            case R.id.material_linear: //素材库
                openMaterialLibrary();
                break;
            case R.id.article_linear: //我的文章
                openArticle();
                break;
            case R.id.audio_linear: //我的音频
                openAudio();
                break;
            case R.id.video_linear: //我的视频
                openVideo();
                break;
            case R.id.active_linear: //我的活动
                openActive();
                break;
            case R.id.vote_linear: //我的投票
                openVote();
                break;
            case R.id.image_linear: //我的图片
                openImage();
                break;
            default:
                break;
        }
    }

    /**
     * 打开查看自媒体首页
     */
    private void openSeeMedia() {
        // Only the literal status "open" passes; a null shop or any other status triggers
        // handleShopNotOpen.
        if (shop != null && "open".equals(shop.getStatus())) {
            // With no settings loaded yet, or an empty URL, the tap is ignored and gives no
            // feedback.
            if (mediaSetting != null && !StringUtils.isEmpty(mediaSetting.getUrl())) {
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", mediaSetting.getUrl());
                startActivity(intent);
            }
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 分享自媒体首页
     */
    private void shareMedia() {
        if (shop != null && "open".equals(shop.getStatus())) {
            if (mediaSetting != null && !StringUtils.isEmpty(mediaSetting.getUrl())) {
                intent = new Intent(this, ShareActivity.class);
                // The title falls back to the shop name when the media name is empty. For example,
                // an empty media name with shop name "A" shares "A".
                String title = StringUtils.isEmpty(mediaSetting.getName()) ? shop.getName() : mediaSetting.getName();
                // The content falls back to the default share string resource when the description
                // is empty.
                String content = StringUtils.isEmpty(mediaSetting.getDescription()) ? getResources().getString(R.string.home_page_media_share_default) : mediaSetting.getDescription();
                intent.putExtra("share_title", title);
                intent.putExtra("share_content", content);
                intent.putExtra("share_url", mediaSetting.getUrl());
                // The share image is always the shop's image, not the media head or sign image.
                intent.putExtra("share_image", shop.getImage());
                // The share_from value 3 is passed as is for ShareActivity to read.
                intent.putExtra("share_from", 3);
                startActivity(intent);
            }
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开自媒体基本信息设置页面
     */
    private void openMediaSetting() {
        if (shop != null && "open".equals(shop.getStatus())) {
            // This and the other list entries below use the same open-status gate and differ only
            // in the target activity.
            openActivity(MediaSettingActivity.class);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开 粉丝管理
     */
    private void openFansManager() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(FansManagerActivity.class);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开素材库列表
     */
    private void openMaterialLibrary() {
        if (shop != null && "open".equals(shop.getStatus())) {
            // Started with an explicit Intent through the shared field rather than openActivity;
            // there are no extras.
            intent = new Intent(this, MaterialLibraryActivity.class);
            startActivity(intent);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开 我的文章
     */
    private void openArticle() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(MyArticleActivity.class);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开 我的音频
     */
    private void openAudio() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(MyAudioActivity.class);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开 我的视频
     */
    private void openVideo() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(MyVideoActivity.class);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开 我的活动
     */
    private void openActive() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(MyActiveActivity.class);
        } else {
            handleShopNotOpen();
        }
    }
    /**
     * 打开 我的投票
     */
    private void openVote() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(MyVoteActivity.class);
        } else {
            handleShopNotOpen();
        }
    }

    /**
     * 打开 我的图片
     */
    private void openImage() {
        if (shop != null && "open".equals(shop.getStatus())) {
            openActivity(MyImageActivity.class);
        } else {
            handleShopNotOpen();
        }
    }


    /**
     * 处理商铺无效状态
     */
    private void handleShopNotOpen() {
        // Shows the notice, clears the stored shop, and after 1000 ms sends the user to the home
        // page, leaving the toast on screen before navigation.
        showToastById(R.string.please_shop_close);
        // This clears the preference stored under "shopInfo", but this activity's shop field keeps
        // its old value. Further taps within the delay repeat the whole handling and schedule
        // another home navigation.
        PreferenceUtils.putObject(this, "shopInfo", null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // toHomePage receives this activity and the "home" key; navigation runs on the
                // Handler's looper when the delay ends.
                AppManager.getInstance().toHomePage(MyMediaActivity.this, "home");
            }
        }, 1000);
    }



}
