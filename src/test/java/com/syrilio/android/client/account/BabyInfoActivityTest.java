/*
 * Opens the baby-info screen with two scripted babies and waits until both are in the list, so
 * loading has finished before the add dialog is used. It then confirms the add dialog with nothing
 * typed and checks that a toast asks for the name and that no baby is posted.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.personal.BabyInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding a baby: an empty form asks for the name and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class BabyInfoActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer().reply("/shop/manager/baby/list", "{\"statusCode\":0,\"data\":["
                + "{\"id\":1,\"babyName\":\"豆豆\",\"age\":3,\"sex\":\"1\"},{\"id\":2,\"babyName\":\"朵朵\",\"age\":5,\"sex\":\"0\"}]}");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void okOnAnEmptyFormAsksForTheName() {
        BabyInfoActivity screen = Robolectric.buildActivity(BabyInfoActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Waiting on the adapter count instead of a fixed time keeps the click below from racing
        // the list load.
        TestServer.await(() -> list.getAdapter().getCount() == 2);

        screen.findViewById(R.id.add_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        AccountScreens.settle(300);
        assertEquals("您还没有输入姓名", AccountScreens.toast());
        // A null here means the server never received the POST, so the empty form was stopped
        // before sending.
        assertNull(server.request("POST /shop/manager/baby"));
    }
}
