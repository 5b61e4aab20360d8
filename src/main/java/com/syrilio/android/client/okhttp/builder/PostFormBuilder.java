package com.syrilio.android.client.okhttp.builder;

/**
 * The POST builder of {@link com.syrilio.android.client.okhttp.HttpClient}: a form, a multipart
 * form when files are added.
 */
public class PostFormBuilder extends FormRequestBuilder<PostFormBuilder> {
}
