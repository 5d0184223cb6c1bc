/*
 * Robolectric tests that drive NewPdfActivity's image and text tabs all the way through. Images
 * are real pixel files registered in the host MediaStore. They are picked through the tab's list
 * dialog and named through the name dialog, and the written PDF is then reopened with PDFBox so
 * its drawing matrix can be checked. Row menus are exercised through PrintCapture, whose output is
 * compared byte for byte with the listed file. Image PDFs are written while a progress dialog
 * shows, so those tests poll the main looper until the file exists and the dialog closes. Storage,
 * idle, row, rowMenu, pdf and answerNameDialog are inherited from AppTestBase.
 */
package com.github.zalratec.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.NewPdfActivity;
import com.github.zalratec.pdf.ui.activity.SplashScreenActivity;
import com.github.zalratec.pdf.ui.fragment.NewTextPdfFragment;
import com.lowagie.text.pdf.BaseFont;

import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 7-9: NewPdfActivity, its image PDF tab and its text PDF tab. */
// LEGACY works with or without --add-opens java.base/java.io in the surefire argLine (NATIVE decodeFile needs it)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {PrintCapture.class, NewPdfTest.MediaBitmaps.class})
public class NewPdfTest extends AppTestBase {

    /** The host's MediaStore gives every picture as 100x100; this one decodes the file, as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // Decodes the file at the URI's path, so the app sees each picture's real pixel size.
            // With the @Before setting, unreadable data gives a null bitmap.
            return BitmapFactory.decodeFile(uri.getPath());
        }
    }

    @Before
    public void undecodableImagesFail() {
        // With invalid data refused, decoding the text-filled x.jpg yields null instead of a
        // placeholder bitmap, and the unreadable-image test relies on that.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap, no size
    }

    @Test
    public void newPdfScreenHasBothTabsAndBackStartsHome() {
        NewPdfActivity activity = Robolectric.buildActivity(NewPdfActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs_new_pdf);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Image PDF", tabs.getTabAt(0).getText().toString());
        assertEquals("Text PDF", tabs.getTabAt(1).getText().toString());
        // recreate() rebuilds the activity from saved state, and the text tab's fragment must
        // still be returned for index 1 afterwards.
        NewPdfActivity restored = Robolectric.buildActivity(NewPdfActivity.class).setup().recreate().get();
        assertTrue("pages found after a restore", restored.getCurrentFrag(1) instanceof NewTextPdfFragment);

        // Back must start MainActivity and finish this screen, rather than only closing it.
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedImagesBecomeOneListedPdfThatPrints() throws Exception {
        // wide is 400x200 with no rotation, and turned is 300x100 tagged with an EXIF 90 degree
        // rotation.
        File wide = image("wide.jpg", 400, 200, 0);
        File turned = image("turned.jpg", 300, 100, ExifInterface.ORIENTATION_ROTATE_90);
        File big = image("big.png", 50, 50, 0);
        // setLength pads big.png to 11 MiB so that the size check rejects it with a toast, which
        // leaves two pages in the PDF.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(11 * 1024 * 1024); }
        View page = openTab(0);

        pick(page.findViewById(R.id.img_select_image), wide, turned, big);
        assertTrue(ShadowToast.showedToast(text(R.string.image_size_too_large)));
        answerNameDialog("Holiday");
        File pdf = awaitImagePdf("Holiday");
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertEquals(2, doc.getNumberOfPages());
            float[] plain = imageMatrix(doc, 0), rotated = imageMatrix(doc, 1);
            // Index 6 holds the image's pixel width, and only wide.jpg is 400 px wide, so plain
            // and rotated are swapped when the second page holds it.
            if (plain[6] != 400) { float[] t = plain; plain = rotated; rotated = t; } // pages follow the picker's order
            float w = doc.getPage(0).getMediaBox().getWidth(), h = doc.getPage(0).getMediaBox().getHeight();
            // With no rotation, a is the drawn width, which should equal the page width.
            assertEquals("fits the width", w, plain[0], 1);
            // f is the bottom edge and d the drawn height. A 400x200 image scaled to width w is
            // w/2 tall, so f must be about h/2 - w/4 for its middle to sit at h/2.
            assertEquals("centred", h / 2, plain[5] + plain[3] / 2, 1);
            assertEquals("upright image not turned", 0, plain[1], 0.01);
            // A 90 degree turn moves the scale from a into b, so a is near zero and b is large.
            assertTrue("EXIF 90 image turned", Math.abs(rotated[1]) > 1 && Math.abs(rotated[0]) < 0.5);
            assertEquals("turned image fits the height", h, Math.abs(rotated[1]), 1);
        }

        // adapter is static and survives earlier calls, so it is cleared here to prove that this
        // print call set it.
        PrintCapture.adapter = null;
        rowMenu(row((RecyclerView) page.findViewById(R.id.rv_new_image_pdf), "Holiday.pdf"), R.id.action_popup_print);
        assertNotNull("print job started", PrintCapture.adapter);
        // Writing the captured job to a spool file must give exactly the PDF's bytes.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), PrintCapture.write(new File(storage, "spool.pdf")));
    }

    @Test
    public void cancelledNamingLeavesNoImagesForTheNextPdf() throws Exception {
        File wide = image("wide.jpg", 400, 200, 0);
        File narrow = image("narrow.jpg", 120, 200, 0);
        View page = openTab(0);
        pick(page.findViewById(R.id.img_select_image), wide);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The support dialog posts its button clicks, so the looper is run before the next pick.
        idle();

        pick(page.findViewById(R.id.img_select_image), narrow);
        answerNameDialog("Second");
        try (PDDocument doc = PDDocument.load(awaitImagePdf("Second"))) {
            assertEquals(1, doc.getNumberOfPages());
            // A single 120 px wide page shows that wide.jpg from the cancelled round was not
            // carried over.
            assertEquals(120, imageMatrix(doc, 0)[6], 0);
        }
    }

    @Test
    public void folderThatCannotBeMadeIsReported() throws Exception {
        File wide = image("wide.jpg", 400, 200, 0);
        View page = openTab(0);
        pick(page.findViewById(R.id.img_select_image), wide);
        // The storage root is switched after picking and before naming, so the folder step runs
        // against a root that does not exist on disk.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "gone/card").toPath());
        answerNameDialog("Lost");
        // Waits at most 500 x 20 ms, about ten seconds, for the background work to close the
        // progress dialog.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse("progress dialog gone", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.error_create_folder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noImagesIsReportedAndUnreadableImageStopsBatch() throws Exception {
        View page = openTab(0);
        // Pressing create with nothing picked must only toast open_gallery_fail.
        page.findViewById(R.id.btn_create_img_pdf).performClick();
        assertEquals(text(R.string.open_gallery_fail), ShadowToast.getTextOfLatestToast());

        File good = image("good.jpg", 100, 100, 0);
        // Registers a media entry whose file holds plain text, so it cannot be decoded.
        File bad = mediaFile("x.jpg");
        Files.write(bad.toPath(), "not an image".getBytes());
        pick(page.findViewById(R.id.img_select_image), good, bad);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast must name the failing file's path after the standard message.
        assertTrue(toast, toast.startsWith(text(R.string.toast_create_pdf_cannot_load_file)) && toast.contains(bad.getPath()));
        String[] written = new File(storage, ".SaveDataPDF").list();
        // The folder is either never made or left empty, so the readable good.jpg is not written
        // on its own either.
        assertTrue("no PDF written", written == null || written.length == 0);
    }

    @Test
    public void typedTextBecomesListedPdfAndEmptyTextIsRefused() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup(); // makes the app's folders
        View page = openTab(1);
        // Text PDFs go under the app's Android/data folder, while mine is a same-named file at the
        // storage root that must stay untouched.
        File pdf = new File(storage, "Android/data/org.example.pdf/Notes.pdf");
        File mine = new File(storage, "Notes.pdf");
        Files.write(mine.toPath(), "my own file".getBytes());

        page.findViewById(R.id.btn_create_txt_pdf).performClick();
        // The snackbar is shown through posted work, so the looper runs before its text is read.
        idle();
        TextView snackbar = page.getRootView().findViewById(R.id.snackbar_text);
        assertEquals(text(R.string.toast_noText), snackbar.getText().toString());
        // Empty text must be refused before any file is written.
        assertFalse(pdf.exists());

        ((EditText) page.findViewById(R.id.edt_writing_pdf)).setText("Hello from the text tab");
        page.findViewById(R.id.btn_create_txt_pdf).performClick();
        answerNameDialog("Notes");
        try (PDDocument doc = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(doc).contains("Hello from the text tab"));
            PDResources res = doc.getPage(0).getResources();
            String font = res.getFont(res.getFontNames().iterator().next()).getName();
            String bundled = BaseFont.createFont("assets/fonts/vuArial.ttf", "Identity-H", true).getPostscriptFontName();
            // An embedded font subset is named with a tag and '+' before the PostScript name, so
            // either form counts as the bundled font.
            assertTrue(font + " is " + bundled, font.endsWith("+" + bundled) || font.equals(bundled));
        }
        // The new PDF is looked up by name in the text tab's list.
        row((RecyclerView) page.findViewById(R.id.rv_new_txt_pdf), "Notes.pdf");
        assertEquals("my own file", new String(Files.readAllBytes(mine.toPath())));

        ((EditText) page.findViewById(R.id.edt_writing_pdf)).setText("Second try");
        page.findViewById(R.id.btn_create_txt_pdf).performClick();
        answerNameDialog("Notes");
        // Naming a second PDF Notes must be refused as an existing name.
        assertEquals(text(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        // The typed text is kept after a refused name, so the user can pick another.
        assertEquals("text kept", "Second try", ((EditText) page.findViewById(R.id.edt_writing_pdf)).getText().toString());
    }

    @Test
    public void imageAndTextListsOpenRenameShareDeleteAndPrint() throws Exception {
        // Each tab is run against its own folder, which rowActions fills before opening the tab.
        rowActions(0, R.id.rv_new_image_pdf, new File(storage, ".SaveDataPDF"));
        rowActions(1, R.id.rv_new_txt_pdf, new File(storage, "Android/data/org.example.pdf"));
    }

    /** The row actions of a tab's list, on two PDFs in its folder. */
    private void rowActions(int tab, int listId, File folder) throws Exception {
        // A has one page and B two, so the two files differ in content.
        File a = pdf(new File(folder, "A.pdf"), 1), b = pdf(new File(folder, "B.pdf"), 2);
        View page = openTab(tab);
        NewPdfActivity activity = (NewPdfActivity) page.getContext();
        RecyclerView list = page.findViewById(listId);

        row(list, "A.pdf").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping a row opens a VIEW intent whose data path is the file's absolute path.
        assertEquals(a.getAbsolutePath(), view.getData().getPath());

        rowMenu(row(list, "A.pdf"), R.id.action_popup_rename);
        answerNameDialog("C");
        File c = new File(folder, "C.pdf");
        // Renaming moves the file on disk within the same folder.
        assertTrue(c.exists() && !a.exists());

        rowMenu(row(list, "C.pdf"), R.id.action_popup_share);
        // Share starts a chooser whose EXTRA_INTENT carries the SEND intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(c), send.getParcelableExtra(Intent.EXTRA_STREAM));

        rowMenu(row(list, "C.pdf"), R.id.action_popup_print);
        // The print output for C must be a byte copy of C.
        assertArrayEquals(Files.readAllBytes(c.toPath()), PrintCapture.write(new File(storage, "spool.pdf")));
        assertTrue(c.delete());
        // The row still lists C after the file is deleted, so this print's write must report a
        // failure.
        rowMenu(row(list, "C.pdf"), R.id.action_popup_print);
        assertTrue(PrintCapture.run(new File(storage, "spool.pdf")).startsWith("failed"));

        rowMenu(row(list, "B.pdf"), R.id.action_popup_delete);
        assertFalse(b.exists());
        // Delete removes B from disk and from the list, leaving only the renamed C.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // --- helpers ---

    private View openTab(int index) {
        // Every call builds a fresh activity, so a test that opens a tab twice gets two separate
        // screens.
        NewPdfActivity activity = Robolectric.buildActivity(NewPdfActivity.class).setup().get();
        // Runs queued main-looper work so that the tab's fragment has its view before it is
        // returned.
        idle();
        return activity.getCurrentFrag(index).getView();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the picker from the button, checks the listed images of these files and presses OK. */
    private static void pick(View button, File... files) {
        button.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        // Items are matched to files by display name, and each match is clicked once to check it.
        // A file whose name is not listed is simply left out.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            for (File file : files) {
                if (file.getName().equals(items.getAdapter().getItem(i))) items.performItemClick(null, i, i);
            }
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(); // the support dialog posts its button clicks
    }

    /** Waits for the image PDF of that name to be written and its progress dialog to go. */
    private File awaitImagePdf(String name) throws InterruptedException {
        File pdf = new File(storage, ".SaveDataPDF/" + name + ".pdf");
        // Loops until the file exists and the progress dialog is gone, for at most about ten
        // seconds.
        for (int i = 0; i < 500 && (!pdf.exists() || ShadowDialog.getLatestDialog().isShowing()); i++) {
            idle();
            Thread.sleep(20);
        }
        // Only the dialog is asserted here, so a missing file shows up later when PDDocument.load
        // fails.
        assertFalse("progress dialog gone", ShadowDialog.getLatestDialog().isShowing());
        return pdf;
    }

    /** Adds an image entry to the device's MediaStore (the host's media provider); returns its file. */
    private static File mediaFile(String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // With RELATIVE_PATH set, the provider chooses the file location itself, and the DATA
        // column query below reads it back.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            // The parent directory is created so that ImageIO and later writes can create the
            // file.
            file.getParentFile().mkdirs();
            return file;
        }
    }

