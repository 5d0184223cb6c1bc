/*
 * Keeps the host activity, cast from the context given to onAttach, in mContext, and finds views
 * inside the fragment's own root view.
 */
package com.github.zalratec.app.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of every screen fragment: mContext is the host activity.
 */
public class BaseFragment extends Fragment {
    protected Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    public View findViewById(int id) {
        // Needs a created view, because getView() is null before onCreateView and after
        // onDestroyView.
        return getView().findViewById(id);
    }
}
