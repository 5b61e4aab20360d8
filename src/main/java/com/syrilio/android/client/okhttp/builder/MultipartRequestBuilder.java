package com.syrilio.android.client.okhttp.builder;

/**
 * The POST builder that uploads: a multipart form once files are added.
 */
public class MultipartRequestBuilder extends PostRequestBuilder<MultipartRequestBuilder> {
}
