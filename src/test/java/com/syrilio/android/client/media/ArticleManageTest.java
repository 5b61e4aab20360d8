package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.article.ArticleManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3, the article library: its articles are listed on screen and one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ArticleManageTest {

    private TestServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deletesAnArticleOfTheLibrary() throws Exception {
        server = new TestServer().reply("/wemedia/list", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"wemediaId\":\"a1\",\"title\":\"小熊过河\",\"categoryName\":\"童话\"},"
                + "{\"wemediaId\":\"a2\",\"title\":\"月亮的味道\",\"categoryName\":\"绘本\"}]}}");
        MediaUser.login("open");
        ArticleManageActivity activity = Robolectric.buildActivity(ArticleManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("月亮的味道", ((TextView) MediaUser.row(list, 1).findViewById(R.id.media_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.pager).getHeight() > 0);

        server.reply("/wemedia/delete-wemedia", "{\"statusCode\":0}");
        MediaUser.row(list, 1).findViewById(R.id.media_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestServer.await(() -> activity.getString(R.string.success_delete).equals(MediaUser.lastToast()));
        assertTrue(server.request("/wemedia/delete-wemedia").contains("wemediaId=a2"));
    }
}
