/*
 * Runs the book search screen against a local test server. The activity starts with a "from"
 * extra, and the test checks that the search row is laid out. It then types a query and sends it,
 * waits until the two canned books are listed, and taps the second. The test expects the activity
 * to finish with result code 1011 and the tapped Book in its result intent.
 */
package com.syrilio.android.client.ui.book;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Book;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Picking a book through the search: the search row is shown, the books found are listed, and the
 * one tapped goes back to the screen that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

    /**
     * The test assigns this itself, so tearDown stops the instance that test made.
     */
    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPickedBookGoesBackToTheCaller() throws Exception {
        server = new TestServer().reply("/book/manager/search", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"bookId\":11,\"titleBook\":\"小王子\",\"author\":\"圣埃克苏佩里\"},"
                + "{\"bookId\":12,\"titleBook\":\"夏洛的网\",\"author\":\"E.B.怀特\"}]}}");
        Intent intent = new Intent();
        intent.putExtra("from", 103);
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class, intent).setup();
        BookSearchActivity activity = controller.get();
        EditText edit = (EditText) activity.findViewById(R.id.search_edit);
        // A height above zero shows the field was measured and laid out, not only inflated.
        assertTrue(edit.getHeight() > 0);
        assertTrue(activity.findViewById(R.id.search_btn).getHeight() > 0);

        edit.setText("小王子");
        activity.findViewById(R.id.search_btn).performClick();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The reply arrives on another thread, so waitFor pumps the main looper until both rows
        // are attached. It gives up silently after 10 s, and the click below then fails instead of
        // hanging.
        waitFor(() -> list.getChildCount() >= 2);
        // Position 1 is the second entry in the reply, bookId 12, which the last assertion looks
        // for.
        shadowOf(list).performItemClick(1);
        // The rest of the lifecycle runs after the click and before the result is inspected.
        controller.pause().stop().destroy();

        assertTrue(activity.isFinishing());
        assertEquals(1011, shadowOf(activity).getResultCode());
        assertEquals(12, (int) ((Book) shadowOf(activity).getResultIntent().getSerializableExtra("book")).getBookId());
    }
}
