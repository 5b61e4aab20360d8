// Stand-in for the Weibo share SDK's multi-part message under its other one-letter name
// (com.sina.weibo.sdk.api.h): the same message as com.sina.weibo.sdk.api.a_2.
package com.sina.weibo.sdk.api;

public class h extends a_2 {
}
