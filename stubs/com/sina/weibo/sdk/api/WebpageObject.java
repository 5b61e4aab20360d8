// Stand-in for the Weibo share SDK's WebpageObject (com.sina.weibo.sdk.api): a shared web page;
// a(Bitmap) sets its thumbnail. Nothing is sent here, so the thumbnail is not kept.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {

    public void a(Bitmap thumb) {
    }
}
