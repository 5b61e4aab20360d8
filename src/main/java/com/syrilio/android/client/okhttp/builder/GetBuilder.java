package com.syrilio.android.client.okhttp.builder;

/**
 * A GET: the parameters go in the query string.
 */
public class GetBuilder extends RequestBuilder<GetBuilder> {

    public GetBuilder() {
        super(false);
    }
}
