/*
 * Checks the StringUtils validators behind the account screens, emoji detection and filtering, and
 * a round trip of a stored login through CryptoUtils and Base64Utils. Most rules are pinned by an
 * accepted case and a rejected case on either side, so a change to a pattern shows up as a single
 * failed line.
 */
package com.syrilio.android.client.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The rules that register, login and the remembered login rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void loginAcceptsMobileOrFixedLineAndRejectsTheRest() {
        assertTrue(StringUtils.isMobileNumber("13812345678"));
        // It has the same length as the accepted number and only the second digit differs, so this
        // pins the allowed prefix.
        assertFalse(StringUtils.isMobileNumber("12812345678"));
        // Ten digits is one short of a mobile number.
        assertFalse(StringUtils.isMobileNumber("1381234567"));
        // A fixed line takes the area code, a dash and the number, and an eleven-digit mobile is
        // not accepted as one.
        assertTrue(StringUtils.isPhoneNumber("010-12345678"));
        assertFalse(StringUtils.isPhoneNumber("13812345678"));
        // register: the code must be six digits
        assertTrue(StringUtils.isNumeric("123456"));
        assertFalse(StringUtils.isNumeric("12a456"));
        assertTrue(StringUtils.isNull(""));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(StringUtils.isPasswordValid("abc123"));
        assertTrue(StringUtils.isValidPassword("Abcdef1234567890"));
        // Five characters is one below the minimum, and the 17-character case below is one above
        // the maximum of sixteen.
        assertFalse(StringUtils.isPasswordValid("abc12"));
        assertFalse(StringUtils.isPasswordValid("Abcdef12345678901"));
        assertFalse(StringUtils.isPasswordValid("abc 123"));
        // Null is rejected rather than throwing.
        assertFalse(StringUtils.isPasswordValid(null));
    }

    @Test
    public void emojiInInputIsReportedAndFilteredOut() {
        Context context = RuntimeEnvironment.getApplication();
        // The escape pair is a single emoji written as a UTF-16 surrogate pair.
        assertTrue(StringUtils.containsEmoji(context, "好书\uD83D\uDE00"));
        assertFalse(StringUtils.isInvalidInput(context, "好书 abc"));
        // Filtering drops the emoji's whole surrogate pair and keeps the two Chinese characters in
        // front of it.
        assertEquals("好书", StringUtils.filterText("好书\uD83D\uDE00"));
    }

    @Test
    public void rememberedLoginRoundTripsAndAnEmptyKeyThrows() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // The account and password joined by a comma, as bytes, are what gets encrypted and
        // stored.
        byte[] auth = "13812345678,abc123".getBytes(StandardCharsets.UTF_8);

        // The result is stored as Base64 text, and decrypting with the same 16-byte key and IV
        // must give back the exact bytes.
        String stored = Base64Utils.encode(CryptoUtils.encrypt(key, iv, auth));
        assertArrayEquals(auth, CryptoUtils.decrypt(key, iv, Base64Utils.decode(stored)));
        // Two bytes give four Base64 characters with one "=" of padding.
        assertEquals("aGk=", Base64Utils.encode("hi".getBytes(StandardCharsets.UTF_8)));

        // LoginActivity's key is empty: encrypting throws, and the screen catches it.
        try {
            CryptoUtils.encrypt("".getBytes(), new byte[0], auth);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
