/*
 * Drives SearchFriendsActivity against a TestServer. It searches by typing a word and sending the
 * keyboard's search action, then checks the listed shops, following one, and the cases where no
 * request may be sent. Each test registers its own replies on a server that starts with none.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.partner.SearchFriendsActivity;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searching for friends by name: two shops found, one followed. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendsActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        // No replies are set here, so tests that expect silence can check that nothing reached the
        // server.
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void searchFindsTwoShopsAndFollowsOne() {
        // Two shops come back: shop 7 not followed (isFollow 0) and shop 8 already followed
        // (isFollow 1).
        server.reply("/chain/wemedia", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"shopId\":7,\"name\":\"小熊书店\",\"isFollow\":0},{\"shopId\":8,\"name\":\"月亮绘本\",\"isFollow\":1}]}}")
                .reply("/attention/attention-shop", "{\"statusCode\":0}");
        SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        EditText search = (EditText) screen.findViewById(R.id.search_edit);
        search.setText("书");
        // The search is started by the IME search action on the text field, not by a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AccountScreens.settle(1500);

        // The recorded request is passed through AccountScreens.decoded before looking for the
        // word, so "name=书" is matched as typed.
        assertTrue(AccountScreens.decoded(server.request("/chain/wemedia")).contains("name=书"));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(2, AccountScreens.rows(list).getCount());
        View first = AccountScreens.rows(list).getView(0, null, list);
        assertEquals("小熊书店", ((TextView) first.findViewById(R.id.name_text)).getText().toString());

        // Following the first row must send shop 7's id and show the success_good_attention toast.
        first.findViewById(R.id.follow_button).performClick();
        AccountScreens.settle(1500);
        assertTrue(server.request("/attention/attention-shop").contains("shopId=7"));
        assertEquals(screen.getString(R.string.success_good_attention), AccountScreens.toast());
    }

    @Test
    public void anEmptySearchIsNotSent() {
        // Nothing is typed, so the field is empty when the search action fires.
        SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AccountScreens.settle(300);
        // A null request means the server recorded no search at all.
        assertNull(server.request("/chain/wemedia"));
    }

    @Test
    public void aFollowedShopOnARecycledRowFollowsNoOtherShop() {
        server.reply("/chain/wemedia", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"shopId\":7,\"name\":\"小熊书店\",\"isFollow\":0},{\"shopId\":8,\"name\":\"月亮绘本\",\"isFollow\":1}]}}")
                .reply("/attention/attention-shop", "{\"statusCode\":0}");
        SearchFriendsActivity screen = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        EditText search = (EditText) screen.findViewById(R.id.search_edit);
        search.setText("书");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AccountScreens.settle(1500);

        ListView list = (ListView) screen.findViewById(R.id.listView);
        View row = AccountScreens.rows(list).getView(0, null, list);
        row = AccountScreens.rows(list).getView(1, row, list);
        assertEquals("月亮绘本", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        row.findViewById(R.id.follow_button).performClick();
        AccountScreens.settle(300);
        assertNull(server.request("/attention/attention-shop"));
    }
}
