/*
 * Holds an Alipay result string and, once parse() has been called, its resultStatus value;
 * getResultStatus returns null before that.
 */
package com.syrilio.android.client.pay;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private static final String STATUS_PREFIX = "resultStatus={";

    private final String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * 取出 resultStatus 的值；没有这一项时为 null
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith(STATUS_PREFIX) && part.endsWith("}")) {
                // For "resultStatus={9000};memo={}", the part "resultStatus={9000}" yields "9000";
                // if several parts match, the last one wins.
                resultStatus = part.substring(STATUS_PREFIX.length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
