// Stand-in for the Weibo SDK's one-letter access token (com.sina.weibo.sdk.a.b_2): a(values) reads
// it from the sign-in answer, b() is the token, a() whether it is a valid session.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b_2 {

    private String token = "";

    public static b_2 a(Bundle values) {
        b_2 accessToken = new b_2();
        if (values != null && values.getString("access_token") != null) {
            accessToken.token = values.getString("access_token");
        }
        return accessToken;
    }

    public String b() {
        return token;
    }

    public boolean a() {
        return !TextUtils.isEmpty(token);
    }
}
