/*
 * Checks how server replies fill the category choices of the media editors.
 * MediaCategoriesCallback.topics fills a list the caller passes in, and the audio editor offers
 * the categories it fetched in a dialog. The first two tests call onSuccess directly with JSON and
 * use no server; the third runs a test server and builds AudioEditActivity.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;
import com.syrilio.android.client.ui.media.audio.AudioEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The theme and column choices of the audio and video editors, as the server's replies fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCategoriesTest {

    @Test
    public void columnsComeFromTheTopicListWithTheirIdAndName() {
        ArrayList<Category> columns = new ArrayList<>();
        // Each topic gives its id, and its topicName becomes the category's name; sort is sent but
        // not checked.
        MediaCategoriesCallback.topics(columns).onSuccess("{\"statusCode\":0,\"data\":["
                + "{\"id\":\"11\",\"topicName\":\"睡前故事\",\"sort\":1},"
                + "{\"id\":\"12\",\"topicName\":\"儿歌\",\"sort\":2}]}");

        assertEquals(2, columns.size());
        assertEquals("11", columns.get(0).getId());
        assertEquals("睡前故事", columns.get(0).getName());
        assertEquals("儿歌", columns.get(1).getName());
    }

    @Test
    public void aFailedTopicReplyLeavesTheColumnsAsTheyWere() {
        ArrayList<Category> columns = new ArrayList<>();
        // A nonzero statusCode adds nothing, so the caller's list stays empty.
        MediaCategoriesCallback.topics(columns).onSuccess("{\"statusCode\":1,\"msg\":\"请登录\"}");

        assertEquals(0, columns.size());
    }

    @Test
    public void theAudioEditorOffersTheServersCategories() throws Exception {
        TestServer server = new TestServer().reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":["
                + "{\"id\":\"3\",\"name\":\"童话\"},{\"id\":\"4\",\"name\":\"科普\"}]}");
        // The server is stopped in finally because this class has no tearDown.
        try {
            MediaUser.login("open");
            AudioEditActivity editor = Robolectric.buildActivity(AudioEditActivity.class).setup().get();
            TestServer.await(() -> server.request("/wemedia/list-category") != null);
            // The categories show nowhere until the dialog: give their reply time to arrive.
            long end = System.currentTimeMillis() + 500;
            TestServer.await(() -> System.currentTimeMillis() > end);

            // Opening the dialog and tapping position 1 sets the editor's field to the second
            // category's name.
            editor.findViewById(R.id.audio_type).performClick();
            ListView themes = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
            themes.getAdapter().getView(1, null, themes).findViewById(R.id.type_name).performClick();
            assertEquals("科普", ((TextView) editor.findViewById(R.id.audio_type)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
