/*
 * Exercises PKICtrl and CertDialog1 against certificates placed on the token once per class, with
 * User answering the PIN and certificate dialogs on another thread. The token is logged out before
 * every test, so each one begins with a login dialog. The fixtures are a CA-issued signer with a
 * two-certificate chain, a self-signed second user, an expired certificate and one without signing
 * usage. The tests check which of these each dialog lists, that signatures and ciphertexts verify
 * or decrypt with the known keys, and that asking for a serial number selects its own certificate.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.DateUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificate selection, signing, encryption and serial-number signing with the user's own certificate
 * on the token (SoftHSM2 stand-in): the PIN dialog, the certificate dialog and the validator, played by
 * the test.
 */
public class TokenCertificateTest {

    /**
     * Kept static so the tests can compare what the control returns with the keys and certificates
     * placed on the token.
     */
    static KeyPair signerKeys;
    static X509Certificate signer;
    static X509Certificate ca;
    static KeyPair secondKeys;
    static X509Certificate second;

    @BeforeClass
    public static void putCertificatesOnToken() throws Exception {
        KeyPair caKeys = TestCerts.keyPair();
        // The CA gets no key-usage extension. cert still marks it as a CA because it is
        // self-signed.
        ca = TestCerts.cert(caKeys, "C=IN,O=Test,CN=Token CA", -1);
        signerKeys = TestCerts.keyPair();
        // Issued by the CA and stored with the chain signer then CA, which is why the chain text
        // later holds two certificates.
        signer = TestCerts.cert(signerKeys, "C=IN,O=Test,CN=Token User", caKeys, ca,
                KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment,
                new Date(System.currentTimeMillis() + 365 * TestCerts.DAY), "2.16.356.100.2.2", null);
        TestCerts.putOnToken("signer", signerKeys, signer, ca);
        secondKeys = TestCerts.keyPair();
        second = TestCerts.cert(secondKeys, "CN=Second User", KeyUsage.digitalSignature);
        TestCerts.putOnToken("second", secondKeys, second);

        KeyPair expiredKeys = TestCerts.keyPair();
        // A notAfter one hour in the past makes this certificate expired while it is still stored.
        // The signing dialog lists it, but validation refuses it.
        X509Certificate expired = TestCerts.cert(expiredKeys, "CN=Expired User", null, null,
                KeyUsage.digitalSignature, new Date(System.currentTimeMillis() - 3600 * 1000), null, null);
        TestCerts.putOnToken("expired", expiredKeys, expired);

        KeyPair encOnlyKeys = TestCerts.keyPair();
        // Key encipherment only, so this certificate is absent from the signing list and present
        // in the encryption list.
        TestCerts.putOnToken("encryptOnly", encOnlyKeys, TestCerts.cert(encOnlyKeys, "CN=Enc Only", KeyUsage.keyEncipherment));
    }

    @Before
    public void logout() throws Exception {
        TestCerts.logout();
    }

