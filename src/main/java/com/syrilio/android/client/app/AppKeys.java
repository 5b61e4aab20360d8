/*
 * Public static strings for third-party SDKs; BaseApplication reads the WeChat id, Weibo key, QQ
 * id and Ximalaya secret from here during startup.
 */
package com.syrilio.android.client.app;

public class AppKeys {
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String qqAppKey = "YOUR_QQ_APP_KEY";
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static String weiboAppSecret = "YOUR_WEIBO_APP_SECRET";
    public static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public static String shareSecret = "YOUR_SHARE_SECRET";

    public static String ximalayaSecret = "YOUR_XIMALAYA_APP_SECRET";
}
