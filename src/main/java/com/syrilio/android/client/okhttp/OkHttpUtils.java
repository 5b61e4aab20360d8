package com.syrilio.android.client.okhttp;

import com.syrilio.android.client.okhttp.request.GetBuilder;

/**
 * Hands out GET builders (the same as {@link OkHttpClientManager#getBuilder()}).
 */
public class OkHttpUtils {

    public static GetBuilder getBuilder() {
        return new GetBuilder();
    }
}
