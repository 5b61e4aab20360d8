package com.syrilio.android.client.okhttp;

import okhttp3.Call;
import okhttp3.Response;

/**
 * What a {@link RequestCall} reports to. The response is read in the background by
 * {@link #parseResponse}; the result or the error is then handed over on the main looper.
 */
public abstract class Callback<T> {

    /** Reads the (successful) response in the background; what it throws goes to the failure. */
    protected abstract T parseResponse(Call call, Response response) throws Exception;

    /** On the main looper: the result of {@link #parseResponse}. */
    protected abstract void deliverResult(Call call, T result);

    /** On the main looper: the request failed (no connection, an HTTP error status, a bad body). */
    protected abstract void deliverFailure(Call call, Exception e);

    /** The string callback under the name some screens import; the same as okhttp.StringCallback. */
    public abstract static class StringCallback extends com.syrilio.android.client.okhttp.StringCallback {
    }
}
