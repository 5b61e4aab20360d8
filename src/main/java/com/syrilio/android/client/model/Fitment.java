package com.syrilio.android.client.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One item of a shop-front module: a good, a category or a media item.
 */
public class Fitment implements Serializable {
    private String name;
    private String image;
    private int type;
    private Good good;
    private SortInfo sort;
    private MediaItem media;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Good getGood() {
        return good;
    }

    public void setGood(Good good) {
        this.good = good;
    }

    public SortInfo getSort() {
        return sort;
    }

    public void setSort(SortInfo sort) {
        this.sort = sort;
    }

    public MediaItem getMedia() {
        return media;
    }

    public void setMedia(MediaItem media) {
        this.media = media;
    }

    /** The item as JSON: name, image, type and the id of the good, category or media it links to. */
    @Override
    public String toString() {
        String linkId = type == 1 && good != null ? good.getShopGoodId() : type == 2 && sort != null ? sort.getId()
                : type == 3 && media != null ? media.getMediaId() : null;
        return "{\"name\":" + JSONObject.quote(name) + ",\"image\":" + JSONObject.quote(image)
                + ",\"type\":" + type + ",\"linkId\":" + JSONObject.quote(linkId) + "}";
    }
}
