package com.syrilio.android.client.ui.home;

import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
 * and the read screen lists each group of articles followed by its articles.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeScreensTest {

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
        for (Class<? extends Activity> screen : new Class[]{LikeListenActivity.class, LikeReadActivity.class, LikeSeeActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();

            assertEquals(screen.getSimpleName(), DisplayUtils.dpToPx(activity, 160), activity.findViewById(R.id.banner_view).getHeight());
            assertTrue(screen.getSimpleName(), activity.findViewById(R.id.eight_linear).getHeight() > 0);
        }
    }

    @Test
    public void theReadScreenListsGroupsAndTheirArticles() throws Exception {
        server.reply("/today/article", "{\"statusCode\":0,\"data\":{\"extensionBannerList\":[],\"topBannerList\":[],\"articleCategoryList\":["
                + "{\"categoryId\":1,\"categoryName\":\"亲子阅读\",\"dailyArticleList\":[" + String.format(ARTICLE, 11, "睡前读什么") + "]},"
                + "{\"categoryId\":2,\"categoryName\":\"书评\",\"dailyArticleList\":[" + String.format(ARTICLE, 12, "读《小王子》") + "]}]}}");
        LikeReadActivity activity = Robolectric.buildActivity(LikeReadActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.like_read_listView);
        waitFor(() -> list.getChildCount() >= 4);

        assertEquals(4, list.getChildCount());
        assertEquals("亲子阅读", ((TextView) list.getChildAt(0).findViewById(R.id.list_title)).getText().toString());
        assertEquals("睡前读什么", ((TextView) list.getChildAt(1).findViewById(R.id.list_title)).getText().toString());
        assertEquals("睡前读什么", ((TextView) list.getChildAt(0).findViewById(R.id.read_text)).getText().toString());
    }
}
