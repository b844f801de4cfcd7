/*
 * Gathers display fields from an X509Certificate and answers yes/no checks on it. The checks cover
 * validity on a date, key usage for each purpose, certificate class from a policy OID, revocation
 * through an http CRL, and whether its issuer or chain is among the CAs read from PKIConfParser.
 * getExtension unwraps extension values for Bouncy Castle to parse, and the identifier helpers
 * return hex strings used both by getCertParams and by the CA checks. The chain checks work on the
 * chain stored under a key store alias, signer first.
 */
package com.dalsadex.pki.util;

import com.dalsadex.pkiconf.parser.PKIConfParser;

import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;

/**
 * Reads the details of a certificate and checks it against the dates, key usages and the configured CAs.
 */
public class CertVerificationService {

    /**
     * Prefix of the policy OIDs that getCertClass matches; only the suffixes 1, 2 and 3 are
     * recognised.
     */
    private static final String CLASS_POLICY = "2.16.356.100.2.";

    /***
     * @param cert
     * @return publicKey, srNo, thumbPrint, expDate, aki, ski and certClass of the certificate
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     */
    public static Map getCertParams(X509Certificate cert) throws NoSuchAlgorithmException,
            CertificateEncodingException {
        Map params = new HashMap();
        params.put("publicKey", cert.getPublicKey());
        params.put("srNo", Base64Service.convertToString(cert.getSerialNumber().toByteArray(), 0));
        // The thumbprint is SHA-1 over the DER encoding of the whole certificate, shown as spaced
        // upper-case hex.
        byte[] thumb = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        params.put("thumbPrint", Base64Service.convertToString(thumb, 0));
        params.put("expDate", cert.getNotAfter());
        params.put("aki", getAki(cert));
        params.put("ski", getSki(cert));
        params.put("certClass", getCertClass(cert));
        return params;
    }

    private static byte[] getExtension(X509Certificate cert, String oid) {
        // getExtensionValue returns the extension wrapped in a DER OCTET STRING, so it is
        // unwrapped here before the parsing for each extension; null means the extension is
        // absent.
        byte[] ext = cert.getExtensionValue(oid);
        if (ext == null) {
            return null;
        }
        return ASN1OctetString.getInstance(ext).getOctets();
    }

    private static String getAki(X509Certificate cert) {
        byte[] ext = getExtension(cert, Extension.authorityKeyIdentifier.getId());
        if (ext == null) {
            return "";
        }
        // The key identifier field of AuthorityKeyIdentifier is optional, so an AKI without it
        // gives an empty string, the same as having no extension.
        byte[] id = AuthorityKeyIdentifier.getInstance(ext).getKeyIdentifier();
        return id == null ? "" : Base64Service.convertToString(id, 0);
    }

    private static String getSki(X509Certificate cert) {
        byte[] ext = getExtension(cert, Extension.subjectKeyIdentifier.getId());
        if (ext == null) {
            return "";
        }
        // The subject key identifier extension is itself an OCTET STRING, so a second unwrap
        // yields the raw identifier bytes.
        return Base64Service.convertToString(ASN1OctetString.getInstance(ext).getOctets(), 0);
    }

    private static String getCertClass(X509Certificate cert) {
        byte[] ext = getExtension(cert, Extension.certificatePolicies.getId());
        if (ext == null) {
            return "";
        }
        PolicyInformation[] policies = CertificatePolicies.getInstance(ext).getPolicyInformation();
        // The first policy whose OID equals the prefix plus 1, 2 or 3 decides; for example the
        // prefix followed by "3" gives "Class 3", and other policies are skipped.
        for (int i = 0; i < policies.length; i++) {
            String oid = policies[i].getPolicyIdentifier().getId();
            for (int c = 1; c <= 3; c++) {
                if (oid.equals(CLASS_POLICY + c)) {
                    return "Class " + c;
                }
            }
        }
        return "";
    }

    /** digitalSignature or nonRepudiation, or no key usage at all */
    public static boolean isSigningAllowed(X509Certificate cert) {
        boolean[] ku = cert.getKeyUsage();
        // getKeyUsage indexes the bits in RFC 5280 order: 0 digitalSignature, 1 nonRepudiation, 2
        // keyEncipherment, 3 dataEncipherment; a null array means no key usage extension.
        return ku == null || ku[0] || ku[1];
    }

    /** keyEncipherment or dataEncipherment, or no key usage at all */
    public static boolean isEncryptionAllowed(X509Certificate cert) {
        boolean[] ku = cert.getKeyUsage();
        return ku == null || ku[2] || ku[3];
    }

