/*
 * Makes and checks detached RSA signatures over a stream of bytes. Each public method picks a
 * source (UTF-8 text, a file path or a URL), opens it as an InputStream and hands it, with the
 * algorithm name, to sign or verify. Both share update, which feeds the stream to the Signature in
 * 8 KB chunks and then closes it. sign returns raw signature bytes, while verify takes the
 * signature as base64 text and decodes it with Base64Service.
 */
package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Detached signatures (SHA1withRSA) of text, files and the data at URLs.
 */
public class SigningService {

    /**
     * Package-private so SigningServiceAttachMode1 can pass the same algorithm name to the
     * attached-mode code.
     */
    static final String SHA1 = "SHA1withRSA";

    static byte[] sign(String alg, PrivateKey key, InputStream in) throws GeneralSecurityException, IOException {
        Signature sig = Signature.getInstance(alg);
        sig.initSign(key);
        update(sig, in);
        return sig.sign();
    }

    /**
     * Returns false when the decoded signature does not match the data; a signature that is not
     * well formed can make Signature.verify throw SignatureException instead.
     */
    static boolean verify(String alg, PublicKey key, String signature, InputStream in)
            throws GeneralSecurityException, IOException {
        Signature sig = Signature.getInstance(alg);
        sig.initVerify(key);
        update(sig, in);
        return sig.verify(Base64Service.decode(signature));
    }

    private static void update(Signature sig, InputStream in) throws GeneralSecurityException, IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // read(byte[]) on a non-empty buffer returns at least one byte or -1, so the loop ends
            // only at end of stream.
            while ((n = in.read(buf)) > 0) {
                sig.update(buf, 0, n);
            }
        } finally {
            // Closing in finally means callers never close the stream they pass in, even when the
            // Signature throws.
            in.close();
        }
    }

    static InputStream textStream(String text) {
        // Text is signed as its UTF-8 bytes, so a verifier must hash the same encoding to match.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    static InputStream urlStream(String url) throws IOException {
        return new URL(url).openStream();
    }

    public static byte[] signString(PrivateKey key, String text) throws GeneralSecurityException, IOException {
        return sign(SHA1, key, textStream(text));
    }

    public static byte[] signFileAsStream(PrivateKey key, String path) throws GeneralSecurityException, IOException {
        return sign(SHA1, key, new FileInputStream(path));
    }

    public static byte[] signDataFromURL(PrivateKey key, String url) throws GeneralSecurityException, IOException {
        return sign(SHA1, key, urlStream(url));
    }

    public static boolean verifyString(PublicKey key, String signature, String text)
            throws GeneralSecurityException, IOException {
        return verify(SHA1, key, signature, textStream(text));
    }

    public static boolean verifyFile(PublicKey key, String signature, String path)
            throws GeneralSecurityException, IOException {
        return verify(SHA1, key, signature, new FileInputStream(path));
    }

    public static boolean verifyDataFromHttpURL(PublicKey key, String signature, String url)
            throws GeneralSecurityException, IOException {
        return verify(SHA1, key, signature, urlStream(url));
    }
}
