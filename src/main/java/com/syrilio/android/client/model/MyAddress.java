/*
 * Carries one delivery address of a buyer: the ids, the province, city and county parts, the area
 * text, the street line, the contact and phone, and the default flag. Values are stored as given,
 * and nothing is checked or derived. getConsignee and getRegion are second names for the contact
 * and the area text.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A delivery address of the buyer.
 */
public class MyAddress implements Serializable {
    /**
     * Zero until setAddressId runs, since the field is an int; a caller that reads it first gets 0
     * rather than null.
     */
    private int addressId;
    private int buyerUserId;
    private String province;
    private String city;
    private String county;
    private String areaText;
    private String address;
    private String mobile;
    private String contact;
    private long createTime;
    private long lastUpdateTime;
    private boolean isDefault;

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void setBuyerUserId(int buyerUserId) {
        this.buyerUserId = buyerUserId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    /**
     * The area text is kept apart from province, city and county and is not built from them here.
     */
    public String getAreaText() {
        return areaText;
    }

    public void setAreaText(String areaText) {
        this.areaText = areaText;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * The field is named isDefault, so the accessor pair is isDefault and setDefault, the bean
     * form for a boolean property called default.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getConsignee() {
        return contact;
    }

    public String getRegion() {
        return areaText;
    }
}
