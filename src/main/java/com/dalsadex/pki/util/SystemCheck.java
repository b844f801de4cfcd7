package com.dalsadex.pki.util;

import java.net.URL;
import java.util.Date;

/**
 * Facts about the client machine, and the component's licence: the host names it serves and the
 * date it expires. This build carries no licence, so it serves no host and is always expired.
 */
public class SystemCheck {

    /**
     * Empty, so validateURL returns false for every URL.
     */
    private static final String[] LICENSED_HOSTS = {};
    private static final String EXPIRY_DATE = null;

    public static boolean isOSWindows() {
        // Lower-cased first so the check does not depend on how the platform capitalises its name.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static String getJavaRuntimeVersion() {
        return System.getProperty("java.runtime.version");
    }

    /***
     * @return the licensed host names
     */
    public static String[] getUrls() {
        // A copy, so callers cannot change the licensed list.
        return LICENSED_HOSTS.clone();
    }

    /***
     * @return the licence's expiry date, "dd/MM/yyyy"
     */
    public static String getExpiryDate() {
        return EXPIRY_DATE;
    }

    /***
     * @param serverDate
     * @return true when there is no expiry, the date can't be read or it is past the expiry
     */
    public static boolean isComponentExpired(String serverDate) {
        // Any failure to read either date counts as expired, so an unreadable date never gives
        // access.
        try {
            Date expiry = DateUtility.getDateFromString(EXPIRY_DATE);
            return DateUtility.getDateFromString(serverDate).after(expiry);
        } catch (Exception ex) {
            return true;
        }
    }

    /***
     * @param url
     * @return true only when the URL's host is licensed
     */
    public boolean validateURL(URL url) {
        // A null URL throws NullPointerException only when the list is not empty; with the empty
        // list every URL, null included, gives false.
        for (int i = 0; i < LICENSED_HOSTS.length; i++) {
            if (LICENSED_HOSTS[i].equalsIgnoreCase(url.getHost())) {
                return true;
            }
        }
        return false;
    }
}
