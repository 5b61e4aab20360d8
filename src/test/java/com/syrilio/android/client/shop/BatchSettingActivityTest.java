/*
 * Drives the batch commission screen with Robolectric against a local test server. setUp answers
 * the goods search with two items, waits for the list to fill, ticks both rows and clicks the set
 * button, so every test starts with the commission popup open for those two goods. Each test then
 * fills the popup's three share fields and presses OK, or cancels. It checks the toast text and
 * whether a batch request reached the server. dialog and fill reach the popup through the
 * application shadow's latest popup window, so they depend on the popup opened last.
 */
package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.commission.BatchSettingActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Commission: the commission of chosen goods is set in one go. */
@RunWith(RobolectricTestRunner.class)
public class BatchSettingActivityTest {

    /**
     * Created in setUp and stopped in tearDown, so each test has its own server.
     */
    private TestServer server;
    private BatchSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        // The two goods have shopMerchandiseId 11 and 12. The success test looks for 11 among the
        // ids sent, so the batch carries each row's shop merchandise id rather than its
        // merchandiseId.
        server.reply("/agent/manager/search-merchandise", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"merchandiseId\":1,\"shopId\":5,\"shopMerchandiseId\":11,\"name\":\"Moon Atlas\",\"price\":1990,\"basePrice\":2990,\"merchandiseRelationMerchandiseList\":[]},"
                + "{\"merchandiseId\":2,\"shopId\":5,\"shopMerchandiseId\":12,\"name\":\"Sea Songs\",\"price\":990,\"basePrice\":1290,\"merchandiseRelationMerchandiseList\":[]}]}}");
        // setup() runs the activity through create, start and resume. visible() then attaches its
        // views, so the popup has a window to show over.
        activity = Robolectric.buildActivity(BatchSettingActivity.class).setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.commsettings_list);
        // The rows come from a background response, so the test waits until both are in the
        // adapter before ticking them.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // Rows 0 and 1 are ticked, so both goods are in the batch the popup acts on.
        for (int i = 0; i < 2; i++) {
            ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.setcomm_checkbox)).setChecked(true);
        }
        // Opens the commission popup that every test then works on.
        activity.findViewById(R.id.setcomm_button).performClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the content of the most recent popup. It is only meaningful after setUp's click has
     * shown one.
     */
    private View dialog() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /**
     * The shares are entered as text, so parsing and range checks are left to the activity. OK
     * then submits them.
     */
    private void fill(String shop, String direct, String indirect) {
        View dialog = dialog();
        ((EditText) dialog.findViewById(R.id.full_shop_commission)).setText(shop);
        ((EditText) dialog.findViewById(R.id.direct_reward)).setText(direct);
        ((EditText) dialog.findViewById(R.id.indirect_reward)).setText(indirect);
        dialog.findViewById(R.id.dialog_ok).performClick();
    }

    @Test
    public void setsTheChosenGoodsCommission() throws Exception {
        // The reply is registered before OK is pressed, since the request goes out on that click.
        server.reply("/agent/manager/commission-setting-batch", "{\"statusCode\":0}");
        fill("20", "10", "5");
        // The toast appears only after the server answers, so the test waits for it rather than
        // checking at once.
        TestServer.await(() -> "佣金设置成功".equals(ShopToast.last()));

        String sent = server.request("/agent/manager/commission-setting-batch");
        // The shares 20, 10 and 5 sum to 35, under the limit of 100, and each is sent as its own
        // field. The message argument prints the whole request if a field is absent.
        assertTrue(sent, sent.contains("commission=20") && sent.contains("directMerchandiseCommission=10")
                && sent.contains("secondMerchandiseCommission=5") && sent.contains("shopMerchandiseIds=11"));
        assertEquals("佣金设置成功", ShopToast.last());
    }

    @Test
    public void sharesAboveAHundredAreRefused() throws Exception {
        // 60 + 30 + 20 = 110, which is over 100, so the activity refuses with a toast. The test
        // expects no batch request to have been recorded.
        fill("60", "30", "20");
        assertEquals("佣金之和不能大于100", ShopToast.last());
        assertTrue(server.request("/agent/manager/commission-setting-batch") == null);
    }

    @Test
    public void aShareThatIsNotAWholeNumberIsRefused() throws Exception {
        // 12.5 is not a whole number, so it is refused even though the sum, 27.5, is under 100.
        fill("12.5", "10", "5");
        assertEquals("请输入有效的整数", ShopToast.last());
        assertTrue(server.request("/agent/manager/commission-setting-batch") == null);
    }

    @Test
    public void aCancelledBatchLeavesNoGoodsChosen() throws Exception {
        // Cancel should clear the ticked goods, not only close the popup.
        dialog().findViewById(R.id.dialog_cancel).performClick();
        PopupWindow cancelled = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A second click with nothing ticked must not open a fresh popup.
        activity.findViewById(R.id.setcomm_button).performClick();

        // No second popup opens to send an empty list of goods.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == cancelled);
        // The cancelled popup must itself have been dismissed.
        assertFalse(cancelled.isShowing());
    }
}
