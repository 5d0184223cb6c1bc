package com.c.crossapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for the cross-promotion ads dialog: a plain dialog that says what it stands in for,
 * with an exit button when a listener is given.
 */
public class CrossAppsDialog extends DialogFragment {
    private OnExitListener listener = null;

    public interface OnExitListener {
        /** The user chose to exit. */
        void onExit();
    }

    /** Set-up of the ad service; the stand-in loads nothing. */
    public static void init(Context context) {
    }

    public CrossAppsDialog setListener(OnExitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage("Stand-in for the cross-promotion ads")
                .setNegativeButton(android.R.string.cancel, null);
        if (listener != null) {
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onExit();
                }
            });
        }
        return builder.create();
    }
}
