package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * An image post of the self-media studio as its edit and list screens read it.
 */
public class ArticleDetail implements Serializable {
    private String id;
    private String wemediaId;
    private String url;
    private String title;
    private String author;
    private String summary;
    private String categoryName;
    private String categoryId;
    private String primaryImage;
    private String mediaId;

    public String getId() {
        // The lists give only a wemediaId; the screens send it as the media's id.
        return id != null ? id : wemediaId;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public String getMediaId() {
        return mediaId;
    }
}
