/*
 * Serves as the goods field of GroupOn, giving a name, image urls and three long amounts;
 * accessors store and return values unchanged.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.Arrays;

public class GroupGoods implements Serializable {
    /**
     * An int here, while GroupOn keeps shopMerchandiseId as a string, so copying between the two
     * needs a conversion this class does not do.
     */
    private int shopMerchandiseId;

    private String name;

    /**
     * The getter returns the stored array itself, so changing an element changes the bean;
     * toString prints it element by element through Arrays.toString.
     */
    private String[] imgUrls;

    private long groupPrice;

    /**
     * originPrice and pricing have setters but no getters; only toString reads them.
     */
    private long originPrice;

    private long pricing;

    public void setShopMerchandiseId(int shopMerchandiseId) {
        this.shopMerchandiseId = shopMerchandiseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }

    public long getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(long groupPrice) {
        this.groupPrice = groupPrice;
    }

    public void setOriginPrice(long originPrice) {
        this.originPrice = originPrice;
    }

    public void setPricing(long pricing) {
        this.pricing = pricing;
    }

    @Override
    public String toString() {
        return "GroupGoods{" +
                "shopMerchandiseId=" + shopMerchandiseId +
                ", name='" + name + '\'' +
                ", imgUrls=" + Arrays.toString(imgUrls) +
                ", groupPrice=" + groupPrice +
                ", originPrice=" + originPrice +
                ", pricing=" + pricing +
                '}';
    }
}
