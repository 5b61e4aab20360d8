/*
 * Checks two actions on the book detail screen. Each test serves the detail reply for book 11 and
 * then waits until the title view shows the book name, which marks the page as loaded. The share
 * test pops started intents until it finds the share screen, then builds that screen from the same
 * intent. The favourite test stores a login and shop in UserSession before opening the page and
 * has the favourite path fail with 500. It then reads the latest toast and dialog.
 */
package com.syrilio.android.client.ui.book;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A book's detail page: sharing the book opens the share screen with the book's summary, and the
 * share screen stays open; a favourite the server fails to save says so and frees the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharingABookSendsItsSummary() throws Exception {
        server = new TestServer()
                .reply("/book/manager/detail", "{\"statusCode\":0,\"data\":{\"borrowBook\":\"\",\"bookRelation\":{\"bookId\":11,\"channelList\":[]},"
                        + "\"bookDetail\":{\"bookId\":11,\"titleBook\":\"小王子\",\"contentsSummary\":\"<p>飞行员在沙漠里遇见小王子。</p>\"}}}")
                .reply("/link-info/detail/book", "{\"statusCode\":0,\"data\":{\"url\":\"http://h.example/book/11\"}}");
        Intent intent = new Intent();
        intent.putExtra("id", 11);
        // The book id is passed as an int under the id extra.
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.good_name_text);
        waitFor(() -> "小王子".contentEquals(title.getText()));
        activity.findViewById(R.id.share_image).performClick();
        // A one-element array lets the waitFor lambda keep the intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = next(activity, ShareActivity.class)) != null);

        assertEquals("<p>飞行员在沙漠里遇见小王子。</p>", share[0].getStringExtra("share_content"));
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share[0]).setup().get();
        // Started with that intent, the share screen must stay open rather than finish at once.
        assertFalse(shown.isFinishing());
    }

    @Test
    public void aFailedFavouriteSaysSoAndFreesThePage() throws Exception {
        server = new TestServer()
                .reply("/book/manager/detail", "{\"statusCode\":0,\"data\":{\"borrowBook\":\"\",\"bookRelation\":{\"bookId\":11,\"channelList\":[]},"
                        + "\"bookDetail\":{\"bookId\":11,\"titleBook\":\"小王子\"}}}")
                .fail("/book/manager/favorite", 500);
        // A saved login and shop are in place before the page opens, so the favourite tap runs as
        // for a logged-in user.
        UserSession.saveLogin(RuntimeEnvironment.getApplication(), "s-1", "t-1");
        UserSession.setShopInfo(RuntimeEnvironment.getApplication(), new Shop());
        Intent intent = new Intent();
        intent.putExtra("id", 11);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.good_name_text);
        waitFor(() -> "小王子".contentEquals(title.getText()));
        activity.findViewById(R.id.collection_linear).performClick();
        waitFor(() -> "服务器异常,请稍候重试".equals(ReadTesting.latestToast()));

        assertEquals("服务器异常,请稍候重试", ReadTesting.latestToast());
        // The latest dialog, expected to be the one shown for the favourite request, must no
        // longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Pops started intents in order until one targets the given class, dropping the ones before
     * it; it returns null once the queue is empty, which lets waitFor poll again.
     */
    private static Intent next(BookDetailActivity activity, Class<?> screen) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
