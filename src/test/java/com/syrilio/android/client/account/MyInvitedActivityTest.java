package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.invited.MyInvitedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My partners: the listed shops, without the tip 暂无伙伴 beside them. */
@RunWith(RobolectricTestRunner.class)
public class MyInvitedActivityTest {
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
    public void listsThePartnersWithoutTheEmptyTip() {
        server.reply("/chain/shops", "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":["
                + "{\"shopId\":\"11\",\"shopName\":\"小熊书店\",\"isActive\":true,\"subsidyIncome\":\"1200\",\"indirectSubsidyIncome\":\"300\"},"
                + "{\"shopId\":\"12\",\"shopName\":\"月亮绘本\",\"isActive\":true,\"subsidyIncome\":\"800\",\"indirectSubsidyIncome\":\"0\"}]}}");
        MyInvitedActivity screen = Robolectric.buildActivity(MyInvitedActivity.class).setup().get();
        AccountScreens.settle(1500);

        assertEquals(2, AccountScreens.rows((ListView) screen.findViewById(R.id.list)).getCount());
        assertFalse(screen.findViewById(R.id.common_no_message_tip).isShown());
    }
}
