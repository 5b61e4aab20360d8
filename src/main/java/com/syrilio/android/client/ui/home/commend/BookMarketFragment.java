/*
 * Shows a market web page inside a WebView: the address comes from a stored preference, or a
 * built-in default when that is empty, and gets a platform query appended. onCreate inflates the
 * layout once. initViews finds the views and creates the cache directory, then initData wires the
 * clicks, resolves the address and calls loadPage, which either configures and loads the WebView
 * or shows the network error view. MyWebViewClient keeps only the market address inside this
 * WebView and sends any other page to shouldOverrideUrlLoading, which dials tel links and opens
 * http links in WebViewActivity. Script and stylesheet requests are answered from files in the
 * cache directory when present; otherwise downloadFile fetches them into that directory for later
 * loads.
 */
package com.syrilio.android.client.ui.home.commend;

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
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 书市
 *
 */
public class BookMarketFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Inflated once in onCreate and returned by every onCreateView call, so the same view tree and
	 * WebView survive view recreation.
	 */
	private View rootView;
	private View titleBar;
	private TextView titleText;
	private ImageView backButton;
	private ImageView shareButton;

	private WebView webView;
	private View webBackButton;
	private View errorView;
	private View networkErrorView;

	/**
	 * Resolved once in initData; onPageStarted compares every page start against this exact
	 * string, and the retry clicks reload it.
	 */
	private String marketUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating in onCreate rather than onCreateView means the views and WebView already exist
		// before any view or lifecycle callback touches them.
		rootView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_book_market, null);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}

	private void initViews() {
		titleBar = rootView.findViewById(R.id.title);
		titleText = (TextView) rootView.findViewById(R.id.title_name);
		backButton = (ImageView) rootView.findViewById(R.id.title_back);
		shareButton = (ImageView) rootView.findViewById(R.id.title_share);

		webBackButton = rootView.findViewById(R.id.webview_back);
		networkErrorView = rootView.findViewById(R.id.error_network);
		errorView = rootView.findViewById(R.id.error_error);
		webView = (WebView) rootView.findViewById(R.id.webview_html);

		titleBar.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);

		// The directory must exist before loadPage, because the WebView cache path, the
		// cached-file lookups and the downloads all point at it.
		File file = new File(StoragePaths.cacheDir);
		if (!file.exists()) {
			// The mkdirs result is only logged, and loading goes on even when it fails.
			boolean statu = file.mkdirs();
			LogUtils.logBooleanError(TAG, "mkdirs", statu);
		}
		initData();
	}

	protected void initData() {
		webBackButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
		errorView.setOnClickListener(this);
		marketUrl = PreferenceUtils.getString(getBaseActivity(), "shop_market_url");
		// A stored address gets the platform query appended exactly as stored. Only an empty
		// preference falls back to the built-in default, which already carries the query.
		if (StringUtils.isEmpty(marketUrl)) {
			marketUrl = "https://m.app.example/today/market.html?platform=android";
		} else {
			marketUrl = marketUrl + "?platform=android";
		}
		LogUtils.logError(TAG, "URL:", marketUrl);

		//跟踪日志
		if (BaseApplication.debug) {
			// Remote debugging of web contents exists only from KitKat on, so older devices skip
			// it even in debug builds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				android.webkit.WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		loadPage(marketUrl);
	}

	@SuppressLint({"JavascriptInterface", "setJavaScriptEnabled", "addJavascriptInterface"})
	private void loadPage(String mUrl) {
		// When offline, only the network error view is shown, and the settings and clients are not
		// applied until a later connected call, such as the retry click.
		if (NetworkUtils.isConnected(getBaseActivity())) {
			showNetworkErrorView(false);
			webView.requestFocus();
			WebSettings setting = webView.getSettings();
			//设置支持javascript脚本
			setting.setJavaScriptEnabled(true);
			// Exposes a JavaScriptInterface object to page scripts under the name "robot". Each
			// successful loadPage registers it again under the same name.
			webView.addJavascriptInterface(new JavaScriptInterface(getBaseActivity()), "robot");
			setting.setAllowFileAccess(false);
			setting.setSupportZoom(true);
			setting.setBuiltInZoomControls(true);
			setting.setDisplayZoomControls(false);
			setting.setJavaScriptCanOpenWindowsAutomatically(true);
			//支持缓存
			setting.setAppCacheEnabled(true);
			setting.setDomStorageEnabled(true);
			setting.setDatabaseEnabled(true);
			setting.setAppCachePath(StoragePaths.cacheDir);
			//支持内容重新布局
			setting.setLoadWithOverviewMode(true);
			setting.setUseWideViewPort(true);
			// Below KitKat, images are held back during the load, and onPageFinished switches them
			// back on once the page is done.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setting.setLoadsImagesAutomatically(true);
			} else {
				setting.setLoadsImagesAutomatically(false);
			}
			webView.setWebChromeClient(new MyWebChromeClient());
			webView.setWebViewClient(new MyWebViewClient());
			// The session id goes out as an extra request header through loadUrl(url, headers), so
			// it is attached only to this initial request.
			Map<String, String> params = new HashMap<>();
			params.put("sessionId", UserSession.getSessionId(getBaseActivity()));
			webView.loadUrl(mUrl, params);
		} else {
			showNetworkErrorView(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The WebView is paused and resumed together with the fragment.
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onDestroy() {
		//清空缓存
		webView.clearCache(true);
		// The cache and history are cleared before destroy, because the WebView must not be used
		// after destroy, and super runs last.
		webView.clearHistory(); //clear history of webView
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.webview_back: //返回
				// With no history left, the back control clears the cache and history instead of
				// leaving the screen.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					webView.clearCache(true);
					webView.clearHistory();
				}
				break;
			case R.id.error_network:  //网络异常
				loadPage(marketUrl);
				break;
			// The error overlay is hidden first. For the network case, loadPage hides that overlay
			// itself when it finds a connection.
			case R.id.error_error:   //服务器异常
				showErrorView(false);
				loadPage(marketUrl);
				break;
			default:
				break;
		}
	}

	/**
	 * Each of the two show methods toggles only its own overlay against the WebView and leaves the
	 * other overlay as it is.
	 */
	protected void showErrorView(boolean statu) {
		if (statu) {
			errorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	protected void showNetworkErrorView(boolean statu) {
		if (statu) {
			networkErrorView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			networkErrorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The progress dialog is dismissed only at 100 percent. onPageFinished and main-frame
			// errors dismiss it as well.
			if (newProgress == 100) {
				getBaseActivity().dismissProgress();
				LogUtils.logError(TAG, "onProgressChanged", newProgress + "");
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
			return super.onJsAlert(view, url, message, jsResult);
		}

	}


	/**
	 * Saves the response under the cache directory with the given name, the same name
	 * shouldInterceptRequest looks for. On error any partial file is deleted, so a truncated copy
	 * is never served. Success needs no further step.
	 */
	public void downloadFile(String url, final String name) {
		OkHttpClientManager.get()
				.url(url)
				.build()
				.execute(new FileCallback(StoragePaths.cacheDir, name) {

					@Override
					public void inProgress(float progress, long total) {
						LogUtils.logIntError(TAG, "inProgress", (int) (100 * progress));
					}

					@Override
					public void onError(Call call, Exception ex) {
						File file = new File(StoragePaths.cacheDir, name);
						if (file.exists()) {
							file.delete();
						}
					}

					@Override
					public void onResponse(File file) {

					}


				});
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for every address, so the WebView never navigates on its own. For
			// example, "tel:123" opens the dialer, an "https" link opens WebViewActivity, and any
			// other scheme is dropped.
			if (url.startsWith("http") || url.startsWith("tel")) {
				if (url.startsWith("tel")) {
					Intent callPhone = new Intent(Intent.ACTION_DIAL);
					callPhone.setData(Uri.parse(url));
					startActivity(callPhone);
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
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
			// The request-based overload from Lollipop delegates to the string version, so both
			// paths behave the same.
			return shouldOverrideUrlLoading(webView, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Every intercepted request is logged, not only scripts and stylesheets.
			LogUtils.logBooleanError(TAG, "deprecated: " + url, true);
			WebResourceResponse response = null;
			String path = Uri.parse(url).getPath();
			// Only paths ending in .js or .css are handled here. Any other request returns null
			// and goes to the network as usual.
			if (path != null && (path.endsWith(".js") || path.endsWith(".css"))) {
				final String name = UrlUtils.toFileName(url);
				// The directory listing is read for each such request to see whether a cached copy
				// with this name exists.
				if (FileUtils.listFileNames(StoragePaths.cacheDir).contains(name)) {
					File cacheFile = new File(StoragePaths.cacheDir, name);
					InputStream localCopy = FileUtils.openInputStream(cacheFile.getAbsolutePath());
					if (path.endsWith(".js")) {
						response = new WebResourceResponse("application/x-javascript", "UTF-8", localCopy);
					} else if (path.endsWith(".css")) {
						response = new WebResourceResponse("text/css", "UTF-8", localCopy);
					}
				} else {
					// On a cache miss the response stays null, so the WebView fetches this request
					// from the network now. The download starts 1 ms later on the Timer's thread,
					// and the cancel in finally ends the Timer after its single task.
					final Timer t = new Timer();
					t.schedule(new TimerTask() {

						@Override
						public void run() {
							//异步下载文件
							try {
								downloadFile(url, name);
							} finally {
								t.cancel();
							}
						}
					}, 1);
				}
			}
			return response;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
			// The Lollipop request overload also delegates to the string version.
			return shouldInterceptRequest(webView, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Only main-frame failures swap in the error view. Failed subresources leave the page
			// visible.
			if (request.isForMainFrame()) {
				getBaseActivity().dismissProgress();
				showErrorView(true);
			}
			super.onReceivedError(view, request, error);
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Any page start that is not exactly marketUrl, such as a link or a redirect, is
			// stopped and routed to shouldOverrideUrlLoading. Only the market page itself shows
			// the progress dialog.
			if (!url.equals(marketUrl)) {
				webView.stopLoading();
				shouldOverrideUrlLoading(view, url);
			} else {
				super.onPageStarted(view, url, favicon);
				getBaseActivity().showProgress();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns images back on if they were held back before KitKat.
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
			getBaseActivity().dismissProgress();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
			// Cancelling means a page with a certificate error does not load.
			handler.cancel();
		}


	}

}
