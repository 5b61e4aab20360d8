package com.syrilio.android.client.entity;

import java.io.Serializable;

/**
 * An image post as the image type screen lists it: its id in the shop, its media id and its page.
 */
public class ArticleDetail implements Serializable {
    private String id;
    private String wemediaId;
    private String url;

    public String getId() {
        return id;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public String getUrl() {
        return url;
    }
}
