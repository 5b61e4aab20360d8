/*
 * Serializable holder for the shop's free-shipping setting, with every value kept as a String and
 * only id and fullPrice readable.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The shop's free-shipping threshold.
 */
public class FreeShip implements Serializable {
    private String id;
    private String shopId;
    /**
     * The threshold is text, so it must be parsed before any comparison with an order total.
     */
    private String fullPrice;
    private String remoteAreasNoFreeShipping;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(String fullPrice) {
        this.fullPrice = fullPrice;
    }

    public void setRemoteAreasNoFreeShipping(String remoteAreasNoFreeShipping) {
        this.remoteAreasNoFreeShipping = remoteAreasNoFreeShipping;
    }
}
