package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A kind of shop offered when a shop is created.
 */
public class ShopKind implements Serializable {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
