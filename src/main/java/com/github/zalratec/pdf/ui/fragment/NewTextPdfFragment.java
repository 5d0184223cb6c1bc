/*
 * Lets the user type text, name it in a dialog and save it as a one-paragraph A4 PDF, and lists
 * the PDFs found under the storage folder held in root with swipe-to-refresh. A row tap opens the
 * file in PdfActivity. The row's more-button opens a popup whose share, rename, print and delete
 * actions work on the path, position and title stored when that popup opened. SharedPreferences
 * carry the values between steps: "title", "folder", "pathPDF" and "rotateString". Creating,
 * renaming and deleting also edit the static MyAsyncTask.data list so it stays in step with the
 * files. onViewCreated must run first, because it sets root, the adapter and every view field the
 * other methods use.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.activity.PdfActivity;
import com.github.zalratec.pdf.ui.adapter.ListFilePDFAdapter;
import com.github.zalratec.pdf.ui.utils.AppUtil;
import com.github.zalratec.pdf.ui.utils.Flog;
import com.github.zalratec.pdf.ui.utils.KeyboardUtil;
import com.github.zalratec.pdf.ui.utils.PDFUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Screen that writes typed text to a PDF and manages the PDFs in root; it is the listener for
 * swipe refresh, for the row popup menu and for the adapter's row and more-button clicks.
 */
public class NewTextPdfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PopupMenu.OnMenuItemClickListener,ListFilePDFAdapter.OnAdapterListFilePDFListener {
    private static final String TAG = "NewTextPdfFragment";
    private EditText edt_writing_pdf;
    private Button btn_create_txt_pdf;
    private SharedPreferences sharedPref;
    /**
     * Both are reloaded from SharedPreferences before each use, so they only carry the latest
     * values between the dialog, createPDF and the copy step.
     */
    private String title, folder;
    /**
     * The adapter is given this very list, so every clear, fill, remove or set here changes what
     * the RecyclerView shows once it is notified.
     */
    private ArrayList<PDF> pdfList = new ArrayList<>();

