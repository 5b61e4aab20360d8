/*
 * Robolectric tests for the my-articles list. setUp answers the category and list requests, opens
 * the screen and waits until both articles are bound. The tests check row labels and whether a
 * row's edit button refuses with a toast or starts the editor with the article's media id, which
 * depends on the article's wemediaType. They also cover the batch delete: enter selection, choose
 * all, delete and confirm. One test builds an ArticleAdapter directly to cover an article with no
 * wemediaType at all.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.adapter.media.ArticleAdapter;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.ui.media.article.MyArticleActivity;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Job 3: my articles: the list, opening one of mine in the editor, and deleting a batch. */
@RunWith(RobolectricTestRunner.class)
public class MyArticleTest {

    private TestServer server;
    private MyArticleActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // a1 has wemediaType "1" and a2 has "2"; the two edit outcomes below follow from these
        // values.
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":[{\"id\":\"c1\",\"name\":\"童话\"}]}")
                .reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"wemediaId\":\"a1\",\"title\":\"小熊过河\",\"categoryName\":\"童话\",\"wemediaType\":\"1\",\"pageVisit\":\"7\"},"
                        + "{\"wemediaId\":\"a2\",\"title\":\"月亮的味道\",\"categoryName\":\"绘本\",\"wemediaType\":\"2\"}]}}");
        MediaUser.login("open");
        activity = Robolectric.buildActivity(MyArticleActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        // A count above one means both rows are bound.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsMyArticlesOpensMineAndDeletesTheChosen() {
        View row = MediaUser.row(list, 1);
        assertEquals("月亮的味道", ((TextView) row.findViewById(R.id.article_name)).getText().toString());
        // wemediaType "2" gives this source label, and the row's edit button only shows a toast.
        assertEquals("转载", ((TextView) row.findViewById(R.id.article_from)).getText().toString());
        row.findViewById(R.id.edit_linear).performClick();
        assertEquals("引用文章无法编辑", MediaUser.lastToast());

        // Row 0, of type "1", starts the editor, and the Intent carries a1 under "media_id".
        MediaUser.row(list, 0).findViewById(R.id.edit_linear).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("a1", edit.getStringExtra("media_id"));

        server.reply("/wemedia/batch-delete-wemedia", "{\"statusCode\":0}");
        // three_linear is clicked before select_all_cb and delete_btn. The delete then waits on
        // the confirm dialog's ok button.
        activity.findViewById(R.id.three_linear).performClick();
        activity.findViewById(R.id.select_all_cb).performClick();
        activity.findViewById(R.id.delete_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        // The request is awaited first, then the success toast shown for its reply.
        TestServer.await(() -> server.request("/wemedia/batch-delete-wemedia") != null);
        TestServer.await(() -> activity.getString(R.string.success_delete).equals(MediaUser.lastToast()));
    }

    @Test
    public void deletingWithNoneChosenIsRefused() {
        activity.findViewById(R.id.three_linear).performClick();
        // With nothing chosen, delete_btn is expected to toast please_choose_article and send
        // nothing.
        activity.findViewById(R.id.delete_btn).performClick();

        assertEquals(activity.getString(R.string.please_choose_article), MediaUser.lastToast());
        assertNull(server.request("/wemedia/batch-delete-wemedia"));
    }

    @Test
    public void anArticleWithNoSourceTypeOpensInTheEditor() {
        MediaArticle article = new MediaArticle();
        article.setWemediaId("a3");
        article.setTitle("星星的家");
        ArrayList<MediaArticle> articles = new ArrayList<>();
        articles.add(article);
        // The adapter gets a single article whose wemediaType was never set. Its edit button must
        // start the editor like a type "1" article, not refuse like the type "2" one.
        new ArticleAdapter(activity, articles).getView(0, null, list)
                .findViewById(R.id.edit_linear).performClick();

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("a3", edit.getStringExtra("media_id"));
    }
}
