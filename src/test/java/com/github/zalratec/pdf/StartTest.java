/*
 * Drives SplashScreenActivity under Robolectric and checks what it leaves in the test storage
 * folder and in the Intent it starts. The first test plants PDFs and a text file, then follows the
 * scan through to the list in MainActivity's extras. The second denies the storage permissions,
 * checks the refusal path, then grants them on a fresh activity. The answer helper replays the
 * permission dialog's reply and idles the main looper, so work the activity posted there runs
 * before the assertions.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.SplashScreenActivity;
import com.farshghshapps.reader.pdf.viewer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 1: the launcher asks for storage, makes its folders, scans every root and opens home. */
public class StartTest extends AppTestBase {
    /**
     * Manual.pdf sits two folders deep, so the scan has to descend into subfolders, while
     * notes.txt must be left out of the result.
     */
    @Test
    public void scansStorageForPdfsAndHandsTheListToHome() throws Exception {
        File manual = pdf(new File(storage, "Download/deep/Manual.pdf"), 1);
        new File(storage, "notes.txt").createNewFile();
        File photos = pdf(new File(storage, "Photos.pdf"), 1);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Both folders must exist right after setup, before the started activity is awaited.
        assertTrue(new File(storage, ".SaveDataPDF").isDirectory());
        assertTrue(new File(storage, "Android/data/org.example.pdf").isDirectory());
        Intent home = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The paths are compared as sets, so the order in which the scan visits folders doesn't
        // matter.
        ArrayList<PDF> list = home.getParcelableArrayListExtra("listAllPDFs");
        Set<String> paths = new HashSet<>();
        for (PDF pdf : list) paths.add(pdf.getPath());
        assertEquals(new HashSet<>(Arrays.asList(manual.getAbsolutePath(), photos.getAbsolutePath())), paths);
    }

    @Test
    public void theAppGoesOnOnlyOnceThePermissionIsGranted() {
        // With both permissions denied, the splash requests them at start instead of scanning.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        SplashScreenActivity refused = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only the first requested permission is checked, and it must be WRITE_EXTERNAL_STORAGE,
        // the first entry in PERMISSIONS.
        assertEquals(PERMISSIONS[0], shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        answer(refused, PackageManager.PERMISSION_DENIED);
        assertEquals(refused.getString(R.string.toast_insufficient_permissions), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(storage, ".SaveDataPDF").exists());
        // Exactly one activity is started after a denial, the permission request screen; the null
        // that follows shows MainActivity was not started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(refused).getNextStartedActivity().getAction());
        assertNull(shadowOf(refused).getNextStartedActivity());

        // The application still denies the permissions here, so the granted value handed to
        // onRequestPermissionsResult alone leads to the folder being made.
        SplashScreenActivity granted = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        answer(granted, PackageManager.PERMISSION_GRANTED);
        assertTrue(new File(storage, ".SaveDataPDF").isDirectory());
    }

    /**
     * The order matters: the first check reads index 0, and answer sends one result per entry.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The reply reuses the request code of the activity's last permission request, so this must
     * follow setup; both permissions always get the same result.
     */
    private static void answer(SplashScreenActivity splash, int result) {
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[]{result, result});
        // Three seconds of looper time let delayed posts from the result handler run before the
        // caller checks toasts, folders or started activities.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
