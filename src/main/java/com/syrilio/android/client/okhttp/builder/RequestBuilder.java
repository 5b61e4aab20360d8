package com.syrilio.android.client.okhttp.builder;

/**
 * The base of the builders that {@link com.syrilio.android.client.okhttp.HttpClient} hands out.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>>
        extends com.syrilio.android.client.okhttp.request.RequestBuilder<T> {

    protected RequestBuilder(boolean post) {
        super(post);
    }
}
