/*
 * Wraps a mutable list of announcements under the ann_list key.
 */
package com.evrario.kfc.knight.model

data class AnounceListModel(
    var ann_list:ArrayList<AnounceModel>
)
