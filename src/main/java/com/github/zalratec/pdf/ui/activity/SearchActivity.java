/*
 * Search screen over the shared MyAsyncTask.data list: every text change filters file names
 * case-insensitively, hands the matches to ListFilePDFAdapter and shows a "not found" label when
 * none match. Tapping a row opens PdfActivity and records the file as recent. The row's overflow
 * popup saves the row's path, position and name in fields, which the rename, delete, share and
 * print actions read later. Rename and delete change both the file on disk and the adapter's rows.
 * Leaving through back or the hide icon returns RESULT_OK to MainActivity.
 */
package com.github.zalratec.pdf.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.farshghshapps.reader.pdf.viewer.R;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.task.MyAsyncTask;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Hiển thị danh sách tất cả các PDFs
 */
public class SearchActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
        , PopupMenu.OnMenuItemClickListener, ListFilePDFAdapter.OnAdapterListFilePDFListener {
    private static final String TAG = "SearchActivity";
    private RecyclerView recyclerView;
    private ImageView img_hide_search, img_cancel_search;
    private EditText edtSearch;
    private FrameLayout admod;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * -1 and null mean no popup row has been chosen; the delete and share actions refuse to act in
     * that state.
     */
    private int morePosition = -1;
    private String morePath = null;
    /**
     * Set to the row's name when the popup opens, but doPrint overwrites it with a file path.
     */
    private String moreTitle = null;
    private Context context = this;
    private ListFilePDFAdapter adapter;
    private TextView tvNoFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        admod = (FrameLayout) findViewById(R.id.admob_banner);
        AppUtil.initAd(this, admod);//get Ad

        recyclerView = (RecyclerView) findViewById(R.id.rv_fragment_search);
        // The adapter starts with the whole shared list; filter later replaces what it shows.
        adapter = new ListFilePDFAdapter(this, MyAsyncTask.data).setListener(this);//MyAsyncTask.data

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);


        recyclerView.setAdapter(adapter);

        img_hide_search = (ImageView) findViewById(R.id.img_hide_search);
        img_cancel_search = (ImageView) findViewById(R.id.img_cancel_search);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        img_hide_search.setOnClickListener(this);
        img_cancel_search.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_search);
        tvNoFound = (TextView) findViewById(R.id.tv_no_found);
        swipeRefreshLayout.setOnRefreshListener(this);

        //Listen for filter
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including setText("") from onCancleSearch, so clearing
                // the box re-filters too.
                filter(editable.toString());
            }

        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard search key filters again and hides the keyboard; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filter(edtSearch.getText().toString());

                    showKeyboard(false);
                    return true; // consume.
                }
                return false;
            }
        });
    }

    //show text no found when is no item
    public void showTextNoFound(boolean isShow) {
        // The label and the list always have opposite visibility.
        tvNoFound.setVisibility(isShow ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    //Ẩn hiện bàn phím
    public void showKeyboard(boolean isShow) {
        if (isShow) {
            KeyboardUtil.showKeyboard(this, edtSearch);
        } else {
            KeyboardUtil.hideKeyboard(this, edtSearch);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_hide_search:
                showKeyboard(false);
                onCancleSearch();
                // The result is set before finish so it reaches MainActivity's handler for request
                // code 1111.
                setResult(Activity.RESULT_OK, new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.img_cancel_search:
                onCancleSearch();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Only redraws the adapter's current rows and stops the spinner; storage is not rescanned
        // here.
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    public void refresh() {
        // Empties the shared list and has PDFUtil fill it again from storage.
        MyAsyncTask.data.clear();
        PDFUtil.getAllMediaSdcard(context, MyAsyncTask.data);
    }

    public void onCancleSearch() {
        // Clearing the text fires the watcher, and an empty query matches every name, so the full
        // list returns.
        edtSearch.setText("");
    }

    //filer list
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<PDF> filterdNames = new ArrayList<>();
        //looping through existing elements
        for (PDF pdf : MyAsyncTask.data) {
            //if the existing elements contains the search input
            if (pdf.getName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(pdf);

            }
        }

        // Both sides are lowercased, so "Rep" matches "report.pdf". An empty query matches
        // everything, so the label shows only when a non-empty query has no hits or the shared
        // list is empty.
        if (filterdNames.size() <= 0) {
            showTextNoFound(true);
        } else {
            showTextNoFound(false);
        }
        //calling a method of the adapter class and passing the filtered list
        adapter.filterList(filterdNames);
    }

    @Override
    public void onBackPressed() {
        onCancleSearch();
        // Back ends like the hide icon, but without an explicit keyboard hide.
        setResult(Activity.RESULT_OK, new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * show Item on click
     */
    @Override
    public void onAdapterListFilePDFClicked(String path, String name, String time, String size) {
        try {

            // Any exception is only logged; if it comes from starting the viewer, updateRecent is
            // not reached.
            Uri uri = Uri.fromFile(new File(path));
            Intent viewIntent = new Intent(this, PdfActivity.class);
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setData(uri);
            startActivity(viewIntent);
            //update recent -drawer menu
            PDFUtil.updateRecent(this, path, name, time, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Edit in Popup menu click
     */
    @Override
    public void onMoreAdapterListFilePDFClicked(View view, String path, int position, String name) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_dialog_all_fragment_adaper, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
        // Saved after the popup is shown; onMenuItemClick reads these values when the user picks
        // an item.
        this.morePath = path;
        this.morePosition = position;
        this.moreTitle = name;
    }

    /**
     * Click Edit item popupmenu
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_popup_rename: //Rename file
                // Rename uses only the saved position, not the saved path.
                renameFile(morePosition);
                return true;

            case R.id.action_popup_delete: //Delete file
                // Delete needs both a position and a path; otherwise the click is not consumed.
                if (morePosition != -1 && morePath != null) {
                    deleteFile(morePath, morePosition);
                    return true;
                }
                return false;
            case R.id.action_popup_share: //share file
                if (morePath == null) {
                    return false;
                }
                // After sharing, control falls through to the final return, so the click counts as
                // handled.
                AppUtil.shareFile(this, Uri.fromFile(new File(morePath)));
                break;
            case R.id.action_popup_print:
                if (morePath == null) {
                    return false;
                }
                // doPrint stores the path in moreTitle, and onWrite opens it as the input file.
                doPrint(this.morePath);
                break;
        }
        // Any unmatched id is also reported as handled.
        return true;
    }

    //delete file in path
    private void deleteFile(String path, int position) {
        File mFile = new File(path);
        // If the file no longer exists, nothing happens and no toast appears.
        if (mFile.exists()) {
            if (mFile.delete()) {
                Toast.makeText(this, R.string.delete, Toast.LENGTH_LONG).show();
                //update list all file
                PDF pdf = adapter.getData().get(position).clone();
                adapter.getData().remove(position);
                boolean isRemove = MyAsyncTask.data.remove(pdf);
                Flog.d(TAG, "removed123=" + isRemove);
                adapter.notifyDataSetChanged();
                showKeyboard(false);//ẩn bàn phím
            } else {
                Toast.makeText(this, R.string.not_delete, Toast.LENGTH_LONG).show();
            }
        }
    }

    //Rename file
    private void renameFile(final int position) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = View.inflate(this, R.layout.dialog_title, null);
        final EditText editText = (EditText) mView.findViewById(android.support.v4.R.id.title);
        editText.setFilters(new InputFilter[]{PDFUtil.filter});//add filter inut special char
        mBuilder.setView(mView);
        mBuilder.setTitle(R.string.app_title);

        mBuilder.setPositiveButton(R.string.toast_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (editText.getText().toString().trim() != null && !(editText.getText().toString().trim().isEmpty())) { // check null

                    // The limit applies to the trimmed name without its extension.
                    if (editText.getText().toString().trim().length() > 100) {
                        Toast.makeText(SearchActivity.this, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                        KeyboardUtil.hideKeyboard(SearchActivity.this, edtSearch);
                        KeyboardUtil.hideKeyboard(SearchActivity.this, editText);
                    } else {
                        Flog.d(TAG, "inputtttt" + editText);
                        String input = editText.getText().toString().trim();
                        String old = adapter.getData().get(position).getPath();

                        Flog.d(TAG, "oldPath=" + old);
                        //tao url new
                        String newName = new File(old).getParent() + File.separator + input + ".pdf";
                        Flog.d(TAG, "newpathhhhh=" + newName);
                        //TH ton tai ten tep du doan
                        if (isFileExistsInSearch(newName)) {
                            Toast.makeText(SearchActivity.this, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File file = new File(old);
                        // The parent folder is rebuilt by joining every segment except the last.
                        // "/storage/emulated/0/doc.pdf" gives "", "storage", "emulated", "0",
                        // "doc.pdf" and yields "//storage/emulated/0"; java.io.File collapses the
                        // doubled slash.
                        String[] a = old.split("/");
                        String newPath = "";
                        for (int j = 0; j < a.length - 1; j++) {//check de xem
                            newPath += ("/" + a[j]);
                        }
                        File file2 = new File(newPath + "/" + input + getString(R.string.pdf_ext));
                        Flog.e("Old file name", file + " ");
                        Flog.e("New file name", file2 + " ");
                        // On success the same PDF object is updated in place and only its row is
                        // redrawn.
                        if (file.renameTo(file2)) {
                            Toast.makeText(SearchActivity.this, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();
                            PDF pdf = adapter.getData().get(position);
                            pdf.setPath(file2.getAbsolutePath());
                            pdf.setName(input + getString(R.string.pdf_ext));
                            adapter.getData().set(position, pdf);
                            adapter.notifyItemChanged(position);
                            KeyboardUtil.hideKeyboard(SearchActivity.this, edtSearch);
                            KeyboardUtil.hideKeyboard(SearchActivity.this, editText);
                        } else {
                            Toast.makeText(SearchActivity.this, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
                            KeyboardUtil.hideKeyboard(SearchActivity.this, edtSearch);
                            KeyboardUtil.hideKeyboard(SearchActivity.this, editText);
                        }
                    }
                } else {
                    Flog.d(TAG, "input====" + editText.getText().toString().trim());
                    Toast.makeText(SearchActivity.this, R.string.toast_name_not_blank, Toast.LENGTH_LONG).show();
                    KeyboardUtil.hideKeyboard(SearchActivity.this, edtSearch);
                    KeyboardUtil.hideKeyboard(SearchActivity.this, editText);
                }
            }
        });
        mBuilder.setNegativeButton(R.string.toast_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtil.hideKeyboard(SearchActivity.this, edtSearch);
                KeyboardUtil.hideKeyboard(SearchActivity.this, editText);
                dialog.cancel();
            }
        });
        // The null listener here is replaced in onShow, so this button appends the date without
        // closing the dialog, as builder-set buttons would.
        mBuilder.setNeutralButton(R.string.app_title_date, null);
        final AlertDialog dialog = mBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Date date = new Date();
                        // The date uses the yyyy-MM-dd pattern and is appended after any typed
                        // text.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String todayDate = dateFormat.format(date);
                        editText.append(todayDate);
                    }
                });
            }
        });
        dialog.show();
        // Called after show, so only the buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    private boolean isFileExistsInSearch(String nameNew) {
        // Only the last path segment is compared, with case-sensitive equals against each shared
        // entry's name.
        String newName = new File(nameNew).getName();
        for (int i = 0; i < MyAsyncTask.data.size(); i++) {
            String name = MyAsyncTask.data.get(i).getName();
            Flog.d(TAG, "isFileExistsInAll " + i + ": new=" + newName + "_name=" + name);
            if (name.equals(newName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hàm import PDF file print
     */
    private void doPrint(String uri) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // The print framework calls onWrite later, so this path must still be in moreTitle then;
        // opening another popup first would replace it.
        this.moreTitle = uri;
        printManager.print(getString(R.string.app_name) + " Document", mPrintDocumentAdapter, null);
    }

    //import file to print
    private PrintDocumentAdapter mPrintDocumentAdapter = new PrintDocumentAdapter() {
        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback,
                             Bundle metadata) {
            // A cancelled layout is reported and stops here; otherwise the document is described
            // as an unknown-length document, and true tells the framework the content changed.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }

            PrintDocumentInfo info = new PrintDocumentInfo.Builder("myFile")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            callback.onLayoutFinished(info, true);
        }

        @Override
        public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream input = null;
            OutputStream output = null;
            try {


                // The whole file is copied whatever pages were requested, and ALL_PAGES is
                // reported back.
                input = new FileInputStream(moreTitle);
                output = new FileOutputStream(destination.getFileDescriptor());

                byte[] buf = new byte[1024];
                int bytesRead;
                // read returns -1 at end of file, which ends the copy; a full pass moves 1 KB at a
                // time.
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (Exception e) {
                // the failure is reported to the print job; the streams are closed below
                callback.onWriteFailed(e.toString());
            } finally {
                // Both streams are closed whether the copy succeeded or failed; errors while
                // closing are only logged.
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }


}
