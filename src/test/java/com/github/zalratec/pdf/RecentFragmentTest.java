/*
 * Tests the Recent tab of MainActivity. Files are recorded either by tapping them in the All tab
 * or by calling PDFUtil.updateRecent directly. They must be listed newest first, capped at ten,
 * with a reopened file moved to the top. An empty history must show tv_no_recent and hide the
 * list. Each test launches home before it opens files, and it only selects the Recent tab
 * afterwards, so the tab shows the history recorded so far.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.PdfActivity;
import com.github.zalratec.pdf.ui.utils.PDFUtil;

import org.junit.Test;

import java.io.File;

/** Job 4: the Recent tab, filled from the "my_data" preferences by PDFUtil.updateRecent. */
public class RecentFragmentTest extends AppTestBase {
    /**
     * Set at the start of each test, because showRecentTab and open both depend on it.
     */
    private MainActivity home;

    private RecyclerView showRecentTab() {
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Selecting tab 1 makes the Recent fragment refresh, and the looper runs that work before
        // the list is read.
        tabs.getTabAt(1).select();
        idle();
        return home.findViewById(R.id.rv_fragment_recent);
    }

    @Test
    public void openedFilesAreListedNewestFirstAndOpenOnTap() throws Exception {
        File a = pdf(new File(storage, "A.pdf"), 1);
        // The name holds a '#', so it must be listed and reopened with its full path intact.
        File b = pdf(new File(storage, "C# notes.pdf"), 1); // '#' also joins the stored entries
        home = launchHome();
        RecyclerView all = home.findViewById(R.id.rv_fragment_all);
        // The All tab's order is not fixed, so titles are read after the taps to know which file
        // was opened first.
        for (int i = 0; i < 2; i++) row(all, i).performClick();
        String firstOpened = title(all, 0);
        String lastOpened = title(all, 1);

        RecyclerView recent = showRecentTab();
        assertEquals(2, recent.getAdapter().getItemCount());
        // The later tap must be listed first.
        assertEquals(lastOpened, title(recent, 0));
        assertEquals(firstOpened, title(recent, 1));

        // The taps above also started activities, so they are cleared to leave only the Recent
        // tap's intent.
        shadowOf(home).clearNextStartedActivities();
        row(recent, b.getName()).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void emptyRecentListShowsItsTextAfterARefresh() throws Exception {
        home = launchHome();
        showRecentTab();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_recent).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rv_fragment_recent).getVisibility());
    }

    @Test
    public void reopeningMovesAFileToTheTopAndTheListKeepsTen() throws Exception {
        File[] files = new File[11];
        for (int i = 0; i < files.length; i++) files[i] = pdf(new File(storage, "F" + i + ".pdf"), 1);
        home = launchHome();
        // After F0 to F10 are recorded, the ten newest are F10 down to F1. Reopening F3 gives F3,
        // F10, F9 ... F4, F2, F1, which is still ten entries, with F0 gone.
        for (File file : files) open(file);
        open(files[3]);

        RecyclerView recent = showRecentTab();
        assertEquals(10, recent.getAdapter().getItemCount());
        assertEquals("F3.pdf", title(recent, 0));
        assertEquals("F10.pdf", title(recent, 1));
        for (int i = 0; i < 10; i++) assertNotEquals("F0.pdf", title(recent, i));
    }

    private void open(File file) {
        // The date and size strings are fixed, and only the path and name matter to these asserts.
        PDFUtil.updateRecent(home, file.getAbsolutePath(), file.getName(), "2026-01-01 00:00:00", "1 KB");
    }
}
