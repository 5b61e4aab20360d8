/*
 * Checks the cover-style flow: CoverActivity shows the styles the server returns in a grid, a
 * tapped style opens CoverDetailActivity through the started intent, and its apply button posts
 * the chosen style and finishes the screen. A second test makes the list request fail and expects
 * the error view in place of the grid.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.CoverActivity;
import com.syrilio.android.client.ui.media.CoverDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1, covers: a cover style of the list is opened and applied to my media. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        MediaUser.login("open");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appliesTheChosenCover() {
        // Two styles, so grid position 1 is style 2, whose id and image address the apply request
        // must carry.
        server.reply("/shop-wemedia/sys-wemedia-style-list", "{\"statusCode\":0,\"data\":["
                + "{\"styleId\":1,\"styleName\":\"星空\",\"styleBgUrl\":\"http://c.example/1.jpg\"},"
                + "{\"styleId\":2,\"styleName\":\"森林\",\"styleBgUrl\":\"http://c.example/2.jpg\"}]}");
        CoverActivity covers = Robolectric.buildActivity(CoverActivity.class).setup().get();
        GridView grid = covers.findViewById(R.id.like_grid);
        TestServer.await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("森林", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.cover_text)).getText().toString());

        // Tapping position 1 starts the detail screen; Robolectric only records the intent, so it
        // is built into the next activity by hand.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent detail = shadowOf(covers).getNextStartedActivity();
        CoverDetailActivity activity = Robolectric.buildActivity(CoverDetailActivity.class, detail).setup().get();
        assertEquals("小书房", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        // Registered before the click, because applying sends the request at once.
        server.reply("/shop-wemedia/use-wemedia-style", "{\"statusCode\":0}");
        activity.findViewById(R.id.application_to_btn).performClick();
        // The screen finishing shows the reply was handled, so the request and toast are read only
        // after it.
        TestServer.await(activity::isFinishing);

        String sent = server.request("/shop-wemedia/use-wemedia-style");
        assertTrue(sent, sent.contains("styleId=2") && sent.contains("styleBgImg=http"));
        assertEquals("应用成功", MediaUser.lastToast());
    }

    @Test
    public void aFailedListShowsTheErrorView() {
        // The style list request answers with HTTP status 500.
        server.fail("/shop-wemedia/sys-wemedia-style-list", 500);
        CoverActivity covers = Robolectric.buildActivity(CoverActivity.class).setup().get();
        View error = covers.findViewById(R.id.common_error);
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);

        // The grid is hidden, not just empty, while the error view shows.
        assertEquals(View.GONE, covers.findViewById(R.id.like_grid).getVisibility());
    }
}
