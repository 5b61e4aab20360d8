/*
 * Robolectric tests for the activity screens: the list of my activities and its row labels, the
 * applicant manager opened from a row, deleting a row after a confirm dialog, the ballot editor's
 * title check, and the search screen's paging and refilling. Each test registers canned replies on
 * a TestServer and drives the screen through clicks and Intent extras. It waits with
 * TestServer.await for the asynchronous reply before asserting on views, toasts or recorded
 * request text. The server is a field initializer and the login runs in the constructor. JUnit
 * builds a new instance for every test method, so each test gets its own server and session, and
 * tearDown stops that server.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.MediaActive;
import com.syrilio.android.client.ui.media.active.BallotEditActivity;
import com.syrilio.android.client.ui.media.active.MyActiveActivity;
import com.syrilio.android.client.ui.media.active.MyActiveManageActivity;
import com.syrilio.android.client.ui.media.active.SearchMyActiveActivity;
import com.syrilio.android.client.utils.UserSession;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: my activities (the list, a search of them, one's applicants, deleting one) and a new ballot. */
@RunWith(RobolectricTestRunner.class)
public class MyActiveTest {

    /**
     * Started when the test instance is constructed, which JUnit does once per test method.
     */
    private final TestServer server = new TestServer();

    public MyActiveTest() throws Exception {
        // Runs in the constructor rather than a @Before method; either way it happens before each
        // test body.
        MediaUser.login("open");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMyActivitiesManagesAndDeletesOne() {
        // Two activities: 21 is type 1 with 1200 applicants and 30 visits, and 22 is type 3 with 6
        // applicants. The row labels checked below come from these fields.
        server.reply("/shop-activity/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"activityId\":21,\"title\":\"周末读书会\",\"applyNumber\":1200,\"visit\":30,\"activityStatus\":1,\"type\":1},"
                + "{\"activityId\":22,\"title\":\"亲子手工\",\"applyNumber\":6,\"activityStatus\":4,\"type\":3}]}}");
        MyActiveActivity activity = Robolectric.buildActivity(MyActiveActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        View row = MediaUser.row(list, 0);
        assertEquals("周末读书会", ((TextView) row.findViewById(R.id.active_title)).getText().toString());
        assertEquals("来源:自建", ((TextView) row.findViewById(R.id.active_from)).getText().toString());
        // 1200 applicants are shown capped as "1000+", not as the raw number.
        assertEquals("1000+", ((TextView) row.findViewById(R.id.active_join)).getText().toString());
        // Row 1's type 3 is expected to give a different source label from row 0's type 1.
        assertEquals("来源:引用", ((TextView) MediaUser.row(list, 1).findViewById(R.id.active_from)).getText().toString());

        // Under Robolectric the click only records the Intent. MyActiveManageActivity is then
        // built from that Intent by hand.
        row.findViewById(R.id.active_manager).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActiveManageActivity.class.getName(), manage.getComponent().getClassName());
        // This reply must be in place before the manager is built, because its applicant list is
        // requested as it starts.
        server.reply("/shop-activity/apply-list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"applyId\":\"p1\",\"name\":\"安安\",\"phone\":\"13800000001\"},{\"applyId\":\"p2\",\"name\":\"乐乐\",\"phone\":\"13800000002\"}]}}");
        MyActiveManageActivity manager = Robolectric.buildActivity(MyActiveManageActivity.class, manage).setup().get();
        ListView applicants = manager.findViewById(R.id.active_list);
        TestServer.await(() -> applicants.getAdapter() != null && applicants.getAdapter().getCount() > 1);
        // The request carries 21, the id of row 0, which reached the manager through the Intent
        // the row started.
        assertTrue(server.request("/shop-activity/apply-list").contains("activityId=21"));
        assertEquals("乐乐", ((TextView) MediaUser.row(applicants, 1).findViewById(R.id.active_joiner_name)).getText().toString());
        // With two applicants, the empty-list tip stays hidden.
        assertFalse(manager.findViewById(R.id.common_no_message_tip).isShown());

        server.reply("/shop-activity/delete", "{\"statusCode\":0}");
        // The list activity is still alive, so row 1 (activity 22) of its list is deleted after
        // the manager checks. The delete request only goes out after the dialog's ok button is
        // clicked.
        MediaUser.row(list, 1).findViewById(R.id.active_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(() -> activity.getString(R.string.success_delete).equals(MediaUser.lastToast()));
        assertTrue(server.request("/shop-activity/delete").contains("activityId=22"));
    }

    @Test
    public void anActivityWithoutApplicantsSaysSo() {
        // An empty source array is the no-applicants case.
        server.reply("/shop-activity/apply-list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
        // The manager is built directly with a MediaActive whose only field set is its id, 21.
        MediaActive active = new MediaActive();
        active.setId("21");
        Intent manage = new Intent(MediaUser.context(), MyActiveManageActivity.class).putExtra("active", active);
        MyActiveManageActivity manager = Robolectric.buildActivity(MyActiveManageActivity.class, manage).setup().get();
        View tip = manager.findViewById(R.id.common_no_message_tip);
        // isShown holds only once the tip and all its ancestors are visible.
        TestServer.await(tip::isShown);

        assertEquals("暂无报名者", ((TextView) tip).getText().toString());
        // In the empty case the list itself is expected to be GONE, not just empty.
        assertEquals(View.GONE, manager.findViewById(R.id.active_list).getVisibility());
    }

    @Test
    public void aBallotWithoutATitleIsNotSent() {
        BallotEditActivity editor = Robolectric.buildActivity(BallotEditActivity.class).setup().get();
        // A fresh editor starts with two option rows in ballot_options.
        assertEquals(2, ((android.view.ViewGroup) editor.findViewById(R.id.ballot_options)).getChildCount());

        // Complete is pressed with the title still empty.
        editor.findViewById(R.id.ballot_complete).performClick();
        assertEquals(editor.getString(R.string.please_vote_name_hint), MediaUser.lastToast());
        // No release request was recorded, so the empty title is caught before anything is sent.
        assertEquals(null, server.request("/shop-activity-poll/release"));
    }

    @Test
    public void theNextPageOfASearchKeepsItsKeywordWhenTheTextIsEdited() {
        // pages 2 tells the screen that another page exists, which lets onLoadMore ask for page 2.
        server.reply("/shop-activity/list", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":["
                + "{\"activityId\":21,\"title\":\"reading club\"},{\"activityId\":22,\"title\":\"reading day\"}]}}");
        SearchMyActiveActivity search = Robolectric.buildActivity(SearchMyActiveActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("reading");
        search.findViewById(R.id.search_btn).performClick();
        ListView list = search.findViewById(R.id.listView);
        // Footer views count in getCount, so the footer is subtracted before comparing with the
        // two rows of the reply.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        // The text is changed but not searched; only the search button commits a keyword.
        edit.setText("craft");
        search.onLoadMore();
        // Waits for any recorded request containing "page=2".
        TestServer.await(() -> server.request("page=2") != null);

        String sent = server.request("page=2");
        // The request text is the assert message. The next page must still use the searched
        // keyword "reading", not the edited text.
        assertTrue(sent, sent.contains("name=reading") && !sent.contains("craft"));
        // Only the keyword that was actually searched is kept in the search history.
        assertEquals(Arrays.asList("reading"), UserSession.getActiveHistory(search));
    }

    @Test
    public void aNewSearchWhileTheListFlingsKeepsTheListWhole() {
        // Builds ten rows with activityId 1 to 10 and titles "reading 1" to "reading 10", putting
        // a comma before each row from the second on.
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            rows.append(i > 1 ? "," : "").append("{\"activityId\":").append(i).append(",\"title\":\"reading ").append(i).append("\"}");
        }
        // The same ten-row reply serves both searches, so the second search also refills the list
        // to ten rows.
        server.reply("/shop-activity/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[" + rows + "]}}");
        SearchMyActiveActivity search = Robolectric.buildActivity(SearchMyActiveActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("reading");
        search.findViewById(R.id.search_btn).performClick();
        ListView list = search.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        // Gives the list 100 ms of looper time to lay out before the fling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // A new search while the list still flings: the fling goes on over the cleared list.
        list.fling(10000);
        edit.setText("craft");
        // The new search starts while the fling from the line above is still running.
        search.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // No assertion follows. The test succeeds once the craft request is recorded and the list
        // holds ten rows again, with nothing thrown while the fling ran over the cleared and
        // refilled list.
        TestServer.await(() -> server.request("name=craft") != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
    }
}
