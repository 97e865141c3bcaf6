/*
 * Entry point for pickers: with() returns a new PickerView.Builder bound to the given activity and
 * typed to the item model.
 */
package com.evrario.kfc.knight.widget.pickerview

import android.support.v4.app.FragmentActivity
import com.evrario.kfc.knight.widget.pickerview.views.PickerModel
import com.evrario.kfc.knight.widget.pickerview.views.PickerView

object NXPicker {

    fun <T> with(fragmentActivity: FragmentActivity): PickerView.Builder<T> where T : PickerModel = PickerView.Builder(fragmentActivity)

}
