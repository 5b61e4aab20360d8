/*
 * Exposes native actions to JavaScript running in a WebView: each method marked
 * @JavascriptInterface can be called from page script, and most log the call through LogUtils.
 * Some only start an activity with the stored context or read and write preferences through
 * PreferenceUtils and UserSession. Others enqueue HTTP requests and report back later: doAgent
 * through the static WebViewActivity.notifyAgentResult, aliPay through WebViewActivity.payHandler.
 * setSessionId stores the login session and then starts the shop and user refreshes, which write
 * their results to preferences when they arrive. Android invokes these methods on a WebView
 * background thread, not on the main thread.
 */
package com.syrilio.android.client.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import okhttp3.Call;

import com.alipay.sdk.app.PayTask;
import com.syrilio.android.client.R;
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.model.UserInfo2;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.request.PostBuilder;
import com.syrilio.android.client.okhttp.FileCallback;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.account.FeedbackActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;
import com.syrilio.android.client.ui.personal.MySettingActivity;
import com.syrilio.android.client.utils.ImageSaver;
import com.syrilio.android.client.utils.ImageUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UrlUtils;
import com.syrilio.android.client.utils.UserSession;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class JavaScriptInterface {
    /**
     * Used to start activities, read resources and preferences and show toasts; aliPay also needs
     * it to be a WebViewActivity.
     */
    private Context context;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * 用户登录后获取Session的接口
     *
     * @param sessionId 用户登录后的session
     */
    @JavascriptInterface
    public void setSessionId(String sessionId) {
        // The session and login flag are written before the two refresh requests are enqueued;
        // those refreshes run independently and may finish in either order.
        PreferenceUtils.putString(context, "session", sessionId);
        PreferenceUtils.putBoolean(context, "is_login", true);

        refreshShopInfo();
        refreshUserInfo();

        LogUtils.logError("JavaScript", "setSessionId", "setSessionId");
    }

    /**
     * 跳转到个人设置页面
     */
    @JavascriptInterface
    public void toManager() {
        Intent intent = new Intent(context, MySettingActivity.class);
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "setMyPage", "setMyPage");
    }

    /**
     * 跳转到登录页
     */
    @JavascriptInterface
    public void toLogin() {

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "toLogin", "toLogin");
    }

    /**
     * 跳转到首页
     */
    @JavascriptInterface
    public void toTodayIndex() {
        // Navigation goes through AppManager with the key home.
        AppManager.getInstance().toHomePage(context, "home");

        LogUtils.logError("JavaScript", "toTodayIndex", "toTodayIndex");
    }

    /**
     * Android客户端获取用户所在的地址的接口
     *
     * @return 用户当前位置的经维度信息
     */
    @JavascriptInterface
    public String getAddress() {
        // Returns the stored coordinates as a JSON string such as
        // {"longitude":"…","latitude":"…"}, keeping the values as strings; an exception while
        // building leaves the empty string. If a stored value came back null, org.json would drop
        // that key rather than write null.
        String longitude = PreferenceUtils.getString(context, "longitude");
        String latitude = PreferenceUtils.getString(context, "latitude");

        String location = "";
        try {
            JSONObject json = new JSONObject();
            json.put("longitude", longitude);
            json.put("latitude", latitude);
            location = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("JavaScript", "getAddress", "longitude" + longitude + "  latitude" + latitude);
        }

        return location;
    }

    // Android客户端调用的接口，实现客户端外放货源和店铺代发的切换
    @JavascriptInterface
    public void setSupplier(boolean isAvailable) {
        // Read, change and write back of the stored shop: only lockAgent changes, and the toast
        // appears only when it is switched on.
        Shop shop = UserSession.getShopInfo(context);
        shop.setLockAgent(isAvailable);
        UserSession.setShopInfo(context, shop);
        if (isAvailable) {
            ToastUtils.showToast(context, context.getString(R.string.success_lock_agent));
        }

        LogUtils.logBooleanError("JavaScript", "setSupplier", isAvailable);
    }

    /**
     * 打开意见反馈页面
     */
    @JavascriptInterface
    public void openFeedBack() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "openFeedBack", "openFeedBack");
    }

    /**
     * H5页面请求客户端文件上传功能的接口
     */
    @JavascriptInterface
    public void openFileUpload() {
        Intent intent = new Intent(context, UploadFileActivity.class);
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "openFileUpload", "openFileUpload");
    }

    /**
     * 打电话接口的实现
     */
    @JavascriptInterface
    public void callPhone(String number) {
        Intent phoneIntent = new Intent();
        phoneIntent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed until the user
        // confirms it there.
        phoneIntent.setData(Uri.parse("tel:" + number));
        context.startActivity(phoneIntent);

        LogUtils.logError("JavaScript", "callPhone", number);
    }

    //复制到剪切板，提示复制成功
    @JavascriptInterface
    public void copyMessage(String content) {
        // Empty content is neither copied nor confirmed with a toast, but the call is still
        // logged.
        if (!StringUtils.isEmpty(content)) {
            StringUtils.copyToClipboard(content, context);
            ToastUtils.showToast(context, context.getString(R.string.success_copy));
        }

        LogUtils.logError("JavaScript", "copyMessage", content);
    }

    @JavascriptInterface
    public void toApp() {
        // 清除cookie后关闭WebView页面
        CookieSyncManager.createInstance(context);
        // createInstance just above is needed because CookieSyncManager.getInstance throws when no
        // instance exists. All cookies are removed and synced to storage before WebViewActivity is
        // finished through AppManager.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        AppManager.getInstance().finishActivity(WebViewActivity.class);

        LogUtils.logError("JavaScript", "toApp", "kill WebView");
    }

    /**
     * 跳转到书籍详情页的接口
     */
    @JavascriptInterface
    public void toBookDetail(String bookId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        // bookId must be a decimal integer string, e.g. "12" becomes 12; for "12a" or null
        // Integer.parseInt throws NumberFormatException and no activity is started.
        intent.putExtra("id", Integer.parseInt(bookId));
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "toBookDetail", bookId);
    }

    /**
     * 分享接口的实现
     */
    @JavascriptInterface
    public void share(String title, String url, String imageUrl) {
        String content = context.getString(R.string.share_notice_default);
        // Delegates with the default share notice as content and isImageUrl true; the
        // five-argument version logs as well, so one call gives two log entries.
        share(title, url, imageUrl, content, true);

        LogUtils.logError("JavaScript", "share", title + "   " + url + "   " + imageUrl);
    }

    /**
     * 分享接口的实现
     */
    @JavascriptInterface
    public void share(String title, String url, String imageUrl, String content) {
        // Delegates with isImageUrl true, so the share screen is always told a QR code is wanted.
        share(title, url, imageUrl, content, true);

        LogUtils.logError("JavaScript", "share", title + "   " + url + "   " + imageUrl + "   " + content);
    }

    /**
     * 分享接口的实现
     */
    @JavascriptInterface
    public void share(String title, String url, String imageUrl, String content, boolean isImageUrl) {
        // 分享URL处理
        if (url.contains("platform")) {
            // 去掉URL中的platform
            url = url.replaceAll("platform", "");
        }

        // url must not be null, because contains is called on it first. Every occurrence of
        // platform is removed above, e.g. /merchandise/7?platform=1 becomes /merchandise/7?=1, and
        // that edited url also sets share_from: 2 for merchandise or service paths, otherwise no
        // share_from extra at all. isImageUrl goes under have_qrcode as the string true or false.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_title", title);
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", url);
        intent.putExtra("share_image", imageUrl);
        if (url.contains("merchandise") || url.contains("service")) {
            intent.putExtra("share_from", 2);
        }
        intent.putExtra("have_qrcode", String.valueOf(isImageUrl));
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "share", title + "   " + url + "   " + imageUrl + "   " + content);
    }

    /**
     * 分享店铺接口的实现
     */
    @JavascriptInterface
    public void shareShop() {
        // Everything but the content comes from the shop stored by UserSession; an empty notice
        // falls back to the default text, and share_from is 1.
        Shop shop = UserSession.getShopInfo(context);
        String content = shop.getNotice();
        if (StringUtils.isEmpty(content)) {
            content = context.getString(R.string.share_notice_default);
        }

        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_title", shop.getName());
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", shop.getLink());
        intent.putExtra("share_image", shop.getHeadImg());
        intent.putExtra("share_from", 1);
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "shareShop", shop.getName());
    }

    /**
     * 分享店铺招募接口的实现
     *
     * @param url 招募url
     */
    @JavascriptInterface
    public void shopInviteJoin(String url) {
        // Same as shareShop except that the shared url comes from the page instead of the shop's
        // own link.
        Shop shop = UserSession.getShopInfo(context);
        String content = shop.getNotice();
        if (StringUtils.isEmpty(content)) {
            content = context.getString(R.string.share_notice_default);
        }

        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("share_title", shop.getName());
        intent.putExtra("share_content", content);
        intent.putExtra("share_url", url);
        intent.putExtra("share_image", shop.getHeadImg());
        intent.putExtra("share_from", 1);
        context.startActivity(intent);

        LogUtils.logError("JavaScript", "shopInviteJoin", url);
    }

    /**
     * WebView代发接口的实现
     */
    @JavascriptInterface
    public void doAgent(String supplierShopId, String shopMerchandiseId) {
        LogUtils.logError("JavaScript", "doAgent", "supplierShopId：" + supplierShopId);
        LogUtils.logError("JavaScript", "doAgent", "shopMerchandiseId：" + shopMerchandiseId);

        // The request runs asynchronously, so the log at the end of this method runs before any
        // response arrives.
        OkHttpClientManager.postBuilder()
                .url("http://api.storefront.example/merchandise/manager/agent-single")
                .addParam("supplierShopId", supplierShopId)
                .addParam("shopMerchandiseId", shopMerchandiseId)
                .build().enqueue(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        e.printStackTrace();
                        WebViewActivity.notifyAgentResult(false);
                        LogUtils.logError("JavaScript", "doAgent", "onError" + e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                        LogUtils.logError("JavaScript", "doAgent", "onSuccess" + json.toString());

                        try {
                            // Success only when statusCode is present and parses to 0. A missing
                            // key makes getString throw and a non-number makes valueOf throw; both
                            // land in the catch and report false, as does an unparseable body that
                            // became an empty object.
                            if (Integer.valueOf(json.getString("statusCode")) == 0) {
                                WebViewActivity.notifyAgentResult(true);
                            } else {
                                WebViewActivity.notifyAgentResult(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            WebViewActivity.notifyAgentResult(false);
                        }
                    }
                });

        LogUtils.logError("JavaScript", "doAgent", shopMerchandiseId);
    }

    /**
     * 微信支付接口的实现
     */
    @JavascriptInterface
    public void wechatPay(String paymentNo) {
        LogUtils.logError("JavaScript", "wechatPay", paymentNo);

        // Asks the server for the prepay parameters of paymentNo.
        PostBuilder builder = OkHttpClientManager.postBuilder();
        builder.addParam("paymentNo", paymentNo);
        builder.url("https://m.storefront.example/api/wechat/app/prepay").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError("JavaScript", "onError", e.toString());
                ToastUtils.showToast(context, context.getString(R.string.fail_server));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("JavaScript", "onResponse", response);
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                JSONObject _json = JsonUtils.getJSONObject(json, "data", null);

                // Proceeds only when data is an object without retcode; optString fills any
                // missing field with an empty string. sendReq returns whether the request was
                // handed to the WeChat app, which is only logged; the payment outcome does not
                // come back to this method.
                if (_json != null && !_json.has("retcode")) {
                    PayReq request = new PayReq();
                    request.appId = _json.optString("appid");
                    request.partnerId = _json.optString("partnerid");
                    request.prepayId = _json.optString("prepayid");
                    request.packageValue = _json.optString("package");
                    request.nonceStr = _json.optString("noncestr");
                    request.timeStamp = _json.optString("timestamp");
                    request.sign = _json.optString("sign");

                    ToastUtils.showToast(context, "微信支付");
                    boolean isStart = BaseApplication.wxApi.sendReq(request);

                    LogUtils.logError("JavaScript", "PayReq prepayId", request.prepayId);
                    LogUtils.logBooleanError("JavaScript", "PayReq isStart", isStart);
                } else {
                    // When data is absent _json is null, and string concatenation appends the text
                    // null to the log tag and the toast.
                    LogUtils.logBooleanError("JavaScript", "Pay Fail" + _json, true);
                    ToastUtils.showToast(context, context.getString(R.string.fail_pay)+ _json);
                }
            }
        });
    }

    /**
     * 支付宝支付接口的实现
     */
    @JavascriptInterface
    public void aliPay(String paymentNo) {
        LogUtils.logError("JavaScript", "aliPay", paymentNo);

        PostBuilder builder = OkHttpClientManager.postBuilder();
        builder.addParam("paymentNo", paymentNo);
        builder.url("https://m.storefront.example/api/alipay/wap/pay-params-string").build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtils.logError("JavaScript", "onError", e.toString());
                ToastUtils.showToast(context, context.getString(R.string.fail_server));
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("JavaScript", "onResponse", response);
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                // data is passed to the Alipay SDK unchanged as the signed parameter string; an
                // absent or empty value stops with a failure toast.
                final String payParams = JsonUtils.getString(json, "data", "");

                if (StringUtils.isEmpty(payParams)) {
                    LogUtils.logError("JavaScript", "onError", payParams);
                    ToastUtils.showToast(context, context.getString(R.string.fail_pay));
                } else {
                    // PayTask.pay blocks until the payment flow ends, so it runs on a new thread,
                    // and its result string goes to payHandler as message what 1. If the context
                    // is not a WebViewActivity, nothing is paid and nothing is reported.
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof WebViewActivity) {
                                PayTask alipay = new PayTask((WebViewActivity) context);
                                String result = alipay.pay(payParams, true);

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                ((WebViewActivity) context).payHandler.sendMessage(msg);
                            }
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        });
    }

    @JavascriptInterface
    public void downLoadImage(String url) {
        // The file name taken from the URL must resolve inside apkDir before anything is
        // downloaded; a name that would land outside, such as one starting with ../, ends the call
        // with a failure toast. The check runs only when a name was found.
        String fileName = UrlUtils.getFileName(url);
        if (fileName != null && !isInsideDir(new File(String.valueOf(StoragePaths.apkDir)), fileName)) {
            ToastUtils.showToast(context, "下载失败");
            return;
        }
        OkHttpClientManager.getBuilder().url(url).build().enqueue(new FileCallback(StoragePaths.apkDir, fileName) {

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showToast(context, "下载失败");
            }

            @Override
            public void onResponse(File response) {
                // The downloaded file is passed to ImageSaver only if it decodes as a bitmap;
                // otherwise nothing further happens and no toast is shown.
                if (ImageUtils.getFileBitmap(response) != null) {
                    ImageSaver.saveImage(context, ImageUtils.getFileBitmap(response));
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The base gets a
     * trailing separator so a sibling sharing its prefix fails: with base /s/apk, a.png gives
     * /s/apk/a.png and passes, while ../x.png gives /s/x.png and ../apk2/x.png gives
     * /s/apk2/x.png, and neither starts with /s/apk/. A path that cannot be resolved counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 刷新店铺信息
     */
    private void refreshShopInfo() {
        // On statusCode 0 the whole response object is parsed into a Shop, whose id becomes the
        // JPush alias and which is stored under shopInfo; other codes and request errors leave the
        // stored shop unchanged.
        OkHttpClientManager.getBuilder()
                .url("http://api.storefront.example/shop/manager")
                .build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                switch (JsonUtils.getInt(json, "statusCode", -1)) {
                    case 0:
                        if (json != null) {
                            Shop info = JsonParser2.parseShopInfo(json);
                            UserSession.setJpushAlias(context, info.getShopId());
                            PreferenceUtils.putObject(context, "shopInfo", info);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 刷新用户基本信息
     */
    private void refreshUserInfo() {
        OkHttpClientManager.getBuilder()
                .url("http://api.storefront.example/buyer/user/base")
                .build().enqueue(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                LogUtils.logError("JavaScript", "onError", e.toString());
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logError("JavaScript", "onResponse", response);
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                switch (JsonUtils.getInt(json, "statusCode", -1)) {
                    case 0:
                        // Fields missing from data fall back to 0 or empty strings, so a
                        // successful response without data still stores a UserInfo2 with userId 0;
                        // other status codes leave user_info untouched.
                        JSONObject userJson = JsonUtils.getJSONObject(json, "data", new JSONObject());
                        Long userId = JsonUtils.getLong(userJson, "userId", 0L);
                        String nickName = JsonUtils.getString(userJson, "nickName", "");
                        String realName = JsonUtils.getString(userJson, "realName", "");
                        String phone = JsonUtils.getString(userJson, "phone", "");
                        String useHead = JsonUtils.getString(userJson, "userHead", "");
                        String userMembers = JsonUtils.getString(userJson, "userMembers", "");
                        int sex = JsonUtils.getInt(userJson, "sex", 0);

                        UserInfo2 info = new UserInfo2();
                        info.setUserId(userId);
                        info.setNickName(nickName);
                        info.setRealName(realName);
                        info.setPhone(phone);
                        info.setUserHead(useHead);
                        info.setUserMembers(userMembers);
                        info.setSex(sex);

                        PreferenceUtils.putObject(context, "user_info", info);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
