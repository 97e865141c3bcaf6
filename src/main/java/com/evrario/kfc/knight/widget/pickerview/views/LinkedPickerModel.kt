package com.evrario.kfc.knight.widget.pickerview.views

/**
 * A PickerModel that holds a list of linked child models
 */
interface LinkedPickerModel: PickerModel {
    /**
     * Each level's children feed the next wheel; an empty list ends the chain.
     */
    val child: List<LinkedPickerModel>
}
