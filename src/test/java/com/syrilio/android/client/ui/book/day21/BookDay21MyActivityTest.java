/*
 * Covers the 21-day plan list screen against a test server whose summary endpoint answers with
 * empty data in every test. Each test registers its own list reply, or none in the failure case,
 * then starts the activity and pumps the main looper until rows appear. The tests then press a
 * row's share button, call onLoadMore by hand while switching the shadowed network off and on, or
 * wait for the error view.
 */
package com.syrilio.android.client.ui.book.day21;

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

/**
 * My 21-day plans: the plans come from the server, and a plan is shared with the days signed so
 * far (the default notice when it has no description); when the list fails, the error view shows.
 * A next page that could not be asked for offline is asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDay21MyActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Only the summary reply is shared, because each test needs a different list reply.
        server = new TestServer().reply("/twentyone/i/data", "{\"statusCode\":0,\"data\":{}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myPlansAreShownAndShared() throws Exception {
        server.reply("/twentyone/i/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"planId\":1,\"title\":\"早起读书\",\"description\":\"每天半小时\",\"link\":\"http://h.example/t1\",\"createCheckDays\":5},"
                + "{\"planId\":2,\"title\":\"睡前故事\",\"description\":\"\",\"link\":\"http://h.example/t2\",\"createCheckDays\":9}]}}");
        BookDay21MyActivity activity = Robolectric.buildActivity(BookDay21MyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // The list starts with a spacer row.
        waitFor(() -> {
            // populateItems attaches adapter rows to the ListView so that getChildAt can reach
            // them. It has to run on every poll because the rows arrive asynchronously.
            shadowOf(list).populateItems();
            return list.getChildCount() >= 3;
        });

        // Child 2 is the second plan, and its empty description exercises the default notice.
        assertEquals("睡前故事", ((TextView) list.getChildAt(2).findViewById(R.id.read_title)).getText().toString());
        list.getChildAt(2).findViewById(R.id.read_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The 9 in the title comes from that plan's createCheckDays.
        assertEquals("【掌灯21天】我坚持9天了！好习惯，好人生！我会继续的！", share.getStringExtra("share_title"));
        assertEquals(activity.getString(R.string.share_notice_default), share.getStringExtra("share_content"));
        assertEquals("http://h.example/t2", share.getStringExtra("share_url"));
    }

    @Test
    public void aPageMissedOfflineIsAskedForAgain() throws Exception {
        StringBuilder plans = new StringBuilder();
        // Ten plans with pages set to 3 leave more pages due, so onLoadMore has something to ask
        // for.
        for (int i = 1; i <= 10; i++) {
            plans.append(i > 1 ? "," : "").append("{\"planId\":").append(i).append(",\"title\":\"计划").append(i).append("\"}");
        }
        server.reply("/twentyone/i/list", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":[" + plans + "]}}");
        BookDay21MyActivity activity = Robolectric.buildActivity(BookDay21MyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> list.getCount() >= 10);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline call.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // The list calls onLoadMore at its end: once offline, then online again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.onLoadMore();
        // Waiting on either page catches both outcomes. Page 2 means the offline attempt did not
        // advance the page counter, and page 3 means it did.
        waitFor(() -> server.request("page=2") != null || server.request("page=3") != null);

        assertNotNull(server.request("page=2"));
        // The absence of a page 3 request shows the first, offline onLoadMore was not counted as a
        // loaded page.
        assertNull(server.request("page=3"));
    }

    @Test
    public void aFailedListShowsTheErrorView() throws Exception {
        // No list reply is registered in this test, so the list load fails and the activity should
        // reveal its error view.
        BookDay21MyActivity activity = Robolectric.buildActivity(BookDay21MyActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
