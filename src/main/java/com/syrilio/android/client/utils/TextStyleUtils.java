/*
 * Static shortcuts that give a TextView a strike-through or an underline, each delegating to the
 * matching ViewUtils method.
 */
package com.syrilio.android.client.utils;

import android.widget.TextView;

public class TextStyleUtils {

    /**
     * 中划线
     */
    public static void strikeThrough(TextView textView) {
        ViewUtils.setStrikeThrough(textView);
    }

    /**
     * 订单号、联系人等可点文字加下划线
     */
    public static void applyStyle(TextView textView) {
        ViewUtils.setUnderline(textView);
    }
}
