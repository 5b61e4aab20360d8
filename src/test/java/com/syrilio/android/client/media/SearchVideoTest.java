/*
 * Tests the video search screen of the audio and video section. setUp logs in and builds the
 * screen with no intent, and each test registers its "/wemedia/list" reply before searching. The
 * move test fills the static category lists of AudioVideoActivity, which tearDown clears so later
 * tests see them empty. Assertions read the recorded requests to count searches and to check the
 * keyword, the type and the category sent.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.ui.media.audio.AudioVideoActivity;
import com.syrilio.android.client.ui.media.audio.SearchVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4, video search: a signed-in shop keeper finds videos by title. */
@RunWith(RobolectricTestRunner.class)
public class SearchVideoTest {

    private TestServer server;
    /**
     * Search screen built in setUp for each test.
     */
    private SearchVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        MediaUser.login("open");
        activity = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Static lists filled by the move test are cleared so they do not reach later tests.
        AudioVideoActivity.audioList.clear();
        AudioVideoActivity.videoList.clear();
    }

    @Test
    public void findsVideosByTitle() {
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"v1\",\"title\":\"Dino Song\",\"categoryName\":\"儿歌\"},"
                + "{\"wemediaId\":\"v2\",\"title\":\"Dino Dance\",\"categoryName\":\"舞蹈\"}]}}");
        ((EditText) activity.findViewById(R.id.search_edit)).setText("Dino");
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = activity.findViewById(R.id.goods_listview);
        // The adapter can be null before the first reply, so the wait checks for it before
        // counting two rows.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        String sent = server.request("/wemedia/list");
        // This screen sends type=4 along with the typed title.
        assertTrue(sent, sent.contains("title=Dino") && sent.contains("type=4"));
        // Row 1 is the second entry, "Dino Dance".
        assertEquals("Dino Dance", ((TextView) MediaUser.row(list, 1).findViewById(R.id.media_title)).getText().toString());
    }

    @Test
    public void aFoundVideoMovesToAVideoCategory() {
        // With one audio and one video category, the dialog's first row must be the video one, so
        // the move names vc9 and never ac1.
        AudioVideoActivity.audioList.add(category("ac1", "童话"));
        AudioVideoActivity.videoList.add(category("vc9", "儿歌"));
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"v1\",\"title\":\"Dino Song\",\"categoryName\":\"舞蹈\"},"
                + "{\"wemediaId\":\"v2\",\"title\":\"Dino Dance\",\"categoryName\":\"舞蹈\"}]}}");
        server.reply("/wemedia/update-cateogry", "{\"statusCode\":0}");
        ((EditText) activity.findViewById(R.id.search_edit)).setText("Dino");
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = activity.findViewById(R.id.goods_listview);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // media_move on row 0 opens the category dialog.
        MediaUser.row(list, 0).findViewById(R.id.media_move).performClick();
        ListView categories = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        // Checking the first category sends the move straight away.
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.type_name).performClick();
        TestServer.await(() -> server.request("/wemedia/update-cateogry") != null);

        String sent = server.request("/wemedia/update-cateogry");
        assertTrue(sent, sent.contains("vc9") && !sent.contains("ac1"));
    }

    private static Category category(String id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        return category;
    }

    @Test
    public void aHardwareEnterSearchesOnce() {
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"v1\",\"title\":\"Dino Song\",\"categoryName\":\"儿歌\"},"
                + "{\"wemediaId\":\"v2\",\"title\":\"Dino Dance\",\"categoryName\":\"舞蹈\"}]}}");
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText("Dino");
        // Down and up both reach the field, but the pair must start only one search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView list = activity.findViewById(R.id.goods_listview);
        // Rows are counted without the footer.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() > 1);
        // A second search would have gone out with the first: give its reply time to arrive.
        long end = System.currentTimeMillis() + 500;
        TestServer.await(() -> System.currentTimeMillis() > end);

        // Exactly one list request in all.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("/wemedia/list")).count());
        // Two rows, not four: no second reply was appended.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void theNextPageOfASearchKeepsItsKeywordWhenTheTextIsEdited() {
        // pages 2 leaves a next page.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":[{\"wemediaId\":\"v1\",\"title\":\"Dino Song\"}]}}");
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText("Dino");
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = activity.findViewById(R.id.goods_listview);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);

        edit.setText("Moon");
        activity.onLoadMore();
        // One request for the search, one for the page.
        TestServer.await(() -> server.requests.size() == 2);

        // Recorded requests are kept in the order they came, so index 1 is the page load.
        String sent = server.requests.get(1);
        // The second page keeps the searched keyword as its title and leaves out the edited text.
        assertTrue(sent, sent.contains("page=2") && sent.contains("title=Dino") && !sent.contains("Moon"));
    }

    @Test
    public void withoutAKeywordTheButtonCloses() {
        // The click with an empty field closes the screen instead of searching.
        activity.findViewById(R.id.search_btn).performClick();

        assertTrue(activity.isFinishing());
        // No list request was sent.
        assertNull(server.request("/wemedia/list"));
    }
}
