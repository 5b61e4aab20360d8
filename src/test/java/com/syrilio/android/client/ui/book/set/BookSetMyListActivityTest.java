/*
 * Covers the book-set list screen against a test server that, from setUp, returns two sets on the
 * first list page. Each test waits until both rows are attached, then reads row text, shares the
 * second set, or deletes the first through its confirm dialog while the delete endpoint refuses.
 * The offline test switches off the shadowed network before the activity starts and expects the
 * network view with no request at all.
 */
package com.syrilio.android.client.ui.book.set;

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
 * My book sets: the server's sets are listed and one is shared; a delete the server refuses keeps
 * the set; offline, the network view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSetMyListActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The second set has an empty introduce and favoriteNum 0, which the share test relies on.
        server = new TestServer().reply("/book-list/manager/i/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"bookListId\":1,\"name\":\"亲子共读\",\"introduce\":\"十本好书\",\"favoriteNum\":3,\"detailUrl\":\"http://h.example/1\"},"
                + "{\"bookListId\":2,\"name\":\"睡前故事\",\"introduce\":\"\",\"favoriteNum\":0,\"detailUrl\":\"http://h.example/2\"}]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mySetsAreListedAndShared() throws Exception {
        BookSetMyListActivity activity = Robolectric.buildActivity(BookSetMyListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            // This list has no spacer row, so child 0 is the first set.
            return list.getChildCount() >= 2;
        });

        assertEquals("亲子共读", ((TextView) list.getChildAt(0).findViewById(R.id.book_set_name)).getText().toString());
        // favoriteNum 3 is shown inside the brackets of the favourite label.
        assertEquals("收藏(3)", ((TextView) list.getChildAt(0).findViewById(R.id.book_set_favorite)).getText().toString());
        list.getChildAt(1).findViewById(R.id.book_set_share).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("【掌灯书单】睡前故事", share.getStringExtra("share_title"));
        // No introduction: the slogan is shared instead.
        assertEquals("读书单，开书单，万种亲子阅读书单任您选！", share.getStringExtra("share_content"));
        assertEquals("http://h.example/2", share.getStringExtra("share_url"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheSet() throws Exception {
        // The delete endpoint answers statusCode 2, which the screen has to treat as a refused
        // delete.
        server.reply("/book-list/manager/delete", "{\"statusCode\":2,\"msg\":\"删除失败\"}");
        BookSetMyListActivity activity = Robolectric.buildActivity(BookSetMyListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.book_list);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });

        list.getChildAt(0).findViewById(R.id.book_set_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Waiting on the toast prefix rather than on the request lets the reply be fully handled
        // first.
        waitFor(() -> latestToast() != null && latestToast().startsWith("删除"));

        assertEquals("删除失败，请稍候重试", latestToast());
        shadowOf(list).populateItems();
        // The first set is still at child 0 after repopulating, so the refused delete left the
        // adapter unchanged.
        assertEquals("亲子共读", ((TextView) list.getChildAt(0).findViewById(R.id.book_set_name)).getText().toString());
    }

    @Test
    public void offlineTheNetworkViewShows() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network goes offline before the activity starts, so the first load has no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        BookSetMyListActivity activity = Robolectric.buildActivity(BookSetMyListActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_network).getVisibility());
        // Zero recorded requests shows the screen checked the network before asking for the list.
        assertEquals(0, server.requests.size());
    }

}
