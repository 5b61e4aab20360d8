/*
 * Application subclass that sets up process-wide services before any activity runs: screen size,
 * the image cache and loader, RongCloud IM, JPush, the WeChat, Weibo and QQ share clients, the
 * network layer and the Ximalaya audio SDK. onCreate calls the init steps in a fixed order and
 * stores the instance in a static field. getAppContext returns that field, and initScreenSize and
 * initImageLoader read it. Share and audio clients are kept in public static fields, and the crash
 * handler is installed only when debug is true.
 */
package com.syrilio.android.client.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.ui.shop.buyer.RongCloudEvent;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class BaseApplication extends Application {
    public final static String TAG = BaseApplication.class.getSimpleName();
    public static boolean debug = true;
    private static Application application;
    public static IWXAPI wxApi;
    public static IWeiboShareAPI weiboApi;
    public static Tencent tencent;
    public static CommonRequest ximalayaRequest;
    private static File cacheDir;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load during startup.
        MultiDex.install(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first because the init steps that follow read the static application
        // field.
        application = this;
        initScreenSize();
        /* application 缓存文件 */
        initCacheDir();
        /* IM */
        initIm();
        /* JPush */
        initJPush();
        /* 分享 */
        initShareSdks();
        /* 业务模块 */
        initModule();
        /* 喜马拉雅SDK */
        initXimalaya();
        /* 捕捉可能发生的错误 */
        if(debug) {
            CrashHandler.getInstance().init(application);
        }

    }

    void initScreenSize() {
        int widthPix = DisplayUtils2.getScreenWidth(application);
        int heightPix = DisplayUtils2.getScreenHeight(application);
        DisplayUtils.saveScreenHeight(application, heightPix);
        DisplayUtils.saveScreenWidth(application, widthPix);
        LogUtils.logError(TAG, "Width:" + widthPix, "Height:" + heightPix);
    }

    void initCacheDir() {
        // The image directory is created before initImageLoader runs, because that method builds
        // its disk cache on cacheDir and must run only after cacheDir is set.
        cacheDir = new File(StoragePaths.imageDir);
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        initImageLoader(BaseApplication.this);
    }

    void initIm() {
        // 只在融云推送进程和应用主进程中初始化
        boolean isImProcess = "io.rong.push".equals(getProcessName(this.getApplicationContext()));
        // Application.onCreate runs in every process of the app, and the main process is the one
        // named after the package. If getProcessName finds no match it returns null, both checks
        // are false, and IM setup is skipped entirely.
        boolean isAppProcess = getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()));
        if (isImProcess || isAppProcess) {
            try {
                /**
                 * IMKit SDK调用第一步 初始化
                 */
                RongIM.init(this);

            }catch (Exception e ){
                // Failures from RongIM.init are swallowed, so the main-process steps below still
                // run.
                e.getStackTrace();
            }
            //融云
            if(isAppProcess) {
                RongCloudEvent.init(this);

                // A connection is made only when a token was saved under "rong_token"; with none
                // stored, no connection is attempted at startup.
                String imToken = PreferenceUtils.getString(application, "rong_token");

                if (!StringUtils.isEmpty(imToken)) {
                    /**
                     * 建立与服务器的连接
                     */
                    RongCloudEvent.connect(imToken);
                }
            }
        }
    }

    void initJPush() {
        JPushInterface.setDebugMode(debug);
        JPushInterface.init(this);

        Set<String> tags = new LinkedHashSet<>();
        // Tags the device with "true" or "false" to match the debug flag, so pushes can be aimed
        // at one group; no callback is registered for the result.
        tags.add(debug ? "true" : "false");
        JPushInterface.setTags(application, tags, null);
    }

    void initShareSdks() {
        // 注册微信
        this.wxApi = WXAPIFactory.createWXAPI(application, AppKeys.wxAppId, true);
        this.wxApi.registerApp(AppKeys.wxAppId);
        // 注册微博
        this.weiboApi = WeiboShareSDK.createWeiboAPI(this, AppKeys.weiboAppKey);
        this.weiboApi.b();
        // 注册qq
        BaseApplication.this.tencent = Tencent.createInstance(AppKeys.qqAppId, application);
    }

    void initModule(){
        // 初始化网络请求库
        NetworkUtils.initNetwork(BaseApplication.this);
    }

    void initXimalaya() {
        this.ximalayaRequest = CommonRequest.getInstanse();
        // The request client is a library singleton, initialized with the Ximalaya secret from
        // AppKeys.
        this.ximalayaRequest.init(this, AppKeys.ximalayaSecret);
        // 关闭喜马拉雅播放的断点续播
        XmPlayerConfig.getInstance(this).setBreakpointResume(false);

        com.ximalaya.ting.android.sdkdownloader.a_2.a(this)
                .a(1)
                .a(Long.MAX_VALUE)
                .b(15000)
                .c(15000)
                .a(false)
                .d(3)
                .e(1000)
                .a(downloadListener)
                .a(StoragePaths.mp3Dir)
                .a();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 获得当前进程的名字
     *
     * @param context
     * @return 进程名，未找到时为 null
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();

        // Scans the running processes for the one whose pid equals this process's pid and returns
        // its name, or null when none matches.
        for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return BaseApplication.application;
    }

    public static void initImageLoader(Context context) {
        // Defaults for every display call: cache in memory and on disk, keep the old bitmap while
        // loading, downsample by a whole-number factor, and decode as RGB_565, which takes 2 bytes
        // per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions defaultDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Three loader threads share a weak-reference memory cache and an MD5-named disk cache in
        // cacheDir, keeping one size per image in memory; LIFO order serves the most recently
        // requested images first, such as rows just scrolled into view.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(2)
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheExtraOptions(DisplayUtils2.getScreenWidth(application),
                        DisplayUtils2.getScreenHeight(application), null)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(defaultDisplayOptions)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * An anonymous listener with no overridden members, passed to the downloader configuration in
     * initXimalaya.
     */
    private com.ximalaya.ting.android.sdkdownloader.c.a.a_2 downloadListener = new com.ximalaya.ting.android.sdkdownloader.c.a.a_2() {
    };

}
