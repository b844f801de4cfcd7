/*
 * Tests PKICtrl's key-pair generation, digests and component facts. The first test checks that a
 * generated pair stays on the instance until cleared, decodes as RSA in X.509 and PKCS#8 form, and
 * that digests come back as upper-case hex. The second checks that a build with no licence refuses
 * every host and reports itself expired.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalsadex.pki.util.Base64Service;

import java.net.URL;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;

/**
 * Key pairs, digests and the component's facts; this build licenses nobody.
 */
public class KeysAndLicenceTest {

    @Test
    public void keyPairAndDigests() throws Exception {
        PKICtrl ctrl = new PKICtrl();
        assertTrue(ctrl.generateKeyPair());
        String pub = ctrl.getGeneratedPublicKey();
        // Reading twice returns the same key, so generation happens only in generateKeyPair.
        assertEquals("kept until cleared", pub, ctrl.getGeneratedPublicKey());
        KeyFactory kf = KeyFactory.getInstance("RSA");
        RSAPublicKey key = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(Base64Service.decode(pub)));
        assertEquals(1024, key.getModulus().bitLength());
        // generatePrivate throws on a bad encoding, so returning normally is the check.
        kf.generatePrivate(new PKCS8EncodedKeySpec(Base64Service.decode(ctrl.getGeneratedPrivateKey())));
        ctrl.clearKeyPair();
        // After clearing, a new pair must differ from the first.
        ctrl.generateKeyPair();
        assertNotEquals(pub, ctrl.getGeneratedPublicKey());

        // Digests are upper-case hex: 40 characters, that is 20 bytes, from generateMDHash and 32
        // characters, 16 bytes, from stringtoMD5.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", ctrl.generateMDHash("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", PKICtrl.stringtoMD5("abc"));
    }

    @Test
    public void licenceRefusesEveryHostAndDate() throws Exception {
        PKICtrl ctrl = new PKICtrl();
        // The server date carries a time and an offset; with no expiry date the component counts
        // as expired whatever date is given.
        ctrl.setServer_date("12/12/2026 10:00 +0000");
        assertFalse(ctrl.checkValidityPKI(new URL("http://localhost:8080/page.html")));
        // A null URL gives false rather than an exception.
        assertFalse(ctrl.checkValidityPKI(null));
        assertTrue("expired", ctrl.checkValidityDate());
        assertFalse(ctrl.validCheck());
        // With no licensed hosts the joined list is an empty string, and the expiry date is null.
        assertEquals("", ctrl.getComponentLicensedHostNames());
        assertNull(ctrl.getComponentExpiryDate());
        assertEquals("PKI Version 3", ctrl.getComponentVersion());
    }
}
