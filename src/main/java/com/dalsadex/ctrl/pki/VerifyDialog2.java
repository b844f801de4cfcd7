/*
 * Shows a dialog with a heading label and a read-only text area listing a certificate's subject,
 * issuer, serial number and validity dates. One of the six setters records the Base64 certificate,
 * the signature, the signed source and its kind, and whether the SHA-2 verifiers are used.
 * verify() then reads those fields, picks the verifier for that source kind and displays the
 * outcome through showCertificate. loadAndDisplayCertificateInfo uses the same display with no
 * verification.
 */
package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.SigningService;
import com.dalsadex.pki.util.SigningServiceSHA2;

import java.awt.BorderLayout;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Verifies a signature with the certificate it comes with and shows the outcome with the
 * certificate's details.
 */
public class VerifyDialog2 extends javax.swing.JDialog
{
	/**
	 * Source kinds kept in sourceType; verify() tests for DATA and LOCAL_FILE and treats every
	 * other value as URL.
	 */
	private static final int DATA = 0;
	private static final int LOCAL_FILE = 1;
	private static final int URL = 2;

	private String certStr;
	private String signature;
	private String source;
	private int sourceType;
	private boolean sha2;

	public VerifyDialog2(boolean modal)
	{
		super.setModal(modal);
		initComponents();
	}

	/**
	 * Shared by the six public setters, which differ only in the source kind and the SHA-2 flag;
	 * each call overwrites what an earlier one stored.
	 */
	private void setVerificationInfo(String base64Cert, String hash, String src, int type, boolean isSha2)
	{
		certStr = base64Cert;
		signature = hash;
		source = src;
		sourceType = type;
		sha2 = isSha2;
	}

	public void setDataVerificationInfo(String base64Cert, String hash, String text)
	{
		setVerificationInfo(base64Cert, hash, text, DATA, false);
	}

	public void setLocalFileVerificationInfo(String base64Cert, String hash, String file)
	{
		setVerificationInfo(base64Cert, hash, file, LOCAL_FILE, false);
	}

	public void setURLVerificationInfo(String base64Cert, String hash, String url)
	{
		setVerificationInfo(base64Cert, hash, url, URL, false);
	}

	public void setDataVerificationInfoSHA2(String base64Cert, String hash, String text)
	{
		setVerificationInfo(base64Cert, hash, text, DATA, true);
	}

	public void setLocalFileVerificationInfoSHA2(String base64Cert, String hash, String file)
	{
		setVerificationInfo(base64Cert, hash, file, LOCAL_FILE, true);
	}

	public void setURLVerificationInfoSHA2(String base64Cert, String hash, String url)
	{
		setVerificationInfo(base64Cert, hash, url, URL, true);
	}

	/***
	 * Verifies the signature with the certificate's key and shows the outcome
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verify() throws Exception
	{
		// Reads the fields stored by the last setter, so a setter has to run before verify; the
		// signature is checked against the public key of the supplied certificate itself.
		X509Certificate cert = CertificateService.loadCertificateFromBase64(certStr);
		PublicKey key = cert.getPublicKey();
		boolean result;
		if(sourceType == DATA){
			result = sha2 ? SigningServiceSHA2.verifyStringSHA2(key, signature, source)
					: SigningService.verifyString(key, signature, source);
		}else if(sourceType == LOCAL_FILE){
			result = sha2 ? SigningServiceSHA2.verifyFileSHA2(key, signature, source)
					: SigningService.verifyFile(key, signature, source);
		}else{
			result = sha2 ? SigningServiceSHA2.verifyDataFromHttpURLSHA2(key, signature, source)
					: SigningService.verifyDataFromHttpURL(key, signature, source);
		}
		// For a modal dialog, setVisible(true) in showCertificate blocks until the dialog is
		// closed, so the result is returned only after the user dismisses it; a non-modal dialog
		// returns at once.
		showCertificate(result ? "Signature verified successfully." : "Signature verification failed.", cert);
		return result;
	}

	public void loadAndDisplayCertificateInfo(String base64Cert) throws Exception
	{
		showCertificate("Certificate Details", CertificateService.loadCertificateFromBase64(base64Cert));
	}

	private void showCertificate(String heading, X509Certificate cert) throws Exception
	{
		lblHeading.setText(heading);
		// The serial number is the spaced hex of the BigInteger's two's-complement bytes, so
		// serial 255 shows as "00 FF"; the dates are formatted in the default time zone.
		txtInfo.setText("Subject : " + cert.getSubjectDN().getName()
				+ "\nIssuer : " + cert.getIssuerDN().getName()
				+ "\nSerial No : " + CertVerificationService.getCertParams(cert).get("srNo")
				+ "\nValid From : " + DateUtility.getDateStringFromDate(cert.getNotBefore(), "dd/MM/yyyy")
				+ "\nValid To : " + DateUtility.getDateStringFromDate(cert.getNotAfter(), "dd/MM/yyyy"));
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void initComponents()
	{
		lblHeading = new JLabel();
		txtInfo = new JTextArea(6, 50);
		cmdClose = new JButton("Close");

		setTitle("Signature Verification");
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		lblHeading.setFont(new java.awt.Font("Tahoma", 1, 14));
		txtInfo.setEditable(false);
		// The Close button hides and disposes the dialog, the same end state as the window's close
		// box under DISPOSE_ON_CLOSE.
		cmdClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setVisible(false);
				dispose();
			}
		});

		JPanel buttons = new JPanel();
		buttons.add(cmdClose);
		getContentPane().add(lblHeading, BorderLayout.NORTH);
		getContentPane().add(txtInfo, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	// Variables declaration
	private JLabel lblHeading;
	private JTextArea txtInfo;
	private JButton cmdClose;
	// End of variables declaration
}
