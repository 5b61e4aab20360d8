/*
 * Tests the reading-group screens against a test server whose summary endpoint reports one group
 * led and three joined. Each test sets its own list reply, starts the activity and polls with
 * populateItems until rows are attached. It then shares a row, opens a row in the editor, or calls
 * onLoadMore after going offline and back online. The editor test takes the Intent that the list
 * starts and builds BookReadActivity from it. Page requests are counted from the server's recorded
 * request lines.
 */
package com.syrilio.android.client.ui.book.read;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My reading groups: the counts and the groups come from the server, and a group is shared as an
 * invitation to its book; a group opens in its editor with its audios, and one can be removed; a
 * page asked for offline is asked for again once online; when the list fails, the error view
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadMyActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // joinNum 3 is the count checked in the joined label.
        server = new TestServer().reply("/read/party/i/data",
                "{\"statusCode\":0,\"data\":{\"leaderNum\":1,\"joinNum\":3}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myGroupsAreShownAndShared() throws Exception {
        server.reply("/read/party/i/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"readPartyId\":1,\"title\":\"一起读祥子\",\"bookName\":\"骆驼祥子\",\"description\":\"每天一章\",\"link\":\"http://h.example/p1\",\"isLeader\":true},"
                + "{\"readPartyId\":2,\"title\":\"茶馆夜读\",\"bookName\":\"茶馆\",\"description\":\"周末见\",\"link\":\"http://h.example/p2\"}]}}");
        BookReadMyActivity activity = Robolectric.buildActivity(BookReadMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // The list starts with a spacer row.
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 3;
        });

        assertEquals("我参与(3)", ((TextView) activity.findViewById(R.id.user_join)).getText().toString());
        // Child 2 is the second group, the one without an isLeader flag.
        assertEquals("茶馆夜读", ((TextView) list.getChildAt(2).findViewById(R.id.read_title)).getText().toString());
        list.getChildAt(2).findViewById(R.id.read_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share title names the group's book, not its title. The content is the group's
        // description and the url is its link.
        assertEquals("【掌灯共读】我参加了《茶馆》的共读活动，你也来加入吧!", share.getStringExtra("share_title"));
        assertEquals("周末见", share.getStringExtra("share_content"));
        assertEquals("http://h.example/p2", share.getStringExtra("share_url"));
    }

    @Test
    public void myGroupOpensInItsEditorWithItsAudiosAndOneIsRemoved() throws Exception {
        server.reply("/read/party/i/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"readPartyId\":1,\"title\":\"一起读祥子\",\"bookName\":\"骆驼祥子\",\"isLeader\":true}]}}");
        // This reply is registered under the path that carries readPartyId 1. Its two resources
        // are what the editor test expects as media rows.
        server.reply("/read/party/1", "{\"statusCode\":0,\"data\":{\"info\":{\"readPartyId\":1,\"bookName\":\"骆驼祥子\"},"
                + "\"resources\":[{\"id\":5,\"type\":\"2\",\"title\":\"第一章\"},{\"id\":6,\"type\":\"2\",\"title\":\"第二章\"}]}}");
        BookReadMyActivity activity = Robolectric.buildActivity(BookReadMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            // The wait also requires the edit button on child 1, the group row after the spacer,
            // because the click below needs it.
            return list.getChildCount() >= 2 && list.getChildAt(1).findViewById(R.id.read_edit) != null;
        });
        list.getChildAt(1).findViewById(R.id.read_edit).performClick();
        // The Intent the edit button started is reused to build the editor directly.
        Intent edit = shadowOf(activity).getNextStartedActivity();

        BookReadActivity editor = Robolectric.buildActivity(BookReadActivity.class, edit).setup().get();
        ListView media = (ListView) editor.findViewById(R.id.media_list);
        // The resources arrive from the server asynchronously, so the wait polls the adapter count
        // rather than attached rows.
        waitFor(() -> media.getAdapter().getCount() == 2);
        shadowOf(media).populateItems();
        assertEquals("第一章", ((TextView) media.getChildAt(0).findViewById(R.id.media_title)).getText().toString());
        media.getChildAt(0).findViewById(R.id.media_delete).performClick();

        // The count is read right after the click, with no wait, and drops from 2 to 1.
        assertEquals(1, media.getAdapter().getCount());
    }

    @Test
    public void aLoadMoreOfflineAsksForTheSamePageLater() throws Exception {
        // With pages set to 9 and a single row, more pages stay due, so the list's end asks for
        // the next one.
        server.reply("/read/party/i/list", "{\"statusCode\":0,\"data\":{\"pages\":9,\"source\":["
                + "{\"readPartyId\":1,\"title\":\"一起读祥子\",\"bookName\":\"骆驼祥子\",\"link\":\"http://h.example/p1\"}]}}");
        BookReadMyActivity activity = Robolectric.buildActivity(BookReadMyActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // The rows arrive and the list's end asks for the next page while offline.
        String offline = activity.getString(R.string.request_check_net);
        waitFor(() -> {
            shadowOf(list).populateItems();
            // The offline toast is the sign that the list's own load-more ran and was refused.
            // Calling populateItems on each poll is what lets the list reach its end.
            return offline.equals(latestToast());
        });
        // This counts the list requests made so far. If only page 1 was fetched it is 1, so the
        // retry must ask for page 2.
        long loaded = listRequests();

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.onLoadMore();
        waitFor(() -> listRequests() > loaded);

        String last = server.requests.get(server.requests.size() - 1);
        // The expected page is loaded + 1, so an offline attempt that advanced the counter would
        // show up here as a higher page.
        assertTrue(last, last.startsWith("GET /read/party/i/list?page=" + (loaded + 1) + "&"));
    }

    private long listRequests() {
        // Only GET lines for the list path are counted, which leaves out the summary request.
        return server.requests.stream().filter(r -> r.startsWith("GET /read/party/i/list")).count();
    }

    @Test
    public void aFailedListShowsTheErrorView() throws Exception {
        // No list reply is set here, so the list request fails.
        BookReadMyActivity activity = Robolectric.buildActivity(BookReadMyActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
