package com.evrario.kfc.knight.widget.pickerview.listeners;

import com.evrario.kfc.knight.widget.pickerview.assist.WheelView;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel position is changed:
 * <ul>
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 * </ul>
 */
public interface OnWheelChangedListener {

    /**
     * oldValue and newValue are the previous and new current item positions of the wheel.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
