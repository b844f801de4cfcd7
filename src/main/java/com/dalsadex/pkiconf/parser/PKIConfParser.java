package com.dalsadex.pkiconf.parser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads pkiconf.xml from the classpath: the trusted CAs by their SKI, and the root's SKI.
 */
public class PKIConfParser {

    /**
     * Keys go through plainHex, so lookups must use plainHex too. A duplicate SKI keeps the later
     * name, and a ca with no ski attribute is stored under "".
     */
    private Map caMap = new HashMap();
    private String rootSki = "";

    public PKIConfParser() {
        // A missing resource makes parse throw; the catch leaves the map empty and the root SKI as
        // "".
        try (InputStream in = getClass().getResourceAsStream("/pkiconf.xml")) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // Only the first root element is read.
            Element root = (Element) doc.getElementsByTagName("root").item(0);
            if (root != null) {
                rootSki = plainHex(root.getAttribute("ski"));
            }
            NodeList cas = doc.getElementsByTagName("ca");
            for (int i = 0; i < cas.getLength(); i++) {
                Element ca = (Element) cas.item(i);
                caMap.put(plainHex(ca.getAttribute("ski")), ca.getAttribute("name"));
            }
        } catch (Exception ex) {
            System.out.println("Unable to read pkiconf.xml: " + ex);
        }
    }

    /** hex with no spaces, upper case */
    public static String plainHex(String hex) {
        // "ab cd 12" becomes "ABCD12". A null argument throws NullPointerException.
        return hex.replace(" ", "").toUpperCase();
    }

    /***
     * @return SKI (hex) -> CA name
     */
    public Map getCAMap() {
        return caMap;
    }

    /***
     * @return the root's SKI (hex)
     */
    public String getRootSki() {
        return rootSki;
    }
}
