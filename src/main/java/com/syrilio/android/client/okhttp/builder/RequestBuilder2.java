package com.syrilio.android.client.okhttp.builder;

/**
 * A POST builder (see {@link com.syrilio.android.client.okhttp.request.RequestBuilder2}).
 */
public abstract class RequestBuilder2<T extends RequestBuilder2<T>>
        extends com.syrilio.android.client.okhttp.request.RequestBuilder2<T> {
}