    static PKICtrl newCtrl() throws Exception {
        PKICtrl ctrl = new PKICtrl();
        // Each control gets the current time as its server date, in the pattern dd/MM/yyyy HH:mm
        // Z.
        ctrl.setServer_date(DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z"));
        return ctrl;
    }

    /**
     * Bounds each wait on the player to 30 seconds, so a dialog that never appears fails the test
     * instead of hanging it. Returns what the steps returned, such as the listed aliases.
     */
    static <T> T done(Future<T> user) throws Exception {
        return user.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void detachedSignaturesWithTheTokenKey() throws Exception {
        PKICtrl ctrl = newCtrl();
        // The login starts before signTextSHA2, which blocks until the player presses OK in the
        // certificate dialog.
        Future<String> user = User.login("signer");
        String sig = ctrl.signTextSHA2("text to sign");
        String listed = done(user);
        // Aliases are listed as "alias;" one after another, so the trailing ';' keeps "signer"
        // from matching as part of a longer alias.
        assertTrue(listed.contains("signer;") && listed.contains("expired;"));
        assertFalse("no signing usage, not listed", listed.contains("encryptOnly"));

        String pub = ctrl.getClientPublicKeyString();
        assertEquals(Base64Service.encode(signerKeys.getPublic().getEncoded()), pub);
        assertTrue(ctrl.verifyTextSHA2("text to sign", sig, pub));
        assertEquals(TestCerts.b64(signer), ctrl.getClientCertString());
        assertEquals("signer", ctrl.getClientCertAlias());
        assertEquals(ctrl.getSrNoFromCertStr(TestCerts.b64(signer)), ctrl.getClientCertSrNo());
        assertEquals(ctrl.getThumbprintFromCertStr(TestCerts.b64(signer)), ctrl.getClientThumbPrint());
        String chain = ctrl.getCertificateChainAsText();
        // The number of split parts minus one is the number of PEM headers: two, for signer and
        // CA.
        assertEquals(2, chain.split("-----BEGIN CERTIFICATE-----").length - 1);
        // The chain starts with the signer. Only its first 64 base64 characters are compared,
        // which is one PEM line.
        assertTrue(chain.startsWith("-----BEGIN CERTIFICATE-----\n"
                + Base64Service.encode(signer.getEncoded()).substring(0, 64)));

        // the key stays picked: no dialog for the next calls
        File file = File.createTempFile("doc", ".txt");
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        assertTrue(ctrl.verifyFile(file.getPath(), ctrl.signFile(file.getPath()), pub));
        // Served locally so that signing and verifying fetch the same bytes from the URL.
        String url = TestCerts.serve("url content".getBytes(StandardCharsets.UTF_8));
        assertTrue(ctrl.verifyFormURL(url, ctrl.signURLData(url), pub));
        assertTrue(ctrl.verifyFormURLSHA2(url, ctrl.signURLDataSHA2(url), pub));
    }

    @Test
    public void attachedSignaturesWithTheTokenKey() throws Exception {
        PKICtrl ctrl = newCtrl();
        Future<String> user = User.login("signer");
        String signed = ctrl.signStringAttachedModeSHA2("attached text");
        done(user);
        assertEquals("attached text", ctrl.verifyStringAttachedModeSHA2(signed));
        // Reads the digest algorithm of the first signer in the CMS structure.
        assertEquals("SHA2 methods digest with SHA-256", NISTObjectIdentifiers.id_sha256.getId(),
                new CMSSignedData(Base64Service.decode(signed)).getSignerInfos().getSigners().iterator().next().getDigestAlgOID());
        assertEquals(TestCerts.b64(signer), ctrl.getSignerFromAttachedModeBase64SHA2(signed));

        File file = File.createTempFile("doc", ".txt");
        File sig = File.createTempFile("doc", ".sig");
        File out = File.createTempFile("doc", ".out");
        Files.write(file.toPath(), "attached file".getBytes(StandardCharsets.UTF_8));
        assertTrue(ctrl.signFileAttachedModeSHA2(file.getPath(), sig.getPath(), ctrl.getServer_date()));
        assertTrue(ctrl.verifyFileAttachedModeSHA2(sig.getPath(), out.getPath()));
        assertEquals("attached file", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals(TestCerts.b64(signer), ctrl.getSignerFromAttachedModeFileSHA2(sig.getPath()));
    }

    @Test
    public void encryptForTheTokenAndDecryptAfterANewLogin() throws Exception {
        PKICtrl encryptor = newCtrl();
        Future<String> user = User.login("signer");
        String enc = encryptor.encryptText("for my eyes", null);
        String listed = done(user);
        // The encryption list shows encryptOnly, while the expired certificate, whose only usage
        // is digital signature, is missing.
        assertTrue(listed.contains("encryptOnly;") && !listed.contains("expired;"));
        byte[] data = new byte[100000];
        // 100000 bytes from a fixed seed give the file path a large, repeatable input.
        new Random(3).nextBytes(data);
        File in = File.createTempFile("plain", ".bin");
        File encFile = File.createTempFile("enc", ".bin");
        File out = File.createTempFile("dec", ".bin");
        Files.write(in.toPath(), data);
        // No player runs here. The key picked for encryptText is reused.
        assertNotNull(encryptor.encryptFileToFile(in.getPath(), null, encFile.getPath()));

        // A new control plus a logout means decryption asks for the PIN and the certificate again,
        // with no state shared with the encryptor.
        PKICtrl decryptor = newCtrl();
        TestCerts.logout();
        user = User.login("signer");
        // decryptText blocks on the dialogs, so the player is awaited only after it returns.
        assertEquals("for my eyes", decryptor.decryptText(enc));
        done(user);
        assertEquals(out.getPath(), decryptor.decryptFileToFile(encFile.getPath(), out.getPath()));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void signDialogListsOnlyTheSerialAsked() throws Exception {
        PKICtrl ctrl = newCtrl();
        // The serial number is read by the control itself, so it has the same format that
        // getSignDialog compares against.
        String serial = ctrl.getSrNoFromCertStr(TestCerts.b64(signer));
        Future<String> user = User.login("signer");
        String sig = ctrl.getSignDialog("serial data", serial);
        // Only the certificate with the given serial number is listed.
        assertEquals("signer;", done(user));
        assertTrue(ctrl.verifyTextSHA2("serial data", sig, Base64Service.encode(signerKeys.getPublic().getEncoded())));
        // An empty serial number returns an empty string. No player is running, so no dialog may
        // open.
        assertEquals("", ctrl.getSignDialog("serial data", ""));

        // another serial number: its own certificate, not the key picked before
        String secondSerial = ctrl.getSrNoFromCertStr(TestCerts.b64(second));
        // Logging out makes the next getSignDialog call ask for the PIN again and show the second
        // user's certificate.
        TestCerts.logout();
        user = User.login("second");
        sig = ctrl.getSignDialog("serial data", secondSerial);
        assertTrue(ctrl.verifyTextSHA2("serial data", sig, Base64Service.encode(secondKeys.getPublic().getEncoded())));
        assertEquals("second;", done(user));

        // the signed file goes beside the file, on a path with '/' and a name with or without extension
        File dir = Files.createTempDirectory("docs").toFile();
        for (String name : new String[] {"doc.txt", "doc"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
            String signedFile = ctrl.getSignFileDialog(file.getPath(), secondSerial);
            // "_Sign" goes before the extension, or at the end when there is none: doc.txt becomes
            // doc_Sign.txt and doc becomes doc_Sign. No player runs, so the key picked for
            // secondSerial is reused.
            assertEquals(new File(dir, name.replace("doc", "doc_Sign")).getPath(), signedFile);
            assertEquals(TestCerts.b64(second), ctrl.getSignerFromAttachedModeFileSHA2(signedFile));
        }
    }

    /**
     * The whole test is bounded to 30 seconds, because selectCertificateForSigning blocks with no
     * future timeout around it.
     */
    @Test(timeout = 30000)
    public void certDialogSelectionIsValid() throws Exception {
        CertDialog1 dialog = new CertDialog1(true, null, DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm"));
        Future<String> user = User.login("signer");
        dialog.selectCertificateForSigning();
        done(user);
        assertEquals("signer", dialog.getReturnCertAlias());
        // Checks the picked signer certificate against the date given to the dialog.
        assertTrue(dialog.validateSelectedCertificate());
    }

    @Test
    public void expiredCertificateIsRefusedAndCancelGivesNothing() throws Exception {
        PKICtrl ctrl = newCtrl();
        // The player types the PIN, picks the expired row, and reads the refusal message. It then
        // cancels the certificate dialog, which must be showing again.
        Future<String> user = User.play(() -> {
            User.typePin(TestCerts.PIN);
            User.pick("expired");
            String msg = User.readMessage();
            User.cancel();
            return msg;
        });
        assertNull(ctrl.signTextSHA2("never signed"));
        assertTrue(done(user).startsWith("The selected certificate is not valid on "));
        // Cancelling leaves nothing picked, so the control has no public key to report.
        assertNull(ctrl.getClientPublicKeyString());
    }
}
