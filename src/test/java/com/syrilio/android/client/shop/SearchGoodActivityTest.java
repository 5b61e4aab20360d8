/*
 * Checks that clearing the goods search history and then searching leaves only the new term in the
 * history stored through UserSession. The history is seeded before the screen is built, so the
 * screen starts with one old entry. The search reply is an empty page, because only the stored
 * history is under test.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.goods.SearchGoodActivity;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Goods: the shop's goods searched by name, with the last searches kept. */
@RunWith(RobolectricTestRunner.class)
public class SearchGoodActivityTest {

    private static final String SEARCH = "/merchandise/manager/search";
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
    public void aClearedHistoryKeepsOnlyTheNextSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeded before the activity exists so the screen loads this entry when it starts; the
        // clear button then has something to remove.
        UserSession.setGoodHistory(app, new ArrayList<>(Arrays.asList("Moon Atlas")));
        server.reply(SEARCH, "{\"statusCode\":\"0\",\"data\":{\"pages\":1,\"source\":[]}}");
        SearchGoodActivity activity = Robolectric.buildActivity(SearchGoodActivity.class).setup().get();

        activity.findViewById(R.id.clear_search).performClick();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("Sea Songs");
        activity.findViewById(R.id.search_btn).performClick();
        // The recorded request proves the search has actually run. Only after that is the stored
        // history read, so the assertion does not race the search.
        TestServer.await(() -> server.request(SEARCH) != null);

        assertEquals(Arrays.asList("Sea Songs"), UserSession.getGoodHistory(app));
    }
}
