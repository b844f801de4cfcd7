package com.dalsadex.pki.util;

/**
 * Converts a hex string to its int value.
 */
public class Hex2Decimal {

    public static int hex2Decimal(String s) {
        String digits = "0123456789ABCDEF";
        s = s.toUpperCase();
        int val = 0;
        for (int i = 0; i < s.length(); i++) {
            int d = digits.indexOf(s.charAt(i));
            // Upper-casing lets "1f" count like "1F": 16 * 1 + 15 = 31.
            val = 16 * val + d;
        }
        return val;
    }
}
