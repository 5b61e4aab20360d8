/*
 * Shows a web page inside the app. The page address comes from the launching intent, gets a
 * platform query added, and is sent with the user's session as a request header. Intent flags
 * decide whether the title bar, share button and splash-return behavior are shown or used. A
 * static reference to the latest activity lets static methods call JavaScript functions in the
 * page, such as payment and agent results, info requests and app results. Script and style
 * requests are answered from a cache directory when a copy exists; otherwise a download into that
 * directory is scheduled. File-input callbacks from the page are held until onActivityResult
 * answers them, and onResume reloads the page when the stored session has changed.
 */
package com.syrilio.android.client.ui.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.IApplication;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.FileCallback;
import com.syrilio.android.client.pay.PayResult;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.utils.FileUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UrlUtils;
import com.syrilio.android.client.utils.UserSession;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用网页加载界面
 */

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;
    private View titleBar;
    private View errorNetworkView;
    private ImageView titleBack;
    private ImageView titleShare;
    private TextView titleText;
    private View webViewBack;
    private String url;
    /**
     * Pending callbacks for a page file input; each result answers at most one of the pair, and
     * the array form is checked first.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * When true, leaving through the title back button or the last back key opens HomesActivity.
     */
    private boolean splash;
    private IApplication shareInfo;
    /**
     * Non-null only after focus has been requested; abandoning focus resets it so the release
     * happens once.
     */
    private AudioManager audioManager;
    /**
     * Most recently created activity, used by the static JavaScript bridge methods; onDestroy
     * clears it only if it still points to that activity.
     */
    public static WebViewActivity instance;
    /**
     * Session that was sent with the last initial load; onResume compares the current session
     * against it.
     */
    private String sessionId = "";
    /**
     * Daemon timer shared by every instance; it runs cache downloads outside the WebView request
     * callback.
     */
    private static final Timer cacheTimer = new Timer(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Set before the views load so that static callbacks fired during loading already reach
        // this activity.
        instance = this;
        initViews();
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.title);
        titleText = (TextView) findViewById(R.id.title_name);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleShare = (ImageView) findViewById(R.id.title_share);
        webViewBack = findViewById(R.id.webview_back);
        errorNetworkView = findViewById(R.id.error_network);
        webView = (WebView) findViewById(R.id.webview_html);
        // The cache directory backs the WebView app cache, the script/style interception and
        // downloadFile, so it must exist before loading; the result of mkdirs is only logged.
        File file = new File(StoragePaths.cacheDir);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            LogUtils.logBooleanError(tag, "mkdirs", created);
        }
        initData();
    }

    @Override
    protected void initData() {
        webViewBack.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        url = getIntent().getStringExtra("url") + "?platform=android";
        if (getIntent().getIntExtra("size", -1) > 0) {
            int size = getIntent().getIntExtra("size", -1);
            String content = getIntent().getStringExtra("url");
            url = content.substring(0, size) + "?platform=android" + content.substring(size);
            LogUtils.logError(tag, "payUrl", url);
        }
        // The title flag swaps the floating back button for the title bar, with optional text from
        // the "data" extra.
        if (getIntent().getBooleanExtra("title", false)) {
            titleBar.setVisibility(View.VISIBLE);
            webViewBack.setVisibility(View.GONE);
            titleBack.setOnClickListener(this);
            String text = getIntent().getStringExtra("data");
            if (text != null) {
                titleText.setText(text);
            }
        }
        if (getIntent().getBooleanExtra("splash", false)) {
            splash = true;
        }
        // A shared-app launch reads an IApplication from "data" and enables sharing; getTitle must
        // be non-null here.
        if (getIntent().getBooleanExtra("h5_app", false)) {
            titleBar.setVisibility(View.VISIBLE);
            webViewBack.setVisibility(View.GONE);
            titleShare.setImageResource(R.drawable.good_sort_share);
            titleShare.setVisibility(View.VISIBLE);
            titleBack.setOnClickListener(this);
            titleShare.setOnClickListener(this);
            shareInfo = (IApplication) getIntent().getSerializableExtra("data");
            if (shareInfo != null) {
                String text = shareInfo.getTitle();
                // Titles longer than 10 characters are cut to their first 10, e.g. a 14-character
                // title shows only 10.
                titleText.setText(text.length() > 10 ? text.substring(0, 10) : text);
                // A title containing the checked phrase hides the title bar again, keeping only
                // the page.
                if (text.contains("绘本阅读")) {
                    titleBar.setVisibility(View.GONE);
                }
            }
        }
        LogUtils.logError(tag, "URL:", url);
        // Remote debugging of page contents is turned on only in debug builds and on KitKat or
        // newer.
        if (BaseApplication.debug) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        loadWebPage(url);
    }

    @SuppressLint({"JavascriptInterface", "setJavaScriptEnabled", "addJavascriptInterface"})
    private void loadWebPage(String url) {
        // Without a network, nothing is loaded; the error view becomes clickable and retries with
        // the original url.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.setVisibility(View.VISIBLE);
            errorNetworkView.setVisibility(View.GONE);
            webView.requestFocus();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Page scripts reach a JavaScriptInterface under the name "robot"; the interface is
            // added again each time this method runs.
            webView.addJavascriptInterface(new JavaScriptInterface(this),"robot");
            settings.setAllowFileAccess(false);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Cached copies are preferred even if stale; followed links switch to LOAD_DEFAULT,
            // and back navigation restores this mode.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCachePath(StoragePaths.cacheDir);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            // Before KitKat, images stay off until onPageFinished turns them on, so text renders
            // first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                settings.setLoadsImagesAutomatically(true);
            } else {
                settings.setLoadsImagesAutomatically(false);
            }
            webView.setWebChromeClient(new FileChooserChromeClient());
            webView.setWebViewClient(new CustomWebViewClient());
            // The session is stored for onResume and sent as a header only on this initial load,
            // not on later navigations.
            sessionId = UserSession.getSession(this);
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("sessionId", sessionId);
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.setVisibility(View.GONE);
            errorNetworkView.setVisibility(View.VISIBLE);
            errorNetworkView.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        String newSession = UserSession.getSession(this);
        // A changed session clears cache and history and reloads the current page, so the new
        // session header is used.
        if (!sessionId.equals(newSession)) {
            String currentUrl = webView.getUrl();
            webView.clearCache(true);
            webView.clearHistory();
            loadWebPage(currentUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before destroy, and audio focus is released.
        webView.clearCache(true);
        webView.clearHistory();
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
        updateAudioFocus(false);
        // The reference is cleared only if it still points to this activity, so a newer instance
        // keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_network:
                loadWebPage(url);
                break;
            case R.id.title_back:
                // Opens the home screen first, then finishes.
                if (splash) {
                    openActivity(HomesActivity.class);
                }
                finish();
                break;
            case R.id.title_share:
                if (shareInfo != null) {
                    String text = shareInfo.getContent();
                    if (StringUtils.isEmpty(text)) {
                        text = shareInfo.getTitle();
                    }
                    Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
                    intent.putExtra("share_title", shareInfo.getTitle());
                    intent.putExtra("share_content", text);
                    intent.putExtra("share_url", shareInfo.getUrl());
                    intent.putExtra("share_image", shareInfo.getImageUrl());
                    intent.putExtra("share_from", 3);
                    startActivity(intent);
                }
                break;
            case R.id.webview_back:
                // Simulate a back key press off the main thread
                new Thread() {
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logError(tag, "onActivityResult", "onActivityResult" + resultCode);
        if (requestCode == 10003 && data != null) {
            if (uploadMessageAboveL != null || uploadMessage != null) {
                Uri uri = data.getData();
                // The content Uri is turned into a file path and then into a file Uri; an empty
                // path is treated as a cancel.
                String filePath = FileUtils.getPath(this, uri);
                if (TextUtils.isEmpty(filePath)) {
                    clearFileCallbacks();
                    LogUtils.logError(tag, "onActivityResult", "Path Null");
                } else {
                    Uri myUri = Uri.fromFile(new File(filePath));
                    LogUtils.logError(tag, "onActivityResult", "Uri Path:" + myUri.toString());
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{myUri});
                        uploadMessageAboveL = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(myUri);
                        uploadMessage = null;
                    }
                }
            }
        } else {
            clearFileCallbacks();
        }
    }

    /**
     * Answers the pending callback with null, which tells the page that no file was chosen, and
     * drops it; the array form is answered first.
     */
    private void clearFileCallbacks() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            requestJsInfor();
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            webView.clearCache(true);
            webView.clearHistory();
            if (splash) {
                openActivity(HomesActivity.class);
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    /**
     * Passing false, or having the audio player already playing, abandons focus held by this
     * activity. Otherwise the activity requests transient music focus, retrying while refused
     * until it is granted or ten requests have failed.
     */
    public void updateAudioFocus(boolean focus) {
        XmPlayerManager player = XmPlayerManager.getInstance(this);
        if (!focus || player.isPlaying()) {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager = null;
            }
        } else {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int count = 0;
            do {
                if (audioManager != null) {
                    int state = audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    if (state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        LogUtils.logIntError(tag, "onAudioChange Right", state);
                        break;
                    }
                    count++;
                }
            } while (count < 10);
        }
    }

    /**
     * Only logs focus changes; playback is not adjusted here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            LogUtils.logIntError(tag, "onAudioFocusChange:", focusChange);
        }
    };

    /**
     * Calls the page function payRecall with true or false; does nothing without an activity, and
     * shows a failure toast if the call throws.
     */
    public static void notifyPayResult(boolean isSuccess) {
        if (instance == null) {
            return;
        }
        try {
            String success = String.valueOf(isSuccess);
            WebViewActivity.instance.webView.loadUrl("javascript:payRecall(" + success + ")");
        } catch (Exception e) {
            WebViewActivity.instance.showToast(instance.getString(R.string.fail_pay_result));
        }
    }

    /**
     * Same pattern as notifyPayResult, calling agentRecall and using the agent failure message.
     */
    public static void notifyAgentResult(boolean isSuccess) {
        if (instance == null) {
            return;
        }
        try {
            String success = String.valueOf(isSuccess);
            WebViewActivity.instance.webView.loadUrl("javascript:agentRecall(" + success + ")");
        } catch (Exception e) {
            WebViewActivity.instance.showToast(instance.getString(R.string.fail_agent_result));
        }
    }

    /**
     * Asks the page to run jsInfor; there is no null check, so a missing activity throws inside
     * the try and is only logged.
     */
    public static void requestJsInfor() {
        try {
            WebViewActivity.instance.webView.loadUrl("javascript:jsInfor()");
        } catch (Exception e) {
            LogUtils.logError("onBackClick", "jsInfor", e.getMessage());
        }
    }

    /**
     * content is inserted into the script unquoted, so it must already be a valid JavaScript
     * expression, such as a quoted string or JSON.
     */
    public static void sendAppResult(String content) {
        try {
            WebViewActivity.instance.webView.loadUrl("javascript:appResultString(" + content + ")");
        } catch (Exception e) {
            LogUtils.logError("onImageUpload", "onImageUpload", e.getMessage());
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows success and reports true; "8000" shows a
                    // pending-confirmation toast and also reports true; any other status reports
                    // false.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast(getString(R.string.success_pay));
                        notifyPayResult(true);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        showToast("支付结果待确认");
                        notifyPayResult(true);
                    } else {
                        showToastById(R.string.fail_pay);
                        notifyPayResult(false);
                    }
                    break;
            }
        }
    };

    /**
     * Resolves both paths canonically and accepts the name only if its parent is exactly the cache
     * directory: "a.js" passes, while "../a.js", "sub/a.js", null or an IO failure return false.
     */
    private static boolean isInCacheDir(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File base = new File(StoragePaths.cacheDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Names that would land outside the cache directory are ignored. Otherwise an asynchronous
     * request is queued with a FileCallback for the cache directory and this name.
     */
    public void downloadFile(String url, final String fileName) {
        if (!isInCacheDir(fileName)) {
            return;
        }
        OkHttpClientManager.getBuilder().url(url).build().enqueue(new FileCallback(StoragePaths.cacheDir, fileName) {
            @Override
            public void onProgress(float progress, long netSpeed) {
                // Progress is a fraction, e.g. 0.42 is logged as 42.
                int inProgress = (int) (progress * 100);
                LogUtils.logIntError(tag, "inProgress", inProgress);
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure any partial file is removed, so a later intercept does not serve an
                // incomplete script or style.
                File file = new File(StoragePaths.cacheDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onResponse(File response) {

            }
        });
    }

    private class CustomWebViewClient extends WebViewClient {
        /**
         * Checks the Uri path rather than the whole string, so "a.js?v=2" still counts as a
         * script; a null path returns false.
         */
        private boolean hasExtension(String url, String extension) {
            String path = Uri.parse(url).getPath();
            return path != null && path.endsWith(extension);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = true;
            if (url.startsWith("http") || url.startsWith("tel")) {
                if (url.startsWith("tel")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (!StringUtils.isEmpty(url) && result == null) {
                        webView.loadUrl(url);
                    } else {
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                }
            }
            return handled;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer API level entry point; it passes the request's URL string to the older
            // overload.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            boolean isOffline = true;
            LogUtils.logBooleanError(tag, "deprecated: " + url, isOffline);
            WebResourceResponse resourceResponse = null;
            if (hasExtension(url, ".js") || hasExtension(url, ".css")) {
                final String fileName = UrlUtils.getFileName(url);
                if (!isInCacheDir(fileName)) {
                    return resourceResponse;
                }
                // Serve cached scripts and styles locally, otherwise fetch them for next time
                if (FileUtils.listFileNames(StoragePaths.cacheDir).contains(fileName)) {
                    File resFile = new File(StoragePaths.cacheDir, fileName);
                    InputStream inputStream = FileUtils.openInputStream(resFile.getAbsolutePath());
                    // The MIME type follows the extension; the cached stream is served with UTF-8
                    // encoding.
                    if (hasExtension(url, ".js")) {
                        resourceResponse = new WebResourceResponse("application/x-javascript",
                                "UTF-8", inputStream);
                    } else if (hasExtension(url, ".css")) {
                        resourceResponse = new WebResourceResponse("text/css", "UTF-8",
                                inputStream);
                    }
                } else {
                    // A name that is not yet cached is downloaded on the shared timer after 1 ms
                    // while this request goes to the network, so later loads find a local copy.
                    cacheTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            downloadFile(url, fileName);
                        }
                    }, 1);
                }
            }
            return resourceResponse;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Newer API level entry point; it passes the request's URL string to the older
            // overload.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Hides any progress indicator when a resource fails, then defers to the default
            // handling.
            dismissProgress();
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns images back on after the pre-KitKat deferral set up in loadWebPage.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            dismissProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load.
            handler.cancel();
        }
    }

    private class FileChooserChromeClient extends WebChromeClient {
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress indicator is dismissed only when loading reaches 100.
            if (newProgress == 100) {
                dismissProgress();
                LogUtils.logError(tag, "onProgressChanged", "" + newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A callback that is still pending is answered with null before the new one is stored,
            // so the page is not left waiting.
            LogUtils.logError(tag, "openFileChooser", "5.0+:" + fileChooserParams.toString());
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Uses only the first accepted MIME type, or any type when the page gives none.
            if (fileChooserParams.getAcceptTypes() != null
                    && fileChooserParams.getAcceptTypes().length > 0) {
                intent.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                intent.setType("*/*");
            }
            startActivityForResult(Intent.createChooser(intent,
                    "File Chooser"), 10003);

            // Returning true promises the callback will be answered, which happens in
            // onActivityResult or clearFileCallbacks.
            return true;
        }
    }
}
