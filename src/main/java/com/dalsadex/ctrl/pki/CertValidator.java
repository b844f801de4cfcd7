/*
 * Takes one key store entry and a check date at construction. Each validate call then tests that
 * certificate. The first test that fails shows a message over the parent component and returns
 * false. The purpose checks run validateCert first, then CertVerificationService's key-usage test
 * for that purpose.
 */
package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.DateUtility;

import java.awt.Component;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Checks the certificate picked in the certificate dialog for the purpose it is picked for, and tells
 * the user why when it can't be used.
 */
public class CertValidator {

	private Component parent;
	private X509Certificate cert;
	private Date date;

	public CertValidator(Component parent, KeyStore keyStore, String alias, Date date) throws KeyStoreException
	{
		this.parent = parent;
		// KeyStore.getCertificate gives null for an unknown alias, and validateCert turns that
		// into the "No certificate selected." message.
		this.cert = (X509Certificate) keyStore.getCertificate(alias);
		this.date = date;
	}

	private boolean refuse(String msg)
	{
		JOptionPane.showMessageDialog(parent, msg);
		return false;
	}

	private boolean refuseUsage(String purpose)
	{
		return refuse("The selected certificate can't be used for " + purpose + ".");
	}

	/***
	 * The certificate is valid on the date
	 * @return boolean
	 */
	public boolean validateCert()
	{
		if(cert == null){
			return refuse("No certificate selected.");
		}
		if(!CertVerificationService.certDateVerification(cert, date)){
			return refuse("The selected certificate is not valid on "
					+ DateUtility.getDateStringFromDate(date, "dd/MM/yyyy") + ".");
		}
		return true;
	}

	public boolean validateCertForSigning()
	{
		// Short-circuiting runs the usage test only after the date test passes, and refuseUsage
		// only when the usage test fails, so one call shows at most one message.
		return validateCert() && (CertVerificationService.isSigningAllowed(cert) || refuseUsage("signing"));
	}

	public boolean validateCertForEncryption()
	{
		return validateCert() && (CertVerificationService.isEncryptionAllowed(cert) || refuseUsage("encryption"));
	}

	public boolean validateCertForDocSigning()
	{
		return validateCert() && (CertVerificationService.isDOCSigAllowed(cert) || refuseUsage("document signing"));
	}
}
