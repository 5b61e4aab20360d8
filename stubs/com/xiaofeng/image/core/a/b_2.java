// Stand-in for com.xiaofeng.image's one-letter FailReason (com.xiaofeng.image.core.a.b_2):
// Universal-Image-Loader's FailReason.
package com.xiaofeng.image.core.a;

public class b_2 extends com.nostra13.universalimageloader.core.assist.FailReason {

    public b_2(com.nostra13.universalimageloader.core.assist.FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
