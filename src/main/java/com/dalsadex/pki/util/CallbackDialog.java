package com.dalsadex.pki.util;

import java.awt.GridLayout;
import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the token's PIN in a modal dialog when the token logs in, and keeps it for getPin().
 */
public class CallbackDialog implements CallbackHandler {

    private char[] pin;

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Any callback other than a PasswordCallback fails the whole batch; with several password
        // callbacks, pin keeps the last PIN typed.
        for (int i = 0; i < callbacks.length; i++) {
            if (!(callbacks[i] instanceof PasswordCallback)) {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
            PasswordCallback pc = (PasswordCallback) callbacks[i];
            final JPasswordField pinField = new JPasswordField(15);
            JPanel panel = new JPanel(new GridLayout(2, 1));
            panel.add(new JLabel("Enter the PIN of your token"));
            panel.add(pinField);
            // OK stays the default button (Enter), the PIN field takes the typing
            JOptionPane pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION) {
                public void selectInitialValue() {
                    super.selectInitialValue();
                    pinField.requestFocusInWindow();
                }
            };
            JDialog dialog = pane.createDialog("Token Login");
            dialog.setVisible(true);
            // setVisible blocks until the modal dialog closes, so the value read below is final.
            dialog.dispose();
            Object option = pane.getValue();
            // Cancel and closing the window leave a value other than OK_OPTION, so the login is
            // aborted with an IOException and pin keeps its earlier value.
            if (!(option instanceof Integer) || ((Integer) option).intValue() != JOptionPane.OK_OPTION) {
                throw new IOException("PIN entry cancelled");
            }
            pin = pinField.getPassword();
            pc.setPassword(pin);
        }
    }

    /***
     * @return the PIN typed at the last login, null before
     */
    public char[] getPin() {
        return pin;
    }
}
