package com.syrilio.android.client.media;

import static org.junit.Assert.assertEquals;

import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.ui.media.MediaCategoriesCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The theme and column choices of the audio and video editors, as the server's replies fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCategoriesTest {

    @Test
    public void columnsComeFromTheTopicListWithTheirIdAndName() {
        ArrayList<Category> columns = new ArrayList<>();
        MediaCategoriesCallback.topics(columns).onSuccess("{\"statusCode\":0,\"data\":["
                + "{\"id\":\"11\",\"topicName\":\"睡前故事\",\"sort\":1},"
                + "{\"id\":\"12\",\"topicName\":\"儿歌\",\"sort\":2}]}");

        assertEquals(2, columns.size());
        assertEquals("11", columns.get(0).getId());
        assertEquals("睡前故事", columns.get(0).getName());
        assertEquals("儿歌", columns.get(1).getName());
    }

    @Test
    public void aFailedTopicReplyLeavesTheColumnsAsTheyWere() {
        ArrayList<Category> columns = new ArrayList<>();
        MediaCategoriesCallback.topics(columns).onSuccess("{\"statusCode\":1,\"msg\":\"请登录\"}");

        assertEquals(0, columns.size());
    }

    @Test
    public void themesComeFromTheCategoryListOfTheBody() {
        ArrayList<Category> themes = new ArrayList<>();
        MediaCategoriesCallback.categories(themes).onSuccess("{\"status\":\"200\",\"body\":{\"categoryList\":["
                + "{\"id\":\"3\",\"name\":\"童话\"},{\"id\":\"4\",\"name\":\"科普\"}]}}");

        assertEquals(2, themes.size());
        assertEquals("3", themes.get(0).getId());
        assertEquals("科普", themes.get(1).getName());
    }
}
