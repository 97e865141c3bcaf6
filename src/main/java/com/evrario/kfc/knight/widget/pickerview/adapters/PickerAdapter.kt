/*
 * Wheel adapter that shows a nullable list of picker models as text rows in a fixed item layout.
 */
package com.evrario.kfc.knight.widget.pickerview.adapters

import android.content.Context
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.widget.pickerview.views.PickerModel

class PickerAdapter<T : PickerModel>(context: Context?, var list: List<T>?, currentItem: Int, maxItem: Int, minItem: Int)
    : AbstractWheelTextAdapter(context, R.layout.view_picker_wheel, R.id.item_tv_text, currentItem, maxItem, minItem) {

    public override fun getItemText(index: Int): CharSequence? {
        // A null list, item or showText gives empty text; a null list also counts as zero items.
        return list?.get(index)?.showText ?: ""
    }

    override fun getItemsCount(): Int {
        return list?.size ?: 0
    }

}
