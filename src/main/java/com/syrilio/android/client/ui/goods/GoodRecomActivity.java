/*
 * Shows recommended merchandise one entry at a time in a WebView. initData fetches the
 * recommendation list through RecommendListCallback, which is given this activity. index picks the
 * current entry modulo the list size. "Change" advances it and loads that entry's url, and "ok"
 * asks the server to agent every item of that entry's supplier shop. Web cache and history are
 * cleared on each pause and on destroy, where the WebView is also detached and destroyed.
 */
package com.syrilio.android.client.ui.goods;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.AppConfig;
import com.syrilio.android.client.model.RecomItem;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.ui.looksupply.LookSupplyActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.NetworkUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 商品推荐
 */
public class GoodRecomActivity extends BaseActivity implements OnClickListener {
	
	private TextView titleView;
	private Button saveButton;
	private View backButton;
	
	private View webviewBack;
	
	private View recomInfo;
	
	WebView webView;
	
	View recomTop, recomTip;
	
	private View okButton, findButton, changeButton;
	
	/**
	 * Only ever increases; it is wrapped with modulo when used. Example: with 3 entries, index 4
	 * selects entry 1.
	 */
	int index;
	
	/**
	 * Tracks whether recomTip is showing; clicks on recom_info toggle it.
	 */
	boolean expanded = true;
	
	/**
	 * Starts empty; the ok and change buttons do nothing until it has entries.
	 */
	ArrayList<RecomItem> recomList = new ArrayList<RecomItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_recommend);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.titlebar_tonglif_title);
		saveButton = (Button) findViewById(R.id.titlebar_tonglif_save);
		backButton = findViewById(R.id.titlebar_tonglif_back);
		
		webView = (WebView) findViewById(R.id.webview_html);
		webviewBack = findViewById(R.id.webview_back);
		
		recomInfo = findViewById(R.id.recom_info);
		
		recomTop = findViewById(R.id.recom_top);
		recomTip = findViewById(R.id.recom_tip);

		okButton = findViewById(R.id.recom_ok);
		findButton = findViewById(R.id.recom_find);
		changeButton = findViewById(R.id.recom_change);
	}

	@Override
	protected void initData() {
		ShopInfo shopInfo = SearchHistoryStore.getShopInfo(this);
		titleView.setText(shopInfo==null?"商品推荐":shopInfo.getName());
		saveButton.setText("首页");
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		webviewBack.setOnClickListener(this);
		
		recomInfo.setOnClickListener(this);
		okButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		findButton.setOnClickListener(this);
		recomTip.setOnClickListener(this);
		recomTop.setOnTouchListener(new RecomTopTouchListener(this));
		
		// The cache directory is created up front because loadUrl hands it to the WebView as the
		// app-cache path.
		File file = new File(AppConfig.CACHE_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		
		loadRecommendList();
	}
	
	@SuppressLint("JavascriptInterface") 
    private void loadUrl(String url){
		// When offline, the WebView is left as it was and only a toast is shown.
		if(!NetworkUtils.isConnected(this)){
			dismissLoading();
			showToast(getString(R.string.request_check_net));
			return;
		}
		showLoadingDialog("加载中...", true);
		webView.setVisibility(View.VISIBLE);
		webView.requestFocus();

		WebSettings ws =  webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(false);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);

		// LOAD_CACHE_ELSE_NETWORK serves cached resources when present, even expired ones, and
		// goes to the network otherwise.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);  
		ws.setAppCachePath(AppConfig.CACHE_PATH);
		
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);

		// Below KitKat, automatic image loading starts off. onPageFinished switches it on, so
		// images load after the page text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		    ws.setLoadsImagesAutomatically(true);
		}else{
		    ws.setLoadsImagesAutomatically(false);
		}

		// 使用当前WebView处理跳转
		webView.setWebChromeClient(new ProgressWebChromeClient());
		webView.setWebViewClient(new RecomWebViewClient());

		webView.loadUrl(url);
	}
	
	private void clearWebCache(){
		webView.clearCache(true);
		webView.clearHistory();
	}
	
	private void loadRecommendList(){
		HttpClient.get().url("http://api.shop.example/merchandise/manager/merchandise-recommend").build()
			.execute(new RecommendListCallback(this));
	}
	
	private void loadAgentShops(String agenShopId){
		HttpClient.post().url("http://api.shop.example/merchandise/manager/agent-all-shop")
			.addParam("supplierShopId", agenShopId)
			.build().execute(new AgentShopsCallback(this));
	}
	
	/**
	 * 自定义WebChromeClient
	 * */
	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The loading dialog closes at full progress, and also in onPageFinished and
			// onReceivedError, whichever comes first.
			if (newProgress == 100){
				dismissLoading();
				LogUtils.debug(tag, "onProgressChanged", newProgress + "");
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
	
	/**
	 * 自定义WebViewClient
	 * */
	private class RecomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link opens in this same WebView instead of an outside browser; returning true
			// stops the default handling.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			dismissLoading();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!webView.getSettings().getLoadsImagesAutomatically()) {
				webView.getSettings().setLoadsImagesAutomatically(true);
			}
			dismissLoading();
			super.onPageFinished(view, url);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clearing on each pause means a page shown again after resuming is fetched afresh.
		clearWebCache();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		clearWebCache();
		// The WebView is detached from its parent before destroy() is called on it.
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.titlebar_tonglif_back:
			case R.id.webview_back:
				finish();
				break;
				
			// The home button only finishes this screen, the same as the back views.
			case R.id.titlebar_tonglif_save:
				finish();
				break;
	
			case R.id.error_network:
				loadUrl(recomList.get(index%recomList.size()).getUrl());
				break;
				
			case R.id.recom_info:
				if(expanded){
					// Both branches restore full opacity on the top background; only recomTip's
					// visibility and the flag differ.
					recomTop.getBackground().setAlpha(255);
					recomTip.setVisibility(View.GONE);
					expanded = false;
				}else{
					recomTop.getBackground().setAlpha(255);
					recomTip.setVisibility(View.VISIBLE);
					expanded = true;
				}
				break;
				
			case R.id.recom_ok:
				if(recomList.isEmpty())break;
				loadAgentShops(recomList.get(index%recomList.size()).getSupplierShopId());
				break;
				
			case R.id.recom_change:
				if(recomList.isEmpty())break;
				index++;
				loadUrl(recomList.get(index%recomList.size()).getUrl());
				break;
				
			case R.id.recom_find:
				// Opens LookSupplyActivity and finishes this screen, so back from there does not
				// return here.
				openActivity(LookSupplyActivity.class);
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed, so leaving is only possible through the back,
		// web-back, home or find views.
		if(keyCode==KeyEvent.KEYCODE_BACK)return true;
		return super.onKeyDown(keyCode, event);
	}
	
}
