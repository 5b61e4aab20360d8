/*
 * Holds a bound bank card: its id, card number, account name, default flag and bank name. The id
 * and the number each have two pairs of accessors over one field, so setBindBankCardId and setId
 * write the same id, setCardNumber and setNo write the same number, and whichever runs last wins.
 * accountName and isDefault can only be written here.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A bank card bound to the shop for withdrawals.
 */
public class BankCard implements Serializable {
    private String id;
    private String no;
    private String accountName;
    private String isDefault;
    private String bankName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBindBankCardId() {
        return id;
    }

    public void setBindBankCardId(String bindBankCardId) {
        this.id = bindBankCardId;
    }

    public String getCardNumber() {
        return no;
    }

    public void setCardNumber(String cardNumber) {
        this.no = cardNumber;
    }
}
