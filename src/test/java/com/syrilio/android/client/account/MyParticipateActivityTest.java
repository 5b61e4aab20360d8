/*
 * Serves canned JSON replies for the three participation lists through a TestServer, opens
 * MyParticipateActivity and drives its list through the vote tab and then the activities tab. It
 * checks the rows each tab shows and the page a tapped activity opens. The server is built before
 * each test and stopped after it.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.personal.MyParticipateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My participation: the activities tab lists the activities joined, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class MyParticipateActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        // The comments list replies empty, and the poll and activity lists reply with two rows
        // each. Only the activity entries carry a detailUrl, which the tap at the end expects
        // back.
        server = new TestServer()
                .reply("/partake/merchandise/my-comments", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}")
                .reply("/partake/poll/my-join", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"id\":1,\"name\":\"最美绘本\",\"shopName\":\"小熊书店\"},{\"id\":2,\"name\":\"故事大王\",\"shopName\":\"小熊书店\"}]}}")
                .reply("/partake/activity/my-join", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"id\":5,\"name\":\"亲子阅读会\",\"shopName\":\"月亮书房\",\"detailUrl\":\"http://act.test/5\"},"
                        + "{\"id\":6,\"name\":\"手工课\",\"shopName\":\"月亮书房\",\"detailUrl\":\"http://act.test/6\"}]}}");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a fresh row view for position i (no view to recycle) from the list's adapter and
     * returns the text of its active_title_text field.
     */
    private static String title(ListView list, int i) {
        return ((TextView) AccountScreens.rows(list).getView(i, null, list)
                .findViewById(R.id.active_title_text)).getText().toString();
    }

    @Test
    public void theActivitiesTabListsTheActivitiesJoined() {
        MyParticipateActivity screen = Robolectric.buildActivity(MyParticipateActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Opens the votes tab first, so the list holds the two poll rows before the switch and the
        // later titles prove the rows were replaced.
        screen.findViewById(R.id.votes_linear).performClick();
        // Both lists have two rows, so this count alone cannot tell the tabs apart; the title
        // check after it does.
        TestServer.await(() -> AccountScreens.rows(list).getCount() == 2);
        assertEquals("最美绘本", title(list, 0));

        screen.findViewById(R.id.actives_linear).performClick();
        // The request reaching the server does not by itself mean the rows were swapped, so the
        // test settles before reading them.
        TestServer.await(() -> server.request("/partake/activity/my-join") != null);
        AccountScreens.settle(500);
        ListAdapter rows = AccountScreens.rows(list);
        assertEquals(2, rows.getCount());
        assertEquals("亲子阅读会", title(list, 0));
        assertEquals("手工课", title(list, 1));

        list.performItemClick(null, 1, 1);
        assertEquals("http://act.test/6", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }
}
