// Stand-in for com.xiaofeng.image's RoundedBitmapDisplayer: Universal-Image-Loader's.
package com.xiaofeng.image.core.display;

public class RoundedBitmapDisplayer
        extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
