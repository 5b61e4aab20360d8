/*
 * Holds an uploaded image's id, address and shop id; setId and setImageId both write the same
 * image id, and getImageUrl is a second name for getUrl.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * An uploaded image and its address.
 */
public class NetImage implements Serializable {
    private String imageId;
    private String url;
    private String shopId;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.imageId = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getImageUrl() {
        return url;
    }
}
