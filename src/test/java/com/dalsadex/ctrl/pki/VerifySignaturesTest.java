/*
 * Checks the control's verification without the token, using signatures and CMS messages made here
 * with a newly generated key. Detached checks cover text, a file and a locally served URL under
 * SHA-1 and SHA-256, including changed data, a different key and an empty signature. Attached
 * checks cover a base64 string and a file. They then repeat the same message with one content bit
 * flipped, which must no longer verify.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsadex.pki.util.Base64Service;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

/**
 * Detached and attached signatures without the token: signatures made here with a generated key, verified by the control.
 */
public class VerifySignaturesTest {

    /**
     * Signs with the named JCA algorithm and returns the raw signature in base64, the form the
     * control's verify methods take.
     */
    private static String sign(String alg, KeyPair kp, byte[] data) throws Exception {
        Signature sig = Signature.getInstance(alg);
        sig.initSign(kp.getPrivate());
        sig.update(data);
        return Base64Service.encode(sig.sign());
    }

    @Test
    public void detachedSignaturesOfTextFileAndUrl() throws Exception {
        KeyPair kp = TestCerts.keyPair();
        String pub = Base64Service.encode(kp.getPublic().getEncoded());
        // The text contains a non-ASCII character. The SHA-256 check passes only if the control
        // hashes the same UTF-8 bytes.
        byte[] data = "Pay 100 to Asha \u20b9".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("data", ".txt");
        Files.write(file.toPath(), data);
        String url = TestCerts.serve(data);
        PKICtrl ctrl = new PKICtrl();

        String sha2 = sign("SHA256withRSA", kp, data);
        assertTrue(ctrl.verifyTextSHA2("Pay 100 to Asha \u20b9", sha2, pub));
        assertFalse(ctrl.verifyTextSHA2("Pay 900 to Asha \u20b9", sha2, pub));
        // A SHA-256 signature must fail verifyText, which shows that verifyText digests the text
        // differently from verifyTextSHA2.
        assertFalse("SHA-1 check of a SHA-256 signature", ctrl.verifyText("Pay 100 to Asha \u20b9", sha2, pub));

        String sha1 = sign("SHA1withRSA", kp, data);
        assertTrue(ctrl.verifyFile(file.getPath(), sha1, pub));
        assertTrue(ctrl.verifyFormURL(url, sha1, pub));
        assertTrue(ctrl.verifyFormURLSHA2(url, sha2, pub));

        // Overwriting the file after signing shows that verifyFile reads the file's current
        // content.
        Files.write(file.toPath(), "Pay 900".getBytes(StandardCharsets.UTF_8));
        assertFalse(ctrl.verifyFile(file.getPath(), sha1, pub));
        String otherPub = Base64Service.encode(TestCerts.keyPair().getPublic().getEncoded());
        assertFalse(ctrl.verifyFormURL(url, sha1, otherPub));
        assertFalse("missing signature", ctrl.verifyFormURL(url, "", pub));
    }

    @Test
    public void attachedSignaturesOfStringAndFile() throws Exception {
        KeyPair kp = TestCerts.keyPair();
        X509Certificate cert = TestCerts.cert(kp, "CN=Signer", -1);
        byte[] content = "attached content".getBytes(StandardCharsets.UTF_8);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // The signer info identifies the certificate, and addCertificates embeds it, so the
        // control can return it as the signer.
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()), cert));
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // true encapsulates the content in the message, which makes the signature attached.
        byte[] der = gen.generate(new CMSProcessableByteArray(content), true).getEncoded();
        String b64 = Base64Service.encode(der);
        PKICtrl ctrl = new PKICtrl();

        assertEquals("attached content", ctrl.verifyStringAttachedModeSHA2(b64));
        assertEquals(TestCerts.b64(cert), ctrl.getSignerFromAttachedModeBase64(b64));

        File signed = File.createTempFile("signed", ".p7");
        File out = File.createTempFile("content", ".txt");
        Files.write(signed.toPath(), der);
        assertTrue(ctrl.verifyFileAttachedMode(signed.getPath(), out.getPath()));
        assertEquals("attached content", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        // one byte of the content changed: the signature no longer holds
        int at = indexOf(der, content);
        // XOR with 1 flips the lowest bit of the first content byte, so 'a' (0x61) becomes '`'
        // (0x60).
        der[at] ^= 1;
        assertNull(ctrl.verifyStringAttachedModeSHA2(Base64Service.encode(der)));
        Files.write(signed.toPath(), der);
        assertFalse(ctrl.verifyFileAttachedMode(signed.getPath(), out.getPath()));
    }

    /**
     * Compares each window of part's length as ISO-8859-1 text, which maps bytes one to one.
     * Throws if the content is not found.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (new String(data, i, part.length, StandardCharsets.ISO_8859_1)
                    .equals(new String(part, StandardCharsets.ISO_8859_1))) {
                return i;
            }
        }
        throw new AssertionError("content not found");
    }
}
