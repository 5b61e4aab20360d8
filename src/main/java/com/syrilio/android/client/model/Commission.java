/*
 * Holds the commission figures a shop sets on one good as a serializable value: the commission, an
 * extension reward, and direct and second-level commissions, each kept as the string that was set.
 * getCommission, getDirectReward and getIndirectReward are second names for the merchandise,
 * direct and second-level commission getters.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The commission a shop pays on a good, direct and second level.
 */
public class Commission implements Serializable {
    /**
     * The shop id, the good's id and the extension reward can be set but have no getter in this
     * class.
     */
    private String shopId;
    private String shopMerchandiseId;
    private String merchandiseCommission;
    private String extensionReward;
    private String directMerchandiseCommission;
    private String secondMerchandiseCommission;

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopMerchandiseId(String shopMerchandiseId) {
        this.shopMerchandiseId = shopMerchandiseId;
    }

    public String getMerchandiseCommission() {
        return merchandiseCommission;
    }

    public void setMerchandiseCommission(String merchandiseCommission) {
        this.merchandiseCommission = merchandiseCommission;
    }

    public void setExtensionReward(String extensionReward) {
        this.extensionReward = extensionReward;
    }

    public String getDirectMerchandiseCommission() {
        return directMerchandiseCommission;
    }

    public void setDirectMerchandiseCommission(String directMerchandiseCommission) {
        this.directMerchandiseCommission = directMerchandiseCommission;
    }

    public String getSecondMerchandiseCommission() {
        return secondMerchandiseCommission;
    }

    public void setSecondMerchandiseCommission(String secondMerchandiseCommission) {
        this.secondMerchandiseCommission = secondMerchandiseCommission;
    }

    public String getCommission() {
        return merchandiseCommission;
    }

    public String getDirectReward() {
        return directMerchandiseCommission;
    }

    /**
     * The indirect reward is the second-level commission, so direct and indirect rewards map to
     * the direct and second fields.
     */
    public String getIndirectReward() {
        return secondMerchandiseCommission;
    }
}
