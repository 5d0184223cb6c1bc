/*
 * Robolectric tests of the home screen reached through the splash screen. They cover its tabs,
 * toolbar icons, banner and new-PDF button, the settings popup's entries, the promotion shown on
 * resume, the back-key dialogs and the gallery cache cleanup. Other apps are simulated by adding
 * package entries to the shadow package manager, which the screen is expected to consult.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.c.crossapps.CrossAppsDialog;
import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.NewPdfActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Jobs 2, 10, 11 and 12: the home screen, its settings popup, its ads and leaving it. */
public class HomeTest extends AppTestBase {
    /**
     * The package that the upgrade entry points to; once it is installed, that entry is hidden.
     */
    private static final String PRO = "com.example.imagespdfstu";

    /**
     * Makes the package visible to the package manager, so installed-app checks find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void homeHasTabsToolbarIconsBannerAndNewPdfButton() throws Exception {
        MainActivity home = launchHome();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("All", tabs.getTabAt(0).getText().toString());
        assertEquals("Recent", tabs.getTabAt(1).getText().toString());
        for (int id : new int[]{R.id.action_search, R.id.action_setting, R.id.action_ads}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The banner slot must hold exactly one view after start.
        assertEquals(1, ((FrameLayout) home.findViewById(R.id.admob_banner)).getChildCount());

        home.findViewById(R.id.action_ads).performClick();
        idle();
        // The ads icon must show a dialog fragment tagged CrsDialogFragment, checked after idling
        // because fragment transactions commit later.
        assertTrue(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment")).getDialog().isShowing());

        home.findViewById(R.id.fab_home).performClick();
        assertEquals(NewPdfActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The home screen must finish when it opens the new-PDF screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsPopupEntries() throws Exception {
        MainActivity home = launchHome();
        home.findViewById(R.id.action_setting).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Visible while the upgrade package is not installed.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_upgrade_pro).getVisibility());

        popup.findViewById(R.id.layout_share_app).performClick();
        // Each entry starts a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + home.getPackageName()));

        popup.findViewById(R.id.layout_feedback).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(home.getPackageName()));

        popup.findViewById(R.id.layout_rate_app).performClick();
        // The market URI must be the one started, so the store-app attempt is what runs here.
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        popup.findViewById(R.id.layout_upgrade_pro).performClick();
        assertEquals("market://details?id=" + PRO, shadowOf(home).getNextStartedActivity().getDataString());

        popup.findViewById(R.id.layout_new_pdf).performClick();
        assertEquals(NewPdfActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // New PDF must also close the popup.
        assertFalse(popup.isShowing());

        install(PRO);
        home.findViewById(R.id.action_setting).performClick();
        // Reopening the popup after the package is installed must hide the upgrade entry.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.layout_upgrade_pro).getVisibility());
    }

    @Test
    public void promotionOnEveryFourthResumeWhileTheAppIsMissing() throws Exception {
        MainActivity home = launchHome();
        // launchHome counts as the first resume, and three new instances make four.
        Dialog first = ShadowDialog.getLatestDialog();
        for (int resume = 2; resume <= 4; resume++) {
            // Each new instance is set up through resume, and the count carries across instances,
            // so it is kept outside any single activity.
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        Dialog promotion = ShadowDialog.getLatestDialog();
        assertTrue(promotion != first && promotion.isShowing());

        // With this other package installed, four more resumes, up to the eighth, must show no new
        // dialog, so the promotion depends on that package being absent.
        install("com.example.otherapp");
        for (int resume = 5; resume <= 8; resume++) {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        assertTrue(ShadowDialog.getLatestDialog() == promotion);
    }

    @Test
    public void backShowsTheRateDialogThenTheExitDialog() throws Exception {
        MainActivity home = launchHome();
        home.onBackPressed();
        // The first back press shows a platform AlertDialog, and its negative button must still
        // finish the screen.
        android.app.AlertDialog rate = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        // On a fresh instance the back press shows the exit dialog instead, so the first dialog's
        // state outlives the activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        idle();
        // The exit dialog is a CrossAppsDialog fragment found by its tag, and its positive button
        // must finish the screen.
        CrossAppsDialog exit = (CrossAppsDialog) again.getSupportFragmentManager().findFragmentByTag("CrossAppsDialog");
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void galleryCacheIsCleanedWhenHomeIsDestroyed() throws Exception {
        File cached = new File(storage, "GalleryFinal/cache/crop.jpg");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // Setting up and destroying a home screen must delete the files under GalleryFinal/cache
        // in storage.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertFalse(cached.exists());
    }
}
