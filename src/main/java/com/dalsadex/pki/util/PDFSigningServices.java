/*
 * Signs a PDF with PKCS#7 signatures that PdfPKCS7 builds from the given key, chain and CRLs.
 * getPagesToShowSign turns the page request into page numbers, and signPDF runs one signing pass
 * per page. Each pass reads the bytes produced by the previous one and appends an incremental
 * update, so earlier signatures keep covering their byte ranges. The output file is written only
 * after every pass succeeds.
 */
package com.dalsadex.pki.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

/**
 * Signs PDF files (adbe.pkcs7.detached, SHA-256), one visible signature per page asked for.
 */
public class PDFSigningServices {

    /**
     * @param total number of pages in the document
     * @param pages "A" for all pages, else page numbers separated by commas
     * @return the page numbers within 1..total, in the order given
     */
    public static int[] getPagesToShowSign(int total, String pages) {
        // Example with total 5: "a" gives [1, 2, 3, 4, 5], and "1, 3,x,9" gives [1, 3], printing
        // that "x" was ignored and dropping 9 silently. Duplicates are kept, so "2,2" signs page 2
        // twice.
        if (pages == null) {
            return new int[0];
        }
        if (pages.trim().equalsIgnoreCase("A")) {
            int[] all = new int[Math.max(total, 0)];
            for (int i = 0; i < all.length; i++) {
                all[i] = i + 1;
            }
            return all;
        }
        List<Integer> list = new ArrayList<>();
        for (String item : pages.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            try {
                int p = Integer.parseInt(item.trim());
                if (p >= 1 && p <= total) {
                    list.add(p);
                }
            } catch (NumberFormatException ex) {
                System.out.println("Page ignored: " + item);
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Signs src into dest, once per page of signOnPages (incremental updates, so each signature
     * stays valid); the signature is computed by the provider named provider.
     *
     * @return 200 when dest holds the signed PDF, 500 otherwise
     */
    public static int signPDF(PrivateKey key, Certificate[] chain, String provider, String src, String dest,
            boolean visible, int llx, int lly, int urx, int ury, String signOnPages, CRL[] crls, String reason,
            String location) {
        try {
            byte[] pdf = Files.readAllBytes(Paths.get(src));
            int total = new PdfReader(pdf).getNumberOfPages();
            int[] pages = getPagesToShowSign(total, signOnPages);
            // Also covers a null page list and a document with no pages; dest is not written.
            if (pages.length == 0) {
                System.out.println("No page to sign in " + total + " pages for: " + signOnPages);
                return 500;
            }
            // room for the PKCS#7 blob: signature, certificates and CRLs
            int csize = 8192;
            // Example: certificates of 1200 and 1000 bytes and no CRLs give a csize of 10392
            // bytes.
            for (Certificate c : chain) {
                csize += c.getEncoded().length;
            }
            for (int i = 0; crls != null && i < crls.length; i++) {
                csize += crls[i] instanceof X509CRL ? ((X509CRL) crls[i]).getEncoded().length : 0;
            }
            // An empty chain makes chain[0] throw, which ends in the 500 return.
            String name = PdfPKCS7.getSubjectFields((X509Certificate) chain[0]).getField("CN");
            // an invisible signature is made once
            int[] steps = visible ? pages : new int[] {0};
            for (int page : steps) {
                PdfReader reader = new PdfReader(pdf);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The final true opens the stamper in append mode, which makes each pass an
                // incremental update; '\0' keeps the document's PDF version.
                PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
                PdfSignatureAppearance sap = stamper.getSignatureAppearance();
                Calendar cal = Calendar.getInstance();
                // No private key is given here; the signature bytes are made below with key and
                // provider and put into the document by close.
                sap.setCrypto(null, chain, crls, PdfSignatureAppearance.SELF_SIGNED);
                sap.setSignDate(cal);
                sap.setReason(reason);
                sap.setLocation(location);
                sap.setAcro6Layers(true);
                if (visible) {
                    sap.setVisibleSignature(new Rectangle(llx, lly, urx, ury), page, null);
                }
                PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
                dic.setDate(new PdfDate(cal));
                if (name != null) {
                    dic.setName(name);
                }
                if (reason != null) {
                    dic.setReason(reason);
                }
                if (location != null) {
                    dic.setLocation(location);
                }
                sap.setCryptoDictionary(dic);
                HashMap<PdfName, Integer> exc = new HashMap<>();
                // Contents is written as a hex string of two characters per byte plus the angle
                // brackets, so 10392 bytes reserve 20786 characters.
                exc.put(PdfName.CONTENTS, csize * 2 + 2);
                // preClose fixes the layout and the signed byte ranges, which leave out only the
                // reserved Contents area.
                sap.preClose(exc);

                // hash the signed byte ranges, then sign the attributes through the key's provider
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                InputStream data = sap.getRangeStream();
                byte[] buf = new byte[8192];
                for (int n; (n = data.read(buf)) > 0;) {
                    md.update(buf, 0, n);
                }
                byte[] hash = md.digest();
                PdfPKCS7 sgn = new PdfPKCS7(key, chain, crls, "SHA256", provider, false);
                // The SHA-256 of the ranges goes into the signed attributes, and those attribute
                // bytes, not the document, are what the key signs.
                byte[] attr = sgn.getAuthenticatedAttributeBytes(hash, cal, null);
                sgn.update(attr, 0, attr.length);
                byte[] encoded = sgn.getEncodedPKCS7(hash, cal);
                // A blob larger than the reserve would not fit the placeholder; the exception
                // reaches the outer catch, which returns 500.
                if (encoded.length > csize) {
                    throw new IllegalStateException("Signature too large: " + encoded.length + " > " + csize);
                }
                byte[] contents = new byte[csize];
                // The blob is zero-padded to exactly csize bytes so that its hex form fills the
                // reserved space.
                System.arraycopy(encoded, 0, contents, 0, encoded.length);
                PdfDictionary dic2 = new PdfDictionary();
                dic2.put(PdfName.CONTENTS, new PdfString(contents).setHexWriting(true));
                sap.close(dic2);
                reader.close();
                // The next pass reads this signed output, so each new signature is appended after
                // the ones before it.
                pdf = out.toByteArray();
                System.out.println("Signed " + (visible ? "page " + page : "invisibly") + ": " + src);
            }
            Files.write(Paths.get(dest), pdf);
            return 200;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 500;
        }
    }
}
