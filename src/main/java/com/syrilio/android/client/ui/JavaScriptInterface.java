/*
 * Bridge whose @JavascriptInterface methods are called by script in a page shown by
 * WebViewActivity. Each call turns a page action into native work: it saves shop flags, starts
 * HTTP posts whose responses go to callbacks holding this bridge, opens dialer, feedback or share
 * screens, copies text, or clears cookies and closes the web view. Share data comes either from
 * the caller's arguments or from the ShopInfo stored by SearchHistoryStore.
 */
package com.syrilio.android.client.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.ShopInfo;
import com.syrilio.android.client.okhttp.HttpClient;
import com.syrilio.android.client.app.AppSession;
import com.syrilio.android.client.ui.account.FeedbackActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.SearchHistoryStore;
import com.syrilio.android.client.utils.StringUtils;

public class JavaScriptInterface {

	WebViewActivity activity;

	/**
	 * The Context must be a WebViewActivity, or the cast throws ClassCastException.
	 */
	public JavaScriptInterface(Context activity) {
		this.activity = (WebViewActivity) activity;
	}

	@JavascriptInterface
	public void setSupplier(boolean is) {
		// Reads the stored shop info, changes it, and writes it back. A toast appears only when
		// the flag is set to true.
		ShopInfo shopInfo = SearchHistoryStore.getShopInfo(activity);
		shopInfo.setAgent(is);
		SearchHistoryStore.saveShopInfo(activity, shopInfo);
		if (is)
			Toast.makeText(activity, activity.getString(R.string.success_lock_agent), Toast.LENGTH_LONG).show();
		LogUtils.log("绑定Js", "setSupplier", is);
	}

	@JavascriptInterface
	public void doAgent(String resourceShopId, String merchandiseId) {
		LogUtils.log("doAgent", "supplierShopId", resourceShopId);
		LogUtils.log("doAgent", "shopMerchandiseId", merchandiseId);
		// Sends both ids as form params; AgentCallback, holding this bridge, handles the result.
		HttpClient.post()
				.url("https://api.shop-service.example/merchandise/manager/agent-single")
				.param("supplierShopId", resourceShopId)
				.param("shopMerchandiseId", merchandiseId)
				.build()
				.enqueue(new AgentCallback(this));
		LogUtils.log("绑定Js", "doAgent", merchandiseId);
	}

	@JavascriptInterface
	public void openFeedBack() {
		Intent intent = new Intent(activity, FeedbackActivity.class);
		activity.startActivity(intent);
		LogUtils.log("打开意见反馈", "openFeedBack", true);
	}

	@JavascriptInterface
	public void callPhone(String str) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in. For example, "123" becomes
		// "tel:123" and the call is not placed.
		intent.setData(Uri.parse("tel:" + str));
		activity.startActivity(intent);
		LogUtils.log("拨打电话", "callPhone", true);
	}

	@JavascriptInterface
	public void copyMessage(String str) {

		// An empty string skips both the copy and the toast, but the call is still logged.
		if (!StringUtils.isEmpty(str)) {
			StringUtils.copyToClipboard(str, activity);
			Toast.makeText(activity, activity.getString(R.string.success_copy), Toast.LENGTH_SHORT).show();
		}
		LogUtils.log("复制文本", "copyMessage", true);
	}

	@JavascriptInterface
	public void toApp() {
		// createInstance must come before CookieSyncManager.getInstance(), which would throw
		// otherwise. All cookies are removed and synced before WebViewActivity is closed through
		// AppSession.
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		AppSession.getInstance().finishActivity(WebViewActivity.class);
		LogUtils.log("结束网页", "kill WebView", true);
	}

	@JavascriptInterface
	public void share(String title, String content, String imageUrl) {
		// Delegates with the default subtitle, so this call writes two log lines.
		share(title, content, imageUrl, activity.getString(R.string.share_notice_default));
		LogUtils.log("打开分享面板", "share", true);
	}

	@JavascriptInterface
	public void share(String title, String content, String imageUrl, String subTitle) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("shareTitle", title);
		// The keys do not match the parameter names: subTitle is sent as shareContent and content
		// is sent as shareUrl.
		intent.putExtra("shareContent", subTitle);
		intent.putExtra("shareUrl", content);
		intent.putExtra("shareImage", imageUrl);
		// A shared URL containing "merchandise" or "service" marks the share with shareFrom 1.
		if (content.contains("merchandise") || content.contains("service"))
			intent.putExtra("shareFrom", 1);
		activity.startActivity(intent);
		LogUtils.log("打开分享面板", "share", true);
	}

	@JavascriptInterface
	public void shareShop() {
		ShopInfo shopInfo = SearchHistoryStore.getShopInfo(activity);
		// Falls back to the default share notice when the shop has no description.
		String subTitle = shopInfo.getDescription();
		if (StringUtils.isEmpty(subTitle))
			subTitle = activity.getString(R.string.share_notice_default);
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("shareTitle", shopInfo.getName());
		intent.putExtra("shareContent", subTitle);
		intent.putExtra("shareUrl", shopInfo.getShareUrl());
		intent.putExtra("shareImage", shopInfo.getImageUrl());
		activity.startActivity(intent);
		LogUtils.log("打开店铺分享面板", "shareShop", true);
	}

	@JavascriptInterface
	public void shopInviteJoin(String url) {
		ShopInfo shopInfo = SearchHistoryStore.getShopInfo(activity);
		String subTitle = shopInfo.getDescription();
		if (StringUtils.isEmpty(subTitle))
			subTitle = activity.getString(R.string.share_notice_default);
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra("shareTitle", shopInfo.getName());
		intent.putExtra("shareContent", subTitle);
		// The same as shareShop, except that the link is the caller's url instead of the shop's
		// share URL.
		intent.putExtra("shareUrl", url);
		intent.putExtra("shareImage", shopInfo.getImageUrl());
		activity.startActivity(intent);
		LogUtils.log("打开邀请伙伴面板", "shareShop", true);
	}

	@JavascriptInterface
	public void wechatPay(String paymentNo) {
		LogUtils.log("wechatPay", "wechatPay", paymentNo);
		// Posts the payment number; WechatPayCallback handles the response.
		HttpClient.post()
				.param("paymentNo", paymentNo)
				.url("https://m.shop-service.example/api/wechat/app/prepay")
				.build()
				.enqueue(new WechatPayCallback(this));
	}

	@JavascriptInterface
	public void aliPay(String paymentNo) {
		LogUtils.log("aliPay", "aliPay", paymentNo);
		// Posts the payment number; AliPayCallback handles the response.
		HttpClient.post()
				.param("paymentNo", paymentNo)
				.url("https://m.shop-service.example/api/alipay/wap/pay-params-string")
				.build()
				.enqueue(new AliPayCallback(this));
	}
}
