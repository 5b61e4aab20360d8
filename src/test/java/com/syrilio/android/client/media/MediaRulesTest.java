/*
 * Robolectric tests that drive three media screens against a local TestServer. Each test registers
 * canned JSON replies by path and builds the activity with the Intent extras its callers pass. It
 * then waits with TestServer.await for the asynchronous load to show, and checks the activity's
 * result, a toast and the next started activity, or the text of the request sent. setUp logs in a
 * user whose shop status is "open" before every test, and tearDown stops that test's server.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.model.MediaExtra;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MyMediaActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Rules the media screens rest on: single-choice picking, a lapsed session, the library's start. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    /**
     * Created afresh for each test in setUp. Replies are registered before an activity is built,
     * since the tests expect loading to start from setup() alone.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Stores a token and a shop with status "open" through UserSession, so each screen starts
        // as a logged-in user.
        MediaUser.login("open");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSingleChoicePickerReturnsThePickedItemAtOnce() {
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"type\":1,\"wemediaId\":\"a1\",\"title\":\"小熊过河\",\"wemediaType\":\"1\"},"
                + "{\"type\":1,\"wemediaId\":\"a2\",\"title\":\"月亮的味道\",\"wemediaType\":\"1\"}]}}");
        // As the shop fitment editors open it: an empty selection and room for one.
        Intent intent = new Intent(MediaUser.context(), MediaAddInsetActivity.class)
                .putExtra("bundle", new MediaExtra()).putExtra("size", 1);
        // setup() takes the activity through create, start and resume, so the list request goes
        // out here.
        MediaAddInsetActivity activity = Robolectric.buildActivity(MediaAddInsetActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.media_list);
        // Waits until the adapter reports more than one position, that is, the two-item reply has
        // been bound.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // Row 0 is article a1. With room for one item (size 1), a single click is expected to pick
        // it and finish the screen with no confirm step.
        MediaUser.row(list, 0).findViewById(R.id.article_insert_image).performClick();
        assertTrue(activity.isFinishing());
        // The test expects result code 1010, with the picked article as a MediaArticle in the
        // "bundle" extra.
        assertEquals(1010, shadowOf(activity).getResultCode());
        assertEquals("a1", ((MediaArticle) shadowOf(activity).getResultIntent().getSerializableExtra("bundle")).getMediaId());
    }

    @Test
    public void aLapsedSessionSendsTheUserToLogin() {
        // The shop media request is answered with statusCode 1 and no data. The screen is expected
        // to show the request_overdue toast and start LoginActivity.
        server.reply("/shop-wemedia", "{\"statusCode\":1}");
        MyMediaActivity activity = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
        // MediaUser.lastToast reads the app's own toast view, so this waits until any toast has
        // been shown.
        TestServer.await(() -> MediaUser.lastToast() != null);

        assertEquals(activity.getString(R.string.request_overdue), MediaUser.lastToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLibraryOpenedForVotesListsVotesByItself() {
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
        // As my votes open it to quote a vote: from 5 and no type.
        Intent intent = new Intent(MediaUser.context(), MaterialLibraryActivity.class).putExtra("from", 5);
        Robolectric.buildActivity(MaterialLibraryActivity.class, intent).setup();
        // The main looper is paused under Robolectric, so this advances its clock by 500 ms.
        // Main-thread work posted with a delay up to that long runs before the wait for the
        // request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestServer.await(() -> server.request("/material/list") != null);

        // Opened with from=5 and no type extra, the library is expected to send type=6 followed
        // directly by sort=2 in its query.
        assertTrue(server.request("/material/list").contains("type=6&sort=2"));
    }
}
