/*
 * Opens LookSupplyActivity, switches its first fragment to list type 11 with sort 1, and waits
 * until the TestServer records a call to the supplier ranking path. It then checks that the call
 * carried sort=1 and page=1.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.looksupply.LookSupplyActivity;
import com.syrilio.android.client.ui.shop.looksupply.LookSupplyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Supply browsing: the brand sort list asks the supply ranking for its suppliers. */
@RunWith(RobolectricTestRunner.class)
public class LookSupplyActivityTest {

    private static final String RANKING = "/supplier/manager/search-ranking-list";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // An empty source with pages 1 gives the load a valid answer with no rows.
        server.reply(RANKING, "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBrandSortListLoadsTheRanking() {
        LookSupplyActivity activity = Robolectric.buildActivity(LookSupplyActivity.class).setup().visible().get();
        // The test relies on the supply fragment being the first one the support fragment manager
        // holds after setup and visible.
        LookSupplyFragment fragment = (LookSupplyFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.setListType(11);
        fragment.setSortAndReload(1);
        TestServer.await(() -> server.request(RANKING) != null);

        String request = server.request(RANKING);
        assertNotNull(request);
        // The contains checks leave the order of the parameters free.
        assertTrue(request, request.contains("sort=1") && request.contains("page=1"));
    }
}
