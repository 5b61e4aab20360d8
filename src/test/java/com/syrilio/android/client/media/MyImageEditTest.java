/*
 * Robolectric tests for the image editor opened on an existing image. setUp answers the detail
 * request for i1, opens the editor with from 2 and media_id i1, and waits until the name field
 * holds the loaded title "Forest". One test renames and saves, then checks the update's fields.
 * The other clears the author and checks that the save is refused with a toast and no request.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.image.MyImageEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5, edit my image: one of my images is loaded, renamed and saved. */
@RunWith(RobolectricTestRunner.class)
public class MyImageEditTest {

    private TestServer server;
    private MyImageEditActivity activity;
    private EditText name;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().reply("/wemedia/detail", "{\"statusCode\":0,\"data\":{\"id\":\"i1\",\"title\":\"Forest\","
                + "\"author\":\"Ann\",\"categoryId\":\"c1\",\"categoryName\":\"封面\",\"primaryImage\":\"http://m.example/i1.jpg\"}}");
        MediaUser.login("open");
        // As my image list opens it: from 2 with the image's id.
        Intent intent = new Intent(MediaUser.context(), MyImageEditActivity.class).putExtra("from", 2).putExtra("media_id", "i1");
        activity = Robolectric.buildActivity(MyImageEditActivity.class, intent).setup().get();
        name = activity.findViewById(R.id.name_edit);
        // Waiting for the name shows the detail has been bound, so author_edit already holds "Ann"
        // when a test starts.
        TestServer.await(() -> "Forest".equals(name.getText().toString()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savesTheRenamedImage() {
        server.reply("/wemedia/update", "{\"statusCode\":0}");
        name.setText("Forest2");
        activity.findViewById(R.id.complete_btn).performClick();
        TestServer.await(() -> server.request("/wemedia/update") != null);

        String sent = server.request("/wemedia/update");
        // The loaded primaryImage URL is sent back with the new title; only its http prefix is
        // checked.
        assertTrue(sent, sent.contains("wemediaId=i1") && sent.contains("title=Forest2") && sent.contains("primaryImage=http"));
    }

    @Test
    public void anImageWithoutAnAuthorIsNotSaved() {
        ((EditText) activity.findViewById(R.id.author_edit)).setText("");
        activity.findViewById(R.id.complete_btn).performClick();

        assertEquals(activity.getString(R.string.please_author_hint), MediaUser.lastToast());
        // No update request was recorded, so the check happens before sending.
        assertNull(server.request("/wemedia/update"));
    }
}
