/*
 * Exercises the drift list screen against a test server whose summary endpoint, set in setUp,
 * reports two drifts started and one joined. Each test registers a list reply, starts the activity
 * and polls until rows are attached. It then reads the header counts and rows, shares or deletes a
 * row through its confirm dialog, or calls onLoadMore by hand. The paging tests list ten drifts
 * across three pages so that a next page is due. They break the first request for page 2, either
 * by going offline or with an expired-session reply, and check that the retry asks for page 2
 * again rather than page 3.
 */
package com.syrilio.android.client.ui.book.drift;

import static com.syrilio.android.client.ui.book.ReadTesting.idleFor;
import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * My drifts: the counts of drifts I started and joined, and the drifts themselves, come from the
 * server; a drift is shared under its book's name. When the list fails, the error view shows. A
 * drift that the server refuses to delete stays in the list. A next page that could not be asked
 * for offline, or was refused for an expired session, is asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDriftMyActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // leaderNum and joinNum feed the started and joined counts shown in the header.
        server = new TestServer().reply("/book/manager/drift/i/data",
                "{\"statusCode\":0,\"data\":{\"leaderNum\":2,\"joinNum\":1,\"link\":\"http://h.example/d\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myDriftsAreShownAndShared() throws Exception {
        server.reply("/book/manager/drift/i/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"bookDriftId\":1,\"bookName\":\"骆驼祥子\",\"userName\":\"小林\",\"address\":\"北京\",\"detailUrl\":\"http://h.example/d1\"},"
                + "{\"bookDriftId\":2,\"bookName\":\"茶馆\",\"userName\":\"小王\",\"address\":\"上海\",\"detailUrl\":\"http://h.example/d2\"}]}}");
        BookDriftMyActivity activity = Robolectric.buildActivity(BookDriftMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // The list starts with a spacer row.
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 3;
        });

        // leaderNum 2 appears in the started label and joinNum 1 in the joined one.
        assertEquals("我发起(2)", ((TextView) activity.findViewById(R.id.user_start)).getText().toString());
        assertEquals("我参与(1)", ((TextView) activity.findViewById(R.id.user_join)).getText().toString());
        // Because of the spacer row, child 2 is the second drift, and its book name is wrapped in
        // book-title marks.
        assertEquals("《茶馆》", ((TextView) list.getChildAt(2).findViewById(R.id.read_book_name)).getText().toString());
        list.getChildAt(2).findViewById(R.id.read_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share title is a fixed prefix followed by the book name.
        assertEquals("【掌灯漂流】茶馆", share.getStringExtra("share_title"));
    }

    @Test
    public void aDriftTheServerDoesNotDeleteStays() throws Exception {
        // The delete endpoint answers statusCode 2 with a message, which the screen has to treat
        // as a refusal.
        server.reply("/book/manager/drift/i/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"bookDriftId\":1,\"bookName\":\"骆驼祥子\",\"userName\":\"小林\",\"address\":\"北京\",\"detailUrl\":\"http://h.example/d1\"},"
                + "{\"bookDriftId\":2,\"bookName\":\"茶馆\",\"userName\":\"小王\",\"address\":\"上海\",\"detailUrl\":\"http://h.example/d2\"}]}}")
                .reply("/book/manager/drift/delete", "{\"statusCode\":2,\"msg\":\"漂流进行中\"}");
        BookDriftMyActivity activity = Robolectric.buildActivity(BookDriftMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 3;
        });

        // Child 1 is the first drift. Its delete button only opens a confirm dialog, and the
        // dialog's ok button sends the request.
        list.getChildAt(1).findViewById(R.id.read_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> server.request("/book/manager/drift/delete") != null);
        // Seeing the request only shows it was sent. The extra 500 ms idle lets the reply be
        // handled on the main looper before the toast and the list are checked.
        idleFor(500);

        // The toast shows the app's own failure text, not the server's msg.
        assertEquals("删除失败，请稍候重试", latestToast());
        // Repopulating after the reply shows the row stayed in the adapter.
        shadowOf(list).populateItems();
        assertEquals("《骆驼祥子》", ((TextView) list.getChildAt(1).findViewById(R.id.read_book_name)).getText().toString());
    }

    @Test
    public void aPageMissedOfflineIsAskedForAgain() throws Exception {
        StringBuilder drifts = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            drifts.append(i > 1 ? "," : "").append("{\"bookDriftId\":").append(i).append(",\"bookName\":\"书").append(i).append("\"}");
        }
        server.reply("/book/manager/drift/i/list", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":[" + drifts + "]}}");
        BookDriftMyActivity activity = Robolectric.buildActivity(BookDriftMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // getCount counts adapter items, so this wait needs no populateItems.
        waitFor(() -> list.getCount() >= 10);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // The list calls onLoadMore at its end: once offline, then online again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.onLoadMore();
        // A page 2 request means the offline call left the page counter alone, and a page 3
        // request would mean it advanced the counter.
        waitFor(() -> server.request("page=2") != null || server.request("page=3") != null);

        assertNotNull(server.request("page=2"));
        assertNull(server.request("page=3"));
    }

    @Test
    public void aPageRefusedForAnExpiredSessionIsAskedForAgain() throws Exception {
        StringBuilder drifts = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            drifts.append(i > 1 ? "," : "").append("{\"bookDriftId\":").append(i).append(",\"bookName\":\"书").append(i).append("\"}");
        }
        // The same ten-drift page is reused so that the retry succeeds and the list still expects
        // more pages.
        String page = "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":[" + drifts + "]}}";
        server.reply("/book/manager/drift/i/list", page);
        BookDriftMyActivity activity = Robolectric.buildActivity(BookDriftMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> list.getCount() >= 10);

        // Page 2 is refused as the session expired; after logging in, the list asks for more again.
        server.reply("/book/manager/drift/i/list", "{\"statusCode\":1}");
        // This call is sent while the list path answers statusCode 1. The 500 ms idle after it
        // lets that reply be processed before the good page is restored.
        activity.onLoadMore();
        waitFor(() -> server.request("page=2") != null);
        idleFor(500);
        server.reply("/book/manager/drift/i/list", page);
        activity.onLoadMore();
        // The three list requests are page 1, the refused page 2 and the retry. With no page=3
        // request, the retry must have asked for page 2 again.
        waitFor(() -> server.requests.stream().filter(r -> r.contains("/i/list")).count() == 3);

        assertNull(server.request("page=3"));
    }

    @Test
    public void aFailedListShowsTheErrorView() throws Exception {
        // Only the summary reply from setUp is registered, so the list load fails.
        BookDriftMyActivity activity = Robolectric.buildActivity(BookDriftMyActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
