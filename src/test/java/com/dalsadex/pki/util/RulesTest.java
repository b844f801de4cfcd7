/*
 * Exercises the static helpers of the util package through their expected results. These cover
 * date parsing and formatting, the choice of pages to sign, key-usage checks, hex and digest
 * forms, certificate chain, class, date, issuer, CA and root checks, and CRL lookups. The chain
 * and CA test keeps its keys in an in-memory PKCS12 store. It writes a pkiconf.xml into the test
 * classpath root and deletes it in a finally block. The CRL test publishes each CRL through
 * TestCerts.serve and points a certificate's distribution-point extension at the returned URL.
 */
package com.dalsadex.pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalsadex.ctrl.pki.TestCerts;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * The rules that the control rests on: date forms, pages to sign, key usages, hex forms, and the
 * certificate checks of the Windows branches.
 */
public class RulesTest {

    @Test
    public void dateForms() throws Exception {
        // The formatter is pinned to UTC so the expected text does not depend on the host's time
        // zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The +0530 offset is honoured: 10:00 minus 5 hours 30 minutes gives 04:30 UTC.
        assertEquals("2026-12-12 04:30", utc.format(DateUtility.getDateFromString("12/12/2026 10:00 +0530")));
        // With no offset the text is read in the default zone and formatted back in that zone, so
        // it round-trips unchanged.
        Date local = DateUtility.getDateFromString("12/12/2026 10:00");
        assertEquals("12/12/2026 10:00", DateUtility.getDateStringFromDate(local, "dd/MM/yyyy HH:mm"));
        // A date with no time parses to midnight.
        assertEquals("12/12/2026 00:00", DateUtility.getDateStringFromDate(
                DateUtility.getDateFromString("12/12/2026"), "dd/MM/yyyy HH:mm"));
        // Year-first order, an impossible day such as 31 February, and null must each raise
        // ParseException rather than return a date.
        for (String bad : new String[] {"2026-12-12", "31/02/2026", null}) {
            try {
                DateUtility.getDateFromString(bad);
                fail("parsed " + bad);
            } catch (ParseException expected) {
                // refused
            }
        }
    }

    @Test
    public void pagesToShowSign() {
        // "A" selects every page from 1 to the page count, in either letter case.
        assertArrayEquals(new int[] {1, 2, 3}, PDFSigningServices.getPagesToShowSign(3, "A"));
        assertArrayEquals(new int[] {1, 2}, PDFSigningServices.getPagesToShowSign(2, "a"));
        // The listed order is kept, and spaces after commas are accepted.
        assertArrayEquals(new int[] {3, 1}, PDFSigningServices.getPagesToShowSign(3, "3, 1"));
        // With 3 pages, 0 and 4 are out of range and "x" is not a number; all three are dropped
        // without error, leaving only 2.
        assertArrayEquals(new int[] {2}, PDFSigningServices.getPagesToShowSign(3, "0,4,2,x"));
        // When no listed page is valid, the result is an empty array rather than an exception.
        assertArrayEquals(new int[] {}, PDFSigningServices.getPagesToShowSign(3, "7"));
    }

    @Test
    public void keyUsages() throws Exception {
        // One key pair serves every certificate, so only the key-usage argument differs between
        // cases.
        KeyPair kp = TestCerts.keyPair();
        X509Certificate none = TestCerts.cert(kp, "CN=None", -1);
        // With -1 as the usage argument, all three checks pass.
        assertTrue(CertVerificationService.isSigningAllowed(none) && CertVerificationService.isEncryptionAllowed(none)
                && CertVerificationService.isDOCSigAllowed(none));
        // digitalSignature alone permits signing but neither document signing nor encryption.
        X509Certificate dig = TestCerts.cert(kp, "CN=Dig", KeyUsage.digitalSignature);
        assertTrue(CertVerificationService.isSigningAllowed(dig));
        assertFalse(CertVerificationService.isDOCSigAllowed(dig) || CertVerificationService.isEncryptionAllowed(dig));
        X509Certificate nonRep = TestCerts.cert(kp, "CN=NonRep", KeyUsage.nonRepudiation);
        assertTrue(CertVerificationService.isSigningAllowed(nonRep) && CertVerificationService.isDOCSigAllowed(nonRep));
        // dataEncipherment permits encryption but not signing.
        X509Certificate data = TestCerts.cert(kp, "CN=Data", KeyUsage.dataEncipherment);
        assertTrue(CertVerificationService.isEncryptionAllowed(data));
        assertFalse(CertVerificationService.isSigningAllowed(data));
    }

    @Test
    public void hexForms() throws Exception {
        // Each byte becomes two upper-case hex digits, separated by spaces; -1 prints as FF. The
        // second argument is a start index, so 2 skips the first two bytes.
        assertEquals("00 0A FF", Base64Service.convertToString(new byte[] {0, 10, -1}, 0));
        assertEquals("FF", Base64Service.convertToString(new byte[] {0, 10, -1}, 2));
        // Hex digits are read in either case: 1*4096 + 10*256 + 2*16 + 11 = 6699 = 0x1a2b.
        assertEquals(0x1a2b, Hex2Decimal.hex2Decimal("1a2B"));
        // The SHA-1 digest of "abc" is returned as upper-case hex.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", MsgDigestUtility.generateSHA1Hash("abc"));
    }

