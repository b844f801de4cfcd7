/*
 * Drives the token login and the certificate dialog's main entry point from start to finish. User
 * answers the dialogs on its own thread while the test thread makes the call that blocks on them.
 * Each test logs the token out first, so the login dialog is sure to appear. The first test checks
 * that the PIN is kept after a login and that cancelling the login throws. The second puts a new
 * self-signed key on the token, writes random input, runs main, and checks the signed output and
 * the recovered copy.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalsadex.pki.util.TockenServices;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The main programs: the token login, and CertDialog1's main (pick a certificate, sign a file in
 * attached mode, verify it) on the paths it names, relative to the working folder here.
 */
public class MainProgramsTest {

    @Test
    public void tokenLoginKeepsThePinAndCancelFails() throws Exception {
        TestCerts.logout();
        TockenServices ts = new TockenServices();
        // The player must start before getTokenKeyStore, because that call blocks until the login
        // dialog is answered. Waiting on the future afterwards reports any step that failed.
        Future<Object> user = User.play(() -> {
            User.typePin(TestCerts.PIN);
            return null;
        });
        KeyStore ks = ts.getTokenKeyStore();
        user.get(30, TimeUnit.SECONDS);
        assertEquals("PKCS11", ks.getType());
        assertEquals(TestCerts.PIN, new String(ts.getPin()));

        TestCerts.logout();
        user = User.play(() -> {
            User.click(User.waitDialog(x -> "Token Login".equals(x.getTitle())), "Cancel");
            return null;
        });
        try {
            new TockenServices().getTokenKeyStore();
            fail("logged in without a PIN");
        } catch (Exception expected) {
            // The player's future is checked inside the catch, so a failed Cancel click is still
            // reported and not hidden by the expected exception.
            user.get(30, TimeUnit.SECONDS);
        }
    }

    @Test
    public void certDialogMainSignsAndVerifiesTheFile() throws Exception {
        TestCerts.logout();
        KeyPair kp = TestCerts.keyPair();
        // A keyUsage of -1 leaves the key-usage extension out of this self-signed certificate.
        TestCerts.putOnToken("mainUser", kp, TestCerts.cert(kp, "CN=Main User", -1));
        File in = new File("C:\\Users\\user\\Desktop\\sign.jpg");
        File signed = new File("C:\\Users\\user\\Desktop\\sign.jpg.sig");
        File out = new File("C:\\Users\\user\\Desktop\\sign1.jpg");
        byte[] data = new byte[5000];
        // The fixed seed gives the same 5000 bytes on every run.
        new Random(11).nextBytes(data);
        try {
            Files.write(in.toPath(), data);
            Future<String> user = User.login("mainUser");
            CertDialog1.main(new String[0]);
            assertTrue(user.get(30, TimeUnit.SECONDS).contains("mainUser;"));
            // An attached signature embeds the content, so the signed file must be larger than the
            // 5000 input bytes.
            assertTrue(signed.length() > data.length);
            assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        } finally {
            in.delete();
            signed.delete();
            out.delete();
        }
    }
}
