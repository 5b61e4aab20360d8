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

/** Writing a new article: its text, written in the rich-text editor, comes back and is published. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestServer server;
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
        server.stop();
    }

    @Test
    public void theTextWrittenInTheEditorIsPublished() throws Exception {
        server = new TestServer()
                .reply("/wemedia/list-category", "{\"statusCode\":0,\"data\":["
                        + "{\"id\":\"c1\",\"name\":\"童话\"},{\"id\":\"c2\",\"name\":\"科普\"}]}")
                .reply("/wemedia-image/add-image-from-upload",
                        "{\"status\":\"200\",\"body\":{\"uploadImagePathDomain\":\"http://img.example/a.jpg\"}}")
                .reply("/wemedia/add", "{\"status\":\"200\",\"body\":{}}");
        MediaUser.login("open");
        run = new AppRun(server);
        // As the article manager opens it for an article of one's own.
        Activity screen = run.start(new Intent(MediaUser.context(), ArticleEditActivity.class).putExtra("from", 1));
        ((EditText) screen.findViewById(R.id.title_edit)).setText("小熊过河");
        ((EditText) screen.findViewById(R.id.author_edit)).setText("林");
        ((EditText) screen.findViewById(R.id.source_edit)).setText("原创");
        ((EditText) screen.findViewById(R.id.overview_edit)).setText("一只小熊");
        screen.findViewById(R.id.theme_linear).performClick();
        ListView themes = ShadowDialog.getLatestDialog().findViewById(R.id.sort_list);
        checkBox(themes.getAdapter().getView(0, null, themes)).performClick();
        screen.findViewById(R.id.add_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        run.settle();
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        run.settleUntil(() -> server.request("add-image-from-upload") != null);

        screen.findViewById(R.id.content_linear).performClick();
        run.settle();
        assertTrue(run.top() instanceof RichEditActivity);
        ((RichEditor) run.top().findViewById(R.id.edit_content)).setHtml("<p>小熊走到河边</p>");
        run.top().findViewById(R.id.titlebar_tonglif_save).performClick();
        run.settle();

        assertTrue(run.top() == screen);
        assertEquals("小熊走到河边", ((TextView) screen.findViewById(R.id.content_text)).getText().toString());
        screen.findViewById(R.id.article_complete).performClick();
        run.settleUntil(() -> server.request("/wemedia/add") != null);
        String sent = URLDecoder.decode(server.request("/wemedia/add"), "UTF-8");
        assertTrue(sent, sent.contains("content=<p>小熊走到河边</p>") && sent.contains("categoryId=c1")
                && sent.contains("primaryImage=http://img.example/a.jpg"));
    }

    private File picture() throws Exception {
        File file = folder.newFile("cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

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
}
