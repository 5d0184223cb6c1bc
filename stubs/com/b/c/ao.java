package com.b.c;

import com.lowagie.text.Rectangle;

/**
 * Replacement for the shortened page rectangle of the PDF writing library: an OpenPDF Rectangle.
 */
public class ao extends Rectangle {
    public ao(Rectangle rectangle) {
        super(rectangle);
    }

    public float ar() {
        return getWidth();
    }

    public float au() {
        return getHeight();
    }

    public ao ax() {
        return new ao(rotate());
    }
}
