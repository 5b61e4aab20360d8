/*
 * Exercises the web screen from the app side. Setup opens it on a storefront address, checks that
 * the loaded address has a platform query added, and takes the JavaScript bridge registered under
 * the name robot. Tests then call the bridge as a page script would and read the started intents,
 * the toasts and the last URL the web view loaded. Covered are sharing, a phone link routed to the
 * dialer, and an Alipay payment reported back to the page as unpaid. Also covered are file access
 * being off and the upload screen's photo popup, which appears after about a second and not at all
 * if the screen is gone by then.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.common.JavaScriptInterface;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.ui.common.UploadFileActivity;
import com.syrilio.android.client.ui.common.WebViewActivity;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** A web page's calls into the app: share opens the share panel, a payment is answered unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {
    private TestServer server;
    private WebViewActivity page;
    private JavaScriptInterface robot;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://m.storefront.example/shop/7");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview_html);
        // The expected URL is the given address with platform=android appended as its query.
        assertEquals("http://m.storefront.example/shop/7?platform=android", shadowOf(web).getLastLoadedUrl());
        // The bridge object is fetched straight from the shadow, so tests call its methods
        // directly without running any script.
        robot = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("robot");
        assertNotNull(robot);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void shareFromThePageOpensTheSharePanel() {
        // Only the title and link are checked on the resulting intent; the image and text
        // arguments go unchecked.
        robot.share("小熊的书架", "http://m.storefront.example/shop/7", "http://127.0.0.1/a.png", "快来看看");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小熊的书架", next.getStringExtra("share_title"));
        assertEquals("http://m.storefront.example/shop/7", next.getStringExtra("share_url"));
    }

    @Test
    public void thePageCannotOpenTheDevicesFiles() {
        WebView web = (WebView) page.findViewById(R.id.webview_html);
        assertFalse(web.getSettings().getAllowFileAccess());
    }

    @Test
    public void aTelephoneLinkOnThePageOpensTheDialer() {
        WebView web = (WebView) page.findViewById(R.id.webview_html);
        final Uri tel = Uri.parse("tel:4008001234");
        // A hand-built request is needed because this shouldOverrideUrlLoading overload takes a
        // WebResourceRequest. Only getUrl carries the tel link; the other answers describe a plain
        // tap on the main frame.
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return tel; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Returning true means the web view client handled the link itself instead of letting the
        // web view load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, next.getAction());
        assertEquals(tel, next.getData());
    }

    @Test
    public void anAlipayPaymentIsAnsweredUnpaid() {
        // The reply's data is a form-encoded parameter string for order P1.
        server.reply("/api/alipay/wap/pay-params-string", "{\"statusCode\":0,\"data\":\"out_trade_no=P1&total_amount=9.90\"}");
        robot.aliPay("P1");
        // Four seconds leaves room for the request and for the failed payment to report back on
        // the main thread.
        AccountScreens.settle(4000);

        assertNotNull(server.request("/api/alipay/wap/pay-params-string"));
        assertEquals(page.getString(R.string.fail_pay), AccountScreens.toast());
        WebView web = (WebView) page.findViewById(R.id.webview_html);
        // The outcome reaches the page by loading a javascript: URL that calls payRecall with
        // false.
        assertEquals("javascript:payRecall(false)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void fileUploadOpensThePickerAndWaitsForThePicture() {
        robot.openFileUpload();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadFileActivity.class.getName(), next.getComponent().getClassName());

        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class, next).setup().get();
        // The popup is expected only after a delay, so the main looper's clock is advanced by one
        // second before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();

        // Picking a photo starts a gallery pick for a result while the upload screen stays open
        // awaiting it.
        assertEquals(Intent.ACTION_PICK, shadowOf(upload).getNextStartedActivityForResult().intent.getAction());
        assertFalse(upload.isFinishing());
    }

    @Test
    public void cancellingTheGalleryClosesTheUploadScreen() {
        robot.openFileUpload();
        Intent next = shadowOf(page).getNextStartedActivity();
        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;

        // A cancelled result with no data is fed back, which the test expects to close the upload
        // screen.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_CANCELED, null);

        assertTrue(upload.isFinishing());
    }

    @Test
    public void leavingTheUploadScreenWithinASecondShowsNoPopup() {
        robot.openFileUpload();
        Intent next = shadowOf(page).getNextStartedActivity();
        ActivityController<UploadFileActivity> upload = Robolectric.buildActivity(UploadFileActivity.class, next).setup();
        // The screen is finished and destroyed before the clock moves, so the delayed popup would
        // find the screen gone.
        upload.get().finish();
        upload.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Once the second has passed, no popup window was created at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
