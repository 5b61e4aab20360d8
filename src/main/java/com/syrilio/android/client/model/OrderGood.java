/*
 * Holds one line of an order: the good's id, name and picture, the count, and its line price, unit
 * price and commission as text. getAmount and getId are second names for the line price and the
 * good's id.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * One line of an order: the good, its picture, the count, and the line prices as shown text.
 */
public class OrderGood implements Serializable {
    private String shopMerchandiseId;
    private String name;
    private String img;
    /**
     * All amounts are text, and price is stored as given rather than computed; with count "2" and
     * unitPrice "5.00", price is whatever was set, not a 10.00 worked out here.
     */
    private String price;
    private String count;
    private String unitPrice;
    private String commissionPrice;

    public void setShopMerchandiseId(String shopMerchandiseId) {
        this.shopMerchandiseId = shopMerchandiseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getAmount() {
        return price;
    }

    public String getCommissionPrice() {
        return commissionPrice;
    }

    public String getId() {
        return shopMerchandiseId;
    }

    public OrderGood() {
    }

    /**
     * Leaves shopMerchandiseId null, so getId returns null for a line built this way until
     * setShopMerchandiseId runs.
     */
    public OrderGood(String name, String img, String price, String count, String unitPrice, String commissionPrice) {
        this.name = name;
        this.img = img;
        this.price = price;
        this.count = count;
        this.unitPrice = unitPrice;
        this.commissionPrice = commissionPrice;
    }
}
