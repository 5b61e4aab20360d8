/*
 * Entry screen for inviting partners: it requests an invitation link over HTTP on start and offers
 * three actions around it. initData wires the listeners, starts loadShareLink, then hides the
 * friend section when the "bundle" extra is true. The link and QR code buttons need shareLink and
 * show a toast while it is empty. loadWebPage configures an embedded WebView, appends the session
 * id and platform to the page address, and shows an error view instead when offline; tapping that
 * view retries with lastUrl. The inner WebView clients hide the loading indicator when a page
 * finishes, fails or reaches full progress.
 */
package com.syrilio.android.client.ui.invited;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.ShareActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;

/**
 * Invited share activity
 */
public class InvitedShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;

    private ImageView invitedLinkButton, invitedQrcodeButton, invitedFriendButton;
    private LinearLayout friendListLayout;

    private WebView webView;

    private View errorView;

    /**
     * Invitation link used by the link and QR code buttons; package-visible and never assigned in
     * this class, so it stays null until set from outside.
     */
    String shareLink;

    /**
     * Page address reloaded when the network error view is tapped; like shareLink, only read in
     * this class.
     */
    String lastUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_share);
        initViews();
        // initData uses every view bound by initViews, so this order is required.
        initData();
    }

    @Override
    protected void initViews() {
        this.backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);
        this.titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
        this.errorView = (View) findViewById(R.id.error_network);
        this.webView = (WebView) findViewById(R.id.share_webview);

        this.invitedLinkButton = (ImageView) findViewById(R.id.invited_link);
        this.invitedQrcodeButton = (ImageView) findViewById(R.id.invited_qrcode);
        this.invitedFriendButton = (ImageView) findViewById(R.id.invited_friend);

        this.friendListLayout = (LinearLayout) findViewById(R.id.linear_friend);
    }

    @Override
    protected void initData() {
        this.titleText.setText(getString(R.string.invited_invited));

        this.backButton.setOnClickListener(this);
        this.invitedLinkButton.setOnClickListener(this);
        this.invitedQrcodeButton.setOnClickListener(this);
        this.invitedFriendButton.setOnClickListener(this);

        // showLoading runs inside loadShareLink first, so the indicator covers the request.
        loadShareLink();

        Intent intent = getIntent();
        if (intent != null) {
            // A true "bundle" extra hides the friend list; a missing extra defaults to false and
            // leaves it visible.
            if (intent.getBooleanExtra("bundle", false)) {
                friendListLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the loading indicator and sends an asynchronous GET whose result is delivered to
     * ShareLinkCallback, which is given this activity.
     */
    private void loadShareLink() {
        showLoading();
        HttpClient.get().url("https://api.partner-service.example/chain/invitation/links").build()
                .execute(new ShareLinkCallback(this));
    }

    @SuppressLint("JavascriptInterface")
    private void loadWebPage(String url) {
        // The session id and platform are appended as a query string, e.g. "page" becomes
        // "page?sessionId=abc&platform=android".
        String finalUrl = url + "?sessionId=" + SearchHistoryStore.getSessionId(this) + "&platform=android";

        // Connectivity is checked before any WebView setup; the offline branch shows the error
        // view instead.
        if (NetworkUtils.isConnected(this)) {
            this.webView.setVisibility(View.VISIBLE);
            this.errorView.setVisibility(View.GONE);

            webView.requestFocus();
            WebSettings webSettings = webView.getSettings();

            // JavaScript runs in the page and may open windows without a user gesture.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Cached content is used whenever present, even if stale, and the network only on a
            // cache miss.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);

            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            // On KitKat and later images load with the page; on older versions loading starts off
            // and onPageFinished switches it on, so text renders first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webSettings.setLoadsImagesAutomatically(true);
            } else {
                webSettings.setLoadsImagesAutomatically(false);
            }

            webView.setWebViewClient(new InvitedWebViewClient());
            webView.setWebChromeClient(new InvitedChromeClient());

            // The indicator stays until onPageFinished, onReceivedError or progress 100 hides it.
            showLoading();
            // Logs the address without the appended session id.
            LogUtils.log(TAG, "URL", url);

            webView.loadUrl(finalUrl);
        } else {
            hideLoading();
            this.webView.setVisibility(View.GONE);
            this.errorView.setVisibility(View.VISIBLE);
            // The listener is attached only when the error state is shown; onClick's error_network
            // branch reloads lastUrl.
            this.errorView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and both happen before
        // super.onDestroy.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }

    private class InvitedWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation, link taps included, loads in this same WebView; returning true
            // tells WebView the load was handled here.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.log(TAG, "onReceivedError", errorCode + "   " + description);
            // Hides the indicator so a failed page does not leave it showing; the error view is
            // not shown from here.
            hideLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.log(TAG, "onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.log(TAG, "onPageFinished", url);
            // Turns image loading on for the older versions where loadWebPage left it off.
            view.getSettings().setLoadsImagesAutomatically(true);
            hideLoading();
        }
    }

    private class InvitedChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Only full progress hides the indicator; intermediate values are ignored.
            if (newProgress == 100) {
                hideLoading();
                LogUtils.log(TAG, "onProgressChanged", newProgress + "");
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.log(TAG, "onReceivedTitle", title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Leaves JavaScript alerts to the default handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_network:
                // Retries with lastUrl, which this class reads but does not assign.
                loadWebPage(lastUrl);
                break;
            case R.id.titlebar_tonglif_back:
                finish();
                break;
            case R.id.invited_link:
                // A null or empty link gets a toast instead of opening the share screen.
                if (StringUtils.isEmpty(shareLink)) {
                    showToastRes(R.string.obtain_no_share_link);
                } else {
                    // Stored shop info supplies the share title and image; getName is called on it
                    // without a null check.
                    ShopInfo shopInfo = SearchHistoryStore.getShopInfo(this);
                    Intent intent = new Intent(this, ShareActivity.class);
                    intent.putExtra("shareTitle", shopInfo.getName());
                    // Fixed invitation message sent as the share body.
                    intent.putExtra("shareContent", "我在悦读坊,只为等你来相遇!做我的亲子阅读伙伴吧!");
                    intent.putExtra("shareUrl", shareLink);
                    intent.putExtra("shareImage", shopInfo.getLogo());
                    startActivity(intent);
                }
                break;
            case R.id.invited_qrcode:
                if (StringUtils.isEmpty(shareLink)) {
                    showToastRes(R.string.obtain_no_share_link);
                } else {
                    Intent intent = new Intent(this, InvitedQrcodeActivity.class);
                    // Passes the link on so InvitedQrcodeActivity can encode it as the QR code.
                    intent.putExtra("url", shareLink);
                    startActivity(intent);
                }
                break;
            case R.id.invited_friend:
                openActivity(MyInvitedActivity.class);
                break;
        }
    }
}
