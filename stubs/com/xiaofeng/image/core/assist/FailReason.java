// Stand-in for com.xiaofeng.image's FailReason: Universal-Image-Loader's FailReason.
package com.xiaofeng.image.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
