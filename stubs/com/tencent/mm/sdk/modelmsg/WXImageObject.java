// Stand-in for the WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg): a shared image.
// Nothing is sent to WeChat here, so the image is not kept.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public WXImageObject(Bitmap bitmap) {
    }
}
