/*
 * Wraps a string, file or URL as a stream and passes it to one private encrypt/decrypt pair that
 * writes or reads the layout described below. encrypt and decrypt take ownership of both streams
 * and close them when done or on failure, so callers must not reuse them afterwards. For that
 * reason decryptURLDataToStream closes the caller's output stream.
 */
package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;

/**
 * Encryption of any size of data for the holder of a private key: a fresh AES key sealed with RSA
 * (PKCS#1 v1.5) under the public key, then the data under that AES key.
 * Layout: length of the sealed key (int), sealed key, 16-byte IV, AES/CBC/PKCS5Padding data.
 */
public class EncryptionService {

    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/CBC/PKCS5Padding";

    private static void encrypt(InputStream in, PublicKey key, OutputStream out)
            throws GeneralSecurityException, IOException {
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        // A new 256-bit AES key and a random 16-byte IV are made on each call, so encrypting the
        // same input twice gives different output.
        kg.init(256);
        SecretKey aesKey = kg.generateKey();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);

        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.ENCRYPT_MODE, key);
        // Only the 32 key bytes go through RSA; the sealed key is as long as the RSA modulus, for
        // example 256 bytes for a 2048-bit key.
        byte[] sealedKey = rsa.doFinal(aesKey.getEncoded());

        Cipher aes = Cipher.getInstance(AES);
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        try {
            DataOutputStream dout = new DataOutputStream(out);
            dout.writeInt(sealedKey.length);
            dout.write(sealedKey);
            dout.write(iv);
            // The header goes straight to out and is flushed before the CipherOutputStream wraps
            // out, so it stays in clear ahead of the ciphertext. Example: a 2048-bit key and 10
            // bytes of text give 4 + 256 + 16 + 16 = 292 bytes, with the 10 bytes padded to one
            // AES block.
            dout.flush();
            CipherOutputStream cout = new CipherOutputStream(out, aes);
            IOUtils.copy(in, cout);
            // Closing cout runs the final cipher step that writes the last padded block, and it
            // also closes out.
            cout.close();
        } finally {
            in.close();
            out.close();
        }
    }

    private static void decrypt(InputStream in, PrivateKey key, OutputStream out)
            throws GeneralSecurityException, IOException {
        try {
            DataInputStream din = new DataInputStream(in);
            // The length read here sizes the sealed-key buffer; it must equal what encrypt wrote,
            // or the IV and data that follow are misread.
            byte[] sealedKey = new byte[din.readInt()];
            din.readFully(sealedKey);
            byte[] iv = new byte[16];
            din.readFully(iv);

            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.DECRYPT_MODE, key);
            SecretKey aesKey = new SecretKeySpec(rsa.doFinal(sealedKey), "AES");

            Cipher aes = Cipher.getInstance(AES);
            aes.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] buf = new byte[8192];
            int n;
            while ((n = din.read(buf)) > 0) {
                // update can return null while less than a whole block is buffered, hence the
                // check.
                byte[] plain = aes.update(buf, 0, n);
                if (plain != null) {
                    out.write(plain);
                }
            }
            // doFinal strips the padding; a wrong key or damaged data usually fails here with a
            // padding error, after earlier plaintext has already been written to out.
            out.write(aes.doFinal());
        } finally {
            in.close();
            out.close();
        }
    }

    public static byte[] encryptString(String text, PublicKey key) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Using UTF-8 on both sides lets decryptString return the original text.
        encrypt(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), key, out);
        return out.toByteArray();
    }

    public static String decryptString(byte[] data, PrivateKey key) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decrypt(new ByteArrayInputStream(data), key, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static byte[] encryptFileGetBytes(String fileName, PublicKey key) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encrypt(new FileInputStream(fileName), key, out);
        return out.toByteArray();
    }

    public static void encryptAndWriteToFile(String fileName, PublicKey key, String toFile)
            throws GeneralSecurityException, IOException {
        // The output file is opened, and so created or emptied, before encryption starts.
        encrypt(new FileInputStream(fileName), key, new FileOutputStream(toFile));
    }

    public static void decryptAndWriteToFile(String fileName, PrivateKey key, String toFile)
            throws GeneralSecurityException, IOException {
        decrypt(new FileInputStream(fileName), key, new FileOutputStream(toFile));
    }

    public static byte[] encryptURLToBytes(String url, PublicKey key) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encrypt(SigningService.urlStream(url), key, out);
        return out.toByteArray();
    }

    public static void encryptURLToFile(String url, PublicKey key, String toFile)
            throws GeneralSecurityException, IOException {
        encrypt(SigningService.urlStream(url), key, new FileOutputStream(toFile));
    }

    public static void decryptURLDataToStream(String url, PrivateKey key, OutputStream out)
            throws GeneralSecurityException, IOException {
        decrypt(SigningService.urlStream(url), key, out);
    }
}
