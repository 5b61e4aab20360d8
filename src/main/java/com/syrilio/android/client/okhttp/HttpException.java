package com.syrilio.android.client.okhttp;

import java.io.IOException;

/**
 * A request that failed: an HTTP error status, or the cause it carries.
 */
public class HttpException extends IOException {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
