/*
 * Logs in through MediaUser and drives ActiveBallotActivity against a TestServer. It deletes one
 * listed activity, checks that a batch selection made before a filter change deletes nothing, and
 * checks that a refused list shows the error view. These replies use a result/number/data shape
 * rather than statusCode.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.active.ActiveBallotActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7, activities and ballots: the activities are listed and one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ActiveBallotTest {

    /**
     * Each test registers its own list replies, and some swap them mid-test.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        MediaUser.login("open");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deletesAnActivity() {
        // Two activities, ids 21 and 22, on a single page (pageCount 1).
        server.reply("/shop-activity/list", "{\"result\":true,\"number\":{\"pageCount\":1},\"data\":["
                + "{\"id\":21,\"name\":\"周末读书会\",\"type\":\"读书会\"},{\"id\":22,\"name\":\"亲子手工\",\"type\":\"手工\"}]}");
        ActiveBallotActivity activity = Robolectric.buildActivity(ActiveBallotActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // A count above one is awaited because the adapter may include header and footer views
        // around the rows.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("亲子手工", ((TextView) MediaUser.row(list, 1).findViewById(R.id.media_title)).getText().toString());

        server.reply("/shop-activity/delete", "{\"result\":true}");
        // Deletes the second row, id 22, then confirms in the dialog.
        MediaUser.row(list, 1).findViewById(R.id.media_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // One row is expected to remain, counted together with the list's header and footer views.
        TestServer.await(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(server.request("/shop-activity/delete").contains("activityId=22"));
        assertEquals("周末读书会", ((TextView) MediaUser.row(list, 0).findViewById(R.id.media_title)).getText().toString());
    }

    @Test
    public void activitiesChosenBeforeTheFilterChangesAreNotDeleted() {
        server.reply("/shop-activity/list", "{\"result\":true,\"number\":{\"pageCount\":1},\"data\":["
                + "{\"id\":21,\"name\":\"周末读书会\",\"type\":\"读书会\"},{\"id\":22,\"name\":\"亲子手工\",\"type\":\"手工\"}]}");
        ActiveBallotActivity activity = Robolectric.buildActivity(ActiveBallotActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Enters batch mode and selects all rows of the first list.
        activity.findViewById(R.id.active_batch_manager).performClick();
        activity.findViewById(R.id.select_all).performClick();

        // The next list reply holds a single new activity, id 23, returned once the filter
        // changes.
        server.reply("/shop-activity/list", "{\"result\":true,\"number\":{\"pageCount\":1},\"data\":["
                + "{\"id\":23,\"name\":\"绘本共读\",\"type\":\"读书会\"}]}");
        activity.findViewById(R.id.type_going).performClick();
        // Waits for a request containing status=3, sent by the going filter, and for the list to
        // hold its one row.
        TestServer.await(() -> server.request("status=3") != null
                && list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Runs the second batch option and confirms. The selection from the old rows must not
        // carry over, so the please_choose_activity toast shows and no batch-delete request is
        // made.
        activity.findViewById(R.id.select_option2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        assertEquals(activity.getString(R.string.please_choose_activity), MediaUser.lastToast());
        assertNull(server.request("/shop-activity/batch-delete"));
    }

    @Test
    public void aRefusedListShowsTheErrorView() {
        // result false refuses the list: the error view must become visible and the list be GONE.
        server.reply("/shop-activity/list", "{\"result\":false}");
        ActiveBallotActivity activity = Robolectric.buildActivity(ActiveBallotActivity.class).setup().get();
        View error = activity.findViewById(R.id.data_error);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }
}
