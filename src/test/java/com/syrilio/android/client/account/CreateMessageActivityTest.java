/*
 * Opens the message editor with type 3 and checks the layout for a group message. The title reads
 * as a group send, the receiver row is hidden, and the title, content, tip, preview and publish
 * views are all shown, with the tip's text checked as well.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.message.CreateMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Writing a group message: the form stays on screen while the receiver row is hidden. */
@RunWith(RobolectricTestRunner.class)
public class CreateMessageActivityTest {

    @Test
    public void aGroupMessageShowsTheFormWithoutTheReceiver() {
        // The type extra of 3 is what this test pairs with the group-message layout checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateMessageActivity.class).putExtra("type", 3);
        CreateMessageActivity screen = Robolectric.buildActivity(CreateMessageActivity.class, intent).setup().get();

        assertEquals("群发消息", ((TextView) screen.findViewById(R.id.title_name)).getText().toString());
        assertFalse(screen.findViewById(R.id.message_receive).isShown());
        // isShown needs the view and every ancestor to be visible, so each of these five also
        // proves its container is on screen.
        for (int id : new int[]{R.id.message_title_edit, R.id.message_content_edit, R.id.message_tips1,
                R.id.message_preview, R.id.message_publish}) {
            assertTrue(screen.findViewById(id).isShown());
        }
        assertEquals("接收对象", ((TextView) screen.findViewById(R.id.message_tips1)).getText().toString());
    }
}
