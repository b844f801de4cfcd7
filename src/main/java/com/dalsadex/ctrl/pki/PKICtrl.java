/*
 * Wraps client-side PKI operations in one stateful object: signing and verifying text, files, URLs
 * and PDFs, RSA encryption and decryption with Base64 keys, and reading fields from Base64
 * certificates. Signing, decryption and own-key encryption first run an isReadyTo... method under
 * AccessController.doPrivileged. Its first call opens a CertDialog1 and caches the chosen
 * certificate's key, keystore, encodings, serial, thumbprint, alias and chain for later calls,
 * until clearCertSelection empties them. Callers set the server date and call validCheck, which
 * can clear isComponentValid and which creates the dialog panel; guarded operations then return
 * early. Most failures are printed and returned as null or false.
 */
package com.dalsadex.ctrl.pki;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertChainServices;
import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.EncryptionService;
import com.dalsadex.pki.util.MsgDigestUtility;
import com.dalsadex.pki.util.PDFSigningServices;
import com.dalsadex.pki.util.PrivilagedFunctions;
import com.dalsadex.pki.util.SigningService;
import com.dalsadex.pki.util.SigningServiceAttachMode1;
import com.dalsadex.pki.util.SigningServiceAttachMode3;
import com.dalsadex.pki.util.SigningServiceSHA2;
import com.dalsadex.pki.util.SystemCheck;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * This class does the process of signing text, signature
 * verification, encryption, decryption etc.
 */
public class PKICtrl {

    /**
     * Holds the RSA key loaded by the public encryptURLData(String,String) and
     * encryptURLToFile(String,String,String). Each call overwrites it, and a failed load leaves it
     * null.
     */
    private PublicKey serverPublicKey;
    /**
     * Date string that validityCheck tests for blankness and expiry and that each CertDialog1
     * receives. getSignFileDialog also hands it to the SHA-256 file signer as its signing date.
     */
    private  String server_date;
    /**
     * Preferred serial number passed to each CertDialog1 through setPreferedCertData and, on the
     * signing path, also through setSelectedCertSrno. getSignDialog and getSignFileDialog replace
     * it with the caller's choice.
     */
    private String serialNo;
    private String thumbPrint;

    public String getServer_date() {
        return server_date;
    }

    public void setServer_date(String server_date) {
        this.server_date = server_date;
    }



    /**
     * Panel built by validityCheck on a supported Java runtime and handed to every CertDialog1 and
     * to the named save dialog. It stays null until validCheck has run that branch.
     */
    private PKICtrlPanel pki = null;
    /**
     * Cached private key of the chosen certificate. While it is non-null, isReadyToSign and
     * isReadyToDecrypt return true at once without opening a dialog, so every later signature or
     * decryption uses this key.
     */
    private PrivateKey clientPrivateKey;
    private KeyStore clientKS;
    private Provider clientProvider;
    /**
     * Base64 of the chosen certificate's encoded public key, which isReadyToEncrypt treats as
     * "already selected" when non-null. Only the encryption and signing selections set it, not the
     * decryption one.
     */
    private String clientPublicKey;
    /**
     * Base64 of the whole encoded certificate, returned by getClientCertString and set by all
     * three selections.
     */
    private String clientCertStr;
    /**
     * Certificate chosen in the last dialog. The attached-mode signers take it alongside the
     * private key, and clearCertSelection leaves it in place.
     */
    private X509Certificate preferedCert;
    /**
     * Starts true and is only ever set false, by validityCheck on a blank server date. No code
     * here sets it back, so once cleared this instance refuses every guarded operation.
     */
    private boolean isComponentValid = true;
    private boolean isCertPrefered;
    /**
     * When true, debug prints each message to standard output.
     */
    private boolean isDebug = true;
    /**
     * Passed as the last argument of setPreferedCertData on the signing path only; the encryption
     * and decryption paths pass true instead.
     */
    private boolean showDialog = true;
    private boolean checkTimeDiff = false;
    private String clientCertSrNo;
    private String clientCertThumbPrint;
    private String clientCertAlias;
    /**
     * Written at the start of most methods and also by debug itself, so after any debug call it
     * holds "debug(Object)" rather than the caller's name.
     */
    private String functionName = null;
    /**
     * Set to a description of the step about to run, so that if the step throws, the message still
     * names it. It is cleared to null once the whole operation succeeds.
     */
    private String errorMsg = null;
    /**
     * Last exception caught by loadPublicKeyFromString or decryptText, or null after one of them
     * succeeds.
     */
    private Exception ex = null;
    /**
     * RSA pair made once by generateKeyPair and reused until clearKeyPair sets it back to null.
     */
    private KeyPair keypair = null;
    /**
     * Chain returned by the dialog on any of the three selections. getCertificateChainAsText
     * serialises it and signPDFFile embeds it.
     */
    private Certificate[] certChain = null;
    private String clientCertChainStr = null;
    /**
     * Passed as the signing date to the string and URL attached-mode SHA-256 signers; the file
     * signers parse their own date argument instead.
     */
    private Date servDateObject = null;
    private boolean isSignVisible;
    private String signatureRect;
    private String showOnPages;
    /**
     * Chain from the encryption and signing selections; the decryption selection does not set it.
     */
    private Certificate[] selectedCertChain;
    /**
     * Static, so one value is shared by every instance. setSerialNoselect writes it through the
     * class name even though it is an instance method.
     */
    public static String serialNoselect;

    static {
        // Runs once when the class loads, so every Swing dialog created later uses the platform
        // look and feel. A failure is only printed and the default look stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSerialNoselect() {
        return serialNoselect;
    }

    public void setSerialNoselect(String serialNoselect) {
        PKICtrl.serialNoselect = serialNoselect;
    }

    /**
     * Reports the cached flag without running validityCheck again, so it stays true until
     * validCheck has found a blank server date.
     */
    public boolean isvalid() {
        functionName = "isValid():";

        return this.isComponentValid;
    }

    /**
     * Public entry point for validityCheck. Calling it is also what creates the panel that the
     * certificate dialogs are given.
     */
    public boolean validCheck() {
        return validityCheck();
    }

    /**
     * The Java version test decides the result last. On a 1.8 or 1.9 runtime, the flag and expiry
     * are checked again and errorMsg is cleared on success; on any other runtime the result is
     * false whatever the date. A blank date clears isComponentValid for good, which makes both
     * branches fail from then on.
     */
    private boolean validityCheck() {
        functionName = "validityCheck():";
        boolean retValidity = true;
        // Server date is required
        if (server_date == null || server_date.trim().length() == 0) {
            errorMsg = "Server Date is Null";
            debug("Server_date is invalid.");
            isComponentValid = false;
            retValidity = false;
        }
        debug("isComponentValid:" + isComponentValid);
        // The || short-circuits, so SystemCheck.isComponentExpired is only asked when the flag is
        // still true; after a blank date the expiry check never sees the empty string here.
        if (!(isComponentValid) || (SystemCheck.isComponentExpired(server_date))) {
            errorMsg = "Component is expired, Server date is " + server_date;
            retValidity = false;
            debug("Component is invalid or expired.");
            retValidity = false;
        }

        // Plain prefix match on the runtime version string: "1.8.0_292" and "1.9" pass, while
        // "11.0.2" or "17" fail, since neither starts with "1.8" or "1.9".
        if (!(SystemCheck.getJavaRuntimeVersion().startsWith("1.8"))
                && !(SystemCheck.getJavaRuntimeVersion().startsWith("1.9"))) {
            errorMsg = "Invalid Java version at client side: ";
            retValidity = false;

            JLabel label = new JLabel("Required windows with JRE version 1.6.x or higher");
            debug("Required windows with JRE version 1.6 or higher.");
        } else {
            // A fresh panel replaces any earlier one on each call, so dialogs opened afterwards
            // are given the newest panel.
            pki = new PKICtrlPanel();
            // Evaluated again here so that a passing check overrides whatever the earlier tests
            // set, and errorMsg and ex left by earlier failures are wiped.
            if (isComponentValid && (!SystemCheck.isComponentExpired(server_date))) {
                errorMsg = null;
                ex = null;
                retValidity = true;
            } else {
                errorMsg = "Component is expired, Server date is " + server_date;
                debug("Component is invalid or expired.");
                retValidity = false;
            }
        }

        return retValidity;

    }

    /**
     * Prints only non-null objects, and only when isDebug is set. Exceptions passed in are printed
     * through their toString, without a stack trace.
     */
    private void debug(Object obj) {
        functionName = "debug(Object)";
        if (this.isDebug && obj != null) {
            System.out.println(obj);
        }

    }

    /**
     * Decodes the Base64 text, wraps the bytes as an X.509 SubjectPublicKeyInfo spec and builds an
     * RSA key from it. errorMsg is staged before each step, so on failure it names the step that
     * threw while ex holds the exception. The method then returns null instead of throwing, and
     * callers such as encryptFile turn that null into their own null result.
     */
    private PublicKey loadPublicKeyFromString(String pubKey) {
        functionName = "loadPublicKeyFromString(String pubKey)";
        PublicKey serverPubKey = null;
        try {
            errorMsg = "Unable to load key specs.";
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(Base64Service.decode(pubKey));

            errorMsg = "Unable to load key factory for RSA.";
            KeyFactory keyFact = KeyFactory.getInstance("RSA");

            errorMsg = "Unable to generate public key from key specs.";
            serverPubKey = keyFact.generatePublic(x509KeySpec);

            errorMsg = null;
            ex = null;

        } catch (Exception ex1) {
            ex = ex1;
        }
        return serverPubKey;
    }

