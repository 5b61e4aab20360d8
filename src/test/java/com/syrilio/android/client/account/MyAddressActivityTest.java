/*
 * Checks the address screen against /deliver/address: rows drawn from the reply, deleting one
 * through the confirm dialog, pressing the default label on a reused row, and the error view on a
 * failed status. Tests build MyAddressActivity and settle. They then draw rows straight from the
 * ListView's adapter with the row helper and click views in them as a user would.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.personal.MyAddressActivity;
import com.syrilio.android.client.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The delivery addresses: listed from the server, one deleted after the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {
    /**
     * Two addresses: id 11 is the default (isDefault 1) and id 12 is not; tests rely on row 0
     * being 11 and row 1 being 12.
     */
    private static final String TWO = "{\"statusCode\":0,\"data\":["
            + "{\"id\":11,\"contact\":\"王小明\",\"mobile\":\"13800138000\",\"areatext\":\"北京朝阳区\",\"address\":\"花园路1号\",\"isDefault\":1},"
            + "{\"id\":12,\"contact\":\"李小红\",\"mobile\":\"13900139000\",\"areatext\":\"上海浦东新区\",\"address\":\"世纪大道2号\",\"isDefault\":0}]}";
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Passing null as the old view makes the adapter build a new row on each call, detached from
     * the screen's list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheAddressesAndDeletesOneAfterTheConfirmation() {
        server.reply("/deliver/address", TWO).reply("/deliver/remove", "{\"statusCode\":0}");
        MyAddressActivity screen = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        AccountScreens.settle(1500);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("李小红", ((TextView) row(list, 1).findViewById(R.id.consignee_text)).getText().toString());

        // Delete on row 1 targets 李小红, id 12, and first opens a confirmation.
        row(list, 1).findViewById(R.id.delete_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // Confirming with ok is what sends the removal.
        confirm.findViewById(R.id.ok).performClick();
        AccountScreens.settle(1500);

        String remove = server.request("/deliver/remove");
        assertNotNull(remove);
        // The removal must go out as a POST.
        assertTrue(remove, remove.startsWith("POST"));
        // The deleted row is gone from the list once the reply is handled.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.success_delete), AccountScreens.toast());
    }

    @Test
    public void aReusedRowShowingTheDefaultAddressSetsNoOtherAddressAsDefault() {
        server.reply("/deliver/address", TWO).reply("/deliver/address/default/12", "{\"statusCode\":0}");
        MyAddressActivity screen = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        AccountScreens.settle(1500);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The list reuses the row it drew for 李小红 (not the default) to show 王小明 (the default).
        View reused = list.getAdapter().getView(0, row(list, 1), list);
        // The reused row must show the default label for 王小明, not keep what it showed for 李小红.
        assertEquals("默认地址", ((TextView) reused.findViewById(R.id.default_text)).getText().toString());

        reused.findViewById(R.id.default_text).performClick();
        AccountScreens.settle(500);
        // No request for id 12 shows the click acted on the address the row now shows (the
        // default), not the one it was first drawn for.
        assertNull(server.request("/deliver/address/default/12"));
    }

    @Test
    public void aFailedListShowsTheErrorView() {
        server.reply("/deliver/address", "{\"statusCode\":2,\"msg\":\"busy\"}");
        MyAddressActivity screen = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        AccountScreens.settle(1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.common_error).getVisibility());
    }
}
