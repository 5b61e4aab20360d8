package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.TestServer;
import com.syrilio.android.client.ui.media.MyMediaActivity;
import com.syrilio.android.client.ui.media.article.MyArticleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: my media home shows the media's name and collection count and opens its sections. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaTest {

    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer().reply("/shop-wemedia", "{\"statusCode\":0,\"data\":"
                + "{\"id\":\"m1\",\"name\":\"小书房的故事会\",\"favoriteTotal\":42,\"qrCode\":\"http://m.example/m1\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheMediaAndOpensMyArticles() {
        MediaUser.login("open");
        MyMediaActivity activity = Robolectric.buildActivity(MyMediaActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.name_text);
        TestServer.await(() -> name.getText().toString().startsWith("小书房"));

        assertEquals("小书房的故事会", name.getText().toString());
        assertEquals("42", ((TextView) activity.findViewById(R.id.collection_num_text)).getText().toString());
        activity.findViewById(R.id.article_linear).performClick();
        assertEquals(MyArticleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedShopOpensNothing() {
        MediaUser.login("close");
        MyMediaActivity activity = Robolectric.buildActivity(MyMediaActivity.class).setup().get();

        activity.findViewById(R.id.article_linear).performClick();
        assertEquals(activity.getString(R.string.please_shop_close), MediaUser.lastToast());
    }
}
