package com.pelverix.android.common.ui.wheel;

/**
 * Wheel item click listener interface.
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * 
     * @param wheel
     *            the wheel view 滚轮实例
     * @param itemIndex
     *            the index of clicked item 被单击的项目的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
