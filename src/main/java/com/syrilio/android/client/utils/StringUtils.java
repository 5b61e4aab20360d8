/*
 * Static string helpers in five groups: emptiness, pattern checks, emoji detection and removal,
 * number formatting, and input setup such as a decimal-place filter and clipboard copy. Each
 * validator returns false for null and otherwise matches a precompiled pattern against the whole
 * string. Every method that takes a Context, whatever its name, calls containsEmoji(context,
 * source), which shows a toast and returns true when an emoji is found. Formatting uses Locale.US,
 * so the decimal separator is always a dot.
 */
package com.syrilio.android.client.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具类：空值判断、手机号与密码校验、数字格式化、表情过滤
 */
public class StringUtils {

    /**
     * 手机号：1开头，第二位3-9，共11位
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 固定电话：区号(0开头3-4位)可带连字符，号码7-8位
     */
    private static final Pattern PHONE = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");
    /**
     * 密码：6-16位字母或数字
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /**
     * One or more ASCII digits; \d matches only 0-9 here, and an empty string fails.
     */
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    /**
     * QQ number: 5 to 12 digits with no leading zero.
     */
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,11}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 15 digits, or 17 digits followed by a digit or X; only length and characters are checked.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /**
     * 开户银行：中文名称，2-30个字
     */
    private static final Pattern BANK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]{2,30}$");
    private static final Pattern LINK = Pattern.compile("^(https?)://[^\\s/$.?#].[^\\s]*$",
            Pattern.CASE_INSENSITIVE);

    /* ============================== 空值 ============================== */

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNull(String str) {
        return isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    /**
     * 只含空白字符也算空
     */
    public static boolean isBlank(String str) {
        // trim drops characters up to U+0020, so a string of only spaces, tabs or newlines counts
        // as blank.
        return str == null || str.trim().length() == 0;
    }

    /* ============================== 校验 ============================== */

    public static boolean isMobileNumber(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isValidMobile(String str) {
        return isMobileNumber(str);
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    public static boolean isPasswordValid(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isValidPassword(String str) {
        return isPasswordValid(str);
    }

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    public static boolean isValidQq(String str) {
        return str != null && QQ.matcher(str).matches();
    }

    public static boolean isValidEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isValidIdCard(String str) {
        return str != null && ID_CARD.matcher(str).matches();
    }

    public static boolean isValidBankName(String str) {
        return str != null && BANK_NAME.matcher(str).matches();
    }

    /**
     * 链接不是 http/https 地址时为 true
     */
    public static boolean isLinkInvalid(String link) {
        // Surrounding whitespace is trimmed before matching, and null counts as invalid.
        return link == null || !LINK.matcher(link.trim()).matches();
    }

    /* ============================== 表情 ============================== */

    /**
     * 是否含表情字符
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        // Checks one UTF-16 char at a time; an emoji above U+FFFF is two surrogate chars, and the
        // first one already matches.
        for (int i = 0; i < source.length(); i++) {
            if (isEmojiCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 含表情时提示"暂不支持输入表情"并返回 true。输入框的监听与提交前的检查都用它。
     */
    public static boolean containsEmoji(Context context, String source) {
        if (containsEmoji(source)) {
            ToastUtils.showToast(context, "暂不支持输入表情");
            return true;
        }
        return false;
    }

    /**
     * Also matches variation selectors, the zero-width joiner and the keycap mark; any code point
     * above U+FFFF matches through its surrogates, not only emoji.
     */
    private static boolean isEmojiCharacter(char c) {
        // 代理对（U+10000 以上的表情）与杂项符号、装饰符号区段
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || (c >= 0xFE00 && c <= 0xFE0F)
                || c == 0x200D || c == 0x20E3;
    }

    public static boolean isInvalidInput(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isInvalid(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isInvalidText(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isIllegal(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isIllegalInput(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isIllegalText(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean hasIllegalChars(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean containsIllegalChar(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean containsIllegalChars(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean containsIllegalCharacter(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isSensitiveWord(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isBlankInput(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isEmptyWithToast(Context context, String source) {
        return containsEmoji(context, source);
    }

    /**
     * Despite the name this does not test emptiness; like every Context overload here it only runs
     * the emoji check and shows its toast.
     */
    public static boolean isEmpty(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isBlank(Context context, String source) {
        return containsEmoji(context, source);
    }

    public static boolean isValidFormat(Context context, String source) {
        return containsEmoji(context, source);
    }

    /**
     * Checks for emoji, not for a mobile number; isValidMobile(String) is the one that matches the
     * number pattern.
     */
    public static boolean isValidMobile(Context context, String source) {
        return containsEmoji(context, source);
    }

    /**
     * 去掉表情字符
     */
    public static String filterText(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(source.length());
        // Both surrogate halves are dropped, so a character above U+FFFF disappears whole, e.g. a,
        // an emoji, then b becomes "ab".
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (!isEmojiCharacter(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String sanitize(String source) {
        return filterText(source);
    }

    /**
     * 去掉首尾空白与表情
     */
    public static String trimContent(String source) {
        // Filtering runs before trim, so spaces left at the ends once an emoji is removed are
        // trimmed as well.
        return source == null ? null : filterText(source).trim();
    }

    /* ============================== 格式化 ============================== */

    /**
     * 保留 digits 位小数，四舍五入，如 formatDecimal(2, 19.9f) 为 "19.90"
     */
    public static String formatDecimal(int digits, double value) {
        // digits is placed into the pattern, e.g. 3 gives %.3f; a negative value makes an invalid
        // pattern and format throws.
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    public static String formatDecimal(int digits, String value) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException from
        // parseDouble.
        return formatDecimal(digits, Double.parseDouble(value));
    }

    public static String formatPrice(int digits, double value) {
        return formatDecimal(digits, value);
    }

    public static String formatFloat(int digits, float value) {
        // The float is widened to double first, so 19.9f is formatted from 19.8999996..., which
        // still rounds to 19.90 at two digits.
        return formatDecimal(digits, value);
    }

    public static String formatNumber(int digits, float value) {
        return formatDecimal(digits, value);
    }

    public static String formatPrice(double value) {
        return formatDecimal(2, value);
    }

    public static String formatDouble(double value) {
        return formatDecimal(2, value);
    }

    public static String formatMoney(double value) {
        return formatDecimal(2, value);
    }

    public static String formatLong(Long value) {
        // A null value gives the text "null", not an empty string.
        return String.valueOf(value);
    }

    public static String valueOf(Object value) {
        return String.valueOf(value);
    }

    /* ============================== 输入 ============================== */

    /**
     * 金额输入框：小数点后最多两位
     */
    public static void limitDecimal(EditText editText) {
        InputFilter[] old = editText.getFilters();
        // Existing filters are kept and the decimal filter is appended, so a length limit set
        // earlier still applies.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new DecimalFilter(2);
        editText.setFilters(filters);
    }

    public static void setDecimalFilter(EditText editText) {
        limitDecimal(editText);
    }

    public static void setupPriceInput(EditText editText) {
        limitDecimal(editText);
    }

    static class DecimalFilter implements InputFilter {
        private final int digits;

        DecimalFilter(int digits) {
            this.digits = digits;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Builds the text as it would read after the edit: the start of dest, the inserted
            // text, then the rest of dest after the replaced range.
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            // Refuses a second dot or more than digits decimals, e.g. with 2, "12.3" plus typed
            // "45" gives "12.345" with 3 decimals and is refused.
            if (dot >= 0 && (result.length() - dot - 1 > digits || result.indexOf('.', dot + 1) >= 0)) {
                // An empty replacement discards the typed text.
                return "";
            }
            // null tells the framework to accept the input unchanged.
            return null;
        }
    }

    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clip with a plain-text clip that has no label.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
