// Stand-in for the Weibo SDK's one-letter sign-in listener (com.sina.weibo.sdk.a.c_2):
// a(values) signed in, a() cancelled, a(exception) failed.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

public interface c_2 {

    void a(Bundle values);

    void a();

    void a(com.sina.weibo.sdk.b.c_2 exception);
}
