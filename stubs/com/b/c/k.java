package com.b.c;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;

/**
 * Replacement for the shortened document class of the PDF writing library: an OpenPDF Document.
 */
public class k extends Document {
    public k(ao pageSize) {
        super(pageSize);
    }

    public k(ao pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    public void a() {
        open();
    }

    public boolean a(Element element) throws DocumentException {
        return add(element);
    }

    public boolean a(v image) throws DocumentException {
        return add(image.image);
    }

    public void b() {
        close();
    }

    public boolean c() {
        return newPage();
    }

    public ao p() {
        return new ao(getPageSize());
    }
}
