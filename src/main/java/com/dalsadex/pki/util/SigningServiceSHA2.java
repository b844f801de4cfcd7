/*
 * Makes and checks detached signatures with SHA256withRSA by calling SigningService.sign and
 * verify directly, so stream handling, closing and base64 signature input are shared with the
 * SHA-1 methods. The algorithm is part of the check, so a signature made here verifies only
 * through the SHA2 methods.
 */
package com.dalsadex.pki.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Detached signatures (SHA256withRSA) of text, files and the data at URLs.
 */
public class SigningServiceSHA2 {

    /**
     * Package-private like SigningService.SHA1, keeping the algorithm name in one place for this
     * class.
     */
    static final String SHA2 = "SHA256withRSA";

    public static byte[] signStringSHA2(PrivateKey key, String text) throws GeneralSecurityException, IOException {
        return SigningService.sign(SHA2, key, SigningService.textStream(text));
    }

    public static byte[] signFileAsStreamSHA2(PrivateKey key, String path) throws GeneralSecurityException, IOException {
        // The FileInputStream is opened before sign runs, so a missing path throws
        // FileNotFoundException before any signing starts.
        return SigningService.sign(SHA2, key, new FileInputStream(path));
    }

    public static byte[] signDataFromURLSHA2(PrivateKey key, String url) throws GeneralSecurityException, IOException {
        return SigningService.sign(SHA2, key, SigningService.urlStream(url));
    }

    public static boolean verifyStringSHA2(PublicKey key, String signature, String text)
            throws GeneralSecurityException, IOException {
        // The signature argument is base64 text, not the byte array that the sign methods return;
        // callers must encode it first.
        return SigningService.verify(SHA2, key, signature, SigningService.textStream(text));
    }

    public static boolean verifyFileSHA2(PublicKey key, String signature, String path)
            throws GeneralSecurityException, IOException {
        return SigningService.verify(SHA2, key, signature, new FileInputStream(path));
    }

    public static boolean verifyDataFromHttpURLSHA2(PublicKey key, String signature, String url)
            throws GeneralSecurityException, IOException {
        return SigningService.verify(SHA2, key, signature, SigningService.urlStream(url));
    }
}
