// Stand-in for the Weibo share SDK's one-letter multi-part message (com.sina.weibo.sdk.api.a_2):
// a = text, b = image, c = web page.
package com.sina.weibo.sdk.api;

public class a_2 {

    public TextObject a;
    public ImageObject b;
    public BaseMediaObject c;
}
