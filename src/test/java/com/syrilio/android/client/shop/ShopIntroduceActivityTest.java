/*
 * Walks the shop introduction screen through one full edit. The screen opens with HTML from the
 * intent and shows it as plain text. A tap opens the rich-text editor, and the editor's save
 * returns the new HTML to the screen. The screen's save button then posts that HTML to the server.
 * AppRun drives the activity stack, and settle lets pending work and newly started activities run
 * before the top activity is checked.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.RichEditActivity;
import com.syrilio.android.client.ui.shop.ShopIntroduceActivity;
import com.syrilio.android.client.view.richtext.RichEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

/** The shop's introduction: written in the rich-text editor, it comes back and is saved. */
@RunWith(RobolectricTestRunner.class)
public class ShopIntroduceActivityTest {

    private TestServer server;
    private AppRun run;

    @After
    public void tearDown() {
        run.stop();
        server.stop();
    }

    @Test
    public void theTextWrittenInTheEditorIsSaved() throws Exception {
        server = new TestServer().reply("/shop/manager/basic/intro", "{\"statusCode\":0}");
        run = new AppRun(server);
        Activity screen = run.start(new Intent(RuntimeEnvironment.getApplication(), ShopIntroduceActivity.class)
                .putExtra("shopInfo", "<p>绘本小店</p>"));
        // The HTML tags from the intent extra are stripped and only the text is shown.
        assertEquals("绘本小店", ((TextView) screen.findViewById(R.id.introduce_text)).getText().toString());

        screen.findViewById(R.id.introduce_linear).performClick();
        run.settle();
        // The tap must have opened the editor as the topmost activity; without settle the new
        // activity would not be running yet.
        assertTrue(run.top() instanceof RichEditActivity);
        ((RichEditor) run.top().findViewById(R.id.edit_content)).setHtml("<p>绘本和童书</p>");
        run.top().findViewById(R.id.titlebar_tonglif_save).performClick();
        run.settle();

        // After the editor saves it has finished, and the original screen instance is back on top
        // rather than a new copy.
        assertTrue(run.top() == screen);
        assertEquals("绘本和童书", ((TextView) screen.findViewById(R.id.introduce_text)).getText().toString());
        screen.findViewById(R.id.save_btn).performClick();
        // The save request is sent asynchronously, so the run keeps settling until the server has
        // recorded it.
        run.settleUntil(() -> server.request("/shop/manager/basic/intro") != null);
        // The body is form-URL-encoded; decoding it lets the raw HTML be compared, and endsWith
        // requires content to be the last parameter.
        String sent = URLDecoder.decode(server.request("/shop/manager/basic/intro"), "UTF-8");
        assertTrue(sent, sent.endsWith("content=<p>绘本和童书</p>"));
    }
}
