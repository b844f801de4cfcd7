package com.dalsadex.ctrl.pki;

import javax.swing.JPanel;

/**
 * The control's panel: the parent of the dialogs that the control opens.
 */
public class PKICtrlPanel extends JPanel {

}
