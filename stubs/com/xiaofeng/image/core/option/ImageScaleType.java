// Stand-in for com.xiaofeng.image's ImageScaleType (core.option): the scale types of
// Universal-Image-Loader's ImageScaleType that the code names, handed on by name.
package com.xiaofeng.image.core.option;

public enum ImageScaleType {
    IN_SAMPLE_INT, EXACTLY_STRETCHED;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
