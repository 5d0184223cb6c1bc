package com.b.c.h;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

/**
 * Replacement for the shortened base font of the PDF writing library: wraps an OpenPDF BaseFont,
 * which finds a font file on the class path as well as on disk.
 */
public class p {
    public final BaseFont baseFont;

    private p(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public static p a(String name, String encoding, boolean embedded) throws DocumentException, IOException {
        return new p(BaseFont.createFont(name, encoding, embedded));
    }
}
