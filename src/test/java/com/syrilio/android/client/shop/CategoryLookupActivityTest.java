/*
 * Tests the supply category screen and its goods screen against a test server. Categories must be
 * listed by name, including one with no subCategory field. A sub-category cell and the look-all
 * link must start CategoryGoodsActivity with different from codes. A refused reply must show the
 * error view. The goods test scrolls to the end offline and then online, and checks that the page
 * then asked for is 2. tap sends real touch events at a view's on-screen centre, and scrollTo lays
 * the list out so its scroll handling sees the new position.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.looksupply.CategoryGoodsActivity;
import com.syrilio.android.client.ui.shop.looksupply.CategoryLookupActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Supply look-up: the supply's categories are listed with their sub-categories, which open their goods. */
@RunWith(RobolectricTestRunner.class)
public class CategoryLookupActivityTest {

    /**
     * The category list path. The tests read its query from the first line of the recorded
     * request.
     */
    private static final String PATH = "/merchandise/manager/bused-books-category";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the screen where the view is shown, as a finger does. */
    private static void tap(View view) {
        // Centre of the view in window coordinates. A 100-wide view at x 20 gives x = 20 + 50 =
        // 70.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Down and up are 50 ms apart at one point and are sent from the root. The events are
        // routed through the view tree to whatever lies under the point, as a finger's would be,
        // which a plain performClick skips.
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs anything the tap posted, such as the click itself.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheCategories() throws Exception {
        server.reply(PATH, "{\"statusCode\":0,\"data\":["
                + "{\"categoryId\":1,\"name\":\"绘本\",\"logo\":\"\",\"subCategory\":[{\"categoryId\":11,\"name\":\"认知\"}]},"
                + "{\"categoryId\":2,\"name\":\"科普\",\"logo\":\"\",\"subCategory\":[]}]}");
        CategoryLookupActivity activity = Robolectric.buildActivity(CategoryLookupActivity.class).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Both rows must be laid out as children, not only held in the adapter, since the test
        // reads and taps child views.
        TestServer.await(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);

        View first = list.getChildAt(0);
        assertEquals("绘本", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
        // The list is asked for with type=0 as its whole query.
        assertEquals("type=0", server.request(PATH).split("\n")[0].split("\\?")[1]);

        // A sub-category's cell opens its goods, and so does the category's "look all".
        tap(((GridView) first.findViewById(R.id.like_grid)).getChildAt(0).findViewById(R.id.category_name_text));
        Intent cell = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryGoodsActivity.class.getName(), cell.getComponent().getClassName());
        assertEquals("认知", cell.getStringExtra("category_name"));
        // from 1 marks a sub-category cell and from 2 the look-all link, as the two assertions
        // show.
        assertEquals(1, cell.getIntExtra("from", 0));
        ArrayList<View> lookAll = new ArrayList<>();
        // The look-all link is found by its text.
        first.findViewsWithText(lookAll, "查看全部", View.FIND_VIEWS_WITH_TEXT);
        tap(lookAll.get(0));
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals("绘本", all.getStringExtra("category_name"));
        assertEquals(2, all.getIntExtra("from", 0));
    }

    @Test
    public void aCategoryWithoutSubCategoriesIsListedWithTheOnesAfterIt() throws Exception {
        // Category 1 has no subCategory field at all, unlike the empty array in the test before.
        server.reply(PATH, "{\"statusCode\":0,\"data\":["
                + "{\"categoryId\":1,\"name\":\"绘本\",\"logo\":\"\"},"
                + "{\"categoryId\":2,\"name\":\"科普\",\"logo\":\"\",\"subCategory\":[{\"categoryId\":21,\"name\":\"动物\"}]}]}");
        CategoryLookupActivity activity = Robolectric.buildActivity(CategoryLookupActivity.class).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);

        assertEquals("绘本", ((TextView) list.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        assertEquals("科普", ((TextView) list.getChildAt(1).findViewById(R.id.name_text)).getText().toString());
    }

    /** Lays the list out 100 px high with the row at the position at its top, as a scroll leaves it. */
    private static void scrollTo(ListView list, int position) {
        // setSelection alone does not move the rows. Measuring and laying out at 480 × 100 applies
        // it, so the list's visible range starts at that position.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100);
    }

    @Test
    public void aCategorysGoodsPageTriedOfflineIsTheNextOneAskedForOnceOnline() throws Exception {
        // pages 3 means pages 2 and 3 remain after the first load.
        server.reply("/supplier/manager/search-merchandise-by-category", "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":["
                + "{\"merchandiseId\":1,\"shopMerchandiseId\":11,\"name\":\"Moon Atlas\",\"price\":1990,\"basePrice\":2990,\"status\":0,\"isAgent\":0,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopMerchandiseId\":12,\"name\":\"Sea Songs\",\"price\":990,\"basePrice\":1290,\"status\":0,\"isAgent\":0,\"merchandiseRelationMerchandiseList\":[]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryGoodsActivity.class)
                .putExtra("from", 1).putExtra("category_id", "11").putExtra("category_name", "认知");
        // Built without visible(), since scrollTo does the list's layout itself.
        CategoryGoodsActivity activity = Robolectric.buildActivity(CategoryGoodsActivity.class, intent).create().start().resume().get();
        final ListView list = (ListView) activity.findViewById(R.id.good_listview);
        // The adapter also counts footer views, so they are taken off to count the two goods.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the activity treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Scrolling to the top and then to the last row reaches the end, which asks for the next
        // page. While offline, that attempt is refused with a toast.
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        assertEquals("网络不可用，请检查网络", ShopToast.last());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The same scroll once online. The page tried offline must be the one asked for now.
        scrollTo(list, 0);
        scrollTo(list, list.getCount() - 1);
        // Waits for either page, so a jump to page 3 is caught instead of the wait timing out.
        TestServer.await(() -> server.request("&page=2&") != null || server.request("&page=3&") != null);
        // Page 3 here would mean the failed offline try was counted as page 2 having loaded.
        assertNull("page 2 was skipped", server.request("&page=3&"));
    }

    @Test
    public void aRefusedListShowsTheErrorView() throws Exception {
        // A non-zero statusCode with a msg: the msg is toasted and the list is hidden behind the
        // error view.
        server.reply(PATH, "{\"statusCode\":4,\"msg\":\"暂不可用\"}");
        final CategoryLookupActivity activity = Robolectric.buildActivity(CategoryLookupActivity.class).setup().get();
        TestServer.await(() -> "暂不可用".equals(ShopToast.last()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }
}
