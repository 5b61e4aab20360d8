/*
 * Drives the fans manager screen: setup answers the group list and the fans list, then waits for
 * two fans, for the groups request and for a further half second. Tests enter edit mode with the
 * title bar button, choose fans by select-all or a row checkbox, pick a group in the dialog's sort
 * list, and check the userIds and groupId the to-group endpoint receives. Other tests cover a move
 * refused for want of a chosen fan, an expired-login reply after the list fragment is removed, and
 * a retry from the error view after a failed load.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.fans.FansManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the fans manager lists my fans and moves the chosen ones into a group. */
@RunWith(RobolectricTestRunner.class)
public class FansManagerTest {

    /**
     * Two fans, the second with an empty group name; reused to answer the retry after a failed
     * load.
     */
    private static final String FANS = "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
            + "{\"userId\":\"u1\",\"nickname\":\"豆豆妈\",\"groupName\":\"老读者\"},"
            + "{\"userId\":\"u2\",\"nickname\":\"小米\",\"groupName\":\"\"}]}}";
    private TestServer server;
    private FansManagerActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // g2 is the second group, picked at dialog row 1 in the move tests.
        server = new TestServer()
                .reply("/fans/group/list", "{\"statusCode\":0,\"data\":[{\"id\":\"g1\",\"name\":\"老读者\",\"sort\":1},{\"id\":\"g2\",\"name\":\"新朋友\",\"sort\":2}]}")
                .reply("/fans/list", FANS);
        MediaUser.login("open");
        activity = Robolectric.buildActivity(FansManagerActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && server.request("/fans/group/list") != null);
        // The groups show nowhere until the dialog: give their reply time to arrive.
        long end = System.currentTimeMillis() + 500;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void movesTheChosenFansToAGroup() {
        assertEquals("小米", ((TextView) MediaUser.row(list, 1).findViewById(R.id.name_text)).getText().toString());

        server.reply("/fans/to-group", "{\"statusCode\":0}");
        // Edit mode shows the checkboxes and the bottom bar with its group button.
        activity.findViewById(R.id.common_right_linear).performClick();
        activity.findViewById(R.id.select_all_linear).performClick();
        activity.findViewById(R.id.bottom_linear).findViewById(R.id.group_btn).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        // Dialog row 1 is group g2.
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.type_name).performClick();
        TestServer.await(() -> activity.getString(R.string.success_class).equals(MediaUser.lastToast()));

        String sent = server.request("/fans/to-group");
        assertTrue(sent, sent.contains("userIds=u1") && sent.contains("groupId=g2"));
        // Splitting on "userIds=" gives one piece more than its occurrences, so this checks that
        // exactly two ids, u1 and u2, were sent as repeated fields.
        assertEquals(2, sent.split("userIds=").length - 1);
    }

    @Test
    public void aFanMovedAloneLeavesNoFanChosenForTheNextMove() {
        server.reply("/fans/to-group", "{\"statusCode\":0}");
        activity.findViewById(R.id.common_right_linear).performClick();
        // Row 0, fan u1, is checked; the move below is made from row 1's own button, for u2 alone.
        MediaUser.row(list, 0).findViewById(R.id.checkbox).performClick();

        // The reloaded list puts the fan just moved first.
        server.reply("/fans/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"userId\":\"u2\",\"nickname\":\"小米\",\"groupName\":\"新朋友\"},"
                + "{\"userId\":\"u1\",\"nickname\":\"豆豆妈\",\"groupName\":\"老读者\"}]}}");
        // The row's own group button moves only that row's fan, u2.
        MediaUser.row(list, 1).findViewById(R.id.group_btn).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.type_name).performClick();
        // Waits for the reload: two data rows, headers and footers excluded, with u2 now first.
        TestServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2
                && "小米".equals(((TextView) MediaUser.row(list, 0).findViewById(R.id.name_text)).getText().toString()));
        assertTrue(server.request("/fans/to-group").contains("userIds=u2"));

        // The fan checked before the reload must no longer count as chosen, so the bottom button
        // asks for a choice instead of moving anyone.
        activity.findViewById(R.id.bottom_linear).findViewById(R.id.group_btn).performClick();
        assertEquals(activity.getString(R.string.user_choose), MediaUser.lastToast());
    }

    @Test
    public void anExpiredLoginAnsweredAfterTheListWasLeftIsOnlyToldInAToast() {
        // statusCode 1 is the reply this test expects to end in the request_overdue toast.
        server.reply("/fans/to-group", "{\"statusCode\":1}");
        activity.findViewById(R.id.common_right_linear).performClick();
        activity.findViewById(R.id.select_all_linear).performClick();
        activity.findViewById(R.id.bottom_linear).findViewById(R.id.group_btn).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.type_name).performClick();
        // The list is left before the move answers.
        FragmentManager manager = activity.getSupportFragmentManager();
        // commitNow removes the list fragment at once, so it is gone before the reply is handled.
        manager.beginTransaction().remove(manager.getFragments().get(0)).commitNow();

        // Passing means the reply, arriving after the list was removed, still gave its toast.
        TestServer.await(() -> activity.getString(R.string.request_overdue).equals(MediaUser.lastToast()));
    }

    @Test
    public void groupingWithNoFanChosenIsRefused() {
        activity.findViewById(R.id.common_right_linear).performClick();
        // No fan is checked after entering edit mode.
        activity.findViewById(R.id.bottom_linear).findViewById(R.id.group_btn).performClick();

        assertEquals(activity.getString(R.string.user_choose), MediaUser.lastToast());
        // Null means no move request was sent.
        assertNull(server.request("/fans/to-group"));
    }

    @Test
    public void aFailedLoadRetriedFromTheErrorViewListsTheFans() {
        // A non-zero status with a message, which the test expects to show the error view.
        server.reply("/fans/list", "{\"statusCode\":2,\"msg\":\"稍后再试\"}");
        // Clicking fans_checkBtn reloads the list, which now fails.
        activity.findViewById(R.id.fans_checkBtn).performClick();
        final View error = activity.findViewById(R.id.common_error);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);

        server.reply("/fans/list", FANS);
        // Tapping the error view requests the list again, now answered with the two fans.
        error.performClick();
        TestServer.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals("小米", ((TextView) MediaUser.row(list, 1).findViewById(R.id.name_text)).getText().toString());
    }
}
