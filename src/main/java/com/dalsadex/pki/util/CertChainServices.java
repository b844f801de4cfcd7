package com.dalsadex.pki.util;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Base64;

/**
 * Certificate chain conversions.
 */
public class CertChainServices {

    /**
     * @param chain signer first
     * @return the chain as PEM blocks, in the same order
     * @throws CertificateEncodingException
     */
    public static String convertChainToString(Certificate[] chain) throws CertificateEncodingException {
        StringBuilder sb = new StringBuilder();
        // The encoder breaks lines every 64 characters but adds no trailing line break, hence the
        // "\n" before END. An empty chain gives "".
        Base64.Encoder enc = Base64.getMimeEncoder(64, "\n".getBytes());
        for (int i = 0; i < chain.length; i++) {
            sb.append("-----BEGIN CERTIFICATE-----\n");
            sb.append(enc.encodeToString(chain[i].getEncoded()));
            sb.append("\n-----END CERTIFICATE-----\n");
        }
        return sb.toString();
    }
}
