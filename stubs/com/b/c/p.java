package com.b.c;

import com.lowagie.text.Font;

/**
 * Replacement for the shortened font of the PDF writing library: an OpenPDF Font.
 */
public class p extends Font {
    public p(com.b.c.h.p baseFont, float size) {
        super(baseFont.baseFont, size);
    }
}
