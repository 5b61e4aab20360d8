package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A delivery company the seller can pick; system marks the ones the server lists.
 */
public class DeliverCompany implements Serializable {
    private String code;
    private String name;
    private boolean system;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public DeliverCompany(String code, String name, boolean system) {
        this.code = code;
        this.name = name;
        this.system = system;
    }
}
