/*
 * Exercises the category look-up screen and the category book list against a TestServer whose
 * replies each test registers before building the activity. PARENT is a template for one parent
 * category with exactly two sub-categories, so each parent adds one row and two cells to the grid.
 * Tests use ReadTesting.waitFor until asynchronous replies reach the views. Some swap a reply
 * mid-test so that a later request fails or succeeds, and then read the server's request log to
 * see what was asked for.
 */
package com.syrilio.android.client.ui.book;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.BookCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Looking books up by category: the content tab lists each category as a row followed by its
 * sub-categories as cells, each with its name; a cell opens its books, and when its tags fail to
 * load, the error view's retry loads them and the books; a page of books asked for offline is
 * asked for again once online.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCategoryLookUpActivityTest {

    /**
     * Format arguments in order: parent id, parent name, then the id and name of each of the two
     * sub-categories; every logo is an empty string.
     */
    private static final String PARENT = "{\"categoryId\":%d,\"name\":\"%s\",\"logo\":\"\",\"subCategory\":["
            + "{\"categoryId\":%d,\"name\":\"%s\",\"logo\":\"\"},{\"categoryId\":%d,\"name\":\"%s\",\"logo\":\"\"}]}";

    /**
     * Created inside each test rather than in a set-up method, because each test needs its own
     * replies registered before the activity starts; tearDown stops it.
     */
    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theContentTabNamesCategoriesAndSubCategories() throws Exception {
        server = new TestServer()
                .reply("/book/manager/type", "{\"statusCode\":0,\"data\":[{\"typeId\":1,\"name\":\"内容\"},"
                        + "{\"typeId\":2,\"name\":\"年龄\"},{\"typeId\":3,\"name\":\"主题\"},{\"typeId\":4,\"name\":\"书单\"}]}")
                .reply("/book/manager/category", "{\"statusCode\":0,\"data\":["
                        + String.format(PARENT, 10, "文学", 11, "童话", 12, "寓言") + ","
                        + String.format(PARENT, 20, "科普", 21, "动物", 22, "宇宙") + "]}");
        BookCategoryLookUpActivity activity = Robolectric.buildActivity(BookCategoryLookUpActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Two parents of three items each give six children; four is enough to reach the second
        // parent's row, with position 0 a row, 1 and 2 cells, and 3 the next row.
        waitFor(() -> grid.getChildCount() >= 4);

        assertEquals("按内容", ((TextView) activity.findViewById(R.id.content_text)).getText().toString());
        assertEquals("文学", text(grid.getChildAt(0), R.id.list_name_text));
        assertEquals("寓言", text(grid.getChildAt(2), R.id.grid_name_text));
        assertEquals("科普", text(grid.getChildAt(3), R.id.list_name_text));
        TextView cell = (TextView) grid.getChildAt(1).findViewById(R.id.grid_name_text);
        assertEquals("童话", cell.getText().toString());
        // A positive width and height shows the cell was actually laid out, not only bound with
        // its text.
        assertTrue(cell.getWidth() > 0 && cell.getHeight() > 0);
    }

    @Test
    public void aCellWhoseTagsFailedLoadsThemOnRetry() throws Exception {
        server = new TestServer()
                .reply("/book/manager/type", "{\"statusCode\":0,\"data\":[{\"typeId\":1,\"name\":\"内容\"},"
                        + "{\"typeId\":2,\"name\":\"年龄\"},{\"typeId\":3,\"name\":\"主题\"},{\"typeId\":4,\"name\":\"书单\"}]}")
                .reply("/book/manager/category", "{\"statusCode\":0,\"data\":[" + String.format(PARENT, 10, "文学", 11, "童话", 12, "寓言") + "]}");
        BookCategoryLookUpActivity lookUp = Robolectric.buildActivity(BookCategoryLookUpActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) lookUp.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getChildCount() >= 2);
        // Swapped only after the grid has loaded, so just the books screen opened next gets
        // statusCode 2 for its category request.
        server.reply("/book/manager/category", "{\"statusCode\":2,\"msg\":\"请稍后再试\"}");
        grid.getChildAt(1).findViewById(R.id.grid_linear).performClick();
        // Robolectric records the started intent but does not launch the next screen, so the test
        // takes the intent from the shadow and builds that activity itself.
        Intent cell = shadowOf(lookUp).getNextStartedActivity();
        BookCategoryListActivity books = Robolectric.buildActivity(BookCategoryListActivity.class, cell).setup().get();
        View error = books.findViewById(R.id.common_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        // Both replies are in place before the retry tap, so the retried category request and the
        // book search after it both succeed.
        server.reply("/book/manager/category", "{\"statusCode\":0,\"data\":[{\"categoryId\":111,\"name\":\"王子\",\"logo\":\"\",\"subCategory\":[]}]}")
                .reply("/book/manager/search", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[{\"bookId\":31,\"titleBook\":\"小王子\"}]}}");
        error.performClick();
        ListView list = (ListView) books.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() >= 1);

        assertEquals("小王子", text(list.getChildAt(0), R.id.book_name_text));
        // After a successful retry the error view is expected to be hidden again.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void aLoadMoreOfflineAsksForTheSamePageLater() throws Exception {
        // Builds twelve book rows with ids 31 to 42; pages is set to 3 in the reply, so more pages
        // remain after the first.
        StringBuilder rows = new StringBuilder("{\"bookId\":31,\"titleBook\":\"书1\"}");
        for (int i = 2; i <= 12; i++) {
            rows.append(",{\"bookId\":").append(30 + i).append(",\"titleBook\":\"书").append(i).append("\"}");
        }
        server = new TestServer()
                .reply("/book/manager/category", "{\"statusCode\":0,\"data\":[{\"categoryId\":111,\"name\":\"王子\",\"logo\":\"\",\"subCategory\":[]}]}")
                .reply("/book/manager/search", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":[" + rows + "]}}");
        BookCategory cell = new BookCategory();
        cell.setId(11);
        cell.setName("童话");
        // Opens the book list directly with a BookCategory under the data extra, without going
        // through the look-up screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCategoryListActivity.class).putExtra("data", cell);
        BookCategoryListActivity books = Robolectric.buildActivity(BookCategoryListActivity.class, intent).setup().get();
        ListView list = (ListView) books.findViewById(R.id.listView);
        waitFor(() -> list.getCount() >= 12);
        ConnectivityManager cm = (ConnectivityManager) books.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that the same network info can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();

        // Twelve books fill the screen, so page 2 is asked for only here: offline, then online.
        shadowOf(cm).setActiveNetworkInfo(null);
        books.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(online);
        books.onLoadMore();
        // Two searches in all are expected: the first page at start and page 2 once online; the
        // offline load-more must not have sent a request.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("GET /book/manager/search")).count() == 2);

        String last = server.requests.get(server.requests.size() - 1);
        // The first line of a recorded request holds the method and the path with its query, so
        // page=2 there shows the online call asked for the page missed offline rather than moving
        // on to page 3.
        assertTrue(last, last.split("\n")[0].contains("page=2"));
    }

    /**
     * Reads the text of the TextView with the given id inside a grid or list item; there is no
     * null check, so a missing id fails the test with an exception.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
