package com.b.c;

import com.lowagie.text.PageSize;

/**
 * Replacement for the shortened page sizes of the PDF writing library: hands on to OpenPDF's
 * PageSize.
 */
public class al {
    public static final ao k = new ao(PageSize.A4);
}
