package com.syrilio.android.client.okhttp.request;

/**
 * The base of {@link GetBuilder} and {@link PostBuilder}.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T>> extends RequestBuilder<T> {

    protected BaseBuilder(boolean post) {
        super(post);
    }
}
