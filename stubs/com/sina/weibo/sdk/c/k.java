// Stand-in for the Weibo share SDK's one-letter utility (com.sina.weibo.sdk.c.k): a() makes a
// unique identifier for a shared item.
package com.sina.weibo.sdk.c;

import java.util.UUID;

public class k {

    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
