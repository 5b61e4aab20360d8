/*
 * Tests the dialog fragment that adds a shop category. setUp shows the fragment in a bare
 * FragmentActivity, idles the main looper so the dialog exists, and keeps the dialog. Each
 * category passed to onCategoryAdded is collected into added. One test has the server return id 31
 * and expects the listener to get that id and the typed name, the request to carry the URL-encoded
 * name and comment, and a success toast. The other expects a name of only spaces to produce a
 * prompt and no request.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.SortInfo;
import com.syrilio.android.client.ui.fragment.SortAddFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Goods: a shop category is added from the category dialog of the goods category screen. */
@RunWith(RobolectricTestRunner.class)
public class SortAddFragmentTest {

    private static final String PATH = "/shop-category/manager/add-category";
    private TestServer server;
    /**
     * Collects every category reported as added; updated categories are ignored by the listener
     * below.
     */
    private final List<SortInfo> added = new ArrayList<>();
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SortAddFragment fragment = new SortAddFragment();
        // The arguments bundle is set but holds no keys.
        fragment.setArguments(new Bundle());
        fragment.setListener(new SortAddFragment.OnSortListener() {
            @Override
            public void onCategoryAdded(SortInfo sort) {
                added.add(sort);
            }

            @Override
            public void onCategoryUpdated(SortInfo sort) {
            }
        });
        fragment.show(host.getSupportFragmentManager(), "add");
        // show() commits the fragment transaction asynchronously; idling the main looper runs it
        // so getDialog() returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = fragment.getDialog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addsTheCategory() throws Exception {
        server.reply(PATH, "{\"statusCode\":0,\"data\":{\"shopCategoryId\":31,\"shareUrl\":\"http://shop.example/c/31\"}}");
        ((EditText) dialog.findViewById(R.id.dialog_content)).setText("Picture books");
        ((EditText) dialog.findViewById(R.id.dialog_content_desc)).setText("for the young");
        dialog.findViewById(R.id.dialog_ok).performClick();
        TestServer.await(() -> !added.isEmpty());

        // The numeric shopCategoryId 31 from the reply reaches the listener as the string "31".
        assertEquals("31", added.get(0).getId());
        assertEquals("Picture books", added.get(0).getName());
        String sent = server.request(PATH);
        // Spaces in both fields are encoded as %20 in the recorded request, not as +.
        assertTrue(sent, sent.contains("categoryName=Picture%20books") && sent.contains("comment=for%20the%20young"));
        assertEquals("添加成功", ShopToast.last());
    }

    @Test
    public void aBlankNameIsNotSent() throws Exception {
        ((EditText) dialog.findViewById(R.id.dialog_content)).setText("  ");
        // There is no wait here: the check of a blank name is expected to show its prompt
        // synchronously on the click, and no request may be sent at all.
        dialog.findViewById(R.id.dialog_ok).performClick();

        assertEquals("请输入分类名称", ShopToast.last());
        // A null request means the server recorded nothing for this path.
        assertTrue(server.request(PATH) == null);
    }
}
