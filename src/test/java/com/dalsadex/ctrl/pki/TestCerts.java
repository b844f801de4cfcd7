/*
 * Provides shared fixtures: RSA key pairs, X.509 certificates built with Bouncy Castle, a PKCS#11
 * token reached through the SunPKCS11 provider, and a local HTTP server. cert either signs with
 * the given issuer key and name or self-signs, and it numbers every certificate from one counter.
 * putOnToken and logout each configure a provider from the same configuration resource. putOnToken
 * logs in with PIN to store an entry and then logs out, so that later code always meets a fresh
 * login.
 */
package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertificateService;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test data: key pairs, certificates, the SoftHSM token and a local HTTP server.
 */
public class TestCerts {

    /**
     * Milliseconds in one day, used for the validity bounds of certificates.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final String PIN = "1234";
    /**
     * Seeded with the current time and incremented for each certificate, so serial numbers within
     * a run differ, and usually differ from entries left by earlier runs.
     */
    private static long serial = System.currentTimeMillis();

    public static KeyPair keyPair() throws Exception {
        return CertificateService.generateKeyPair("RSA", 2048);
    }

    /**
     * A certificate for subject's key, signed by issuer's key (self-signed when issuer is null).
     * keyUsage -1 leaves the extension out; policy and email may be null.
     */
    public static X509Certificate cert(KeyPair subject, String dn, KeyPair issuer, X509Certificate issuerCert,
            int keyUsage, Date notAfter, String policy, String email) throws Exception {
        // With an issuer certificate, the issuer name is taken from its encoded subject, so it
        // equals that subject exactly. Without one, the certificate names itself as issuer.
        X500Name issuerName = issuerCert == null ? new X500Name(dn)
                : X500Name.getInstance(issuerCert.getSubjectX500Principal().getEncoded());
        // This key signs the certificate and also supplies the authority key identifier.
        KeyPair signer = issuer == null ? subject : issuer;
        // notBefore is set one day back, so a certificate made just now is already valid even when
        // clocks differ slightly.
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial++),
                new Date(System.currentTimeMillis() - DAY), notAfter, new X500Name(dn), subject.getPublic());
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(subject.getPublic()));
        b.addExtension(Extension.authorityKeyIdentifier, false,
                ext.createAuthorityKeyIdentifier(signer.getPublic()));
        // Only self-signed certificates get the CA flag. Certificates issued by another key carry
        // no basic constraints.
        if (issuer == null) {
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        // Bits are combined with |, for example digitalSignature | nonRepudiation. Any negative
        // value skips the extension.
        if (keyUsage >= 0) {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        }
        if (policy != null) {
            b.addExtension(Extension.certificatePolicies, false,
                    new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
        }
        if (email != null) {
            b.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
        }
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
    }

    public static X509Certificate cert(KeyPair subject, String dn, int keyUsage) throws Exception {
        // Self-signed, valid from one day ago until 365 days ahead, with no policy and no email.
        return cert(subject, dn, null, null, keyUsage, new Date(System.currentTimeMillis() + 365 * DAY), null, null);
    }

    public static String b64(X509Certificate cert) throws Exception {
        return Base64Service.encode(cert.getEncoded());
    }

    private static AuthProvider token() throws Exception {
        try (InputStream in = TestCerts.class.getResourceAsStream("/lin_etpkcs11.cfg")) {
            // The "--" prefix makes configure read the text itself as the configuration instead of
            // a file name. Each call configures a new provider instance.
            return (AuthProvider) Security.getProvider("SunPKCS11").configure("--" + IOUtils.toString(in, "UTF-8"));
        }
    }

    /** Puts the key and its chain on the SoftHSM token of stubs/lin_etpkcs11.cfg. */
    public static void putOnToken(String alias, KeyPair kp, X509Certificate... chain) throws Exception {
        AuthProvider p = token();
        KeyStore ks = KeyStore.getInstance("PKCS11", p);
        // Loading with the PIN logs the provider in, which must happen before setKeyEntry can
        // store a private key.
        ks.load(null, PIN.toCharArray());
        // The key gets a null entry password, since the token PIN guards it. The chain must start
        // with the certificate of this key, for example signer followed by CA.
        ks.setKeyEntry(alias, kp.getPrivate(), null, chain);
        p.logout();
    }

    /** A token login holds for the whole process: log out, so that the next login asks for the PIN. */
    public static void logout() throws Exception {
        // Logs out through a newly configured provider for the same token configuration.
        token().logout();
    }

    /** Serves data at http://127.0.0.1:port/data until the JVM ends; returns that URL. */
    public static String serve(byte[] data) throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", ex -> {
            // The exact body length is declared first. The exchange is closed after the write so
            // the response completes.
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/data";
    }
}
