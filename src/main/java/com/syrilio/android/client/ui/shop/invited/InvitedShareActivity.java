/*
 * Fetches the shop's invitation links from the server, shows the illustrated explanation page in a
 * WebView, and offers three actions: share the link through ShareActivity, show it as a QR code in
 * InvitedQrcodeActivity, or open MyInvitedActivity. invitationLink and illustrateLink are set only
 * by a response with statusCode 0; until then both are null, and the link and QR buttons only show
 * a toast. A true "bundle" extra hides the invite-friends section. The progress dialog opened for
 * the request may be closed by the request callbacks or later by the WebView callbacks, and
 * onDestroy detaches and destroys the WebView.
 */
package com.syrilio.android.client.ui.shop.invited;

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

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.UserSession;

import org.json.JSONObject;

public class InvitedShareActivity extends BaseActivity implements View.OnClickListener {

	/** 顶部条布局 */
	private ImageView backView;
	private TextView titleView;
	/** 网络错误布局 */
	private View errorView;
	private WebView webView;
	/** 邀请链接 */
	private ImageView linkButton;
	/** 邀请二维码 */
	private ImageView qrcodeButton;
	/** 邀请好友 */
	private ImageView friendButton;
	/** 邀请好友 */
	private LinearLayout friendLayout;
	/** 属性定义 */
	private String illustrateLink, invitationLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invited_share);
		initViews();
		// initData is called explicitly here because initViews in this class does not chain to it.
		initData();
	}

	@Override
	protected void initViews() {
		backView = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		errorView = findViewById(R.id.error_network);
		webView = (WebView) findViewById(R.id.share_webview);
		linkButton = (ImageView) findViewById(R.id.invited_link);
		qrcodeButton = (ImageView) findViewById(R.id.invited_qrcode);
		friendButton = (ImageView) findViewById(R.id.invited_friend);
		friendLayout = (LinearLayout) findViewById(R.id.linear_friend);
	}

	@Override
	protected void initData() {
		titleView.setText(getString(R.string.invited_invited));
		backView.setOnClickListener(this);
		linkButton.setOnClickListener(this);
		qrcodeButton.setOnClickListener(this);
		friendButton.setOnClickListener(this);
		// The request is started before the intent check; the two are independent, since the
		// "bundle" flag only toggles the visibility of friendLayout.
		loadShareLink();
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("bundle", false)) {
				friendLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取邀请链接
	 */
	private void loadShareLink() {
		showProgress();
		OkHttpClientManager.getBuilder().url("https://api.shop.example/chain/invitation/links").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception exception) {
				// A failed request leaves both links null, so later taps on the link or QR button
				// show the no-link toast.
				dismissProgress();
				exception.printStackTrace();
				showToastById(R.string.fail_get_share_link);
				LogUtils.logError(tag, "onError", exception.toString());
			}

			@Override
			public void onResponse(String result) {
				// Unparseable JSON becomes an empty object, so statusCode falls back to "-1" and
				// the else branch shows an empty "msg".
				JSONObject jsObject = JsonUtils.parseJSONObject(result, new JSONObject());
				LogUtils.logBooleanError(tag, jsObject.toString(), true);
				dismissProgress();
				int statusCode = Integer.valueOf(JsonUtils.getString(jsObject, "statusCode", "-1"));
				// 0 means success and stores both links, 1 sends the user to LoginActivity, and
				// any other code shows the server's "msg".
				if (statusCode == 0) {
					JSONObject bodyObject = JsonUtils.getJSONObject(jsObject, "data", new JSONObject());
					invitationLink = JsonUtils.getString(bodyObject, "invitationLink", "");
					illustrateLink = JsonUtils.getString(bodyObject, "illustrateLink", "");
					// An empty illustrateLink skips the page load, but the invitation link stays
					// stored, so sharing still works.
					if (!StringUtils.isEmpty(illustrateLink)) {
						loadWebPage(illustrateLink);// 设置加载网页
					}
				} else if (statusCode == 1) {
					openActivity(LoginActivity.class);
				} else {
					showToast(JsonUtils.getString(jsObject, "msg", ""));
				}
			}
		});
	}

	/**
	 * 加载图文说明网页
	 */
	@SuppressLint("JavascriptInterface")
	private void loadWebPage(String url) {
		// The session id and platform are appended as a query string; for example, a page "P"
		// loads "P?sessionId=<session>&platform=android".
		String loadUrl = url + "?sessionId=" + UserSession.getSession(this) + "&platform=android";
		// When offline, the error view replaces the WebView, and tapping it calls loadWebPage
		// again with the stored illustrateLink.
		if (NetworkUtils.isNetworkAvailable(this)) {
			webView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			webView.requestFocus();
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(false);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// Serves a cached copy even when stale and goes to the network only when no cached
			// copy exists.
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			// On KitKat and later images load right away; on older versions they are held back
			// until onPageFinished turns image loading on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webSettings.setLoadsImagesAutomatically(true);
			} else {
				webSettings.setLoadsImagesAutomatically(false);
			}
			webView.setWebViewClient(new WebClient());
			webView.setWebChromeClient(new ChromeClient());
			// Closed again by onPageFinished, onReceivedError or progress reaching 100, whichever
			// comes first.
			showProgress();
			LogUtils.logError(tag, "URL", url);
			webView.loadUrl(loadUrl);
		} else {
			dismissProgress();
			webView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			// The retry listener is attached only on this offline path, which is the only place
			// errorView becomes visible.
			errorView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_network:
			loadWebPage(illustrateLink);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.invited_link:
			// 分享邀请链接
			if (StringUtils.isEmpty(invitationLink)) {
				showToastById(R.string.obtain_no_share_link);
			} else {
				// The share title and image come from the shop stored in the session, while the
				// URL is the invitation link fetched from the server.
				Shop shop = UserSession.getShopInfo(this);
				Intent shareIntent = new Intent(this, ShareActivity.class);
				shareIntent.putExtra("share_title", shop.getName());
				shareIntent.putExtra("share_content", "我在小书房,只为等你来相遇!做我的亲子阅读伙伴吧!");
				shareIntent.putExtra("share_url", invitationLink);
				shareIntent.putExtra("share_image", shop.getHeadImg());
				shareIntent.putExtra("share_from", 1);
				startActivity(shareIntent);
			}
			break;
		case R.id.invited_qrcode:
			// 生成邀请二维码
			if (StringUtils.isEmpty(invitationLink)) {
				showToastById(R.string.obtain_no_share_link);
			} else {
				Intent qrcodeIntent = new Intent(this, InvitedQrcodeActivity.class);
				qrcodeIntent.putExtra("url", invitationLink);
				startActivity(qrcodeIntent);
			}
			break;
		case R.id.invited_friend:
			openActivity(MyInvitedActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is taken out of its parent before destroy so that it is no longer attached
		// to the view tree when it is torn down.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * 自定义WebClient
	 */
	private class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every link the page follows inside
			// this WebView.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtils.logError(tag, "onReceivedError", errorCode + "   " + description);
			dismissProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.logError(tag, "onPageStarted", url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.logError(tag, "onPageFinished", url);
			// Turns image loading on once the page is done, which releases the images held back on
			// versions before KitKat.
			view.getSettings().setLoadsImagesAutomatically(true);
			dismissProgress();
		}
	}

	/**
	 * 自定义ChromeClient
	 */
	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Both this callback and onPageFinished may dismiss the progress dialog for the same
			// page.
			if (newProgress == 100) {
				dismissProgress();
				LogUtils.logError(tag, "onProgressChanged", "" + newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			LogUtils.logError(tag, "onReceivedTitle", title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
