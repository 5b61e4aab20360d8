/*
 * Drives the article management screen against a local TestServer that answers the list and
 * category endpoints with canned JSON, then checks both what the screen shows and the form fields
 * it sends back. Setup logs in, starts the activity and waits until two rows are listed and the
 * category list has been requested, so each test starts from a loaded library whose row 1 holds
 * article a2. Each test registers the reply for its own action on the same server before clicking,
 * and tearDown stops the server.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.article.ArticleManageActivity;
import com.syrilio.android.client.ui.media.article.ImageTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3, the article library: its articles are listed, one is deleted, one is moved. */
@RunWith(RobolectricTestRunner.class)
public class ArticleManageTest {

    /**
     * Shared by every test; setup registers the list and category replies on it, and each test
     * adds the reply its own action needs.
     */
    private TestServer server;
    private ArticleManageActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Two articles, so the tests can act on row 1 and check that the id sent is a2 and not a1;
        // c1 is the first category, the one the move test picks.
        server = new TestServer().reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"a1\",\"title\":\"小熊过河\",\"categoryName\":\"童话\"},"
                + "{\"wemediaId\":\"a2\",\"title\":\"月亮的味道\",\"categoryName\":\"绘本\"}]}}")
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":[{\"id\":\"c1\",\"name\":\"童话\"},{\"id\":\"c2\",\"name\":\"绘本\"}]}");
        MediaUser.login("open");
        activity = Robolectric.buildActivity(ArticleManageActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        // Both conditions are needed: the rows come from one request and the categories from
        // another, and the move dialog can only list categories once theirs has been made.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
                && server.request("/wemedia/list-category") != null);
        // Guards the row order the tests rely on: row 1 must be the second article before any
        // click on it.
        assertEquals("月亮的味道", ((TextView) MediaUser.row(list, 1).findViewById(R.id.media_title)).getText().toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deletesAnArticleOfTheLibrary() {
        // Checks the pager was laid out with a height before the list rows are used.
        assertTrue(activity.findViewById(R.id.pager).getHeight() > 0);
        // Registered before the click, since the delete request goes out once the dialog is
        // confirmed.
        server.reply("/wemedia/delete-wemedia", "{\"statusCode\":0}");
        MediaUser.row(list, 1).findViewById(R.id.media_delete).performClick();
        // Confirms the dialog opened by row 1's delete button, so the request must name that row's
        // id, a2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The toast shows the reply was handled, so the recorded request is read only after it.
        TestServer.await(() -> activity.getString(R.string.success_delete).equals(MediaUser.lastToast()));
        assertTrue(server.request("/wemedia/delete-wemedia").contains("wemediaId=a2"));
    }

    @Test
    public void movesAnArticleToTheChosenCategory() {
        // The categories show nowhere until the dialog: give their reply time to arrive.
        long end = System.currentTimeMillis() + 500;
        TestServer.await(() -> System.currentTimeMillis() > end);
        server.reply("/wemedia/update-cateogry", "{\"statusCode\":0}");
        // Row 1 is article a2; the dialog lists the categories loaded in setup.
        MediaUser.row(list, 1).findViewById(R.id.media_move).performClick();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        // Position 0 of the dialog list is c1, so the request must pair categoryId=c1 with
        // wemediaId=a2.
        sorts.getAdapter().getView(0, null, sorts).findViewById(R.id.type_name).performClick();
        TestServer.await(() -> server.request("/wemedia/update-cateogry") != null);

        String sent = server.request("/wemedia/update-cateogry");
        assertTrue(sent, sent.contains("wemediaId=a2") && sent.contains("categoryId=c1"));
    }

    @Test
    public void imagesCheckedInOneCategoryAreNotDeletedInTheNext() {
        // The image tab's category management, as its button opens it.
        activity.findViewById(R.id.right_checkBtn).performClick();
        // Opens the category management; Robolectric does not start the next activity itself, so
        // the started intent is built into ImageTypeActivity by hand.
        activity.findViewById(R.id.three_linear).performClick();
        ImageTypeActivity types = Robolectric.buildActivity(ImageTypeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView images = types.findViewById(R.id.audio_listview);
        // Waits for the first category's images, recognised by row 1's title, before entering
        // selection.
        TestServer.await(() -> images.getAdapter().getCount() > 2
                && "月亮的味道".equals(((TextView) MediaUser.row(images, 1).findViewById(R.id.media_title)).getText().toString()));
        // Enters edit mode, then checks every image of the first category.
        types.findViewById(R.id.titlebar_tonglif_save).performClick();
        types.findViewById(R.id.select_all).performClick();

        // The second category answers with other images, i3 and i4, and a batch-delete reply is
        // ready should a delete be sent.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"i3\",\"title\":\"星空\"},{\"wemediaId\":\"i4\",\"title\":\"雨天\"}]}}");
        server.reply("/wemedia/batch-delete-wemedia", "{\"statusCode\":0}");
        ListView categories = types.findViewById(R.id.category_listview);
        // Switches to the second category; the wait below holds until its images, recognised by
        // row 1's title, have replaced the first ones.
        categories.performItemClick(null, 1, 1);
        TestServer.await(() -> images.getAdapter().getCount() > 2
                && "雨天".equals(((TextView) MediaUser.row(images, 1).findViewById(R.id.media_title)).getText().toString()));
        // The images checked in the first category must not carry over, so delete finds none
        // chosen: a toast asks for a choice and no batch-delete request is recorded.
        types.findViewById(R.id.select_option1).performClick();

        assertEquals(types.getString(R.string.please_choose_image), MediaUser.lastToast());
        assertNull(server.request("/wemedia/batch-delete-wemedia"));
    }
}
