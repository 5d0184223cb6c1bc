/*
 * Each execution runs one storage scan and publishes its result into a single static list.
 */
package com.github.zalratec.pdf.task;

import android.content.Context;
import android.os.AsyncTask;

import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.callback.OnLoadDataListener;
import com.github.zalratec.pdf.ui.utils.PDFUtil;

import java.util.ArrayList;

/**
 * Scans every storage root for PDFs off the main thread, then puts the result in the shared list
 * data, which the screens read and edit, and hands it to the listener on the main thread.
 */
public class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
    /**
     * Static and public, so every screen reads the same list object; onPostExecute refills it in
     * place rather than replacing it.
     */
    public static ArrayList<PDF> data = new ArrayList<>();
    private Context context;
    private OnLoadDataListener listener = null;

    public MyAsyncTask(Context context) {
        // Keeps the application context, so a running scan holds no reference to the activity that
        // started it.
        this.context = context.getApplicationContext();
    }

    public MyAsyncTask setListener(OnLoadDataListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected ArrayList<PDF> doInBackground(Void... voids) {
        ArrayList<PDF> found = new ArrayList<>();
        PDFUtil.getAllMediaSdcard(context, found);
        return found;
    }

    @Override
    protected void onPostExecute(ArrayList<PDF> found) {
        // Runs on the main thread, so readers there never see a half-filled list; the listener
        // receives data itself, not the scan's own list.
        data.clear();
        data.addAll(found);
        if (listener != null) listener.onLoadFinished(data);
    }
}
