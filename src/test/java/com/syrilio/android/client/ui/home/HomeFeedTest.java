/*
 * Drives HomesActivity and the fragments of its ViewPager under Robolectric, with a TestServer
 * that each test primes for the path it needs: /today/view for recommendations, /today/audio for
 * listening and /today/social for groups. Because the loads are asynchronous, each test waits for
 * a visible outcome, such as a filled title, an adapter being set or an error view appearing,
 * before it asserts. Page views are reached through FragmentPagerAdapter.getItem, and some tests
 * first switch the pager and idle the main looper. The offline test keeps the real NetworkInfo so
 * it can restore connectivity before it taps the retry view.
 */
package com.syrilio.android.client.ui.home;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.ui.book.BookDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home tab's first page, the recommendations: what the server sends for today is shown, and
 * a recommended book opens its detail; when the server fails, the page offers a retry; offline,
 * the groups page offers the network retry, which loads the groups once online.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * One book object for String.format, with the id as an integer and the name and summary as
     * strings.
     */
    private static final String BOOK = "{\"id\":%d,\"bookName\":\"%s\",\"summary\":\"%s\"}";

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
    public void todaysRecommendationsAreShown() throws Exception {
        // Four books and one book list; book_name later shows the first book, id 11, while grid
        // position 0 opens id 12, so the grid starts at the second book.
        server.reply("/today/view", "{\"statusCode\":0,\"data\":{\"goodBooks\":{\"id\":3,\"title\":\"编辑推荐\",\"books\":["
                + String.format(BOOK, 11, "骆驼祥子", "老舍的小说") + ","
                + String.format(BOOK, 12, "茶馆", "三幕话剧") + ","
                + String.format(BOOK, 13, "四世同堂", "长篇小说") + ","
                + String.format(BOOK, 14, "正红旗下", "自传体小说") + "]},"
                + "\"bookList\":{\"title\":\"推荐书单\",\"bookList\":[{\"bookListId\":1,\"name\":\"亲子共读\"}]}}}");
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        View page = activity.findViewById(R.id.linear_recommend_book);
        TextView title = (TextView) page.findViewById(R.id.list_title);
        // The title stays empty until the reply is applied, so a filled title marks the page as
        // loaded.
        waitFor(() -> title.getText().length() > 0);

        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("编辑推荐", title.getText().toString());
        assertEquals("骆驼祥子", ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
        assertEquals("推荐书单", ((TextView) activity.findViewById(R.id.linear_recommend_set)
                .findViewById(R.id.list_title)).getText().toString());
        GridView grid = (GridView) activity.findViewById(R.id.book_grid);
        shadowOf(grid).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // Intents the activity started earlier are drained until the one aimed at
        // BookDetailActivity.
        while (detail != null && !BookDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(activity).getNextStartedActivity();
        }
        // -1 is the default if the id extra is missing, and 12 is the second book's id, the first
        // one in the grid.
        assertEquals(12, detail.getIntExtra("id", -1));
    }

    @Test
    public void bookSetsAreShownWithoutRecommendedBooks() throws Exception {
        server.reply("/today/view", "{\"statusCode\":0,\"data\":{\"goodBooks\":{\"id\":3,\"title\":\"编辑推荐\",\"books\":[]},"
                + "\"bookList\":{\"title\":\"亲子书单\",\"bookList\":[{\"bookListId\":1,\"name\":\"亲子共读\"}]}}}");
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        RecyclerView sets = (RecyclerView) activity.findViewById(R.id.recommend_set_recycler);
        waitFor(() -> sets.getAdapter() != null);

        assertEquals("亲子书单", ((TextView) activity.findViewById(R.id.linear_recommend_set)
                .findViewById(R.id.list_title)).getText().toString());
        assertEquals(1, sets.getAdapter().getItemCount());
    }

    @Test
    public void noRecommendedBooksLeaveNoBookCard() throws Exception {
        // goodBooks has no id, title or books, while the book lists still arrive, so only the book
        // card should be hidden.
        server.reply("/today/view", "{\"statusCode\":0,\"data\":{\"goodBooks\":{\"books\":[]},"
                + "\"bookList\":{\"bookList\":[{\"bookListId\":1,\"name\":\"亲子共读\"}]}}}");
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        RecyclerView sets = (RecyclerView) activity.findViewById(R.id.recommend_set_recycler);
        // A set adapter shows the reply has been handled, after which the book card's visibility
        // can be checked.
        waitFor(() -> sets.getAdapter() != null);

        assertEquals(View.GONE, activity.findViewById(R.id.linear_recommend_book).getVisibility());
    }

    @Test
    public void theListenPageShowsItsList() throws Exception {
        // Two categories with empty audio lists; the list below must hold four adapter items for
        // them.
        server.reply("/today/audio", "{\"statusCode\":0,\"data\":{\"extensionBannerList\":[],\"topBannerList\":[],"
                + "\"audioCategoryList\":[{\"categoryId\":1,\"categoryName\":\"儿歌\",\"dailyAudioList\":[]},"
                + "{\"categoryId\":2,\"categoryName\":\"故事\",\"dailyAudioList\":[]}]}}");
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        // Page 2 is the listen page, and making it current lets it be laid out so the list gets a
        // height.
        pager.setCurrentItem(2);
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.like_list);
        waitFor(() -> list.getAdapter().getCount() >= 4);
        // Idling the main looper runs layout, because the height and the last visible position
        // need a measured list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, list.getAdapter().getCount());
        assertTrue(list.getHeight() > 0);
        assertTrue(list.getLastVisiblePosition() > 0);
    }

    @Test
    public void aFailedLoadOffersARetry() throws Exception {
        // No /today/view reply is registered, and the test expects the error layout while the book
        // card stays hidden.
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_recommend_book).getVisibility());
    }

    @Test
    public void offlineTheGroupsPageRetriesOnceOnline() throws Exception {
        server.reply("/today/social", "{\"statusCode\":0,\"data\":{\"topBannerList\":[],\"otherBanner\":[],\"books\":["
                + "{\"id\":13,\"title\":\"共读一本书\",\"books\":[]},{\"id\":14,\"title\":\"21天计划\",\"books\":[]}]}}");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be put back after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        View network = page.findViewById(R.id.common_network);

        assertEquals(View.VISIBLE, network.getVisibility());
        // Online again before the tap, so the retry can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        network.performClick();
        ListView list = (ListView) page.findViewById(R.id.like_list);
        // The two groups in the reply are expected to give four adapter items.
        waitFor(() -> list.getAdapter().getCount() >= 4);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, network.getVisibility());
    }

    @Test
    public void theBookMarketPageCannotOpenTheDevicesFiles() throws Exception {
        HomesActivity activity = Robolectric.buildActivity(HomesActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        // Page 5 is the book-market web page, and idling after selecting it lets the page build
        // its WebView.
        pager.setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(5).getView().findViewById(R.id.webview_html);

        // File access must be turned off in the WebView's settings.
        assertFalse(web.getSettings().getAllowFileAccess());
    }
}
