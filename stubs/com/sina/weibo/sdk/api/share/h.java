// Stand-in for the Weibo share SDK's one-letter share request (com.sina.weibo.sdk.api.share.h):
// a = transaction, b = the message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.a_2;

public class h {

    public String a;
    public a_2 b;
}
