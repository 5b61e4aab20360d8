/*
 * Tests the book list opened with type 3 and an ISBN in its data extra, through the open helper
 * that also passes a from code. A fresh TestServer is made before each test, and each test
 * registers the search reply before opening the screen. The first test checks the search query, a
 * row's ISBN text and what a pick hands on. The second checks that a refused search shows the
 * error view.
 */
package com.syrilio.android.client.ui.book;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Book;
import com.syrilio.android.client.ui.book.drift.BookDriftActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The book list that a scanned ISBN opens: the server's books are listed, and a pick goes back to
 * the screen that asked for a book.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aScannedIsbnListsItsBooksAndAPickGoesToTheDrift() throws Exception {
        server.reply("/book/manager/search", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"bookId\":11,\"titleBook\":\"骆驼祥子\",\"author\":\"老舍\",\"isbn\":\"9787020002207\"},"
                + "{\"bookId\":12,\"titleBook\":\"茶馆\",\"author\":\"老舍\",\"isbn\":\"9787020002208\"}]}}");
        // With from set to 10001, a pick is expected to start the drift screen with the chosen
        // book.
        BookListActivity activity = open("9787020002207", 10001);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() >= 2);

        // The first recorded request is the search, and it carries the scanned ISBN as a query
        // parameter.
        assertTrue(server.requests.get(0).contains("isbn=9787020002207"));
        assertEquals("ISBN：9787020002208",
                ((TextView) list.getChildAt(1).findViewById(R.id.isbn_text)).getText().toString());
        // Picks the second row, 茶馆, whose Book must be the one handed on.
        shadowOf(list).performItemClick(1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDriftActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9787020002208", ((Book) next.getSerializableExtra("book")).getIsbn());
        // After the pick the list is expected to finish instead of staying behind the drift
        // screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedSearchShowsTheErrorView() throws Exception {
        // A normal reply with statusCode 2 and a message, so this checks a refusal by the server
        // rather than a transport failure.
        server.reply("/book/manager/search", "{\"statusCode\":2,\"msg\":\"查询失败\"}");
        BookListActivity activity = open("123", 0);
        View error = activity.findViewById(R.id.common_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
    }

    /**
     * Every caller gets type 3, and from is passed as an int extra; the error test uses 0.
     */
    private static BookListActivity open(String isbn, int from) {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        intent.putExtra("data", isbn);
        intent.putExtra("from", from);
        return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
    }

}
