/*
 * Serializable holder for one group-buy order, filled through setters named after the fields and
 * read through getters with other names. getOrderNumber, getGroupSize, getJoinedCount,
 * getSupplierName and getGoods return orderNo, maxJoinCount, joinCount, shopName and item, and
 * getImages reads through item.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A group-buy order of the buyer: the order, its group and the good bought.
 */
public class GroupOrder implements Serializable {
    private String orderNo;
    private String groupId;
    private long createTime;
    private long groupSuccessTime;
    private long groupEndTime;
    /**
     * paid, status, groupSuccessTime and groupEndTime have setters only.
     */
    private boolean paid;
    private GroupGoods item;
    private String status;
    private int maxJoinCount;
    private int joinCount;
    private String shopId;
    private String shopName;
    private String groupMerchandiseId;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGroupSuccessTime(long groupSuccessTime) {
        this.groupSuccessTime = groupSuccessTime;
    }

    public void setGroupEndTime(long groupEndTime) {
        this.groupEndTime = groupEndTime;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setItem(GroupGoods item) {
        this.item = item;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMaxJoinCount(int maxJoinCount) {
        this.maxJoinCount = maxJoinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setGroupMerchandiseId(String groupMerchandiseId) {
        this.groupMerchandiseId = groupMerchandiseId;
    }

    /**
     * Same value as the orderNo passed to setOrderNo.
     */
    public String getOrderNumber() {
        return orderNo;
    }

    /**
     * The group size is maxJoinCount, and it defaults to 0 until setMaxJoinCount is called.
     */
    public int getGroupSize() {
        return maxJoinCount;
    }

    /**
     * Returns joinCount, set through setJoinCount.
     */
    public int getJoinedCount() {
        return joinCount;
    }

    /**
     * The supplier name is the shopName given to setShopName.
     */
    public String getSupplierName() {
        return shopName;
    }

    public GroupGoods getGoods() {
        return item;
    }

    /**
     * Returns null when no item is set; otherwise it returns whatever the item's getImgUrls gives.
     */
    public String[] getImages() {
        return item != null ? item.getImgUrls() : null;
    }
}
