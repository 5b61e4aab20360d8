/*
 * Holds the title, content, url and int image of one application entry, readable only through
 * getters.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * An application entry of the old application list.
 */
public class AppInfo implements Serializable {
    private String title;
    private String content;
    private String url;
    private int image;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns 0 while image has not been set.
     */
    public int getImage() {
        return image;
    }
}
