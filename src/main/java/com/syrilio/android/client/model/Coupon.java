/*
 * Serializable holder for a coupon as the shop defines it, filled through setters and read back
 * through getters, except shopId and createTime, which can be set but have no getter. The money
 * values and the times are longs, the counts and flags are ints, and nothing here checks that they
 * agree with one another, such as startTime before endTime or collectCount within totalCount.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A coupon the shop hands out: value, threshold, counts and dates.
 */
public class Coupon implements Serializable {
    private int couponId;
    private int shopId;
    /**
     * The discount amount and the amount it applies from are whole numbers in longs, so any
     * conversion to a displayed price happens where they are read.
     */
    private long discountValue;
    private long effectiveValue;
    /**
     * totalCount, collectCount, maxCollectCount and usedCount are four independent ints with no
     * range checks, and each defaults to 0 until set.
     */
    private int totalCount;
    private int collectCount;
    private String supplierShopName;
    private int maxCollectCount;
    private int usedCount;
    /**
     * A flag kept as an int, not a boolean, so callers compare it against a number.
     */
    private int isPublicCollect;
    /**
     * startTime, endTime and createTime are plain longs; their unit is whatever the setter was
     * given.
     */
    private long startTime;
    private long endTime;
    private long createTime;
    /**
     * Status is a bare int with no named values here, and it defaults to 0.
     */
    private int status;
    private String shareText;
    private String shareUrl;

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public long getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(long discountValue) {
        this.discountValue = discountValue;
    }

    public long getEffectiveValue() {
        return effectiveValue;
    }

    public void setEffectiveValue(long effectiveValue) {
        this.effectiveValue = effectiveValue;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public String getSupplierShopName() {
        return supplierShopName;
    }

    public void setSupplierShopName(String supplierShopName) {
        this.supplierShopName = supplierShopName;
    }

    public int getMaxCollectCount() {
        return maxCollectCount;
    }

    public void setMaxCollectCount(int maxCollectCount) {
        this.maxCollectCount = maxCollectCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }

    public int getIsPublicCollect() {
        return isPublicCollect;
    }

    public void setIsPublicCollect(int isPublicCollect) {
        this.isPublicCollect = isPublicCollect;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