    @Test
    public void chainClassAndConfiguredCAs() throws Exception {
        KeyPair rootKeys = TestCerts.keyPair();
        X509Certificate root = TestCerts.cert(rootKeys, "CN=Root", -1);
        KeyPair userKeys = TestCerts.keyPair();
        // The user certificate expires in one year; the date check below tests one day past that.
        Date year = new Date(System.currentTimeMillis() + 365 * TestCerts.DAY);
        X509Certificate user = TestCerts.cert(userKeys, "CN=User", rootKeys, root, -1, year, "2.16.356.100.2.3", null);
        // names the root as issuer, but another key signed it
        X509Certificate stranger = TestCerts.cert(userKeys, "CN=User", TestCerts.keyPair(), root, -1, year,
                "2.16.356.100.2.1", null);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store, which must happen before any setKeyEntry
        // call.
        ks.load(null, null);
        ks.setKeyEntry("good", userKeys.getPrivate(), "pw".toCharArray(), new Certificate[] {user, root});
        ks.setKeyEntry("broken", userKeys.getPrivate(), "pw".toCharArray(), new Certificate[] {stranger, root});

        assertTrue(CertVerificationService.certChainVerification(ks, "good"));
        // The broken chain fails because the stranger's signature does not verify with the root's
        // key.
        assertFalse(CertVerificationService.certChainVerification(ks, "broken"));
        assertTrue(CertVerificationService.certClassVerification(user));
        assertFalse(CertVerificationService.certClassVerification(stranger));
        assertTrue(CertVerificationService.certDateVerification(user, new Date()));
        assertFalse(CertVerificationService.certDateVerification(user, new Date(year.getTime() + TestCerts.DAY)));

        // the tests' own CA list: the root only
        String ski = (String) CertVerificationService.getCertParams(root).get("ski");
        File conf = new File(new File(RulesTest.class.getResource("/").toURI()), "pkiconf.xml");
        // The root element carries the SKI as returned; the ca element carries it in lower case.
        Files.write(conf.toPath(), ("<pkiconf><root ski=\"" + ski + "\"/><ca ski=\"" + ski.toLowerCase()
                + "\" name=\"Test Root\"/></pkiconf>").getBytes(StandardCharsets.UTF_8));
        try {
            assertTrue(CertVerificationService.certIssuerVerification(user));
            assertFalse(CertVerificationService.certIssuerVerification(stranger));
            assertTrue(CertVerificationService.certCAVerification(ks, "good"));
            assertTrue(CertVerificationService.certRootVerification(ks, "good"));
            // This chain holds the stranger certificate alone, with no root, so both the CA check
            // and the root check refuse it.
            ks.setKeyEntry("rootless", userKeys.getPrivate(), "pw".toCharArray(), new Certificate[] {stranger});
            assertFalse(CertVerificationService.certCAVerification(ks, "rootless"));
            assertFalse(CertVerificationService.certRootVerification(ks, "rootless"));
        } finally {
            // Deleting the file in finally keeps this CA list from reaching later tests, even when
            // an assertion fails.
            conf.delete();
        }
    }

    /**
     * Builds a certificate issued by ca, with serial 77, one day of validity and the CA's own
     * public key. It carries a single non-critical CRL distribution point naming url.
     */
    private static X509Certificate withCrl(KeyPair caKeys, X509Certificate ca, String url) throws Exception {
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca, BigInteger.valueOf(77),
                new Date(), new Date(System.currentTimeMillis() + TestCerts.DAY), new X500Name("CN=Listed"),
                caKeys.getPublic());
        GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url));
        b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(
                new DistributionPoint[] {new DistributionPoint(new DistributionPointName(names), null, null)}));
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
    }

    @Test
    public void crlAtTheDistributionPoint() throws Exception {
        KeyPair caKeys = TestCerts.keyPair();
        X509Certificate ca = TestCerts.cert(caKeys, "CN=CRL CA", -1);
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name("CN=CRL CA"), new Date());
        // Serial 77 matches the serial used in withCrl, so certificates built there appear revoked
        // in this CRL.
        crl.addCRLEntry(BigInteger.valueOf(77), new Date(), CRLReason.keyCompromise);
        X509CRL x509Crl = new JcaX509CRLConverter().getCRL(
                crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        String url = TestCerts.serve(x509Crl.getEncoded());

        assertFalse("revoked", CertVerificationService.certCRLVerification(withCrl(caKeys, ca, url)));
        // A certificate with no distribution point passes, since there is no list to consult.
        assertTrue("names no CRL", CertVerificationService.certCRLVerification(ca));
        // A CRL with no entries, signed by the same CA key.
        String empty = TestCerts.serve(new X509v2CRLBuilder(new X500Name("CN=CRL CA"), new Date()).build(
                new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())).getEncoded());
        assertTrue("not listed", CertVerificationService.certCRLVerification(withCrl(caKeys, ca, empty)));
        // A CRL that cannot be fetched makes the check fail rather than pass.
        assertFalse("unreadable", CertVerificationService.certCRLVerification(withCrl(caKeys, ca, url + "/missing")));
    }
}
