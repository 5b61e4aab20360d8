/*
 * Holds one withdrawal record with its amount, time, card number and bank name, all kept as
 * strings exactly as set. getMoney, getWithdrawTime, getBankId and getBankNumber are other names
 * for price, time and bankCardNo.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * One withdrawal to a bank card.
 */
public class WithdrawLog implements Serializable {
    /**
     * The amount is text, so any arithmetic needs the caller to parse it.
     */
    private String price;
    private String time;
    private String bankCardNo;
    private String bankName;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * getBankId and getBankNumber both return bankCardNo.
     */
    public String getBankId() {
        return bankCardNo;
    }

    public String getBankNumber() {
        return bankCardNo;
    }

    public String getWithdrawTime() {
        return time;
    }

    public String getMoney() {
        return price;
    }
}
