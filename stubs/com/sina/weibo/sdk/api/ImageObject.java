// Stand-in for the Weibo share SDK's ImageObject (com.sina.weibo.sdk.api): a shared image;
// b(Bitmap) sets it. Nothing is sent here, so the image is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

    public void b(Bitmap bitmap) {
    }
}
