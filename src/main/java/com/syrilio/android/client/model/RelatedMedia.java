/*
 * Describes one media item tied to a book or reading party, as ReadBook's medias list holds it:
 * its source, author, image, play count, links and text. Setters fill it and getters read a subset
 * back; nothing is computed.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * Media linked to a book or a reading party.
 */
public class RelatedMedia implements Serializable {
    private int wemediaId;
    private String wemediaName;
    private String author;
    private String imgUrl;
    /**
     * playNum and createTime are set-only longs here; they stay 0 until their setters run.
     */
    private long playNum;
    private long createTime;
    private String detailUrl;
    /**
     * A String here, while QuoteItem keeps its type as an int and SortInfo keeps wemediaType as a
     * long, so these values cannot be compared directly.
     */
    private String type;
    private String title;
    private String description;
    /**
     * A third URL next to imgUrl and detailUrl; each has its own getter and none falls back to
     * another.
     */
    private String resourcesUrl;

    public void setWemediaId(int wemediaId) {
        this.wemediaId = wemediaId;
    }

    public String getWemediaName() {
        return wemediaName;
    }

    public void setWemediaName(String wemediaName) {
        this.wemediaName = wemediaName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setPlayNum(long playNum) {
        this.playNum = playNum;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourcesUrl() {
        return resourcesUrl;
    }

    public void setResourcesUrl(String resourcesUrl) {
        this.resourcesUrl = resourcesUrl;
    }
}
