/*
 * Holds one reward or subsidy entry: order and shop ids, chainId, name and chainName, phone, time,
 * avatar, reward amount, level and subsidyType. Every field is a string stored exactly as passed,
 * with no parsing, trimming or checks. So reward and level carry whatever text the source
 * supplied. toString prints all eleven fields in declaration order.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * 奖励
 */
public class IncomeReward implements Serializable {

    private String orderId;// 订单号
    private String shopId;// 卖家
    private String chainId;// 会员商户
    /**
     * name and chainName have separate accessors and are never derived from each other, so setting
     * one leaves the other unchanged.
     */
    private String name;// 会员商户
    private String chainName;// 商品名称
    private String phone;// 手机号
    private String time;// 创建日期
    private String headImg;// 头像
    private String reward;// 佣金
    private String level;// 商户等级
    /**
     * subsidyType is free text with no set of allowed values checked here, so a caller comparing
     * it must match the exact stored string.
     */
    private String subsidyType;// 奖励/补贴



    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getChainName() {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSubsidyType() {
        return subsidyType;
    }

    public void setSubsidyType(String subsidyType) {
        this.subsidyType = subsidyType;
    }

    @Override
    public String toString() {
        return "IncomeReward{" +
                "orderId='" + orderId + '\'' +
                ", shopId='" + shopId + '\'' +
                ", chainId='" + chainId + '\'' +
                ", name='" + name + '\'' +
                ", chainName='" + chainName + '\'' +
                ", phone='" + phone + '\'' +
                ", time='" + time + '\'' +
                ", headImg='" + headImg + '\'' +
                ", reward='" + reward + '\'' +
                ", level='" + level + '\'' +
                ", subsidyType='" + subsidyType + '\'' +
                '}';
    }
}
