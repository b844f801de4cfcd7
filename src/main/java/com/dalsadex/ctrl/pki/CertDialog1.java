package com.dalsadex.ctrl.pki;

import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.SigningServiceAttachMode1;
import com.dalsadex.pki.util.SystemCheck;
import com.dalsadex.pki.util.TockenServices;
import com.dalsadex.pkiconf.parser.PKIConfParser;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;


public class CertDialog1 extends javax.swing.JDialog implements Runnable
{
	//Declaring private variables
	private Map dataMap; //TO PUT DATA OF TABLE
	private String returnCert;
	private Thread th = null;
	private String server_date = null;
	private Container con;
	private int selectedRow = 0;
	private static boolean ALLOW_ROW_SELECTION = true;
	private boolean isDebug = true;
	private PKICtrlPanel pki = null;
	private String preferedSrNo = null;
	private String preferedThumbPrint = null; 
	private KeyStore keyStore = null; 
	private boolean showDialog = true;
	private boolean lookForPreferedCert = false;
	private TockenServices ts = null;
	private boolean checkForSigning = false;
	private boolean checkForEncryption = false;
	private boolean checkForDocSigning = false;
	private boolean isCRLAccessible = true;
	public String selectedCertSrno = null;
	private static Map params; //TO PUT CERTIFICATE DETAILS
	private static X509Certificate cert; //CERTIFICATE OBJECT


    /***
     * Get the selected certificate serial no
     * @return String
     */
	public String getSelectedCertSrno() {
		return selectedCertSrno;
	}

    /***
     * Set the selected certificate serial no
     * @param selectedCertSrno
     */
	public void setSelectedCertSrno(String selectedCertSrno) {
		this.selectedCertSrno = selectedCertSrno;
	}



    /***
     * Get the selected Certificate alias - unique string
     * @return String
     */

	public String getReturnCertAlias()
	{
		return returnCert;
	}


	/***
	 * Get the selected Certificate object
	 * @return
	 * @throws KeyStoreException
	 */
	public X509Certificate getReturnCertObject() throws KeyStoreException
	{
		if(keyStore != null)
		{
			return (X509Certificate)keyStore.getCertificate(returnCert);
		}
		else
		{
			return null;
		}
	}


	 /***
     * Get the selected Certificate Chain
     * @return
     * @throws KeyStoreException
     */
	public Certificate[] getReturnCertChain() throws KeyStoreException
	{
		if(keyStore != null)
		{
			return  keyStore.getCertificateChain(returnCert);
		}
		else
		{
			return null;
		}
	}

	
	/***
	 *  Get the private key of the selected certificate
	 * @return PrivateKey
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 */
	public PrivateKey getReturnPrivateKey() throws KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException 
	{
		if(keyStore != null)
		{
			if(ts == null){
				return (PrivateKey) keyStore.getKey(returnCert, null);
			}else{
				return (PrivateKey) keyStore.getKey(returnCert, ts.getPin());
			}
		}
		else
		{
			return null;
		}
	}

	/***
	 * Get the loaded keystore
	 * @return KeyStore
	 */
	public KeyStore getKeyStore()
	{

		return keyStore;
	}


    /***
     * Debug messages will come on the console
     * @param obj
     */
	private void debug(Object obj)
	{
		if(isDebug && obj != null)
		{
			System.out.println(obj);
		}
	}


