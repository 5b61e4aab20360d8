/*
 * Drives the screen that lists one category's videos against a local HTTP server whose replies are
 * set per path before the screen opens. Each test opens the screen through open(), which hands
 * over a category with id 5 as the "data" extra. It then polls with waitFor until the grid's
 * adapter or the toast shows the outcome, and only then asserts. Requests the server received are
 * read back from server.requests in arrival order, so index 0 is the first page asked for.
 */
package com.syrilio.android.client.ui.home.see;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.VideoItem;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * More videos of a category (the "see" recommendations): the category's videos from the server
 * fill the grid; a page pulled while offline is asked for again once online; a category the
 * server refuses shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeSeeMoreActivityTest {

    /**
     * A fresh server is made for each test, so replies and recorded requests never carry over from
     * one test to the next.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        // Stopping the server here frees it even when an assertion has thrown.
        server.stop();
    }

    @Test
    public void theCategorysVideosAreShown() throws Exception {
        server.reply("/today/video/category", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":1,\"videoName\":\"小猪佩奇\",\"imgUrl\":\"\",\"detailUrl\":\"http://h.example/v1\"},"
                + "{\"id\":2,\"videoName\":\"汪汪队\",\"imgUrl\":\"\",\"detailUrl\":\"http://h.example/v2\"}]}}");
        LikeSeeMoreActivity activity = open();
        PullMoreRecyclerView grid = (PullMoreRecyclerView) activity.findViewById(R.id.load_more_recycle);
        // The load runs off the main thread, so the assertions wait until both videos from the
        // reply have reached the adapter.
        waitFor(() -> grid.getRecyclerView().getAdapter().getItemCount() >= 2);

        assertEquals("动画", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        // The request itself is the assertion message, so a failure shows what was actually sent.
        assertTrue(server.requests.get(0), server.requests.get(0).contains("categoryId=5"));
        assertEquals(2, grid.getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void aPagePulledOfflineIsAskedForAgainOnceOnline() throws Exception {
        // "pages":3 tells the screen that more pages exist, so onLoadMore has a page to ask for.
        server.reply("/today/video/category", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":["
                + "{\"id\":1,\"videoName\":\"小猪佩奇\",\"imgUrl\":\"\",\"detailUrl\":\"http://h.example/v1\"},"
                + "{\"id\":2,\"videoName\":\"汪汪队\",\"imgUrl\":\"\",\"detailUrl\":\"http://h.example/v2\"}]}}");
        LikeSeeMoreActivity activity = open();
        PullMoreRecyclerView grid = (PullMoreRecyclerView) activity.findViewById(R.id.load_more_recycle);
        waitFor(() -> grid.getRecyclerView().getAdapter().getItemCount() >= 2);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        // With no active network this onLoadMore must send nothing. The wait below for exactly two
        // requests (the first page plus one more) would not hold if it did.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.onLoadMore();
        waitFor(() -> server.requests.size() == 2);

        String last = server.requests.get(server.requests.size() - 1);
        // Only the request line is searched, so page=2 has to appear in the URL, and the page
        // counter must not have advanced on the offline pull.
        assertTrue(last, last.split("\n")[0].contains("page=2"));
    }

    @Test
    public void aRefusedCategoryShowsTheServersMessage() throws Exception {
        // A non-zero statusCode with a msg is the refusal case, and the screen is expected to show
        // msg as a toast.
        server.reply("/today/video/category", "{\"statusCode\":3,\"msg\":\"分类已下线\"}");
        open();
        waitFor(() -> "分类已下线".equals(latestToast()));

        assertEquals("分类已下线", latestToast());
    }

    private static LikeSeeMoreActivity open() {
        VideoItem category = new VideoItem();
        category.setId(5);
        category.setVideoName("动画");
        Intent intent = new Intent();
        intent.putExtra("data", category);
        // setup() runs the activity through create, start and resume, so the first page request is
        // already under way when this returns.
        return Robolectric.buildActivity(LikeSeeMoreActivity.class, intent).setup().get();
    }
}
