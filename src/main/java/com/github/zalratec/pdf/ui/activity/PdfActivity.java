/*
 * Opens a PDF read-only with Pdfium and shows it as a vertical list of page images. onCreate opens
 * the document once and keeps it for the activity's life. The adapter asks renderPage for a fresh
 * bitmap on every bind, and onDestroy closes the document. If opening fails, the activity finishes
 * before the list is built.
 */
package com.github.zalratec.pdf.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.farshghshapps.reader.pdf.viewer.R;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;

/**
 * Shows every page of the PDF whose path is the ACTION_VIEW intent's data, each rendered to the
 * screen's width when its row comes into view.
 */
public class PdfActivity extends AppCompatActivity {
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfiumCore = new PdfiumCore(this);
        try {
            // A missing data URI throws here and, like an unreadable file, ends up in the catch
            // below.
            File file = new File(getIntent().getData().getPath());
            pdfDocument = pdfiumCore.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_SHORT).show();
            finish();
            // Returning stops the adapter from being built over a null document.
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_pdf_pages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView page = new ImageView(PdfActivity.this);
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // With the width set to MATCH_PARENT, adjustViewBounds lets the row's height
                // follow the bitmap's aspect ratio.
                page.setAdjustViewBounds(true);
                page.setPadding(0, 8, 0, 8);
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(renderPage(position));
            }

            @Override
            public int getItemCount() {
                return pdfiumCore.getPageCount(pdfDocument);
            }
        });
    }

    private Bitmap renderPage(int pageIndex) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // Keeps the page's aspect ratio using integer math. A 612 × 792 point page on a
        // 1080-pixel-wide screen gives 1080 × 792 / 612 = 1397 pixels high, rounded down.
        int height = width * pdfiumCore.getPageHeightPoint(pdfDocument, pageIndex) / pdfiumCore.getPageWidthPoint(pdfDocument, pageIndex);
        // Allocates a new ARGB bitmap on every bind; at 1080 × 1397 and 4 bytes per pixel that is
        // about 6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            pdfiumCore.openPage(pdfDocument, pageIndex);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, width, height);
        } catch (Exception e) {
            // When rendering fails, the blank bitmap is still returned, so the row shows an empty
            // page.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // The document is null when opening failed, since onCreate finished early.
        if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument);
        super.onDestroy();
    }
}
