/*
 * Serializable holder for a time-limited discount on a good, filled through setters. getPrice and
 * getDiscount are extra names that both return discountPrice, so there is one stored price behind
 * three getters.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A time-limited discount of a good.
 */
public class Discount implements Serializable {
    private String id;
    private String shopId;
    private String shopMerchandiseId;
    /**
     * A float, so a price such as 19.9 is held as the nearest float value, not exactly; formatting
     * for display should round.
     */
    private float discountPrice;
    private long startTime;
    private long endTime;
    /**
     * The limit count in limitedNum has a setter but no getter, so readers can check only whether
     * a limit applies, not its size.
     */
    private boolean isLimitedPurchase;
    private int limitedNum;
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopMerchandiseId(String shopMerchandiseId) {
        this.shopMerchandiseId = shopMerchandiseId;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Named with an Is prefix, so a bean tool that expects isIsLimitedPurchase or
     * isLimitedPurchase will not find it under those names.
     */
    public boolean getIsLimitedPurchase() {
        return isLimitedPurchase;
    }

    public void setIsLimitedPurchase(boolean isLimitedPurchase) {
        this.isLimitedPurchase = isLimitedPurchase;
    }

    public void setLimitedNum(int limitedNum) {
        this.limitedNum = limitedNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Same value as getDiscountPrice.
     */
    public float getPrice() {
        return discountPrice;
    }

    /**
     * Also returns discountPrice, so all three getters agree whatever was set.
     */
    public float getDiscount() {
        return discountPrice;
    }
}
