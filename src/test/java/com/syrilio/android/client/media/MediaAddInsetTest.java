/*
 * Checks the pickers an editor opens to insert media and goods into its piece; each picker is
 * built with a MediaBundle whose selected map starts empty. A test registers the list reply, waits
 * for rows, taps a row's insert control, then presses back and reads the result code and the
 * bundle from the result intent, where the pick is keyed by its id. Other tests cover the switch
 * to the video tab, the toast and error view on a failed list, and paging in the image library.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.MediaBundle;
import com.syrilio.android.client.model.Good;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.ui.media.MediaAddGoodActivity;
import com.syrilio.android.client.ui.media.MediaAddInsetActivity;
import com.syrilio.android.client.ui.media.MediaImageLibraryActivity;
import com.syrilio.android.client.view.LoadMoreScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Job 2: an editor adds media and goods to its piece: what is picked goes back in its bundle. */
@RunWith(RobolectricTestRunner.class)
public class MediaAddInsetTest {

    /**
     * Created and stopped around every test.
     */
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

    private MediaAddInsetActivity open() {
        // As the ballot editor opens it: its linked media in a MediaBundle.
        MediaBundle bundle = new MediaBundle();
        // The map starts empty, and the picks come back in this bundle's map.
        bundle.setSelectedMap(new HashMap<>());
        Intent intent = new Intent(MediaUser.context(), MediaAddInsetActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(MediaAddInsetActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedArticleGoesBackToTheEditor() {
        // Two articles with wemediaType 1 and 2; row 1, of type 2, is the one whose source label
        // is checked.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"type\":1,\"wemediaId\":\"a1\",\"title\":\"小熊过河\",\"categoryName\":\"童话\",\"wemediaType\":\"1\"},"
                + "{\"type\":1,\"wemediaId\":\"a2\",\"title\":\"月亮的味道\",\"categoryName\":\"绘本\",\"wemediaType\":\"2\"}]}}");
        MediaAddInsetActivity activity = open();
        ListView list = activity.findViewById(R.id.media_list);
        // A count above one means both rows are bound.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The first list request asks for type=1.
        assertTrue(server.request("/wemedia/list").contains("type=1"));

        View row = MediaUser.row(list, 1);
        assertEquals("月亮的味道", ((TextView) row.findViewById(R.id.article_name)).getText().toString());
        assertEquals("转载", ((TextView) row.findViewById(R.id.article_source)).getText().toString());
        // Tapping the insert image marks the row, and the label is read from a freshly fetched
        // row.
        row.findViewById(R.id.article_insert_image).performClick();
        assertEquals("已插入", ((TextView) MediaUser.row(list, 1).findViewById(R.id.article_insert_text)).getText().toString());

        activity.findViewById(R.id.title_back).performClick();
        // Back returns result code 1010 with the bundle, where the article is keyed by its
        // wemediaId, a2.
        assertEquals(1010, shadowOf(activity).getResultCode());
        MediaBundle back = (MediaBundle) shadowOf(activity).getResultIntent().getSerializableExtra("bundle");
        assertEquals("月亮的味道", ((MediaArticle) back.getSelectedMap().get("a2")).getTitle());
    }

    @Test
    public void aPickedGoodGoesBackToTheEditor() {
        // Goods carry both a merchandiseId and a shopMerchandiseId.
        server.reply("/merchandise/manager/up-shelves", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"merchandiseId\":1,\"shopMerchandiseId\":501,\"name\":\"恐龙百科\",\"price\":3900},"
                + "{\"merchandiseId\":2,\"shopMerchandiseId\":502,\"name\":\"安徒生童话\",\"price\":2500}]}}");
        MediaBundle bundle = new MediaBundle();
        bundle.setSelectedMap(new HashMap<>());
        Intent intent = new Intent(MediaUser.context(), MediaAddGoodActivity.class).putExtra("bundle", bundle);
        MediaAddGoodActivity activity = Robolectric.buildActivity(MediaAddGoodActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.good_list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        View row = MediaUser.row(list, 1);
        assertEquals("安徒生童话", ((TextView) row.findViewById(R.id.goods_name)).getText().toString());
        row.findViewById(R.id.goods_insert_image).performClick();
        activity.findViewById(R.id.title_back).performClick();

        // The goods picker answers 1007, not the media picker's 1010, and keys the pick by
        // shopMerchandiseId: 502, not merchandiseId 2.
        assertEquals(1007, shadowOf(activity).getResultCode());
        MediaBundle back = (MediaBundle) shadowOf(activity).getResultIntent().getSerializableExtra("bundle");
        assertEquals("安徒生童话", ((Good) back.getSelectedMap().get("502")).getBookName());
    }

    @Test
    public void theVideoTabListsVideosWithTheirSource() {
        // This one reply serves both the first request and the one after the tab switch.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"type\":4,\"wemediaId\":\"v1\",\"title\":\"Dino Song\",\"wemediaType\":\"1\"},"
                + "{\"type\":4,\"wemediaId\":\"v2\",\"title\":\"Moon Walk\",\"wemediaType\":\"2\"}]}}");
        MediaAddInsetActivity activity = open();
        ListView list = activity.findViewById(R.id.media_list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        activity.findViewById(R.id.type_video).performClick();
        // Waits for a second request and for row 1 to have the video layout, since the count is
        // already above one from the first load.
        TestServer.await(() -> server.requests.size() == 2 && list.getAdapter().getCount() > 1
                && MediaUser.row(list, 1).findViewById(R.id.video_name) != null);
        // The second request asks for type=4.
        assertTrue(server.requests.get(1).contains("type=4"));
        View row = MediaUser.row(list, 1);
        assertEquals("Moon Walk", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
        assertEquals("转载", ((TextView) row.findViewById(R.id.video_source)).getText().toString());
    }

    @Test
    public void aFailedListShowsTheErrorView() {
        server.fail("/wemedia/list", 500);
        MediaAddInsetActivity activity = open();
        // A failure shows both the fail_load toast and the error view.
        TestServer.await(() -> MediaUser.lastToast() != null);

        assertEquals(activity.getString(R.string.fail_load), MediaUser.lastToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_error).getVisibility());
    }

    @Test
    public void theImageLibraryLoadsItsNextPage() {
        // pages 2 with two images per reply, so loading the next page should double the grid.
        server.reply("/wemedia-image/list-image", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":["
                + "{\"id\":11,\"url\":\"http://i.example/11.jpg\"},{\"id\":12,\"url\":\"http://i.example/12.jpg\"}]}}");
        // As the audio editor opens it to pick a cover.
        Intent intent = new Intent(MediaUser.context(), MediaImageLibraryActivity.class).putExtra("from", 4);
        MediaImageLibraryActivity activity = Robolectric.buildActivity(MediaImageLibraryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.image_gridView);
        // Two cells mean the first page is in.
        TestServer.await(() -> grid.getAdapter().getCount() == 2);

        // Scrolled to the bottom of the first page.
        activity.onLoadMore((LoadMoreScrollView) activity.findViewById(R.id.image_scrollview));
        // The same two images come back, and 2 plus 2 makes 4 cells, so the next page is appended,
        // not swapped in.
        TestServer.await(() -> grid.getAdapter().getCount() == 4);
        // The second request carries page=2 followed by another parameter.
        assertTrue(server.requests.get(1), server.requests.get(1).contains("page=2&"));
    }
}
