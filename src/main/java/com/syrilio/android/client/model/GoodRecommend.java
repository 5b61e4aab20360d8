/*
 * Pairs a recommendation id with a url, both strings stored and returned unchanged.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class GoodRecommend implements Serializable {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints values without quotes, so a null id and the text "null" look the same, as in
        // GoodRecommend [id=null, url=null].
        return "GoodRecommend [id=" + id + ", url=" + url + "]";
    }

}
