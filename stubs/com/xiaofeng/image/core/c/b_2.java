// Stand-in for com.xiaofeng.image's one-letter rounded displayer (com.xiaofeng.image.core.c.b_2):
// Universal-Image-Loader's RoundedBitmapDisplayer.
package com.xiaofeng.image.core.c;

public class b_2 extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

    public b_2(int cornerRadiusPixels) {
        super(cornerRadiusPixels);
    }
}
