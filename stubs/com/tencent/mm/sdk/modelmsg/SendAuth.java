// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg): a sign-in request, and the
// answer that the WeChat app hands back in an intent's extras (in this stand-in's own form).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** The extras' keys of a sign-in answer. */
        public static final String ERR_CODE = "sendauth_resp_errcode";
        static final String CODE = "sendauth_resp_code";

        public String code;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        public void toBundle(Bundle bundle) {
            bundle.putInt(ERR_CODE, errCode);
            bundle.putString(CODE, code);
        }

        public void fromBundle(Bundle bundle) {
            errCode = bundle.getInt(ERR_CODE);
            code = bundle.getString(CODE);
        }
    }
}
