/*
 * Tests PKICtrl's encryption calls that take the public key as base64 text instead of a key from a
 * token, reading each result back with EncryptionService and the matching private key. It covers
 * text, a file and data served at a URL by TestCerts, plus a wrong private key and an unreadable
 * public key.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.EncryptionService;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Random;

import org.junit.Test;

/**
 * Encryption without the token: encryption with a given public key, read back with the matching private key.
 */
public class EncryptionTest {

    @Test
    public void textAndFileWithAGivenPublicKey() throws Exception {
        KeyPair kp = TestCerts.keyPair();
        String pub = Base64Service.encode(kp.getPublic().getEncoded());
        PKICtrl ctrl = new PKICtrl();

        String enc = ctrl.encryptText("secret PAN ABCDE1234F", pub);
        assertEquals("secret PAN ABCDE1234F", EncryptionService.decryptString(Base64Service.decode(enc), kp.getPrivate()));
        // Encrypting the same text twice must give different output, which the message ties to a
        // fresh key for each call.
        assertNotEquals("a fresh key each time", enc, ctrl.encryptText("secret PAN ABCDE1234F", pub));

        // A fixed seed gives the same 300000 bytes on every run, so a failure can be reproduced.
        byte[] data = new byte[300000];
        new Random(7).nextBytes(data);
        File in = File.createTempFile("plain", ".bin");
        File enc2 = File.createTempFile("enc", ".bin");
        File out = File.createTempFile("dec", ".bin");
        Files.write(in.toPath(), data);
        // On success encryptFileToFile returns the destination path it wrote.
        assertEquals(enc2.getPath(), ctrl.encryptFileToFile(in.getPath(), pub, enc2.getPath()));
        EncryptionService.decryptAndWriteToFile(enc2.getPath(), kp.getPrivate(), out.getPath());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));

        String url = TestCerts.serve(data);
        // The URL variant returns base64 of the same layout the file variant writes, so writing
        // the decoded bytes to a file lets decryptAndWriteToFile read them.
        byte[] fromUrl = Base64Service.decode(ctrl.encryptURLDataEXK(url, pub));
        Files.write(enc2.toPath(), fromUrl);
        EncryptionService.decryptAndWriteToFile(enc2.getPath(), kp.getPrivate(), out.getPath());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        KeyPair kp = TestCerts.keyPair();
        String enc = new PKICtrl().encryptText("secret", Base64Service.encode(kp.getPublic().getEncoded()));
        PKICtrl other = new PKICtrl();
        try {
            // Decrypting with another pair's private key must throw GeneralSecurityException;
            // getting past it fails the test.
            EncryptionService.decryptString(Base64Service.decode(enc), TestCerts.keyPair().getPrivate());
            throw new AssertionError("decrypted with another key");
        } catch (java.security.GeneralSecurityException expected) {
            // refused
        }
        // A base64 string that does not hold an encoded public key makes encryptText return null
        // rather than throw.
        assertNull("an unreadable public key", other.encryptText("secret", "bm90IGEga2V5"));
    }
}
