/*
 * Serializable holder for one disbursement's id, time and amount, kept as Strings exactly as set.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * One disbursement of the shop.
 */
public class Consume implements Serializable {
    private String id;
    private String time;
    /**
     * The amount is text, so anyone summing or comparing amounts must parse it first.
     */
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
