/*
 * Opens WebViewActivity on a goods address and calls its JavaScript bridge, registered as "robot",
 * the way the page would. It checks the screens and share panel the bridge opens, how payments
 * that cannot finish are reported back to the page, how the platform parameter is added to the
 * address, that file access is off, and the agent answer. Each test gets a fresh screen and
 * TestServer.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.JavaScriptInterface;
import com.syrilio.android.client.ui.ShareActivity;
import com.syrilio.android.client.ui.WebViewActivity;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.account.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older web page screen, which the program opens too: its page's calls open screens and
 * share, a payment comes back unpaid, and taking goods on as an agent is told to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private TestServer server;
    private WebViewActivity page;
    private WebView web;
    private JavaScriptInterface robot;

    @Before
    public void start() throws Exception {
        server = new TestServer();
        // The address has no query string; the query case is in its own test below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://m.shop-service.example/goods/3");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = (WebView) page.findViewById(R.id.webview_html);
        // Takes the object the screen exposed to the page under the name "robot"; the tests call
        // its methods directly in place of page scripts.
        robot = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("robot");
        assertNotNull(robot);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void thePageOpensFeedbackAndTheSharePanel() {
        robot.openFeedBack();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Arguments are title, link and image address; the title must arrive as the shareTitle
        // extra.
        robot.share("小熊的书架", "http://m.shop-service.example/merchandise/3", "http://127.0.0.1/a.png");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("小熊的书架", next.getStringExtra("shareTitle"));
        // shareFrom is 1 for a share started from this web page; 0 is only the default if the
        // extra were missing.
        assertEquals(1, next.getIntExtra("shareFrom", 0));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        ((GridView) share.findViewById(R.id.pop_list)).performItemClick(null, 0, 0);
        assertEquals(share.getString(R.string.please_download_wechat), AccountScreens.toast());
    }

    @Test
    public void anAlipayPaymentIsAnsweredUnpaid() {
        // The server supplies pay parameters, yet after a four-second settle the screen shows
        // fail_pay and calls payRecall(false) on the page.
        server.reply("/api/alipay/wap/pay-params-string", "{\"statusCode\":0,\"data\":\"out_trade_no=P1\"}");
        robot.aliPay("P1");
        AccountScreens.settle(4000);
        assertEquals(page.getString(R.string.fail_pay), AccountScreens.toast());
        assertEquals("javascript:payRecall(false)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aWechatPaymentWhoseOrderCannotBeHadIsAnsweredUnpaid() {
        // No reply is registered for the prepay path, so the order cannot be had and the page is
        // told payRecall(false).
        robot.wechatPay("P2");
        AccountScreens.settle(1500);
        assertNotNull(server.request("/api/wechat/app/prepay"));
        assertEquals("javascript:payRecall(false)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageAddressWithAQueryKeepsItAndAddsThePlatform() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://m.shop-service.example/goods?id=3");
        WebViewActivity goods = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The existing ?id=3 is kept and the platform is joined with "&":
        // ...goods?id=3&platform=android.
        assertEquals("http://m.shop-service.example/goods?id=3&platform=android",
                shadowOf((WebView) goods.findViewById(R.id.webview_html)).getLastLoadedUrl());
    }

    @Test
    public void thePageCannotOpenTheDevicesFiles() {
        // Reads the WebView settings of the screen built in setup.
        assertFalse(web.getSettings().getAllowFileAccess());
    }

    @Test
    public void theAgentAnswerIsToldToThePage() {
        server.reply("/merchandise/manager/agent-single", "{\"statusCode\":0}");
        // Arguments "8" and "3" are passed as given. A successful agent-single reply must reach
        // the page as agentRecall(true).
        robot.doAgent("8", "3");
        AccountScreens.settle(1500);
        String agent = server.request("/merchandise/manager/agent-single");
        assertNotNull(agent);
        assertEquals("javascript:agentRecall(true)", shadowOf(web).getLastLoadedUrl());
    }
}
