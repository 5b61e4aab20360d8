// Stand-in for the Ximalaya download SDK's one-letter download settings
// (com.ximalaya.ting.android.sdkdownloader.a_2): a(context) starts them; the chained a/b/c/d/e
// calls set counts, sizes, timeouts, the listener and the folder; a() applies them. Nothing is
// downloaded here, so the settings are not kept.
package com.ximalaya.ting.android.sdkdownloader;

import android.content.Context;

public class a_2 {

    public static a_2 a(Context context) {
        return new a_2();
    }

    public a_2 a(int value) {
        return this;
    }

    public a_2 a(long value) {
        return this;
    }

    public a_2 a(boolean value) {
        return this;
    }

    public a_2 b(int value) {
        return this;
    }

    public a_2 c(int value) {
        return this;
    }

    public a_2 d(int value) {
        return this;
    }

    public a_2 e(int value) {
        return this;
    }

    public a_2 a(com.ximalaya.ting.android.sdkdownloader.c.a.a_2 listener) {
        return this;
    }

    public a_2 a(String folder) {
        return this;
    }

    public void a() {
    }
}
