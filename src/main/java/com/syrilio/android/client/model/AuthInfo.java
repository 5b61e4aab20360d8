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

    public String getCardNumber() {
        return cardNumber;
    }
}
