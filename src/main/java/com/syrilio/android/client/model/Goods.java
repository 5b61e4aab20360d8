/*
 * Holds a compact merchandise summary through plain accessors: a name, an image url, a detail url,
 * a shop id and two long amounts, price and pricing.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

public class Goods implements Serializable {
    /**
     * id and shopId have setters only; toString is the one place that reads them.
     */
    private int id;
    private String merchandiseName;
    private String imgUrl;
    private String detailUrl;
    private int shopId;
    /**
     * price and pricing are separate longs with no rule tying one to the other. Unset values read
     * 0, and the class does no conversion or formatting.
     */
    private long price;
    private long pricing;

    public void setId(int id) {
        this.id = id;
    }

    public String getMerchandiseName() {
        return merchandiseName;
    }

    public void setMerchandiseName(String merchandiseName) {
        this.merchandiseName = merchandiseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPricing() {
        return pricing;
    }

    public void setPricing(long pricing) {
        this.pricing = pricing;
    }

    @Override
    public String toString() {
        return "Goods{" +
                "id=" + id +
                ", merchandiseName='" + merchandiseName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", shopId=" + shopId +
                ", price=" + price +
                ", pricing=" + pricing +
                '}';
    }
}
