/*
 * Holds the verified real name, identity card number and bank details of a shop as four text
 * fields, each with a getter and setter and no validation or masking.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The name, identity card and bank card the shop was verified with.
 */
public class RealNameInfo implements Serializable {
    private String realName;
    /**
     * Card numbers are kept as Strings, so leading zeros and digit runs too long for a long
     * survive unchanged.
     */
    private String idCardNo;
    private String bankName;
    private String bankCardNo;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }
}
