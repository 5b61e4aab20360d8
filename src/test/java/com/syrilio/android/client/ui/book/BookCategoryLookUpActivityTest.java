package com.syrilio.android.client.ui.book;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Looking books up by category: the content tab lists each category as a row followed by its
 * sub-categories as cells, each with its name; a cell opens its books, and when its tags fail to
 * load, the error view's retry loads them and the books.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCategoryLookUpActivityTest {

    private static final String PARENT = "{\"categoryId\":%d,\"name\":\"%s\",\"logo\":\"\",\"subCategory\":["
            + "{\"categoryId\":%d,\"name\":\"%s\",\"logo\":\"\"},{\"categoryId\":%d,\"name\":\"%s\",\"logo\":\"\"}]}";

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
        waitFor(() -> grid.getChildCount() >= 4);

        assertEquals("按内容", ((TextView) activity.findViewById(R.id.content_text)).getText().toString());
        assertEquals("文学", text(grid.getChildAt(0), R.id.list_name_text));
        assertEquals("寓言", text(grid.getChildAt(2), R.id.grid_name_text));
        assertEquals("科普", text(grid.getChildAt(3), R.id.list_name_text));
        TextView cell = (TextView) grid.getChildAt(1).findViewById(R.id.grid_name_text);
        assertEquals("童话", cell.getText().toString());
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
        server.reply("/book/manager/category", "{\"statusCode\":2,\"msg\":\"请稍后再试\"}");
        grid.getChildAt(1).findViewById(R.id.grid_linear).performClick();
        Intent cell = shadowOf(lookUp).getNextStartedActivity();
        BookCategoryListActivity books = Robolectric.buildActivity(BookCategoryListActivity.class, cell).setup().get();
        View error = books.findViewById(R.id.common_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        server.reply("/book/manager/category", "{\"statusCode\":0,\"data\":[{\"categoryId\":111,\"name\":\"王子\",\"logo\":\"\",\"subCategory\":[]}]}")
                .reply("/book/manager/search", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[{\"bookId\":31,\"titleBook\":\"小王子\"}]}}");
        error.performClick();
        ListView list = (ListView) books.findViewById(R.id.listView);
        waitFor(() -> list.getChildCount() >= 1);

        assertEquals("小王子", text(list.getChildAt(0), R.id.book_name_text));
        assertEquals(View.GONE, error.getVisibility());
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
