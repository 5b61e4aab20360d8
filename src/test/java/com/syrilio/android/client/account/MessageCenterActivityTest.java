/*
 * Checks the message center screen: it asks for page 1 of /shop/message/list-by-user, merges the
 * system notice into the shops' messages by time, and shows the error view when the reply carries
 * a failing status. Each test sets the one reply it needs and builds MessageCenterActivity. It
 * then waits with AccountScreens.settle or TestServer.await and reads rows through
 * AccountScreens.rows.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.message.MessageCenterActivity;
import com.syrilio.android.client.ui.message.MessageHistoryActivity;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message center: the shops' messages with the system notice among them. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    /**
     * Fresh for each test; every test sets its own list reply.
     */
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsTheShopsMessagesAndTheNotice() {
        server.reply("/shop/message/list-by-user", "{\"statusCode\":0,\"data\":{"
                + "\"systemNoReadNum\":1,\"systemNotice\":{\"id\":5,\"title\":\"系统升级\",\"createTime\":1000},"
                + "\"shopMessage\":{\"pages\":1,\"source\":["
                + "{\"shopMessageId\":\"1\",\"title\":\"新书到了\",\"fromShopName\":\"小熊书店\",\"lastUpdateTime\":\"3000\"},"
                + "{\"shopMessageId\":\"2\",\"title\":\"周末活动\",\"fromShopName\":\"月亮绘本\",\"lastUpdateTime\":\"2000\"}]}}}");
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        AccountScreens.settle(1500);

        // The first load asks for the first page.
        assertTrue(server.request("/shop/message/list-by-user").contains("curPage=1"));
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        // Two shop messages plus the notice make three rows.
        assertEquals(3, AccountScreens.rows(list).getCount());
        StringBuilder shops = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = AccountScreens.rows(list).getView(i, null, list);
            shops.append(((TextView) row.findViewById(R.id.message_title)).getText()).append(';');
        }
        // The notice, created at 1000, is older than both messages (3000 and 2000), so it comes
        // last; its row is titled 小秘书 rather than with the notice title 系统升级.
        assertEquals("小熊书店;月亮绘本;小秘书;", shops.toString());
        // With rows present, the empty tip stays hidden.
        assertFalse(screen.findViewById(R.id.common_no_message_tip).isShown());

        // The title_save button opens the message history.
        screen.findViewById(R.id.title_save).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNoticeBetweenTwoMessagesKeepsTheirTimeOrder() {
        server.reply("/shop/message/list-by-user", "{\"statusCode\":0,\"data\":{"
                + "\"systemNoReadNum\":1,\"systemNotice\":{\"id\":5,\"title\":\"系统升级\",\"createTime\":2500},"
                + "\"shopMessage\":{\"pages\":1,\"source\":["
                + "{\"shopMessageId\":\"1\",\"title\":\"新书到了\",\"fromShopName\":\"小熊书店\",\"lastUpdateTime\":\"3000\"},"
                + "{\"shopMessageId\":\"2\",\"title\":\"周末活动\",\"fromShopName\":\"月亮绘本\",\"lastUpdateTime\":\"2000\"}]}}}");
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.message_list);
        // Polls until the adapter holds all three rows.
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 3);

        StringBuilder shops = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View row = AccountScreens.rows(list).getView(i, null, list);
            shops.append(((TextView) row.findViewById(R.id.message_title)).getText()).append(';');
        }
        // With the notice at 2500, between 3000 and 2000, the newest-first order puts it second.
        assertEquals("小熊书店;小秘书;月亮绘本;", shops.toString());
    }

    @Test
    public void aFailedRequestShowsTheErrorView() {
        // A non-zero statusCode with a msg is handled as a failed load.
        server.reply("/shop/message/list-by-user", "{\"statusCode\":3,\"msg\":\"busy\"}");
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        AccountScreens.settle(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_error).getVisibility());
    }
}
