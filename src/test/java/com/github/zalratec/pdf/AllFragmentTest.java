/*
 * Robolectric tests of the All tab. Each test starts from two one-page PDFs, one in Download and
 * one in the storage root. The tests drive the row tap, pull-to-refresh and each item of the row
 * menu, then check the files on disk, the shared scan list, the rows shown and the intents
 * started. Row positions are taken from MyAsyncTask.data, so the tests rely on the list showing
 * rows in that list's order.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.PdfActivity;
import com.github.zalratec.pdf.ui.fragment.AllFragment;
import com.github.zalratec.pdf.ui.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 3: the All tab of the home screen. */
@Config(shadows = PrintCapture.class)
public class AllFragmentTest extends AppTestBase {
    private File manual, invoice;
    private MainActivity home;
    private RecyclerView list;

    @Before
    public void openHome() throws Exception {
        manual = pdf(new File(storage, "Download/Manual.pdf"), 1);
        invoice = pdf(new File(storage, "Invoice.pdf"), 1);
        home = launchHome();
        list = home.findViewById(R.id.rv_fragment_all);
    }

    /**
     * Position of a file in the shared scan list, matched by absolute path; returns -1 when the
     * file is absent.
     */
    private int rowOf(File file) {
        for (int i = 0; i < MyAsyncTask.data.size(); i++) {
            if (MyAsyncTask.data.get(i).getPath().equals(file.getAbsolutePath())) return i;
        }
        return -1;
    }

    @Test
    public void listsEveryPdfAndOpensTheTappedOneRecordingItAsRecent() {
        assertEquals(2, list.getAdapter().getItemCount());
        View row = row(list, rowOf(manual));
        assertEquals("Manual.pdf", ((TextView) row.findViewById(R.id.txt_title_pdf)).getText().toString());
        // The time must start with four digits, a dash, two digits, a dash, two digits and a
        // space; anything may follow.
        assertTrue(((TextView) row.findViewById(R.id.txt_time_create_pdf)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        // Expects the exact byte count followed by " B".
        assertEquals(manual.length() + " B", ((TextView) row.findViewById(R.id.txt_size_pdf)).getText().toString());

        row.performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(manual.getAbsolutePath(), view.getData().getPath());
        // The tap also stores the path, prefixed with #, under the key paTH in the my_data
        // preferences.
        assertEquals("#" + manual.getAbsolutePath(),
                home.getSharedPreferences("my_data", Context.MODE_PRIVATE).getString("paTH", null));
    }

    @Test
    public void pullToRefreshStopsTheSpinner() {
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        swipe.setRefreshing(true);
        swipe.setEnabled(true);
        // Removes the invoice from the shared list only; its file stays on disk, so the count of 1
        // below expects the list to reflect the edited shared data right after onRefresh.
        MyAsyncTask.data.remove(rowOf(invoice));
        ((AllFragment) ((HomeFragment) home.getSupportFragmentManager().getFragments().get(0)).getCurrentFrag(0)).onRefresh();
        assertFalse(swipe.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void renameRefusesBlankTooLongAndTakenNamesThenRenames() {
        // The position is read once, and the renamed entry is expected to stay at the same index.
        int position = rowOf(manual);
        rowMenu(row(list, position), R.id.action_popup_rename);
        answerNameDialog("   ");
        assertEquals(home.getString(R.string.toast_name_not_blank), ShadowToast.getTextOfLatestToast());
        rowMenu(row(list, position), R.id.action_popup_rename);
        // A run of 101 'a' characters: the new char array starts as NULs, and replace turns them
        // into letters.
        answerNameDialog(new String(new char[101]).replace('\0', 'a'));
        assertEquals(home.getString(R.string.file_name_too_long), ShadowToast.getTextOfLatestToast());
        rowMenu(row(list, position), R.id.action_popup_rename);
        // Invoice.pdf lies in the storage root, not in Manual's Download folder, yet the name must
        // count as taken, so the check is expected to look beyond the file's own folder.
        answerNameDialog("Invoice");
        assertEquals(home.getString(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(manual.exists());

        rowMenu(row(list, position), R.id.action_popup_rename);
        // The name is typed without an extension, and .pdf is expected to be added.
        answerNameDialog("Guide");
        File renamed = new File(manual.getParentFile(), "Guide.pdf");
        assertTrue(renamed.exists());
        assertFalse(manual.exists());
        // Both the shared list and the row must show the new name.
        assertEquals("Guide.pdf", MyAsyncTask.data.get(position).getName());
        assertEquals("Guide.pdf", title(list, position));
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() {
        // No dialog is answered, so delete is expected to act straight from the menu click.
        rowMenu(row(list, rowOf(invoice)), R.id.action_popup_delete);
        assertFalse(invoice.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // The entry must leave the shared list as well as the adapter.
        assertEquals(-1, rowOf(invoice));
    }

    @Test
    public void shareSendsTheFile() {
        rowMenu(row(list, rowOf(invoice)), R.id.action_popup_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(invoice), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void printSendsTheFilesBytesAndReportsAGoneFile() throws Exception {
        rowMenu(row(list, rowOf(manual)), R.id.action_popup_print);
        // PrintCapture.write, given the spool file, must return exactly the PDF's bytes.
        assertArrayEquals(Files.readAllBytes(manual.toPath()), PrintCapture.write(new File(storage, "spool.pdf")));

        // The invoice is deleted on disk but stays in the list, so printing its row meets a
        // missing file.
        assertTrue(invoice.delete());
        rowMenu(row(list, rowOf(invoice)), R.id.action_popup_print);
        // PrintCapture.run must then report a result that starts with failed.
        assertTrue(PrintCapture.run(new File(storage, "spool.pdf")).startsWith("failed"));
    }
}
