/*
 * Builds and reads CMS SignedData that carries the content itself. sign turns bytes into an
 * encoded SignedData with one signer and that signer's certificate; the public sign methods take
 * UTF-8 text, a file or a URL and return base64 or write to dest. verify parses the data, checks
 * every signer through verifiedSigner and returns the carried content, or null when a signer
 * fails; verifyToFile writes that content out. signer returns the first signer's certificate as
 * base64 without any check. Every input stream is read whole into memory by read, which closes it.
 */
package com.dalsadex.pki.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Attached mode signatures: CMS SignedData that holds the content and the signer's certificate.
 */
public class SigningServiceAttachMode3 {

    /**
     * The whole content must be in memory, since it is copied into the SignedData.
     */
    private static byte[] sign(byte[] content, PrivateKey key, X509Certificate cert, String alg, Date signingTime)
            throws Exception {
        JcaSignerInfoGeneratorBuilder sigBuilder = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().build());
        // With a date, a signing-time attribute holding it is put into the table the default
        // generator starts from; with null, the builder keeps its own attribute generator.
        if (signingTime != null) {
            ASN1EncodableVector attrs = new ASN1EncodableVector();
            attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
            sigBuilder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attrs)));
        }
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        // The algorithm name must suit the private key's type, otherwise building the content
        // signer throws.
        gen.addSignerInfoGenerator(sigBuilder.build(new JcaContentSignerBuilder(alg).build(key), cert));
        // Embedding the certificate lets certOf find the signer later with no outside store;
        // verify and signer rely on it.
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // true encapsulates the content, so the output holds the data itself and verify can return
        // it.
        return gen.generate(new CMSProcessableByteArray(content), true).getEncoded();
    }

    /**
     * Creates or overwrites dest; try-with-resources closes the file even when the write fails.
     */
    private static void write(byte[] data, String dest) throws IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            out.write(data);
        }
    }

    /**
     * Loads the entire stream into the heap, so a large file or URL body costs its full size, and
     * closes the stream even when reading fails.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            return IOUtils.toByteArray(in);
        } finally {
            in.close();
        }
    }

    private static X509CertificateHolder certOf(CMSSignedData signed, SignerInformation si) {
        // Takes the first embedded certificate matching the signer ID; when none matches, next
        // throws NoSuchElementException.
        return (X509CertificateHolder) signed.getCertificates().getMatches(si.getSID()).iterator().next();
    }

    /***
     * @return the signer's certificate when every signer verifies, else null
     */
    private static X509CertificateHolder verifiedSigner(CMSSignedData signed) throws Exception {
        X509CertificateHolder signer = null;
        // With several signers the last one's certificate is returned; with no signer infos the
        // loop never runs and null comes back, which verify treats as failure.
        for (SignerInformation si : signed.getSignerInfos().getSigners()) {
            X509CertificateHolder holder = certOf(signed, si);
            // The verifier is built from the embedded certificate, so this proves the content and
            // signed attributes match that certificate's key.
            if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder))) {
                return null;
            }
            signer = holder;
        }
        return signer;
    }

    private static byte[] verify(byte[] data) throws Exception {
        CMSSignedData signed = new CMSSignedData(data);
        // Data that is not SignedData makes parsing throw, so callers get an exception for
        // malformed input and null only for a signature that fails.
        if (verifiedSigner(signed) == null) {
            return null;
        }
        return (byte[]) signed.getSignedContent().getContent();
    }

    private static boolean verifyToFile(byte[] data, String out) throws Exception {
        byte[] content = verify(data);
        // On failure nothing is written, so out is left as it was.
        if (content == null) {
            return false;
        }
        write(content, out);
        return true;
    }

    private static String signer(byte[] data) throws Exception {
        CMSSignedData signed = new CMSSignedData(data);
        // Reads only the first signer and never verifies it; with no signers, next throws
        // NoSuchElementException.
        SignerInformation si = signed.getSignerInfos().getSigners().iterator().next();
        return Base64Service.encode(certOf(signed, si).getEncoded());
    }

    public static String signStringAttachedMode(String text, PrivateKey key, X509Certificate cert, String alg,
            Date signingTime) throws Exception {
        // The text is signed as UTF-8 bytes and verifyStringAttachedMode decodes them as UTF-8, so
        // the text comes back unchanged.
        return Base64Service.encode(sign(text.getBytes(StandardCharsets.UTF_8), key, cert, alg, signingTime));
    }

    public static boolean signFileAttachedMode(String file, PrivateKey key, X509Certificate cert, String dest,
            String alg, Date signingTime) throws Exception {
        // Always returns true, with failures surfacing as exceptions; the input is read and signed
        // before dest is opened, so a failed read or signing leaves dest untouched.
        write(sign(read(new FileInputStream(file)), key, cert, alg, signingTime), dest);
        return true;
    }

    public static boolean signURLAttachedMode(String url, PrivateKey key, X509Certificate cert, String dest,
            String alg, Date signingTime) throws Exception {
        // Same flow as the file case, with the body fetched from the URL and held in memory first.
        write(sign(read(SigningService.urlStream(url)), key, cert, alg, signingTime), dest);
        return true;
    }

    /***
     * @return the signed text when the signature verifies, else null
     */
    public static String verifyStringAttachedMode(String b64) throws Exception {
        // Malformed base64 or non-CMS input throws, while a signer that fails to verify gives
        // null.
        byte[] content = verify(Base64Service.decode(b64));
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    public static boolean verifyFileAttachedMode(String in, String out) throws Exception {
        return verifyToFile(read(new FileInputStream(in)), out);
    }

    public static boolean verifyURLAttachedMode(String url, String out) throws Exception {
        return verifyToFile(read(SigningService.urlStream(url)), out);
    }

    public static String retrieveSignerFromAtModeFile(String file) throws Exception {
        // Only the signer's certificate is extracted; a tampered file still yields a certificate
        // here, so use verifyFileAttachedMode to check it.
        return signer(read(new FileInputStream(file)));
    }

    public static String retrieveSignerFromAtModeURL(String url) throws Exception {
        return signer(read(SigningService.urlStream(url)));
    }

    public static String retrieveSignerFromAtModeFromBase64(String b64) throws Exception {
        return signer(Base64Service.decode(b64));
    }
}
