/*
 * Describes one group-buy offer: the item with its images and prices, buyer and group counts,
 * timing, status, share text and purchase link. It also carries an order number, a paid flag, join
 * counts and a nested GroupGoods. Every accessor stores or returns a value unchanged, and nothing
 * checks that counts stay within their maximums or that times are ordered. The nested GroupGoods
 * is written along with the bean by default serialization.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;
import java.util.Arrays;

public class GroupOn implements Serializable {

    /**
     * Ids are strings here, while GroupGoods keeps shopMerchandiseId as an int.
     */
    private String id;

    private String shopId;

    private String shopMerchandiseId;

    private String name;

    /**
     * getImgUrls returns the stored array itself. The nested GroupGoods keeps its own imgUrls, and
     * setting one does not update the other.
     */
    private String[] imgUrls;

    /**
     * groupPrice, originPrice and currentPrice are longs held independently; no method derives one
     * from another or compares them.
     */
    private long groupPrice;

    private long originPrice;

    /**
     * effectiveBuyerCount, maxGroupCount, successGroupCount and groupingCount are independent
     * ints. An unset count reads 0, and no bound ties a count to its maximum.
     */
    private int effectiveBuyerCount;

    private int maxGroupCount;

    private int successGroupCount;

    private int groupingCount;

    /**
     * createTime, startTime, endTime and upTime are raw longs; the class neither converts them to
     * dates nor checks that startTime comes before endTime.
     */
    private long createTime;

    private long startTime;

    private long endTime;

    /**
     * Free text; no set of allowed values is checked here.
     */
    private String status;

    private String shareText;

    private String buyLink;

    private String shopMerchandiseType;

    private boolean isAgent;

    private String shopMerchandiseIntro;

    private int volume;

    private int store;

    private long upTime;

    private long currentPrice;

    /**
     * toString includes this object by calling GroupGoods.toString, and a null goods prints as
     * null.
     */
    private GroupGoods goods;

    private String orderNo;

    /**
     * Has a setter but no getter. It is a boolean here, while GroupOnMember keeps its paid state
     * as an int 1/0.
     */
    private boolean isPaid;

    /**
     * maxJoinCount and joinCount are stored as given, and nothing stops joinCount from exceeding
     * maxJoinCount.
     */
    private int maxJoinCount;

    private int joinCount;

    private String shopName;

    private String groupMerchandiseId;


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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(long groupPrice) {
        this.groupPrice = groupPrice;
    }

    public long getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(long originPrice) {
        this.originPrice = originPrice;
    }

    public int getEffectiveBuyerCount() {
        return effectiveBuyerCount;
    }

    public void setEffectiveBuyerCount(int effectiveBuyerCount) {
        this.effectiveBuyerCount = effectiveBuyerCount;
    }

    public int getMaxGroupCount() {
        return maxGroupCount;
    }

    public void setMaxGroupCount(int maxGroupCount) {
        this.maxGroupCount = maxGroupCount;
    }

    public int getSuccessGroupCount() {
        return successGroupCount;
    }

    public void setSuccessGroupCount(int successGroupCount) {
        this.successGroupCount = successGroupCount;
    }

    public int getGroupingCount() {
        return groupingCount;
    }

    public void setGroupingCount(int groupingCount) {
        this.groupingCount = groupingCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getBuyLink() {
        return buyLink;
    }

    public void setBuyLink(String buyLink) {
        this.buyLink = buyLink;
    }

    public String[] getImgUrls() {
        return imgUrls;
    }

    public void setImgUrls(String[] imgUrls) {
        this.imgUrls = imgUrls;
    }

    public void setShopMerchandiseType(String shopMerchandiseType) {
        this.shopMerchandiseType = shopMerchandiseType;
    }

    public boolean isAgent() {
        return isAgent;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this prefix; the
     * getter is isAgent, following the boolean bean naming.
     */
    public void setAgent(boolean agent) {
        isAgent = agent;
    }

    public String getShopMerchandiseIntro() {
        return shopMerchandiseIntro;
    }

    public void setShopMerchandiseIntro(String shopMerchandiseIntro) {
        this.shopMerchandiseIntro = shopMerchandiseIntro;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store) {
        this.store = store;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public long getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(long currentPrice) {
        this.currentPrice = currentPrice;
    }

    public GroupGoods getGoods() {
        return goods;
    }

    public void setGoods(GroupGoods goods) {
        this.goods = goods;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public int getMaxJoinCount() {
        return maxJoinCount;
    }

    public void setMaxJoinCount(int maxJoinCount) {
        this.maxJoinCount = maxJoinCount;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setGroupMerchandiseId(String groupMerchandiseId) {
        this.groupMerchandiseId = groupMerchandiseId;
    }

    @Override
    public String toString() {
        // Prints imgUrls element by element through Arrays.toString, e.g. [a.jpg, b.jpg], and a
        // null array as null.
        return "GroupOn{" +
                "id='" + id + '\'' +
                ", shopId='" + shopId + '\'' +
                ", shopMerchandiseId='" + shopMerchandiseId + '\'' +
                ", name='" + name + '\'' +
                ", imgUrls=" + Arrays.toString(imgUrls) +
                ", groupPrice=" + groupPrice +
                ", originPrice=" + originPrice +
                ", effectiveBuyerCount=" + effectiveBuyerCount +
                ", maxGroupCount=" + maxGroupCount +
                ", successGroupCount=" + successGroupCount +
                ", groupingCount=" + groupingCount +
                ", createTime=" + createTime +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", status='" + status + '\'' +
                ", shareText='" + shareText + '\'' +
                ", buyLink='" + buyLink + '\'' +
                ", shopMerchandiseType='" + shopMerchandiseType + '\'' +
                ", isAgent=" + isAgent +
                ", shopMerchandiseIntro='" + shopMerchandiseIntro + '\'' +
                ", volume=" + volume +
                ", store=" + store +
                ", upTime=" + upTime +
                ", currentPrice=" + currentPrice +
                ", goods=" + goods +
                ", orderNo='" + orderNo + '\'' +
                ", isPaid=" + isPaid +
                ", maxJoinCount=" + maxJoinCount +
                ", joinCount=" + joinCount +
                ", shopName='" + shopName + '\'' +
                ", groupMerchandiseId='" + groupMerchandiseId + '\'' +
                '}';
    }
}
