/*
 * Shows the recently opened PDFs kept in shared preferences as a swipe-to-refresh list, and holds
 * helpers that open, delete, rename and print those files. initDatas reads the '#'-joined
 * preference strings into recentFiles, which is the same list instance the adapter displays, so
 * each change to it is followed by a notify call on the adapter. Opening hands a file URI to
 * PdfActivity, while delete and rename act on disk first and then patch recentFiles and the shared
 * MyAsyncTask.data list. Printing stores the path in moreTitle before PrintManager is called, and
 * the print adapter reads it back in onWrite.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.app.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.task.MyAsyncTask;
import com.github.zalratec.pdf.ui.activity.PdfActivity;
import com.github.zalratec.pdf.ui.adapter.ListFileRecentAdapter;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ListFileRecentAdapter.OnAdapterListFileRecentListener {

    private static final String TAG = "RecentFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private ListFileRecentAdapter adapter;
    /**
     * Handed to the adapter by reference, so the adapter shows whatever this list holds once
     * notified.
     */
    private ArrayList<PDF> recentFiles = new ArrayList<>();
    /**
     * Set by initDatas; renameFile reads and writes through it, so initDatas has to have run
     * first, as onViewCreated ensures.
     */
    private SharedPreferences pre;
    private String morePath = null;
    private String moreTitle = null;
    private int morePosition = -1;
    private TextView tvNoRecent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.rv_fragment_recent);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRecent);
        tvNoRecent = view.findViewById(R.id.tv_no_recent);
        // Filled before the adapter is built, so the first layout already has the stored entries.
        initDatas();
        adapter = new ListFileRecentAdapter(mContext, recentFiles).setListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Swaps the empty-state text and the list, so exactly one of the two is visible.
     */
    public void showTextNoFound(boolean isShow) {
        tvNoRecent.setVisibility(isShow ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // initDatas only appends, so without this clear each refresh would duplicate every entry.
        recentFiles.clear();
        initDatas();
        // An empty result shows the "no recent" text instead of a blank list.
        if (recentFiles.size() <= 0) showTextNoFound(true);
        else showTextNoFound(false);
        adapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The four preference strings are parallel lists joined by '#': the same index in each
     * describes one file. An unset key reads as "", and "".split("#") gives one empty element,
     * which the empty checks below skip, so nothing is added. Paths and titles are stored
     * percent-encoded (PDFUtil.encodeRecent).
     */
    public void initDatas() {
        pre = getActivity().getSharedPreferences("my_data",
                Context.MODE_PRIVATE);

        String newPath = pre.getString("paTH", "");
        String newTitle = pre.getString("titLe", "");
        String newTime = pre.getString("tiMe", "");
        String newSize = pre.getString("siZe", "");
        Flog.d(TAG, "newPath recent=" + newPath);
        String[] tempPath = newPath.split("#");
        String[] tempTitle = newTitle.split("#");
        String[] tempTime = newTime.split("#");
        String[] tempSize = newSize.split("#");
        Flog.d(TAG, "size+" + tempPath.length);
        // Walks from the last stored entry to the first, so the most recently appended file is
        // listed at the top.
        for (int i = tempPath.length - 1; i >= 0; i--) {
            if (tempTitle[i] != null && tempPath[i] != null) {
                if (!tempTitle[i].equals("") && !tempPath[i].equals("")) {
                    final File file = new File(Uri.decode(tempPath[i]));
                    // Entries whose file is gone are skipped but stay in preferences; this is how
                    // a deleted file drops out of the list on the next load.
                    if (file.exists()) {
                        recentFiles.add(new PDF(Uri.decode(tempTitle[i]), Uri.decode(tempPath[i]), tempTime[i], tempSize[i]));
                    }
                }
            }
        }

    }


    @Override
    public void onAdapterListFileSearchClicked(String path, String title, String time, String size) {
        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent(mContext, PdfActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    private void deleteFile(String oldPath, final int position) {
        File fileDelete = new File(oldPath);

        // A path that no longer exists does nothing and shows no message.
        if (fileDelete.exists()) {
            if (fileDelete.delete()) {
                Toast.makeText(mContext, R.string.delete, Toast.LENGTH_LONG).show();
                // The position indexes recentFiles as shown by the adapter, so it must match the
                // current list order.
                recentFiles.remove(position);
                adapter.notifyDataSetChanged();
                // MyAsyncTask.data is a static list shared with other screens, so the deleted path
                // is also removed there by exact string match.
                for (int i = 0; i < MyAsyncTask.data.size(); i++) {
                    if (MyAsyncTask.data.get(i).getPath().equals(oldPath)) {
                        MyAsyncTask.data.remove(i);
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.not_delete, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void renameFile(final int position, final String oldPath) {
        AlertDialog.Builder dg = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_title, null);
        final EditText editText = (EditText) view.findViewById(android.support.v4.R.id.title);
        editText.setFilters(new InputFilter[]{PDFUtil.filter});
        dg.setView(view);

        dg.setTitle(R.string.app_title);
        dg.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The name is trimmed before each check, so input made only of spaces counts as
                // blank.
                if (editText.getText().toString().trim() == null || editText.getText().toString().trim().isEmpty()) {
                    Flog.d(TAG, "input====" + editText.getText().toString().trim());
                    Toast.makeText(mContext, R.string.toast_name_not_blank,
                            Toast.LENGTH_LONG).show();
                    KeyboardUtil.hideKeyboard(mContext, editText);
                } else if (editText.getText().toString().trim().length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    KeyboardUtil.hideKeyboard(mContext, editText);
                } else {
                    Flog.d(TAG, "inputtttt" + editText);
                    String name = editText.getText().toString().trim();
                    String currentPath = recentFiles.get(position).getPath();
                    Flog.d(TAG, "oldPath=" + currentPath);
                    // The renamed file stays in the same directory as the current one.
                    String myDirectory = new File(currentPath).getParent();
                    String newpath = myDirectory + File.separator + name + ".pdf";
                    Flog.d(TAG, "newpathhhhh=" + newpath);
                    // The check builds the name with a literal ".pdf", while the rename below
                    // appends the pdf_ext string resource. A file of that name on disk counts too.
                    if (isFileExistsInRecent(newpath) || new File(newpath).exists()) {
                        Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                        KeyboardUtil.hideKeyboard(mContext, editText);
                    } else {
                        File f = new File(currentPath);
                        String[] s = currentPath.split("/");
                        String str = "";
                        // Rebuilds the parent from the '/' pieces: "/a/b/c.pdf" splits into "",
                        // "a", "b", "c.pdf", and joining all but the last gives "//a/b", which
                        // java.io.File reduces to "/a/b".
                        for (int i = 0; i < s.length - 1; i++) {
                            str = str + "/" + s[i];
                        }

                        File file = new File(str + "/" + name + mContext.getString(R.string.pdf_ext));

                        Flog.e("Old file name", f + " ");
                        Flog.e("New file name", file + " ");

                        // renameTo returns false rather than throwing on failure, so the result is
                        // checked and the list is left unchanged in that case.
                        if (!f.renameTo(file)) {
                            Toast.makeText(mContext, R.string.toast_file_not_renamed,
                                    Toast.LENGTH_LONG).show();
                            KeyboardUtil.hideKeyboard(mContext, editText);

                        } else {
                            Toast.makeText(mContext, R.string.toast_file_renamed,
                                    Toast.LENGTH_LONG).show();
                            KeyboardUtil.hideKeyboard(mContext, editText);
                            // The same PDF object is updated in place and set back, so the adapter
                            // redraws only this row.
                            PDF pdf = recentFiles.get(position);
                            pdf.setPath(file.getAbsolutePath());
                            pdf.setName(name + mContext.getString(R.string.pdf_ext));
                            recentFiles.set(position, pdf);
                            adapter.notifyItemChanged(position);
                            // The stored entry follows the file, so it stays listed after a refresh.
                            String[] paths = pre.getString("paTH", "").split("#", -1);
                            String[] titles = pre.getString("titLe", "").split("#", -1);
                            for (int i = 0; i < paths.length; i++) {
                                // Stored paths are encoded, so they are decoded before comparing
                                // with the plain path taken from the list.
                                if (Uri.decode(paths[i]).equals(currentPath)) {
                                    paths[i] = PDFUtil.encodeRecent(pdf.getPath());
                                    titles[i] = PDFUtil.encodeRecent(pdf.getName());
                                }
                            }
                            pre.edit().putString("paTH", TextUtils.join("#", paths))
                                    .putString("titLe", TextUtils.join("#", titles)).apply();

                            // The shared MyAsyncTask.data list is matched by the oldPath argument,
                            // not by currentPath read from recentFiles.
                            for (int i = 0; i < MyAsyncTask.data.size(); i++) {
                                PDF dataPD = MyAsyncTask.data.get(i);
                                if (dataPD.getPath().equals(oldPath)) {
                                    dataPD.setPath(file.getAbsolutePath());
                                    dataPD.setName(name + mContext.getString(R.string.pdf_ext));
                                    MyAsyncTask.data.set(i, pdf);
                                }
                            }
                        }
                    }
                }
            }
        });

        dg.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                KeyboardUtil.hideKeyboard(mContext, editText);
            }
        });

        // A null listener here, with the real handler set in onShow, keeps the dialog open when
        // the date button is pressed, since the handler installed on the button itself replaces
        // the default one that dismisses.
        dg.setNeutralButton(R.string.app_title_date, null);

        final AlertDialog dialog = dg.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Date date = new Date();
                        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String format = s.format(date);
                        // Appends today's date in year-month-day form at the end of the text,
                        // after whatever the user has already typed.
                        editText.append(format);
                    }
                });
            }
        });

        dialog.show();
        // Called after show, so only the two action buttons or Back close the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Compares file names only, exactly and case-sensitively, so the same name in another
     * directory also counts as taken.
     */
    private boolean isFileExistsInRecent(String path) {
        String newString = new File(path).getName();
        for (int i = 0; i < recentFiles.size(); i++) {
            String name = recentFiles.get(i).getName();

            Flog.d(TAG, "isFileExistsInAll " + i + ": new=" + newString + "_name=" + name);
            if (name.equals(newString)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Streams an existing PDF to the print framework unchanged instead of drawing pages itself.
     */
    private PrintDocumentAdapter mPrintDocumentAdapter
            = new PrintDocumentAdapter() {

        @Override
        public void onLayout(PrintAttributes oldAttributes,
                             PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             LayoutResultCallback callback,
                             Bundle metadata) {
            // Create a print document info object with the desired
            // name of the file and its content type (the type is
            // used for selecting a printer, e.g. only color ones).
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // If we get here, everything is OK.
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("myFile")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            // Passing true tells the framework the layout changed, so it asks for a fresh write.
            callback.onLayoutFinished(info, true);

        }

        @Override
        public void onWrite(PageRange[] pageRanges,
                            ParcelFileDescriptor fileDescriptor,
                            CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            InputStream input = null;
            OutputStream out = null;

            try {
                // moreTitle holds the file path that doPrint stored before starting the print job.
                input = new FileInputStream(moreTitle);
                out = new FileOutputStream(fileDescriptor.getFileDescriptor());

                // Copies in 1024-byte chunks; read returns -1 at the end of the file, which stops
                // the loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // The whole file is copied whatever range was asked for, so it reports all pages
                // as written.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (Exception ae) {
                // Any failure, including a null or missing path, ends the job through
                // onWriteFailed with the exception text.
                callback.onWriteFailed(ae.toString());
            } finally {
                // Both streams are closed here whether the copy succeeded or not; a failure while
                // closing is only logged.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void doPrint(String title) {
        PrintManager printManager = (PrintManager) mContext
                .getSystemService(Context.PRINT_SERVICE);
        // Must be set before print is called, because the framework calls onWrite later and reads
        // this field.
        moreTitle = title;
        // The job name is the app name followed by " Document"; a null attributes argument leaves
        // the print settings to the system print dialog.
        printManager.print(mContext.getString(R.string.app_name) + " Document", mPrintDocumentAdapter,
                null);
    }

}
