/*
 * Holds one reader's profile, contact handles and follow state as plain fields with no logic;
 * setters fill it, and getters read back only the fields that have them. Every field is a
 * primitive or a String, so Java serialization can write and restore a whole Partner without
 * custom code.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A reader the user follows or who follows the user.
 */
public class Partner implements Serializable {
    private int userId;
    /**
     * An int here, while Shop keeps its shopId as a String, so matching a partner to a shop needs
     * a conversion.
     */
    private int shopId;
    private String headImg;
    private String name;
    private long createTime;
    private String wechat;
    private String rongCloudId;
    private String link;
    private String mediaLink;
    /**
     * Kept as an int rather than a boolean, so callers compare it with numbers; it is 0 until
     * setIsFollow is called.
     */
    private int isFollow;
    private int type;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getRongCloudId() {
        return rongCloudId;
    }

    public void setRongCloudId(String rongCloudId) {
        this.rongCloudId = rongCloudId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMediaLink(String mediaLink) {
        this.mediaLink = mediaLink;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public void setType(int type) {
        this.type = type;
    }
}
