/*
 * Holds one name and value pair exactly as constructed; neither string is checked, so either may
 * be null.
 */
package com.syrilio.android.client.okhttp.param;

public class Header {
    private String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
