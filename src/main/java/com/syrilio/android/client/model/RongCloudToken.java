/*
 * Keeps the chat token returned for the account together with its user id and code; only the token
 * can be read back.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The chat token of the account.
 */
public class RongCloudToken implements Serializable {
    private String token;
    /**
     * A String id, unlike the int user ids in Partner and ReadPlan.
     */
    private String userId;
    private String code;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
