/*
 * Drives the home screen's bottom tabs and its version check against the local test server. The
 * helper shown looks up a tab's fragment by class in the activity's fragment manager, so tests can
 * tell which tab is visible after a click. Without a stored session, the partner tab starts login.
 * With a session, AppRun runs the app across activities, so the partner tab, its friends list, a
 * row's menu and the chat it opens can be followed. Other tests check that the my-page web view
 * has file access off, that a conversation link opens under a Turkish default locale, and that a
 * newer-version reply leads from a dialog through a download to an install intent.
 */
package com.syrilio.android.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.AppRun;
import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.model.Shop;
import com.syrilio.android.client.ui.HomesActivity;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.account.LoginActivity;
import com.syrilio.android.client.ui.home.HomeFragment;
import com.syrilio.android.client.ui.home.MyPageFragment;
import com.syrilio.android.client.ui.home.PersonalFragment;
import com.syrilio.android.client.ui.partner.FriendsFragment;
import com.syrilio.android.client.ui.shop.buyer.ChatActivity;
import com.syrilio.android.client.utils.UserSession;
import com.syrilio.android.client.utils.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The home screen: its tabs (today and my page open as they are, partner asks to log in first)
 * and the offer of a newer version, downloaded for installing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomesActivityTest {
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Whether a tab's fragment of this class is added and not hidden. */
    private boolean shown(HomesActivity home, Class<?> tab) {
        // Only the first fragment of the class is looked at; its added and hidden flags decide the
        // answer.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.isAdded() && !f.isHidden();
            }
        }
        // A tab whose fragment was never created counts as not shown.
        return false;
    }

    @Test
    public void tabsSwitchAndPartnerAsksToLogIn() {
        HomesActivity home = Robolectric.buildActivity(HomesActivity.class).setup().get();
        // Half a second lets the home screen's first transaction and requests settle before the
        // default tab is checked.
        AccountScreens.settle(500);
        assertTrue(shown(home, HomeFragment.class));

        home.findViewById(R.id.tab_my_linear).performClick();
        AccountScreens.settle(500);
        assertTrue(shown(home, PersonalFragment.class));
        assertFalse(shown(home, HomeFragment.class));

        // No session is stored in this test, so the partner tab is expected to start the login
        // screen instead of switching.
        home.findViewById(R.id.tab_partner_linear).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myPageCannotOpenTheDevicesFiles() {
        // A session is stored first, so the my-page tab is opened as for a logged-in user.
        UserSession.saveLogin(RuntimeEnvironment.getApplication(), "s-1", "t-1");
        HomesActivity home = Robolectric.buildActivity(HomesActivity.class).setup().get();
        home.findViewById(R.id.tab_shopkeeper_linear).performClick();
        AccountScreens.settle(500);
        assertTrue(shown(home, MyPageFragment.class));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyPageFragment) {
                WebView web = (WebView) f.getView().findViewById(R.id.webview_html);
                assertFalse(web.getSettings().getAllowFileAccess());
            }
        }
    }

    @Test
    public void chatOnAFriendOpensTheConversation() {
        server.reply("/chain/friend", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"shopId\":7,\"name\":\"小熊书店\",\"rongCloudId\":\"r7\"},"
                + "{\"shopId\":8,\"name\":\"月亮绘本\",\"rongCloudId\":\"r8\"}]}}");
        UserSession.saveLogin(RuntimeEnvironment.getApplication(), "s-1", "t-1");
        Shop shop = new Shop();
        shop.setShopId("1");
        UserSession.setShopInfo(RuntimeEnvironment.getApplication(), shop);
        // The run is stopped in the finally block, so it is torn down even when an assertion
        // fails.
        AppRun run = new AppRun(server);
        try {
            HomesActivity home = (HomesActivity) run.start(new Intent(RuntimeEnvironment.getApplication(), HomesActivity.class));
            home.findViewById(R.id.tab_partner_linear).performClick();
            // Each click is followed by settling the run, so the fragment change and the friends
            // request finish before the next lookup.
            run.settle();
            home.findViewById(R.id.friends_linear).performClick();
            run.settle();
            // The friends fragment is a child of a tab fragment, so it is found by walking each
            // top fragment's child manager.
            ListView friends = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // The old support library lists no child fragments as null, and removed ones as null items.
                for (Fragment child : f == null || f.getChildFragmentManager().getFragments() == null
                        ? new ArrayList<Fragment>() : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof FriendsFragment) {
                        friends = child.getView().findViewById(R.id.listView);
                    }
                }
            }
            // The first row is drawn from the adapter to read its name and reach its more-options
            // button.
            View first = friends.getAdapter().getView(0, null, friends);
            assertEquals("小熊书店", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
            first.findViewById(R.id.more_option_image).performClick();
            ListView menu = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
            // The chat entry sits at position 3 of the row's popup menu, and its label is checked
            // before it is clicked.
            assertEquals("聊天", ((TextView) menu.getAdapter().getView(3, null, menu).findViewById(R.id.name)).getText().toString());
            menu.performItemClick(null, 3, 3);
            run.settle();

            assertTrue(run.top() instanceof ChatActivity);
            // The conversation is opened by a URI whose targetId is the first friend's
            // rongCloudId, r7.
            assertEquals("r7", run.top().getIntent().getData().getQueryParameter("targetId"));
        } finally {
            run.stop();
        }
    }

    @Test
    public void aConversationOpensUnderATurkishLocale() {
        // The default locale is saved and restored in finally, so other tests keep their own.
        Locale before = Locale.getDefault();
        // Under Turkish rules, upper-casing i gives a dotted capital İ, so a locale-sensitive case
        // change on the conversation path, which contains i, would not match.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Uri uri = Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()).buildUpon()
                    .appendPath("conversation").appendPath("private").appendQueryParameter("targetId", "r7").build();
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
            // The chat screen not finishing right away is taken as the URI being accepted.
            assertFalse(chat.isFinishing());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedForInstalling() throws Exception {
        // The page scripts and styles the reply names are cached already, so none is fetched later.
        String js = "http://static.bookapp.example/app.js";
        String css = "http://static.bookapp.example/app.css";
        for (String cached : new String[] {js, css}) {
            // Each cache file is named by UrlUtils.getFileName on its URL inside the shared cache
            // directory.
            File file = new File(StoragePaths.cacheDir, UrlUtils.getFileName(cached));
            file.getParentFile().mkdirs();
            // A one-byte body is enough here; the files just have to be present.
            Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        }
        // The id 999 shows up again in the downloaded file name checked at the end. The comment's
        // semicolon is expected as a line break in the dialog.
        server.reply("/system/version", "{\"statusCode\":0,\"data\":{\"id\":999,\"version\":\"9.9\","
                + "\"androidUrl\":\"http://download.bookapp.example/app.apk\",\"comment\":\"修复问题;新的书架\","
                + "\"jsUrl\":\"" + js + "\",\"cssUrl\":\"" + css + "\"}}")
                .reply("/app.apk", "APK");
        HomesActivity home = Robolectric.buildActivity(HomesActivity.class).setup().get();
        AccountScreens.settle(1000);

        Dialog update = null;
        // The update dialog is told apart from any other shown dialog by having an update_ignore
        // view.
        for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
            if (shownDialog.findViewById(R.id.update_ignore) != null) {
                update = shownDialog;
            }
        }
        assertNotNull(update);
        // Worked example: the comment 修复问题;新的书架 is shown with its semicolon replaced by a newline.
        assertEquals("修复问题\n新的书架", ((TextView) update.findViewById(R.id.tips)).getText().toString());
        update.findViewById(R.id.ok).performClick();
        AccountScreens.settle(1500);

        assertNotNull(server.request("/app.apk"));
        assertEquals(home.getString(R.string.success_download), AccountScreens.toast());
        // The install intent is read from the application's started activities.
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named from the version id: zhangdeng, then 999, then .apk.
        assertTrue(install.getData().getPath().endsWith("zhangdeng999.apk"));
    }
}