	public CertDialog1(boolean modal, boolean debug,PKICtrlPanel pki,String server_date)
	{
		isDebug = debug;
		this.server_date = server_date;
		this.pki = pki;

		initComponents(); //initializing components
		super.setModal(modal);
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception ex)
        {
            //ignore
        }
	}


	public CertDialog1(boolean modal,PKICtrlPanel pki, String server_date){ this(modal,false,pki,server_date); }


    /***
     * Sets the serial no and thumbprint of the certificate to pick without user selection.
     * Invalid values are ignored.
     * @param psrNo
     * @param thmbPrn
     * @param showDialogIfNotFound
     * @throws NullPointerException
     */
	public void setPreferedCertData(String psrNo,String thmbPrn,boolean showDialogIfNotFound)
		throws NullPointerException
	{

		if(psrNo != null && thmbPrn != null && psrNo.trim().length() > 0 && thmbPrn.trim().length() > 0){
			preferedSrNo = psrNo;
			preferedThumbPrint = thmbPrn;
			showDialog = showDialogIfNotFound;
			lookForPreferedCert = true;
		}
	}


	public void selectCertificate()
		throws ParseException,KeyStoreException,NoSuchAlgorithmException,CertificateEncodingException,
				UnsupportedEncodingException
	{
		cmdOK.setEnabled(false);
		cmdcancel.setEnabled(false);
		if(lookForPreferedCert && !showDialog) //if certificate need to load by its serial no and thumbPrint and no dialog to be shown
		{
			dataMap = loadCertificateMap();  // Putting the certificate in data map  
			returnCert = getPreferredCertificate(preferedSrNo,preferedThumbPrint,dataMap);
		}


		if(returnCert == null || showDialog)
		{
			th = new Thread(this);
			th.start();
			setVisible(true);
		}
	}


	public void selectCertificateForSigning()
		throws ParseException,KeyStoreException,NoSuchAlgorithmException,CertificateEncodingException,
				UnsupportedEncodingException
	{
		checkForSigning = true;
		checkForEncryption = false;
		checkForDocSigning = false;
		selectCertificate();
		checkForSigning = false;
	}

	public void selectCertificateForEncryption()
			throws ParseException,KeyStoreException,NoSuchAlgorithmException,CertificateEncodingException,
					UnsupportedEncodingException
		{
			checkForSigning = false;
			checkForEncryption = true;
			checkForDocSigning = false;
			selectCertificate();
			checkForEncryption = false;
		}

	public void selectCertificateForDocSigning()
		throws ParseException,KeyStoreException,NoSuchAlgorithmException,CertificateEncodingException,
				UnsupportedEncodingException
	{
		checkForSigning = false;
		checkForEncryption = false;
		checkForDocSigning = true;
		selectCertificate();
		checkForDocSigning = false;
	}


	public void selectCertificateFromPopup()
	{
		cmdOK.setEnabled(false);
		cmdcancel.setEnabled(false);
		th = new Thread(this);
		th.start();  // IT WILL CALL THE RUN METHOD
		setVisible(true);
	}


    /***
     * Checks the selected certificate against the preferred serial no and thumbprint, if set.
     * @return
     */
	private boolean isSelectionValid()
	{
		X509Certificate tmpCert = null;
		boolean isValid = false;
		try
		{
			tmpCert = getReturnCertObject(); //Get the selected Certificate object
			if(tmpCert == null){
				return false;
			}

			if(preferedSrNo == null || preferedSrNo.trim().length() <= 0 || preferedThumbPrint == null
					|| preferedThumbPrint.trim().length() <= 0)
			{
				if(tmpCert != null){
					isValid = true;
				}
			}else{
				Map tmpParams = CertVerificationService.getCertParams(tmpCert);
				String tmpSrNo = (String)tmpParams.get("srNo");
				String tmpThmb = (String)tmpParams.get("thumbPrint");
				if(preferedSrNo.equalsIgnoreCase(tmpSrNo) && preferedThumbPrint.equalsIgnoreCase(tmpThmb)){
					isValid = true;
				}
			}
		}catch(Exception ex){ isValid = false; }
		return isValid;
	}


	public void selectPreferedCertificate(String psrNo,String thmbPrn)
		throws ParseException,KeyStoreException,NoSuchAlgorithmException,CertificateEncodingException,
				UnsupportedEncodingException
	{
			
		if(psrNo != null && thmbPrn != null && psrNo.trim().length() > 0 && thmbPrn.trim().length() > 0)
		{
			preferedSrNo = psrNo;
			preferedThumbPrint = thmbPrn;
			lookForPreferedCert = true;
		}
		dataMap = loadCertificateMap();
		returnCert = getPreferredCertificate(preferedSrNo,preferedThumbPrint,dataMap);
	}


	public Map loadCertificateMap() throws ParseException, KeyStoreException,
			NoSuchAlgorithmException, CertificateEncodingException, UnsupportedEncodingException
	{
		Date curDate = DateUtility.getDateFromString(server_date);


        System.out.println("Reading Configuration file");
		PKIConfParser parser = new PKIConfParser();
		Map tmpCAMap = parser.getCAMap();
		String rootSki = parser.getRootSki();

		// Loading default installed key store on the Operating System. Either it will be Windows or Linux
		keyStore = (KeyStore)java.security.AccessController
	        .doPrivileged(new java.security.PrivilegedAction()
	        {
				KeyStore defKs = null;
	            public Object run()
	            {
	            	try
	            	{

						System.out.println("Getting default keystore");
						  if (SystemCheck.isOSWindows()) {
		                		System.out.println("Loading Windows Keystore");
		                		defKs = CertificateService.getKeyStore(); //getting windows based certificates
		                	} else {

			                	ts =   new TockenServices(); // token services for the hardware token
			                	System.out.println("Loading Linux Keystore");
			                	defKs = ts.getTokenKeyStore(); //getting linux based certificates
			                }
	            	}catch(Exception ex){ 
				ex.printStackTrace(); return null; }
	                return defKs;
	            }
	        });

		System.out.println("Getting default keystore");
		if(keyStore == null) {
			throw new KeyStoreException("Unable to load keystore");
		}
		System.out.println("Retriving certificate from keystore");
		System.out.println("camap"+tmpCAMap);
		System.out.println("curDate"+curDate);
		
		return CertificateService.getCertsFromKeystore(keyStore);
	}




	
	public boolean validateSelectedCertificate() throws KeyStoreException
	{
		X509Certificate tmpCert = null;
		if(returnCert == null || returnCert.trim().length() == 0)
		{
			JOptionPane.showMessageDialog(this,"No certificate selected.");
			return false;
		}
		else
		{
			tmpCert = (X509Certificate)keyStore.getCertificate(returnCert);
			if(tmpCert == null){
				JOptionPane.showMessageDialog(this,"Invalid certificate selection.");
				return false;
			}else{	
				return true; 
			}
		}
	}


    /***
     *
     * @param srNo
     * @param thumbPrint
     * @param certMap
     * @return String which is alias of Cert
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     * @throws CertificateEncodingException
     */
	private String getPreferredCertificate(String srNo,String thumbPrint,Map certMap)
		throws KeyStoreException,NoSuchAlgorithmException,UnsupportedEncodingException,
		CertificateEncodingException
	{
		Map certParam = null;
		X509Certificate preferedCert = null;
		Iterator it = certMap.keySet().iterator();
		String alias = null;
		while (it.hasNext())
		{
			alias = (String)it.next();
			preferedCert = (X509Certificate)keyStore.getCertificate(alias);
			certParam = CertVerificationService.getCertParams(preferedCert);
			System.out.println(srNo);
			System.out.println(certParam.get("srNo"));
			if(srNo != null && srNo.trim().equalsIgnoreCase((String)certParam.get("srNo")) &&
				((String)certParam.get("thumbPrint")).equalsIgnoreCase(thumbPrint)){
				break;
			}else{
				alias = null;
			}
		}
		return alias;
	}





	private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		cmdcancel = new javax.swing.JButton();
		cmdOK = new javax.swing.JButton();
		lblHeading = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTable1 = new javax.swing.JTable();
		jLabel1 = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setModal(true);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		cmdcancel.setText("Cancel");
		cmdcancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdcancelActionPerformed(evt);
			}
		});

		cmdOK.setText("OK");
		cmdOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cmdOKActionPerformed(evt);
			}
		});

		lblHeading.setBackground(new java.awt.Color(255, 255, 255));
		lblHeading.setFont(new java.awt.Font("Tahoma", 1, 14));
		lblHeading.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		lblHeading.setText("Select Certificate");

		jTable1.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"Certificate Name", "Serial No", "Issuer Name", "Validity Date"
			}
		));
		jScrollPane1.setViewportView(jTable1);

		jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dalsadex/ctrl/pki/token.jpg")));

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addComponent(jLabel1)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(cmdOK, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cmdcancel, javax.swing.GroupLayout.PREFERRED_SIZE, 108, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(lblHeading, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 446, Short.MAX_VALUE))
				.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(lblHeading)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 213, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
							.addComponent(cmdOK)
							.addComponent(cmdcancel)))
					.addComponent(jLabel1))
				.addContainerGap())
		);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		);

        pack();
	}


	private void cmdOKActionPerformed(java.awt.event.ActionEvent evt)
	{
		if(jTable1.getRowCount() > 0)
		{
			returnCert = (String)jTable1.getValueAt(selectedRow,0);
		}
		System.out.println("Selected cert : "+returnCert);
		// To check all the constraints
		if(!isSelectionValid()) //called IsSelection valid method to check certificate all constraints
		{
			returnCert = "";
			JOptionPane.showMessageDialog(this,"Invalid certificate selection.");
			returnCert = null;
		}
		else  // If all certificate constraints are pass corrected  , then it will validate the certificate
		{
			boolean valid = false;		
			try
			{
				CertValidator val = new CertValidator(this,keyStore,returnCert,DateUtility.getDateFromString(server_date));
				if(checkForSigning){
					valid = val.validateCertForSigning();
				}else if(checkForEncryption){
					valid = val.validateCertForEncryption();
				}else if(checkForDocSigning){
					valid = val.validateCertForDocSigning();
				}else{
					valid = val.validateCert();
				}
			}catch(Exception ex){ debug("Error while validating selected certificate."); ex.printStackTrace();
				JOptionPane.showMessageDialog(this,"Error while validating selected certificate."); }
			if(valid) { setVisible(false); }
		}
	}





	private void cmdcancelActionPerformed(java.awt.event.ActionEvent evt) {
		returnCert = "";
		setVisible(false);
	}


	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		returnCert = "";
	}


     /**
	* To test certificate signing and verifying
	*/

	public static void main(String args[])
	{
		try
		{
			CertDialog1 dialog = new CertDialog1(true,null,DateUtility.getDateStringFromDate(new Date(),"dd/MM/yyyy HH:mm"));
			dialog.selectCertificate();
			X509Certificate cert1 = dialog.getReturnCertObject();
			System.out.println(cert1.getSubjectDN().getName());
			SigningServiceAttachMode1.signFileAttachedMode("C:\\Users\\user\\Desktop\\sign.jpg",
					dialog.getReturnPrivateKey(), cert1, "C:\\Users\\user\\Desktop\\sign.jpg.sig");
			SigningServiceAttachMode1.verifyFileAttachedMode("C:\\Users\\user\\Desktop\\sign.jpg.sig",
					"C:\\Users\\user\\Desktop\\sign1.jpg");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	// Variables declaration - do not modify
	private javax.swing.JButton cmdOK;
	private javax.swing.JButton cmdcancel;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTable1;
	private javax.swing.JLabel lblHeading;
	// End of variables declaration


	public void clearTableData() {
		DefaultTableModel dtm = (DefaultTableModel) jTable1.getModel();
		while (dtm.getRowCount() > 0) {
			dtm.removeRow(0);
		}
	}


	public void populateTable() {  //table in cert dialog default 4 columns are there cert name, srno, issuer name, validity date
		DefaultTableModel dtm = (DefaultTableModel) jTable1.getModel();
		String alias = null;
		String selectedSerialNo = getSelectedCertSrno(); // Get the selected Certificate Serial no
		clearTableData(); // clearing the table data
		try {
			Iterator it = dataMap.keySet().iterator();
			jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			if (ALLOW_ROW_SELECTION) {
				// We allow row selection
				ListSelectionModel rowSM = jTable1.getSelectionModel();
				rowSM.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// Ignore extra messages.
						if (e.getValueIsAdjusting())
							return;

						ListSelectionModel lsm = (ListSelectionModel) e
								.getSource();
						if (lsm.isSelectionEmpty()) {
							JOptionPane.showMessageDialog(con, "SELECT CERTIFICATE!!!");

						} else {
							selectedRow = lsm.getMinSelectionIndex();
						}
					}
				});
			} else {
				jTable1.setRowSelectionAllowed(false);
			}
			while (it.hasNext()) {
				alias = (String) it.next();
				cert = (X509Certificate) dataMap.get(alias);
				params = CertVerificationService.getCertParams(cert); //Return a HashMap of Parameters from certificate
				
				if (selectedSerialNo == null
						|| selectedSerialNo.equalsIgnoreCase("")) {
					if (checkForSigning
							&& CertVerificationService.isSigningAllowed(cert)) { // check whether certificate allow signing or not.
						dtm.addRow(new Object[] { alias,
								params.get("srNo"),
								cert.getIssuerDN(), params.get("expDate") });
					} else if (checkForEncryption
							&& CertVerificationService.isEncryptionAllowed(cert)) {
						// check whether certificate allow encryption or not.
						dtm.addRow(new Object[] { alias,
								params.get("srNo"),
								cert.getIssuerDN(), params.get("expDate") });
					} else if (checkForDocSigning
							&& CertVerificationService.isDOCSigAllowed(cert)) {
						// check whether certificate allow document signing or not.
						dtm.addRow(new Object[] { alias,
								params.get("srNo"),
								cert.getIssuerDN(), params.get("expDate") });
					} else if (!checkForSigning && !checkForEncryption && !checkForDocSigning) {
						dtm.addRow(new Object[] { alias,
								params.get("srNo"),
								cert.getIssuerDN(), params.get("expDate") });
					}
				} else {
					// Normalise both serial numbers into a comparable form
					String tmpSerialNo = params.get("srNo").toString();
					selectedSerialNo = selectedSerialNo.replaceAll("[\\u0000-\\u001f]", " ");
					tmpSerialNo = tmpSerialNo.replaceAll("[\\u0000-\\u001f]", " ");
					selectedSerialNo = selectedSerialNo.replaceAll("[^a-zA-Z0-9_-]", "");
					tmpSerialNo = tmpSerialNo.replaceAll("[^a-zA-Z0-9_-]", "");
					selectedSerialNo = selectedSerialNo.replaceAll(" ", "").trim();
					tmpSerialNo = tmpSerialNo.replaceAll(" ", "").trim();
					System.out.println("cert Serial No " + selectedSerialNo);
					System.out.println("temp Serial No " + tmpSerialNo);
		
					if (selectedSerialNo.equals(tmpSerialNo)) {
						if (checkForSigning && CertVerificationService.isSigningAllowed(cert)) {
							// check whether certificate allow signing or not.
							dtm.addRow(new Object[] { alias, params.get("srNo"), cert.getIssuerDN(), params.get("expDate") });
								
							} 
							else if (checkForEncryption && CertVerificationService.isEncryptionAllowed(cert)) 
							{
								// check whether certificate allow Encryption or not.
								dtm.addRow(new Object[] { alias,
										params.get("srNo"),
										cert.getIssuerDN(), params.get("expDate") });
							} 
							else if (checkForDocSigning	&& CertVerificationService.isDOCSigAllowed(cert)) {
								// check whether certificate allow document signing or not.
								dtm.addRow(new Object[] { alias,
										params.get("srNo"),
										cert.getIssuerDN(), params.get("expDate") });
							} else if (!checkForSigning && !checkForEncryption && !checkForDocSigning)
							{
								dtm.addRow(new Object[] { alias,
										params.get("srNo"),
										cert.getIssuerDN(), params.get("expDate") });
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});
		setVisible(true);
	}


	public boolean isCRLAccessible()
	{

		return isCRLAccessible;
	}

	@Override
	public void run() {
		try {
			dataMap = loadCertificateMap(); //Load all the certificates in the Map 

			populateTable(); // Populating all certificates into the Table of Cert Dialog
			if (lookForPreferedCert && !showDialog) //lookForPreferedCert = True and showDialog = False
			{
				returnCert = getPreferredCertificate(preferedSrNo,preferedThumbPrint, dataMap);
			}
			if (returnCert != null && !showDialog) // if certificate not null (preferred) then close the dialogue box else show Dialog box
			{
				setVisible(false);
			} else {
				setVisible(true); // show the certificate dialog. 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		cmdOK.setEnabled(true);
		cmdcancel.setEnabled(true);
	}

	static {
		try {
			//  Set native look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) { 
		}

	}

}
