package com.syrilio.android.client.okhttp.builder;

/**
 * A POST builder (see {@link RequestBuilder2}).
 */
public abstract class PostRequestBuilder<T extends PostRequestBuilder<T>> extends RequestBuilder2<T> {
}
