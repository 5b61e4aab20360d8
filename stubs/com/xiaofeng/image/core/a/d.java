// Stand-in for com.xiaofeng.image's one-letter ImageScaleType (com.xiaofeng.image.core.a.d):
// the scale types of Universal-Image-Loader's ImageScaleType that the code names.
package com.xiaofeng.image.core.a;

public enum d {
    EXACTLY_STRETCHED;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
