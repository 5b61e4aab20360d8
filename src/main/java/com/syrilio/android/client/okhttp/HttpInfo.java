package com.syrilio.android.client.okhttp;

/**
 * Passed with the body to
 * {@link com.syrilio.android.client.okhttp.callback.StringHttpTransaction#onSuccess}; its users
 * read nothing of it.
 */
public class HttpInfo {
}
