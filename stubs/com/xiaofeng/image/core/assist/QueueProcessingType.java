// Stand-in for com.xiaofeng.image's QueueProcessingType: Universal-Image-Loader's, by name.
package com.xiaofeng.image.core.assist;

public enum QueueProcessingType {
    LIFO;

    public com.nostra13.universalimageloader.core.assist.QueueProcessingType toUil() {
        return com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(name());
    }
}
