/*
 * Validates card numbers with the Luhn checksum: isValidBankCard splits off the last digit,
 * computeCheckDigit derives the digit the remaining body should end with, and the two are
 * compared.
 */
package com.syrilio.android.client.utils;

public class BankCardUtils {

    /**
    * 通过Luhn算法得到银行卡是否有效
     *
    * @param bankNumber
    * @return
    */
    public static boolean isValidBankCard(String bankNumber) {
        // 截取银行校验码码
        String checkStr = bankNumber.substring(0, bankNumber.length() - 1);
        // 生成校验码
        char code = computeCheckDigit(checkStr);
        // 判断银行卡最后一位校验码
        return bankNumber.charAt(bankNumber.length() - 1) == code;
    }

    /**
    * 根据Luhn算法，生成校验码
     *
    * @param code
    * @return
    */
    public static char computeCheckDigit(String code) {
        // 检查银行卡
        if (code == null || code.trim().length() == 0 || !code.matches("\\d+")) {
            // Any non-digit character, spaces included, lands here. So does an empty body, which
            // is what isValidBankCard passes for a one-character number.
            throw new IllegalArgumentException("Bank card code must be number!");
        }

        int sum = 0;
        int digit = 0;
        int addNum = 0;

        // 倒序求和
        char[] chs = code.trim().toCharArray();
        // j counts positions from the right end of the body, so j = 0 is the digit next to the
        // check digit and is the first one doubled.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {

            // 数值
            digit = chs[i] - '0';

            // 当前位置是偶数
            // 偶数位乘以2（间隔，双双计算）
            if (j % 2 == 0) {
                digit *= 2;
            }

            // 单双数都要把自身加到总和
            // 只不过单数不用处理，自身累加即可
            // 双数这里拆分成两个位的数值加入总和
            // 如：18拆成1和8分别加到总和中
            addNum = digit / 10 + digit % 10;
            // A doubled digit is at most 18, and adding tens and units folds 16 to 7; undoubled
            // digits are below 10 and pass through unchanged.
            sum += addNum;
        }

        // 余数如果有的话，末位校验码即为：10 - 余数
        // 余数如果没有，末尾校验码即为:0
        char last = sum % 10 == 0 ? '0' : (char) (10 - sum % 10 + '0');
        // For body 7992739871 the sum is 67, and 67 % 10 = 7 gives check digit '3'. A sum ending
        // in 0 gives '0' rather than the two-digit ten.
        return last;
    }
}
