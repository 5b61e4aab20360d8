/*
 * Serializable holder for the receiver of an order and its delivery details, filled field by field
 * through setters. Only realName, address, deliverCompany and deliverNo can be read back through
 * getters. No serialVersionUID is declared, so Java derives one from the class shape, and adding
 * or removing a field changes it.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * Who receives an order, where, and how it is delivered.
 */
public class Consignees implements Serializable {
    private String realName;
    private String mobile;
    private String address;
    private String deliverContact;
    private String deliverMobile;
    /**
     * A whole number in a long, unlike the String fields around it; it stays 0 until
     * setDeliverPrice is called.
     */
    private long deliverPrice;
    /**
     * The company name and the code below are set by separate setters, so they match only if the
     * caller sets both from the same source.
     */
    private String deliverCompany;
    private String deliverCompanyCode;
    private String deliverNo;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeliverContact(String deliverContact) {
        this.deliverContact = deliverContact;
    }

    public void setDeliverMobile(String deliverMobile) {
        this.deliverMobile = deliverMobile;
    }

    public void setDeliverPrice(long deliverPrice) {
        this.deliverPrice = deliverPrice;
    }

    public String getDeliverCompany() {
        return deliverCompany;
    }

    public void setDeliverCompany(String deliverCompany) {
        this.deliverCompany = deliverCompany;
    }

    public void setDeliverCompanyCode(String deliverCompanyCode) {
        this.deliverCompanyCode = deliverCompanyCode;
    }

    public String getDeliverNo() {
        return deliverNo;
    }

    public void setDeliverNo(String deliverNo) {
        this.deliverNo = deliverNo;
    }
}
