/*
 * Drives the article editors through AppRun against a TestServer, with a cover picture written to
 * a temporary folder. A theme and cover are chosen, the text is written in the rich-text editor
 * and brought back, goods and inserts are picked from their lists, and the decoded publish request
 * is checked for each field. Each test builds its own server and run and the @After method stops
 * both, run first.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.media.article.ArticleEditActivity;
import com.syrilio.android.client.ui.media.article.MyArticleEditActivity;
import com.syrilio.android.client.view.richtext.RichEditor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;

/**
 * Writing a new article: its text, written in the rich-text editor, comes back and is published;
 * in the studio's editor, the goods and inserts picked for it are listed and published with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditTest {

    /**
     * Gives each test a fresh temporary folder for the cover file, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Assigned inside each test because every test needs different replies.
     */
    private TestServer server;
    private AppRun run;

    @After
    public void tearDown() {
        // The run is stopped before the server it talks to.
        run.stop();
        server.stop();
    }

    @Test
    public void theTextWrittenInTheEditorIsPublished() throws Exception {
        // Two themes (c1, c2), an upload reply in the status/body shape carrying the image
        // address, and an empty successful publish reply.
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":["
                        + "{\"id\":\"c1\",\"name\":\"童话\"},{\"id\":\"c2\",\"name\":\"科普\"}]}")
                .reply("/wemedia-image/add-image-from-upload",
                        "{\"status\":\"200\",\"body\":{\"uploadImagePathDomain\":\"http://img.example/a.jpg\"}}")
                .reply("/wemedia/add", "{\"status\":\"200\",\"body\":{}}");
        MediaUser.login("open");
        // AppRun starts screens and follows which one is on top as screens open and close.
        run = new AppRun(server);
        // As the article manager opens it for an article of one's own.
        Activity screen = run.start(new Intent(MediaUser.context(), ArticleEditActivity.class).putExtra("from", 1));
        ((EditText) screen.findViewById(R.id.title_edit)).setText("小熊过河");
        ((EditText) screen.findViewById(R.id.author_edit)).setText("林");
        ((EditText) screen.findViewById(R.id.source_edit)).setText("原创");
        ((EditText) screen.findViewById(R.id.overview_edit)).setText("一只小熊");
        // On this screen the cover is picked through add_image; the upload is waited for before
        // going on.
        chooseThemeAndPickCover(screen, R.id.add_image);
        run.settleUntil(() -> server.request("add-image-from-upload") != null);

        screen.findViewById(R.id.content_linear).performClick();
        run.settle();
        // Tapping the content row must open RichEditActivity on top.
        assertTrue(run.top() instanceof RichEditActivity);
        ((RichEditor) run.top().findViewById(R.id.edit_content)).setHtml("<p>小熊走到河边</p>");
        // Saving in the editor returns to the article screen with the text.
        run.top().findViewById(R.id.titlebar_tonglif_save).performClick();
        run.settle();

        assertTrue(run.top() == screen);
        // The article screen shows the text without its paragraph tags.
        assertEquals("小熊走到河边", ((TextView) screen.findViewById(R.id.content_text)).getText().toString());
        screen.findViewById(R.id.article_complete).performClick();
        run.settleUntil(() -> server.request("/wemedia/add") != null);
        String sent = URLDecoder.decode(server.request("/wemedia/add"), "UTF-8");
        // categoryId c1 is the first theme chosen, and primaryImage is the address from the upload
        // reply.
        assertTrue(sent, sent.contains("content=<p>小熊走到河边</p>") && sent.contains("categoryId=c1")
                && sent.contains("primaryImage=http://img.example/a.jpg"));
    }

    @Test
    public void theGoodAndTheInsertPickedForANewArticleAreListedAndPublished() throws Exception {
        // Here the upload reply uses the statusCode/data shape with wemediaImageUrl. It also lists
        // two goods (501, 502) and two articles (a1, a2) for picking.
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":[{\"id\":\"c1\",\"name\":\"童话\"}]}")
                .reply("/wemedia-image/add-image-from-upload",
                        "{\"statusCode\":0,\"data\":{\"wemediaImageUrl\":\"http://img.example/a.jpg\"}}")
                .reply("/merchandise/manager/up-shelves", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"merchandiseId\":1,\"shopMerchandiseId\":501,\"name\":\"恐龙百科\",\"price\":3900},"
                        + "{\"merchandiseId\":2,\"shopMerchandiseId\":502,\"name\":\"格林童话全集\",\"price\":2500}]}}")
                .reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"type\":1,\"wemediaId\":\"a1\",\"title\":\"小熊过河\",\"wemediaType\":\"1\"},"
                        + "{\"type\":1,\"wemediaId\":\"a2\",\"title\":\"会飞的鲸鱼\",\"wemediaType\":\"1\"}]}}")
                .reply("/wemedia/add", "{\"statusCode\":0}");
        MediaUser.login("open");
        run = new AppRun(server);
        // As 我的文章's 新建 opens it.
        Activity screen = run.start(new Intent(MediaUser.context(), MyArticleEditActivity.class).putExtra("from", 1));
        ((EditText) screen.findViewById(R.id.title_edit)).setText("小熊过河");
        // This screen's cover view is layer_image, and the pick leads to a screen that must be
        // saved before the upload.
        chooseThemeAndPickCover(screen, R.id.layer_image);
        run.settle();
        run.top().findViewById(R.id.gl_modify_avatar_save).performClick();
        run.settleUntil(() -> server.request("add-image-from-upload") != null);
        screen.findViewById(R.id.content_linear).performClick();
        run.settle();
        ((RichEditor) run.top().findViewById(R.id.edit_content)).setHtml("<p>小熊走到河边</p>");
        // This editor saves through title_save rather than the other screen's save button.
        run.top().findViewById(R.id.title_save).performClick();
        run.settle();

        screen.findViewById(R.id.add_good).performClick();
        run.settle();
        // Inserts the second good, 格林童话全集 with shopMerchandiseId 502, then goes back.
        MediaUser.row(run.top().findViewById(R.id.good_list), 1).findViewById(R.id.goods_insert_image).performClick();
        run.top().findViewById(R.id.title_back).performClick();
        run.settle();
        screen.findViewById(R.id.add_material).performClick();
        run.settle();
        // Inserts the second article, 会飞的鲸鱼 with wemediaId a2, then goes back.
        MediaUser.row(run.top().findViewById(R.id.media_list), 1).findViewById(R.id.article_insert_image).performClick();
        run.top().findViewById(R.id.title_back).performClick();
        run.settle();

        assertTrue(run.top() == screen);
        ListView picked = screen.findViewById(R.id.listView);
        // Exactly the two picks are listed. The names are joined so the check does not depend on
        // their order.
        assertEquals(2, picked.getAdapter().getCount());
        String names = ((TextView) MediaUser.row(picked, 0).findViewById(R.id.media_name)).getText() + ","
                + ((TextView) MediaUser.row(picked, 1).findViewById(R.id.media_name)).getText();
        assertTrue(names, names.contains("格林童话全集") && names.contains("会飞的鲸鱼"));
        screen.findViewById(R.id.article_complete).performClick();
        run.settleUntil(() -> server.request("/wemedia/add") != null);
        String sent = URLDecoder.decode(server.request("/wemedia/add"), "UTF-8");
        // The publish must carry the ids of the picks (502 and a2), not the first entries 501 and
        // a1.
        assertTrue(sent, sent.contains("shopMerchandiseIds=502") && sent.contains("wemediaIds=a2")
                && sent.contains("primaryImage=http://img.example/a.jpg"));
    }

    @Test
    public void aGoodWithADollarSignInItsNameIsInsertedIntoTheText() throws Exception {
        // The only good's name contains "$9.9"; no upload or publish reply is needed because
        // nothing is published.
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":[{\"id\":\"c1\",\"name\":\"童话\"}]}")
                .reply("/merchandise/manager/up-shelves", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                        + "{\"merchandiseId\":1,\"shopMerchandiseId\":501,\"name\":\"恐龙百科 特价$9.9\",\"price\":990,"
                        + "\"pictureUrls\":\"http://img.example/d.jpg\"}]}}");
        MediaUser.login("open");
        run = new AppRun(server);
        Activity screen = run.start(new Intent(MediaUser.context(), MyArticleEditActivity.class).putExtra("from", 1));
        screen.findViewById(R.id.content_linear).performClick();
        run.settle();
        Activity editor = run.top();
        // The good is picked from inside the rich-text editor, and the pick must return to that
        // editor.
        editor.findViewById(R.id.edit_good).performClick();
        run.settle();
        MediaUser.row(run.top().findViewById(R.id.good_list), 0).findViewById(R.id.goods_insert_image).performClick();
        run.settle();

        assertTrue(run.top() == editor);
        String html = ((RichEditor) editor.findViewById(R.id.edit_content)).getHtml();
        // The name must appear unchanged, dollar sign included, wrapped in a paragraph of the
        // editor's HTML.
        assertTrue(html, html.contains("<p>恐龙百科 特价$9.9</p>"));
    }

    private File picture() throws Exception {
        // TemporaryFolder.newFile throws if cover.png already exists, so this can be called once
        // per test.
        File file = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 20x20 ARGB PNG at quality 100 as a small real image for the pick.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first search returning the view itself if it is a CompoundButton, else the first one
     * among its descendants, else null.
     */
    private static View checkBox(View view) {
        if (view instanceof CompoundButton) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = checkBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the first theme and picks a cover picture from the gallery through the cover view. */
    private void chooseThemeAndPickCover(Activity screen, int coverId) throws Exception {
        screen.findViewById(R.id.theme_linear).performClick();
        // The theme list is read from the latest dialog, which the click above opened.
        ListView themes = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        // Checks the first theme by clicking its check box; in the first test that is c1.
        checkBox(themes.getAdapter().getView(0, null, themes)).performClick();
        screen.findViewById(coverId).performClick();
        // The cover click opens a popup whose pick-photo button starts the gallery request.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        run.settle();
        // Delivers RESULT_OK with the picture's file URI as the answer to that ACTION_PICK request
        // for external images.
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
    }
}
