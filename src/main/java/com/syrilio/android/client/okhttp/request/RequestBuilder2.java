package com.syrilio.android.client.okhttp.request;

/**
 * The base of the POST builders that {@link com.syrilio.android.client.okhttp.HttpClient} hands
 * out: the parameters go as a form, a multipart form when files are added.
 */
public abstract class RequestBuilder2<T extends RequestBuilder2<T>>
        extends com.syrilio.android.client.okhttp.builder.RequestBuilder<T> {

    protected RequestBuilder2() {
        super(true);
    }
}
