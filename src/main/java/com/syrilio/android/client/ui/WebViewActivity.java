/*
 * Hosts a web page whose address comes from the launching intent, with platform=android appended,
 * and sends a sessionId header on the first load. Page scripts reach the app through a JavaScript
 * interface, and the static instance lets other code call payRecall or agentRecall back into the
 * page. InterceptWebViewClient serves .js and .css files from AppConfig.WEB_CACHE_PATH when a file
 * named by the url's hash exists there. On a miss it queues a download on a shared timer, and the
 * next request for that url hits the cache. Lifecycle callbacks pair WebView pause and resume with
 * audio focus, and teardown clears the cache and detaches the view before destroying it.
 */
package com.syrilio.android.client.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.AppInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.utils.FileUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private ImageView backButton;
	private String url;
	private View titleLayout;
	private TextView titleText;
	private ImageView shareButton;
	private AppInfo shareInfo;
	private View backView;
	private View errorNetworkView;
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to the dying activity, so
	 * an older instance being destroyed never clears a newer one; the static recall methods do
	 * nothing while it is null.
	 */
	public static WebViewActivity instance;
	private AudioManager audioManager;
	/**
	 * One daemon timer shared by every instance, so all delayed cache downloads run one after
	 * another on its single thread and never keep the process alive.
	 */
	private static final Timer cacheTimer = new Timer(true);
	@SuppressLint("HandlerLeak")
	public Handler handler = new WebViewHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		instance = this;
		initViews();
	}

	@Override
	protected void initViews() {
		titleLayout = (View) findViewById(R.id.title);
		titleText = (TextView) findViewById(R.id.titlebar_tonglif_title);
		backButton = (ImageView) findViewById(R.id.titlebar_tonglif_back);

		shareButton = (ImageView) findViewById(R.id.titlebar_tonglif_home_main);
		backView = (View) findViewById(R.id.webview_back);
		errorNetworkView = (View) findViewById(R.id.error_network);
		webView = (WebView) findViewById(R.id.webview_html);
		File dir = new File(AppConfig.WEB_CACHE_PATH);
		if (!dir.exists()) {
			boolean mdir = dir.mkdirs();
			LogUtils.log(tag, "mkdirs", mdir);
		}

		initData();
	}

	@Override
	protected void initData() {
		backView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		url = getIntent().getStringExtra("url");
		if (url != null) {
			url += (url.contains("?") ? "&" : "?") + "platform=android";
		}
		// With the title flag the "data" extra is read as a string and cut to its first 10
		// characters for the title bar, replacing the floating back view.
		if (getIntent().getBooleanExtra("title", false)) {
			titleLayout.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			backButton.setOnClickListener(this);
			String title = getIntent().getStringExtra("data");
			if (title.length() > 10) {
				title = title.substring(0, 10);
			}
			titleText.setText(title);
		}

		// With h5_app the same "data" extra is read as an AppInfo instead, and the share button is
		// shown; this block runs after the title block, so its title wins when both flags are set.
		if (getIntent().getBooleanExtra("h5_app", false)) {
			titleLayout.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
			shareButton.setImageResource(R.drawable.good_sort_share);
			shareButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);
			shareInfo = (AppInfo) getIntent().getSerializableExtra("data");
			if (shareInfo != null) {
				String title = shareInfo.getTitle();
				if (title.length() > 10) {
					title = title.substring(0, 10);
				}
				titleText.setText(title);
			}
		}

		LogUtils.log(tag, "URL:", url);
		loadWebPage(url);
	}

	private AudioManager.OnAudioFocusChangeListener onAudioFocusChange = new WebAudioFocusListener(
			WebViewActivity.this);

	/**
	 * A true argument asks for transient focus on the music stream up to 10 times and stops at the
	 * first grant; false gives focus back and drops the manager, so a second false does nothing.
	 */
	public void setAudioFocus(boolean focus) {
		int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		int i = 0;
		if (focus) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			do {
				if (audioManager != null) {
					result = audioManager.requestAudioFocus(onAudioFocusChange,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						LogUtils.log(tag, "onAudioChange Right", result);
						return;
					}
					i++;
				}
			} while (i < 10);
		} else {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(onAudioFocusChange);
				audioManager = null;
			}
		}
	}

	/**
	 * Runs the page's payRecall function with true or false; a failure while calling into the
	 * WebView shows a toast instead of propagating.
	 */
	public static void callPayRecall(boolean isSuccess) {
		if (instance == null) {
			return;
		}
		try {
			String success = String.valueOf(isSuccess);
			instance.webView.loadUrl("javascript:payRecall(" + success + ")");
		} catch (Exception e) {
			Toast.makeText(instance, instance.getString(R.string.fail_pay_result), Toast.LENGTH_SHORT).show();
		}
	}

	public static void callAgentRecall(boolean isSuccess) {
		if (instance == null) {
			return;
		}
		try {
			String success = String.valueOf(isSuccess);
			instance.webView.loadUrl("javascript:agentRecall(" + success + ")");
		} catch (Exception e) {
			Toast.makeText(instance, instance.getString(R.string.fail_agent_result), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(String url, String filename) {
		// Saves the response in the web cache folder under the given name, which is where the
		// interceptors look for cached scripts and styles.
		HttpClient.get().url(url).build()
				.execute(new DownloadCallback(WebViewActivity.this, AppConfig.WEB_CACHE_PATH, filename, filename));
	}

	@SuppressLint({ "JavascriptInterface", "setJavaScriptEnabled", "addJavascriptInterface" })
	private void loadWebPage(String url) {
		// When offline, the page is hidden and the error view is shown with a click listener, so a
		// tap runs this method again through onClick.
		if (NetworkUtils.isNetworkAvailable(WebViewActivity.this)) {
			showProgress();
			webView.setVisibility(View.VISIBLE);
			errorNetworkView.setVisibility(View.GONE);
			webView.requestFocus();
			// 设置属性
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Page scripts can call the methods of JavaScriptInterface through the global name
			// "robot".
			webView.addJavascriptInterface(new JavaScriptInterface(WebViewActivity.this), "robot");
			webSettings.setAllowFileAccess(false);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			// 启用数据库
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			// Together with LOAD_CACHE_ELSE_NETWORK, the app cache in WEB_CACHE_PATH lets pages
			// reuse stored copies before asking the network.
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setAppCachePath(AppConfig.WEB_CACHE_PATH);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);

			// 旧版本先不加载图片，页面加载完成后再打开
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webSettings.setLoadsImagesAutomatically(true);
			} else {
				webSettings.setLoadsImagesAutomatically(false);
			}
			webView.setWebChromeClient(new ProgressChromeClient());

			webView.setWebViewClient(new InterceptWebViewClient());
			
			// Only this first request carries the sessionId header; links followed through
			// shouldOverrideUrlLoading are loaded without it.
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionId", SearchHistoryStore.getSessionId(this));
			webView.loadUrl(url, map);
        } else {
			dismissProgressDialog();
			webView.setVisibility(View.GONE);
			errorNetworkView.setVisibility(View.VISIBLE);
			errorNetworkView.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Focus is given up when the activity returns and requested again in onPause, so it is
		// held only while the activity is paused.
		webView.onResume();
		setAudioFocus(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		setAudioFocus(true);
	}

	@Override
	protected void onDestroy() {
		// Audio focus is released before teardown, and the view is removed from its parent before
		// destroy so it is detached when destroyed.
		setAudioFocus(false);
		if (instance == this) {
			instance = null;
		}
		webView.clearCache(true);
		webView.clearHistory();
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_network:
			loadWebPage(url);
			break;
		case R.id.titlebar_tonglif_back:
			finish();
			break;
		case R.id.webview_back:
			// The floating back view does not finish directly; it hands this activity to a
			// CacheClearThread.
			CacheClearThread thread = new CacheClearThread(WebViewActivity.this);
			thread.start();
			break;
		case R.id.titlebar_tonglif_home_main:
			// When the item has no content, its title is used as the share text.
			if (shareInfo != null) {
				String content = "";
				content = shareInfo.getContent();
				if (StringUtils.isEmpty(content))
					content = shareInfo.getTitle();
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("shareTitle", shareInfo.getTitle());
				intent.putExtra("shareContent", content);
				intent.putExtra("shareUrl", shareInfo.getUrl());
				intent.putExtra("shareImage", shareInfo.getImage());
				intent.putExtra("shareFrom", 0);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page history; only when there is none is the cache and
		// history cleared and the key passed on, which normally finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			// 清除缓存
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				webView.clearCache(true);
				webView.clearHistory();
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 自定义WebViewClient
	 */
	class InterceptWebViewClient extends WebViewClient {

		private boolean hasExtension(String url, String extension) {
			String path = Uri.parse(url).getPath();
			return path != null && path.endsWith(extension);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any scheme not starting with "http" (which also covers https) is swallowed and loads
			// nothing; web links load in this same view.
			if (!url.startsWith("http")) {
				return true;
			} else {
				webView.loadUrl(url);
				return true;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			LogUtils.log(tag, "InterceptOld: " + url, true);
			WebResourceResponse resourceResponse = null;
			// The cache file name is the decimal String.valueOf of url.hashCode(), matching the
			// name CacheFetchTask downloads to.
			if (hasExtension(url, ".js") || hasExtension(url, ".css")) { // 判断条件 判断需要缓存的数据
				int urlHash = url.hashCode();
				List<?> names = FileUtils.listFileNames(AppConfig.WEB_CACHE_PATH);
				if (names.contains(String.valueOf(urlHash))) { // hasCache 做了一个文件存在的判断
					File file = new File(AppConfig.WEB_CACHE_PATH, String.valueOf(urlHash));
					InputStream input = FileUtils.openInputStream(file.getAbsolutePath());
					if (hasExtension(url, ".js")) {
						String mimeType = "application/x-javascript"; // 根据数据类型截取到对应的mimetype.
						String encoding = "UTF-8"; // 根据数据类型截取到对应的encoding.
						resourceResponse = new WebResourceResponse(mimeType, encoding, input); // 获得加载本地文件的输入流
					} else if (hasExtension(url, ".css")) {
						String mimeType = "text/css";
						String encoding = "UTF-8";
						resourceResponse = new WebResourceResponse(mimeType, encoding, input);
					}

				} else {
					// On a miss the page fetches the file from the network as usual, and a copy is
					// downloaded 5000 ms later; a later request for the same url is then served
					// from disk.
					TimerTask task = new CacheFetchTask(this, url, urlHash);
					cacheTimer.schedule(task, (long) (1000 * 5));
				}
			}
			// Null lets the WebView load the resource itself; it is returned for every url that is
			// not a script or style and for every cache miss.
			return resourceResponse;
		}

		/**
		 * Same lookup as the string overload, for systems from Lollipop on, which pass a
		 * WebResourceRequest; it differs only in scheduling CacheFetchTaskNew.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			WebResourceResponse resourceResponse = null;
			LogUtils.log(tag, "InterceptNew: " + url, true);
			if (hasExtension(url, ".js") || hasExtension(url, ".css")) { // 判断条件 判断需要缓存的数据
				int urlHash = url.hashCode();
				List<?> names = FileUtils.listFileNames(AppConfig.WEB_CACHE_PATH);
				if (names.contains(String.valueOf(urlHash))) { // hasCache 做了一个文件存在的判断
					File file = new File(AppConfig.WEB_CACHE_PATH, String.valueOf(urlHash));
					InputStream input = FileUtils.openInputStream(file.getAbsolutePath());
					if (hasExtension(url, ".js")) {
						String mimeType = "application/x-javascript"; // 根据数据类型截取到对应的mimetype.
						String encoding = "UTF-8"; // 根据数据类型截取到对应的encoding.
						resourceResponse = new WebResourceResponse(mimeType, encoding, input); // 获得加载本地文件的输入流
					} else if (hasExtension(url, ".css")) {
						String mimeType = "text/css";
						String encoding = "UTF-8";
						resourceResponse = new WebResourceResponse(mimeType, encoding, input);
					}

				} else {
					TimerTask task = new CacheFetchTaskNew(this, url, urlHash);
					cacheTimer.schedule(task, (long) (1000 * 5));
				}
			}
			return resourceResponse;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			dismissProgressDialog();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// On systems before KitKat images were turned off in loadWebPage, and they are
			// switched on once the page has finished.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
			dismissProgressDialog();
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Hides the progress dialog when progress reaches 100; onPageFinished and onReceivedError also
	 * dismiss it, so whichever fires first closes it.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				dismissProgressDialog();
				LogUtils.log(tag, "onProgressChanged", "" + newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	/**
	 * Fetches a script or style that the page asked for and that is not cached yet, under the
	 * name the interceptors look it up by (the hash of its url), so later loads are served from
	 * the cache folder.
	 */
	class CacheFetchTask extends TimerTask {
		private final String url;
		private final int urlHash;

		CacheFetchTask(WebViewClient client, String url, int urlHash) {
			this.url = url;
			this.urlHash = urlHash;
		}

		@Override
		public void run() {
			downloadFile(url, String.valueOf(urlHash));
		}
	}

	/** The same fetch for the interceptor of newer systems. */
	class CacheFetchTaskNew extends CacheFetchTask {
		CacheFetchTaskNew(WebViewClient client, String url, int urlHash) {
			super(client, url, urlHash);
		}
	}

}
