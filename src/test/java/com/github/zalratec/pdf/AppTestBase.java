/*
 * Shared Robolectric setup for the app's UI tests. Each test starts with external storage mounted,
 * the shared scan list empty and both storage permissions granted. It writes its own PDFs, then
 * calls launchHome to pass through the splash screen into MainActivity. The row, menu and dialog
 * helpers idle the main looper after each action, so posted work has run before the assertions.
 */
package com.github.zalratec.pdf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.SplashScreenActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.time.Duration;

/** Storage with PDFs in it, the storage permission, and the app started as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected File storage;

    @Before
    public void setUpStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        // The list is static, so without clearing it one test's files would still be listed in the
        // next.
        MyAsyncTask.data.clear();
        // Granted up front, so BaseActivity finds both permissions held and calls
        // onPermissionGranted inside onCreate instead of requesting them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a PDF of the given number of pages. */
    protected static File pdf(File file, int pages) throws Exception {
        // Parent folders such as Download may not exist yet in a fresh storage directory.
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            // Blank pages; the try block closes the document after it is saved.
            for (int i = 0; i < pages; i++) document.addPage(new PDPage());
            document.save(file);
        }
        return file;
    }

    /** Runs the main looper until the activity starts another one, and returns that intent. */
    protected static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Runs up to 500 rounds. Each round advances looper time by 100 ms and sleeps 10 ms of
        // real time so background work can finish, about 50 s of looper time and 5 s of real
        // waiting in all.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        // Returns null when nothing was started, and launchHome then builds MainActivity with a
        // null intent.
        return null;
    }

    /** Starts the launcher activity and follows it to the home screen. */
    protected MainActivity launchHome() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Started with the intent that the splash screen sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(splash)).setup().get();
        // Lets posted work, such as the scan result, reach the screen before the test looks at it.
        idle();
        return main;
    }

    /** The row view at a position of a laid-out list. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling and then idling lays the row out; a position that is not laid out has no view
        // holder.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The name shown by the row at a position of a list. */
    protected static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txt_title_pdf)).getText().toString();
    }

    /** The row of a list that shows the given name. */
    protected static View row(RecyclerView list, String name) {
        idle();
        // Each title call scrolls to its position, so the search lays out every row in turn.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(title(list, i))) return row(list, i);
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens a row's menu and clicks one of its items. */
    protected static void rowMenu(View row, int itemId) {
        // Clicking the row's more icon must show a popup menu, which is read back as the latest
        // one.
        row.findViewById(R.id.img_more_adapter_list_file).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is clicked by calling the popup's listener with it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Types a name into the open name dialog and presses its OK button. */
    protected static void answerNameDialog(String name) {
        // The latest dialog must be a support AlertDialog holding an EditText with the id title.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
