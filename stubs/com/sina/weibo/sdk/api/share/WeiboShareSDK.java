// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK), which no
// registry serves: Weibo is not installed here, so nothing is registered or sent, and no answer
// comes back to a handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean b() {
                return false;
            }

            @Override
            public boolean a(Activity activity, h request) {
                return false;
            }

            @Override
            public boolean a(Intent intent, e.a_2 handler) {
                return false;
            }
        };
    }
}
