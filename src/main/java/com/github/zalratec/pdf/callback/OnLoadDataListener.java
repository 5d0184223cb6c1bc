/*
 * Callback that receives the list of PDFs once a scan has finished.
 */
package com.github.zalratec.pdf.callback;

import com.github.zalratec.pdf.bean.PDF;

import java.util.ArrayList;

public interface OnLoadDataListener {
    void onLoadFinished(ArrayList<PDF> listAllPDFs);
}
