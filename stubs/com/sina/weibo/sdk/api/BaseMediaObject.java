// Stand-in for the Weibo share SDK's shared item (com.sina.weibo.sdk.api): a = action url,
// c = identifier, d (also written d_3) = title, e = description, g = text.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String a;
    public String c;
    public String d;
    public String d_3;
    public String e;
    public String g;
}
