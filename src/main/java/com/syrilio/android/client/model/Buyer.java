/*
 * Holds one shop buyer as a serializable value: an id, name, phone and remark, a separate set of
 * contact details, and totals over their orders. Every field has a plain getter and setter with no
 * checks, so null, empty and negative values are stored as given.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A buyer of the shop with the totals of their orders.
 */
public class Buyer implements Serializable {
    /**
     * The buyer id is a string, unlike the int ids used by the book classes.
     */
    private String buyerId;
    private String buyerName;
    private String buyerPhone;
    private String buyerRemark;
    /**
     * The contact address, mobile, name and email are kept apart from the buyer's own name and
     * phone, so the two sets may differ.
     */
    private String contactAddress;
    private String contactMobile;
    private String contactName;
    private String contactEmail;
    private int dealCount;
    private int orderCount;
    /**
     * The price total is a long, so it has a wider range than the two int counts.
     */
    private long priceCount;

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getBuyerRemark() {
        return buyerRemark;
    }

    public void setBuyerRemark(String buyerRemark) {
        this.buyerRemark = buyerRemark;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public int getDealCount() {
        return dealCount;
    }

    public void setDealCount(int dealCount) {
        this.dealCount = dealCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public long getPriceCount() {
        return priceCount;
    }

    public void setPriceCount(long priceCount) {
        this.priceCount = priceCount;
    }
}
