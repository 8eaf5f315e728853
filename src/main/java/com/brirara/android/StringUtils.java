/*
 * Holds static string helpers for dot-separated decimal formatting, lowercase hex encoding,
 * SHA-256 hex digests, and null-tolerant checks and ordering.
 */
package com.brirara.android;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Locale;

/**
 * Helper that wraps TextUtils static methods
 */
final class StringUtils {
    /**
     * Rounds to three places, for example 1.23456 gives "1.235" and 2 gives "2.000".
     */
    static String formatDecimal(double number) {
        //Always format decimal numbers as 123.000 (not as 123,000)
        return String.format(Locale.US, "%.3f", number).replace(",", ".");
    }

    static String floatToString(float number) {
        return String.valueOf(number).replace(",", "");
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. The 0xFF mask stops sign
     * extension, so byte -1 gives "ff" and byte 10 gives "0a".
     */
    static String toHex(byte[] arr) {
        StringBuilder sb = new StringBuilder(arr.length * 2);
        for(byte b: arr){
            int v = b & 0xFF;
            sb.append(Integer.toHexString((v >> 4) & 0xF));
            sb.append(Integer.toHexString(v & 0xF));
        }
        return sb.toString();
    }

    static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * null is compared as the empty string, so null and "" are equal and both sort before "a".
     */
    static final Comparator<String> NULL_SAFE_ORDER = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return nullToEmpty(lhs).compareTo(nullToEmpty(rhs));
        }
    };

    /**
     * A missing SHA-256 implementation is rethrown unchecked. The result is always 64 hex
     * characters.
     */
    static String sha256Hex(byte[] data) {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            digest = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        return StringUtils.toHex(digest);
    }

    /**
     * getBytes uses the platform default charset, so the digest depends on that encoding.
     */
    static String sha256HexOf(String str) {
        return sha256Hex(str.getBytes());
    }
}
