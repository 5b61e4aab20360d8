// Stand-in for the Weibo share SDK's one-letter share response (com.sina.weibo.sdk.api.share.c_2):
// b = error code (0 done, 1 cancelled, 2 failed), c = error message.
package com.sina.weibo.sdk.api.share;

public class c_2 {

    public int b;
    public String c;
}
