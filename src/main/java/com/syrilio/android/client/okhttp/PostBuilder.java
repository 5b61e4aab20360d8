package com.syrilio.android.client.okhttp;

/**
 * The POST builder under the name one screen imports; the same as
 * {@link com.syrilio.android.client.okhttp.request.PostBuilder}.
 */
public class PostBuilder extends com.syrilio.android.client.okhttp.request.PostBuilder {
}
