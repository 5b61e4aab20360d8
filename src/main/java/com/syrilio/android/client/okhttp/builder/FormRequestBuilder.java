package com.syrilio.android.client.okhttp.builder;

/**
 * A POST builder (see {@link RequestBuilder2}).
 */
public abstract class FormRequestBuilder<T extends FormRequestBuilder<T>> extends PostRequestBuilder<T> {
}