    /**
     * Mirrors isComponentValid only, as isSignAllow below does too; in callers that have already
     * tested the flag, these checks never change the outcome.
     */
    private boolean isEncryptionAllow() {
        functionName = "isEncryptionAllow():";
        if (!isComponentValid) {
            return false;
        } else {
            return true;
        }

    }

    private boolean isSignAllow() {
        functionName = "isSignAllow():";
        if (!isComponentValid) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * @param String
     * @return -- message after decryption
     */
    public String decryptText(String text) {
        // The flag is tested first, then the key is made ready, possibly through a dialog, and
        // only then is the input checked, so a blank text can still trigger certificate selection.
        // The text must be Base64 ciphertext; it is decoded and then decrypted with the cached
        // private key.
        functionName = "decryptText(String):";
        if (!isComponentValid) {
            errorMsg = "Component is invalid.";
            this.debug("Error : Validity Expired");
            return null;
        }
        try {
            // Set before the readiness call so that a false result, which returns without touching
            // errorMsg, leaves this message for the caller.
            errorMsg = "Component is not prepared for decryption.";
            // May throw CertificateException when the dialog code fails. The catch below records
            // it in ex and appends the input text to errorMsg.
            boolean isReadyToDecrypt = isReadyToDecryptWithRights();
            if (!isReadyToDecrypt) {
                return null;
            }

            if (clientPrivateKey == null) {
                errorMsg = "Decryption Private key is null.";
                this.debug("Error : ClientPrivateKey IS NULL");
                return null;
            }

            if (text == null || text.trim().length() == 0) {
                errorMsg = "Text to Decrypt is null.";
                this.debug("Error : value to decrypt IS NULL");
                return null;
            }
            errorMsg = "Error while decryptString";

            String orgData = EncryptionService.decryptString(
                    Base64Service.decode(text), clientPrivateKey);
            // Logs only the length of the plaintext, not the content; a null result logs 0.
            System.out.println("orgData length" + (orgData != null ? orgData.length() : 0));
            this.debug("Decryption completed");

            errorMsg = null;
            ex = null;
            return orgData;
        } catch (Exception ex1) {
            errorMsg = errorMsg + "\r\nText To Decrypt : " + text;
            ex = ex1;
            ex1.printStackTrace(System.out);
            return null;
        }
    }

    /**
     * Uses the same readiness order as decryptText, but streams: the URL's data is decrypted into
     * a stream opened on toFile, and the path is returned on success. Every failure, including a
     * caught exception, gives null without setting errorMsg or ex.
     */
    public String decryptURLToLocalFile(String url, String toFile) {
        functionName = "decryptURLDataToLocalFile(String url):";
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }
        try {

            boolean isReadyToDecrypt = isReadyToDecryptWithRights();
            if (!isReadyToDecrypt) {
                return null;
            }

            if (clientPrivateKey == null) {
                this.debug("Error : ClientPrivateKey IS NULL");
                return null;
            }

            if (url == null || url.trim().length() == 0) {
                this.debug("Error : value to decrypt IS NULL");
                return null;
            }
            if (toFile == null || toFile.trim().length() <= 0) {
                this.debug("Decrypted file destination not selected.");
                return null;

            }

            FileOutputStream fout = PrivilagedFunctions.getFileOutputStream(toFile);
            EncryptionService.decryptURLDataToStream(url, clientPrivateKey, fout);

            return toFile;
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }
    }

