/*
 * Tests PdfActivity opened by a VIEW intent whose data is a bare absolute path. A three-page file
 * must list three pages, each rendered to the screen's pixel width. An unreadable or missing file
 * must toast cannot_open_document and finish the activity.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.ui.activity.PdfActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 6: PdfActivity opened with ACTION_VIEW on a file path, as a list tap opens it. */
public class PdfActivityTest extends AppTestBase {

    @Test
    public void showsEveryPageAtScreenWidth() throws Exception {
        // The pdf helper writes a three-page file under Download.
        File file = pdf(new File(storage, "Download/Three.pdf"), 3);
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, view(file)).setup().get();
        // Pages are rendered through posted work, so the looper runs before the list is read.
        idle();

        RecyclerView pages = activity.findViewById(R.id.rv_pdf_pages);
        assertEquals(3, pages.getAdapter().getItemCount());
        // The first laid-out child is the first page's ImageView.
        ImageView first = (ImageView) pages.getChildAt(0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void unreadableOrMissingFileIsReported() throws Exception {
        // storage is created here because bad.pdf is written straight into it.
        storage.mkdirs();
        File bad = new File(storage, "bad.pdf");
        Files.write(bad.toPath(), "just text".getBytes());
        for (File file : new File[]{bad, new File(storage, "missing.pdf")}) {
            // The toast record is cleared each round so that each file's own toast is the one
            // checked.
            ShadowToast.reset();
            PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, view(file)).setup().get();
            assertEquals(file.getName(), activity.getString(R.string.cannot_open_document),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(file.getName(), activity.isFinishing());
        }
    }

    private static Intent view(File file) {
        // Uri.parse of a path with no scheme keeps the whole path as getPath().
        return new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse(file.getAbsolutePath()));
    }
}
