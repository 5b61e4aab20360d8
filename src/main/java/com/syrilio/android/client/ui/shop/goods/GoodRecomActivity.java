/*
 * Shows recommended shop templates one at a time in a WebView. On start it fetches the
 * recommendation list: if the response marks the shop as eligible, the templates are parsed into
 * recommendList and the first one's URL is loaded; otherwise a toast is shown and the screen
 * closes. The change button cycles through the list by incrementing index modulo its size, the ok
 * button posts the current template's id as supplierShopId, and the find button opens
 * LookSupplyActivity. The WebView's cache and history are cleared on every pause, and the view is
 * detached and destroyed on teardown.
 */
package com.syrilio.android.client.ui.shop.goods;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.GoodRecommend;
import com.syrilio.android.client.model.JsonParser2;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.shop.looksupply.LookSupplyActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.UserSession;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品推荐
 */
public class GoodRecomActivity extends BaseActivity implements View.OnClickListener {

    private View webviewBackView;
    private TextView titleText;
    private Button titleSaveButton;
    private View titleBackView;

    private WebView webView;

    private View recomInfoView, recomTopView, recomTipView, recomOkView, recomChangeView, recomFindView;

    /**
     * Filled only by a successful recommendation response. Readers index it with index % size,
     * which throws on an empty list, so the ok and change buttons check for emptiness first.
     */
    private ArrayList<GoodRecommend> recommendList = new ArrayList<GoodRecommend>();
    /**
     * Set to 0 when a list loads and incremented by each change press; reading through index %
     * size wraps it, e.g. with 3 templates index 4 shows template 1.
     */
    private int index;
    /**
     * Mirrors whether recomTipView is shown; starts true, is flipped by recom_info and is cleared
     * by any touch on recomTopView.
     */
    private boolean tipVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_recommend);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_name);
        titleSaveButton = (Button) findViewById(R.id.title_save);
        titleBackView = findViewById(R.id.title_back);
        webView = (WebView) findViewById(R.id.webview_html);
        webviewBackView = findViewById(R.id.webview_back);

        recomInfoView = findViewById(R.id.recom_info);
        recomTopView = findViewById(R.id.recom_top);
        recomTipView = findViewById(R.id.recom_tip);
        recomOkView = findViewById(R.id.recom_ok);
        recomFindView = findViewById(R.id.recom_find);
        recomChangeView = findViewById(R.id.recom_change);
    }

    @Override
    protected void initData() {
        // The title falls back to fixed text when the session holds no shop.
        Shop shop = UserSession.getShopInfo(this);
        if (shop == null) {
            titleText.setText("商品推荐");
        } else {
            titleText.setText(shop.getName());
        }
        // The title_save button is labelled as home and, like both back views, only finishes the
        // screen.
        titleSaveButton.setText("首页");

        titleBackView.setOnClickListener(this);
        titleSaveButton.setOnClickListener(this);
        webviewBackView.setOnClickListener(this);

        recomInfoView.setOnClickListener(this);
        recomOkView.setOnClickListener(this);
        recomChangeView.setOnClickListener(this);
        recomFindView.setOnClickListener(this);
        recomTipView.setOnClickListener(this);
        // Touches on the top overlay are also fed to the WebView and hide the tip. Returning false
        // leaves the event unconsumed, so the overlay's own handling still runs.
        recomTopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.onTouchEvent(event);
                recomTopView.getBackground().setAlpha(255);
                recomTipView.setVisibility(View.GONE);
                tipVisible = false;
                return false;
            }
        });
        
        // The WebView app cache path points at this directory, so it is created before the first
        // page load.
        File file = new File(StoragePaths.cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        loadRecommendation();
    }

    /**
     * Reconfigures the WebView and loads url on each call, including every template switch. When
     * offline it only dismisses any progress dialog and shows a toast.
     */
    @SuppressLint("JavascriptInterface")
    private void loadWebPage(String url) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showProgressDialog("加载中...", true);
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Serves cached copies even when stale and goes to the network only when none exists;
            // onPause wipes that cache.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCachePath(StoragePaths.cacheDir);

            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            // 如果当前系统的版本>=4.4就直接加载图片
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                settings.setLoadsImagesAutomatically(true);
            } else {
                settings.setLoadsImagesAutomatically(false);
            }

            // The progress dialog is dismissed at 100% progress, on page finish and on a load
            // error, whichever comes first.
            webView.setWebChromeClient(new ProgressChromeClient());
            webView.setWebViewClient(new PageWebViewClient());
            webView.loadUrl(url);
        } else {
            dismissProgress();
            showToast(getString(R.string.request_check_net));
        }
    }

    private void clearWebCache() {
        // true also deletes the disk cache files, not just the in-memory cache.
        webView.clearCache(true);
        webView.clearHistory();
    }

    // 当前显示的商品推荐
    private void loadRecommendation() {
        // optInt returns 0 when statusCode is missing, so such a body takes the success path.
        // There getJSONObject("data") throws, and the catch shows the failure toast and closes the
        // screen. Codes other than 0 and 1 are ignored and the screen stays as it is; a network
        // error also closes it.
        OkHttpClientManager.getBuilder()
                .url("http://api.storefront.example/merchandise/manager/merchandise-recommend")
                .build()
                .enqueue(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception e) {
                showToastById(R.string.fail_pick_of_the_week);
                finish();
            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logError(tag, "onSuccess", json.toString());
                try {
                    int code = json.optInt("statusCode");
                    if (code == 0) {
                        JSONObject result = json.getJSONObject("data");
                        boolean isRecommend = JsonUtils.getBoolean(result, "isRecommend", false);
                        if (isRecommend) {
                            JSONArray array = JsonUtils.getJSONArray(result, "recommendTemplateList", null);
                            recommendList.clear();
                            recommendList.addAll(JsonParser2.parseTemplates(array));
                            index = 0;
                            // If the template list is empty, index % 0 throws ArithmeticException,
                            // and the catch turns that into the failure toast and finish.
                            String url = recommendList.get(index % recommendList.size()).getUrl();
                            loadWebPage(url);
                        } else {
                            showToast("您的店铺已有商品");
                            finish();
                        }
                    } else if (code == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastById(R.string.fail_pick_of_the_week);
                    finish();
                }
            }
        });
    }

    /**
     * Posts the chosen template's id. On success the Shop returned by UserSession is flagged as
     * locked and the screen closes. statusCode is read as a string and parsed, so a missing or
     * non-numeric value throws into the catch, which shows the server-failure toast.
     */
    private void lockAgentShop(String id) {
        OkHttpClientManager.postBuilder()
                .url("http://api.storefront.example/merchandise/manager/agent-all-shop")
                .addParam("supplierShopId", id)
                .build()
                .enqueue(new StringCallback() {
            @Override
            public void onError(Call arg0, Exception e) {
                e.printStackTrace();
                LogUtils.logError(tag, "onError", e.toString());
                showToastById(R.string.fail_server);
            }

            @Override
            public void onResponse(String response) {
                JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
                LogUtils.logBooleanError(tag, json.toString(), true);
                try {
                    int code = Integer.valueOf(json.getString("statusCode"));
                    if (code == 0) {
                        showToast(getString(R.string.success_lock_agent));
                        Shop shop = UserSession.getShopInfo(GoodRecomActivity.this);
                        if (shop != null) {
                            shop.setLockAgent(true);
                        }
                        finish();
                    } else if (code == 1) {
                        openActivity(LoginActivity.class);
                        showToast(getString(R.string.request_overdue));
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastById(R.string.fail_server);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cache and back history are wiped whenever the screen leaves the foreground, not only on
        // destroy.
        clearWebCache();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearWebCache();
        // The WebView is removed from its parent before destroy() runs, so it is not destroyed
        // while still attached to the layout.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
        super.onDestroy();
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                dismissProgress();
                LogUtils.logError(tag, "onProgressChanged", newProgress + "");
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            dismissProgress();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 在网页加载完成之后，如果图片设置是不加载的，就设置加载图片。
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            dismissProgress();
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.error_network:
            loadWebPage(recommendList.get(index % recommendList.size()).getUrl());
            break;
        case R.id.title_back:
        case R.id.title_save:
        case R.id.webview_back:
            finish();
            break;
        case R.id.recom_info: // 显示或隐藏提示
            if (tipVisible) {
                recomTopView.getBackground().setAlpha(255);
                recomTipView.setVisibility(View.GONE);
                tipVisible = false;
            } else {
                recomTopView.getBackground().setAlpha(255);
                recomTipView.setVisibility(View.VISIBLE);
                tipVisible = true;
            }
            break;
        case R.id.recom_ok: // 网络请求
            // Ignored until a list has loaded, because index % 0 would throw.
            if (recommendList.isEmpty()) break;
            lockAgentShop(recommendList.get(index % recommendList.size()).getId());
            break;
        case R.id.recom_change:
            if (recommendList.isEmpty()) break;
            // With two templates, successive presses move index to 1, 2, 3 and show templates 1,
            // 0, 1.
            index++;// 切换商品推荐
            loadWebPage(recommendList.get(index % recommendList.size()).getUrl());
            break;
        case R.id.recom_find: // 跳转
            // This screen finishes after opening LookSupplyActivity, so going back from there does
            // not return here.
            openActivity(LookSupplyActivity.class);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and does nothing. The screen is left only through the
        // title or webview back views, title_save, or the flows that call finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
