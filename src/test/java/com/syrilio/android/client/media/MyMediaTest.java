/*
 * Drives the media home and its settings screen through Robolectric against a local TestServer
 * that answers each path with canned JSON. setUp registers the media reply that both screens read.
 * Each test logs in through MediaUser, builds the home activity and waits until the name from that
 * reply is shown. It then follows clicks into the next screens, rebuilding each one from the
 * intent Robolectric recorded. openSettings adds the column-list reply only after the home has
 * loaded, and every settings test starts from it. Assertions check views and the requests the
 * server recorded.
 */
package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.MediaSettingActivity;
import com.syrilio.android.client.ui.media.MyMediaActivity;
import com.syrilio.android.client.ui.media.article.MyArticleActivity;
import com.syrilio.android.client.ui.shop.ShopHeaderActivity;
import com.syrilio.android.client.ui.shop.ShopNoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: my media home and its sections; its settings: the columns, the declaration, a system head. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaTest {

    /**
     * Fake backend; setUp gives each test a new one and tearDown stops it.
     */
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // The favoriteTotal 42, the name and the manifesto in this reply are what later assertions
        // read on the home, settings, declaration and head-upload paths.
        server = new TestServer().reply("/shop-wemedia", "{\"statusCode\":0,\"data\":"
                + "{\"id\":\"m1\",\"name\":\"小书房的故事会\",\"favoriteTotal\":42,\"qrCode\":\"http://m.example/m1\",\"manifesto\":\"好故事天天讲\"}}");
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start its own server.
        server.stop();
    }

    @Test
    public void showsTheMediaAndOpensMyArticles() {
        // "open" gives a user whose shop is open; aClosedShopOpensNothing uses "close" to reach
        // the refused path.
        MediaUser.login("open");
        MyMediaActivity activity = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.name_text);
        // The media loads asynchronously, so assertions wait until the name from the reply
        // appears.
        TestServer.await(() -> name.getText().toString().startsWith("小书房"));

        assertEquals("小书房的故事会", name.getText().toString());
        // favoriteTotal 42 in the reply is shown as the text "42".
        assertEquals("42", ((TextView) activity.findViewById(R.id.collection_num_text)).getText().toString());
        activity.findViewById(R.id.article_linear).performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // names the screen that was opened.
        assertEquals(MyArticleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The home must have shown the media before the click, and the topic reply must be registered
     * before settings is set up, since settings asks for its columns while starting.
     */
    private MediaSettingActivity openSettings() {
        MediaUser.login("open");
        MyMediaActivity home = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
        TestServer.await(() -> ((TextView) home.findViewById(R.id.name_text)).getText().toString().startsWith("小书房"));
        server.reply("/wemedia/topic/list", "{\"statusCode\":0,\"data\":["
                + "{\"id\":\"t1\",\"topicName\":\"睡前故事\",\"sort\":1},{\"id\":\"t2\",\"topicName\":\"儿歌\",\"sort\":2}]}");
        home.findViewById(R.id.media_linear).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Built from the recorded intent so settings receives whatever extras the home put in.
        return Robolectric.buildActivity(MediaSettingActivity.class, opened).setup().get();
    }

    @Test
    public void theSettingsShowTheMediaAndDeleteAColumn() {
        MediaSettingActivity activity = openSettings();
        ListView columns = activity.findViewById(R.id.listview);
        // The topic reply holds two columns, so a count of 2 means the list is filled.
        TestServer.await(() -> columns.getAdapter().getCount() == 2);

        assertEquals("小书房的故事会", ((TextView) activity.findViewById(R.id.name_text)).getText().toString());
        // Row 1 is the second topic, "儿歌" (t2).
        assertEquals("儿歌", ((TextView) MediaUser.row(columns, 1).findViewById(R.id.column_text)).getText().toString());
        server.reply("/wemedia/topic/delete", "{\"statusCode\":0}");
        // Delete on row 0 (topic t1) first opens a confirm dialog; only its ok button sends the
        // request.
        MediaUser.row(columns, 0).findViewById(R.id.delete_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // The count falls from 2 to 1 once the delete reply is handled.
        TestServer.await(() -> columns.getAdapter().getCount() == 1);
        // The recorded delete request must carry the id of the removed row, t1.
        assertTrue(server.request("/wemedia/topic/delete").contains("id=t1"));
    }

    @Test
    public void theDeclarationOpensWithItsText() {
        MediaSettingActivity settings = openSettings();
        settings.findViewById(R.id.declaration_linear).performClick();
        // The declaration screen is built from the intent settings recorded; its text is the
        // manifesto from the setUp reply.
        ShopNoticeActivity notice = Robolectric.buildActivity(ShopNoticeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        assertEquals("好故事天天讲", ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());
    }

    @Test
    public void aSystemHeadBecomesTheMediaHead() {
        MediaSettingActivity settings = openSettings();
        settings.findViewById(R.id.head_linear).performClick();
        // head_linear shows a popup window; the application shadow hands back the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_system_photo).performClick();
        // Choosing system photos starts the head picker, rebuilt here from its intent.
        ShopHeaderActivity header = Robolectric.buildActivity(ShopHeaderActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Registered before save so the upload receives a success reply.
        server.reply("/shop-wemedia/update-with-file", "{\"statusCode\":0}");
        GridView heads = header.findViewById(R.id.header_grid);
        // getView builds a fresh cell for position 1, and clicking its head selects the second
        // system head.
        heads.getAdapter().getView(1, null, heads).findViewById(R.id.shop_head).performClick();
        header.findViewById(R.id.header_save).performClick();
        // The picker finishes once the upload succeeds.
        TestServer.await(header::isFinishing);

        String sent = server.request("/shop-wemedia/update-with-file");
        // The upload carries the media name and manifesto loaded in settings; the message shows
        // what was sent, or "null" if nothing was.
        assertTrue(String.valueOf(sent), sent != null && sent.contains("小书房的故事会") && sent.contains("好故事天天讲"));
    }

    @Test
    public void aClosedShopOpensNothing() {
        // "close" gives a closed shop: the click must end in a toast and no request.
        MediaUser.login("close");
        MyMediaActivity activity = Robolectric.buildActivity(MyMediaActivity.class).setup().get();

        activity.findViewById(R.id.article_linear).performClick();
        // The toast text must be the closed-shop message.
        assertEquals(activity.getString(R.string.please_shop_close), MediaUser.lastToast());
    }
}
