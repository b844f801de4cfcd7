package com.dalsadex.pki.server;

import com.dalsadex.ctrl.pki.PKICtrl;
import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.Hex2Decimal;
import com.dalsadex.pki.util.PDFSigningServices;
import com.dalsadex.pki.util.SigningServiceAttachMode3;
import com.dalsadex.pki.util.SigningServiceSHA2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST Web Service
 *
 **/
@Path("signservice")
public class Resource {

    public static Date serverDt = null;
    public static Integer count = 0;
    public static LocalTime checktime = null;

    private KeyStore clientKS;
    private Certificate[] certChain = null;
    private PrivateKey clientPrivateKey;
    private static final Random RANDOM = new SecureRandom();

    @Context
    HttpServletRequest req;

    @POST
    @Produces("application/json")
    @Consumes("application/json")
    @Path("signdata")
    public String signData(String message) throws Exception {

        System.out.println("Message ==> " + message);
        message = "[" + message + "]";
        JSONArray array = new JSONArray(message);
        String contextMethod = "";
        String serverDate = "";

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            contextMethod = jsonObj.get("methodName").toString();
            serverDate = jsonObj.get("ServerDate").toString();
        }
        serverDt = DateUtility.getDateFromString(serverDate);
        PKICtrl ctrl = new PKICtrl();
        ctrl.setServer_date(DateUtility.getDateStringFromDate(DateUtility.getDateFromString(serverDate), "dd/MM/yyyy HH:mm Z"));
        // Drop the cached certificate selection after more than 2 idle minutes or every 10 requests
        if (checktime != null) {
            long mins = ChronoUnit.MINUTES.between(checktime, LocalTime.now());
            if (mins > 2) {
                ctrl.clearCertSelection();
            }
        }
        checktime = LocalTime.now();
        if (count > 9) {
            ctrl.clearCertSelection();
            count = 0;
        } else {
            count++;
        }
        URL url = new URL(req.getHeader("referer"));
        boolean flag = ctrl.checkValidityPKI(url);
        org.json.simple.JSONObject jsonObj = new org.json.simple.JSONObject();
        if (flag) {
            flag = ctrl.checkValidityDate();
            if (!flag) {
                if (contextMethod.equalsIgnoreCase("signData")) {

                    String textToSign = array.getJSONObject(0).get("textForSign").toString();
                    try {
                        textToSign = new String(Base64Service.decode(textToSign));
                        ArrayList<String> responseSignData = SignText(textToSign, ctrl);

                        System.out.println("text to sign length =>" + textToSign.length());
                        if (responseSignData.size() > 0) {
                            if (responseSignData.get(0) != null && !responseSignData.get(0).equalsIgnoreCase("")) {
                                jsonObj.put("hash", responseSignData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("hash", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Hash not available");
                            }
                            if (responseSignData.get(1) != null && !responseSignData.get(1).equalsIgnoreCase("")) {
                                jsonObj.put("pubKey", responseSignData.get(1));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("pubKey", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public key not available");
                            }
                            if (responseSignData.get(2) != null && !responseSignData.get(2).equalsIgnoreCase("")) {
                                jsonObj.put("version", responseSignData.get(2));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("version", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate version not available");
                            }
                            if (responseSignData.get(3) != null && !responseSignData.get(3).equalsIgnoreCase("")) {
                                jsonObj.put("serialNumber", responseSignData.get(3));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {

                                jsonObj.put("serialNumber", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Serial number not available");
                            }
                            if (responseSignData.get(4) != null && !responseSignData.get(4).equalsIgnoreCase("")) {
                                jsonObj.put("issuer", responseSignData.get(4));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("issuer", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issuer not available");
                            }
                            if (responseSignData.get(5) != null && !responseSignData.get(5).equalsIgnoreCase("")) {
                                jsonObj.put("subject", responseSignData.get(5));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("subject", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject not available");
                            }
                            if (responseSignData.get(6) != null && !responseSignData.get(6).equalsIgnoreCase("")) {
                                jsonObj.put("validFrom", responseSignData.get(6));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("validFrom", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issue date not available");
                            }
                            if (responseSignData.get(7) != null && !responseSignData.get(7).equalsIgnoreCase("")) {
                                jsonObj.put("validTo", responseSignData.get(7));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("validTo", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Expiry date not available");
                            }
                            if (responseSignData.get(8) != null && !responseSignData.get(8).equalsIgnoreCase("")) {
                                jsonObj.put("cnName", responseSignData.get(8));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("cnName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "CN not available");
                            }
                            if (responseSignData.get(9) != null && !responseSignData.get(9).equalsIgnoreCase("")) {
                                jsonObj.put("pubkeyLen", responseSignData.get(9));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public Key Length not available");
                            }
                            if (responseSignData.get(10) != null && !responseSignData.get(10).equalsIgnoreCase("")) {
                                jsonObj.put("subjectAlternativeName", responseSignData.get(10));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject Alternative Name not available");
                            }
                            if (responseSignData.get(11) != null && !responseSignData.get(11).equalsIgnoreCase("")) {
                                jsonObj.put("thumbPrint", responseSignData.get(11));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Thumb Print not available");
                            }
                            if (responseSignData.get(12) != null && !responseSignData.get(12).equalsIgnoreCase("")) {
                                jsonObj.put("crtString", responseSignData.get(12));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("crtString", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate String not available");
                            }
                            if (responseSignData.get(13) != null && !responseSignData.get(13).equalsIgnoreCase("")) {
                                jsonObj.put("certclass ", responseSignData.get(13));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("certclass ", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Signing failed cert class not available");
                            }
                        } else {
                            jsonObj.put("hash", "");
                            jsonObj.put("pubKey", "");
                            jsonObj.put("version", "");
                            jsonObj.put("serialNumber", "");
                            jsonObj.put("issuer", "");
                            jsonObj.put("subject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Signing is not performed properly");
                        }
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("verifyData")) {
                    String dataToVerify = array.getJSONObject(0).get("textForSign").toString();
                    try {
                        dataToVerify = new String(Base64Service.decode(dataToVerify));
                        String dataForVerify = array.getJSONObject(0).get("textForVerify").toString();
                        String publicKeySign = array.getJSONObject(0).get("publicKeySign").toString();

                        String showDialog = array.getJSONObject(0).get("isShowDialog").toString();
                        String certString = array.getJSONObject(0).get("certString").toString();
                        boolean responseVerifyData = false;
                        if (showDialog != null && !showDialog.equalsIgnoreCase("") && showDialog.equalsIgnoreCase("true")) {
                            jsonObj.put("dialog", true);
                            responseVerifyData = ctrl.verifyTextWithDialogSHA2(dataToVerify, dataForVerify, certString);
                        } else {
                            jsonObj.put("dialog", false);
                            responseVerifyData = ctrl.verifyTextSHA2(dataToVerify, dataForVerify, publicKeySign);
                        }

                        if (responseVerifyData) {
                            jsonObj.put("msg", "Data verification done successfully");
                        } else {
                            jsonObj.put("msg", "Data verification failed");
                        }
                        jsonObj.put("flag", responseVerifyData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("signFile")) {
                    String responseSignFile = signFile(ctrl);
                    if (responseSignFile != null && !responseSignFile.equalsIgnoreCase("")) {
                        try {
                            if (responseSignFile.equalsIgnoreCase("You have not selected any file")) {
                                jsonObj.put("fileByte", "");
                                jsonObj.put("filePath", "");
                                jsonObj.put("msg", "You have not selected any file");
                                jsonObj.put("flag", "false");
                            } else {
                                File f = new File(responseSignFile);
                                FileInputStream fileInputStream = new FileInputStream(f);
                                byte[] bs = IOUtils.toByteArray(fileInputStream);
                                fileInputStream.close();
                                String base64String = Base64Service.encode(bs);
                                jsonObj.put("fileByte", base64String);
                                jsonObj.put("filePath", "Your file is saved at : " + responseSignFile);
                                jsonObj.put("msg", "File signing done successfully.");
                                jsonObj.put("flag", "true");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            jsonObj.put("fileByte", "");
                            jsonObj.put("filePath", "");
                            jsonObj.put("msg", "File signing failed");
                            jsonObj.put("flag", "false");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (contextMethod.equalsIgnoreCase("verifyFile")) {
                    String responseVerifyFile = verifyFile(ctrl);
                    if (responseVerifyFile != null && !responseVerifyFile.equalsIgnoreCase("")) {
                        try {
                            if (responseVerifyFile.equalsIgnoreCase("You have not selected any file")) {
                                jsonObj.put("filePath", "");
                                jsonObj.put("msg", "You have not selected any file.");
                                jsonObj.put("flag", "false");
                            } else {
                                jsonObj.put("filePath", "FilePath is : " + responseVerifyFile);
                                jsonObj.put("msg", "File verification done successfully.");
                                jsonObj.put("flag", "true");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            jsonObj.put("filePath", "");
                            jsonObj.put("msg", "File verification failed");
                            jsonObj.put("flag", "false");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptData")) {
                    try {
                        String dataForEncrypt = array.getJSONObject(0).get("dataForEncrypt").toString();

                        String publicKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();
                        ArrayList<String> responseEncryptData = encryptData(dataForEncrypt, publicKey, ctrl);
                        if (responseEncryptData.size() > 1) {
                            if (responseEncryptData.get(0) != null && !responseEncryptData.get(0).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedData", responseEncryptData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encryptedData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during exception.");
                            }
                            if (responseEncryptData.get(1) != null && !responseEncryptData.get(1).equalsIgnoreCase("")) {
                                jsonObj.put("encryptPubKey", responseEncryptData.get(1));
                            } else {
                                jsonObj.put("encryptPubKey", "");
                            }
                            if (publicKey != null && !publicKey.equalsIgnoreCase("") && !publicKey.equalsIgnoreCase("null")) {
                                jsonObj.put("encryptVersion", "");
                                jsonObj.put("encryptSerialNumber", "");
                                jsonObj.put("encryptIssuer", "");
                                jsonObj.put("encryptSubject", "");
                                jsonObj.put("validFrom", "");
                                jsonObj.put("validTo", "");
                                jsonObj.put("cnName", "");
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("crtString", "");
                            } else {
                                if (responseEncryptData.get(2) != null && !responseEncryptData.get(2).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptVersion", responseEncryptData.get(2));
                                } else {
                                    jsonObj.put("encryptVersion", "");
                                }
                                if (responseEncryptData.get(3) != null && !responseEncryptData.get(3).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptSerialNumber", responseEncryptData.get(3));
                                } else {
                                    jsonObj.put("encryptSerialNumber", "");
                                }
                                if (responseEncryptData.get(4) != null && !responseEncryptData.get(4).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptIssuer", responseEncryptData.get(4));
                                } else {
                                    jsonObj.put("encryptIssuer", "");
                                }
                                if (responseEncryptData.get(5) != null && !responseEncryptData.get(5).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptSubject", responseEncryptData.get(5));
                                } else {
                                    jsonObj.put("encryptSubject", "");
                                }
                                if (responseEncryptData.get(6) != null && !responseEncryptData.get(6).equalsIgnoreCase("")) {
                                    jsonObj.put("validFrom", responseEncryptData.get(6));
                                } else {
                                    jsonObj.put("validFrom", "");
                                }
                                if (responseEncryptData.get(7) != null && !responseEncryptData.get(7).equalsIgnoreCase("")) {
                                    jsonObj.put("validTo", responseEncryptData.get(7));
                                } else {
                                    jsonObj.put("validTo", "");
                                }
                                if (responseEncryptData.get(8) != null && !responseEncryptData.get(8).equalsIgnoreCase("")) {
                                    jsonObj.put("cnName", responseEncryptData.get(8));
                                } else {
                                    jsonObj.put("cnName", "");
                                }
                                if (responseEncryptData.get(9) != null && !responseEncryptData.get(9).equalsIgnoreCase("")) {
                                    jsonObj.put("pubkeyLen", responseEncryptData.get(9));
                                } else {
                                    jsonObj.put("pubkeyLen", "");
                                }
                                if (responseEncryptData.get(10) != null && !responseEncryptData.get(10).equalsIgnoreCase("")) {
                                    jsonObj.put("subjectAlternativeName", responseEncryptData.get(10));
                                } else {
                                    jsonObj.put("subjectAlternativeName", "");
                                }
                                if (responseEncryptData.get(11) != null && !responseEncryptData.get(11).equalsIgnoreCase("")) {
                                    jsonObj.put("thumbPrint", responseEncryptData.get(11));
                                } else {
                                    jsonObj.put("thumbPrint", "");
                                }
                                if (responseEncryptData.get(12) != null && !responseEncryptData.get(12).equalsIgnoreCase("")) {
                                    jsonObj.put("crtString", responseEncryptData.get(12));
                                } else {
                                    jsonObj.put("crtString", "");
                                }
                                if (responseEncryptData.get(13) != null && !responseEncryptData.get(13).equalsIgnoreCase("")) {
                                    jsonObj.put("certclass ", responseEncryptData.get(13));
                                    jsonObj.put("flag", "true");
                                } else {
                                    jsonObj.put("certclass ", "");
                                    jsonObj.put("flag", "false");
                                }
                            }
                        } else {
                            jsonObj.put("encryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");

                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Please select the Certificate for Encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {

                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptData")) {
                    try {
                        String dataForDecrypt = array.getJSONObject(0).get("dataForDecrypt").toString();
                        ArrayList<String> responseDecryptData = decryptData(dataForDecrypt, ctrl);
                        if (responseDecryptData.size() > 0) {
                            if (responseDecryptData.size() > 0) {
                                if (responseDecryptData.get(0) != null && !responseDecryptData.get(0).equalsIgnoreCase("")) {
                                    jsonObj.put("decryptedData", responseDecryptData.get(0));
                                    jsonObj.put("flag", "true");
                                    jsonObj.put("msg", "Decryption done successfully.");

                                    if (responseDecryptData.get(1) != null && !responseDecryptData.get(1).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptPubKey", responseDecryptData.get(1));
                                    } else {
                                        jsonObj.put("encryptPubKey", "");
                                    }
                                    if (responseDecryptData.get(2) != null && !responseDecryptData.get(2).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptVersion", responseDecryptData.get(2));
                                    } else {
                                        jsonObj.put("encryptVersion", "");
                                    }
                                    if (responseDecryptData.get(3) != null && !responseDecryptData.get(3).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptSerialNumber", responseDecryptData.get(3));
                                    } else {
                                        jsonObj.put("encryptSerialNumber", "");
                                    }
                                    if (responseDecryptData.get(4) != null && !responseDecryptData.get(4).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptIssuer", responseDecryptData.get(4));
                                    } else {
                                        jsonObj.put("encryptIssuer", "");
                                    }
                                    if (responseDecryptData.get(5) != null && !responseDecryptData.get(5).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptSubject", responseDecryptData.get(5));
                                    } else {
                                        jsonObj.put("encryptSubject", "");
                                    }
                                } else {
                                    jsonObj.put("decryptedData", "");
                                    jsonObj.put("flag", "false");
                                    jsonObj.put("msg", "Decryption is not performed properly");
                                }
                            }
                        } else {
                            jsonObj.put("decryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Decryption is not performed properly");
                        }

                        System.out.println("original data :::" + responseDecryptData.get(0));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("signDataDotnet")) {
                    String serialno = array.getJSONObject(0).get("serialNumber").toString().trim();
                    String data = array.getJSONObject(0).get("callSignDotnet").toString();
                    String showDialog = array.getJSONObject(0).get("isdialogshow").toString();
                    System.out.println(serialno);
                    String hash = "";
                    String publicKey = "";
                    String certString = "";
                    if (serialno != null && !serialno.equalsIgnoreCase("") && showDialog != null && !showDialog.equalsIgnoreCase("")) {
                        if (showDialog.equalsIgnoreCase("false")) {
                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);
                            String alias = null;
                            Enumeration<String> en = ks.aliases();
                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                String certSerialNo = Base64Service.convertToString(cert.getSerialNumber().toByteArray(), 0).trim();
                                certSerialNo = certSerialNo.replace(" ", "");
                                int requestedSerial = Hex2Decimal.hex2Decimal(serialno);
                                int certSerialValue = Hex2Decimal.hex2Decimal(certSerialNo);
                                System.out.println(requestedSerial == certSerialValue);
                                if (requestedSerial == certSerialValue) {
                                    boolean certValid = CertVerificationService.certDateVerification(cert, DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certCRLVerification(cert);

                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);
                                    if (certValid) {
                                        if (ctrl.validCheck()) {
                                            hash = Base64Service.encode(SigningServiceSHA2.signStringSHA2((PrivateKey) ks.getKey(alias, null), data));
                                            publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                            certString = Base64Service.encode(cert.getEncoded());
                                            System.out.println("Data Signed :: " + hash);
                                            break;
                                        } else {
                                            hash = "Certificate Not Valid";
                                            jsonObj.put("msg", hash);
                                            jsonObj.put("publicKey", "");
                                            jsonObj.put("certString", "");
                                            jsonObj.put("flag", "false");
                                        }
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", hash);
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("certString", "");
                                        jsonObj.put("flag", "false");
                                    }
                                }
                            }
                        } else {
                            hash = ctrl.getSignDialog(data, serialno);
                            publicKey = ctrl.getClientPublicKeyString();
                            certString = ctrl.getClientCertString();
                            System.out.println("Data Signed :: " + hash);
                        }
                        if (hash != null && !hash.equalsIgnoreCase("") && !jsonObj.containsKey("flag")) {
                            jsonObj.put("msg", hash);
                            jsonObj.put("publicKey", publicKey);
                            jsonObj.put("certString", certString);
                            jsonObj.put("flag", "true");
                        } else if (!jsonObj.containsKey("flag")) {
                            jsonObj.put("msg", "Certificate Not installed in system");
                            jsonObj.put("publicKey", "");
                            jsonObj.put("certString", "");
                            jsonObj.put("flag", "false");
                        }
                    } else {

                        hash = "Certificate Not installed in system";
                        jsonObj.put("msg", hash);
                        jsonObj.put("publicKey", "");
                        jsonObj.put("certString", "");
                        jsonObj.put("flag", "false");
                    }

                } else if (contextMethod.equalsIgnoreCase("signFileDotnet")) {
                    String serialno = array.getJSONObject(0).get("serialNumber").toString();
                    String showDialog = array.getJSONObject(0).get("isdialogshow").toString();
                    String OriginalFile = ctrl.selectFile();
                    System.out.println(serialno);
                    String serialHex = "";
                    String hash = "";
                    BigInteger srNo = null;
                    String publicKey = "";
                    if (serialno != null && !serialno.equalsIgnoreCase("") && showDialog != null && !showDialog.equalsIgnoreCase("")) {
                        if (showDialog.equalsIgnoreCase("false")) {
                            serialHex = serialno.replace(" ", "");

                            System.out.println(serialHex);
                            srNo = new BigInteger(serialHex, 16);
                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);
                            String alias = null;
                            Enumeration<String> en = ks.aliases();
                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                System.out.println("Sr. No. : " + cert.getSerialNumber());
                                if (cert.getSerialNumber().equals(srNo)) {
                                    boolean certValid = CertVerificationService.certDateVerification(cert, DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certCRLVerification(cert);

                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);
                                    if (certValid) {
                                        if (ctrl.validCheck()) {
                                            String destFilePath = PKICtrl.addSuffixToFileName(OriginalFile, "_Sign");
                                            flag = SigningServiceAttachMode3.signFileAttachedMode(OriginalFile, (PrivateKey) ks.getKey(alias, null), cert, destFilePath, "SHA256withRSA", DateUtility.getDateFromString(ctrl.getServer_date()));
                                            publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                            System.out.println("Data Signed :: " + flag);
                                            jsonObj.put("msg", destFilePath);
                                            jsonObj.put("publicKey", publicKey);
                                            jsonObj.put("flag", "true");
                                            break;
                                        } else {
                                            hash = "Certificate Not Valid";
                                            jsonObj.put("msg", hash);
                                            jsonObj.put("publicKey", "");
                                            jsonObj.put("flag", "false");
                                        }
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", hash);
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("flag", "false");
                                    }
                                } else {
                                    hash = "Certificate Not installed in system";
                                    jsonObj.put("msg", hash);
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                            }

                        } else {
                            hash = ctrl.getSignFileDialog(OriginalFile, serialno);
                            if (hash != null && !hash.equalsIgnoreCase("")) {
                                publicKey = ctrl.getClientPublicKeyString();
                                System.out.println("Data Signed :: " + hash);
                                jsonObj.put("msg", hash);
                                jsonObj.put("publicKey", publicKey);
                                jsonObj.put("flag", "true");
                            } else {
                                jsonObj.put("msg", "");
                                jsonObj.put("publicKey", "");
                                jsonObj.put("flag", "false");
                            }
                        }
                    } else {
                        hash = "Certificate Not installed in system";
                        jsonObj.put("msg", hash);
                        jsonObj.put("publicKey", "");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptFile")) {
                    String pubKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();
                    try {
                        String responseEncryptFile = encryptFile(pubKey, ctrl);
                        if (responseEncryptFile != null && !responseEncryptFile.equalsIgnoreCase("")) {
                            if (responseEncryptFile.equalsIgnoreCase("You have not selected any file")) {
                                jsonObj.put("filePath", "");
                                jsonObj.put("msg", "You have not selected any file");
                                jsonObj.put("flag", "false");
                            } else if (responseEncryptFile.equalsIgnoreCase("You have not saved any file")) {
                                jsonObj.put("filePath", "");
                                jsonObj.put("msg", "You have not saved any file");
                                jsonObj.put("flag", "false");
                            } else {
                                jsonObj.put("filePath", "Your file saved at: " + responseEncryptFile);
                                jsonObj.put("msg", "File encryption done successfully");
                                jsonObj.put("flag", "true");
                            }
                        } else {
                            jsonObj.put("filePath", "");
                            jsonObj.put("msg", "File encryption failed");
                            jsonObj.put("flag", "false");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptFile")) {
                    try {
                        String responseDecryptFile = decryptFile(ctrl);
                        if (responseDecryptFile != null && !responseDecryptFile.equalsIgnoreCase("")) {
                            if (responseDecryptFile.equalsIgnoreCase("You have not selected any file")) {
                                jsonObj.put("filePath", "");
                                jsonObj.put("msg", "You have not selected any file");
                                jsonObj.put("flag", "false");
                            } else if (responseDecryptFile.equalsIgnoreCase("You have not saved any file")) {
                                jsonObj.put("filePath", "");
                                jsonObj.put("msg", "You have not saved any file");
                                jsonObj.put("flag", "false");
                            } else {
                                jsonObj.put("filePath", "Your file saved at: " + responseDecryptFile);
                                jsonObj.put("msg", "File decryption done successfully");
                                jsonObj.put("flag", "true");
                            }
                        } else {
                            jsonObj.put("filePath", "");
                            jsonObj.put("msg", "File decryption failed");
                            jsonObj.put("flag", "false");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptPAN")) {
                    String pan = array.getJSONObject(0).get("pan").toString();
                    String md5pan = PKICtrl.stringtoMD5(pan);
                    jsonObj.put("msg", "PAN encryption successfully done.");
                    jsonObj.put("encryptedPAN", md5pan);
                    jsonObj.put("flag", "true");
                } else if (contextMethod.equalsIgnoreCase("selectPdfFile")) {
                    String responseSelectPDFFile = ctrl.selectFile();
                    if (responseSelectPDFFile != null && !responseSelectPDFFile.equalsIgnoreCase("")) {
                        jsonObj.put("pdfFilePath", responseSelectPDFFile);
                        jsonObj.put("msg", "Your selected PDF file is: ");
                        jsonObj.put("flag", "true");

                    } else {
                        jsonObj.put("pdfFilePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }

                } else if (contextMethod.equalsIgnoreCase("saveFile")) {
                    String responseSaveFile = ctrl.selectFileToSave();
                    if (responseSaveFile != null && !responseSaveFile.equalsIgnoreCase("")) {
                        if (responseSaveFile.lastIndexOf(".") > 0 && responseSaveFile.substring(responseSaveFile.lastIndexOf(".")).length() > 3) {
                            jsonObj.put("fileSavePath", responseSaveFile);
                            jsonObj.put("type", array.getJSONObject(0).get("type").toString());
                            jsonObj.put("msg", "Your selected path to save file: ");
                            jsonObj.put("flag", "true");
                        } else {
                            jsonObj.put("fileSavePath", "");
                            jsonObj.put("msg", "Enter file extension (e.g. '.txt')");
                            jsonObj.put("flag", "false");
                        }
                    } else {
                        jsonObj.put("fileSavePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }

                } else if (contextMethod.equalsIgnoreCase("savePdfFile")) {
                    String responseSavePDFFile = ctrl.selectFileToSave();
                    if (responseSavePDFFile != null && !responseSavePDFFile.equalsIgnoreCase("")) {
                        if (!responseSavePDFFile.endsWith(".pdf")) {
                            jsonObj.put("pdfFileSavePath", "");
                            jsonObj.put("msg", "Filetype should be .pdf");
                            jsonObj.put("flag", "false");
                        } else {
                            jsonObj.put("pdfFileSavePath", responseSavePDFFile);
                            jsonObj.put("msg", "Your selected path to save PDF: ");
                            jsonObj.put("flag", "true");
                        }
                    } else {
                        jsonObj.put("pdfFileSavePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("savePdfBase64File")) {
                    String responseSavePDFFile = ctrl.selectFileToSave();
                    if (responseSavePDFFile != null && !responseSavePDFFile.equalsIgnoreCase("")) {
                        if (!responseSavePDFFile.endsWith(".pdf")) {
                            jsonObj.put("pdfFileSavePath", "");
                            jsonObj.put("msg", "Filetype should be .pdf");
                            jsonObj.put("flag", "false");
                        } else {
                            jsonObj.put("pdfFileSavePath", responseSavePDFFile);
                            jsonObj.put("msg", "Your selected path to save PDF: ");
                            jsonObj.put("flag", "true");
                        }
                    } else {
                        jsonObj.put("pdfFileSavePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("signPdfFileClient")) {
                    String filePath = array.getJSONObject(0).get("pdfFilePath").toString();
                    String fileSavePath = array.getJSONObject(0).get("pdfFileSavePath").toString();
                    String llx = "500";
                    String lly = "10";
                    String urx = "585";
                    String ury = "80";
                    if (array.getJSONObject(0).get("topCoordinate") != null && !array.getJSONObject(0).get("topCoordinate").toString().equalsIgnoreCase("")) {
                        lly = array.getJSONObject(0).get("topCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("leftCoordinate") != null && !array.getJSONObject(0).get("leftCoordinate").toString().equalsIgnoreCase("")) {
                        llx = array.getJSONObject(0).get("leftCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("widthCoordinate") != null && !array.getJSONObject(0).get("widthCoordinate").toString().equalsIgnoreCase("")) {
                        urx = array.getJSONObject(0).get("widthCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("heightCoordinate") != null && !array.getJSONObject(0).get("heightCoordinate").toString().equalsIgnoreCase("")) {
                        ury = array.getJSONObject(0).get("heightCoordinate").toString();
                    }
                    String signOnPages = "A";
                    if (array.getJSONObject(0).get("signOnPages").toString() != null) {
                        signOnPages = array.getJSONObject(0).get("signOnPages").toString();
                    }
                    String reason = "Secure Document";
                    if (array.getJSONObject(0).get("reason").toString() != null) {
                        reason = array.getJSONObject(0).get("reason").toString();
                    }
                    String location = "INDIA";
                    if (array.getJSONObject(0).get("location").toString() != null) {
                        location = array.getJSONObject(0).get("location").toString();
                    }
                    String responseSignPDFFile = ctrl.signPDFFile(filePath, fileSavePath, Integer.parseInt(llx), Integer.parseInt(lly), Integer.parseInt(urx), Integer.parseInt(ury), signOnPages, reason, location);
                    if (responseSignPDFFile.equalsIgnoreCase("success")) {
                        File f = new File(fileSavePath);
                        FileInputStream fileInputStream = new FileInputStream(f);
                        byte[] bs = IOUtils.toByteArray(fileInputStream);
                        fileInputStream.close();
                        String base64String = Base64Service.encode(bs);
                        jsonObj.put("signPDFFileByte", base64String);
                        jsonObj.put("signPDFFilePath", "Your file saved at: " + fileSavePath);
                        jsonObj.put("msg", "PDF signing done successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("signPDFFileByte", "");
                        jsonObj.put("signPDFFilePath", "");
                        jsonObj.put("msg", "PDF signing failed");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("base64Signfile")) {
                    String base64 = array.getJSONObject(0).get("pdfFileBase64").toString();
                    System.out.println(base64);
                    String llx = "100";
                    String lly = "10";
                    String urx = "200";
                    String ury = "50";
                    String certserial = "";
                    if (array.getJSONObject(0).get("topCoordinate") != null && !array.getJSONObject(0).get("topCoordinate").toString().equalsIgnoreCase("")) {
                        lly = array.getJSONObject(0).get("topCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("leftCoordinate") != null && !array.getJSONObject(0).get("leftCoordinate").toString().equalsIgnoreCase("")) {
                        llx = array.getJSONObject(0).get("leftCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("widthCoordinate") != null && !array.getJSONObject(0).get("widthCoordinate").toString().equalsIgnoreCase("")) {
                        urx = array.getJSONObject(0).get("widthCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("heightCoordinate") != null && !array.getJSONObject(0).get("heightCoordinate").toString().equalsIgnoreCase("")) {
                        ury = array.getJSONObject(0).get("heightCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("certserial").toString() != null && array.getJSONObject(0).get("certserial").toString() != "") {
                        certserial = array.getJSONObject(0).get("certserial").toString();
                    }
                    String signOnPages = "A";
                    if (array.getJSONObject(0).get("signOnPages") != null) {
                        signOnPages = array.getJSONObject(0).get("signOnPages").toString();
                    }
                    String reason = "Secure Document";
                    if (array.getJSONObject(0).get("reason").toString() != null) {
                        reason = array.getJSONObject(0).get("reason").toString();
                    }
                    String location = "INDIA";
                    if (array.getJSONObject(0).get("location").toString() != null) {
                        location = array.getJSONObject(0).get("location").toString();
                    }
                    String randomString = getRandomPassword();
                    File pdfFile = new File(ctrl.createTmpFileGetFilePath("original_" + randomString + ".pdf"));
                    FileOutputStream fos = new FileOutputStream(pdfFile);
                    fos.write(Base64Service.decode(base64));
                    fos.flush();
                    fos.close();
                    String filePathInput = pdfFile.getCanonicalPath();
                    System.out.println("file path input:" + filePathInput);
                    int lastSeparator = Math.max(filePathInput.lastIndexOf("\\"), filePathInput.lastIndexOf("/"));
                    String destPath = filePathInput.substring(0, lastSeparator + 1) + pdfFile.getName().substring(0, pdfFile.getName().length() - 4) + "_Signed.pdf";
                    String responseSignPDFFile = ctrl.signPDFFile(filePathInput, destPath, Integer.parseInt(llx), Integer.parseInt(lly), Integer.parseInt(urx), Integer.parseInt(ury), signOnPages, reason, location);
                    if (responseSignPDFFile.equalsIgnoreCase("success")) {
                        File f = new File(destPath);
                        FileInputStream fileInputStream = new FileInputStream(f);
                        byte[] bs = IOUtils.toByteArray(fileInputStream);
                        fileInputStream.close();
                        String base64String = Base64Service.encode(bs);
                        System.out.println("String : " + bs.toString());
                        jsonObj.put("signPDFFileBase64", base64String);
                        jsonObj.put("msg", "Signing successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("signPDFFileBase64", "");
                        jsonObj.put("msg", "Signing failed");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("base64SignPdfFile")) {
                    String base64 = array.getJSONObject(0).get("pdfFileBase64").toString();
                    System.out.println(base64);
                    String llx = "100";
                    String lly = "10";
                    String urx = "200";
                    String ury = "50";
                    String certserial = "";
                    if (array.getJSONObject(0).get("topCoordinate") != null && !array.getJSONObject(0).get("topCoordinate").toString().equalsIgnoreCase("")) {
                        lly = array.getJSONObject(0).get("topCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("leftCoordinate") != null && !array.getJSONObject(0).get("leftCoordinate").toString().equalsIgnoreCase("")) {
                        llx = array.getJSONObject(0).get("leftCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("widthCoordinate") != null && !array.getJSONObject(0).get("widthCoordinate").toString().equalsIgnoreCase("")) {
                        urx = array.getJSONObject(0).get("widthCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("heightCoordinate") != null && !array.getJSONObject(0).get("heightCoordinate").toString().equalsIgnoreCase("")) {
                        ury = array.getJSONObject(0).get("heightCoordinate").toString();
                    }
                    
                    if (array.getJSONObject(0).get("certserial").toString() != null && array.getJSONObject(0).get("certserial").toString() != "") {
                        certserial = array.getJSONObject(0).get("certserial").toString();
                    }
                    String signOnPages = "A";
                    if (array.getJSONObject(0).get("signOnPages") != null) {
                        signOnPages = array.getJSONObject(0).get("signOnPages").toString();
                    }
                    String reason = "Secure Document";
                    if (array.getJSONObject(0).get("reason").toString() != null) {
                        reason = array.getJSONObject(0).get("reason").toString();
                    }
                    String location = "INDIA";
                    if (array.getJSONObject(0).get("location").toString() != null) {
                        location = array.getJSONObject(0).get("location").toString();
                    }

                    String randomString = getRandomPassword();
                    File pdfFile = new File(ctrl.createTmpFileGetFilePath("original_" + randomString + ".pdf"));
                    FileOutputStream fos = new FileOutputStream(pdfFile);
                    fos.write(Base64Service.decode(base64));
                    fos.flush();
                    fos.close();
                    String filePathInput = pdfFile.getCanonicalPath();
                    System.out.println("file path input:" + filePathInput);
                    int lastSeparator = Math.max(filePathInput.lastIndexOf("\\"), filePathInput.lastIndexOf("/"));
                    String destPath = filePathInput.substring(0, lastSeparator + 1) + pdfFile.getName().substring(0, pdfFile.getName().length() - 4) + "_Signed.pdf";
                    String msg = "";
                    if(certserial!= null && !certserial.equalsIgnoreCase("")){
                        KeyStore ks = KeyStore.getInstance("Windows-My");
                        ks.load(null, null);
                        String alias = null;
                        Enumeration<String> en = ks.aliases();
                        X509Certificate cert = null;
                        
                        while (en.hasMoreElements()) {
                            String certSRFound = "";
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                certSRFound=ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded()));
                                certSRFound = certSRFound.replaceAll("[\\u0000-\\u001f]", " ");
                                certSRFound = certSRFound.replaceAll("[^a-zA-Z0-9_-]", "");
                                certserial = certserial.replaceAll("[\\u0000-\\u001f]", " ");
                                certserial = certserial.replaceAll("[^a-zA-Z0-9_-]", "");
                                System.out.println(certSRFound+"<  >"+certserial+"< >"+certSRFound.equalsIgnoreCase(certserial));
                                if(certSRFound.equalsIgnoreCase(certserial))
                                {
                                    boolean certValid = CertVerificationService.certDateVerification(cert, DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certCRLVerification(cert);

                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid = certValid && CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);
                                    if(certValid)
                                    {
                                        if (CertVerificationService.isSigningAllowed(cert)) 
                                        {
                                            int signStatus = 0;
                                            try 
                                            {
                                                this.clientPrivateKey = (PrivateKey) ks.getKey(alias, null);
                                                this.certChain = ks.getCertificateChain(alias);
                                                System.out.println("clientPrivateKey " + this.clientPrivateKey);
                                                System.out.println("certChain " + this.certChain);

                                                System.out.println("this.clientKS.getProvider().getName() " + ks.getProvider().getName());
                                                System.out.println("filePathInput " + filePathInput);
                                                System.out.println("destPath " + destPath);
                                                System.out.println("Integer.parseInt(llx.trim()) " + Integer.parseInt(llx.trim()));
                                                System.out.println("Integer.parseInt(lly.trim()) " + Integer.parseInt(lly.trim()));
                                                System.out.println("Integer.parseInt(urx.trim()) " + Integer.parseInt(urx.trim()));
                                                System.out.println("Integer.parseInt(ury.trim()) " + Integer.parseInt(ury.trim()));
                                                System.out.println("signOnPages " + signOnPages);
                                                System.out.println("reason " + reason);
                                                System.out.println("location " + location);
                                                signStatus = PDFSigningServices.signPDF(this.clientPrivateKey, this.certChain, ks.getProvider().getName(), filePathInput, destPath, true, Integer.parseInt(llx.trim()), Integer.parseInt(lly.trim()), Integer.parseInt(urx.trim()), Integer.parseInt(ury.trim()), signOnPages, null, reason, location);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            String responseSignPDFFile="";
                                            if (signStatus == 200) {
                                                responseSignPDFFile = "success";
                                            } else {
                                                responseSignPDFFile = signStatus + "";
                                            }
                                            if (responseSignPDFFile.equalsIgnoreCase("success")) {
                                                File f = new File(destPath);
                                                FileInputStream fileInputStream = new FileInputStream(f);
                                                byte[] bs = IOUtils.toByteArray(fileInputStream);
                                                fileInputStream.close();
                                                String base64String = Base64Service.encode(bs);
                                                System.out.println("String : " + bs.toString());
                                                jsonObj.put("signPDFFileBase64", base64String);
                                                jsonObj.put("msg", "Signing successfully");
                                                jsonObj.put("flag", "true");
                                                break;
                                            } else {
                                                jsonObj.put("signPDFFileBase64", "");
                                                jsonObj.put("msg", "Signing failed");
                                                jsonObj.put("flag", "false");
                                            }
                                        }
                                        else {
                                            jsonObj.put("signPDFFileBase64", "");
                                            jsonObj.put("msg", "Signing failed, invalid certifcate type");
                                            jsonObj.put("flag", "false");
                                        }

                                    }
                                    else
                                    {
                                        jsonObj.put("signPDFFileBase64", "Certificate Not Valid");
                                        jsonObj.put("msg", "Error in signing");
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("flag", "false");
                                    }
                                }else{
                                    jsonObj.put("signPDFFileBase64", "Certificate Not Valid");
                                    jsonObj.put("msg", "Error in signing");
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                        }
                    } else {
                        jsonObj.put("signPDFFileBase64", "");
                        jsonObj.put("msg", "Certificate Not installed in system");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("base64Encryptfile")) {
                    String base64Str = array.getJSONObject(0).get("base64Str").toString();
                    String filePath = array.getJSONObject(0).get("fileSavedPath").toString();
                    String pubKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();
                    String fileName = filePath.substring(Math.max(filePath.lastIndexOf('\\'), filePath.lastIndexOf('/')) + 1);
                    String responseEncFile = ctrl.encryptFileToFileBase64(base64Str, fileName, filePath, pubKey);
                    if (responseEncFile != null && !responseEncFile.equalsIgnoreCase("")) {
                        jsonObj.put("filePathBase64", "Your file saved at: " + responseEncFile);
                        jsonObj.put("msg", "Base 64 encryption done successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("filePathBase64", "");
                        jsonObj.put("msg", "Base 64 encryption failed");
                        jsonObj.put("flag", "false");
                    }
                } else {
                    jsonObj.put("msg", "Validity Expired");
                    jsonObj.put("flag", "false");
                }

                System.out.println("output ==>" + jsonObj);
                return jsonObj.toString();
            } else {
                jsonObj.put("msg", "Validity Expired");
                jsonObj.put("flag", "false");
                return jsonObj.toString();
            }
        }
        jsonObj.put("msg", "URL Invalid");
        jsonObj.put("flag", "false");
        return jsonObj.toString();
    }

    @GET
    @Path("getdata")
    @Produces("text/plain")
    public String getExample() {
        return "Success! it is working";
    }

    private ArrayList<String> SignText(String dataval, PKICtrl ctrl) throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        String signature = ctrl.signTextSHA2(dataval);
        ArrayList<String> data = new ArrayList<>();
        data.add(signature);
        data = getCertificateInfo(ctrl, data);
        return data;

    }

    private ArrayList<String> getCertificateInfo(PKICtrl ctrl, ArrayList<String> data) throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        try {
            String crtString = ctrl.getClientCertString();
            System.out.println(":::-------     " + crtString);
            String publicKey = crtString == null ? null : ctrl.getPublicKeyStrFromCertStr(crtString);
            String version = "5";
            String serialNo = "";
            String issuer = "";
            String subject = "";
            String validFrom = "";
            String validTo = "";
            String cnName = "";
            String certClass = "";
            Integer publickeylen = publicKey == null ? 0 : publicKey.length();
            String pubLength = "";
            if (publickeylen != 0) {
                pubLength = publickeylen.toString();
            }
            String subjectAlternativeName = "";
            String thumbprint = "";
            if (crtString != null) {
                serialNo = ctrl.getSrNoFromCertStr(crtString);
                issuer = ctrl.getIssuerDNFromCertStr(crtString);
                subject = ctrl.getSubjectDNFromCertStr(crtString);
                validFrom = ctrl.getIssueDateFromCertStr(crtString);
                validTo = ctrl.getExpiryDateFromCertStr(crtString);
                int cnStart = subject.indexOf("CN=");
                String fromCn = cnStart < 0 ? "" : subject.substring(cnStart);
                int cnEnd = fromCn.indexOf(",");
                cnName = cnEnd < 0 ? fromCn : fromCn.substring(0, cnEnd);
                thumbprint = ctrl.getThumbprintFromCertStr(crtString);
                Collection<List<?>> subjectAltNames = ctrl.getsubjectAlternativeName(crtString);
                if (subjectAltNames != null) {
                    for (List list : subjectAltNames) {
                        subjectAlternativeName += list.get(1);
                    }
                }
                certClass = ctrl.getClassFromCertStr(crtString);
                System.out.println("Cert Class ==> " + certClass);
            }

            if (publicKey != null && !publicKey.equalsIgnoreCase("")) {
                data.add(publicKey);
            } else {
                data.add("");
            }
            if (version != null && !version.equalsIgnoreCase("")) {
                data.add(version);
            } else {
                data.add("");
            }
            if (serialNo != null && !serialNo.equalsIgnoreCase("")) {
                data.add(serialNo);
            } else {
                data.add("");
            }
            if (issuer != null && !issuer.equalsIgnoreCase("")) {
                data.add(issuer);
            } else {
                data.add("");
            }
            if (subject != null && !subject.equalsIgnoreCase("")) {
                data.add(subject);
            } else {
                data.add("");
            }
            if (validFrom != null && !validFrom.equalsIgnoreCase("")) {
                data.add(validFrom);
            } else {
                data.add("");
            }
            if (validTo != null && !validTo.equalsIgnoreCase("")) {
                data.add(validTo);
            } else {
                data.add("");
            }
            if (cnName != null && !cnName.equalsIgnoreCase("")) {
                data.add(cnName);
            } else {
                data.add("");
            }
            if (pubLength != null && !pubLength.equalsIgnoreCase("")) {
                data.add(pubLength);
            } else {
                data.add("");
            }
            if (subjectAlternativeName != null && !subjectAlternativeName.equalsIgnoreCase("")) {
                data.add(subjectAlternativeName);
            } else {
                data.add("");
            }
            if (thumbprint != null && !thumbprint.equalsIgnoreCase("")) {
                data.add(thumbprint);
            } else {
                data.add("");
            }
            if (crtString != null && !crtString.equalsIgnoreCase("")) {
                data.add(crtString);
            } else {
                data.add("");
            }
            if (certClass != null && !certClass.equalsIgnoreCase("")) {
                data.add(certClass);
            } else {
                data.add("");
            }
            return data;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return data;
        }
    }

    private ArrayList<String> encryptData(String dataForEncrypt, String publicKeyEncrypt, PKICtrl ctrl) throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Encrypt: " + dataForEncrypt);
        String encryptedData = ctrl.encryptText(dataForEncrypt.trim(), publicKeyEncrypt.trim());
        ArrayList<String> data = new ArrayList<>();
        data.add(encryptedData);
        if (publicKeyEncrypt != null && !publicKeyEncrypt.equalsIgnoreCase("") && !publicKeyEncrypt.equalsIgnoreCase("null")) {
            data.add(publicKeyEncrypt);
        } else {
            data = getCertificateInfo(ctrl, data);
        }

        return data;
    }

    private ArrayList<String> decryptData(String dataForDecrypt, PKICtrl ctrl) throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Decrypt: " + dataForDecrypt);
        String decryptedData = ctrl.decryptText(dataForDecrypt);
        ArrayList<String> data = new ArrayList<>();
        data.add(decryptedData);
        data = getCertificateInfo(ctrl, data);
        return data;
    }

    private String signFile(PKICtrl ctrl) throws IOException {
        String OriginalFile = ctrl.selectFile();
        String signedFile = null;
        if (OriginalFile != null && !OriginalFile.equalsIgnoreCase("")) {
            signedFile = SelectUserFile(OriginalFile, ctrl, "0", "signFile");
        } else {
            signedFile = "You have not selected any file";
        }
        return signedFile;
    }

    private String SelectUserFile(String data, PKICtrl ctrl, String dataval, String method) {
        boolean SignedfileValue = false;
        String outFilePath = "";
        if (dataval.equalsIgnoreCase("0")) {
            if (method.equalsIgnoreCase("signFile")) {
                outFilePath = PKICtrl.addSuffixToFileName(data, "_Sign");
                SignedfileValue = ctrl.signFileAttachedModeSHA2(data, outFilePath, ctrl.getServer_date());
            } else if (method.equalsIgnoreCase("verifyFile")) {
                outFilePath = PKICtrl.addSuffixToFileName(data, "_Verify");
                SignedfileValue = true;
            } else if (method.equalsIgnoreCase("encryptFile")) {
                outFilePath = PKICtrl.addSuffixToFileName(data, "_Encrypt");
                SignedfileValue = true;
            } else if (method.equalsIgnoreCase("decryptFile")) {
                outFilePath = PKICtrl.addSuffixToFileName(data, "_Decrypt");
                SignedfileValue = true;
            }
        } else if (dataval.equalsIgnoreCase("1")) {
            outFilePath = ctrl.selectFileToSave();
            if (method.equalsIgnoreCase("selectFile")) {
                SignedfileValue = ctrl.signFileAttachedModeSHA2(data, outFilePath, ctrl.getServer_date());
            } else {
                SignedfileValue = true;
            }
        }
        if (SignedfileValue == true) {
            return outFilePath;
        } else {
            return null;
        }
    }

    private String verifyFile(PKICtrl ctrl) {
        String selectedSignedFile = ctrl.selectFile();
        String outFilePath = "";
        boolean SignedfileValue = false;
        if (selectedSignedFile != null && !selectedSignedFile.equalsIgnoreCase("")) {
            outFilePath = SelectUserFile(selectedSignedFile, ctrl, "0", "verifyFile");
            SignedfileValue = ctrl.verifyFileAttachedModeSHA2(selectedSignedFile, outFilePath);
        } else {
            outFilePath = "You have not selected any file";
            SignedfileValue = true;
        }
        if (SignedfileValue == true) {
            return outFilePath;
        } else {
            return null;
        }
    }

    private String encryptFile(String encryptKey, PKICtrl ctrl) throws Exception {
        String OriginalFile = ctrl.selectFile();
        String encryptedFile = null;
        if (OriginalFile != null && !OriginalFile.equalsIgnoreCase("")) {
            String outFilePath = SelectUserFile(OriginalFile, ctrl, "1", "encryptFile");
            if (outFilePath != null && !outFilePath.equalsIgnoreCase("")) {
                encryptedFile = ctrl.encryptFileToFile(OriginalFile, encryptKey, outFilePath);
            } else {
                encryptedFile = "You have not saved any file";
            }
        } else {
            encryptedFile = "You have not selected any file";
        }
        return encryptedFile;
    }

    private String decryptFile(PKICtrl ctrl) {
        String OriginalFile = ctrl.selectFile();
        String decryptedFile = null;
        if (OriginalFile != null && !OriginalFile.equalsIgnoreCase("")) {
            String outFilePath = SelectUserFile(OriginalFile, ctrl, "1", "decryptFile");
            if (outFilePath != null && !outFilePath.equalsIgnoreCase("")) {
                decryptedFile = ctrl.decryptFileToFile(OriginalFile, outFilePath);
            } else {
                decryptedFile = "You have not saved any file";
            }
        } else {
            decryptedFile = "You have not selected any file";
        }
        return decryptedFile;
    }

    public String fileContentsToString(String file, boolean debug) throws FileNotFoundException, IOException {
        if (debug) {
            System.out.println("Reading File Content START");
        }
        String contents = "";
        File f = null;
        try {
            f = new File(file);
            if (f.exists()) {
                FileReader fr = null;
                try {
                    fr = new FileReader(f);
                    char[] chars = new char[(int) f.length()];
                    fr.read(chars);
                    contents = new String(chars);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fr != null) {
                        fr.close();
                    }
                }
            }
            if (debug) {
                System.out.println("Reading File Content END");
            }
        } catch (Exception e) {
            if (debug) {
                System.out.println("Reading File Content END with error \n" + e);
                e.printStackTrace();
            }
        }
        return contents;
    }

    public static String getRandomPassword() {
        String smallLetters = "abcdefghijklmnpqrstuvwxyz";
        String randomPassword = "";
        for (int i = 0; i < 5; i++) 
		{
			int index = (int) (RANDOM.nextDouble() * smallLetters.length());
			randomPassword += smallLetters.substring(index, index + 1);
		}
		
		String capitalLetters = "ABCDEFGHIJKLMNPQRSTUVWXYZ";
		for (int i = 0; i < 5; i++) 
		{
			int index = (int) (RANDOM.nextDouble() * capitalLetters.length());
			randomPassword += capitalLetters.substring(index, index + 1);
		}
		
		String numberLetters = "23456789";
		for (int i = 0; i < 3; i++) 
		{
			int index = (int) (RANDOM.nextDouble() * numberLetters.length());
			randomPassword += numberLetters.substring(index, index + 1);
		}
		
		List<String> lettersAll = Arrays.asList(randomPassword.split(""));
    	Collections.shuffle(lettersAll);
    	String shuffled = "";
    	for (String letter: lettersAll) 
		{
    	    shuffled += letter;
    	}
    	randomPassword = shuffled;
    	
        return randomPassword;

    }

}
