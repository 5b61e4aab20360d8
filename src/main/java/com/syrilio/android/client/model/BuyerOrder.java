/*
 * Holds a short summary of one buyer order as a serializable value: its id, title, price, buyer
 * name, agent flag, state, time and image.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A short form of an order of a buyer.
 */
public class BuyerOrder implements Serializable {
    private String orderId;
    /**
     * The title, buyer name, agent flag and image can be set but have no getter in this class.
     */
    private String title;
    private long price;
    private String buyerName;
    private boolean agent;
    private String state;
    /**
     * The state and time are both kept as strings as received, and nothing here parses the time.
     */
    private String time;
    private String image;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setAgent(boolean agent) {
        this.agent = agent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
