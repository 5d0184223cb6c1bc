/*
 * Robolectric shadow of PrintManager. Its print stores the adapter the app hands over instead of
 * starting a job, then write or run drive that adapter's onLayout and onWrite into a file, as the
 * print framework would. The adapter sits in a static field, so tests clear it before printing
 * when they need to tell a new capture from an older one.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

/** Stands in for the print framework: keeps the adapter handed to PrintManager.print. */
@Implements(PrintManager.class)
public class PrintCapture {
    /**
     * Holds the last adapter passed to print, shared by every test and instance.
     */
    public static PrintDocumentAdapter adapter;

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) {
        PrintCapture.adapter = adapter;
        return null;
    }

    /** Lays out and writes the captured job as the framework would; returns the bytes. */
    public static byte[] write(File out) throws Exception {
        assertNull("write failed", run(out));
        return Files.readAllBytes(out.toPath());
    }

    /** Lays out and writes the captured job; returns the failure it reports, or null once written. */
    public static String run(File out) throws Exception {
        // The anonymous callbacks can only capture effectively final locals, so one-element arrays
        // carry their results out.
        final boolean[] laidOut = new boolean[1];
        // The value stays "no result" if neither write callback fires, so run returns non-null and
        // write fails.
        final String[] result = {"no result"};
        // Layout is given no previous attributes, default attributes built with no settings, and
        // no extras bundle.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { laidOut[0] = true; }
                }, null);
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE)) {
            // result is read as soon as onWrite returns and the descriptor closes, so only a
            // result reported synchronously is seen.
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override public void onWriteFinished(PageRange[] pages) { result[0] = null; }
                        @Override public void onWriteFailed(CharSequence error) { result[0] = "failed: " + error; }
                    });
        }
        // onWrite must come after a finished layout, as the framework requires.
        assertTrue("laid out", laidOut[0]);
        return result[0];
    }
}
