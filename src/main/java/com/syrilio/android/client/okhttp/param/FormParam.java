package com.syrilio.android.client.okhttp.param;

/**
 * One form parameter; builders add it like a {@link Header} pair, repeated names allowed.
 */
public class FormParam extends Header {

    public FormParam(String name, String value) {
        super(name, value);
    }
}
