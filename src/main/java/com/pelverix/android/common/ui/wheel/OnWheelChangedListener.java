package com.pelverix.android.common.ui.wheel;

/**
 * Wheel changed listener interface. 滚轮改变监听器界面。 The onChanged() method is called
 * whenever current wheel positions is changed 每当滚轮的位置改变的时候该onChanged()方法就会执行
 */
public interface OnWheelChangedListener {
    /**
     * 
     * @param wheel
     *            the wheel view whose state has changed 该滚轮的状态已经改变了
     * @param oldValue
     *            the old value of current item 当前项目的旧值
     * @param newValue
     *            the new value of current item 当前项目的新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
