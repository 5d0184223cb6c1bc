package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Replacement for the Pdfium renderer: hands on to PDFBox to
 * open a document, give its page count and page sizes (in points) and draw a page into a Bitmap.
 */
public class PdfiumCore {
    /**
     * The context is ignored here; Pdfium's own constructor reads the screen density from it.
     */
    public PdfiumCore(Context context) {
    }

    /** Opens the document read from the descriptor, closing the descriptor when it can't. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try {
            return new PdfDocument(PDDocument.load(new FileInputStream(fd.getFileDescriptor())), fd);
        } catch (IOException e) {
            fd.close();
            throw e;
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Opens the page, failing when the document has no such page. */
    public void openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
    }

    /** Page width as shown, that is after the page's own rotation. */
    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
    }

    /** Page height as shown, that is after the page's own rotation. */
    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        return (int) (page.getRotation() % 180 == 0 ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
    }

    /** Draws the page, scaled to drawWidth x drawHeight, into the bitmap at (startX, startY). */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawWidth, int drawHeight)
            throws IOException {
        BufferedImage image = new BufferedImage(drawWidth, drawHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, drawWidth, drawHeight);
        graphics.scale(drawWidth / (float) getPageWidthPoint(doc, pageIndex), drawHeight / (float) getPageHeightPoint(doc, pageIndex));
        doc.renderer.renderPageToGraphics(pageIndex, graphics);
        graphics.dispose();
        int width = Math.min(drawWidth, bitmap.getWidth() - startX);
        int height = Math.min(drawHeight, bitmap.getHeight() - startY);
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
    }

    /** Closes the document and the file it was read from. */
    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
            doc.fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
