/*
 * Serializable holder for one cover style: an id, a background image URL, a name and an in-use
 * flag, each with a getter and setter.
 */
package com.syrilio.android.client.model;

import java.io.Serializable;

/**
 * A cover style of the self-media page.
 */
public class CoverStyle implements Serializable {
    private int styleId;
    private String styleBgUrl;
    /**
     * The in-use mark is an int, not a boolean, and defaults to 0 until set.
     */
    private int isUsing;
    private String styleName;

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getStyleBgUrl() {
        return styleBgUrl;
    }

    public void setStyleBgUrl(String styleBgUrl) {
        this.styleBgUrl = styleBgUrl;
    }

    public int getIsUsing() {
        return isUsing;
    }

    public void setIsUsing(int isUsing) {
        this.isUsing = isUsing;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
