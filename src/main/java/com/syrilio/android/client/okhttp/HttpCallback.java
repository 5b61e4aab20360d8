package com.syrilio.android.client.okhttp;

/**
 * A string callback whose users take only the body ({@link #onSuccess(String)}).
 */
public abstract class HttpCallback extends StringCallback {
}
