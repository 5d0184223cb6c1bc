/*
 * Tests SearchActivity as the home screen's search icon opens it. Setup places two PDFs in
 * different folders and launches home. It taps the icon and checks that SearchActivity was started
 * for a result with request code 1111, then builds it from that same intent. The tests cover
 * case-blind filtering, opening and recording a file, the row menu's rename, share and print, and
 * deleting rows. Hiding the screen or pressing back returns RESULT_OK, which must make home redraw
 * its All list.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.PdfActivity;
import com.github.zalratec.pdf.ui.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Job 5: SearchActivity as the home screen's search icon opens it, on two PDFs in storage. */
@Config(shadows = PrintCapture.class)
public class SearchActivityTest extends AppTestBase {
    private File manual, invoice;
    private MainActivity main;
    private Intent searchIntent;
    private SearchActivity search;

    @Before
    public void openSearchFromHome() throws Exception {
        // The two files sit in separate folders so that rename can be checked against each file's
        // own parent.
        manual = pdf(new File(storage, "Download/Manual.pdf"), 1);
        invoice = pdf(new File(storage, "Documents/Invoice.pdf"), 1);
        main = launchHome();
        main.findViewById(R.id.action_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1111, started.requestCode);
        // The captured intent is kept so a result can be delivered against it later and the screen
        // relaunched.
        searchIntent = started.intent;
        search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        // The search list is filled through posted work, so the looper runs before any test reads
        // it.
        idle();
    }

    @Test
    public void typingFiltersByNameIgnoringCaseAndCancelClears() {
        assertEquals(2, shown());
        type("mAnUaL");
        assertEquals(1, shown());
        // Looks up the one remaining row by name.
        row("Manual.pdf");
        type("report");
        assertEquals(0, shown());
        // An empty result swaps in the tv_no_found text.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_found).getVisibility());

        search.findViewById(R.id.img_cancel_search).performClick();
        idle();
        // Cancel must empty the search box and show both files again.
        assertEquals("", ((EditText) search.findViewById(R.id.edtSearch)).getText().toString());
        assertEquals(2, shown());
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_found).getVisibility());
    }

    @Test
    public void tappingRowOpensPdfAndRecordsIt() {
        type("invoice");
        // The click goes to the row's parent_adapter_list_pdf view, which holds the click handler.
        row("Invoice.pdf").findViewById(R.id.parent_adapter_list_pdf).performClick();
        Intent view = shadowOf(search).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(invoice.getAbsolutePath(), view.getData().getPath());
        String recent = search.getSharedPreferences("my_data", Context.MODE_PRIVATE).getString("paTH", "");
        // The "paTH" entry in "my_data" starts empty in each test, so one open leaves exactly "#"
        // followed by the path.
        assertEquals("#" + invoice.getAbsolutePath(), recent);
    }

    @Test
    public void rowMenuRenamesOnDiskSharesAndPrintsTheFile() throws Exception {
        type("manual");
        // Filtering first leaves Manual.pdf as the only row to act on.
        rowMenu(row("Manual.pdf"), R.id.action_popup_rename);
        answerNameDialog("Guide");
        File guide = new File(manual.getParentFile(), "Guide.pdf");
        assertTrue(guide.exists());
        assertFalse(manual.exists());

        rowMenu(row("Guide.pdf"), R.id.action_popup_share);
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(guide), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(row("Guide.pdf"), R.id.action_popup_print);
        // Printing copies Guide.pdf byte for byte, and once the file is deleted the stale row's
        // print reports a failure.
        assertArrayEquals(Files.readAllBytes(guide.toPath()), PrintCapture.write(new File(storage, "spool.pdf")));
        assertTrue(guide.delete());
        rowMenu(row("Guide.pdf"), R.id.action_popup_print);
        assertTrue(PrintCapture.run(new File(storage, "spool.pdf")).startsWith("failed"));
    }

    @Test
    public void deleteLeavesAllListAndHideOrBackRefreshHome() {
        RecyclerView all = main.findViewById(R.id.rv_fragment_all);
        assertEquals(2, all.getChildCount());
        final boolean[] redrawn = {false};
        // onChanged fires only for a whole-list change, so it records that home's adapter was
        // fully refreshed.
        all.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });

        type("invoice");
        rowMenu(row("Invoice.pdf"), R.id.action_popup_delete);
        assertFalse(invoice.exists());
        assertEquals(0, shown());
        // The static MyAsyncTask.data list must be left with only the manual's entry.
        assertEquals(1, MyAsyncTask.data.size());
        assertEquals(manual.getAbsolutePath(), MyAsyncTask.data.get(0).getPath());

        search.findViewById(R.id.img_hide_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Robolectric does not deliver activity results by itself, so the result is handed to home
        // against the original intent.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle();
        assertTrue(redrawn[0]);
        // After the refresh, home shows only the file that was not deleted.
        assertEquals(1, all.getChildCount());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        // Back on a new search screen must also finish it with RESULT_OK.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void afterDeleteTheRowBelowRenamesItsOwnFile() {
        RecyclerView list = search.findViewById(R.id.rv_fragment_search);
        // The list order is not fixed, so the test finds out which file is in row 0 first.
        boolean manualFirst = title(list, 0).equals("Manual.pdf");
        File first = manualFirst ? manual : invoice, below = manualFirst ? invoice : manual;
        rowMenu(row(list, 0), R.id.action_popup_delete);
        idle();
        assertFalse(first.exists());

        // After the delete, row 0 holds the other file, and its rename must act on that file and
        // not on the deleted one.
        rowMenu(row(list, 0), R.id.action_popup_rename);
        answerNameDialog("Kept");
        assertTrue(new File(below.getParentFile(), "Kept.pdf").exists());
        assertFalse(below.exists());
    }

    private void type(String text) {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(text);
        idle();
    }

    private int shown() {
        return ((RecyclerView) search.findViewById(R.id.rv_fragment_search)).getAdapter().getItemCount();
    }

    private View row(String name) {
        return row((RecyclerView) search.findViewById(R.id.rv_fragment_search), name);
    }
}
