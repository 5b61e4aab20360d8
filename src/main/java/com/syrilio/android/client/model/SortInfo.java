/*
 * Describes one category with its id, name, order, text, links, shop and count, filled through
 * setters. Some getters are second names: getDesc returns comment, getUrl shareUrl, getGoodsCount
 * and getCount count, and getImageUrl imgUrl, which setImgUrl and setImageUrl both write.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A category of goods or media of the shop.
 */
public class SortInfo implements Serializable {
    private String id;
    private String name;
    private long sort;
    private String comment;
    private String shareUrl;
    private String imgUrl;
    private String shopId;
    /**
     * A long here, while RelatedMedia keeps its type as a String.
     */
    private long wemediaType;
    private String count;
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    /**
     * Parses text with Long.parseLong, so "12" stores 12, while null, "" or "1.5" throw
     * NumberFormatException and leave sort unchanged.
     */
    public void setSort(String sort) {
        this.sort = Long.parseLong(sort);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setWemediaType(long wemediaType) {
        this.wemediaType = wemediaType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * For example, with logo null and count "8" this returns "8"; once logo is set, count is
     * ignored even when it is non-null.
     */
    public String getLogo() {
        // The fans groups show their count here; their list gives it as count.
        return logo != null ? logo : count;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imgUrl = imageUrl;
    }

    public String getDesc() {
        return comment;
    }

    public String getUrl() {
        return shareUrl;
    }

    public String getGoodsCount() {
        return count;
    }
}
