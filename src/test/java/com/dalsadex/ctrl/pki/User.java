/*
 * Answers the control's Swing dialogs from a single daemon thread while the test thread is blocked
 * in the call that opened them. Dialogs are found by polling the open windows, and components by a
 * depth-first search of the container tree. Component changes and clicks run on the event thread.
 * play wraps the steps in a future and disposes every window when a step throws, so the blocked
 * call can return and the failure surfaces when the test waits on the future.
 */
package com.dalsadex.ctrl.pki;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Plays the user of the control's dialogs from another thread: types the PIN, picks a certificate,
 * reads and closes messages. Clicks go to the event thread.
 */
public class User {

    /**
     * One thread runs the steps in submission order. It is a daemon, so a stuck step cannot keep
     * the JVM alive.
     */
    private static final ExecutorService PLAYER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "user");
        t.setDaemon(true);
        return t;
    });

    /** Runs the user's steps beside the call that opens the dialogs; on failure closes every dialog. */
    public static <T> Future<T> play(Callable<T> steps) {
        return PLAYER.submit(() -> {
            try {
                return steps.call();
            } catch (Throwable ex) {
                // Disposing the windows releases modal dialogs that the test thread may be blocked
                // in. Rethrowing makes the future fail with the original error.
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        w.dispose();
                    }
                });
                throw ex;
            }
        });
    }

    /**
     * Depth-first search that returns the first match in component order, or null if there is
     * none. The predicate only sees components of the requested type.
     */
    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && p.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static JDialog waitDialog(Predicate<JDialog> p) throws InterruptedException {
        // Polls every 100 ms up to 600 times, about one minute, then fails.
        for (int i = 0; i < 600; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && p.test((JDialog) w)) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no such dialog showing");
    }

    public static void click(Container c, String text) {
        AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()) && x.isEnabled());
        if (b == null) {
            throw new AssertionError("no enabled button " + text);
        }
        // invokeLater lets the player go on without waiting for the click's handler, which may
        // itself open another modal dialog.
        SwingUtilities.invokeLater(b::doClick);
    }

    public static void typePin(String pin) throws Exception {
        JDialog d = waitDialog(x -> "Token Login".equals(x.getTitle()));
        // invokeAndWait makes sure the PIN is set before OK is clicked.
        SwingUtilities.invokeAndWait(() -> find(d, JPasswordField.class, x -> true).setText(pin));
        click(d, "OK");
    }

    /** Waits for the certificate dialog to be filled and ready. */
    public static JDialog certDialog() throws Exception {
        // A certificate dialog counts as ready only once its OK button is enabled.
        return waitDialog(x -> x instanceof CertDialog1
                && find(x, AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled()) != null);
    }

    /** Selects the row of the alias and presses OK; returns the aliases listed. */
    public static String pick(String alias) throws Exception {
        JDialog d = certDialog();
        JTable table = find(d, JTable.class, x -> true);
        StringBuilder listed = new StringBuilder();
        // Rows are read and selected on the event thread. Each column-0 alias is appended with
        // ';', for example "signer;second;".
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                listed.append(table.getValueAt(r, 0)).append(';');
                if (alias.equals(table.getValueAt(r, 0))) {
                    table.setRowSelectionInterval(r, r);
                }
            }
        });
        click(d, "OK");
        return listed.toString();
    }

    public static void cancel() throws Exception {
        click(certDialog(), "Cancel");
    }

    /** Reads the message of a message box and presses OK. */
    public static String readMessage() throws Exception {
        // Any shown dialog holding a JOptionPane, other than the login dialog, counts as a message
        // box.
        JDialog d = waitDialog(x -> !"Token Login".equals(x.getTitle())
                && find(x, JOptionPane.class, o -> true) != null);
        String msg = String.valueOf(find(d, JOptionPane.class, o -> true).getMessage());
        click(d, "OK");
        return msg;
    }

    /** Reads the verification dialog and closes it. */
    public static String readVerifyDialog() throws Exception {
        JDialog d = waitDialog(x -> x instanceof VerifyDialog2);
        // The label's text and the text area's text are joined by a newline.
        String text = find(d, JLabel.class, x -> true).getText() + "\n" + find(d, JTextArea.class, x -> true).getText();
        click(d, "Close");
        return text;
    }

    /** The usual login: the PIN, then the alias's row. */
    public static Future<String> login(String alias) {
        return play(() -> {
            typePin(TestCerts.PIN);
            return pick(alias);
        });
    }
}
