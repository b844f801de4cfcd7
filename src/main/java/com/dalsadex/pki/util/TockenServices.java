package com.dalsadex.pki.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;

import javax.security.auth.login.LoginException;

import org.apache.commons.io.IOUtils;

public class TockenServices {

    private CallbackDialog cd = new CallbackDialog();
    private char[] pin;

    public KeyStore getTokenKeyStore() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException, NoSuchProviderException, LoginException {
        InputStream in = null;
        if (SystemCheck.isOSWindows()) {
            in = getClass().getResourceAsStream("/win_etpkcs11.cfg");
        } else {
            in = getClass().getResourceAsStream("/lin_etpkcs11.cfg");
        }
        // The provider is built from a config resource chosen by OS; a missing resource leaves the
        // stream null.
        Provider pkcs;
        try {
            pkcs = Security.getProvider("SunPKCS11").configure("--" + IOUtils.toString(in, "UTF-8"));
        } finally {
            in.close();
        }
        // Registration goes into the JVM-wide provider list; the provider of an earlier login, which has
        // the same name, is replaced so that this login's keys find their provider.
        Security.removeProvider(pkcs.getName());
        Security.addProvider(pkcs);
        // the dialog asks for the token PIN and keeps it for getPin()
        KeyStore.CallbackHandlerProtection chp = new KeyStore.CallbackHandlerProtection(cd);
        KeyStore.Builder keyStoreBuilder = KeyStore.Builder.newInstance("PKCS11", pkcs, chp);
        KeyStore ks = keyStoreBuilder.getKeyStore();
        // Read only after getKeyStore, because the PIN is captured when the builder invokes the
        // callback during login; before that it is null.
        pin = cd.getPin();
        return ks;

    }

    /**
     * Returns null until getTokenKeyStore has completed a login.
     */
    public char[] getPin() {
        return pin;
    }



    public static void main(String[] args) throws Exception {
        try {
            TockenServices ts = new TockenServices();
            ts.getTokenKeyStore();
            System.out.println("KS loaded from tockn...");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
