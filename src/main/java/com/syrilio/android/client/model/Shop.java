/*
 * Holds a shop's own details, links, contact handles, switches, kind and counts as plain fields
 * filled through setters. ShopInfo wraps one Shop and forwards its getters to it, so the fields
 * read here are what the shop screen and editors show. Several getters are second names for one
 * field: getShopName returns name, getShopLogo and getImage return headImg, and isAgentShop
 * returns agent like isAgent. Every field is Serializable, including the nested ShopType and
 * Statistic, so a whole Shop can travel through Java serialization.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A shop as the shop info request returns it: its own details, its switches and its counts.
 */
public class Shop implements Serializable {
    private String name;
    private String username;
    /**
     * A String id, while Partner keeps shopId as an int; comparisons across the two need a
     * conversion.
     */
    private String shopId;
    private String banner;
    private String headImg;
    private String notice;
    /**
     * Kept as text rather than a number; this class does not parse it.
     */
    private String lockStoreTime;
    /**
     * ShopInfo returns this link from both getShareUrl and getShopUrl.
     */
    private String link;
    private String previewLink;
    private String recruitLink;
    private String qrCode;
    private String email;
    private String qq;
    private String wechat;
    private String wechatMp;
    private String mobile;
    private String addressCode;
    private String address;
    private String fullAddress;
    private String refundAssure;
    private String carriage;
    /**
     * Status is text as sent, with no fixed set of values checked here.
     */
    private String status;
    private boolean supplier;
    private boolean agent;
    /**
     * lockAgent is separate from agent: ShopInfo.setAgent writes here through setLockAgent, so
     * after that call isAgent and isAgentShop still return the old agent value.
     */
    private boolean lockAgent;
    /**
     * ShopInfo reads these two flags under two names each: isUserAuth and isPersonalCertified for
     * the first, isEnterpriseAuth and isCompanyCertified for the second.
     */
    private boolean haveUserAuthentication;
    private boolean haveEnterpriseAuthentication;
    /**
     * fullFreeShipping has only a setter here, so no method of this class reads its value.
     */
    private boolean fullFreeShipping;
    private String indexMediaUrl;
    /**
     * Set-only here; ShopInfo.parse keeps its own Counts read from the reply's "statistic" object
     * instead of reading this field.
     */
    private Statistic statistic;
    /**
     * A ShopType, whose toString returns its name, so placing it straight into text shows the name
     * rather than the code.
     */
    private ShopType kind;
    /**
     * fansNum and favoriteNum are Strings, so any arithmetic on them needs parsing first;
     * favoriteFlag beside them is an int that is 0 until set.
     */
    private String fansNum;
    private int favoriteFlag;
    private String favoriteNum;
    private int agentType;
    /**
     * No method in this class sets allAgent, so isAllAgent returns false unless the field is
     * filled outside these setters.
     */
    private boolean allAgent;
    private boolean couponShareEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getLockStoreTime() {
        return lockStoreTime;
    }

    public void setLockStoreTime(String lockStoreTime) {
        this.lockStoreTime = lockStoreTime;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPreviewLink() {
        return previewLink;
    }

    public void setPreviewLink(String previewLink) {
        this.previewLink = previewLink;
    }

    public String getRecruitLink() {
        return recruitLink;
    }

    public void setRecruitLink(String recruitLink) {
        this.recruitLink = recruitLink;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getWechatMp() {
        return wechatMp;
    }

    public void setWechatMp(String wechatMp) {
        this.wechatMp = wechatMp;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getRefundAssure() {
        return refundAssure;
    }

    public void setRefundAssure(String refundAssure) {
        this.refundAssure = refundAssure;
    }

    public void setCarriage(String carriage) {
        this.carriage = carriage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public void setSupplier(boolean supplier) {
        this.supplier = supplier;
    }

    public boolean isAgent() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isLockAgent() {
        return lockAgent;
    }

    public void setLockAgent(boolean lockAgent) {
        this.lockAgent = lockAgent;
    }

    public boolean isHaveUserAuthentication() {
        return haveUserAuthentication;
    }

    public void setHaveUserAuthentication(boolean haveUserAuthentication) {
        this.haveUserAuthentication = haveUserAuthentication;
    }

    public boolean isHaveEnterpriseAuthentication() {
        return haveEnterpriseAuthentication;
    }

    public void setHaveEnterpriseAuthentication(boolean haveEnterpriseAuthentication) {
        this.haveEnterpriseAuthentication = haveEnterpriseAuthentication;
    }

    public void setFullFreeShipping(boolean fullFreeShipping) {
        this.fullFreeShipping = fullFreeShipping;
    }

    public void setIndexMediaUrl(String indexMediaUrl) {
        this.indexMediaUrl = indexMediaUrl;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public ShopType getKind() {
        return kind;
    }

    public void setKind(ShopType kind) {
        this.kind = kind;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public int getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(int favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    /**
     * Returns name, the same field as getName.
     */
    public String getShopName() {
        return name;
    }

    public String getShopLogo() {
        return headImg;
    }

    /**
     * getShopLogo and getImage both return headImg, as getHeadImg does.
     */
    public String getImage() {
        return headImg;
    }

    public boolean isAllAgent() {
        return allAgent;
    }

    /**
     * Same field as isAgent, so the two always agree.
     */
    public boolean isAgentShop() {
        return agent;
    }

    /**
     * couponShareEnabled is false by default until setCouponShareEnabled runs.
     */
    public boolean isCouponShareEnabled() {
        return couponShareEnabled;
    }

    public void setCouponShareEnabled(boolean couponShareEnabled) {
        this.couponShareEnabled = couponShareEnabled;
    }
}
