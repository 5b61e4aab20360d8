/*
 * Static pass-throughs to ImageSaver: one resolves a content Uri to a file path, the other saves a
 * Bitmap.
 */
package com.syrilio.android.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return ImageSaver.getPath(context, uri);
    }

    public static void saveBitmap(Context context, Bitmap bitmap) {
        ImageSaver.saveImage(context, bitmap);
    }
}
