package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * The kind of a shop, or a region, as a code and a name.
 */
public class ShopType implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
