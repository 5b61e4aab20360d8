/*
 * Opens the share panel with a title, content and link in its intent and drives its grid of share
 * targets by position. The first item, with no WeChat on the test device, shows a download toast.
 * The item at position 5 puts the link on the clipboard and shows a copy toast, leaving the panel
 * open. With null content the panel finishes as soon as it is set up.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.common.ShareActivity;
import com.syrilio.android.client.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share panel: WeChat is not installed here, so it says so; copying the link works. */
@RunWith(RobolectricTestRunner.class)
public class CommonShareActivityTest {

    private ShareActivity open(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_title", "小熊的书架")
                .putExtra("share_content", content)
                .putExtra("share_url", "http://127.0.0.1/shop/7");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void wechatIsNotInstalledAndTheLinkIsCopied() {
        // The content carries HTML tags and an entity, so the panel is exercised with markup in
        // its text.
        ShareActivity share = open("<p>好书&nbsp;推荐</p>");
        GridView grid = (GridView) share.findViewById(R.id.pop_list);
        // The grid holds eight targets, and the positions 0 and 5 used below depend on their
        // order.
        assertEquals(8, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        assertEquals(share.getString(R.string.please_download_wechat), AccountScreens.toast());

        grid.performItemClick(null, 5, 5);
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/shop/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(share.getString(R.string.success_copy), AccountScreens.toast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void nothingToShareClosesThePanel() {
        // Only the content is null here; the title and link are still set.
        assertTrue(open(null).isFinishing());
    }
}
