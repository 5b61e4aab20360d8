package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A picture of a banner, a carousel or a home-page button, and where a tap on it leads.
 */
public class BannerItem implements Serializable {
    private String img;
    private String url;
    private String id;
    private int linkType;
    private String description;
    private int sort;
    private int delay;
    private String imageUrl;
    private int duration;

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** The picture; a banner read by JsonParser2.parseBanner has it as img. */
    public String getImageUrl() {
        return imageUrl != null ? imageUrl : img;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImage() {
        return img;
    }

    /** Seconds to show it; a banner read by JsonParser2.parseBanner has them as delay. */
    public int getDuration() {
        return duration != 0 ? duration : delay;
    }

    public String getData() {
        return description;
    }

    public String getTitle() {
        return description;
    }

    public int getType() {
        return linkType;
    }

    public String getBookId() {
        return id;
    }

    public String getLinkUrl() {
        return url;
    }

    public int getJumpType() {
        return linkType;
    }

    public String getLinkId() {
        return id;
    }

    public String getContentId() {
        return id;
    }

    public String getLink() {
        return url;
    }
}
