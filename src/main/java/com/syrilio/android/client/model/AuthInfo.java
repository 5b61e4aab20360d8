/*
 * Pairs the account holder's name with a card number as two strings. The getters and setters store
 * and return them without any check or formatting.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The real-name details of the account.
 */
public class AuthInfo implements Serializable {
    private String name;
    private String cardNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
