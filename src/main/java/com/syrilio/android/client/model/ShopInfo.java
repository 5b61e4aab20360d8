package com.syrilio.android.client.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop details that the shop screen reads from the shop info request and keeps for the web
 * pages, the account screen and the editors. The screens name some fields in more than one way;
 * those getters return the same field.
 */
public class ShopInfo implements Serializable {
    private String name;
    private String headImg;
    private String mobile;
    private String notice;
    private String link;
    private boolean supplier;
    private boolean agent;
    private boolean userAuth;
    private boolean enterpriseAuth;
    private Counts counts;

    /**
     * Reads the reply of the shop info request into this object. A reply without its "data"
     * object is no shop info and gives null.
     */
    public ShopInfo parse(String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            name = data.optString("name");
            headImg = data.optString("headImg");
            mobile = data.optString("mobile");
            notice = data.optString("notice");
            link = data.optString("link");
            supplier = data.optBoolean("isSupplier");
            agent = data.optBoolean("isAgent");
            userAuth = data.optBoolean("isHaveUserAuthentication");
            enterpriseAuth = data.optBoolean("isHaveEnterpriseAuthentication");
            counts = new Counts();
            JSONObject statistic = data.optJSONObject("statistic");
            if (statistic != null) {
                counts.goodsNum = statistic.optString("goods");
                counts.collectionNum = statistic.optString("collection");
                counts.agentShopNum = statistic.optString("agent");
                counts.supplierNum = statistic.optString("supplier");
            }
            return this;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getShopName() {
        return name;
    }

    public String getImageUrl() {
        return headImg;
    }

    public String getShopLogo() {
        return headImg;
    }

    public String getLogo() {
        return headImg;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return mobile;
    }

    public String getDescription() {
        return notice;
    }

    public String getShareUrl() {
        return link;
    }

    public String getShopUrl() {
        return link;
    }

    public boolean isSupplier() {
        return supplier;
    }

    public boolean isAgentShop() {
        return agent;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public boolean isUserAuth() {
        return userAuth;
    }

    public boolean isPersonalCertified() {
        return userAuth;
    }

    public boolean isEnterpriseAuth() {
        return enterpriseAuth;
    }

    public boolean isCompanyCertified() {
        return enterpriseAuth;
    }

    public Counts getCounts() {
        return counts;
    }

    /** The shop's counts as the server sends them, as text. */
    public static class Counts implements Serializable {
        private String goodsNum;
        private String collectionNum;
        private String agentShopNum;
        private String supplierNum;

        public String getGoodsNum() {
            return goodsNum;
        }

        public String getCollectionNum() {
            return collectionNum;
        }

        public String getAgentShopNum() {
            return agentShopNum;
        }

        public String getSupplierNum() {
            return supplierNum;
        }
    }
}
