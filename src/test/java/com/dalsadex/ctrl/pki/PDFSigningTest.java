/*
 * Signs a generated three-page PDF through the control with a key on the token. It then reads the
 * result back with the same PDF library and checks that every signature verifies, sits in the
 * requested box, and lies on the requested pages. threePages builds the input, and signedPages
 * collects the page of each signed field and sorts them. The test covers the page spec "A", the
 * single page "2", and a plain-text input that must throw IOException without leaving an output
 * file behind.
 */
package com.dalsadex.ctrl.pki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.Test;

/**
 * PDF signing with the token's key, a visible box on the pages asked for.
 */
public class PDFSigningTest {

    /**
     * Writes one paragraph per page and calls newPage after each one, which gives a temporary PDF
     * with pages 1 to 3.
     */
    private static File threePages() throws Exception {
        File f = File.createTempFile("doc", ".pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        for (int i = 1; i <= 3; i++) {
            doc.add(new Paragraph("Page " + i));
            doc.newPage();
        }
        doc.close();
        return f;
    }

    /** The pages that carry a signature box at (50, 60, 250, 120); every signature verifies. */
    private static int[] signedPages(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        AcroFields fields = reader.getAcroFields();
        List<String> names = fields.getSignedFieldNames();
        int[] pages = new int[names.size()];
        for (int i = 0; i < pages.length; i++) {
            assertTrue(fields.verifySignature(names.get(i)).verify());
            // The array holds the page first, followed by the box's lower-left and upper-right
            // corners. Only the first widget of each field is checked.
            float[] pos = fields.getFieldPositions(names.get(i));
            assertArrayEquals(new float[] {50, 60, 250, 120}, new float[] {pos[1], pos[2], pos[3], pos[4]}, 0.01f);
            pages[i] = (int) pos[0];
        }
        // Sorting makes the result independent of the order in which the signed field names come
        // back.
        Arrays.sort(pages);
        return pages;
    }

    @Test
    public void signsTheBoxOnThePagesAsked() throws Exception {
        TestCerts.logout();
        KeyPair kp = TestCerts.keyPair();
        TestCerts.putOnToken("pdfSigner", kp, TestCerts.cert(kp, "C=IN,CN=PDF Signer", KeyUsage.nonRepudiation));
        PKICtrl ctrl = TokenCertificateTest.newCtrl();
        File src = threePages();
        File all = File.createTempFile("all", ".pdf");
        Future<String> user = User.login("pdfSigner");
        // "A" asks for a box on every page, so three signed fields on pages 1, 2 and 3 are
        // expected.
        assertEquals("success", ctrl.signPDFFile(src.getPath(), all.getPath(), 50, 60, 250, 120, "A", "Approval", "Pune"));
        user.get(30, TimeUnit.SECONDS);
        assertArrayEquals(new int[] {1, 2, 3}, signedPages(all));
        // ISO-8859-1 maps each byte to exactly one char, so PDF names in the raw file can be
        // searched as text.
        String signed = new String(Files.readAllBytes(all.toPath()), "ISO-8859-1");
        assertTrue(signed.contains("Approval"));
        // the box shows only the signature's own text: no "?" (n1) and no "not verified" (n3) layers
        assertFalse(signed.contains("/n1") || signed.contains("/n3"));

        File second = File.createTempFile("second", ".pdf");
        // No player runs for this call. The control is expected to keep the key picked for the
        // first signing, so no dialog opens here.
        assertEquals("success", ctrl.signPDFFile(src.getPath(), second.getPath(), 50, 60, 250, 120, "2", "Approval", "Pune"));
        assertArrayEquals(new int[] {2}, signedPages(second));

        File text = File.createTempFile("notpdf", ".pdf");
        Files.write(text.toPath(), "plain text".getBytes());
        // dest is never created beforehand, so if it exists after the failure, the failed call
        // left output behind.
        File dest = new File(text.getPath() + ".signed.pdf");
        try {
            ctrl.signPDFFile(text.getPath(), dest.getPath(), 50, 60, 250, 120, "A", "Approval", "Pune");
            fail("a text file signed as a PDF");
        } catch (IOException expected) {
            assertFalse(dest.exists());
        }
    }
}
