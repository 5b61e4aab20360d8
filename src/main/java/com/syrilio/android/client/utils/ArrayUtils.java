/*
 * Null-tolerant helpers for arrays and id lists: a null array counts as empty and converts to an
 * empty list.
 */
package com.syrilio.android.client.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> ArrayList<T> toArrayList(T[] array) {
        // Copies into a new ArrayList so the result can grow, unlike the fixed-size view from
        // Arrays.asList.
        return array == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * 用英文逗号连接，如 [1, 2, 3] 为 "1,2,3"
     */
    public static String joinIds(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids.get(i));
        }
        return sb.toString();
    }
}
