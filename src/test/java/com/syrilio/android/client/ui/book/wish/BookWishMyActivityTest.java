/*
 * Runs BookWishMyActivity against a TestServer that serves two wishes, ids 7 and 8. The shared
 * helper openList builds the activity, waits until both rows are laid out and checks row 0. Each
 * test then confirms a delete through the dialog and waits for the matching toast before checking
 * the request or the rows. Only the success test registers a /wish/delete reply.
 */
package com.syrilio.android.client.ui.book.wish;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * My wishes: the server's wishes are listed, and a wish deleted after the confirmation leaves the
 * list; a delete the server can't make keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookWishMyActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().reply("/wish/i/list/book", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wishId\":7,\"bookName\":\"骆驼祥子\",\"quantity\":1,\"link\":\"http://h.example/w7\"},"
                + "{\"wishId\":8,\"bookName\":\"茶馆\",\"quantity\":2,\"link\":\"http://h.example/w8\"}]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aConfirmedDeleteRemovesTheWish() throws Exception {
        server.reply("/wish/delete", "{\"statusCode\":0}");
        ListView list = openList();

        list.getChildAt(0).findViewById(R.id.wish_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "删除成功".equals(latestToast()));

        // Index 0 is the list load, so index 1 is the delete, and it must name wishId=7 from the
        // clicked row 0; the request text is the assertion message.
        assertTrue(server.requests.get(1), server.requests.get(1).contains("wishId=7"));
        shadowOf(list).populateItems();
        // After a successful delete, the former second wish has moved up to row 0.
        assertEquals("茶馆", ((TextView) list.getChildAt(0).findViewById(R.id.wish_name)).getText().toString());
    }

    @Test
    public void aFailedDeleteKeepsTheWish() throws Exception {
        // No /wish/delete reply is registered here, and the test expects the failure toast and the
        // row to stay.
        ListView list = openList();

        list.getChildAt(1).findViewById(R.id.wish_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "删除失败，请稍候重试".equals(latestToast()));

        shadowOf(list).populateItems();
        assertEquals("茶馆", ((TextView) list.getChildAt(1).findViewById(R.id.wish_name)).getText().toString());
    }

    /**
     * Returns only after both rows are laid out and row 0 shows the first wish, so callers can
     * click either row right away.
     */
    private static ListView openList() throws InterruptedException {
        BookWishMyActivity activity = Robolectric.buildActivity(BookWishMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });
        assertEquals("骆驼祥子", ((TextView) list.getChildAt(0).findViewById(R.id.wish_name)).getText().toString());
        return list;
    }
}
