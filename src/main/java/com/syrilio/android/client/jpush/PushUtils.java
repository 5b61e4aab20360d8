/*
 * Tells whether a push extra carries nothing; for example " {} " trims to {} and gives true, while
 * "{ }" gives false.
 */
package com.syrilio.android.client.jpush;

/**
 * 推送消息的辅助方法
 */
public class PushUtils {

    /**
     * 推送的附加字段为空、只含空白或为 "{}" 时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "{}".equals(s.trim());
    }
}
