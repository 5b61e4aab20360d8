// Stand-in for the Weibo share SDK's one-letter response handler (com.sina.weibo.sdk.api.share.e):
// e.a_2.a(response) hears the answer to a share. The code names the response by both of its
// one-letter names (c_2 and c), so the handler takes either.
package com.sina.weibo.sdk.api.share;

public interface e {

    interface a_2 {
        default void a(c_2 response) {
        }

        default void a(c response) {
        }
    }
}