    private static File image(String name, int w, int h, int exifOrientation) throws Exception {
        File file = mediaFile(name);
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // An all-black RGB picture in the format named by the extension, PNG or JPEG.
        ImageIO.write(picture, file.getName().endsWith(".png") ? "png" : "jpg", file);
        // The orientation tag is written only when it is non-zero, into the file just saved.
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The a b c d e f operands of the last "cm" before the page's image is drawn, and its pixel width. */
    private static float[] imageMatrix(PDDocument doc, int page) throws Exception {
        PDFStreamParser parser = new PDFStreamParser(doc.getPage(page));
        parser.parse();
        List<Object> operands = new ArrayList<>();
        float[] cm = null;
        // Tokens before an Operator are its operands, and they collect until that Operator is
        // reached.
        for (Object token : parser.getTokens()) {
            if (!(token instanceof Operator)) { operands.add(token); continue; }
            String op = ((Operator) token).getName();
            if (op.equals("cm")) {
                // Each cm replaces the last one, so the matrix returned is the one in force when
                // Do runs.
                cm = new float[7];
                for (int i = 0; i < 6; i++) cm[i] = ((COSNumber) operands.get(i)).floatValue();
            } else if (op.equals("Do")) {
                // Do names the image XObject, and its pixel width is stored at index 6. For
                // example, 400 0 0 200 0 100 cm /Im1 Do gives {400, 0, 0, 200, 0, 100, 400}.
                cm[6] = ((PDImageXObject) doc.getPage(page).getResources().getXObject((COSName) operands.get(0))).getWidth();
                return cm;
            }
            // Operands belong to one operator only, so they are cleared after each.
            operands.clear();
        }
        throw new AssertionError("no image drawn on page " + page);
    }
}
