/*
 * Holds one image post as plain strings with getters and setters that check no value. Two getters
 * fall back: getId and getMediaId each return wemediaId when their own field is null, so a post
 * that carries only a wemediaId answers with it under both names.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * An image post of the self-media studio as its edit and list screens read it.
 */
public class ArticleDetail implements Serializable {
    private String id;
    /**
     * This is the fallback for both getId and getMediaId. Its own getter returns it raw, null
     * included.
     */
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

    public void setId(String id) {
        this.id = id;
    }

    public String getWemediaId() {
        return wemediaId;
    }

    public void setWemediaId(String wemediaId) {
        this.wemediaId = wemediaId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getMediaId() {
        // Only null falls through to wemediaId. Any other mediaId, even an empty one, is returned
        // in its place. With mediaId and wemediaId both null, this returns null.
        return mediaId != null ? mediaId : wemediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
