/*
 * Finds PDF files by walking storage roots, formats their sizes and times, renders a first-page
 * thumbnail with Pdfium, and keeps a recent-files list in shared preferences. getAllMediaSdcard
 * passes each storage root to getAllFilesOfDir, which appends entries to the list the caller
 * supplies. updateRecent and removeElementOldPath read and rewrite the same four keys in the
 * "my_data" preferences. updateRecent encodes the clicked path with encodeRecent before comparing,
 * and removeElementOldPath expects that encoded form. The other methods wrap MediaStore lookup,
 * scanning and insertion, plus an input filter for file names.
 */
package com.github.zalratec.pdf.ui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;

import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.bean.StorageBean;
import com.github.zalratec.pdf.bean.StorageUtils;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.PdfDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PDFUtil {
    private static final String TAG = PDFUtil.class.getSimpleName();

    /**
     * Walks the tree depth first and appends one PDF entry per matching file to listAllPdf without
     * clearing it, so a caller that reuses the list gets accumulated results. A directory whose
     * listFiles returns null, such as an unreadable one, is skipped silently.
     */
    public static void getAllFilesOfDir(Context context, File directory, ArrayList<PDF> listAllPdf) {
        Flog.d(TAG, "Directory:111122 " + directory.getAbsolutePath() + '\n');
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        getAllFilesOfDir(context, file, listAllPdf);
                    } else {
                        // The suffix test is case-sensitive, so "a.pdf" is collected but "A.PDF"
                        // is not.
                        if (file.getAbsolutePath().endsWith(".pdf")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                                    Locale.getDefault());

                            // The time string uses the device's default locale, for example
                            // "2020-01-31 14:05:09", and the size comes from getReadableFileSize.
                            String _time = simpleDateFormat.format(new Date(file.lastModified()));
                            String _size = getReadableFileSize(file.length());

                            PDF pdf = new PDF();
                            pdf.setName(file.getName());
                            pdf.setPath(file.getAbsolutePath());
                            pdf.setTime(_time);
                            pdf.setSize(_size);

                            Flog.d(TAG, "Tille=" + file.getName());
                            listAllPdf.add(pdf);
                        }
                        Flog.d(TAG, "File: " + file.getAbsolutePath() + "\n");
                    }
                }
            }
        }
    }

    /**
     * Returns without touching the list when StorageUtils reports no storages. Otherwise it scans
     * each storage path in order.
     */
    public static void getAllMediaSdcard(Context context, ArrayList<PDF> listAllPdf) {
        ArrayList<StorageBean> listStorages = StorageUtils.getStorageData(context);
        if (listStorages == null) {
            return;
        }
        int i = 0;
        for (i = 0; i < listStorages.size(); i++) {
            StorageBean storageBean = listStorages.get(i);
            Flog.d(TAG, "bean " + i + ": " + storageBean);

            String sdcard = storageBean.getPath();
            PDFUtil.getAllFilesOfDir(context, new File(sdcard), listAllPdf);
        }
        Flog.d(TAG, "listStorageshhhhhhhhh=" + listStorages.size());
    }

    /**
     * The stream is closed in the finally block even when reading throws. convertStreamToString
     * closes it too, through its reader.
     */
    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret;
        try {
            ret = convertStreamToString(fin);
        } finally {
            fin.close();
        }
        return ret;
    }

    /**
     * Reads with the platform default charset and ends every line with "\n", so "\r\n" endings
     * become "\n" and a final newline is added even if the input had none.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Values up to 1024 bytes are shown in bytes, so 1024 gives "1024 B". Each unit is picked only
     * when the value is above 1024 of the unit below it, and at most one decimal digit is kept.
     */
    public static String getReadableFileSize(long size) {
        float fileSize = size;
        String kb = " B";
        DecimalFormat decimalFormat = new DecimalFormat("###.#");
        if (size > 1024) {
            // This is long division, so fractions of a KB are dropped. For example, 1536 gives 1
            // and then "1 KB". Later divisions are done in float, so 5,242,880 becomes 5120 and
            // then "5 MB".
            fileSize = size / 1024;
            kb = " KB";

            if (fileSize > 1024) {
                fileSize = fileSize / 1024;

                if (fileSize > 1024) {
                    fileSize = fileSize / 1024;
                    kb = " GB";
                } else {
                    kb = " MB";
                }
            }
        }
        return decimalFormat.format(fileSize) + kb;
    }

    /**
     * Renders only page 0, fitted inside widthImage by heighImage and then halved. It returns null
     * if opening or rendering throws.
     */
    public static Bitmap generateImageFromPdf(Context context, Uri pdfPath, int widthImage, int heighImage) {

        int pageNumber = 0;

        int width, height;
        int pgWidth, pgHeight;
        Bitmap bmp;
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        PdfDocument pdfDocument = null;
        try {

            pdfDocument = pdfiumCore.newDocument(context.getContentResolver().openFileDescriptor(pdfPath, "r"));

            pdfiumCore.openPage(pdfDocument, pageNumber);

            pgWidth = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber);
            pgHeight = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber);
            Flog.d(TAG, "1 width=" + pgWidth + "_height=" + pgHeight);
            // A portrait or square page takes the full height and a proportional width. For
            // example, a 612x792 page with heighImage 800 gives 618x800. A landscape page takes
            // the full width instead.
            if (pgWidth <= pgHeight) {
                width = (int) (pgWidth * 1.0f / pgHeight * heighImage);
                height = heighImage;
            } else {
                width = widthImage;
                height = (int) (pgHeight * 1.0f / pgWidth * widthImage);
            }

            // Halving turns 618x800 into 309x400. This keeps the bitmap at a quarter of the fitted
            // area.
            width = (int) (width * 0.5);
            height = (int) (height * 0.5);

            Flog.d(TAG, "2 width=" + width + "_height=" + height);
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bmp, pageNumber, 0, 0, width, height);

            pdfiumCore.closeDocument(pdfDocument);
            return bmp;
        } catch (Exception e) {
            // An opened document is closed, with its file, on failure as well.
            if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument);
            return null;
        }
    }

    /**
     * Recent files are kept as four parallel "#"-joined strings that must stay aligned by index.
     * Every stored string starts with "#", so index 0 after a split is an empty slot. A path or
     * title is stored with its '%' and '#' percent-encoded, so readers Uri.decode it.
     */
    public static void updateRecent(Context context, String onClickPath, String onClickTitle, String onClickTime,
            String onClickSize) {
        // The four keys hold paths, titles, times and sizes. All four must gain or lose an entry
        // together, or the indexes stop lining up.
        SharedPreferences settings = context.getSharedPreferences("my_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String path = settings.getString("paTH", "");
        String title = settings.getString("titLe", "");
        String time = settings.getString("tiMe", "");
        String size = settings.getString("siZe", "");
        // Encoding happens before the comparison below, because stored paths are kept in encoded
        // form.
        onClickPath = encodeRecent(onClickPath);
        onClickTitle = encodeRecent(onClickTitle);

        String[] arrPath = path.split("#");
        String[] arrTitle = title.split("#");
        String[] arrTime = time.split("#");
        String[] arrSize = size.split("#");

        int i;
        String oldPath, oldTitle, oldTime, oldSize;
        int count = 0;
        StringBuilder tmpPath = new StringBuilder();
        StringBuilder tmpTitle = new StringBuilder();
        StringBuilder tmpTime = new StringBuilder();
        StringBuilder tmpSize = new StringBuilder();
        // The loop takes its bound from the path array and indexes the other three arrays with it.
        // An empty store splits into one empty element, so count stays 0 and the new entry is
        // simply appended.
        for (i = 0; i < arrPath.length; i++) {
            oldPath = arrPath[i];
            oldTitle = arrTitle[i];
            oldTime = arrTime[i];
            oldSize = arrSize[i];

            if (oldPath != null && !oldPath.equals("")) {
                File f = new File(Uri.decode(oldPath));
                // An entry whose file no longer exists is left out of both count and the rebuilt
                // lists. It can therefore vanish if the list is rebuilt.
                if (f.exists()) {
                    // When the clicked path is already stored, that entry is moved to the end with
                    // its old title, time and size, and the new values are ignored.
                    if (onClickPath.equals(oldPath)) {
                        removeElementOldPath(context, onClickPath);
                        Flog.d(TAG, "oldPath123=" + path);

                        return;
                    } else {
                        count++;
                        // Index 1 holds the oldest entry. Leaving it out of the rebuilt lists
                        // drops it when the list is full.
                        if (i != 1) {
                            tmpPath.append("#" + oldPath);
                            tmpTitle.append("#" + oldTitle);
                            tmpTime.append("#" + oldTime);
                            tmpSize.append("#" + oldSize);

                            Flog.d(TAG, "tmpTitle=" + tmpTitle);
                        }
                    }
                }
            }
        }
        // Once ten or more stored files still exist, the rebuilt lists replace the stored strings.
        // This drops the oldest entry and any missing files, then appends the new entry at the
        // end.
        if (count >= 10) {
            tmpPath.append("#" + onClickPath);
            tmpTitle.append("#" + onClickTitle);
            tmpTime.append("#" + onClickTime);
            tmpSize.append("#" + onClickSize);

            editor.putString("paTH", tmpPath.toString());
            editor.putString("titLe", tmpTitle.toString());
            editor.putString("tiMe", tmpTime.toString());
            editor.putString("siZe", tmpSize.toString());

        } else {

            // Below ten, the new entry is appended to the stored strings unchanged, and entries
            // for missing files are kept.
            String newPath = path + "#" + onClickPath;
            String newTitle = title + "#" + onClickTitle;
            String newTime = time + "#" + onClickTime;
            String newSize = size + "#" + onClickSize;

            editor.putString("paTH", newPath);
            editor.putString("titLe", newTitle);
            editor.putString("tiMe", newTime);
            editor.putString("siZe", newSize);
            Flog.d(TAG, "newPath=" + newPath);
        }
        // commit writes synchronously, so a read right after this call sees the new lists.
        editor.commit();
    }

    /** A recent path or title as stored: its '%' and '#' percent-encoded. */
    public static String encodeRecent(String value) {
        // '%' must be replaced first, or the "%23" made for '#' would turn into "%2523". For
        // example, "a#b%" becomes "a%23b%25", which Uri.decode turns back into the original.
        return value.replace("%", "%25").replace("#", "%23");
    }

    /**
     * Rebuilds all four lists without the entry equal to onClickPath, then appends that entry at
     * the end. If nothing matches, an empty slot is appended in every list.
     */
    private static void removeElementOldPath(Context context, String onClickPath) {
        SharedPreferences settings = context.getSharedPreferences("my_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String path = settings.getString("paTH", "");
        String title = settings.getString("titLe", "");
        String time = settings.getString("tiMe", "");
        String size = settings.getString("siZe", "");

        String[] arrPath = path.split("#");
        String[] arrTitle = title.split("#");
        String[] arrTime = time.split("#");
        String[] arrSize = size.split("#");

        int i;
        String oldPath, oldTitle, oldTime, oldSize;
        StringBuilder tmpPath = new StringBuilder();
        StringBuilder tmpTitle = new StringBuilder();
        StringBuilder tmpTime = new StringBuilder();
        StringBuilder tmpSize = new StringBuilder();

        String tmpElementOldPathPath = "";
        String tmpElementOldPathTitle = "";
        String tmpElementOldPathTime = "";
        String tmpElementOldPathSize = "";
        // Starting at 1 skips the empty element produced by the leading "#".
        for (i = 1; i < arrPath.length; i++) {
            oldPath = arrPath[i];
            oldTitle = arrTitle[i];
            oldTime = arrTime[i];
            oldSize = arrSize[i];

            if (oldPath.equals(onClickPath)) {
                tmpElementOldPathPath = oldPath;
                tmpElementOldPathTitle = oldTitle;
                tmpElementOldPathTime = oldTime;
                tmpElementOldPathSize = oldSize;
            } else {
                tmpPath.append("#" + oldPath);
                tmpTitle.append("#" + oldTitle);
                tmpTime.append("#" + oldTime);
                tmpSize.append("#" + oldSize);

            }
        }

        // Move the selected entry to the end (most recent)
        tmpPath.append("#" + tmpElementOldPathPath);
        tmpTitle.append("#" + tmpElementOldPathTitle);
        tmpTime.append("#" + tmpElementOldPathTime);
        tmpSize.append("#" + tmpElementOldPathSize);

        editor.putString("paTH", tmpPath.toString());
        editor.putString("titLe", tmpTitle.toString());
        editor.putString("tiMe", tmpTime.toString());
        editor.putString("siZe", tmpSize.toString());

        // apply writes asynchronously, unlike the commit in updateRecent.
        editor.apply();

    }

    /**
     * Returns true only if MediaStore has a row whose DATA equals selectedPath and the file at
     * that row's path also exists on disk. It returns false when the query returns no cursor.
     */
    public static boolean isFileExistsInMediaStore(Context context, String selectedPath) {
        Uri uriExternal = MediaStore.Files.getContentUri("external");

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uriExternal, projection, MediaStore.MediaColumns.DATA + "=?",
                new String[] { selectedPath }, null);

        if (cursor == null)
            return false;

        boolean exsistence = false;
        // Only the first matching row is checked.
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            String cursorPath = cursor.getString(dataColumn);
            exsistence = new File(cursorPath).exists();
        }
        cursor.close();

        return exsistence;
    }

    /**
     * Errors from scanning are printed and never thrown to the caller.
     */
    public static void scanMediaStore(Context context, String... paths) {
        try {
            // Before KitKat, the whole external storage is announced as mounted and paths is
            // ignored. From KitKat on, only the given paths are scanned, and each result is
            // logged.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Flog.i("ExternalStorage", "Scanned " + path + ":");
                        Flog.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates any missing parent directories and an empty file, then adds a row for the path to
     * the external Images table of MediaStore. It returns the row Uri, or null if the resolver
     * gives none or the file cannot be opened.
     */
    public static Uri insert(Context context, String path) throws IOException {
        File dstFile = new File(path);
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }
        if (!dstFile.exists()) {
            dstFile.createNewFile();
        }
        String dstName = dstFile.getName();
        Flog.d(TAG, "dst naem file=" + dstName);

        Uri uri = null;
        try {
            // Opened for appending, so an existing document keeps its content.
            FileOutputStream out = new FileOutputStream(path, true);
            try {
                ContentValues newValues = new ContentValues();
                newValues.put(MediaStore.Images.Media.DISPLAY_NAME, dstName);
                newValues.put(MediaStore.MediaColumns.DATA, path);

                // MediaStore dates are in seconds, so the millisecond clock is divided by 1000.
                newValues.put(MediaStore.Images.Media.DATE_MODIFIED, String.valueOf(System.currentTimeMillis() / 1000));

                // The size is read before anything is written, so a newly created file is recorded
                // as 0 bytes.
                newValues.put(MediaStore.MediaColumns.SIZE, dstFile.length());

                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newValues);

                out.flush();
                Flog.d(TAG, "uri=" + uri);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed also when the resolver fails.
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return uri;
    }

    // Accepts only letters, digits, '_', '-' and spaces
    public static InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" rejects the whole inserted chunk when any character is not allowed, so
            // pasting "a.b" inserts nothing. Returning null keeps the input as typed.
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_")
                        && !Character.toString(source.charAt(i)).equals("-")
                        && !Character.toString(source.charAt(i)).equals(" ")) {
                    return "";
                }
            }
            return null;
        }
    };
}
