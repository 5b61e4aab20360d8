/*
 * Tests GamListActivity opened with a GamType and a title string under the extras type and data.
 * The first test checks the rows against a one-page reply, the type parameter in the request and
 * the URL of the intent started by an item click. The second serves twelve rows with pages set to
 * 3 and toggles the active network around two direct onLoadMore calls, expecting the single
 * follow-up request to ask for page 2. The last opens the activity with no extras and expects a
 * toast and a finish.
 */
package com.syrilio.android.client.ui.home.gam;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.GamBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A group activity list (here the reading groups): the server's groups are listed under the
 * title they were opened with, and a group opens its page; a list opened without a type closes;
 * a page asked for offline is asked for again once online.
 */
@RunWith(RobolectricTestRunner.class)
public class GamListActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGroupsAreListedAndOpen() throws Exception {
        server.reply("/today/social/more", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":1,\"bookTitle\":\"一起读祥子\",\"bookName\":\"骆驼祥子\",\"userName\":\"小林\",\"detailUrl\":\"http://h.example/r1\"},"
                + "{\"id\":2,\"bookTitle\":\"茶馆夜读\",\"bookName\":\"茶馆\",\"userName\":\"小王\",\"detailUrl\":\"http://h.example/r2\"}]}}");
        Intent intent = new Intent();
        // The group type decides the request's type parameter, and data is the title shown at the
        // top.
        intent.putExtra("type", GamBean.GamType.READ);
        intent.putExtra("data", "共读");
        GamListActivity activity = Robolectric.buildActivity(GamListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });

        assertEquals("共读", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // The READ type is sent as type=13 in the first request.
        assertTrue(server.requests.get(0).contains("type=13"));
        assertEquals("小王", ((TextView) list.getChildAt(1).findViewById(R.id.gam_user_name)).getText().toString());
        // Clicking row 1 starts a page whose url extra is that group's detailUrl.
        shadowOf(list).performItemClick(1);
        assertEquals("http://h.example/r2", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aLoadMoreOfflineAsksForTheSamePageLater() throws Exception {
        StringBuilder rows = new StringBuilder();
        // Builds twelve row objects with commas before every one but the first, enough to fill the
        // screen.
        for (int i = 1; i <= 12; i++) {
            rows.append(i == 1 ? "" : ",").append("{\"id\":").append(i).append(",\"bookTitle\":\"共读").append(i)
                    .append("\",\"bookName\":\"书").append(i).append("\",\"userName\":\"小林\"}");
        }
        // pages is 3, so a page 2 is still due after the first load.
        server.reply("/today/social/more", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":[" + rows + "]}}");
        Intent intent = new Intent();
        intent.putExtra("type", GamBean.GamType.READ);
        intent.putExtra("data", "共读");
        GamListActivity activity = Robolectric.buildActivity(GamListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Waits on the adapter count rather than on laid-out children, which is enough before
        // calling onLoadMore.
        waitFor(() -> list.getCount() >= 12);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        // Twelve groups fill the screen, so page 2 is asked for only here: offline, then online.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This offline call must leave page 2 still to be asked for.
        activity.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.onLoadMore();
        // Exactly two requests, the first load and the online call, show that the offline call
        // sent nothing.
        waitFor(() -> server.requests.size() == 2);

        // Only the first line of the recorded request is checked for page=2, and that line is the
        // assertion message.
        String last = server.requests.get(1).split("\n")[0];
        assertTrue(last, last.contains("page=2"));
    }

    @Test
    public void aListWithoutTypeCloses() {
        // Built with no intent, so neither type nor data is present.
        GamListActivity activity = Robolectric.buildActivity(GamListActivity.class).setup().get();

        // A missing type gives the missing-category toast, and the activity finishes.
        assertEquals("分类不存在", latestToast());
        assertTrue(activity.isFinishing());
    }
}
