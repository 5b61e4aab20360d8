/*
 * Drives the home screen of the shop client. On each resume it loads the shop profile, home
 * statistics and notice counts from the server, and fills a scrolling page made of a shop section,
 * a self-media section and a square section. The cached shop profile under the preference key
 * "shopInfo" is the shared state: onResume reads it, requestShopInfo refreshes it, the location
 * upload patches its address and showShopClosed clears it. Most shop, media and square tile clicks
 * first check that this profile exists with status "open"; if not, the user is sent back to login.
 * Two tab bars, one inline and one floating, are kept in step and scroll the page to each section.
 * Creation also starts a version check, a push-message receiver and a location client whose first
 * good fix can upload the shop's address.
 */
package com.syrilio.android.client.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.jpush.PushUtils;
import com.syrilio.android.client.model.BannerItem;
import com.syrilio.android.client.model.HomeData;
import com.syrilio.android.client.model.HomeMedia;
import com.syrilio.android.client.model.HomeSquare;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.FileDownLoader;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.account.SystemSettingActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.common.AppListActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.ui.media.active.MyActiveActivity;
import com.syrilio.android.client.ui.media.article.MyArticleActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioActivity;
import com.syrilio.android.client.ui.media.fans.FansManagerActivity;
import com.syrilio.android.client.ui.message.MessageCenterActivity;
import com.syrilio.android.client.ui.shop.ShopSettingActivity;
import com.syrilio.android.client.ui.shop.agent.AgentManagerActivity;
import com.syrilio.android.client.ui.shop.buyer.BuyerActivity;
import com.syrilio.android.client.ui.shop.commission.CommissionSetActivity;
import com.syrilio.android.client.ui.shop.goods.GoodAgentActivity;
import com.syrilio.android.client.ui.shop.goods.GoodRecomActivity;
import com.syrilio.android.client.ui.shop.goods.GoodSupplierActivity;
import com.syrilio.android.client.ui.shop.income.MyIncomeActivity;
import com.syrilio.android.client.ui.shop.invited.InvitedShareActivity;
import com.syrilio.android.client.ui.shop.invited.MyInvitedActivity;
import com.syrilio.android.client.ui.shop.looksupply.LookSupplyActivity;
import com.syrilio.android.client.ui.shop.order.OrderListActivity;
import com.syrilio.android.client.ui.shop.promotion.PromotionActivity;
import com.syrilio.android.client.ui.shop.supplier.MySupplierActivity;
import com.syrilio.android.client.utils.AppUtils;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.ViewUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.PointView;
import com.syrilio.android.client.view.banner.BannerClickListener;
import com.syrilio.android.client.view.banner.BannerView;
import com.syrilio.android.client.view.banner.BannerViewFactory;
import com.syrilio.android.client.view.banner.BannerViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tile and tab, as the touch listener of the scroll view
 * and as the banner's click listener, so a single onClick dispatches every tap by view id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, BannerClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Red-dot badge on the message icon. updateMessageBadge creates it lazily and sets it back to
     * null when the count drops to zero, so a later non-zero count builds a new view.
     */
    private PointView messageBadge;
    /**
     * Numeric badge on the order tile, with the same lazy create-and-drop handling as messageBadge
     * but driven by updateOrderBadge.
     */
    private PointView orderBadge;

    /**
     * Base order-badge size in pixels for a 720-pixel-wide screen. updateOrderBadge scales it by
     * screenScale and then takes two thirds of it.
     */
    private static int badgeSize = 45;
    /**
     * Ratio of the screen width to 720, set at the end of initData and 1 until then. A
     * 1080-pixel-wide screen gives 1.5. Being static, it is shared by every instance of this
     * activity.
     */
    private static float screenScale = 1;

    /**
     * True between onResume and onPause. It is static and public, so any code can read it without
     * holding an instance.
     */
    public static boolean isForeground = false;

    // 首页顶部
    private View titleBar;
    private ImageView messageIcon;//右上角消息图标
    private ImageView shareIcon;//右上角设置图标
    /**
     * Its touch listener hides viewBottom on any drag, and tab selection moves it with a series of
     * posted scrollTo steps.
     */
    private ScrollView scrollView;//顶级滑动控件
    private LinearLayout contentLayout;//一级线性控件
    private View shopInfoTopView;//店铺信息头部View
    private CircleImageView shopHeadImage;//店铺头像
    private TextView shopNameText;//店铺名称
    private TextView followNumText;//关注人数
    private TextView collectionNumText;//收藏人数
    private ImageView signImage;//公告背景图



    // 顶部导航栏
    private LinearLayout layoutModuleInvis;//导航栏
    /**
     * Buttons of the inline tab bar. Tapping them calls the select*Tab methods directly, while the
     * floating-bar branches of onClick copy their checked state and indicators back onto this bar.
     */
    private RadioButton noScrollMyShopRb;//我的店铺
    private RadioButton noScrollMyMediaRb;//我的自媒体
    private RadioButton noScrollMySquareRb;//商店广场
    private View noScrollOneView;//我的店铺指示
    private View noScrollTwoView;//我的自媒体指示
    private View noScrollThreeView;//商店广场指示
    private LinearLayout flowLayout;//悬浮导航栏
    private RadioButton myShopRb;//我的店铺
    private RadioButton myMediaRb;//我的自媒体
    private RadioButton mySquareRb;//商店广场
    private View oneView;//我的店铺指示
    private View twoView;//我的自媒体指示
    private View threeView;//商店广场指示

    // 我的店铺
    private LinearLayout myShopLinear;//我的店铺
    private TextView myShopNameText;//店铺名称
    private LinearLayout aboutShopLinear;//我的店铺布局
    private LinearLayout previewShopLinear;//预览我的店铺
    private LinearLayout shareShopLinear;//分享我的店铺
    private LinearLayout invitePartnerLinear;//邀请合伙人
    private LinearLayout recruitLinear;//招募供应商
    private LinearLayout shopLinear;//店铺设置
    private LinearLayout goodsLinear;//宝贝管理
    private LinearLayout lookGoodsLinear;//看货源
    private ImageView lookGoodsImage;//看货源图标
    private TextView lookGoodsText;//看货源文冰
    private LinearLayout supplierLinear;//我的供货商
    private TextView supplierText;//供应商标题
    private LinearLayout partnerLinear;//我的好朋友
    private LinearLayout customerLinear;//我的买家
    private LinearLayout promotionLinear;//推广计划
    private LinearLayout orderLinear;//订单管理
    private LinearLayout incomeLinear;//我的收益
    /**
     * Banner block. Its measured height is part of the media and square scroll offsets, and
     * showBanner hides it when there are no banner items.
     */
    private LinearLayout bannerLinear;//轮播图旋转器
    private BannerView<String> bannerView;//轮播图布局

    //我的自媒体
    private LinearLayout myMediaLinear;//我的自媒体
    private TextView myMediaText;//自媒体名称
    private LinearLayout aboutMediaLinear;//我的自媒体
    private LinearLayout previewMediaLinear;//预览自媒体
    private LinearLayout shareMediaLinear;//分享自媒体
    private LinearLayout qrcodeLinear;//二维码
    private LinearLayout mediaLinear;//自媒体设置
    private LinearLayout fansLinear;//自媒体粉丝
    private LinearLayout materialLinear;//我的素材
    private LinearLayout articleLinear;//我的文章
    private LinearLayout audioLinear;//我的音频
    private LinearLayout activeLinear;//我的活动

    //我的店铺广场
    private LinearLayout mySquareLinear;//我的店铺广场
    private LinearLayout mySquareInfoLinear;//店铺广场介绍
    private LinearLayout shoppingMallLinear;//商城
    private LinearLayout headlinesLinear;//环球头条
    private LinearLayout applicationLinear;//应用大全
    private LinearLayout personalCenterLinear;//个人中心
    private LinearLayout waitLinear;//敬请期待
    /**
     * Filler view that is visible only while the square tab is selected. selectSquareTab sizes it
     * to the screen width and the remaining panel height, and any drag on the scroll view hides it
     * again.
     */
    private View viewBottom;//敬请期待 底部覆盖

    // 首页轮播图页集合
    private ArrayList<BannerItem> bannerItems;

    /**
     * Shared slot for intents. initData reads the launch intent from it, and later click handlers
     * overwrite it with the intent they start.
     */
    private Intent intent;
    /**
     * Holds the full address description from the location fix (getAddress), not only a city.
     * uploadAddress stores it as the shop's full address.
     */
    private String city;
    /**
     * Street from the same fix. uploadAddress sends it as the address content, so the listener
     * sets it before it calls uploadLocation.
     */
    private String street;

    /**
     * Current shop profile. onResume loads it from preferences and requestShopInfo replaces it.
     * While it is null, or its status is anything other than "open", the gated clicks call
     * showShopClosed.
     */
    private Shop shopInfo;//店铺信息
    /**
     * Self-media part of the latest home statistics. It stays null until requestHomeInfo succeeds;
     * until then, previewing and sharing the media do nothing.
     */
    private HomeMedia mediaInfo;//自媒体信息
    /**
     * Links for the square tiles, taken from the home statistics. While it is null,
     * onShopLinkClick shows a server-failure toast.
     */
    private HomeSquare shopLinks;//运营商入口信息

    //是否在滑动
    private boolean isScrolling;

    /**
     * Registered in initData and unregistered in onDestroy, so exactly one receiver exists per
     * creation.
     */
    private MessageReceiver messageReceiver;

    // 店铺头像加载配置项
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon)
            .showImageOnFail(R.drawable.icon)
            .showImageForEmptyUri(R.drawable.icon)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100))//设置成圆角图片
            .build();

    // 声明定位客户端对象
    public AMapLocationClient locationClient = null;
    // 声明定位参数对象
    public AMapLocationClientOption locationOption = null;

    /**
     * All setup goes through initViews, which calls initData at its end. The order is therefore
     * layout, view lookups, listeners, then network and location startup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * setContentView must run before any findViewById here. The casts assume each id in the layout
     * has the type it is cast to.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_home);

        // 首页顶部
        titleBar = findViewById(R.id.home_title_bar);
        messageIcon = (ImageView) findViewById(R.id.title_message);// 右上角消息图标
        shareIcon = (ImageView) findViewById(R.id.title_share);// 右上角设置图标
        scrollView = (ScrollView) findViewById(R.id.scrollview);// 顶级滑动布局
        contentLayout = (LinearLayout) findViewById(R.id.linear_layout);// 一级线性布局
        shopInfoTopView = findViewById(R.id.shopinfo_topview);// 店铺信息头部控件
        signImage = (ImageView) findViewById(R.id.signs_imageview);//公告背景图
        shopHeadImage = (CircleImageView) findViewById(R.id.shop_head_image);//店铺头像
        shopNameText = (TextView) findViewById(R.id.shop_name_text);//店铺名称
        followNumText = (TextView) findViewById(R.id.follow_num_text);//关注人数
        collectionNumText = (TextView) findViewById(R.id.collection_num_text);//收藏人数

        // 顶部导航栏
        layoutModuleInvis = (LinearLayout) findViewById(R.id.layout_module_invis);//滑动不可切换导航布局
        noScrollMyShopRb = (RadioButton) findViewById(R.id.no_scroll_my_shop_rb);//我的店铺
        noScrollMyMediaRb = (RadioButton) findViewById(R.id.no_scroll_my_media_rb);//我的自媒体
        noScrollMySquareRb = (RadioButton) findViewById(R.id.no_scroll_my_square_rb);//商店广场
        noScrollOneView = findViewById(R.id.no_scroll_one_view);//滑动不可切换 我的店铺指示
        noScrollTwoView = findViewById(R.id.no_scroll_two_view);//滑动不可切换 我的自媒体指示
        noScrollThreeView = findViewById(R.id.no_scroll_three_view);//滑动不可切换 商店广场指示

        flowLayout = (LinearLayout) findViewById(R.id.layout_module_flow_llay);//悬浮导航栏布局
        myShopRb = (RadioButton) findViewById(R.id.my_shop_rb);//我的店铺
        myMediaRb = (RadioButton) findViewById(R.id.my_media_rb);//我的自媒体
        mySquareRb = (RadioButton) findViewById(R.id.my_square_rb);//商店广场
        oneView = findViewById(R.id.one_view);//我的店铺指示
        twoView = findViewById(R.id.two_view);//我的自媒体指示
        threeView = findViewById(R.id.three_view);//商店广场指示

        //我的店铺
        myShopLinear = (LinearLayout) findViewById(R.id.my_shop_linear);//我的店铺
        myShopNameText = (TextView) findViewById(R.id.my_shop_name_text);//店铺名称Text
        aboutShopLinear = (LinearLayout) findViewById(R.id.about_shop_linear);//我的店铺布局
        previewShopLinear = (LinearLayout) findViewById(R.id.preview_shop_linear);//预览我的店铺
        shareShopLinear = (LinearLayout) findViewById(R.id.share_shop_linear);//分享我的店铺
        invitePartnerLinear = (LinearLayout) findViewById(R.id.invite_partner_linear);//邀请合伙人
        recruitLinear = (LinearLayout) findViewById(R.id.recruit_linear);//招募供应商
        shopLinear = (LinearLayout) findViewById(R.id.shop_linear);//店铺设置
        goodsLinear = (LinearLayout) findViewById(R.id.goods_linear);//宝贝管理
        lookGoodsLinear = (LinearLayout) findViewById(R.id.look_goods_linear);//看货源
        lookGoodsImage = (ImageView) findViewById(R.id.look_goods_image);//看货源图标
        lookGoodsText = (TextView) findViewById(R.id.look_goods_text);//看货源文冰
        supplierLinear = (LinearLayout) findViewById(R.id.supplier_linear);//我的供货商
        supplierText = (TextView) findViewById(R.id.supplier_text);//供应商标题
        partnerLinear = (LinearLayout) findViewById(R.id.partner_linear);//我的好朋友
        customerLinear = (LinearLayout) findViewById(R.id.customer_linear);//我的买家
        promotionLinear = (LinearLayout) findViewById(R.id.promotion_linear);//推广计划
        orderLinear = (LinearLayout) findViewById(R.id.order_linear);//订单管理
        incomeLinear = (LinearLayout) findViewById(R.id.income_linear);//我的收益
        bannerLinear = (LinearLayout) findViewById(R.id.banner_linear);//首页轮播图旋转器布局
        bannerView = (BannerView) findViewById(R.id.bannerview);//首页轮播图布局

        //我的自媒体
        myMediaLinear = (LinearLayout) findViewById(R.id.my_media_linear);//我的自媒体
        myMediaText = (TextView) findViewById(R.id.my_media_text);//自媒体名称
        aboutMediaLinear = (LinearLayout) findViewById(R.id.about_media_linear);//我的自媒体
        previewMediaLinear = (LinearLayout) findViewById(R.id.preview_media_linear);//预览自媒体
        shareMediaLinear = (LinearLayout) findViewById(R.id.share_media_linear);//分享自媒体
        qrcodeLinear = (LinearLayout) findViewById(R.id.qrcode_linear);//二维码
        mediaLinear = (LinearLayout) findViewById(R.id.media_linear);//自媒体设置
        fansLinear = (LinearLayout) findViewById(R.id.fans_linear);//自媒体粉丝
        materialLinear = (LinearLayout) findViewById(R.id.material_linear);//我的素材
        articleLinear = (LinearLayout) findViewById(R.id.article_linear);//我的文章
        audioLinear = (LinearLayout) findViewById(R.id.audio_linear);//我的音频
        activeLinear = (LinearLayout) findViewById(R.id.active_linear);//我的活动

        //我的店铺广场
        mySquareLinear = (LinearLayout) findViewById(R.id.my_square_linear);//我的店铺广场
        mySquareInfoLinear = (LinearLayout) findViewById(R.id.my_square_info_linear);//店铺广场介绍
        shoppingMallLinear = (LinearLayout) findViewById(R.id.shoppingmall_linear);//商城
        headlinesLinear = (LinearLayout) findViewById(R.id.headlines_linear);//环球头条
        applicationLinear = (LinearLayout) findViewById(R.id.application_linear);//应用大全
        personalCenterLinear = (LinearLayout) findViewById(R.id.personalcenter_linear);//个人中心
        waitLinear = (LinearLayout) findViewById(R.id.wait_linear);//敬请期待
        viewBottom = (View) findViewById(R.id.view_bottom);//敬请期待 底部覆盖
        initData();
    }

    /**
     * Runs once per creation, at the end of initViews, so every view field it touches is already
     * bound.
     */
    @Override
    protected void initData() {
        // 顶部右上角区域设置监听
        messageIcon.setOnClickListener(this);//右上角消息图标
        shareIcon.setOnClickListener(this);//右上角设置图标

        // 我的店铺区域设置监听
        previewShopLinear.setOnClickListener(this);//预览我的店铺
        shareShopLinear.setOnClickListener(this);//分享我的店铺
        invitePartnerLinear.setOnClickListener(this);//邀请合伙人
        recruitLinear.setOnClickListener(this);//招募供应商
        shopLinear.setOnClickListener(this);//店铺设置
        goodsLinear.setOnClickListener(this);//宝贝管理
        lookGoodsLinear.setOnClickListener(this);//看货源
        supplierLinear.setOnClickListener(this);//我的供货商
        partnerLinear.setOnClickListener(this);//我的好朋友
        customerLinear.setOnClickListener(this);//我的买家
        promotionLinear.setOnClickListener(this);//推广计划
        orderLinear.setOnClickListener(this);//订单管理
        incomeLinear.setOnClickListener(this);//我的收益

        //我的自媒体区域设置监听
        previewMediaLinear.setOnClickListener(this);//预览自媒体
        shareMediaLinear.setOnClickListener(this);//分享自媒体
        qrcodeLinear.setOnClickListener(this);//二维码
        mediaLinear.setOnClickListener(this);//自媒体设置
        fansLinear.setOnClickListener(this);//自媒体粉丝
        materialLinear.setOnClickListener(this);//我的素材
        articleLinear.setOnClickListener(this);//我的文章
        audioLinear.setOnClickListener(this);//我的音频
        activeLinear.setOnClickListener(this);//我的活动

        //我的店铺广场区域设置监听
        shoppingMallLinear.setOnClickListener(this);//商城
        headlinesLinear.setOnClickListener(this);//环球头条
        applicationLinear.setOnClickListener(this);//应用大全
        personalCenterLinear.setOnClickListener(this);//个人中心
        waitLinear.setOnClickListener(this);//敬请期待

        //滑动不可切换导航 选中监听
        noScrollMyShopRb.setOnClickListener(this);//我的店铺
        noScrollMyMediaRb.setOnClickListener(this);//我的自媒体
        noScrollMySquareRb.setOnClickListener(this);//商店广场

        //悬浮导航栏 选中监听
        myShopRb.setOnClickListener(this);//我的店铺
        myMediaRb.setOnClickListener(this);//我的自媒体
        mySquareRb.setOnClickListener(this);//商店广场

        // 滑动监听
        scrollView.setOnTouchListener(this);

        // Sends the version request on every creation. A newer build on the server opens the
        // update dialog from the response.
        checkVersion();//版本更新

        intent = getIntent();
        // The default of -1 means the launch intent carried no type extra. Only types 1, 2 and 3
        // ask the server whether to jump to the recommendation screen.
        int type = intent.getIntExtra("type", -1);
        if (type == 1 || type == 2 || type == 3) {
            requestRecommend();
        }

        // The receiver is registered before location starts. onDestroy tears down both of them.
        registerMessageReceiver();
        // Starts a continuous high-accuracy location client with a 2000 ms interval and address
        // lookup. The listener stops it after the first fix whose error code is 0.
        initLocation();

        //手机分辨率适配
        screenScale = DisplayUtils.getScreenWidth(this) / 720f;
    }

    // 获取悬浮店铺信息区域高度
    private int getShopTopHeight() {
        // Scroll target for the shop tab on the floating bar: the header height plus 1 dp. The
        // my_shop_rb branch of onClick animates the scroll up to this value.
        return shopInfoTopView.getMeasuredHeight() + DisplayUtils.dpToPx(this, 1);
    }

    // 获取我的店铺滑动区域高度
    private int getFlowScrollHeight() {
        // Scroll offset of the media section: the sum of the header, shop section, shop tiles and
        // banner heights, plus 8 dp. It uses measured heights, so before the first layout pass
        // only the dp margin remains.
        return shopInfoTopView.getMeasuredHeight() +
                myShopLinear.getMeasuredHeight() +
                aboutShopLinear.getMeasuredHeight() +
                bannerLinear.getMeasuredHeight() +
                DisplayUtils.dpToPx(this, 8);
    }

    // 获取商店广场滑动区域高度
    private int getSquareScrollHeight() {
        // The same sum as getFlowScrollHeight plus the two media sections, with 16 dp instead of
        // 8. selectSquareTab scrolls toward this offset.
        return shopInfoTopView.getMeasuredHeight() +
                myShopLinear.getMeasuredHeight() +
                aboutShopLinear.getMeasuredHeight() +
                bannerLinear.getMeasuredHeight() +
                myMediaLinear.getMeasuredHeight() +
                aboutMediaLinear.getMeasuredHeight() +
                DisplayUtils.dpToPx(this, 16);
    }

    // 获取商店广场显示区域高度
    private int getSquarePanelHeight() {
        // 获取标题导航栏的高度
        int navigateHeight = titleBar.getMeasuredHeight();
        // 获取导航栏的高度
        int tabLayoutHeight = layoutModuleInvis.getMeasuredHeight();
        // 获取商店广场区域的高度
        int mySquareHeight = mySquareLinear.getMeasuredHeight();
        // 获取商店广场介绍区域的高度
        int mySquareInfoHeight = mySquareInfoLinear.getMeasuredHeight();
        // 计算商店广场显示的高度
        int height = DisplayUtils2.getScreenHeight(this)
                - DisplayUtils2.getStatusBarHeight(this) - navigateHeight
                - tabLayoutHeight - mySquareHeight - mySquareInfoHeight
                - DisplayUtils.dpToPx(this, 5);
        // Gives what is left of the screen below the status bar, title bar, tab bar, square
        // section and its intro, minus 5 dp. Example: a 1920 px screen with a 60 px status bar,
        // 120 px title, 100 px tabs, 400 px square, 200 px intro and 5 dp = 15 px gives 1920 − 60
        // − 120 − 100 − 400 − 200 − 15 = 1025 px.
        return height;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_MOVE matters here: any drag on the scroll view hides the square filler.
        // Returning false leaves the event to the ScrollView, so normal scrolling still happens.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (viewBottom.isShown()) {
                    viewBottom.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return false;
    }

    //店铺信息
    private void requestShopInfo() {
        // Loads the shop profile. On status 0 the profile is parsed, cached under "shopInfo" and
        // drawn. Status 1 opens login with an expiry toast. Any other value, including −1 when
        // statusCode is absent, shows the server msg as a toast, which is empty if msg is missing.
        OkHttpClientManager.getBuilder().url("https://api.storefront.example/shop/manager").build()
                .enqueue(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "shopInfo", response);
                        JSONObject jsonInfo = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonInfo, "statusCode", -1);
                        String msg = "";
                        switch (statusCode) {
                            case 0:
                                if (jsonInfo != null) {
                                    shopInfo = JsonParser2.parseShopInfo(jsonInfo);
                                    // This cache is what onResume reads back on the next resume
                                    // and what showShopClosed erases.
                                    PreferenceUtils.putObject(HomeActivity.this, "shopInfo", shopInfo);
                                    showShopInfo(shopInfo);
                                }
                                break;

                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;

                            default:
                                msg = JsonUtils.getString(jsonInfo, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }


    // 首页相关数据
    private void requestHomeInfo() {
        // Loads the counters, self-media info, banners and square links. Status codes are handled
        // as in requestShopInfo, but nothing is cached in preferences.
        OkHttpClientManager.getBuilder().url("https://api.storefront.example/shop/manager/index-statistics").build()
                .enqueue(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        showToast(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(TAG, "homeInfo", response);
                        dismissProgress();
                        JSONObject jsonInfo = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonInfo, "statusCode", -1);
                        String msg = "";
                        switch (statusCode) {
                            case 0:
                                if (jsonInfo != null) {
                                    // showStatistics also stores mediaInfo and shopLinks, which
                                    // the later media and square clicks depend on.
                                    HomeData homeInfo = JsonParser2.parseHomeData(jsonInfo);
                                    showStatistics(homeInfo);
                                }
                                break;

                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;

                            default:
                                msg = JsonUtils.getString(jsonInfo, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    // 显示店铺信息
    private void showShopInfo(Shop shopInfo) {
        // 显示店铺头像
        ImageLoader.getInstance().displayImage(shopInfo.getHeadImg(), shopHeadImage, displayOptions);
        // 显示店铺公告背景
        ImageLoader.getInstance().displayImage(shopInfo.getBanner(), signImage);
        // 显示店铺首页布局
        contentLayout.setVisibility(View.VISIBLE);
        // 显示打码后的用户名
        String phone = "";
        // Keeps the first 3 and last 4 characters and puts four asterisks between them. An
        // 11-character value therefore keeps its length, with its middle four characters hidden.
        // An empty username leaves the previous text.
        if (!StringUtils.isEmpty(shopInfo.getUsername())) {
            String str_start = shopInfo.getUsername().substring(0, 3);
            String str_end = shopInfo.getUsername().substring(shopInfo.getUsername().length() - 4);
            phone = str_start + "****" + str_end;
            shopNameText.setText(phone);
        }
        // 显示我的店铺名称
        if (!StringUtils.isEmpty(shopInfo.getName())) {
            // Names longer than 16 characters are cut to 16 and get "..." appended, so a
            // 20-character name shows as 19 characters. Names of 16 or fewer characters show
            // unchanged.
            if (shopInfo.getName().length() > 16) {
                String str = shopInfo.getName().substring(0, 16) + "...";
                myShopNameText.setText(str);
            } else {
                myShopNameText.setText(shopInfo.getName());
            }
        }
        // 判断是否是供应商
        if (shopInfo.isSupplier()) {
            // 供应商
            recruitLinear.setVisibility(View.VISIBLE);
            // Supplier shops show the recruit tile and reuse the look-goods and supplier tiles
            // under other labels. onLookGoods and onSupplier branch on the same isSupplier flag,
            // so each label matches the screen it opens. Non-suppliers get the recruit tile hidden
            // and the default labels.
            lookGoodsImage.setImageResource(R.drawable.my_setting_commission);
            lookGoodsText.setText("佣金设置");
            supplierText.setText("我的代理商");
        } else {
            // 非供应商
            recruitLinear.setVisibility(View.GONE);
            lookGoodsImage.setImageResource(R.drawable.my_setting_look);
            lookGoodsText.setText("找货源");
            supplierText.setText("我的供货商");
        }
    }

    // 显示关注人数 收藏人数 绑定自媒体信息 绑定banner数据
    private void showStatistics(HomeData homeInfo) {
        // A null result leaves every counter, the media name, the banners and the square links
        // unchanged.
        if (homeInfo != null) {
            // 显示关注人数
            long follow = homeInfo.getAttentionTotal();
            // Counts above 99999 show a fixed string resource. Otherwise the number is followed by
            // the followers suffix; for example, 1234 shows as "1234" plus that suffix. The
            // favorites count below uses the same rule.
            if (follow > 99999) {
                followNumText.setText(R.string.one_hundred_thousand_plus);
            } else {
                followNumText.setText(String.valueOf(follow + "人已关注"));
            }
            // 显示收藏人数
            long collection = homeInfo.getFavoriteTotal();
            if (collection > 99999) {
                collectionNumText.setText(R.string.one_hundred_thousand_plus);
            } else {
                collectionNumText.setText(String.valueOf(collection + "人已收藏"));
            }
            // 绑定自媒体信息
            mediaInfo = homeInfo.getHomeMedia();
            // The media name wins when present and is also saved under "media_name". Otherwise the
            // shop name is shown, truncated by the same 16-character rule. If neither name exists,
            // the old text stays.
            if (mediaInfo != null && !StringUtils.isEmpty(mediaInfo.getMediaName())) {
                PreferenceUtils.putString(this, "media_name", mediaInfo.getMediaName());
                if (mediaInfo.getMediaName().length() > 16) {
                    String str = mediaInfo.getMediaName().substring(0, 16) + "...";
                    myMediaText.setText(str);
                } else {
                    myMediaText.setText(mediaInfo.getMediaName());
                }
            } else if (shopInfo != null && !StringUtils.isEmpty(shopInfo.getName())) {
                if (shopInfo.getName().length() > 16) {
                    String str = shopInfo.getName().substring(0, 16) + "...";
                    myMediaText.setText(str);
                } else {
                    myMediaText.setText(shopInfo.getName());
                }
            }
            // 绑定banner数据
            showBanner(homeInfo.getBannerList());
            // 绑定店铺运行信息
            shopLinks = homeInfo.getHomeSquare();
        }
    }

    // 显示轮播图信息
    private void showBanner(ArrayList<BannerItem> list) {
        // A null or empty list hides the banner block and keeps the previous bannerItems.
        if (list != null && list.size() > 0) {
            // bannerItems is kept because onBannerClick maps a position back to its item. The
            // banner view itself receives only the image URLs, in the same order.
            bannerItems = list;
            List<String> listImgs = new ArrayList<String>();
            for (int i = 0; i < bannerItems.size(); i++) {
                listImgs.add(bannerItems.get(i).getImageUrl());
            }
            // 绑定
            bannerView.setData(new BannerViewFactory() {
                @Override
                public Object createViewHolder() {
                    return newViewHolder();
                }

                public BannerViewHolder newViewHolder() {
                    return new BannerViewHolder();
                }
            }, listImgs);
            // The first drawable is the unselected dot and the second is the selected one.
            bannerView.setIndicatorDrawables(new int[]{R.drawable.common_banner_point_unselect,
                    R.drawable.common_banner_point_select});
            // The listener is attached only here, after bannerItems has been assigned, so clicks
            // coming from the banner find the list set.
            bannerView.setOnBannerClickListener(this);
            bannerView.setIndicatorAlign(BannerView.IndicatorAlign.ALIGN_PARENT_RIGHT);
            // Auto-play interval in milliseconds, one slide every 5 seconds. onPause stops the
            // auto-play.
            bannerView.setInterval(5000);
            bannerLinear.setVisibility(View.VISIBLE);
        } else {
            bannerLinear.setVisibility(View.GONE);
        }
    }

    // 轮播图点击监听
    @Override
    public void onBannerClick(int position) {
        // The position must fall inside the current list. Type 1 needs a non-empty URL and type 0
        // a non-empty book id. Any other type, or an empty field, does nothing.
        if (position < bannerItems.size()) {
            BannerItem bannerItem = bannerItems.get(position);
            // 类型，0-书籍，1-url
            if (bannerItem.getType() == 1 && !StringUtils.isEmpty(bannerItem.getUrl())) {
                // url地址相应，跳转到H5页面
                Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", bannerItem.getUrl());
                startActivity(intent);
            } else if (bannerItem.getType() == 0 && !StringUtils.isEmpty(bannerItem.getBookId())) {
                // id地址相应，跳转到书籍详情页面
                Intent intent = new Intent(HomeActivity.this, BookDetailActivity.class);
                // The book id is stored as a string and is sent to the detail screen as an int
                // extra named "id".
                int id = Integer.parseInt(bannerItem.getBookId());
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    }

    /**
     * Called only when the launch intent carried type 1, 2 or 3. A true isRecommend opens the
     * recommendation screen, and a missing data object or flag counts as false. Failures are only
     * logged, with no toast.
     */
    private void requestRecommend() {
        OkHttpClientManager.getBuilder().url("https://api.storefront.example/merchandise/manager/merchandise-recommend").build()
                .enqueue(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        String msg = "";
                        switch (statusCode) {
                            case 0:
                                JSONObject dataJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                                boolean isRecommend = dataJson.optBoolean("isRecommend");
                                LogUtils.logBooleanError(TAG, "isRecommend", isRecommend);
                                if (isRecommend) {
                                    openActivity(GoodRecomActivity.class);
                                }
                                break;

                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Inline tab buttons go straight to the select methods, while
        // floating tab buttons first sync the inline bar and then call them. The mall, headlines
        // and personal-center tiles share onShopLinkClick, which picks the URL from the same id.
        switch (v.getId()) {
            case R.id.title_message:
                onMessageClick();
                break;
            case R.id.title_share:
                onSettingClick();
                break;
            case R.id.no_scroll_my_shop_rb://不可滑动 我的店铺
                selectShopTab();
                break;
            case R.id.no_scroll_my_media_rb://不可滑动 我的自媒体
                selectMediaTab();
                break;
            case R.id.no_scroll_my_square_rb://不可滑动 商店广场
                selectSquareTab();
                break;
            //我的店铺区域
            case R.id.preview_shop_linear:
                onPreviewShop();
                break;
            case R.id.share_shop_linear:
                onShareShop();
                break;
            case R.id.invite_partner_linear:
                onInvitePartner();
                break;
            case R.id.recruit_linear:
                onRecruit();
                break;
            case R.id.shop_linear:
                onShopSetting();
                break;
            case R.id.goods_linear:
                onGoods();
                break;
            case R.id.look_goods_linear:
                onLookGoods();
                break;
            case R.id.supplier_linear:
                onSupplier();
                break;
            case R.id.partner_linear:
                onPartner();
                break;
            case R.id.customer_linear:
                onCustomer();
                break;
            case R.id.promotion_linear:
                onPromotion();
                break;
            case R.id.order_linear:
                onOrder();
                break;
            case R.id.income_linear:
                onIncome();
                break;
            //我的自媒体区域
            case R.id.preview_media_linear:
                onPreviewMedia();
                break;
            case R.id.share_media_linear:
                onShareMedia();
                break;
            case R.id.qrcode_linear:
                onQrcode();//二维码
                break;
            case R.id.media_linear:
                onMediaSetting();
                break;
            case R.id.fans_linear:
                onFans();
                break;
            case R.id.audio_linear:
                onAudio();
                break;
            case R.id.article_linear:
                onArticle();
                break;
            case R.id.active_linear:
                onActive();
                break;
            //我的店铺广场
            case R.id.shoppingmall_linear:
                onShopLinkClick(v);
                break;
            case R.id.headlines_linear:
                onShopLinkClick(v);
                break;
            case R.id.application_linear:
                // The app-list and wait tiles open their screens without the open-shop check that
                // gates the other square tiles.
                openActivity(AppListActivity.class);
                break;
            case R.id.personalcenter_linear:
                onShopLinkClick(v);
                break;
            case R.id.wait_linear:
                openActivity(HomesActivity.class);
                break;
            //顶部悬浮 我的店铺 选中
            case R.id.my_shop_rb:
                // Ignores the tap when the shop indicator of the floating bar is already on
                // screen, so repeated taps do not restart the scroll. isShown also requires every
                // ancestor to be visible, not only the view itself.
                if (oneView.getVisibility() == View.VISIBLE && oneView.isShown()) {
                    return;
                }
                // Mirrors the choice on the inline bar: checks its button, moves its indicator and
                // recolors both bars. selectShopTab then updates the floating bar.
                noScrollMyShopRb.setChecked(true);
                noScrollOneView.setVisibility(View.VISIBLE);
                noScrollTwoView.setVisibility(View.INVISIBLE);
                noScrollThreeView.setVisibility(View.INVISIBLE);
                noScrollMyShopRb.setTextColor(getResources().getColor(R.color.common_orange));
                myShopRb.setTextColor(getResources().getColor(R.color.common_orange));
                noScrollMyMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
                myMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
                noScrollMySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
                mySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
                viewBottom.setVisibility(View.GONE);
                // 补充悬浮导航位置左侧导航切换时的动画
                isScrolling = true;
                // Posts one scrollTo per pixel, each delayed by its own offset in milliseconds.
                // For a 300 px target that makes 300 runnables, the last at 299 ms, so the jump
                // looks like a scroll. The height is recomputed on each loop test.
                Handler myShopHandler = new Handler();
                for (int i = 0; i < getShopTopHeight(); i++) {
                    final int scrollY = i;
                    myShopHandler.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, scrollY);
                        }
                    }, i);
                }
                // selectShopTab itself does not scroll. A shop tap on the inline bar therefore
                // leaves the scroll position where it is.
                selectShopTab();
                break;
            //我的自媒体
            case R.id.my_media_rb:
                // Same guard and inline-bar sync as the shop branch. The scroll itself comes from
                // selectMediaTab.
                if (twoView.getVisibility() == View.VISIBLE && twoView.isShown()) {
                    return;
                }
                noScrollMyMediaRb.setChecked(true);
                noScrollOneView.setVisibility(View.INVISIBLE);
                noScrollTwoView.setVisibility(View.VISIBLE);
                noScrollThreeView.setVisibility(View.INVISIBLE);
                noScrollMyShopRb.setTextColor(getResources().getColor(R.color.common_text44));
                myShopRb.setTextColor(getResources().getColor(R.color.common_text44));
                noScrollMyMediaRb.setTextColor(getResources().getColor(R.color.common_orange));
                myMediaRb.setTextColor(getResources().getColor(R.color.common_orange));
                noScrollMySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
                mySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
                viewBottom.setVisibility(View.GONE);
                selectMediaTab();
                break;
            //商店广场
            case R.id.my_square_rb:
                if (threeView.getVisibility() == View.VISIBLE && threeView.isShown()) {
                    return;
                }
                noScrollMySquareRb.setChecked(true);
                noScrollOneView.setVisibility(View.INVISIBLE);
                noScrollTwoView.setVisibility(View.INVISIBLE);
                noScrollThreeView.setVisibility(View.VISIBLE);
                noScrollMyShopRb.setTextColor(getResources().getColor(R.color.common_text44));
                myShopRb.setTextColor(getResources().getColor(R.color.common_text44));
                noScrollMyMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
                myMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
                noScrollMySquareRb.setTextColor(getResources().getColor(R.color.common_orange));
                mySquareRb.setTextColor(getResources().getColor(R.color.common_orange));
                // The filler is made visible here, and selectSquareTab then gives it its size.
                viewBottom.setVisibility(View.VISIBLE);
                selectSquareTab();
                break;
        }
    }

    // 选择我的店铺栏
    private void selectShopTab() {
        // The checked states of all three floating buttons are set by hand. Both bars are
        // recolored: orange for the chosen tab and the regular text color for the other two.
        if (!myShopRb.isChecked()) {
            myShopRb.setChecked(true);
        }
        myMediaRb.setChecked(false);
        mySquareRb.setChecked(false);
        oneView.setVisibility(View.VISIBLE);
        twoView.setVisibility(View.INVISIBLE);
        threeView.setVisibility(View.INVISIBLE);
        noScrollMyShopRb.setTextColor(getResources().getColor(R.color.common_orange));
        myShopRb.setTextColor(getResources().getColor(R.color.common_orange));
        noScrollMyMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
        myMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
        noScrollMySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
        mySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
        // The square filler is kept only while the square tab is active.
        viewBottom.setVisibility(View.GONE);
    }

    // 选择我的自媒体栏
    private void selectMediaTab() {
        if (!myMediaRb.isChecked()) {
            myMediaRb.setChecked(true);
        }
        myShopRb.setChecked(false);
        mySquareRb.setChecked(false);
        oneView.setVisibility(View.INVISIBLE);
        twoView.setVisibility(View.VISIBLE);
        threeView.setVisibility(View.INVISIBLE);
        noScrollMyShopRb.setTextColor(getResources().getColor(R.color.common_text44));
        myShopRb.setTextColor(getResources().getColor(R.color.common_text44));
        noScrollMyMediaRb.setTextColor(getResources().getColor(R.color.common_orange));
        myMediaRb.setTextColor(getResources().getColor(R.color.common_orange));
        noScrollMySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
        mySquareRb.setTextColor(getResources().getColor(R.color.common_text44));
        viewBottom.setVisibility(View.GONE);
        // 补充悬浮导航位置左侧导航切换时的动画
        isScrolling = true;
        // Ten scroll steps per millisecond here, because the delay is j / 10 with integer
        // division. A 1000 px offset posts 1000 runnables spread over 0 to 99 ms, so this tab
        // moves faster than the floating shop tab.
        Handler mediaHandler = new Handler();
        for (int j = 0; j < getFlowScrollHeight(); j++) {
            final int scrollY = j;
            mediaHandler.postDelayed(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, scrollY / 1);
                }
            }, j / 10);
        }
    }

    // 选择商店广场
    private void selectSquareTab() {
        // Same pattern as selectMediaTab, but it targets the square offset and also shows and
        // sizes the bottom filler.
        if (!mySquareRb.isChecked()) {
            mySquareRb.setChecked(true);
        }
        myShopRb.setChecked(false);
        myMediaRb.setChecked(false);
        oneView.setVisibility(View.INVISIBLE);
        twoView.setVisibility(View.INVISIBLE);
        threeView.setVisibility(View.VISIBLE);
        noScrollMyShopRb.setTextColor(getResources().getColor(R.color.common_text44));
        myShopRb.setTextColor(getResources().getColor(R.color.common_text44));
        noScrollMyMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
        myMediaRb.setTextColor(getResources().getColor(R.color.common_text44));
        noScrollMySquareRb.setTextColor(getResources().getColor(R.color.common_orange));
        mySquareRb.setTextColor(getResources().getColor(R.color.common_orange));
        viewBottom.setVisibility(View.VISIBLE);
        // Sized before scrolling, so the filler already has its final height when the square
        // section is brought up.
        ViewUtils.setViewSize(viewBottom, DisplayUtils.getScreenWidth(this), getSquarePanelHeight());
        // 补充悬浮导航位置左侧导航切换时的动画
        isScrolling = true;
        // Uses the same ten-steps-per-millisecond pacing, toward getSquareScrollHeight.
        Handler squareHander = new Handler();
        for (int i = 0; i < getSquareScrollHeight(); i++) {
            final int scrollY = i;
            squareHander.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, scrollY / 1);
                }
            }, i / 10);
        }
    }

    //地址上报
    private void uploadLocation(double longitude, double latitude) {
        // Sends the longitude as x and the latitude as y. On status 0 the data string is treated
        // as an area code and, when not empty, passed to uploadAddress. Failures and other
        // statuses are ignored.
        OkHttpClientManager.postBuilder().url("https://api.storefront.example/area/lbs")
                .addParam("x", String.valueOf(longitude))
                .addParam("y", String.valueOf(latitude)).build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logBooleanError(TAG, "onSuccess" + response, true);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                try {
                                    // getString throws JSONException when data is missing or null.
                                    // That case is caught and only printed, so no address is
                                    // uploaded.
                                    String areaCode = json.getString("data");
                                    if (!StringUtils.isEmpty(areaCode)) {
                                        uploadAddress(areaCode);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Second step of the address upload: posts the current street as content together with the
     * area code. On status 0 it patches the cached shop profile with the area code and the full
     * address held in city, then writes it back under "shopInfo".
     */
    private void uploadAddress(final String area) {
        OkHttpClientManager.postBuilder().
                url("https://api.storefront.example/shop/manager/contact-information/address")
                .addParam("content", street)
                .addParam("area", area)
                .build().enqueue(new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logBooleanError(TAG, "onSuccess" + response, true);
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                switch (statusCode) {
                    case 0:
                        // Works on the copy from UserSession, not on the shopInfo field. The field
                        // therefore sees the new address only once onResume reloads the cache or
                        // requestShopInfo replaces it.
                        Shop shopInfo = UserSession.getShopInfo(HomeActivity.this);
                        shopInfo.setAddressCode(area);
                        shopInfo.setFullAddress(city);
                        PreferenceUtils.putObject(HomeActivity.this, "shopInfo", shopInfo);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 右上角消息点击事件监听
    private void onMessageClick() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // The message center opens only for a shop whose status is "open". The same check
            // guards every shop and media tile below.
            openActivity(MessageCenterActivity.class);
        } else {
            // showShopClosed also clears the cached shop and returns to login after one second.
            showShopClosed();
        }
    }

    // 右上角设置点击事件监听
    private void onSettingClick() {
        // Settings can be reached whatever the shop status is.
        openActivity(SystemSettingActivity.class);
    }

    // 预览我的店铺点击事件监听
    private void onPreviewShop() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Previewing needs a non-empty preview link; without one the tap does nothing.
            if (!StringUtils.isEmpty(shopInfo.getPreviewLink())) {
                intent = new Intent(HomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", shopInfo.getPreviewLink());
                startActivity(intent);
            }
        } else {
            showShopClosed();
        }
    }

    // 分享我的店铺点击事件监听
    private void onShareShop() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Shares the shop link, with the shop name as the title and the head image as the
            // picture.
            intent = new Intent(HomeActivity.this, ShareActivity.class);
            intent.putExtra("share_title", shopInfo.getName());
            // An empty notice falls back to the default share text resource.
            if (!StringUtils.isEmpty(shopInfo.getNotice())) {
                intent.putExtra("share_content", shopInfo.getNotice());
            } else {
                intent.putExtra("share_content",
                        getResources().getString(R.string.share_notice_default));
            }
            intent.putExtra("share_url", shopInfo.getLink());
            intent.putExtra("share_image", shopInfo.getHeadImg());
            // share_from is 1 here and in onRecruit, while onShareMedia passes 3.
            intent.putExtra("share_from", 1);
            startActivity(intent);
        } else {
            showShopClosed();
        }
    }

    // 邀请合伙人点击事件监听
    private void onInvitePartner() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(InvitedShareActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 招募供应商点击事件监听
    private void onRecruit() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Only supplier shops share a recruit link. For other open shops the tap does nothing,
            // which fits showShopInfo hiding this tile for them.
            if (shopInfo.isSupplier()) {
                intent = new Intent(HomeActivity.this, ShareActivity.class);
                intent.putExtra("share_title", shopInfo.getName());
                if (!StringUtils.isEmpty(shopInfo.getNotice())) {
                    intent.putExtra("share_content", shopInfo.getNotice());
                } else {
                    intent.putExtra("share_content",
                            getResources().getString(R.string.share_notice_default));
                }
                intent.putExtra("share_url", shopInfo.getRecruitLink());
                intent.putExtra("share_image", shopInfo.getHeadImg());
                intent.putExtra("share_from", 1);
                startActivity(intent);
            }
        } else {
            showShopClosed();
        }
    }

    // 我的店铺设置点击事件监听
    private void onShopSetting() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(ShopSettingActivity.class);
        } else {
            showShopClosed();
        }
    }


    // 宝贝管理点击事件监听
    private void onGoods() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Suppliers and non-suppliers manage their goods on different screens.
            if (shopInfo.isSupplier()) {
                openActivity(GoodSupplierActivity.class);
            } else {
                openActivity(GoodAgentActivity.class);
            }
        } else {
            showShopClosed();
        }
    }

    // 看货源点击事件监听
    private void onLookGoods() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            if (shopInfo != null) {
                // Supplier shops see this tile labelled as commission settings (see showShopInfo),
                // so they go to the commission screen instead of the supply search.
                if (shopInfo.isSupplier()) {
                    openActivity(CommissionSetActivity.class);
                } else {
                    openActivity(LookSupplyActivity.class);
                }
            }
        } else {
            showShopClosed();
        }
    }

    // 我的供货商点击事件监听
    private void onSupplier() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Suppliers see this tile as their agents and go to agent management. Other shops see
            // their suppliers.
            if (shopInfo != null && shopInfo.isSupplier()) {
                openActivity(AgentManagerActivity.class);
            } else {
                openActivity(MySupplierActivity.class);
            }
        } else {
            showShopClosed();
        }
    }

    // 我的好朋友点击事件监听
    private void onPartner() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(MyInvitedActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 我的买家点击事件监听
    private void onCustomer() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(BuyerActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 推广计划点击事件监听
    private void onPromotion() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(PromotionActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 订单管理点击事件监听
    private void onOrder() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(OrderListActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 我的收益点击事件监听
    private void onIncome() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(MyIncomeActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 预览我的自媒体事件监听
    private void onPreviewMedia() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Previewing and sharing the media both need mediaInfo from requestHomeInfo with a
            // non-empty share link. Until that data arrives the tap does nothing.
            if (mediaInfo != null && !StringUtils.isEmpty(mediaInfo.getShareSelfMedia())) {
                intent = new Intent(HomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", mediaInfo.getShareSelfMedia());
                startActivity(intent);
            }
        } else {
            showShopClosed();
        }
    }

    // 分享自媒体事件监听
    private void onShareMedia() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            if (mediaInfo != null && !StringUtils.isEmpty(mediaInfo.getShareSelfMedia())) {
                intent = new Intent(HomeActivity.this, ShareActivity.class);
                String shareTitle = "";
                String shareContent = "";
                // The title falls back to the shop name, and the content to a default string
                // resource, when the media name or manifesto is empty.
                if (!StringUtils.isEmpty(mediaInfo.getMediaName())) {
                    shareTitle = mediaInfo.getMediaName();
                } else {
                    shareTitle = shopInfo.getName();
                }
                if (!StringUtils.isEmpty(mediaInfo.getManifesto())) {
                    shareContent = mediaInfo.getManifesto();
                } else {
                    shareContent = getResources().getString(
                            R.string.home_page_media_share_default);
                }
                intent.putExtra("share_title", shareTitle);
                intent.putExtra("share_content", shareContent);
                intent.putExtra("share_url", mediaInfo.getShareSelfMedia());
                intent.putExtra("share_image", shopInfo.getHeadImg());
                intent.putExtra("share_from", 3);
                startActivity(intent);
            }
        } else {
            showShopClosed();
        }
    }

    private void onQrcode() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            if (mediaInfo != null) {
            }
        } else {
            showShopClosed();
        }
    }

    // 自媒体设置事件监听
    private void onMediaSetting() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(MediaSettingActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 自媒体粉丝事件监听
    private void onFans() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(FansManagerActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 我的音频事件监听
    private void onAudio() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(MyAudioActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 我的文章事件监听
    private void onArticle() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(MyArticleActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 我的活动事件监听
    private void onActive() {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            openActivity(MyActiveActivity.class);
        } else {
            showShopClosed();
        }
    }

    // 商店广场分区事件监听
    private void onShopLinkClick(View v) {
        // 判断行栈是否开通
        if (shopInfo != null && "open".equals(shopInfo.getStatus())) {
            // Null links mean the home statistics have not arrived yet or carried no square data.
            if (shopLinks == null) {
                showToastById(R.string.fail_server);
            } else {
                String url = "";
                // Picks the link for the tapped tile by view id. An id outside the three cases, or
                // an empty link, leaves url empty, which shows the same server-failure toast.
                switch (v.getId()) {
                    case R.id.shoppingmall_linear:
                        if (!StringUtils.isEmpty(shopLinks.getMall())) {
                            url = shopLinks.getMall();
                        }
                        break;
                    case R.id.headlines_linear:
                        if (!StringUtils.isEmpty(shopLinks.getHeadlines())) {
                            url = shopLinks.getHeadlines();
                        }
                        break;
                    case R.id.personalcenter_linear:
                        if (!StringUtils.isEmpty(shopLinks.getMyCore())) {
                            url = shopLinks.getMyCore();
                        }
                        break;
                }
                if (!StringUtils.isEmpty(url)) {
                    intent = new Intent(HomeActivity.this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    showToastById(R.string.fail_server);
                }
            }
        } else {
            showShopClosed();
        }
    }

    // 显示行栈关闭相应
    private void showShopClosed() {
        // Reached for a shop that is not open and also when no shop profile is loaded. Clearing
        // the cached profile makes the next onResume send the user to login.
        showToastById(R.string.please_shop_close);
        PreferenceUtils.putObject(this, "shopInfo", null);
        Handler handler = new Handler();
        // The return to login is posted 1000 ms after the toast is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance().returnToLogin(HomeActivity.this);
            }
        }, 1000);
    }

    //刷新店铺信息
    @Override
    protected void onResume() {
        // Every resume refetches the shop info, the home statistics and the notice counts, so
        // returning from any child screen refreshes the page.
        isForeground = true;
        requestShopInfo();
        requestHomeInfo();
        // While those requests are in flight, the cached profile is read right away, with the
        // current field as the fallback. Without a profile the user is sent to login.
        shopInfo = PreferenceUtils.getObject(this, "shopInfo", shopInfo);
        if (shopInfo == null) {
            AppManager.getInstance().returnToLogin(this);
        }
        requestMessageCount();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Banner auto-play is stopped only when a banner has been bound.
        isForeground = false;
        super.onPause();

        if (bannerView != null) {
            if (bannerItems != null && bannerItems.size() > 0) {
                bannerView.stopAutoPlay();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initData. The location client is stopped, destroyed and set
        // to null, so the listener's stopLocation call is skipped afterwards.
        unregisterReceiver(messageReceiver);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Time of the previous back press in milliseconds. At 0, the first press is always more than
     * 2000 ms away and shows the hint.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Two presses within 2000 ms exit. A press at t shows the hint, a press at t + 1500
            // exits, and a press at t + 2500 shows the hint again and starts a new window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // After AppManager exits the app, System.exit ends the process.
                AppManager.getInstance().exitApp();
                System.exit(0);
            }
            // A back press is consumed in both branches, so the default back handling never
            // finishes this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether there are notices newer than the stored "message_time" (0 when never stored)
     * and reads the notSendNum count. Together these drive both in-app badges and the launcher
     * badge.
     */
    private void requestMessageCount() {
        long lastTime = PreferenceUtils.getLongOrDefault(this, "message_time", 0);
        OkHttpClientManager.getBuilder()
                .addParam("lastTime", String.valueOf(lastTime))
                .url("https://api.storefront.example/system/is-has-new-notice").build()
                .enqueue(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        LogUtils.logError(TAG, "onError initMessage", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.logError(TAG, "messageInfo", response);
                        JSONObject jsonInfo = JsonUtils.parseJSONObject(response,
                                new JSONObject());
                        int statusCode = JsonUtils.getInt(jsonInfo, "statusCode", -1);
                        switch (statusCode) {
                            case 0:
                                JSONObject description = JsonUtils.getJSONObject(jsonInfo, "data", new JSONObject());
                                // Missing fields count as 0, which hides the matching badge.
                                int isHasNewNotice = JsonUtils.getInt(description, "isHasNewNotice", 0);
                                int notSendMessageCount = JsonUtils.getInt(description, "notSendNum", 0);
                                updateMessageBadge(isHasNewNotice);
                                updateOrderBadge(notSendMessageCount);
                                // The launcher badge shows the sum: a new-notice value of 1 plus 5
                                // from notSendNum shows 6, and a sum of 0 removes the badge.
                                int value = isHasNewNotice + notSendMessageCount;
                                // 更新桌面图标角标
                                if (value > 0) {
                                    ShortcutBadger.applyCount(HomeActivity.this, value);
                                } else {
                                    ShortcutBadger.removeCount(HomeActivity.this);
                                }
                                break;
                            case 1:
                                openActivity(LoginActivity.class);
                                showToast(getString(R.string.request_overdue));
                                break;
                            default:
                                String msg = JsonUtils.getString(jsonInfo, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }

                });
    }

    // 定位回调监听
    public AMapLocationListener locationListener = new AMapLocationListener() {

        // Called every 2000 ms until stopped. A fix with error code 0 stores the coordinates under
        // "longitude" and "latitude" and records the address and street. It uploads the location
        // only when the cached shop has no full address yet, then stops further updates. A fix
        // with an error only logs and leaves the client running.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    int locationType = aMapLocation.getLocationType();
                    double latitude = aMapLocation.getLatitude();//纬度
                    double longitude = aMapLocation.getLongitude();//经度
                    float accuracy = aMapLocation.getAccuracy();//精度

                    city = aMapLocation.getAddress();//地址描述
                    String country = aMapLocation.getCountry();//国家信息
                    String province = aMapLocation.getProvince();//省信息
                    String cityName = aMapLocation.getCity();//城市信息
                    String district = aMapLocation.getDistrict();//城区信息
                    // Set before uploadLocation is called, so uploadAddress can send it once the
                    // area code comes back.
                    street = aMapLocation.getStreet();//街道信息
                    String cityCode = aMapLocation.getCityCode();//城市编码
                    String adCode = aMapLocation.getAdCode();//地区编码

                    Shop shopInfo = UserSession.getShopInfo(HomeActivity.this);
                    PreferenceUtils.putString(HomeActivity.this, "longitude", "" + aMapLocation.getLongitude());
                    PreferenceUtils.putString(HomeActivity.this, "latitude", "" + aMapLocation.getLatitude());
                    // A shop that already has a full address is not updated from the device
                    // location.
                    if (shopInfo != null && StringUtils.isEmpty(shopInfo.getFullAddress())) {
                        uploadLocation(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                    }
                    LogUtils.logBooleanError(TAG, "City:" + city + " Road:" + street,
                            true);
                    LogUtils.logBooleanError(TAG,
                            "东经:" + aMapLocation.getLongitude() + " 北纬:" +
                                    aMapLocation.getLatitude(), true);
                    // locationClient is null after onDestroy, hence the check.
                    if (locationClient != null) {
                        locationClient.stopLocation();//停止定位
                    }
                } else {
                    //显示错误信息
                    LogUtils.logBooleanError("AmapError", "ErrCode:" + aMapLocation.getErrorCode() +
                            aMapLocation.getErrorInfo(), false);
                }

            }
        }
    };

    // 初始化定位。
    private void initLocation() {
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        locationOption.setNeedAddress(true);
        //设置不只定位一次
        locationOption.setOnceLocation(false);
        //设置强制刷新WIFI
        locationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    // 消息角标
    private void updateMessageBadge(int count) {
        // Zero removes the dot and drops the view reference. Any other count shows a dot with
        // empty text on messageIcon, so the number itself is never shown.
        if (count == 0) {
            if (messageBadge != null) {
                messageBadge.setVisibility(View.GONE);
                messageBadge = null;
            }
        } else {
            if (messageBadge == null) {
                messageBadge = new PointView(this);
            }
            messageBadge.setText("");
            // Half of 30 scaled pixels: at screenScale 1.5 that is (int)(30 × 1.5 / 2) = 22 px
            // square.
            int size = (int) (30 * screenScale / 2);
            messageBadge.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
            messageBadge.setBadgePadding(0);
            messageBadge.setOffset(0, 9, 7, 0);
            messageBadge.setTargetView(messageIcon);
        }
    }

    // 订单角标
    private void updateOrderBadge(int count) {
        // Zero removes the badge. Otherwise the count is drawn on the order tile.
        if (count == 0) {
            if (orderBadge != null) {
                orderBadge.setVisibility(View.GONE);
                orderBadge = null;
            }
        } else {
            if (orderBadge == null) {
                orderBadge = new PointView(this);
            }
            // badgeSize is scaled and truncated, then reduced to two thirds with integer math. At
            // 1.5 that gives (int)(45 × 1.5) = 67, and 67 × 2 / 3 = 44 px.
            int size = ((int) (badgeSize * screenScale)) * 2 / 3;
            // Every count above 99 reads "99".
            if (count > 99) {
                orderBadge.setText(String.valueOf("99"));
            } else {
                orderBadge.setText(String.valueOf(count));
            }
            orderBadge.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.TOP));
            orderBadge.setBadgePaddingBottom(5);
            orderBadge.setOffset(0, 17, 37, 0);
            orderBadge.setTargetView(orderLinear);
        }
    }

    /**
     * Listens for the app's push action. Each received message turns on the message dot, whatever
     * its content, and logs the text and extras.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.syrilio.android.client.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!PushUtils.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                // Passes 1 so the dot appears. requestMessageCount on the next resume can clear it
                // again.
                updateMessageBadge(1);
                LogUtils.logBooleanError(TAG, showMsg.toString(), true);
            }
        }
    }

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority plus one custom action, so only that action reaches onReceive.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.syrilio.android.client.MESSAGE_RECEIVED_ACTION");
        // 注册推送消息广播
        registerReceiver(messageReceiver, filter);
    }

    /**
     * 版本更新弹出框
     *
     * @param code 版本号
     * @param url  下载地址
     */
    private void showUpdateDialog(final int code, final String url, final
    int forceUpdate, String updateDesc) {
        // Builds a full-width dialog with 50 px side padding that back presses and outside taps
        // cannot dismiss.
        final Dialog dialog = new Dialog(this, R.style.ScreenDialog);
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_update, null);
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lay = dlgwin.getAttributes();
        dlgwin.getDecorView().setPadding(50, 0, 50, 0);
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlgwin.setAttributes(lay);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView textTips = (TextView) view.findViewById(R.id.tips);
        final CheckBox updateIgnore = (CheckBox) view.findViewById(R.id.update_ignore);
        // A forced update hides the ignore checkbox, so it cannot be skipped.
        if (forceUpdate == 1) {
            updateIgnore.setVisibility(View.GONE);
        }
        // Semicolons in the server description become line breaks, so "a;b" shows as two lines.
        textTips.setText(updateDesc.replaceAll(";", "\n"));
        // The download file name carries the server version id; for example, id 13 gives
        // shopclient13.apk.
        final String fileName = "shopclient" + code + ".apk";
        View cancel = view.findViewById(R.id.cancel);
        View ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // For a forced update the dialog stays open during the download, so the user
                // cannot get back into the app.
                if (forceUpdate != 1) {
                    dialog.dismiss();
                }
                FileDownLoader loader = new FileDownLoader(HomeActivity.this);
                loader.download(url, fileName);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancelling a forced update kills the app. Cancelling an optional update with the
                // box ticked stores this version id under "update_ignore", and checkVersion
                // compares against it next time.
                if (forceUpdate == 1) {
                    // 强制升级，退出程序。
                    AppManager.getInstance().killApp(getApplicationContext());
                } else {
                    if (updateIgnore.isChecked()) {
                        PreferenceUtils.putInt(HomeActivity.this, "update_ignore", code);
                    }
                }
            }
        });
    }


    // 检查版本更新
    private void checkVersion() {
        // Reads the latest release record. Only status 0 is handled; any other status shows the
        // server msg as a toast.
        OkHttpClientManager.getBuilder().url("https://api.storefront.example/system/version").build()
                .enqueue(new StringCallback() {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        showToast(getString(R.string.request_fail));
                        LogUtils.logError(TAG, "onError", e.toString());
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        LogUtils.logError(TAG, "onSuccess", response);
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        int statusCode = JsonUtils.getInt(json, "statusCode", -1);
                        String msg = "";
                        switch (statusCode) {
                            case 0:
                                JSONObject jsonObj = JsonUtils.getJSONObject(json, "data",
                                        new JSONObject());
                                // The record's id serves as the version code that is compared with
                                // the installed one.
                                int versionCode = JsonUtils.getInt(jsonObj, "id", 0);
                                String version = JsonUtils.getString(jsonObj, "version", "");
                                String appUrl = JsonUtils.getString(jsonObj, "androidUrl", "");
                                String updateDesc = JsonUtils.getString(jsonObj, "comment", "");
                                // isUpdate 1 makes showUpdateDialog treat the update as forced; a
                                // missing value counts as 0.
                                int forceUpdate = JsonUtils.getInt(jsonObj, "isUpdate", 0);

                                String curVersion = AppUtils.getVersionName(getApplicationContext());
                                int curCode = AppUtils.getVersionCode(getApplicationContext());
                                int ignoreVersion = PreferenceUtils.getInt(HomeActivity.this, "update_ignore");
                                // A version the user chose to ignore is skipped entirely.
                                // Otherwise the dialog appears only when the version name differs
                                // and the server code is higher. With installed code 12, server id
                                // 13 and a new name, it shows. With server id 12, or a matching
                                // name, it only logs.
                                if (ignoreVersion != versionCode) {
                                    if (curVersion.equals(version) || versionCode <= curCode) {
                                        LogUtils.logError(TAG, "version", version);
                                    } else {
                                        showUpdateDialog(versionCode, appUrl, forceUpdate, updateDesc);
                                    }
                                }
                                break;
                            default:
                                msg = JsonUtils.getString(json, "msg", "");
                                showToast(msg);
                                break;
                        }
                    }
                });
    }
}
