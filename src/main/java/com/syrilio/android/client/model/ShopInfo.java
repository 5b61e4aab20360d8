package com.syrilio.android.client.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop details that the shop screen reads from the shop info request, over the Shop that the
 * login keeps (UserSession), for the web pages, the account screen and the editors. The screens
 * name some fields in more than one way; those getters return the same field.
 */
public class ShopInfo implements Serializable {
    private Shop shop;
    private Counts counts;

    public ShopInfo() {
        this(new Shop());
    }

    public ShopInfo(Shop shop) {
        this.shop = shop;
    }

    /**
     * Reads the reply of the shop info request into this object, the shop as the login reads it.
     * A reply without its "data" object is no shop info and gives null.
     */
    public ShopInfo parse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("data");
            shop = JsonParser2.parseShopInfo(json);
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

    public Shop getShop() {
        return shop;
    }

    public String getName() {
        return shop.getName();
    }

    public String getShopName() {
        return shop.getName();
    }

    public String getImageUrl() {
        return shop.getHeadImg();
    }

    public String getShopLogo() {
        return shop.getHeadImg();
    }

    public String getLogo() {
        return shop.getHeadImg();
    }

    public String getMobile() {
        return shop.getMobile();
    }

    public String getPhone() {
        return shop.getMobile();
    }

    public String getDescription() {
        return shop.getNotice();
    }

    public String getShareUrl() {
        return shop.getLink();
    }

    public String getShopUrl() {
        return shop.getLink();
    }

    public boolean isSupplier() {
        return shop.isSupplier();
    }

    public boolean isAgentShop() {
        return shop.isAgent();
    }

    /** The web page's lock-agent call: the shop is locked to its supplier, as the newer bridge does. */
    public void setAgent(boolean agent) {
        shop.setLockAgent(agent);
    }

    public boolean isUserAuth() {
        return shop.isHaveUserAuthentication();
    }

    public boolean isPersonalCertified() {
        return shop.isHaveUserAuthentication();
    }

    public boolean isEnterpriseAuth() {
        return shop.isHaveEnterpriseAuthentication();
    }

    public boolean isCompanyCertified() {
        return shop.isHaveEnterpriseAuthentication();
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
