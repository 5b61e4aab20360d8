/*
 * Loads the collected-audio screen with a one-page reply of two items and renders each row through
 * the list's own adapter. Both rows' title and performer texts are joined into one string. A
 * single assertion then checks the order, both fields, and that the author is what the performer
 * field shows.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.personal.CollectionAudioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The collected audio: each row shows the title and its author as the performer. */
@RunWith(RobolectricTestRunner.class)
public class CollectionAudioActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachRowShowsItsPerformer() {
        server.reply("/favorite/audio/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":1,\"title\":\"小熊睡觉\",\"author\":\"王老师\"},"
                + "{\"id\":2,\"title\":\"月亮船\",\"author\":\"李阿姨\"}]}}");
        CollectionAudioActivity screen = Robolectric.buildActivity(CollectionAudioActivity.class).setup().get();
        AccountScreens.settle(1500);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(2, AccountScreens.rows(list).getCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            // Passing null as the convert view makes the adapter build a fresh row, so each row is
            // read as first drawn.
            View row = AccountScreens.rows(list).getView(i, null, list);
            shown.append(((TextView) row.findViewById(R.id.audio_name_text)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.performer_text)).getText()).append(';');
        }
        // Each row contributes its title, a slash, its performer and a semicolon, in list order.
        assertEquals("小熊睡觉/王老师;月亮船/李阿姨;", shown.toString());
    }
}
