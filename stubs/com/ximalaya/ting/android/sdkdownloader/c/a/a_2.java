// Stand-in for the Ximalaya download SDK's one-letter download listener
// (com.ximalaya.ting.android.sdkdownloader.c.a.a_2). Nothing is downloaded here, so it hears
// nothing.
package com.ximalaya.ting.android.sdkdownloader.c.a;

public interface a_2 {
}
