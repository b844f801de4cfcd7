/*
 * Holds a single class declaration whose body is empty, defining no state or operations.
 */
package com.dalsadex.pki.util;

public class PDFSigningServiceAllPages {

}
