/*
 * Order price text: long amounts go through formatMoney and text through fenToYuan, both giving
 * two decimals.
 */
package com.syrilio.android.client.utils;

/**
 * 订单价格显示：分转元，两位小数
 */
public class PriceUtil {

    public static String formatPrice(long fen) {
        return MoneyUtils.formatMoney(fen);
    }

    public static String formatPrice(String fen) {
        return MoneyUtils.fenToYuan(fen);
    }
}
