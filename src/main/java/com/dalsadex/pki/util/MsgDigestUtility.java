package com.dalsadex.pki.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of text.
 */
public class MsgDigestUtility {

    /**
     * @param text
     * @return SHA-1 of the UTF-8 bytes as hex without spaces
     * @throws NoSuchAlgorithmException
     */
    public static String generateSHA1Hash(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
        // Spaces are removed, so a 20-byte digest gives 40 upper-case hex characters.
        return Base64Service.convertToString(digest, 0).replace(" ", "");
    }
}
