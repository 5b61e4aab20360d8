/*
 * Holds one agent's shop profile and contact details as a plain serializable bean. Each setter
 * stores its argument as is and each getter returns the stored value, with no checks or
 * conversion, so null and empty strings pass straight through. toString prints every field,
 * including supplierShopId and agentNumber, which have no getter.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * All fields are String or int, so default Java serialization writes them with no nested type that
 * must itself be serializable.
 */
public class Agent implements Serializable {
    /**
     * Ids, counts and times are all kept as strings, so nothing here parses them; code that needs
     * a number must parse it and handle null or non-numeric text.
     */
    private String shopId;
    private String supplierShopId;
    private String headImg;
    private String shopName;
    private String agentTime;
    private String agentNumber;
    private String mobile;
    private String detailUrl;
    private String rongUserId;
    private String qq;
    private String weChat;
    private String agentCategoryId;
    private String shopMerchandiseNum;
    /**
     * An int left unset stays 0, so a bean whose isAllAgent was never set reads as not allowed
     * under the 1/0 convention in the note.
     */
    private int isAllAgent;//代理人是否具备所有商品的代理权 1:允许  0: 不允许

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setSupplierShopId(String supplierShopId) {
        this.supplierShopId = supplierShopId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAgentTime() {
        return agentTime;
    }

    public void setAgentTime(String agentTime) {
        this.agentTime = agentTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getRongUserId() {
        return rongUserId;
    }

    public void setRongUserId(String rongUserId) {
        this.rongUserId = rongUserId;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getAgentCategoryId() {
        return agentCategoryId;
    }

    public void setAgentCategoryId(String agentCategoryId) {
        this.agentCategoryId = agentCategoryId;
    }

    public String getShopMerchandiseNum() {
        return shopMerchandiseNum;
    }

    public void setShopMerchandiseNum(String shopMerchandiseNum) {
        this.shopMerchandiseNum = shopMerchandiseNum;
    }

    public int getIsAllAgent() {
        return isAllAgent;
    }

    /**
     * Any int is accepted, not only 1 and 0; no check maps other values onto the two states.
     */
    public void setIsAllAgent(int isAllAgent) {
        this.isAllAgent = isAllAgent;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes and a null prints as 'null', while
        // isAllAgent prints bare, ending for example in isAllAgent=1}.
        return "Agent{" +
                "shopId='" + shopId + '\'' +
                ", supplierShopId='" + supplierShopId + '\'' +
                ", headImg='" + headImg + '\'' +
                ", shopName='" + shopName + '\'' +
                ", agentTime='" + agentTime + '\'' +
                ", agentNumber='" + agentNumber + '\'' +
                ", mobile='" + mobile + '\'' +
                ", detailUrl='" + detailUrl + '\'' +
                ", rongUserId='" + rongUserId + '\'' +
                ", qq='" + qq + '\'' +
                ", weChat='" + weChat + '\'' +
                ", agentCategoryId='" + agentCategoryId + '\'' +
                ", shopMerchandiseNum='" + shopMerchandiseNum + '\'' +
                ", isAllAgent=" + isAllAgent +
                '}';
    }
}
