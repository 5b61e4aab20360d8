package com.syrilio.android.client.ui.home.gam;

import static com.syrilio.android.client.ui.book.ReadTesting.latestToast;
import static com.syrilio.android.client.ui.book.ReadTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.model.GamBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A group activity list (here the reading groups): the server's groups are listed under the
 * title they were opened with, and a group opens its page; a list opened without a type closes.
 */
@RunWith(RobolectricTestRunner.class)
public class GamListActivityTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theGroupsAreListedAndOpen() throws Exception {
        server.reply("/today/social/more", "{\"statusCode\":0,\"data\":{\"pages\":1,\"source\":["
                + "{\"id\":1,\"bookTitle\":\"一起读祥子\",\"bookName\":\"骆驼祥子\",\"userName\":\"小林\",\"detailUrl\":\"http://h.example/r1\"},"
                + "{\"id\":2,\"bookTitle\":\"茶馆夜读\",\"bookName\":\"茶馆\",\"userName\":\"小王\",\"detailUrl\":\"http://h.example/r2\"}]}}");
        Intent intent = new Intent();
        intent.putExtra("type", GamBean.GamType.READ);
        intent.putExtra("data", "共读");
        GamListActivity activity = Robolectric.buildActivity(GamListActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> {
            shadowOf(list).populateItems();
            return list.getChildCount() >= 2;
        });

        assertEquals("共读", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertTrue(server.requests.get(0).contains("type=13"));
        assertEquals("小王", ((TextView) list.getChildAt(1).findViewById(R.id.gam_user_name)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("http://h.example/r2", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aListWithoutTypeCloses() {
        GamListActivity activity = Robolectric.buildActivity(GamListActivity.class).setup().get();

        assertEquals("分类不存在", latestToast());
        assertTrue(activity.isFinishing());
    }
}
