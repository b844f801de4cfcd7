/*
 * Opens a file for writing inside AccessController.doPrivileged, so the permission check uses this
 * class's own protection domain rather than every caller on the stack, and any
 * FileNotFoundException raised inside is unwrapped and rethrown.
 */
package com.dalsadex.pki.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * File access run with the component's own rights.
 */
public class PrivilagedFunctions {

    public static FileOutputStream getFileOutputStream(final String fileName) throws FileNotFoundException {
        try {
            return (FileOutputStream) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws FileNotFoundException {
                    return new FileOutputStream(fileName);
                }
            });
        } catch (PrivilegedActionException ex) {
            // run declares only FileNotFoundException, so the wrapped checked exception is always
            // that type and the cast holds.
            throw (FileNotFoundException) ex.getException();
        }
    }
}
