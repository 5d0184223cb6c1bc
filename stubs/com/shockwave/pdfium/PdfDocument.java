package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Replacement for Pdfium's document class: a PDFBox document and the file it was read
 * from.
 */
public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;
    final ParcelFileDescriptor fileDescriptor;

    PdfDocument(PDDocument document, ParcelFileDescriptor fileDescriptor) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        this.fileDescriptor = fileDescriptor;
    }
}
