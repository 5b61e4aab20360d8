/*
 * Shows a logged-in web page inside a WebView, with separate views standing in for it when there
 * is no network or the load fails. onCreate inflates the layout and then runs initViews,
 * startLoading and loadPage in that order. The address comes from preferences with platform query
 * parameters added, and loadPage sends the current session as a sessionId request header and
 * remembers it for checkSession. Links are never followed in place; they go to the dialer or to
 * WebViewActivity. Script and stylesheet requests are answered from StoragePaths.cacheDir when a
 * file of that name exists, and otherwise fetched into it for later loads.
 */
package com.syrilio.android.client.ui.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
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
import com.syrilio.android.client.app.AppManager;
import com.syrilio.android.client.app.BaseApplication;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.FileCallback;
import com.syrilio.android.client.ui.common.JavaScriptInterface;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.ui.fragment.BaseFragment;
import com.syrilio.android.client.utils.FileUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.PreferenceUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UrlUtils;
import com.syrilio.android.client.utils.UserSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyPageFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private View titleBar;
    private TextView titleName;
    private ImageView backButton;
    private ImageView shareButton;

    private View networkErrorView;
    private View errorView;
    private WebView webView;
    /**
     * Full address including the query, set in startLoading; onPageStarted treats only this exact
     * address as the page itself.
     */
    private String url;
    /**
     * Session sent with the last load, which checkSession compares against; it starts empty so
     * equals never sees null here.
     */
    private String sessionId = "";

    private View webviewBackButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_my_page, null);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    private void initViews() {
        titleBar = rootView.findViewById(R.id.title);
        titleName = (TextView) rootView.findViewById(R.id.title_name);
        backButton = (ImageView) rootView.findViewById(R.id.title_back);
        shareButton = (ImageView) rootView.findViewById(R.id.title_share);
        webviewBackButton = rootView.findViewById(R.id.webview_back);

        networkErrorView = rootView.findViewById(R.id.error_network);
        errorView = rootView.findViewById(R.id.error_error);
        webView = (WebView) rootView.findViewById(R.id.webview_html);
        titleBar.setVisibility(View.GONE);
        titleName.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        // This folder serves both as the WebView app cache and as the store for downloaded js and
        // css files; the mkdirs result is only logged, so a failure does not stop loading.
        File file = new File(StoragePaths.cacheDir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            LogUtils.logBooleanError(tag, "mkdirs", mkdirs);
        }
        startLoading();
    }

    protected void startLoading() {
        // Listeners are attached before the first load, so the error views can already take retry
        // taps when that load fails.
        webviewBackButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
        errorView.setOnClickListener(this);
        // A stored base address gets the query appended directly; for example, a stored value X
        // becomes X?platform=android&index=1.
        url = PreferenceUtils.getString(getBaseActivity(), "my_page_url");
        if (StringUtils.isEmpty(url)) {
            url = "https://m.portal.example/light/index.html?platform=android&index=1";
        } else {
            url = url + "?platform=android&index=1";
        }
        LogUtils.logError(tag, "URL:", url);
        // Remote debugging of web contents is turned on only in debug builds on KitKat or newer,
        // where this static call exists.
        if (BaseApplication.debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        loadPage(url);
    }

    @SuppressLint({"JavascriptInterface", "setJavaScriptEnabled", "addJavascriptInterface"})
    private void loadPage(String url) {
        // Connectivity is checked before the WebView is touched; when offline, only the network
        // error view shows and nothing loads until a tap retries through onClick.
        if (NetworkUtils.isConnected(getBaseActivity())) {
            showNetworkError(false);
            webView.requestFocus();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Page scripts can reach the methods of JavaScriptInterface through the global name
            // robot.
            webView.addJavascriptInterface(new JavaScriptInterface(getBaseActivity()), "robot");
            webSettings.setAllowFileAccess(false);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCachePath(StoragePaths.cacheDir);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // Before KitKat, images start switched off and onPageFinished turns them on, so on
            // those systems text loads ahead of images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }
            webView.setWebChromeClient(new MyPageFragment.ChromeClient());
            webView.setWebViewClient(new MyPageFragment.PageWebViewClient());
            // The session read here is stored in sessionId and also sent with this load as an
            // extra HTTP request header named sessionId.
            sessionId = UserSession.getSession(getBaseActivity());
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("sessionId", sessionId);
            webView.loadUrl(url, paramMap);
        } else {
            showNetworkError(true);
        }
    }

    /**
     * Reloads when the session differs from the one sent last, and separately sends the user to
     * the home page when no longer logged in; one call can do both.
     */
    public void checkSession() {
        String session = UserSession.getSession(getBaseActivity());
        if (!sessionId.equals(session)) {
            webView.clearCache(true);
            webView.clearHistory();
            loadPage(url);
        }
        if (!UserSession.isLoggedIn(getBaseActivity())) {
            webView.clearCache(true);
            webView.clearHistory();
            AppManager.getInstance().toHomePage(getBaseActivity(), "home");
        }
    }

    /**
     * Each error view replaces the WebView, but each branch hides only its own view, so hiding one
     * leaves the other as it was.
     */
    protected void showError(boolean needShow) {
        if (needShow) {
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    protected void showNetworkError(boolean needShow) {
        if (needShow) {
            networkErrorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Closes the progress dialog that onPageStarted opened once loading reaches 100
            // percent.
            if (newProgress == 100) {
                getBaseActivity().dismissProgress();
                LogUtils.logError(tag, "onProgressChanged", newProgress + "");
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }


    private class PageWebViewClient extends WebViewClient {

        /**
         * Always returns true, so the WebView never navigates by itself: tel addresses open the
         * dialer, http and https addresses open in WebViewActivity under the extra url, and any
         * other scheme is dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("tel")) {
                if (url.startsWith("tel")) {
                    Intent tel = new Intent("android.intent.action.DIAL");
                    tel.setData(Uri.parse(url));
                    startActivity(tel);
                } else {
                    Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer systems call this overload; it reduces to the string version so both routes
            // behave the same.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        // Serves cached js/css files; missing ones are downloaded in the background.
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            WebResourceResponse webResourceResponse = null;
            InputStream inputStream;
            LogUtils.logBooleanError(tag, "deprecated: " + url, true);
            String path = Uri.parse(url).getPath();
            // Only paths ending in .js or .css are handled; every other request returns null and
            // goes to the network as usual.
            if (path != null && (path.endsWith(".js") || path.endsWith(".css"))) {
                final String fileName = UrlUtils.getFileName(url);
                // A name that would resolve outside the cache folder is never read or written, and
                // the request then goes to the network.
                if (!isInCacheDir(fileName)) {
                    return webResourceResponse;
                }
                // A cache hit means any file with exactly this name in the folder, whatever its
                // content; it is served with a MIME type chosen by extension and UTF-8 encoding.
                if (FileUtils.listFileNames(StoragePaths.cacheDir).contains(fileName)) {
                    inputStream = FileUtils.openInputStream(new File(StoragePaths.cacheDir, fileName).getAbsolutePath());
                    if (path.endsWith(".js")) {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "UTF-8", inputStream);
                    } else if (path.endsWith(".css")) {
                        webResourceResponse = new WebResourceResponse("text/css", "UTF-8", inputStream);
                    }
                } else {
                    // A miss returns null, so this load comes from the network while a one-shot
                    // Timer thread downloads the file about a millisecond later; the finally block
                    // cancels the timer so its thread ends after that single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                downloadFile(url, fileName);
                            } finally {
                                timer.cancel();
                            }
                        }
                    }, 1);
                }
            }
            return webResourceResponse;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Same reduction to the string version as for shouldOverrideUrlLoading.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of images, scripts and other subresources pass through without changing the
            // view; only a main-frame failure swaps in the error view.
            if (request.isForMainFrame()) {
                getBaseActivity().dismissProgress();
                showError(true);
            }
            super.onReceivedError(view, request, error);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A page start for any address other than url is stopped and handed to
            // shouldOverrideUrlLoading so it opens outside this WebView; only the main page shows
            // the progress dialog.
            if (!url.equals(MyPageFragment.this.url)) {
                webView.stopLoading();
                shouldOverrideUrlLoading(view, url);
            } else {
                super.onPageStarted(view, url, favicon);
                getBaseActivity().showProgressDialog("", true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Switches image loading on after the first finished page, undoing the pre-KitKat
            // setting from loadPage; on newer systems it is already on.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            getBaseActivity().dismissProgress();
            super.onPageFinished(view, url);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }
    }


    @Override
    public void onDestroy() {
        // Cache and history are cleared before destroy, while the WebView still accepts calls, and
        // super runs last.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry from the network error view; loadPage checks connectivity again and hides this
            // view itself when online.
            case R.id.error_network:
                loadPage(url);
                break;
            case R.id.error_error:
                // Needed because loadPage hides only the network error view, not this one.
                showError(false);
                loadPage(url);
                break;
            case R.id.webview_back:
                // Steps back through the page history; with nothing to go back to, it clears cache
                // and history instead of leaving the page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    webView.clearCache(true);
                    webView.clearHistory();
                }
                break;
        }
    }

    /**
     * Resolves both paths canonically so that dot segments and links are followed first. For
     * example, with base /c, a.js gives /c/a.js, which starts with /c/ and passes, while ../x.js
     * gives /x.js and fails. The added separator stops a sibling such as /c2/x.js from matching
     * /c. An empty name or an IOException gives false.
     */
    private static boolean isInCacheDir(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            File base = new File(StoragePaths.cacheDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called from the timer thread in shouldInterceptRequest; being public, it repeats the folder
     * check before OkHttpClientManager runs the request and hands the body to FileCallback for
     * this folder and name.
     */
    public void downloadFile(String url, final String fileName) {
        if (!isInCacheDir(fileName)) {
            return;
        }
        OkHttpClientManager.getBuilder().url(url).build().execute(new FileCallback(StoragePaths.cacheDir, fileName) {
            @Override
            public void onProgress(float progress, long total) {
                // Progress is taken as a fraction and truncated by the cast, so 0.456 logs as 45.
                int inProgress = (int) (progress * 100);
                LogUtils.logIntError(tag, "inProgress", inProgress);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Removes any file left under this name so the listing check in
                // shouldInterceptRequest cannot later serve an incomplete download.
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
}
