/*
 * Covers LikeListenActivity, LikeReadActivity and LikeSeeActivity with a TestServer primed per
 * test. Two tests loop over all three classes and put the class's simple name in each assertion
 * message, so a failure names the screen. loadAgainFromTheErrorView opens a screen while its list
 * path has no reply and waits for the error view, then registers the reply and taps the view, so
 * only the retry can succeed. The read test checks the row order: a group's title row, then its
 * articles.
 */
package com.syrilio.android.client.ui.home;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.home.listen.LikeListenActivity;
import com.syrilio.android.client.ui.home.read.LikeReadActivity;
import com.syrilio.android.client.ui.home.see.LikeSeeActivity;
import com.syrilio.android.client.utils.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Today tab's listen, read and watch screens: the banner leaves room for the category tiles,
 * a short category list fills only its tiles, a failed load is loaded again from the error view,
 * and the read screen lists each group of articles followed by its articles.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeScreensTest {

    /**
     * One article object for String.format, with the id as an integer and the name as a string;
     * images is empty and the visit count is fixed.
     */
    private static final String ARTICLE = "{\"id\":%d,\"articleName\":\"%s\",\"images\":\"\",\"wemediaName\":\"绘本馆\",\"visitNum\":3}";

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
    public void theTilesShowBelowTheBanner() {
        // A raw array of classes, so each element is used as an unchecked Activity class.
        for (Class<? extends Activity> screen : new Class[]{LikeListenActivity.class, LikeReadActivity.class, LikeSeeActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();

            // The banner must be exactly 160 dp converted to pixels for this activity's density,
            // and the tile row below it must get a nonzero height.
            assertEquals(screen.getSimpleName(), DisplayUtils.dpToPx(activity, 160), activity.findViewById(R.id.banner_view).getHeight());
            assertTrue(screen.getSimpleName(), activity.findViewById(R.id.eight_linear).getHeight() > 0);
        }
    }

    @Test
    public void aShortCategoryListFillsItsTilesAndALaterTileOnlyWarns() throws Exception {
        // Only two categories, ids 1 and 2, fill the first two tiles; the tile clicked below has
        // none.
        server.reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":[{\"id\":\"1\",\"name\":\"儿歌\"},{\"id\":\"2\",\"name\":\"故事\"}]}");
        for (Class<? extends Activity> screen : new Class[]{LikeListenActivity.class, LikeReadActivity.class, LikeSeeActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TextView two = (TextView) activity.findViewById(R.id.two_text);
            View error = activity.findViewById(R.id.common_error);
            // The day's list is not served, so the screen is done once its error view shows.
            waitFor(() -> "故事".equals(two.getText().toString()) && error.getVisibility() == View.VISIBLE);
            // Tapping the third tile, which has no category, must leave the second tile's text
            // unchanged and show the category-failure toast.
            activity.findViewById(R.id.three_linear).performClick();

            assertEquals(screen.getSimpleName(), "故事", two.getText().toString());
            assertEquals(screen.getSimpleName(), "获取分类失败", latestToast());
        }
    }

    @Test
    public void aFailedLoadIsLoadedAgainFromTheErrorView() throws Exception {
        // Listen with two empty categories is expected to give two rows.
        loadAgainFromTheErrorView(LikeListenActivity.class, "/today/audio", "{\"statusCode\":0,\"data\":{\"extensionBannerList\":[],\"topBannerList\":[],\"audioCategoryList\":["
                + "{\"categoryId\":1,\"categoryName\":\"儿歌\",\"dailyAudioList\":[]},{\"categoryId\":2,\"categoryName\":\"故事\",\"dailyAudioList\":[]}]}}", 2);
        // Read with one group of one article gives two rows: the group's title row and the article
        // row.
        loadAgainFromTheErrorView(LikeReadActivity.class, "/today/article", "{\"statusCode\":0,\"data\":{\"extensionBannerList\":[],\"topBannerList\":[],\"articleCategoryList\":["
                + "{\"categoryId\":1,\"categoryName\":\"亲子阅读\",\"dailyArticleList\":[" + String.format(ARTICLE, 11, "睡前读什么") + "]}]}}", 2);
    }

    /** Opens the screen while its list is not served, then serves it and taps the error view. */
    private void loadAgainFromTheErrorView(Class<? extends Activity> screen, String path, String feed, int rows) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View error = activity.findViewById(R.id.common_error);
        ListView list = (ListView) activity.findViewById(R.id.like_read_listView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(screen.getSimpleName(), View.VISIBLE, error.getVisibility());
        // The reply is registered only after the error shows, so the first load could not succeed
        // and any rows must come from the retry.
        server.reply(path, feed);
        error.performClick();
        // Waits on laid-out children, so the rows have been drawn and not only put into the
        // adapter.
        waitFor(() -> list.getChildCount() >= rows);

        assertEquals(screen.getSimpleName(), View.GONE, error.getVisibility());
        // An exact count rules out rows left over or duplicated by the retry.
        assertEquals(screen.getSimpleName(), rows, list.getChildCount());
    }

    @Test
    public void theReadScreenListsGroupsAndTheirArticles() throws Exception {
        server.reply("/today/article", "{\"statusCode\":0,\"data\":{\"extensionBannerList\":[],\"topBannerList\":[],\"articleCategoryList\":["
                + "{\"categoryId\":1,\"categoryName\":\"亲子阅读\",\"dailyArticleList\":[" + String.format(ARTICLE, 11, "睡前读什么") + "]},"
                + "{\"categoryId\":2,\"categoryName\":\"书评\",\"dailyArticleList\":[" + String.format(ARTICLE, 12, "读《小王子》") + "]}]}}");
        LikeReadActivity activity = Robolectric.buildActivity(LikeReadActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.like_read_listView);
        // Two groups, each with a title row and one article row, give four children.
        waitFor(() -> list.getChildCount() >= 4);

        assertEquals(4, list.getChildCount());
        assertEquals("亲子阅读", ((TextView) list.getChildAt(0).findViewById(R.id.list_title)).getText().toString());
        // Row 1 is the first group's article, which uses the same list_title id as the group row.
        assertEquals("睡前读什么", ((TextView) list.getChildAt(1).findViewById(R.id.list_title)).getText().toString());
        // Row 0 also carries a read_text view filled with its group's article name.
        assertEquals("睡前读什么", ((TextView) list.getChildAt(0).findViewById(R.id.read_text)).getText().toString());
    }
}
