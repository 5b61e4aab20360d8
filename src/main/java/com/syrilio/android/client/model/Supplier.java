/*
 * Holds one supplier shop's profile, contact details and figures as plain fields, almost all
 * strings. Counts such as merchandise, agents, favorites and orders stay text exactly as set.
 * Several fields have two names: isFavorite is written by setIsFavorite and setFavorite and read
 * by getFavorite, isAllAgent is written by setIsAllAgent and setAllAgent and read by getAllAgent,
 * and orderTotal is read as getOrderNum. The class keeps no rules between fields; it only stores
 * what is set.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A supplier shop the shop may sell for.
 */
public class Supplier implements Serializable {
    private String shopId;
    private String supplierShopId;
    private String shopName;
    private String headImg;
    private String mobile;
    private String shopDetailUrl;
    private String rongUserId;
    /**
     * Counts held as strings, so a caller that needs arithmetic must parse them itself.
     */
    private String shopMerchandiseNum;
    private String agentNum;
    private String recommendTitle;
    private String maxCommission;
    private String agentTime;
    private String wechat;
    private String qq;
    /**
     * Flags held as ints rather than booleans; each value is stored and returned as given, with no
     * check that it is 0 or 1.
     */
    private int isAllAgent;
    private int isFavorite;
    private String favoriteNum;
    private String orderTotal;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSupplierShopId() {
        return supplierShopId;
    }

    public void setSupplierShopId(String supplierShopId) {
        this.supplierShopId = supplierShopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setShopDetailUrl(String shopDetailUrl) {
        this.shopDetailUrl = shopDetailUrl;
    }

    public String getRongUserId() {
        return rongUserId;
    }

    public void setRongUserId(String rongUserId) {
        this.rongUserId = rongUserId;
    }

    public String getShopMerchandiseNum() {
        return shopMerchandiseNum;
    }

    public void setShopMerchandiseNum(String shopMerchandiseNum) {
        this.shopMerchandiseNum = shopMerchandiseNum;
    }

    public String getAgentNum() {
        return agentNum;
    }

    public void setAgentNum(String agentNum) {
        this.agentNum = agentNum;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public String getMaxCommission() {
        return maxCommission;
    }

    public void setMaxCommission(String maxCommission) {
        this.maxCommission = maxCommission;
    }

    public String getAgentTime() {
        return agentTime;
    }

    public void setAgentTime(String agentTime) {
        this.agentTime = agentTime;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setIsAllAgent(int isAllAgent) {
        this.isAllAgent = isAllAgent;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    /**
     * Reads isFavorite, the field that both setIsFavorite and setFavorite write, so whichever of
     * the two ran last decides the result.
     */
    public int getFavorite() {
        return isFavorite;
    }

    public void setFavorite(int favorite) {
        this.isFavorite = favorite;
    }

    /**
     * Reads isAllAgent, which both setIsAllAgent and setAllAgent write.
     */
    public int getAllAgent() {
        return isAllAgent;
    }

    public void setAllAgent(int allAgent) {
        this.isAllAgent = allAgent;
    }

    /**
     * Returns orderTotal, the value passed to setOrderTotal.
     */
    public String getOrderNum() {
        return orderTotal;
    }

    /**
     * Returns shopId, the value from setShopId; supplierShopId is a separate field, read only
     * through getSupplierShopId.
     */
    public String getId() {
        return shopId;
    }
}
