/*
 * Supplies wheel items as strings by index, with a count and a maximum length.
 */
package com.pelverix.android.common.ui.wheel;

/**
 * 滚轮的Adapter
 */
public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getMaximumLength();
}
