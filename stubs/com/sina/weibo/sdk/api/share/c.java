// Stand-in for the Weibo share SDK's share response under its other one-letter name
// (com.sina.weibo.sdk.api.share.c): the same response as com.sina.weibo.sdk.api.share.c_2.
package com.sina.weibo.sdk.api.share;

public class c extends c_2 {
}
