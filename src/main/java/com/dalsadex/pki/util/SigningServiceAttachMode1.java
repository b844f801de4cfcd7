/*
 * Fixes the algorithm to SigningService.SHA1 and passes no signing time for the three signing
 * calls, forwarding everything else unchanged to SigningServiceAttachMode3, so both classes
 * produce and read the same CMS format. It holds no state; the verification and signer lookup
 * methods are plain pass-throughs.
 */
package com.dalsadex.pki.util;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Attached mode signatures with SHA1withRSA and no signing time; the work is done by
 * SigningServiceAttachMode3.
 */
public class SigningServiceAttachMode1 {

    public static String signStringAttachedMode(String text, PrivateKey key, X509Certificate cert) throws Exception {
        // The null date makes SigningServiceAttachMode3.sign skip its own signing-time attribute
        // and leave the signed attributes to the builder's default generator.
        return SigningServiceAttachMode3.signStringAttachedMode(text, key, cert, SigningService.SHA1, null);
    }

    public static boolean signFileAttachedMode(String file, PrivateKey key, X509Certificate cert, String dest)
            throws Exception {
        return SigningServiceAttachMode3.signFileAttachedMode(file, key, cert, dest, SigningService.SHA1, null);
    }

    public static boolean signURLAttachedMode(String url, PrivateKey key, X509Certificate cert, String dest)
            throws Exception {
        return SigningServiceAttachMode3.signURLAttachedMode(url, key, cert, dest, SigningService.SHA1, null);
    }

    /**
     * No algorithm is passed for verification because the CMS signer information records the
     * algorithms used.
     */
    public static String verifyStringAttachedMode(String b64) throws Exception {
        return SigningServiceAttachMode3.verifyStringAttachedMode(b64);
    }

    public static boolean verifyFileAttachedMode(String in, String out) throws Exception {
        return SigningServiceAttachMode3.verifyFileAttachedMode(in, out);
    }

    public static boolean verifyURLAttachedMode(String url, String out) throws Exception {
        return SigningServiceAttachMode3.verifyURLAttachedMode(url, out);
    }

    /**
     * Returns the first signer's certificate as base64 DER without checking the signature.
     */
    public static String retrieveSignerFromAtModeFile(String file) throws Exception {
        return SigningServiceAttachMode3.retrieveSignerFromAtModeFile(file);
    }

    public static String retrieveSignerFromAtModeURL(String url) throws Exception {
        return SigningServiceAttachMode3.retrieveSignerFromAtModeURL(url);
    }

    public static String retrieveSignerFromAtModeFromBase64(String b64) throws Exception {
        return SigningServiceAttachMode3.retrieveSignerFromAtModeFromBase64(b64);
    }
}
