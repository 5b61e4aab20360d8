/*
 * Drives the rich editor's link dialog through Robolectric against a local TestServer that answers
 * the link's path with an empty JSON object. The test fills the dialog, presses OK so the app
 * requests the link, then presses cancel before that answer is handled. It then drains the main
 * looper and reads the editor's HTML to show that no link went in.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.common.RichEditActivity;
import com.syrilio.android.client.view.richtext.RichEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rich editor's link dialog: a link is inserted only while the dialog is still open. */
@RunWith(RobolectricTestRunner.class)
public class LinkAddFragmentTest {

    private final TestServer server;

    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server with the /page
     * reply already registered.
     */
    public LinkAddFragmentTest() throws Exception {
        server = new TestServer().reply("/page", "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLinkCancelledWhileItIsCheckedIsNotInserted() throws Exception {
        RichEditActivity screen = Robolectric.buildActivity(RichEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RichEditActivity.class).putExtra("from", 103)).setup().get();
        screen.findViewById(R.id.edit_link).performClick();
        // The dialog fragment is added through a posted transaction; idling the paused main looper
        // commits it so findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LinkAddFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.dialog_content)).setText("小熊的家");
        ((EditText) dialog.findViewById(R.id.dialog_link)).setText(System.getProperty("syrilio.server") + "/page");

        dialog.findViewById(R.id.dialog_ok).performClick();
        // Cancel comes right after OK, while the app's request for the link is still outstanding.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        TestServer.await(() -> server.request("/page") != null);
        // await only proves the request reached the server. The pause and the idle after it let
        // any reply posted back to the main thread run before the HTML is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        String html = ((RichEditor) screen.findViewById(R.id.edit_content)).getHtml();
        assertFalse(html, html.contains("/page"));
    }
}
