package com.evrario.kfc.knight.widget.pickerview.views

/**
 * Represents one item in the picker
 */
interface PickerModel {
    /**
     * Null is shown as an empty label by PickerAdapter.
     */
    val showText: String?

    // Not selected by default.
    fun isSelected(): Boolean = false
}