    /**
     * Set when a row's popup opens and read when a menu item is chosen; null and -1 mean no row
     * has been picked yet.
     */
    private String morePath = null;
    /**
     * doPrint overwrites this with the full path of the file to print, and the print adapter's
     * onWrite opens whatever path it holds.
     */
    private String moreTitle = null;
    private int morePosition = -1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListFilePDFAdapter adapter;
    /**
     * Absolute path of the listed folder, built in onViewCreated and reused by onRefresh and by
     * createPDF's duplicate check.
     */
    private String root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_text_pdf, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edt_writing_pdf = (EditText) view.findViewById(R.id.edt_writing_pdf);
        btn_create_txt_pdf = (Button) view.findViewById(R.id.btn_create_txt_pdf);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_new_txt_pdf);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_new_txt_pdf);

        // The list is a field that outlives the view, so it is cleared before refilling; otherwise
        // a recreated view would show every file twice.
        pdfList.clear();
        // The resource text is joined straight onto the storage path, so it must bring its own
        // leading separator.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.pdf_dir_editext);

        // Fills pdfList in place before the adapter is built, so the first layout already has the
        // rows.
        PDFUtil.getAllFilesOfDir(mContext, new File(root), pdfList);
        // Recycler view adapter
        adapter = new ListFilePDFAdapter(mContext, pdfList).setListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // refresh the list // swipe refresh
        swipeRefreshLayout.setOnRefreshListener(this);
        btn_create_txt_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreatePdfOnclick();
            }
        });
    }

    /**
     * Empties the list and notifies the adapter, then refills the same list from root and reverses
     * the order that getAllFilesOfDir returned. createPDF also calls this directly, where stopping
     * the spinner does nothing harmful.
     */
    @Override
    public void onRefresh() {
        pdfList.clear();
        adapter.notifyDataSetChanged();
        PDFUtil.getAllFilesOfDir(mContext, new File(root), pdfList);
        Collections.reverse(pdfList);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Opens the tapped file in PdfActivity through an ACTION_VIEW intent holding a file Uri, then
     * records it with PDFUtil.updateRecent. If startActivity throws, the exception is printed and
     * the recent entry is not written.
     */
    @Override
    public void onAdapterListFilePDFClicked(String path, String title, String time, String size) {
        try {
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(mContext,PdfActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            PDFUtil.updateRecent(mContext, path, title, time, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The popup result arrives later through onMenuItemClick, so setting the fields after show()
     * still comes before any menu choice.
     */
    @Override
    public void onMoreAdapterListFilePDFClicked(View view, String path, int position, String title) {
        PopupMenu popup = new PopupMenu(mContext, view);
        popup.getMenuInflater().inflate(R.menu.menu_dialog_all_fragment_adaper, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
        morePath = path;
        morePosition = position;
        moreTitle = title;
    }

    /**
     * Print adapter that sends an existing PDF to the print job unchanged. onLayout reports a
     * document with no page count, and onWrite then copies the bytes of the file named by
     * moreTitle.
     */
    private PrintDocumentAdapter mPrintDocumentAdapter = new PrintDocumentAdapter() {
        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // moreTitle holds a full path here, set by doPrint just before PrintManager.print
                // starts the job.
                input = new FileInputStream(moreTitle);
                output = new FileOutputStream(destination.getFileDescriptor());
                byte[] buf = new byte[1024];
                int bytesRead;
                // read returns -1 at the end of the file and never 0 with this non-empty buffer,
                // so stopping on values of 0 or less ends the copy at the end of the file.
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
                // ALL_PAGES tells the framework the whole copied file was written, since no pages
                // are chosen here.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }catch (Exception e) {
                // the failure is reported to the print job; the streams are closed below
                callback.onWriteFailed(e.toString());
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback,
                             Bundle metadata) {
            // A cancelled layout must be reported through onLayoutCancelled and must not go on to
            // finish.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // Builds the layout result with only a name and the document content type, so the page
            // count stays unknown to the print framework.
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("myFile")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            // true marks the layout as changed, so the framework then asks for onWrite.
            callback.onLayoutFinished(pdi, true);
        }
    };
    /**
     * Runs the popup action for the row saved by onMoreAdapterListFilePDFClicked. Share and print
     * need a path, delete needs both a path and a position other than -1, and rename passes the
     * saved values on unchecked. An unmatched id still returns true.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_popup_share:
                if (morePath == null) {
                    return false;
                }
                Uri share = Uri.fromFile(new File(morePath));
                AppUtil.shareFile(mContext,share);
                return true;
            case R.id.action_popup_rename:
                renameFile(morePosition,morePath);
                return true;
            case R.id.action_popup_print:
                if (morePath == null) {
                    return false;
                }
                doPrint(morePath);
                return true;
            case R.id.action_popup_delete:
                if (morePosition == -1 || morePath == null) {
                    return false;
                }
                deleteFile(morePath,morePosition);
                return true;
        }
        return true;
    }

    /**
     * Shows a snackbar when the typed text is blank after trimming. Otherwise it opens a naming
     * dialog whose positive button checks the name, stores it in preferences and calls createPDF.
     */
    private void CreatePdfOnclick(){
        if (edt_writing_pdf.getText().toString().trim().isEmpty()) {
            Snackbar.make(edt_writing_pdf, getString(R.string.toast_noText), Snackbar.LENGTH_LONG).show();
        }  else {
            // The default is only used while no "folder" preference has been saved.
            folder = sharedPref.getString("folder", "/Android/data/org.example.pdf/");
            //set the customised PDF-file name
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialog_log = View.inflate(getActivity(), R.layout.dialog_title, null);
            final EditText titleEdit = (EditText) dialog_log.findViewById(R.id.title);
            // Typed characters are limited by PDFUtil.filter before any of the checks below.
            titleEdit.setFilters(new InputFilter[]{PDFUtil.filter});
            builder.setView(dialog_log);

            builder.setTitle(R.string.app_title);

            builder.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A builder-made positive button dismisses the dialog after this listener
                    // returns, so a rejected name still closes the dialog and the user has to
                    // press create again.
                    if (titleEdit.getText().toString().trim() == null || titleEdit.getText().toString().trim().isEmpty()) {
                        Flog.d(TAG,"input===="+titleEdit.getText().toString().trim());
                        Toast.makeText(mContext, R.string.toast_name_not_blank, Toast.LENGTH_LONG).show();
                        KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                        KeyboardUtil.hideKeyboard(mContext,titleEdit);
                    } else if (titleEdit.getText().toString().trim().length() > 100) {
                        Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                        KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                        KeyboardUtil.hideKeyboard(mContext,titleEdit);
                    } else {
                        // For example, with the default folder and the name "notes", title becomes
                        // "notes.pdf" and pathPDF ends in
                        // "/Android/data/org.example.pdf/notes.pdf".
                        title = titleEdit.getText().toString().trim() + ".pdf";
                        // apply() updates the in-memory preferences at once, so createPDF, which
                        // runs right after, already reads the new title and pathPDF.
                        sharedPref.edit()
                                .putString("title", title)
                                .putString("pathPDF", Environment.getExternalStorageDirectory() + folder + title)
                                .apply();
                        // createPDF writes straight to pathPDF and says whether it made the PDF.
                        // When it did not, the typed text stays for another try.
                        if (!createPDF()) {
                            return;
                        }
                        // A file of this name at the storage root is the user's own, not this PDF,
                        // so it is copied to pathPDF and removed only while no PDF stands there.
                        if (!new File(sharedPref.getString("pathPDF", "")).exists()) {
                            try {
                                title = sharedPref.getString("title", null);
                                folder = sharedPref.getString("folder", "/Android/data/org.example.pdf/");
                                // The default here is only a fallback; pathPDF was saved just
                                // above.
                                String pathPdf = sharedPref.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title);

                                // copy the file from the storage root to the saved PDF path
                                InputStream in = new FileInputStream(Environment.getExternalStorageDirectory()+"/"+title);
                                OutputStream out = new FileOutputStream(pathPdf);
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }
                                in.close();
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                                Flog.e("tag", e.getMessage());
                            }
                            // The storage root is joined with "/" and the title, so the name
                            // checked here matches the source of the copy.
                            File file = new File(Environment.getExternalStorageDirectory()+"/"+title);
                            if (file.exists()){
                                file.delete();
                            }
                        }
                        // Reached only after a successful createPDF, so the text is cleared only
                        // when a PDF was made.
                        edt_writing_pdf.setText("");
                        KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                        KeyboardUtil.hideKeyboard(mContext,titleEdit);
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                    KeyboardUtil.hideKeyboard(mContext,titleEdit);
                    dialog.cancel();
                }
            });
            // The listener is null here and is attached in onShow instead. A View listener set on
            // the button after show replaces the built-in one, so pressing it does not close the
            // dialog.
            builder.setNeutralButton(R.string.app_title_date, null);
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton only returns the button once the dialog has been shown, which is
                    // why this happens in onShow.
                    Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Date today = new Date();
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String date = s.format(today);
                            // Appends today's date in yyyy-MM-dd form, in the device locale, after
                            // whatever name is already typed.
                            titleEdit.append(date);
                        }
                    });
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * Shows the keyboard for the text field when state is true and hides it when false.
     */
    public void showKeyboard(boolean state) {
        if (state) {
            KeyboardUtil.showKeyboard(mContext,edt_writing_pdf);
        } else {
            KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
        }
    }
    /**
     * Reads the title and folder from preferences and rejects a name already present in root. It
     * writes the PDF to pathPDF, has the media store scan it, puts a PDF entry with its time and
     * readable size at the front of MyAsyncTask.data, then refreshes the list. Returns true only
     * when the PDF was written.
     */
    private boolean createPDF() {
        // read the saved information and check whether the file exists
        title = sharedPref.getString("title", null);
        folder = sharedPref.getString("folder", "/Android/data/org.example.pdf/");
        Flog.d(TAG,"abfufif==="+title);

        // The duplicate check looks in root, while the file is written to pathPDF, which is built
        // from the "folder" preference; the names are compared exactly, so case matters.
        if (checkFileExists(new File(root),title)) {
            Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
            return false;
        }
        // create PDF
        String pathPdf = sharedPref.getString("pathPDF", Environment.getExternalStorageDirectory() + folder + title);
        Flog.d(TAG,"outputPath=" + pathPdf);
        if (convertToPdf(pathPdf)) {
            // refresh phone storage
            PDFUtil.scanMediaStore(mContext, pathPdf);
            File file = new File(pathPdf);

            // The list time comes from the file's last-modified time in the device locale, for
            // example in the form yyyy-MM-dd HH:mm:ss.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(file.lastModified()));
            String size = PDFUtil.getReadableFileSize(file.length());
            PDF filePDF = new PDF();
            filePDF.setName(file.getName());
            filePDF.setPath(file.getAbsolutePath());
            filePDF.setTime(time);
            filePDF.setSize(size);
            // Index 0 puts the new file first in the shared list that other screens read.
            MyAsyncTask.data.add(0, filePDF);

            Snackbar.make(edt_writing_pdf, getString(R.string.toast_successfully), Snackbar.LENGTH_LONG).show();
            KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
            onRefresh();
            return true;
        } else {
            Snackbar.make(edt_writing_pdf, getString(R.string.toast_successfully_not), Snackbar.LENGTH_LONG).show();
        }
        return false;
    }
    /**
     * Renders the trimmed text as one Paragraph in a 20-point font loaded from the app's assets,
     * with Identity-H encoding and the font embedded. Returns false on any exception, which is
     * printed.
     */
    private boolean convertToPdf(String outputPath) {
        try {
            BaseFont arial = BaseFont.createFont("assets/fonts/vuArial.ttf", "Identity-H", true);
            Font stfFont = new Font(arial, 20.0F);
            String paragraph = edt_writing_pdf.getText().toString().trim();
            File f = new File(outputPath);
            // The file is created up front if missing; the FileOutputStream below truncates any
            // existing content anyway.
            if (!f.exists()) {
                f.createNewFile();
            }
            Document document;
            // "portrait", which is also the default, gives an upright A4 page with margins of 38
            // left, 38 right, 50 top and 38 bottom points; any other value gives landscape A4 with
            // the library's default margins.
            if (sharedPref.getString("rotateString", "portrait").equals("portrait")) {
                document = new Document(PageSize.A4, 38, 38, 50, 38);
            } else {
                document = new Document(PageSize.A4.rotate());
            }
            // The writer must be attached before open(), and close() ends the document and closes
            // the output stream.
            PdfWriter.getInstance(document, new FileOutputStream(f));
            document.open();
            Flog.d(TAG,"paragraph="+paragraph);
            document.add(new Paragraph(paragraph, stfFont));
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the file. On success it removes the row at position from pdfList and removes entries
     * with the same path from MyAsyncTask.data. If the file is already gone, nothing is shown or
     * changed.
     */
    private void deleteFile(String path, int position){
        File fdelete = new File(path);
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                Toast.makeText(mContext, R.string.delete, Toast.LENGTH_LONG).show();
                // position must still point at this file; it is the index saved when the popup
                // opened.
                pdfList.remove(position);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < MyAsyncTask.data.size(); i++) {
                    if (MyAsyncTask.data.get(i).getPath().equals(path)) {
                        MyAsyncTask.data.remove(i);
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.not_delete, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for a new name and renames the file at pdfList[position] in its own folder. It refuses
     * a name already shown in the list, then updates the row and any MyAsyncTask.data entry whose
     * path equals oldPath.
     */
    private void renameFile(final int position, final String oldPath){
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialog_log = View.inflate(getActivity(), R.layout.dialog_title, null);
            final EditText titleEdit = (EditText) dialog_log.findViewById(R.id.title);
            titleEdit.setFilters(new InputFilter[]{PDFUtil.filter});
            builder.setView(dialog_log);

            builder.setTitle(R.string.app_title);

            builder.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // As in the create dialog, this builder button closes the dialog even when the
                    // name is rejected.
                    if (titleEdit.getText().toString().trim() == null || titleEdit.getText().toString().trim().isEmpty()) {
                        Flog.d(TAG,"input===="+titleEdit.getText().toString().trim());
                        Toast.makeText(mContext, R.string.toast_name_not_blank, Toast.LENGTH_LONG).show();
                        KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                        KeyboardUtil.hideKeyboard(mContext,titleEdit);
                    } else {
                        String inputNewName = titleEdit.getText().toString().trim();
                        String oldFilePath = pdfList.get(position).getPath();
                        File oldFileName = new File(oldFilePath);
                        // The duplicate check uses a literal ".pdf" suffix, while the real path
                        // below uses the pdf_ext string resource.
                        String newFileName = new File(oldFilePath).getParent() + File.separator + inputNewName + ".pdf";
                        if (isFileExistsInNewText(newFileName)) {
                            Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                            KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                            KeyboardUtil.hideKeyboard(mContext,titleEdit);
                            return;
                        }
                        // For "/storage/x/a.pdf" the split gives "", "storage", "x" and "a.pdf".
                        // The loop builds "//storage/x", so the new path is "//storage/x/new" plus
                        // the extension; java.io.File collapses the doubled separator.
                        String[] paths = oldFilePath.split("/");
                        String newPath="";
                        for(int i=0;i<paths.length-1;i++){
                            newPath=newPath+"/"+paths[i];
                        }
                        newPath=newPath+"/"+inputNewName+mContext.getString(R.string.pdf_ext);
                        File newFileNameTemp = new File(newPath);

                        Flog.e("Old file name",oldFileName+" ");
                        Flog.e("New file name",newFileNameTemp+" ");
                        //final rename file or file
                        if (oldFileName.renameTo(newFileNameTemp)) {
                            Toast.makeText(mContext, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();
                            // The same PDF object is edited and then stored in MyAsyncTask.data,
                            // so both lists share that entry after the rename.
                            PDF rename = pdfList.get(position);
                            rename.setPath(newFileNameTemp.getAbsolutePath());
                            rename.setName(inputNewName+mContext.getString(R.string.pdf_ext));
                            pdfList.set(position, rename);
                            adapter.notifyItemChanged(position);
                            for (int i = 0; i < MyAsyncTask.data.size(); i++) {
                                if (MyAsyncTask.data.get(i).getPath().equals(oldPath)) {
                                    MyAsyncTask.data.set(i, rename);
                                }
                            }
                            KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                            KeyboardUtil.hideKeyboard(mContext,titleEdit);
                        } else {
                            Toast.makeText(mContext, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
                            KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                            KeyboardUtil.hideKeyboard(mContext,titleEdit);
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    KeyboardUtil.hideKeyboard(mContext,titleEdit);
                    KeyboardUtil.hideKeyboard(mContext,edt_writing_pdf);
                    dialog.cancel();
                }
            });
            builder.setNeutralButton(R.string.app_title_date, null);
            final AlertDialog dialog = builder.create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Date today = new Date();
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String date = s.format(today);
                            titleEdit.append(date);
                        }
                    });
                }
            });
        dialog.show();
            dialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Stores the path in moreTitle, because the print adapter's onWrite reads the file from there.
     * It then starts a job named from app_name plus " Document" with default print attributes.
     */
    private void doPrint(String path) {
        PrintManager printManager = (PrintManager)mContext.getSystemService(Context.PRINT_SERVICE);
        moreTitle=path;
        String jobName = mContext.getString(R.string.app_name) + " Document";
        printManager.print(jobName, mPrintDocumentAdapter, null);
    }

    /**
     * Compares only the last name part of the given path with the names in pdfList, exactly and
     * case-sensitively. The check covers only the files listed, not the folder on disk.
     */
    private boolean isFileExistsInNewText(String name) {
        name = new File(name).getName();
        for (int i = 0; i < pdfList.size(); i++) {
            String name_temp = pdfList.get(i).getName();
            Flog.d(TAG,"isFileExistsInAll " + i + ": new="+name + "_name="+name_temp);
            if (name_temp.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when an entry directly inside directory has exactly this name. It does not look
     * into subfolders.
     */
    public boolean checkFileExists(File directory,String name) {
        Flog.d(TAG,"Directory:111122 " + directory.getAbsolutePath() + "\n");

        // listFiles returns null when the directory is missing or cannot be read, and that case
        // ends up returning false.
        File[] fList = directory.listFiles();
        if (fList != null)
            for (File file : fList) {
                if (file != null){
                    Flog.d(TAG,"asdfhghif="+file.getName()+"---"+name);
                    if (file.getName().equals(name)) {
                        return true;
                    } else {
                        Flog.d(TAG,"File: " + file.getAbsolutePath() + "\n");
                    }
                }
            }
        return false;
    }
}
