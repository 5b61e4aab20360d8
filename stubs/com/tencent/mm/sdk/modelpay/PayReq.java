// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay): a payment request. The
// stand-in IWXAPI never sends it, so no order is ever paid through it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
