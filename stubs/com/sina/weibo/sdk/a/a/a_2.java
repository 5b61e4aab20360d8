// Stand-in for the Weibo SDK's one-letter single-sign-on handler (com.sina.weibo.sdk.a.a.a_2),
// which no registry serves: Weibo is not installed here, so a(listener) answers the listener with
// an error on the main thread, and a(requestCode, resultCode, data) has nothing to hand on.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.a.c_2;

public class a_2 {

    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    public void a(final c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.sina.weibo.sdk.b.c_2("Weibo is not installed"));
            }
        });
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
