/*
 * Pins the formatting helpers: money in fen and yuan, dates in the local zone, cached file names
 * derived from URLs, the bank card check digit, and the status read out of a pay result string.
 * Most cases assert an exact output string, so padding, separators and decimal places are part of
 * what is checked.
 */
package com.syrilio.android.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syrilio.android.client.pay.PayResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Money, price and date texts, cache file names, the bank card check and the pay result. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void moneyIsSentInFenAndShownInYuan() {
        // Fen to yuan divides by 100 and keeps two decimals, so 1250 becomes 12.50.
        assertEquals("12.50", MoneyUtils.fenToYuan("1250"));
        // Yuan to fen moves the point two places: 12.5 gives 1250, and 19.99 must give 1999 with
        // no float rounding loss.
        assertEquals("1250", MoneyUtils.yuanToFen("12.5"));
        assertEquals("1999", MoneyUtils.yuanToFen("19.99"));
        assertEquals("19.99", MoneyUtils.formatMoney(Long.valueOf(1999)));
        // formatPrice takes fen, so 5 is 0.05.
        assertEquals("0.05", PriceUtil.formatPrice("5"));
        // 1990 / 100f is the float 19.9, padded here to two places.
        assertEquals("19.90", StringUtils.formatDecimal(2, 1990 / 100f));
        assertEquals("3.00", StringUtils.formatDecimal(2, "3"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericFenThrowsForTheCallerToCatch() {
        // An empty string is not a number, so the caller has to catch the exception.
        MoneyUtils.fenToYuan("");
    }

    @Test
    public void datesFormatInLocalTime() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and every other field, so the expected strings carry
        // exactly the time set, in the default zone.
        c.clear();
        c.set(2017, Calendar.MARCH, 5, 14, 37, 9);
        long millis = c.getTimeInMillis();
        // The date and the time are separated by two spaces.
        assertEquals("2017-03-05  14:37:09", DateUtils.formatTime(millis));
        assertEquals("2017-03-05", DateUtils.formatDate(millis));
        assertEquals("2017-03-05  14:37", DateUtils.format(millis, DateUtils.DATE_TIME_PATTERN));
        assertEquals("2017-03-05  14:00", DateUtils.format(millis, DateUtils.DEFAULT_FORMAT));
    }

    @Test
    public void downloadAndWebViewNameACachedFileAlike() {
        String js = "https://cdn.example/app.js?v=3";
        // Both naming paths must give the same name for one URL, so a file cached by one is found
        // by the other. The same query on a different file must still give a different name.
        assertEquals(UrlUtils.getFileName(js), UrlUtils.toFileName(js));
        assertNotEquals(UrlUtils.getFileName(js), UrlUtils.getFileName("https://cdn.example/app.css?v=3"));
    }

    @Test
    public void bankCardPassesTheLuhnCheck() {
        assertTrue(BankCardUtils.isValidBankCard("6212264100011335373"));
        // Only the check digit changes, by one, which changes the Luhn sum by one, so the sum is
        // no longer a multiple of ten.
        assertFalse(BankCardUtils.isValidBankCard("6212264100011335374"));
    }

    @Test
    public void payResultReadsTheStatus() {
        // The status is read from between the braces after resultStatus=, and only once parse()
        // has been called.
        PayResult result = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"}");
        result.parse();
        assertEquals("9000", result.getResultStatus());
    }
}