    /**
     * Local-file counterpart of decryptURLToLocalFile with the same checks. Decryption and writing
     * happen in EncryptionService.decryptAndWriteToFile, and the destination path is returned on
     * success.
     */
    public String decryptFileToFile(String filepath, String toFile) {
        functionName = "decryptLocalFileDataToLocalFile(String filepath):";
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }
        try {

            boolean isReadyToDecrypt = isReadyToDecryptWithRights();
            if (!isReadyToDecrypt) {
                return null;
            }

            if (clientPrivateKey == null) {
                this.debug("Error : ClientPrivateKey IS NULL");
                return null;
            }

            if (filepath == null || filepath.trim().length() == 0) {
                this.debug("Error : value to decrypt IS NULL");
                return null;
            }
            if (toFile == null || toFile.trim().length() <= 0) {
                this.debug("Decrypted file destination not selected.");
                return null;

            }
            EncryptionService.decryptAndWriteToFile(filepath, clientPrivateKey, toFile);
            return toFile;
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }
    }

    /**
     * Runs isReadyToEncrypt under doPrivileged so that the dialog and keystore access use this
     * code's own permissions. PrivilegedAction.run cannot throw checked exceptions, so the message
     * goes into sb and is thrown again here as CertificateException. StringBuffer.append of a null
     * message appends "null", so any exception from the inner method ends up thrown.
     */
    private boolean isReadyToEncryptWithRights() throws CertificateException {
        functionName = "isReadyToEncryptWithRights():";
        final StringBuffer sb = new StringBuffer();
        Boolean result = (Boolean) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        try {
                            return isReadyToEncrypt();
                        } catch (Exception ex1) {
                            sb.append(ex1.getMessage());
                            ex1.printStackTrace(System.out);
                            return false;
                        }
                    }
                });

        // A non-empty buffer means the inner call failed. Its false result is then discarded in
        // favour of the exception.
        if (sb.toString() != null && sb.toString().trim().length() > 0) {
            throw new CertificateException (sb.toString());
        }
        // run returns an autoboxed Boolean on every path, so the unboxing here never meets null.
        return result.booleanValue();

    }

    /**
     * Returns true at once when clientPublicKey is already set. A decryption selection alone does
     * not set it, so encryption after decryption opens the dialog again. Otherwise the dialog
     * picks a certificate, and this method fills the same cached fields as isReadyToSign. A null
     * certificate gives false with the fields untouched.
     */
    private boolean isReadyToEncrypt() throws ParseException,
            KeyStoreException, NoSuchAlgorithmException,
            CertificateEncodingException, UnsupportedEncodingException,
            UnrecoverableKeyException {
        functionName = "isReadyToDecrypt():";
        CertDialog1 cert = null;

        this.debug("In Ready to Decrypt");
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }
        if (clientPublicKey != null) {
            return true;
        }

        this.debug("In Ready to Encrypt");

        // A new dialog is built for each selection, given the panel from validityCheck and the
        // server date.
        cert = new CertDialog1(true, pki, server_date);

        debug("Selecting certificate");
        cert.setPreferedCertData(this.serialNo, this.thumbPrint, true);
        cert.selectCertificateForEncryption();
        preferedCert = cert.getReturnCertObject();

        debug("preferedCert:" + preferedCert);
        if (preferedCert != null) {
            // The parameter map from CertVerificationService is read by key, so "publicKey" here
            // and "srNo" and "thumbPrint" below must match the keys that service stores.
            Map params = CertVerificationService.getCertParams(preferedCert);
            PublicKey tmpKey = (PublicKey) params.get("publicKey");
            System.out.println("public key to use" + Base64Service.encode(tmpKey.getEncoded()));
            this.debug("Certificate Selected Encrypt");
            // The private key, keystore and chain all come from the same dialog instance, so they
            // belong to the certificate now held in preferedCert.
            clientPrivateKey = cert.getReturnPrivateKey();
            clientKS = cert.getKeyStore();
            selectedCertChain = cert.getReturnCertChain();
            clientProvider = clientKS.getProvider();
            this.debug("clientPrivateKey:" + (clientPrivateKey != null));
            this.clientPublicKey = Base64Service.encode(preferedCert
                    .getPublicKey().getEncoded());
            this.clientCertStr = Base64Service.encode(preferedCert.getEncoded());
            debug("clientPublicKey:" + clientPublicKey);
            Map certParam = CertVerificationService.getCertParams(preferedCert);

            clientCertSrNo = (String) certParam.get("srNo");
            clientCertThumbPrint = (String) certParam.get("thumbPrint");
            clientCertAlias = cert.getReturnCertAlias();
            certChain = cert.getReturnCertChain();

            return true;
        } else {
            this.debug("No valid certificate installed.");
            return false;
        }
    }

    private boolean isReadyToDecryptWithRights() throws CertificateException {
        functionName = "isReadyToDecryptWithRights():";
        final StringBuffer sb = new StringBuffer();
        Boolean result = (Boolean) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        try {
                            return isReadyToDecrypt();
                        } catch (Exception ex1) {
                            sb.append(ex1.getMessage());
                            ex1.printStackTrace(System.out);
                            return false;
                        }
                    }
                });

        if (sb.toString() != null && sb.toString().trim().length() > 0) {
            throw new CertificateException (sb.toString());
        }
        return result.booleanValue();
    }

    /**
     * Returns true whenever a private key is cached, whichever selection produced it. A new
     * selection fills only the private key, keystore, provider, certificate string and chain.
     * Public key, serial number, thumbprint, alias and selectedCertChain keep their old values. It
     * uses selectCertificateForEncryption, the same picker as the encryption path.
     */
    private boolean isReadyToDecrypt() throws ParseException,
            KeyStoreException, NoSuchAlgorithmException,
            CertificateEncodingException, UnsupportedEncodingException,
            UnrecoverableKeyException {
        functionName = "isReadyToDecrypt():";
        CertDialog1 cert = null;

        this.debug("In Ready to Decrypt");
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }
        if (clientPrivateKey != null) {
            return true;
        }

        this.debug("In Ready to Decrypt");

        cert = new CertDialog1(true, pki, server_date);

        debug("Selecting certificate");
        cert.setPreferedCertData(this.serialNo, this.thumbPrint, true);
        cert.selectCertificateForEncryption();
        preferedCert = cert.getReturnCertObject();
        debug("preferedCert:" + preferedCert);
        if (preferedCert != null) {
            Map params = CertVerificationService.getCertParams(preferedCert);

            PublicKey tmpKey = (PublicKey) params.get("publicKey");
            System.out.println("public key to use" + Base64Service.encode(tmpKey.getEncoded()));
            this.debug("Certificate Selected Decrypt");
            clientPrivateKey = cert.getReturnPrivateKey();
            clientKS = cert.getKeyStore();
            clientProvider = clientKS.getProvider();
            this.debug("clientPrivateKey:" + (clientPrivateKey != null));
            this.clientCertStr = Base64Service.encode(preferedCert.getEncoded());

            certChain = cert.getReturnCertChain();

            return true;
        } else {
            this.debug("No valid certificate installed.");
            return false;
        }
    }

    /**
     * @param String
     * @return encrypted string, Base64 encoded
     */
    public String encryptText(String data, String publicKey)
            throws CertificateException {
        // There are two key sources. Any publicKey other than null, "null" or an empty string,
        // matched ignoring case, is loaded directly and skips the validity checks. Otherwise the
        // component must be valid and the user's own certificate is selected; for example, "NULL"
        // counts as absent and leads to the dialog. The ciphertext comes back as Base64. The catch
        // takes every exception, so callers get null rather than the declared
        // CertificateException.
        functionName = "encryptText():";
        this.debug("Encryption started");
        try {
            String enc_data = null;

            PublicKey tempPublicKey;

            if (publicKey != null && !publicKey.equalsIgnoreCase("null")
                    && !publicKey.equalsIgnoreCase("")) {
                tempPublicKey = this.loadPublicKeyFromString(publicKey);
            } else {
                if (!this.isComponentValid) {
                    this.debug("Validity Expired");
                    return null;
                }
                this.debug("isEncryptionAllow(): " + isEncryptionAllow());
                if (!isEncryptionAllow()) {
                    return null;
                }

                boolean isReadyToEncrypt = isReadyToEncryptWithRights();
                if (!isReadyToEncrypt) {
                    return null;
                }

                if (clientPublicKey == null) {
                    this.debug("client public key is null");
                }
                tempPublicKey = loadPublicKeyFromString(clientPublicKey);

            }
            enc_data = Base64Service.encode(EncryptionService
                    .encryptString(data, tempPublicKey));
            this.debug("Encryption complete");
            return enc_data;
        } catch (Exception ex) {

            ex.printStackTrace(System.out);
            Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
                    ex);
            this.debug("Encryption not performed correctly");

            return null;
        }
    }

    /**
     * Encrypts a whole file in memory and returns it as one Base64 string. It returns null when
     * the flag is cleared, when the key is null (for example because the key string failed to
     * load), when the name is blank, or when encryption throws.
     */
    private String encryptFile(String fileName, PublicKey tmpPubKey) {
        functionName = "encryptFile():";
        if (!isComponentValid) {
            return null;
        }
        byte[] enc_fileBytes = null;
        String enc_fileData = null;
        if (tmpPubKey == null) {
            this.debug("Public key supplied is null");
            return null;
        }
        try {
            if (fileName == null || fileName.trim().length() <= 0) {
                return null;
            }
            enc_fileBytes = EncryptionService.encryptFileGetBytes(fileName,
                    tmpPubKey);
            enc_fileData = Base64Service.encode(enc_fileBytes);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return enc_fileData;
    }

    /**
     * Loads the Base64 key and delegates; encryptFile(String,String) below does exactly the same,
     * so both names reach one code path.
     */
    public String encryptFileEXK(String fileName, String strPublicKey) {
        PublicKey localPubKey = loadPublicKeyFromString(strPublicKey);

        return encryptFile(fileName, localPubKey);

    }

    public String encryptFile(String fileName, String publicKey) {
        PublicKey localPubKey = loadPublicKeyFromString(publicKey);

        return encryptFile(fileName, localPubKey);
    }

    /**
     * Picks the key the same way as encryptText, then writes the encrypted file to toFile and
     * returns that path. The paths are not checked for blank values here; EncryptionService
     * receives them as given.
     */
    public String encryptFileToFile(String fileName, String pubKeyEncrypt, String toFile) {
        functionName = "encryptFile():";
        this.debug("Encryption started");
        try {
            PublicKey tempPublicKey;

            if (pubKeyEncrypt != null && !pubKeyEncrypt.equalsIgnoreCase("null")
                    && !pubKeyEncrypt.equalsIgnoreCase("")) {
                tempPublicKey = this.loadPublicKeyFromString(pubKeyEncrypt);
            } else {
                if (!this.isComponentValid) {
                    this.debug("Validity Expired");
                    return null;
                }
                this.debug("isEncryptionAllow(): " + isEncryptionAllow());
                if (!isEncryptionAllow()) {
                    return null;
                }

                boolean isReadyToEncrypt = isReadyToEncryptWithRights();
                if (!isReadyToEncrypt) {
                    return null;
                }

                if (clientPublicKey == null) {
                    this.debug("client public key is null");
                }
                tempPublicKey = loadPublicKeyFromString(clientPublicKey);

            }

            EncryptionService.encryptAndWriteToFile(fileName, tempPublicKey, toFile);
            this.debug("Encryption complete");

            return toFile;
        } catch (Exception ex) {

            ex.printStackTrace(System.out);
            Logger.getLogger(PKICtrl.class.getName()).log(Level.SEVERE, null,
                    ex);
            this.debug("Encryption not performed correctly");

            return null;
        }
    }

    /**
     * Decodes base64Str into a file named fileName in the temporary directory, then encrypts that
     * file to destFilePath. The argument order changes: strPublKey becomes the second argument of
     * encryptFileToFile and destFilePath the third. A fileName that resolves outside the temporary
     * directory makes createTempFile return null, and new File(null) then throws
     * NullPointerException. An existing temp file of the same name is overwritten.
     */
    public String encryptFileToFileBase64(String base64Str, String fileName, String destFilePath, String strPublKey) throws FileNotFoundException, IOException {
        File base64File = new File(createTempFile(fileName));
        try (FileOutputStream fos = new FileOutputStream(base64File)) {
            fos.write(Base64Service.decode(base64Str));
            fos.flush();
        }
        // The canonical path is used so that the encrypter receives the resolved location of the
        // temp file.
        String filePath = base64File.getCanonicalPath();

        return encryptFileToFile(filePath, strPublKey, destFilePath);

    }

    /**
     * URL counterpart of encryptFile: the data at url is encrypted to bytes in memory and returned
     * as Base64. It returns null for a cleared flag, a null key, a blank URL or a thrown
     * exception.
     */
    private String encryptURLData(String url, PublicKey tmpPubKey) {
        functionName = "encryptFile():";
        if (!isComponentValid) {
            return null;
        }
        byte[] enc_fileBytes = null;
        String enc_fileData = null;
        if (tmpPubKey == null) {
            this.debug("Public key supplied is null");
            return null;
        }
        try {
            if (url == null || url.trim().length() <= 0) {
                return null;
            }
            enc_fileBytes = EncryptionService.encryptURLToBytes(url, tmpPubKey);
            enc_fileData = Base64Service.encode(enc_fileBytes);

        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return enc_fileData;

    }

    /**
     * @param String
     * @param String
     * @return String
     * Method used to encrypt file obtained from stream.
     */
    public String encryptURLDataEXK(String url, String strPublKey) {
        // Unlike encryptURLData(String,String), the loaded key stays local and serverPublicKey is
        // left as it was.
        PublicKey tmpPubKey = this.loadPublicKeyFromString(strPublKey);
        return this.encryptURLData(url, tmpPubKey);
    }

    public String encryptURLData(String url, String strPublKey) {
        // Does the same work as encryptURLDataEXK, except that the loaded key is also kept in
        // serverPublicKey.
        serverPublicKey = this.loadPublicKeyFromString(strPublKey);
        return this.encryptURLData(url, this.serverPublicKey);
    }

    /**
     * Needs both a URL and a destination. Returns toFile once EncryptionService.encryptURLToFile
     * has completed, or null for a cleared flag, a null key, a blank argument or an exception.
     */
    private String encryptURLToFile(String url, PublicKey tmpPubKey, String toFile) {
        functionName = "encryptFile():";
        if (!isComponentValid) {
            return null;
        }
        if (tmpPubKey == null) {
            this.debug("Public key supplied is null");
            return null;
        }
        try {
            if (url == null || url.trim().length() <= 0
                    || toFile == null || toFile.trim().length() <= 0) {
                return null;
            }
            EncryptionService.encryptURLToFile(url, tmpPubKey, toFile);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return toFile;

    }

    /**
     * Method used to encrypt file obtained from stream.
     * @param String
     * @param String
     * @param String
     * @return String
     */
    public String encryptURLToFileEXK(String url, String strPublKey, String toFile) {
        // The argument order here is url, key, destination, while the overload below takes url,
        // destination, key. Moving a call from one to the other means reordering its arguments.
        PublicKey tmpPubKey = this.loadPublicKeyFromString(strPublKey);
        return this.encryptURLToFile(url, tmpPubKey, toFile);
    }

    public String encryptURLToFile(String url, String toFile, String pubKey) {
        // Also stores the loaded key in serverPublicKey before delegating.
        serverPublicKey = this.loadPublicKeyFromString(pubKey);
        return this.encryptURLToFile(url, this.serverPublicKey, toFile);
    }

    /**
     * Empties the cached selection so the next sign, encrypt or decrypt call opens the certificate
     * dialog again. preferedCert, selectedCertChain, serialNo and thumbPrint keep their values
     * until a new selection or a caller replaces them.
     */
    public void clearCertSelection() {
        this.clientPrivateKey = null;
        this.clientKS = null;
        this.clientProvider = null;
        this.clientPublicKey = null;
        this.clientCertAlias = null;
        this.clientCertSrNo = null;
        this.clientCertStr = null;
        this.certChain = null;
        this.clientCertChainStr = null;
        this.clientCertThumbPrint = null;
    }

    /**
     * @desc : Method used to verify signature of string with text it was signed
     * from.
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyText(String text, String hash, String tmppubKey) {
        // All three inputs must be non-blank, and the key is Base64 X.509 RSA.
        // SigningService.verifyString decides the result, and any exception yields false, so false
        // covers both a bad signature and unusable input.
        functionName = "verifyText(orgText,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (text == null || text.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }
        if (tmppubKey == null || tmppubKey.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }

        try {
            PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
            result = SigningService.verifyString(tempPublicKey, hash, text);
            this.debug("result:" + result);
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing file URL
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFormURL(String url, String hash, String tmppubKey) {
        // Same checks as verifyText, but the signed data is fetched from the URL by
        // SigningService.verifyDataFromHttpURL.
        functionName = "verifyFromURL(url,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (url == null || url.trim().length() == 0) {
            this.debug("Verify: File URL value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }
        if (tmppubKey == null || tmppubKey.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }

        try {
            PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
            result = SigningService.verifyDataFromHttpURL(tempPublicKey, hash, url);
            this.debug("result:" + result);
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing local file path
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFile(String file, String hash, String pubKey) {
        // Local-file variant of verifyText with the same blank checks. SigningService.verifyFile
        // gives the result, and exceptions become false.
        functionName = "verifyFile(filePath,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (file == null || file.trim().length() == 0) {
            this.debug("Verify: file value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (pubKey == null || pubKey.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }
        try {
            PublicKey tempPublicKey = loadPublicKeyFromString(pubKey);
            result = SigningService.verifyFile(tempPublicKey, hash, file);

        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. This Method is support for One class file method. Be
     * providing local file path
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFileAttachedMode(String infile, String originalOutFile) {
        // No key is passed: SigningServiceAttachMode1 checks infile on its own and is given
        // originalOutFile as a second path. Both paths must be non-blank, and exceptions give
        // false.
        functionName = "verifyFile(filePath,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (infile == null || infile.trim().length() == 0) {
            this.debug("Verify: file value missing");
            return false;
        }
        if (originalOutFile == null || originalOutFile.trim().length() == 0) {
            this.debug("Verify: output File value is value missing");
            return false;
        }

        try {
            result = SigningServiceAttachMode1.verifyFileAttachedMode(infile,
                    originalOutFile);
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. This Method is support for One class URL method.
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyURLAttachedMode(String url, String originalOutFile) {
        // URL form of verifyFileAttachedMode, with the same blank checks and delegation to
        // SigningServiceAttachMode1.
        functionName = "verifyFile(filePath,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (url == null || url.trim().length() == 0) {
            this.debug("Verify: URL value missing");
            return false;
        }
        if (originalOutFile == null || originalOutFile.trim().length() == 0) {
            this.debug("Verify: output File value is value missing");
            return false;
        }
        try {
            result = SigningServiceAttachMode1.verifyURLAttachedMode(url,
                    originalOutFile);

        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. This Method is support for One class content method.
     * @param String
     * @return String
     */
    public String verifyStringAttachedMode(String textToVerify) {
        // Returns whatever string SigningServiceAttachMode1.verifyStringAttachedMode produces, or
        // null for a cleared flag, blank input or an exception, so callers cannot tell those
        // failures apart.
        functionName = "verifyStringAttachedMode(textToVerify):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        String result = null;
        if (textToVerify == null || textToVerify.trim().length() == 0) {
            this.debug("Verify: input value missing");
            return null;
        }
        try {
            result = SigningServiceAttachMode1
                    .verifyStringAttachedMode(textToVerify);

        } catch (Exception ex1) {
            this.debug(ex1);
            result = null;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of string with dialog support.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyTextWithDialog(String text, String hash, String base64Cert) {
        // Takes a Base64 certificate rather than a bare key. The dialog from getVerifyDialog
        // receives the certificate, signature and text, and its verify call gives the result.
        functionName = "verifyTextWithDialog(orgText,hash,certStr):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (text == null || text.trim().length() == 0) {
            this.debug("Verify: Text value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (base64Cert == null || base64Cert.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }
        VerifyDialog2 dlg = getVerifyDialog(true);
        try {
            dlg.setDataVerificationInfo(base64Cert, hash, text);
            result = dlg.verify();
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;

    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing local file path. with dialog box support.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFileWithDialog(String file, String hash, String base64Cert) {
        // Same as verifyTextWithDialog, but the dialog is given a local file path.
        functionName = "verifyFileWithDialog(filePath,hash,certStr):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (file == null || file.trim().length() == 0) {
            this.debug("Verify: file value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (base64Cert == null || base64Cert.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }

        VerifyDialog2 dlg = getVerifyDialog(true);
        try {
            dlg.setLocalFileVerificationInfo(base64Cert, hash, file);
            result = dlg.verify();
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing file URL with dialog box support.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyURLWithDialog(String url, String hash, String base64Cert) {
        // Builds VerifyDialog2 directly rather than through getVerifyDialog, so, unlike the text
        // and file forms, this dialog is created outside a doPrivileged block.
        functionName = "verifyURLWithDialog(url,hash,certStr):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (url == null || url.trim().length() == 0) {
            this.debug("Verify: URL value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (base64Cert == null || base64Cert.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }
        VerifyDialog2 dlg = new VerifyDialog2(true);
        try {
            dlg.setURLVerificationInfo(base64Cert, hash, url);
            result = dlg.verify();
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method to create verification dialog with driver prilvilages.
     * @param boolean
     * @return VerifyDialog2
     */
    private VerifyDialog2 getVerifyDialog(final boolean modal) {
        // The dialog is built under doPrivileged; modal is final so that the anonymous action can
        // read it.
        functionName = "getVerifyDialog(boolean modal):";
        return (VerifyDialog2) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        return new VerifyDialog2(modal);
                    }
                });
    }

    /**
     * @desc Method used to generate signature for string
     * @param String
     * @return String
     */
    public String signText(String data) {
        // Makes a certificate ready, possibly through the dialog, then signs the text with the
        // cached private key and returns the signature as Base64. A missing key is only logged
        // before signing, and the catch turns any failure into null.
        functionName = "signText(orgText):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }
        String hash = null;
        if (!isSignAllow()) {
            return null;
        }
        try {

            boolean isReadyToSign = isReadyToSignWithRights();

            if (!isReadyToSign) {
                return null;
            }
            if (clientPrivateKey == null) {
                debug("ClientPrivateKey IS NULL");
            }

            // Prints only whether the key is present, never the key itself.
            System.out.println("Tavin :: = key ====" + (clientPrivateKey != null));
            hash = Base64Service.encode(SigningService.signString(
                    clientPrivateKey, data));
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return hash;
    }

    /**
     * @desc Method used to generate signature for file. Be providing local file
     * path
     * @param String
     * @return String
     */
    public String signFile(String fileName) {
        // Streams the file at fileName through SigningService.signFileAsStream and returns the
        // Base64 signature, or null if any step fails.
        functionName = "signFile(filePath):";
        String hash = null;
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return null;
        }

        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return null;
            }
            hash = Base64Service.encode(SigningService.signFileAsStream(
                    clientPrivateKey, fileName));
            this.debug("Hash for File :" + fileName + " : " + hash);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return hash;
    }

    /**
     * @desc Method used to generate signature for file. Be providing file URL
     * @param String
     * @return String
     */
    public String signURLData(String url) {
        // Same as signFile, but the data is read from the URL.
        functionName = "signFile(filePath):";
        String hash = null;
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return null;
        }
        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return null;
            }
            hash = Base64Service.encode(SigningService.signDataFromURL(
                    clientPrivateKey, url));
            this.debug("Hash for URL :" + url + " : " + hash);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return hash;
    }

    /**
     * @desc Method used to generate signature for file. Be providing local file
     * path. Attached Mode will be used for signature.
     * @param String
     * @return boolean
     */
    public boolean signFileAttachedMode(String fileName, String destFileName) {
        // Unlike the detached signers, this one also passes preferedCert, writes the result into
        // destFileName and returns the signer's boolean. No blank checks are made on the paths
        // here.
        functionName = "signFile(filePath):";
        boolean isSigned = false;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return isSigned;
        }

        if (!isSignAllow()) {
            return isSigned;
        }
        try {

            boolean isReadyToSign = isReadyToSignWithRights();

            if (!isReadyToSign) {
                return isSigned;
            }

            isSigned = SigningServiceAttachMode1.signFileAttachedMode(
                    fileName, clientPrivateKey, preferedCert, destFileName);
            this.debug("File :" + fileName + " is signed : " + isSigned);

        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return false;
        }
        return isSigned;
    }

    /**
     * @desc Method used to generate signature for file. Be providing file URL
     * Attached Mode will be used for signature.
     * @param String
     * @return boolean
     */
    public boolean signURLAttachedMode(String url, String destFileName) {
        // URL form of signFileAttachedMode, using SigningServiceAttachMode1.
        functionName = "signFile(filePath):";
        boolean isSigned = false;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return isSigned;
        }

        if (!isSignAllow()) {
            return isSigned;
        }

        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return isSigned;
            }
            isSigned = SigningServiceAttachMode1.signURLAttachedMode(url,
                    clientPrivateKey, preferedCert, destFileName);
            this.debug("URL :" + url + " is signed : " + isSigned);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return false;
        }
        return isSigned;
    }

    /**
     * @desc Method used to generate signature for content. Attached Mode will
     * be used for signature.
     * @param String
     * @return String
     */
    public String signStringAttachedMode(String strToSign) {
        // Returns the attached-mode output from SigningServiceAttachMode1 as a string, or null
        // when selection or signing fails.
        functionName = "signFile(filePath):";
        String signedStr = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signedStr;
        }

        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return signedStr;
            }
            signedStr = SigningServiceAttachMode1.signStringAttachedMode(
                    strToSign, clientPrivateKey, preferedCert);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }
        return signedStr;
    }

    /**
     * @desc Method used to retrieve signer not of Attached Mode signature from
     * file.
     * @param String
     * @return String
     */
    public String getSignerFromAttachedModeFile(String inFile) {
        // Needs no certificate selection: only the validity flag is checked before
        // SigningServiceAttachMode1 reads the signer from the file. Any exception yields null.
        functionName = "signFile(filePath):";
        String signerCert = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signerCert;
        }

        try {
            signerCert = SigningServiceAttachMode1
                    .retrieveSignerFromAtModeFile(inFile);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return null;
        }
        return signerCert;
    }

    /**
     * @desc Method used to retrieve signer not of Attached Mode signature from
     * URL.
     * @param String
     * @return String
     */
    public String getSignerFromAttachedModeURL(String inURL) {
        // URL form of getSignerFromAttachedModeFile.
        functionName = "getSignerFromAttachedModeURL(url):";
        String signerCert = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signerCert;
        }

        try {
            signerCert = SigningServiceAttachMode1
                    .retrieveSignerFromAtModeURL(inURL);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return null;
        }
        return signerCert;
    }

    public String getSignerFromAttachedModeBase64(String inb64) {
        // Base64 form: the attached-mode data is passed in as a Base64 string.
        functionName = "getSignerFromAttachedModeURL(url):";
        String signerCert = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signerCert;
        }

        try {
            signerCert = SigningServiceAttachMode1.retrieveSignerFromAtModeFromBase64(inb64);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return null;
        }
        return signerCert;
    }

    /**
     * Same privileged pattern as isReadyToEncryptWithRights: a failure inside isReadyToSign
     * becomes a CertificateException here instead of a false result.
     */
    private boolean isReadyToSignWithRights() throws CertificateException {
        functionName = "isReadyToSignWithRights():";
        final StringBuffer sb = new StringBuffer();
        Boolean result = (Boolean) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        try {
                            return isReadyToSign();
                        } catch (Exception ex1) {
                            sb.append(ex1.getMessage());
                            ex1.printStackTrace(System.out);
                            return false;
                        }
                    }
                });

        if (sb.toString() != null && sb.toString().trim().length() > 0) {
            throw new CertificateException(sb.toString());
        }
        return result.booleanValue();
    }

    /**
     * Returns true whenever a private key is cached, even one chosen for decryption. Otherwise it
     * opens a dialog with the showDialog flag and sets the preferred serial number twice, once as
     * the preference and once as the selected serial, then runs selectCertificateForSigning. On
     * success every cached field is filled, including selectedCertChain and certChain from the
     * same dialog.
     */
    private boolean isReadyToSign() throws ParseException, KeyStoreException,
            NoSuchAlgorithmException, CertificateEncodingException,
            UnsupportedEncodingException, UnrecoverableKeyException {
        functionName = "isReadyToSign():";
        CertDialog1 cert = null;

        this.debug("In Ready to sign");
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }
        if (clientPrivateKey != null) {
            return true;
        }

        this.debug("In Ready to sign");
        this.debug("CHECK POINT 5");

        cert = new CertDialog1(true, pki, server_date);
        cert.setPreferedCertData(this.serialNo, this.thumbPrint, showDialog);

        cert.setSelectedCertSrno(this.serialNo);
        cert.selectCertificateForSigning();
        preferedCert = cert.getReturnCertObject();
        debug("preferedCert:" + preferedCert);
        if (preferedCert != null) {
            clientPrivateKey = cert.getReturnPrivateKey();
            clientKS = cert.getKeyStore();
            selectedCertChain = cert.getReturnCertChain();
            clientProvider = clientKS.getProvider();

            debug("clientPrivateKey:" + (clientPrivateKey != null));

            this.clientPublicKey = Base64Service.encode(preferedCert
                    .getPublicKey().getEncoded());
            this.clientCertStr = Base64Service.encode(preferedCert.getEncoded());

            debug("clientPublicKey:" + clientPublicKey);

            Map certParam = CertVerificationService.getCertParams(preferedCert);

            clientCertSrNo = (String) certParam.get("srNo");
            clientCertThumbPrint = (String) certParam.get("thumbPrint");
            clientCertAlias = cert.getReturnCertAlias();
            certChain = cert.getReturnCertChain();

            this.debug("set to hidden field");

            return true;
        } else {
            this.debug("No valid certificate installed.");
            return false;
        }
    }

    /**
     * Shows a visible frame so that the save chooser has an owner window, then disposes of it. The
     * chooser's return code is not read; whatever getSelectedFile holds, possibly null, is
     * returned.
     */
    private File openSaveDialogGetFile() {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        File file = (File) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        JFrame jf = new JFrame();
                        jf.setVisible(true);
                        JFileChooser fSelector = new JFileChooser();
                        fSelector.showSaveDialog(jf);
                        File f = fSelector.getSelectedFile();
                        jf.dispose();
                        return f;
                    }
                });
        return file;
    }

    /**
     * Pre-fills the chooser with fileName and parents it on the panel, which is null before
     * validCheck; Swing then shows the chooser without an owner. The dialog's return code is not
     * read here either.
     */
    private File openSaveDialogGetFile(final String fileName) {

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        File file = (File) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        JFileChooser fSelector = new JFileChooser();
                        fSelector.setSelectedFile(new File(fileName));
                        fSelector.showSaveDialog(pki);
                        File f = fSelector.getSelectedFile();
                        return f;
                    }
                });
        return file;
    }

    /**
     * Turns the chosen file into an absolute path, or returns null when no file is chosen.
     */
    private String openSaveDialogGetFilePath() {
        File f = openSaveDialogGetFile();
        if (f != null) {
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    private String openSaveDialogGetFilePath(String fileName) {
        File f = openSaveDialogGetFile(fileName);
        if (f != null) {
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Uses a zero-sized visible frame as the owner of the open dialog and disposes of it
     * afterwards. A failure to reset the look and feel is only printed.
     */
    private File openFileDialogGetFile() {
        System.out.println("in the getfile");
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            System.out.println("in the getfile exception" + ex);
        }
        File file = (File) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        JFrame jp = new JFrame();
                        jp.setSize(0, 0);
                        jp.setVisible(true);
                        JFileChooser fSelector = new JFileChooser();
                        fSelector.showOpenDialog(jp);
                        File f = fSelector.getSelectedFile();
                        jp.dispose();
                        return f;
                    }
                });
        return file;
    }

    private String openFileDialogGetFilePath() {
        File f = openFileDialogGetFile();
        if (f != null) {
            return f.getAbsolutePath();
        } else {
            return null;
        }

    }

    /**
     * @desc Method used to retrieve public key of client for current signing.
     * @return String
     */
    public String getClientPublicKeyString() {
        // Returns the value cached by the last encryption or signing selection. It is null before
        // any selection and after clearCertSelection, and a decryption selection alone does not
        // set it; the serial, thumbprint and alias getters below behave the same way.
        functionName = "getClientPublicKeyString():";
        return clientPublicKey;
    }

    /**
     * @desc Method used to retrieve certificate of client for current signing.
     * @return String
     */
    public String getClientCertString() {
        functionName = "getClientCertString():";
        // Set by all three selections, so it reflects the most recent one.
        return clientCertStr;
    }

    /**
     * @desc Method used to retrieve s serial number of client certificate for
     * current signing.
     * @return String
     */
    public String getClientCertSrNo() {
        functionName = "getClientCertSrNo():";
        return clientCertSrNo;
    }

    /**
     * @desc Method used to retrieve thumb print of client certificate for
     * current signing.
     * @return String
     */
    public String getClientThumbPrint() {
        functionName = "getClientThumbPrint():";
        return clientCertThumbPrint;
    }

    /**
     * @desc Method used to retrieve alias of current client certificate being
     * used.
     * @return String
     */
    public String getClientCertAlias() {
        functionName = "getClientCertAlias():";
        return clientCertAlias;
    }

    /**
     * @desc Method used to retrieve private part of certificate being used for
     * currnet signing.
     * @return PrivateKey
     */
    public PrivateKey getPrivateKeyString() {
        // Despite the name, returns the PrivateKey object itself rather than a string. It is null
        // until a selection has cached a key.
        functionName = "getPrivateKeyString():";
        return clientPrivateKey;
    }

    /**
     * @desc Method used to retrieve certificate chain used by current client
     * certificate.
     * @return String
     */
    public String getCertificateChainAsText() {
        // Serialises certChain with CertChainServices and returns null when that call throws.
        System.out.println("In certificate chain");
        functionName = "getCertificateChainAsText():";
        String result = null;
        try {
            result = CertChainServices.convertChainToString(certChain);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

        }
        return result;
    }

    /**
     * Each certificate getter parses the Base64 certificate again. The srNo, thumbPrint and other
     * map keys used here must match those that CertVerificationService.getCertParams stores.
     */
    public String getSrNoFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        Map params = CertVerificationService.getCertParams(cert);
        return (String) params.get("srNo");
    }

    public String getThumbprintFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        Map params = CertVerificationService.getCertParams(cert);
        return (String) params.get("thumbPrint");
    }

    public String getSubjectDNFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);

        // Returns the subject name as the X509Certificate principal renders it.
        return cert.getSubjectDN().getName();
    }

    public String getIssuerDNFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);

        return cert.getIssuerDN().getName();
    }

    public String getIssueDateFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);

        // The issue date is the certificate's notBefore, formatted as day, month and four-digit
        // year separated by slashes.
        Date issueDate = cert.getNotBefore();

        return DateUtility.getDateStringFromDate(issueDate, "dd/MM/yyyy");
    }

    public String getExpiryDateFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        // Expiry comes from the service's "expDate" entry rather than directly from the
        // certificate.
        Map params = CertVerificationService.getCertParams(cert);
        Date expDate = (Date) params.get("expDate");
        return DateUtility.getDateStringFromDate(expDate, "dd/MM/yyyy");
    }

    public String getAkiFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        Map params = CertVerificationService.getCertParams(cert);
        return (String) params.get("aki");
    }

    public String getSkiFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        Map params = CertVerificationService.getCertParams(cert);
        return (String) params.get("ski");
    }

    public String getClassFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        Map params = CertVerificationService.getCertParams(cert);
        return (String) params.get("certClass");
    }

    public String getPublicKeyStrFromCertStr(String certStr) throws CertificateException, IOException, NoSuchAlgorithmException {
        X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
        Map params = CertVerificationService.getCertParams(cert);
        // Encodes the certificate's public key as Base64. For an RSA key this is the X.509 form
        // that loadPublicKeyFromString accepts, so the output can be passed to encryptText or
        // verifyText.
        PublicKey tmpKey = (PublicKey) params.get("publicKey");
        return Base64Service.encode(tmpKey.getEncoded());
    }

    public String generateMDHash(String text) throws NoSuchAlgorithmException {
        // Delegates to MsgDigestUtility.generateSHA1Hash; the output format is that utility's.
        return MsgDigestUtility.generateSHA1Hash(text);
    }

    public boolean generateKeyPair() {
        // A pair is made only once: later calls return true without replacing it until
        // clearKeyPair. A generation failure is logged and gives false.
        try {
            if (keypair == null) {
                keypair = CertificateService.generateKeyPair("RSA", 1024);
            }
            return true;
        } catch (Exception ex1) {

            debug("Unable to generate key pair " + ex1);
            return false;
        }
    }

    public void clearKeyPair() {
        // The next generateKeyPair then makes a fresh pair, and the two getters below throw until
        // it does.
        keypair = null;
    }

    public String getGeneratedPublicKey() {
        // Requires generateKeyPair to have succeeded first; while keypair is null this line throws
        // NullPointerException. The key is returned as Base64 of its standard encoding, which is
        // X.509 for a public key.
        PublicKey key = keypair.getPublic();
        return Base64Service.encode(key.getEncoded());
    }

    public String getGeneratedPrivateKey() {
        // Has the same precondition as getGeneratedPublicKey. The private key is returned as
        // Base64 of its standard PKCS#8 encoding.
        PrivateKey key = keypair.getPrivate();
        return Base64Service.encode(key.getEncoded());
    }

    public void displayCertInfo(String certStr) {
        // The blank check runs before the validity check, so a blank string is rejected even on a
        // valid component. Display errors are only logged.
        if (certStr == null || certStr.trim().length() == 0) {
            this.debug("Certificate String supplied cannot be null Or blank.");
            return;
        }

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return;
        }

        VerifyDialog2 vd = new VerifyDialog2(true);
        try {
            vd.loadAndDisplayCertificateInfo(certStr);
        } catch (Exception ex1) {
            this.debug("Unable to display certificate info, Error:" + ex1.getMessage());
        }
    }

    /**
     * @desc method to create temp file.
     * @param String
     * @return String
     */
    public String createTempFile(String fileName) {
        // Absolute path of the file made by createTempFile1, or null when the name is rejected or
        // creation fails.
        String filePath = null;
        try {
            File tmp = createTempFile1(fileName);
            if (tmp != null) {
                filePath = tmp.getAbsolutePath();
            }
        } catch (Exception ex1) {
            if (this.isDebug) {
                ex1.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * @desc method to Show file chooser dialogue and select file.
     * @return String
     */
    public String selectFile() {
        // Path chosen in an open dialog, or null when nothing is chosen.
        return this.openFileDialogGetFilePath();
    }

    /**
     * @desc method to Show file chooser dialogue and select where to
     * saveoutput files.
     * @return String
     */
    public String selectFileToSave() {
        return this.openSaveDialogGetFilePath();
    }

    public String selectFileToSave(String fileName) {
        // Save dialog pre-filled with fileName; returns the absolute path of the chosen file, or
        // null.
        return this.openSaveDialogGetFilePath(fileName);
    }

    /**
     * @desc Method to display document on widow.
     * @param String
     * @return boolean
     */
    public boolean showDocument(final String urlStr, final String targetStr) {
        // Opens the local path with the platform's default application inside doPrivileged and
        // returns true once the open call returns. When the desktop is unsupported, desktop stays
        // null, the open call throws NullPointerException, the inner catch prints it and false is
        // returned.
        Boolean result = false;
        try {
            result = (Boolean) java.security.AccessController
                    .doPrivileged(new java.security.PrivilegedAction() {
                        public Object run() {
                            try {
                                Desktop desktop = null;
                                if (Desktop.isDesktopSupported()) {
                                    desktop = Desktop.getDesktop();
                                }
                                desktop.open(new File(urlStr));
                                return true;
                            } catch (Exception ex) {
                                ex.printStackTrace(System.out);
                                return false;
                            }
                        }
                    });
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
        }
        return result;
    }

    /**
     * @desc : Method used to generate signature for string SHA2 ALgorithm
     * based.
     * @param String
     * @return String
     */
    public String signTextSHA2(String data) {
        // SHA-2 counterpart of signText, going through SigningServiceSHA2 with the same lazy
        // selection; getSignDialog relies on it. The debug lines print both the input and the
        // Base64 signature.
        functionName = "signText(orgText):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }
        debug("SIGN CHECK 1 data:" + data);
        String hash = null;
        debug("isSignAllow():" + isSignAllow());
        if (!isSignAllow()) {
            return null;
        }
        try {
            boolean isReadyToSign = isReadyToSignWithRights();

            if (!isReadyToSign) {
                return null;
            }

            if (clientPrivateKey == null) {
                debug("ClientPrivateKey IS NULL");
            }
            debug("SIGN CHECK 3 Data to sign:" + data);
            hash = Base64Service.encode(SigningServiceSHA2.signStringSHA2(
                    clientPrivateKey, data));
            debug("SIGN CHECK 3 hash:" + hash);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return hash;
    }

    /**
     * @desc Method used to generate signature for file. Be providing local file
     * path. SHA@ algorithm.
     * @param String
     * @return String
     */
    public String signFileSHA2(String fileName) {
        // SHA-2 counterpart of signFile, going through SigningServiceSHA2.signFileAsStreamSHA2.
        functionName = "signFile(filePath):";
        String hash = null;
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return null;
        }

        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return null;
            }
            hash = Base64Service.encode(SigningServiceSHA2
                    .signFileAsStreamSHA2(clientPrivateKey, fileName));
            this.debug("Hash for File :" + fileName + " : " + hash);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return hash;
    }

    /**
     * @desc Method used to generate signature for file. Be providing file URL.
     * SHA2 algorithm
     * @param String
     * @return String
     */
    public String signURLDataSHA2(String url) {
        // SHA-2 counterpart of signURLData.
        functionName = "signURLData(filePath):";
        String hash = null;
        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return null;
        }
        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return null;
            }
            hash = Base64Service.encode(SigningServiceSHA2
                    .signDataFromURLSHA2(clientPrivateKey, url));
            this.debug("Hash for URL :" + url + " : " + hash);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }

        return hash;
    }

    /**
     * @desc Method used to generate signature for content. SHA2Algorithm.
     * Attached Mode will be used for signature.
     * @param String
     * @return String
     */
    public String signStringAttachedModeSHA2(String strToSign) {
        // Uses SigningServiceAttachMode3 with SHA256withRSA and the servDateObject field as the
        // signing date.
        functionName = "signFile(filePath):";
        String signedStr = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signedStr;
        }

        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return signedStr;
            }
            signedStr = SigningServiceAttachMode3.signStringAttachedMode(
                    strToSign, clientPrivateKey, preferedCert, "SHA256withRSA",
                    servDateObject);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return null;
        }
        return signedStr;
    }

    /**
     * @desc Method used to generate signature for file. Be providing local file
     * path. Attached Mode will be used for signature. SHA2 algorithm
     * @param String
     * @return boolean
     */
    public boolean signFileAttachedModeSHA2(String fileName, String destFileName, String serverdate) {
        // The server date string is parsed with DateUtility.getDateFromString inside the try, so
        // an unparsable date makes the method return false instead of throwing. The parse happens
        // after certificate selection, so the dialog may already have been shown.
        functionName = "signFile(filePath):";
        boolean isSigned = false;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return isSigned;
        }

        if (!isSignAllow()) {
            return isSigned;
        }
        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return isSigned;
            }
            Date serverDate = DateUtility.getDateFromString(serverdate);
            isSigned = SigningServiceAttachMode3.signFileAttachedMode(
                    fileName, clientPrivateKey, preferedCert, destFileName,
                    "SHA256withRSA", serverDate);

        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return false;
        }
        return isSigned;
    }

    public boolean signFileAttachedModeSHA2Base64(String base64Str, String fileName, String destFilePath, String serverdate) {
        // Same as signFileAttachedModeSHA2, but the content arrives as Base64 and is first written
        // to a file named fileName in the temporary directory. fileName is then reassigned to that
        // file's canonical path. The temp file stays in place after signing, and an existing one
        // of the same name is overwritten.
        functionName = "signFile(filePath):";
        boolean isSigned = false;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return isSigned;
        }

        if (!isSignAllow()) {
            return isSigned;
        }
        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return isSigned;
            }
            debug("Signing file , Please wait....");
            Date serverDate = DateUtility.getDateFromString(serverdate);
            // Write the decoded content to a temp file and sign that file
            File base64File = new File(createTempFile(fileName));
            try (FileOutputStream fos = new FileOutputStream(base64File)) {
                fos.write(Base64Service.decode(base64Str));
                fos.flush();
            }
            fileName = base64File.getCanonicalPath();

            isSigned = SigningServiceAttachMode3.signFileAttachedMode(
                    fileName, clientPrivateKey, preferedCert, destFilePath,
                    "SHA256withRSA", serverDate);
            debug("Signing file completed");

        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return false;
        }
        return isSigned;
    }

    /**
     * @desc Method used to generate signature for file. Be providing file URL
     * Attached Mode will be used for signature.SHA2 algorithm.
     * @param String
     * @param String
     * @return boolean
     */
    public boolean signURLAttachedModeSHA2(String url, String destFileName) {
        // URL form that uses SigningServiceAttachMode3 with SHA256withRSA and servDateObject as
        // the signing date.
        functionName = "signFile(filePath):";
        boolean isSigned = false;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return isSigned;
        }

        if (!isSignAllow()) {
            return isSigned;
        }
        try {
            boolean isReadyToSign = isReadyToSignWithRights();
            if (!isReadyToSign) {
                return isSigned;
            }
            isSigned = SigningServiceAttachMode3.signURLAttachedMode(url,
                    clientPrivateKey, preferedCert, destFileName,
                    "SHA256withRSA", servDateObject);
            this.debug("URL :" + url + " is signed : " + isSigned);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);
            return false;
        }
        return isSigned;
    }

    /**
     * @desc Method used to retrieve signer not of Attached Mode signature from
     * file. SHA2 algorithm.
     * @param String
     * @return String
     */
    public String getSignerFromAttachedModeFileSHA2(String inFile) {
        // Reads the signer from an attached-mode file through SigningServiceAttachMode3; only the
        // validity flag is required.
        functionName = "signFile(filePath):";
        String signerCert = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signerCert;
        }

        try {
            signerCert = SigningServiceAttachMode3
                    .retrieveSignerFromAtModeFile(inFile);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return null;
        }
        return signerCert;
    }

    /**
     * @desc Method used to retrieve signer not of Attached Mode signature from
     * URL. SHA2 algorithm
     * @param String
     * @return String
     */
    public String getSignerFromAttachedModeURLSHA2(String inURL) {
        // URL form of getSignerFromAttachedModeFileSHA2.
        functionName = "getSignerFromAttachedModeURL(url):";
        String signerCert = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signerCert;
        }

        try {
            signerCert = SigningServiceAttachMode3
                    .retrieveSignerFromAtModeURL(inURL);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return null;
        }
        return signerCert;
    }

    public String getSignerFromAttachedModeBase64SHA2(String inb64) {
        // Base64 form of the same signer lookup through SigningServiceAttachMode3.
        functionName = "getSignerFromAttachedModeURL(url):";
        String signerCert = null;

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        if (!isSignAllow()) {
            return signerCert;
        }

        try {
            signerCert = SigningServiceAttachMode3.retrieveSignerFromAtModeFromBase64(inb64);
        } catch (Exception ex1) {
            ex1.printStackTrace(System.out);

            return null;
        }
        return signerCert;
    }

    /**
     * @desc : Method used to verify signature of string with text it was signed
     * from. SHA2 Algorithm is used
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyTextSHA2(String text, String hash, String tmppubKey) {
        // SHA-2 counterpart of verifyText through SigningServiceSHA2.verifyStringSHA2; the input
        // checks and exception handling are the same.
        functionName = "verifyTextSHA2(orgText,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (text == null || text.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }
        if (tmppubKey == null || tmppubKey.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }

        try {
            PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
            result = SigningServiceSHA2
                    .verifyStringSHA2(tempPublicKey, hash, text);
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing local file path . SHA2 Algorithm is used.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFileSHA2(String file, String hash, String pubKey) {
        // SHA-2 counterpart of verifyFile, with the same blank checks.
        functionName = "verifyFile(filePath,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (file == null || file.trim().length() == 0) {
            this.debug("Verify: file value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (pubKey == null || pubKey.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }
        try {
            PublicKey tempPublicKey = loadPublicKeyFromString(pubKey);
            result = SigningServiceSHA2.verifyFileSHA2(tempPublicKey, hash,
                    file);

        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing file URL. SHA2 algorithm
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFormURLSHA2(String url, String hash, String tmppubKey) {
        // SHA-2 counterpart of verifyFormURL.
        functionName = "verifyFromURLSHA2(url,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (url == null || url.trim().length() == 0) {
            this.debug("Verify: File URL value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }
        if (tmppubKey == null || tmppubKey.trim().length() == 0) {
            this.debug("Verify: text value missing");
            return false;
        }

        try {
            PublicKey tempPublicKey = loadPublicKeyFromString(tmppubKey);
            result = SigningServiceSHA2.verifyDataFromHttpURLSHA2(
                    tempPublicKey, hash, url);
            this.debug("result:" + result);
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. This Method is support for One class. SHA2 Algorithm is
     * used.
     * @param String
     * @return String
     */
    public String verifyStringAttachedModeSHA2(String textToVerify) {
        // Attached-mode string check through SigningServiceAttachMode3; returns its string, or
        // null.
        functionName = "verifyStringAttachedMode(textToVerify):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return null;
        }

        String result = null;
        if (textToVerify == null || textToVerify.trim().length() == 0) {
            this.debug("Verify: input value missing");
            return null;
        }
        try {
            result = SigningServiceAttachMode3
                    .verifyStringAttachedMode(textToVerify);

        } catch (Exception ex1) {
            this.debug(ex1);
            result = null;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. This Method is support for One class file. Be providing
     * local file path. SHA2 algorithm
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFileAttachedModeSHA2(String infile, String originalOutFile) {
        // SHA-2 counterpart of verifyFileAttachedMode, through SigningServiceAttachMode3.
        functionName = "verifyFile(filePath,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (infile == null || infile.trim().length() == 0) {
            this.debug("Verify: file value missing");
            return false;
        }
        if (originalOutFile == null || originalOutFile.trim().length() == 0) {
            this.debug("Verify: output File value is value missing");
            return false;
        }

        try {
            result = SigningServiceAttachMode3.verifyFileAttachedMode(infile,
                    originalOutFile);
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. This Method is support for One class URL. SHA2 ALgorithm is
     * used
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyURLAttachedModeSHA2(String url, String originalOutFile) {
        // URL form of the attached-mode check through SigningServiceAttachMode3.
        functionName = "verifyFile(filePath,hash,pubkey):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (url == null || url.trim().length() == 0) {
            this.debug("Verify: URL value missing");
            return false;
        }
        if (originalOutFile == null || originalOutFile.trim().length() == 0) {
            this.debug("Verify: output File value is value missing");
            return false;
        }
        try {
            result = SigningServiceAttachMode3.verifyURLAttachedMode(url,
                    originalOutFile);

        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of string with dialog support.
     * SHA2 algorithm is used.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyTextWithDialogSHA2(String text, String hash, String base64Cert) {
        // Dialog verification through setDataVerificationInfoSHA2; otherwise identical to
        // verifyTextWithDialog.
        functionName = "verifyTextWithDialog(orgText,hash,certStr):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (text == null || text.trim().length() == 0) {
            this.debug("Verify: Text value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (base64Cert == null || base64Cert.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }
        VerifyDialog2 dlg = getVerifyDialog(true);
        try {
            dlg.setDataVerificationInfoSHA2(base64Cert, hash, text);
            result = dlg.verify();
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;

    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing local file path. with dialog box support. SHA2
     * algoritnm is used.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyFileWithDialogSHA2(String file, String hash, String base64Cert) {
        // Local-file dialog variant, using setLocalFileVerificationInfoSHA2.
        functionName = "verifyFileWithDialog(filePath,hash,certStr):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (file == null || file.trim().length() == 0) {
            this.debug("Verify: file value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (base64Cert == null || base64Cert.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }

        VerifyDialog2 dlg = getVerifyDialog(true);
        try {
            dlg.setLocalFileVerificationInfoSHA2(base64Cert, hash, file);
            result = dlg.verify();
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }

    /**
     * @desc : Method used to verify signature of file with file content it was
     * signed from. Be providing file URL with dialog box support. SHA2
     * algorithm is used.
     * @param String
     * @param String
     * @param String
     * @return boolean
     */
    public boolean verifyURLWithDialogSHA2(String url, String hash, String base64Cert) {
        // Unlike verifyURLWithDialog, this SHA-2 form creates its dialog through getVerifyDialog.
        functionName = "verifyURLWithDialogSHA2(url,hash,certStr):";

        if (!isComponentValid) {
            this.debug("Validity Expired");
            return false;
        }

        boolean result = false;
        if (url == null || url.trim().length() == 0) {
            this.debug("Verify: URL value missing");
            return false;
        }
        if (hash == null || hash.trim().length() == 0) {
            this.debug("Verify: hash value missing");
            return false;
        }
        if (base64Cert == null || base64Cert.trim().length() == 0) {
            this.debug("Verify: publicKey value missing");
            return false;
        }

        VerifyDialog2 dlg = getVerifyDialog(true);
        try {
            dlg.setURLVerificationInfoSHA2(base64Cert, hash, url);
            result = dlg.verify();
        } catch (Exception ex1) {
            this.debug(ex1);
            result = false;
        }
        return result;
    }
    /* END of SHA2 Functions */

    /**
     * @desc :Mehtod used to Sign String with the certificate of the given serial number.
     * @param data
     * @param selectedSerialNo
     * @return signature, or empty string when no serial number is given
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public String getSignDialog(final String data, final String selectedSerialNo) throws CertificateException, NoSuchAlgorithmException, IOException {
        // Returns an empty string only when no serial is given; if signing fails, signTextSHA2
        // gives null and that is returned as is. Example: a first call with "A1" clears the cache
        // because serialNo was null, so the dialog opens. A second call with "A1" reuses the
        // cached key silently, and a call with "B2" clears it and opens the dialog again. serialNo
        // is set before signing because isReadyToSign hands it to the dialog.
        String certStr = selectedSerialNo;
        String hashData = "";

        if (selectedSerialNo != null && !selectedSerialNo.equalsIgnoreCase("")) {
            // a key picked for another serial number is not this one
            if (!selectedSerialNo.equals(this.serialNo)) {
                clearCertSelection();
            }
            this.serialNo = selectedSerialNo;
            setSerialNoselect(selectedSerialNo);
            hashData = signTextSHA2(data);
        }

        return hashData;
    }

    /*
     * Signs the file in attached mode into "<name>_Sign<ext>" in the same
     * folder and returns that path, or empty string when not signed.
     */
    public String getSignFileDialog(final String fileName, final String selectedSerialNo) throws CertificateException, NoSuchAlgorithmException, IOException {
        // The output goes beside the input, at the path computed by addSuffixToFileName, and the
        // signing date is the server date string set on this object. Serial handling is the same
        // as in getSignDialog.
        String hashData = "";
        boolean isSignedFile = false;
        if (selectedSerialNo != null && !selectedSerialNo.equalsIgnoreCase("")) {
            // a key picked for another serial number is not this one
            if (!selectedSerialNo.equals(this.serialNo)) {
                clearCertSelection();
            }
            this.serialNo = selectedSerialNo;
            setSerialNoselect(selectedSerialNo);
            String destFilePath = addSuffixToFileName(fileName, "_Sign");
            isSignedFile = signFileAttachedModeSHA2(fileName, destFilePath, getServer_date());
            if (isSignedFile) {
                hashData = destFilePath;
            }
        }
        return hashData;
    }

    /**
     * @desc : The path of a file beside the given one, its name with the suffix before
     * the extension ("dir/a.txt" gives "dir/a_Sign.txt" for "_Sign"). The folders may be
     * separated by a backslash or '/', and the name may have no extension.
     */
    public static String addSuffixToFileName(String fileName, String suffix) {
        // Both separator styles are searched, and a dot counts only after the last separator. For
        // "C:\docs.v2\report", the dot lies in the folder name, so dot becomes the length and the
        // result is "C:\docs.v2\report_Sign". For "dir/.profile", the result is
        // "dir/_Sign.profile". A null fileName throws NullPointerException.
        int sep = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));
        int dot = fileName.lastIndexOf('.') > sep ? fileName.lastIndexOf('.') : fileName.length();
        return fileName.substring(0, dot) + suffix + fileName.substring(dot);
    }

    public boolean checkValidityPKI(URL urlLink) throws MalformedURLException {
        // A null link returns false without asking SystemCheck; otherwise SystemCheck.validateURL
        // decides.
        SystemCheck sc = new SystemCheck();
        boolean flag = false;
        if (urlLink != null) {
            flag = sc.validateURL(urlLink);
        }
        return flag;
    }

    @SuppressWarnings("static-access")
    public boolean checkValidityDate() throws ParseException {
        // Returns the answer of SystemCheck.isComponentExpired directly, so true means expired.
        // The static method is reached through an instance, which is what the annotation silences.
        SystemCheck sc = new SystemCheck();
        boolean flag = sc.isComponentExpired(this.getServer_date());
        return flag;
    }
    /*
     * @desc : pan number to md5
     */

    public static String stringtoMD5(String panNumber)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // Digests the UTF-8 bytes with MD5, renders them through Base64Service.convertToString and
        // strips any spaces from the result. A null argument throws NullPointerException.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(panNumber.getBytes("UTF-8"));
        byte[] digest = md.digest();
        return Base64Service.convertToString(digest, 0).replace(" ", "");
    }

    public Collection<List<?>> getsubjectAlternativeName(String certStr) throws CertificateException,
            IOException, NoSuchAlgorithmException {
        // This standard X509Certificate call returns null when the certificate has no subject
        // alternative name extension. Otherwise each list holds an Integer type code followed by
        // the name.
        X509Certificate cert = CertificateService
                .loadCertificateFromBase64(certStr);
        return cert.getSubjectAlternativeNames();
    }

    public String getComponentExpiryDate() {
        return SystemCheck.getExpiryDate();
    }

    public String getComponentVersion() {
        return "PKI Version 3";
    }

    public String getComponentLicensedHostNames() {
        // Puts a comma after every licensed URL, including the last: {"a","b"} gives "a,b,", and
        // an empty array gives "".
        String[] urls = SystemCheck.getUrls();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < urls.length; i++) {
            sb.append(urls[i] + ",");
        }

        return sb.toString();
    }

    public String signPDFFile(String sourceFile, String destFile, int llx, int lly, int urx, int ury, String signOnPages, String reason, String location)
            throws CertificateException, IOException, DocumentException, GeneralSecurityException {

        // Needs a selected certificate like the other signers; the validity flag is checked only
        // inside isReadyToSign. The PDF is signed into destFile with the rectangle llx, lly, urx,
        // ury and the page specification signOnPages, using the cached key, chain and keystore
        // provider name. Status 200 becomes "success", and any other status is returned as its
        // number in text, such as "500".
        boolean isReadyToSign = isReadyToSignWithRights();

        if (!isReadyToSign) {

            return null;

        }
        if (clientPrivateKey == null) {

            debug("ClientPrivateKey IS NULL");

        }



        // Opens the source PDF to count its pages and opens destFile, which creates or truncates
        // it; both are closed before signPDF does the real work.
        PdfReader reader = new PdfReader(sourceFile);
        FileOutputStream os = new FileOutputStream(destFile);
        int totPages = reader.getNumberOfPages();
        int[] showSigOnPages = PDFSigningServices.getPagesToShowSign(totPages, signOnPages);
        reader.close();
        os.close();
        int signStatus = PDFSigningServices.signPDF(clientPrivateKey, certChain, clientKS.getProvider().getName(), sourceFile, destFile, true, llx, lly, urx, ury, signOnPages, null, reason, location);
        String result = "";
        if (signStatus == 200) {
            result = "success";
        } else {
            result = signStatus + "";
        }
        return result;
    }

    public String createTmpFileGetFilePath(String fileName) {

        // Same as createTempFile, but without the exception guard around createTempFile1.
        File f = this.createTempFile1(fileName);
        if (f != null) {
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    public File createTempFile1(final String fileName) {

        // Resolves fileName under java.io.tmpdir inside doPrivileged and returns null for names
        // that lead out of it, such as "../x.txt". The result of createNewFile is not checked, so
        // an existing file of that name is returned as is. An IOException, including one from the
        // directory check, also gives null.
        File file = (File) java.security.AccessController
                .doPrivileged(new java.security.PrivilegedAction() {
                    public Object run() {
                        String dir = System.getProperty("java.io.tmpdir");
                        File f = null;
                        try {
                            f = new File(dir, fileName);
                            // With no tmpdir property, the base is the current directory and the
                            // file is resolved as a plain relative name.
                            File base = (dir != null) ? new File(dir) : new File("");
                            if (!isWithinDirectory(base, f)) {
                                debug("Invalid temp file name: " + fileName);
                                return null;
                            }
                            f.createNewFile();
                        } catch (IOException ioe) {
                            debug(ioe.getMessage());
                            f = null;
                        }

                        return f;
                    }
                });

        return file;
    }

    private static boolean isWithinDirectory(File base, File candidate) throws IOException {
        // Compares canonical paths so that ".." steps and links are resolved first. The separator
        // is appended to the base so that, with base "/tmp", a file "/tmp2/x" is rejected, and so
        // is an empty fileName, which resolves to "/tmp" itself.
        String basePath = base.getCanonicalPath();
        String path = candidate.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.startsWith(prefix);
    }

    public static void main(String args[]) throws IOException, DocumentException, GeneralSecurityException {


        // Manual run: sets the server date to now with the shown pattern and asks for an input PDF
        // and an output path through the choosers. It then signs with the rectangle from (0,100)
        // to (200,250), the page specification "A", and reason and location taken from
        // serialNoselect, which is still null here. validCheck is not called, so the panel stays
        // null. System.exit stops the Swing threads that the dialogs started.
        PKICtrl pki = new PKICtrl();
        pki.setServer_date(DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z"));
        String in = pki.selectFile();
        String out = pki.selectFileToSave();
        pki.signPDFFile(in, out, 0, 100, 200, 250, "A", serialNoselect, serialNoselect);
        System.exit(0);
    }
}
