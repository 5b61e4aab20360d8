/*
 * Drives the material library screens under Robolectric against a test server and checks what each
 * list request carries, what the rows show and how quoting changes them. setUp gives every test a
 * fresh server and a login, and tearDown stops the server so no reply carries into the next test.
 * Most tests open the library through openAndChooseArticles, then use TestServer.await to wait for
 * the asynchronous reply before they read rows or a recorded request. The search tests check that
 * paging keeps the keyword of the search that was run, that Enter searches only once, and how the
 * self-media history is stored and cleared.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.MyMediaActivity;
import com.syrilio.android.client.ui.media.materiallibrary.MaterialLibraryActivity;
import com.syrilio.android.client.ui.media.materiallibrary.SearchMaterialContentActivity;
import com.syrilio.android.client.ui.media.materiallibrary.SearchMaterialSelfMediaActivity;
import com.syrilio.android.client.utils.UserSession;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 9: the material library, opened from my articles: its articles, quoting one, a search; from the studio, a batch quote of favourites. */
@RunWith(RobolectricTestRunner.class)
public class MaterialLibraryTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees only its own replies and
     * recorded requests.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Runs after the server exists and before any activity is built.
        MediaUser.login("open");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the library as the my-articles screen does, with from 1 and type MyArticleActivity.
     * setup() takes the activity through creation and resume, and then the first tab is clicked.
     * It returns right after the click, so callers wait on the list or on the error view
     * themselves.
     */
    private MaterialLibraryActivity openAndChooseArticles() {
        Intent intent = new Intent(MediaUser.context(), MaterialLibraryActivity.class)
                .putExtra("from", 1).putExtra("type", "MyArticleActivity");
        MaterialLibraryActivity activity = Robolectric.buildActivity(MaterialLibraryActivity.class, intent).setup().get();
        activity.findViewById(R.id.one_checkBtn).performClick();
        return activity;
    }

    @Test
    public void quotesAnArticleOfTheLibrary() {
        // There are two items: m1 has counts and a source, and m2 is already quoted (isReference
        // 1), so the two rows cover both states of the quote label.
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":\"m1\",\"title\":\"春天的童谣\",\"referenceCount\":\"3\",\"visitCount\":\"90\",\"source\":\"绘本馆\"},"
                + "{\"id\":\"m2\",\"title\":\"恐龙百科\",\"isReference\":1}]}}");
        MaterialLibraryActivity activity = openAndChooseArticles();
        ListView list = activity.findViewById(R.id.listView);
        // A count above one means both items are bound; reading a row earlier would race the
        // reply.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // The first tab's request must carry type=1 and sort=2 side by side, in that order.
        assertTrue(server.request("/material/list").contains("type=1&sort=2"));

        View row = MediaUser.row(list, 0);
        assertEquals("春天的童谣", ((TextView) row.findViewById(R.id.articles_name)).getText().toString());
        assertEquals("来源：绘本馆", ((TextView) row.findViewById(R.id.source_text)).getText().toString());
        // Row 1 is m2, which is already quoted, so it shows the label that row 0 must show after
        // its own quote below.
        assertEquals("取消引用", ((TextView) MediaUser.row(list, 1).findViewById(R.id.quote_text)).getText().toString());

        // The reference reply is registered before the click, so the quote request is answered.
        server.reply("/shop/reference", "{\"statusCode\":0,\"data\":{\"newShareUrl\":\"http://m.example/q1\"}}");
        row.findViewById(R.id.quote_linear).performClick();
        // Success is judged by the toast text of R.string.success_good_quote.
        TestServer.await(() -> activity.getString(R.string.success_good_quote).equals(MediaUser.lastToast()));
        // The quote request names the clicked row's item by its id, m1.
        assertTrue(server.request("/shop/reference").contains("relationId=m1"));
        // Row 0 is read again after the quote instead of reusing the clicked view.
        row = MediaUser.row(list, 0);
        assertEquals("取消引用", ((TextView) row.findViewById(R.id.quote_text)).getText().toString());
        // The count goes from the reply's referenceCount of 3 to 4, so a quote adds one to the
        // shown count.
        assertEquals("引用数：4", ((TextView) row.findViewById(R.id.quote_num_text)).getText().toString());
    }

    @Test
    public void aBatchQuoteOfFavouritesSendsTheKindsThatSingleQuotesSend() {
        // Three replies: the studio's own media, two favourites of kinds 5 and 6, and an empty
        // batch result.
        server.reply("/shop-wemedia", "{\"statusCode\":0,\"data\":{\"id\":\"m1\",\"name\":\"小书房的故事会\"}}")
                .reply("/material/favorite-list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"id\":\"f1\",\"title\":\"亲子阅读会\",\"wemediaType\":5},{\"id\":\"f2\",\"title\":\"最爱的绘本\",\"wemediaType\":6}]}}")
                .reply("/shop/reference/batch", "{\"statusCode\":0,\"data\":[]}");
        AppRun run = new AppRun(server);
        // Reaches the library the studio way, through MyMediaActivity's material entry; run.settle
        // lets the started screen come up so that run.top returns it.
        run.start(new Intent(MediaUser.context(), MyMediaActivity.class)).findViewById(R.id.material_linear).performClick();
        run.settle();
        Activity library = run.top();
        // The sixth tab lists the favourites, and the test waits for both rows before two_linear
        // turns on batch checking.
        library.findViewById(R.id.six_checkBtn).performClick();
        ListView list = library.findViewById(R.id.listView);
        run.settleUntil(() -> list.getAdapter().getCount() > 1);
        library.findViewById(R.id.two_linear).performClick();
        // Checks f1 (row 0) first and then f2 (row 1), and sends both with quote_btn.
        MediaUser.row(list, 0).findViewById(R.id.quote_checkbox).performClick();
        MediaUser.row(list, 1).findViewById(R.id.quote_checkbox).performClick();
        library.findViewById(R.id.quote_btn).performClick();
        run.settleUntil(() -> library.getString(R.string.success_good_quote).equals(MediaUser.lastToast()));

        // A single quote from this tab sends the favourite's kind less 2: 3 for the activity, 4 for the vote.
        String sent = server.request("/shop/reference/batch");
        // Ids and kinds are paired by position: f2 goes with 4 (6 less 2) and f1 with 3 (5 less
        // 2). f2 comes first even though it was checked second.
        assertTrue(sent, sent.endsWith("relationIds=f2&relationIds=f1&wemediaTypes=4&wemediaTypes=3"));
        assertEquals("取消引用", ((TextView) MediaUser.row(list, 1).findViewById(R.id.quote_text)).getText().toString());
        run.stop();
    }

    @Test
    public void aVoteSearchKeepsItsHistory() {
        // An empty list is enough, because this test looks at requests and the stored history, not
        // at rows.
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":[]}}");
        MaterialLibraryActivity activity = openAndChooseArticles();
        // The fifth tab is chosen, and the search started from it is expected to send type=6.
        activity.findViewById(R.id.five_checkBtn).performClick();
        activity.findViewById(R.id.search_linear).performClick();
        // getNextStartedActivity yields the intent the library started, so the search screen is
        // built with the extras the library put in it.
        SearchMaterialContentActivity search = Robolectric.buildActivity(SearchMaterialContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("投票");
        search.findViewById(R.id.search_btn).performClick();
        // The search request is found by the title= fragment of its text; the lookup stays null
        // until that request arrives.
        TestServer.await(() -> server.request("title=") != null);
        assertTrue(server.request("title=").contains("type=6"));

        // Opens the search a second time from the same library.
        activity.findViewById(R.id.search_linear).performClick();
        SearchMaterialContentActivity again = Robolectric.buildActivity(SearchMaterialContentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The new screen shows the history block with one entry, the keyword searched above, so
        // the history outlives the first search screen.
        assertEquals(View.VISIBLE, again.findViewById(R.id.swipe_linear).getVisibility());
        assertEquals(1, ((ListView) again.findViewById(R.id.swipe_list)).getAdapter().getCount());
    }

    @Test
    public void theNextPageOfASearchKeepsItsKeywordWhenTheTextIsEdited() {
        // The reply has pages 2 and a single item, so a further page exists for onLoadMore to ask
        // for.
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":[{\"id\":\"m1\",\"title\":\"春天的童谣\"}]}}");
        // Built directly with type 0, without the library in front of it.
        Intent intent = new Intent(MediaUser.context(), SearchMaterialContentActivity.class).putExtra("type", 0);
        SearchMaterialContentActivity search = Robolectric.buildActivity(SearchMaterialContentActivity.class, intent).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("Dino");
        search.findViewById(R.id.search_btn).performClick();
        ListView list = search.findViewById(R.id.listView);
        // Footer views are subtracted so only data rows are counted; one row means the first page
        // has arrived.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);

        // The text is changed without pressing search, and then the next page is requested.
        edit.setText("Moon");
        search.onLoadMore();
        TestServer.await(() -> server.request("page=2") != null);

        String sent = server.request("page=2");
        // The page 2 request still carries Dino and nothing of Moon, so paging reuses the keyword
        // of the last search, not the field's current text.
        assertTrue(sent, sent.contains("title=Dino") && !sent.contains("Moon"));
    }

    @Test
    public void aFailedListShowsTheErrorView() {
        // The list request is answered with status 500.
        server.fail("/material/list", 500);
        MaterialLibraryActivity activity = openAndChooseArticles();
        View error = activity.findViewById(R.id.common_error);
        // Waits for the error view, and the list must then be GONE, not just empty.
        TestServer.await(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }

    @Test
    public void theEnterKeySearchesOnce() {
        // Two items, so a single search gives exactly two data rows.
        server.reply("/material/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":\"m1\",\"title\":\"春天的童谣\"},{\"id\":\"m2\",\"title\":\"夏天的童谣\"}]}}");
        Intent intent = new Intent(MediaUser.context(), SearchMaterialContentActivity.class).putExtra("type", 0);
        SearchMaterialContentActivity search = Robolectric.buildActivity(SearchMaterialContentActivity.class, intent).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("童谣");
        // A keyboard's Enter comes as a key-down and a key-up.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView list = search.findViewById(R.id.listView);
        // Two data rows show that the first search has landed.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 2);
        // Give a second search's reply time to arrive.
        long end = System.currentTimeMillis() + 500;
        // Polls until the half second has passed, so await serves as a plain wait.
        TestServer.await(() -> System.currentTimeMillis() > end);

        // Exactly one recorded request means the key-down and the key-up together start one
        // search. The row count staying at 2 is checked as well.
        assertEquals(1, server.requests.size());
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void theNextPageOfASelfMediaSearchKeepsItsKeywordWhenTheTextIsEdited() {
        // pages 2 with two items, so a next page exists.
        server.reply("/shop-wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":["
                + "{\"id\":\"w1\",\"name\":\"Story House\"},{\"id\":\"w2\",\"name\":\"Story Time\"}]}}");
        // Built with no intent extras.
        SearchMaterialSelfMediaActivity search = Robolectric.buildActivity(SearchMaterialSelfMediaActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("story");
        search.findViewById(R.id.search_btn).performClick();
        ListView list = search.findViewById(R.id.listView);
        // Two data rows mean the first search's page is in.
        TestServer.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);

        edit.setText("craft");
        search.onLoadMore();
        TestServer.await(() -> server.request("page=2") != null);

        String sent = server.request("page=2");
        // As with the content search, the page 2 request keeps story and sends nothing of craft.
        assertTrue(sent, sent.contains("title=story") && !sent.contains("craft"));
        // Only the searched keyword is stored, and only once: loading the next page adds nothing,
        // and the edited text is not saved.
        assertEquals(Arrays.asList("story"), UserSession.getMaterialMediaHistory(search));
    }

    @Test
    public void aClearedSelfMediaHistoryKeepsOnlyTheNextSearch() {
        // Seeds two old entries in a mutable list before the screen is built, so the screen opens
        // with a history to clear.
        UserSession.setMaterialMediaHistory(MediaUser.context(), new ArrayList<>(Arrays.asList("fairy", "dino")));
        server.reply("/shop-wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":\"w1\",\"name\":\"Story House\"},{\"id\":\"w2\",\"name\":\"Story Time\"}]}}");
        SearchMaterialSelfMediaActivity search = Robolectric.buildActivity(SearchMaterialSelfMediaActivity.class).setup().get();
        // Clears the history first, then types and searches.
        search.findViewById(R.id.clear_search).performClick();
        ((EditText) search.findViewById(R.id.search_edit)).setText("story");
        search.findViewById(R.id.search_btn).performClick();
        // Waits for the list request that the search sends.
        TestServer.await(() -> server.request("/shop-wemedia/list") != null);

        // The history holds only story: both seeded entries are gone and the new search is its one
        // entry.
        assertEquals(Arrays.asList("story"), UserSession.getMaterialMediaHistory(search));
    }
}
