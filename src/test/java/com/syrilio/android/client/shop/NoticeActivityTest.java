/*
 * Opens NoticeActivity with an old notice in the "shopInfo" extra, edits the text and presses save
 * against a TestServer. A successful save sends the text to the notice path, writes it into the
 * session's shop, toasts and finishes the screen. A blank text stops at a toast before any request
 * is made.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.NoticeActivity;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shop settings: the shop notice is edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    private TestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        // An empty Shop in UserSession gives the screen a shop to update; getShopInfo later
        // returns the saved notice from it.
        UserSession.setShopInfo(app, new Shop());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every test opens the screen this way, with "from" 1 and the old notice as the starting text.
     */
    private NoticeActivity open(String notice) {
        Intent intent = new Intent(app, NoticeActivity.class).putExtra("from", 1).putExtra("shopInfo", notice);
        return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
    }

    @Test
    public void savesTheEditedNotice() throws Exception {
        server.reply("/shop/manager/basic/notice", "{\"statusCode\":0}");
        final NoticeActivity activity = open("old notice");
        assertEquals("店铺公告", ((TextView) activity.findViewById(R.id.titlebar_tonglif_title)).getText().toString());

        ((EditText) activity.findViewById(R.id.notice_content)).setText("open 9 to 5");
        // The counter shows the characters typed against a limit of 250: "open 9 to 5" has 8
        // letters and digits plus 3 spaces, so it reads 11/250.
        assertEquals("11/250", ((TextView) activity.findViewById(R.id.content_nums)).getText().toString());
        activity.findViewById(R.id.save_btn).performClick();
        TestServer.await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // Spaces arrive percent-encoded as %20, and endsWith requires content to be the last
        // parameter sent.
        assertTrue(server.request("/shop/manager/basic/notice").endsWith("content=open%209%20to%205"));
        assertEquals("open 9 to 5", UserSession.getShopInfo(app).getNotice());
        assertEquals("修改成功", ShopToast.last());
    }

    @Test
    public void aBlankNoticeIsNotSent() throws Exception {
        NoticeActivity activity = open("old notice");
        ((EditText) activity.findViewById(R.id.notice_content)).setText("   ");
        // Three spaces count as blank, so save only toasts and the server never sees the notice
        // path.
        activity.findViewById(R.id.save_btn).performClick();

        assertEquals("请输入内容", ShopToast.last());
        assertTrue(server.request("/shop/manager/basic/notice") == null);
    }
}
