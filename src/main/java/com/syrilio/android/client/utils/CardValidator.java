package com.syrilio.android.client.utils;

/**
 * 银行卡号校验（Luhn），空串与含非数字的卡号为无效
 */
public class CardValidator {

    public static boolean isValidCardNumber(String cardNumber) {
        try {
            return BankCardUtils.isValidBankCard(cardNumber);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
