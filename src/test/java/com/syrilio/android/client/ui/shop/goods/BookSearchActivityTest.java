/*
 * Opens BookSearchActivity with a scanned ISBN as its "data" extra, against a local server that
 * returns two books. It then checks the request sent, the first row's title and price, and the
 * intent that a tap on that row starts. The BOOK template fills one book's JSON with
 * String.format, and pricing is given in fen, so 2500 has to appear as 25.00 in the row.
 */
package com.syrilio.android.client.ui.shop.goods;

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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's book look-up after an ISBN scan: the books found are listed with title and price, and
 * the one tapped opens the goods editor with its title, ISBN and author.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

    /**
     * The placeholders in order are id, title, ISBN, author, publisher and price in fen.
     */
    private static final String BOOK = "{\"bookId\":%d,\"titleBook\":\"%s\",\"isbn\":\"%s\",\"author\":\"%s\",\"publishing\":\"%s\",\"pricing\":%d}";

    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aScannedIsbnListsTheBooksAndOpensThePickedOne() throws Exception {
        server = new TestServer().reply("/merchandise/manager/bused-books-list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + String.format(BOOK, 11, "小王子", "9787020042494", "圣埃克苏佩里", "人民文学出版社", 2500) + ","
                + String.format(BOOK, 12, "小王子（插图本）", "9787544716978", "圣埃克苏佩里", "译林出版社", 3280) + "]}}");
        Intent intent = new Intent();
        intent.putExtra("data", "9787020042494");
        BookSearchActivity activity = Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.search_list);
        // Waits until the rows are both in the adapter and laid out as children, since
        // getChildAt(0) below needs a real row view.
        waitFor(() -> list.getChildCount() >= 1 && list.getAdapter().getCount() >= 2);

        // The ISBN from the intent must reach the list request as searchField.
        assertTrue(server.request("/bused-books-list").contains("searchField=9787020042494"));
        View row = list.getChildAt(0);
        assertEquals("小王子", ((TextView) row.findViewById(R.id.book_title)).getText().toString());
        // 2500 fen divided by 100 is 25, shown with two decimals.
        assertEquals("定价:25.00", ((TextView) row.findViewById(R.id.book_price)).getText().toString());
        shadowOf(list).performItemClick(0);
        // Robolectric only records the editor as the next started activity and does not launch it,
        // so its extras can be read directly.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookEditActivity.class.getName(), edit.getComponent().getClassName());
        // The picked book travels as a Serializable under "book", and its fields must match the
        // first book in the reply.
        Book book = (Book) edit.getSerializableExtra("book");
        assertEquals("小王子", book.getTitleBook());
        assertEquals("9787020042494", book.getIsbn());
        assertEquals("圣埃克苏佩里", book.getAuthor());
    }
}
