/*
 * Reports whether primary external storage is mounted with read and write access.
 */
package com.syrilio.android.client.utils;

import android.os.Environment;

public class StorageUtils {
    public static boolean isExternalStorageMounted() {
        return (Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED);
    }
}
