package com.pelverix.android.common.mvp.base.kotlin;

import android.support.v4.app.Fragment;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
}
