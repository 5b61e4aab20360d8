/*
 * Runs BookUsedMyActivity under Robolectric against a TestServer that answers the my-used-books
 * list with two books, ids 3 and 4, where the second has an empty description. Each test builds
 * the activity and waits until the ListView has laid out both rows. It then clicks row buttons or
 * dialog views and checks toasts, the started share intent, recorded requests or the rows that
 * remain. The list reply is set in setUp, so every test sees it, and the delete tests add their
 * /used/delete reply before the activity is built. The offline test clears the active network so
 * that no request may reach the server.
 */
package com.syrilio.android.client.ui.book.used;

import static com.syrilio.android.client.ui.book.ReadTesting.idleFor;
import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
 * My used books: the books I sell are listed and one is shared with its own text; a delete the
 * server refuses keeps the book; two books deleted in turn both go; offline, the network view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookUsedMyActivityTest {

    /**
     * Created fresh for each test and stopped in tearDown; each test registers its extra replies
     * by path before building the activity.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Row 0 is id 3 with a description, and row 1 is id 4 with an empty description; the
        // delete tests rely on this order and these ids.
        server = new TestServer().reply("/used/i/list/book", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"usedMerchandiseId\":3,\"bookName\":\"骆驼祥子\",\"bookAuthor\":\"老舍\",\"imgUrls\":\"\",\"description\":\"九成新\",\"link\":\"http://h.example/u3\"},"
                + "{\"usedMerchandiseId\":4,\"bookName\":\"茶馆\",\"bookAuthor\":\"老舍\",\"imgUrls\":\"\",\"description\":\"\",\"link\":\"http://h.example/u4\"}]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myUsedBooksAreListedAndShared() throws Exception {
        BookUsedMyActivity activity = Robolectric.buildActivity(BookUsedMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        // populateItems makes the shadow ListView lay out children from its adapter, so
        // getChildCount grows only once the server's list has been applied; waitFor repeats it
        // until both rows exist.
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });

        assertEquals("骆驼祥子", ((TextView) list.getChildAt(0).findViewById(R.id.used_name)).getText().toString());
        // Row 1 is the book without a description, so this click covers the fallback asserted
        // below.
        list.getChildAt(1).findViewById(R.id.used_share).performClick();
        // The share button starts an activity, and the next started intent carries the
        // share_title, share_content and share_url extras.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("《茶馆》有二手书出售，请联系", share.getStringExtra("share_title"));
        // Without a description the title is shared as the text too.
        assertEquals("《茶馆》有二手书出售，请联系", share.getStringExtra("share_content"));
        // The URL is the book's own link field, unchanged.
        assertEquals("http://h.example/u4", share.getStringExtra("share_url"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheBook() throws Exception {
        // The server's msg differs from the toast asserted below, so the toast text comes from the
        // app rather than from the reply.
        server.reply("/used/delete", "{\"statusCode\":2,\"msg\":\"删除失败\"}");
        BookUsedMyActivity activity = Robolectric.buildActivity(BookUsedMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });

        list.getChildAt(0).findViewById(R.id.used_delete).performClick();
        // The delete button opens a dialog, and its ok view confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The wait ends on any toast that starts with the delete prefix, so a success or a failure
        // both stop it and the assertion below tells them apart.
        waitFor(() -> latestToast() != null && latestToast().startsWith("删除"));

        assertEquals("删除失败，请稍候重试", latestToast());
        // The rows are laid out again after the refused delete, so row 0 must still be the first
        // book.
        shadowOf(list).populateItems();
        assertEquals("骆驼祥子", ((TextView) list.getChildAt(0).findViewById(R.id.used_name)).getText().toString());
    }

    @Test
    public void twoBooksDeletedInTurnBothGo() throws Exception {
        // One success reply serves both deletes in this test.
        server.reply("/used/delete", "{\"statusCode\":0}");
        BookUsedMyActivity activity = Robolectric.buildActivity(BookUsedMyActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });

        // The second book is confirmed for deletion after the first one's answer came, before
        // the screen shows it.
        View second = list.getChildAt(1).findViewById(R.id.used_delete);
        // The second row's delete view was taken before this first delete changes the list, so the
        // later click still targets id 4.
        list.getChildAt(0).findViewById(R.id.used_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Polls at most 500 times at 10 ms each, about five seconds, until the server reports a
        // request that contains usedMerchandiseId=3.
        for (int i = 0; i < 500 && server.request("usedMerchandiseId=3") == null; i++) {
            Thread.sleep(10);
        }
        // A fixed pause after the first request is seen, giving its answer time to return before
        // the second book is confirmed.
        Thread.sleep(300);
        second.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> server.request("usedMerchandiseId=4") != null);
        // Lets the activity handle the second answer before the rows are counted.
        idleFor(500);

        // getCount includes footer views, so subtracting them leaves only the book rows, and both
        // must be gone.
        assertEquals(0, list.getCount() - list.getFooterViewsCount());
    }

    @Test
    public void offlineTheNetworkViewShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        BookUsedMyActivity activity = Robolectric.buildActivity(BookUsedMyActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_network).getVisibility());
        // Zero recorded requests shows that the list load is skipped while offline, not merely
        // answered with an error.
        assertEquals(0, server.requests.size());
    }
}
