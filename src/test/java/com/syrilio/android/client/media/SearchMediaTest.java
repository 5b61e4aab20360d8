/*
 * Tests media search opened from the picker with the audio type. Each test passes the type as an
 * intent extra, types a title, clicks search and waits for the canned "/wemedia/list" rows. The
 * first test follows a pick into the static map MediaAddInsetActivity.selectedMedia. The second
 * switches the shadow network off and back on to show that a load-more refused while offline is
 * asked for again once online, still for page 2.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.MediaItem;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.SearchMediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1, search my media: from the picker's audio tab, an audio found by title is picked. */
@RunWith(RobolectricTestRunner.class)
public class SearchMediaTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Logged in before each screen is built.
        MediaUser.login("open");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void picksAnAudioFoundByTitle() {
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"type\":3,\"wemediaId\":\"au1\",\"title\":\"Lullaby\"},{\"type\":3,\"wemediaId\":\"au2\",\"title\":\"Lullaby Two\"}]}}");
        // selectedMedia is static and outlives a test, so it is cleared to let the containsKey
        // check see only this pick.
        MediaAddInsetActivity.selectedMedia.clear();
        // The AUDIO type decides what the list request asks for; it goes out as type=3.
        Intent intent = new Intent(MediaUser.context(), SearchMediaActivity.class).putExtra("type", MediaItem.MediaType.AUDIO);
        SearchMediaActivity activity = Robolectric.buildActivity(SearchMediaActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("Lullaby");
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        String sent = server.request("/wemedia/list");
        assertTrue(sent, sent.contains("type=3") && sent.contains("title=Lullaby"));
        // Row 1 is the second entry, "Lullaby Two", whose wemediaId is au2.
        assertEquals("Lullaby Two", ((TextView) MediaUser.row(list, 1).findViewById(R.id.audio_name)).getText().toString());
        // The insert image on a row picks that audio and closes the screen.
        MediaUser.row(list, 1).findViewById(R.id.audio_insert_image).performClick();
        assertTrue(activity.isFinishing());
        // The pick is keyed by its wemediaId, au2.
        assertTrue(MediaAddInsetActivity.selectedMedia.containsKey("au2"));
    }

    @Test
    public void aPageAskedForOfflineIsAskedForAgainOnceOnline() {
        // pages 3 leaves more pages after the first.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":["
                + "{\"type\":3,\"wemediaId\":\"au1\",\"title\":\"Lullaby\"},{\"type\":3,\"wemediaId\":\"au2\",\"title\":\"Lullaby Two\"}]}}");
        Intent intent = new Intent(MediaUser.context(), SearchMediaActivity.class).putExtra("type", MediaItem.MediaType.AUDIO);
        SearchMediaActivity activity = Robolectric.buildActivity(SearchMediaActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("Lullaby");
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // A null active network means offline, so this load-more must send nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the second load-more asks for the page.
        activity.onLoadMore();
        // Two requests, the search and one page load, show that the offline call sent none.
        TestServer.await(() -> server.requests.size() == 2);

        // The first line of the second request must ask for page 2, so the failed offline try did
        // not move the page on.
        String last = server.requests.get(1).split("\n")[0];
        assertTrue(last, last.contains("page=2"));
    }
}
