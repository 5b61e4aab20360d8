/*
 * Tests the popups reached from the book detail screen's function grid. Each test goes through
 * openMenu, which serves the detail reply for book 11, waits for the title and taps the drag tips
 * button. Grid position 5 opens the read-group popup and position 8 the tag editor, while the
 * audio popup opens from its own view on the menu. Each popup is found as the application's latest
 * popup window. Requests are checked in TestServer's log, where the first line holds the method
 * and path and the body follows the first newline, URL-decoded here.
 */
package com.syrilio.android.client.ui.book;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.book.popup2.ReadPopup;
import com.syrilio.android.client.utils.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

/**
 * A book's detail page, its menu opened: 播客 shows the book's own audios when the track search
 * fails; 共读 asks again for a page missed offline and keeps its groups in view when that page
 * fails; removing a chosen tag under 标签 sends the chosen tags without it, also after adding a
 * tag failed; a typed tag is sent without the spaces around it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailPopupsTest {

    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void audioPopupShowsOwnAudiosWhenSearchFails() throws Exception {
        // Only the book's own audio list gets a reply in this test; it holds two entries, the
        // number of rows the list must show.
        server = new TestServer().reply("/book/manager/audio", "{\"statusCode\":0,\"data\":{\"pages\":1,\"total\":2,\"source\":["
                + "{\"wemediaId\":1,\"wemediaName\":\"小王子读给你听\",\"author\":\"安安\"},{\"wemediaId\":2,\"wemediaName\":\"玫瑰与狐狸\",\"author\":\"乐乐\"}]}}");
        openMenu().findViewById(R.id.music_linear).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.findViewById(R.id.pop_list);
        waitFor(() -> list.getChildCount() == 2);
        // Lets pending main-thread work run once more (idleFor 300), so a late result that hid the
        // list would show up before the checks.
        ReadTesting.idleFor(300);

        assertEquals(View.VISIBLE, list.getVisibility());
        // The message view must stay hidden while the list of audios is shown.
        assertEquals(View.GONE, content.findViewById(R.id.common_message).getVisibility());
        assertEquals("小王子读给你听", ((TextView) list.getChildAt(0).findViewById(R.id.audio_name_text)).getText().toString());
    }

    @Test
    public void readPopupKeepsItsGroupsAndAsksAgainForAPageMissedOffline() throws Exception {
        server = new TestServer().reply("/read/party/search", "{\"statusCode\":0,\"data\":{\"pages\":3,\"total\":5,\"source\":["
                + "{\"readPartyId\":1,\"title\":\"一起读小王子\"},{\"readPartyId\":2,\"title\":\"玫瑰与狐狸\"}]}}");
        BookDetailActivity activity = openMenu();
        // Position 5 in the function grid opens the read-group popup, a ReadPopup.
        shadowOf((GridView) activity.findViewById(R.id.like_grid)).performItemClick(5);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The network is switched off right after the popup opens, so the first load-more at the
        // list's end finds no network and only shows the check-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_list);
        // The groups arrive and the list's end asks for page 2 while offline.
        waitFor(() -> activity.getString(R.string.request_check_net).equals(latestToast()));

        // Online again, the next load-more asks for page 2, which fails.
        shadowOf(cm).setActiveNetworkInfo(online);
        // From here on the group search answers 500, so the request for page 2 fails.
        server.fail("/read/party/search", 500);
        ((ReadPopup) popup).onLoadMore();
        // Two group searches in all: page 1 when the popup opened and page 2 once online; the
        // offline load-more is expected to have sent nothing.
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("GET /read/party/search")).count() == 2);
        ReadTesting.idleFor(300);

        String last = server.requests.get(server.requests.size() - 1);
        assertTrue(last, last.split("\n")[0].contains("page=2"));
        // The failed page 2 must not hide the groups that are already in the list.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void removingATagSendsTheOthers() throws Exception {
        // All three tags are both offered and already chosen, so the flow layout is expected to
        // hold three children.
        server = new TestServer().reply("/book/manager/tag", "{\"statusCode\":0,\"data\":{"
                + "\"allTag\":[{\"id\":1,\"name\":\"友谊\",\"useCount\":3},{\"id\":2,\"name\":\"童话\",\"useCount\":2},{\"id\":3,\"name\":\"月亮\",\"useCount\":1}],"
                + "\"myTag\":[{\"id\":1,\"name\":\"友谊\"},{\"id\":2,\"name\":\"童话\"},{\"id\":3,\"name\":\"月亮\"}]}}");
        // Position 8 in the function grid opens the tag popup.
        shadowOf((GridView) openMenu().findViewById(R.id.like_grid)).performItemClick(8);
        ViewGroup tags = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.flow_layout);
        waitFor(() -> tags.getChildCount() == 3);
        // Tapping the first child, 友谊, removes a chosen tag and posts the new tag list.
        tags.getChildAt(0).performClick();
        waitFor(() -> server.request("POST /book/manager/tag") != null);

        String sent = URLDecoder.decode(server.request("POST /book/manager/tag"), "UTF-8");
        // In the body, after book id 11, the remaining chosen tags are joined by commas in their
        // order, without the removed one.
        assertEquals("bookId=11&tagName=童话,月亮", sent.split("\n", 2)[1]);
    }

    @Test
    public void aFailedTagAddKeepsTheChosenTags() throws Exception {
        server = new TestServer().reply("/book/manager/tag", "{\"statusCode\":0,\"data\":{"
                + "\"allTag\":[{\"id\":1,\"name\":\"友谊\",\"useCount\":3},{\"id\":2,\"name\":\"童话\",\"useCount\":2},{\"id\":3,\"name\":\"月亮\",\"useCount\":1},{\"id\":4,\"name\":\"勇气\",\"useCount\":1}],"
                + "\"myTag\":[{\"id\":1,\"name\":\"友谊\"},{\"id\":2,\"name\":\"童话\"},{\"id\":3,\"name\":\"月亮\"}]}}");
        shadowOf((GridView) openMenu().findViewById(R.id.like_grid)).performItemClick(8);
        ViewGroup tags = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.flow_layout);
        waitFor(() -> tags.getChildCount() == 4);
        // The tag post now fails with 500, so tapping the fourth tag, 勇气, which is not chosen yet,
        // is expected to show the failure toast.
        server.fail("/book/manager/tag", 500);
        tags.getChildAt(3).performClick();
        waitFor(() -> "操作失败,请稍候重试".equals(ReadTesting.latestToast()));
        // Tapping 月亮 removes it; the second post must carry only 友谊 and 童话, which shows the failed
        // add left 勇气 out of the chosen set.
        tags.getChildAt(2).performClick();
        waitFor(() -> server.requests.stream().filter(r -> r.startsWith("POST /book/manager/tag")).count() == 2);

        // The last recorded request is the second tag post.
        String sent = URLDecoder.decode(server.requests.get(server.requests.size() - 1), "UTF-8");
        assertEquals("bookId=11&tagName=友谊,童话", sent.split("\n", 2)[1]);
    }

    @Test
    public void aTypedTagIsSentWithoutSpaces() throws Exception {
        server = new TestServer().reply("/book/manager/tag", "{\"statusCode\":0,\"data\":{"
                + "\"allTag\":[{\"id\":2,\"name\":\"童话\",\"useCount\":2},{\"id\":4,\"name\":\"勇气\",\"useCount\":1}],"
                + "\"myTag\":[{\"id\":2,\"name\":\"童话\"}]}}");
        // Unlike the other tag tests, this one stores a login and shop before opening the page.
        UserSession.saveLogin(RuntimeEnvironment.getApplication(), "s-1", "t-1");
        UserSession.setShopInfo(RuntimeEnvironment.getApplication(), new Shop());
        shadowOf((GridView) openMenu().findViewById(R.id.like_grid)).performItemClick(8);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup tags = (ViewGroup) content.findViewById(R.id.flow_layout);
        waitFor(() -> tags.getChildCount() == 2);
        ((EditText) content.findViewById(R.id.tag_input)).setText("勇气 ");
        // The input ends in a space; the post must carry 勇气 trimmed and appended after the chosen
        // 童话.
        content.findViewById(R.id.tag_add).performClick();
        waitFor(() -> server.request("POST /book/manager/tag") != null);

        String sent = URLDecoder.decode(server.request("POST /book/manager/tag"), "UTF-8");
        assertEquals("bookId=11&tagName=童话,勇气", sent.split("\n", 2)[1]);
    }

    /** Opens the book from a book list, as BookListActivity does, and taps 点击打开. */
    private BookDetailActivity openMenu() throws Exception {
        // Added to the test's server next to the replies the test registered before calling.
        server.reply("/book/manager/detail", "{\"statusCode\":0,\"data\":{\"borrowBook\":\"\",\"bookRelation\":{\"bookId\":11,\"channelList\":[]},"
                + "\"bookDetail\":{\"bookId\":11,\"titleBook\":\"小王子\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra("id", 11);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.good_name_text);
        waitFor(() -> "小王子".contentEquals(title.getText()));
        // This button shows the menu with the function grid that the tests tap next.
        activity.findViewById(R.id.drag_tips_btn).performClick();
        return activity;
    }
}
