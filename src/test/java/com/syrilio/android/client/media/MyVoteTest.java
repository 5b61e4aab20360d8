/*
 * Tests the my-votes list, opening a vote in the editor, deleting one, a batch delete and the vote
 * search, against canned replies. setUp serves two polls and waits until both rows are shown, so
 * each test starts on a loaded list. Row buttons lead to the editor or to a confirm dialog, and
 * the requests the server recorded show which poll id went out. The search test checks that paging
 * reuses the searched keyword rather than the edited text, and that only that keyword is saved in
 * the ballot history.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.MediaBallot;
import com.syrilio.android.client.ui.media.vote.MyVoteActivity;
import com.syrilio.android.client.ui.media.vote.MyVoteEditActivity;
import com.syrilio.android.client.ui.media.vote.SearchMyVoteActivity;
import com.syrilio.android.client.utils.UserSession;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: my votes: the list, opening one in the editor, deleting one, and a search of them. */
@RunWith(RobolectricTestRunner.class)
public class MyVoteTest {

    private TestServer server;
    private MyVoteActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Poll 7 is type 1 and poll 8 type 3; row 1 is read for its title, source label and
        // applyNumber.
        server = new TestServer().reply("/shop-activity-poll/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"activityPollId\":7,\"title\":\"最喜欢的绘本\",\"enjoy\":3,\"applyNumber\":12,\"pollStatus\":1,\"type\":1},"
                + "{\"activityPollId\":8,\"title\":\"暑期书单\",\"enjoy\":1,\"applyNumber\":4,\"pollStatus\":2,\"type\":3}]}}");
        MediaUser.login("open");
        activity = Robolectric.buildActivity(MyVoteActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMyVotesOpensOneAndDeletesIt() {
        // The first list request asks for status=1.
        assertTrue(server.request("/shop-activity-poll/list").contains("status=1"));
        View row = MediaUser.row(list, 1);
        assertEquals("暑期书单", ((TextView) row.findViewById(R.id.ballot_title)).getText().toString());
        // Type 3 of poll 8 is shown as the source label "来源:引用".
        assertEquals("来源:引用", ((TextView) row.findViewById(R.id.ballot_from)).getText().toString());
        // applyNumber 4 is shown as the join count.
        assertEquals("4", ((TextView) row.findViewById(R.id.ballot_join)).getText().toString());

        MediaUser.row(list, 0).findViewById(R.id.ballot_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVoteEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the chosen poll as the serializable "ballot" extra.
        assertEquals("最喜欢的绘本", ((MediaBallot) edit.getSerializableExtra("ballot")).getTitle());

        server.reply("/shop-activity-poll/delete", "{\"statusCode\":0}");
        // Delete on row 0 (poll 7) opens a confirm dialog; ok sends the request.
        MediaUser.row(list, 0).findViewById(R.id.ballot_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Completion is detected by the success toast.
        TestServer.await(() -> activity.getString(R.string.success_delete).equals(MediaUser.lastToast()));
        assertTrue(server.request("/shop-activity-poll/delete").contains("activityPollId=7"));
    }

    @Test
    public void aBatchDeleteWithNoneChosenIsRefused() {
        // Batch mode is entered and delete is chosen with no rows selected; the confirm dialog
        // still appears.
        activity.findViewById(R.id.active_batch_manager).performClick();
        activity.findViewById(R.id.select_option2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        assertEquals(activity.getString(R.string.please_choose_vote), MediaUser.lastToast());
        // Refused before sending: no batch-delete request is recorded.
        assertNull(server.request("/shop-activity-poll/batch-delete"));
    }

    @Test
    public void theNextPageOfASearchKeepsItsKeywordWhenTheTextIsEdited() {
        // pages 2 leaves a next page; both entries match "reading".
        server.reply("/shop-activity-poll/list", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":["
                + "{\"activityPollId\":7,\"title\":\"reading list\"},{\"activityPollId\":8,\"title\":\"reading day\"}]}}");
        SearchMyVoteActivity search = Robolectric.buildActivity(SearchMyVoteActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("reading");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(R.id.listView);
        // Two result rows besides the footer.
        TestServer.await(() -> results.getAdapter().getCount() - results.getFooterViewsCount() == 2);

        edit.setText("craft");
        // The next page is asked for after the text was changed to "craft".
        search.loadNextPage();
        TestServer.await(() -> server.request("page=2") != null);

        String sent = server.request("page=2");
        // This search sends its keyword as name, and the edited text must not appear.
        assertTrue(sent, sent.contains("name=reading") && !sent.contains("craft"));
        // The history holds exactly one entry, the searched keyword.
        assertEquals(Arrays.asList("reading"), UserSession.getBallotHistory(search));
    }
}
