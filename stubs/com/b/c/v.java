package com.b.c;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.IOException;

/**
 * Replacement for the shortened image of the PDF writing library: wraps an OpenPDF Image.
 */
public class v {
    final Image image;

    private v(Image image) {
        this.image = image;
    }

    public static v a(String path) throws BadElementException, IOException {
        return new v(Image.getInstance(path));
    }

    public void f(float degrees) {
        image.setRotationDegrees(degrees);
    }

    /** Sets the image's own width and height, before its rotation. */
    public void b(float width, float height) {
        image.scaleAbsolute(width, height);
    }

    public void a(float x, float y) {
        image.setAbsolutePosition(x, y);
    }

    public float s() {
        return image.getScaledWidth();
    }

    public float t() {
        return image.getScaledHeight();
    }

    public void g(int border) {
        image.setBorder(border);
    }

    public void x(float borderWidth) {
        image.setBorderWidth(borderWidth);
    }
}
