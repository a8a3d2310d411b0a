/*
 * Checks two helpers without any screen: DigestHelper.hashToHex is compared with the platform MD5
 * digest, shown through DigestHelper.toHexString, for every input length from 0 to 130, and the
 * InputValidator rules are pinned by pairs of accepted and rejected samples for mobile numbers,
 * passwords, whole numbers, decimals, mail addresses and landline numbers.
 */
package com.taldero.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import unnamed.DigestHelper;
import unnamed.InputValidator;

@RunWith(RobolectricTestRunner.class)
public class DigestAndValidatorTest extends AccountTestSupport {

    @Test
    public void digestIsMd5AtEveryLengthAroundThePaddingEdge() throws Exception {
        // The text grows by one letter per pass, so pass n hashes exactly the n letters appended
        // so far, starting with the empty string.
        StringBuilder text = new StringBuilder();
        // MD5 pads input to 64-byte blocks with 8 length bytes, so lengths 55/56 and 119/120 are
        // where an extra block is added; 0 to 130 covers both edges and more.
        for (int length = 0; length <= 130; length++) {
            byte[] expected = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            assertEquals("length " + length, DigestHelper.toHexString(expected), DigestHelper.hashToHex(text.toString()));
            // Letters cycle a to z, so length 26 appends 'a' again; all are ASCII, so the UTF-8
            // bytes equal the characters.
            text.append((char) ('a' + length % 26));
        }
    }

    @Test
    public void validatorRules() {
        // Mobile samples: eleven digits starting with 1 pass; ten or twelve digits, a leading 2 or
        // a letter fail.
        assertTrue(InputValidator.isValidMobile("13800000001"));
        assertFalse(InputValidator.isValidMobile("1380000000"));
        assertFalse(InputValidator.isValidMobile("23800000001"));
        assertFalse(InputValidator.isValidMobile("138000000012"));
        assertFalse(InputValidator.isValidMobile("1380000000a"));
        assertTrue(InputValidator.isValidMobile("13900000000"));

        // A space, non-ASCII characters or an empty string make a password fail.
        assertTrue(InputValidator.isValidPassword("abc123"));
        assertFalse(InputValidator.isValidPassword("abc 123"));
        assertFalse(InputValidator.isValidPassword("密码123"));
        assertFalse(InputValidator.isValidPassword(""));

        // isNumber takes only unsigned whole numbers, while isDecimal needs exactly one decimal
        // point.
        assertTrue(InputValidator.isNumber("170"));
        assertFalse(InputValidator.isNumber("17.5"));
        assertFalse(InputValidator.isNumber("-3"));
        assertTrue(InputValidator.isDecimal("499.50"));
        assertFalse(InputValidator.isDecimal("499"));
        assertFalse(InputValidator.isDecimal("4.9.9"));

        assertTrue(InputValidator.isEmail("zhang.san@example.com"));
        assertFalse(InputValidator.isEmail("zhangsan@example"));
        assertFalse(InputValidator.isEmail("zhang san@example.com"));

        // A landline passes with or without an area-code prefix, but an eleven-digit mobile number
        // does not.
        assertTrue(InputValidator.isTelephone("021-55550000"));
        assertTrue(InputValidator.isTelephone("55550000"));
        assertFalse(InputValidator.isTelephone("13800000001"));
    }
}
