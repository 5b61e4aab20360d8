/*
 * Converts amounts between fen and yuan with BigDecimal, so no binary floating-point error enters
 * them; yuan text always has two decimals, fen text none, and both round half up.
 */
package com.syrilio.android.client.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额换算：服务器以分为单位，界面以元为单位
 */
public class MoneyUtils {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * 分转元，保留两位小数，如 "1250" 为 "12.50"。非数字文本抛出 NumberFormatException。
     */
    public static String fenToYuan(String fen) {
        // Small amounts keep the leading zero, e.g. "5" gives "0.05"; null throws
        // NullPointerException at trim.
        return new BigDecimal(fen.trim()).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 元转分，如 "12.5" 为 "1250"，分以下四舍五入。非数字文本抛出 NumberFormatException。
     */
    public static String yuanToFen(String yuan) {
        // Fractions of a fen round half up, e.g. "0.005" gives 0.5, then "1".
        return new BigDecimal(yuan.trim()).multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元的显示文本，如 1999 为 "19.99"
     */
    public static String formatMoney(long fen) {
        return BigDecimal.valueOf(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A null Long throws NullPointerException when unboxed.
     */
    public static String formatMoney(Long fen) {
        return formatMoney(fen.longValue());
    }

    public static String formatMoney(String fen) {
        return fenToYuan(fen);
    }
}
