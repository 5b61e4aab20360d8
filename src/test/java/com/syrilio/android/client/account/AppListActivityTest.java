/*
 * Checks the app-list screen's empty tip against two scripted replies from the local test server.
 * A fresh screen is built for each reply, because the reply is read when a screen is created and
 * settles. With two apps the adapter reports two rows and the tip stays hidden; with an empty
 * array the tip is shown with its text.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.common.AppListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app list: its tip 暂无应用 shows only when the list is empty. */
@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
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
    public void theEmptyTipShowsOnlyWithoutApps() {
        server.reply("/system/relation-app", "{\"statusCode\":0,\"data\":["
                + "{\"appId\":\"1\",\"appType\":\"h5\",\"appName\":\"绘本馆\",\"downloadUrl\":\"http://m.storefront.example/a\"},"
                + "{\"appId\":\"2\",\"appType\":\"h5\",\"appName\":\"儿歌\",\"downloadUrl\":\"http://m.storefront.example/b\"}]}");
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
        AccountScreens.settle(1500);

        TextView tip = (TextView) screen.findViewById(R.id.common_no_message_tip);
        // rows() unwraps any header/footer adapter, so the count is the two apps and not a loading
        // footer.
        assertEquals(2, AccountScreens.rows((ListView) screen.findViewById(R.id.active_list)).getCount());
        assertFalse(tip.isShown());

        // The replaced reply only reaches a screen that requests it afterwards, hence the second
        // buildActivity below.
        server.reply("/system/relation-app", "{\"statusCode\":0,\"data\":[]}");
        screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
        AccountScreens.settle(1500);
        tip = (TextView) screen.findViewById(R.id.common_no_message_tip);
        assertTrue(tip.isShown());
        assertEquals("暂无应用", tip.getText().toString());
    }
}
