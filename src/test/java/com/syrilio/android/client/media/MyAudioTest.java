/*
 * Robolectric tests for the my-audio screen and its category screen. The open helper builds a
 * fresh TestServer with a given category list and a two-item audio list, logs in, opens
 * MyAudioActivity and waits for both rows. The first two tests call it; the retry test builds its
 * own server and opens MyAudioTypeActivity instead. The tests check that a wemediaType "3" row
 * refuses editing, that a deleted row disappears after the dialog's ok, that moving is refused
 * when no categories came back, and that a retry after a failed category load shows the lists.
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
import com.syrilio.android.client.ui.media.audio.MyAudioActivity;
import com.syrilio.android.client.ui.media.audio.MyAudioTypeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: my audio: the list, a quoted one that can't be edited, and deleting one of mine. */
@RunWith(RobolectricTestRunner.class)
public class MyAudioTest {

    private TestServer server;
    private MyAudioActivity activity;
    private ListView list;

    /**
     * Every test must set server here or by hand, because tearDown stops it without checking.
     */
    private void open(String categories) throws Exception {
        // au1 is type "1" and au2 is type "3". categories is spliced in raw as the JSON data
        // value, for example "[]" for none.
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":" + categories + "}")
                .reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"wemediaId\":\"au1\",\"title\":\"摇篮曲\",\"categoryName\":\"儿歌\",\"wemediaType\":\"1\",\"pageVisit\":5},"
                        + "{\"wemediaId\":\"au2\",\"title\":\"三只小猪\",\"categoryName\":\"故事\",\"wemediaType\":\"3\"}]}}");
        MediaUser.login("open");
        activity = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMyAudioAndDeletesOne() throws Exception {
        open("[{\"id\":\"c1\",\"name\":\"儿歌\"}]");
        View quoted = MediaUser.row(list, 1);
        assertEquals("三只小猪", ((TextView) quoted.findViewById(R.id.audio_name)).getText().toString());
        assertEquals("引用", ((TextView) quoted.findViewById(R.id.audio_from)).getText().toString());
        // A type "3" row's edit button only shows a toast; no editor is started.
        quoted.findViewById(R.id.audio_edit).performClick();
        assertEquals("引用音频无法编辑", MediaUser.lastToast());

        server.reply("/wemedia/delete-wemedia", "{\"statusCode\":0}");
        // Row 0 is au1, the one the delete request must name.
        MediaUser.row(list, 0).findViewById(R.id.audio_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Waits until the adapter holds exactly one data row besides its header and footer views.
        TestServer.await(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(server.request("/wemedia/delete-wemedia").contains("wemediaId=au1"));
        // After the delete, au2 moves up to row 0.
        assertEquals("三只小猪", ((TextView) MediaUser.row(list, 0).findViewById(R.id.audio_name)).getText().toString());
    }

    @Test
    public void movingWithoutCategoriesIsRefused() throws Exception {
        open("[]");
        // The static MyAudioActivity.categories list must be empty before the move button is
        // tried.
        TestServer.await(() -> MyAudioActivity.categories.isEmpty());
        MediaUser.row(list, 0).findViewById(R.id.audio_order).performClick();

        assertEquals(activity.getString(R.string.fail_get_type_info), MediaUser.lastToast());
        // The move request path is checked as the app spells it.
        assertNull(server.request("/wemedia/update-cateogry"));
    }

    @Test
    public void categoryManagementShowsItsListsWhenARetrySucceeds() throws Exception {
        // A non-zero statusCode (2) with a message makes the category load fail and shows the
        // error view.
        server = new TestServer().reply("/wemedia/list-category", "{\"statusCode\":2,\"msg\":\"busy\"}");
        MediaUser.login("open");
        MyAudioTypeActivity types = Robolectric.buildActivity(MyAudioTypeActivity.class).setup().get();
        View error = types.findViewById(R.id.common_error);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);

        // The replies are replaced before the retry, so the retry gets one category and one audio.
        server.reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":[{\"id\":\"c1\",\"name\":\"儿歌\"}]}")
                .reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"wemediaId\":\"au1\",\"title\":\"摇篮曲\",\"wemediaType\":\"1\"}]}}");
        // Clicking the error view starts the retry.
        error.performClick();
        ListView audios = types.findViewById(R.id.audio_listview);
        // Waits until the audio list holds at least one row besides its footers.
        TestServer.await(() -> audios.getAdapter() != null && audios.getAdapter().getCount() > audios.getFooterViewsCount());

        // Once the retry succeeds, the data area is visible and the error view is gone.
        assertEquals(View.VISIBLE, types.findViewById(R.id.data_linear).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }
}
