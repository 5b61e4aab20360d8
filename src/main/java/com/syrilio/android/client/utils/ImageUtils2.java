/*
 * Decodes a whole stream into a bitmap at full size, with no sampling or rotation.
 */
package com.syrilio.android.client.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageUtils2 {

    public static Bitmap decodeStream(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }
}
