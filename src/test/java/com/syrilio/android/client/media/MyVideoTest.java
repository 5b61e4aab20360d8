/*
 * Tests the my-video list, its reprint editor, category management and the video search, against
 * canned replies. setUp loads a list of two videos and checks row 1. It then taps edit on row 0,
 * builds the editor from the recorded intent and waits until the detail reply has filled the
 * title. Every test starts with both the list and the editor ready. Save tests read the form body
 * recorded for "/wemedia/update". MyAudioActivity and MyVideoActivity hold their categories in
 * static lists that a test overwrites, so tearDown replaces both to stop them reaching later
 * tests.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.media.audio.MyAudioActivity;
import com.syrilio.android.client.ui.media.video.MyVideoActivity;
import com.syrilio.android.client.ui.media.video.MyVideoReprintActivity;
import com.syrilio.android.client.ui.media.video.MyVideoTypeActivity;
import com.syrilio.android.client.ui.media.video.SearchMyVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Job 4, video: a reprinted video of my list is opened in its editor and saved; the categories. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest {

    private TestServer server;
    /**
     * Video list built in setUp; the category tests click on it.
     */
    private MyVideoActivity list;
    /**
     * Editor for video v1, opened from row 0 in setUp.
     */
    private MyVideoReprintActivity editor;
    /**
     * Title field of the editor; setUp waits until it shows "Dino Song".
     */
    private EditText name;

    @Before
    public void setUp() throws Exception {
        // The list reply holds two videos and the detail reply the full record of v1. Its flags
        // (openComment 0, status 1, forShare 0, relMershandise 1) and categoryId c1 are what the
        // save tests expect to see sent back.
        server = new TestServer()
                .reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"wemediaId\":\"v1\",\"title\":\"Dino Song\",\"categoryName\":\"儿歌\",\"wemediaType\":\"2\"},"
                        + "{\"wemediaId\":\"v2\",\"title\":\"Moon Walk\",\"wemediaType\":\"3\"}]}}")
                .reply("/wemedia/detail", "{\"statusCode\":0,\"data\":{\"id\":\"v1\",\"title\":\"Dino Song\",\"categoryId\":\"c1\","
                        + "\"categoryName\":\"儿歌\",\"content\":\"http://v.example/1.mp4\",\"primaryImage\":\"http://v.example/1.jpg\","
                        + "\"openComment\":\"0\",\"status\":\"1\",\"forShare\":\"0\",\"relMershandise\":\"1\"}}");
        MediaUser.login("open");
        list = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ListView videos = list.findViewById(R.id.list);
        // The adapter can be null before the first reply, so the wait checks for it before
        // counting more than one row.
        TestServer.await(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 1);
        // Row 1 is the second entry, "Moon Walk".
        assertEquals("Moon Walk", ((TextView) MediaUser.row(videos, 1).findViewById(R.id.video_name)).getText().toString());

        // Row 0 is v1, the video whose detail the editor loads.
        MediaUser.row(videos, 0).findViewById(R.id.video_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        editor = Robolectric.buildActivity(MyVideoReprintActivity.class, edit).setup().get();
        name = editor.findViewById(R.id.video_name);
        // The editor fills its fields asynchronously from the detail reply.
        TestServer.await(() -> "Dino Song".equals(name.getText().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
        // Fresh empty lists so the categories set by the move test do not carry into later tests.
        MyAudioActivity.categories = new ArrayList<>();
        MyVideoActivity.categories = new ArrayList<>();
    }

    @Test
    public void savesTheEditedVideo() {
        server.reply("/wemedia/update", "{\"statusCode\":0}");
        // The update must send the new title while keeping the id v1 and the category c1 from the
        // detail.
        name.setText("DinoSong2");
        editor.findViewById(R.id.video_complete).performClick();
        // The editor finishes after a successful update.
        TestServer.await(editor::isFinishing);

        String sent = server.request("/wemedia/update");
        assertTrue(sent, sent.contains("wemediaId=v1") && sent.contains("title=DinoSong2") && sent.contains("categoryId=c1"));
        assertEquals(editor.getString(R.string.success_modify), MediaUser.lastToast());
    }

    @Test
    public void savingKeepsTheVideosSettingsAndTheTappedCheckBox() {
        server.reply("/wemedia/update", "{\"statusCode\":0}");
        // Tapping the comment check box flips openComment from the detail's 0 to 1; the other
        // three flags must go out as they were loaded.
        editor.findViewById(R.id.video_visible_comment_check).performClick();
        editor.findViewById(R.id.video_complete).performClick();
        // The wait is for the recorded request, not for the editor to finish.
        TestServer.await(() -> server.request("/wemedia/update") != null);

        String sent = server.request("/wemedia/update");
        assertTrue(sent, sent.contains("openComment=1") && sent.contains("status=1")
                && sent.contains("forShare=0") && sent.contains("relMershandise=1"));
    }

    @Test
    public void categoryManagementOpensTheVideoCategories() {
        // two_linear is the category-management entry on the list.
        list.findViewById(R.id.two_linear).performClick();

        assertEquals(MyVideoTypeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFoundVideoMovesToTheVideoCategoryTheDialogShows() {
        // An audio category ac1 is set next to the video category vc9 to show the dialog lists the
        // video ones: its first row must be "儿歌".
        MyAudioActivity.categories = categories("ac1", "童话");
        MyVideoActivity.categories = categories("vc9", "儿歌");
        // Success reply for the category change that the move sends.
        server.reply("/wemedia/update-cateogry", "{\"statusCode\":0}");
        list.findViewById(R.id.search_linear).performClick();
        // The search screen is built from the intent the list recorded.
        SearchMyVideoActivity search = Robolectric.buildActivity(SearchMyVideoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("Dino");
        search.findViewById(R.id.search_btn).performClick();
        ListView found = search.findViewById(R.id.listView);
        // Header and footer views are taken out of the count, so the condition means both videos
        // are shown.
        TestServer.await(() -> found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() > 1);

        // video_order on row 0 opens the category dialog.
        MediaUser.row(found, 0).findViewById(R.id.video_order).performClick();
        ListView sorts = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        // getView builds the first dialog row; its check box carries the category name.
        CheckBox first = sorts.getAdapter().getView(0, null, sorts).findViewById(R.id.type_name);
        assertEquals("儿歌", first.getText().toString());
        // Checking a category sends the move straight away, with no confirm step.
        first.performClick();
        TestServer.await(() -> server.request("/wemedia/update-cateogry") != null);

        String sent = server.request("/wemedia/update-cateogry");
        // The move must name vc9, the video category.
        assertTrue(sent, sent.contains("categoryId=vc9"));
    }

    /**
     * Builds a one-entry category list with the given id and name, used to replace the static
     * lists.
     */
    private static ArrayList<SortInfo> categories(String id, String name) {
        SortInfo category = new SortInfo();
        category.setId(id);
        category.setName(name);
        ArrayList<SortInfo> categories = new ArrayList<>();
        categories.add(category);
        return categories;
    }

    @Test
    public void anEmptyTitleIsNotSaved() {
        // An empty title must stop the save with a hint toast before any request is made.
        name.setText("");
        editor.findViewById(R.id.video_complete).performClick();

        assertEquals(editor.getString(R.string.active_title_hint), MediaUser.lastToast());
        // Nothing was recorded for the update path.
        assertNull(server.request("/wemedia/update"));
    }

    @Test
    public void theNextPageOfASearchKeepsItsKeywordWhenTheTextIsEdited() {
        // pages 2 in the reply leaves a second page for load-more to ask for.
        server.reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":2,\"source\":[{\"wemediaId\":\"v1\",\"title\":\"Dino Song\"}]}}");
        // Built without an intent, so no extras are passed.
        SearchMyVideoActivity search = Robolectric.buildActivity(SearchMyVideoActivity.class).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("Dino");
        search.findViewById(R.id.search_btn).performClick();
        ListView found = search.findViewById(R.id.listView);
        // One result row besides the footer.
        TestServer.await(() -> found.getAdapter().getCount() - found.getFooterViewsCount() == 1);

        // The text changes after the search; the next page must still use "Dino".
        edit.setText("Moon");
        search.onLoadMore();
        // The lookup is given a fragment of the query, so it matches the second-page request
        // whatever its path.
        TestServer.await(() -> server.request("page=2") != null);

        String sent = server.request("page=2");
        // The keyword goes out as title, and the edited text must not appear.
        assertTrue(sent, sent.contains("title=Dino") && !sent.contains("Moon"));
    }
}
