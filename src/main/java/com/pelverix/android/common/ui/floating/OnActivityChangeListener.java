package com.pelverix.android.common.ui.floating;

import android.app.Activity;
import android.view.View;

/**
 * 悬浮窗所在的栈顶 Activity 改变时回调
 */
public interface OnActivityChangeListener {
    /**
     * @param floatingWindow 悬浮窗
     * @param activity       新的栈顶 Activity
     * @return 在新 Activity 上显示的内容视图，null 则沿用当前视图
     */
    View onActivityChanged(FloatingWindow floatingWindow, Activity activity);
}
