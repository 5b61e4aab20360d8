package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The shop details that the web pages and the account screens keep.
 */
public class ShopInfo implements Serializable {
    private boolean agent;
    private String description;
    private String name;
    private String shareUrl;
    private String imageUrl;
    private boolean supplier;
    private boolean userAuth;
    private boolean enterpriseAuth;
    private String mobile;
    private String shopName;
    private String phone;
    private String shopLogo;
    private String counts;
    private boolean agentShop;
    private boolean personalCertified;
    private boolean companyCertified;

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public boolean isUserAuth() {
        return userAuth;
    }

    public boolean isEnterpriseAuth() {
        return enterpriseAuth;
    }

    public String getMobile() {
        return mobile;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPhone() {
        return phone;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public String getCounts() {
        return counts;
    }

    public boolean isAgentShop() {
        return agentShop;
    }

    public boolean isPersonalCertified() {
        return personalCertified;
    }

    public boolean isCompanyCertified() {
        return companyCertified;
    }
}
