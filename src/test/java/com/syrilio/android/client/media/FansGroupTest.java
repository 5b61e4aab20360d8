/*
 * Exercises the fans group screen against canned replies: setup lists two groups with their fan
 * counts and waits until both rows are shown. One test opens a group and adds a new one through
 * the name dialog, one checks that an empty name is refused before any request, and one reloads a
 * list whose group has no id and checks that completing edit mode leaves no loading dialog up. The
 * tests check the fields sent by reading the request body the server recorded.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.fans.FansGroupActivity;
import com.syrilio.android.client.ui.media.fans.FansListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 8, fans groups: the groups with their counts, opening one, and adding a group. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupTest {

    private TestServer server;
    private FansGroupActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Counts arrive as strings; a row shows its count in parentheses, so "3" becomes "(3)".
        server = new TestServer().reply("/fans/group/list-with-count", "{\"statusCode\":0,\"data\":["
                + "{\"id\":\"g1\",\"name\":\"老读者\",\"sort\":1,\"count\":\"3\"},{\"id\":\"g2\",\"name\":\"新朋友\",\"sort\":2,\"count\":\"0\"}]}");
        MediaUser.login("open");
        activity = Robolectric.buildActivity(FansGroupActivity.class).setup().get();
        list = activity.findViewById(R.id.listview);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensAGroupAndAddsOne() {
        View row = MediaUser.row(list, 0);
        assertEquals("(3)", ((TextView) row.findViewById(R.id.category_number)).getText().toString());
        // Positions count the header views, so the first group sits at getHeaderViewsCount(); its
        // opened intent must name g1.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FansListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g1", opened.getStringExtra("category_id"));

        // Registered before the dialog's OK sends the add.
        server.reply("/fans/group/add", "{\"statusCode\":0}");
        activity.findViewById(R.id.newly_build_linear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_content)).setText("VIP");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestServer.await(() -> activity.getString(R.string.success_option).equals(MediaUser.lastToast()));
        String sent = server.request("/fans/group/add");
        // Two groups are listed before the add, and the request must carry sort=2 with the typed
        // name.
        assertTrue(sent, sent.contains("name=VIP") && sent.contains("sort=2"));
    }

    @Test
    public void aGroupWithoutANameIsNotAdded() {
        activity.findViewById(R.id.newly_build_linear).performClick();
        // The name field is left empty, so OK must stop at a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();

        assertEquals(activity.getString(R.string.classification_name_null), MediaUser.lastToast());
        // A null request means the add endpoint was never called.
        assertNull(server.request("/fans/group/add"));
    }

    @Test
    public void completingWithNoGroupIdsLeavesNoLoadingDialog() {
        // The only group has no id, so edit mode has no group ids to send when completed.
        server.reply("/fans/group/list-with-count", "{\"statusCode\":0,\"data\":[{\"name\":\"老读者\",\"sort\":1,\"count\":\"3\"}]}");
        FansGroupActivity noIds = Robolectric.buildActivity(FansGroupActivity.class).setup().get();
        ListView rows = noIds.findViewById(R.id.listview);
        TestServer.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        noIds.findViewById(R.id.edit_linear).performClick();
        // With nothing to send, completing must not leave the loading dialog showing; the latest
        // dialog is expected closed.
        noIds.findViewById(R.id.complete_button).performClick();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
