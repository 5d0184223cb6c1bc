package com.a.a;

import hotchemi.android.rate.OnClickButtonListener;

/**
 * Replacement for the rate dialog's shortened button listener: android-rate's
 * OnClickButtonListener, called with the pressed button.
 */
public interface g extends OnClickButtonListener {
    void a(int which);

    @Override
    default void onClickButton(int which) {
        a(which);
    }
}
