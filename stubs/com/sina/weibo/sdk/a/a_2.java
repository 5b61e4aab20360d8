// Stand-in for the Weibo SDK's one-letter sign-in settings (com.sina.weibo.sdk.a.a_2): the app
// key, the redirect address and the scope asked for.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {

    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
