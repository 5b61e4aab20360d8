/*
 * Wraps Android's Base64 with NO_WRAP, so encoded text is one line with no line breaks.
 */
package com.syrilio.android.client.utils;

import android.util.Base64;

/**
 * 标准 Base64（RFC 4648，带填充，不换行）
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 非 Base64 文本抛出 IllegalArgumentException
     */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