    /** nonRepudiation, or no key usage at all */
    public static boolean isDOCSigAllowed(X509Certificate cert) {
        boolean[] ku = cert.getKeyUsage();
        return ku == null || ku[1];
    }

    public static boolean certDateVerification(X509Certificate cert, Date date) {
        try {
            // checkValidity throws when the date is before notBefore or after notAfter, and both
            // cases become false.
            cert.checkValidity(date);
            return true;
        } catch (GeneralSecurityException ex) {
            return false;
        }
    }

    /***
     * Each certificate of the chain is signed by the next, the last by itself.
     */
    public static boolean certChainVerification(KeyStore ks, String alias) throws KeyStoreException {
        Certificate[] chain = ks.getCertificateChain(alias);
        if (chain == null) {
            return false;
        }
        try {
            for (int i = 0; i < chain.length; i++) {
                // For [leaf, intermediate, root] the leaf is verified with the intermediate's key,
                // the intermediate with the root's, and the root with its own; a one-certificate
                // chain is verified against itself.
                Certificate signer = (i + 1 < chain.length) ? chain[i + 1] : chain[i];
                chain[i].verify(signer.getPublicKey());
            }
            return true;
        } catch (GeneralSecurityException ex) {
            System.out.println("Chain verification failed: " + ex.getMessage());
            return false;
        }
    }

    public static boolean certClassVerification(X509Certificate cert) {
        String certClass = getCertClass(cert);
        return certClass.equals("Class 2") || certClass.equals("Class 3");
    }

    /***
     * @return false when the certificate is listed in, or the CRL can't be read from, its http CRL
     * distribution point; true when it names none
     */
    public static boolean certCRLVerification(X509Certificate cert) {
        byte[] ext = getExtension(cert, Extension.cRLDistributionPoints.getId());
        if (ext == null) {
            return true;
        }
        DistributionPoint[] points = CRLDistPoint.getInstance(ext).getDistributionPoints();
        for (int i = 0; i < points.length; i++) {
            DistributionPointName dpn = points[i].getDistributionPoint();
            // Only full-name points are used; relative names and points without a name are
            // skipped.
            if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }
            GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
            for (int n = 0; n < names.length; n++) {
                if (names[n].getTagNo() != GeneralName.uniformResourceIdentifier) {
                    continue;
                }
                String url = names[n].getName().toString();
                if (!url.startsWith("http")) {
                    continue;
                }
                // The first http or https URI found decides the result, and later URIs are never
                // tried. A CRL that lists the certificate gives false, and so does any failure to
                // fetch or parse it. URIs with other schemes are passed over.
                try (InputStream in = new URL(url).openStream()) {
                    CRL crl = CertificateFactory.getInstance("X.509").generateCRL(in);
                    return !crl.isRevoked(cert);
                } catch (Exception ex) {
                    System.out.println("Unable to read CRL " + url + " : " + ex);
                    return false;
                }
            }
        }
        return true;
    }

    /***
     * The authority key id of the certificate is a configured CA.
     */
    public static boolean certIssuerVerification(X509Certificate cert) {
        Map caMap = new PKIConfParser().getCAMap();
        return caMap.containsKey(PKIConfParser.plainHex(getAki(cert)));
    }

    /***
     * Every CA certificate of the chain is a configured CA.
     */
    public static boolean certCAVerification(KeyStore ks, String alias) throws KeyStoreException {
        Certificate[] chain = ks.getCertificateChain(alias);
        if (chain == null || chain.length < 2) {
            return false;
        }
        Map caMap = new PKIConfParser().getCAMap();
        // Index 0 is the signer itself and need not be a configured CA. Each certificate after it
        // must have its SKI, after plainHex, among the CA map keys. A chain of one certificate
        // fails before the map is read.
        for (int i = 1; i < chain.length; i++) {
            if (!caMap.containsKey(PKIConfParser.plainHex(getSki((X509Certificate) chain[i])))) {
                return false;
            }
        }
        return true;
    }

    /***
     * The last certificate of the chain has the configured root SKI.
     */
    public static boolean certRootVerification(KeyStore ks, String alias) throws KeyStoreException {
        Certificate[] chain = ks.getCertificateChain(alias);
        String rootSki = new PKIConfParser().getRootSki();
        if (chain == null || rootSki == null || rootSki.length() == 0) {
            return false;
        }
        // The root is taken to be the last element of the chain, which for a one-certificate chain
        // is the signer itself.
        return PKIConfParser.plainHex(getSki((X509Certificate) chain[chain.length - 1])).equals(rootSki);
    }
}
