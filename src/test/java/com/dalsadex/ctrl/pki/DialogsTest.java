/*
 * Tests PKICtrl's verification and certificate dialogs and CertValidator's key-usage and date
 * rules. For each dialog, User.play starts a reader before the call that shows it, and the test
 * then waits up to 30 seconds on the returned Future for the text the reader captured. The dialog
 * text is checked together with the boolean result, so both the outcome and what the user is shown
 * are covered.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalsadex.pki.util.Base64Service;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

/**
 * Verification dialogs and the validator's rules: dialogs read and closed by the test.
 */
public class DialogsTest {

    @Test
    public void verifyWithDialogShowsTheOutcomeAndTheCertificate() throws Exception {
        KeyPair kp = TestCerts.keyPair();
        X509Certificate cert = TestCerts.cert(kp, "C=IN,O=Test,CN=Dialog Signer", -1);
        // The signature is made directly with JCA, so verifyTextWithDialogSHA2 is checked against
        // an independent signer, and it is base64-encoded as that method expects.
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        sig.update("shown text".getBytes(StandardCharsets.UTF_8));
        String hash = Base64Service.encode(sig.sign());
        PKICtrl ctrl = new PKICtrl();

        Future<String> user = User.play(User::readVerifyDialog);
        assertTrue(ctrl.verifyTextWithDialogSHA2("shown text", hash, TestCerts.b64(cert)));
        String shown = user.get(30, TimeUnit.SECONDS);
        // The captured text is the assertion message, so a failure prints what the dialog showed.
        assertTrue(shown, shown.startsWith("Signature verified successfully."));
        assertTrue(shown, shown.contains("Subject : CN=Dialog Signer, O=Test, C=IN"));
        // The serial line is compared with getSrNoFromCertStr, tying the dialog's format to that
        // method.
        assertTrue(shown, shown.contains("Serial No : " + ctrl.getSrNoFromCertStr(TestCerts.b64(cert))));

        user = User.play(User::readVerifyDialog);
        // The same signature and certificate over different text must fail, and the dialog must
        // say so.
        assertFalse(ctrl.verifyTextWithDialogSHA2("other text", hash, TestCerts.b64(cert)));
        assertTrue(user.get(30, TimeUnit.SECONDS).startsWith("Signature verification failed."));

        user = User.play(User::readVerifyDialog);
        // displayCertInfo returns nothing, so the captured dialog text is the only outcome
        // checked.
        ctrl.displayCertInfo(TestCerts.b64(cert));
        shown = user.get(30, TimeUnit.SECONDS);
        assertTrue(shown, shown.startsWith("Certificate Details") && shown.contains("Issuer : CN=Dialog Signer"));
    }

    @Test
    public void validatorRefusesWhatTheKeyUsageOrDateForbids() throws Exception {
        KeyPair kp = TestCerts.keyPair();
        // load(null, null) initialises an empty in-memory PKCS12 store, which is required before
        // entries can be set.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("sign", kp.getPrivate(), "pw".toCharArray(),
                new Certificate[] {TestCerts.cert(kp, "CN=Sign", KeyUsage.digitalSignature)});
        // Both entries share one key pair and differ only in key usage, digitalSignature against
        // -1, so each result depends on that alone.
        ks.setKeyEntry("none", kp.getPrivate(), "pw".toCharArray(), new Certificate[] {TestCerts.cert(kp, "CN=None", -1)});
        Date now = new Date();

        assertTrue(new CertValidator(null, ks, "sign", now).validateCertForSigning());
        // -1 gives a certificate with no key usage, and the rule under test is that every use is
        // then allowed.
        assertTrue("no key usage allows all", new CertValidator(null, ks, "none", now).validateCertForEncryption());

        // A refusal shows a message dialog, which User::readMessage captures; a permitted use
        // shows none.
        Future<String> user = User.play(User::readMessage);
        assertFalse(new CertValidator(null, ks, "sign", now).validateCertForEncryption());
        assertEquals("The selected certificate can't be used for encryption.", user.get(30, TimeUnit.SECONDS));

        user = User.play(User::readMessage);
        assertFalse(new CertValidator(null, ks, "sign", now).validateCertForDocSigning());
        assertEquals("The selected certificate can't be used for document signing.", user.get(30, TimeUnit.SECONDS));

        user = User.play(User::readMessage);
        // A check date 400 days ahead must fall after the certificate's end; the message starts
        // with a fixed prefix before the date.
        assertFalse(new CertValidator(null, ks, "sign", new Date(now.getTime() + 400 * TestCerts.DAY)).validateCert());
        assertTrue(user.get(30, TimeUnit.SECONDS).startsWith("The selected certificate is not valid on "));
    }
}
