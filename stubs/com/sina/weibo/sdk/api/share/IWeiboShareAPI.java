// Stand-in for the Weibo share SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share): a() is the
// Weibo app installed, b() register the app, a(activity, request) send a share,
// a(intent, handler) hand a returned intent to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean a();

    boolean b();

    boolean a(Activity activity, h request);

    boolean a(Intent intent, e.a_2 handler);
}
