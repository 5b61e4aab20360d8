/*
 * Static factories for request builders, each returning a new builder so that no URL or parameter
 * is shared between requests. The GET names give a GetBuilder whose parameters go in the query
 * string, the form names give a PostFormBuilder, and the multipart names give a
 * MultipartRequestBuilder. Every builder ends, through build(), in a RequestCall that runs on
 * OkHttpClientManager's one client.
 */
package com.syrilio.android.client.okhttp;

import com.syrilio.android.client.okhttp.builder.GetBuilder;
import com.syrilio.android.client.okhttp.builder.MultipartRequestBuilder;
import com.syrilio.android.client.okhttp.builder.PostFormBuilder;

/**
 * Hands out request builders (the same client as {@link OkHttpClientManager}).
 */
public class HttpClient {

    /**
     * Each GET name below returns a new GetBuilder; use one per request, because a builder keeps
     * the URL and parameters added to it.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static GetBuilder newRequest() {
        return new GetBuilder();
    }

    public static GetBuilder createRequest() {
        return new GetBuilder();
    }

    public static GetBuilder getRequest() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostFormBuilder postForm() {
        return new PostFormBuilder();
    }

    public static PostFormBuilder form() {
        return new PostFormBuilder();
    }

    public static PostFormBuilder newFormRequest() {
        return new PostFormBuilder();
    }

    public static PostFormBuilder createFormRequest() {
        return new PostFormBuilder();
    }

    public static PostFormBuilder postRequest() {
        return new PostFormBuilder();
    }

    /**
     * A multipart builder still sends a plain form until addFile is called, and only its files
     * switch build() to a multipart body.
     */
    public static MultipartRequestBuilder multipart() {
        return new MultipartRequestBuilder();
    }

    public static MultipartRequestBuilder postMultipart() {
        return new MultipartRequestBuilder();
    }
}
