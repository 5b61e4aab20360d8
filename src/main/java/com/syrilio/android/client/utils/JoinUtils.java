/*
 * Joins id strings with commas by forwarding to ArrayUtils.joinIds.
 */
package com.syrilio.android.client.utils;

import java.util.List;

public class JoinUtils {

    /**
     * 用英文逗号连接
     */
    public static String join(List<String> ids) {
        return ArrayUtils.joinIds(ids);
    }
}
