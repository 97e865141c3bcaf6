package com.pelverix.android.common.mvp.base.kotlin;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    /** The fragment's view; only valid between onCreateView and onDestroyView. */
    public final View requireView() {
        View view = getView();
        // Throws instead of returning null, so use outside the view's lifetime fails at once.
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }
}
