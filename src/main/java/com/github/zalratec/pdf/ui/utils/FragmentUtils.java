/*
 * Thin wrappers over FragmentManager transactions, each committed on its own.
 */
package com.github.zalratec.pdf.ui.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.farshghshapps.reader.pdf.viewer.R;

/**
 * Fragment transactions on the container of activity_main.
 */
public class FragmentUtils {
    public static int size(FragmentManager fm) {
        return fm.getBackStackEntryCount();
    }

    public static void clearBackstack(FragmentManager fm) {
        // A null name together with POP_BACK_STACK_INCLUSIVE pops every entry. The pop, like each
        // commit here, runs later on the main thread, not at once.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void addFragment(FragmentManager fm, Fragment fragment) {
        // The fragment is not added to the back stack, so size does not count it.
        fm.beginTransaction().add(R.id.container, fragment).commit();
    }

    public static void showFragment(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().show(fragment).commit();
    }

    public static void hideFragment(FragmentManager fm, Fragment fragment) {
        fm.beginTransaction().hide(fragment).commit();
    }
}
