/*
 * Holds an agent shop's id, name, head image and totals, written through set methods and read
 * through getters with other names: getHeadUrl gives headImg, getName gives shopName,
 * getTotalSales gives totalPrice and getOrderCount gives orderTotal.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A shop that sells the supplier's goods as an agent, with its order and sales totals.
 */
public class AgentShop implements Serializable {
    private String shopId;
    private String shopName;
    private String headImg;
    private long totalPrice;
    private String orderTotal;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    public String getHeadUrl() {
        return headImg;
    }

    public String getName() {
        return shopName;
    }

    /**
     * The primitive total is boxed into a Long, so the result is never null and reads 0 while
     * unset.
     */
    public Long getTotalSales() {
        return totalPrice;
    }

    public String getOrderCount() {
        return orderTotal;
    }
}
