/*
 * Contract for a PDF view: launch an activity for a result, ask for a password, and show or hide a
 * MuPDF alert with its button choices.
 */
package com.github.zalratec.pdf.ui.activity;

import android.content.Intent;

import com.github.zalratec.app.base.BaseView;
import com.github.zalratec.pdf.model.MuPDFAlert;

public interface IPdfMainView extends BaseView {
    void startActivityForResult(Intent intent);

    void requestPassword();

    void showMupdfAlertDialog(boolean isShow, MuPDFAlert alert, MuPDFAlert.ButtonPressed[] pressed);
}
