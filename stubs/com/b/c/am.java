package com.b.c;

import com.lowagie.text.Paragraph;

/**
 * Replacement for the shortened paragraph of the PDF writing library: an OpenPDF Paragraph.
 */
public class am extends Paragraph {
    public am(String text, p font) {
        super(text, font);
    }
}
