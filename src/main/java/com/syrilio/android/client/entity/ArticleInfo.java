package com.syrilio.android.client.entity;

import java.io.Serializable;

/**
 * An article as the article search screen lists it: its id in the shop and its media id.
 */
public class ArticleInfo implements Serializable {
    private String id;
    private String wemediaId;

    public String getId() {
        return id;
    }

    public String getWemediaId() {
        return wemediaId;
    }
}
