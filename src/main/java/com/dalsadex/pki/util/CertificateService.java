/*
 * Static helpers that parse a certificate from Base64 text, create key pairs, open the current
 * user's Windows certificate store and list the key store entries that carry a private key.
 */
package com.dalsadex.pki.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loading of certificates, key stores and key pairs.
 */
public class CertificateService {

    public static X509Certificate loadCertificateFromBase64(String certStr)
            throws CertificateException, IOException, NoSuchAlgorithmException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Base64Service.decode uses the MIME decoder, so line breaks in the Base64 text are
        // accepted.
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64Service.decode(certStr)));
    }

    public static KeyPair generateKeyPair(String alg, int bits) throws NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(alg);
        // bits is the key size; for example ("RSA", 2048) gives a 2048-bit RSA pair.
        kpg.initialize(bits);
        return kpg.generateKeyPair();
    }

    /***
     * Loads the Windows certificate store of the current user
     * @return KeyStore
     */
    public static KeyStore getKeyStore() throws KeyStoreException, IOException, NoSuchAlgorithmException,
            CertificateException {
        KeyStore ks = KeyStore.getInstance("Windows-MY");
        // The Windows store is read without a stream or password, so both are null.
        ks.load(null, null);
        return ks;
    }

    /***
     * @param ks
     * @return alias -> certificate of the entries that hold a private key
     * @throws KeyStoreException
     */
    public static Map getCertsFromKeystore(KeyStore ks) throws KeyStoreException {
        // LinkedHashMap keeps the key store's alias order; trusted-certificate entries and
        // non-X.509 certificates are left out.
        Map certs = new LinkedHashMap();
        Enumeration en = ks.aliases();
        while (en.hasMoreElements()) {
            String alias = (String) en.nextElement();
            if (ks.isKeyEntry(alias) && ks.getCertificate(alias) instanceof X509Certificate) {
                certs.put(alias, ks.getCertificate(alias));
            }
        }
        return certs;
    }
}
