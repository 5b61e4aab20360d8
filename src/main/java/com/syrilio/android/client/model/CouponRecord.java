/*
 * Serializable holder for one coupon a buyer collected, with the coupon's values copied in and the
 * times it was collected and used. Most fields are write-only through setters; only userName and
 * collectTime have getters. No serialVersionUID is declared, so the JVM computes one from the
 * fields.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A coupon a buyer collected, and when it was used.
 */
public class CouponRecord implements Serializable {
    /**
     * The record id is a long while couponId, shopId and userId are ints, so the record id and the
     * coupon id are not interchangeable.
     */
    private long couponRecordId;
    private int shopId;
    private String shopName;
    /**
     * Kept apart from shopId, so a record can hold two different shop ids.
     */
    private int fromShopId;
    private int userId;
    private String userName;
    private int couponId;
    private long discountValue;
    private long effectiveValue;
    private long startTime;
    private long endTime;
    private long collectTime;
    /**
     * A long that stays 0 until setUseTime is called.
     */
    private long useTime;
    /**
     * The order number is text and stays null until setOrderNo is called.
     */
    private String orderNo;
    private int status;

    public void setCouponRecordId(long couponRecordId) {
        this.couponRecordId = couponRecordId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setFromShopId(int fromShopId) {
        this.fromShopId = fromShopId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setDiscountValue(long discountValue) {
        this.discountValue = discountValue;
    }

    public void setEffectiveValue(long effectiveValue) {
        this.effectiveValue = effectiveValue;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * One of only two read-back getters on this class, returning 0 if no collect time was set.
     */
    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
