/*
 * Checks the partner screens. MyInvitedActivity lists /chain/shops. SecondInvitedActivity is
 * opened with an InvitedFriend under the bundle extra and lists that shop's partners from
 * /chain/level-two/shops. A refused load must show the server's msg as a toast and leave no dialog
 * showing.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.InvitedFriend;
import com.syrilio.android.client.ui.shop.invited.MyInvitedActivity;
import com.syrilio.android.client.ui.shop.invited.SecondInvitedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My partners: the listed shops, without the tip 暂无伙伴 beside them; a partner's partners, an inactive one by its account. */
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
        // statusCode is a string here, and this list uses pages while the second level uses
        // totalPages.
        server.reply("/chain/shops", "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":["
                + "{\"shopId\":\"11\",\"shopName\":\"小熊书店\",\"isActive\":true,\"subsidyIncome\":\"1200\",\"indirectSubsidyIncome\":\"300\"},"
                + "{\"shopId\":\"12\",\"shopName\":\"月亮绘本\",\"isActive\":true,\"subsidyIncome\":\"800\",\"indirectSubsidyIncome\":\"0\"}]}}");
        MyInvitedActivity screen = Robolectric.buildActivity(MyInvitedActivity.class).setup().get();
        AccountScreens.settle(1500);

        assertEquals(2, AccountScreens.rows((ListView) screen.findViewById(R.id.list)).getCount());
        // With two partners listed, the empty tip is not shown.
        assertFalse(screen.findViewById(R.id.common_no_message_tip).isShown());
    }

    @Test
    public void anInactivePartnerShowsTheAccount() {
        server.reply("/chain/level-two/shops", "{\"statusCode\":\"0\",\"data\":{\"totalPages\":1,\"source\":["
                + "{\"shopId\":\"21\",\"shopName\":\"星星书屋\",\"encodeUsername\":\"138****0001\",\"isActive\":false,"
                + "\"subsidyIncome\":\"0\",\"indirectSubsidyIncome\":\"0\"}]}}");
        // Only the shop id and name are set on the partner the screen is opened for.
        InvitedFriend shop = new InvitedFriend();
        shop.setShopId("11");
        shop.setName("小熊书店");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondInvitedActivity.class).putExtra("bundle", shop);
        SecondInvitedActivity screen = Robolectric.buildActivity(SecondInvitedActivity.class, intent).setup().get();
        AccountScreens.settle(1500);

        ListView list = (ListView) screen.findViewById(R.id.invited_list);
        TextView name = (TextView) AccountScreens.rows(list).getView(0, null, list).findViewById(R.id.invited_name);
        // isActive false makes the row show encodeUsername, 138****0001, in place of the shop name
        // 星星书屋.
        assertEquals("138****0001", name.getText().toString());
    }

    @Test
    public void aRefusedLoadOfAPartnersPartnersLeavesNoProgressShowing() {
        // Status 2 with a msg is a refusal whose msg is shown to the user.
        server.reply("/chain/level-two/shops", "{\"statusCode\":\"2\",\"msg\":\"店铺不存在\"}");
        InvitedFriend shop = new InvitedFriend();
        shop.setShopId("11");
        shop.setName("小熊书店");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondInvitedActivity.class).putExtra("bundle", shop);
        // No handle is kept, since only the toast and the latest dialog are checked.
        Robolectric.buildActivity(SecondInvitedActivity.class, intent).setup();
        AccountScreens.settle(1500);

        assertEquals("店铺不存在", AccountScreens.toast());
        // The latest dialog must be closed again once the refusal has come back.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
