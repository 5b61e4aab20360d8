/*
 * Tests RecommendMoreActivity opened with a SortInfo extra under the key type, against a
 * TestServer whose /today/view/more reply names one page of two books. Once both books are shown,
 * loadMore is called directly. Because the reply says there is only one page, no second request
 * may follow and the item count must stay at two.
 */
package com.syrilio.android.client.ui.home.commend;

import static com.syrilio.android.client.ui.book.ReadTesting.idleFor;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.view.pullrecycle.PullMoreRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All books of a recommendation: paging stops at the last page that the server names. */
@RunWith(RobolectricTestRunner.class)
public class RecommendMoreActivityTest {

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
    public void scrollingPastTheLastPageAsksForNoMore() throws Exception {
        server.reply("/today/view/more", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":11,\"bookName\":\"骆驼祥子\",\"summary\":\"老舍的小说\"},"
                + "{\"id\":12,\"bookName\":\"茶馆\",\"summary\":\"三幕话剧\"}]}}");
        // The recommendation to open, with id 3, matching the goodBooks id used on the home page.
        SortInfo recommend = new SortInfo();
        recommend.setId("3");
        recommend.setName("编辑推荐");
        Intent intent = new Intent().putExtra("type", recommend);
        RecommendMoreActivity activity = Robolectric.buildActivity(RecommendMoreActivity.class, intent).setup().get();
        PullMoreRecyclerView grid = (PullMoreRecyclerView) activity.findViewById(R.id.load_more_recycle);
        waitFor(() -> grid.getRecyclerView().getAdapter().getItemCount() >= 2);

        // Called directly in place of scrolling to the end of the grid.
        grid.loadMore();
        idleFor(1000);

        // Only the first load may reach the server, because pages is 1.
        assertEquals(1, server.requests.size());
        assertEquals(2, grid.getRecyclerView().getAdapter().getItemCount());
    }
}
