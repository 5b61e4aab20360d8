/*
 * Follows a category from the grouped category screen to the material list it opens, and checks
 * that list's paging when the network drops. The first test answers the all-categories endpoint
 * with two media-type groups, reads the rendered rows and grid cells, and builds
 * CategoryMaterialActivity from the intent the tapped cell started; its list request must carry
 * that category's id and type. The second test starts the material list straight from the extras
 * the category screen sets, and swaps Robolectric's active network out and back to go offline.
 * Setup logs in and each test ends by stopping the server.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.materiallibrary.CategoryMaterialActivity;
import com.syrilio.android.client.ui.media.materiallibrary.CategoryReferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 9, the library's categories: a category of a media type is opened and its material listed. */
@RunWith(RobolectricTestRunner.class)
public class CategoryReferencesTest {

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
    public void opensACategoryAndListsItsMaterial() {
        // Two groups, type 1 with two categories and type 6 with one, so the list has two rows and
        // the first row's grid has two cells.
        server.reply("/wemedia/list-category-all", "{\"statusCode\":0,\"data\":["
                + "{\"wemediaType\":1,\"wemediaCategoryList\":[{\"id\":31,\"name\":\"童话\",\"wemediaType\":1},{\"id\":32,\"name\":\"科普\",\"wemediaType\":1}]},"
                + "{\"wemediaType\":6,\"wemediaCategoryList\":[{\"id\":61,\"name\":\"评选\",\"wemediaType\":6}]}]}");
        // As the library's categories button opens it for articles.
        Intent intent = new Intent(MediaUser.context(), CategoryReferencesActivity.class).putExtra("from", 0);
        CategoryReferencesActivity activity = Robolectric.buildActivity(CategoryReferencesActivity.class, intent).setup().get();
        ListView groups = activity.findViewById(R.id.listView);
        TestServer.await(() -> groups.getAdapter().getCount() == 2);

        // The type 6 group's row shows a heading of the screen's own, since the reply's groups
        // carry no name.
        View group = groups.getAdapter().getView(1, null, groups);
        assertEquals("投票", ((TextView) group.findViewById(R.id.name_text)).getText().toString());
        // Row 0 is the type 1 group; cell 1 of its grid is the category with id 32.
        GridView grid = groups.getAdapter().getView(0, null, groups).findViewById(R.id.like_grid);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("科普", ((TextView) cell.findViewById(R.id.category_name_text)).getText().toString());
        // Tapping the cell starts the material screen; its category id extra is the string "32",
        // though the reply gave a number.
        cell.findViewById(R.id.linear_layout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("32", opened.getStringExtra("category_id"));

        // Registered before the material activity is built, since it requests its first page
        // during setup.
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":\"m1\",\"title\":\"星星的故事\"},{\"id\":\"m2\",\"title\":\"火山\"}]}}");
        CategoryMaterialActivity material = Robolectric.buildActivity(CategoryMaterialActivity.class, opened).setup().get();
        ListView list = material.findViewById(R.id.common_listview);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The title is the category name carried in the intent.
        assertEquals("科普", ((TextView) material.findViewById(R.id.title_name)).getText().toString());
        assertEquals("火山", ((TextView) MediaUser.row(list, 1).findViewById(R.id.articles_name)).getText().toString());
        String sent = server.request("/material/list");
        // The request pairs the category id with its group's media type, 1.
        assertTrue(sent, sent.contains("categoryId=32") && sent.contains("type=1"));
    }

    @Test
    public void aLoadMoreOfflineAsksForTheSamePageOnceBackOnline() {
        // Three pages, so a load-more is allowed after the first.
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":["
                + "{\"id\":\"m1\",\"title\":\"星星的故事\"},{\"id\":\"m2\",\"title\":\"火山\"}]}}");
        Intent intent = new Intent(MediaUser.context(), CategoryMaterialActivity.class)
                .putExtra("category_id", "32").putExtra("category_name", "科普").putExtra("type", 1);
        CategoryMaterialActivity material = Robolectric.buildActivity(CategoryMaterialActivity.class, intent).setup().get();
        ListView list = material.findViewById(R.id.common_listview);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the load-more stops at a toast and, as the count below shows,
        // sends nothing.
        material.onLoadMore();
        assertEquals(material.getString(R.string.request_check_net), MediaUser.lastToast());

        shadowOf(cm).setActiveNetworkInfo(online);
        material.onLoadMore();
        // Two requests in all, the first page and this one: the offline attempt neither sent a
        // request nor advanced the page, so this one asks for page 2.
        TestServer.await(() -> server.requests.size() == 2);
        String sent = server.requests.get(1);
        // Matching with the trailing ampersand keeps a page such as 20 from passing.
        assertTrue(sent, sent.contains("page=2&"));
    }
}
