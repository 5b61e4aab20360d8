package com.syrilio.android.client.model;

import java.io.Serializable;

public class Merchandise implements Serializable {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
