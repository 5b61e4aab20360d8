package com.syrilio.android.client.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.shop.looksupply.CategoryLookupActivity;
import com.xiaofeng.image.core.ImageLoader;
import com.xiaofeng.image.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Supply look-up: the supply's categories are listed with their sub-categories. */
@RunWith(RobolectricTestRunner.class)
public class CategoryLookupActivityTest {

    private static final String PATH = "/merchandise/manager/bused-books-category";
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication()).c());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheCategories() throws Exception {
        server.reply(PATH, "{\"statusCode\":0,\"data\":["
                + "{\"categoryId\":1,\"name\":\"绘本\",\"logo\":\"\",\"subCategory\":[{\"categoryId\":11,\"name\":\"认知\"}]},"
                + "{\"categoryId\":2,\"name\":\"科普\",\"logo\":\"\",\"subCategory\":[]}]}");
        CategoryLookupActivity activity = Robolectric.buildActivity(CategoryLookupActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        TestServer.await(() -> list.getAdapter().getCount() == 2);

        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("绘本", ((TextView) first.findViewById(R.id.name_text)).getText().toString());
        assertEquals("type=0", server.request(PATH).split("\n")[0].split("\\?")[1]);
    }

    @Test
    public void aRefusedListShowsTheErrorView() throws Exception {
        server.reply(PATH, "{\"statusCode\":4,\"msg\":\"暂不可用\"}");
        final CategoryLookupActivity activity = Robolectric.buildActivity(CategoryLookupActivity.class).setup().get();
        TestServer.await(() -> "暂不可用".equals(ShopToast.last()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.common_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }
}
