/*
 * Tests the supplier page for shop 5. setUp scripts the shop info and initialises ImageLoader, and
 * each test scripts GOODS before open(). The tests cover listing goods and sending an agency
 * request for one of them, and a refused goods list that shows the error view and hides the list.
 * They also check a favourite count of 1500 shown in thousands, and that a follow tap does nothing
 * after the shop info was refused. The last test makes a load-more call while offline and then
 * again online, and expects a single request for page 2. goodsRequests picks the goods-list
 * requests out of everything the server recorded, in order.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.supplier.SupplierDetailsActivity;
import com.syrilio.android.client.ui.shop.supplier.SupplierDetailsFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Suppliers: a supplier's page lists its goods, and one of them is taken into the shop's agency. */
@RunWith(RobolectricTestRunner.class)
public class SupplierDetailsActivityTest {

    /**
     * The path ends with the supplier's shop id, 5, which is the same id open() passes as the data
     * extra.
     */
    private static final String GOODS = "/supplier/manager/shop/5";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // The default shop info for every test; the favourite-count and follow tests replace it
        // with their own reply.
        server.reply("/shop/manager/5", "{\"statusCode\":0,\"data\":{\"name\":\"Kites\",\"shopId\":\"5\","
                + "\"isSupplier\":true,\"isAgent\":false,\"isLockAgent\":false,\"isHaveUserAuthentication\":true,"
                + "\"isHaveEnterpriseAuthentication\":false,\"isFullFreeShipping\":false,\"statistic\":{}}}");
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SupplierDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierDetailsActivity.class).putExtra("data", 5);
        // visible() also attaches the activity's window after setup, so its views are part of a
        // shown window.
        return Robolectric.buildActivity(SupplierDetailsActivity.class, intent).setup().visible().get();
    }

    @Test
    public void agentsAGoodOfTheSupplier() throws Exception {
        server.reply(GOODS, "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"merchandiseId\":1,\"shopId\":5,\"shopMerchandiseId\":11,\"name\":\"Moon Atlas\",\"price\":1990,\"basePrice\":2990,\"isAgent\":0,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopId\":5,\"shopMerchandiseId\":12,\"name\":\"Sea Songs\",\"price\":990,\"basePrice\":1290,\"isAgent\":1,\"merchandiseRelationMerchandiseList\":[]}]}}");
        SupplierDetailsActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Waits for both goods rows before reading the shop name and row 0.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertEquals("Kites", ((TextView) activity.findViewById(R.id.shop_name)).getText().toString());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Moon Atlas", ((TextView) first.findViewById(R.id.goods_name)).getText().toString());

        server.reply("/merchandise/manager/agent-single", "{\"statusCode\":0,\"msg\":\"已加入代理\"}");
        // Row 0's goods have isAgent 0, so its agent button still offers to take them into the
        // agency.
        first.findViewById(R.id.agent_button).performClick();
        TestServer.await(() -> "已加入代理".equals(ShopToast.last()));

        String sent = server.request("/merchandise/manager/agent-single");
        // The request names the supplier by shopId 5 and the goods by row 0's shopMerchandiseId
        // 11.
        assertTrue(sent, sent.contains("supplierShopId=5") && sent.contains("shopMerchandiseId=11"));
        assertEquals("已加入代理", ShopToast.last());
    }

    @Test
    public void aRefusedGoodsListShowsTheErrorView() throws Exception {
        // A non-zero statusCode is treated as a refusal even though the HTTP reply itself
        // succeeds.
        server.reply(GOODS, "{\"statusCode\":3,\"msg\":\"店铺已关闭\"}");
        SupplierDetailsActivity activity = open();
        TestServer.await(() -> activity.findViewById(R.id.data_error).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void aFavoriteCountAboveAThousandIsShownInThousands() throws Exception {
        server.reply("/shop/manager/5", "{\"statusCode\":0,\"data\":{\"name\":\"Kites\",\"shopId\":\"5\","
                + "\"isSupplier\":true,\"isAgent\":false,\"isLockAgent\":false,\"isHaveUserAuthentication\":true,"
                + "\"isHaveEnterpriseAuthentication\":false,\"isFullFreeShipping\":false,\"statistic\":{},"
                + "\"favouriteNum\":\"1500\"}}");
        // An empty goods page keeps the list out of the way; only the shop header is under test
        // here.
        server.reply(GOODS, "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
        SupplierDetailsActivity activity = open();
        final TextView followText = (TextView) activity.findViewById(R.id.follow_text);
        // The shop name appearing shows the shop info has been applied, including the follow
        // count.
        TestServer.await(() -> "Kites".equals(((TextView) activity.findViewById(R.id.shop_name)).getText().toString()));

        // A favouriteNum of 1500 is shown as whole thousands plus a sign, "1千+".
        assertEquals("1千+", followText.getText().toString());
    }

    @Test
    public void tappingFollowWhenTheShopInfoWasRefusedSendsNothing() throws Exception {
        server.reply("/shop/manager/5", "{\"statusCode\":3,\"msg\":\"店铺已关闭\"}");
        server.reply(GOODS, "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
        SupplierDetailsActivity activity = open();
        // The refusal's msg is shown as a toast; waiting for it means the failed shop info has
        // been handled.
        TestServer.await(() -> "店铺已关闭".equals(ShopToast.last()));

        activity.findViewById(R.id.follow_linear).performClick();
        // Runs anything the click posted to the main thread before checking that no request went
        // out.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertNull(server.request("/user/favorite/shop"));
    }

    @Test
    public void aLaterPageMissedOfflineIsAskedForAgainOnceOnline() throws Exception {
        // pages is 3, so more pages follow the first one and load-more has something to fetch.
        server.reply(GOODS, "{\"statusCode\":0,\"data\":{\"pages\":3,\"source\":["
                + "{\"merchandiseId\":1,\"shopId\":5,\"shopMerchandiseId\":11,\"name\":\"Moon Atlas\",\"price\":1990,\"basePrice\":2990,\"isAgent\":0,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopId\":5,\"shopMerchandiseId\":12,\"name\":\"Sea Songs\",\"price\":990,\"basePrice\":1290,\"isAgent\":1,\"merchandiseRelationMerchandiseList\":[]}]}}");
        SupplierDetailsActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Three rows although the reply holds two goods, so the list has one row beyond the goods
        // while more pages remain.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // Only page 1 has been asked for before the load-more calls.
        assertEquals(1, goodsRequests().size());
        SupplierDetailsFragment goods = (SupplierDetailsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();

        // A null active network makes the device offline for the first load-more call, which must
        // send nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        goods.onLoadMore();
        shadowOf(cm).setActiveNetworkInfo(online);
        goods.onLoadMore();
        // Exactly two goods requests means the offline call sent nothing and the online call sent
        // one.
        TestServer.await(() -> goodsRequests().size() == 2);

        String sent = goodsRequests().get(1);
        // The first line of a request holds the request line with its query. page=2 shows the page
        // missed while offline was neither skipped nor counted as loaded.
        assertTrue(sent, sent.split("\n", 2)[0].contains("page=2"));
    }

    /**
     * Keeps, in recorded order, every request whose first line contains the goods path, and skips
     * the shop-info and other requests.
     */
    private List<String> goodsRequests() {
        List<String> sent = new ArrayList<>();
        for (String request : server.requests) {
            if (request.split("\n", 2)[0].contains(GOODS)) {
                sent.add(request);
            }
        }
        return sent;
    }
}
