/*
 * Robolectric tests for the article editor opened on an existing article. setUp answers the detail
 * request, then opens the editor the way the article list does (from 2, media_id a1). It waits
 * until the loaded title is in the title field, so every test starts from a filled form. The tests
 * then change the form, press complete, and check the update request's fields, the success toast,
 * or that nothing was sent.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3, edit my article: one of my articles is loaded into the editor, changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class MyArticleEditTest {

    private TestServer server;
    private MyArticleEditActivity activity;
    private EditText title;

    @Before
    public void setUp() throws Exception {
        // The detail reply fixes the values the update is later checked against: id a1, category
        // c1, status "1" and openComment "0".
        server = new TestServer().reply("/wemedia/detail", "{\"statusCode\":0,\"data\":{\"id\":\"a1\",\"title\":\"BearCrossing\","
                + "\"categoryId\":\"c1\",\"categoryName\":\"童话\",\"primaryImage\":\"http://m.example/a1.jpg\",\"content\":\"<p>Once</p>\","
                + "\"wemediaType\":\"1\",\"status\":\"1\",\"showShop\":\"1\",\"openComment\":\"0\","
                + "\"shopMerchandiseList\":[],\"wemediaList\":[],\"bookList\":[]}}");
        MediaUser.login("open");
        // As my article list opens it: from 2 with the article's media id.
        Intent intent = new Intent(MediaUser.context(), MyArticleEditActivity.class).putExtra("from", 2).putExtra("media_id", "a1");
        activity = Robolectric.buildActivity(MyArticleEditActivity.class, intent).setup().get();
        title = activity.findViewById(R.id.title_edit);
        // Waiting for the title shows that the detail reply has been bound to the form before any
        // test edits it.
        TestServer.await(() -> "BearCrossing".equals(title.getText().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savesTheChangedArticle() {
        // The detail was requested by the media id passed in the Intent.
        assertTrue(server.request("/wemedia/detail").contains("wemediaId=a1"));
        server.reply("/wemedia/update", "{\"statusCode\":0}");
        title.setText("BearCrossing2");
        activity.findViewById(R.id.article_complete).performClick();
        TestServer.await(() -> activity.getString(R.string.success_modify).equals(MediaUser.lastToast()));

        String sent = server.request("/wemedia/update");
        // Untouched fields such as categoryId c1 are sent back as loaded, alongside the changed
        // title.
        assertTrue(sent, sent.contains("wemediaId=a1") && sent.contains("title=BearCrossing2") && sent.contains("categoryId=c1"));
    }

    @Test
    public void hidingTheArticleInTheSettingsKeepsItsCommentsOff() {
        server.reply("/wemedia/update", "{\"statusCode\":0}");
        activity.findViewById(R.id.article_setting).performClick();
        // Choosing audio_visible_out in the settings dialog is expected to turn the loaded status
        // "1" into 0. The loaded openComment "0" must still be sent as 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.audio_visible_out).performClick();
        activity.findViewById(R.id.article_complete).performClick();
        // Waits only for the request; the toast for its reply is not checked here.
        TestServer.await(() -> server.request("/wemedia/update") != null);

        String sent = server.request("/wemedia/update");
        assertTrue(sent, sent.contains("status=0") && sent.contains("openComment=0"));
    }

    @Test
    public void anEmptyTitleIsNotSaved() {
        title.setText("");
        activity.findViewById(R.id.article_complete).performClick();

        assertEquals(activity.getString(R.string.article_title_hint), MediaUser.lastToast());
        // The empty title is refused with a toast before any update request is recorded.
        assertNull(server.request("/wemedia/update"));
    }
}
