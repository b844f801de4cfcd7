package com.dalsadex.pki.util;

import java.util.Base64;

/**
 * Base64 and hex conversions used across the component.
 */
public class Base64Service {

    /**
     * @param data
     * @return standard Base64 on one line
     */
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param data Base64 text, line breaks allowed
     * @return decoded bytes
     */
    public static byte[] decode(String data) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
        return Base64.getMimeDecoder().decode(data);
    }

    /**
     * @param data
     * @param offset first byte to convert
     * @return two upper-case hex digits a byte, separated by one space
     */
    public static String convertToString(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < data.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Masking keeps negative bytes positive: {0x0A, (byte) 0xFF} gives "0A FF"; an offset
            // at or past the end gives "".
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
