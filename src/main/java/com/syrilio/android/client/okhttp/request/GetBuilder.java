package com.syrilio.android.client.okhttp.request;

/**
 * A GET: the parameters go in the query string.
 */
public class GetBuilder extends BaseBuilder<GetBuilder> {

    public GetBuilder() {
        super(false);
    }
}
