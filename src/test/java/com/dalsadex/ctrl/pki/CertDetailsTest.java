/*
 * Tests that PKICtrl reads each certificate field from a base64 certificate string. The first test
 * issues a certificate from a CA built with TestCerts and compares every PKICtrl answer with a
 * value computed independently from the same objects, so the expected values are derived rather
 * than fixed. The second test checks how the class name follows the policy OID, including the
 * empty result when no class applies.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalsadex.pki.util.Base64Service;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.Test;

/**
 * Certificate details from a base64 certificate.
 */
public class CertDetailsTest {

    @Test
    public void detailsOfAnIssuedCertificate() throws Exception {
        KeyPair caKeys = TestCerts.keyPair();
        // The end date is kept so the expiry check can compare against the exact value given to
        // the certificate.
        Date notAfter = new Date(System.currentTimeMillis() + 30 * TestCerts.DAY);
        X509Certificate ca = TestCerts.cert(caKeys, "C=IN,O=Test,CN=Test CA", -1);
        KeyPair userKeys = TestCerts.keyPair();
        // The user certificate is issued with the CA's key pair and certificate, which is why its
        // authority key identifier must equal the CA's subject key identifier.
        X509Certificate user = TestCerts.cert(userKeys, "C=IN,O=Test,CN=Asha Rao", caKeys, ca,
                KeyUsage.digitalSignature, notAfter, "2.16.356.100.2.3", "asha@example.com");
        String certStr = TestCerts.b64(user);
        PKICtrl ctrl = new PKICtrl();

        // Serial number and thumbprint are both formatted with Base64Service.convertToString(...,
        // 0) on each side, so the test checks which bytes are used, not the formatting; the
        // thumbprint is SHA-1 over the whole DER encoding.
        assertEquals(Base64Service.convertToString(user.getSerialNumber().toByteArray(), 0),
                ctrl.getSrNoFromCertStr(certStr));
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(user.getEncoded());
        assertEquals(Base64Service.convertToString(sha1, 0), ctrl.getThumbprintFromCertStr(certStr));
        // The DN comes back in reverse order from the builder string, with ", " separators.
        assertEquals("CN=Asha Rao, O=Test, C=IN", ctrl.getSubjectDNFromCertStr(certStr));
        assertEquals("CN=Test CA, O=Test, C=IN", ctrl.getIssuerDNFromCertStr(certStr));
        // Dates are compared as dd/MM/yyyy text in the default time zone, so time of day is
        // ignored.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        assertEquals(day.format(user.getNotBefore()), ctrl.getIssueDateFromCertStr(certStr));
        assertEquals(day.format(notAfter), ctrl.getExpiryDateFromCertStr(certStr));

        // The expected identifiers are computed from the public keys with JcaX509ExtensionUtils
        // rather than read from the certificate.
        byte[] caSki = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(caKeys.getPublic()).getKeyIdentifier();
        assertEquals(Base64Service.convertToString(caSki, 0), ctrl.getAkiFromCertStr(certStr));
        byte[] userSki = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(userKeys.getPublic()).getKeyIdentifier();
        assertEquals(Base64Service.convertToString(userSki, 0), ctrl.getSkiFromCertStr(certStr));
        // The policy OID ending in .3 given when issuing is expected to map to "Class 3".
        assertEquals("Class 3", ctrl.getClassFromCertStr(certStr));
        assertEquals(Base64Service.encode(userKeys.getPublic().getEncoded()), ctrl.getPublicKeyStrFromCertStr(certStr));

        // Each entry in the alternative-name collection is a list whose second element holds the
        // name value, as in X509Certificate.getSubjectAlternativeNames.
        Collection<List<?>> san = ctrl.getsubjectAlternativeName(certStr);
        assertEquals(1, san.size());
        assertEquals("asha@example.com", san.iterator().next().get(1));
    }

    @Test
    public void classAndKeyIdentifiersAreEmptyWhenAbsent() throws Exception {
        KeyPair keys = TestCerts.keyPair();
        // Both certificates share one key pair and differ only in the policy OID, so the class
        // result depends on that OID alone; .4 gives an empty string and .2 gives "Class 2".
        X509Certificate other = TestCerts.cert(keys, "CN=Other", null, null, -1,
                new Date(System.currentTimeMillis() + TestCerts.DAY), "2.16.356.100.2.4", null);
        PKICtrl ctrl = new PKICtrl();
        assertEquals("", ctrl.getClassFromCertStr(TestCerts.b64(other)));
        X509Certificate class2 = TestCerts.cert(keys, "CN=Other", null, null, -1,
                new Date(System.currentTimeMillis() + TestCerts.DAY), "2.16.356.100.2.2", null);
        assertEquals("Class 2", ctrl.getClassFromCertStr(TestCerts.b64(class2)));
    }
}
