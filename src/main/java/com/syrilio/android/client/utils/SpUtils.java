/*
 * Forwards string and object reads to PreferenceUtils with the same keys and defaults; get and
 * readObject are further names for getObject.
 */
package com.syrilio.android.client.utils;

import android.content.Context;

/**
 * 旧页面读本地存储的入口，读的是 PreferenceUtils 的同一个文件
 */
public class SpUtils {

    /**
     * Whatever PreferenceUtils.getString returns for a missing key is passed through unchanged.
     */
    public static String getString(Context context, String key) {
        return PreferenceUtils.getString(context, key);
    }

    /**
     * 存的对象；没有或读不出时为 defObject
     */
    public static Object getObject(Context context, String key, Object defObject) {
        return PreferenceUtils.getObject(context, key, defObject);
    }

    public static Object get(Context context, String key, Object defObject) {
        return getObject(context, key, defObject);
    }

    public static Object readObject(Context context, String key, Object defObject) {
        return getObject(context, key, defObject);
    }
}
