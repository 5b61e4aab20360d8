package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A good of the old goods screens.
 */
public class Merchandise implements Serializable {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
