package com.b.c.h;

import com.b.c.k;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;

/**
 * Replacement for the shortened PDF writer of the PDF writing library: hands on to OpenPDF's
 * PdfWriter.
 */
public class fm {
    public static PdfWriter a(k document, OutputStream outputStream) throws DocumentException {
        return PdfWriter.getInstance(document, outputStream);
    }
}
