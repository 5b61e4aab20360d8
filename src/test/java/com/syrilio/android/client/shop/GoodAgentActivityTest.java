/*
 * Tests GoodAgentActivity for a shop marked as a lock agent. setUp starts a TestServer, configures
 * the shared ImageLoader and stores that Shop in UserSession. The test stubs the agent-shop-all
 * endpoint with two goods and waits for both rows. It then builds the second row and checks that
 * name, price and stock are visible all the way up to the row root, while the delete control is
 * gone. The shown helper walks the parent chain, so a visible child inside a hidden container
 * still counts as not shown.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.shop.goods.GoodAgentActivity;
import com.syrilio.android.client.utils.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Goods: a lock agent's shop lists all its agent goods, each row showing the good without the agent's actions. */
@RunWith(RobolectricTestRunner.class)
public class GoodAgentActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        // ImageLoader is a process-wide singleton, so it is configured here before the activity is
        // built.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).build());
        Shop shop = new Shop();
        // The flagged Shop must be in UserSession before buildActivity runs, because the activity
        // is created only after setUp returns.
        shop.setLockAgent(true);
        UserSession.setShopInfo(app, shop);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns true only if view and each ancestor below row are VISIBLE; row itself is never
     * checked. view must lie inside row, or the walk climbs past the root. Example: a name that is
     * VISIBLE inside a GONE container returns false.
     */
    private static boolean shown(View view, View row) {
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void aLockAgentsGoodsShowTheirNamePriceAndStock() throws Exception {
        server.reply("/merchandise/manager/agent-shop-all", "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":["
                + "{\"merchandiseId\":1,\"shopMerchandiseId\":11,\"merchandiseName\":\"Moon Atlas\",\"price\":1990,\"basePrice\":2990,\"store\":7,\"status\":1,\"isAgent\":1,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopMerchandiseId\":12,\"merchandiseName\":\"Sea Songs\",\"price\":990,\"basePrice\":1290,\"store\":3,\"status\":1,\"isAgent\":1,\"merchandiseRelationMerchandiseList\":[]}]}}");
        GoodAgentActivity activity = Robolectric.buildActivity(GoodAgentActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter can still be null just after setup(), so it is checked for null before its
        // count is read.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        View row = list.getAdapter().getView(1, null, list);
        TextView name = (TextView) row.findViewById(R.id.goods_name);
        assertEquals("Sea Songs", name.getText().toString());
        assertTrue(shown(name, row));
        assertTrue(shown(row.findViewById(R.id.goods_price), row));
        // The stock text shows the second good's store value, 3, after the label.
        assertEquals("库存 3", ((TextView) row.findViewById(R.id.goods_store)).getText().toString());
        assertTrue(shown(row.findViewById(R.id.goods_store), row));
        // This checks only the control's own visibility, so the control itself must be GONE; a
        // hidden parent would not satisfy it.
        assertEquals(View.GONE, row.findViewById(R.id.goods_delete).getVisibility());
    }
}
