// Stand-in for the Weibo SDK's one-letter exception (com.sina.weibo.sdk.b.c_2): why a Weibo
// sign-in failed.
package com.sina.weibo.sdk.b;

public class c_2 extends RuntimeException {

    public c_2(String message) {
        super(message);
    }
}
