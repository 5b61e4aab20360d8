package com.syrilio.android.client.ui.media;

import com.alibaba.fastjson.JSON;
import com.syrilio.android.client.model.Category;
import com.syrilio.android.client.model.JsonParser;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * Fills a list of the media edit screens with the categories ("themes") or the topics
 * ("columns") that the server lists. Categories come as {"statusCode": 0, "data": [category, …]},
 * topics as the topic list that {@link JsonParser#parseTopicList} reads. A failed request leaves the
 * list as it is (the dialogs then say the list is missing).
 */
public class MediaCategoriesCallback extends StringCallback {

    private final ArrayList<Category> into;
    private final boolean topics;

    private MediaCategoriesCallback(ArrayList<Category> into, boolean topics) {
        this.into = into;
        this.topics = topics;
    }

    public static MediaCategoriesCallback categories(ArrayList<Category> into) {
        return new MediaCategoriesCallback(into, false);
    }

    public static MediaCategoriesCallback topics(ArrayList<Category> into) {
        return new MediaCategoriesCallback(into, true);
    }

    protected MediaCategoriesCallback(MediaCategoriesCallback of) {
        this(of.into, of.topics);
    }

    @Override
    public void onSuccess(String response) {
        if (topics) {
            ArrayList<Category> list = JsonParser.parseTopicList(response);
            if (list != null) {
                into.addAll(list);
            }
            return;
        }
        JSONObject json = JsonUtils.parseJSONObject(response, new JSONObject());
        if (JsonUtils.getInt(json, "statusCode", -1) == 0) {
            String list = JsonUtils.getString(json, "data", "[]");
            into.addAll(JSON.parseArray(list, Category.class));
        }
    }

    @Override
    public void onError(Call call, Exception e) {
    }
}
