/*
 * Keeps the self-media page settings of a shop and hands several of them out under a second set of
 * names: the head image, banner, code and manifesto come back as head image, signs image, URL and
 * description, and the favourite count comes back as text. The setters only store their value, and
 * no getter derives anything beyond that renaming.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The self-media page of the shop: name, banner, code and manifesto.
 */
public class MediaSetting implements Serializable {
    private String id;
    private String shopId;
    private String name;
    private String bannerUrl;
    private String qrCode;
    private String headImg;
    private String manifesto;
    private long createTime;
    private String status;
    private long lastUpdateTime;
    private int favoriteTotal;

    public void setId(String id) {
        this.id = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getManifesto() {
        return manifesto;
    }

    public void setManifesto(String manifesto) {
        this.manifesto = manifesto;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setFavoriteTotal(int favoriteTotal) {
        this.favoriteTotal = favoriteTotal;
    }

    /**
     * The favourite count as text; while setFavoriteTotal was never called this is "0", since the
     * int field starts at zero.
     */
    public String getCollectionNum() {
        return String.valueOf(favoriteTotal);
    }

    public String getHeadImage() {
        return headImg;
    }

    /**
     * The banner under the name the page screens read; getUrl below hands back the qrCode field
     * the same way.
     */
    public String getSignsImage() {
        return bannerUrl;
    }

    public String getUrl() {
        return qrCode;
    }

    public String getDescription() {
        return manifesto;
    }
}
