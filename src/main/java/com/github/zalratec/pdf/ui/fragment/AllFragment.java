/*
 * Shows the scanned PDF list in a swipe-to-refresh RecyclerView whose adapter wraps the shared
 * static list MyAsyncTask.data, so each delete or rename here edits that list in place and then
 * notifies the adapter. Tapping a row opens the file in PdfActivity and records it as recent. A
 * row's more button opens a popup menu whose choice acts on the path, position and title stored by
 * that button press. Printing hands a file path to a PrintDocumentAdapter that copies the raw file
 * bytes into the print destination, and the owner's listener is told once the list view is set up.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AllFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    PopupMenu.OnMenuItemClickListener,
    ListFilePDFAdapter.OnAdapterListFilePDFListener {
    private static final String TAG = "AllFragment";
    /**
     * Row index and path chosen through the more button; -1 and null mean no row has been chosen
     * yet, which the delete, print and share actions check before acting.
     */
    private int morePosition = -1;
    private String morePath = null;
    /**
     * Row title from the more button; doPrint overwrites it with the path to print, and the print
     * adapter's onWrite opens whatever path it holds.
     */
    private String moreTitle = null;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListFilePDFAdapter adapter;
    private onAllFragmentListener listener = null;
    private String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    public AllFragment() {
        // Required empty public constructor
    }

    /**
     * Callback for the owner, invoked at the end of onViewCreated once the adapter and refresh
     * listener are attached.
     */
    public interface onAllFragmentListener {
        void onAllFragmentReady();
    }

    /**
     * Returns this so the call can be chained after construction; it must be set before
     * onViewCreated runs or the ready signal is not delivered.
     */
    public AllFragment setListener(onAllFragmentListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) findViewById(R.id.rv_fragment_all);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // The adapter is built on MyAsyncTask.data itself, so deleteFile and renameFile change the
        // rows it shows; this fragment receives its row and more-button clicks.
        adapter = new ListFilePDFAdapter(mContext,
            MyAsyncTask.data).setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(
            mContext, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // notify the listener that the view is ready
        if (listener != null) listener.onAllFragmentReady();
    }

    @Override
    public void onRefresh() {
        // Only redraws the rows from the shared list as it stands; nothing is rescanned here, so
        // the spinner is stopped right away.
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAdapterListFilePDFClicked(String path, String title, String time, String size) {
        Flog.d(TAG, "pathfgiagf=" +path);
        try {
            // The recent entry is recorded only if startActivity returns without throwing.
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(mContext, PdfActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            PDFUtil.updateRecent(mContext, path, title, time, size);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.cannot_open_document),
                Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, getString(R.string.cannot_open_document),
                Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMoreAdapterListFilePDFClicked(View itemView, String path, int position, String title) {
        PopupMenu popup = new PopupMenu(mContext, itemView);

        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.menu_dialog_all_fragment_adaper, popup.getMenu());

        // Setup menu item selection
        popup.setOnMenuItemClickListener(this);

        // Show the popup menu
        popup.show();
        // The popup only shows and returns; item clicks arrive later on the UI thread, so these
        // fields are set before onMenuItemClick reads them.
        morePath = path;
        morePosition = position;
        moreTitle = title;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Rename checks neither stored value; delete needs both a path and a real position, while
        // print and share need only the path. Returning false leaves the click unhandled.
        switch (item.getItemId()) {
            case R.id.action_popup_rename:
                renameFile(morePosition);
                return true;
            case R.id.action_popup_delete:
                if ((morePosition == -1) || (morePath == null)) {
                    return false;
                }
                deleteFile(morePath, morePosition);
                return true;
            case R.id.action_popup_print:
                if (morePath == null) {
                    return false;
                }
                doPrint(morePath);
                return true;
            case R.id.action_popup_share:
                if (morePath == null) {
                    return false;
                }
                Uri phoneUri = Uri.fromFile(new File(morePath));
                AppUtil.shareFile(mContext, phoneUri);
                return true;
            // Unknown item ids are still reported as handled.
            default:
                return true;
        }
    }

    /**
     * Deletes the file from disk and then its row from the shared list at the given index; the
     * list changes only if the delete succeeded, and a path that no longer exists is skipped with
     * no message. The index was captured when the menu opened, so it must still match the row.
     */
    private void deleteFile(String item, final int position) {
        File file = new File(item);
        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(mContext, R.string.delete,
                    Toast.LENGTH_LONG).show();
                MyAsyncTask.data.remove(position);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, R.string.not_delete,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks for a new name and renames the file at the given list index within its folder. The
     * positive button rejects a blank name, one over 100 characters after trimming, and a name
     * already used by any list entry; otherwise it renames on disk and, only on success, updates
     * the row's path and name and redraws that single row.
     */
    private void renameFile(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View viewInflated = View.inflate(getActivity(), R.layout.dialog_title, null);
        final EditText editText = (EditText) viewInflated.findViewById(android.support.v4.R.id.title);
        editText.setFilters(new InputFilter[]{PDFUtil.filter});
        builder.setView(viewInflated);
        builder.setTitle(R.string.app_title);
        builder.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (editText.getText().toString().trim() != null
                        && !editText.getText().toString().trim().isEmpty()) {
                    if (editText.getText().toString().trim().length() > 100) {
                        Toast.makeText(mContext, R.string.file_name_too_long,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Flog.d(TAG, "inputtttt" + editText);
                    final String FileName = editText.getText().toString().trim();
                    final String mOldPath = MyAsyncTask.data.get(position).getPath();
                    Flog.d(TAG, "oldPath=" + mOldPath);
                    // This path, with a literal .pdf suffix, is built only for the duplicate-name
                    // check below; the file actually renamed is built separately from the split
                    // path.
                    String mNewPath = new File(mOldPath).getParent() + File.separator + FileName + ".pdf";
                    Flog.d(TAG, "newpathhhhh=" + mNewPath);
                    // The check compares file names only, so an entry with the same name in any
                    // other folder also blocks the rename.
                    if (isFileExistsInAll(mNewPath)) {
                        Toast.makeText(mContext, R.string.file_name_exits,
                            Toast.LENGTH_SHORT).show();
                        return;
                    }
                    File file = new File(mOldPath);
                    // Rebuilds the parent folder by joining all but the last segment, each with a
                    // leading slash: for /sdcard/Docs/a.pdf the parts are "", sdcard, Docs, a.pdf
                    // and the loop yields //sdcard/Docs.
                    String[] spl = mOldPath.split("/");
                    String newExt = "";

                    for (int i = 0; i < spl.length -1; i++) {
                        newExt = newExt + "/" + spl[i];
                    }
                    final File mNewFile = new File(newExt + "/" + FileName +
                            mContext.getString(R.string.pdf_ext));
                    Flog.e("Old file name", file + " ");
                    Flog.e("New file name", mNewFile + " ");

                    // renameTo returns false instead of throwing, so failure only shows a message
                    // and leaves the list entry as it was.
                    if (file.renameTo(mNewFile)) {
                        Toast.makeText(mContext, R.string.toast_file_renamed,
                            Toast.LENGTH_LONG).show();
                        PDF pdf = MyAsyncTask.data.get(position);
                        pdf.setPath(mNewFile.getAbsolutePath());
                        pdf.setName(FileName + mContext.getString(R.string.pdf_ext));
                        MyAsyncTask.data.set(position, pdf);
                        adapter.notifyItemChanged(position);
                    } else {
                        Toast.makeText(mContext, R.string.toast_file_not_renamed,
                            Toast.LENGTH_LONG).show();
                    }
                } else {
                    Flog.d(TAG, "input====" + editText.getText().toString().trim());
                    Toast.makeText(mContext, R.string.toast_name_not_blank, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Hides the soft keyboard the name field may have opened.
                KeyboardUtil.hideKeyboard(mContext, editText);
            }
        });

        // Given no listener here; onShow attaches one through getButton instead, so a press
        // appends the date without the dialog's built-in dismiss on button clicks.
        builder.setNeutralButton(R.string.app_title_date, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                neutralButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Date today = new Date();
                        // Today's date in year-month-day form is appended to whatever text is
                        // already typed, and the dialog stays open for further editing.
                        String format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today);
                        editText.append(format);
                    }
                });
            }
        });

        dialog.show();
        // Taps outside do not close the dialog; only the positive and negative buttons do.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Linear scan comparing each entry's name with the last segment of the given path; returns
     * true on the first exact, case-sensitive match and false for an empty list.
     */
    private boolean isFileExistsInAll(String mPath) {

        File mFile = new File(mPath);
        String mName = mFile.getName();
        for (int i =0 ; i < MyAsyncTask.data.size(); i++) {
            String name = MyAsyncTask.data.get(i).getName();
            Flog.d(TAG, "isFileExistsInAll " + i + ": new=" + mName + "_" + "name=" + name);
            if (name.equals(mName)) return true;
        }
        return false;
    }

    /**
     * Stores the path in moreTitle for onWrite to read, then starts a print job through the system
     * PrintManager with the shared adapter below and default attributes.
     */
    private void doPrint(String title) {
        PrintManager printManager = (PrintManager) mContext.getSystemService(Context.PRINT_SERVICE);
        moreTitle = title;
        String jobName = mContext.getString(R.string.app_name) + " Document";
        printManager.print(jobName, mPrintDocumentAdapter, null);
    }

    /**
     * Prints by passing the file through unchanged: onLayout describes one document and onWrite
     * copies its bytes.
     */
    private PrintDocumentAdapter mPrintDocumentAdapter =
        new PrintDocumentAdapter() {
            @Override
            public void onWrite(
                final PageRange[] pages,
                final ParcelFileDescriptor destination,
                final CancellationSignal cancellationSignal,
                final WriteResultCallback callback) {

                InputStream input = null;
                OutputStream output = null;

                try {
                    // Opens whatever path moreTitle holds at write time, which is the path doPrint
                    // stored.
                    input = new FileInputStream(moreTitle);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // Copies in 1024-byte chunks until read returns -1 at end of file; the
                    // requested page ranges are not consulted and all pages are reported as
                    // written.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (Exception e) {
                    // Any failure, including a missing file, is reported to the print framework
                    // with the exception text.
                    callback.onWriteFailed(e.toString());
                } finally {
                    // Input is closed before output; an IOException from the first close skips the
                    // second.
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
            public void onLayout(PrintAttributes oldAttributes,
                                 PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback,
                                 Bundle metadata) {

                // A cancelled layout is reported through onLayoutCancelled alone, with no finished
                // result.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                // Reports the layout as done with the document flagged as changed, so the
                // framework goes on to request a write; the string given is the print document's
                // name.
                callback.onLayoutFinished(
                    new PrintDocumentInfo.Builder("myFile")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(),
                    true);
            }
        };
}
