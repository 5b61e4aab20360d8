// Stand-in for the Weibo share SDK's TextObject (com.sina.weibo.sdk.api): shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
}
